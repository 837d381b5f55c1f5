/*
 * Checks that every SMSListenerSpecification constructor overload stores what it is given. It then
 * checks that equals, compareTo and hashCode agree, and how matches treats SMSMessage objects that
 * differ in recipients, type and ports. Last, it registers and unregisters a specification with
 * SMSServices. A nested Listener subclass, set as a Dispatcher's default listener, is the target
 * of every specification. Shared constants for event type, address, body and ports keep
 * specifications and messages that are built separately in agreement.
 */
package tests.danger.messaging.sms.SMSServices;

import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.messaging.Address;
import danger.messaging.sms.SMSListenerSpecification;
import danger.messaging.sms.SMSMessage;
import danger.messaging.sms.SMSServices;
import danger.telephony.PhoneNumber;

import junit.framework.TestCase;

public class TEST extends TestCase {
    
    /**
     * Receives dispatched events on behalf of the test and keeps a back-reference to the TEST
     * instance that created it.
     */
    public static class TestListener extends Listener {
        
        /**
         * Builds the listener without a dispatcher; getTestListener attaches one afterwards
         * through setDefaultListener.
         */
        public TestListener(TEST test) {
            this.test = test;
        }
            
        /**
         * Hands the dispatcher to the Listener base constructor, so the listener is bound to it
         * from creation.
         */
        public TestListener(TEST test,Dispatcher dispatcher) {
            super(dispatcher);
            this.test = test;
        }        
                
        public boolean receiveEvent(Event event) {
            
            // The switch has only a default branch, so every event type goes to
            // Listener.receiveEvent and that result is returned.
            switch(event.type) {
                default:
                    return super.receiveEvent(event);
            }
            
        }
        
        private final TEST test;
        
    }
    
    /**
     * Builds one specification through each of the six constructor overloads. Each time it checks
     * the event type and listener identity, plus the message type, recipients and ports wherever
     * that overload accepts them.
     */
    public void test_CreateListenerSpecification() {
                        
        Dispatcher testDispatcher = new Dispatcher();
        TestListener testListener = new TestListener(this,testDispatcher);
        testDispatcher.setDefaultListener(testListener);
        
        SMSListenerSpecification listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener);
        
        boolean firstEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            firstEventTypeOk = true;
            
        assertTrue(firstEventTypeOk);
        
        boolean firstListenerOk = false;
        // This is a reference comparison, so the specification must return the same listener
        // object it was given.
        if ( listenerSpec.getListener() == testListener )
            firstListenerOk = true;
            
        assertTrue(firstListenerOk);
        
