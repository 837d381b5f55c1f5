package danger.audio;

import danger.system.Preferences;
import danger.util.ByteArray;
import danger.util.DEBUG;

// The data in a Profile is all kept in mData, a byte[]. The fields
// that are written by the user when creating a new Profile are written
// in order, beginning at offset 0. When a string is written, it's
// preceded by a 4-byte integer which is the length of the string.
// All the data is converted/deconverted as they are read/written.

public class Profile
{
    /**
     * These are bits within the FLAGS field.
     */
    private static final int IS_DEFAULT = 0x01;
    private static final int IS_NAME_DEFAULT = 0x02;

    private static final int FIELD_STRUCTURE_VERSION = 1;

    // Equal to the length of the sixteen int fields that precede the
    // name. See the definition of Field, below.
    private static final int MIN_CREATION_SIZE = 64;

    /**
        The fields that are written by the user at creation time, in
        the order they appear in the byte[].
    */
    private interface Field
    {
        final int STRUCTURE_VERSION = 0;
        final int FOREGROUND_VOLUME = 1;
        final int BACKGROUND_VOLUME = 2;
        final int SYSTEM_VOLUME = 3;
        final int KEYS_VOLUME = 4;
        final int BUZZ_VOLUME = 5;
        final int FLASH_VOLUME = 6;
        final int ROUTE = 7;
        final int CLASS = 8;
        final int MASTER_VOLUME = 9;
        final int FLAGS = 10;
        final int LOCALE_INDEX = 11;
        final int TRACKBALL_VOLUME = 12;
        final int UNUSED4 = 13;
        final int UNUSED5 = 14;
        final int NAME_LENGTH = 15;

        final int NAME = 16;

        /**
         * NAME is the only variable-length field and must stay last, since every fixed offset is
         * computed as index * 4.
         */
        final int LAST = 16;
    }

    /**
        Creates the data from the given values and writes it to mData.
        Used by all constructors that take individual field values.
    */
    private final void pDefault (
        String profilename,
        int foreground_vol,
        int background_vol,
        int system_vol,
        int key_vol,
        int trackball_vol,
        boolean flash_vol,
        boolean buzz_vol,
        int route,
        int classValue,
        boolean isDefaultValue
    )
    {
        // The array holds only the sixteen int fields, all zero. The zero NAME_LENGTH lets setName
        // splice the first name in as a pure insert.
        mData = new byte[MIN_CREATION_SIZE];

        setStructureVersion ();
        // setName resizes mData but copies the first 64 bytes across. Fixed-offset fields
        // therefore keep their values whether they are written before or after it.
        setName ( profilename );
        setProfileClass ( classValue );
        setRoute(route);
        setFlash ( flash_vol );
        setBuzz ( buzz_vol );

        setForegroundVolume ( foreground_vol );

        // The master volume has only this private setter, so every profile built from field values
        // stores 100 here. Its setter does not clear the default flag.
        setMasterVolume ( 100 );
        setBackgroundVolume ( background_vol );
        setSystemVolume ( system_vol );
        setKeyVolume ( key_vol );
        setTrackballVolume ( trackball_vol );
        // These must stay last because each public setter above, setName included, clears
        // IS_DEFAULT and setName also clears IS_NAME_DEFAULT.
        setDefault ( isDefaultValue );
        setNameDefault ( isDefaultValue );

        // a place where runtime can cache system-dependent data
        mRuntimeID = 0;
    }

    /**
        For reading bytestreams. All tokens MUST be separated by comma.
    */
    private final String pGetValue()
    {
        // Tokens may not contain commas. A comma in the name would split it and shift every later
        // field.
        int offset = mMaster.indexOf( ",", mStart );
        String token = null;

        if ( offset == -1 )
        {
            // With no comma left, the rest of the string is the final token. Any later read gets
            // "" and fails in Integer.parseInt.
            token = mMaster.substring (mStart);

            mStart = mMaster.length();
        }
        else
        {
            token = mMaster.substring(mStart, offset);

            mStart = offset + 1;
        }

        if ( null == token )
        {
            throw new NullPointerException(
                "AUDIO/pg:failed reading default Profiles from resources" );
        }

        return token;
    }

    /**
     * Any nonzero number is true, so "1" and "5" both read as true.
     */
    private final boolean pGetBoolValue()
    { return Integer.parseInt(pGetValue()) != 0; }

    private final int pGetIntValue()
    { return Integer.parseInt(pGetValue()); }

