/*
 * Frames outgoing data in the same header forms the input side decodes, and piggybacks the count
 * of received bytes on long headers. Writes are limited to 4000 unacknowledged bytes; each sent
 * byte is also copied into the socket's retransmit buffer until readHeader sees it acknowledged.
 * While the input side is reconnecting, data is only queued for retransmission. All state changes
 * happen under the lock shared with the input stream.
 */
package danger.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

final class ProxySocketOutputStream extends OutputStream
{
	public final synchronized void close() throws IOException
	{
		mClosed = true;
	}
	
	/**
	 * Sent as a long header with length 0, so the peer reads it as an acknowledgement only.
	 */
	protected final void sendAck() throws IOException
	{
		synchronized (mLock) {
			byte[] out = new byte[4];
			
			out[0] = 0;
			out[1] = 0;
			out[2] = (byte) ((mSocket.mServerWindowUsed >> 8) & 0x7F);
			out[3] = (byte) (mSocket.mServerWindowUsed & 0xFF);
			
			mSocket.mOutStream.write(out);
			
			mSocket.mServerWindowUsed = 0;
		}
	}
	
	protected final void sendPing(int ping) throws IOException
	{
		synchronized (mLock) {
			byte[] out = new byte[2];
			
			out[0] = (byte) 0x80;
			out[1] = (byte) ping;
			
			mSocket.mOutStream.write(out);
		}
	}
	
	/**
	 * Payloads up to 127 bytes use one header byte, e.g. 100 gives 0xE4; longer ones use the
	 * four-byte form, which write keeps within 15 bits by limiting each chunk to 4000.
	 */
	final void writeReal(byte[] b, int off, int len) throws IOException
	{
		synchronized (mLock) {
			if (mClosed)
				throw new IOException("Socket closed");
			
			if (len > 127) {
				byte[] h = new byte[4];
				
				h[0] = (byte) ((len >> 8) & 0x7F);
				h[1] = (byte) (len & 0xFF);
				h[2] = (byte) ((mSocket.mServerWindowUsed >> 8) & 0x7F);
				h[3] = (byte) (mSocket.mServerWindowUsed & 0xFF);
				
				mSocket.mOutStream.write(h);
				
				mSocket.mServerWindowUsed = 0;
			} else {
				mSocket.mOutStream.write(len | 0x80);
			}
			
			mSocket.mOutStream.write(b, off, len);
			
			mSocket.mClientWindowUsed += len;
			mSocket.mBytesSent += len;
			
			// Kept until the peer acknowledges it, so it can be resent after a reconnect.
			System.arraycopy(b, off, mSocket.mRetransmit,
				mSocket.mRetransmitOffset, len);
			mSocket.mRetransmitOffset += len;
		}
	}
	
	public final void write(byte[] b, int off, int len) throws IOException
	{
		if (len == 0)
			return;
		
		synchronized (mLock) {
			int start = 0;
			
			while (start < len) {
				// Blocks while 4000 bytes are unacknowledged; readHeader's notifyAll after an
				// acknowledgement wakes it.
				while (4000 - mSocket.mClientWindowUsed == 0) {
					if (mSocket.mProxyInStream.isClosed()) {
						throw new IOException("Socket closed");
					}
					
					try {
						mLock.wait();
					} catch (InterruptedException x) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
				}
				
				int plen = len - start;
				
				// E.g. with 3500 bytes used and 1000 to go, only 500 are sent this pass.
				if (plen > 4000 - mSocket.mClientWindowUsed) {
					plen = 4000 - mSocket.mClientWindowUsed;
				}
				
				// While reconnecting, only queue the data for retransmission.
				if (mSocket.mProxyInStream.mReconnecting) {
					mSocket.mClientWindowUsed += plen;
					mSocket.mBytesSent += plen;
					
					System.arraycopy(b, off + start,
						mSocket.mRetransmit,
						mSocket.mRetransmitOffset, plen);
					mSocket.mRetransmitOffset += plen;
					
					start += plen;
					continue;
				}
				
				try {
					writeReal(b, off + start, plen);
					start += plen;
				} catch (IOException x) {
					if (mClosed || mSocket.mProxyInStream.isClosed())
						throw new IOException("Socket closed");
					
					try {
						mSocket.mInStream.close();
					} catch (IOException ignored) {
					}
					
					mSocket.mProxyInStream.mReconnecting = true;
				}
			}
		}
	}
	
	public final void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}
	
	public final void write(int b) throws IOException
	{
		write(new byte[]{(byte) b}, 0, 1);
	}
	
	private Object				mLock;
	private ProxySocketImpl		mSocket;
	
	private boolean				mClosed;
	
	private void initFields()
	{
		mClosed = false;
	}
	
	public ProxySocketOutputStream(ProxySocketImpl socket, Object lock)
	{
		initFields();
		mSocket = socket;
		mLock = lock;
	}
}
