package danger.audio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A Tone's audio data together with its settings, in a form that can be stored as bytes
 * (toByteArray) and read back (ToneRecordStore(byte[])).
 * <p>Stored form, big-endian (DataOutputStream): int version (1), int sub type, int resource ID,
 * int class, int priority, int filter, int volume, boolean looped, int tempo, int transpose, int
 * origin, int route, int rights, then name, group name and product ID (each a boolean "present"
 * followed by modified UTF-8), then int data length and the audio data.</p>
 */
public class ToneRecordStore {

	/**
	 * Fetches a record when it is needed, so a Tone can leave its audio data in storage.
	 */
	public interface Getter {
		ToneRecordStore get();
	}

	private static final int VERSION = 1;

	private byte[] mAudioData;
	private int mSubType;
	private String mName;
	private String mGroupName;
	private String mProductID;
	private int mResourceID;
	private int mToneClass;
	private int mPriority;
	private int mFilter;
	private int mVolume;
	private boolean mLooped;
	private int mTempo;
	private int mTranspose;
	private int mOrigin;
	private int mRoute;
	private int mRights;

	/** A record of the audio data, of the given Format.Type, with default settings. */
	public ToneRecordStore(byte[] audioData, int subType) {
		mAudioData = audioData;
		mSubType = subType;
	}

	/**
	 * Reads a record from its stored form. Bytes that are not a record give a record without
	 * audio data.
	 */
	public ToneRecordStore(byte[] stored) {
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
			if (in.readInt() != VERSION)
				return;
			mSubType = in.readInt();
			mResourceID = in.readInt();
			mToneClass = in.readInt();
			mPriority = in.readInt();
			mFilter = in.readInt();
			mVolume = in.readInt();
			mLooped = in.readBoolean();
			mTempo = in.readInt();
			mTranspose = in.readInt();
			mOrigin = in.readInt();
			mRoute = in.readInt();
			mRights = in.readInt();
			mName = readString(in);
			mGroupName = readString(in);
			mProductID = readString(in);
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			mAudioData = data;
		} catch (IOException e) {
			System.out.println("AUDIO:ToneRecordStore bad stored record: " + e);
		} catch (RuntimeException e) {
			System.out.println("AUDIO:ToneRecordStore bad stored record: " + e);
		}
	}

	public byte[] toByteArray() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(VERSION);
			out.writeInt(mSubType);
			out.writeInt(mResourceID);
			out.writeInt(mToneClass);
			out.writeInt(mPriority);
			out.writeInt(mFilter);
			out.writeInt(mVolume);
			out.writeBoolean(mLooped);
			out.writeInt(mTempo);
			out.writeInt(mTranspose);
			out.writeInt(mOrigin);
			out.writeInt(mRoute);
			out.writeInt(mRights);
			writeString(out, mName);
			writeString(out, mGroupName);
			writeString(out, mProductID);
			byte[] data = (mAudioData == null) ? new byte[0] : mAudioData;
			out.writeInt(data.length);
			out.write(data);
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			// writing to memory does not fail
			throw new IllegalStateException(e.getMessage());
		}
	}

	private static String readString(DataInputStream in) throws IOException {
		return in.readBoolean() ? in.readUTF() : null;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		out.writeBoolean(s != null);
		if (s != null)
			out.writeUTF(s);
	}

	/**
	 * A Tone holding this record's audio data and settings, or null if the record has no data.
	 */
	public Tone createTone() {
		if (mAudioData == null || mAudioData.length == 0)
			return null;
		Tone tone = new Tone(mAudioData, mResourceID, false, mLooped, mPriority, mVolume, mFilter,
				mToneClass, mName, mGroupName);
		applySettings(tone);
		return tone;
	}

	/**
	 * A Tone with the settings of the getter's record that fetches its audio data through the
	 * getter when needed, or null if there is no record.
	 */
	public static Tone createTone(Getter getter) {
		ToneRecordStore record = getter.get();
		if (record == null || record.mAudioData == null || record.mAudioData.length == 0)
			return null;
		Tone tone = new Tone(getter, record.mResourceID, false, record.mLooped, record.mPriority,
				record.mVolume, record.mFilter, record.mToneClass, record.mName, record.mGroupName);
		record.applySettings(tone);
		return tone;
	}

	private void applySettings(Tone tone) {
		tone.setTempo(mTempo);
		tone.setTranspose(mTranspose);
		tone.setProductID(mProductID);
		tone.setOrigin(mOrigin);
		tone.setRoute(mRoute);
		tone.setRights(mRights);
	}

	public byte[] getAudioData() {
		return mAudioData;
	}

	public int getAudioDataSize() {
		return (mAudioData == null) ? 0 : mAudioData.length;
	}

	public int getToneResourceID() {
		return mResourceID;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setGroupName(String groupName) {
		mGroupName = groupName;
	}

	public void setToneClass(int toneClass) {
		mToneClass = toneClass;
	}

	public void setToneResourceID(int resourceID) {
		mResourceID = resourceID;
	}

	public void setTonePriority(int priority) {
		mPriority = priority;
	}

	public void setToneFilter(int filter) {
		mFilter = filter;
	}

	public void setToneVolume(int volume) {
		mVolume = volume;
	}

	public void setToneLooped(boolean looped) {
		mLooped = looped;
	}

	public void setToneTempo(int tempo) {
		mTempo = tempo;
	}

	public void setToneTranspose(int transpose) {
		mTranspose = transpose;
	}

	public void setProductID(String productID) {
		mProductID = productID;
	}

	public void setToneOrigin(int origin) {
		mOrigin = origin;
	}

	public void setToneRoute(int route) {
		mRoute = route;
	}

	public void setToneRights(int rights) {
		mRights = rights;
	}
}
