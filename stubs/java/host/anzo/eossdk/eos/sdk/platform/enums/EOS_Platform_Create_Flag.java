// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.platform.enums;

import lombok.Value;

@Value
public class EOS_Platform_Create_Flag {
    int value;

    public static EOS_Platform_Create_Flag of(int[] flags) {
        int value = 0;
        for (int flag : flags) {
            value |= flag;
        }
        return new EOS_Platform_Create_Flag(value);
    }
}
