package danger.parsing;

import danger.internal.Date;
import danger.system.Settings;
import danger.system.phone.GSMStrings;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.List;

/**
 * Most settings in this class default to false or 0. If your protocol implementation
 * needs a certain setting by default, set it in the constructor.
 *
 */

public final class SMSPDUEncoder implements SMSParserConstants
	{
	// 160 7-bit characters, 140 binary bytes or 70 UCS-2 characters fit in one message
	public static final int kBytesPerMessage7bit = 160;
	public static final int kBytesPerMessage8bit = 140;
	public static final int kBytesPerMessageUCS2 = 70;
	// if the message is concatenated, part of each message is needed to store the
	// concatenation information in the user data header
	public static final int kBytesPerMessage7bitCat = kBytesPerMessage7bit - 7;
	public static final int kBytesPerMessage8bitCat = kBytesPerMessage8bit - 6;
	public static final int kBytesPerMessageUCS2Cat = kBytesPerMessageUCS2 - 3;
	
	// maximum number of message parts; set via setMaximumPartCount()
	private static final int kDefaultMaximumPartCount = 20;
	private int mMaximumPartCount;
	
	// SMS PDU encoder state
	private final List mEncodedParts = new ArrayList(kDefaultMaximumPartCount);
	// the list of broken-apart parts
	private List mUserDataParts = new ArrayList(kDefaultMaximumPartCount);
	// the original (unbroken-apart) user data
	private Object mUserData;
	// the logical length (chars, or bytes) of the user data
	private int mUserDataLength;
	// the user data type
	private int mUserDataType;
	// did we truncate the user data?
	private boolean mUserDataTruncated;
	// something to use to temporarily store 7-bit characters from the user data
	private final char[] mTempCharArray = new char[320];
	// the maximum number of bytes that will fit in a part, determined by the protocol
	private int mMaxBytesPerPart;
	
	// PDU attributes; set these by calling the methods below
	private String mSmscAddress;
	private int mSmscAddressType;
	/**
	 * The constructor leaves this at 1 (submit). 0 selects the deliver layout.
	 */
	private int mMessageTypeIndicator = kSubmitType;
	private final int mRejectDuplicates;
	private final int mMoreMessagesToSend;
	private int mValidityPeriodFormat;
	private int mValidityPeriod;
	private int mReplyPath;
	private int mStatusReportRequest;
	private final int mStatusReportIndicator;
	private final int mMessageReference;
	private String mDestinationAddress;
	private String mOriginatingAddress;
	private final int mProtocolIdentifier;
	private int mMessageClass;
	private Date mServiceCenterTimestamp;
	
	private int mPorts;
	
	//------------------------------------------------------------------------------
	// configure optional PDU attributes
	//------------------------------------------------------------------------------
	public final void setMessageTypeIndicator(int pIndicator)
		{
		mMessageTypeIndicator = pIndicator;
		}
	
	public final void setSmscAddress(String pAddress, int pAddressType)
		{
		mSmscAddress = pAddress;
		mSmscAddressType = pAddressType;
		}
	
	public final void setRelativeValidityPeriod(int pNumberOfDays)
		{
		mValidityPeriod = pNumberOfDays;
		mValidityPeriodFormat = kRelativeValidity;
		}
	
	public final void setReplyPath(boolean pSet)
		{
		mReplyPath = pSet ? 1 : 0;
		}
	
	public final void setStatusReportRequest(boolean pSet)
		{
		mStatusReportRequest = pSet ? 1 : 0;
		}
	
	public final void setDestinationAddress(String pAddress)
		{
		mDestinationAddress = pAddress;
		}
	
	public final void setOriginatingAddress(String pAddress)
		{
		mOriginatingAddress = pAddress;
		}
	
	public final void setMessageClass(int pClass)
		{
		mMessageClass = pClass;
		}
	
	public final void setServiceCenterTimestamp(Date pDate)
		{
		mServiceCenterTimestamp = pDate;
		}
	
	public final void setMaximumPartCount(int pCount)
		{
		mMaximumPartCount = pCount;
		
		// re-encode
		if (mUserData instanceof byte[])
			{
			// Re-splits the stored data with the new limit, so call this before encode. With no
			// data set, the char[] branch receives null and returns without change.
			setUserData(mUserDataType, (byte[]) mUserData, mUserDataLength);
			}
		else
			{
			setUserData(mUserDataType, (char[]) mUserData, mUserDataLength);
			}
		}
	
	public final void setPorts(int srcPort, int dstPort)
		{
		// Destination port goes in the high 16 bits and source port in the low 16, e.g. src
		// 0x1234, dst 0x0B84 gives 0x0B841234. A value of 0 means no port header, so ports 0 and 0
		// cannot be sent.
		mPorts = ((dstPort << 16) | (srcPort & 0xFFFF));
		}
	
	//------------------------------------------------------------------------------
	// configure PDU user data and encode the PDU data
	//------------------------------------------------------------------------------
	// this may break up one message into multiple parts, depending on how long the
	// user data is, and what character set it must be encoded into
	
	// prepare the user data to be put into a message
	// the string will be encoded using the following rules:
	//   1) as 8-bit binary if the data argument is byte[]
	//   2) UCS-2 if any character is outside the GSM 7-bit alphabet
	//   3) GSM 7bit characters with extension character support
	public final void setUserData(int pDataType, String pData)
		{
		// convert the String to char[]
		setUserData(pDataType, pData.toCharArray(), pData.length());
		}
	
	public final void setUserData(int pDataType, char[] pData, int pDataLength)
		{
		if (pData == null)
			return;
		
		mUserDataType = pDataType;
		// The length is clamped to the array size. The data is copied, so later changes to the
		// caller's array have no effect.
		mUserDataLength = Math.min(pDataLength, pData.length);
		mUserData = new char[mUserDataLength];
		mUserDataTruncated = false;
		System.arraycopy(pData, 0, mUserData, 0, mUserDataLength);
		
		// see how the user data must be encoded
		int alphabet = this.getRequiredEncodingAlphabet();
		breakUserDataIntoConcatenationParts(alphabet);
		}
	
	public final void setUserData(int pDataType, byte[] pData, int pDataLength)
		{
		if (pData == null)
			return;
		
		mUserDataType = pDataType;
		mUserDataLength = Math.min(pDataLength, pData.length);
		mUserData = new byte[mUserDataLength];
		mUserDataTruncated = false;
		System.arraycopy(pData, 0, mUserData, 0, mUserDataLength);
		// Byte data is always alphabet 1 (8-bit).
		breakUserDataIntoConcatenationParts(kEncoding8Bit);
		}
	
	// was the user data length greater than the maximum length?
	// if true, then only the first maximum-length chars/bytes were used in the encoding algorithm
	public final boolean isUserDataTrunctated()
		{
		return mUserDataTruncated;
		}
	
	// getEncodedMessageParts returns a List of Strings
	// getUserDataMessageParts returns a List of String or byte[]
	public final List getEncodedMessageParts()
		{
		return mEncodedParts;
		}
	
	public final List getUserDataMessageParts()
		{
		return mUserDataParts;
		}
	
	public final int getMaxBytesPerMessagePart()
		{
		return mMaxBytesPerPart;
		}
	
	// get the number of septets in the user data, taking GSM 7-bit extension characters
	// into account; falls back to the character count if the data is not GSM 7-bit
	public final int getMessageByteCount()
		{
		if (mUserData instanceof byte[])
			return ((byte[]) mUserData).length * 2;
		
		char[] charData = (char[]) mUserData;
		int byteCount = 0;
		for (int i=0; i<mUserDataLength; i++)
			{
			char c = charData[i];
			// The first character outside the 7-bit alphabet makes this return the plain character
			// count.
			if (!GSMStrings.isIn7BitAlphabet(c)) return charData.length;
			byteCount++;
			if (GSMStrings.isExtendedCharacter(c)) byteCount++;
			}
		return byteCount;
		}
	
	public final void encode(String pSmscNumber)
		{
		try
			{
			mEncodedParts.clear();
			
			// see how the user data must be encoded
			int alphabet = this.getRequiredEncodingAlphabet();
			// more than one part means the message is concatenated
			boolean concatenated = mUserDataParts.size() > 1;
			
			// encode each part of the message
			int part = 0;
			final int partCount = mUserDataParts.size();
			// Part number and part count are single octets in the header, so at most 255 parts are
			// encoded.
			while (part < partCount && part < 255)
				{
				StringBuffer pduBuffer = new StringBuffer();
				
				//----------------------------------------------------------------------
				// encode the SMSDataType attributes
				//----------------------------------------------------------------------
				// First, the length and address of the SMSC. 0 in first byte indicates
				// to use the default. If there's a leading '+' on the phone number,
				// the address type is International. Otherwise, use Unknown. Length and
				// address must be formatted with "swapped nibbles" - first swap, then
				// append an 'F' and truncate if there are an odd number of octets. This
				// length does not include the length field.
				if (mSmscAddress == null) // need to allow empty strings
					mSmscAddress = pSmscNumber; // use the default
				if (mSmscAddress == null || mSmscAddress.length() == 0)
					pduBuffer.append("00");
				else
					{
					// check the type of the SMSC address before touching it
					int smscType = 129;
					String smsc = mSmscAddress;
					if (smsc.charAt(0) == '+')
						{
						smsc = smsc.substring(1);
						smscType = 145;
						}
					if (mSmscAddressType != 0)
						smscType = mSmscAddressType;
					int smscValueStringLength = smsc.length();
					if (smscValueStringLength % 2 == 1)
						smsc += "F"; // append the filler
					String swappedSmsc = SMSPDUParser.swapNibbles(smsc);
					
					// type of the address adds one byte to the smsc value string length
					// string length should never be odd at this point
					int smscBytes = (swappedSmsc.length() + 2) / 2;
					// add both the length and type bytes
					pduBuffer.append(GSMStrings.toHexString(smscBytes, 2));
					pduBuffer.append(GSMStrings.toHexString(smscType, 2));
					// append the swapped smsc address string
					pduBuffer.append(swappedSmsc);
					}
				
				//----------------------------------------------------------------------
				// encode fields in the first octet
				//----------------------------------------------------------------------
				int firstOctet = 0;
				// The message type is in bits 0-1. For submit, reject-duplicates is bit 2 and the
				// validity period format is bits 3-4. For deliver, more-messages is bit 2.
				// Example: default submit is 0x01 | 2 << 3 = 0x11, or 0x51 with a header.
				firstOctet |= mMessageTypeIndicator;
				if (mMessageTypeIndicator == kSubmitType)
					{
					firstOctet |= mRejectDuplicates << 2;
					firstOctet |= mValidityPeriodFormat << 3;
					}
				else if (mMessageTypeIndicator == kDeliverType)
					{
					firstOctet |= mMoreMessagesToSend << 2;
					}
				firstOctet |= mReplyPath << 7;
				
				// This must test the same conditions as makeUserDataHeader and the user data
				// encoders. Otherwise the header flag and the header bytes disagree.
				int header = (concatenated || mUserDataType == 6 ||
					// Note the 1 for UDH, we're still SMS Data, but we have ports too
					mPorts != 0) ? 1 : 0;
				
				firstOctet |= header << 6;
				
				// get the request status report flag in the right place:
				// on the last message part if sending many msg parts.
				if (mMessageTypeIndicator == kSubmitType)
					firstOctet |= (mStatusReportRequest == 1) && (part + 1 == partCount) ? 0x20 : 0;
				else if (mMessageTypeIndicator == kDeliverType)
					firstOctet |= mStatusReportIndicator << 5;
				pduBuffer.append(GSMStrings.toHexString(firstOctet, 2));
				
				//----------------------------------------------------------------------
				// encode the message reference (if SMS_SUBMIT_MESSAGE)
				//----------------------------------------------------------------------
				if (mMessageTypeIndicator == kSubmitType)
					// add the destination reference byte
					pduBuffer.append(GSMStrings.toHexString(mMessageReference, 2));
				
				// if target address is null, just encode it as 0-length
				String destAddr = mMessageTypeIndicator == kSubmitType ?
					mDestinationAddress : mOriginatingAddress;
				if (destAddr == null)
					destAddr = "";
				
				//----------------------------------------------------------------------
				// encode the target SMS address
				//----------------------------------------------------------------------
				int destAddrType = getAddressType(destAddr);
				if (destAddr.length() > 0 && destAddr.charAt(0) == '+')
					{
					destAddr = destAddr.substring(1); // slice off any '+' char
					}
				// targetAddrStringLength starts as the number of address characters
				int targetAddrStringLength = destAddr.length();
				
				// Numeric addresses are packed as swapped nibbles with an 'F' filler. The length
				// stays the digit count without the filler.
				if (destAddrType != kAlphanumericAddressType)
					{
					if (targetAddrStringLength % 2 == 1)
						destAddr = destAddr + "F"; // append the filler
					}
				
				String destAddrStr = destAddrType == kAlphanumericAddressType ?
					GSMStrings.encode7bitTo8BitString(destAddr) : SMSPDUParser.swapNibbles(destAddr);
				String destAddrLenStr;
				// alphanumeric addresses are GSM 7-bit encoded
				{
					if (destAddrType == kAlphanumericAddressType)
						{
						// Alphanumeric length is counted in semi-octets of the packed form:
						// ceil(chars * 7 / 8) * 2. Example: 4 chars = 28 bits, so 4 octets and a
						// length of 8.
						targetAddrStringLength = (targetAddrStringLength * 7) / 8;
						if ((destAddr.length() * 7) % 8 > 0)
							{
							targetAddrStringLength++;
							}
						
						targetAddrStringLength *= 2; //two hex digits per byte
						}
					destAddrLenStr = GSMStrings.toHexString(targetAddrStringLength, 2);
				}
				
				pduBuffer.append(destAddrLenStr);
				
				int targetDataType = 0x80 | (destAddrType << 4); // 0 = Unknown - local to GSM
				// oh, the joys of coding theory. Apparently we can have different meanings with
				// the same attribute value (that is to say, that the 7-bit and 8-bit unpacked
				// variants of the address format have different encodings), so, we have to be
				// sure that if it's alpha, we're using it as 7-bit unpacked == 0, if it's not
				// alpha, we can use as 7-bit unpacked == 1.
				targetDataType |= 1 - (destAddrType == kAlphanumericAddressType ? 1 :0);
				pduBuffer.append(GSMStrings.toHexString(targetDataType, 2));
				
				// and the encoded destination address
				pduBuffer.append(destAddrStr);
				
				//----------------------------------------------------------------------
				// encode the protocol identifier, in this case 0 for default transfer mode
				//----------------------------------------------------------------------
				pduBuffer.append(GSMStrings.toHexString(mProtocolIdentifier, 2));
				
				//----------------------------------------------------------------------
				// encode the data coding scheme byte
				//----------------------------------------------------------------------
				int dcs = 0;
				// Alphabet 0, 1 or 2 lands in bits 2-3. Class 4 leaves the class bits off.
				// Example: UCS-2 with class 1 gives 0x08 | 0x10 | 1 = 0x19.
				dcs |= alphabet << 2; // bits 2 and 3
				if (mMessageClass != kNoClassSpecified)
					{
					dcs |= 0x10;        // bit 4
					dcs |= mMessageClass; // bits 0 and 1
					}
				pduBuffer.append(GSMStrings.toHexString(dcs, 2));
				
				//----------------------------------------------------------------------
				// encode the validity period
				//----------------------------------------------------------------------
				if (mMessageTypeIndicator == kSubmitType)
					{
					// encode the relative validity period in one byte
					int validityPeriod = 166 + mValidityPeriod;
					// One octet: the default 4 days gives 170 (0xAA). pNumberOfDays must stay at
					// or below 89 for the sum to fit in two hex digits.
					pduBuffer.append(GSMStrings.toHexString(validityPeriod, 2));
					}
				else if (mMessageTypeIndicator == kDeliverType)
					pduBuffer.append(encodeServiceCenterTimeStamp(mServiceCenterTimestamp));
				
				//----------------------------------------------------------------------
				// encode the user data
				//----------------------------------------------------------------------
				Object currentUserData = mUserDataParts.get(part);
				if (alphabet == kDefaultEncoding7Bit)
					encodeUserDataAsDefault7Bit((String) currentUserData, concatenated, part + 1, partCount, pduBuffer);
				else if (alphabet == kUCS2Encoding)
					encodeUserDataAsUCS2((String) currentUserData, concatenated, part + 1, partCount, pduBuffer);
				else if (alphabet == kEncoding8Bit)
					encodeUserDataAs8bit((byte[]) currentUserData, concatenated, part + 1, partCount, pduBuffer);
				
				//----------------------------------------------------------------------
				// hold onto the encoded part
				//----------------------------------------------------------------------
				mEncodedParts.add(pduBuffer.toString());
				part++;
				}
			
			if (concatenated)
				incrementConcatenationReferenceNumber();
			}
		catch (Exception x)
			{
			// After an exception, parts encoded so far stay in mEncodedParts.
			DEBUG.p("SMSPDUEncoder.encodeData() caught exception: " + x.toString());
			x.printStackTrace();
			}
		}
	
	private final void encodeUserDataAsDefault7Bit(String pMessageAsString, boolean pConcatenated, int pPartNum, int pPartCount, StringBuffer pBuffer)
		{
		// see if there are any extension characters in it
		int lengthField = 0, fillBits = 0;
		String userDataHeader = "";
		int userDataStringLength = pMessageAsString.length();
		for (int i = 0; i < userDataStringLength; i++)
			{
			char c = pMessageAsString.charAt(i);
			if (GSMStrings.isExtendedCharacter(c))
				lengthField++; // add 1 for escape char
			lengthField++;
			}
		// if user data header information was provided, add the user data
		// header bytes to the buffer before the converted string
		if (pConcatenated || mUserDataType == 6 || mPorts != 0)
			{
			StringBuffer uhb = makeUserDataHeader(pConcatenated, pPartNum, pPartCount);
			// The header octets, with their length octet, are counted as septets, rounded up. The
			// text then starts after fillBits padding bits so it begins on a septet boundary.
			// Example: a concatenation header is 6 octets = 48 bits = 6 septets + 6 bits, so it
			// takes 7 septets and 1 fill bit. With ports too it is 12 octets = 96 bits, so 14
			// septets and 2 fill bits.
			lengthField += ((uhb.length() / 2) * 8) / 7;
			if (((uhb.length() / 2) * 8) % 7 > 0)
				{
				// use more space for the user data header info
				lengthField++;
				fillBits = 7 - (((uhb.length() / 2) * 8) % 7);
				}
			userDataHeader = uhb.toString();
			}
		// The length is in septets: text septets (extension characters count 2) plus the header
		// septets.
		pBuffer.append(GSMStrings.toHexString(lengthField, 2)); // total user data length
		String userDataString = userDataHeader + GSMStrings.encode7bitTo8BitString(pMessageAsString, fillBits);
		pBuffer.append(userDataString);
		}
	
	private final void encodeUserDataAsUCS2(String pMessageAsString, boolean pConcatenated, int pPartNum, int pPartCount, StringBuffer pBuffer)
		{
		int userDataStringLength = pMessageAsString.length();
		StringBuffer uhb = makeUserDataHeader(pConcatenated, pPartNum, pPartCount);
		// The length is in octets: 2 per character plus the header octets. It is 0 extra when
		// there is no header.
		pBuffer.append(GSMStrings.toHexString((userDataStringLength * 2) + (uhb.length() / 2), 2));
		pBuffer.append(uhb);
		
		// each character as four hex digits
		for (int i = 0; i < userDataStringLength; i++)
			pBuffer.append(GSMStrings.toHexString(pMessageAsString.charAt(i), 4));
		}
	
	private final void encodeUserDataAs8bit(byte[] pMessageAsBytes, boolean pConcatenated, int pPartNum, int pPartCount, StringBuffer pBuffer)
		{
		int userDataByteLength = pMessageAsBytes.length;
		StringBuffer uhb = makeUserDataHeader(pConcatenated, pPartNum, pPartCount);
		int tmp = userDataByteLength + (uhb.length() / 2);
		// The length is in octets: the data bytes plus the header octets.
		pBuffer.append(GSMStrings.toHexString(tmp, 2));
		pBuffer.append(uhb);
		
		// each byte as two hex digits
		for (int i = 0; i < userDataByteLength; i++)
			pBuffer.append(GSMStrings.toHexString(pMessageAsBytes[i], 2));
		}
	
	// make the beginning bytes of the user data, if they are necessary
	// you must know what type of user data you have before you call this!
	// the user length octet gets counted towards the user data header length
	private final StringBuffer makeUserDataHeader(boolean pConcatenated, int pPartNum, int pPartCount)
		{
		StringBuffer udb = new StringBuffer(24);
		int udhLength = 0;
		if (pConcatenated)
			udhLength += 5; // one concatenation header
		if (mUserDataType == 6 || mPorts != 0)
			udhLength += 6; // ringtone header: message identifier plus length
		
		if (udhLength > 0)
			{
			// The length excludes this length octet. Concatenation adds 5 (IEI 00, length 03,
			// reference, count, sequence). Ports add 6 (IEI 05, length 04, two-octet destination,
			// two-octet source).
			udb.append(GSMStrings.toHexString(udhLength, 2)); // number of bytes in UDH
			if (pConcatenated)
				{
				// concatenation data
				udb.append("0003"); // IEI and 3 byte data length
				udb.append(GSMStrings.toHexString(getConcatenationReferenceNumber(), 2));
				udb.append(GSMStrings.toHexString(pPartCount, 2));
				udb.append(GSMStrings.toHexString(pPartNum, 2));
				}
			// ringtone data (UDH, Protocol Disc, Data Length, Data)
			// ringtone header: IE code, length, ID, length, actual msg
			if (mUserDataType == 6)
				{
				// For data type 6 this fixed element is used and any value from setPorts is
				// ignored.
				udb.append("050423F40000");
				}
			else if (mPorts != 0)
				{
				udb.append("0504");
				udb.append(GSMStrings.toHexString((mPorts >>> 16), 4));
				udb.append(GSMStrings.toHexString((mPorts & 0xffff), 4));
				}
			}
		return udb;
		}
	
	//------------------------------------------------------------------------------
	// update implementation-specific data
	//------------------------------------------------------------------------------
	// get the appropriate encoding alphabet for message data
	private final int getRequiredEncodingAlphabet()
		{
		if (mUserData instanceof byte[])
			return kEncoding8Bit;
		
		// get the appropriate encoding scheme for this message
		// default to Default Alphabet (GSM 7-bit), bump up to UCS-2 if needed
		int alphabet = kDefaultEncoding7Bit;
		char[] charData = (char[]) mUserData;
		for (int i=0; i<mUserDataLength && alphabet == kDefaultEncoding7Bit; i++)
			{
			char c = charData[i];
			// see if any points to this character as an index
			// to a byte in the GSM alphabet
			if ((c < 0x20 || c > 0x5f) && (c < 0x61 || c > 0x7e)
				&& !GSMStrings.isIn7BitAlphabet(c))
				{
				alphabet = kUCS2Encoding; // need Unicode!
				}
			}
		return alphabet;
		}
	
	// is the user data length greater than the maximum data length for
	// a single SMS part with the given message encoding alphabet?
	// tell me whether the user data length is too long for one message
	// (with the given message encoding alphabet)
	private final boolean isConcatenatedMessage(int pAlphabet)
		{
		switch (pAlphabet)
			{
			case kDefaultEncoding7Bit:
				{
				if (mUserDataLength > kBytesPerMessage7bit)
					return true;
				// it'll have to be calculated the old fashioned way.
				int length = 0;
				char[] charData = (char[]) mUserData;
				// The count stops early once it passes 160, because only "over the limit" matters.
				for (int i=0; i<mUserDataLength && length <= kBytesPerMessage7bit; i++)
					{
					char c = charData[i];
					if (GSMStrings.isExtendedCharacter(c))
						length += 2;
					else
						length += 1;
					}
				return length > kBytesPerMessage7bit;
				}
			
			case kEncoding8Bit:
				return mUserDataLength > kBytesPerMessage8bit;
			
			case kUCS2Encoding:
				return mUserDataLength > kBytesPerMessageUCS2;
			
			default: throw new IllegalArgumentException("invalid alphabet " + pAlphabet);
			}
		}
	
	// count the septets in the 7-bit user data, with extension characters counted as 2
	private final int countSeptets()
		{
		int length = 0;
		char[] charData = (char[]) mUserData;
		for (int i=0; i<mUserDataLength; i++)
			length += GSMStrings.isExtendedCharacter(charData[i]) ? 2 : 1;
		return length;
		}
	
	// given an alphabet for encoding characters, break the user data up into chars, 8-bit bytes
	// or UCS-2 characters.
	private final void breakUserDataIntoConcatenationParts(int pAlphabet)
		{
		// set the concatenation maximum data length based on whether or not message concatenation will be necessary
		switch (pAlphabet)
			{
			case kDefaultEncoding7Bit:
				// Both limits count septets, with extension characters counted as 2. The
				// concatenated limit leaves 7 septets for the 6-octet concatenation header. The
				// port header costs 8 more.
				mMaxBytesPerPart = isConcatenatedMessage(pAlphabet) ? kBytesPerMessage7bitCat : kBytesPerMessage7bit;
				// user data header space for ringtone or port headers
				if (mUserDataType == 6 || mPorts != 0)
					{
					mMaxBytesPerPart -= 8; // ringtone header
					if (mMaxBytesPerPart == kBytesPerMessage7bit - 8 && countSeptets() > mMaxBytesPerPart)
						mMaxBytesPerPart = kBytesPerMessage7bitCat - 8;
					}
				break;
			
			case kEncoding8Bit:
				mMaxBytesPerPart = isConcatenatedMessage(pAlphabet) ? kBytesPerMessage8bitCat : kBytesPerMessage8bit;
				// user data header space for ringtone or port headers
				if (mUserDataType == 6 || mPorts != 0)
					{
					mMaxBytesPerPart -= 6; // ringtone header
					if (mMaxBytesPerPart == kBytesPerMessage8bit - 6 && mUserDataLength > mMaxBytesPerPart)
						mMaxBytesPerPart = kBytesPerMessage8bitCat - 6;
					}
				break;
			
			case kUCS2Encoding:
				mMaxBytesPerPart = isConcatenatedMessage(pAlphabet) ? kBytesPerMessageUCS2Cat : kBytesPerMessageUCS2;
				// user data header space for ringtone or port headers
				if (mUserDataType == 6 || mPorts != 0)
					{
					mMaxBytesPerPart -= 3; // ringtone header
					if (mMaxBytesPerPart == kBytesPerMessageUCS2 - 3 && mUserDataLength > mMaxBytesPerPart)
						mMaxBytesPerPart = kBytesPerMessageUCS2Cat - 3;
					}
				break;
			
			default: throw new IllegalArgumentException("invalid alphabet " + pAlphabet);
			}
		
		// for each chunk of 'maxDataLength' bytes or chars or 16-bit characters,
		// create an individual message part
		int position = 0;
		mUserDataParts.clear();
		
		switch (pAlphabet)
			{
			case kDefaultEncoding7Bit:
			{
			int partNum = 0;
			char[] charData = (char[]) mUserData;
			while (position < mUserDataLength && partNum < mMaximumPartCount)
				{
				int textPartLength = 0, length = 0;
				// Each part holds at most mMaxBytesPerPart characters (at most 160), so the
				// 320-slot temp array is large enough.
				while (length < mMaxBytesPerPart && position + textPartLength < mUserDataLength)
					{
					char c = charData[position + textPartLength];
					if (GSMStrings.isExtendedCharacter(c) && length + 2 > mMaxBytesPerPart)
						break;
					mTempCharArray[textPartLength] = c;
					textPartLength++;
					length += (GSMStrings.isExtendedCharacter(c)) ? 2 : 1;
					}
				
				mUserDataParts.add(new String(mTempCharArray, 0, textPartLength));
				position += textPartLength;
				partNum++;
				}
			// Empty data still yields one empty part, so encode emits one PDU. If
			// mMaximumPartCount is 0, this empty part is the only one.
			if (mUserDataParts.size() == 0)
				mUserDataParts.add("");
			}
			break;
			
			
			case kEncoding8Bit:
			{
			// could be an empty string
			if (mUserDataLength <= mMaxBytesPerPart && mMaximumPartCount > 0)
				{
				mUserDataParts.add(mUserData);
				position = mUserDataLength;
				}
			else
				{
				int partNum = 0;
				byte[] charData = (byte[]) mUserData;
				while (position < mUserDataLength && partNum < mMaximumPartCount)
					{
					int textPartLength = (mMaxBytesPerPart < mUserDataLength - position) ?
						mMaxBytesPerPart : mUserDataLength - position;
					byte[] part = new byte[textPartLength];
					System.arraycopy(charData, position, part, 0, textPartLength);
					mUserDataParts.add(part);
					position += textPartLength;
					partNum++;
					}
				}
			if (mUserDataParts.size() == 0)
				mUserDataParts.add(new byte[0]); // add an empty part
			}
			break;
			
			case kUCS2Encoding:
			// could be an empty string
			if (mUserDataLength <= mMaxBytesPerPart && mMaximumPartCount > 0)
				{
				mUserDataParts.add(new String((char[]) mUserData));
				position = mUserDataLength;
				}
			else
				{
				int partNum = 0;
				char[] charData = (char[]) mUserData;
				while (position < mUserDataLength && partNum < mMaximumPartCount)
					{
					int textPartLength = (mMaxBytesPerPart < mUserDataLength - position) ?
						mMaxBytesPerPart : mUserDataLength - position;
					mUserDataParts.add(new String(charData, position, textPartLength)); // could be a single character
					position += textPartLength;
					partNum++;
					}
				}
			if (mUserDataParts.size() == 0)
				mUserDataParts.add(""); // add an empty string
			
			default: break;
			}
		
		// Set when mMaximumPartCount parts did not hold all the data.
		if (position < mUserDataLength)
			mUserDataTruncated = true;
		}
	
	//------------------------------------------------------------------------------
	// helper methods
	//------------------------------------------------------------------------------
	// this method takes a Date instance and encodes it as the date
	// format expected in the SMS message header
	private static final String encodeServiceCenterTimeStamp(Date pDate)
		{
		if (pDate == null)
			pDate = new Date();
		
		// construct a string conforming to the modified ISO 8601 styles that
		// GSM phones use in the date of their messages.
		StringBuffer dateString = new StringBuffer();
		dateString.append(pDate.getShortYearString());
		dateString.append(pDate.getMonth() < 10 ? "0" : "");
		dateString.append(pDate.getMonth());
		dateString.append(pDate.getDay() < 10 ? "0" : "");
		dateString.append(pDate.getDay());
		dateString.append(pDate.getHours() < 10 ? "0" : "");
		dateString.append(pDate.getHours());
		dateString.append(pDate.getMinutes() < 10 ? "0" : "");
		dateString.append(pDate.getMinutes());
		dateString.append(pDate.getSeconds() < 10 ? "0" : "");
		dateString.append(pDate.getSeconds());
		boolean negative = false;
		long unixTimeInMillis = pDate.getUnixTimeGMT() * 1000L;
		int offsetFromGMT = pDate.getTimeZone().getOffset(unixTimeInMillis);
		if (offsetFromGMT < 0) negative = true;
		// get timezone offset from GMT in quarter hours, as one character hex digits
		offsetFromGMT = (negative ? (Math.abs(offsetFromGMT)) / 3600 : offsetFromGMT / 3600) * 4;
		// there's a bit that indicates whether or not this timezone is west or east of
		// GMT. GSM implementations use a bit to indicate whether this
		// timezone is negative
		int twoDigitOffset = offsetFromGMT / 10 | (negative ? 0x8 : 0x0);
		dateString.append(GSMStrings.toHexString(twoDigitOffset, 1));
		twoDigitOffset = offsetFromGMT % 10;
		dateString.append(GSMStrings.toHexString(twoDigitOffset, 1));
		return SMSPDUParser.swapNibbles(dateString.toString());
		}
	
	// determine the destination SMS address type by looking at
	// the address string value.
	private static final int getAddressType(String pAddress)
		{
		// Returns 0 for plain digits, 1 for '+' then digits (a lone "+" also gives 1), 5 for
		// anything else, and 2 for null or empty.
		if (pAddress == null || pAddress.length() < 1) return kNationalAddressType;
		
		int length = pAddress.length();
		boolean numbers = true;
		
		for (int i = (pAddress.charAt(0) == '+') ? 1 : 0; i < length && numbers; i++)
			{
			numbers &= (pAddress.charAt(i) >= '0' && pAddress.charAt(i) <= '9');
			}
		return numbers ? // does the entire string contain only digits
			(pAddress.charAt(0) == '+' ? kInternationalAddressType : kUnknownAddressType) :
			kAlphanumericAddressType;
		}
	
	// fetch the latest, next available reference number for concatenated messages
	// for outgoing messages
	private static final int getConcatenationReferenceNumber()
		{
		// Stored in Settings so numbering continues across instances. It starts at 10 when unset.
		return Settings.getIntValue("sms:concatenation_reference_number", 10);
		}
	
	// advance the stored reference number for concatenation sets for outgoing
	// concatenated message sets
	private static final void incrementConcatenationReferenceNumber()
		{
		// Wraps modulo 255, so the value stays 0-254 and fits the one-octet reference field.
		Settings.setIntValue("sms:concatenation_reference_number", (getConcatenationReferenceNumber() + 1) % 255);
		}
	
	//------------------------------------------------------------------------------
	// constructor
	//------------------------------------------------------------------------------
	public SMSPDUEncoder()
		{
		mSmscAddress = null;
		mSmscAddressType = 0;
		// These final fields are always 0, so those PDU fields never vary.
		mRejectDuplicates = 0;
		mMoreMessagesToSend = 0;
		mValidityPeriodFormat = kRelativeValidity; // 2 = relative
		mValidityPeriod = 4;       // added to 166 when encoded
		mReplyPath = 0;
		mStatusReportRequest = 0;
		mStatusReportIndicator = 0;
		mMessageReference = 0;
		mDestinationAddress = "";
		mOriginatingAddress = "";
		mProtocolIdentifier = 0;
		// Class 4 means no message class bits in the coding scheme.
		mMessageClass = kNoClassSpecified;
		mServiceCenterTimestamp = new Date();
		mMaximumPartCount = kDefaultMaximumPartCount;
		mUserDataType = kNormalData;
		// Holds only until setUserData computes the real limit.
		mMaxBytesPerPart = kBytesPerMessage7bit;
		}
	}
