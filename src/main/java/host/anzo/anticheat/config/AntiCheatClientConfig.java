/*
 * Fills its public static fields by reflection when the class is first initialized, so any later
 * assignment to a field replaces the loaded value for the rest of the process.
 */
package host.anzo.anticheat.config;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import lombok.SneakyThrows;

/**
 * Settings of the anti-cheat library, read once from anticheat.properties on the class path, where
 * each is set under its field's name.
 */
public class AntiCheatClientConfig {
    public static boolean EOS_ENABLE;
    public static boolean DEBUG;
    public static String EOS_PRODUCT_NAME;
    public static String EOS_PRODUCT_VERSION;
    public static String EOS_PRODUCT_ID;
    public static String EOS_SANDBOX_ID;
    public static String EOS_DEPLOYMENT_ID;
    public static String EOS_CLIENT_ID;
    public static String EOS_CLIENT_SECRET;
    public static String EOS_ANTI_CHEAT_SERVER_NAME;
    /** Seconds. */
    public static int EOS_ANTI_CHEAT_CLIENT_REGISTER_TIMEOUT;
    public static boolean EOS_ANTI_CHEAT_ENABLE_GAMEPLAY_DATA;
    /** Milliseconds. */
    public static int EOS_PLATFORM_TICK_PERIOD;
    public static boolean RMI_ENABLED;
    public static int RMI_CLIENT_ID;
    public static String RMI_CLIENT_PASSWORD;

    static {
        load();
    }

    @SneakyThrows
    private static void load() {
        final Properties properties = new Properties();
        // The resource is required: a missing file gives a null stream, Properties.load then
        // throws, and @SneakyThrows rethrows it unchecked, so class initialization fails.
        try (InputStream stream = AntiCheatClientConfig.class.getResourceAsStream("/anticheat.properties")) {
            properties.load(stream);
        }
        for (Field field : AntiCheatClientConfig.class.getFields()) {
            final String value = properties.getProperty(field.getName());
            // Only boolean and int fields are converted; a missing boolean key reads as false, a
            // missing int key makes Integer.valueOf throw, and every other field takes the raw
            // string, or null when the key is absent.
            field.set(null, field.getType() == boolean.class ? Boolean.valueOf(value)
                    : field.getType() == int.class ? Integer.valueOf(value) : value);
        }
    }
}
