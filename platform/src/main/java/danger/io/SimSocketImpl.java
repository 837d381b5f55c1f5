/*
 * Simulates a handset socket on top of ordinary Java sockets, with a radio state shared by every
 * instance. connect refuses or stalls according to that state and adds a 2-second delay. It then
 * opens a plain or SimSecureSocket connection and registers it in a static list. The wrapped
 * streams consult the same state: reads block while the radio is not responding, and writes are
 * dropped. simulateRadioLoss and setState change the state, and setting it to disconnected closes
 * every registered socket.
 */
package danger.io;

import danger.system.NetworkStatus;
import danger.system.NoServiceErrorTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Vector;

public class SimSocketImpl extends SocketImpl {

    /**
     * Radio states held in mRadioState; connected is the starting value.
     */
    static final int kRadioDisconnected = 1;
    static final int kRadioNotResponding = 2;
    static final int kRadioDataOutOfRange = 3;
    static final int NETWORK_ERROR = 4;
    static final int kRadioConnected = 5;

    /**
     * The timeout argument is not used. The checks run in order: radio switched off, radio not
     * responding, then radio disconnected.
     */
    public SocketImpl connect(String host, int port, int flags, int timeout) throws IOException {
        NetworkStatus status = NetworkStatus.getInstance();

        if (status.getState() == NetworkStatus.RADIO_OFF)
            throw new NoServiceException(NoServiceErrorTypes.RADIO_OFF, "");
        
        if (mRadioState == kRadioNotResponding)
        {
            // simulate a radio that stopped responding: block for 30 seconds, then fail
            try { Thread.sleep(30000); } catch (InterruptedException ex) { }
            throw new NoServiceException(NoServiceErrorTypes.RADIO_UNREGISTERED, "No radio signal");
        }

        if (mRadioState == kRadioDisconnected)
        {
            // a disconnected radio refuses connections
            throw new NoServiceException(NoServiceErrorTypes.RADIO_UNREGISTERED, "No radio signal");
        }

        // simulate connection latency
        try { Thread.sleep(2000); } catch (InterruptedException ex) { }

        // secure socket wrapper
        if ((flags & FLAG_SECURE) != 0)
            mSocket = new SimSecureSocket(host, port);
        else
            mSocket = new java.net.Socket(host, port);

        // Registered so setState(kRadioDisconnected) can close it; close removes it again.
        mSockets.addElement(mSocket);
        return this;
    }

    public void setSoTimeout(int timeout) throws SocketException {
        mSocket.setSoTimeout(timeout);
    }

    public int getSoTimeout() throws SocketException {
        return mSocket.getSoTimeout();
    }

    public void setSendBufferSize(int sndbuf) throws SocketException {
        mSocket.setSendBufferSize(sndbuf);
    }

    public int getSendBufferSize() throws SocketException {
        return mSocket.getSendBufferSize();
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        mSocket.setTcpNoDelay(on);
    }

    public boolean getTcpNoDelay() throws SocketException {
        return mSocket.getTcpNoDelay();
    }

    /**
     * Linger and keep-alive are only recorded here and never passed to mSocket; getSoLinger
     * reports -1 while linger is off.
     */
    public int getSoLinger() {
        return mLingerEnabled ? mLingerDelay : -1;
    }

    public void setSoLinger(boolean on, int linger) {
        mLingerEnabled = on;
        mLingerDelay = linger;
    }

    public boolean getKeepAlive() {
        return mKeepAliveEnabled;
    }

    public void setKeepAlive(boolean on) {
        mKeepAliveEnabled = on;
    }

    /**
     * Fixed value; setReceiveBufferSize ignores its argument.
     */
    public int getReceiveBufferSize() {
        return 65536;
    }

    public void setReceiveBufferSize(int rcvbuf) {
    }

    public int getLocalPort() {
        return mSocket.getLocalPort();
    }

    public void startSSLHandshake() throws IOException {
        throw new IOException("SSL is not supported in the simulator");
    }

    /**
     * Each call wraps the socket's stream anew, so the radio simulation applies to every stream
     * handed out.
     */
    public InputStream getInputStream() throws IOException {
        return new SimInputStream(mSocket.getInputStream());
    }

