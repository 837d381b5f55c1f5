package danger.parsing;

import java.io.ByteArrayInputStream;

/**
  * A ByteArrayInputStream-esque class giving direct access to the underlying
  * byte array buf and the stream position. Reading past the end throws
  * IndexOutOfBoundsException instead of returning -1.
  */
public final class ParserInputStream extends ByteArrayInputStream {
	/**
	 * Throwing here lets parsers read bytes without checking for -1 each time.
	 */
	public final int read() {
		int v = super.read();
		if (v == -1) {
			throw new IndexOutOfBoundsException();
		}
		
		return v;
	}
		
	/**
	  * Returns the byte array used inside.
	  */
	public final byte[] getBytes() {
		// This is the field itself, so writes to the returned array change what later reads
		// return.
		return buf;
	}
	
	/**
	  * Returns the current position of the stream
	  */
	public final int getCurrentPosition() {
		return pos;
	}
	
	/**
	  * Sets the current position
	  * This is very dangerous and always assumes the caller knows what they
	  * are doing - internal use and emergency use only!
	  *
	  * @param	p	The new position to place the stream 
	  */
	public final void setCurrentPosition(int p) {
		// There is no bounds check here. A later read() at or past the end throws
		// IndexOutOfBoundsException.
		pos = p;
	}
	
	/**
	  * Advances the stream position by the specified amount
	  *
	  * @param	offset	The amount to move the stream position by 
	  */
	public final void advancePosition(int offset) {
		setCurrentPosition(pos + offset);
	}
	
	/**
	  * Returns the length of the inner byte[] array
	  */
	public final int getLength() {
		return buf.length;
	}
	
	/**
	  * Copies starting at <code>idx</code> to the end of the underlying byte buffer.
	  *
	  * @param	idx	The start index to copy past
	  */
	public final byte[] copy(int idx) {
		// For example, idx 3 on a 10-byte buffer copies 7 bytes.
		return copy(idx, buf.length - idx);
	}

	/**
	  * Copies starting at <code>idx</code> for <code>len</code> bytes.
	  *
	  * @param	idx	The start index to copy past
	  * @param	len	The number of bytes to copy
	  */
	public final byte[] copy(int idx, int len) {
		// Bounds are checked against the whole buffer and do not depend on the stream position.
		if (idx < 0 || idx + len > buf.length) {
			throw new IndexOutOfBoundsException();
		}
		
		byte[] r = new byte[len];
		System.arraycopy(buf,idx,r,0,len);
		return r;
	}
	
	/**
	  * Creates a new ParserInputStream over the specified byte array.
	  */
	public ParserInputStream(byte[] buf) {
		super(buf);
	}
}
