/*
 * Contract for a server side that tests its connection, registers a client handle with its details
 * for a result code, and updates those details.
 */
package host.anzo.anticheat.server.api.interfaces;

import host.anzo.anticheat.server.api.enums.EAntiClientRegisterResult;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;

import org.jetbrains.annotations.NotNull;

public interface IAntiCheatServerAPI {

  boolean testConnection();

  EAntiClientRegisterResult registerClient(IAntiCheatClientAPI client, @NotNull AntiCheatClientInfo clientInfo);

  void updateClient(IAntiCheatClientAPI client, @NotNull AntiCheatClientInfo clientInfo);

}
