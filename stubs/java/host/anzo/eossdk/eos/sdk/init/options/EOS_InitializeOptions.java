// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.init.options;

public class EOS_InitializeOptions {
    public String ProductName;
    public String ProductVersion;
}
