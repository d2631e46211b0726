// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientAuthStatus;
import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EOS_AntiCheatCommon_OnClientAuthStatusChangedCallbackInfo {
    public EOS_AntiCheatCommon_ClientHandle ClientHandle;
    public EOS_EAntiCheatCommonClientAuthStatus ClientAuthStatus;
}
