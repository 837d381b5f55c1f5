package danger.parsing;

import danger.internal.Date;
import danger.internal.TimeZone;
import danger.system.Hardware;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;
import danger.util.StringUtils;

/** A class to parse the Protocol Data Units of SMS. */
public final class SMSPDUParser implements SMSParserConstants {
    // Members
    private final  ParserInputStream     mStream;
    private final  String                mPDUString;

    // Station-specific fields
    private int                      mStorageSlot;
    private int                      mMessageStat;
    private int                      mStorageLocation;


    // Service center address fields
    private int                      mSmscAddressType;
    private String                   mSmscAddress;

    // Message header fields
    private int                      mMessageTypeIndicator;
    private int                      mMessageType;
    private boolean                  mMoreMessagesToSend;
    private int                      mValidityPeriodFormat;
    private int                      mMessageReference;
    private String                     mOriginatingAddress;
    private int                      mOriginatingAddressType;
    private int                      mOriginatingAddressNumberingPlan;
    private String                     mDestinationAddress;
    private int                      mDestinationAddressType;
    private int                      mDestinationAddressNumberingPlan;
    private int                      mProtocolIdentifier;
    private int                      mDataEncodingScheme;
    private int                      mDataCodingGroup;
    private int                      mEncodingAlphabet;
    private int                      mCompressedText;
    private boolean                      mDiscardMessage;
    private int                      mMessageClass;
    private int                      mMessageWaitingType;
    private int                      mMessageWaitingActivation;
    private Date                      mDate;
    private Date                      mDischargeDate;
    private int                      mStatus;
    private boolean                  mReplyPath;

    // User Data Header (UDH) fields
    private boolean                  mUserDataHeaderPresent;
    private int                      mUserDataHeaderLength;
    private String                   mUserDataHeader;

    // User Data fields
    private int                      mUserDataLength;
    private String                   mUserData; // User data converted to alphabet
    private int                      mUserDataType;

    private boolean                  mIsConcatenatedMessage;
    private int                      mConcatenationReferenceNumber;
    private int                      mConcatenationSequenceNumber;
    private int                      mTotalConcatenationPartCount;
    private int                      mDestinationPort;
    private int                      mOriginatorPort;
    private int                      mStatusReportQualifier;

    // Internetness fields
    private String                   mEmailOriginatingAddress;
    private String                   mEmailSubject;

    public final int getMessageStat() { return mMessageStat; }
    public final void setMessageStat(int stat) { mMessageStat = stat; }
    public final int getStorageSlot() { return mStorageSlot; }
    public final int getStorageLocation() { return mStorageLocation; }
    public final void setStorageInfo(int location, int slot) {
        mStorageSlot = slot;
        mStorageLocation = location;
    }

    public final int getSmscAddressType() { return mSmscAddressType; }
    public final String getSmscAddress() { return mSmscAddress; }
    public final int getMessageType() { return mMessageType; }
    public final int getMessageClass() { return mMessageClass; }
    public final int getStatus() { return mStatus; }
    public final boolean getMoreMessagesToSend() { return mMoreMessagesToSend; }
    public final int getOriginatorPort() { return mOriginatorPort; }
    public final int getDestinationPort() { return mDestinationPort; }
    public final int getOriginatingAddressType() { return mOriginatingAddressType; }
    public final String getOriginatingAddress() { return mOriginatingAddress; }
    public final int getDestinationAddressType() { return mDestinationAddressType; }
    public final String getDestinationAddress() { return mDestinationAddress; }
    public final int getProtocolIdentifier() { return mProtocolIdentifier; }
    public final int getDataCodingGroup() { return mDataCodingGroup; }
    public final int getMessageWaitingActivation() { return mMessageWaitingActivation; }
    public final Date getDate() { return mDate; }
    public final void setDate(Date d) { mDate = d; }
    public final boolean isReplyPathSet() { return mReplyPath; }
    public final boolean isConcatenatedMessage() { return mIsConcatenatedMessage; }
    public final boolean shouldDiscardMessage() { return mDiscardMessage; }
    public final int getConcatenationReferenceNumber() { return mConcatenationReferenceNumber; }
    public final int getConcatenationSequenceNumber() { return mConcatenationSequenceNumber; }
    public final int getTotalConcatenationPartCount() { return mTotalConcatenationPartCount; }
    public final int getUserDataContentType() { return mUserDataType; }
    public final String getUserData() { return mUserData; }
    public final int getEncodingAlphabet() { return mEncodingAlphabet; }
    public final String getEmailOriginatingAddress() { return mEmailOriginatingAddress; }
    public final String getEmailSubject() { return mEmailSubject; }



    
    public final void parse() {
        try {
            parseSMSCInformation();
            parseMessageTypeIndicator();
            
            switch (mMessageType) {
              case kDeliverType: // SMS-DELIVER
                parseDeliverMessageType();
                break;
              case kSubmitType: // SMS-SUBMIT
                parseSubmitMessageType();
                break;
              case kStatusReportType: // SMS-STATUS-REPORT
                parseStatusReportMessageType();
                break;
            }

        } catch (Exception e) {
            DEBUG.p("SMSPDUParser.parse() caught exception = " + e.toString());
            DEBUG.p("Buffer:");
            DEBUG.p(mPDUString, 64);
            e.printStackTrace();
        }
    }

