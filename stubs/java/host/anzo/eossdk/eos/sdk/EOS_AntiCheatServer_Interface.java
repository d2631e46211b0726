// Stand-in for the EOS SDK (see README): it keeps the registered clients and answers from what it is
// handed; notifications are queued and delivered only from inside tick().
package host.anzo.eossdk.eos.sdk;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.*;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.*;
import host.anzo.eossdk.eos.sdk.anticheat.common.options.EOS_AntiCheatCommon_SetClientDetailsOptions;
import host.anzo.eossdk.eos.sdk.anticheat.server.options.EOS_AntiCheatServer_BeginSessionOptions;
import host.anzo.eossdk.eos.sdk.anticheat.server.options.EOS_AntiCheatServer_RegisterClientOptions;
import host.anzo.eossdk.eos.sdk.common.EOS_NotificationId;
import host.anzo.eossdk.eos.sdk.common.enums.EOS_EResult;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import static host.anzo.eossdk.eos.sdk.EOS_Logging_Interface.log;
import static host.anzo.eossdk.eos.sdk.common.enums.EOS_EResult.*;
import static host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel.*;

public class EOS_AntiCheatServer_Interface {
    private static class Client {
        private final long registeredAt = System.currentTimeMillis();
        private boolean messaged;
        private boolean removed;
    }

    private final Map<EOS_AntiCheatCommon_ClientHandle, Client> clients = new HashMap<>();
    private final Queue<Runnable> notifications = new ConcurrentLinkedQueue<>();
    private final Map<EOS_NotificationId, Consumer<EOS_AntiCheatCommon_OnMessageToClientCallbackInfo>> messageToClient = new ConcurrentHashMap<>();
    private final Map<EOS_NotificationId, Consumer<EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo>> clientActionRequired = new ConcurrentHashMap<>();
    private final Map<EOS_NotificationId, Consumer<EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo>> clientAuthStatusChanged = new ConcurrentHashMap<>();
    private long lastNotificationId;
    private int registerTimeoutSeconds;

    EOS_AntiCheatServer_Interface() {
    }

    public EOS_NotificationId addNotifyMessageToClient(Object clientData, Consumer<EOS_AntiCheatCommon_OnMessageToClientCallbackInfo> callback) {
        return add(messageToClient, callback);
    }

    public EOS_NotificationId addNotifyClientActionRequired(Object clientData, Consumer<EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo> callback) {
        return add(clientActionRequired, callback);
    }

    public EOS_NotificationId addNotifyClientAuthStatusChanged(Object clientData, Consumer<EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo> callback) {
        return add(clientAuthStatusChanged, callback);
    }

    public void removeNotifyMessageToClient(EOS_NotificationId notificationId) {
        messageToClient.remove(notificationId);
    }

    public void removeNotifyClientActionRequired(EOS_NotificationId notificationId) {
        clientActionRequired.remove(notificationId);
    }

    public void removeNotifyClientAuthStatusChanged(EOS_NotificationId notificationId) {
        clientAuthStatusChanged.remove(notificationId);
    }

    public EOS_EResult beginSession(EOS_AntiCheatServer_BeginSessionOptions options) {
        registerTimeoutSeconds = options.RegisterTimeoutSeconds;
        log(EOS_LOG_Info, "Anti-cheat session begun: server=" + options.ServerName
                + " registerTimeout=" + registerTimeoutSeconds + "s gameplayData=" + options.EnableGameplayData);
        return EOS_Success;
    }

    public EOS_EResult registerClient(EOS_AntiCheatServer_RegisterClientOptions options) {
        if (options.ClientHandle == null || options.UserId == null || clients.containsKey(options.ClientHandle)) {
            return fail("RegisterClient", EOS_InvalidParameters);
        }
        clients.put(options.ClientHandle, new Client());
        log(EOS_LOG_Verbose, "Client registered: handle=" + options.ClientHandle.getValue()
                + " userId=" + options.UserId + " ip=" + options.IpAddress + " " + options.ClientType + " " + options.ClientPlatform);
        return EOS_Success;
    }

