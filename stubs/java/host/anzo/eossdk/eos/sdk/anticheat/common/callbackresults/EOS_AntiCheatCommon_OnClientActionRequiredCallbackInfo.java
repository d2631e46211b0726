// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.callbackresults;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientAction;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientActionReason;
import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EOS_AntiCheatCommon_OnClientActionRequiredCallbackInfo {
    public EOS_AntiCheatCommon_ClientHandle ClientHandle;
    public EOS_EAntiCheatCommonClientAction ClientAction;
    public EOS_EAntiCheatCommonClientActionReason ActionReasonCode;
    public String ActionReasonDetailsString;
}
