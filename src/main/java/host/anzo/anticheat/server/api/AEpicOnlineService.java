/*
 * Connects game network clients to the Epic Online Services anti-cheat server. initialize() queues
 * platform setup, listener registration and session start on the one shared executor thread, then
 * schedules a periodic platform tick on that same thread. Subclasses supply the client lookup by
 * handle and the rule for when protection may be skipped. Connect, message and disconnect events
 * from the game are forwarded as queued SDK calls, and three SDK notifications send anti-cheat
 * packets, removal reasons and network-state updates back to the client found by handle.
 * onShutdown() removes the listeners, releases the platform and shuts the SDK down on that thread,
 * and waits for it to finish.
 */
package host.anzo.anticheat.server.api;

import host.anzo.anticheat.commons.model.RunnableWrapper;
import host.anzo.anticheat.config.AntiCheatClientConfig;
import host.anzo.anticheat.server.api.interfaces.IAntiCheatNetworkClient;
import host.anzo.commons.interfaces.startup.IShutdownable;
import host.anzo.eossdk.eos.sdk.EOS;
import host.anzo.eossdk.eos.sdk.EOS_AntiCheatServer_Interface;
import host.anzo.eossdk.eos.sdk.EOS_Logging_Interface;
import host.anzo.eossdk.eos.sdk.EOS_Platform_Interface;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.EOS_AntiCheatCommon_OnMessageToClientCallbackInfo;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientAction;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientFlags;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientPlatform;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientType;
import host.anzo.eossdk.eos.sdk.anticheat.common.options.EOS_AntiCheatCommon_SetClientDetailsOptions;
import host.anzo.eossdk.eos.sdk.anticheat.server.options.EOS_AntiCheatServer_BeginSessionOptions;
import host.anzo.eossdk.eos.sdk.anticheat.server.options.EOS_AntiCheatServer_RegisterClientOptions;
import host.anzo.eossdk.eos.sdk.common.EOS_Bool;
import host.anzo.eossdk.eos.sdk.common.EOS_NotificationId;
import host.anzo.eossdk.eos.sdk.common.EOS_ProductUserId;
import host.anzo.eossdk.eos.sdk.common.enums.EOS_EResult;
import host.anzo.eossdk.eos.sdk.init.options.EOS_InitializeOptions;
import host.anzo.eossdk.eos.sdk.logging.EOS_LogMessage;
import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogCategory;
import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel;
import host.anzo.eossdk.eos.sdk.platform.EOS_Platform_ClientCredentials;
import host.anzo.eossdk.eos.sdk.platform.enums.EOS_Platform_Create_Flag;
import host.anzo.eossdk.eos.sdk.platform.options.EOS_Platform_Options;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

@Slf4j(topic = "ANTICHEAT")
public abstract class AEpicOnlineService<TClient extends IAntiCheatNetworkClient> implements IShutdownable {

