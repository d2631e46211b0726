// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk;

import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel;

public class EOS_Platform_Interface {
    private final EOS_AntiCheatServer_Interface antiCheatServer = new EOS_AntiCheatServer_Interface();

    EOS_Platform_Interface() {
    }

    public EOS_AntiCheatServer_Interface getAntiCheatServerInterface() {
        return antiCheatServer;
    }

    /** Delivers the pending notifications. */
    public void tick() {
        antiCheatServer.tick();
    }

    /**
     * Only writes a log line here; the SDK's EOS_Platform_Release frees the platform and its
     * interfaces.
     */
    public void release() {
        EOS_Logging_Interface.log(EOS_ELogLevel.EOS_LOG_Info, "Platform released");
    }
}
