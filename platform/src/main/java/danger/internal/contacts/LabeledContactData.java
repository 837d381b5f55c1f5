package danger.internal.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/**
 * A generic container for various types of data.  The labels for
 * this data are constant, but can be reused by many objects.  That is, if you set the label of
 * one LabeledContactData to "Spouse", any other LabeledContactDatas you set to "Spouse" will share
 * that label String.  This might not be optimal.
 */
public class LabeledContactData
{
	//Constants for mDataType

	/** A home phone number, mobile number, whatever. */
	public static final int kDataType_Phone = 0;
	/** An e-mail address. */
	public static final int kDataType_Email = 1;
	/** An Instant Messenger handle. */
	public static final int kDataType_IM = 2;
	/** URL.  It's the address of a Web page. */
	public static final int kDataType_URL = 3;
	/** Street address.  Subclass LabeledStreetAddress only. */
	public static final int kDataType_StreetAddress = 4;

//---------------------------------------------------------------------
//	static factory method
//---------------------------------------------------------------------
	public static LabeledContactData factory(int inDataType) {

		// Phone and street-address types get subclasses that set their own type; any value outside
		// 0 to 4 yields null.
		switch (inDataType) {

		case kDataType_Phone:
			return new LabeledPhoneData();

		case kDataType_Email:
		case kDataType_IM:
		case kDataType_URL:
			return new LabeledContactData(inDataType);

		case kDataType_StreetAddress:
			return new LabeledStreetAddress();

		default:
			return null;
		}
	}
	
//---------------------------------------------------------------------
//  Methods
//---------------------------------------------------------------------
	/** One of the kDataType_* constants describing the type of my data. */
	public int type() {
		return mDataType;
	}

//---------------------------------------------------------------------
//	stream operations
//---------------------------------------------------------------------
	/**
	 * No need to override this method for classes which do not have any of their own data.
	 */
	public void readFromStream(ObjectInputStream inStream, int inVersion) throws IOException {
		// Field order must mirror writeToStream. The label is merged into the shared table instead
		// of being stored per object.
		mUID = inStream.readInt();
		setLabel( inStream.readString() );
		mData = inStream.readString();
	}
	/**
	 * No need to override this method for classes which do not have any of their own data.
	 */
	public void writeToStream(ObjectOutputStream inStream, int inVersion) throws IOException {
		// Order must match readFromStream: UID, label, data.
		inStream.writeInt(mUID);
		inStream.writeString( getLabel() );
		inStream.writeString(mData);
	}

//---------------------------------------------------------------------
//	shared static members & methods
//---------------------------------------------------------------------

	private static String[] sLabelList;
	/**
	 * Number of used slots. sLabelList may be longer, and slots from sLabelCount on are null.
	 */
	private static int sLabelCount;
	private static final int kLabelListChunkSize = 6;

	/** Sets the label String in my label table. */
	static void setLabel(String inLabel, int inIndex)  {
		// No bounds check, and sLabelCount is left unchanged, so inIndex must already be a used
		// slot.
		sLabelList[inIndex] = inLabel;
	}

