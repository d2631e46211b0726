/*
 * Loads the native anticheatproxy library through JNA, passing Java strings as UTF-8, and exposes
 * one tunnel-starting call that returns an int code.
 */
package host.anzo.anticheat.proxy;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Collections;

public interface AntiCheatProxyLibrary extends Library {

    static AntiCheatProxyLibrary getLibraryInstance() {
        return Native.load("anticheatproxy",
                AntiCheatProxyLibrary.class,
                Collections.singletonMap("string-encoding", "UTF-8"));
    }

    /**
     * Interface fields are implicitly static final, so the library loads once, when this interface
     * is first initialized.
     */
    AntiCheatProxyLibrary instance = getLibraryInstance();

    int StartTunnelFor(String remoteHost, String localAddress);
}
