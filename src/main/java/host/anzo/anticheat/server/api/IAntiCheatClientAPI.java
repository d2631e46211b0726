/*
 * Client side of the anti-cheat link: a reachability check and token validation.
 */
package host.anzo.anticheat.server.api;

import host.anzo.anticheat.server.api.model.AntiCheatTokenInfo;

public interface IAntiCheatClientAPI {

    boolean testConnection();

    AntiCheatTokenInfo validateToken(String token);

}