    private final void parseDeliverMessageType() {
        parseOriginatingAddress();
        parseProtocolIdentifier();
        parseDataCodingScheme();
        parseServiceCenterTimeStamp();
        parseUserData();
        parseCPHSFormatMWI();
    }

    private final void parseSubmitMessageType() {
        parseMessageReference();
        parseDestinationAddress();
        parseProtocolIdentifier();
        parseDataCodingScheme();
        parseValidityPeriod();
        parseUserData();
    }

    private final void parseStatusReportMessageType() {
        parseMessageReference();
        parseDestinationAddress();
        parseServiceCenterTimeStamp();
        parseDischargeTime();
        parseStatus();
        //
        // Come here when we actually have a status report with optional parameters
        // If there is a next octet, check the bits of it to see what TP parameters
        // are present.
        //
        if (mStream.getCurrentPosition() < mStream.getLength()) {
            int octet = readOctet();

            // TP-PID
            if ((octet & 0x01) == 0x01) {
                parseProtocolIdentifier();
            }

            // TP-DCS
            if (((octet >> 1) & 0x01) == 0x01) {
                parseDataCodingScheme();
            }

            // TP-UDL
            if (((octet >> 2) & 0x01) == 0x01) {
                parseUserData();
            }
        }
    }
    
    
    private final void parseSMSCInformation() {
        int length = readOctet();
        if (length > 0) {
            mSmscAddressType = readOctet();
            mSmscAddress = readString(length - 1);
            mSmscAddress = SMSPDUParser.swapNibbles(mSmscAddress);
            //
            // STrip off trailing 'F'
            //
            int addrLen = mSmscAddress.length();
            if ((addrLen > 0) && 
                ((mSmscAddress.charAt(addrLen - 1) == 'f') ||
                 (mSmscAddress.charAt(addrLen - 1) == 'F'))) {
          
                mSmscAddress = mSmscAddress.substring(0, addrLen - 1);
            }
        }
    }


    private final void parseMessageTypeIndicator() {
        mMessageTypeIndicator = readOctet();
        
        // TP-MTI
        mMessageType = mMessageTypeIndicator & 0x03;

        // TP-MMS (deliver or status report)
        if ((mMessageType == kDeliverType) ||
          (mMessageType == kStatusReportType))
            mMoreMessagesToSend = ((mMessageTypeIndicator >> 2) & 0x01) == 0;

        // TP-RP (deliver or submit)
        if ((mMessageType == kDeliverType) ||
          (mMessageType == kSubmitType))
            mReplyPath = ((mMessageTypeIndicator >> 7) & 0x01) == 1;

        // TP-UDHI
        mUserDataHeaderPresent = ((mMessageTypeIndicator >> 6) & 0x01) == 1;
        
        // TP-SRQ
        mStatusReportQualifier = (mMessageTypeIndicator >> 5) & 0x01;
    }


    private final void parseMessageReference() {
        mMessageReference = readOctet();
    }

    public final int getMessageReference() {
        return mMessageReference;
    }


    private final void parseOriginatingAddress() {
        Object addressObjectArray[] = parseAddressField();
        mOriginatingAddressType = ((Integer)addressObjectArray[0]).intValue();
        mOriginatingAddressNumberingPlan = ((Integer)addressObjectArray[1]).intValue();
        mOriginatingAddress = (String)addressObjectArray[2];
    }
    

    private final void parseDestinationAddress() {
        Object addressObjectArray[] = parseAddressField();
        mDestinationAddressType = ((Integer)addressObjectArray[0]).intValue();
        mDestinationAddressNumberingPlan = ((Integer)addressObjectArray[1]).intValue();
        mDestinationAddress = (String)addressObjectArray[2];
    }


    //
    // Parses an address field: address length, type, and the actual
    // semi octet encoded address
    //
    // We return an array of objects, 0 = type, 1 = plan, 2 = string contents of the address
    //
    private final Object[] parseAddressField() {
        Object addressFields[] = new Object[3];
        
        // Get the address length, in number of semi octets (nibbles)
        int len = readOctet();

        // Get the type field (octet 2)
        int octet = readOctet();
        int t = (octet >> 4) & 0x07;
        addressFields[0] = new Integer(t);

        // Get the numbering plan for this address (unknown, international or national types only)
        if ((t == kUnknownAddressType) || (t == kInternationalAddressType) || (t == kNationalAddressType)) {
            addressFields[1] = new Integer(octet & 0x0F);
        }
        else {
            addressFields[1] = new Integer(-1);
        }

        String address;
        
        // Alphanumeric?
        if (t == kAlphanumericAddressType) {
            address = readString((len + 1) / 2);
            if (address.equalsIgnoreCase("404D64D35000")) {
                // Return the service provider name
                address = Hardware.getPhoneInterface().getCPHS_OpName();
                if (address == null) {
                    address = "";
                }
            }
            else {
                byte[] packedAddress = GSMStrings.hexStringToByteArray(address, 0, address.length());
                address = GSMStrings.decode8BitTo7BitString(packedAddress, 0, ((len * 4) / 7));
            }
        }

        // else, the PDU holds a standard semi-octet encoded address
        else {
            address = readString((len + 1) / 2);
            address = SMSPDUParser.swapNibbles(address);
            //
            // Strip off any trailing F's for odd-length addresses
            //
            int addrLen = address.length();
            if ((addrLen > 0) && 
                ((address.charAt(addrLen - 1) == 'f') ||
                 (address.charAt(addrLen - 1) == 'F'))) {
          
                address = address.substring(0, addrLen - 1);
            }
        }

        // return address
        addressFields[2] = address;
        return addressFields;
    }


