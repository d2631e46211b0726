/*
 * Drives the example game server through the anti-cheat SDK with RMI off. Results are checked in
 * two places: standard error, which a class-wide hook copies into a shared buffer, and the lines
 * each client receives. Settings are reset before each test, with a 20 ms platform tick and a 1 s
 * register timeout, so timed verdicts arrive within the wait limit. The connection test reuses the
 * client and await helpers.
 */
package host.anzo.anticheat.example;

import host.anzo.anticheat.config.AntiCheatClientConfig;
import host.anzo.eossdk.eos.sdk.EOS;
import host.anzo.eossdk.eos.sdk.init.options.EOS_InitializeOptions;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EpicOnlineServiceTest {
    private static final StringBuffer log = new StringBuffer();
    private final ExampleGameServer server = new ExampleGameServer();
    private final ExampleClient player = client(1, false, false);

    static ExampleClient client(int id, boolean admin, boolean protectionDisabled) {
        // The user id is the id written as 32 hex digits; for example, id 2 gives
        // 00000000000000000000000000000002, which the registration log line expects.
        return new ExampleClient(id, "account" + id, "%032x".formatted(id), "127.0.0.1", admin, protectionDisabled);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms and fails after 300 unmet checks, so a condition gets roughly six
        // seconds (300 × 20 ms, plus the time the checks take).
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue(i < 300, "timed out");
            Thread.sleep(20);
        }
    }

    private static void awaitLog(String line) throws InterruptedException {
        await(() -> log.indexOf(line) >= 0);
    }

    @BeforeAll
    static void captureLog() {
        final PrintStream err = System.err;
        // Each byte is appended as one char, so only ASCII text matches reliably; the saved stream
        // still gets every byte, and autoflush is on.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.append((char) b);
            }
        }, true));
    }

    @BeforeEach
    void configure() {
        AntiCheatClientConfig.EOS_ENABLE = true;
        AntiCheatClientConfig.DEBUG = true;
        AntiCheatClientConfig.RMI_ENABLED = false;
        AntiCheatClientConfig.EOS_PLATFORM_TICK_PERIOD = 20;
        AntiCheatClientConfig.EOS_ANTI_CHEAT_CLIENT_REGISTER_TIMEOUT = 1;
        // Clearing the buffer keeps lines from earlier tests from satisfying this test's searches.
        log.setLength(0);
    }

    @AfterEach
    void shutdown() {
        server.onShutdown();
    }

    @Test
    void initializeBeginsSession() throws InterruptedException {
        server.start();
        awaitLog("Anti-cheat session begun: server=Game server registerTimeout=1s gameplayData=EOS_FALSE");
        // A second initialize failing shows that start has already set up the SDK.
        assertFalse(EOS.EOS_Initialize(new EOS_InitializeOptions()).isSuccess());
    }

    @Test
    void connectingClientIsRegisteredWithDetails() throws InterruptedException {
        server.start();
        server.connect(client(2, true, false));
        awaitLog("Client registered: handle=2 userId=00000000000000000000000000000002 ip=127.0.0.1 EOS_ACCCT_ProtectedClient EOS_ACCCP_Windows");
        awaitLog("Client details set: handle=2 flags=EOS_ACCCF_Admin");
    }

    @Test
    void clientDataIsRelayedBothWays() throws InterruptedException {
        server.start();
        server.connect(player);
        server.onClientMessage(player, "data".getBytes());
        await(() -> player.getReceived().contains("anti-cheat data: data"));
    }

    @Test
    void verdictsAreActedOn() throws InterruptedException {
        server.start();
        final ExampleClient silent = client(2, false, false);
        List.of(player, silent, client(3, false, false)).forEach(server::connect);
        // Handle 3 leaves the server's map but stays registered with the SDK, so the later verdict
        // for it lands on a client the server no longer knows.
        server.clients.remove(3);
        server.onClientMessage(player, "data".getBytes());
        awaitLog("Client network state set: handle=1 active=true");
        // The silent client sends nothing, so after the 1 s register timeout the remove-player
        // verdict reaches it as a message.
        await(() -> silent.getReceived().contains("message: No anti-cheat data within the register timeout of 1 s"));
        awaitLog("Received OnClientActionRequiredCallback for unknown client clientId=[3]");
    }

    @Test
    void disconnectUnregistersEveryRegisteredClient() throws InterruptedException {
        server.start();
        // The second one asked for disabled protection without permission, so it was registered.
        for (ExampleClient client : List.of(player, client(2, false, true))) {
            server.connect(client);
            server.disconnect(client);
            server.onClientMessage(client, "data".getBytes());
            // Data sent after disconnect must be refused, which shows the client was unregistered.
            await(() -> client.getReceived().contains("message: Failed to receive security data"));
        }
    }

    @Test
    void sdkLogLinesReachLogAtMatchingLevel() throws InterruptedException {
        server.start();
        server.connect(player);
        // Connecting the same client twice makes the second registration fail, which produces the
        // error-level line.
        server.connect(player);
        awaitLog("ERROR ANTICHEAT - RegisterClient failed: EOS_InvalidParameters");
        assertTrue(log.indexOf("INFO ANTICHEAT - Platform created") >= 0);
        assertTrue(log.indexOf("DEBUG ANTICHEAT - Client registered: handle=1") >= 0);
    }

    @Test
    void shutdownReleasesPlatformAndSdk() {
        server.start();
        server.connect(player);
        server.onShutdown();
        final int registered = log.indexOf("Client registered: handle=1");
        assertTrue(registered >= 0 && registered < log.indexOf("Platform released"));
        // Initialize succeeding again shows the SDK was released by onShutdown.
        assertTrue(EOS.EOS_Initialize(new EOS_InitializeOptions()).isSuccess());
    }

    @Test
    void refusalsReachTheClient() throws InterruptedException {
        server.start();
        final ExampleClient exempt = client(2, true, true);
        final ExampleClient badUserId = new ExampleClient(3, "bad", "not-a-user-id", "127.0.0.1", false, false);
        List.of(player, exempt, badUserId).forEach(server::connect);
        // The checks cover three refusals: an empty message is refused; an admin allowed to
        // disable protection is not registered, so its data is refused; and a user id that is not
        // in the expected form fails registration.
        server.onClientMessage(player, new byte[0]);
        server.onClientMessage(exempt, "data".getBytes());
        await(() -> player.getReceived().contains("message: Failed to receive security data"));
        await(() -> exempt.getReceived().contains("message: Failed to receive security data"));
        await(() -> badUserId.getReceived().contains("message: Failed to register client"));
    }

    @Test
    void disabledServiceStartsNothing() {
        AntiCheatClientConfig.EOS_ENABLE = false;
        server.start();
        assertTrue(log.indexOf("Connection to the Epic Online Services disabled by configuration") >= 0);
        assertTrue(EOS.EOS_Initialize(new EOS_InitializeOptions()).isSuccess());
    }
}
