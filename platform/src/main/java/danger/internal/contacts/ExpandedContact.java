/*
 * Holds one contact's full contents in editable form: names, birth date, flag bits, icons, and
 * arrays of labeled phones, favorite phones, emails, IM accounts, URLs and street addresses. The
 * constructor gives the object a negative UID. initializeFromContact then fills it from a Contact
 * and splits phones into regular and favorite lists through FavoritesManager, while copy
 * deep-copies another ExpandedContact. addItem sends each new entry to the matching list and takes
 * its ID from GetNextItemID, one ID space shared by phones, favorites, emails, IMs and URLs;
 * street addresses use their own 1 to 10 range. The count getters treat a null array as zero
 * entries.
 */
package danger.internal.contacts;

import danger.app.Bundle;
import danger.app.Registrar;
import danger.audio.RingToneObject;
import danger.contacts.Contact;
import danger.contacts.FavoritesManager;
import danger.internal.Date;
import danger.messaging.IMServices;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.IconGallery;
import danger.ui.ImageCodec;
import danger.util.DEBUG;

import java.util.ArrayList;

public class ExpandedContact
{
    /**
     * Bit masks for mFlags; each is a distinct power of two, so several can be set at once and
     * tested independently.
     */
    public static final int kFlag_IsCallingCard = 1;
    public static final int kFlag_IsMe = 2;
    public static final int kFlag_IsInTrash = 4;
    public static final int kFlag_BirthdayCalendar = 8;
    
    /**
     * Shared by every instance and bumped on each initializeUID call, so two contacts created
     * while Hardware.getDate returns the same value still get different UIDs.
     */
    static protected int mBaseUID = 0;

    protected int mUID;
    protected int mCategoryID;
    
    protected int mBirthYear;
    protected int mBirthMonth;
    protected int mBirthDate;
    
    /**
     * Account identity fields; setIsMine resets all three whenever the "me" flag is changed.
     */
    protected int mDangerID;
    protected int mFlags;
    
    protected int mCardLastMod;
    protected int mServiceLastMod;
    protected int mDeviceLastMod;

    /**
     * Favorite icon: either these flat bitmap bytes, or a gallery and index pair;
     * initializeFromContact sets the pair to -1 when the bytes are present.
     */
    protected byte[] mFavoriteFlatBitmapIcon;
    protected int mFavoriteIconGallery;
    protected int mFavoriteIconIndex;
    protected byte[] mCustomIcon;
    protected int mIcon;
    
    protected String mFirstName;
    protected String mLastName;
    protected String mMiddleName;
    protected String mNickName;

    protected String mCompany;
    protected String mTitle;
    
    protected String mDangerName;
    protected String mDangerDomain;
    
    protected String mCallingCardNotes;
    protected String mCallingCardTagLine;
    
    protected String mNote;
    
    protected int mTouchCount;
    protected int mCDRToken;
    
    /**
     * Each list may be null when it has no entries, so read sizes through the count getters rather
     * than .length.
     */
    protected LabeledStreetAddress[] mStreetAddresses;
    protected LabeledContactData[] mEmailAddresses;
    protected LabeledContactData[] mIMAccounts;
    protected LabeledPhoneData[] mPhoneNumbers;
    protected LabeledPhoneData[] mFavoritePhoneNumbers;
    protected LabeledContactData[] mURLs;
    
    
    /**
     * The UID is the negated sum of the current hardware date value and the class counter; for
     * example, a date value of 1000 with counter 3 gives -1003 and leaves the counter at 4.
     */
    final void initializeUID() 
    {
        mUID = -(Hardware.getDate() + mBaseUID++);
    }