    private final void parseProtocolIdentifier() {
        int octet = readOctet();
        int functionBits = (octet >> 6) & 0x03;
        switch (functionBits) {
          case 0: // short message or other telematic
            mProtocolIdentifier = octet & 0x1F;
            break;
          case 1: // telex, group, ME data download, ME de-personalization
            mProtocolIdentifier = octet & 0x7F;
            break;
          case 2: // values specific for each SC
          case 3: // GSM/UMTS & reserved
            mProtocolIdentifier = -1;
            break;
        }
    }

    private final void parseDataCodingScheme() {
        mDataEncodingScheme = readOctet();

        // Initially set the data coding group to general data coding
        mDataCodingGroup = kGeneralCodingGroup;

        if (mDataEncodingScheme == 0) {
            mDataCodingGroup        = kGeneralCodingGroup;
            mCompressedText         = 0;
            mEncodingAlphabet       = kDefaultEncoding7Bit;
            mMessageClass           = kNoClassSpecified;
        }
        else {
            // look at first two bits
            if (((mDataEncodingScheme >> 6) & 0x03) == 0) {
                mDataCodingGroup = kGeneralCodingGroup;
                mCompressedText = (mDataEncodingScheme >> 5) & 0x01;
                mEncodingAlphabet = (mDataEncodingScheme >> 2) & 0x03;
                //
                // Check to see if the Message Class is set
                //
                if (((mDataEncodingScheme >> 4) & 0x01) != 0) {
                    mMessageClass = mDataEncodingScheme & 0x03;
                }
                else {
                    mMessageClass   = kNoClassSpecified;
                }
            }

            // look at bits 7654
            else if (((mDataEncodingScheme >> 4) & 0x0F) >= 4 &&
                ((mDataEncodingScheme >> 4) & 0x0F) <= 11) {
                // Reserved
                mDataCodingGroup = kReservedCodingGroup;
            }
            else if (((mDataEncodingScheme >> 4) & 0x0F) == 12) {
                // Message waiting indication, discard message
                mDataCodingGroup            = kMessageWaitingGroup;
                mMessageWaitingActivation   = (mDataEncodingScheme >> 3) & 0x01;
                mMessageWaitingType         = mDataEncodingScheme & 0x03;
                mEncodingAlphabet           = kDefaultEncoding7Bit;
                mDiscardMessage = true;
            }
            else if (((mDataEncodingScheme >> 4) & 0x0F) == 13) {
                // Message waiting indication, store message
                mDataCodingGroup            = kMessageWaitingGroup;
                mMessageWaitingActivation   = (mDataEncodingScheme >> 3) & 0x01;
                mMessageWaitingType         = mDataEncodingScheme & 0x03;
                mEncodingAlphabet           = kDefaultEncoding7Bit;
            }
            else if (((mDataEncodingScheme >> 4) & 0x0F) == 14) {
                // Message waiting indication, store message, UCS2
                mDataCodingGroup            = kMessageWaitingGroup;
                mMessageWaitingActivation   = (mDataEncodingScheme >> 3) & 0x01;
                mMessageWaitingType         = mDataEncodingScheme & 0x03;
                mEncodingAlphabet           = kUCS2Encoding;
            }
            else if (((mDataEncodingScheme >> 4) & 0x0F) == 15) {
                // Data coding / message class
                mDataCodingGroup            = kDataCodingGroup;
                mEncodingAlphabet           =
                  1 - ((((mDataEncodingScheme >> 2) & 0x01) == 0) ? 1 : 0);

                mMessageClass               = mDataEncodingScheme & 0x03;
            }

            if (mMessageClass == kImmediateDisplayClass) {
                mDiscardMessage = true;
            }
        }
    }

    private final void parseStatus() {
        // Get the status
        mStatus = readOctet();
    }


    private final void parseServiceCenterTimeStamp() {
        String timeStamp = readString(7);
        timeStamp = SMSPDUParser.swapNibbles(timeStamp);
        mDate = convertTimeStampToDate(timeStamp);
    }

    private final void parseDischargeTime() {
        String timeStamp = readString(7);
        timeStamp = SMSPDUParser.swapNibbles(timeStamp);
        mDischargeDate = convertTimeStampToDate(timeStamp);
    }


    private static final Date convertTimeStampToDate(String timeStamp) {
        int year = StringUtils.toInt(timeStamp.substring(0, 2)) + 2000;
        int month = StringUtils.toInt(timeStamp.substring(2, 4));
        int day = StringUtils.toInt(timeStamp.substring(4, 6));
        int hours = StringUtils.toInt(timeStamp.substring(6, 8));
        int minutes = StringUtils.toInt(timeStamp.substring(8, 10));
        int seconds = StringUtils.toInt(timeStamp.substring(10, 12));

        // The high bit of the time zone's first digit holds the sign
        int mostSignificantDigit = Integer.parseInt(timeStamp.substring(12, 13), 16);
        int timezoneSign = (mostSignificantDigit >> 3) == 0 ? 1 : -1;
        mostSignificantDigit &= 7;

        int quartersOfHour =
          mostSignificantDigit * 10 +
          StringUtils.toInt(timeStamp.substring(13, 14));
        
        int gmtOffset = (quartersOfHour / 4) * timezoneSign;
        
        TimeZone timeZone = TimeZone.getTimeZoneFromGMTOffset(gmtOffset);
        
        if (null == timeZone)
          timeZone = TimeZone.getDefault();

        // Build the date in the sender's time zone.
        Date date = new Date(timeZone);
        date.set(year, month, day);
        date.setHours(hours);
        date.setMinutes(minutes);
        date.setSeconds(seconds);
        
        return date;
    }


