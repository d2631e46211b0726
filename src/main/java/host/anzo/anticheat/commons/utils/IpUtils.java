package host.anzo.anticheat.commons.utils;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Collections;

public class IpUtils {

    /**
     * @return a free local TCP port, or -1 when none can be had
     */
    public static int getFreePort() {
        // Port 0 asks the system for any free port. The socket closes on return, so another
        // process may take the port before it is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * @return this machine's address as others reach it: an IPv4 address of an interface that is
     * up and not loopback, or the loopback address when there is none
     */
    public static String getExternalIP() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped. The first IPv4 address of the first matching
                    // interface wins, in the order the system lists them.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
