// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.logging.enums;

/** From the most to the least severe. */
public enum EOS_ELogLevel {
    EOS_LOG_Fatal,
    EOS_LOG_Error,
    EOS_LOG_Warning,
    EOS_LOG_Info,
    EOS_LOG_Verbose,
    EOS_LOG_VeryVerbose
}
