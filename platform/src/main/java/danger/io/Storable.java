package danger.io;

import java.io.IOException;

/**
 * An object that ObjectOutputStream can write and ObjectInputStream can read back. Implementations
 * have a public no-argument constructor, so that NetworkObject.makeObject can create them from
 * their class ID before readFromStream fills them in.
 *
 * @see danger.io.ObjectOutputStream
 * @see danger.io.ObjectInputStream
 */
public interface Storable {

    /**
     * Writes the body of this object, without the frame header.
     */
    public void writeToStream(ObjectOutputStream os) throws IOException;

    /**
     * Reads the body written by writeToStream; version is the class version found in the frame
     * header.
     */
    public void readFromStream(ObjectInputStream is, int version) throws IOException;

    /**
     * The network class ID (see NetworkObject.TYPE_*). An ID of 0 is never written.
     */
    public int getClassID();

    /**
     * The class version written in the frame header; only the low 4 bits are kept.
     */
    public int getClassVersion();
}
