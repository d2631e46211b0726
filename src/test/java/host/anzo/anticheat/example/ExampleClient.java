/*
 * A test player that the anti-cheat service talks to. Its handle is its connection id. Each plain
 * or anti-cheat message it is sent is printed and kept in a thread-safe list that tests poll.
 */
package host.anzo.anticheat.example;

import host.anzo.anticheat.server.api.interfaces.IAntiCheatNetworkClient;
import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.EOS_AntiCheatCommon_OnMessageToClientCallbackInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A player connected to the example game server: it prints and keeps what it is sent.
 */
@Getter
@RequiredArgsConstructor
public class ExampleClient implements IAntiCheatNetworkClient {
    private final int connectionId;
    private final String accountName;
    private final String eosLocalUserID;
    private final String ipAddress;
    private final boolean admin;
    private final boolean protectionDisabled;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public EOS_AntiCheatCommon_ClientHandle getEOSHandle() {
        // Builds a fresh handle on each call from the connection id, so any lookup keyed by handle
        // relies on handles with equal values being equal.
        return new EOS_AntiCheatCommon_ClientHandle(connectionId);
    }

    @Override
    public void sendMessageToClient(String text) {
        receive("message: " + text);
    }

    @Override
    public void sendEacMessageToClient(EOS_AntiCheatCommon_OnMessageToClientCallbackInfo info) {
        // The payload is decoded as UTF-8 text so that tests can match it as a string.
        receive("anti-cheat data: " + new String(info.MessageData, StandardCharsets.UTF_8));
    }

    private void receive(String line) {
        received.add(line);
        System.out.println("[" + accountName + "] received " + line);
    }
}
