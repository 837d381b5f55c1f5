package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * One AT command channel to the modem, opened through the installed ModemInterfaceFactory. A read
 * timeout set with setReadTimeout makes reads that wait longer than that throw
 * InterruptedIOException; -1 (the default) waits without limit.
 */
public class ATInterface {

    private static ModemInterfaceFactory sFactory;

    private final int    mChannel;
    private InputStream  mIn;
    private OutputStream mOut;
    private volatile int mReadTimeout = -1;
    private boolean      mClosed;

    public static void installFactory(ModemInterfaceFactory factory) {
        sFactory = factory;
    }

    /**
     * Opens the channel.
     *
     * @throws IOException when no factory is installed or the channel cannot be opened.
     */
    public ATInterface(int channel) throws IOException {
        if (sFactory == null) {
            throw new IOException("no modem interface installed");
        }
        mChannel = channel;
        try {
            mIn = new TimedInputStream(sFactory.openInputStream(channel));
            mOut = sFactory.openOutputStream(channel);
        } catch (IOException e) {
            sFactory.closeChannel(channel);
            throw e;
        }
    }

    public InputStream getInputStream() {
        return mIn;
    }

    public OutputStream getOutputStream() {
        return mOut;
    }

    /**
     * @param msecs the longest a read waits for data, or -1 for no limit.
     */
    public void setReadTimeout(int msecs) {
        mReadTimeout = msecs;
    }

    /**
     * Closes both streams and releases the channel; closing twice does nothing.
     */
    public void close() {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        try {
            mIn.close();
        } catch (IOException e) {
        }
        try {
            mOut.close();
        } catch (IOException e) {
        }
        sFactory.closeChannel(mChannel);
    }

    /**
     * Waits for data for at most the read timeout before each read. A closed channel reads as
     * end of stream.
     */
    private final class TimedInputStream extends InputStream {

        private static final int POLL_MSEC = 10;

        private final InputStream mSource;

        TimedInputStream(InputStream source) {
            mSource = source;
        }

        private void waitForData() throws IOException {
            int timeout = mReadTimeout;
            if (timeout < 0) {
                return;
            }
            long deadline = System.currentTimeMillis() + timeout;
            while (!mClosed && mSource.available() <= 0) {
                if (System.currentTimeMillis() >= deadline) {
                    throw new InterruptedIOException("AT channel " + mChannel + " read timed out");
                }
                try {
                    Thread.sleep(POLL_MSEC);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("AT channel read interrupted");
                }
            }
        }

        public int read() throws IOException {
            waitForData();
            if (mClosed) {
                return -1;
            }
            return mSource.read();
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            waitForData();
            if (mClosed) {
                return -1;
            }
            return mSource.read(b, off, len);
        }

        public int available() throws IOException {
            return mSource.available();
        }

        public void close() throws IOException {
            mSource.close();
        }
    }
}