  private final void parseValidityPeriod() {
    // Read VPF
    if (((mMessageTypeIndicator >> 3) & 0x03) == kValidityNotPresent) {
      // Not present
      mValidityPeriodFormat = kValidityNotPresent;
    }
    else if (((mMessageTypeIndicator >> 3) & 0x03) == kRelativeValidity) {
      // Relative, 1 octet
      mValidityPeriodFormat = kRelativeValidity;

      // Skip next 1 octet
      mStream.setCurrentPosition(mStream.getCurrentPosition() + 1);
    }

    else if (((mMessageTypeIndicator >> 3) & 0x03) == kEnhancedValidity) {
      // Enhanced
      mValidityPeriodFormat = kEnhancedValidity;

      // Skip next 7 octets
      mStream.setCurrentPosition(mStream.getCurrentPosition() + 7);
    }

    else if (((mMessageTypeIndicator >> 3) & 0x03) == kAbsoluteValidity) {
      // Absolute, semi-octet
      mValidityPeriodFormat = kAbsoluteValidity;

      // Skip next 7 octets
      mStream.setCurrentPosition(mStream.getCurrentPosition() + 7);
    }
  }


  private final void parseUserDataHeader() {
    // Do we have a User Data Header (UDH)?
    if (!mUserDataHeaderPresent) {
      return;
    }
    
    // Get the header length
    mUserDataHeaderLength = readOctet();
    mUserDataHeader = ((mUserDataHeaderLength < 16) ? "0" : "") +
                      Integer.toHexString(mUserDataHeaderLength);
    
    // Get the raw header bytes
    mStream.mark(Integer.MAX_VALUE);
    mUserDataHeader += readString(mUserDataHeaderLength);
    mStream.reset();
    
    // Nothing more to parse without user data
    if (mUserDataLength <= 0) {
      return;
    }
    int endOfHeaderPosition = mStream.getCurrentPosition() + mUserDataHeaderLength;
    
    while (mStream.getCurrentPosition() < endOfHeaderPosition) {
      // Get the Information Element
      int informationElement = readOctet();
      
      // Get the length of the information element
      int informationElementLength = readOctet();

      // The information element must fit inside the header
      int endOfElementPosition = mStream.getCurrentPosition() + informationElementLength;
      if (endOfElementPosition > endOfHeaderPosition) {
        break;
      }

      switch (informationElement) {
        case 0: // 8 bit concatenated reference number
          if (informationElementLength == 3) {
            parseHeaderElement8bitConcatenatedReferenceNumber();
            mIsConcatenatedMessage = hasValidConcatenationNumbers();
          }
          break;
          
        case 1: // special SMS message indication
          if (informationElementLength == 2) {
            parseHeaderElementSMSMessageIndication();
          }
          break;

        case 4: // 8 bit application port addressing
          if (informationElementLength == 2) {
            parseHeaderElement8bitPortAddressing();
          }
          break;
          
        case 5: // 16 bit application port addressing
          if (informationElementLength == 4) {
            parseHeaderElement16bitPortAddressing();
          }
          break;
          
        case 8: // 16 bit concatenated reference number
          if (informationElementLength == 4) {
            parseHeaderElement16bitConcatenatedReferenceNumber();
            mIsConcatenatedMessage = hasValidConcatenationNumbers();
          }
          break;
          
        default: // Advance position
          DEBUG.p("*** SHOW BO3B ***");
          DEBUG.p("SMSPDUParser came across unsupported information element in user data header!");
          DEBUG.p("Information Element was: " + informationElement);
          
          break;
      }

      // Advance to the next information element
      mStream.setCurrentPosition(endOfElementPosition);
    }

    // Continue with the user data that follows the header
    mStream.setCurrentPosition(endOfHeaderPosition);
  }


  private final boolean hasValidConcatenationNumbers() {
    return (mTotalConcatenationPartCount > 0) &&
           (mConcatenationSequenceNumber > 0) &&
           (mConcatenationSequenceNumber <= mTotalConcatenationPartCount);
  }


