/*
 * Decodes a WSP push PDU from the inherited byte stream into one field per supported header. parse
 * reads an optional transaction byte, then the PDU type; only push and confirmed push go on to the
 * header section. That section is a uintvar header length, a content type and a run of headers,
 * which parseHeaders walks until the user data begins, handing each well-known field code to a
 * reader that stores its value. getDataAsByteArray relies on the header length and its encoded
 * size that parse records, so parse must run first.
 */
package danger.parsing;

import danger.internal.Date;
import danger.util.DEBUG;

/**
 * Parser for WAP Binary Wireless Session Protocol PDUs.
 */
public final class WSPBinaryPDUParser
                  extends BinaryPDUParser
                  implements WSPParserConstants {

  // --- instance data

  // general fields
  private boolean mIsConnectionlessData;
  /**
   * Set only when the parser was built for connectionless data; otherwise it keeps the -1 from
   * init.
   */
  private int     mTransactionIdentifer;
  private int     mPDUTypeIdentifer;

  /**
   * mHeadersLength is the decoded header length, which covers the content type and all headers;
   * mHeadersLengthSize is how many bytes that uintvar itself took in the stream.
   */
  private int     mHeadersLength;
  private int     mHeadersLengthSize;
  private String  mHeaderContentType;


  // "Encoding-Version" header field
  private String mEncodingVersion;

  // "http" header fields
  private int     mAgeValue;
  private int     mAllowValue;
  private int     mContentLengthValue;
  private String  mContentLocationValue;
  private String  mContentTypeValue;
  private Date    mDateValue;
  private String  mEtagValue;
  private Date    mExpiresValue;
  private String  mFromValue;
  private String  mHostValue;
  private Date    mIfModifiedSinceValue;
  private String  mIfMatchValue;
  private String  mIfNoneMatchValue;
  private String  mIfRangeValue;
  private Date    mIfUnmodifiedSinceValue;
  private Date    mLastModifiedValue;
  private String  mLocationValue;
  private int     mMaxForwardsValue;
  private String  mRefererValue;
  private String  mServerValue;
  private String  mUpgradeValue;
  private String  mUserAgentValue;
  private String  mViaValue;

  // "x-wap-*" http header fields
  private int     mXWapApplicationIDValue;
  private String  mXWapContentURIValue;
  private String  mXWapInitiatorURIValue;

  // "push/connectionless" WSP header fields
  private int     mBearerIndicationValue;
  private int     mPushFlagValue;

  private String  mProfileValue;

  private Date    mXWapTodValue;

  private String  mContentIDValue;

  private int     mWapSecurityValue;


  private String  mContentDispositionValue;



  // ---- PRIVATE METHODS -------------------------------------------------

  private final void init(boolean isConnectionlessData) {

    // Numeric header fields start at -1 so a caller can tell "not present" from a real zero;
    // string and Date fields stay null, and mMaxForwardsValue, mWapSecurityValue and
    // mHeadersLength keep Java's default of 0.
    mIsConnectionlessData = isConnectionlessData;

    mTransactionIdentifer = -1;
    mPDUTypeIdentifer = -1;

    mAgeValue = -1;
    mAllowValue = -1;
    mContentLengthValue = -1;

    mXWapApplicationIDValue = -1;

    mBearerIndicationValue = -1;
    mPushFlagValue = -1;

  }



  // ---- PUBLIC METHODS --------------------------------------------------
  // ---- ACCESSOR METHODS ------------------------------------------------


  public final String getHeaderContentType() {
    return mHeaderContentType;
  }


  public final String getContentLocationValue() {
    return mContentLocationValue;
  }

  public final String getContentIDValue() {
    return mContentIDValue;
  }


  public final String getContentDispositionValue() {
    return mContentDispositionValue;
  }



  /**
   * Returns the data part of this PDU.
   */
  public final byte[] getDataAsByteArray() {

    // The data offset is the header bytes plus the PDU type byte plus the length field's own
    // bytes. For example, with a transaction byte, a one-byte length of 10 puts the transaction
    // byte at 0, the type at 1, the length at 2, headers at 3..12, and data at 13, which is 10 + 1
    // + 1 + 1.
    int start = mHeadersLength +
                1 + mHeadersLengthSize;

    // The transaction identifier byte comes before the PDU type only in connectionless data.
    if (mIsConnectionlessData) {
      start += 1;
    }

    return mStream.copy(start);
  }



  // ----------------------- TOP LEVEL PARSE LOGIC(s) HAPPEN HERE -----------


  /**
   * Parses WSP PDUs.
   */
  public final void parse() {

    // The transaction byte must be consumed before the PDU type, since both are single bytes read
    // in stream order.
    try {
      if (mIsConnectionlessData) {
        parseTransactionIdentifier();
      }
      parsePDUTypeIdentifier();


      // Any other PDU type is only logged, so every header field keeps its init value.
      switch (mPDUTypeIdentifer) {

        case 6:     // push
        case 7:     // confirmed push
          parseAsPushData();
          break;

        default:
          DEBUG.p("WSPBinaryPDUParser.parse() was given an unsupported WSP PDU type: " + mPDUTypeIdentifer);
          break;
      }
    }

    catch (Exception exception) {
      // Failures are logged together with the stream bytes and not rethrown, so after a failure a
      // caller sees whatever fields were filled before it.
      DEBUG.p("WSPBinaryPDUParser.parse() caught exception = " + exception);
      debugDumpStreamBytes();
      exception.printStackTrace();
    }
  }



  private final void parseAsPushData() {
    parseHeadersLength();
    // The header length counts from the start of the content type, so that position is captured
    // after the length field has been read.
    int contentTypeStartPosition = mStream.getCurrentPosition();
    parseHeaderContentType();
    int contentTypeLength = mStream.getCurrentPosition() - contentTypeStartPosition;
    // This equals contentTypeStartPosition + mHeadersLength. For example, a content type starting
    // at offset 3 with a header length of 10 puts the user data at offset 13.
    int userDataStartIndex = (mStream.getCurrentPosition() - contentTypeLength) + mHeadersLength;
    parseHeaders(userDataStartIndex);
  }





  /**
   * Parses the headers up to the given start index of the user data.
   */
  public final void parseHeaders(int userDataStartIndex) {

    int currentToken;

    // The loop is bounded by stream position, not by a header count, so a reader that overshoots
    // the boundary simply ends it.
    while (mStream.getCurrentPosition() < userDataStartIndex) {

      currentToken = peekUInt8();

      // "application" header
      if ((currentToken >= 32) &&
          (currentToken <= 127)) {
        parseApplicationHeader();
      }


      // "well know field" header
      else if ((currentToken >= 128) &&
               (currentToken <= 255)) {

        // parse things we're interested in, skip over things we're not


        currentToken = readShortInteger();

        // Under WSP's short-integer encoding the high bit is dropped, so octet 0x85 arrives here
        // as 5 and selects Age.
        switch (currentToken) {

          // the 'http' 1.1 headers:
          case 5:     // Age
            parseAgeField();
            break;
          case 6:     // Allow
            parseAllowField();
            break;
          case 13:    // Content-Length
            parseContentLengthField();
            break;
          case 14:    // Content-Location
            parseContentLocationField();
            break;
          case 17:    // Content-Type
            parseContentTypeField();
            break;
          case 18:    // Date
            parseDateField();
            break;
          case 19:    // Etag
            parseEtagField();
            break;
          case 20:    // Expires
            parseExpiresField();
            break;
          case 21:    // From
            parseFromField();
            break;
          case 22:    // Host
            parseHostField();
            break;
          case 23:    // If-Modified-Since
            parseIfModifiedSinceField();
            break;
          case 24:    // If-Match
            parseIfMatchField();
            break;
          case 25:    // If-None-Match
            parseIfNoneMatchField();
            break;
          case 26:    // If-Range
            parseIfRangeField();
            break;
          case 27:    // If-Unmodified-Since
            parseIfUnmodifiedSinceField();
            break;
          case 28:    // Location
            parseLocationField();
            break;
          case 29:    // Last-Modified
            parseLastModifiedField();
            break;
          case 30:    // Max-Forwards
            parseMaxForwardsField();
            break;


          case 36:    // Referer
            parseRefererField();
            break;
          case 38:    // Server
            parseServerField();
            break;
          case 40:    // Upgrade
            parseUpgradeField();
            break;
          case 41:    // User-Agent
            parseUserAgentField();
            break;
          case 43:    // Via
            parseViaField();
            break;


          // Both codes carry Content-Disposition and are decoded the same way.
          case 46:    // Content-Disposition
          case 69:
            parseContentDisposition();
            break;


          case 47:    // X-Wap-Application-Id
            parseXWapApplicationIDField();
            break;
          case 48:    // X-Wap-Content-URI
            parseXWapContentURIField();
            break;
          case 49:    // X-Wap-Initiator-URI
            parseXWapInitiatorURIField();
            break;


          // 'wsp' push/connectionless fields
          case 51:    // Bearer-Indication
            parseBearerIndicationField();
            break;
          case 52:    // Push-Flag
            parsePushFlagField();
            break;


          case 53:    // Profile
            parseProfileField();
            break;

          case 63:    // X-Wap-Tod
            parseXWapTodField();
            break;

          case 64:    // Content-ID
            parseContentIDField();
            break;


          case 70:    // X-Wap-Security
            parseWapSecurityField();
            break;

          case 67:    // Encoding-Version
            parseEncodingVersionField();
            break;




          // Unknown codes are skipped using the value's own length encoding, so the headers that
          // follow stay aligned.
          default:
            DEBUG.p("WSPBinaryPDUParser.parseHeaders got unsupported or unknown 'well-known-field': " + currentToken);
            debugDumpStreamBytes();
            parseUnknownField();
            break;
        }
      }

      // short-cut shift / other octets below 32
      else {
        readUInt8();
      }
    }
  }




  // ---- GENERAL PARSE LOGIC(s) ------------------------------------------
  //


  private final void parseTransactionIdentifier() {
    mTransactionIdentifer = readUInt8();
  }



  private final void parsePDUTypeIdentifier() {
    mPDUTypeIdentifer = readUInt8();
  }



  private final void parseHeadersLength() {
    int lengthStartPosition = mStream.getCurrentPosition();
    // For example, a header length of 200 takes two uintvar bytes, so mHeadersLengthSize becomes
    // 2.
    mHeadersLength = readUIntVar();
    mHeadersLengthSize = mStream.getCurrentPosition() - lengthStartPosition;
  }



  private final void parseHeaderContentType() {
    mHeaderContentType = readContentType();
  }



  private final void parseApplicationHeader() {
    String headerName = readTextString();
    String value = readTextString();

    // Encoding-Version is the only application header kept; both strings of every other one are
    // read just to move past them.
    if (headerName.compareToIgnoreCase("Encoding-Version") == 0) {
      mEncodingVersion = value;
    }
  }




  // ---- HEADER PARSE LOGIC(s) ------------------------------------------
  //


  private final void parseAgeField() {
    mAgeValue = readIntegerValue();
  }


  private final void parseAllowField() {
    mAllowValue = readShortInteger();
  }


  private final void parseContentLengthField() {
    mContentLengthValue = readIntegerValue();
  }


  private final void parseContentLocationField() {
    mContentLocationValue = readTextString();
  }


  private final void parseContentTypeField() {
    mContentTypeValue = readContentType();
  }


  private final void parseDateField() {
    int seconds = readLongInteger();
    mDateValue = new Date(seconds);
  }


  private final void parseEncodingVersionField() {
    // An octet of 128 or above means the compact short-integer form; anything lower is the text
    // form.
    int currentToken = peekUInt8();

    // the value is read but not stored
    if (currentToken >= 128) {
      readShortInteger();
    }
    else {
      readTextString();
    }

    DEBUG.p("*** WSPBinaryPDUParser.parseEncodingVersion() - incomplete");
  }


  private final void parseEtagField() {
    mEtagValue = readTextString();
  }

  private final void parseExpiresField() {
    int seconds = readLongInteger();
    mExpiresValue = new Date(seconds);
  }


  private final void parseFromField() {
    mFromValue = readTextString();
  }


  private final void parseHostField() {
    mHostValue = readTextString();
  }


  private final void parseIfModifiedSinceField() {
    int seconds = readLongInteger();
    mIfModifiedSinceValue = new Date(seconds);
  }


  private final void parseIfMatchField() {
    mIfMatchValue = readTextString();
  }


  private final void parseIfNoneMatchField() {
    mIfNoneMatchValue = readTextString();
  }


  private final void parseIfRangeField() {
    mIfRangeValue = readTextString();
  }


  private final void parseIfUnmodifiedSinceField() {
    int seconds = readLongInteger();
    mIfUnmodifiedSinceValue = new Date(seconds);
  }


  private final void parseLastModifiedField() {
    int seconds = readLongInteger();
    mLastModifiedValue = new Date(seconds);
  }


  private final void parseLocationField() {
    mLocationValue = readTextString();
  }


  private final void parseMaxForwardsField() {
    mMaxForwardsValue = readIntegerValue();
  }


  private final void parseRefererField() {
    mRefererValue = readTextString();
  }


  private final void parseServerField() {
    mServerValue = readTextString();
  }


  private final void parseUpgradeField() {
    mUpgradeValue = readTextString();
  }


  private final void parseUserAgentField() {
    mUserAgentValue = readTextString();
  }


  private final void parseViaField() {
    mViaValue = readTextString();
  }


  private final void parseContentDisposition() {
    // The value length covers the disposition token and its parameters, and startPosition marks
    // where that value begins.
    int valueLength = readValueLength();
    int startPosition = mStream.getCurrentPosition();
    int disposition = peekUInt8();

    // well-known dispositions 0x80..0x82 index WSP_CONTENT_DISPOSITIONS,
    // anything else is a text string
    if ((disposition == 128) ||
        (disposition == 129) ||
        (disposition == 130)) {
      disposition = readUInt8();
      // The high bit is removed to index the table, so 0x81 selects entry 1.
      mContentDispositionValue = WSPParserConstants.WSP_CONTENT_DISPOSITIONS[disposition - 0x80];
    }
    else {
      mContentDispositionValue = readTextString();
    }

    // the rest of the value holds the parameters
    int newPosition = mStream.getCurrentPosition();
    int amountRead = newPosition - startPosition;
    // The bytes left in the value go to readParameters. For example, a value length of 10 with a
    // one-byte disposition token leaves 9 bytes, ending at startPosition + 10.
    readParameters(mStream.getCurrentPosition() + (valueLength - amountRead));
  }



  private final void parseXWapApplicationIDField() {
    int currentToken = peekUInt8();

    // Only the numeric form is stored; a text application id is consumed but not kept, so the
    // field stays -1.
    if (currentToken >= 128) {
      mXWapApplicationIDValue = readShortInteger();
    }
    else {
      readTextString();
    }

  }


  private final void parseXWapContentURIField() {
    mXWapContentURIValue = readTextString();
  }


  private final void parseXWapInitiatorURIField() {
    mXWapInitiatorURIValue = readTextString();
  }



  private final void parseBearerIndicationField() {
    mBearerIndicationValue = readIntegerValue();
  }


  private final void parsePushFlagField() {
    mPushFlagValue = readShortInteger();
  }



  private final void parseProfileField() {
    mProfileValue = readTextString();
  }


  private final void parseXWapTodField() {
    int seconds = readLongInteger();
    mXWapTodValue = new Date(seconds);
  }



  private final void parseContentIDField() {
    mContentIDValue = readQuotedString();
  }



  private final void parseWapSecurityField() {
    mWapSecurityValue = readUInt8();
  }



  private final void parseUnknownField() {
    // The mark lets the text-string case rewind to the first octet, since that octet is part of
    // the string.
    mStream.mark(Integer.MAX_VALUE);

    int firstOctet = readUInt8();

    // Octets 0..30 give the value length directly, so a first octet of 3 skips three more bytes.
    if (firstOctet <= 0x1e) {
      mStream.advancePosition(firstOctet);
    }
    else if (firstOctet == 0x1f) {
      int length = readUIntVar();
      mStream.advancePosition(length);
    }
    else if ((firstOctet >= 0x20) &&
             (firstOctet <= 0x7f)) {
      // A first octet of 128 or above is a one-byte short integer; it is consumed already, and
      // none of these branches runs.
      mStream.reset();

      // assume string terminated by 0x00 byte:
      readTextString();
    }
  }







  // ---- CONSTRUCTION ----------------------------------------------------
  /**
   * Constructs a WSPBinaryPDUParser with the given String.
   *
   * @param  buffer   WSP PDU string
   */
  public WSPBinaryPDUParser(String buffer,
                            boolean isConnectionlessData) {
    super(buffer);
    // init runs after the superclass constructor so the -1 "absent" markers are set before any
    // parse call.
    init(isConnectionlessData);
  }




  /**
   * Constructs a WSPBinaryPDUParser with the given ParserInputStream.
   *
   * @param  stream   ParserInputStream containing PDU
   */
  public WSPBinaryPDUParser(ParserInputStream stream,
                            boolean isConnectionlessData) {
    super(stream);
    // This constructor sets the same defaults as the String constructor; only the source of the
    // bytes differs.
    init(isConnectionlessData);
  }

}
