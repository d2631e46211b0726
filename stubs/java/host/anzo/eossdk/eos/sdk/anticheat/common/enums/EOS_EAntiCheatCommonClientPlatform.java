// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.enums;

public enum EOS_EAntiCheatCommonClientPlatform {
    EOS_ACCCP_Windows
}
