/*
 * Reads and writes SIM elementary files by sending CRSM commands through an ATCommandDriver and
 * parsing the status words and hex payload that come back. Most reads first fetch the file's
 * 15-byte header with GET_RESPONSE to learn its size or record length, then issue the read; any
 * SW1 other than 0x90 becomes a SIMIOError. Synchronous calls lock the instance, so a header query
 * and its follow-up command are never interleaved with another caller's. Asynchronous variants
 * wrap a request in SIMRecordAsync and post it to this instance's own Dispatcher thread, where
 * receiveEvent runs the synchronous method and reports through the caller's done event.
 * getInstance returns the instance created by makeInstance, calling Hardware.getPhoneInterface()
 * first while none exists.
 */
package danger.system.phone;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.Hardware;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.List;
import java.util.Vector;

public final class SIMRecords extends Listener {
    /**
     * Single instance, assigned only by makeInstance and returned by getInstance.
     */
    private static SIMRecords  sMe;
    
    // Well-known SIM file identifiers
    public static final int DF_TELECOM              = 0x7F10;
    public static final int DF_GSM                  = 0x7F20;

    public static final int EF_ICCID                = 0x2FE2;

    public static final int EF_MSISDN               = 0x6F40;
    public static final int EF_ADN                  = 0x6F3A;
    public static final int EF_SDN                  = 0x6F49;
    public static final int EF_FDN                  = 0x6F3B;

	public static final int EF_IMSI                 = 0x6F07;

    public static final int EF_OpName               = 0x6F14;
    public static final int EF_OpNameS              = 0x6F18;
	public static final int EF_MWF                  = 0x6F11;
    public static final int EF_CFF                  = 0x6F13;
    public static final int EF_CSP                  = 0x6F15;
    public static final int EF_Mailbox              = 0x6F17;
    
    public static final int EF_SST                  = 0x6F38;

	public static final int EF_FPLMN                = 0x6F7B;
    public static final int EF_SPN                  = 0x6F46;
    public static final int EF_GID1                 = 0x6F3E;
    public static final int EF_GID2                 = 0x6F3F;
    
    public static final int EF_PNN                  = 0x6FC5;
	public static final int EF_OPL                  = 0x6FC6;
	
    /**
     * Event type posted by the asynchronous starters and handled in receiveEvent.
     */
    private static final int kEvent_AsyncCommand = 1;
    
    /**
     * Instruction codes passed as ins to the driver's CRSM command; the meaning of p1, p2 and p3
     * depends on which one is sent.
     */
    private static final int INS_INVALIDATE		= 0x04;
    private static final int INS_REHABILITATE 	= 0x44;
    
    private static final int INS_GET_RESPONSE   = 0xC0;
    
    private static final int INS_READ_BINARY    = 0xB0;
    private static final int INS_UPDATE_BINARY  = 0xD6;
    
    private static final int INS_READ_RECORD    = 0xB2;
    private static final int INS_UPDATE_RECORD  = 0xDC;
    
    /**
     * p2 value for record commands meaning p1 is an absolute record number.
     */
    private static final int REC_MODE_ABS       = 0x04;
    
    /**
     * Header bytes requested; the offsets read below (2-3 file size, 11 status, 14 record length)
     * all fall inside this length.
     */
    private static final int EF_SELECT_RESPONSE_SIZE = 15;
    
    /**
     * Only this SW1 counts as success; any other value throws SIMIOError carrying both status
     * words.
     */
    private static final int SW1_COMMAND_SUCCESSFUL = 0x90;
    
    /**
     * Command codes carried in SIMRecordAsync.command and dispatched in receiveEvent; only 9 and
     * 11 have public asynchronous starters here.
     */
    private static final int TYPE_EF_IS_INVALIDATED = 6;
    private static final int TYPE_EF_REHABILITATE		= 7;
    private static final int TYPE_EF_INVALIDATE			= 8;
    private static final int TYPE_EF_READ_RECORDS_ALL	= 9;
    private static final int TYPE_EF_READ_RECORD		= 10;
    private static final int TYPE_EF_WRITE_RECORD		= 11;
    private static final int TYPE_EF_READ_TRANSPARENT	= 12;
    private static final int TYPE_EF_WRITE_TRANSPARENT	= 13;
    
    /**
     * When null, every synchronous operation throws ATDriverError(1) before touching the card.
     */
    private final ATCommandDriver mAT;
    
    public static final SIMRecords getInstance() {
        if (sMe == null) Hardware.getPhoneInterface();
        return sMe;
    }
    