    /**
     * Deep-copies list entries through their copy constructors and duplicates the custom icon
     * bytes, so edits to this object's entries do not reach inContact. mUID and mTouchCount are
     * not copied, so the copy keeps its own identity and touch count. An empty source list becomes
     * null here rather than a zero-length array.
     */
    final void copy(ExpandedContact inContact)
    {
        mCategoryID = inContact.mCategoryID;
        mIcon = inContact.mIcon;
        mFirstName = inContact.mFirstName;
        mLastName = inContact.mLastName;
        mMiddleName = inContact.mMiddleName;
        mNickName = inContact.mNickName;
        mCompany = inContact.mCompany;
        mTitle = inContact.mTitle;
        mBirthYear = inContact.mBirthYear;
        mBirthMonth = inContact.mBirthMonth;
        mBirthDate = inContact.mBirthDate;
        mNote = inContact.mNote;
        mDangerID = inContact.mDangerID;
        mDangerName = inContact.mDangerName;
        mDangerDomain = inContact.mDangerDomain;
        mFlags = inContact.mFlags;
        mCDRToken = inContact.mCDRToken;
        mCallingCardNotes = inContact.mCallingCardNotes;
        mCallingCardTagLine = inContact.mCallingCardTagLine;
        mCardLastMod = inContact.mCardLastMod;
        mServiceLastMod = inContact.mServiceLastMod;
        mDeviceLastMod = inContact.mDeviceLastMod;
        // The favorite icon byte array is taken by reference from the getter, not duplicated, so
        // both contacts share it.
        mFavoriteFlatBitmapIcon = inContact.getFavoriteFlatBitmapIcon();
        mFavoriteIconGallery = inContact.getFavoriteIconGallery();
        mFavoriteIconIndex = inContact.getFavoriteIconIndex();
        
        // Each block below rebuilds one list; a null or zero-length source leaves the target null.
        int n = (inContact.mStreetAddresses != null) ? inContact.mStreetAddresses.length : 0;
        int j;
        if (n > 0) {
            mStreetAddresses = new LabeledStreetAddress[n];
            for (j=0;j<n;j++) {
                mStreetAddresses[j] = new LabeledStreetAddress(
                    inContact.mStreetAddresses[j]);
            }
        }
        else {
            mStreetAddresses = null;
        }

        n = (inContact.mEmailAddresses != null) ? inContact.mEmailAddresses.length : 0;
        if (n > 0) {
            mEmailAddresses = new LabeledContactData[n];
            for (j=0;j<n;j++) {
                mEmailAddresses[j] = new LabeledContactData(inContact.mEmailAddresses[j]);
            }
        }
        else {
            mEmailAddresses = null;
        }

        n = (inContact.mIMAccounts != null) ? inContact.mIMAccounts.length : 0;
        if (n > 0) {
            mIMAccounts = new LabeledContactData[n];
            for (j=0;j<n;j++) {
                mIMAccounts[j] = new LabeledContactData(inContact.mIMAccounts[j]);
            }
        }
        else {
            mIMAccounts = null;
        }
        n = (inContact.mPhoneNumbers != null) ? inContact.mPhoneNumbers.length : 0;
        if (n > 0) {
            mPhoneNumbers = new LabeledPhoneData[n];
            for (j=0;j<n;j++) {
                mPhoneNumbers[j] = new LabeledPhoneData(inContact.mPhoneNumbers[j]);
            }
        }
        else {
            mPhoneNumbers = null;
        }
        
        n = (inContact.mFavoritePhoneNumbers != null) 
            ? inContact.mFavoritePhoneNumbers.length 
            : 0;
            
        if (n > 0) {
            mFavoritePhoneNumbers = new LabeledPhoneData[n];
            for (j=0;j<n;j++) {
                mFavoritePhoneNumbers[j] = new LabeledPhoneData(inContact.mFavoritePhoneNumbers[j]);
            }
        }
        else {
            mFavoritePhoneNumbers = null;
        }

        n = (inContact.mURLs != null) ? inContact.mURLs.length : 0;
        if (n > 0) {
            mURLs = new LabeledContactData[n];
            for (j=0;j<n;j++) {
                mURLs[j] = new LabeledContactData(inContact.mURLs[j]);
            }
        }
        else {
            mURLs = null;
        }
        
        // The custom icon is copied byte for byte so that later changes to either array stay
        // separate.
        if (inContact.mCustomIcon != null) 
        {
            mCustomIcon = new byte[inContact.mCustomIcon.length];
            System.arraycopy(inContact.mCustomIcon, 0, mCustomIcon, 0, mCustomIcon.length);
        }
        else 
        {
            mCustomIcon = null;
        }
    }
    
    /**
     * Unlike the other list builders, this returns a zero-length array for an empty list, never
     * null; the count getters handle both forms.
     */
    private final LabeledPhoneData[] getPhonesAsArray(ArrayList list)
    {
        int count = list.size();
        LabeledPhoneData[] data = new LabeledPhoneData[count];
        for (int idx=0;idx < count;idx++) {
            data[idx] = (LabeledPhoneData) list.get(idx);
        }
        return data;
    }

