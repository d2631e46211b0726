// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.enums;

public enum EOS_EAntiCheatCommonClientFlags {
    EOS_ACCCF_None,
    EOS_ACCCF_Admin
}
