/*
 * Serializes primitives, length-prefixed strings and byte arrays, and whole Storable objects into
 * a wrapped OutputStream. Integers go out big-endian, and lengths use the variable-size form from
 * writeSize. writeObject has each object write its body into a second ObjectOutputStream backed by
 * an in-memory buffer. Once the body length is known, it patches a 6- or 8-byte header in front of
 * that body. The result goes to the wrapped stream in one write or, for large bodies when chunking
 * is both supported and requested, is handed to ChunkedObjectHandler and returned as a Vector.
 */
package danger.io;

import danger.system.Config;
import danger.system.ServiceCapabilities;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.instrumentation.InstrumentationManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ObjectOutputStream {
    
    
    /**
     * The 8-byte scratch buffer is reused by writeInt, writeLong and writeSize and is sized for
     * the widest value, a long.
     */
    public ObjectOutputStream(OutputStream stream) {
        mStream = stream;
        mSizeWriteBuffer = new byte[8];
    }
    
    public void close() throws IOException {
        mStream.flush();
        mStream.close();
    }
    
    public void flush() throws IOException {
        mStream.flush();
    }

    public void writeBytes(byte[] bytes) throws IOException {
        mStream.write(bytes);
    }

    public void writeBytes(byte[] bytes, int offset, int len) throws IOException {
        mStream.write(bytes, offset, len);
    }

    public void writeByte(byte x) throws IOException {
        mStream.write(x);
    }

    /**
     * Two bytes, high byte first; writeShort uses the same layout.
     */
    public void writeChar(char x) throws IOException {
        writeByte((byte)(x >>> 8));
        writeByte((byte)x);
    }

    public void writeShort(short x) throws IOException {
        writeByte((byte)(x >>> 8));
        writeByte((byte)x);
    }

    /**
     * Fills the shared scratch buffer high byte first and sends it in one write call rather than
     * four; for example 0x01020304 goes out as 01 02 03 04.
     */
    public void writeInt(int x) throws IOException {
        mSizeWriteBuffer[0] = (byte)(x >>> 24);
        mSizeWriteBuffer[1] = (byte)(x >>> 16);
        mSizeWriteBuffer[2] = (byte)(x >>> 8);
        mSizeWriteBuffer[3] = (byte)x;
        mStream.write(mSizeWriteBuffer, 0, 4);
    }

    /**
     * Same big-endian scheme as writeInt, spread over all eight buffer slots.
     */
    public void writeLong(long x) throws IOException {
        mSizeWriteBuffer[0] = (byte)(x >>> 56);
        mSizeWriteBuffer[1] = (byte)(x >>> 48);
        mSizeWriteBuffer[2] = (byte)(x >>> 40);
        mSizeWriteBuffer[3] = (byte)(x >>> 32);
        mSizeWriteBuffer[4] = (byte)(x >>> 24);
        mSizeWriteBuffer[5] = (byte)(x >>> 16);
        mSizeWriteBuffer[6] = (byte)(x >>> 8);
        mSizeWriteBuffer[7] = (byte)x;
        mStream.write(mSizeWriteBuffer, 0, 8);
    }

    /**
     * Values up to 127 take one byte; larger ones are split into 7-bit groups, collected least
     * significant first in the scratch buffer and emitted in reverse by the switch below.
     */
    void writeSize(int x) throws IOException {
        if (x < 128) {
            writeByte((byte)x);
        } else {
            // 7 bits per byte, most significant group first; the high bit marks every byte but the last
            byte[] buf = mSizeWriteBuffer;
            int i = 0;
            do {
                buf[i] = (byte)(x & 0x7F);
                if (i > 0)
                    buf[i] |= (byte)0x80;
                i++;
            } while ((x >>= 7) > 0);
                
            // Falls through from the highest filled slot down to slot 0. Example: 300 gives
            // buf[0]=0x2C and buf[1]=0x02|0x80=0x82 with i=2, so the bytes written are 0x82 then
            // 0x2C.
            switch (i) {
            case 4:
                writeByte(buf[3]);
            case 3:
                writeByte(buf[2]);
            case 2:
                writeByte(buf[1]);
            case 1:
                writeByte(buf[0]);
            }
        }
    }

    /**
     * The length prefix is the byte count, not a character count.
     */
    public void writeString(byte[] utf8bytes, int offset, int numBytes) throws IOException {
        writeSize(numBytes);
        writeBytes(utf8bytes, offset, numBytes);
    }

    /**
     * A null string is written as an empty one, which is a single zero size byte. getBytes()
     * encodes with the platform default charset, so the prefix counts encoded bytes.
     */
    public void writeString(String s) throws IOException {
        if (s == null)
            s = "";

        byte[] bytes = s.getBytes();
        writeString(bytes, 0, bytes.length);
    }

    /**
     * A null array is written as length 0 with no data, the same bytes as an empty array. The data
     * goes out one writeByte call per byte.
     */
    public void writeBinary(byte[] buf) throws IOException {
        int len = 0;
        if (buf != null)
            len = buf.length;

        writeSize(len);

        for (int i = 0; i < len; i ++)
            writeByte(buf[i]);
    }

    public void writeBinary(byte[] buf, int offset, int length) throws IOException {
        writeSize(length);
        writeBytes(buf, offset, length);
    }

    /**
     * Sequenced write with chunking allowed, using the chunk size from Settings. It returns the
     * chunk Vector only when the object was split, and null after writing it directly.
     */
    public Vector writeSequencedObject(Storable obj, int sequenceNum, boolean bigObjectChunking) throws IOException {
        return writeObject(obj, true, sequenceNum, bigObjectChunking, Settings.getBigObjectChunkSize());
    }

    /**
     * Unsequenced and unchunked, so the chunk branch is never taken here.
     */
    public void writeObject(Storable obj)
        throws IOException {
        writeObject(obj, false, 0, false, 0);
    }

    /**
     * Returns null whenever the object was written to mStream or skipped; only the chunked branch
     * returns a value.
     */
    Vector writeObject(Storable obj, boolean sequenceObject, int sequenceNum, boolean bigObjectChunking, int chunkSize)
        throws IOException {
        // A null object still produces six zero bytes, which read as an unsequenced header with
        // version 0, length 0 and class ID 0.
        if (obj == null) {
            DEBUG.p("ObjectOutputStream.writeObject was passed a null object");
            for (int i = 0; i < 6; i++)
                writeByte((byte)0);
        } else {
            int id = obj.getClassID();
            // Class ID 0 writes nothing at all, unlike the null case.
            if (id == 0)
                return null;

            // serialize into a buffer so the header can be filled in afterwards
            SpecialByteArrayOutputStream baos = new SpecialByteArrayOutputStream();
            
            // Sequenced objects carry two extra header bytes for the 16-bit sequence number.
            int numHeaderBytes = sequenceObject ? 8 : 6;
            
            // leave room for header
            for (int i=0; i < numHeaderBytes; i++)
                baos.write(0);
        
            // The nested stream appends the body after the placeholder bytes; as a separate
            // instance it has its own scratch buffer.
            ObjectOutputStream s = new ObjectOutputStream(baos);
            obj.writeToStream(s);

            int numBytes = baos.size() - numHeaderBytes;

            // now fixup the header
            int pos = 0;
            // Four bytes pack a 4-bit version, a 27-bit body length and, in the lowest bit of the
            // fourth, the sequence flag. Example: version 1 with 300 body bytes, unsequenced,
            // gives 0x10, 0x00, 0x02, 0x58; a reader recovers 2<<7 plus 0x58>>1, that is 256+44 =
            // 300.
            baos.writeAt(pos++,((obj.getClassVersion() << 4) | ((numBytes >> 23) & 0xF)));
            baos.writeAt(pos++,((numBytes >>> 15) & 0xFF));
            baos.writeAt(pos++,((numBytes >>> 7) & 0xFF));
            baos.writeAt(pos++,(((numBytes << 1) & 0xFE) | (sequenceObject ? 1 : 0)));
            
            // The sequence number, high byte first, sits between the length bytes and the class
            // ID.
            if (sequenceObject) {
                baos.writeAt(pos++,sequenceNum >>> 8);
                baos.writeAt(pos++,sequenceNum & 0xFF);
            }
            
            // write the class ID
            baos.writeAt(pos++,id >>> 8);
            baos.writeAt(pos++,id & 0xFF);
            
            // Debug trace only in internal builds with level-3 device message logging; it does not
            // change the bytes written.
            if (Config.INTERNAL && InstrumentationManager.isLoggingDeviceMessages(3)) {
                StringBuffer b = new StringBuffer(100);
                String className = obj.getClass().getName();
                int dot = className.lastIndexOf(".");
                if (dot > 0)
                    className = className.substring(dot + 1);
                b.append("OUT " + className + " (ID: " + obj.getClassID() + ", Ver: " + obj.getClassVersion() + ")\n");
                if (sequenceObject)
                    b.append(" Seq: " + sequenceNum);
                else
                    b.append(" Unsequenced");
                b.append(", Len: " + numBytes);
                if (!Service.isLoggedIn())
                    b.append("\n Not logged in");
                InstrumentationManager.logDeviceMessage(3,2,b.toString());
            }
            
            // The buffer, header included, goes to mStream in one call unless the service supports
            // chunking, the caller asked for it and the body exceeds chunkSize. In that case the
            // whole buffer is passed to ChunkedObjectHandler, and this method writes nothing to
            // mStream itself.
            if (!ServiceCapabilities.getBigObjectChunking() || !bigObjectChunking || numBytes <= chunkSize) {
                baos.writeTo(mStream);
            } else {
                return ChunkedObjectHandler.chunkupObject(obj,baos.toByteArray(),sequenceNum,chunkSize);
            }
        }
        
        return null;
    }

    OutputStream mStream;
    
    byte[] mSizeWriteBuffer; 
}