    /**
     * Overwrites every field listed here from inContact and returns inContact itself. A null
     * argument returns null and leaves the object unchanged. mUID, the touch count and the
     * identity fields are not touched.
     */
    public Contact initializeFromContact(Contact inContact)
    {
        if (inContact == null) return null;
        
        int j, count;        
        mFlags = inContact.getFlags();
        mBirthDate = inContact.getBirthDate();
        mBirthMonth = inContact.getBirthMonth();
        mBirthYear = inContact.getBirthYear();
        mIcon = inContact.getIcon();        
        
        mCategoryID = inContact.getCategoryID();
        mNote = inContact.getNote();
        
        mTitle = inContact.getTitle();
        mCompany = inContact.getCompany();
        mNickName = inContact.getNickName();
        mMiddleName = inContact.getMiddleName();
        mLastName = inContact.getLastName();
        mFirstName = inContact.getFirstName();
        mCustomIcon = inContact.getCustomIconData();
        mFavoriteFlatBitmapIcon = inContact.getFavoriteFlatBitmapIcon();
        // A flat bitmap favorite icon wins over the gallery pair; the pair is set to -1 so that
        // only one icon source is in use.
        if (mFavoriteFlatBitmapIcon != null) {
            mFavoriteIconGallery = -1;
            mFavoriteIconIndex = -1;
        }
        else {
            mFavoriteIconGallery = inContact.getFavoriteIconGallery();
            mFavoriteIconIndex = inContact.getFavoriteIconIndex();
        }
                
        count = inContact.getEmailCount();
        mEmailAddresses = (count > 0) ? new LabeledContactData[count] : null;
        for (j=0;j<count;j++) {
            // The constructor argument 1 is the data type that addItem routes to the email list;
            // IM uses 2 and URL uses 3 below.
            LabeledContactData d = new LabeledContactData(1);
            d.mUID = inContact.getEmailUID(j);
            d.setLabel(inContact.getEmailLabel(j));
            d.mData = inContact.getEmailAddress(j);
            mEmailAddresses[j] = d;
        }

        FavoritesManager favMgr = FavoritesManager.getInstance();        
        Bundle myBundle = Registrar.getMy5Bundle();
        // Favorite detection runs only when the bundle exists and is visible to the user and a
        // FavoritesManager instance exists; otherwise every phone goes to the regular list.
        boolean mightBeFave = ((myBundle != null && myBundle.invisibleToUser() == false) 
                                && (favMgr != null));
        count = inContact.getPhoneCount();        
        ArrayList tmpPhone = new ArrayList(count);
        ArrayList tmpFaves = new ArrayList(5);
        for (j=0;j<count;j++) {
            LabeledPhoneData d = new LabeledPhoneData();
            d.mUID = inContact.getPhoneUID(j);
            d.setLabel(inContact.getPhoneLabel(j));
            d.mPhoneNumber = inContact.getPhoneNumber(j);
            int ringToneID = inContact.getSMSRingToneID(j);
            // A ring tone ID of 0 means the entry keeps no SMS ring tone object; the filter flags
            // are read only when a tone exists.
            if (ringToneID != 0) {
                d.mSMSRingTone = new RingToneObject(ringToneID);
                int flags = inContact.getSMSRingToneFlags(j);
                d.mSMSRingTone.setFilterFlags(flags);
            }
            ringToneID = inContact.getRingToneID(j);
            if (ringToneID != 0) {
                d.mPhoneRingTone = new RingToneObject(ringToneID);
                int flags = inContact.getRingToneFlags(j);
                d.mPhoneRingTone.setFilterFlags(flags);
            }
            
            // determine if this entry is a favorite, and store in the appropriate
            // location.
            if (mightBeFave && favMgr.isFavoriteNumber(d.mPhoneNumber)) {
                d.mIsFavorite = true;
                tmpFaves.add(d);
            }
            else {
                tmpPhone.add(d);
            }
        }
        // Both phone fields become arrays even when empty, so after this call they are zero-length
        // rather than null.
        mPhoneNumbers = getPhonesAsArray(tmpPhone);
        mFavoritePhoneNumbers = getPhonesAsArray(tmpFaves);

        count = inContact.getIMCount();
        mIMAccounts = (count > 0) ? new LabeledContactData[count] : null;
        for (j=0;j<count;j++) {
            LabeledContactData d = new LabeledContactData(2);
            d.mUID = inContact.getIMUID(j);
            d.setLabel(inContact.getIMLabel(j));
            d.mData = inContact.getIMAccount(j);
            mIMAccounts[j] = d;
        }
        
        count = inContact.getURLCount();
        mURLs = (count > 0) ? new LabeledContactData[count] : null;
        for (j=0;j<count;j++) {
            LabeledContactData d = new LabeledContactData(3);
            d.mUID = inContact.getURLUID(j);
            d.setLabel(inContact.getURLLabel(j));
            d.mData = inContact.getURLAddress(j);
            mURLs[j] = d;
        }

        count = inContact.getAddressCount();
        mStreetAddresses = (count > 0) ? new LabeledStreetAddress[count] : null;
        for (j=0;j<count;j++) {
            LabeledStreetAddress a = new LabeledStreetAddress();
            a.mUID = inContact.getAddressUID(j);
            a.mZip = inContact.getZipCode(j);
            a.mCountry = inContact.getCountry(j);
            a.mState = inContact.getState(j);
            a.mCity = inContact.getCity(j);
            a.setLabel(inContact.getAddressLabel(j));
            a.mStreet = inContact.getAddress(j);
            mStreetAddresses[j] = a;
        }
        
        return inContact;
    }
    
