package tests.danger.messaging.sms.SMSServices;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.telephony.PhoneNumber;

import junit.framework.TestCase;

import tests.testmonkey.annotation.Bug;

/**
 * Checks how SMSListenerSpecification is built, how it compares and what matches() accepts. The
 * SMSServices tests only check that the calls do not throw.
 */
public class TEST extends TestCase {

	private static final boolean VERBOSE = false;
	private static final int TEST_EVENT = 1000;
	private static final Address TEST_ADDRESS = new Address(new PhoneNumber("1234567"));
	private static final String TEST_BODY = "This is a test.";
	/**
	 * Source and destination ports differ (10 and 100), so a spec that swapped them would fail
	 * #16, #17 and the port checks in matches().
	 */
	private static final int TEST_SOURCE_PORT = 10;
	private static final int TEST_DESTINATION_PORT = 100;
	
	private static void log( String logMsg ){
		if( VERBOSE ){
			System.out.println( logMsg );
		}
	}

	@Override
	protected void setUp() throws Exception {
	}

	@Override
	protected void tearDown() throws Exception {
	}
	
	/**
	 * Builds the assertion message for a failed match. Returns null when the spec matches;
	 * otherwise it lists every field that differs, so one failure shows all causes at once.
	 */
	private String reasonMatchesFailed( SMSListenerSpecification listenerSpec, SMSMessage testMessage )
		{
		String result = null;
		
		if ( !listenerSpec.matches( testMessage ) ) {
			// Starts empty so each check below can append its reason.
			result = new String();
			
			
			
			if( testMessage == null ){
				result += "message is null. ";
			}
			if( !( testMessage instanceof SMSMessage ) ){
				result += "message not instanceof SMSMessage. ";
			}

			// retrieve properties from the listener's message template
			SMSMessage listenerSpecsMsg = (SMSMessage)listenerSpec.getMessageTemplate();
			MessageType listenerMsgType = listenerSpecsMsg.getType();
			
			//retrieve the test message's type property
			MessageType testMessageType = testMessage.getType();
			
			
			// Check to make sure the test message's getType() returns what's expected
			if ( !listenerSpecsMsg.typeMatches( testMessage.getType( ) ) ) {
				result += "typeMatches() returned false. ";
				// A failed type match against an ANY template is tagged as a known issue rather
				// than reported plainly.
				if ( MessageType.ANY.equals( listenerMsgType ) ) {
					result += "(Bug #53135)";
				}
			}
			// Check the message types to make sure they're the same
			if ( !listenerMsgType.equals( testMessageType ) ) {
				result += "test message type " + testMessageType + " doesn't match listener's msg template type " + listenerMsgType;
			}

			// Recipients: if listenerSpec's have some and the test message matches one 
			//  of them, then the listenerSpec DOES match the test message.
			if ( ( listenerSpecsMsg.getRecipients() != null )
			  && !testMessage.containsRecipients( listenerSpecsMsg.getRecipients( ) ) ) {
		  	result += "recipients not matched. ";
			}
			
			// Senders, like recipients, are only compared when the template sets them.
			if ( ( listenerSpecsMsg.getSenders() != null )
			  && !testMessage.containsSenders( listenerSpecsMsg.getSenders( ) ) ) 
			{
				result += "senders not matched. ";
			}
			
			// A null template port is unbound and skips the check. When the template sets a port,
			// a message with a null port fails here.
			if( ( listenerSpecsMsg.getDestinationPort() != null ) &&
			    ( !listenerSpecsMsg.getDestinationPort().equals( testMessage.getDestinationPort() ) ) ){
			    result += "destination port not matched. ";
			}

			if( ( listenerSpecsMsg.getSourcePort() != null ) &&
				( !listenerSpecsMsg.getSourcePort().equals( testMessage.getSourcePort( ) ) ) ){
				result += "source port not matched. ";
			}
			
		}
		
			return result;
		}


	/**
	 * This test was written to test the SMSListenerSpecification's
	 *  matches() method.  This isn't really a usual "unit test" style test.
	 *  It emulates the use of the class by building up listenerSpecs with all
	 *  fields bound and all fields unbound and then matching to incoming
	 *  messages which match the spec and various others which don't.
	 */

