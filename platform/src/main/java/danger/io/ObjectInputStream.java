package danger.io;

import danger.system.Config;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * ObjectInputStream is a class for reading Storable objects from an InputStream
 */

public class ObjectInputStream {
    protected InputStream mStream;
    short mLastSequenceReceived;
    boolean mGotSequenceNumberFromService;
    int mFlatBodyLength;
    int mLastValidClassID;
    int mLastValidVersion;
    int mParsingObjectCount;
    boolean mUseChunkedInput;
    ObjectInputStreamHeader mHeaderRec;
    boolean mPacketTracing;
    static final boolean DEBUG_STREAM_PROGRESS = true;

    /*
     * Returns the length in bytes of the body of the most-recently-read object
     *
     * @return the body length in bytes
     */
    
    public int flatBodyLength() { 
        return mFlatBodyLength;
    }

    /**
     * Fills a byte array with a sequence of bytes from the stream. If N bytes
     * cannot be read before an end-of-stream is encountered, <code>IOException</code> is
     * thrown
     *
     * @param bytes	a byte array to store the bytes in
     */
    public void readBytes(byte[] bytes) throws IOException { 
        for (int totalRead = 0; totalRead < bytes.length; ) {
            int got = mStream.read(bytes, totalRead, bytes.length - totalRead);
            if (got < 0) throw new IOException("End of Stream");
            totalRead += got;
        }
    }

    /**
     * Fills a byte array with a sequence of bytes from the stream. If N bytes
     * cannot be read before an end-of-stream is encountered, <code>IOException</code> is
     * thrown
     * 
     * @param bytes	a byte array to store the bytes in
     * @param offset	the number of bytes before the sequence begins
     * @param len	the length of the sequence
     */

    public void readBytes(byte[] bytes, int offset, int len) throws IOException { 
        for (int totalRead = 0; totalRead < len; ) {
            int got = mStream.read(bytes, offset + totalRead, len - totalRead);
            if (got < 0) {
		throw new IOException("End of Stream"); 
	    }
            totalRead += got;
        }
    }
        
    /**
     * Reads a byte from the stream. Throws <code>IOException</code> if
     * successful read could not be completed
     */

    public byte readByte() throws IOException {
        return (byte)readOctet();
    }

    /**
     * Reads a 16-bit character from the stream. A 16-bit character consists
     * of two bytes which are interpreted in big-endian order
     */

    public char readChar() throws IOException {
        int ch = readOctet() << 8;
        ch |= readOctet();
        return (char)ch;
    }
        
    /**
     * Reads a 16-bit integer from the stream. A 16-bit integer consists
     * of two bytes which are interpreted in big-endian order. The integer
     * is signed
     */

    public short readShort() throws IOException {
	int sh = 0;
        sh = readOctet() << 8;
        sh |= readOctet();
        return (short)sh;
    }

    /**
     * Reads a 32-bit integer from the stream. A 32-bit integer consists
     * of four bytes which are interpreted in big-endian order. The integer
     * is signed
     */

    public int readInt() throws IOException {
	int i = 0;
        i = readOctet() << 24;
        i |= readOctet() << 16;
        i |= readOctet() << 8;
        i |= readOctet();
        return i;
    }
        
    /**
     * Reads a 64-bit integer from the stream. A 64-bit integer consists
     * of eight bytes which are interpreted in big-endian order. The integer
     * is signed
     */

    public long readLong() throws IOException {
	long i = 0L;
        i = (long) readOctet() << 56;
        i |= (long) readOctet() << 48;
        i |= (long) readOctet() << 40;
        i |= (long) readOctet() << 32;
        i |= (long) readOctet() << 24;
        i |= (long) readOctet() << 16;
        i |= (long) readOctet() << 8;
        i |= (long) readOctet();
        return i;
    }

    /**
     * Reads a length header from the stream. A length header is a
     * series of bytes; a byte may have its high bit set, meaning that
     * the next byte is also part of the length header; otherwise it
     * is the last byte in the length header.
     */

