// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.platform;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EOS_Platform_ClientCredentials {
    public String ClientId;
    public String ClientSecret;
}
