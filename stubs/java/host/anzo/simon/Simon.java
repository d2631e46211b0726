// Part of the stand-in for the RPC package host.anzo.simon (see README).
package host.anzo.simon;

import java.io.IOException;

public class Simon {
    public static Lookup createNameLookup(String host, int port) {
        return new Lookup(host, port);
    }

    public static Registry createRegistry(int port) throws IOException {
        return new Registry(port);
    }
}
