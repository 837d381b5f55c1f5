package danger.util;

import danger.app.IPCMessage;
import danger.app.Registrar;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
* Various helpers that make URLs easier to deal with.
**/
public class URLHelper 
{
	static final boolean	RUN_URL_TESTS	= false;
	
    static final String PROTOCOL_MARKER 			= "://";
	static final String HTTP_PROTOCOL_HEADER 		= "http://";
	static final String JAVASCRIPT_PROTOCOL			= "javascript:";
	/**
	 * Must equal the length of HTTP_PROTOCOL_HEADER.
	 */
	static final int	HTTP_PROTOCOL_HEADER_LENGTH = 7;

	static final String kCharEncoding_ISO8859_1 = "iso-8859-1";
	static final int	DEFAULT_PORT = 80;
	
    /****************************************************************************
    **  ResolveFullPathUrl
    *****************************************************************************
    * Resolves relative URLs against the specified full path url.
    **/
	public static String resolveFullPathUrl( String sBaseUrl, String sRelativeUrl )
	{
		StringBuffer retVal = null;

	    // A null reference comes back as null; an empty one returns the base up to its '#'.
	    if (sRelativeUrl == null)
	        	return sRelativeUrl;
	
	    //
	    // If the relative URL is empty (not null), then
	    // return 'baseurl' ignoring any existing anchor.
	    //
	    if (sRelativeUrl.length() == 0)
	        {
	        int anchor = sBaseUrl.indexOf( '#' );
	        if (anchor > 0)
	            { return sBaseUrl.substring( 0, anchor ); }
	        else
	            { return sBaseUrl; }
	    }
	    
	    //
	    // If this is an absolute url, then we just return it as entered.
	    //
	    String relativeUrlProtocol = getProtocol(sRelativeUrl);								
	    // A reference with its own scheme is returned untouched, without collapsing dot segments.
	    if (!StringUtils.isEmpty(relativeUrlProtocol) )		
	        { return sRelativeUrl; }
	
	    //
	    // Else more hard work to do. We have an input URL and a relative URL
	    // which need to be combined into an absolute URL. We will have to do it
	    // manually, i.e. we cannot use java.net.URL class.
	    //
	    retVal = new StringBuffer();
	
	    char firstChar = sRelativeUrl.charAt( 0 );
	    if ( sRelativeUrl.length() > 1 && firstChar == '/' && sRelativeUrl.charAt( 1 ) == '/' )
	        {
			//
	        // If we have //some.other.domain, add protocol and return.
	        //
	        retVal.append( getProtocol( sBaseUrl ) );
	        retVal.append( sRelativeUrl );
	        }
	    else
	        {
		   	int    anchor;
		   	int    start;
		   	boolean addSlashAfterBase = false;
		
		    //
		    // We have a base url (which can be jtag://xxxxxx or jar:file or http:xxxxx)
		    //
		    start = sBaseUrl.indexOf( PROTOCOL_MARKER );
	
		    if ( start >= 0 )
		    	{ 
		    		// Skips past "://" to the first '/' of the path. With no path, start is the
		    		// end of the base, so the authority is never rewritten below.
		    		start = sBaseUrl.indexOf( '/', start + 3 );
			        if ( start == -1 ) 
			        	{ start = sBaseUrl.length(); }
		    	}
		    else
		    	{        
		    		start = 0;
			        retVal.append( HTTP_PROTOCOL_HEADER );
		    	}
		    
		    switch ( firstChar )
		    	{
		        	// A fragment-only reference replaces any fragment of the base but keeps its
		        	// query.
		        	case '#':
		            	anchor = sBaseUrl.indexOf( '#', start );
			            if (anchor < 0) 
			            	{ anchor = sBaseUrl.length(); }
			            break;
			
			        // A query-only reference replaces the base's query and fragment and keeps its
			        // path.
			        case '?':
			            anchor = sBaseUrl.indexOf( '?', start );
			            if ( anchor < 0 )
			            	{
			            		anchor = sBaseUrl.indexOf( '#', start );
			            		if ( anchor < 0 ) 
			            			{ anchor = sBaseUrl.length(); }
			            	}
			            break;
			
			        // A reference starting with '/' keeps only the scheme and authority of the
			        // base.
			        case '/':
			            anchor = sBaseUrl.indexOf( '/', start );
			            if (anchor < 0) 
			            	{ anchor = sBaseUrl.length(); }
			            break;
			
			        default:
			            // remove trailing anchor and query, if any
			            String tmpStr = sBaseUrl;
			            anchor = tmpStr.indexOf( '?', start );
			            if ( anchor < 0 ) 
			            	{ anchor = tmpStr.indexOf( '#', start ); }
			            if ( anchor > 0 ) 
			            	{ tmpStr = tmpStr.substring( 0, anchor ); }
			            // get last component of the path 
			            anchor = tmpStr.lastIndexOf( '/' );
			            // if there is a '/' in the path, use it, else append
			            if ( anchor < start ) 
			            		{ addSlashAfterBase = true; }
			            else 
			            	{ anchor++; }
			            break;
		   		}
		    
		    if ( addSlashAfterBase )
		    	{
		            retVal.append( sBaseUrl );
		            retVal.append( '/' );
		        }
		    else
		    	{
		            retVal.append( sBaseUrl.substring( 0, anchor ) );
		        }
		
		    //
		    // Append relative path
		    //
		    retVal.append( sRelativeUrl );
		
		    // 
		    // coalesce '/./' and '/../'
		    // 
		    coalescePath( retVal, start );
	    }

	    return retVal.toString();
	}

