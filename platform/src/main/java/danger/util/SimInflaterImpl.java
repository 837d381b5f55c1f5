/*
 * InflaterImpl that forwards every call to one java.util.zip.Inflater created in the constructor.
 * Input, output counters and end-of-stream state therefore all come from that object.
 */
package danger.util;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SimInflaterImpl extends InflaterImpl {

	Inflater mInflater;

	/**
	 * The flag is passed to Inflater as nowrap: true expects raw deflate data with no zlib header
	 * or checksum.
	 */
	public SimInflaterImpl(boolean b) {
		mInflater = new Inflater(b);
	}

	public SimInflaterImpl() {
		mInflater = new Inflater();
	}

	@Override
	public void setInput(byte[] b, int off, int len) {
		mInflater.setInput(b, off, len);
	}

	@Override
	public void setInput(byte[] b) {
		mInflater.setInput(b);
	}

	@Override
	public int getRemaining() {
		return mInflater.getRemaining();
	}

	@Override
	public boolean needsInput() {
		return mInflater.needsInput();
	}

	@Override
	public boolean finished() {
		return mInflater.finished();
	}

	@Override
	public int inflate(byte[] b, int off, int len) throws DataFormatException {
		return mInflater.inflate(b, off, len);
	}

	@Override
	public int inflate(byte[] b) throws DataFormatException {
		return mInflater.inflate(b);
	}

	@Override
	public int getTotalIn() {
		return mInflater.getTotalIn();
	}

	@Override
	public int getTotalOut() {
		return mInflater.getTotalOut();
	}

	@Override
	public void reset() {
		mInflater.reset();
	}

	@Override
	public void end() {
		mInflater.end();
	}
}
