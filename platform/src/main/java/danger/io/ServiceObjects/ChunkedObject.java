/*
 * Holds one piece of a larger Storable's serialized bytes, labelled with an id, the inner object's
 * class ID, its part number and the total part count. writeToStream emits the id, the three shorts
 * and only the chosen payload slice; readFromStream fills the same fields in that same order.
 * getMaxOverheadSize lets a caller work out how many bytes the non-payload fields add, so it can
 * size each slice. mObject is set only through set or the constructor, and it is never written to
 * or read from a stream.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * ChunkedObject is used to “chunk” another Storable into pieces.
 * <p><b>This class is for internal use.</b>
 */
public class ChunkedObject implements Storable {
	/**
	 * Local reference to the whole object being chunked; it is not part of the wire format.
	 */
	Storable mObject;
	String mID;
	short mPartNum;
	short mTotalParts;
	short mClassID;
	byte[] mPayload;
	/**
	 * Start of this chunk's slice within mPayload; the slice runs for mPayloadLength bytes, so the
	 * array may be shared by several chunks.
	 */
	int mPayloadOffset;
	int mPayloadLength;
	
	public void set(
			Storable object, String id, short classID, short partNum, short totalParts,
			byte[] payload, int offset, int length)
	{
		mObject = object;
		mID = id;
		mClassID = classID;
		mPartNum = partNum;
		mTotalParts = totalParts;
		mPayload = payload;
		mPayloadOffset = offset;
		mPayloadLength = length;
	}	
	
	public Storable getObject() { return mObject; }
	public String getID() { return mID; }
	public short getObjectClassID() { return mClassID; }
	public short getPartNumber() { return mPartNum; }
	public short getTotalParts() { return mTotalParts; }
	
	public byte[] getPayload() { return mPayload; }
	public int getPayloadOffset() { return mPayloadOffset; }
	public int getPayloadLength() { return mPayloadLength; }
	
	
	/**
	 * Counts one unit per char of id for its text. For example, id "abc" gives 4 + 3 + 6 + 4 = 17,
	 * and a null id gives 10.
	 */
	public static int getMaxOverheadSize(String id)
	{
	    int result = 0;
	    if( null != id ) {
	        result += 4; // string prefix
	        result += id.length();
	    }
	    
	    result += 2 + 2 + 2; // short: classID, partNum, totalParts
        result += 4; // binary prefix
	    
	    return result;
	}
	
	
	// Storable ----------------------------------------------------------------------------------

	@Override
	public void writeToStream(ObjectOutputStream s) throws IOException
	{
		s.writeString(mID);
		s.writeShort(mClassID);
		s.writeShort(mPartNum);
		s.writeShort(mTotalParts);
		// Only the bytes from mPayloadOffset up to mPayloadOffset + mPayloadLength go out, not the
		// whole array.
		s.writeBinary(mPayload, mPayloadOffset, mPayloadLength);
	}

	@Override
	public void readFromStream(ObjectInputStream s, int version) throws IOException
	{
		// The read order must match the order used in writeToStream exactly, or every later field
		// is misread.
		mID = s.readString();
		mClassID = s.readShort();
		mPartNum = s.readShort();
		mTotalParts = s.readShort();
		mPayload = s.readBinary();
		// The array that is read holds just this chunk, so the slice becomes the whole array
		// starting at offset 0.
		mPayloadOffset = 0;
		mPayloadLength = mPayload.length;
	}

	@Override
	public int getClassID() { return NetworkObject.TYPE_CHUNKED_OBJECT; }
	
	@Override
	public int getClassVersion() { return 0; }

	
	//-----------------------------------------------------------------------------------------------
	/**
	 * Generates a string that labels a chunk.  Useful for debugging.
	 * <p><b>This method is for internal use.</b>
	 */
	public String toString()
	{
	    StringBuffer buf = new StringBuffer();
	    buf.append("id=");
	    buf.append(mID);
	    buf.append(", classID=");
	    buf.append(mClassID);
	    buf.append(", part=");
	    buf.append(mPartNum);
	    buf.append(", total=");
	    buf.append(mTotalParts);
	    buf.append(", offset=");
	    buf.append(mPayloadOffset);
	    buf.append(", length=");
	    buf.append(mPayloadLength);
	    
	    return buf.toString();
	}
	
	/**
	 * Leaves every field at its default (null or 0) so the object can be filled by readFromStream.
	 */
	public ChunkedObject()
	{
	}
	public ChunkedObject(
			Storable object, String id, short classID, short partNum, short totalParts,
			byte[] payload, int offset, int length)
	{
		this.set(object, id, classID, partNum, totalParts, payload, offset, length);
	}
}
