// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.enums;

public enum EOS_EAntiCheatCommonClientAuthStatus {
    EOS_ACCCAS_RemoteAuthComplete
}
