/*
 * Implements the MIDP HttpConnection over the Commons HttpClient connection and method classes.
 * The constructor parses the URL, builds an unopened connection and a default GET method. Setup
 * calls (request method, request properties, output stream) take effect only while the connection
 * is unopened and the method unexecuted. Every response query goes through fetchResponseIfNeeded,
 * which opens the connection, copies the stored properties into request headers, flushes any
 * buffered body into the method and executes it at most once. mConnection becomes null after
 * close, and every later guarded call fails.
 */
package javax.microedition.io;

import danger.midlet.AppInfo;
import danger.util.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.protocol.Protocol;

class HttpConnectionImpl
implements HttpConnection
{
    /**
     * Set to null by close(); checkSetupOrConnected and checkSetup treat null as closed.
     */
    org.apache.commons.httpclient.HttpConnection mConnection;
    private HttpURL mURL;
    HttpMethod        mMethod;
    /**
     * Keys and values are Strings; they reach the method as headers only when connectIfNeeded
     * first opens the connection.
     */
    private Hashtable mRequestProperties;
    private final int mMode;
    private InputStream mInputStream;
    /**
     * Non-null while a request body stream is open; its close() resets the field to null, and
     * checkSetup reports false while it is set.
     */
    OutputStream      mOutputStream;
    
    // HttpConnection interface

    public void close()
    throws IOException
    {
        // Throws IOException if close() has already run, so a second close fails instead of doing
        // nothing.
        checkSetupOrConnected();
        
        mConnection.close();
        mMethod.releaseConnection();
        mConnection = null;
    }

    public InputStream openInputStream()
    throws IOException
    {
        if (mMode == Connector.WRITE)
            throw new IOException("connection is write-only");

        if (mInputStream != null)
            throw new IOException("input stream already open");

        // Executes the request first, so any buffered request body is sent before the response is
        // read.
        fetchResponseIfNeeded();
        mInputStream = mMethod.getResponseBodyAsStream();
        // A response without a body still yields a usable, empty stream instead of null.
        if (mInputStream == null)
            mInputStream = new ByteArrayInputStream(new byte[0]);

        return mInputStream;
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

        // checkSetup throws after close or execution, and returns false when a body stream is
        // already open or the connection is open; both false cases get this message.
        if (!checkSetup())
            throw new IOException("output stream already open");

        // The method must be an EntityEnclosingMethod, such as POST. The default GET fails this
        // cast. The body is collected here and handed to the method as its request entity on
        // every flush and on close, so the request carries everything written before it runs.
        final EntityEnclosingMethod method = (EntityEnclosingMethod) mMethod;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        mOutputStream =
            new FilterOutputStream(body)
            {
                // Guards against setting the request entity again on repeated close() calls.
                private boolean mClosed;

                public void flush() throws IOException {

                    super.flush();
                    method.setRequestEntity(new ByteArrayRequestEntity(body.toByteArray()));
                }

                public void close() throws IOException {

                    if (!mClosed) {

                        // With the field cleared, fetchResponseIfNeeded no longer flushes this
                        // stream.
                        mOutputStream = null;
                        super.close();
                        if (mMethod != null) {
                            method.setRequestEntity(new ByteArrayRequestEntity(body.toByteArray()));
                            mClosed = true;
                        }
                    }
                }
            };

        return  mOutputStream;
    }

    public DataOutputStream openDataOutputStream()
    throws IOException
    {
        return new DataOutputStream(openOutputStream());
    }
    
    // ContentConnection interface

    public String getEncoding() {

        try {
            // Reading a header executes the request; an I/O failure then reads as no encoding.
            return getHeaderField("content-encoding");
        } catch (IOException e) {
            return null;
        }
    }

    public long getLength() {

        try {
            String val = getHeaderField("content-length");
            // A missing, empty or non-numeric header gives -1; for example "abc" gives -1, and
            // "512" gives 512.
            return (val == null || "".equals(val)) ? -1 : Long.parseLong(val);
        } catch (IOException e) {
            return -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getType() {

        try {
            return getHeaderField("content-type");
        } catch (IOException e) {
            return null;
        }
    }

    // ConnectionBase
    
    public String getURL() {

        try {
            return mURL.getURIReference();
        } catch (URIException e) {
            return null;
        }
    }

    public String getProtocol() {

        return mURL.getScheme();
    }

    public String getHost() {
        
        try {
            return mURL.getHost();
        } catch (URIException e) {
            return null;
        }
    }

    public String getFile() {

        try {

            String retval = mURL.getPath();
            return "/".equals(retval) ? null : retval;

        } catch (URIException e) {

            return null;
        }
    }

    public String getRef() {

        try {

            return mURL.getFragment();

        } catch (URIException e) {

            return null;
        }
    }

    public String getQuery() {

        try {

            return mURL.getQuery();

        } catch (URIException e) {

            return null;
        }
    }

    public int getPort() {

        return mURL.getPort();
    }

    // HttpConnection interface

    public String getRequestMethod() {

        return mMethod.getName();
    }

    public void setRequestMethod(String method)
    throws IOException
    {
        if (method == null)
            throw new NullPointerException("null method");

        // Allow changing method up until we've connected
        if ("GET".equals(method)) {
            // Throws IOException after close or execution, and keeps the current method without an
            // error when a body stream is open or the connection is open.
            if (checkSetup())
                initMethod(new GetMethod(getURL()));
        } else if ("POST".equals(method)) {
            if (checkSetup())
                initMethod(new PostMethod(getURL()));
        } else if ("HEAD".equals(method)) {
            if (checkSetup())
                initMethod(new HeadMethod(getURL()));     
        } else
            throw new IOException("unsupported request method");
    }

    public String getRequestProperty(String key) {

        // Reports the stored value, which may never have been sent if it was set too late.
        return (String) mRequestProperties.get(key);
    }

    public void setRequestProperty(String key, String value)
    throws IOException
    {
        // we can only set request properties when we're not connected
        if (checkSetup())
            mRequestProperties.put(key, value);
    }

    public int getResponseCode()
    throws IOException
    {
        fetchResponseIfNeeded();
        return mMethod.getStatusCode();
    }

    public String getResponseMessage()
    throws IOException
    {
        fetchResponseIfNeeded();
        return mMethod.getStatusText();
    }

    public long getExpiration()
    throws IOException
    {
        // Returns 0 when the header is absent, empty or unparsable.
        return getHeaderFieldDate("expires", 0);
    }

    public long getDate()
    throws IOException
    {
        return getHeaderFieldDate("date", 0);
    }

    public long getLastModified()
    throws IOException
    {
        return getHeaderFieldDate("last-modified", 0);
    }

    public String getHeaderField(String name)
    throws IOException
    {
        fetchResponseIfNeeded();
        Header header = mMethod.getResponseHeader(name);
        // An absent header gives null, while a header present with a null value gives "".
        if (header == null)
            return null;
        String val = header.getValue();
        return val != null ? val : "";
    }

    public int getHeaderFieldInt(String name, int def)
    throws IOException
    {
        String val = getHeaderField(name);
        if (val == null || "".equals(val))
            return def;

        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long getHeaderFieldDate(String name, long def)
    throws IOException
    {
        String val = getHeaderField(name);

        if (val == null || "".equals(val))
            return def;
        
        // The parser returns seconds and 0 on failure, so 0 maps to the default; casting before
        // the multiply keeps large second counts from overflowing int.
        int sec = DateUtils.rfc822DateToTimeStamp(val);
        return (sec == 0) ? def : (long)sec * 1000;
    }

    public String getHeaderField(int n)
    throws IOException
    {
        fetchResponseIfNeeded();
        Header[] headers = mMethod.getResponseHeaders();
        // An index past the last header returns null.
        if (n >= headers.length)
            return null;
        String val = headers[n].getValue();
        return val != null ? val : "";
    }

    public String getHeaderFieldKey(int n)
    throws IOException
    {
        fetchResponseIfNeeded();
        Header[] headers = mMethod.getResponseHeaders();
        if (n >= headers.length) {
            return null;
        }
        return headers[n].getName();
    }

    // HttpConnectionImpl
    
    /**
     *  Ensures that we are in the "setup" state.
     *
     *  @return true if we're still setting things up; false if an output stream
     *  has been opened or the connection is already open
     */

    private final boolean checkSetup()
    throws IOException
    {
        // Distinguishes two outcomes: an exception when closed or already executed, and false when
        // the connection is merely busy, which lets callers ignore late changes.
        if (mConnection == null || mMethod.hasBeenUsed())
            throw new IOException("no longer in setup state");

        return mOutputStream == null && !mConnection.isOpen();
    }

    /**
     *  Ensures that we haven't yet closed the Connection.
     */

    private final void checkSetupOrConnected() throws IOException {

        if (mConnection == null) {

            throw new IOException("connection has been closed");
        }
    }

    /**
     *  Initializes the Connection for an HttpMethod.
     */

    private final void initMethod(HttpMethodBase method) throws IOException {

        // An IOException naming the URL is thrown when validate() rejects the method.
        if (!method.validate())
            throw new IOException("invalid URL " + getURL());

        // Redirect responses are followed by the method itself, not handed back to the caller.
        method.setFollowRedirects(true);
        mMethod = method;
    }

    /**
     *  Initializes the request properties table.  Values in the table are
     *  fed to the underlying Commons HTTP Client.
     */

    private final void initRequestProperties() {

        mRequestProperties = new Hashtable();
    }
    
    /**
     *  Connects to the underlying transport, if we haven't already.
     *
     *  @exception IOException if we can't create a connection, or 
     *  if we connect successfully but the underlying transport later throws an exception
     */
    void connectIfNeeded() throws IOException
    {
        checkSetupOrConnected();
        
        // Only the first call opens the connection and sets headers; later calls return at once.
        if (!mConnection.isOpen()) {

            try {

                mConnection.open();

            } catch (ConnectTimeoutException e) {

                // A connect timeout reaches the caller as an InterruptedIOException, matching the
                // read timeout behaviour.
                throw new InterruptedIOException(e.getMessage());
            }

            // Request properties
            
            for (Enumeration iter = mRequestProperties.keys(); iter.hasMoreElements(); ) {

                String key = (String) iter.nextElement();
                // setRequestHeader replaces any earlier header of the same name, so each key is
                // sent once.
                mMethod.setRequestHeader(key, (String) mRequestProperties.get(key));
            }

            // Untrusted apps get a marked User-Agent
            
            if (AppInfo.getAppInfo().isUntrusted())
                mMethod.addRequestHeader("User-Agent", "UNTRUSTED/1.0");
        }
    }

    /**
     *  Connects to our server, if we haven't already.
     *
     *  @exception IOException if we can't create a connection, or if we connect successfully but the underlying transport later throws an exception
     */
    final void fetchResponseIfNeeded()
    throws IOException
    {
        // Throws if the connection was closed, before any flush or execution.
        connectIfNeeded();

        // Flushing pushes the bytes written so far into the method's request entity before
        // execute.
        if (mOutputStream != null)
            mOutputStream.flush();

        // Execution happens once; repeated getters reuse the stored response.
        if (!mMethod.hasBeenUsed()) {

            try {

                mMethod.execute(new HttpState(), mConnection);

            } catch (HttpRecoverableException e) {

                // An I/O cause wrapped by the library is rethrown as the original IOException.
                Throwable cause = e.getCause();
                if (cause instanceof IOException)
                    throw (IOException) cause;
                else
                    throw e;
            }
        }
    }

    /**
     *  Opens a connection to an http server using the given URL.
     *
     *  @param URL the URL to connect to
     *  @param mode the mode of the Connection
     *  @param timeout the timeout for the connection
     */

    HttpConnectionImpl( String URL, int mode, int timeout ) throws IOException {

        // The table must exist before any setup call can store into it.
        initRequestProperties();

        // Look for an authority part after the scheme
        
        int len = URL.length();
        int afterSlashes = URL.indexOf(':') + 1;
        while (afterSlashes < len && URL.charAt(afterSlashes) == '/')
            ++afterSlashes;
        if (afterSlashes >= len)
            throw new IllegalArgumentException("invalid name");

        // Ok, we have an authority part; proceed

        try {

            // The scheme test is case-sensitive; only a lowercase "https:" selects the secure
            // protocol.
            boolean secure = URL.startsWith("https:");
            mURL = ( secure ) ? new HttpsURL(URL) : new HttpURL(URL);

            // The connection is created but not opened; connectIfNeeded opens it on first use.
            mConnection = new org.apache.commons.httpclient.HttpConnection(
                mURL.getHost(), mURL.getPort(), Protocol.getProtocol(secure ? "https" : "http")
                );

            // GET is the default until setRequestMethod replaces it.
            initMethod(new GetMethod(URL));
        } catch (URIException e) {

            // A malformed URL reaches the caller as IllegalArgumentException, not IOException.
            throw new IllegalArgumentException("invalid URL " + URL);
        }

        mMode = mode;

        // Connect with timeout

        mConnection.setConnectionTimeout(timeout);
        // The same timeout bounds both the connect and each socket read.
        mConnection.setSoTimeout(timeout);
    }
}
