// Part of the stand-in for the RPC package host.anzo.simon (see README).
package host.anzo.simon;

public interface ClosedListener {
    /** Called once when the connection behind a remote object ends. */
    void closed();
}
