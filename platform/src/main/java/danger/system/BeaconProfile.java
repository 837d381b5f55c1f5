/*
 * Holds the five integer LED parameters that BeaconManager.installProfile writes to the driver.
 * The constructor stores them as given, with no range checks.
 */
package danger.system;

/** 
 * Simple class for storing drivers LED parameters
 */
public class BeaconProfile
{
    int mRed, mGreen, mBlue, mDutyCycle, mPeriod;

    public int getRed()
    {
        return mRed;
    }

    public int getGreen()
    {
        return mGreen;
    }

    public int getBlue()
    {
        return mBlue;
    }

    public int getDutyCycle()
    {
        return mDutyCycle;
    }

    public int getPeriod()
    {
        return mPeriod;
    }

    /**
     * Lists the period first, then duty cycle, then colour; period 1000, duty 50 and red 255 give
     * "P: 1000; DC: 50; RGB: 255, 0, 0".
     */
    public String toString()
    {
        return "P: " + mPeriod + "; DC: " + mDutyCycle + "; RGB: " + 
            mRed + ", " + mGreen + ", " + mBlue;
    }

    public BeaconProfile(int red, int green, int blue, 
                         int dutyCycle, int period)
    {
        mRed = red;
        mGreen = green;
        mBlue = blue;
        mDutyCycle = dutyCycle;
        mPeriod = period;
    }
}
