package danger.midlet;

import danger.app.Bundle;
import danger.system.Settings;

import java.util.WeakHashMap;

/**
 * A suite's display preferences: the device it pretends to be (a name and the screen size
 * that goes with it) and whether the twelve-key phone pad overlay is used. A size of 0 means
 * the real screen. The MIDlet preferences screen edits these; Display reads them.
 */
public final class PreferenceInfo extends FlashInfo
{
    private static final WeakHashMap sPreferenceInfos = new WeakHashMap();

    private String mDeviceName;
    /** Width in the high 16 bits, height in the low 16. */
    private int mPackedDimensions;
    private boolean mTwelvePad;
    private boolean mDirty;

    /**
     * One instance per bundle, read from Settings the first time.
     */
    public static PreferenceInfo getPreferenceInfo(Bundle bundle, String vendorName,
						   String suiteName)
    {
	synchronized (sPreferenceInfos) {
	    PreferenceInfo retval = (PreferenceInfo) sPreferenceInfos.get(bundle);
	    if (retval == null) {
		retval = new PreferenceInfo(vendorName, suiteName);
		sPreferenceInfos.put(bundle, retval);
	    }
	    return retval;
	}
    }

    private PreferenceInfo(String vendorName, String suiteName)
    {
	super("MIDP_PREFERENCES", vendorName, suiteName);
	String name = Settings.getStringValue(mSettingsKey + ".device");
	mDeviceName = (name != null) ? name : "";
	mPackedDimensions = Settings.getIntValue(mSettingsKey + ".size", 0);
	mTwelvePad = Settings.getBooleanValue(mSettingsKey + ".twelvepad", false);
    }

    public int getWidth()
    { return mPackedDimensions >>> 16; }

    public int getHeight()
    { return mPackedDimensions & 0xffff; }

    public boolean getTwelvePad()
    { return mTwelvePad; }

    public void setTwelvePad(boolean twelvePad)
    {
	if (twelvePad != mTwelvePad) {
	    mTwelvePad = twelvePad;
	    mDirty = true;
	}
    }

    public String getDeviceName()
    { return mDeviceName; }

    public void setDeviceName(String name)
    {
	if (name == null)
	    name = "";
	if (!name.equals(mDeviceName)) {
	    mDeviceName = name;
	    mDirty = true;
	}
    }

    /**
     * @param packed width << 16 | height, or 0 for the real screen
     */
    public void setPackedDimensions(int packed)
    {
	if (packed != mPackedDimensions) {
	    mPackedDimensions = packed;
	    mDirty = true;
	}
    }

    Object checkpoint()
    {
	return new Object[] { mDeviceName, new Integer(mPackedDimensions),
			      mTwelvePad ? Boolean.TRUE : Boolean.FALSE,
			      mDirty ? Boolean.TRUE : Boolean.FALSE };
    }

    void revert(Object checkpoint)
    {
	Object[] c = (Object[]) checkpoint;
	mDeviceName = (String) c[0];
	mPackedDimensions = ((Integer) c[1]).intValue();
	mTwelvePad = c[2] == Boolean.TRUE;
	mDirty = c[3] == Boolean.TRUE;
    }

    void restoreDefaults()
    {
	setDeviceName("");
	setPackedDimensions(0);
	setTwelvePad(false);
    }

    /**
     * Default values are removed from Settings rather than written.
     */
    void save()
    {
	if (!mDirty)
	    return;
	if (mDeviceName.length() == 0)
	    Settings.remove(mSettingsKey + ".device");
	else
	    Settings.setStringValue(mSettingsKey + ".device", mDeviceName);
	if (mPackedDimensions == 0)
	    Settings.remove(mSettingsKey + ".size");
	else
	    Settings.setIntValue(mSettingsKey + ".size", mPackedDimensions);
	if (!mTwelvePad)
	    Settings.remove(mSettingsKey + ".twelvepad");
	else
	    Settings.setBooleanValue(mSettingsKey + ".twelvepad", true);
	Settings.save();
	mDirty = false;
    }
}
