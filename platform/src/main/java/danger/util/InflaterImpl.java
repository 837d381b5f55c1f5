package danger.util;

import java.util.zip.DataFormatException;

/**
 * Decompresses deflate data, with the members of java.util.zip.Inflater.
 */
public abstract class InflaterImpl
{
	public abstract void setInput(byte[] b, int off, int len);

	public abstract void setInput(byte[] b);

	/** Bytes of input not yet used. */
	public abstract int getRemaining();

	public abstract boolean needsInput();

	/** Whether the end of the compressed data has been reached. */
	public abstract boolean finished();

	/**
	 * Decompresses into b.
	 *
	 * @return the number of bytes written; 0 when more input is needed
	 */
	public abstract int inflate(byte[] b, int off, int len) throws DataFormatException;

	public abstract int inflate(byte[] b) throws DataFormatException;

	public abstract int getTotalIn();

	public abstract int getTotalOut();

	/** Starts over on new data. */
	public abstract void reset();

	/** Frees the inflater; it can't be used afterwards. */
	public abstract void end();
}
