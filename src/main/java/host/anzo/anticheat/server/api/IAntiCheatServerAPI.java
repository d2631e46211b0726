/*
 * Server side of the anti-cheat link: a reachability check, and registration of a client endpoint
 * with its details that reports an enum result.
 */
package host.anzo.anticheat.server.api;

import host.anzo.anticheat.server.api.enums.EAntiClientRegisterResult;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;

import org.jetbrains.annotations.NotNull;

public interface IAntiCheatServerAPI {

    boolean testConnection();

    EAntiClientRegisterResult registerClient(IAntiCheatClientAPI client, @NotNull AntiCheatClientInfo clientInfo);

}
