package danger.io;

import danger.system.ServiceCapabilities;
import danger.system.Settings;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

///
/// <BR>A Danger-specific version of ObjectOutputStream
///
/// @see danger.io.ObjectInputStream
/// @see danger.io.Storable
///
/// <p>As the name suggests, ObjectOutputStream is very similar to
/// Java's ObjectOutputStream.  It writes primitive values and
/// serialized Danger Storable objects to an underlying OutputStream,
/// in the format that ObjectInputStream reads.
///
/// <p>A Storable implements an empty constructor and implements the following
/// methods:
/// <pre>
/// getClassID();
/// getClassVersion();
/// writeToStream();
/// readFromStream();
/// </pre>
///
public class ObjectOutputStream {

//
// An OutputStream must be passed in for ObjectOutputStream to use.
//
  public ObjectOutputStream(OutputStream os) {
    // The scratch buffer is shared by writeInt, writeLong and writeSize, so calls on one instance
    // must not interleave.
    mStream = os;
    mSizeWriteBuffer = new byte[8];
  }

//
// Flush the underlying stream.
//
  public void flush() throws IOException {
    mStream.flush();
  }

  public void close() throws IOException {
    // Flushing before closing pushes any buffered bytes out through the underlying stream before
    // it goes away.
    mStream.flush();
    mStream.close();
  }


// multibyte integers are big-endian
// short 2 bytes
// int 4 bytes
// long 8 bytes
// arrays are emitted as total size, followed by elements (as objects
// if required by the datatype) as [length] [e0] [e1] .... [length] [e0]
// strings are emitted the same as byte arrays.


//
// Write an array of bytes to the output stream.
//
  public void writeBytes(byte[] data) throws IOException {
    mStream.write(data);
  }

//
// Write a segment of an array of bytes to the output stream.
//
  public void writeBytes(byte[] data, int off, int len) throws IOException {
    mStream.write(data, off, len);
  }

//
// Write a byte to the output stream.
//
  public void writeByte(byte b) throws IOException {
    mStream.write(b);
  }


//
// Write a 16 bit character to the output stream.
//
  public void writeChar(char v) throws IOException {
    // Chars and shorts are written high byte first, so 0x1234 becomes 0x12 then 0x34.
    writeByte((byte)(v >> 8));
    writeByte((byte)v);
  }

//
// Write a 16 bit short to the output stream.
//
  public void writeShort(short v) throws IOException {
    writeByte((byte)(v >> 8));
    writeByte((byte)v);
  }

// Write a 32 bit int to the output stream.
//
  public void writeInt(int v) throws IOException {
    mSizeWriteBuffer[0] = (byte)(v>>24);
    mSizeWriteBuffer[1] = (byte)(v>>16);
    mSizeWriteBuffer[2] = (byte)(v>>8);
    mSizeWriteBuffer[3] = (byte)v;
    mStream.write(mSizeWriteBuffer, 0, 4);
  }

