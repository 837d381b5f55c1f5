package danger.net;

import danger.system.Settings;

/**
 * The device's connection to the service, as requests through it see it.
 */
public class HiptopConnection {

    /**
     * The name of the user the device is registered to, or "" before there is one.
     */
    public static String getUserName() {
        String name = Settings.getUserName();
        return (name == null) ? "" : name;
    }

    private HiptopConnection() {}
}
