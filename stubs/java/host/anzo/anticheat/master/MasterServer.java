// Stand-in for the master anti-cheat API server (see README): it knows a fixed list of game servers
// and keeps their registration state and player counts.
package host.anzo.anticheat.master;

import host.anzo.anticheat.server.api.enums.EAntiCheatClientState;
import host.anzo.anticheat.server.api.enums.EAntiClientRegisterResult;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatClientAPI;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatServerAPI;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;
import host.anzo.simon.Simon;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

@Slf4j
public class MasterServer implements IRMIAntiCheatServerAPI {
    private final Map<Integer, AntiCheatClientInfo> clients = new ConcurrentHashMap<>();

    public MasterServer(AntiCheatClientInfo... knownClients) {
        for (AntiCheatClientInfo client : knownClients) {
            clients.put(client.getId(), client);
        }
    }

    /**
     * Arguments: the port, then each known game server as id:name:ip:password.
     */
    public static void main(String[] args) throws IOException {
        final MasterServer master = new MasterServer(Arrays.stream(args).skip(1)
                .map(known -> known.split(":", 4))
                .map(fields -> new AntiCheatClientInfo(Integer.parseInt(fields[0]), fields[1], fields[2], fields[3]))
                .toArray(AntiCheatClientInfo[]::new));
        Simon.createRegistry(Integer.parseInt(args[0])).bind("master_server", master);
        log.info("Master anti-cheat API server listens on port {}", args[0]);
    }

    public AntiCheatClientInfo getClient(int id) {
        return clients.get(id);
    }

    @Override
    public boolean testConnection() {
        return true;
    }

    @Override
    public EAntiClientRegisterResult registerClient(IRMIAntiCheatClientAPI client, @NotNull AntiCheatClientInfo info) {
        final AntiCheatClientInfo known = clients.get(info.getId());
        if (known == null || !known.getPassword().equals(info.getPassword())) {
            log.warn("Game server id={} refused: unknown id or wrong password", info.getId());
            return EAntiClientRegisterResult.UNKNOWN_CLIENT;
        }
        synchronized (known) {
            if (known.getState() == EAntiCheatClientState.CONNECTED) {
                try {
                    if (known.getConnection().testConnection()) {
                        log.warn("Game server id={} refused: already registered and answering", info.getId());
                        return EAntiClientRegisterResult.ALREADY_REGISTERED;
                    }
                } catch (Exception e) {
                    log.info("Game server id={} no longer answers on its old connection", info.getId());
                }
                known.reset();
            }
            known.update(client, info);
        }
        log.info("Game server id={} name=[{}] registered from {} with {} players online", info.getId(), info.getName(), info.getIp(), info.getPlayersOnline());
        return EAntiClientRegisterResult.SUCCESS;
    }

    @Override
    public void updateClient(IRMIAntiCheatClientAPI client, @NotNull AntiCheatClientInfo info) {
        final AntiCheatClientInfo known = clients.get(info.getId());
        if (known != null && known.getState() == EAntiCheatClientState.CONNECTED) {
            known.update(client, info);
            log.info("Game server id={} updated: {} players online", info.getId(), info.getPlayersOnline());
        }
    }
}
