// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.anticheat.common;

import lombok.Value;

@Value
public class EOS_AntiCheatCommon_ClientHandle {
    long value;
}
