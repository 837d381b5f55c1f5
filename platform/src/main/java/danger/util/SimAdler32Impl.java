/*
 * Adler32Impl backed by java.util.zip.Adler32, passing each call straight through.
 */
package danger.util;

class SimAdler32Impl extends Adler32Impl {

	private java.util.zip.Adler32 mAdler32 = new java.util.zip.Adler32();
	
	public SimAdler32Impl() {
	}

	@Override
	public void update(int b) {
		mAdler32.update(b);
	}

	@Override
	public void update(byte[] emptyBuffer, int offset, int length) {
		mAdler32.update(emptyBuffer, offset, length);
	}

	@Override
	public void reset() {
		mAdler32.reset();
	}

	@Override
	public int getValue() {
		// The checksum comes back as a long; the cast keeps its low 32 bits, so values above
		// Integer.MAX_VALUE become negative ints.
		long l = mAdler32.getValue();
		return (int)l;
	}

}
