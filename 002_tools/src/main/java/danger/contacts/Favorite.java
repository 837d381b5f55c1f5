/*
 * Defines the abstract contract for a favorite entry (name, number, label, ringtone, slot and UI
 * position, state, linked contact and icon) and one concrete in-memory implementation,
 * FavoriteStub. A stub is filled either empty or by copying every field from another Favorite
 * through updateFrom. Its icon lookup tries, in order, custom image data, a gallery icon, then the
 * linked contact's icon, and falls back to a default silhouette when all of these yield nothing.
 * Silhouettes are handed out round-robin from a static list shared by all stubs, so neighbouring
 * empty favorites tend to get different default images.
 */
package danger.contacts;

import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.contacts.ContactDetailView;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.ui.ImmutableBitmap;
import danger.ui.PhotoCropper;
import danger.ui.Rect;
import danger.util.Logger;

import java.io.IOException;

public abstract class Favorite extends Listener implements Cloneable
{
    public abstract Contact getContact();

    public abstract String getDisplayName();
    public abstract void setNickname(String name);
    public abstract void setNumber(String number);
    public abstract void setLabel(String label);
    public abstract void setIcon(int gallery,
                                 int index,
                                 byte[] custom_icon_data);
    public abstract void setRingToneID(int id);
    public abstract void setUIPos(int position);
    public abstract void setFaveState(FaveState state);
    public abstract int getUIPos();
    public abstract FaveState getFaveState();
    public abstract String getNickname();
    public abstract String getNumber();
    public abstract String getLabel();
    public abstract Bitmap getIcon(int index, boolean lookUpContact);
    public abstract int getIconDataLength();
    public abstract byte[] getIconData();
    public abstract int getIconIndex();
    public abstract void setIconIndex(int index);
    public abstract int getIconGallery();
    public abstract void setIconGallery(int gallery);
    public abstract int getRingToneID();
    public abstract PhoneNumber getPhoneNumber();
    public abstract void setContact(Contact contact);
    public abstract void updateFrom(Favorite fave);
    public abstract void updateFrom(Favorite fave, boolean updateState);
    public abstract int getSlot();
    public abstract void setSlot(int slot);

    @Override
    public Object clone()
    {
        return new Object();
    }

    public enum FaveState
    {
        EMPTY, FILLED, PENDING
    }

    public enum FaveDataField
    {
        UNKNOWN,
        ALL,
        NAME,
        NUMBER,
        LABEL,
        RINGTONE,
        ICON,
        SLOT,
        UIPOSITION,
        CONTACT,
        STATE;

        /**
         * Maps an ordinal back to its constant, returning UNKNOWN instead of throwing when out of
         * range; with eleven constants, get(2) gives NAME, while get(11) and get(-1) give UNKNOWN.
         */
        public static FaveDataField get(int i)
        {
            FaveDataField[] values = values();
            if (i >= 0 && i < values.length)
                return values[i];
            else
                return UNKNOWN;
        }
    };

    /**
     * Passing null sends the copy constructor down the empty branch of updateFrom, so the result
     * is an EMPTY stub with every field at its default.
     */
    public static Favorite createStub()
    {
        return new FavoriteStub(null);
    }

    public static class FavoriteStub extends Favorite
    {
        private String mName;
        private String mNumber;
        private String mLabel;
        /**
         * A value of -1 means no ringtone has been set.
         */
        private int mRingToneId = -1;
        /**
         * The slot reported by getSlot; -1 until set by a constructor, setSlot or updateFrom.
         */
        private int mServerPosition = -1;
        /**
         * A value of -1 means unset, in which case getUIPos reports the slot instead.
         */
        private int mUiPosition = -1;
        private Contact mContact = null;

        /**
         * Gallery index, where -1 means none; a gallery of 0 makes getIconInternal skip the
         * gallery lookup, and a gallery of -1 means the icon comes from mIconData.
         */
        private int mIconIndex = -1;
        private int mIconGallery = 0;
        private byte[] mIconData = new byte[0];

        private FaveState mFaveState = FaveState.EMPTY;
        Logger logger = new Logger("FavoriteStub", 255);
        /**
         * The silhouette resource this instance uses while it has no real icon; -1 means none has
         * been picked yet, so one is drawn from the shared rotation on first need.
         */
        private int mDefaultIconID = -1;

        private static final int[] kSilhouetteIconIDs =
        { -1310, -1306, -1307, -1308, -1309 };
        /**
         * Shared across all stubs and only advanced inside the static synchronized
         * getDefaultIconID.
         */
        private static int sNextSilhouetteIndex = 0; // indices into kSilhouetteIconIDs
        private static final int kMaxSilhouettes = 5;

        // Constructors

        public FavoriteStub(int serverPos)
        {
            setFaveState(FaveState.EMPTY);
            mServerPosition = serverPos;
        }

        public FavoriteStub(Favorite fave)
        {
            // Copies every field from fave; a null fave leaves the defaults and marks the stub
            // EMPTY.
            updateFrom(fave);
        }

