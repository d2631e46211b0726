// Part of the stand-in for the RPC package host.anzo.simon (see README): it serves the objects bound
// on it to each connection it accepts.
package host.anzo.simon;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.SneakyThrows;

public class Registry {
    private final ServerSocket serverSocket;
    private final Map<String, Object> bindings = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Thread acceptor = new Thread(this::accept, "simon-registry");

    Registry(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        acceptor.start();
    }

    public void bind(String name, Object remoteObject) {
        bindings.put(name, remoteObject);
    }

    /** Stops accepting, frees the port and ends every connection it accepted. */
    @SneakyThrows
    public void stop() {
        serverSocket.close();
        acceptor.join();
        connections.forEach(Connection::close);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                connections.add(new Connection(serverSocket.accept(), bindings::get));
            } catch (IOException ignored) {
                // stopped, or the peer left before its stream header
            }
        }
    }
}
