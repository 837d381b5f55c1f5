package danger.parsing;

import danger.internal.Date;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public
class BinaryPDUParser implements WSPParserConstants
{
    /* Content-Type = Constrained-media | Content-general-form */
    final
    String readContentType()
    {
	String retval;
	int    tag;

	tag = peekUInt8();

	if (tag >= 0 && tag <= 31) {
	    // save information about the beginning of the content value
	    // reading will be advanced until I'm done parsing
	    int length = readValueLength();
	    int contentValueMark = mStream.getCurrentPosition();
	    int post;

	    tag = peekUInt8();

	    if (tag >= 32 && tag <= 127) {
		retval = readTextString();
	    } else {
		int i = readIntegerValue();
		retval = wellKnownContentType(i);
	    }

	    post = mStream.getCurrentPosition();
	    int amountPassed = post - contentValueMark;
	    int startParametersMark = mStream.getCurrentPosition() +
					   (length - amountPassed);
	    mParameters = readParameters(startParametersMark);
	} else {
	    tag = peekUInt8();

	    if (tag >= 32 && tag <= 127) {
		retval = readTextString();
	    } else {
		int S = readShortInteger();
		retval = wellKnownContentType(S);
	    }
	}

	return retval;
    }

    private static
    String wellKnownContentType(int index)
    {
	String[] types = BinaryPDUParserConstants.WSP_CONTENT_TYPES;

	return (index >= 0 && index < types.length) ? types[index] : null;
    }

    /* Quoted-string = <Octet 34> *TEXT End-of-string
       A Quoted-string bounds the set of TEXT encoded as an Extension-Media
       within quotation marks (34). The end of the Quoted-string is specified
       using an 8 Bit zero byte (“End-of-string”) which is not part of the
       Quoted-string value. Note that, despite the name, the Quoted-string is
       tokenized text, not a string. */
    final
    String readQuotedString()
    {
	int tag;

	tag = readUInt8();

	ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

	tag = readUInt8();

	while (tag > 0) {	// end-of-word string marker
	    byteArray.write(tag);

	    tag = readUInt8();
	}

	return new String(byteArray.toByteArray());
    }

    /* Text-string = [Quote <Octet 127>] *TEXT End-of-string
       If the TEXT encoded string value starts with a character in range 128 –
       255 (0x80-0xFF), then it needs to be quoted using a Quote character (127).
       <TEXT value> = <TEXT> */
    final
    String readTextString()
    {
	return readTextString(3);
    }

    private final
    String readTextString(int mCharset)
    {
	int tag;

	ByteArrayOutputStream byteArray = new ByteArrayOutputStream();

	tag = readUInt8();
	//Quote character (127)
	// If the TEXT encoded string value starts with a character in range
	// 128 – 255 (0x80-0xFF), then it needs to be quoted using a Quote
	// character (127)
	if (tag == 127) {
	    tag = readUInt8();
	}

	while (tag > 0) {	// end-of-word string marker
	    byteArray.write(tag);
	    tag = readUInt8();
	}

	String body  = "";
	switch(mCharset){
	    case 106:{
		try {
		    body = new String(byteArray.toByteArray(),
							   0,
							   byteArray.toByteArray().length,
							   "utf-8");
		} catch (UnsupportedEncodingException e) {
                    DEBUG.p("BinaryPDUParser.readTextString() " +
					   "caught exception = " + e.toString());
                    DEBUG.p("Charset: "+mCharset);
		    debugDumpStreamBytes();
		    e.printStackTrace();
		}

		break;
            }
	    case 1000:{
		try {
		    body = new String(byteArray.toByteArray(),
							   0,
							   byteArray.toByteArray().length,
							   "iso-10646-ucs-2");
		} catch(UnsupportedEncodingException e){
		    DEBUG.p("BinaryPDUParser.readTextString() " +
					   "caught exception = " + e.toString());
                    DEBUG.p("Charset: "+mCharset);
		    debugDumpStreamBytes();
		    e.printStackTrace();
		}

		break;
	    }
	    case 4:{
		try {
		    body = new String(byteArray.toByteArray(),
							   0,
							   byteArray.toByteArray().length,
							   "iso-8859-1");
		} catch(UnsupportedEncodingException e){
		    DEBUG.p("BinaryPDUParser.readTextString() " +
					   "caught exception = " + e.toString());
                    DEBUG.p("Charset: "+mCharset);
		    debugDumpStreamBytes();
		    e.printStackTrace();
		}

		break;
	    }
	    default:{
		try {
		    body = new String(byteArray.toByteArray(),
							   0,
							   byteArray.toByteArray().length,
							   "us-ascii");
		} catch (UnsupportedEncodingException e) {
		    DEBUG.p("BinaryPDUParser.readTextString() " +
					   "caught exception = " + e.toString());
                    DEBUG.p("Charset: "+mCharset);
		    debugDumpStreamBytes();
		    e.printStackTrace();
		}

		break;
	    }
	}

	return body;
    }

