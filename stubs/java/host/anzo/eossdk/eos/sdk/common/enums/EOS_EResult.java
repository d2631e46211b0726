// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.common.enums;

public enum EOS_EResult {
    EOS_Success,
    EOS_InvalidParameters,
    EOS_NotFound,
    EOS_AlreadyConfigured;

    public boolean isSuccess() {
        return this == EOS_Success;
    }
}
