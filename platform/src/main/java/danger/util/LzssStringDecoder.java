package danger.util;

/**
 * Streaming LZSS decoder. Encoded bytes may arrive in any number of chunks through consumeData,
 * and finish() decodes the rest and returns the whole text. After finish the instance takes no
 * more data.
 */
public class LzssStringDecoder {
	
	// LZSS Parameters

	private static final int DICTIONARY_SIZE = 4096;
	private static final int TEXT_MASK = (DICTIONARY_SIZE-1);
	private static final int MAX_MATCH = 18;
	/**
	 * A back-reference copies THRESHOLD to MAX_MATCH bytes, since its 4-bit length 0..15 becomes
	 * 3..18.
	 */
	private static final int THRESHOLD = 3;
	
	private int flagByte=0;
	/**
	 * 256 means all 8 bits of the flag byte are used, so the first decode() starts by reading a
	 * flag byte.
	 */
	private int flagBit=256;
	private byte[] dictionary=new byte[DICTIONARY_SIZE];
	/**
	 * Grows without bound; storeByte masks it into the 4096-byte ring.
	 */
	private int dictioanryPos=0;
	private int consumed=0;
	/**
	 * Total bytes handed in so far; toConsume - consumed is the number still unread.
	 */
	private int toConsume=0;
	private byte[] encodedBuff;
	private int encodedBuffOffset;
	private int encodedBuffLen;
	
	private static final int TEMP_BUFF_SIZE=2;
	/**
	 * Holds up to 2 unread bytes carried over from the previous chunk, right-aligned, because the
	 * next chunk replaces encodedBuff.
	 */
	private byte[] smallBuff=new byte[TEMP_BUFF_SIZE];
	
	private boolean finishedConsume=false;

	private static final int DECODED_BUFFER_SIZE=20;
	private StringBuilder decoded=new StringBuilder();
	private byte[] decodedBuff=new byte[DECODED_BUFFER_SIZE];
	private int decodedBuffPos=0;
	
	/**
	 * Flushes before writing, so decodedBuff always has room for b.
	 */
	private void appendByte(byte b){
		if(decodedBuff.length==decodedBuffPos){
			decoded.append(new String(decodedBuff));
			decodedBuffPos=0;
		}
		decodedBuff[decodedBuffPos++]=b;
	}
	/**
	 * Append any data in the decodedBuff to the decoded StringBuilder, without
	 * waiting till the decodedBuff to fill up.
	 */
	private void finishAppendByte(){
		if(decodedBuffPos>0){
			decoded.append(new String(decodedBuff,0,decodedBuffPos));
			decodedBuffPos=0;
		}
	}
	
	private void storeByte(byte b){
		appendByte(b);
		dictionary[TEXT_MASK&dictioanryPos++]=b;
	}
	
	private boolean decode( ){
		if(flagBit==256){	// Flag bit buffer has run out. Get more flag bits.
			flagByte=readNextByte();
			if(flagByte<0){
				return false;
			}
			flagBit=1;					
		}

		// Flag bits are used lowest first: set means one literal byte, clear means a two-byte
		// back-reference. flagBit advances only once all of the item's bytes were read.
		if( (flagByte & flagBit)!=0 ) {
			// Uncompressed byte
			int b=readNextByte();
			if(b<0){
				return false;
			}
			flagBit<<=1;				
			storeByte((byte)b);
		}
		else {
			// Start of compressed data
			int b=readNextByte();
			if(b<0){
				return false;
			}

			int b2=readNextByte();
			if(b2<0){
				return false;
			}

			flagBit<<=1;				
			// 12-bit position with b2's high nibble above b, stored MAX_MATCH below the index in
			// this dictionary. Example: b=0x05, b2=0x21 gives start 512+5+18=535 and length 1+3=4.
			int start=(((b2&0xF0)<<4)|b)+MAX_MATCH;
			int length=(b2&0x0F)+THRESHOLD;

			// Copying byte by byte through storeByte lets a reference overlap the bytes it is
			// producing and repeat them.
			for (int i=start;i<start+length;i++){
				storeByte(dictionary[TEXT_MASK&i]);
			}
		}
		return true;
	}
	
	/**
	 * @return -1 if there's no data to read. 
	 *         Otherwise, read the next byte from the encoded buffer and return it.
	 */
	private int readNextByte( ){
		
		int stillToReadFromCurrentBuff=toConsume-consumed;
		if(stillToReadFromCurrentBuff<=0){
			// We can't read any more from the passed in buffers.
			return -1;
		}

		consumed++;
		// Example: 2 carried bytes and a chunk of length 5. With 7 unread this reads smallBuff[0],
		// with 6 smallBuff[1], and with 5 the chunk's first byte.
		if(stillToReadFromCurrentBuff > encodedBuffLen){
			// The byte was carried over from a previous buffer into smallBuff.
			int offsetFromSmallBuff=stillToReadFromCurrentBuff-encodedBuffLen;
			if((TEMP_BUFF_SIZE-offsetFromSmallBuff)<0) 
				return -1; // needs more bytes than available.
			int read=smallBuff[(TEMP_BUFF_SIZE-offsetFromSmallBuff)]&0xFF;
			return read;
		}else{
			// Still have a few chars to read in the current buffer.
			return encodedBuff[encodedBuffOffset+encodedBuffLen-stillToReadFromCurrentBuff]&0xFF;
		}
	}
	
