// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.platform.options;

import host.anzo.eossdk.eos.sdk.common.EOS_Bool;
import host.anzo.eossdk.eos.sdk.platform.EOS_Platform_ClientCredentials;
import host.anzo.eossdk.eos.sdk.platform.enums.EOS_Platform_Create_Flag;

/**
 * Fewer fields than the SDK's options, which also take country and locale overrides and a tick
 * budget.
 */
public class EOS_Platform_Options {
    public String ProductId;
    public String SandboxId;
    public String DeploymentId;
    public EOS_Platform_ClientCredentials ClientCredentials;
    public EOS_Bool IsServer;
    /** 64 hex characters. */
    public String EncryptionKey;
    public EOS_Platform_Create_Flag Flags;
    public String CacheDirectory;
}
