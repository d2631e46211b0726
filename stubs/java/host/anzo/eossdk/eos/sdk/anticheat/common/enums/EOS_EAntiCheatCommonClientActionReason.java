// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common.enums;

public enum EOS_EAntiCheatCommonClientActionReason {
    /** The client sent no anti-cheat data within the session's register timeout. */
    EOS_ACCCAR_RegisterTimeout
}