    /**
     * Data type 0 goes to addPhoneNumber and type 4 to addStreetAddress, each of which assigns its
     * own ID. Types 1, 2 and 3 pick the email, IM or URL list and continue below.
     */
    public final void addItem(LabeledContactData item)
    {
        // phone numbers and street addresses get their own special handling
        LabeledContactData[] theArray = null;
        switch (item.mDataType)
        {
        case 0:
            LabeledPhoneData p = (LabeledPhoneData)item;
            addPhoneNumber(p);
            return;
        case 1:
            theArray = mEmailAddresses;
            break;
        case 2:
            theArray = mIMAccounts;
            break;
        case 3:
            theArray = mURLs;
            break;
        case 4:
            addStreetAddress((LabeledStreetAddress) item);
            return;
        default:
            break;
        }
        
        int theID = GetNextItemID();
        
        // When all 41 shared IDs are in use, the item is dropped and its mUID is left unchanged.
        if (theID == -1) return;
        
        item.mUID = theID;
        int theCount = (theArray != null) ? theArray.length : 0;
        // The list grows by one and the new item goes last; for example, two existing emails give
        // a length of 3 with the item at index 2.
        LabeledContactData[] newArray = new LabeledContactData[theCount + 1];
        if (theArray != null)
        {
            System.arraycopy(theArray, 0, newArray, 0, theCount);
        }
        newArray[theCount] = item;
        // The grown array has to be stored back into the field the list came from, because
        // theArray is only a local copy of the old reference.
        switch (item.mDataType)
        {
        case 1:
            mEmailAddresses = newArray;
            break;
        case 2:
            mIMAccounts = newArray;
            break;
        case 3:
            mURLs = newArray;
            break;
        default:
            break;
        }

    }
    
    /**
     * Always appends to mPhoneNumbers, never to mFavoritePhoneNumbers, even for a favorite number;
     * its ID still avoids those used by favorites, because GetNextItemID checks both lists.
     */
    protected void addPhoneNumber(LabeledPhoneData item)
    {
        //step 1 is to find the next available free ID
        LabeledPhoneData[] theArray = mPhoneNumbers;
        
        int theID = GetNextItemID();
        
        if (theID == -1) return;
        
        item.mUID = theID;
        
        int theCount = (theArray != null) ? theArray.length : 0;
        LabeledPhoneData[] newArray = new LabeledPhoneData[theCount + 1];
        if (theArray != null)
        {
            System.arraycopy(theArray, 0, newArray, 0, theCount);
        }
        
        newArray[theCount] = item;
        mPhoneNumbers = newArray;
    }