        // The third argument (31) is read back through getMessageTemplate().getType().
        listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31);
        
        boolean secondEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            secondEventTypeOk = true;
            
        assertTrue(secondEventTypeOk);
        
        boolean secondListenerOk = false;
        if ( listenerSpec.getListener() == testListener )
            secondListenerOk = true;
            
        assertTrue(secondListenerOk);
        
        boolean secondTypeOk = false;
        if ( listenerSpec.getMessageTemplate().getType() == 31 )
            secondTypeOk = true;
        
        assertTrue(secondTypeOk);                
        
        // SMSListenerSpecification(int,Listener,Address);
        
        listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,TEST_ADDRESS);
        
        boolean thirdEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            thirdEventTypeOk = true;
            
        assertTrue(thirdEventTypeOk);
        
        boolean thirdListenerOk = false;
        if ( listenerSpec.getListener() == testListener )
            thirdListenerOk = true;
            
        assertTrue(thirdListenerOk);
        
        // Passes a one-element array holding the same Address instance that the constructor
        // received.
        assertTrue(listenerSpec.containsRecipients(new Address[] { TEST_ADDRESS }));
        
        // SMSListenerSpecification(int,Listener,int,Address);
        
        listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31,TEST_ADDRESS);
        
        boolean fourthEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            fourthEventTypeOk = true;
            
        assertTrue(fourthEventTypeOk);
        
        boolean fourthListenerOk = false;
        if ( listenerSpec.getListener() == testListener )
            fourthListenerOk = true;
            
        assertTrue(fourthListenerOk);
        
        boolean fourthTypeOk = false;
        if ( listenerSpec.getMessageTemplate().getType() == 31 )
            fourthTypeOk = true;
        
        assertTrue(fourthTypeOk);
        
        assertTrue(listenerSpec.containsRecipients(new Address[] { TEST_ADDRESS }));                
   
        // SMSListenerSpecification(int,Listener,int,Integer,Integer);
        
        listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31,new Integer(TEST_SOURCE_PORT),new Integer(TEST_DESTINATION_PORT));
        
        boolean fifthEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            fifthEventTypeOk = true;
            
        assertTrue(fifthEventTypeOk);
        
        boolean fifthListenerOk = false;
        if ( listenerSpec.getListener() == testListener )
            fifthListenerOk = true;
            
        assertTrue(fifthListenerOk);
        
        boolean fifthTypeOk = false;
        if ( listenerSpec.getMessageTemplate().getType() == 31 )
            fifthTypeOk = true;

        assertTrue(fifthTypeOk);                                                            
                
        // Ports are compared with equals because each new Integer is a distinct object, and ==
        // would compare references.
        assertTrue(listenerSpec.getSourcePort().equals(new Integer(TEST_SOURCE_PORT)));
        
        assertTrue(listenerSpec.getDestinationPort().equals(new Integer(TEST_DESTINATION_PORT)));
        
        // SMSListenerSpecification(int,Listener,int,Address,Integer,Integer);
        
        listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31,TEST_ADDRESS,new Integer(TEST_SOURCE_PORT),new Integer(TEST_DESTINATION_PORT));
        
        boolean sixthEventTypeOk = false;
        if ( listenerSpec.getEventType() == TEST_EVENT_TYPE )
            sixthEventTypeOk = true;
            
        assertTrue(sixthEventTypeOk);
        
        boolean sixthListenerOk = false;
        if ( listenerSpec.getListener() == testListener )
            sixthListenerOk = true;
            
        assertTrue(sixthListenerOk);
        
        boolean sixthTypeOk = false;
        if ( listenerSpec.getMessageTemplate().getType() == 31 )
            sixthTypeOk = true;
                                    
        assertTrue(sixthTypeOk);
        
        assertTrue(listenerSpec.containsRecipients(new Address[] { TEST_ADDRESS }));        
        
        assertTrue(listenerSpec.getSourcePort().equals(new Integer(TEST_SOURCE_PORT)));
        
        assertTrue(listenerSpec.getDestinationPort().equals(new Integer(TEST_DESTINATION_PORT)));                                                            
        
        // Test 'equals'
        
        SMSListenerSpecification listenerSpec2 = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31,TEST_ADDRESS,new Integer(TEST_SOURCE_PORT),new Integer(TEST_DESTINATION_PORT));
        
        // listenerSpec2 is built from the same arguments as listenerSpec, so equals, a zero from
        // compareTo and equal hash codes must all hold together.
        assertTrue(listenerSpec.equals(listenerSpec2));
        
        boolean compareMatches = false;
        if ( listenerSpec.compareTo(listenerSpec2) == 0 )
            compareMatches = true;
            
        assertTrue(compareMatches);
        
        boolean hashMatches = false;
        if ( listenerSpec.hashCode() == listenerSpec2.hashCode() )
            hashMatches = true;
            
        assertTrue(hashMatches);
        
        // Test 'matches'
        // The 'specific' listener only matches a message which perfectly matches all criteria.
        // The matchAnySpec matches any message as long as the type matches.
        
        SMSListenerSpecification matchAnySpec = new SMSListenerSpecification(TEST_EVENT_TYPE,testListener,31,null,null,null);        
        
        // listenerSpec was built with type 31 but is expected to match this message, whose int
        // argument is 1. So matching does not require that value to equal 31, while the recipient
        // and both ports equal the specification's.
        SMSMessage testMessage = new SMSMessage(new Address[] { TEST_ADDRESS }, 
                                                TEST_BODY,
                                                1,
                                                new Integer(TEST_SOURCE_PORT),
                                                new Integer(TEST_DESTINATION_PORT) );
        
        assertTrue(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));
        
        // Null recipients must make listenerSpec fail, because it requires TEST_ADDRESS.
        // matchAnySpec, built with null address and ports, still accepts the message.
        testMessage = new SMSMessage(null, 
                                    TEST_BODY,
                                    1,
                                    new Integer(TEST_SOURCE_PORT),
                                    new Integer(TEST_DESTINATION_PORT) );
        
        assertFalse(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));
        
        // Only the int argument changes, to 2, and recipients stay null. The expected outcomes are
        // the same as with 1.
        testMessage = new SMSMessage(null, 
                                    TEST_BODY,
                                    2,
                                    new Integer(TEST_SOURCE_PORT),
                                    new Integer(TEST_DESTINATION_PORT) );
        
        assertFalse(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));
        
        // Same case with 4. Recipients are still null, so listenerSpec must keep rejecting the
        // message.
        testMessage = new SMSMessage(null, 
                                    TEST_BODY,
                                    4,
                                    new Integer(TEST_SOURCE_PORT),
                                    new Integer(TEST_DESTINATION_PORT) );
        
        assertFalse(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));
        
        // A null source port on top of null recipients; matchAnySpec must not require a source
        // port.
        testMessage = new SMSMessage(null, 
                                    TEST_BODY,
                                    31,
                                    null,
                                    new Integer(TEST_DESTINATION_PORT) );
        
        assertFalse(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));
        
        // Both ports are null; matchAnySpec must accept a message with no port information at all.
        testMessage = new SMSMessage(null, 
                                    TEST_BODY,
                                    31,
                                    null,
                                    null );
        
        assertFalse(listenerSpec.matches(testMessage));
        
        assertTrue(matchAnySpec.matches(testMessage));                                                                                
        
    }
    
    /**
     * Registers and then unregisters at once, so no listener stays registered with SMSServices
     * after the test. The test passes if neither call throws.
     */
    public void test_RegisterListener() {
    
    	TestListener listener = getTestListener();
    
        SMSListenerSpecification listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,listener,31,TEST_ADDRESS,new Integer(TEST_SOURCE_PORT),new Integer(TEST_DESTINATION_PORT));
        
        SMSServices.registerListener(listenerSpec);
        SMSServices.unregisterListener(listenerSpec);
    
    }
    
    /**
     * Runs the same register-then-unregister sequence, with the listener created inline instead of
     * in a local variable.
     */
    public void test_UnregisterListener() {
        
        SMSListenerSpecification listenerSpec = new SMSListenerSpecification(TEST_EVENT_TYPE,getTestListener(),31,TEST_ADDRESS,new Integer(TEST_SOURCE_PORT),new Integer(TEST_DESTINATION_PORT));
        
        SMSServices.registerListener(listenerSpec);
        
        SMSServices.unregisterListener(listenerSpec);
    
    }
    
    /**
     * Creates a listener with no dispatcher, then makes it the default listener of a new
     * Dispatcher. That Dispatcher is held only in a local variable here.
     */
    private final TestListener getTestListener() {
        
        TestListener testListener = new TestListener(this);
        
        Dispatcher testDispatcher = new Dispatcher(); 
        
        testDispatcher.setDefaultListener(testListener);
        
        return testListener;
        
    }
    
    /**
     * The event type given to every specification and compared back through getEventType.
     */
    private static final int                TEST_EVENT_TYPE         = 1000;
    /**
     * One shared Address instance, used in the specifications, in the messages and in the
     * containsRecipients arrays.
     */
    private static final Address            TEST_ADDRESS            = new Address(new PhoneNumber("1234567"));
    private static final String            TEST_BODY               = "This is a test.";
    /**
     * The source and destination ports are boxed into new Integer objects wherever they are
     * passed, so they must be compared with equals.
     */
    private static final int                TEST_SOURCE_PORT        = 10;
    private static final int                TEST_DESTINATION_PORT   = 100;    
    
}
