/*
 * Keeps an anti-cheat client registered with a master API server that is reached through a native
 * tunnel on a loopback port. initialize opens the tunnel on a free port and calls
 * connectToAntiCheatServer, which looks up the remote object and registers. On success,
 * onConnected starts a ten-second update loop. On failure or a lost connection, the listener
 * clears serverAPI and schedules another attempt two seconds later. One scheduler thread runs both
 * jobs, and reconnectTask and updateTask record which phase is active.
 */
package host.anzo.anticheat.server.api;

import host.anzo.anticheat.commons.utils.IpUtils;
import host.anzo.anticheat.config.AntiCheatClientConfig;
import host.anzo.anticheat.proxy.AntiCheatProxyLibrary;
import host.anzo.anticheat.server.api.enums.EAntiClientRegisterResult;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatClientAPI;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatServerAPI;
import host.anzo.anticheat.server.api.model.AntiCheatClientInfo;
import host.anzo.anticheat.server.api.model.AntiCheatTokenInfo;
import host.anzo.simon.ClosedListener;
import host.anzo.simon.Lookup;
import host.anzo.simon.Simon;
import host.anzo.simon.exceptions.EstablishConnectionFailed;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

@Slf4j
public abstract class AAntiCheatClientAPIConnection {

    /**
     * Created lazily on the first attempt and reused by every reconnect.
     */
    private Lookup nameLookup;
    private IRMIAntiCheatServerAPI serverAPI;
    // For client reconnection
    private transient ScheduledFuture<?> reconnectTask;
    private transient ScheduledFuture<?> updateTask;
    private final ApiDisconnectedListener disconnectedListener = new ApiDisconnectedListener();
    /**
     * A single thread means the update job and a reconnect attempt never run at the same time.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    private final String rmiLocalProxyHost = "127.0.0.1";
    /**
     * Stays -1 until initialize picks a port, which connectToAntiCheatServer needs before it can
     * build the lookup.
     */
    private int rmiLocalProxyPort = -1;

    abstract public long getPlayersOnline();

    abstract public IRMIAntiCheatClientAPI getClientAPI();

    protected void initialize() {
        // When RMI is disabled, no tunnel or connection is made, so serverAPI stays null and
        // updateClientInfo always returns at once.
        if (!AntiCheatClientConfig.RMI_ENABLED) return;
        // Start a local tunnel to the master Anti-Cheat API server
        rmiLocalProxyPort = IpUtils.getFreePort();
        if (rmiLocalProxyPort == -1) {
            throw new RuntimeException("Failed to find free port for RMI proxy");
        }
        final int resultCode = AntiCheatProxyLibrary.instance.StartTunnelFor("master-server.example", rmiLocalProxyHost + ':' + rmiLocalProxyPort);
        if (resultCode != 0) {
            throw new RuntimeException("RMI proxy startup failed. Code: " + resultCode);
        }
        log.info("Tunnel to master Anti-Cheat API server started at local port: {}", rmiLocalProxyPort);
        // This first attempt runs on the caller's thread, and later retries run on the scheduler.
        connectToAntiCheatServer();
    }

    private void connectToAntiCheatServer() {
        // Starting at NONE makes an exception or a null lookup fall into the failure branch and
        // log NONE as the reason.
        EAntiClientRegisterResult result = EAntiClientRegisterResult.NONE;
        try {
            if (nameLookup == null) {
                nameLookup =
                        Simon.createNameLookup(rmiLocalProxyHost, rmiLocalProxyPort);
            }
            // Connect to the Anti-Cheat API server
            serverAPI = (IRMIAntiCheatServerAPI) nameLookup.lookup("master_server");
            if (serverAPI != null) {
                // The listener is attached before registering, so a drop during registration also
                // leads to a reconnect.
                nameLookup.addClosedListener(serverAPI, disconnectedListener);
                result = serverAPI.registerClient(getClientAPI(), getClientInfo());
            }
        } catch (EstablishConnectionFailed exception) {
            log.warn("Master Anti-Cheat API server isn't available. Make sure it's up and running.");
        } catch (Exception e) {
            log.error("Error while connecting to master Anti-Cheat API server", e);
        } finally {
            if (result == EAntiClientRegisterResult.SUCCESS) {
                onConnected();
                log.info("Anti-cheat client registered on master Anti-Cheat API server successfully.");
            } else {
                log.warn("Anti-cheat client failed to connect to master Anti-Cheat API server. Reason: {}", result.toString());
                // If a proxy was obtained it is released. Otherwise no listener was attached, so
                // closed() is called directly to schedule the retry.
                if (nameLookup != null && serverAPI != null) {
                    nameLookup.release(serverAPI);
                } else {
                    disconnectedListener.closed();
                }
            }
        }
    }

    public void updateClientInfo() {
        // Skipped while a reconnect is pending or no server proxy is held.
        if (reconnectTask != null || serverAPI == null) return;
        // Built before the try so the catch can log it.
        var clientInfo = getClientInfo();
        try {
            serverAPI.updateClient(getClientAPI(), clientInfo);
        } catch (Exception e) {
            log.error("Error while updateClientInfo for client [{}]", clientInfo, e);
        }
    }

    @NotNull
    private AntiCheatClientInfo getClientInfo() {
        // The external IP is looked up again on each call, so every ten seconds while connected.
        var clientInfo = new AntiCheatClientInfo(AntiCheatClientConfig.RMI_CLIENT_ID,
                AntiCheatClientConfig.EOS_ANTI_CHEAT_SERVER_NAME,
                IpUtils.getExternalIP(),
                AntiCheatClientConfig.RMI_CLIENT_PASSWORD);
        clientInfo.setPlayersOnline(getPlayersOnline());
        return clientInfo;
    }

    public AntiCheatTokenInfo validateToken(String token) {
        return getClientAPI().validateToken(token);
    }

    void onConnected() {
        // Connected again, so no reconnection is pending anymore
        reconnectTask = null;
        if (updateTask != null) {
            // Cancels any previous loop so repeated connects do not stack update jobs.
            updateTask.cancel(true);
            updateTask = null;
        }
        // The first update runs after one second, then every ten seconds.
        updateTask = scheduler.scheduleAtFixedRate(this::updateClientInfo, 1, 10, TimeUnit.SECONDS);
    }

    // Class to handle lookup closed event
    private class ApiDisconnectedListener implements ClosedListener {

        @Override
        public void closed() {
            log.info("Connection with master Anti-Cheat API server lost.");
            // With no proxy held, updateClientInfo becomes a no-op until the next successful
            // connect.
            serverAPI = null;
            try {
                if (updateTask != null) {
                    updateTask.cancel(true);
                    updateTask = null;
                }
                // Drops any pending reconnect so that only one retry is ever queued.
                if (reconnectTask != null) {
                    reconnectTask.cancel(true);
                    reconnectTask = null;
                }
            } catch (Exception ignored) {

            }

            // If the retry fails without getting a proxy, closed() runs again and queues the next
            // attempt, so it keeps trying every two seconds.
            reconnectTask = scheduler.schedule(() -> {
                log.info("Reconnecting to master Anti-Cheat API server...");
                connectToAntiCheatServer();
            }, 2, TimeUnit.SECONDS);
        }

    }
}
