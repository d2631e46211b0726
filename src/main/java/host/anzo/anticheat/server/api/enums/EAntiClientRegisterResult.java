/*
 * Result values returned to callers of registerClient on the server interface.
 */
package host.anzo.anticheat.server.api.enums;

import java.io.Serializable;

public enum EAntiClientRegisterResult implements Serializable {
    NONE,
    SUCCESS,
    UNKNOWN_CLIENT,
    ALREADY_REGISTERED
}