	/**
	 * Collapses "/./" and "/../" in place from offset on, stopping at the first '?' or '#'.
	 * fwdCount reads ahead while urlPtr writes behind, so the buffer only shrinks and is cut to
	 * length at the end. For example, "/a/./b/../c" becomes "/a/c".
	 */
	static void coalescePath( StringBuffer path, int offset )
    {
        int     fwdCount;
        int     urlPtr;
        int     pathLen = path.length();
        char    fwdChar = path.charAt(offset);

        for (fwdCount = urlPtr = offset; fwdCount < pathLen && (fwdChar != '?' && fwdChar != '#'); fwdCount++)
        {
            // 
            // Watch out for ArrayIndexOutOfBounds exceptions. Char's returned below
            // should be meaningful even if actual stream pos are invalid.
            // 
            char fwdChar1 = 0;															// Hold the nextChar
            char fwdChar2 = 0;
            char fwdChar3 = 0;

            // Near the end of the buffer the look-ahead characters stay 0, so the pattern tests
            // fail there instead of reading past the end.
            if (fwdCount < pathLen - 2)
            {
                fwdChar1 = path.charAt(fwdCount + 1);
                fwdChar2 = path.charAt(fwdCount + 2);
            }

            if (fwdChar == '/' && fwdChar1 == '.' && fwdChar2 == '/')
            {
                // 
                // Turn 'a/./b' into 'a/b'
                // 
                fwdCount++;
            }
            else
            {
                if (fwdCount < pathLen - 3)
                    fwdChar3 = path.charAt(fwdCount + 3);

                if ((fwdChar == '/' && fwdChar1 == '.' && fwdChar2 == '.')
                    && (fwdChar3 == '/' || fwdCount + 3 == pathLen ||
                    fwdChar3 == '?' || fwdChar3 == '#'))
                {
                    // 
                    // Turn 'a/b/../c' into 'a/c'
                    // 
                    if (urlPtr != offset)
                        urlPtr--;

                    // Steps urlPtr back to the previous '/', never past offset, which drops the
                    // segment written last.
                    while (path.charAt(urlPtr) != '/' && urlPtr != offset)
                        urlPtr--;

                    fwdCount += 2;

                    // A trailing "/.." keeps its slash, so "/a/b/.." becomes "/a/".
                    if (path.charAt(fwdCount) == '.' && fwdCount + 1 == pathLen)
                        urlPtr++;
                }
                else
                {
                    // 
                    // Just copy the bytes.
                    // 
                    path.setCharAt(urlPtr, fwdChar);
                    urlPtr++;
                }
            }

            if (fwdCount < pathLen - 1)
                fwdChar = path.charAt(fwdCount + 1);
        }

        // Copies the query and fragment unchanged behind the compacted path.
        while (fwdCount != pathLen)
            path.setCharAt(urlPtr++, path.charAt(fwdCount++));
        
        // 
        // Now truncate to the new length
        // 
        if ( urlPtr > offset + 1 && path.charAt(urlPtr-1) == '.' && path.charAt(urlPtr-2) == '/' )
            urlPtr--;
        
        if ( urlPtr < pathLen )
            path.delete( urlPtr, pathLen );
    }

