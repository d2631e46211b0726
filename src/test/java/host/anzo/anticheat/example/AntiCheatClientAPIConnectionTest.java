/*
 * Checks the game server's registration with the master anti-cheat API server. Before each test, a
 * MasterServer that knows only game server 7 with password secret is bound as master_server in a
 * Simon registry on a free local port. The example server is then started with matching RMI
 * settings. setenv points the native tunnel at that port and must run before the server starts.
 * The tests cover registration, player counts, refused and repeated registration, calls from the
 * master into the game server and the disabled case.
 */
package host.anzo.anticheat.example;

import com.sun.jna.Library;
import com.sun.jna.Native;

import host.anzo.anticheat.commons.utils.IpUtils;
import host.anzo.anticheat.config.AntiCheatClientConfig;
import host.anzo.anticheat.master.MasterServer;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;
import host.anzo.simon.Registry;
import host.anzo.simon.Simon;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static host.anzo.anticheat.example.EpicOnlineServiceTest.await;
import static host.anzo.anticheat.example.EpicOnlineServiceTest.client;
import static host.anzo.anticheat.server.api.enums.EAntiCheatClientState.CONNECTED;
import static host.anzo.anticheat.server.api.enums.EAntiCheatClientState.DISCONNECTED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AntiCheatClientAPIConnectionTest {
    /** Points the native tunnel of each test at that test's own master server on this machine. */
    interface CLibrary extends Library {
        int setenv(String name, String value, int overwrite);
    }

    /**
     * JUnit creates a new instance for each test by default, so each test gets its own port and
     * its own game server.
     */
    private final int port = IpUtils.getFreePort();
    private final ExampleGameServer server = new ExampleGameServer();
    private MasterServer master;
    private Registry registry;

    private void startMaster() throws IOException {
        master = new MasterServer(new AntiCheatClientInfo(7, "Game server", "127.0.0.1", "secret"));
        registry = Simon.createRegistry(port);
        registry.bind("master_server", master);
    }

    private AntiCheatClientInfo registered() {
        return master.getClient(7);
    }

    @BeforeEach
    void configure() throws IOException {
        AntiCheatClientConfig.EOS_ENABLE = true;
        AntiCheatClientConfig.RMI_ENABLED = true;
        AntiCheatClientConfig.RMI_CLIENT_ID = 7;
        AntiCheatClientConfig.RMI_CLIENT_PASSWORD = "secret";
        // The overwrite flag 1 replaces a value left in the process environment by an earlier
        // test.
        Native.load("c", CLibrary.class).setenv("ANTICHEAT_TUNNEL_TARGET", "127.0.0.1:" + port, 1);
        startMaster();
    }

    @AfterEach
    void stop() {
        registry.stop();
        server.onShutdown();
    }

    @Test
    void registersWithMaster() {
        server.start();
        assertEquals(CONNECTED, registered().getState());
        assertEquals(0, registered().getPlayersOnline());
    }

    @Test
    void playerCountReachesMasterByFirstUpdate() throws InterruptedException {
        server.start();
        server.connect(client(1, false, false));
        await(() -> registered().getPlayersOnline() == 1);
    }

    @Test
    void refusedRegistrationIsRetried() throws InterruptedException {
        AntiCheatClientConfig.RMI_CLIENT_PASSWORD = "wrong";
        server.start();
        // The wrong password makes the master answer UNKNOWN_CLIENT without touching its entry, so
        // the entry stays DISCONNECTED; restoring the password lets a later retry succeed without
        // restarting the server.
        assertEquals(DISCONNECTED, registered().getState());
        AntiCheatClientConfig.RMI_CLIENT_PASSWORD = "secret";
        await(() -> registered().getState() == CONNECTED);
    }

    @Test
    void registersAgainWhenMasterComesBack() throws Exception {
        server.start();
        // startMaster builds a new MasterServer whose entry for 7 has never registered, so
        // CONNECTED can only come from a fresh registration by the running game server.
        registry.stop();
        startMaster();
        await(() -> registered().getState() == CONNECTED);
    }

    @Test
    void masterReachesGameServerClientAPI() {
        server.start();
        final String token = server.issueToken(client(5, false, false));
        // The master calls into the game server over the connection it received at registration;
        // an unknown token yields null because the example looks tokens up in a map.
        assertTrue(registered().getConnection().testConnection());
        assertEquals("account5", registered().getConnection().validateToken(token).getAccountName());
        assertNull(registered().getConnection().validateToken("unknown"));
        assertEquals("account5", server.getApiConnection().validateToken(token).getAccountName());
    }

    @Test
    void disabledConnectionStartsNothing() {
        AntiCheatClientConfig.RMI_ENABLED = false;
        server.start();
        assertEquals(DISCONNECTED, registered().getState());
    }
}