    public Object clone()
    {
        // The copy goes through the byte form, so the clone's runtime ID starts at 0 rather than
        // copying this one's.
        return new Profile ( this );
    }

    // Public readers of all the data.

    public byte[] toByteArray()
    {
        // Callers get a copy, so changing it does not alter this profile.
        byte[] buffer = new byte[mData.length];
        System.arraycopy ( mData, 0, buffer, 0, mData.length );
        return buffer;
    }//toByteArray()

    public void setByteArray ( final byte[] byteArray )
    {
        // The argument is copied, so the caller keeps ownership of its array.
        final byte[] buffer = new byte[byteArray.length];
        System.arraycopy ( byteArray, 0, buffer, 0, byteArray.length );
    
        mData = buffer;
    }

    private final int getStructureVersion() {
        return ByteArray.readInt(mData, getFieldOffset(Field.STRUCTURE_VERSION));
    }

    private final void setStructureVersion() {
        ByteArray.writeInt(mData, getFieldOffset(Field.STRUCTURE_VERSION),
            FIELD_STRUCTURE_VERSION);
    }

    /**
        Identifies the profile's class.
    */
    public int getProfileClass()
    { return ByteArray.readInt(mData, getFieldOffset(Field.CLASS)); }

    public void setProfileClass ( int classValue )
    {
        ByteArray.writeInt(mData, getFieldOffset(Field.CLASS), classValue);
    }//setProfileClass()

    /**
     * The value is stored as 100 or 0 but read as any positive value.
     */
    public boolean allowFlash() { return ByteArray.readInt(mData, getFieldOffset(Field.FLASH_VOLUME)) > 0; }

    public void setFlash ( boolean flash )
    {
        ByteArray.writeInt (
            mData,
            getFieldOffset(Field.FLASH_VOLUME),
            flash ? 100 : 0
        );
        setDefault(false);
        ProfileGallery.update ( this );
    } //setFlash()

    public boolean allowBuzz() { return ByteArray.readInt(mData, getFieldOffset(Field.BUZZ_VOLUME)) > 0; }

    public void setBuzz ( boolean buzz )
    {
        ByteArray.writeInt (
            mData,
            getFieldOffset(Field.BUZZ_VOLUME),
            buzz ? 100 : 0
        );
        setDefault(false);
        ProfileGallery.update(this);
    } //setBuzz()

    /**
        Returns true if the profile's name is a locale-based default.
    */
    public boolean isNameDefault ()
    { return ((getFlags() & IS_NAME_DEFAULT) == IS_NAME_DEFAULT); }

    public void setNameDefault (boolean nameDefault)
    {
        int flags = getFlags ();

        if (nameDefault)
            flags |= IS_NAME_DEFAULT;
        else
            flags &= ~IS_NAME_DEFAULT;

        setFlags (flags);
    }//setNameDefault()

    /**
        Returns true if the profile has not been modified since it was
        created as a default. Any setter clears this flag.
    */
    public boolean isDefault() { return ((getFlags() & IS_DEFAULT) == IS_DEFAULT); }

    public void setDefault (boolean isDefault)
    {
        int flags = getFlags();
        if (isDefault)
            flags |= IS_DEFAULT;
        else
            flags &= ~IS_DEFAULT;
        setFlags (flags);
    }//setDefault()

    private final int getFlags()
    { return ByteArray.readInt(mData, getFieldOffset(Field.FLAGS)); }

    private final void setFlags (int flags)
    { ByteArray.writeInt(mData, getFieldOffset(Field.FLAGS), flags); }//setFlags()

    public int getMaxVolume ()
    {
        // Trackball volume is not part of the maximum.
        final int[] volumes = new int[5];

        volumes[0] = getMasterVolume ();
        volumes[1] = getForegroundVolume();
        volumes[2] = getBackgroundVolume();
        volumes[3] = getSystemVolume();
        volumes[4] = getKeyVolume();

        // Because the search starts at 0, the result is never negative, and for profiles built
        // from field values it is at least the master volume of 100.
        int val = 0;
        for(int i=0;i<5;i++){
            if(volumes[i] > val)
                val = volumes[i];
        }
        return val;
    }