    /**
     * A null string yields false, since the exception is caught.
     */
    protected static boolean containsUpperChar( String s )
    {
        boolean retVal = false;
        try
        {
            int sLen = s.length();
            for ( int i = 0; i < sLen; i++ )
            {
                if ( Character.isUpperCase( s.charAt(i) ) )
                {
                    retVal = true;
                    break;
                }
            }
        }
        catch( Exception ex )
        {
        }
        
        return retVal;
    }
	
	
	/**
	**  Canonicalize a protocol + domain name: lower case the protocol
	**  and the host, and drop port 80 from an http URL.
	**/
	public static String canonicalizeURL(String sURL)
	{
	    String retVal = sURL;
	    // The point that needs to be sensed is the presence of port, which we need
	    // to check for default port. And whether the case could have changed in
	    // the protocol or the domain
	    String spec = sURL;
	    boolean changed = false;                            // Determine if we want to change the URL.
	    
	    // Check for protocol
	    int protocolAt = spec.indexOf( PROTOCOL_MARKER );   // Really find protocol
	    
	    if ( protocolAt != -1 )
	    {
	        int slashAt = spec.indexOf( '/' );                
	        int queryAt = spec.indexOf( '?' );
	        int poundAt = spec.indexOf( '#' );
	        
	        // "://" only marks a scheme when no '/', '?' or '#' comes before it; otherwise the URL
	        // is returned as given.
	        if (
	               ( slashAt != -1 && slashAt < protocolAt ) ||
	               ( queryAt != -1 && queryAt < protocolAt ) ||
	               ( poundAt != -1 && poundAt < protocolAt ) )
	         {
	             protocolAt = -1;
	         }
	    }
	    
	    if ( protocolAt == -1 )
	        { return retVal; }
	    
	    // Our url has a protocol defined and we need to parse.
	    if ( isJavaScriptUrl(sURL) )
	        { return retVal; }
	    
	    String protocolPart = spec.substring( 0, protocolAt + 3 );              // Includes trailing '://'
	    spec = spec.substring( protocolAt + 3 );
	    
	    // Checking first means changed is set only when lowering actually alters something.
	    if ( containsUpperChar( protocolPart ) )
	    {
	        protocolPart = protocolPart.toLowerCase();
	        changed = true;
	    }
	    
	    // Protocol seems to exist, now extract port (if missing, go with 80).
	    int authAt = spec.indexOf( '/' );
	    if ( authAt == -1 )
	    {
	        authAt = spec.length();
	    }
	    
	    String authPart = spec.substring( 0, authAt );     // Includes user-auth@host.example:1234
	    
	    String userInfo = null;
	    String host = null;
	    int atAt = authPart.indexOf( '@' );
	    if ( atAt != -1 )
	    {
	        userInfo = authPart.substring( 0, atAt + 1 );
	        host = authPart.substring( atAt + 1 );
	    }
	    else
	    {
	        host = authPart;
	    }
	    
	    int qstnAt = host.indexOf( '?' );                   // Botched url, no port.
	    if ( qstnAt != -1 )
	    {
	        authAt -= host.length() - qstnAt;
	        host = host.substring( 0, qstnAt );
	    }
	    
	    int port = -1;
	    int colonAt = host.indexOf( ':' );
	    if ( colonAt != -1 )
	    {
	        if ( colonAt < host.length() - 1 )
	        {
	            try
	            {
	                port = Integer.parseInt( host.substring( colonAt + 1 ) );
	            }
	            catch( NumberFormatException nfe )
	            {
	                port = -1;
	            }
	            
	            // The port is compared as a number, so ":080" is dropped as well, and a kept port
	            // is written back from its parsed value.
	            if ( port == DEFAULT_PORT && protocolPart.equals( HTTP_PROTOCOL_HEADER ) )
	            {
	                port = -1;          // No need for this
	                changed = true;     // Need to remove port
	            }
	        }
	        
	        // Either port is missing (chances are it will get set up soon), or
	        // its just a bad number. Best cleave the host.
	        host = host.substring( 0, colonAt );
	    }
	    
	    if ( containsUpperChar( host ) )
	    {
	        host = host.toLowerCase();
	        changed = true;
	    }
	    
	    // The string is rebuilt only when the scheme or host held upper case or an http port was 80;
	    // otherwise the original string is returned.
	    if ( changed )
	    {
	        StringBuffer buf = new StringBuffer();
	        buf.append( protocolPart );
	        if ( userInfo != null )
	        {
	            buf.append( userInfo );
	        }
	        buf.append( host );
	        if ( port != -1 )
	        {
	            buf.append( ':' );
	            buf.append( port );
	        }
	        spec = spec.substring(authAt);
	        buf.append( spec );
	        retVal = buf.toString();
	    }

	    return retVal;
	}
	