    /**
     * Street addresses take the smallest ID from 1 to 10 not held by an existing address, separate
     * from the shared item ID space; for example, existing IDs 1 and 3 give the new address 2.
     */
    protected void addStreetAddress(LabeledStreetAddress item)
    {
        LabeledStreetAddress[] theArray = mStreetAddresses;
        
        int theCount = (theArray != null) ? theArray.length : 0;

        int i;
        
        final int kMaxID = 10; // assumes street address IDs never exceed this value
        for (i = 1;i <= kMaxID;i++)
        {
            int j = 0;
            for (j = 0;j < theCount;j++)
            {
                // Reads mStreetAddresses directly; it is the same array as theArray here, so
                // theCount bounds the loop.
                if (mStreetAddresses[j].mUID == i) break;
            }
            // The inner loop reached the end without a match, so ID i is free.
            if (j == theCount)
            {
                item.mUID = i;
                break;
            }
        }
        
        // The loop ends with i at 11 only when all ten IDs are taken; in that case the address is
        // not added.
        if (i > kMaxID) 
        {
            DEBUG.p("MutableContact.AddStreetAddress: no more IDs available");
            return;
        }
        LabeledStreetAddress[] newArray = null;

        if (theArray != null)
        {
            newArray = new LabeledStreetAddress[theCount + 1];
            System.arraycopy(theArray, 0, newArray, 0, theCount);
            newArray[theCount] = item;
        }
        else
        {
            newArray = new LabeledStreetAddress[1];
            newArray[0] = item;
        }
        mStreetAddresses = newArray;
    }

    /**
     * Returns the smallest ID from 1 to 41 that no phone, favorite phone, email, IM account or URL
     * uses, or -1 when all are taken. For example, phones with IDs 1 and 2 and an email with ID 3
     * give 4. Street address IDs are not checked.
     */
    final int GetNextItemID()
    {            
        final int kMaxItemID = 41; // first valid ID is 1

        // Favorites are counted from the field directly because no count getter covers them; a
        // null or zero-length array both count as 0.
        final int theNumPhones = getPhoneCount();
        final int theNumFaves = (mFavoritePhoneNumbers != null) ? mFavoritePhoneNumbers.length : 0;
        final int theNumEmails = getEmailCount();            
        final int theNumIMs = getIMCount();
        final int theNumURLs = getURLCount();
        int nextItemID;
        int k=0, m=0;
        
        // the ID must be unused across phones, emails, IM accounts and URLs
        for (nextItemID=1;nextItemID <= kMaxItemID;nextItemID++)
        {
            // These loops have empty bodies; each index stops early on a matching UID, so reaching
            // the full count means the candidate is unused in that list.
            for (k=0;k<theNumPhones && mPhoneNumbers[k].mUID != nextItemID;k++);
            for (m=0;m<theNumFaves && mFavoritePhoneNumbers[m].mUID != nextItemID;m++);
            // Later lists are checked only while the candidate is still free, and break runs only
            // when it is free in all five lists.
            if (k == theNumPhones && m == theNumFaves)
            {
                for (m=0;m<theNumEmails && mEmailAddresses[m].mUID != nextItemID;m++);
                if (m == theNumEmails)
                {
                    for (m=0;m<theNumIMs && mIMAccounts[m].mUID != nextItemID;m++);
                    if (m == theNumIMs)
                    {
                        for (m=0;m<theNumURLs && mURLs[m].mUID != nextItemID;m++);
                        if (m == theNumURLs)
                        {
                            break;
                        }
                    }
                }
            }
        }
        
        if (nextItemID > kMaxItemID)
        {
            DEBUG.p("MutableContact.GetNextItemID couldn't find a free item ID");
            nextItemID = -1;
        }
        return nextItemID;
    }
    
    /**
     * Fills dest, which is one shorter than src, with every src element except the one at
     * exceptIdx; later elements shift down by one. For example, [a, b, c] with index 1 gives [a,
     * c].
     */
    private final void copyArrayExcept(
        Object[] src, Object[] dest, int exceptIdx)
    {
        int sz = dest.length;
        for (int j=0;j<sz;j++) {
            if (j < exceptIdx) dest[j] = src[j];
            else dest[j] = src[j+1];
        }
    }
    
