package javax.microedition.io;

import danger.midlet.AppInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.pki.CertificateException;
import javax.net.ssl.SSLException;

class SocketConnectionImpl
implements SocketConnection
{
    final Socket mSocket;
    private final int mMode;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private boolean mClosed;
   
    // Connection interface

    public void close() throws IOException {

        // Closing twice is allowed; only the first call closes the socket.
        if (!mClosed) {

            mSocket.close();
            mClosed = true;
        }
    }
    
    // StreamConnection interface
    
    public InputStream openInputStream()
    throws IOException
    {
        if (mMode == Connector.WRITE)
            throw new IOException("connection is write-only");

        checkClosed();
        
        if (mInputStream != null)
            throw new IOException("input stream already open");

        // Each stream can be opened only once per connection.
        return mInputStream = mSocket.getInputStream();
    }

    public DataInputStream openDataInputStream()
    throws IOException
    {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream()
    throws IOException
    {
        if (mMode == Connector.READ)
            throw new IOException("connection is read-only");

        checkClosed();
        
        if (mOutputStream != null)
            throw new IOException("output stream already open");

        return mOutputStream = mSocket.getOutputStream();
    }

    public DataOutputStream openDataOutputStream()
    throws IOException
    {
        return new DataOutputStream(openOutputStream());
    }
    
    // SocketConnection interface

    public void setSocketOption(byte option, int value)
    throws IllegalArgumentException,
           IOException
    {
        // Negative values are rejected before the option is checked.
        if (value < 0)
            throw new IllegalArgumentException("invalid value");

        checkClosed();
        
        switch (option) {

        case SocketConnection.KEEPALIVE:

            mSocket.setKeepAlive(value != 0);
            break;
            
        case SocketConnection.LINGER:

            // A value of 0 turns linger off; any other value is the linger time.
            mSocket.setSoLinger (value != 0, value);
            break;
            
        case SocketConnection.RCVBUF:
            
            // The socket rejects a buffer size of 0, so 0 is raised to 1.
            if (value == 0)
                value = 1;

            mSocket.setReceiveBufferSize( value );
            break;
            
        case SocketConnection.SNDBUF:
            
            if (value == 0)
                value = 1;

            mSocket.setSendBufferSize( value );
            break;

        case SocketConnection.DELAY:
            
            // DELAY is inverted: 0 turns on TCP_NODELAY, and nonzero leaves it off.
            mSocket.setTcpNoDelay(value == 0);
            break;
            
        default:
            
            throw new IllegalArgumentException("invalid option");
        }
    }

    public int getSocketOption(byte option)
    throws IllegalArgumentException,
           IOException
    {
        checkClosed();

        switch (option) {

        case SocketConnection.KEEPALIVE:

            return mSocket.getKeepAlive() ? 1 : 0;

        case SocketConnection.LINGER:

            int val = mSocket.getSoLinger();
            // getSoLinger returns -1 when linger is off; that is reported as 0 to match the
            // setter.
            return val == -1 ? 0 : val;
            
        case SocketConnection.RCVBUF:
            
            return mSocket.getReceiveBufferSize();
            
        case SocketConnection.SNDBUF:
            
            return mSocket.getSendBufferSize();

        case SocketConnection.DELAY:
            
            // Reports 1 when TCP_NODELAY is off, matching the inverted setter.
            return 1 - (mSocket.getTcpNoDelay() ? 1 : 0);
            
        default:
            
            throw new IllegalArgumentException("invalid option");
        }
    }

    public String getLocalAddress()
    throws IOException
    {
        checkClosed();

        return mSocket.getLocalAddress().getHostName();
    }

    public int getLocalPort()
    throws IOException
    {
        checkClosed();

        return mSocket.getLocalPort();
    }

    public String getAddress()
    throws IOException
    {
        checkClosed();

        return mSocket.getInetAddress().getHostName();
    }

    public int getPort()
    throws IOException
    {
        checkClosed();

        return mSocket.getPort();
    }

    // SocketConnectionImpl

    /**
     *  Creates a socket connected to the give host and port.
     * 
     *  @param host the host name or address
     *  @param port the port number
     *  @return the socket
     *  @exception IOException if we can't connect
     */
 
    Socket createSocket( String host, int port ) throws IOException {

        // Package-visible and non-final, so a subclass can create a different kind of socket.
        return new Socket( host, port );
    }

    /**
     *  Checks that our socket isn't closed.
     *  @exception IOException if it's closed
     */

    final void checkClosed() throws IOException {

        if (mClosed) {

            throw new IOException("socket closed");
        }
    }

    /**
     *  Call Class.forName(), and if keepArray is false, return the componentType
     *  of the array.  If Class.forName() throws an exception, convert it to
     *  a NoClassDefFoundError.
     *
     *  @param className - the fully-qualified class, as an array specifier if keepArray is false
     *  @param keepArray - whether or not to keep the array specifier or not
     */
    static Class classForName( String className, boolean keepArray )
    {
        // Example: "[Ljavax.microedition.io.SocketConnectionImpl;" with keepArray false gives
        // SocketConnectionImpl itself.
        try {
            
            Class c = Class.forName( className );
            if ( !keepArray )
                c = c.getComponentType();
            return c;
        } catch ( ClassNotFoundException cnfe ) {
            
            String message = cnfe.getMessage();
            throw new NoClassDefFoundError( message );
        }
    }


    /**
     * Filled lazily without locking. A race only repeats the lookup, which yields the same Class.
     */
    static Class socketConnectionImplClass;
    static Class secureConnectionImplClass;

    /**
     *  Constructor.  Parse the URL to get the host and port, then use this to create a socket.
     * 
     *  @param URL specifying the host and port
     *  @param mode determines if the connection is input or output
     *  @param timeout for the connection
     */
    SocketConnectionImpl( String URL, int mode, int timeout ) throws IOException
    { 
        //  Do some parsing first!
        //
        //  We need to pull out the host and the port from the URL string,
        //  which must be of the form "scheme://host:port".

        int colonSlashSlash = URL.indexOf( "://" );
        if ( colonSlashSlash < 0 )
            throw new IllegalArgumentException( "invalid name" );

        int colon2 = URL.indexOf( ':', colonSlashSlash + 3 ); 
        if ( colon2 < 0 )
            throw new IllegalArgumentException( "invalid name" );

        if ( colon2 == colonSlashSlash + 3 )
            throw new ConnectionNotFoundException( "server sockets not supported" );

        try {

            String host = URL.substring( colonSlashSlash + 3, colon2 );
            // Everything after the second colon must be a plain integer. "80/x" fails and is
            // reported as "invalid name".
            int port = Integer.parseInt( URL.substring( colon2 + 1 ) );

            // if this is an untrusted MIDlet, deny access to ports 80, 443 and 8080 on any host via SocketConnection, and to 443 via SecureConnection
            if ( AppInfo.getAppInfo().isUntrusted() ) {
                
                Class c;
                
                c = getClass();
                // Compares exact classes, so for untrusted apps any other subclass is refused
                // below.
                if ( c == ( ( socketConnectionImplClass != null ) ? socketConnectionImplClass : ( socketConnectionImplClass = classForName( "[Ljavax.microedition.io.SocketConnectionImpl;", false ) ) ) ) {
                    if ( port == 80 || port == 443 || port == 8080 )
                        throw new SecurityException( "untrusted MIDlets cannot open unsecured sockets to ports 80, 443, or 8080 on any host" );
                } else if ( c == ( ( secureConnectionImplClass != null ) ? secureConnectionImplClass : ( secureConnectionImplClass = classForName( "[Ljavax.microedition.io.SecureConnectionImpl;", false ) ) ) ) {
                    if ( port == 443 )
                        throw new SecurityException( "untrusted MIDlets cannot open secured sockets to port 443 on any host" );
                } else {
                    throw new SecurityException( "unknown SocketConnectionImpl subclass" );
                }
            }

            mSocket = createSocket(host, port);
        } catch ( NumberFormatException e ) {

            throw new IllegalArgumentException( "invalid name" );

        } catch (SSLException e) {

            // Caught before IOException because SSLException is a subclass. No certificate is
            // available here, so DUMMY is passed.
            throw new CertificateException(e.getMessage(), CertificateImpl.DUMMY, CertificateException.VERIFICATION_FAILED);

        } catch (IOException e) {

            e.printStackTrace();
            // Every other I/O failure while connecting reaches the caller as it is.
            throw e;
        }

        // A timeout of 0 means reads wait without limit.
        mMode = mode;

        // If we don't receive data in this timeframe, we'll get an InterruptedIOException
        // (which is an IOException subtype)

        mSocket.setSoTimeout(timeout);
    }
}