        // Updating (copying information from another fave)

        public void updateFrom(Favorite fave, boolean updateImage)
        {
            updateFrom(fave);
        }

        public void updateFrom(Favorite fave)
        {
            if (fave == null)
            {
                logger
                        .notice("updateFrom(Favorite fave) : Initializing an empty FavoriteStub");
                setFaveState(FaveState.EMPTY);
            }
            else
            {
                // Fields are copied by reference, so when fave is a FavoriteStub the copy and the
                // source share one icon data array.
                mName = fave.getNickname();
                mNumber = fave.getNumber();
                mLabel = fave.getLabel();
                mRingToneId = fave.getRingToneID();
                mServerPosition = fave.getSlot();
                mUiPosition = fave.getUIPos();
                mFaveState = fave.getFaveState();
                mContact = fave.getContact();
                mIconIndex = fave.getIconIndex();
                mIconGallery = fave.getIconGallery();
                mIconData = fave.getIconData();
            }
        }

        public void setNickname(String name)
        {
            mName = name;
        }

        /**
         * Null strings are reported as "", here and in getNumber and getLabel, so callers never
         * receive null.
         */
        public String getNickname()
        {
            if (mName == null)
                return "";
            return mName;
        }

        public String getDisplayName()
        {
            return getNickname();
        }

        public void setIcon(int gallery, int index, byte[] custom_icon_data)
        {
            mIconGallery = gallery;
            mIconIndex = index;
            mIconData = custom_icon_data;
        }

        public int getIconDataLength()
        {
            // setIcon and updateFrom can store a null array, so the length is guarded rather than
            // read directly.
            return (mIconData != null) ? mIconData.length : 0;
        }

        public byte[] getIconData()
        {
            return mIconData;
        }

        public Contact getContact()
        {
            return mContact;
        }

        public void setContact(Contact contact)
        {
            mContact = contact;
        }

        public String getNumber()
        {
            if (mNumber == null)
                return "";
            return mNumber;
        }

        public void setNumber(String number)
        {
            mNumber = number;
        }

        public PhoneNumber getPhoneNumber()
        {
            return new PhoneNumber(getNumber());
        }

        public Bitmap getIcon(int index, boolean lookUpContact)
        {
            Bitmap b = null;
            // The lookup can rewrite the icon fields and the default icon ID, so it runs under the
            // instance lock to keep those updates consistent.
            synchronized (this)
            {
                b = getIconInternal(index, lookUpContact);
                if (b == null)
                    b = getDefaultIcon(index);
                else
                    clearDefaultIconID();
            }
            return b;
        }

        private Bitmap getDefaultIcon(int size)
        {
            // Pick an icon from the set of available silhouttes.
            int index = 0;
            // Maps the requested size to a position in the silhouette bitmap array: 0 gives 2, 1
            // gives 1, 3 gives 3, and any other size, such as 2, falls through to 0.
            switch (size)
            {
                case 0:
                    index = 2;
                    break;
                case 1:
                    index = 1;
                    break;
                case 3:
                    index = 3;
                    break;
            }
            if (mDefaultIconID == -1)
                mDefaultIconID = getDefaultIconID();
            Bitmap[] bs = ResourceDatabase.getSystemResources().getBitmapArray(
                    mDefaultIconID);
            if (bs == null || bs.length == 0)
                return null;
            // Clamps the chosen position to the last available bitmap; for example, size 3 against
            // a three-element array steps index 3 down to 2.
            while (index >= bs.length)
                --index;
            return bs[index];
        }

        private static synchronized int getDefaultIconID()
        {
            // Round-robin over the five IDs: after the entry at index 4 is returned, the counter
            // wraps to 0, so every fifth caller gets the same silhouette.
            int ret = kSilhouetteIconIDs[sNextSilhouetteIndex];
            sNextSilhouetteIndex = ++sNextSilhouetteIndex % kMaxSilhouettes;
            return ret;
        }

        private void clearDefaultIconID()
        {
            mDefaultIconID = -1;
        }

