/*
 * Remote interface a client calls: testConnection, then registerClient with its
 * IRMIAntiCheatClientAPI and non-null info, and updateClient with the same pair.
 */
package host.anzo.anticheat.server.api.interfaces.rmi;

import host.anzo.anticheat.server.api.enums.EAntiClientRegisterResult;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;

import org.jetbrains.annotations.NotNull;

public interface IRMIAntiCheatServerAPI {
    boolean testConnection();

    EAntiClientRegisterResult registerClient(IRMIAntiCheatClientAPI client, @NotNull AntiCheatClientInfo info);

    void updateClient(IRMIAntiCheatClientAPI client, @NotNull AntiCheatClientInfo info);
}