 //
// Write a 64 bit long to the output stream.
//
  public void writeLong(long v) throws IOException {
    mSizeWriteBuffer[0] = (byte)(v>>56);
    mSizeWriteBuffer[1] = (byte)(v>>48);
    mSizeWriteBuffer[2] = (byte)(v>>40);
    mSizeWriteBuffer[3] = (byte)(v>>32);
    mSizeWriteBuffer[4] = (byte)(v>>24);
    mSizeWriteBuffer[5] = (byte)(v>>16);
    mSizeWriteBuffer[6] = (byte)(v>>8);
    mSizeWriteBuffer[7] = (byte)v;
    mStream.write(mSizeWriteBuffer, 0, 8);
  }


  
//
// Write a variable sized size descriptor used by arrays to the output stream.
//
  void writeSize(int v) throws IOException {
    // Sizes below 128 take one byte with the high bit clear.
    if (v < 128) {
      writeByte((byte)v);
      return;
    }

    int i = 0;
    byte[] to_write = mSizeWriteBuffer;
    do {
      // Seven bits per byte, least significant group first; every group but the first gets 0x80 as
      // a continuation mark.
      to_write[i] = (byte)(v & 0x7F); 
      if (i > 0) 
        to_write[i] |= 0x80; 
      i += 1; 
      v >>= 7; 
    } while (v > 0);

    // The cases fall through on purpose, so the groups go out most significant first. For example,
    // 300 becomes 0x82 0x2C.
    switch(i) {
      case 4:   
        writeByte(to_write[3]);
      case 3:   
        writeByte(to_write[2]);        
      case 2:
        writeByte(to_write[1]);
      case 1:
        writeByte(to_write[0]);
    }
  }

//
// Write a string of UTF8 characters to the output stream.
//
  public void writeString(byte[] data, int offset, int length) 
  throws IOException {
    // The size counts bytes, not characters.
    writeSize(length);
    writeBytes(data, offset, length);
  }

//
// Write a string to the output stream.  A null string is written as empty.
//
  public void writeString(String str) throws IOException {
    byte[] data;
    if (str == null) {
      str = "";
    }

    // This uses the platform default charset, so the byte count can differ from str.length().
    data = str.getBytes();
    writeString(data, 0, data.length);
  }

//
// Write data without regard to endianness to the output stream.  Mainly
// used by internal code.
//
  public void writeBinary(byte[] data) throws IOException {
    // A null array is written as size 0 with no bytes after it.
    int len = (data == null) ? 0 : data.length;
    
    writeSize(len);
    for(int i = 0 ; i < len ; i += 1) {
      writeByte(data[i]);
    }
  }

//
// Write 'len' bytes of data without regard to endianness to the output 
// stream.  Mainly used by internal code.
//
  public void writeBinary(byte[] data, int offset, int len) throws IOException {
    writeSize(len);
    writeBytes(data, offset, len);
  }


//
// Write a sequence numbered object to the stream.  This method is 
// not expected to be used by client code.
//
  public Vector writeSequencedObject(Storable object, int sequenceNo,
                                     boolean chunk)
  throws IOException {
    // Sequenced objects may be split into chunks of at most the configured big-object chunk size.
    return writeObject(object, true, sequenceNo, chunk,
                       Settings.getBigObjectChunkSize());
  }


//
// Write an object to the stream.
//
  public void writeObject(Storable object) throws IOException {
    writeObject(object, false, 0, false, 0);
  }


//
// Each object is written as a frame header followed by its body:
//
//    4 bytes: class version (high 4 bits), body length, and in the
//             lowest bit a flag telling whether the object is sequenced
//    2 bytes: sequence number (sequenced objects only)
//    2 bytes: class ID
//
// Objects with a class ID of zero are not written.  When chunking is
// allowed and supported, bodies larger than maxStrandSize are split up
// and the chunks are returned instead of being written.
//
  Vector writeObject(Storable object, boolean sequencedObject, int sequenceNo,
                     boolean mightChunk, int maxStrandSize) 
  throws IOException {

    Vector out = null; /// assume no chunking
    int classID, fixupIndex;

    // Six zero bytes look like an unsequenced header with length 0 and class ID 0, so the reader
    // stays aligned.
    if (object == null) {
      danger.util.DEBUG.p("ObjectOutputStream.writeObject was passed a null object");
      // pretend to write an Object
      for(int i = 0; i < 6; i += 1) {
        writeByte((byte)0);
      }
      return null;
    }

    classID = object.getClassID();
    // Class ID 0 writes nothing at all, not even a header, and returns null.
    if (classID == 0) {
      return out;    /// nothing is written for class ID zero
    }

    // The body goes into a memory buffer first, because its length must be in the header that
    // comes before it.
    SpecialByteArrayOutputStream bundle = new SpecialByteArrayOutputStream();

    // leave room in bundle for the frame header
    for (int i = 0; i < (sequencedObject ? 8 : 6) ; i+=1) {
      bundle.write(0); 
    }
    object.writeToStream(new ObjectOutputStream(bundle));

    // Jump back in and fill in the header
    int body_length = bundle.size() - (sequencedObject ? 8 : 6);
    fixupIndex = 0;
    // The length takes 27 bits, spread as bits 23-26, 15-22, 7-14 and 0-6. For example, a body of
    // 300 gives length bytes 0x00 0x00 0x02 0x58, plus the sequenced flag in bit 0.
    bundle.writeAt(fixupIndex++, (object.getClassVersion() << 4)
                   | ((body_length >> 23) & 0x0F));
    bundle.writeAt(fixupIndex++, ((body_length >>> 15) & 0xFF));
    bundle.writeAt(fixupIndex++, ((body_length >>> 7) & 0xFF));
    bundle.writeAt(fixupIndex++, (body_length << 1) & 0xFE 
                   | (sequencedObject ? 1 : 0));  // low-bit of length is sequenced flag

    if(sequencedObject) {
      bundle.writeAt(fixupIndex++, sequenceNo >>> 8);
      bundle.writeAt(fixupIndex++, sequenceNo & 0xFF);
    }

    bundle.writeAt(fixupIndex++, classID >>> 8);
    bundle.writeAt(fixupIndex++, classID & 0xFF); 

    // by now the bundle should look like the frame of an object 
    // to a server decoder
    
    /// does the server know about chunking, and are we willing
    /// to do it for this this object?
    if (!ServiceCapabilities.getBigObjectChunking() || !mightChunk) {
      // Without chunking the framed object goes to the stream, and the method returns null.
      bundle.writeTo(mStream);
    } else {
      // this object is eligible for chunking
      // if the body_length is too small to warrent chunking,
      // just send it
      if (body_length <= maxStrandSize) {
        bundle.writeTo(mStream);
      } else {
        // When chunked, nothing is written here; the caller gets the chunks and must send them
        // itself.
        out =
            ChunkedObjectHandler.chunkupObject(object,
                                               bundle.toByteArray(),
                                               sequenceNo, maxStrandSize);
      }
    }   

    return out;
  }

  OutputStream mStream;
  byte[] mSizeWriteBuffer;
}
