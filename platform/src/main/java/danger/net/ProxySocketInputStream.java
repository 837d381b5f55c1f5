/*
 * Decodes the framed byte stream coming from the repeater and hands the payload bytes to
 * application readers. startThread launches a feeder thread that reads one header and then its
 * payload from the socket's raw input, and appends the payload to mStored under the shared lock.
 * Headers can also carry pings, which are echoed through the output stream, and acknowledgement
 * counts, which trim the socket's retransmit buffer and wake blocked writers. If the feeder fails
 * it sets mReconnecting, asks the socket to reconnect and continues on the new stream; if that
 * also fails it marks the stream closed. Readers block on the lock until data arrives, the stream
 * closes or the timeout passes.
 */
package danger.net;

import danger.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

final class ProxySocketInputStream extends InputStream
{
	/**
	 * Header bytes build up in mHeaderBuffer, so a read cut short by a timeout resumes at the same
	 * byte on the caller's retry (-1 means retry). The caller must set mHeaderBufferIndex back to
	 * 0 after each whole frame.
	 */
	private final int readHeaderByte(int index)
		throws IOException, DisconnectException
	{
		int	c = 0;
		
		while (mHeaderBufferIndex <= index) {
			try {
				c = mSocket.mInStream.read();
				
				if (c < 0) {
					throw new DisconnectException();
				}
			} catch (InterruptedIOException x) {
				return -1;
			}
			
			mHeaderBuffer[mHeaderBufferIndex++] = (byte) c;
		}
		
		// Masks the signed byte so the result is 0..255.
		return ((int) mHeaderBuffer[index]) & 0xFF;
	}
	
	/*
	 * Header forms: 0x80 followed by a ping id (0..63); a single byte with
	 * the high bit set holding a short length; or four bytes holding a
	 * 15-bit length and a 15-bit count of acknowledged bytes.
	 */
	private final int readHeader()
		throws IOException, DisconnectException
	{
		int h = readHeaderByte(0);
		while (h < 0)
			h = readHeaderByte(0);
		
		// A ping frame carries no payload; it returns 0 so the feeder skips straight to the next
		// header.
		if (h == 0x80) {
			h = readHeaderByte(1);
			while (h < 0)
				h = readHeaderByte(1);
			
			if (h < 0 || h > 63) {
				mHeaderBufferIndex = 0;
				
				close();
				return -1;
			}
			
			mSocket.mProxyOutStream.sendPing(h);
			
			return 0;
		}
		
		// Short form, length 1..127, e.g. 0x85 gives 5.
		if ((h & 0x80) != 0)
			return h & 0x7F;
		
		// Long form, e.g. bytes 0x01 0x2C give a length of 300.
		int h2 = readHeaderByte(1);
		while (h2 < 0)
			h2 = readHeaderByte(1);
		int len = ((h & 0x7F) << 8) + (h2 & 0xFF);
		
		h = readHeaderByte(2);
		while (h < 0)
			h = readHeaderByte(2);
		h2 = readHeaderByte(3);
		while (h2 < 0)
			h2 = readHeaderByte(3);
		
		// Taken under the lock because writer threads append to mRetransmit and change
		// mClientWindowUsed concurrently.
		synchronized (mLock) {
			int	acked = ((h & 0x7F) << 8) + (h2 & 0xFF);
			
			// The peer acknowledged more bytes than are queued, so the stream is closed and the
			// feeder ends.
			if (acked > mSocket.mRetransmitOffset) {
				mHeaderBufferIndex = 0;
				
				close();
				return -1;
			}
			
			// E.g. acked 100 with offset 250: bytes 100..249 move to the front, the offset becomes
			// 150 and the client window shrinks by 100; notifyAll wakes writers waiting for window
			// space.
			if (acked > 0) {
				mSocket.mClientWindowUsed -= acked;
				System.arraycopy(mSocket.mRetransmit, acked,
					mSocket.mRetransmit, 0, mSocket.mRetransmitOffset
					- acked);
				mSocket.mRetransmitOffset -= acked;
				mLock.notifyAll();
			}
		}
		
		return len;
	}
	