    public int readLengthHeader() throws IOException {
        int length = 0;
        int n;
        
        do { 
            n = readOctet();
            if ((length & 0xFF000000) != 0) {
                throw new IOException("Length header out of range");
            }
            length = (length << 7) | (n & 0x7F);
        } while ((n & 0x80) != 0);
        return length;
    }

    /**
     * Reads an array of bytes from the stream. The byte sequence
     * is preceded by a length header, which is specified in the
     * class description
     */

    public byte[] readBinary() throws IOException { 
        int length = readLengthHeader();

        if (length == 0) {
            return new byte[0];
        }
        else {
            byte[] b = new byte[length];
            readBytes(b, 0, length);
            return b;
        }
    }

    /**
     * Reads a string from the stream. The string is transferred
     * as a length followed by the characters; the length is specified
     * in the class description
     */

    public String readString() throws IOException {
        int length = readLengthHeader();

        if (length == 0) {
            return "";
        }
        else {
            byte[] b = getArrayBuffer(length);
            readBytes(b, 0, length);
            return new String(b, 0, length);
        }
    }

    /**
     * Returns the sequence number received in the last read operation;
     * if none has been received yet, throws <code>DropBoxException</code>
     */

    public short getLastSequenceReceived() throws DropBoxException { 
        if (!mGotSequenceNumberFromService) {
            throw new DropBoxException("");
        }
        else {
            return mLastSequenceReceived;
	}
    }

    /** 
     * Returns true if the stream is in the middle of reading an object.
     */
     
    public boolean currentlyParsingObject() { 
        return mParsingObjectCount > 0 ? true : false;
    }

    protected String getObjectName(int classID) { 
        return NetworkObject.getName(classID);
    }
    
    protected Storable makeObject(int classID) { 
        return NetworkObject.makeObject(classID);
    }
    
    protected int getObjectFlags(int classID) { 
        return NetworkObject.getFlags(classID);
    }
    
    protected void dispatchStream(ProgressiveInputStream in) { 
        NetworkObject.dispatch(in);
    }
    
    /** Reads the body of an object whose flags request stream dispatch into a ProgressiveInputStream. */
    
    protected void readProgressiveStream(int classID, int objectVersion, int objectFlags, int flatBodyLength) 
	throws IOException 
    {
	DEBUG.p("OIS.ReadProgressive: flatBodyLength=" + flatBodyLength);

        ProgressiveInputStream pIn = new ProgressiveInputStream(flatBodyLength);
        boolean streamable = NetworkObject.getIsStreamable(objectFlags);
        int size = 0;
	int total = pIn.getSize();

        pIn.setDataType(classID);
        pIn.setDataVersion(objectVersion);

        if (streamable) { 
            dispatchStream(pIn);
        }

	try {

	    while (size != -1) { 

		int amountWritten = pIn.getWriteOffset();
		int offset = amountWritten;

		if (Config.SIMULATOR()) { 

		    // in the simulator, read in slow chunks of at most 512 bytes

		    try {
			Thread.sleep(100);
		    }
		    catch (InterruptedException intx) {}
		
		    size = total - amountWritten;

		    if (size > 512) { 
			size = 512;
		    }
		}
		else { 
		    size = total - amountWritten;
		}
        
		size = mStream.read(pIn.getBytes(),
				    offset,
				    size);
        
		if (size < 0) throw new IOException("End of Stream");
        
		amountWritten += size;    
		pIn.setWriteOffset(amountWritten);
        
		if (amountWritten < total) {
		    continue;
		}
		else { 
		    break; // finished
		}
	    }

	    if (!streamable) { 
		dispatchStream(pIn);
	    }

	}
	catch (IOException ex) { 

            NETDEBUG.p("+---+ ReadProgressiveStream: caught " + ex, 1);

            NETDEBUG.p("      set ProgressiveInputStream truncated");

	    pIn.setIsTruncated(true);
	    throw ex;
	}
    }

