// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.server.options;

import host.anzo.eossdk.eos.sdk.anticheat.common.EOS_AntiCheatCommon_ClientHandle;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientPlatform;
import host.anzo.eossdk.eos.sdk.anticheat.common.enums.EOS_EAntiCheatCommonClientType;
import host.anzo.eossdk.eos.sdk.common.EOS_ProductUserId;

public class EOS_AntiCheatServer_RegisterClientOptions {
    public EOS_AntiCheatCommon_ClientHandle ClientHandle;
    public EOS_ProductUserId UserId;
    public String IpAddress;
    public EOS_EAntiCheatCommonClientType ClientType;
    public EOS_EAntiCheatCommonClientPlatform ClientPlatform;
}