	/** Searches my label table for inLabel. */
	static int getLabelIndex(String inLabel) {

		String[] labels = sLabelList;
		int count = sLabelCount;

		for (int i = 0; i < count; i++)  {
			// Slots below count are never null, but a null inLabel makes compareTo throw.
			if (labels[i].compareTo(inLabel) == 0)  {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the given old label with the given new label, preserving it's index.
	 * If the old label is not found nothing is changed.
	 * @param inOldLabel old label
	 * @param inNewLabel new label
	 * @return the old labelIndex if replacement succeeded or -1 if the old label
	 * was not found
	 */
	static int updateLabel(String inOldLabel, String inNewLabel) {

		String[] labels = sLabelList;
		int count = sLabelCount;

		for (int i = 0; i < count; i++)  {
			if (labels[i].compareTo(inOldLabel) == 0)  {
				// The label is shared, so every object holding index i now reads the new label.
				labels[i] = inNewLabel;
				return i;
			}
		}
		return -1;
	}

	/** Appends a new label to my label table. */
	private final void addLabel(String inLabel)  {

		String[] labels = sLabelList;
		int count = sLabelCount;

		// Grows by kLabelListChunkSize when full, e.g. 6 to 12 to 18 slots.
		if (sLabelCount == labels.length)  {

			String[] newLabels = new String[count + kLabelListChunkSize];
			for (int i = 0; i < count; i++)  {
				newLabels[i] = labels[i];
			}
			sLabelList = newLabels;
		}

		// Labels are never removed, so an index stays valid for as long as the table lives.
		sLabelList[count] = inLabel;
		sLabelCount++;
	}
	/** Gets the label String from my label table by its index. */
	final String getLabel() {
		// mLabelIndex is 0 until setLabel runs, so an unlabeled object reads whatever sits in slot
		// 0.
		return sLabelList[mLabelIndex];
	}
	/** Sets the index in my label table of the given String.  Since "Phone" might appear a
	  * gazillion times in every address book entry, we want to save space by always refering
	  * to it by index.
	  */
	final void setLabel(String inLabel) {
		String[] labels = sLabelList;
		int count = sLabelCount;
		int i;

		// Null is stored as "" so table entries are never null, which the compareTo scans depend
		// on.
		if (inLabel == null) {
			inLabel = "";
		}

		for (i = 0; i < count; i++) {
			if (labels[i].compareTo(inLabel) == 0) {
				mLabelIndex = i;
				break;
			}
		}
		// No match found, so the label goes at the end and its index is the new last slot.
		if (i == count) {
			addLabel(inLabel);
			mLabelIndex = sLabelCount - 1;
		}
	}

//---------------------------------------------------------------------
//	members
//---------------------------------------------------------------------
	//DO NOT WRITE OUT THESE FIELDS!
	/** One of the kDataType_* constants describing the type of my data. */
	protected int mDataType;

	/** A UID which must be maintained between save file sessions. */
	protected int mUID;
	/** The address or telephone number. */
	protected String mData;
	/** Index into my static label table of the String describing my data. */
	protected int mLabelIndex;

//---------------------------------------------------------------------
//	constructors
//---------------------------------------------------------------------
	public LabeledContactData() {
		// The table is created by the first construction; static label methods called before any
		// object exists would hit a null table.
		if (sLabelList == null) {
			sLabelList = new String[kLabelListChunkSize];
		}
	}
	/** One of the kDataType_* constants describing the type of my data.
	  */
	public LabeledContactData(int inDataType) {
		mDataType = inDataType;
		if (sLabelList == null) {
			sLabelList = new String[kLabelListChunkSize];
		}
	}
	/** @param inDataType One of the kDataType_* constants describing the type of this data.
	  * @param inLabel "Home" or "Business" or "Fax".
	  */
	public LabeledContactData(int inDataType, String inLabel) {
		mDataType = inDataType;
		if (sLabelList == null) {
			sLabelList = new String[kLabelListChunkSize];
		}
		setLabel(inLabel);
	}

	public LabeledContactData(LabeledContactData inSource) {
		this.copy(inSource);
	}

	void copy(LabeledContactData inSource) {
		mDataType = inSource.mDataType;
		mUID = inSource.mUID;
		mData = inSource.mData;
		// Copies the index, not the string, so a later updateLabel changes both objects.
		mLabelIndex = inSource.mLabelIndex;
	}

	/**
	 * setLabel reuses an existing entry for an equal label, so equal indices stand for equal
	 * labels. mData must be non-null.
	 */
	boolean equals(LabeledContactData inSource) {
		return (mDataType == inSource.mDataType &&
				mLabelIndex == inSource.mLabelIndex &&
				mData.compareTo(inSource.mData) == 0);
	}
}
