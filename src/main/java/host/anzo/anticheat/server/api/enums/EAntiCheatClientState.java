/*
 * Client record state: DISCONNECTED at construction and reset, CONNECTED after update.
 */
package host.anzo.anticheat.server.api.enums;

/**
 * @see host.anzo.anticheat.server.api.model.AntiCheatClientInfo#getState()
 */
public enum EAntiCheatClientState {
    DISCONNECTED,
    CONNECTED
}
