/*
 * Builds funnel transactions for HTTP requests and version queries on behalf of the current
 * application and hands them to Service to send. The get and post overloads all lead to one place:
 * String bodies become bytes, the WAP choice is taken from the USEWAP flag when not given, and the
 * call ends in createFunnelTransaction, which returns null when the current app's bundle name is
 * funnel-disabled, so nothing is sent. Plain variants use Service.send, while the _ThrowError
 * variants use Service.send_ThrowError and declare IOException. No state is kept between calls.
 */
package danger.net;

import danger.app.Application;
import danger.app.Bundle;
import danger.io.NetworkObject;
import danger.io.Service;

import java.io.IOException;

public class HTTPConnection 
{
		// flags
	public static final short RETURN_HEADERS   = 1 << 0;
	public static final short USE_HTTPS       = 1 << 1;
	public static final short CLIENT_REDIRECT = 1 << 2;
	public static final short MULTIPART       = 1 << 3;
	public static final short USEWAP          = 1 << 4;
	/**
	 * Method codes are the values 1 to 7 shifted into the high byte, so they are whole values, not
	 * separate bits; combine one method with options, e.g. POST | USE_HTTPS = 0x0300 | 0x0002 =
	 * 0x0302.
	 */
	public static final short HEAD      = 1 << 8;
	public static final short GET      = 2 << 8;
	public static final short POST     = 3 << 8;
	public static final short PUT      = 4 << 8;
	public static final short DELETE   = 5 << 8;
	public static final short OPTIONS  = 6 << 8;
	public static final short TRACE    = 7 << 8;
	
    /**
    * Sends a funnel version request
    */
    public static void getVersion()
    	{
        // Funnel-disabled apps send nothing; createFunnelTransaction makes the same check for
        // requests.
        if (NetworkObject.isFunnelUserDisabled(Application.getCurrentApp().getBundle().getName()))
            {
            return;
            }
		FunnelTransaction out = new FunnelTransaction();
		// A version request carries only the command and version; URL, flags, headers and sequence
		// ID are left unset.
		out.mCommand = -800;
		out.mVersion = 1;
		Service.send(out);
    	}
    
	/**
	 * get
	**/

	public static void get(String requestedURL,
	                            String requestedHeaders,
									    short requestedFlags,
									    int sequenceID)
	{
	    boolean wapFlag = false;
	    // The WAP choice comes only from the USEWAP bit, e.g. GET | USEWAP = 0x0210 gives true.
	    if ((requestedFlags &  USEWAP) == USEWAP)
	    {
	        wapFlag = true;
	    }
		get(requestedURL,
						    requestedHeaders, 
						    requestedFlags,
						    sequenceID,
						    wapFlag);
	}
	public static void get(String requestedURL,
							String requestedHeaders,
							short requestedFlags,
							int sequenceID,
							boolean wapRequest)
	    {
		FunnelTransaction out = createFunnelTransaction(requestedURL, requestedHeaders, null, requestedFlags, sequenceID, wapRequest);
		// A null transaction means the app is funnel-disabled, so the request is dropped without
		// any error.
		if (out != null)
 			Service.send(out);
    }

	public static void get_ThrowError(String requestedURL,
									   String requestedHeaders,
									    short requestedFlags,
									    int sequenceID)
	    throws IOException
	{
	    get_ThrowError(requestedURL,
	                                    requestedHeaders,
									    requestedFlags,
									    sequenceID,
									    (requestedFlags & USEWAP) == USEWAP);
	}
	/**
	 * Unlike get, failures from send_ThrowError surface as IOException, but a funnel-disabled app
	 * still returns quietly without throwing.
	 */
	public static void get_ThrowError(String requestedURL,
									   String requestedHeaders,
									    short requestedFlags,
									    int sequenceID,
									    boolean wapRequest)
	    throws IOException
	{
		FunnelTransaction out = createFunnelTransaction(requestedURL, requestedHeaders, null, requestedFlags, sequenceID, wapRequest);
		if (out != null)
            Service.send_ThrowError(out);
    }

