// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.logging;

import host.anzo.eossdk.eos.sdk.logging.enums.EOS_ELogLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor
public class EOS_LogMessage {
    public EOS_ELogLevel Level;
    public String Message;
}
