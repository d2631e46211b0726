/*
 * Implements the anti-cheat service hooks for a test game server. Clients live in a map keyed by
 * connection id, which is also their handle, so verdicts are resolved by looking them up there.
 * Only admins may turn protection off. start initializes the service and then the connection to
 * the master server; its client API answers connection tests and validates tokens issued by
 * issueToken. main runs a scripted session with four players.
 */
package host.anzo.anticheat.example;

import host.anzo.anticheat.config.AntiCheatClientConfig;
import host.anzo.anticheat.server.api.AAntiCheatClientAPIConnection;
import host.anzo.anticheat.server.api.AEpicOnlineService;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatClientAPI;
import host.anzo.anticheat.server.api.model.AntiCheatTokenInfo;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Getter;

/**
 * The example game server: it keeps its clients by handle, lets admins disable protection and
 * registers with the master anti-cheat API server.
 */
public class ExampleGameServer extends AEpicOnlineService<ExampleClient> {
    /**
     * Package-visible so tests can drop a client without disconnecting it, which leaves the SDK
     * with a handle the server no longer knows.
     */
    final Map<Integer, ExampleClient> clients = new ConcurrentHashMap<>();
    private final Map<String, AntiCheatTokenInfo> tokens = new ConcurrentHashMap<>();
    @Getter
    private final ApiConnection apiConnection = new ApiConnection();

    public class ApiConnection extends AAntiCheatClientAPIConnection {
        /**
         * Token lookups read the outer server's map, so a token is valid from issueToken onward,
         * and an unknown token gives null.
         */
        private final IRMIAntiCheatClientAPI clientAPI = new IRMIAntiCheatClientAPI() {
            @Override
            public boolean testConnection() {
                System.out.println("The master server tested the connection");
                return true;
            }

            @Override
            public AntiCheatTokenInfo validateToken(String token) {
                return tokens.get(token);
            }
        };

        @Override
        public void initialize() {
            super.initialize();
        }

        @Override
        public long getPlayersOnline() {
            // Counts the map, so a client removed without disconnect no longer counts.
            return clients.size();
        }

        @Override
        public IRMIAntiCheatClientAPI getClientAPI() {
            return clientAPI;
        }
    }

    public void start() {
        initialize();
        apiConnection.initialize();
    }

    public void connect(ExampleClient client) {
        // The client is added before the service hears of it, so getClient can resolve its handle
        // in any callback that follows.
        clients.put(client.getConnectionId(), client);
        onClientConnected(client);
    }

    public void disconnect(ExampleClient client) {
        clients.remove(client.getConnectionId());
        onClientDisconnected(client);
    }

    public String issueToken(ExampleClient client) {
        final String token = UUID.randomUUID().toString();
        // The token carries the connection id and the account name, which validateToken hands back
        // to the master.
        tokens.put(token, new AntiCheatTokenInfo(client.getConnectionId(), client.getAccountName(), token));
        return token;
    }

    @Override
    protected ExampleClient getClient(int clientHandle) {
        return clients.get(clientHandle);
    }

    @Override
    protected boolean isProtectionCanBeDisabled(ExampleClient client) {
        return client.isAdmin();
    }

    /** With an argument, it also registers with the master server and stays that many seconds. */
    public static void main(String[] args) throws InterruptedException {
        AntiCheatClientConfig.DEBUG = true;
        // A 2 s register timeout lets the silent player's removal verdict arrive within the 3 s
        // sleep below.
        AntiCheatClientConfig.EOS_ANTI_CHEAT_CLIENT_REGISTER_TIMEOUT = 2;
        AntiCheatClientConfig.RMI_ENABLED = args.length > 0;
        final ExampleGameServer server = new ExampleGameServer();
        server.start();

        final ExampleClient player = new ExampleClient(1, "player", "0123456789abcdef0123456789abcdef", "127.0.0.1", false, false);
        final ExampleClient admin = new ExampleClient(2, "admin", "fedcba9876543210fedcba9876543210", "127.0.0.1", true, false);
        final ExampleClient silent = new ExampleClient(3, "silent", "00000000000000000000000000000003", "127.0.0.1", false, false);
        final ExampleClient lost = new ExampleClient(4, "lost", "00000000000000000000000000000004", "127.0.0.1", false, false);
        server.connect(player);
        server.connect(admin);
        server.connect(silent);
        server.connect(lost);
        // Lost track of: the verdict on it finds an unknown handle.
        server.clients.remove(lost.getConnectionId());
        // Only player and admin send data, so silent runs into the register timeout.
        server.onClientMessage(player, "data from player".getBytes(StandardCharsets.UTF_8));
        server.onClientMessage(admin, "data from admin".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(3000);

        final String token = server.issueToken(player);
        System.out.println("validateToken on the connection answers account " + server.getApiConnection().validateToken(token).getAccountName());
        // With no argument the wait is 0; for example, an argument of 30 keeps the server up for
        // 30 000 ms so the master can call in.
        Thread.sleep(args.length > 0 ? Long.parseLong(args[0]) * 1000 : 0);

        server.disconnect(player);
        server.disconnect(admin);
        server.disconnect(silent);
        Thread.sleep(500);
        server.onShutdown();
        // System.exit ends the process even if other non-daemon threads are still running.
        System.exit(0);
    }
}