    public OutputStream getOutputStream() throws IOException {
        return new SimOutputStream(mSocket.getOutputStream());
    }

    /**
     * Does nothing when connect never set mSocket. A failing close is ignored, and the socket is
     * still removed from the registry.
     */
    public void close() {
        if (mSocket != null) {
            
            try {
                mSocket.close();
            } catch (IOException e) {}
            
            mSockets.removeElement(mSocket);
        }
    }

    /**
     * Acts only from the connected state, so calls made while the radio is already down return at
     * once. The state change and the start of the RadioLossCase thread happen under the mSockets
     * lock that setState also takes.
     */
    public static void simulateRadioLoss(int msecs, int defaultMsecs) {
        synchronized(mSockets)
        {
            if (mRadioState != kRadioConnected)
                return;
    
            System.out.println("Simulating radio stopped responding\n");
    
            setState(kRadioNotResponding);
    
            Thread t = new Thread(new RadioLossCase(msecs, defaultMsecs));
            t.start();
        }
    }

        /**
         * Only the single-byte and whole-array reads are overridden; InputStream's inherited
         * read(byte[],int,int) goes through read() one byte at a time.
         */
        private class SimInputStream extends InputStream {

        public SimInputStream(InputStream in) {
            mIn = in;
        }

        /**
         * Checks before and after the underlying read, so a byte that arrives during an outage is
         * held until the radio responds again.
         */
        public int read() throws IOException
        {
            if (SimulateRadio() < 0)
                return -1;
                
            int retval = mIn.read();
            
            if (SimulateRadio() < 0)
                return -1;

            return retval;
        }
    
        public int read(byte b[]) throws IOException {
            if (SimulateRadio() < 0)
                throw new IOException("No radio signal");
            
            int retval = mIn.read(b);
            
            if (SimulateRadio() < 0)
                throw new IOException("No radio signal");
            
            return retval;
        }
        
        /**
         * Polls once a second while the radio is not responding, and returns 0 in every path.
         */
        public int SimulateRadio()
        {
            // block while the radio is not responding
            while(mRadioState == kRadioNotResponding)
                try { Thread.sleep(1000); } catch (InterruptedException ex) { }

            return 0;
        }

        private InputStream mIn;
    }

    /**
     * While the radio is not responding, writes are silently discarded rather than queued; in
     * every other state they pass through.
     */
    private class SimOutputStream extends OutputStream {

        public SimOutputStream(OutputStream out) {
            mOut = out;
        }

        public void write(int b) throws IOException {
            // if the radio isn't working, throw this away
            if (mRadioState == kRadioNotResponding)
                return;

            mOut.write(b);
        }

        public void write (byte[] b) throws IOException {
            // if the radio isn't working, throw this away
            if (mRadioState == kRadioNotResponding)
                return;

            mOut.write(b, 0, b.length);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            // if the radio isn't working, throw this away
            if (mRadioState == kRadioNotResponding)
                return;

            mOut.write(b, off, len);
        }

        private OutputStream mOut;
    }

    /**
     * Only kRadioDisconnected closes the registered sockets, ignoring any close failure; the new
     * state is stored after that, outside the lock.
     */
    static void setState(int state) {
        if( state == kRadioDisconnected ) synchronized(mSockets) {
            int iCount = mSockets.size();
            for( int i = 0; i<iCount; i++)
            {
                try {                        
                    java.net.Socket s = (java.net.Socket)mSockets.elementAt(i);
                    s.close();
                } catch(Exception ioe) {
                }
            }
        }

        mRadioState = state;
    }

    /**
     * Volatile so the polling loops in the stream wrappers see changes made on other threads.
     */
    private static volatile int mRadioState = kRadioConnected;

    private java.net.Socket mSocket;

    /**
     * Static registry of open underlying sockets across all instances; it is also the lock for
     * simulateRadioLoss and setState.
     */
    private static Vector mSockets = new Vector();
    private boolean mNoDelay = false;
    private boolean mLingerEnabled = false;
    private int mLingerDelay = 0;
    private boolean mKeepAliveEnabled = false;
}