  /**
   * Parse information element data and update internal data members to reflect
   * Information Elements which we're interested in
   */
  private final void parseHeaderElement8bitConcatenatedReferenceNumber() {
    mConcatenationReferenceNumber = readOctet();
    mTotalConcatenationPartCount = readOctet();
    mConcatenationSequenceNumber = readOctet();
  }
  
  
  private final void parseHeaderElementSMSMessageIndication() {
    int infoValue = readOctet();
    
    // set the discard bit
    mDiscardMessage = ((infoValue & 0x80) != 0 ? false : true);
    mMessageWaitingType = infoValue & 0x03;

    // advance to next information element
    readOctet();
  }
  
  
  private final void parseHeaderElement8bitPortAddressing() {
    mDestinationPort = readOctet();
    mOriginatorPort = readOctet();
    
    // decode the destination port to determine where the data should be routed to
    decodeDestinationPort();
  }
  
  
  private final void parseHeaderElement16bitPortAddressing() {
    mDestinationPort = (readOctet() << 8) | readOctet();
    mOriginatorPort = (readOctet() << 8) | readOctet();
    
    // decode the destination port to determine where the data should be routed to
    decodeDestinationPort();
  }
  
  
  private final void parseHeaderElement16bitConcatenatedReferenceNumber() {
    mConcatenationReferenceNumber = ((readOctet() << 8) | readOctet());
    mTotalConcatenationPartCount = readOctet();
    mConcatenationSequenceNumber = readOctet();
  }


  /**
   * Parse out the length of the user data in the user data field
   * (includes header lengths, etc). Save off the value in a data member
   * and set the stream pointer to after the length location (which will
   * advance the pointer by 1 octet)
   */
  private final void parseUserDataLength() {
    mUserDataLength = readOctet();
  }
  
  
  /**
   * Parse and decode user data contained in the PDU. Decoded data (such as email address,
   * PIM, etc) are placed in member data.
   * Assumes that the stream pointer is pointing to the user data length field.
   */
  private final void parseUserData() {
    int headerOctetCount;
    int fillBits;
    int messageOctetCount;
    int userDataBitCount;
    String userDataHexString;
    
    
    parseUserDataLength();
    
    
    // Did we have a User Data Header Indicator bit set?
    if (mUserDataHeaderPresent) {
      parseUserDataHeader();
    }
    

    if (mUserDataLength > 0) {
      int headerLength = 0;
      
      if (mUserDataHeaderPresent) {
        headerLength = mUserDataHeaderLength + 1;  // +1 for the header length octet
      }

      userDataBitCount = (headerLength * 8);

      // GSM 7 bit default alphabet
      if (mEncodingAlphabet == kDefaultEncoding7Bit) {
        fillBits = 0;
        
        //
        // More magic, fill bits start on 7 bit boundary?
        //
        if (mUserDataHeaderPresent &&
            (((headerLength * 8) % 7) != 0)) {
          fillBits = (7 - ((headerLength * 8) % 7));
        }
        
        //
        // Magic to get the count of septets correct
        //
        messageOctetCount = mUserDataLength - ((userDataBitCount + fillBits) / 7);
        if (messageOctetCount < 0) {
          messageOctetCount = 0;
        }
        headerOctetCount = ((messageOctetCount * 7) + fillBits + 7) / 8;
        
        // Read in all the user data as string
        String decodedUserDataHexString = readString(headerOctetCount);

        // Transform string into byte array; decode into an ASCII user-readable string
        byte tempBuffer[] = GSMStrings.hexStringToByteArray(decodedUserDataHexString, 0, (decodedUserDataHexString.length() / 2) * 2);
        mUserData = GSMStrings.decode8BitTo7BitString(tempBuffer, 0, messageOctetCount, fillBits);
      }
      
      // 8 bit data
      else if (mEncodingAlphabet == kEncoding8Bit) {
        messageOctetCount = mUserDataLength - headerLength;
        if (messageOctetCount < 0) {
          messageOctetCount = 0;
        }
        
        // Read in all the user data as string
        userDataHexString = readString(messageOctetCount);
        mUserData = userDataHexString;
        
        if (mUserDataType == kVCardData) {
          mUserData = new String(GSMStrings.hexStringToByteArray(mUserData, 0, mUserData.length()));
        }
      }
      
      // Assume UCS2 encoding (unicode)
      else if (mEncodingAlphabet == kUCS2Encoding) {
        messageOctetCount = (mUserDataLength - headerLength) / 2;
        if (messageOctetCount < 0) {
          messageOctetCount = 0;
        }
        
        StringBuffer newUserData = new StringBuffer(messageOctetCount);
        // Read in all the user data as string
        try {
          for (int count = 0; count < messageOctetCount; count++) {
            int highNibble = readOctet();
            int lowNibble = readOctet();
            
            char decodedChar = (char)((highNibble << 8) | lowNibble);
            
            newUserData.append(decodedChar);
          }
          
        } catch (IndexOutOfBoundsException e) {
          DEBUG.p("*** SHOW BO3B ***");
          DEBUG.p("Warning SMSPDUParser.parseUserData() tried to read more then what was in the stream.");
          DEBUG.p("Buffer:");
          DEBUG.p(mPDUString, 64);
          DEBUG.p("*** END SHOW BO3B ***");
        }
        
        mUserData = newUserData.toString();
      }
    }
    else {
      mUserData = "";
    }

    
    //
    // See if this is an E-Mail Gateway
    // Originating Address between 500 and 699
    //
    int emailCheck = StringUtils.toInt(mOriginatingAddress);
    if ((emailCheck >= 500) && (emailCheck <= 699)) {
      mEmailOriginatingAddress = parseUserDataAsEmailGatewayFormat(mUserData);
    }
    
    if (mUserData.length() > "//SCK".length() &&
      mUserData.startsWith("//SCK")) {
      parseUserDataAsNokiaSmartMessageFormat();
    }
    
    if (mUserData.length() > "//KNpt".length() &&
        mUserData.startsWith("//KNpt")) {
      parseUserDataAsTalkNowFormat();
    }
    
    if ((mUserDataType == kNormalData) &&                mUserData.length() > 20 &&
      StringUtils.startsWithIgnoreCase(mUserData, "BEGIN:VCARD")) 
    {
      
      mUserDataType = kVCardData;
    }
    
    if (mUserDataType == kWapPushClientData) {
      mDiscardMessage = true;
    }
  }