    /**
     * sMe is assigned before being set as the dispatcher's default listener, and the thread starts
     * last, so events posted to it are handled on the thread named "SIMRecords".
     */
    static final SIMRecords makeInstance(ATCommandDriver inAT) {
        Dispatcher dispatcher = new Dispatcher();
        sMe = new SIMRecords(dispatcher, inAT);
        dispatcher.setDefaultListener(sMe);
        new Thread(dispatcher, "SIMRecords").start();
        return sMe;
    }

	/**
	* Returns true if the record is invalid.
	*/
    public final boolean isSIMEFInvalidated(int EFid) throws ATDriverError {
    	if (mAT == null) throw new ATDriverError(1);
    	boolean ret;
    	synchronized (this) {
			CRSMResponse response = sendCRSMCommand(INS_GET_RESPONSE, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) throw new SIMIOError(response.sw1, response.sw2);
	        // Byte 11 is the file status; a clear bit 0 means invalidated, so status 0x04 gives
	        // true and 0x05 gives false.
	        int fileStatus = GSMStrings.unpackToInt(response.response, 11, 1);
			ret = (fileStatus & 0x01) == 0;
    	}
		return ret;
	}

	/**
	* Makes an invalidated record valid again.
	*/
    private final void rehabilitateSIMEFRecord(int EFid) throws ATDriverError {
    	if (mAT == null) throw new ATDriverError(1);
    	synchronized (this) {
			CRSMResponse response = sendCRSMCommand(INS_REHABILITATE, EFid, 0, 0, 0);
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) throw new SIMIOError(response.sw1, response.sw2);
    	}
	}

	/**
	* Invalidates the given elementary file.
	*/
    private final void invalidateSIMEFRecord(int EFid) throws ATDriverError {
    	if (mAT == null) throw new ATDriverError(1);
    	synchronized (this) {
			CRSMResponse response = sendCRSMCommand(INS_INVALIDATE, EFid, 0, 0, 0);
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) throw new SIMIOError(response.sw1, response.sw2);
    	}
	}

    /**
     * Reads every record, with no early stop and no progress events.
     */
    public final Vector readSIMEFRecordsAll(int EFid) throws ATDriverError {
    	return internalReadSIMEFRecordsAll(EFid, false, null);
    }

    /**
     * Like readSIMEFRecordsAll but stops at the first all-0xFF record, which is still included in
     * the returned Vector.
     */
    final Vector readSIMEFRecordsAllStopOnBlank(int EFid) throws ATDriverError {
    	return internalReadSIMEFRecordsAll(EFid, true, null);
    }

    private final Vector internalReadSIMEFRecordsAll(int EFid, boolean stopOnBlankRecord,
    												 Event progressEvent) throws ATDriverError {
    	if (mAT == null) throw new ATDriverError(1);
    	synchronized (this) {
			CRSMResponse response = sendCRSMCommand(INS_GET_RESPONSE, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) throw new SIMIOError(response.sw1, response.sw2);
	        // The count is file size over record length; for example a size of 180 bytes with
	        // 30-byte records gives 6 reads.
	        int recordLength = GSMStrings.unpackToInt(response.response, 14, 1);
	        int countRecords = GSMStrings.unpackToInt(response.response, 2, 2) / recordLength;
	        Vector ret = new Vector(countRecords);
	        for (int i = 0; i < countRecords; i++) {
	        	// Yields between reads, but the monitor stays held, so other callers of this
	        	// instance keep waiting.
	        	Thread.yield();
	        	// Absolute record numbers start at 1, hence i + 1.
	        	response = sendCRSMCommand(INS_READ_RECORD, EFid, i + 1, REC_MODE_ABS, recordLength);
	        	if (response.sw1 != SW1_COMMAND_SUCCESSFUL) throw new SIMIOError(response.sw1, response.sw2);
	        	ret.addElement(response.response);
	        	if (stopOnBlankRecord) {
	        		boolean isBlank = true;
	        		byte[] rec = response.response;
	        		// A record is blank only if every byte is 0xFF; a zero-length record also
	        		// counts as blank.
	        		for (int j = 0, len = rec.length; j < len; j++) {
	        			if (rec[j] != (byte)0xFF) {
	        				isBlank = false;
	        				break;
	        			}
	        		}
	        		if (isBlank) {
	        		    DEBUG.p("SIMRecords: blank record found, stopping.");
	        		    return ret;
	        		}
	        	}
	        	// Each record read sends a fresh copy of the progress event with what set to the
	        	// total count and data to the zero-based index just read.
	        	if (progressEvent != null) {
	        		Event e = new Event(progressEvent);
	        		e.what = countRecords;
	        		e.data = i;
	        		e.sendToTarget();
	        	}
	        }
	        return ret;
    	}
    }

    /**
     * recordNumber goes straight into p1 in absolute mode, so it is 1-based; the header is queried
     * only to size the read.
     */
    public final byte[] readSIMEFRecord(int EFid, int recordNumber)
            throws ATDriverError {
        if (mAT == null) throw new ATDriverError(1);
        synchronized (this) {
            {
    	    	CRSMResponse response = sendCRSMCommand(INS_GET_RESPONSE, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
    	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
    	            throw new SIMIOError(response.sw1, response.sw2);
    	        }
    	        // Byte 14 of the SELECT response to a linear fixed file is the record length
    	        // in bytes.  That's the size of the buffer we request in the read record command.
    	        int recordLength = GSMStrings.unpackToInt(response.response, 14, 1);

    	        response =
    	            sendCRSMCommand(INS_READ_RECORD, EFid, recordNumber, REC_MODE_ABS, recordLength);
    	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
    	            throw new SIMIOError(response.sw1, response.sw2);
    	        }
    	        Thread.yield();
    	        return response.response;
            }
        }
    }

    /**
     * Unlike the reads, no header query is made; data is sent directly with UPDATE RECORD in
     * absolute mode.
     */
    public final void writeSIMEFRecord(int EFid, int recordNumber, byte[] data)
            throws ATDriverError {
        if (mAT == null) throw new ATDriverError(1);
        synchronized (this) {
	        CRSMResponse response =
	            sendCRSMCommand(INS_UPDATE_RECORD, EFid, recordNumber, REC_MODE_ABS, data);
	
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
	            throw new SIMIOError(response.sw1, response.sw2);
	        }
		    Thread.yield();
        }
    }
    
    /**
     * Reads the whole file in one READ BINARY from offset 0 (p1 and p2 both zero), sized from the
     * header's file length.
     */
    public final byte[] readSIMEFTransparent(int EFid) throws ATDriverError {
        if (mAT == null) throw new ATDriverError(1);
        synchronized (this) {
            {
    	    	CRSMResponse response = sendCRSMCommand(INS_GET_RESPONSE, EFid, 0, 0, EF_SELECT_RESPONSE_SIZE);
    	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
    	            throw new SIMIOError(response.sw1, response.sw2);
    	        }
    	        
    	        // Bytes 2-3 of the SELECT response give the length of this file.
    	        int recordLength = GSMStrings.unpackToInt(response.response, 2, 2);

    	        response =
    	            sendCRSMCommand(INS_READ_BINARY, EFid, 0, 0, recordLength);
    	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
    	            throw new SIMIOError(response.sw1, response.sw2);
    	        }
    	        Thread.yield();
    	        return response.response;
            }
        }
    }

    /**
     * Writes data from offset 0 with UPDATE BINARY; no header query is made.
     */
    public final void writeSIMEFTransparent(int EFid, byte[] data) throws ATDriverError {
        if (mAT == null) throw new ATDriverError(1);
        synchronized (this) {
	        CRSMResponse response = sendCRSMCommand(INS_UPDATE_BINARY, EFid, 0, 0, data);
	
	        if (response.sw1 != SW1_COMMAND_SUCCESSFUL) {
	            throw new SIMIOError(response.sw1, response.sw2);
	        }
	        Thread.yield();
       }
    }

    /**
     * Returns at once; the done event later carries an AsyncResult whose result is the Vector of
     * records.
     */
    public final void readSIMEFRecordsAll(int EFid, Event doneEvent) {
    	new Event(this, kEvent_AsyncCommand, 0, 0,
    			  new SIMRecordAsync(TYPE_EF_READ_RECORDS_ALL, EFid, 0, null, doneEvent)).sendToTarget();
    }

    /**
     * Returns at once; the done event carries an AsyncResult with a null result on success.
     */
    public final void writeSIMEFRecord(int EFid, int recordNumber, byte[] data, Event doneEvent) {
    	new Event(this, kEvent_AsyncCommand, 0, 0,
		  new SIMRecordAsync(TYPE_EF_WRITE_RECORD, EFid, recordNumber, data, doneEvent)).sendToTarget();
    }

	/**
	 * Runs on the dispatcher thread, so asynchronous requests execute one after another and then
	 * take the same lock as direct callers.
	 */
	public final boolean receiveEvent(Event e) {
		switch (e.type) {
			case kEvent_AsyncCommand: {
				SIMRecordAsync r = (SIMRecordAsync) e.argument;
				Object result;
				try {
					// Stays null for commands that return nothing, such as writes, invalidate and
					// rehabilitate.
					result = null;
					switch (r.command) {
						case TYPE_EF_IS_INVALIDATED: {
							result = isSIMEFInvalidated(r.EFid) ? Boolean.TRUE : Boolean.FALSE;
							break;
						}
						case TYPE_EF_REHABILITATE: {
							rehabilitateSIMEFRecord(r.EFid);
							break;
						}
						case TYPE_EF_INVALIDATE: {
							invalidateSIMEFRecord(r.EFid);
							break;
						}
						case TYPE_EF_READ_RECORDS_ALL: {
							result = internalReadSIMEFRecordsAll(r.EFid, false, r.progressEvent);
							break;
						}
						case TYPE_EF_READ_RECORD: {
							result = readSIMEFRecord(r.EFid, r.recordNumber);
							break;
						}
						case TYPE_EF_WRITE_RECORD: {
							writeSIMEFRecord(r.EFid, r.recordNumber, r.toWrite);
							// After a successful FDN write the driver refreshes its FDN list; an
							// error there is reported like a write failure.
							if (r.EFid == SIMRecords.EF_FDN) mAT.refreshFDNList();
							break;
						}
						case TYPE_EF_READ_TRANSPARENT: {
							result = readSIMEFTransparent(r.EFid);
							break;
						}
						case TYPE_EF_WRITE_TRANSPARENT: {
							writeSIMEFTransparent(r.EFid, r.toWrite);
							break;
						}
					} // switch (r.command)
					// AsyncResult keeps the done event's original argument alongside either the
					// result or the exception.
					if (r.doneEvent != null) r.doneEvent.argument =
						new AsyncResult(r.doneEvent.argument, result, null);
				} catch (ATDriverError er) {
					if (r.doneEvent != null) r.doneEvent.argument =
						new AsyncResult(r.doneEvent.argument, null, er);
				} catch (Throwable ex) {
					DEBUG.p("Error: unexpected exception ");
					ex.printStackTrace();
					if (r.doneEvent != null) r.doneEvent.argument =
						new AsyncResult(r.doneEvent.argument, null, ex);
				} finally {
					// The done event is sent in every outcome, so a caller that supplies one
					// always gets exactly one reply.
					if (r.doneEvent != null) r.doneEvent.sendToTarget();
				}
				return true;
			}
			default: {
				return super.receiveEvent(e);
			}
		} // switch (e.type)
	}

    /**
     * Expects two integers and an optional string ("iis"); a null line or fewer than two fields
     * throws ATDriverError(2). Without the third field, response stays null.
     */
    private static final CRSMResponse parseCRSMResponse(String line) throws ATDriverError {
        CRSMResponse ret = new CRSMResponse();
        if (line == null) throw new ATDriverError(2);
        List response = ATDriver.parseResponseLine("iis", line);
        if (response.size() < 2)
            throw new ATDriverError(2);
        
        ret.sw1 = (Integer) response.get(0);
        ret.sw2 = (Integer) response.get(1);
        if (response.size() > 2) {
            String binResponse = (String) response.get(2);
            ret.response =
                GSMStrings.hexStringToByteArray(binResponse, 0, binResponse.length());
        }
        return ret;
    }

    /**
     * Byte-array overload for updates, where the data itself is sent; the int overload below
     * passes p3 as the expected reply length for reads.
     */
    private final CRSMResponse sendCRSMCommand(int ins, int fileid,
            int p1, int p2, byte[] data) throws ATDriverError {
        return parseCRSMResponse(mAT.sendCRSMCommand(ins, fileid, p1, p2, data));
    }
    
    private final CRSMResponse sendCRSMCommand(int ins, int fileid,
            int p1, int p2, int p3) throws ATDriverError {
        return parseCRSMResponse(mAT.sendCRSMCommand(ins, fileid, p1, p2, p3));
    }
    
    private SIMRecords(Dispatcher d, ATCommandDriver inAT) {
        super(d);
        mAT = inAT;
    }

    /**
     * Status words and decoded payload of one CRSM reply; header readers index into response
     * directly, so they rely on it being present and long enough.
     */
    static final class CRSMResponse {
        int sw1;
        int sw2;
        byte[] response;
        
        /**
         * Zero status words and no payload; SW1 0 is not success, so an unfilled response fails
         * the checks.
         */
        private final void reset() {
            sw1 = 0;
            sw2 = 0;
            response = null;
        }
        
        CRSMResponse() {
            reset();
        }
    }

	/**
	 * One queued asynchronous request; recordNumber and toWrite are used only by the record and
	 * write commands.
	 */
	static final class SIMRecordAsync {
		final int command;
		final int EFid;
		final int recordNumber;
		final byte[] toWrite;
		final Event doneEvent;
		/**
		 * Not final and left null by the constructor; when null, read-all sends no progress
		 * events.
		 */
		Event progressEvent;
		
		SIMRecordAsync(int inCommand, int inEFid,
					   int inRecordNumber, byte[] inToWrite, Event inDoneEvent) {
			command = inCommand;
			EFid = inEFid;
			recordNumber = inRecordNumber;
			toWrite = inToWrite;
			doneEvent = inDoneEvent;
		}
	}
}