        private Bitmap getIconInternal(int size, boolean lookupContact)
        {
            Bitmap b = null;
            int gallery = getIconGallery();
            int index = getIconIndex();
            byte[] custom_icon_data = getIconData();
            logger.debug("*****  gallery : " + gallery + "  index : " + index + " *****");
            // Decode failures of any kind are swallowed, leaving b null so that the contact lookup
            // and default icon can still supply an image.
            if (gallery == -1)
            {
                // Custom icon data is held in custom_icon_data
                Bitmap bitmap = null;
                Bitmap scaledBitmap = null;
                try
                {
                    if (ImageCodec.isJPEG(custom_icon_data))
                        bitmap = Bitmap
                                .newFromJPEGData(custom_icon_data);
                    else
                        bitmap = Bitmap
                                .newFromFlattenedData(custom_icon_data, 0);
                    scaledBitmap = ContactDetailView.scaleIcon(bitmap, size);
                    if (scaledBitmap != null)
                        b = new ImmutableBitmap(scaledBitmap);
                }
                catch (IOException e)
                {
                }
                catch (Exception e)
                {
                }
            }
            else if (index != -1 && gallery != 0)
            {
                try
                {
                    // The size-3 result is only used to decide the branch; in the else branch it
                    // is replaced by a fetch at the requested size. A missing size-3 icon from
                    // gallery 3 is rebuilt by scaling up the size-0 icon.
                    b = IconGallery.getIcon(gallery,
                            3, index);
                    if (b == null && gallery == 3
                            && size == 3)
                    {
                        b = IconGallery.getIcon(gallery,
                                0, index);
                        b = ContactDetailView
                                .scaleIcon(b, 3);
                    }
                    else
                        b = IconGallery.getIcon(gallery, size, index);
                }
                catch (Throwable th)
                {
                    logger.notice("icon " + index + "; gallery " + gallery + "; " + th);
                }
            }
            // Falls back to the linked contact's icon and copies the contact's icon source into
            // this stub, so later calls can resolve the icon without going through the contact.
            if (b == null && lookupContact)
            {
                Contact contact = getContact();
                if (contact != null)
                {
                    b = contact.getIcon(size, false);

                    // JPEG contact icons are cached here as custom data with gallery -1, so the
                    // next lookup takes the decoding branch above.
                    if (contact.getIconIsJPEG())
                        setIcon(-1, -1,
                                contact.getCustomIconData());
                    else
                    {
                        int icon = contact.getIcon();
                        // A non-positive icon number is treated as no icon, so any bitmap the
                        // contact returned is discarded and the caller falls back to a silhouette.
                        if (icon <= 0)
                        {
                            b = null;
                        }
                        else
                        {
                            // pick appropriate icon from the ContatcGallery
                            // try a hires icon from the gallery.
                            if (b == null)
                                b = contact.getIcon(3,
                                        false);
                            if (b == null && size == 3)
                            {
                                // Can't find a hires icon in the ContactGallery.
                                // Try to scale up.
                                b = contact
                                        .getIcon(0,
                                                false);
                                b = ContactDetailView.scaleIcon(b,
                                        3);
                            }
                            setIconGallery(3);
                            // Stores the contact's icon number minus one; for example, contact
                            // icon 4 is saved as gallery 3, index 3.
                            setIconIndex(icon - 1);
                        }
                    }
                }
            }
            // Crops the image to a rectangle of its own full size using mode 2; if b is still null
            // here, the exception is caught and null is returned.
            try
            {
               Rect rect = new Rect(b.getWidth(), b.getHeight());
               b = PhotoCropper.crop(b, rect, 2);
            }
            catch (Exception e)
            {
                
            }
            return b;
        }

        public int getIconIndex()
        {
            return mIconIndex;
        }

        public void setIconIndex(int index)
        {
            mIconIndex = index;
        }

        public int getIconGallery()
        {
            return mIconGallery;
        }

        public void setIconGallery(int gallery)
        {
            mIconGallery = gallery;
        }

        public int getSlot()
        {
            return mServerPosition;
        }

        public void setSlot(int slot)
        {
            mServerPosition = slot;
        }

        public String getLabel()
        {
            if (mLabel == null)
                return "";
            return mLabel;
        }

        public void setLabel(String label)
        {
            mLabel = label;
        }

        public int getRingToneID()
        {
            return mRingToneId;
        }

        public void setRingToneID(int id)
        {
            mRingToneId = id;
        }

        public int getUIPos()
        {
            // Example: with slot 4 and no UI position set, this returns 4, while after setUIPos(2)
            // it returns 2.
            if (mUiPosition == -1)
                return mServerPosition;
            return mUiPosition;
        }

        public void setUIPos(int pos)
        {
            mUiPosition = pos;
        }

        public FaveState getFaveState()
        {
            // Guards against setFaveState(null), so callers always receive a usable state.
            if (mFaveState == null)
                return FaveState.EMPTY;
            return mFaveState;
        }

        public void setFaveState(FaveState state)
        {
            logger.debug("set FaveState " + state);
            mFaveState = state;
        }

        public String toString()
        {
            return "FavoriteStub mServerPosition: '" + getSlot() + "', "
                    + "mUiPosition: '" + getUIPos() + "', " + "mName : '"
                    + getNickname() + "', " + "mNumber : '" + getNumber()
                    + "', " + "mLabel : '" + getLabel() + "', "
                    + "mRingToneId : '" + getRingToneID() + "', "
                    + "mFaveState: '" + getFaveState() + "', "
                    + "mIconGallery : '" + getIconGallery() + "', "
                    + "mIconIndex : '" + getIconIndex() + "', "
                    + "mIconData.length : '"
                    + ((mIconData != null) ? mIconData.length : "null") + "', "
                    + "mContact UID: '"
                    + ((mContact != null) ? mContact.getUID() : "null") + "', ";
        }

        public Object clone()
        {
            // Uses the copy constructor, so the clone shares the icon data array and the Contact
            // with this stub.
            return new FavoriteStub(this);
        }
    }
}
