/*
 * Remote callbacks a client exposes; it passes them to registerClient so the server can call them.
 */
package host.anzo.anticheat.server.api.interfaces.rmi;

import host.anzo.anticheat.server.api.model.AntiCheatTokenInfo;

public interface IRMIAntiCheatClientAPI {
    boolean testConnection();

    AntiCheatTokenInfo validateToken(String token);
}