	@Bug( bugNumber = 54131, dateFiled = "5/10/07" )
	public void test_CreateListenerSpecification() {
			
		Dispatcher dispatch = new Dispatcher();

		// Set as the dispatcher's default listener, then handed to every spec below.
		TestListener testListener = new TestListener( dispatch );
		dispatch.setDefaultListener( testListener );
		SMSListenerSpecification listenerSpec1;
		listenerSpec1 = new SMSListenerSpecification( TEST_EVENT, testListener );

		assertEquals( "(#1) getEventType() returned unexpected value:", TEST_EVENT,
				listenerSpec1.getEventType() );

		assertEquals( "(#2) getListener() returned unexpected value:", testListener,
				listenerSpec1.getListener() );

		// Now create a new listenerSpec and check some other field(s).
		SMSListenerSpecification listenerSpec2;
		listenerSpec2 = new SMSListenerSpecification( TEST_EVENT, testListener, MessageType.ANY,
				MessageStatus.UNKNOWN );

		assertEquals( "(#3) listener's getEventType() returned wrong value:", TEST_EVENT,
				listenerSpec2.getEventType() );
		assertEquals( "(#4) listener's getListener() returned wrong value:", testListener,
				listenerSpec2.getListener() );
		assertEquals( "(#5) listener's message template is of wrong message type:",
				MessageType.ANY, listenerSpec2.getMessageTemplate().getType() );

		// Now create a new listenerSpec and check some more fields.
		SMSListenerSpecification listenerSpec3;
		listenerSpec3 = new SMSListenerSpecification( TEST_EVENT, testListener, TEST_ADDRESS );

		assertEquals( "(#6) listener's getEventType() returned wrong value:", TEST_EVENT,
				listenerSpec3.getEventType() );
		assertEquals( "(#7) listener's getListener() returned wrong value", testListener,
				listenerSpec3.getListener() );
		assertTrue( "(#8) listener's containsRecipients() returned false",
				listenerSpec3.containsRecipients( new Address[] { TEST_ADDRESS } ) );

		// Now, combine two of them together!
		SMSListenerSpecification listenerSpec4;
		listenerSpec4 = new SMSListenerSpecification( TEST_EVENT, testListener, MessageType.ANY,
				MessageStatus.UNKNOWN, TEST_ADDRESS );

		assertEquals( "(#9) listener's getEventType() returned wrong value:", TEST_EVENT,
				listenerSpec4.getEventType() );
		assertEquals( "(#10) listener's getListener() returned wrong value:", testListener,
				listenerSpec4.getListener() );
		assertEquals( "(#11) listener message template of wrong message type:",
				MessageType.ANY, listenerSpec4.getMessageTemplate().getType() );
		assertTrue( "(#12) listener's containsRecipients() returned false",
				listenerSpec4.containsRecipients( new Address[] { TEST_ADDRESS } ) );

		
		// Check a few more fields
		SMSListenerSpecification listenerSpec5;
		// Ports are passed boxed; passing null instead leaves that port unbound, as in
		// matchAnySpec.
		listenerSpec5 = new SMSListenerSpecification( TEST_EVENT, testListener, MessageType.ANY, 
                                                                              MessageStatus.UNKNOWN, new Integer( TEST_SOURCE_PORT ),
		      																			new Integer( TEST_DESTINATION_PORT ) );
		
			assertEquals( "(#13) listener's getEventType() returned wrong value:", TEST_EVENT,
				listenerSpec5.getEventType( ) );
			assertEquals( "(#14) listener's getListener() returned wrong value:", testListener,
				listenerSpec5.getListener( ) );
			assertEquals( "(#15) listener message template of wrong message type:",
				MessageType.ANY, listenerSpec5.getMessageTemplate( ).getType( ) );
			assertEquals( "(#16) listener's getSourcePort() returned wrong value:",
				new Integer( TEST_SOURCE_PORT ), listenerSpec5.getSourcePort( ) );
			assertEquals( "(#17) listener's getDestinationPort() returned wrong value:",
				new Integer( TEST_DESTINATION_PORT ), listenerSpec5.getDestinationPort( ) );

		// Check a few more fields
		SMSListenerSpecification listenerSpec6;
		listenerSpec6 = new SMSListenerSpecification( TEST_EVENT, testListener, MessageType.ANY, 
                                                                              MessageStatus.UNKNOWN, TEST_ADDRESS,
				new Integer( TEST_SOURCE_PORT ), new Integer( TEST_DESTINATION_PORT ) );
		
			assertEquals( "(#18) listener's getEventType() returned wrong value:",
				TEST_EVENT, listenerSpec6.getEventType( ) );
			assertEquals( "(#19) listener's getListener() returned wrong value:",
				testListener, listenerSpec6.getListener( ) );
			assertEquals( "(#20) listener message template of wrong message type:",
				MessageType.ANY, listenerSpec6.getMessageTemplate( ).getType( ) );
			assertTrue( "(#21) listener's containsRecipients() returned false",
				listenerSpec6.containsRecipients( new Address[] { TEST_ADDRESS } ) );
			assertEquals( "(#22) listener's getSourcePort() returned wrong value:",
				new Integer( TEST_SOURCE_PORT ), listenerSpec6.getSourcePort( ) );
			assertEquals( "(#23) listener's getDestinationPort() returned wrong value:",
				new Integer( TEST_DESTINATION_PORT ), listenerSpec6.getDestinationPort( ) );

		
		
		// Built from exactly the same arguments as listenerSpec6, so equals and compareTo must
		// agree. Equal objects must also share a hash code.
		SMSListenerSpecification listenerSpec6A;
		listenerSpec6A = new SMSListenerSpecification( TEST_EVENT, testListener, MessageType.ANY, 
                                                                              MessageStatus.UNKNOWN, TEST_ADDRESS,
				new Integer( TEST_SOURCE_PORT ), new Integer( TEST_DESTINATION_PORT ) );
		
		// test equals
		assertTrue( "(#24)", listenerSpec6.equals( listenerSpec6A ) );
		
		// test compareTo
		assertTrue( "(#25)", listenerSpec6.compareTo( listenerSpec6A ) == 0 );
		
		// test hashCode
		assertTrue( "(#26)", listenerSpec6.hashCode( ) == listenerSpec6A.hashCode() );
		
		//Now, test matches()
		
		// make a spec which should match any of them
		SMSListenerSpecification matchAnySpec = new SMSListenerSpecification(
                                                                                 TEST_EVENT, testListener, MessageType.ANY, 
                                                                                 MessageStatus.UNKNOWN, null, null, null );

		// Reassigned for every case below; each new message replaces the one under test.
		SMSMessage testMsg1;

		// Make a basic, full test message which should match listenerSpec6 in every respect
		testMsg1 = new SMSMessage( new Address[] { TEST_ADDRESS }, TEST_BODY,
                                          MessageType.INCOMING, MessageStatus.UNREAD, new Integer(
                                    TEST_SOURCE_PORT ), new Integer( TEST_DESTINATION_PORT ) );

		MessageType matchSpecMsgType = ( ( SMSMessage ) listenerSpec6.getMessageTemplate( ) ).getType( );

		// Make sure listenerSpec6 matches a message which it should
		assertTrue( "(#27) listenerSpec does not match testMessage because: "
	                    + reasonMatchesFailed( listenerSpec6, testMsg1 ), listenerSpec6
	                    .matches( testMsg1 ) );
		
		// matchAnySpec binds no recipients and no ports, so it must accept every message below,
		// whatever its type, status or ports.
		assertTrue( "(#28) matchAnySpec does not match testMessage because: " 
					+ reasonMatchesFailed( matchAnySpec, testMsg1 ), matchAnySpec.matches( testMsg1 ) );

		// Make a test message without recipients to see what happens
		// Note: See bug 54131 which this test addresses.
		testMsg1 = new SMSMessage( null, TEST_BODY, MessageType.INCOMING, MessageStatus.UNREAD,
		new Integer( TEST_SOURCE_PORT ), new Integer( TEST_DESTINATION_PORT ) );

		// Make sure listenerSpec6 does not match a message which it should not
		assertFalse( "(#29) matches() returned true (expected false) (Bug #54131)" , listenerSpec6
					.matches( testMsg1 ) );
		// From here on every message has no recipients. listenerSpec6 rejects each one on
		// recipients as well as on any other field, and only matchAnySpec should accept them.
		assertTrue( "(#30) matchAnySpec does not match testMessage because: " 
					+ reasonMatchesFailed( matchAnySpec, testMsg1 ),  matchAnySpec.matches( testMsg1 ) );

		// Make a test message with different type
		testMsg1 = new SMSMessage( null, TEST_BODY, MessageType.OUTGOING, MessageStatus.UNKNOWN,
		new Integer( TEST_SOURCE_PORT ), new Integer( TEST_DESTINATION_PORT ) );
		
		// Make sure listenerSpec6 does not match a message which it should not
		  assertFalse( "(#31) matches() returned true (expected false)" , listenerSpec6
		  .matches( testMsg1 ) );
		  assertTrue( "(#32) matchAnySpec does not match testMessage because: "
		      + reasonMatchesFailed( matchAnySpec, testMsg1 ),  matchAnySpec
			             .matches( testMsg1 ) );

		  
		  // Make a test message with different type again
		  testMsg1 = new SMSMessage( null, TEST_BODY, MessageType.DELETED,
		                             MessageStatus.UNREAD, new Integer( TEST_SOURCE_PORT ), new Integer(
			  TEST_DESTINATION_PORT ) );

		  // Make sure listenerSpec6 does not match a message which it should not
		  assertFalse( "(#33) matches() returned true (expected false)" , listenerSpec6
		                 .matches( testMsg1 ) );		
		  assertTrue( "(#34) matchAnySpec does not match testMessage because: "
		                 + reasonMatchesFailed( matchAnySpec, testMsg1 ),  
		                                        matchAnySpec .matches( testMsg1 ) );

		  // Make a test message which should not match listenerSpec6, but this time, make it
	          // MessageType.ANY with no source port.
		  testMsg1 = new SMSMessage( null, TEST_BODY,     // destArray
			                                         MessageType.ANY, MessageStatus.UNKNOWN,
			                                         null, new Integer( TEST_DESTINATION_PORT ) );
		  
		  // Make sure listenerSpec6 does not match a message which it should not
		  assertFalse( "(#35) matches() returned true (expected false)" , listenerSpec6
		               .matches( testMsg1 ) );
		  assertTrue( "(#36) matchAnySpec does not match testMessage because: "
		              + reasonMatchesFailed( matchAnySpec, testMsg1 ),  
		              matchAnySpec.matches( testMsg1 ) );
		  // Neither port is set here, so only a spec with unbound ports can match.
		  testMsg1 = new SMSMessage( null, TEST_BODY,     // destArray
		                              MessageType.ANY, MessageStatus.UNKNOWN,
		                              null, null );

		  // Make sure listenerSpec6 does not match a message which it should not
		  assertFalse( "(#37) matches() returned true (expected false)" , listenerSpec6
		               .matches( testMsg1 ) );
		  assertTrue( "(#38) matchAnySpec does not match testMessage because: "
		                 + reasonMatchesFailed( matchAnySpec, testMsg1 ),  
			         matchAnySpec.matches( testMsg1 ) );
		  return;
		}
 
	
	/**
	 * No assertion: passes as long as registerListener does not throw.
	 */
	public void test_RegisterListener(){
		SMSListenerSpecification listenerSpecPatternWithPortNoSender = new SMSListenerSpecification(TEST_EVENT, getTestListener(), MessageType.ANY, MessageStatus.UNKNOWN, TEST_ADDRESS, new Integer(TEST_SOURCE_PORT), new Integer(TEST_DESTINATION_PORT));
		
		SMSServices.registerListener(listenerSpecPatternWithPortNoSender);
		SMSServices.unregisterListener(listenerSpecPatternWithPortNoSender);
	}	
	