	public static boolean isJavaScriptUrl( String url )
	{
	    String protocol = getProtocol( url );
	    if ( protocol.equalsIgnoreCase( JAVASCRIPT_PROTOCOL ) )
	        { return true; }
	    else
	        { return false; }
	}
	    
	public static void urlTest()
	{
	}

	public static void parseURLTest()
	{
	}
	
	public static void canonicalizeURLTest()
	{
	}
	
	/**
	 * Compares two URLs, ignoring any fragment
	 */
	public static boolean equalURLNoFragment( String sUrl1, String sUrl2 )
	{
		int				tagPos=0,
						tag1Offset = 0,
					    tag2Offset = 0;
		boolean			retVal = false;  
		String			sUrlStripped1, sUrlStripped2;
		    
		if ( sUrl1 == null || sUrl2 == null )
			{ return false; }
		
		tagPos = sUrl1.indexOf( '#' );
		
		if ( sUrl1.startsWith( HTTP_PROTOCOL_HEADER ) )
		    { tag1Offset = HTTP_PROTOCOL_HEADER_LENGTH;	 }
		if ( sUrl2.startsWith( HTTP_PROTOCOL_HEADER ) )
		    { tag2Offset = HTTP_PROTOCOL_HEADER_LENGTH; }

		// If both of the strings start with http://, then
		// do not strip the protocol from either.
		if ( tag1Offset > 0 && tag2Offset > 0 )
			{ tag2Offset = tag1Offset = 0; }
		
		if ( tagPos == -1 )
		    { 
		    	if ( tag1Offset == 0 )
		    		{ sUrlStripped1 = sUrl1; }
		    	else
		    		{ sUrlStripped1 = sUrl1.substring(tag1Offset); }
		    }
		else
		    { sUrlStripped1 = sUrl1.substring( tag1Offset, tagPos ); }
		    
		tagPos = sUrl2.indexOf( '#' );			
		if ( tagPos == -1 )
			{ 
				if ( tag2Offset == 0 )
					{ sUrlStripped2 = sUrl2; }
				else
					{ sUrlStripped2 = sUrl2.substring(tag2Offset); }
			}
		else
		    { sUrlStripped2 = sUrl2.substring( tag2Offset, tagPos ); }

		retVal = equalURL( sUrlStripped1, sUrlStripped2 );
		return retVal;
	}	

	/**
	 * If url's are off by a single trailing slash, they are the same
	 */
	public static boolean equalURL( String sUrl1, String sUrl2 )
	{
		boolean	retVal = false;
		
		// Both arguments must be non-null; equalURLNoFragment checks this before calling.
		if ( sUrl1.equals( sUrl2 ) )
			{ retVal = true; }
		else
		{
		    int len1 = sUrl1.length();
		    int len2 = sUrl2.length();
		    
		    if ( len1 - len2 == 1 )
		    {
		        // When the lengths differ by one, the URLs match if the longer one ends in '/' and
		        // begins with the shorter, as with "a/b/" and "a/b".
		        if ( sUrl1.startsWith( sUrl2 ) &&
		             sUrl1.charAt(len1-1) == '/' )
		         { retVal = true; }
		    }
		    else if ( len2 - len1 == 1 )
		    {
		        if ( sUrl2.startsWith( sUrl1 ) &&
		             sUrl2.charAt(len2-1) == '/' )
		         { retVal = true; }
		    }
		}
		
		return retVal;
	}


    static boolean isAlpha(char c)
    {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    } // isAlpha()

    static boolean isDigit(char c)
    {
        return ('0' <= c && c <= '9');
    } // isDigit()


	/**
	* protocol names start with a letter followed by a string
	* of letters, digits, '+', '-' or '.'. The protocol is returned in
	* lower case, including the ':'. If no protocol exists,
	* return an empty string.
	*
	* @param spec
	* @return String
	*/
	public static String getProtocol( String spec )            
	{                      
		int colonAt;
		char c;
		
		// Surrounding spaces are ignored. The result is lower case and keeps the ':', so "
		// Mailto:x" gives "mailto:". Empty input, no colon or an illegal scheme character gives
		// "".
		spec = spec.trim( );
		
		if (spec.length() == 0) { return ""; }
		
		colonAt = spec.indexOf(':');
		
		if (colonAt == -1)
			{ return ""; }
		
		// First char needs to be alpha
		if (!isAlpha(spec.charAt(0)))
			{ return ""; }
		
		for (int i = 1;i < colonAt; i++)
		{	c = spec.charAt(i);
		
		   	// Remaining chars should be (alpha | digit | '+' | '-' | '.' )
			if (!(isAlpha(c) || isDigit(c) || 
		   		c == '+' || c == '-' || c == '.' ))
		   	{
				return "";
		   	}
		}
		return spec.substring(0, colonAt + 1 ).toLowerCase();  // Add one to include ':'
	}      
    	
