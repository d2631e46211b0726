// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.common;

public enum EOS_Bool {
    EOS_FALSE,
    EOS_TRUE;

    public static EOS_Bool of(boolean value) {
        return value ? EOS_TRUE : EOS_FALSE;
    }
}
