/*
 * Serializable account data returned by validateToken; only accountId has a setter, while name and
 * token stay fixed.
 */
package host.anzo.anticheat.server.api.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Getter
public class AntiCheatTokenInfo implements Serializable {

    @Setter
    private long accountId;

    private String accountName;

    private String token;

}