  //
  // static method decodes email addressess from an E-Mail
  //
  public static final String parseUserDataAsEmailGatewayFormat(String userData) {
    byte data[] = userData.getBytes();
    
    //
    // The address runs up to the first space and must contain an '@'.
    // The character after the one following that space must be a '/'.
    //
    try {
      StringBuffer email;
      boolean hasAtSymbol;
      int index;
      
      hasAtSymbol = false;
      email = new StringBuffer(30);
      index = 0;
      
      while (true) {
        //
        // Is this the terminating space?
        //
        if (data[index] != ' ') {
          if (data[index] == '@') {
            hasAtSymbol = true;
          }
          email.append((char)data[index]);
          index++;
        }
        else {
          //
          // Only keep processing if we have an '@' in the address
          //
          if (hasAtSymbol == false) {
            return null;
          }
          index++;
          //
          // If the next character is not a '/', then we have gone astray
          //
          if (data[index++] != '/')
            return null;
          else
            return email.toString();
        }
      }
      
    } catch (Exception e) {
      DEBUG.p("*** SHOW BO3B ***");
      DEBUG.p("SMSPDUParser.parseUserDataAsEmailGatewayFormat() caught exception: " + e.toString());
      e.printStackTrace();
      return null;
    }
  }

    
  private final void parseUserDataAsNokiaSmartMessageFormat()
  {
    int currentIndex = 0;
    int portStringLength = 2;
    String hexString;

    //
    // Skip over the "//SCK"
    //
    currentIndex += 5;

    //
    // An 'L' marks ports written with 4 hex digits
    //
    if (mUserData.charAt(currentIndex) == 'L') {
      portStringLength = 4;
      currentIndex++;
    }

    //
    // Get the destination port
    //
    hexString = mUserData.substring(currentIndex,
                                    (currentIndex +
                                     portStringLength));

    mDestinationPort = Integer.parseInt(hexString, 16);
    
    
    currentIndex += portStringLength;

    //
    // If there is no space, the originator port follows
    //
    if (mUserData.charAt(currentIndex) != ' ') {
      hexString = mUserData.substring(currentIndex,
                                      (currentIndex +
                                       portStringLength));

      mOriginatorPort = Integer.parseInt(hexString, 16);
      
      currentIndex += portStringLength;

      //
      // Check for the Concatenation Reference Number
      //
      if (mUserData.charAt(currentIndex) != ' ') {
        hexString = mUserData.substring(currentIndex, currentIndex + 2);
        mConcatenationReferenceNumber = Integer.parseInt(hexString, 16);
        currentIndex += 2;
        
        //
        // At this point, expect the total message parts
        //
        hexString = mUserData.substring(currentIndex, currentIndex + 2);
        mTotalConcatenationPartCount = Integer.parseInt(hexString, 16);
        currentIndex += 2;
        
        //
        // And finally, the message part sequence number
        //
        hexString = mUserData.substring(currentIndex, currentIndex + 2);
        mConcatenationSequenceNumber = Integer.parseInt(hexString, 16);
        currentIndex += 2;

        mIsConcatenatedMessage = hasValidConcatenationNumbers();
      }
    }
    
    
    //
    // Decode the destination port.
    //
    decodeDestinationPort();
    
    
    //
    // Simply find the next space and adjust the User Data
    // to start there plus one character
    //
    while (mUserData.charAt(currentIndex) != ' ') {
      currentIndex++;
    }
    currentIndex++;
    mUserData = mUserData.substring(currentIndex);
    mUserDataLength = mUserData.length();
  }


  private final void parseUserDataAsTalkNowFormat() {
    mUserDataType = kTalkNowData;
    mDiscardMessage = true;
  }


  private final void parseCPHSFormatMWI() {
    //
    // Some networks mark the DCS as plain SMS data and then send a
    // real MWI SMS. If the alphanumeric Originating address carries
    // the CPHS marker, treat it as a Message Waiting message
    //
    if (mOriginatingAddressType != kAlphanumericAddressType) {
      return;
    }
    
    char firstCharacter = mOriginatingAddress.charAt(0);
    firstCharacter = GSMStrings.get7BitValue(firstCharacter);

    if ((firstCharacter != 0x10) &&
        (firstCharacter != 0x11)) {

      return;
    }
    
    char secondCharacter = mOriginatingAddress.charAt(1);
    secondCharacter = GSMStrings.get7BitValue(secondCharacter);

    if ((secondCharacter != 0x00) &&
        (secondCharacter != 0x01)) {

      return;
    }

    //
    // Ah ha! There you are!  Set the internal info
    //
    mDataCodingGroup = kMessageWaitingGroup;
    mMessageWaitingActivation = firstCharacter == 0x11 ? kSetActive : kSetInactive;

    //
    // And, we should discard if it is a space " "
    //
    if (mUserData.equals(" ")) {
      mDiscardMessage = true;
    }
  }

    
  private final void decodeDestinationPort() {
    // Map the destination port to the type of the user data
    switch (mDestinationPort) {
      case 226:
      case 9204:
        mUserDataType = kVCardData;
        break;
        
      case 228:
      case 9205:
        mUserDataType = kVCalendarData;
        break;
        
      case 2948:
        mUserDataType = kWapPushClientData;
        break;
        
      case 3590:
        mUserDataType = kAIMMessageData;
        break;
        
      case 5505:
        mUserDataType = kRingToneData;
        mDiscardMessage = true;
        break;
        
      case 5506:
        mUserDataType = kOperatorLogoData;
        break;
        
      case 5507:
        mUserDataType = kCLILogoData;
        break;
        
      case 5512:
        mUserDataType = kEmailNotificationData;
        break;
        
      case 5514:
        mUserDataType = kNokiaPictureMessage;
        break;
        
      case 5580:
        mUserDataType = k5MessageData;
        mDiscardMessage = true;
        break;

      default:
        mUserDataType = kNormalData;
    }
  }