    protected Storable doReadObject(int classID, int objectVersion, int flatBodyLength, boolean hasSequence, short lastSeqRec)
	throws IOException {

	Storable object = makeObject(classID);
	ChunkInputStream chunk;
	
	if (mUseChunkedInput) { 
	    chunk = new ChunkInputStream(mStream, flatBodyLength, classID);
	    chunk.enablePacketTracing(mPacketTracing);
	}
	else {	    
	    chunk = null;
	}

	if (object != null) { 
	    
	    mLastValidClassID = classID;
	    mFlatBodyLength = flatBodyLength;
	    mLastValidVersion = objectVersion;     

	    if (mUseChunkedInput) { 

		try {
			
		    ObjectInputStream stream = new ObjectInputStream(chunk);
		    stream.mFlatBodyLength = flatBodyLength;		

		    object.readFromStream(stream, objectVersion);
		    chunk.check();
		}
		catch (SizeMismatchException sz) { 
		    if (hasSequence) {
			mLastSequenceReceived = lastSeqRec;
			if (!mGotSequenceNumberFromService) {
			    mGotSequenceNumberFromService = true;
			}
		    }
		    NETDEBUG.p("+---+ ReadObject SizeMismatchException: " + sz, 1);
		    throw sz;
		}
		catch (ObjectFormatException obj) { 
		    NETDEBUG.p("+---+ ReadObject ObjectFormatException: " + obj.getMessage(), 1);
		    obj.printStackTrace();
		    chunk.recover();
		}
		catch (IOException io) { 
		    NETDEBUG.p("+---+ ReadObject IOException: " + io, 1);
		    throw io;
		}
	    }
	    else {

		// Counts what the object reads, so that after a format error the rest of its body
		// can be skipped.
		chunk = new ChunkInputStream(mStream, flatBodyLength, classID);
		try { 

		    ObjectInputStream stream = new ObjectInputStream(chunk);
		    stream.mFlatBodyLength = flatBodyLength;		
		    object.readFromStream(stream, objectVersion);
		}
		catch (ObjectFormatException ofe) { 
		    NETDEBUG.p("ObjectFormatException " + ofe.getMessage() +
			       " unflattening " + object,
			       1);
		    chunk.recover();
		}
	    }
	}
	else {
	    if (mUseChunkedInput) { 
		NETDEBUG.p("+---+ ReadObject: object was null, resyncing stream", 1);
		chunk.check();
	    }
	    else {
		long remaining = flatBodyLength;
		while (remaining > 0) {
		    long n = mStream.skip(remaining);
		    if (n <= 0) {
			readOctet();
			n = 1;
		    }
		    remaining -= n;
		}
	    }
	}

	return object;
    }

    void readHeader(ObjectInputStreamHeader headerRec) throws IOException {
        short lastSeqRec = 0;
        boolean hasSequence = false;

        // header layout: 4 bits version, 27 bits body length, 1 bit "has sequence",
        // then an optional 16-bit sequence number and a 16-bit class ID
        int first = (readOctet());
        int second = (readOctet());
        int third = (readOctet());
        int fourth = (readOctet());
        int objectVersion = ((first >>> 4) & 0xf);
	int flatBodyLength = (((first & 0xf) << 23) | ((second << 15) | (third << 7) | ((fourth & 0xfe) >>> 1)));

	try {
	    if ((fourth & 1) != 0) {
		hasSequence = true;
		lastSeqRec = (short)(readOctet() << 8);
		lastSeqRec |= (short)(readOctet());
	    }

	    int classID = readOctet() << 8;
	    classID |= readOctet();

	    headerRec.setObjectVersion(objectVersion);
	    headerRec.setFlatBodyLength(flatBodyLength);
	    headerRec.setClassID(classID);
	    headerRec.setSequenceID(lastSeqRec);
	    headerRec.setHasSequence(hasSequence);
	}
	catch (IOException ex) { 
	    NETDEBUG.p("(ois)   readHeader() caught " + ex);
	    throw ex;
	}
    }

