// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EOS_AntiCheatCommon_OnMessageToClientCallbackInfo {
    public EOS_AntiCheatCommon_ClientHandle ClientHandle;
    /** The bytes to hand on to the client. */
    public byte[] MessageData;
}
