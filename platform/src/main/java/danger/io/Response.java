/*
 * Holds a request's sequence number, the request and its responses, and serializes them. On the
 * stream this is a 16-bit sequence, a 16-bit count, then each response as an object frame.
 * mRequest is neither written nor read.
 */
package danger.io;

import java.io.IOException;

///
/// <BR>A class that encapsulates a response to a Request
///
public class Response implements Storable {
    public short          mRequestSequence;
    public Storable       mRequest;
    public Storable[]     mResponses;

    void setRequest(Storable in) {
      mRequest = in;
    }

    void setRequestSequence(short in) {
    	mRequestSequence = in;
    }
    
    void setReponse(Storable out[]) {
      mResponses = out;
    }

//
// Write the data to the stream
//
    public void writeToStream(ObjectOutputStream os)
        throws IOException {
        // These are shorts, so the loop relies on the count fitting in 16 bits.
        short i, size;
	
        os.writeShort(mRequestSequence);

        if (mResponses != null) {
            size = (short)mResponses.length;
            os.writeShort(size);
            for (i = 0; i < size; i++) {
                os.writeObject(mResponses[i]);
            }
        } else {
	    // A null array is written as count zero, so a reader rebuilds an empty array, not null.
	    os.writeShort((short)0);
	}
    }

    public void readFromStream(ObjectInputStream is, int version)
        throws IOException {

	mRequestSequence = is.readShort();

        int size = (int)is.readShort();
        // readShort is signed, so a count past 32767 arrives negative and is rejected before the
        // array is allocated.
        if (size < 0) {
            throw new IOException("Response: invalid response count " + size);
        }
        mResponses = new Storable[size];
        for (int i = 0; i < size; i++) {
            mResponses[i] = is.readObject();
        }   
        
    }


    /**
     * Reads only the leading sequence short into the same field readFromStream fills, leaving the
     * stream at the count.
     */
    short peekRequestSequence(ObjectInputStream is, int version) throws IOException {
	 mRequestSequence = is.readShort();
	 return mRequestSequence;
    }

    public int getClassID() {
	return NetworkObject.TYPE_RESPONSE;
    }

    public int getClassVersion() {
        return 1;
    }

}