	/**
	 * post
	**/

	public static void post(String requestedURL,
	                             String requestedHeaders,
									     String postData,
									     short requestedFlags,
									     int sequenceID)
	    {
		// getBytes() encodes with the platform default charset, and a null postData throws
		// NullPointerException here.
		post(requestedURL,
						    requestedHeaders, 
						    postData.getBytes(),
						    requestedFlags,
						    sequenceID);
		
	    }
	public static void post(String requestedURL,
	                             String requestedHeaders,
									     byte[] postData,
									     short requestedFlags,
									     int sequenceID)
	    {
	    boolean wapFlag = false;
	    if ((requestedFlags &  USEWAP) == USEWAP)
	    {
	        wapFlag = true;
	    }
		post(requestedURL,
						    requestedHeaders, 
						    postData,
						    requestedFlags,
						    sequenceID,
						    wapFlag);
		
    	}

	public static void post(String requestedURL,
							String requestedHeaders,
							byte[] postData,
							short requestedFlags,
							int sequenceID,
							boolean wapRequest)
	{
		FunnelTransaction out = createFunnelTransaction(requestedURL, requestedHeaders, postData, requestedFlags, sequenceID, wapRequest);
		if (out != null)
			Service.send(out);
    }

	public static void post_ThrowError(String requestedURL,
									    String requestedHeaders,
									    String postData,
									    short requestedFlags,
									    int sequenceID)
	    throws IOException
	{
	    post_ThrowError(requestedURL,
	                                     requestedHeaders,
									     postData.getBytes(),
									     requestedFlags,
									     sequenceID);
	}
	public static void post_ThrowError(String requestedURL,
									    String requestedHeaders,
									    byte[] postData,
									    short requestedFlags,
									    int sequenceID)
	    throws IOException
	{
	    // The WAP flag is derived from USEWAP exactly as in the non-throwing post.
	    post_ThrowError(requestedURL,
	                                     requestedHeaders,
									     postData,
									     requestedFlags,
									     sequenceID,
									     (requestedFlags & USEWAP) == USEWAP);
	}
	public static void post_ThrowError(String requestedURL,
									    String requestedHeaders,
									    byte[] postData,
									    short requestedFlags,
									    int sequenceID,
									    boolean wapRequest)
	    throws IOException
	    {
		FunnelTransaction out = createFunnelTransaction(requestedURL, requestedHeaders, postData, requestedFlags, sequenceID, wapRequest);
		if (out != null)
            Service.send_ThrowError(out);
		
    }

	/**
	 * Builds the funnel transaction for a request, or null if the
	 * current app is disabled from using the funnel
	**/

	private static final FunnelTransaction createFunnelTransaction(String requestedURL,
	                                                            String requestedHeaders,
	                                                            byte[] postData,
	                                                            short requestedFlags,
	                                                            int sequenceID,
	                                                            boolean wapRequest)
	    {
	    Bundle bundle = Application.getCurrentApp().getBundle();
	    String bundleName = bundle.getName();
	    // This check runs before any field is filled, so a disabled app costs no allocation.
	    if (NetworkObject.isFunnelUserDisabled(bundleName))
	        {
	        return null;
	        }
		FunnelTransaction ft = new FunnelTransaction();
	    // The only difference between WAP and ordinary requests is the command value, -806 versus
	    // -801; every other field is set identically.
	    if(wapRequest)
	    {
			ft.mCommand = -806; 
	    }
	    else
	    {
			ft.mCommand = -801; 
	    }
		ft.mVersion = 1;
		// The caller's sequenceID is carried unchanged in the transaction.
		ft.mSequenceID = sequenceID;
		ft.mAppID = bundle.getName();
		ft.mAppClassName = bundle.getClassName();
		ft.mURL = requestedURL;
		ft.mFlags = requestedFlags;
		ft.mHeaders = requestedHeaders;
		// For get this is null; for post it is the caller's array itself, not a copy, so the body
		// should not be changed before sending.
		ft.mData = postData;
		return ft;
	}
    
}
