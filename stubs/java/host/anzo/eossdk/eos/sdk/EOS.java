// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk;

import host.anzo.eossdk.eos.sdk.common.enums.EOS_EResult;
import host.anzo.eossdk.eos.sdk.init.options.EOS_InitializeOptions;
import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel;
import host.anzo.eossdk.eos.sdk.platform.options.EOS_Platform_Options;

public class EOS {
    private static boolean initialized;

    /** Succeeds once until EOS_Shutdown. */
    public static synchronized EOS_EResult EOS_Initialize(EOS_InitializeOptions options) {
        if (initialized) {
            return EOS_EResult.EOS_AlreadyConfigured;
        }
        initialized = true;
        return EOS_EResult.EOS_Success;
    }

    /** @return null unless the SDK is initialized */
    public static synchronized EOS_Platform_Interface EOS_Platform_Create(EOS_Platform_Options options) {
        if (!initialized) {
            return null;
        }
        EOS_Logging_Interface.log(EOS_ELogLevel.EOS_LOG_Info, "Platform created: product=" + options.ProductId
                + " deployment=" + options.DeploymentId + " server=" + options.IsServer);
        return new EOS_Platform_Interface();
    }

    public static synchronized EOS_EResult EOS_Shutdown() {
        EOS_Logging_Interface.log(EOS_ELogLevel.EOS_LOG_Info, "SDK shut down");
        EOS_Logging_Interface.setCallback(null);
        // Lets EOS_Initialize succeed again after shutdown in this stub, unlike the EOS SDK, which
        // allows initialization only once per process.
        initialized = false;
        return EOS_EResult.EOS_Success;
    }
}