    /**
     * Reads the header of an object from the stream without
     * reading the body
     */

     public void readHeader() throws IOException { 
         readHeader(mHeaderRec);
     }

    /**
     * Reads an object from the stream
     */

    public Storable readObject() throws IOException { 
	return readObject(false);
    }

    Storable readObject(boolean returnSequenceStorable) throws IOException {
        
	readHeader(mHeaderRec);

	int classID = mHeaderRec.getClassID();
	int objectVersion = mHeaderRec.getObjectVersion();
	int flatBodyLength = mHeaderRec.getFlatBodyLength();
	boolean hasSequence = mHeaderRec.getHasSequence();
	short lastSeqRec = mHeaderRec.getSequenceID();
	
        if (mPacketTracing) {
            NETDEBUG.p("(ois) got object header:");
            NETDEBUG.p("(ois)   version " + mHeaderRec.getObjectVersion());
            NETDEBUG.p("(ois)   body length " + mHeaderRec.getFlatBodyLength());

	    if (hasSequence) {
		int sequence = (lastSeqRec & 0xffff);
		NETDEBUG.p("(ois)   sequence " + sequence);
	    }

	    NETDEBUG.p("(ois)   class ID " + classID + ": " + getObjectName(classID));
	}

	try { 
	    mParsingObjectCount++;

	    Storable object = null;
	    int objectFlags = getObjectFlags(classID);

	    if (NetworkObject.getDispatchStream(objectFlags)) { 
		readProgressiveStream(classID, objectVersion, objectFlags, flatBodyLength);
	    }
	    else { 
		object = doReadObject(classID, objectVersion, flatBodyLength, hasSequence, lastSeqRec);
	    }

	    if (hasSequence) {
		mLastSequenceReceived = lastSeqRec;
		if (!mGotSequenceNumberFromService) {
		    mGotSequenceNumberFromService = true;
	    	}
		if (object != null  &&  returnSequenceStorable) {
			Storable objectTmp = object;
			object = new SequencedStorable(objectTmp, lastSeqRec);
		}
	    }

	    mParsingObjectCount--;
	    return object;
	}
	catch (IOException ex) { 
	    mParsingObjectCount = 0;	    
	    throw ex;
	}
    }

    private final int readOctet() throws IOException {
        int result = mStream.read();
        if (result < 0) throw new IOException("End of stream");
        return result;
    }

    public final void enablePacketTracing(boolean inEnable) {
        mPacketTracing = inEnable;
    }

    public final void setSanityCheckStream(boolean flag) {
        mUseChunkedInput = flag;
    }

    public void dumpLastObjectInfo() { 

        if (mLastValidClassID == -1) return;

        NETDEBUG.p("+-----  Last Valid Object  -----+");
        NETDEBUG.p("Type:    '" + getObjectName(mLastValidClassID) + '\'');
        NETDEBUG.p("Length:  " + mFlatBodyLength);
        NETDEBUG.p("Version: " + mLastValidVersion);
        NETDEBUG.p("");
    }

    protected byte[] mArrayBuffer;
    protected WeakReference mLastArrayRef;
    
    private final void updateArrayRef(int inLength) { 
	mArrayBuffer = new byte[inLength];
	mLastArrayRef = new WeakReference(mArrayBuffer);
    }
	
    private final byte[] getArrayBuffer(int inLength) { 	
	byte[] b = (byte[])mLastArrayRef.get();
	if ((b == null) ||
	    (b != null && b.length < inLength)) { 
	    updateArrayRef(inLength);
	    b = (byte[])mLastArrayRef.get();
	}
	return b;
    }

    // initialize and reset data structures

    private final void initialize() {
        mLastValidClassID = -1;
	mLastArrayRef = new WeakReference(null);
    }
    
    public ObjectInputStream(InputStream s) {
        initialize();
        mStream = s;
        mHeaderRec = new ObjectInputStreamHeader();
    }
}
