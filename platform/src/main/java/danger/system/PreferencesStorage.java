/*
 * Keeps preferences in a SettingsDB named "Preferences" and mirrors them into Settings. Every
 * write goes to the database and then to Settings, and every read tries the database first and
 * falls back to Settings. On construction, and again after a datastore restore event, the whole
 * database is copied into Settings. That copy drops the time zone entry, and this class does not
 * copy byte data under the keyguard custom image key.
 */
package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.ui.EventManager;
import danger.util.DEBUG;

class PreferencesStorage extends Listener
{

    PreferencesStorage ()
    {
        mDB = new SettingsDB("Preferences", true);
        // Registers this listener with the database; receiveEvent handles
        // EVENT_DATASTORE_RESTORED.
        mDB.setAutoSyncNotifyee(this);
        copyFromDSToFlash();
    }

    public boolean receiveEvent(Event e)
    {
        switch(e.type)
        {
            case EventType.EVENT_DATASTORE_RESTORED:
            {
                // Settings is refreshed from the restored database before the preferences changed
                // event is sent, so anything reacting to that event reads the new values.
                copyFromDSToFlash();
                EventManager.sendPreferencesChangedEvent();
                return true;
            }
            default:
                return super.receiveEvent(e);
        }
    }

    /**
     * Walks the entries by index and copies each one by its type code: 1 as an int, 2 as a string,
     * 3 as bytes. Any other code is skipped.
     */
    void copyFromDSToFlash()
    {
        int num = mDB.getNumEntries();
        for (int i=0; i<num; i++)
        {
            String key = mDB.getKey(i);
            // The time zone entry is deleted from the database and not copied. The decrements make
            // the next pass read the same index against a bound one lower. For example, with 5
            // entries, removing index 2 leaves the next entry to be read at index 2, with num now
            // 4.
            if (key != null && key.equals(Settings.TIME_ZONE_ID))
            {
                mDB.remove(key);
                i--;
                num--;
                continue;
            }
                
            if (key != null &&
                (key.equals(Preferences.KEY_GUARD_CUSTOM_IMAGE) ||
                 key.equals("custom_keyguard_image")))
            {
                // The Settings copy under either keyguard image key is removed before the type
                // switch runs.
                Settings.remove(key);
            }

            int type = mDB.getDataType(i);
            try
            {
                switch (type)
                {
                    case 1:
                    {
                        int iVal = mDB.getIntValue(key);
                        Settings.setIntValue(key, iVal);
                        break;
                    }
                    case 2:
                    {
                        String str = mDB.getStringValue(key);
                        // A null string is skipped, so Settings keeps whatever it held under that
                        // key.
                        if (str != null)
                        {
                            Settings.setStringValue(key, str);
                        }
                        break;
                    }
                    case 3:
                    {
                        // The keyguard background image is huge and stored elsewhere
                        if (!Preferences.KEY_GUARD_CUSTOM_IMAGE.equals(key))
                        {
                            byte[] data = mDB.getBytes(key);
                            Settings.setByteValue(key, data);
                        }
                        break;
                    }
                }
            }
            catch (danger.app.SettingsDBException se)
            {
                // A failing entry is only logged, and the loop goes on to the next index.
                DEBUG.p("@@@ Preferences.copyFromDSToFlash() caught exception " +
                        se.getMessage());
            }
        }
    }
    
    void remove(String name)
    {
        mDB.remove(name);
        Settings.remove(name);
    }
    
    int getIntValue(String name, int defValue)
    {
        try
        {
            // If the database read throws SettingsDBException, the value comes from Settings
            // instead, with defValue as the last fallback.
            return mDB.getIntValue(name);
        }
        catch (SettingsDBException e)
        {
        }

        return Settings.getIntValue(name, defValue);
    }
    
    void setIntValue(String name, int v)
    {
        // The database is written first and Settings second, so the two stores agree after the
        // call.
        mDB.setIntValue(name, v, true);
        Settings.setIntValue(name, v);
    }

    String getStringValue(String name)
    {
        // A null from the database falls back to Settings, which may also return null.
        String s = mDB.getStringValue(name);
        if (s == null)
        {
            s = Settings.getStringValue(name);
        }
    
        return s;
    }

    void setStringValue(String name, String v)
    {
        if (v == null)
        {
            // Null becomes "" so both stores receive a non-null string.
            v = "";
        }
        mDB.setStringValue(name, v, true);
        Settings.setStringValue(name, v);
    }

    byte[] getByteValue(String name)
    {
        try
        {
            // If this read throws SettingsDBException, the Settings copy is returned instead.
            return mDB.getBytes(name);
        }
        catch (SettingsDBException e)
        {
        }

        return Settings.getByteValue(name);
    }

    void setByteValue(String name, byte[] data)
    {
        mDB.setBytes(name, data, true);

        // Store the keyguard background image elsewhere.
        if (!Preferences.KEY_GUARD_CUSTOM_IMAGE.equals(name))
        {
            Settings.setByteValue(name, data);
        }
    }

    SettingsDB mDB;
}