  /**
   * Read the octet from the stream at the current position. A convenience
   * method to read octet from memory stream.
   */
  private final int readOctet() {
    return mStream.read();
  }


  /**
   * Read a string of the given length at the current position in the stream.
   * Assumes the stream is already positioned at the correct location.
   */
  private final String readString(int length) {
    StringBuffer buf = new StringBuffer();
    try {
      for (int i = 0; i < length; i++) {
        int value = mStream.read();
        
        if (value < 16) {
          buf.append('0');
        }
        buf.append(Integer.toHexString(value));
      }
    } catch (IndexOutOfBoundsException e) {
      DEBUG.p("*** SHOW BO3B ***");
      DEBUG.p("Warning SMSPDUParser.readString() tried to read more then what was in the stream.");
      DEBUG.p("Buffer:");
      DEBUG.p(mPDUString, 64);
      DEBUG.p("*** END SHOW BO3B ***");
    }

    return buf.toString();
  }


  /**
   * Output a human readable form of the entire PDU to stream. Useful for debugging
   * unsupported PDUs.
   */
  public final void printToStream() {
    try {
      DEBUG.p("--- Dumping SMS PDU Parser ---");
      DEBUG.p("PDU Buffer:");
      DEBUG.p(mPDUString, 64);
      DEBUG.p("Storage Slot: " + mStorageSlot);
      DEBUG.p("Storage Location: " + mStorageLocation);
      DEBUG.p("Message Stat: " + ((mMessageStat > -1) ? kMessageStatStrings[mMessageStat] : "-1"));
      DEBUG.p("SMSC Address: " + mSmscAddress);
      DEBUG.p("SMSC Address Type: 0x" + Integer.toHexString(mSmscAddressType));
      
      String dateString = "<null>";
      if (mDate != null) {
        dateString = mDate.getMonthString() + ' ' + mDate.getDay() + ' ' +
                     mDate.getYear() + ", " +
                     mDate.getHours() + ':' + mDate.getMinutesString() + ':' +
                     mDate.getSecondsString();
      }
      DEBUG.p("TP-SCTS: Service center timestamp = " + dateString);
      dateString = "<null>";
      if (mDischargeDate != null) {
        dateString = mDischargeDate.getMonthString() + ' ' + 
                     mDischargeDate.getDay() + ' ' + mDischargeDate.getYear() + ", " +
                     mDischargeDate.getHours() + ':' + mDischargeDate.getMinutesString() + ':' +
                     mDischargeDate.getSecondsString();
      }
      DEBUG.p("TP-DT: Discharge timestamp = " + dateString);

      DEBUG.p("TP-MTI: Message Type Indicator = " + ((mMessageType > -1)?
        kMessageTypeStrings[mMessageType] : "-1"));

      DEBUG.p("TP-RP: Reply Path = " + mReplyPath);
      DEBUG.p("TP-MMS: More messages to send = " +
        ((mMoreMessagesToSend)? "true" : "false"));

      DEBUG.p("TP-VPF: Validity Period Format = " +
        ((mValidityPeriodFormat > -1)?
        kValidityPeriodFormatStrings[mValidityPeriodFormat] : "-1"));
      DEBUG.p("TP-ST: Status = " + mStatus);
      DEBUG.p("TP-SRQ: Status report qualifier = " + mStatusReportQualifier);
      DEBUG.p("TP-MR: Message reference = " + mMessageReference);
      DEBUG.p("TP-OA: Originating Address = " +
        ((mOriginatingAddress != null)? mOriginatingAddress : "<null>"));
      DEBUG.p("       Originating Address Type = " +
        ((mOriginatingAddressType > -1)?
        kAddressTypeStrings[mOriginatingAddressType] : "-1"));
      DEBUG.p("       Originating Address Plan = " +
        ((mOriginatingAddressNumberingPlan > -1)?
        kNumberingPlanStrings[mOriginatingAddressNumberingPlan] : "-1"));
      DEBUG.p("TP-DA: Destination Address = " +
        ((mDestinationAddress != null)? mDestinationAddress : "<null>"));
      DEBUG.p("       Destination Address Type = " +
        ((mDestinationAddressType > -1)?
        kAddressTypeStrings[mDestinationAddressType] : "-1"));
      DEBUG.p("       Destination Address Plan  = " +
        ((mDestinationAddressNumberingPlan > -1)?
        kNumberingPlanStrings[mDestinationAddressNumberingPlan] : "-1"));
      DEBUG.p("TP-PID: Protocol Identifier = 0x" +
        Integer.toHexString(mProtocolIdentifier));
      DEBUG.p("TP-DCS: Data Encoding Scheme = 0x" +
        Integer.toHexString(mDataEncodingScheme));

      DEBUG.p("        Encoding group = " +
        ((mDataCodingGroup > -1)?
        kDataCodingStrings[mDataCodingGroup] : "-1"));
      DEBUG.p("        Encoding alphabet = " +
        ((mEncodingAlphabet > -1)?
        kEncodingAlphabetStrings[mEncodingAlphabet] : "-1"));
      DEBUG.p("        Compressed text = " + mCompressedText);
      DEBUG.p("        Message class = " +
        ((mMessageClass > -1)?
        kMessageClassStrings[mMessageClass] : "-1"));
      DEBUG.p("        Discard message = " +
        ((mDiscardMessage)? "true" : "false"));
      DEBUG.p("        Message waiting type = " +
        ((mMessageWaitingType > -1)?
        kMessageWaitingTypeStrings[mMessageWaitingType] : "-1"));
      DEBUG.p("        Message waiting indication = " +
        ((mMessageWaitingActivation > -1)?
        kMessageWaitingActivationStrings[mMessageWaitingActivation] : "-1"));

      DEBUG.p("TP-UDHI: User data header present = " +
        ((mUserDataHeaderPresent)? "true" : "false"));
      DEBUG.p("        User data header length = " + mUserDataHeaderLength);
      DEBUG.p("        User data header = " +
        ((mUserDataHeader != null)? mUserDataHeader : "<null>"));
      DEBUG.p("        Message is concatenated = " +
        ((mIsConcatenatedMessage)? "true" : "false"));
      DEBUG.p("        Concatenation Reference Number = " +
        mConcatenationReferenceNumber);
      DEBUG.p("        Concatenation Sequence Number = " +
        mConcatenationSequenceNumber);
      DEBUG.p("        Total Concatenation Part Count = " +
        mTotalConcatenationPartCount);
      DEBUG.p("        Destination Port = 0x" +
        Integer.toHexString(mDestinationPort));
      DEBUG.p("        Originator Port = 0x" +
        Integer.toHexString(mOriginatorPort));
      DEBUG.p("TP-UD: User Data Length = 0x" +
        Integer.toHexString(mUserDataLength));
      DEBUG.p("       User data type = " +
        ((mUserDataType > -1)?
        kUserDataTypeStrings[mUserDataType] : "-1"));
      DEBUG.p("       User Data = ");
      DEBUG.p(((mUserData != null) ? mUserData : "<null>"), 64);

      if (mEmailOriginatingAddress != null) {
        DEBUG.p("Internet email address = " + mEmailOriginatingAddress);
      }
      if (mEmailSubject != null) {
        DEBUG.p("Internet email subject = " + mEmailSubject);
      }
      DEBUG.p("------------------------------");
    } catch (Exception e) {
      DEBUG.p("*** SHOW BO3B ***");
      DEBUG.p("SMSPDUParser.printToStream() caught exception = " + e.toString());
      e.printStackTrace();
    }
  }
  
  
  /**
   * Swap the nibbles in the specified string.
   */
  public static final String swapNibbles(String buffer) {
    try {
      byte b[] = buffer.getBytes();
      int length = buffer.length();
      for (int i = 0; i < length; i += 2) {
        byte temp = b[i];
        b[i] = b[i + 1];
        b[i + 1] = temp;
      }
      return new String(b);
    } catch (Exception e) {
      DEBUG.p("*** SHOW BO3B ***");
      DEBUG.p("SMSPDUParser.SwapNibbles() caught exception = " + e.toString());
      e.printStackTrace();
      return buffer;
    }
  }
  
  
  /** Constructs a parser for the PDU contained in the specified string. */
  public SMSPDUParser(String pduString) {
    mPDUString = pduString;
    mStream = new ParserInputStream(GSMStrings.hexStringToByteArray(pduString, 0, pduString.length()));
    
    mStorageSlot                = -1;
    mMessageStat                = -1;
    mStorageLocation            = -1;
    
    mSmscAddressType            = -1;
    mSmscAddress                = "";
    
    mMessageType                = -1;
    mMessageClass               = kNoClassSpecified;
    mStatus                     = -1;
    mDestinationPort = -1;
    mOriginatingAddress         = "";
    mOriginatingAddressType     = -1;
    mOriginatingAddressNumberingPlan = -1;
    mDestinationAddress         = "";
    mDestinationAddressType     = -1;
    mDestinationAddressNumberingPlan = -1;
    
    mProtocolIdentifier = -1;
    mDataCodingGroup            = -1;
    mMessageWaitingType         = -1;
    mMessageWaitingActivation   = -1;
    
    mUserDataType               = kNormalData;
    mUserData                   = "";

    mConcatenationReferenceNumber = -1;
    mIsConcatenatedMessage      = false;
    mTotalConcatenationPartCount = -1;
    
    mEmailOriginatingAddress = null;
    mEmailSubject            = null;
  }
}
