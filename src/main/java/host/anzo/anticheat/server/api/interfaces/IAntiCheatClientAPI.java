/*
 * Contract for checking reachability and turning a token string into token details.
 */
package host.anzo.anticheat.server.api.interfaces;

import host.anzo.anticheat.server.api.model.AntiCheatTokenInfo;

public interface IAntiCheatClientAPI {

  boolean testConnection();

  AntiCheatTokenInfo validateToken(String tokenString);

}
