/*
 * Models one remote Bluetooth device: its address, names, class-of-device bits, pairing state,
 * volume and timestamps. Most setters write the record back through
 * DeviceList.getInstance().saveToDB, so DeviceList must be usable whenever a field changes after
 * construction; the constructors never save. The class-of-device checks mask the stored int into
 * major and minor fields, and getIcon picks a bitmap from the first check that matches. toBytes
 * and fromBytes share one fixed field order and must change together. equals and hashCode use only
 * the address, while compareTo ranks by pairing, then by last-seen time.
 */
package danger.bluetooth;

import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Device implements Comparable {

    /**
     * Identity of the device; equals and hashCode depend on it alone, and the no-argument
     * constructor leaves it null.
     */
    private Address mAddress;
    private String mRemoteName;
    private String mLocalName;
    /**
     * Raw class-of-device word; the COD_* masks below pull the major and minor fields out of it.
     */
    private int mClassOfDevice;
    /**
     * Set from HSP through setVolume; toBytes does not write it, so a device rebuilt by fromBytes
     * starts at 0.
     */
    private int mVolume;
    private boolean mPaired;
    private boolean mAutoTryPIN;
    /**
     * Runtime flag only: setInUse does not save it and toBytes does not write it.
     */
    private boolean mInUse;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis when set by justSeen; isOnline and
     * compareTo compare it.
     */
    private long mLastSeen;
    private long mLastNameUpdate;

    private boolean mSupportsHandsfree;

    public final Address getAddress() {
        return mAddress;
    }

    /////////////////
    // Accessors
    /////////////////

    public final int getClassOfDevice() {
        return mClassOfDevice;
    }

    public final void setClassOfDevice(int classOfDevice) {
        // Saves only on a real change, so repeated reports of the same class do not rewrite the
        // stored record.
        if (classOfDevice != mClassOfDevice) {
            mClassOfDevice = classOfDevice;
            save();
        }
    }

    public final String getRemoteName() {
        return mRemoteName;
    }

    public final void setRemoteName(String remoteName) {
        mRemoteName = remoteName;
        // Two saves happen here: this one, then another inside justUpdatedName through
        // setLastNameUpdate.
        save();
        justUpdatedName();
    }

    public final String getLocalName() {
        return mLocalName;
    }

    public final void setLocalName(String localName) {
        mLocalName = localName;
        save();
    }

    /**
     * Falls back in order: local name, then remote name, then the address text, with emptiness
     * decided by StringUtils.isEmpty.
     */
    public final String getName() {
        String name = getLocalName();
        if (StringUtils.isEmpty(name)) {
            name = getRemoteName();
        }
        if (StringUtils.isEmpty(name)) {
            name = getAddress().toString();
        }
        return name;
    }

    /**
     * True when at least one of the two names is non-empty, which is when getName returns
     * something other than the address text.
     */
    public final boolean hasFriendlyName() {
        return !(StringUtils.isEmpty(getLocalName()) &&
                 StringUtils.isEmpty(getRemoteName()));
    }

    public final boolean isPaired() {
        return mPaired;
    }

    public final void setPaired(boolean paired) {
        mPaired = paired;
        save();
    }

    /** Should we automatically send a PIN?
     *  Set to true on creation.
     */
    public final boolean getAutoTryPIN() {
        return mAutoTryPIN;
    }

    public final void setAutoTryPIN(boolean autoTryPIN) {
        mAutoTryPIN = autoTryPIN;
        save();
    }

    public final boolean isInUse() {
        return mInUse;
    }

    /**
     * Unlike the other setters this does not call save, since in-use state is not part of the
     * stored record.
     */
    public final void setInUse(boolean inUse) {
        mInUse = inUse;
    }

    /**
     * Values for getIcon's iconType; any value other than ICON_MENU gets the second bitmap in the
     * car, headset and handsfree branches.
     */
    public final static int ICON_MENU = 1;
    public final static int ICON_TITLEBAR = 2;

    public final Bitmap getIcon(int iconType) {
        // Order matters: a smart phone matches before the cellular phone test, and the computer
        // test only runs after the PDA test fails. A device marked by setSupportsHandsfree still
        // gets the handsfree icon when its class matches none of these; otherwise null comes back.
        if (isSmartPhone()) {
            return Bitmaps.get(-14004);
        } else if (isPhone()) {
            return Bitmaps.get(-14000);
        } else if (isPDA()) {
            return Bitmaps.get(-14004);
        } else if (isComputer()) {
            return Bitmaps.get(-14015);
        } else if (isCar()) {
            return Bitmaps.get(iconType == ICON_MENU ?
                               -14008 :
                               -14014);
        } else if (isHeadset()) {
            return Bitmaps.get(iconType == ICON_MENU ?
                               -14002 :
                               -14013);
        } else if (isHandsfree() || supportsHandsfree()) {
            return Bitmaps.get(iconType == ICON_MENU ?
                               -14001 :
                               -14012);
        } else {
            return null;
        }
    }

    /**
     *  ClassOfDevice Masks
     */
    public static final int
        COD_LIMITED_DISCOVERABLE_MODE = (1 << 13),
        COD_POSITIONING               = (1 << 16),
        COD_NETWORKING                = (1 << 17),
        COD_RENDERING                 = (1 << 18),
        COD_CAPTURING                 = (1 << 19),
        COD_OBJECT_TRANSFER           = (1 << 20),
        COD_AUDIO                     = (1 << 21),
        COD_TELEPHONY                 = (1 << 22),
        COD_INFORMATION               = (1 << 23),

        COD_MAJOR_MISCELLANEOUS       = (0x00 << 8),
        COD_MAJOR_COMPUTER            = (0x01 << 8),
        COD_MAJOR_PHONE               = (0x02 << 8),
        COD_MAJOR_LAN_ACCESS_POINT    = (0x03 << 8),
        COD_MAJOR_AUDIO               = (0x04 << 8),
        COD_MAJOR_PERIPHERAL          = (0x05 << 8),
        COD_MAJOR_IMAGING             = (0x06 << 8),
        COD_MAJOR_UNCLASSIFIED        = (0x1F << 8),

        COD_MINOR_COMP_UNCLASSIFIED   = (0x00 << 2),
        COD_MINOR_COMP_DESKTOP        = (0x01 << 2),
        COD_MINOR_COMP_SERVER         = (0x02 << 2),
        COD_MINOR_COMP_LAPTOP         = (0x03 << 2),
        COD_MINOR_COMP_HANDHELD       = (0x04 << 2),
        COD_MINOR_COMP_PALM           = (0x05 << 2),
        COD_MINOR_COMP_WEARABLE       = (0x06 << 2),

        COD_MINOR_PHONE_UNCLASSIFIED  = (0x00 << 2),
        COD_MINOR_PHONE_CELLULAR      = (0x01 << 2),
        COD_MINOR_PHONE_CORDLESS      = (0x02 << 2),
        COD_MINOR_PHONE_SMART         = (0x03 << 2),
        COD_MINOR_PHONE_MODEM         = (0x04 << 2),
        COD_MINOR_PHONE_ISDN          = (0x05 << 2),

        COD_MINOR_LAN_0               = (0x00 << 5),
        COD_MINOR_LAN_17              = (0x01 << 5),
        COD_MINOR_LAN_33              = (0x02 << 5),
        COD_MINOR_LAN_50              = (0x03 << 5),
        COD_MINOR_LAN_67              = (0x04 << 5),
        COD_MINOR_LAN_83              = (0x05 << 5),
        COD_MINOR_LAN_99              = (0x06 << 5),
        COD_MINOR_LAN_NO_SERVICE      = (0x07 << 5),

        COD_MINOR_AUDIO_UNCLASSIFIED  = (0x00 << 2),
        COD_MINOR_AUDIO_HEADSET       = (0x01 << 2),
        COD_MINOR_AUDIO_HANDSFREE     = (0x02 << 2),
        COD_MINOR_AUDIO_MICROPHONE    = (0x04 << 2),
        COD_MINOR_AUDIO_LOUDSPEAKER   = (0x05 << 2),
        COD_MINOR_AUDIO_HEADPHONES    = (0x06 << 2),
        COD_MINOR_AUDIO_PORTABLEAUDIO = (0x07 << 2),
        COD_MINOR_AUDIO_CARAUDIO      = (0x08 << 2),
        COD_MINOR_AUDIO_SETTOPBOX     = (0x09 << 2),
        COD_MINOR_AUDIO_HIFIAUDIO     = (0x0A << 2),
        COD_MINOR_AUDIO_VCR           = (0x0B << 2),
        COD_MINOR_AUDIO_VIDEOCAMERA   = (0x0C << 2),
        COD_MINOR_AUDIO_CAMCORDER     = (0x0D << 2),
        COD_MINOR_AUDIO_VIDEOMONITOR  = (0x0E << 2),
        COD_MINOR_AUDIO_VIDEOSPEAKER  = (0x0F << 2),
        COD_MINOR_AUDIO_CONFERENCING  = (0x10 << 2),
        COD_MINOR_AUDIO_GAMING        = (0x12 << 2),

        COD_MINOR_PERIPH_KEYBOARD     = (0x01 << 6),
        COD_MINOR_PERIPH_POINTING     = (0x02 << 6),
        COD_MINOR_PERIPH_COMBOKEY     = (0x03 << 6),
        COD_MINOR_PERIPH_UNCLASSIFIED = (0x00 << 2),
        COD_MINOR_PERIPH_JOYSTICK     = (0x01 << 2),
        COD_MINOR_PERIPH_GAMEPAD      = (0x02 << 2),
        COD_MINOR_PERIPH_REMOTECTRL   = (0x03 << 2),
        COD_MINOR_PERIPH_SENSING      = (0x04 << 2),
        COD_MINOR_PERIPH_DIGITIZER    = (0x05 << 2),
        COD_MINOR_PERIPH_CARD_RDR     = (0x06 << 2),

        COD_MINOR_IMAGE_UNCLASSIFIED  = (0x00 << 2),
        COD_MINOR_IMAGE_DISPLAY       = (0x01 << 4),
        COD_MINOR_IMAGE_CAMERA        = (0x01 << 5),
        COD_MINOR_IMAGE_SCANNER       = (0x01 << 6),
        COD_MINOR_IMAGE_PRINTER       = (0x01 << 7),

        COD_SERVICE_MASK = ((1 << 14) | (1 << 15) |
                            COD_POSITIONING | COD_NETWORKING | COD_RENDERING |
                            COD_CAPTURING | COD_OBJECT_TRANSFER | COD_AUDIO |
                            COD_TELEPHONY | COD_INFORMATION),

        COD_MAJOR_MASK = (COD_MAJOR_MISCELLANEOUS | COD_MAJOR_COMPUTER |
                          COD_MAJOR_PHONE | COD_MAJOR_LAN_ACCESS_POINT |
                          COD_MAJOR_AUDIO | COD_MAJOR_PERIPHERAL |
                          COD_MAJOR_IMAGING | COD_MAJOR_UNCLASSIFIED),

        COD_MINOR_MASK = ((1 << 6) - 1) << 2,

        COD_LIMITED_DISC_MASK = (1 << 13);



    public final boolean isHeadset() {
        // Major and minor are separate fields; COD_MAJOR_MASK covers bits 8 to 12 and
        // COD_MINOR_MASK bits 2 to 7. For 0x200404, major is 0x400 (audio) and minor is 0x04
        // (headset).
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        // The minor value is tested as a bit pattern, so any audio minor whose bits include 0x04
        // counts as a headset.
        return major == COD_MAJOR_AUDIO && (minor & COD_MINOR_AUDIO_HEADSET) == COD_MINOR_AUDIO_HEADSET;
    }

    public final boolean isHandsfree() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        return major == COD_MAJOR_AUDIO && (minor & COD_MINOR_AUDIO_HANDSFREE) == COD_MINOR_AUDIO_HANDSFREE;
    }

    public final boolean isCar() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        // Car audio is minor 0x20; a handsfree minor (0x08) does not contain that bit, so
        // isHandsfree and isCar differ for those two plain values.
        return major == COD_MAJOR_AUDIO && (minor & COD_MINOR_AUDIO_CARAUDIO) == COD_MINOR_AUDIO_CARAUDIO;
    }

    public final boolean isPhone() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        // Requires the cellular minor exactly, unlike the audio checks that test bits; a smart
        // phone (minor 0x0C) is not a phone here.
        return major == COD_MAJOR_PHONE && minor == COD_MINOR_PHONE_CELLULAR;
    }

    public final boolean isPDA() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        return major == COD_MAJOR_COMPUTER &&
            (minor == COD_MINOR_COMP_HANDHELD ||
             minor == COD_MINOR_COMP_PALM);
    }

    public final boolean isSmartPhone() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        int minor = mClassOfDevice & COD_MINOR_MASK;
        return major == COD_MAJOR_PHONE && minor == COD_MINOR_PHONE_SMART;
    }

    public final boolean isComputer() {
        int major = mClassOfDevice & COD_MAJOR_MASK;
        // Ignores the minor field, so handhelds and palm devices that pass isPDA also pass this.
        return major == COD_MAJOR_COMPUTER;
    }


    ///////////////////////////////
    // HFP
    ///////////////////////////////

    public final boolean supportsHandsfree() {
        return mSupportsHandsfree;
    }

    /**
     * @param supportsHandsfree if true, sets that we think this device support handsfree
     */
    public final void setSupportsHandsfree(boolean supportsHandsfree) {
        // Setting this lets getIcon fall through to the handsfree icon for devices whose class
        // gives no match.
        mSupportsHandsfree = supportsHandsfree;

        if (mClassOfDevice == 0)
            mClassOfDevice = 0;

        save();
    }

    ///////////////////////////////
    // Actions
    ///////////////////////////////

    public final void connect() {
        // Only headsets start a connection; any other class makes this a no-op.
        if (isHeadset())
            Bluetooth.headsetConnect(this);
    }

    ///////////////////////////////
    // Comparators
    ///////////////////////////////

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Device)) {
            return false;
        } else {
            Device that = (Device)o;
            // Address equality alone decides, so two records with different names or class but the
            // same address are equal.
            return that.getAddress().equals(mAddress);
        }
    }

    public final int hashCode() {
        // Uses the address hash to stay consistent with equals; a null address hashes to 0.
        return (mAddress != null ? mAddress.hashCode() : 0);
    }

    //  Comparator     (natural ordering of devices)
    // this -> 1 : this device is preferred to the other in the sort order
    // this -> 0 : this device is neither preferred or less preferred to the other in sort order
    // this -> -1: this device is less preferred in the sort order then the other
    public final int compareTo(Object o) {
        Device d = (Device)o;

        long lastSeen = getLastSeen();
        long otherLastSeen = d.getLastSeen();

        // Pairing outranks recency: a paired device seen at time 100 compares as 1 against an
        // unpaired one seen at 500. An ascending sort therefore puts the most preferred devices
        // last.
        if (!isPaired() && d.isPaired())  return -1;
        if (isPaired() && !d.isPaired())  return 1;

        // Among devices with the same pairing state, the more recently seen one ranks higher;
        // equal times give 0.
        if (lastSeen > otherLastSeen)     return 1;
        if (lastSeen < otherLastSeen)     return -1;

        return 0;
    }

    public final void justSeen() {
        setLastSeen(System.currentTimeMillis());
    }

    public final void setLastSeen(long t) {
        mLastSeen = t;
        save();
    }

    public final long getLastSeen() {
        return mLastSeen;
    }

    public final void justUpdatedName() {
        // Recording the time also saves, and isOnline treats a fresh name update like a sighting.
        setLastNameUpdate(System.currentTimeMillis());
    }


    public final void setLastNameUpdate(long t) {
        mLastNameUpdate = t;
        save();
    }

    public final long getLastNameUpdate() {
        return mLastNameUpdate;
    }

    /**
     *  @param volume - volume from HSP
     */
    public final void setVolume(int volume) {
        // Saves only when the volume changes, matching setClassOfDevice.
        if (volume != mVolume) {
            mVolume = volume;
            save();
        }
    }

    public final int getVolume() {
        return mVolume;
    }



    // A device counts as online if it was seen, or its name was updated,
    // since the last inquiry.
    public final boolean isOnline() {
        long lastInquiry = DeviceList.getLastInquiry();
        // Either timestamp counts: a device last seen before the inquiry but renamed after it is
        // still online.
        return getLastSeen() >= lastInquiry || getLastNameUpdate() >= lastInquiry;
    }


    public final static int VERSION                   = 1;

    public final byte[] toBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(out);
        try {
            // Field order is the stored format and must match fromBytes exactly: version, address,
            // remote name, local name, class, paired as an int 1 or 0, last seen, last name
            // update, handsfree flag.
            ds.writeInt(VERSION);
            ds.writeUTF(mAddress.toString());
            // writeUTF cannot take null, so missing names are stored as empty strings and come
            // back that way.
            ds.writeUTF(mRemoteName == null ? "" : mRemoteName);

            ds.writeUTF(mLocalName == null ? "" : mLocalName);
            ds.writeInt(mClassOfDevice);
            ds.writeInt(mPaired ? 1 : 0);
            ds.writeLong(mLastSeen);
            ds.writeLong(mLastNameUpdate);
            ds.writeBoolean(mSupportsHandsfree);

        } catch (java.io.IOException iox) {
            // writeUTF throws UTFDataFormatException for strings over 65535 encoded bytes; the
            // bytes written before the failure are still returned below.
            System.err.println("Device.toBytes caught exception");
        }

        return out.toByteArray();
    }


    public static Device fromBytes(byte[] bytes) {
        // Returns null when the address text is invalid or the bytes run out early, since a
        // truncated stream makes DataInputStream throw an EOFException, which is an IOException.
        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        DataInputStream  ds = new DataInputStream(input);
        Device             d = null;
        try {
            // version, currently unused
            ds.readInt();
            Address addr;
            try {
                addr = new Address(ds.readUTF());
            } catch (InvalidAddressException iax) {
                System.err.println("Device.fromBytes can't create address");
                iax.printStackTrace();
                return null;
            }
            String remoteName = ds.readUTF();
            String localName = ds.readUTF();
            int classOfDevice = ds.readInt();
            // Only the exact value 1 restores a paired device; any other int reads as unpaired.
            int paired = ds.readInt();
            long lastSeen = ds.readLong();
            long lastNameUpdate = ds.readLong();
            boolean supportsHandsfree = ds.readBoolean();
             // The constructor sets auto-try PIN to true and in-use to false, and volume stays 0,
             // since none of these are stored.
             d =
                new Device(addr,
                           classOfDevice,
                           remoteName,
                           localName,
                           (paired == 1),
                           supportsHandsfree,
                           lastSeen,
                           lastNameUpdate);


        } catch (java.io.IOException iox) {
            System.err.println("Device.fromBytes caught exception");
        }

        return d;
    }




    ///////////////////////////////
    // Debugging
    ///////////////////////////////

    public void dump() {
        System.err.println("============== " + getAddress().toString() + " ===============");
        System.err.println("     Name(Remote): " + getRemoteName());
        System.err.println("      Name(Local): " + getLocalName());
        System.err.println("    ClassOfDevice: " + getClassOfDevice());
        System.err.println("           Paired: " + isPaired());
        System.err.println("     Is Handsfree: " + supportsHandsfree());
        System.err.println("      AutoTry PIN: " + getAutoTryPIN());
        // Timestamps are milliseconds since the epoch, so a value of 0 prints as the epoch date.
        java.util.Date date = new java.util.Date(getLastSeen());
        System.err.println("        Last Seen: " + date.toString() );
        date = new java.util.Date(getLastNameUpdate());
        System.err.println(" Last Name Update: " + date.toString() );
        System.err.println("================================================");
    }



    private final void save() {
        // Writes this whole device to storage through the DeviceList singleton; every persisting
        // setter goes through here.
        DeviceList.getInstance().saveToDB(this);
    }


    ///////////////////////////////
    // Constructors
    ///////////////////////////////

    Device() {
        // Package-private; leaves the address null, so getName, equals on this object and toBytes
        // need an address set before use.
        this(null, 0);
    }

    public Device(Address addr) {
        this(addr, 0);
    }

    public Device(Address addr, int classOfDevice) {
        this(addr, classOfDevice, "", "", false);
    }

    public Device(Address addr, int classOfDevice, String remoteName,
                  String localName, boolean paired) {
        // A newly created device counts as seen now, with a name-update time of 0.
        this(addr, classOfDevice, remoteName, localName, paired, false, System.currentTimeMillis(), 0);
    }

    public Device(Address addr, int classOfDevice, String remoteName,
                  String localName, boolean paired, boolean supportsHandsfree,
                  long lastSeen, long lastNameUpdate) {
        mAddress = addr;
        mClassOfDevice = classOfDevice;
        mRemoteName = remoteName;
        mLocalName  = localName;
        mPaired     = paired;
        // Every constructor path, fromBytes included, starts with auto-try PIN on, because the
        // flag is not stored.
        mAutoTryPIN = true;
        mSupportsHandsfree = supportsHandsfree;
        mLastSeen = lastSeen;
        mLastNameUpdate = lastNameUpdate;
        mInUse      = false;
    }
}
