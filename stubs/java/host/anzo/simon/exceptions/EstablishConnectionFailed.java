// Part of the stand-in for the RPC package host.anzo.simon (see README).
package host.anzo.simon.exceptions;

public class EstablishConnectionFailed extends Exception {
    public EstablishConnectionFailed(String message, Throwable cause) {
        super(message, cause);
    }
}
