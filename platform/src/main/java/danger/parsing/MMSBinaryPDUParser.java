/*
 * Turns an MMS PDU byte array into header values kept in private fields and read back through the
 * getters. parse() first checks the fixed leading headers: message type, then a transaction ID and
 * a version depending on that type. It then hands the rest to parseHeaders, which maps each tag to
 * a field reader. Every reader consumes its value through the inherited BinaryPDUParser primitives
 * on the shared stream, so each must read exactly its field's bytes or every later tag is misread.
 * For message types 128 and 132 the content-type header ends header parsing, and the remaining
 * bytes become the body.
 */
package danger.parsing;

import danger.internal.Date;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

public
class MMSBinaryPDUParser extends BinaryPDUParser
    implements MMSBinaryPDUParserConstants
{
    public final
    Vector getCc()
    {
	return mCc;
    }

    public final
    String getContentLocation()
    {
	return mContentLocation;
    }

    public final
    String getContentType()
    {
	return mContentType;
    }

    public final
    Date getDate()
    {
	return mDate;
    }

    /**
     * True only when a delivery-report header carried the byte 128; false if that header was
     * absent.
     */
    public final
    boolean getDelieveryReportRequested()
    {
	return mDeliveryReportRequested;
    }

    public final
    Date getExpirationDate()
    {
	return mExpirationDate;
    }

    public final
    String getFrom()
    {
	return mFrom;
    }

    public final
    String getMessageID()
    {
	return mMessageID;
    }

    public final
    int getMessageType()
    {
	return mMessageType;
    }

    /**
     * Stays -1, as set by init, when no message-size header was parsed.
     */
    public final
    int getMessageSize()
    {
	return mMessageSize;
    }

    public final
    boolean getReadReport()
    {
	return mReadReport;
    }

    public final
    int getResponseStatus()
    {
	return mResponseStatus;
    }

    public final
    int getRetrieveStatus()
    {
	return mRetrieveStatus;
    }

    public final
    String getRetrieveText()
    {
	return mRetrieveText;
    }

    public final
    String getSubject()
    {
	return mSubject;
    }

    public final
    Vector getTo()
    {
	return mTo;
    }

    public final
    String getTransactionID()
    {
	return mTransactionID;
    }

    /**
     * Filled by readContentType only when the content type uses the length-prefixed general form;
     * otherwise it is the empty Vector the constructor created.
     */
    public final
    Vector getParameters()
    {
	return mParameters;
    }

    /**
     * Null unless a content-type header was reached while the message type was 128 or 132.
     */
    public final
    byte[] getBody()
    {
	return mBody;
    }

    /**
     * Must be called once after construction; until then the getters return nulls, false or the -1
     * set by init.
     */
    public
    void parse()
    {
	try {
	    int tag;

	    // the first header field shall be the X-Mms-Message-Type field - unless we are dealing with
	    // the continuing of a received multi-part message (slightly different reading behavior)
	    tag = readShortInteger();

            // readShortInteger drops the top bit, so the wire byte 0x8C arrives here as 12.
            if (tag != 12) {
                throw new Exception("X-MMS-Message-Type field not where it should be!");
            }

	    // The type is read as a raw byte with its top bit kept, so 0x80 becomes 128; all later
	    // type checks compare against values from 128 to 137.
	    parseMessageTypeField();

	    // except for the m-notification-ind code - which is handled bellow
	    if (expectedTransactionIDField()) {

		// the second header field shall be the X-Mms-Transaction-ID field
                tag = readShortInteger();

		if (tag != 24) {
                    throw new Exception("X-MMS-Transaction-ID not where it should be!");
                }

		parseTransactionIDField();

	    } else if (optionalTransactionIDField()) {
		/* the second header field for this is tricky - could be the X-Mms-Transaction-ID field
		   OR the X-Mms-MMS-Version field, check for the TRANSACTION-ID field */
		tag = peekShortInteger();

                // its there
		if (tag == 24) {
		    // The peek did not advance the stream, so the tag byte must be consumed before the
		    // value is read.
		    readShortInteger();
		    parseTransactionIDField();
		}
	    }

	    // the third header field shall be the X-Mms-MMS-Version field
	    if (expectedMMSVersionField()) {
		tag = readShortInteger();

		if (tag != 13) {
                    throw new Exception("X-MMS-Version not where it should be!");
                }

		parseMMSVersionField();
	    }

	    // dispatch remaining headers automagically - just look them up!
	    parseHeaders();

	} catch (Exception e) {
            // Fields parsed before the failure keep their values, and the headers after it are
            // left unread.
            DEBUG.p("MMSBinaryPDUParser.parse() caught exception = "+e);
	    debugDumpStreamBytes();
	    e.printStackTrace();
	}
    }

    private final
    void parseHeaders()
    {
	// With length set to the bytes remaining, max in the other overload equals the stream length.
	parseHeaders(mStream.getLength() - mStream.getCurrentPosition());
    }

    private final
    void parseHeaders(int length)
    {
	// this value is only valid until the body of the PDU begins
	int max = mStream.getCurrentPosition() + length;

	// Each iteration consumes one tag byte plus whatever its field reader takes. For example, 0x97
	// masks to 23 and goes to parseToField.
	while (mStream.getCurrentPosition() < max) {
	    int tag = readShortInteger();

	    switch (tag) {
		case 1:
		    parseBccField();
		    break;
		case 2:
		    parseCcField();
		    break;
		case 3:
		    parseContentLocationField();
		    break;
		case 4:
		    parseContentTypeField();
		    break;
		case 5:
		    parseDateField();
		    break;
		case 6:
		    parseDeliveryReportField();
		    break;
		case 7:
		    parseDeliveryTimeField();
		    break;
		case 8:
		    parseExpiryField();
		    break;
		case 9:
		    parseFromField();
		    break;
		case 10:
		    parseMessageClassField();
		    break;
		case 11:
		    parseMessageIDField();
		    break;
		case 14:
		    parseMessageSizeField();
		    break;
		case 12:
		    parseMessageTypeField();
		    break;
		case 13:
		    parseMMSVersionField();
		    break;
		case 15:
		    parsePriorityField();
		    break;
		case 16:
		    parseReadReportField();
		    break;
		case 27:
		    parseReadStatusField();
		    break;
		case 17: // talk bout a long method name - ugh!
		    parseReportAllowedField();
		    break;
		case 18:
		    parseResponseStatusField();
		    break;
		case 19:
		    parseResponseTextField();
		    break;
		case 25:
		    parseRetrieveStatusField();
		    break;
		case 26:
		    parseRetrieveTextField();
		    break;
		case 20:
		    parseSenderVisibilityField();
		    break;
		case 21:
		    parseStatusField();
		    break;
		case 22:
		    parseSubjectField();
		    break;
		case 23:
		    parseToField();
		    break;
		case 24:
		    parseTransactionIDField();
		    break;
		case 28:
		    parseReplyChargingField();
		    break;
		case 29:
		    parseReplyChargingDeadlineField();
		    break;
		case 30:
		    parseReplyChargingIDField();
		    break;
		case 31:
		    parseReplyChargingSizeField();
		    break;
		case 32:
		    parsePreviouslySentByField();
		    break;
		case 33:
		    parsePreviouslySentDateField();
		    break;
		default:
                    // Only the tag byte has been consumed here, so this header's value bytes are
                    // read as the next tag.
                    DEBUG.p("MMSBinaryPDUParser.parse came across unknown tag: "+
						   GSMStrings.toHexString(tag, 2));
		    debugDumpStreamBytes();
		    break;
	    }///end of switch

	    // the content type header is followed by the message body
	    if ((tag == 4) &&
		((mMessageType == 128) ||
		 (mMessageType == 132))) {
		// Everything from the current position to the end becomes the body, and the break stops
		// reading those bytes as headers.
		mBody = mStream.copy(mStream.getCurrentPosition());
                break;
            }
	}
    }

    private final
    void parseBccField()
    {
	String address = readEncodedString();

	// The Vector is created even when the address is empty, so a header with an empty address
	// makes the list empty but not null.
	if (mBcc == null) mBcc = new Vector(5);
	if (!StringUtils.isEmpty(address)) mBcc.addElement(address);
    }

    private final
    void parseCcField()
    {
	String address = readEncodedString();

	if (mCc == null) mCc = new Vector(5);
	if (!StringUtils.isEmpty(address)) mCc.addElement(address);
    }

    private final
    void parseContentLocationField()
    {
	mContentLocation = readTextString();
    }

    protected final
    void parseContentTypeField()
    {
	mContentType = readContentType();
    }

    private final
    void parseDateField()
    {
	// The value is a long integer, a length byte followed by that many big-endian bytes. For
	// example, 02 01 00 yields 256.
	int l = readLongInteger();

	mDate = new Date(l);
    }

    private final
    void parseDeliveryReportField()
    {
	int tmp = readUInt8();

	// Only 128 means yes; any other byte, including 129, gives false.
	mDeliveryReportRequested = (tmp == 128);
    }

    private final
    void parseDeliveryTimeField()
    {
	mDeliveryTime = readTimeStamp();
    }

    private final
    void parseExpiryField()
    {
	mExpirationDate = readTimeStamp();
    }

    private final
    void parseFromField()
    {
	// The value length is discarded; the token byte and the encoded string are expected to use up
	// those bytes exactly.
	readValueLength();
	int tmp = readUInt8();

	// 0x80 - address is present
	if (tmp == 128) {
	    mFrom = readEncodedString();
	} else {
	    // no sender address in the PDU
	    mFrom = "";
	}
    }

    private static final
    void parsePreviouslySentByField()
    {
	// not parsed
    }

    private static final
    void parsePreviouslySentDateField()
    {
	// not parsed
    }

    private final
    void parseMessageClassField()
    {
	int tag = peekUInt8();

	switch (tag) {
	    // The tokens 128 to 131 are stored as their raw byte values.
	    case 128:
	    case 129:
	    case 130:
	    case 131:
		mMessageClass = readUInt8();
		break;
	    default:
		DEBUG.p("MMSBinaryPDUParser: message class undefined");
		// undefined - +0x80 implies hex literal, else text of whatever length
		if (tag >= 0x80) {
		    readUInt8();
		} else {
		    readTextString();
		}

		// An unrecognised class is recorded as 128 once its value has been skipped.
		mMessageClass = 128;
		break;
	}
    }

    private final
    void parseMessageIDField()
    {
	mMessageID = readTextString();
    }

    private final
    void parseMessageTypeField()
    {
	mMessageType = readUInt8();
    }

    private final
    void parseMessageSizeField()
    {
	mMessageSize = readLongInteger();
    }

    private final
    void parseMMSVersionField()
    {
	// The top bit is masked off first, so 0x92 becomes 0x12, giving major 1 and minor 2. The major
	// part keeps three bits and the minor part four.
	int version = readShortInteger();

	mMMSMajorVersion = (version >> 4) & 7;
	mMMSMinorVersion =  version & 0xF;
    }

    private final
    void parsePriorityField()
    {
	mPriority = readUInt8();
    }

    private final
    void parseReadReportField()
    {
	int tmp = readUInt8();

	mReadReport = (tmp == 128);
    }

    private final
    void parseReadStatusField()
    {
	mReadStatus = readUInt8();
    }

    private final
    void parseReplyChargingField()
    {
	mReplyCharging = readUInt8();
    }

    private final
    void parseReplyChargingDeadlineField()
    {
	mReplyChargingDeadline = readTimeStamp();
    }

    private final
    void parseReplyChargingIDField()
    {
	mReplyChargingID = readTextString();
    }

    private final
    void parseReplyChargingSizeField()
    {
	mReplyChargingSize = readLongInteger();
    }

    private final
    void parseReportAllowedField()
    {
	int tmp = readUInt8();

	mReportAllowed = (tmp == 128);
    }

    private final
    void parseResponseStatusField()
    {
	mResponseStatus = readUInt8();
    }

    private final
    void parseResponseTextField()
    {
	mResponseText = readEncodedString();
    }

    private final
    void parseRetrieveStatusField()
    {
	mRetrieveStatus = readUInt8();
    }

    private final
    void parseRetrieveTextField()
    {
	mRetrieveText = readEncodedString();
    }

    private final
    void parseSenderVisibilityField()
    {
	// Only the byte 129 sets visibility to true.
	int tmp = readUInt8();

	//default is to keep sender address private
	mSenderVisibility = (tmp == 129);
    }

    private final
    void parseStatusField()
    {
	mStatus = readUInt8();
    }

    private final
    void parseSubjectField()
    {
	mSubject = readEncodedString();
    }

    private final
    void parseToField()
    {
	String address = readEncodedString();

	if (mTo == null) mTo = new Vector(5);
	if (!StringUtils.isEmpty(address)) mTo.addElement(address);
    }

    private final
    void parseTransactionIDField()
    {
	mTransactionID = readTextString();
    }

    private final
    boolean expectedTransactionIDField()
    {
	boolean retval = false;

	// For these types a transaction-ID tag must come immediately after the message type, or parse
	// throws.
	if ((mMessageType == 128) ||
	    (mMessageType == 129) ||
	    (mMessageType == 130) ||
	    (mMessageType == 131) ||
	    (mMessageType == 133) ||
	    (mMessageType == 137)) {
	    retval = true;
        }

	return retval;
    }

    private final
    boolean optionalTransactionIDField()
    {
	boolean retval = false;

	// For type 132 the transaction ID may be absent, so it is peeked rather than required.
	if (mMessageType == 132) {
	    retval = true;
        }

	return retval;
    }

    private final
    boolean expectedMMSVersionField()
    {
	boolean retval = false;

	// Types not listed here go straight from the earlier headers to parseHeaders without a version
	// check.
	if ((mMessageType == 128) ||
	    (mMessageType == 129) ||
	    (mMessageType == 130) ||
	    (mMessageType == 131) ||
	    (mMessageType == 132) ||
	    (mMessageType == 133) ||
	    (mMessageType == 137) ||
	    (mMessageType == 134) ||
	    (mMessageType == 135) ||
	    (mMessageType == 136)) {
	    retval = true;
        }

	return retval;
    }

    private final
    Date readTimeStamp()
    {
	Date timeStamp;

	// The length is read only to move past it; the following token chooses how the time is
	// encoded.
	readValueLength();

	int tag = readUInt8();

	// 128 means an absolute value read as a long integer.
	if (tag == 128) {
	    int l = readLongInteger();
	    timeStamp = new Date(l);
	} else if (tag == 129) {
            // relative times are offset from "now" in seconds
	    int i = readIntegerValue();
	    // For 129 the integer is added as seconds to the current time. For example, a value of
	    // 3600 gives one hour from now.
	    timeStamp = new Date();
	    timeStamp.addSeconds(i);
	} else {
	    // Any other token yields null, so callers such as getExpirationDate can return null even
	    // when the header was present.
	    timeStamp = null;
	}

	return timeStamp;
    }

    private final
    void init()
    {
	// -1 marks fields not yet read from the PDU
	mMessageClass    = -1;
	mMessageType     = -1;
	mMessageSize     = -1;
	mMMSMajorVersion = -1;
	mMMSMinorVersion = -1;
	mPriority        = -1;
	mReadStatus      = -1;
	mReplyCharging   = -1;
	mReplyChargingSize = -1;
	mResponseStatus  = -1;
	mRetrieveStatus  = -1;
	mStatus          = -1;
    }

    public
    MMSBinaryPDUParser(byte[] x)
    {
	// The superclass wraps the bytes in a ParserInputStream starting at position zero, and init
	// then sets the -1 markers.
	super(x);

	init();
    }

    // parameter literals
    private boolean     mDeliveryReportRequested;
    private Date        mDeliveryTime;
    private Date        mExpirationDate;
    private Date        mDate;
    private boolean     mReadReport;
    /**
     * Holds 128 to 131, or -1 when no message-class header was read.
     */
    private int         mMessageClass;
    private String      mMessageID;
    private String      mContentType;
    private String      mContentLocation;
    private int         mMessageType;
    private int         mMMSMinorVersion;
    private int         mMMSMajorVersion;
    private int         mPriority;
    private int         mReadStatus;
    private int         mReplyCharging;
    private Date        mReplyChargingDeadline;
    private String      mReplyChargingID;
    private int         mReplyChargingSize;
    private boolean     mReportAllowed;
    private int         mResponseStatus;
    private String      mResponseText;
    private int         mRetrieveStatus;
    private String      mRetrieveText;
    private boolean     mSenderVisibility;
    private int         mStatus;
    private String      mSubject;
    private String      mTransactionID;
    private int         mMessageSize;
    
    // address literals
    private String    mFrom;
    /**
     * Stays null until the first To header. Each To header with a non-empty address appends one
     * entry, in PDU order.
     */
    private Vector    mTo;
    private Vector    mCc;
    private Vector    mBcc;

    // additional literals
    private byte[]    mBody;
}
