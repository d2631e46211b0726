/*
 * Binds the native "proxy" library through JNA and exposes its tunnel-starting function to Java
 * callers.
 */
package host.anzo.anticheat.proxy;

import com.sun.jna.Library;
import com.sun.jna.Native;

import java.util.Collections;

public interface ProxyLibrary extends Library {

    ProxyLibrary instance = getLibraryInstance();

    static ProxyLibrary getLibraryInstance() {
        // Strings passed to native code are encoded as UTF-8.
        return Native.load("proxy", ProxyLibrary.class, Collections.singletonMap("string-encoding", "UTF-8"));
    }

    int StartTunnelFor(String targetServer, String requestToken);
}