    /**
     * A one-element list becomes null whatever idx is, so an emptied list goes back to the null
     * form. Longer lists shrink by one through copyArrayExcept.
     */
    public final void removeStreetAddress(int idx) {
        if (mStreetAddresses == null) return;
        if (mStreetAddresses.length == 1) {
            mStreetAddresses = null;
            return;
        }
        LabeledStreetAddress[] newArr = new LabeledStreetAddress[mStreetAddresses.length-1];
        copyArrayExcept(mStreetAddresses, newArr, idx);
        mStreetAddresses = newArr;
    }
    
    public final void removeEmailAddress(int idx) {
        if (mEmailAddresses == null) return;
        if (mEmailAddresses.length == 1) {
            mEmailAddresses = null;
            return;
        }
        LabeledContactData[] newArr = new LabeledContactData[mEmailAddresses.length-1];
        copyArrayExcept(mEmailAddresses, newArr, idx);
        mEmailAddresses = newArr;
    }

    public final void removeIMAccount(int idx) {
        if (mIMAccounts == null) return;
        if (mIMAccounts.length == 1) {
            mIMAccounts = null;
            return;
        }
        LabeledContactData[] newArr = new LabeledContactData[mIMAccounts.length-1];
        copyArrayExcept(mIMAccounts, newArr, idx);
        mIMAccounts = newArr;
    }

    public final void removePhoneNumber(int idx) {
        if (mPhoneNumbers== null) return;
        if (mPhoneNumbers.length== 1) {
            mPhoneNumbers= null;
            return;
        }
        LabeledPhoneData[] newArr = new LabeledPhoneData[mPhoneNumbers.length-1];
        copyArrayExcept(mPhoneNumbers, newArr, idx);
        mPhoneNumbers= newArr;
    }

    public final void removeURL(int idx) {
        if (mURLs== null) return;
        if (mURLs.length== 1) {
            mURLs= null;
            return;
        }
        LabeledContactData[] newArr = new LabeledContactData[mURLs.length-1];
        copyArrayExcept(mURLs, newArr, idx);
        mURLs= newArr;
    }

    public final int getAddressCount() {
        return (mStreetAddresses != null) ? mStreetAddresses.length : 0;
    }
    
    public final int getEmailCount() {
        return (mEmailAddresses != null) ? mEmailAddresses.length : 0;
    }

    public final int getIMCount() {
        return (mIMAccounts != null) ? mIMAccounts.length : 0;
    }

    /**
     * Counts only IM accounts whose buddy name and service label both pass the IMServices checks,
     * so the result can be lower than getIMCount.
     */
    public final int getMessagableIMCount() {
        int count = 0;
        int imCount = getIMCount();
        for (int i = 0; i < imCount; i++)
        {
            if (IMServices.isValidBuddyName(mIMAccounts[i].mData) && IMServices.isValidServiceLabel(mIMAccounts[i].getLabel()))
            {
                count++;
            }
        }
        return count;
    }
    
    public final int getPhoneCount() {
        return (mPhoneNumbers != null) ? mPhoneNumbers.length : 0;
    }
    
    public final int getURLCount() {
        return (mURLs != null) ? mURLs.length : 0;
    }

    /**
     * Name and text getters return an empty string in place of null, so callers need no null
     * check.
     */
    public final String getFirstName() {
        return (mFirstName != null) ? mFirstName : "";
    }

    public final String getLastName() {
        return (mLastName != null) ? mLastName : "";
    }

    public final String getMiddleName() {
        return (mMiddleName != null) ? mMiddleName : "";
    }

    public final String getNickName() {
        return (mNickName != null) ? mNickName : "";
    }

    public final String getCompany() {
        return (mCompany != null) ? mCompany : "";
    }

    public final String getTitle() {
        return (mTitle != null) ? mTitle : "";
    }

    public final String getNote() {
        return (mNote != null) ? mNote : "";
    }
    
    /**
     * A birth year above zero is what marks a birth date as set; month and day alone do not count.
     */
    public final boolean hasBirthDate() {
        
        return (mBirthYear > 0) ? true : false;
    }
    
    /**
     * Without a set year this returns 2000-1-1, so callers should check hasBirthDate first to tell
     * a real date from the default.
     */
    public final Date getBirthDate() {
        if (mBirthYear > 0) {
            return new Date(mBirthYear, mBirthMonth, mBirthDate);
        }
        
        // no birth year set, so return a default date
        return new Date(2000, 1, 1);
    }
    
