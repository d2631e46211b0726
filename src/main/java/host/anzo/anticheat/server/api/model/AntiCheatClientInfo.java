/*
 * Serializable record of one anti-cheat client: identity and credentials are set once, and live
 * status can change. A new record starts DISCONNECTED; update attaches a connection, marks it
 * CONNECTED and copies the player count, while reset returns it to the disconnected defaults.
 */
package host.anzo.anticheat.server.api.model;

import host.anzo.anticheat.server.api.enums.EAntiCheatClientState;
import host.anzo.anticheat.server.api.interfaces.rmi.IRMIAntiCheatClientAPI;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.jetbrains.annotations.NotNull;

@ToString
@Getter
public class AntiCheatClientInfo implements Serializable {

    private final int id;
    private final String name;
    private final String ip;
    private final String password;

    @Setter
    private EAntiCheatClientState state;

    @Setter
    private long playersOnline;

    @Setter
    private IRMIAntiCheatClientAPI connection;

    public AntiCheatClientInfo(int id, String name, String ip, String password) {
        this.id = id;
        this.name = name;
        this.ip = ip;
        this.password = password;

        this.state = EAntiCheatClientState.DISCONNECTED;
    }

    /**
     * Only playersOnline is read from info; its id, name, ip, password and state are ignored.
     */
    public void update(IRMIAntiCheatClientAPI connection, @NotNull AntiCheatClientInfo info) {
        this.connection = connection;
        this.state = EAntiCheatClientState.CONNECTED;
        this.playersOnline = info.getPlayersOnline();
    }

    public void reset() {
        this.state = EAntiCheatClientState.DISCONNECTED;
        this.connection = null;
        this.playersOnline = 0;
    }

}
