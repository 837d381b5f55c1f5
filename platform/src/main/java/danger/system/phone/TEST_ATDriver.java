/*
 * JUnit test case for the AT command driver and the GSM string helpers it uses. The static tests
 * call pure methods directly: the 7-bit pack and unpack, the EF string and BCD conversions, and
 * ATDriver.parseResponseLine. The instance tests drive a live driver taken from the hardware phone
 * interface against a scripted TEST_ATInterface. Each synchronous case pushes a canned reply keyed
 * by the full command text, sends the command, checks the result or exception, then pops the reply
 * so later cases start clean. The asynchronous tests queue requests and read their completion
 * events back from a TEST_Listener in posting order.
 */
package danger.system.phone;

import danger.app.Event;
import danger.system.Hardware;
import danger.util.DEBUG;

import java.util.List;

import junit.framework.TestCase;

public final class TEST_ATDriver extends TestCase {

	/**
	 * Scripted interface that holds canned modem replies keyed by full command text; the async
	 * tests also lock this object while they queue requests.
	 */
	private final TEST_ATInterface	mATInterface;
	/**
	 * Driver under test, obtained from the system phone interface in the constructor, so every
	 * instance method here works on the shared system driver.
	 */
	private ATDriver								mAT;

	/**
	 * Checks 7-bit unpacking both from the start of a buffer and from a nonzero byte offset, then
	 * the GSM 07.07 hex helpers on degenerate inputs.
	 */
	public static final void testDecode() {
		String msg, ret;
		byte[] test1 = new byte[] {
		};

		msg = "VoiceStr";
		ret = GSMStrings.decode8BitTo7BitString(test1, 0, msg.length());
		assertTrue(ret.equals(msg));

		// packed data starts at offset 1
		byte[]	test1b = new byte[] {
			0, -42, 119, 122, 92, -98, -46, -27
		};

		// The third argument counts characters, not bytes: 8 septets need 8*7 = 56 bits, which is
		// 7 bytes, and test1b supplies exactly 7 bytes after the skipped leading one.
		msg = "VoiceStr";
		ret = GSMStrings.decode8BitTo7BitString(test1b, 1, 8);
		assertTrue(ret.equals(msg));


		// test various utility methods
		assertTrue(GSMStrings.toGSM0707HexString("").equals(""));
		assertTrue(GSMStrings.fromGSM0707HexString("").equals(""));
		assertTrue(GSMStrings.fromGSM0707HexString("Hex Enduction Hour").equals(""));
		assertTrue(GSMStrings.fromGSM0707HexString("").equals("@@"));
	}

	/**
	 * Round-trips text through encode7bitTo8BitString, which returns a hex string, then
	 * hexStringToByteArray over the whole string, then decode8BitTo7BitString with a character
	 * count.
	 */
	public static final void testEncodeDecode() {
		String enc, ret, msg;
		byte[] test2, test3, test4;


		msg = "";
		// encode and decode with bad rolloff as well
		String pduTest = GSMStrings.encode7bitTo8BitString(msg);
		test2 = GSMStrings.hexStringToByteArray(pduTest, 0, pduTest.length());
		// Asks for msg.length() + 8 characters, more than were encoded, and still expects the
		// decoded text to equal the original.
		ret = GSMStrings.decode8BitTo7BitString(test2, 0, msg.length() + 8); // bad!
		assertTrue(ret.equals(msg));

		msg = "";
		// encode and decode with good rolloff
		String pduTest1 = GSMStrings.encode7bitTo8BitString(msg);
		test3 = GSMStrings.hexStringToByteArray(pduTest1, 0, pduTest1.length());
		ret = GSMStrings.decode8BitTo7BitString(test3, 0, msg.length());
		assertTrue(ret.equals(msg));


		// encode against a known result, then decode again
		msg = "Marquee";
		enc = "";
		// Checks the encoder against a fixed expected hex string before decoding it back.
		// "Marquee" is 7 characters, so 7*7 = 49 bits pack into 7 bytes.
		ret = GSMStrings.encode7bitTo8BitString(msg);
		assertTrue(ret.equals(enc));
		test4 = GSMStrings.hexStringToByteArray(ret, 0, ret.length());
		ret = GSMStrings.decode8BitTo7BitString(test4, 0, msg.length());
		assertTrue(ret.equals(msg));

	}