	/**
	* Sends the URL to the handler registered for its scheme.
	*
	* @throws MalformedURLException if no handler accepts the URL
	*/
	public static void gotoURL( String inURL ) throws MalformedURLException
		{ gotoURL( inURL, "url." ); }
	
	public static void gotoURLInBackground( String inURL ) throws MalformedURLException
		{ gotoURL( inURL, "background_url." ); }


	private static final void gotoURL( String inURL, String prefix ) throws MalformedURLException
	{
		String scheme = getProtocol( inURL );
		IPCMessage message = new IPCMessage();
		message.addItem( "url", inURL );
		// The message name joins the prefix and the scheme with its colon, as in "url.http:". A
		// zero result from sendMessage is treated as no handler.
		if ( Registrar.sendMessage( prefix + scheme, message, null ) == 0 )
		{
			throw new MalformedURLException( "URL:  No handler for '" + scheme + '\'' );
		}
	}

    // hex digits used for percent-encoding
	static final char[] HEX_DIGITS =
	{
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	//
	// URLEncoding. 
	///////////////////////////////////////////////////////////////////////////////////
	private final static byte URL_CHAR_MAP[] = new byte[256];
	private final static byte AS_IS          = 1;
	private final static byte SPACE          = 2;

	// initialize the map.
	static
	{
		// map all the chars that don't have to be encoded as not needing encoding
		for (int i=0; i<26; i++)
		{
			URL_CHAR_MAP['A' + i] = AS_IS;
			URL_CHAR_MAP['a' + i] = AS_IS;
		}
		for (int i=(int)'0'; i<= (int)'9'; i++)
		{
			URL_CHAR_MAP[i] = AS_IS;
		}
		URL_CHAR_MAP['-'] = AS_IS;
		URL_CHAR_MAP['_'] = AS_IS;
		URL_CHAR_MAP['.'] = AS_IS;
		
		// these are the rfc2396 "unsafe" and "reserved" characters
		URL_CHAR_MAP['*'] = AS_IS;	
		URL_CHAR_MAP['!'] = AS_IS;
		URL_CHAR_MAP['#'] = AS_IS;
		URL_CHAR_MAP['$'] = AS_IS;
		// '%' is left as is, so sequences that are already escaped, such as "%41", pass through
		// unchanged.
		URL_CHAR_MAP['%'] = AS_IS;
		URL_CHAR_MAP['&'] = AS_IS;
		URL_CHAR_MAP['('] = AS_IS;
		URL_CHAR_MAP[')'] = AS_IS;
		URL_CHAR_MAP['+'] = AS_IS;
		URL_CHAR_MAP[','] = AS_IS;
		URL_CHAR_MAP['/'] = AS_IS;
		URL_CHAR_MAP[':'] = AS_IS;
		URL_CHAR_MAP[';'] = AS_IS;
		URL_CHAR_MAP['='] = AS_IS;
		URL_CHAR_MAP['?'] = AS_IS;
		URL_CHAR_MAP['@'] = AS_IS;
		URL_CHAR_MAP['|'] = AS_IS;
		URL_CHAR_MAP['~'] = AS_IS;
		// Space becomes "%20", not '+'. Every unlisted byte, including all above 127, stays 0 and
		// is escaped.
		URL_CHAR_MAP[' '] = SPACE;		
	}

	public static String encode( String s, byte[] charMap)
	{
		if (charMap == null) return URLEncoder.encode(s);
		// The bytes come from the platform default charset. A null charMap hands the whole string
		// to URLEncoder instead.
		byte[] b = s.getBytes();

		int len = b.length;
		StringBuffer sb = new StringBuffer( len );

		for (int i=0; i<len;i++)
		{
			int br = (b[i] & 0xff);
		
			// charMap needs at least 256 entries because br ranges from 0 to 255. Entries other
			// than AS_IS and SPACE are escaped.
			switch (charMap[br])
			{
				case AS_IS:
					sb.append((char)br);
					break;
				
				case SPACE:
					sb.append("%20");
					break;
					
				default:
					sb.append('%');
					int ival = br >> 4;
					// Adds 7 past '9' to reach 'A', which gives upper-case hex: ival 10 gives '0'
					// + 10 + 7 = 'A', so byte 0xAF becomes "%AF".
					sb.append ((char)(ival + '0' + (ival / 10) * 7)); 
					ival = br & 0x0f;
					sb.append ((char)(ival + '0' + (ival / 10) * 7));				
			}
		}
		return sb.toString();
	}
	
	public static String urlEncode( String s, String enc, byte[] charMap ) throws java.io.UnsupportedEncodingException
	{
		// Interning lets == match the literals. The name is compared case-insensitively, and any
		// other encoding throws.
		String encIntern = enc.toLowerCase().intern();
		if (encIntern == "utf-8" || encIntern == "utf8") return encodeISO8859_1(new String(s.getBytes("UTF-8"), kCharEncoding_ISO8859_1), charMap);
		if (encIntern == "iso-8859-1")
			return encodeISO8859_1(s, charMap);
		throw new java.io.UnsupportedEncodingException(enc);
	}
	

   /**
	*  this is the highly optimized version
	**/
	private static final String encodeISO8859_1( String s , byte[] charMap )
	{
		if (charMap == null)
		{	
			try {	
				return java.net.URLEncoder.encode(s, kCharEncoding_ISO8859_1);
			} catch (java.io.UnsupportedEncodingException e) { return null; }
		}

		char[] array = null;  
		int len = s.length();
		
		int max = charMap.length;
		if (max > 256) max = 256;
		
		int last = 0;   // safe position
		int aptr = 0;   // array ptr
		char c;
		byte t;
		
		// size warning -- check to see if anything has to be done 
		for (int i=0; i<len; i++)
		{
			// skip characters which don't need converting
			c = s.charAt(i);
			// Characters at or beyond the map length, which includes everything above 255, are
			// written as "%20", the same as a space.
			t = (c >= max) ? SPACE : charMap[c];		
			if (t != AS_IS)
			{
				if (t == SPACE) c = ' ';
				
				// The output array is allocated only at the first character that needs escaping;
				// if none does, s itself is returned. Its size assumes every remaining character
				// grows to three, so length 5 with the first escape at 2 gives 2 + 9 = 11.
				if (array == null)
					array = new char[ i + 3 * (len - i)];		
				// last marks the start of the run not yet copied; plain runs are flushed with one
				// getChars call before each escape.
				if (last < i) { 		// this is not an efficient version
					s.getChars(last, i, array, aptr);
					aptr += (i - last);			
				}
				array[aptr++] = '%';
				// c is below 256 here, so both nibbles index HEX_DIGITS; 0xE9 gives "%E9".
				array[aptr++] = HEX_DIGITS[(c >> 4)];
				array[aptr++] = HEX_DIGITS[(c & 0xf)];
				last = i + 1;		// there might not have been stuff before this char but that doesn't matter
			}
		}

		if (array != null)
		{
			// s may have to be composed
			if (last < len) {
				s.getChars(last, len, array, aptr);
				aptr += (len - last);			
			}
			s = new String(array, 0, aptr);
		}
		return s;
	}
    

    public static String getEncodedURLNoTarget(URL inURL)
    {
      String retVal = null;
      String protocol = inURL.getProtocol();
      String authority = inURL.getAuthority();
      String path = inURL.getPath();
      String query = inURL.getQuery();

      StringBuffer buf = new StringBuffer();
      buf.append( protocol );
      buf.append( PROTOCOL_MARKER );
      buf.append( authority );
      String tmp;
      if (!StringUtils.isEmpty(path))
      {
        tmp = encodeISO8859_1(path, URL_CHAR_MAP);
        buf.append( tmp );
      }
      if (!StringUtils.isEmpty(query))
      {
        buf.append( '?' );
        tmp = encodeISO8859_1(query, URL_CHAR_MAP);
        buf.append( tmp );
      }
      retVal = buf.toString();
      return retVal;
    }
    
    public static String encodeHrefURL( String sURL )
    {
      String retVal = sURL;
      if ( StringUtils.isEmpty(retVal) )
      {
        return retVal;
      }

      // The whole URL is escaped with URL_CHAR_MAP, so ':', '/', '?' and '#' are kept. Null or
      // empty input is returned as is.
      retVal = encodeISO8859_1( retVal, URL_CHAR_MAP );
      return retVal;
    }
}