	private final void privateRun()
	{
		System.err.println("Launching feeder thread for socket...");
		
		byte[] buffer = new byte[ArrayUtils
			.idealByteArrayLength(64)];
		InputStream in = null;
		
		// The raw stream is captured once and replaced only after a reconnect.
		synchronized (mLock) {
			in = mSocket.mInStream;
		}
		
		for (;;) {
			try {
				int len = readHeader();
				
				if (len < 0) {
					System.err.println("EOF; thread dying.");
					break;
				}
				// Length 0 means a ping or an acknowledgement-only frame, so only the header state
				// is reset.
				if (len == 0) {
					mHeaderBufferIndex = 0;
					continue;
				}
				
				if (len > buffer.length)
					buffer = new byte[ArrayUtils
						.idealByteArrayLength(len)];
				
				// Timeouts are ignored here so the whole payload is read before the next header.
				for (int start = 0; start < len;) {
					try {
						int n = in.read(buffer, start, len
							- start);
						
						if (n < 0)
							throw new DisconnectException();
						
						start += n;
					} catch (InterruptedIOException x) {
					}
				}
				
				mHeaderBufferIndex = 0;
				
				synchronized (mLock) {
					// Compacts before appending. E.g. length 10, offset 6, len 5: the 4 unread
					// bytes move to index 0, length becomes 4, and after the append it is 9.
					int newSize = ArrayUtils
						.idealByteArrayLength(len
							+ mStoredLength
							- mStoredOffset);
					
					if (newSize > mStored.length) {
						byte[] nb = new byte[newSize];
						
						if (mStoredLength - mStoredOffset > 0) {
							System.arraycopy(mStored,
								mStoredOffset, nb, 0,
								mStoredLength
								- mStoredOffset);
						}
						
						mStored = nb;
					} else if (mStoredLength - mStoredOffset
						> 0) {
						System.arraycopy(mStored,
							mStoredOffset, mStored, 0,
							mStoredLength
							- mStoredOffset);
					}
					
					mStoredLength -= mStoredOffset;
					mStoredOffset = 0;
					
					System
						.arraycopy(buffer, 0, mStored,
							mStoredLength, len);
					mStoredLength += len;
					
					// The unacknowledged received count is reported and cleared by sendAck or by
					// the next long data header.
					mSocket.mServerWindowUsed += len;
					mSocket.mBytesReceived += len;
					
					mLock.notifyAll();
				}
			} catch (Exception x) {
				System.err.println("Exception: " + x);
				
				synchronized (mLock) {
					if (mClosed)
						break;
					
					mReconnecting = true;
				}
				
				try {
					mSocket.reconnect();
					in = mSocket.mInStream;
				} catch (IOException xx) {
					System.err
						.println("Exception during reconnect: "
							+ xx);
					
					// The reconnect failed, so waiting readers are woken and get -1 once the
					// buffered data has been drained.
					synchronized (mLock) {
						mClosed = true;
						mLock.notifyAll();
					}
					
					break;
				}
				
				synchronized (mLock) {
					mReconnecting = false;
					mLock.notifyAll();
				}
			}
		}
	}
	
	public final void startThread()
	{
		new Thread(new Runnable() {
			public final void run()
			{
				privateRun();
			}
		}, "socket feeder").start();
	}
	
	/**
	 * Throws only after close, and only once every buffered byte has been read.
	 */
	public final int available() throws IOException
	{
		synchronized (mLock) {
			int val = mStoredLength - mStoredOffset;
			
			if (mClosed && val == 0)
				throw new IOException("Socket closed");
			
			return val;
		}
	}
	
	public final void close() throws IOException
	{
		synchronized (mLock) {
			mClosed = true;
			mLock.notifyAll();
		}
	}
	
	final boolean isClosed()
	{
		synchronized (mLock) {
			return mClosed;
		}
	}
	
