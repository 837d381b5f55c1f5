package danger.internal.contacts;

import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.io.IOException;

/**
 * copy and equals take the subclass type, so they overload the base versions rather than override
 * them; a call through a LabeledContactData reference runs the base code.
 */
public class LabeledPhoneData extends LabeledContactData
{
	/** The phone number to dial. */
	String mPhoneNumber;
	/** The ringTone that should be played when this number calls. */
	RingToneObject mPhoneRingTone;
	/** The ringTone for text messages from this number. */
	RingToneObject mSMSRingTone;
	/** Is this a favorite. */
	boolean mIsFavorite;

	//Prepended to the ringtone ID when it is written to the datafile as a String.
	static String kRingToneIDPrefix = "au:";

//---------------------------------------------------------------------
//	methods
//---------------------------------------------------------------------
	void copy(LabeledPhoneData inSource) {
		// mDataType is not copied; the default 0 already equals kDataType_Phone.
		mLabelIndex = inSource.mLabelIndex;
		mUID = inSource.mUID;
		mPhoneNumber = inSource.mPhoneNumber;
		mIsFavorite = inSource.mIsFavorite;

		if (inSource.mPhoneRingTone != null) {
			// Ringtones are rebuilt from ID and filter flags, so the copy does not share the
			// source's objects.
			mPhoneRingTone = new RingToneObject(inSource.mPhoneRingTone.getID());
			mPhoneRingTone.setFilterFlags(inSource.mPhoneRingTone.getFilterFlags());
		} else {
			mPhoneRingTone = null;
		}
		if (inSource.mSMSRingTone != null) {
			mSMSRingTone = new RingToneObject(inSource.mSMSRingTone.getID());
			mSMSRingTone.setFilterFlags(inSource.mSMSRingTone.getFilterFlags());
		} else {
			mSMSRingTone = null;
		}
	}

	/** For internal sdk use */
	boolean equals(LabeledPhoneData inSource) {
		//Don't compare mIsFavorite.

		if (mLabelIndex != inSource.mLabelIndex) {
			return false;
		}

		// Both phone numbers must be non-null.
		if (mPhoneNumber.compareTo(inSource.mPhoneNumber) != 0) {
			return false;
		}

		// Two null ringtones count as equal; one null against one non-null does not.
		if (mPhoneRingTone != null && inSource.mPhoneRingTone != null) {
			if (!mPhoneRingTone.equals(inSource.mPhoneRingTone)) {
				return false;
			}
		} else if (mPhoneRingTone != inSource.mPhoneRingTone) {
			return false;
		}
		if (mSMSRingTone != null && inSource.mSMSRingTone != null) {
			if (!mSMSRingTone.equals(inSource.mSMSRingTone)) {
				return false;
			}
		} else if (mSMSRingTone != inSource.mSMSRingTone) {
			return false;
		}

		return true;
	}

//---------------------------------------------------------------------
//	stream operations
//---------------------------------------------------------------------
	public void readFromStream(ObjectInputStream inStream, int inVersion) throws IOException {

		int ringToneID = 0;
		String resultStr;

		// Order mirrors writeToStream. The number goes to mPhoneNumber, not mData.
		mUID = inStream.readInt();
		setLabel(inStream.readString() );
		mPhoneNumber = inStream.readString();

		//Prior to version 2, the datafile wrote the phone ringtone ID as an int.  On 
		//versions 2 and up, it is written as a String with kRingToneIDPrefix prepended.
		if (inVersion > 1) {
			resultStr = inStream.readString();
			if (!StringUtils.isEmpty(resultStr)) {
				// Parsing starts past the prefix, 3 characters for "au:".
				ringToneID = StringUtils.toInt( resultStr, kRingToneIDPrefix.length() );
			}
		} else {
			ringToneID = inStream.readInt();
		}
		// An ID of 0 means no ringtone, and then no filter-flags int follows in the stream.
		if (ringToneID != 0) {
			mPhoneRingTone = new RingToneObject(ringToneID);
			mPhoneRingTone.setFilterFlags( inStream.readInt() );
		} else {
			mPhoneRingTone = null;
		}

		//Same format as the previous block.
		ringToneID = 0;
		if (inVersion > 1) {
			resultStr = inStream.readString();
			if (!StringUtils.isEmpty(resultStr)) {
				ringToneID = StringUtils.toInt( resultStr, kRingToneIDPrefix.length() );
			}
		} else {
			ringToneID = inStream.readInt();
		}
		if (ringToneID != 0) {
			mSMSRingTone = new RingToneObject(ringToneID);
			mSMSRingTone.setFilterFlags( inStream.readInt() );
		} else {
			mSMSRingTone = null;
		}
	}

	/** Write myself out to a stream.  Note that mIsFavorite is not written out here. */
	public void writeToStream(ObjectOutputStream inStream, int inVersion) throws IOException {

		inStream.writeInt(mUID);
		inStream.writeString( getLabel() );
		inStream.writeString(mPhoneNumber);

		//See readFromStream for the format
		if (mPhoneRingTone != null) {
			if (inVersion > 1) {
				inStream.writeString(kRingToneIDPrefix + mPhoneRingTone.getID());
			} else {
				inStream.writeInt( mPhoneRingTone.getID());
			}
			// Flags are written only after a real ID, matching the read side.
			inStream.writeInt( mPhoneRingTone.getFilterFlags() );
		} else {
			if (inVersion > 1) {
				// "" (or 0 below version 2) marks a missing ringtone, and the reader then skips
				// the flags.
				inStream.writeString("");
			} else {
				inStream.writeInt(0);
			}
		}

		//See readFromStream for the format
		if (mSMSRingTone != null) {
			if (inVersion > 1) {
				inStream.writeString(kRingToneIDPrefix + mSMSRingTone.getID());
			} else {
				inStream.writeInt( mSMSRingTone.getID());
			}
			inStream.writeInt( mSMSRingTone.getFilterFlags() );
		} else {
			if (inVersion > 1) {
				inStream.writeString("");
			} else {
				inStream.writeInt(0);
			}
		}
	}

//---------------------------------------------------------------------
//	constructors
//---------------------------------------------------------------------
	public LabeledPhoneData(){
		super();
		mDataType = LabeledContactData.kDataType_Phone;
	}

	/**
	 * The argument is ignored.
	 */
	public LabeledPhoneData(int inDummy){
		super();
		mDataType = LabeledContactData.kDataType_Phone;
	}

	/**
	 * The implicit super() still creates the label table before copy runs.
	 */
	public LabeledPhoneData(LabeledPhoneData inSource) {
		this.copy(inSource);
	}
}