	/**
	 * The first argument is a format in which each letter picks a field's type. The cases below
	 * show 'i' giving an Integer, 's' a String and 'r' an int[] of two values. The result list can
	 * be shorter than the format, as in the "iiss" case that returns 3 members.
	 */
	public static final void testParseResponseLine() {

		List result;
		boolean ok;

		result = ATDriver.parseResponseLine("iiss", ""); // empty line
		ok = false; if (result.size() == 1) ok = true;
		assertTrue(ok);

		{
			result = ATDriver.parseResponseLine("", "");
			// result will have 3 members

			ok = false; if (result.size() == 3) ok = true;
			assertTrue(ok);
		}

		{
			result = ATDriver.parseResponseLine("", "");
			// result will have 7 members

			ok = false; if (result.size() == 7) ok = true;
			assertTrue(ok);
			assertTrue(result.get(5).equals(""));
			ok = false; if (((Integer) result.get(0)).intValue() == 1) ok = true;
			assertTrue(ok);
			ok = false; if (((Integer) result.get(2)).intValue() == 0) ok = true;
			assertTrue(ok);
			ok = false; if (((Integer) result.get(6)).intValue() == 129) ok = true;
			assertTrue(ok);
		}

		{
			result = ATDriver.parseResponseLine("", "");
			ok = false; if (result.size() == 5) ok = true;
			assertTrue(ok);
			assertTrue(result.get(2).equals(""));
		}

		{
			result = ATDriver.parseResponseLine("", "");
			// result will have 2 members
			ok = false; if (result.size() == 2) ok = true;
			assertTrue(ok);
		}

		{
			result = ATDriver.parseResponseLine("", "");
			// result will have 2 members
			ok = false; if (result.size() == 2) ok = true;
			assertTrue(ok);
		}

		{
			result = ATDriver.parseResponseLine("", "");
			ok = false; if (result.size() == 2) ok = true;
			assertTrue(ok);
			ok = false; if (((Integer) result.get(1)).intValue() == 7) ok = true;
			assertTrue(ok);
		}

		{
			result = ATDriver.parseResponseLine("", "");
			ok = false; if (result.size() == 1) ok = true;
			assertTrue(ok);
			ok = false; if (((Integer) result.get(0)).intValue() == 0) ok = true;
			assertTrue(ok);
		}

		// Shows that the "+COPN: " prefix is dropped and that quoted fields come back without
		// their quotes, one String per 's'.
		result = ATDriver.parseResponseLine("ss", "+COPN: \"65510\",\"Mobile Telephone Network\"");
		ok = false; if (result.size() == 2) ok = true;
		assertTrue(ok);
		assertTrue(result.get(0).equals("65510"));
		assertTrue(result.get(1).equals("Mobile Telephone Network"));

		result = ATDriver.parseResponseLine("iiss", "");
		ok = false; if (result.size() == 4) ok = true;
		assertTrue(ok);
		assertTrue(result.get(2).equals(""));
		assertTrue(result.get(3).equals(""));

		result = ATDriver.parseResponseLine("iiss", "");
		ok = false; if (result.size() == 3) ok = true;
		assertTrue(ok);

		// Mixed format: members 0 and 2 are expected as Integer (5 and 129) and members 1 and 3 as
		// String.
		result = ATDriver.parseResponseLine("isis", "");
		ok = false; if (result.size() == 4) ok = true;
		assertTrue(ok);
		ok = false; if (((Integer) result.get(0)).intValue() == 5) ok = true;
		assertTrue(ok);
		assertTrue(result.get(1).equals(""));
		ok = false; if (((Integer) result.get(2)).intValue() == 129) ok = true;
		assertTrue(ok);
		assertTrue(result.get(3).equals("Sim NoPhone"));

		result = ATDriver.parseResponseLine("isis", "");
		ok = false; if (result.size() == 4) ok = true;
		assertTrue(ok);
		ok = false; if (((Integer) result.get(0)).intValue() == 5) ok = true;
		assertTrue(ok);
		assertTrue(result.get(1).equals(""));
		ok = false; if (((Integer) result.get(2)).intValue() == 129) ok = true;
		assertTrue(ok);
		assertTrue(result.get(3).equals("Sim NoPhone"));

		result = ATDriver.parseResponseLine("isis", "");
		ok = false; if (result.size() == 4) ok = true;
		assertTrue(ok);
		ok = false; if (((Integer) result.get(0)).intValue() == 5) ok = true;
		assertTrue(ok);
		assertTrue(result.get(1).equals(""));
		ok = false; if (((Integer) result.get(2)).intValue() == 129) ok = true;
		assertTrue(ok);
		assertTrue(result.get(3).equals(""));

		// unknown response prefix
		result = ATDriver.parseResponseLine("", "+CBOGUS: ");
		// Even an unrecognised prefix yields exactly one member rather than an exception.
		ok = false; if (result.size() == 1) ok = true;
		assertTrue(ok);
		assertTrue(result.get(0).equals(""));

		result = ATDriver.parseResponseLine("", "");
		ok = false; if (result.size() == 1) ok = true;
		assertTrue(ok);

		// This member is an int[] rather than a boxed Integer, and it is expected to hold the pair
		// 1, 8.
		ok = false; if (((int[])result.get(0)).length == 2) ok = true;
		assertTrue(ok);

		ok = false; if (((int[])result.get(0))[0] == 1) ok = true;
		assertTrue(ok);
		ok = false; if (((int[])result.get(0))[1] == 8) ok = true;
		assertTrue(ok);

		// Two 'r' letters give two int[] pairs, here expected as (1, 8) and (9, 10).
		result = ATDriver.parseResponseLine("rr", "");
		ok = false; if (result.size() == 2) ok = true;
		assertTrue(ok);
		ok = false; if (((int[])result.get(0)).length == 2) ok = true;
		assertTrue(ok);
		ok = false; if (((int[])result.get(0))[0] == 1) ok = true;
		assertTrue(ok);
		ok = false; if (((int[])result.get(0))[1] == 8) ok = true;
		assertTrue(ok);

		ok = false; if (((int[])result.get(1))[0] == 9) ok = true;
		assertTrue(ok);
		ok = false; if (((int[])result.get(1))[1] == 10) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("", "");
		// result will have 1 member, a string
		ok = false; if (result.size() == 1) ok = true;
		assertTrue(ok);
		assertTrue(result.get(0).equals("12"));


		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);


		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);


		result = ATDriver.parseResponseLine("", "");
		// result will have 0 members
		ok = false; if (result.size() == 0) ok = true;
		assertTrue(ok);

		result = ATDriver.parseResponseLine("",
			"");
		// The parsed text is expected as the middle of three members, with the free-form message
		// kept whole, commas and colon included.
		ok = false; if (result.size() == 3) ok = true;
		assertTrue(ok);
		assertTrue(result.get(1).equals("As of 11-19 01:49 PM, 0 Whenever minutes used."));


		result = ATDriver.parseResponseLine("",
			"");
		// result will have 3 members
		ok = false; if (result.size() == 3) ok = true;
		assertTrue(ok);
		assertTrue(result.get(1).equals("As of 11-19 01:49 PM, 0 Whenever minutes used."));

	}



	/**
	 * Arguments are source bytes, start offset and byte count; the first call reads all 11 bytes
	 * of "VoiceStream" from offset 0.
	 */
	public static final void testEFStringToString() {
		assertTrue(GSMStrings.EFStringToString("VoiceStream".getBytes(), 0, 11)
			.equals("VoiceStream"));
		assertTrue(GSMStrings.EFStringToString("".getBytes(), 1, 12)
			.equals("VoiceStream"));

		// test byte cancel mis-use
		assertTrue(GSMStrings.EFStringToString("".getBytes(), 0, 12)
			.equals("@VoiceStream"));
		assertTrue(GSMStrings.EFStringToString("".getBytes(), 1, 12)
			.equals(""));
		assertTrue(GSMStrings.EFStringToString("".getBytes(), 0, 14)
			.equals("VoiceStream@^"));
	}

	/**
	 * output is reused across the four cases without clearing, and 29 (output.length-1) is passed
	 * as the length. Each assertion therefore depends on what stringToEFString writes into that
	 * region over the previous case's bytes.
	 */
	public static final void testStringToEFString() {
		byte[] output = new byte[30];
		String	input;

		// TEST 1: simple ASCII
		input = "VoiceStream";
		GSMStrings.stringToEFString(output, 0, output.length-1,
													      input);
		assertTrue(GSMStrings.EFStringToString(output, 0, output.length-1)
			.equals(input));

		// TEST 2: simple ASCII with leading '@'
		input = "@VoiceStream";
		GSMStrings.stringToEFString(output, 0, output.length-1,
													      input);
		assertTrue(GSMStrings.EFStringToString(output, 0, output.length-1)
			.equals(input));

		// TEST 3: include characters outside of 7-bit GSM
		input = "\u00c9ric [Fischer]\u20ac";
		GSMStrings.stringToEFString(output, 0, output.length-1,
													      input);
		DEBUG.p("testStringToEFString 1:");
		// The hex dump and quoted print are diagnostics only; the assertion that follows decides
		// the result.
		DEBUG.hexDump(output, 0, true, false);
		DEBUG.p(new StringBuffer("'")
			.append(GSMStrings.EFStringToString(output, 0, output.length-1)).append('\'')
			.toString() );
		assertTrue(GSMStrings.EFStringToString(output, 0, output.length-1)
			.equals(input));

		// TEST 4: characters that don't survive the round trip
		input = "Er\u00ffc F\u00efscher";
		GSMStrings.stringToEFString(output, 0, output.length-1,
													      input);
		DEBUG.p("testStringToEFString 2:");
		DEBUG.hexDump(output, 0, true, false);
		DEBUG.p(new StringBuffer("'")
			.append(GSMStrings.EFStringToString(output, 0, output.length-1)).append('\'')
			.toString() );
		assertTrue(GSMStrings.EFStringToString(output, 0, output.length-1)
			.equals("Er c F scher") );
	}


	/**
	 * Converts a 20-character hex string to bytes, then decodes those bytes as BCD digits; the
	 * same 20 is passed to both calls.
	 */
	public static final void testEFBCDToString() {
		assertTrue(GSMStrings.EFBCDToString(GSMStrings.
									hexStringToByteArray("", 0, 20),
									0, 20)
			.equals("") );
	}



	/**
	 * Replies are keyed as "AT" plus the command passed to the driver, so "+CPIN?" matches
	 * "AT+CPIN?". Reply lines end in '\r', and the line returned to the caller comes back without
	 * it. Each push is paired with a pop so a stale reply can't answer a later case.
	 */
	public final void testSendCommandGetResponse() {
		String response;

		/////////////////////////////////////////////////////
		// sendATCommandGetResponse tests
		////////////////////////////////////////////////////

		// Nominal condition: Simple one sentence response
		mATInterface.pushResponseForCommand("AT+CPIN?", "+CPIN: READY\r"+"OK\r");
		try {
			// The second argument is the prefix the wanted response line must start with.
			response = mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:");
			assertTrue(response.equals("+CPIN: READY"));
		} catch (ATDriverError er) {
			fail("unexpected exception"); er.printStackTrace();
		}
		mATInterface.popResponseForCommand("AT+CPIN?");

		// Edge condition: Mal-formed reply with no response nor OK framing response
		mATInterface.pushResponseForCommand("AT+CPIN?", "");
		try {
			response = mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:");
			fail("expected exception here");
		} catch (ATDriverError er) {
			// A reply missing both the response line and the OK framing must surface as
			// ATDriverError with code 2.
			boolean ok = false; if (er.mCode == 2) ok = true;
			assertTrue(ok);
		}
		mATInterface.popResponseForCommand("AT+CPIN?");

		// Exception; modem Error result
		mATInterface.pushResponseForCommand("AT+CPIN?", "ERROR\r");
		try {
			response = mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:");
			fail("expected exception here");
		} catch (ModemErrorResult er) {
			assertTrue(er.response.equals("ERROR"));
		} catch (ATDriverError er) {
			fail("incorrect exception");
		}
		mATInterface.popResponseForCommand("AT+CPIN?");



		// Nominal condition: response line repeated
		mATInterface.pushResponseForCommand("AT+CPIN?", "+CPIN: READY\r"+"+CPIN: READY\r"+"OK\r");
		try {
			response = mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:");
			// With the matching line repeated, the single line "+CPIN: READY" is expected as the
			// result.
			assertTrue(response.equals("+CPIN: READY"));
		} catch (ATDriverError er) {
			fail("unexpected exception"); er.printStackTrace();
		}
		mATInterface.popResponseForCommand("AT+CPIN?");

		// Exception; modem Error result
		mATInterface.pushResponseForCommand("AT+CPIN?", "+CPIN: READY\r"+"ERROR\r");
		try {
			response = mAT.sendATCommandGetResponse("+CPIN?", "+CPIN:");
			fail("expected exception here");
		} catch (ModemErrorResult er) {
			assertTrue(er.response.equals("ERROR"));
		} catch (ATDriverError er) {
			fail("incorrect exception");
		}
		mATInterface.popResponseForCommand("AT+CPIN?");


		/////////////////////////////////////////////////////
		// sendATCommandGetNumericResponse tests
		/////////////////////////////////////////////////////

		// Nominal condition: Simple one sentence response
		mATInterface.pushResponseForCommand("AT+CIMI", "");
		try {
			// The numeric variant takes no prefix argument and is expected to return the bare
			// digit line "0123456789012345".
			response = mAT.sendATCommandGetNumericResponse("+CIMI");
			assertTrue(response.equals("0123456789012345"));
		} catch (ATDriverError er) {
			fail("unexpected exception"); er.printStackTrace();
		}
		mATInterface.popResponseForCommand("AT+CIMI");

		// Edge condition: Mal-formed reply with no response nor OK framing response
		mATInterface.pushResponseForCommand("AT+CIMI", "");
		try {
			response = mAT.sendATCommandGetNumericResponse("+CIMI");
			fail("expected exception here");
		} catch (ATDriverError er) {
			boolean ok = false; if (er.mCode == 2) ok = true;
			assertTrue(ok);
		}
		mATInterface.popResponseForCommand("AT+CIMI");

		// Exception; modem Error result
		mATInterface.pushResponseForCommand("AT+CIMI", "ERROR\r");
		try {
			response = mAT.sendATCommandGetNumericResponse("+CIMI");
			fail("expected exception here");
		} catch (ModemErrorResult er) {
			assertTrue(er.response.equals("ERROR"));
		} catch (ATDriverError er) {
			fail("incorrect exception");
		}
		mATInterface.popResponseForCommand("AT+CIMI");


		mATInterface.pushResponseForCommand("AT+CIMI", "");
		try {
			response = mAT.sendATCommandGetNumericResponse("+CIMI");
			assertTrue(response.equals("0123456789012345"));
		} catch (ATDriverError er) {
			fail("unexpected exception"); er.printStackTrace();
		}
		mATInterface.popResponseForCommand("AT+CIMI");

		// Exception; modem Error result
		mATInterface.pushResponseForCommand("AT+CIMI", "0123456789012345\r"+"ERROR\r");
		try {
			response = mAT.sendATCommandGetNumericResponse("+CIMI");
			fail("expected exception here");
		} catch (ModemErrorResult er) {
			assertTrue(er.response.equals("ERROR"));
		} catch (ATDriverError er) {
			fail("incorrect exception");
		}
		mATInterface.popResponseForCommand("AT+CIMI");
	}



	/**
	 * Holding the interface lock, queues four requests tagged by event type 100 to 103, then reads
	 * events in order. Because [2] is cancelled, the third event read must be 103. Each checked
	 * event is expected to carry an ATDriverAsyncResult whose mError has code 3.
	 */
	public final void testAsyncQueue() {
		DEBUG.p("+testAsyncQueue");
		Event e;

		// hold the interface lock while the commands are queued
		synchronized (mATInterface) {
			// [0]: this will throw in the async dispatcher
			mAT.TEST_causeExceptionInAsyncDispatcher(new Event(mTestListener, 100));

			// [1]: async command
			mAT.sendATCommandAsync("", new Event(mTestListener, 101));

			// [2]: cancelled right after queueing
			ATCancelable c = mAT.sendATCommandAsync("", new Event(mTestListener, 102));
			// Cancels immediately after queuing, while the lock is still held.
			c.cancel();

			// [3]: async command
			mAT.sendATCommandAsync("", new Event(mTestListener, 103));
		}

		// verify [0]
		e = mTestListener.getNextEvent();
		boolean ok = false; if (e.type == 100) ok = true;
		assertTrue(ok);
		ok = false; if (((ATDriverAsyncResult)e.argument).mError.mCode ==
									3) ok = true;
		assertTrue(ok);

		// verify [1]
		e = mTestListener.getNextEvent();
		ok = false; if (e.type == 101) ok = true;
		assertTrue(ok);
		ok = false; if (((ATDriverAsyncResult)e.argument).mError.mCode ==
									3) ok = true;
		assertTrue(ok);

		// verify [3] and that the cancelled [2] posted no event
		e = mTestListener.getNextEvent();
		ok = false; if (e.type == 103) ok = true;
		assertTrue(ok);
		ok = false; if (((ATDriverAsyncResult)e.argument).mError.mCode ==
									3) ok = true;
		assertTrue(ok);
		DEBUG.p("-testAsyncQueue");
	}


	/**
	 * Holds the interface lock, starts a thread doing a synchronous send, waits a second for it to
	 * start, then sends asynchronously. The test passes simply by returning; if the async call
	 * blocked, the test would hang rather than fail.
	 */
	public final void testAsyncDoesntBlock() {
		// verify that an asynchronous call doesn't block while a
		// synchronous one is in progress
		synchronized (mATInterface) {
		DEBUG.p("**** Spawning AT sync thread");
		new Thread(new sendAT(), "TEST_ATDriver sendAT").start();
		DEBUG.p("**** Sleeping");
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) { }
		DEBUG.p("**** Sending AT Async");
		// A null event is passed because only the return of this call matters here.
		mAT.sendATCommandAsync("", null);
		DEBUG.p("**** We should be here");
		}
	}


	/**
	 * Requires radio feature 15. Queues c0, which holds the dispatcher until it is cancelled, then
	 * c1 and c2 behind it. It cancels c1 first and c0 second, expects event 500 from c0 and c0 in
	 * state 3, c1 in state 4, and then event 502. So the cancelled c1 posts no event, and c2 still
	 * runs once the dispatcher is free.
	 */
	public final void testAsyncCancellable() {
		// verify that I can cancel a pending async instruction
		// verify that that's what sticks if I have several pending
		// verify I can cancel at any time including right after successful queue
		// verify I can cancel before successful queue
		assertTrue(Hardware.getPhoneInterface().doesRadioSupportFeature(15));

		// issue an async event that will freeze the request queue dispatcher until cancelled
		DEBUG.p("TEST: sendCommand c0");
		ATCancelable c0 = mAT.sendATCommandAsync("%FREEZE_UNTIL_CANCEL", new Event(mTestListener, 500));
		// sleep so that we know it actually got to the q
		try {
			// Sleeps so that c0 has reached the dispatcher before its state is checked as 2.
			Thread.sleep(100);
		} catch (InterruptedException ex) { }

		boolean queriedOK;
		{
			queriedOK = false;
			if (c0.getState() == 2) queriedOK = true;
			assertTrue(queriedOK);
		}

		DEBUG.p("TEST: send command c1");
		ATCancelable c1 = mAT.sendATCommandAsync("", new Event(mTestListener, 501));
		{
			queriedOK = false;
			if (c1.getState() == 1) queriedOK = true;
			assertTrue(queriedOK);
		}

		{
			DEBUG.p("TEST: send command c2");
			// No handle is kept for c2; only its completion event 502 is checked at the end.
			mAT.sendATCommandAsync("", new Event(mTestListener, 502));
			queriedOK = false;
			if (c0.getState() == 2) queriedOK = true;
			assertTrue(queriedOK);
			queriedOK = false;
			if (c1.getState() == 1) queriedOK = true;
			assertTrue(queriedOK);
		}

		// cancel the current command and ensure that the modem returns that first
		// and the cancelation second
		{
			Event e;
			boolean ok;
			DEBUG.p("TEST: cancelling");
			// c1 is cancelled while still waiting behind c0, before c0 is released.
			c1.cancel();
			c0.cancel();
			e = mTestListener.getNextEvent();
			ok = false; if (e.type == 500) ok = true;
			assertTrue(ok);
			{
				queriedOK = false;
				if (c0.getState() == 3) queriedOK = true;
				assertTrue(queriedOK);
			}

			// Prints c1's state so a failure of the following check can be diagnosed.
			DEBUG.p("c1.getState() =" + c1.getState());
			ok = false; if (c1.getState() == 4) ok = true;
			assertTrue(ok);

			e = mTestListener.getNextEvent();
			ok = false; if (e.type == 502) ok = true;
			assertTrue(ok);
		}
	}


	/**************************************************************
	** Synchronous command thread
	**************************************************************/


	final class sendAT implements Runnable {
		/**
		 * Performs the synchronous send for testAsyncDoesntBlock; its errors are ignored because
		 * that test only checks that the async call returns.
		 */
		public final void run() {
			try {
				mAT.sendATCommand("");
			} catch (ATDriverError er) {

			}
		}
	}

	/**************************************************************
	** TEST_ATDriver
	**************************************************************/

	public TEST_ATDriver() {
		// Any failure to get the driver or the test interface singleton is printed with a hint
		// about the required simulator setting, then rethrown as NullPointerException so the test
		// case can't be built.
		try {
			mAT = Hardware.getPhoneInterface().getSysATDriver();
			mATInterface = TEST_ATInterface.sMe;
		} catch (Exception ex) {
			DEBUG.p("TEST_ATDriver can only be run in simulator with " +
				"com.ixrador.ATInterface" +
				".useTestInterface = 1");
			ex.printStackTrace();
			throw new NullPointerException();
		}
		// Created after the driver lookup; the async tests pass it as the target of their request
		// events and read completions back from it.
		mTestListener = TEST_Listener.New("TEST_ATDriver");
	}

	/**
	 * The constructor already does all fixture setup, and replies pushed on the shared driver's
	 * interface are popped inside each test, so nothing is needed here.
	 */
	protected final void setUp() throws Exception {

	}

	protected final void tearDown() throws Exception {

	}

	private TEST_Listener		mTestListener;
}