	/**
	 * @return true if successful. Otherwise it returns false if there's not enough data in encodedBuff to be consumed.
	 */
	private boolean consumeData(byte[] data, int offset, int len, boolean isFinalConsume){
		if(finishedConsume){
			throw new ConsumeFinishedException("Can't consumeData after finish.");
		}
		
		// Both checks run before any state changes, so a rejected call leaves the decoder as it
		// was.
		if(offset<0||len + offset>data.length){
			throw new IndexOutOfBoundsException();
		}
		
		// Data to read from the original buffer that has already been consumed.
		int toReadFromPrevBuff=toConsume-consumed;

		
		// Pending bytes are copied out before encodedBuff is replaced, since the caller may reuse
		// the previous array.
		if(toReadFromPrevBuff>0){
			// If there's previous Data, save it in a small buffer so it doesn't 
			// get passed out.
			if(toReadFromPrevBuff > encodedBuffLen){
				// Part of the pending data is already in smallBuff: shift it left
				// to make room for the whole previous buffer.
				int offsetFromSmallBuff=toReadFromPrevBuff-encodedBuffLen;

				// Example: 2 pending with a previous chunk of length 1. The byte in smallBuff[1]
				// moves to smallBuff[0], then the chunk's byte fills smallBuff[1].
				int leftShift=TEMP_BUFF_SIZE-toReadFromPrevBuff;
				
				for(int i=0;i<offsetFromSmallBuff;i++){
					smallBuff[i+leftShift]=smallBuff[i+leftShift+encodedBuffLen];
				}

				// And now replace the rest with a portion of the current buffer.
				System.arraycopy(encodedBuff,encodedBuffOffset,smallBuff,TEMP_BUFF_SIZE-encodedBuffLen,encodedBuffLen);
			}else{
				// Copy the unread tail of the previous buffer to the end of smallBuff.
				System.arraycopy(encodedBuff,encodedBuffOffset+encodedBuffLen-toReadFromPrevBuff,smallBuff,TEMP_BUFF_SIZE-toReadFromPrevBuff,toReadFromPrevBuff);
			}
		}
		
		encodedBuff=data;
		encodedBuffOffset=offset;
		encodedBuffLen=len;
		
		toConsume+=encodedBuffLen;
		
		// Consume until 2 bytes remain, unless this is the final consume.
		// That way as long as there's enough data, we can return/send
		// the string at any time.
		final int atLeastNumBytesForHeader=2;
		// Non-final calls hold back at least 2 bytes, so each decode() starts with 3 or more
		// unread, enough for a flag byte plus a two-byte reference. An item is never split between
		// chunks. The final call decodes to the end and fails if an item is cut short.
		while(consumed+(isFinalConsume?0:atLeastNumBytesForHeader)<toConsume){
			if(!decode()){
				return false;
			}
		}
		return true;
	}
	
	public void consumeData(byte[] data){
		consumeData(data,0,data.length);
	}

	public void consumeData(byte[] data, int offset, int len){
		consumeData(data,offset,len,false);
	}
	
	public String finish(byte[] data, int offset, int len){
		if(consumeData(data,offset,len,true)){
			// finishedConsume is set on failure too, so a failed finish cannot be retried with
			// more data.
			finishedConsume=true;
			return getDecodedStringSoFar();
		}else{
			finishedConsume=true;
			throw new DecodeException("Unable to decode.Need more bytes.");
		}
	}
	
	public String finish(byte[] data){
		return finish(data,0,data.length);
	}

	public String finish(){
		// An empty final chunk still decodes the held-back bytes.
		return finish(new byte[0]);
	}

	/**
	 * Return the string that we've decoded so far.
	 * Note, this will be at least a few values behind what you've passed in, 
	 * because the last 2 bytes are held back until more data or finish arrives.
	 */
	public String getDecodedStringSoFar(){
		// Flushes the partial decodedBuff first, otherwise up to 20 decoded bytes would be
		// missing.
		finishAppendByte();
		return decoded.toString();
	}

	public class ConsumeFinishedException extends RuntimeException {

		public ConsumeFinishedException(String string) {
			super(string);
		}
	}

	public class DecodeException extends RuntimeException {

		public DecodeException(String string) {
			super(string);
		}
	}
}