    final
    String readEncodedString()
    {
	int mCharset = 3; //Default, no support to now.
	int tag = peekUInt8();

	if(tag <= 31){//Hey we need to get charset
	    readValueLength();
	    mCharset = readCharset();
	}

	return readTextString(mCharset);
    }

    /* TEXT Extension-Media | Token
       Extension-Media = *TEXT End-of-string */
    private final
    String readTextValue()
    {
	String retval = null;
	int tag = peekUInt8();

	if (tag == 0) {
	    tag = readUInt8();
	}
	else if (tag == 34) {
	    retval = readQuotedString();
	}
	else {
	    retval = readTextString();
	}

	return retval;
    }

    /* Charset = Well-known-charset | Text-string
       Well-known-charset = Any-charset | Integer-value
       This code is encoded according to the “MIBEnum” value for “charset” as assigned by
       the IANA, and registered in the MIB enumeration scheme. Applications are required
       to recognize this capability even if they may not be able to process all possible
       “charset” types; in such cases they should treat the media as “application/octet-stream”.

       Any-charset  = <Octet 128>
       The special value Any-charset encodes the “*” character value used within the
       “Accept-Charset” header of the HTTP. */
    private final
    int readCharset()
    {
	// readShortInteger() or Text-string???
	return readShortInteger();
    }

    /* Value-length = Short-length | (Length-quote Length)
       A Value-length predetermines the length of variable length parameters within the
       binary header, e.g., parameters prepended with Length-quote. */
    final
    int readValueLength()
    {
	int tag;
	int retval = 0;

	tag = readUInt8();

	if (tag == 31) {  // WAPFORUM_LENGTH_QUOTE_CONST
	    retval = readUIntVar();
	}
	else {
	    retval = tag;
	}

	return retval;
    }

    /* Integer-value = Short-integer | Long-integer
       Short-integer = OCTET
       Integers in range 0-127 shall be encoded as a one octet value
       with the most significant bit set to one (1xxx xxxx) and with the value
       in the remaining least significant bits.

       Long-integer = Short-length Multi-octet-integer
       The Short-length indicates the length of the Multi-octet-integer

       Multi-octet-integer = 1*30 OCTET
       The content octets shall be an unsigned integer value with the most significant
       octet encoded first (big-endian order).
       The minimum number of octets must be used to encode the value. */

    final
    int readIntegerValue()
    {
	int tag = peekUInt8();
	int retval;

	if (tag >= 0 && tag <= 30) {
	    retval = readLongInteger();
	} else {
	    retval = readShortInteger();
	}

	return retval;
    }

    final
    int readShortInteger()
    {
	int tag = readUInt8();

	return (tag & 0x7F);
    }

    final
    int peekShortInteger()
    {
	int tag = peekUInt8();

	return (tag & 0x7F);
    }

    final
    int readLongInteger()
    {
	int tag = readUInt8();

	int longInt = 0;

	for (int i=0; i < tag; i++) {
	    longInt <<= 8;
	    longInt |= readUInt8();
	}

	return longInt;
    }

    /* peekUInt8 does not advance the current position in the stream */
    final
    int peekUInt8()
    {
	return peekUInt8(mStream.getCurrentPosition());
    }

    final
    int peekUInt8(int post)
    {
	// if you don't mark your stream it's in an undefined state
	mStream.mark(Integer.MAX_VALUE);

	mStream.setCurrentPosition(post);
	int retVal = mStream.read();
	mStream.reset();

	return retVal;
    }

    final
    int readUInt8()
    {
	return mStream.read();
    }

    protected final
    int readUIntVar()
    {
	int tmp = readUInt8();
	int v = tmp & 0x7F;
	int flag = tmp & 0x80;

	while (flag != 0) {
	    tmp  = readUInt8();
	    if (tmp < 0) {
		break;
	    }
	    v <<= 7;
	    v  |= (tmp & 0x7F);
	    flag = tmp & 0x80;
	}

	return v;
    }

