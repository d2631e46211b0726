// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.options;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientFlags;

public class EOS_AntiCheatCommon_SetClientDetailsOptions {
    public EOS_AntiCheatCommon_ClientHandle ClientHandle;
    public EOS_EAntiCheatCommonClientFlags ClientFlags;
}
