/*
 * Static helpers that drive the notification LED through sysctl keys. installProfile writes a
 * BeaconProfile's colour, duty cycle and period. start and stop set the throb enable key to 1 or
 * 0, and update writes 1 to the update key.
 */
package danger.system;

/** 
 * Manages drivers api interface to the notification led
 */
public class BeaconManager
{
    public static void installProfile(BeaconProfile profile)
    {
        Sysctl.setLong("drivers.leds.throb.red", profile.getRed());
        Sysctl.setLong("drivers.leds.throb.green", profile.getGreen());
        Sysctl.setLong("drivers.leds.throb.blue", profile.getBlue());
        Sysctl.setLong("drivers.leds.throb.duty_cycle", profile.getDutyCycle());
        Sysctl.setLong("drivers.leds.throb.period", profile.getPeriod());
    }

    public static void start()
    {
        Sysctl.setLong("drivers.leds.throb.enable", 1);
    }

    public static void stop()
    {
        Sysctl.setLong("drivers.leds.throb.enable", 0);
    }
    
    public static void update()
    {
        Sysctl.setLong("drivers.leds.throb.update", 1);
    }

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private BeaconManager()
    {
    }
}