    /**
     * One shared thread runs every EOS call and the platform tick, so SDK calls and the callbacks
     * fired from tick() never run concurrently; because the field is static, all subclasses share
     * this thread. It is a daemon thread, so it does not keep the process alive.
     */
    private static final ScheduledExecutorService taskExecutor = Executors.newScheduledThreadPool(1, runnable -> {
        final Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    /**
     * platform and antiCheatServer are assigned only inside the setup task on the executor thread,
     * and read by the ticker, the handlers and shutdown on that same thread. They stay null when
     * EOS is disabled or when setup throws before assigning them.
     */
    private EOS_Platform_Interface platform;
    private EOS_AntiCheatServer_Interface antiCheatServer;
    /**
     * Kept so onShutdown can cancel the periodic tick; it stays null when initialize returned
     * early because EOS is disabled.
     */
    private ScheduledFuture<?> tickerTask;

    /**
     * Listener ids returned by the add-notify calls; onShutdown passes each one back to the
     * matching remove call.
     */
    private EOS_NotificationId messageToClientNotificationId;
    private EOS_NotificationId clientActionRequiredNotificationId;
    private EOS_NotificationId clientAuthStatusChangedNotificationId;

    /**
     * When EOS_ENABLE is false it returns before queuing or scheduling anything, so every field
     * stays null. Client events queued after this call run after the setup task, because they all
     * share the one executor thread and run in order.
     */
    protected void initialize() {
        if (!AntiCheatClientConfig.EOS_ENABLE) {
            log.info("Connection to the Epic Online Services disabled by configuration");
            return;
        }

        // Each step throws on failure, so a later step never runs without an earlier one; for
        // example, if EOS_Platform_Create returns null, no listener is added and no session
        // begins.
        callApi(() -> {
            // init EOS
            final EOS_InitializeOptions initializeOptions = new EOS_InitializeOptions();
            initializeOptions.ProductName = AntiCheatClientConfig.EOS_PRODUCT_NAME;
            initializeOptions.ProductVersion = AntiCheatClientConfig.EOS_PRODUCT_VERSION;

            final EOS_EResult initResult = EOS.EOS_Initialize(initializeOptions);
            if (!initResult.isSuccess()) {
                throw new RuntimeException("Failed to EOS_Initialize with message: " + initResult);
            }

            // Installed before the platform is created, so SDK messages from the later setup steps
            // already reach onLogMessage.
            final EOS_EResult setLogCallbackResult = EOS_Logging_Interface.setCallback(this::onLogMessage);
            if (!setLogCallbackResult.isSuccess()) {
                throw new RuntimeException("Failed to EOS_Logging_SetCallback with message: " + setLogCallbackResult);
            }

            // With DEBUG set, every category logs down to VeryVerbose, which onLogMessage writes
            // at debug level; otherwise only Info and more severe levels are passed on.
            final EOS_EResult setLogLevelResult = EOS_Logging_Interface.setLogLevel(
                    EOS_ELogCategory.EOS_LC_ALL_CATEGORIES,
                    AntiCheatClientConfig.DEBUG
                            ? EOS_ELogLevel.EOS_LOG_VeryVerbose
                            : EOS_ELogLevel.EOS_LOG_Info
            );
            if (!setLogLevelResult.isSuccess()) {
                throw new RuntimeException("Failed to EOS_Logging_SetLogLevel with message: " + setLogLevelResult);
            }

            // create platform instance
            final EOS_Platform_Options platformOptions = new EOS_Platform_Options();
            platformOptions.ProductId = AntiCheatClientConfig.EOS_PRODUCT_ID;
            platformOptions.SandboxId = AntiCheatClientConfig.EOS_SANDBOX_ID;
            platformOptions.DeploymentId = AntiCheatClientConfig.EOS_DEPLOYMENT_ID;
            platformOptions.ClientCredentials = new EOS_Platform_ClientCredentials(
                    AntiCheatClientConfig.EOS_CLIENT_ID,
                    AntiCheatClientConfig.EOS_CLIENT_SECRET
            );
            platformOptions.IsServer = EOS_Bool.EOS_TRUE;
            platformOptions.EncryptionKey = "1111111111111111111111111111111111111111111111111111111111111111";
            platformOptions.Flags = EOS_Platform_Create_Flag.of(new int[]{2});
            // The SDK cache goes in the JVM temp directory taken from the java.io.tmpdir property.
            platformOptions.CacheDirectory = System.getProperty("java.io.tmpdir");

            platform = EOS.EOS_Platform_Create(platformOptions);
            if (platform == null) {
                throw new RuntimeException("Failed to EOS_Platform_Create: pointer is null");
            }

            antiCheatServer = platform.getAntiCheatServerInterface();
            if (antiCheatServer == null) {
                throw new RuntimeException("Failed to getAntiCheatServerInterface");
            }

            // add notifications
            messageToClientNotificationId = antiCheatServer.addNotifyMessageToClient(
                    null,
                    this::onMessageToClient
            );
            // An invalid id means the listener was not added, and setup stops before the session
            // begins.
            if (!messageToClientNotificationId.isValid()) {
                throw new RuntimeException("Failed to addNotifyMessageToClient");
            }

            clientActionRequiredNotificationId = antiCheatServer.addNotifyClientActionRequired(
                    null,
                    this::onClientActionRequired
            );
            if (!clientActionRequiredNotificationId.isValid()) {
                throw new RuntimeException("Failed to addNotifyClientActionRequired");
            }

            clientAuthStatusChangedNotificationId = antiCheatServer.addNotifyClientAuthStatusChanged(
                    null,
                    this::onClientAuthStatusChanged
            );
            if (!clientAuthStatusChangedNotificationId.isValid()) {
                throw new RuntimeException("Failed to addNotifyClientAuthStatusChanged");
            }

            // init anti cheat server features
            final EOS_AntiCheatServer_BeginSessionOptions beginSessionOptions = new EOS_AntiCheatServer_BeginSessionOptions();
            beginSessionOptions.RegisterTimeoutSeconds = AntiCheatClientConfig.EOS_ANTI_CHEAT_CLIENT_REGISTER_TIMEOUT;
            beginSessionOptions.ServerName = AntiCheatClientConfig.EOS_ANTI_CHEAT_SERVER_NAME;
            beginSessionOptions.EnableGameplayData = EOS_Bool.of(AntiCheatClientConfig.EOS_ANTI_CHEAT_ENABLE_GAMEPLAY_DATA);
            beginSessionOptions.LocalUserId = null;

            // The session begins only after all three listeners are in place, so notifications
            // produced for the session have receivers.
            final EOS_EResult beginSessionResult = antiCheatServer.beginSession(beginSessionOptions);
            if (!beginSessionResult.isSuccess()) {
                throw new RuntimeException("Failed to anti-cheat beginSession: " + beginSessionResult);
            }
        });

        // start EOS ticker
        tickerTask = taskExecutor.scheduleAtFixedRate(
                () -> {
                    // The null check skips ticks before setup assigns the platform, after setup
                    // has failed, and after onShutdown has cleared it. The tick has a zero initial
                    // delay, but setup was queued first on the same single thread, so the first
                    // tick follows it.
                    if (platform != null) {
                        platform.tick();
                    }
                },
                0,
                AntiCheatClientConfig.EOS_PLATFORM_TICK_PERIOD,
                TimeUnit.MILLISECONDS
        );
    }

    // region abstract

    protected abstract TClient getClient(int clientHandle);

    /**
     * Second condition next to the client's own flag: both must hold to skip registration, and the
     * same pair decides whether the client is unregistered on disconnect.
     */
    protected abstract boolean isProtectionCanBeDisabled(TClient client);

    // endregion

    // region client

    public void onClientConnected(@NotNull TClient client) {
        // Both checks must pass; for example, a client that flags protection as disabled, but for
        // whom the subclass returns false, is still registered.
        if (client.isProtectionDisabled() && isProtectionCanBeDisabled(client)) {
            log.info("Protection is disabled for client [{}]", client);
            return;
        }

        callApi(() -> {
            final EOS_AntiCheatServer_RegisterClientOptions registerClientOptions = new EOS_AntiCheatServer_RegisterClientOptions();

            // The SDK hands this handle back in every callback, and the handlers resolve it
            // through getClient with the value cast to int, so the subclass lookup must match on
            // that value.
            registerClientOptions.ClientHandle = client.getEOSHandle();
            registerClientOptions.UserId = EOS_ProductUserId.fromString(client.getEosLocalUserID());
            registerClientOptions.IpAddress = client.getIpAddress();
            registerClientOptions.ClientType = EOS_EAntiCheatCommonClientType.EOS_ACCCT_ProtectedClient;
            // Every client is registered as a protected Windows client, whatever the connection
            // reports.
            registerClientOptions.ClientPlatform = EOS_EAntiCheatCommonClientPlatform.EOS_ACCCP_Windows;

            final EOS_EResult registerClientResult = antiCheatServer.registerClient(registerClientOptions);
            // Returning here means client details are never set for a client that failed to
            // register; instead the client gets a text notice through sendMessageToClient.
            if (!registerClientResult.isSuccess()) {
                log.error("RegisterClient failed for clientId=[{}] with error=[{}]", client.getConnectionId(), registerClientResult);

                client.sendMessageToClient("Failed to register client");
                return;
            }

            final EOS_AntiCheatCommon_SetClientDetailsOptions setClientDetailsOptions = new EOS_AntiCheatCommon_SetClientDetailsOptions();
            setClientDetailsOptions.ClientHandle = client.getEOSHandle();
            // Admin clients get the Admin flag; all others get None.
            setClientDetailsOptions.ClientFlags = client.isAdmin()
                    ? EOS_EAntiCheatCommonClientFlags.EOS_ACCCF_Admin
                    : EOS_EAntiCheatCommonClientFlags.EOS_ACCCF_None;

            final EOS_EResult setClientDetailsResult = antiCheatServer.setClientDetails(setClientDetailsOptions);
            if (!setClientDetailsResult.isSuccess()) {
                log.error("SetClientDetails failed for clientId=[{}] with error=[{}]", client.getConnectionId(), setClientDetailsResult);

                client.sendMessageToClient("Client details set failed");
            }
        });
    }

    /**
     * Passes raw anti-cheat bytes received from the client's connection to the SDK under that
     * client's handle. The call is queued like the others, so it runs after any registration
     * queued before it.
     */
    public void onClientMessage(TClient client, byte[] data) {
        callApi(() -> {
            final EOS_EResult receiveMessageFromClientResult = antiCheatServer.receiveMessageFromClient(
                    client.getEOSHandle(),
                    data
            );
            if (!receiveMessageFromClientResult.isSuccess()) {
                log.error("ReceiveMessageFromClient failed for clientId=[{}] with result=[{}]", client.getConnectionId(), receiveMessageFromClientResult);

                client.sendMessageToClient("Failed to receive security data");
            }
        });
    }

    public void onClientDisconnected(@NotNull TClient client) {
        log.info("Client id=[{}] disconnected", client.getConnectionId());

        // The same check as in onClientConnected, so every client that was registered is
        // unregistered.
        if (client.isProtectionDisabled() && isProtectionCanBeDisabled(client)) {
            return;
        }

        callApi(() -> antiCheatServer.unregisterClient(client.getEOSHandle()));
    }

    // endregion

    // region notifications

    private void onClientActionRequired(@NotNull EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo callbackInfo) {
        // Runs inside platform.tick() on the executor thread, so the SDK objects it uses are not
        // touched by another thread at the same time.
        log.warn("onClientActionRequired: action={} reasonCode={}",
                callbackInfo.ClientAction,
                callbackInfo.ActionReasonCode
        );

        // The handle value is narrowed to int for the lookup; a handle with no matching client is
        // logged and ignored.
        final TClient client = getClient((int) callbackInfo.ClientHandle.getValue());
        if (client == null) {
            log.warn("Received OnClientActionRequiredCallback for unknown client clientId=[{}]", callbackInfo.ClientHandle.getValue());
            return;
        }

        // Only RemovePlayer sends the SDK's reason details to the client; other actions are only
        // logged above.
        if (callbackInfo.ClientAction == EOS_EAntiCheatCommonClientAction.EOS_ACCCA_RemovePlayer) {
            log.warn("Kicking client with account=[{}] productUserId=[{}]: reasonCode=[{}] reasonDetails=[{}]",
                    client.getAccountName(),
                    client.getEosLocalUserID(),
                    callbackInfo.ActionReasonCode,
                    callbackInfo.ActionReasonDetailsString
            );
            client.sendMessageToClient(callbackInfo.ActionReasonDetailsString);
        }
    }

    /**
     * Delivers the anti-cheat data the SDK wants sent to a client, passing the whole callback info
     * on; data for an unknown handle is dropped without a log entry.
     */
    private void onMessageToClient(@NotNull EOS_AntiCheatCommon_OnMessageToClientCallbackInfo callbackInfo) {
        final TClient client = getClient((int) callbackInfo.ClientHandle.getValue());
        if (client != null) {
            client.sendEacMessageToClient(callbackInfo);
        }
    }

    /**
     * Calls antiCheatServer directly rather than through callApi, because it already runs on the
     * executor thread during the tick.
     */
    private void onClientAuthStatusChanged(@NotNull EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo callbackInfo) {
        log.info("onClientAuthStatusChanged: clientHandle={} authStatus={}",
                callbackInfo.ClientHandle.getValue(),
                callbackInfo.ClientAuthStatus
        );

        // set network state for client handle
        final TClient client = getClient((int) callbackInfo.ClientHandle.getValue());
        if (client != null) {
            // The network state is set to true on every status change of a known client, whatever
            // ClientAuthStatus holds.
            final EOS_EResult setClientNetworkStateResult = antiCheatServer.setClientNetworkState(
                    client.getEOSHandle(),
                    true
            );
            if (!setClientNetworkStateResult.isSuccess()) {
                log.error("SetClientNetworkState failed for clientId=[{}] result=[{}]", client.getConnectionId(), setClientNetworkStateResult);

                client.sendMessageToClient("Client set network state failed");
            }
        }
    }

    // endregion

    // region lifecycle

    @Override
    public void onShutdown() {
        // Runs on the executor thread after the calls queued before it, so no tick or SDK call
        // runs during or after the release; the caller waits until it ends.
        try {
            // get() blocks the caller until the teardown task ends; an interrupt while waiting, or
            // an exception thrown in the task, is rethrown as a RuntimeException.
            taskExecutor.submit(() -> {
                if (tickerTask != null) {
                    // cancel(false) does not interrupt, and no tick can be running at this moment
                    // because the ticker shares this thread.
                    tickerTask.cancel(false);
                }
                // A listener id is null when setup failed before adding it.
                if (antiCheatServer != null) {
                    if (messageToClientNotificationId != null && messageToClientNotificationId.isValid()) {
                        antiCheatServer.removeNotifyMessageToClient(messageToClientNotificationId);
                    }

                    if (clientActionRequiredNotificationId != null && clientActionRequiredNotificationId.isValid()) {
                        antiCheatServer.removeNotifyClientActionRequired(clientActionRequiredNotificationId);
                    }

                    if (clientAuthStatusChangedNotificationId != null && clientAuthStatusChangedNotificationId.isValid()) {
                        antiCheatServer.removeNotifyClientAuthStatusChanged(clientAuthStatusChangedNotificationId);
                    }
                }

                if (platform != null) {
                    platform.release();
                    // Cleared after the release, so the ticker stops calling into the released platform.
                    platform = null;
                }

                // Called last, after the listeners are removed and the platform is released.
                EOS.EOS_Shutdown();
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("Failed to shut down EOS", e);
        }
    }

    // endregion

    // region utils

    private void callApi(Runnable methodToCall) {
        // execute returns at once and the task runs later in submission order on the single
        // thread, so callers get no result back and cannot see if the call failed.
        taskExecutor.execute(new RunnableWrapper(methodToCall));
    }

    /**
     * Maps SDK levels to slf4j: Fatal joins Error, and both verbose levels go to debug. Any level
     * not listed is dropped, since the switch has no default branch.
     */
    private void onLogMessage(@NotNull EOS_LogMessage logMessage) {
        switch (logMessage.Level) {
            case EOS_LOG_Fatal, EOS_LOG_Error -> log.error(logMessage.Message);
            case EOS_LOG_Warning -> log.warn(logMessage.Message);
            case EOS_LOG_Info -> log.info(logMessage.Message);
            case EOS_LOG_Verbose, EOS_LOG_VeryVerbose -> log.debug(logMessage.Message);
        }
    }

    // endregion
}
