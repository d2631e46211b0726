// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.server.options;

import host.anzo.eossdk.eos.sdk.common.EOS_Bool;
import host.anzo.eossdk.eos.sdk.common.EOS_ProductUserId;

public class EOS_AntiCheatServer_BeginSessionOptions {
    public int RegisterTimeoutSeconds;
    public String ServerName;
    public EOS_Bool EnableGameplayData;
    public EOS_ProductUserId LocalUserId;
}