    private final int getMasterVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.MASTER_VOLUME)); }

    private final void setMasterVolume (int vol)
    { ByteArray.writeInt(mData, getFieldOffset(Field.MASTER_VOLUME), vol); }

    public int getForegroundVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.FOREGROUND_VOLUME)); }

    public void setForegroundVolume ( int val )
    {
        ByteArray.writeInt ( mData, getFieldOffset(Field.FOREGROUND_VOLUME), val );
        setDefault(false);
        ProfileGallery.update(this);
    } //setForegroundVolume()

    public int getBackgroundVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.BACKGROUND_VOLUME)); }

    public void setBackgroundVolume ( int val )
    {
        ByteArray.writeInt(mData, getFieldOffset(Field.BACKGROUND_VOLUME), val);
        setDefault(false);
        ProfileGallery.update(this);
    } //setBackgroundVolume()

    public int getSystemVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.SYSTEM_VOLUME)); }

    public void setSystemVolume(int val)
    {
        ByteArray.writeInt(mData, getFieldOffset(Field.SYSTEM_VOLUME), val);
        setDefault(false);
        ProfileGallery.update(this);
    } //setSystemVolume()

    public int getKeyVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.KEYS_VOLUME)); }

    public void setKeyVolume ( int val )
    {
        ByteArray.writeInt ( mData, getFieldOffset(Field.KEYS_VOLUME), val );
        setDefault ( false );
        ProfileGallery.update ( this );
    } //setKeyVolume()

    public int getTrackballVolume()
    { return ByteArray.readInt(mData, getFieldOffset(Field.TRACKBALL_VOLUME)); }

    public void setTrackballVolume(int val)
    {
        ByteArray.writeInt(mData, getFieldOffset(Field.TRACKBALL_VOLUME), val);
        setDefault(false);
        ProfileGallery.update(this);
    } //setTrackballVolume()

    public int getRoute()
    { return ByteArray.readInt(mData, getFieldOffset(Field.ROUTE)); }

    public void setRoute(int val)
    {
        ByteArray.writeInt(mData, getFieldOffset(Field.ROUTE), val);
        setDefault(false);
        ProfileGallery.update(this);
    } //setRoute()

    /**
        The returned string is not translated into the system's
        language and may not have the exact same contents as the one
        originally supplied by the user.
    */
    public String getName()
    {
        // This is a byte length. When it runs past the end of mData, the caught exception makes
        // getName return null.
        final int nameLength = getNameLength();

        return readString ( getFieldOffset(Field.NAME), nameLength );
    }

    public int getNameLength()
    { return ByteArray.readInt(mData, getFieldOffset(Field.NAME_LENGTH)); }

    public void rename (String name)
    {
        // The old name has to be read before setName replaces it.
        String oldName = getName();

        // Renaming to the same name changes nothing, including the default flags.
        if (oldName.equals(name))
            return;

        String alarmFrom = Preferences.getStringValue(
            ProfileGallery.getSwitchToProfileName());
        String alarmTo = Preferences.getStringValue(
            ProfileGallery.getSwitchWeekProfileName());
        String alarmWeek = Preferences.getStringValue(
            ProfileGallery.getSwitchBackProfileName());

        // Each stored preference that held the old name is changed to the new one so it still
        // refers to this profile. A missing preference (null) never matches.
        if (oldName.equals(alarmFrom))
            Preferences.setStringValue(
                ProfileGallery.getSwitchToProfileName(), name);

        if (oldName.equals(alarmTo))
            Preferences.setStringValue(
                ProfileGallery.getSwitchWeekProfileName(), name);

        if (oldName.equals(alarmWeek))
            Preferences.setStringValue(
                ProfileGallery.getSwitchBackProfileName(), name);

        // setName also clears the default and name-default flags.
        setName (name);
    }//rename()

    /**
        When a name string is written to the profile, it is
        automatically set to non-default.
    */
    public void setName ( String name )
    {
        // The string must be spliced in before the new length is stored, since writeBytes reads
        // the old length from NAME_LENGTH to know how much to cut out.
        int rawLen = writeString (Field.NAME, name);

        // This is a byte count in the default charset, not a character count.
        setNameLength(rawLen);
        setDefault(false);
        setNameDefault(false);
        ProfileGallery.update ( this );
    } //setName()

    /** Has a byte-level compare done. */
    public boolean compareTo ( Profile dest )
    { return ByteArray.equals ( this.mData, dest.mData ); }

    private final void setNameLength(int stringLength)
    { ByteArray.writeInt(mData, getFieldOffset(Field.NAME_LENGTH), stringLength); }

    /**
        Sets the profile's locale index.
    */
    void setLocaleIndex(int localeIndex)
    {
        // Unlike the other setters, this one leaves the default flag set.
        ByteArray.writeInt(mData, getFieldOffset(Field.LOCALE_INDEX), localeIndex);
        ProfileGallery.update(this);
    }//setLocaleIndex()

    /**
        Gets the profile's locale index, which is stored in its own
        field.
    */
    int getLocaleIndex()
    { return ByteArray.readInt(mData, getFieldOffset(Field.LOCALE_INDEX)); }

    /**
        Assigns the Profile object a runtime ID.
    */
    public void setRuntimeID(int id) { mRuntimeID = id; }

    public int getRuntimeID() { return mRuntimeID; }

    private final int getFieldOffset (int fieldNum)
    {
        int offset = -1;

        switch(fieldNum)
        {
        case Field.STRUCTURE_VERSION:
        case Field.FOREGROUND_VOLUME:
        case Field.BACKGROUND_VOLUME:
        case Field.SYSTEM_VOLUME:
        case Field.KEYS_VOLUME:
        case Field.BUZZ_VOLUME:
        case Field.FLASH_VOLUME:
        case Field.ROUTE:
        case Field.CLASS:
        case Field.MASTER_VOLUME:
        case Field.FLAGS:
        case Field.LOCALE_INDEX:
        case Field.TRACKBALL_VOLUME:
        case Field.UNUSED4:
        case Field.UNUSED5:
        case Field.NAME_LENGTH:
            // Each fixed field is a 4-byte int at index * 4, for example FLAGS at 10 * 4 = 40.
            offset = fieldNum * 4;
            break;
        case Field.NAME:
            // The name starts right after the length field: (16 - 1) * 4 + 4 = 64, the same as
            // MIN_CREATION_SIZE.
            offset = getFieldOffset(Field.LAST - 1) + 4;
            break;
        // Unknown field numbers give -1.
        default:
            break;
        }

        return offset;
    }//getFieldOffset()

    private final byte[] readBytes ( int startOffset, int length )
    {
        byte[] data = new byte[length];
        System.arraycopy ( mData, startOffset, data, 0, length );
        return data;
    } //readBytes()

    private final void writeBytes(int fieldNum, byte[] inBytes)
    { writeBytes(fieldNum, inBytes, inBytes.length); }

    // Replaces the field's bytes, resizing mData; the field's old size is
    // read from the length field that precedes it.
    private final void writeBytes(int fieldNum, byte[] inBytes, int len)
    {
        // The field just before fieldNum must hold that field's current byte count, because it
        // decides how many old bytes get replaced. For the name this is NAME_LENGTH.
        int oldSize = ByteArray.readInt(mData, getFieldOffset(fieldNum-1));
        // The array grows or shrinks by the size difference. A new profile named "Loud" goes from
        // 64 + 0 to 68 bytes, and renaming it "Vibrate" then gives 68 + 3 = 71.
        int newSize = mData.length + (len - oldSize);
        byte[] buffer = new byte[newSize];
        final int offset = getFieldOffset(fieldNum);

        try{
            System.arraycopy ( mData, 0, buffer, 0, offset );
            System.arraycopy ( inBytes, 0, buffer, offset, len );
            // Whatever followed the old field is moved to come after the new bytes.
            System.arraycopy (
                mData,
                offset + oldSize,
                buffer,
                offset + len,
                mData.length - ( offset + oldSize )
            );
        }catch(ArrayIndexOutOfBoundsException aioobe){
            DEBUG.p( "## Caught ArrayIndexOutOfBoundsException in Profile.WriteBytes()" );
            throw aioobe;
        }

        mData = buffer;
    } //writeBytes()

    private final String readString ( int startOffset, int stringLength )
    {
        String data = null;

        try {
            // Decoded with the platform's default charset.
            data = new String(mData, startOffset, stringLength);
        } catch(final IndexOutOfBoundsException aioobe) {
            DEBUG.p("Profile.ReadString - IndexOutOfBoundsException");
        }

        return data;
    } //readString()

    // This is the complement of Profile.readString()
    private final int writeString (int fieldNum, String value)
    {
        // Encoded with the platform's default charset, the same one readString decodes with.
        final byte[] stringAsAnArray = value.getBytes();

        writeBytes (fieldNum, stringAsAnArray);
        return stringAsAnArray.length;
    }

    /**
        The runtime data...
        <PRE> -------------------------------------------------------
                Name     Type     Profile's offset value from start
        -------------------------------------------------------
            1. struct version (int)
            2. fgVol  (int)
            3. bgVol  (int)
            4. sysVol (int)
            5. keyVol (int)
            6. buzz   (int)
            7. flash  (int)
            8. route  (int)
            9. class  (int)
            10.master_volume (int)
            11.flags  (int)
            12.locale_idx (int)
            13.trackball_volume (int)
            14.unused1 (int)
            15.unused2 (int)
            16.strlen (int)   (this is needed for Strings!)
            17."strlen number of" characters

        -------------------------------------------------------
        </PRE>
    */
    private byte[] mData;

    /** Used at runtime. */
    private int mRuntimeID;

    /**
        Instantiates a new Profile. Like all Profiles, the structure
        version is set to the current version and there is no runtime
        cache ID.

        @param name The name of the Profile
        @param fgVol The foreground volume of the Profile
        @param bgVol The background volume of the Profile
        @param sysVol The system volume of the Profile
        @param keysVol The keys volume of the Profile
        @param trackballVol The trackball volume of the Profile
        @param flash Indicates whether the Profile flashes
        @param buzz Indicates whether the Profile buzzes
        @param route The route of the Profile
        @param classValue Indicates which class the Profile belongs to
    */
    public Profile ( String name, int fgVol, int bgVol, int sysVol, int keysVol, int trackballVol, boolean flash, boolean buzz, int route, int classValue )
    { pDefault ( name, fgVol, bgVol, sysVol, keysVol, trackballVol, flash, buzz, route, classValue, false ); }

    public Profile(
        String name,
        int fgVol,
        int bgVol,
        int sysVol,
        int keysVol,
        int trackballVol,
        boolean flash,
        boolean buzz,
        int route,
        int classValue,
        boolean isDefaultValue
    )
    {
        pDefault(
            name,
            fgVol,
            bgVol,
            sysVol,
            keysVol,
            trackballVol,
            flash,
            buzz,
            route,
            classValue,
            isDefaultValue
        );
    }

    public Profile ( byte[] inBytes )
    {
        // The bytes are taken without any check of length or structure version.
        setByteArray ( inBytes );
        mRuntimeID = 0; // initialize the runtimeID to unknown
    }//Profile(byte [])

    /**
        Construct a new profile from a Profile.
    */
    public Profile(Profile profile)
    { this(profile.toByteArray()); }

    /**
        For strings in language-dependent format
        Each field must be comma separated!
    */
    private int mStart;

    private String mMaster;

    public Profile ( String master )
    {
        mStart  = 0;
        mMaster = master;

        // The field order in the string is name, foreground, background, system, keys, flash,
        // buzz, trackball, route, class, default. That is not pDefault's parameter order. An
        // example string is "Normal,80,60,50,40,1,0,30,0,2,1".
        String strName = pGetValue();

        int iFgVol = pGetIntValue();
        int iBgVol = pGetIntValue();
        int iSysVol = pGetIntValue();
        int iKeysVol = pGetIntValue();
        boolean bFlash = pGetBoolValue();
        // Surrounding spaces in a numeric token make Integer.parseInt throw NumberFormatException.
        boolean bBuzz = pGetBoolValue();
        int iTrackballVol = pGetIntValue();
        int iRoute = pGetIntValue();
        int iClass = pGetIntValue();
        // The final token sets both IS_DEFAULT and IS_NAME_DEFAULT.
        boolean bIsDefault = pGetBoolValue();

        this.pDefault(
            strName,
            iFgVol,
            iBgVol,
            iSysVol,
            iKeysVol,
            iTrackballVol,
            bFlash,
            bBuzz,
            iRoute,
            iClass,
            bIsDefault
        );
    }//Profile(String)

    /**
        Interim debug routine.
    */
    /*package*/ void dump()
    {
        String strMsg = " ";

        strMsg += this + " ";
        strMsg += "nm " + this.getName() + " ";
        strMsg += "fgv " + this.getForegroundVolume() + " ";
        strMsg += "bgv " + this.getBackgroundVolume() + " ";
        strMsg += "sv " + this.getSystemVolume() + " ";
        strMsg += "kv " + this.getKeyVolume() + " ";
        strMsg += "kv " + this.getTrackballVolume() + " ";
        strMsg += "rt " + this.getRuntimeID();
        System.out.println(strMsg);

        strMsg = " ";

        strMsg += "lidx " + this.getLocaleIndex() + " ";
        strMsg += "def? " + this.isDefault() + " ";
        strMsg += "ndef? " + this.isNameDefault() + " ";
        strMsg += "fl? " + this.allowFlash() + " ";
        strMsg += "bz? " + this.allowBuzz() + "\n";
        System.out.println(strMsg);
    }//dump
}
