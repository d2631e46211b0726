// Part of the stand-in for the RPC package host.anzo.simon (see README).
package host.anzo.simon;

import host.anzo.simon.exceptions.EstablishConnectionFailed;

import java.net.Socket;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class Lookup {
    private final String host;
    private final int port;

    /**
     * Opens a connection of its own to the registry and returns a proxy for the object bound
     * there under the name.
     */
    public Object lookup(String name) throws EstablishConnectionFailed {
        try {
            // An unbound name gives EstablishConnectionFailed here, where SIMON throws
            // LookupFailedException.
            return new Connection(new Socket(host, port), bound -> null).call(0, null, name, null, null);
        } catch (Throwable e) {
            throw new EstablishConnectionFailed("Lookup of " + name + " at " + host + ':' + port + " failed", e);
        }
    }

    public void addClosedListener(Object remoteObject, ClosedListener listener) {
        Connection.of(remoteObject).addClosedListener(listener);
    }

    /** Closes the connection behind the remote object. */
    public void release(Object remoteObject) {
        Connection.of(remoteObject).close();
    }
}
