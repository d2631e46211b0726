/*
 * A connected game client as seen by anti-cheat handling, with its EOS handle, user ID, address,
 * connection ID and account, plus admin and protection-disabled flags.
 */
package host.anzo.anticheat.server.api.interfaces;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults.EOS_AntiCheatCommon_OnMessageToClientCallbackInfo;

public interface IAntiCheatNetworkClient {
    /**
     * Returns the {@link EOS_AntiCheatCommon_ClientHandle} for this client.
     *
     * @return the {@link EOS_AntiCheatCommon_ClientHandle} associated with this client
     */
    EOS_AntiCheatCommon_ClientHandle getEOSHandle();

    String getEosLocalUserID();

    String getIpAddress();

    int getConnectionId();

    String getAccountName();

    boolean isAdmin();

    boolean isProtectionDisabled();

    void sendMessageToClient(String text);

    /**
     * Second outbound path beside the plain-text one: relays a message produced by an EOS
     * anti-cheat callback to this client.
     */
    void sendEacMessageToClient(EOS_AntiCheatCommon_OnMessageToClientCallbackInfo info);
}