    public EOS_EResult setClientDetails(EOS_AntiCheatCommon_SetClientDetailsOptions options) {
        if (!clients.containsKey(options.ClientHandle)) {
            return fail("SetClientDetails", EOS_NotFound);
        }
        log(EOS_LOG_Verbose, "Client details set: handle=" + options.ClientHandle.getValue() + " flags=" + options.ClientFlags);
        return EOS_Success;
    }

    /** The first message completes the client's authentication; each one is answered with the same bytes. */
    public EOS_EResult receiveMessageFromClient(EOS_AntiCheatCommon_ClientHandle clientHandle, byte[] data) {
        final Client client = clients.get(clientHandle);
        if (client == null) {
            return fail("ReceiveMessageFromClient", EOS_NotFound);
        }
        if (data == null || data.length == 0) {
            return fail("ReceiveMessageFromClient", EOS_InvalidParameters);
        }
        if (!client.messaged) {
            client.messaged = true;
            notifications.add(() -> deliver(clientAuthStatusChanged, new EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo(
                    clientHandle, EOS_EAntiCheatCommonClientAuthStatus.EOS_ACCCAS_RemoteAuthComplete)));
        }
        // This stub sends each message back to the client unchanged, unlike EOS Anti-Cheat, which
        // answers with its own protocol messages.
        final byte[] reply = data.clone();
        notifications.add(() -> deliver(messageToClient, new EOS_AntiCheatCommon_OnMessageToClientCallbackInfo(clientHandle, reply)));
        return EOS_Success;
    }

    public EOS_EResult unregisterClient(EOS_AntiCheatCommon_ClientHandle clientHandle) {
        if (clients.remove(clientHandle) == null) {
            return fail("UnregisterClient", EOS_NotFound);
        }
        log(EOS_LOG_Verbose, "Client unregistered: handle=" + clientHandle.getValue());
        return EOS_Success;
    }

    public EOS_EResult setClientNetworkState(EOS_AntiCheatCommon_ClientHandle clientHandle, boolean isNetworkActive) {
        if (!clients.containsKey(clientHandle)) {
            return fail("SetClientNetworkState", EOS_NotFound);
        }
        log(EOS_LOG_Verbose, "Client network state set: handle=" + clientHandle.getValue() + " active=" + isNetworkActive);
        return EOS_Success;
    }

    /** Asks once to remove each client that sent nothing within the register timeout, then delivers what is queued. */
    void tick() {
        final long now = System.currentTimeMillis();
        clients.forEach((clientHandle, client) -> {
            if (!client.messaged && !client.removed && now - client.registeredAt > registerTimeoutSeconds * 1000L) {
                client.removed = true;
                final String details = "No anti-cheat data within the register timeout of " + registerTimeoutSeconds + " s";
                notifications.add(() -> deliver(clientActionRequired, new EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo(clientHandle,
                        EOS_EAntiCheatCommonClientAction.EOS_ACCCA_RemovePlayer, EOS_EAntiCheatCommonClientActionReason.EOS_ACCCAR_RegisterTimeout, details)));
            }
        });
        for (Runnable notification; (notification = notifications.poll()) != null; ) {
            notification.run();
        }
    }

    private synchronized <T> EOS_NotificationId add(Map<EOS_NotificationId, Consumer<T>> callbacks, Consumer<T> callback) {
        final EOS_NotificationId notificationId = new EOS_NotificationId(++lastNotificationId);
        callbacks.put(notificationId, callback);
        return notificationId;
    }

    private static <T> void deliver(Map<EOS_NotificationId, Consumer<T>> callbacks, T callbackInfo) {
        callbacks.values().forEach(callback -> callback.accept(callbackInfo));
    }

    private static EOS_EResult fail(String call, EOS_EResult result) {
        log(EOS_LOG_Error, call + " failed: " + result);
        return result;
    }
}
