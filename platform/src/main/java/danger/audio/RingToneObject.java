package danger.audio;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * A reference to a ring tone: the ID of an installed tone (a ToneGallery resource ID or a Meta ID)
 * with its playback filter flags, or a recorded tone that carries its own audio data and name. ID
 * 0 stands for "no tone".
 */
public class RingToneObject implements Cloneable, Storable {
	/** The tone's ID. */
	public int mID;
	/** The playback filter flags (see ToneFilter). */
	public int mFilter;
	private byte[] mData;
	private String mName;

	public RingToneObject() {
	}

	/** A tone by ID, with the filter flags ToneFilter.ALL that Meta plays by default. */
	public RingToneObject(int id) {
		this(id, ToneFilter.ALL);
	}

	public RingToneObject(int id, int filter) {
		mID = id;
		mFilter = filter;
	}

	/** A recorded tone: its audio data and name. Its ID, -1, refers to no installed tone. */
	public RingToneObject(byte[] data, String name) {
		this(-1, ToneFilter.ALL);
		mData = data;
		mName = name;
	}

	public int getID() {
		return mID;
	}

	public int getFilterFlags() {
		return mFilter;
	}

	public void setFilterFlags(int filter) {
		mFilter = filter;
	}

	/** The recorded tone's audio data, or null for a tone by ID. */
	public byte[] getBytes() {
		return mData;
	}

	public boolean hasBytes() {
		return mData != null;
	}

	/**
	 * The recorded tone's name, or the name of the installed tone the ID refers to (null if none).
	 */
	public String getName() {
		if (mName != null || mData != null)
			return mName;
		Tone tone = Meta.getToneFromID(mID);
		return (tone == null) ? null : tone.getName();
	}

	/** True for a recorded tone, or when the ID refers to an installed tone. */
	public boolean isValid() {
		return hasBytes() || Meta.isInstalled(this);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	/** Equal when ID and filter flags, and the recorded data if any, are the same. */
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof RingToneObject))
			return false;
		RingToneObject other = (RingToneObject) o;
		return mID == other.mID && mFilter == other.mFilter && java.util.Arrays.equals(mData, other.mData);
	}

	public int hashCode() {
		return mID * 31 + mFilter;
	}

	/** Version 2 follows with a flag byte, then a recorded tone's data and name. */
	public void writeToStream(ObjectOutputStream os) throws IOException {
		os.writeInt(mID);
		os.writeInt(mFilter);
		os.writeByte((byte) (hasBytes() ? 1 : 0));
		if (hasBytes()) {
			os.writeBinary(mData);
			os.writeString(mName);
		}
	}

	public void readFromStream(ObjectInputStream is, int version) throws IOException {
		mID = is.readInt();
		mFilter = is.readInt();
		if (version >= 2 && is.readByte() != 0) {
			mData = is.readBinary();
			mName = is.readString();
		}
	}

	public int getClassID() {
		return NetworkObject.TYPE_RINGTONE_OBJECT;
	}

	public int getClassVersion() {
		return 2;
	}
}