	/**
	 * Registers and then unregisters the same spec instance; passes if neither call throws.
	 */
	public void test_UnregisterListener(){
		SMSListenerSpecification listenerSpec = new SMSListenerSpecification(TEST_EVENT, getTestListener(), MessageType.ANY, MessageStatus.UNKNOWN, TEST_ADDRESS, new Integer(TEST_SOURCE_PORT), new Integer(TEST_DESTINATION_PORT));
		
		SMSServices.registerListener(listenerSpec);
		SMSServices.unregisterListener(listenerSpec);
	}

	/**
	 * Each call builds a new listener with its own Dispatcher, so the tests share no listener.
	 */
	private TestListener getTestListener(){
		TestListener testListener = new TestListener();
		Dispatcher dispatch = new Dispatcher();		
		dispatch.setDefaultListener(testListener);
		return testListener;
	}
	
	/**
	 * Inner class, so it can only be created through a TEST instance. Every event is passed
	 * straight to Listener.
	 */
	public class TestListener extends Listener{
		public TestListener(){
			super();
		}
		
		public TestListener(Dispatcher dispatcher){
			super(dispatcher);
		}

		@Override
		public boolean receiveEvent(Event e){
		 	int type = e.type;
			return super.receiveEvent(e);
		}
	}
	
}
