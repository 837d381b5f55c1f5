/*
 * Drives SystemPhone against a scripted AT interface to check how network registration replies are
 * parsed and reported. The constructor fetches the phone from Hardware, the test AT interface
 * through TEST_ATInterface.sMe, and a TEST_Listener running its own dispatcher thread.
 * testNetworkRegistrationChanged registers that listener and queues canned replies with
 * pushResponseForCommand. It waits for the phone to send the matching command, then blocks on
 * getNextEvent before reading the parsed state. Each case pops its reply before a replacement is
 * pushed, and at the end both replies are popped and the listener unregistered.
 * testDoesRadioSupportFeature checks a fixed feature table and only logs a mismatch.
 */
package danger.system.phone;

import danger.system.Hardware;
import danger.util.DEBUG;

import junit.framework.TestCase;

public final class
TEST_SystemPhone
    extends TestCase
{
    protected final void
    setUp()
        throws Exception
    {
    }
    
    protected final void
    tearDown()
        throws Exception
    {
    }

    public final void
    testNetworkRegistrationChanged()
    {
        // The events taken from the listener below are expected to have type 1, the value passed
        // here.
        mSystemPhone.registerForNetworkRegistrationChanged(mTestListener,1);

        //
        // Poll fast so the registration query is issued promptly
        //
        mSystemPhone.setPollFast(true);

        //
        // Try a status of 0, this is basically just "i'm not registered"
        //
        mATInterface.pushResponseForCommand("AT+CREG?",
            "+CREG: 0\r"
            + "OK\r");

        //
        // Wait 5 seconds max for this command
        //
        boolean passed = false;
        // waitForCommandStartsWith returns null if no command starting with AT+CREG? is seen
        // within 5000 ms; a non-null result only shows the query was sent, so the event is awaited
        // separately.
        if (mATInterface.waitForCommandStartsWith("AT+CREG?",
                5000) != null)
            passed = true;

        assertTrue(passed);

        //
        // Assert that we got the event we expected.  Note that this will hang
        // forever if an event is not received.
        //
        passed = false;
        // getNextEvent blocks until the listener's dispatcher thread hands over an event; it
        // returns null only if interrupted, which would throw here on .type.
        if (1 == mTestListener.getNextEvent().type)
            passed = true;

        assertTrue(passed);

        //
        // Operator alpha and such should not be supplied in this mode
        //
        passed = false;
        // No operator reply is queued in this case, and all three operator strings are expected to
        // be null.
        if (mSystemPhone.getOperatorAlpha() == null)
            passed = true;

        assertTrue(passed);

        passed = false;
        if (mSystemPhone.getOperatorAlphaShort() == null)
            passed = true;

        assertTrue(passed);

        passed = false;
        if (mSystemPhone.getOperatorNumeric() == null)
            passed = true;

        assertTrue(passed);
        
        
        passed = false;
        if (mSystemPhone.getRegistrationStatus() == 0)
            passed = true;

        assertTrue(passed);

        // Status 0 is expected to report not registered, while isRoaming is expected to be true.
        assertFalse(mSystemPhone.isRegisteredToNetwork());
        assertTrue(mSystemPhone.isRoaming());

        //
        // Pop the value so we can replace it with another below
        //
        mATInterface.popResponseForCommand("AT+CREG?");


        //
        // Try the 5 case, roaming
        //
        mATInterface.pushResponseForCommand("AT+CREG?",
            "+CREG: 2,5,\"010E\",\"62F5\"\r"
            + "OK\r");

        // One command line selects each +COPS format in turn (1, then 0, then 2) and queries it,
        // so the queued reply carries three +COPS lines, one per format.
        String operator_stat_command =
            "AT+COPS=3,1;+COPS?;+COPS=3,0;+COPS?;+COPS=3,2;+COPS?";

        //
        // Supply "garbage" values to test that they're used
        //
        mATInterface.pushResponseForCommandDontUpperCaseResponse(operator_stat_command,
            "+COPS: 0,1,\"Cingulr\"\r"
            + "+COPS: 0,0,\"Cingular Wireless\"\r"
            + "+COPS: 0,2,\"310170\"\r"
            + "OK\r");

        //
        // Wait 5 seconds max for this command
        //
        passed = false;
        if (mATInterface.waitForCommandStartsWith("AT+CREG?",
                5000) != null)
            passed = true;

        assertTrue(passed);

        //
        // Assert that we got the event we expected.  Note that this will hang
        // forever if an event is not received.
        //
        passed = false;
        if (1 == mTestListener.getNextEvent().type)
            passed = true;

        assertTrue(passed);

        // Format 0 is expected to fill the long alpha name, format 1 the short one and format 2
        // the numeric code, with case kept exactly as queued.
        assertTrue(mSystemPhone.getOperatorAlpha().equals("Cingular Wireless"));
        assertTrue(mSystemPhone.getOperatorAlphaShort().equals("Cingulr"));
        assertTrue(mSystemPhone.getOperatorNumeric().equals("310170"));

        passed = false;
        // In +CREG: 2,5,... the status is the second field; 5 is registered while roaming, so both
        // isRegisteredToNetwork and isRoaming are expected true.
        if (5 == mSystemPhone.getRegistrationStatus())
            passed = true;

        assertTrue(passed);

        assertTrue(mSystemPhone.isRegisteredToNetwork());
        assertTrue(mSystemPhone.isRoaming());

        //
        // Clean up...
        //

        mATInterface.popResponseForCommand("AT+CREG?");
        // Both replies are popped and the listener unregistered so none of them stay queued or
        // registered after this test.
        mATInterface.popResponseForCommand(operator_stat_command);

        
        mSystemPhone.unregisterForNetworkRegistrationChanged(mTestListener);
    }

    public static final void
    testDoesRadioSupportFeature()
    {
	// This method is static, so a local variable of the same name stands in for the field.
	SystemPhone mSystemPhone = (SystemPhone)Hardware.getPhoneInterface();

	DEBUG.p ("+SelfTestRadioFeatures");

	// mComponentVersion is set to null before each of the three identical passes and once more at
	// the end, so every pass and whatever runs afterwards starts with it null.
	mSystemPhone.mComponentVersion = null;
	// Features 1, 7, 8, 12, 13, 15, 16 and 17 are expected to be supported and 10 not, and the AT
	// command set is expected to be 1. A mismatch only logs FAIL through DEBUG.p; the JUnit test
	// still passes.
	if (!mSystemPhone.doesRadioSupportFeature(1) ||
	    !mSystemPhone.doesRadioSupportFeature(7) ||
	    !mSystemPhone.doesRadioSupportFeature(8) ||
	     mSystemPhone.doesRadioSupportFeature(10) ||
	    !mSystemPhone.doesRadioSupportFeature(12) ||
	    !mSystemPhone.doesRadioSupportFeature(13) ||
	    !mSystemPhone.doesRadioSupportFeature(15) ||
	    !mSystemPhone.doesRadioSupportFeature(16) ||
	    !mSystemPhone.doesRadioSupportFeature(17) ||
	    1 !=  mSystemPhone.getATCommandSet ()
	   )
	{
		DEBUG.p ("SelfTestRadioFeatures: FAIL");
	}
        
	mSystemPhone.mComponentVersion = null;
	if (!mSystemPhone.doesRadioSupportFeature(1) ||
	    !mSystemPhone.doesRadioSupportFeature(7) ||
	    !mSystemPhone.doesRadioSupportFeature(8) ||
	     mSystemPhone.doesRadioSupportFeature(10) ||
	    !mSystemPhone.doesRadioSupportFeature(12) ||
	    !mSystemPhone.doesRadioSupportFeature(13) ||
	    !mSystemPhone.doesRadioSupportFeature(15) ||
	    !mSystemPhone.doesRadioSupportFeature(16) ||
	    !mSystemPhone.doesRadioSupportFeature(17) ||
	    1 != mSystemPhone.getATCommandSet ()
	   )
	{
		DEBUG.p ("SelfTestRadioFeatures: FAIL");
	}

	mSystemPhone.mComponentVersion = null;
	if (!mSystemPhone.doesRadioSupportFeature(1) ||
	    !mSystemPhone.doesRadioSupportFeature(7) ||
	    !mSystemPhone.doesRadioSupportFeature(8) ||
	     mSystemPhone.doesRadioSupportFeature(10) ||
	    !mSystemPhone.doesRadioSupportFeature(12) ||
	    !mSystemPhone.doesRadioSupportFeature(13) ||
	    !mSystemPhone.doesRadioSupportFeature(15) ||
	    !mSystemPhone.doesRadioSupportFeature(16) ||
	    !mSystemPhone.doesRadioSupportFeature(17) ||
	    1 != mSystemPhone.getATCommandSet ()
	   )
	{
		DEBUG.p ("SelfTestRadioFeatures: FAIL");
	}

	mSystemPhone.mComponentVersion = null;

	DEBUG.p ("-SelfTestRadioFeatures");
    }

    public
    TEST_SystemPhone()
    {

        try
        {
            // The cast needs Hardware.getPhoneInterface to return a SystemPhone, and
            // TEST_ATInterface.sMe is the shared test AT interface that the tests script.
            mSystemPhone =
                (SystemPhone) Hardware.getPhoneInterface();

            mATInterface = TEST_ATInterface.sMe;

            mTestListener = TEST_Listener.New("TEST_SystemPhone");
        }
        catch (Exception ex)
        {
            // Any exception during setup is logged with the required simulator setting and
            // rethrown as NullPointerException, so construction fails instead of leaving the
            // fields null.
            DEBUG.p("TEST_SystemPhone can only be run in simulator with "
                    + "com.ixrador.ATInterface.useTestInterface = 1");

            ex.printStackTrace();
            throw new NullPointerException();
        }
    }

    private SystemPhone             mSystemPhone;
    private TEST_ATInterface           mATInterface;
    private TEST_Listener              mTestListener;
};
