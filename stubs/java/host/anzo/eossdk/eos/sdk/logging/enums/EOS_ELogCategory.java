// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.logging.enums;

public enum EOS_ELogCategory {
    EOS_LC_ALL_CATEGORIES
}