	/**
	 * The deadline is fixed once per call, and a timeout of 0 waits without limit. Buffered data
	 * is still returned after close; -1 comes only when the stream is closed and empty.
	 */
	public final int read() throws IOException
	{
		synchronized (mLock) {
			long deadline = System.currentTimeMillis() + mTimeout;
			
			for (;;) {
				if (mStoredLength - mStoredOffset != 0) {
					int ret = ((int) mStored[mStoredOffset]) & 0xFF;
					
					++mStoredOffset;
					
					// Acknowledges once more than half the server window has been received, e.g.
					// with a window of 1000, after 501 bytes.
					if (mSocket.mServerWindowUsed * 2 > mSocket.mServerWindowSize)
						mSocket.mProxyOutStream.sendAck();
					return ret;
				}
				
				if (mClosed)
					return (-1);
				
				try {
					if (mTimeout > 0)
						mLock.wait(Math.max(1, deadline - System.currentTimeMillis()));
					else
						mLock.wait();
				} catch (InterruptedException x) {
				}
				
				if (mStoredLength - mStoredOffset != 0)
					continue;
				
				if (mClosed)
					return (-1);
				
				// A timeout raises InterruptedIOException rather than returning 0.
				if (mTimeout > 0 && System.currentTimeMillis() >= deadline) {
					throw new InterruptedIOException();
				}
			}
		}
	}
	
	public final int read(byte[] b, int off, int len) throws IOException
	{
		synchronized (mLock) {
			long deadline = System.currentTimeMillis() + mTimeout;
			
			for (;;) {
				if (mStoredLength - mStoredOffset != 0) {
					int copyLen = len;
					
					// Clamps to what is buffered, e.g. offset 2, length 10, len 20 copies 8.
					if (mStoredOffset + len >= mStoredLength)
						copyLen = mStoredLength - mStoredOffset;
					
					System.arraycopy(mStored, mStoredOffset, b,
						off, copyLen);
					
					mStoredOffset += copyLen;
					
					if (mSocket.mServerWindowUsed * 2 > mSocket.mServerWindowSize)
						mSocket.mProxyOutStream.sendAck();
					return copyLen;
				}
				
				if (mClosed)
					return (-1);
				
				try {
					if (mTimeout > 0)
						mLock.wait(Math.max(1, deadline - System.currentTimeMillis()));
					else
						mLock.wait();
				} catch (InterruptedException x) {
				}
				
				if (mStoredLength - mStoredOffset != 0)
					continue;
				
				if (mClosed)
					return (-1);
				
				if (mTimeout > 0 && System.currentTimeMillis() >= deadline) {
					throw new InterruptedIOException();
				}
			}
		}
	}
	
	public final int read(byte[] b) throws IOException
	{
		return read(b, 0, b.length);
	}
	
	/**
	 * Applies from the next read call, since each call computes its deadline when it starts.
	 */
	final void setTimeout(int timeout)
	{
		mTimeout = timeout;
	}
	
	private Object				mLock;
	private ProxySocketImpl		mSocket;
	
	/**
	 * Read and set by the output stream as well.
	 */
	boolean					mReconnecting;
	private boolean				mClosed;
	
	private int				mTimeout;
	
	/**
	 * Bytes from mStoredOffset up to mStoredLength are received but not yet read.
	 */
	private byte []			mStored;
	private int				mStoredOffset;
	private int				mStoredLength;
	
	private byte []			mHeaderBuffer;
	private int				mHeaderBufferIndex;
	
	private void initFields()
	{
		mClosed = false;
		mReconnecting = false;
		mTimeout = 0;
		mStored = null;
		mStoredOffset = 0;
		mStoredLength = 0;
		mHeaderBufferIndex = 0;
	}
	
	/**
	 * The lock is shared with the output stream, so both sides see window and retransmit state
	 * consistently.
	 */
	public ProxySocketInputStream(ProxySocketImpl socket, Object lock)
	{
		initFields();
		mSocket = socket;
		mLock = lock;
		mStored = new byte[0];
		mStoredOffset = 0;
		mStoredLength = 0;
		mHeaderBuffer = new byte[4];
	}
	
	/**
	 * Signals end of the raw stream; the feeder's catch treats it like any other failure and
	 * reconnects.
	 */
	private static class DisconnectException extends Exception
	{
		public DisconnectException()
		{
			super("disconnected from repeater");
		}
	}
}
