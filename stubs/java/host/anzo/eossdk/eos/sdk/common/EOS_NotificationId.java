// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.common;

import lombok.Value;

@Value
public class EOS_NotificationId {
    long value;

    /** 0 stands for an invalid id. */
    public boolean isValid() {
        return value != 0;
    }
}