    final
    Vector readParameters(int finish)
    {
	Vector parameters = new Vector();

	while (mStream.getCurrentPosition() < finish &&
	       mStream.getCurrentPosition() < mStream.getLength()) {

	    WSPParameterContainer paraContainer = null;

	    int tag = readShortInteger();

	    switch (tag) {

		case 1:{
		    int tmp = peekUInt8();
		    if(tmp == 0x80) {
			tmp = readUInt8();
		    }
		    else{
			tmp = readIntegerValue();
		    }
		    paraContainer = new WSPParameterContainer(tag, new Integer(tmp));
                    break;
		}

		case 3:
		case 22:
		    paraContainer = new WSPParameterContainer(tag, new Integer(readIntegerValue()));
		    break;

		case 5:
		case 6:
		case 10:
		case 11:
		case 12:
		case 13:
		case 15:
		    paraContainer = new WSPParameterContainer(tag, readTextString());
		    break;

		case 8:
		case 17:
		    paraContainer = new WSPParameterContainer(tag, new Integer(readShortInteger()));
		    break;

		case 9:{
		    int tmp = peekUInt8();

		    if (tmp >= 32 && tmp <= 127) { // possible text-string
			paraContainer = new WSPParameterContainer(tag, readTextString());
		    } else { // otherwise short integer
			paraContainer = new WSPParameterContainer(tag,
								  new Integer(readShortInteger()));
		    }

		    break;
		}

		case 14: {
		    int deltaSeconds = readIntegerValue();
                    Date expires = new Date();
                    expires.addSeconds(deltaSeconds);
		    paraContainer = new WSPParameterContainer(tag, expires);
		    break;
		}

		case 16:
		    paraContainer = new WSPParameterContainer(tag, new Integer(1));
		    break;

		case 18:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		    paraContainer = new WSPParameterContainer(tag, readTextValue());
                    break;

		case 19:
		case 20:
		case 21:
		    paraContainer = new WSPParameterContainer(tag, new Date(readLongInteger()));
		    break;

		default: {
		    int raw = peekUInt8(mStream.getCurrentPosition() - 1);

		    if (raw >= 32 && raw < 128) { // Token-text Untyped-value
			int c = raw;
			while (c > 0) {
			    c = readUInt8();
			}
			int tmp = peekUInt8();
			if (tmp >= 128 || (tmp >= 1 && tmp <= 30)) {
			    readIntegerValue();
			} else {
			    readTextValue();
			}
		    } else if (tag == 0) { // Q-value
			readUIntVar();
		    } else if (tag == 2) { // Level: Version-value
			int tmp = peekUInt8();
			if (tmp >= 32 && tmp <= 127) {
			    readTextString();
			} else {
			    readShortInteger();
			}
		    }
		    break;
		}
	    }

	    if (paraContainer != null) {
		parameters.addElement(paraContainer);
	    }
	}

	return parameters;
    }

    public
    void debugDumpStreamBytes()
    {
        DEBUG.p("Binary PDU Stream Index: "+mStream.getCurrentPosition());
	StringBuffer out = new StringBuffer();
        DEBUG.p("Binary PDU Stream Contents:");
	String res = StringUtils.bytesToHexString(mStream.getBytes());
	int    len = res.length();

	for (int i = 0; i < len; i++) {
	    if (i % 64 == 0) {
                DEBUG.p(out.toString());
		out.setLength(0);
	    }

	    out.append(res.charAt(i));
	}

        DEBUG.p(out.toString());
    }

    public
    BinaryPDUParser(String hexEncodedPDUString)
    {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	int                   len   = hexEncodedPDUString.length();

	for (int i=0; i < len; i+=2) {
	    bytes.write(Integer.parseInt(hexEncodedPDUString.substring(i, i+2), 16));
	}

	mStream     = new ParserInputStream(bytes.toByteArray());
	mParameters = new Vector();
    }

    public
    BinaryPDUParser(byte[] x)
    {
	mStream     = new ParserInputStream(x);
	mParameters = new Vector();
    }

    public
    BinaryPDUParser(ParserInputStream input)
    {
	mStream     = input;
	mParameters = new Vector();
    }

    protected final ParserInputStream mStream;
    protected       Vector            mParameters;
}