    public final boolean addBirthdayToCalendar() {
        return ((mFlags & kFlag_BirthdayCalendar) != 0) ? true : false;
    }
    
    /**
     * Sets or clears only the birthday-calendar bit and leaves the other flags as they are.
     */
    public final void addBirthdayToCalendar(boolean inValue) {
        if (inValue == true) {
            mFlags |= kFlag_BirthdayCalendar;
        }
        else {
            mFlags &= (~kFlag_BirthdayCalendar);
        }
    }

    public final boolean isTrash() {
        return ((mFlags & kFlag_IsInTrash) != 0) ? true : false;
    }
    
    public final void setIsTrash(boolean inValue) {
        if (inValue == true) {
            mFlags |= kFlag_IsInTrash;
        }
        else {
            mFlags &= (~kFlag_IsInTrash);
        }
    }

    public final boolean isMine() 
    {
        return ((mFlags & kFlag_IsMe) != 0) ? true : false;
    }
    
    /**
     * The identity fields are cleared before the flag changes, on both set and clear, so a contact
     * never keeps account data from its previous "me" state.
     */
    public final void setIsMine(boolean set) 
    {
        // clear the account identity info whenever this changes
        mDangerID = 0;
        mDangerName = null;
        mDangerDomain = null;
        
        if (set) {
            mFlags |= kFlag_IsMe;
        }
        else {
            mFlags &= ~kFlag_IsMe;
        }
    }
    
    /**
     * Only incremented here and zeroed by resetCounters; copy does not carry it over.
     */
    public final void touch() 
    {
        mTouchCount++;
    }
    
    public final int getTouchCount() 
    {
        return mTouchCount;
    }
    
    /**
     * Joins first, middle and last names with single spaces and skips empty parts; for example,
     * "Ann", "" and "Lee" give "Ann Lee", and "", "" and "Lee" give "Lee". It reads the fields
     * directly, so mFirstName and mLastName must be non-null, as the constructor sets them.
     */
    public final String buildDisplayName()
    {
        // Makes a new String so the result is built from a copy of mFirstName rather than by
        // changing the field.
        String str = new String(mFirstName);
        if ((mMiddleName != null) && (mMiddleName.length() > 0)) {
            if (str.length() > 0) str = str + ' ';
            str += mMiddleName;
        }
        if (mLastName.length() > 0) {
            if (str.length() > 0) str = str + ' ';
            str += mLastName;
        }
        return str;
    }

    public final Bitmap getMediumIcon() {

        // A non-empty custom icon takes priority. It is decoded as JPEG and scaled into a fresh 32
        // by 32 bitmap; if decoding returns null, that bitmap is returned blank instead of falling
        // back to a gallery icon.
        if ((mCustomIcon != null) && (mCustomIcon.length > 0)) {
            Bitmap b = ImageCodec.decodeJPEG(mCustomIcon, 0, mCustomIcon.length,
                                    265, 32, 32);
            Bitmap iconBitmap = new Bitmap(32, 32);
            if (b != null) {
                iconBitmap.copyScaled(b);
            }
            return iconBitmap;
        }

        // Without a custom icon, the gallery is asked for the icon at mIcon minus one; the generic
        // contact icon is used only when that returns null.
        Bitmap b = IconGallery.getIcon(0, 1, (mIcon - 1));
        if (b != null) {
            return b;
        }

        // No icon found, so we use the generic icon
        return IconGallery.getGenericContactIcon(1);
    }
    
    /**
     * Returns the stored array itself, so changes made by the caller change this contact's icon.
     */
    public byte[] getFavoriteFlatBitmapIcon()
    {
        return mFavoriteFlatBitmapIcon;
    }

    public int getFavoriteIconGallery()
    {
        return mFavoriteIconGallery;
    }

    public int getFavoriteIconIndex()
    {
        return mFavoriteIconIndex;
    }
    
    private final void resetCounters()
    {
        mTouchCount = 0;
        mCDRToken = 0;
    }
    
    /**
     * Names start as empty strings so buildDisplayName works on a new contact. The UID is assigned
     * last, moving the shared counter on by one.
     */
    public ExpandedContact()
    {
        resetCounters();
        mFirstName = "";
        mLastName = "";
        initializeUID();
    }
}
