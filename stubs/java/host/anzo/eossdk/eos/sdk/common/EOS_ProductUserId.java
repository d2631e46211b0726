// Stand-in for the EOS SDK (see README).
package host.anzo.eossdk.eos.sdk.common;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class EOS_ProductUserId {
    private final String id;

    /** @return the id for a string of 32 hex digits, otherwise null */
    public static EOS_ProductUserId fromString(String id) {
        return id != null && id.matches("[0-9a-fA-F]{32}") ? new EOS_ProductUserId(id) : null;
    }

    @Override
    public String toString() {
        return id;
    }
}
