// Stand-in for the EOS SDK (see README): the stand-in's own log lines go to the callback set here.
package host.anzo.eossdk.eos.sdk;

import host.anzo.eossdk.eos.sdk.common.enums.EOS_EResult;
import host.anzo.eossdk.eos.sdk.logging.EOS_LogMessage;
import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogCategory;
import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel;

import java.util.function.Consumer;

public class EOS_Logging_Interface {
    private static volatile Consumer<EOS_LogMessage> callback;
    private static volatile EOS_ELogLevel logLevel = EOS_ELogLevel.EOS_LOG_Info;

    public static EOS_EResult setCallback(Consumer<EOS_LogMessage> callback) {
        EOS_Logging_Interface.callback = callback;
        return EOS_EResult.EOS_Success;
    }

    /**
     * The category is ignored here; the EOS SDK sets the level per category.
     */
    public static EOS_EResult setLogLevel(EOS_ELogCategory category, EOS_ELogLevel logLevel) {
        EOS_Logging_Interface.logLevel = logLevel;
        return EOS_EResult.EOS_Success;
    }

    /** Hands a line at or above the set level to the callback. */
    static void log(EOS_ELogLevel level, String message) {
        final Consumer<EOS_LogMessage> target = callback;
        if (target != null && level.compareTo(logLevel) <= 0) {
            target.accept(new EOS_LogMessage(level, message));
        }
    }
}
