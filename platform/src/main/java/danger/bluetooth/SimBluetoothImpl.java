/*
 * Simulates a Bluetooth stack by answering text commands without hardware. btCommand parses a
 * command name and, for most commands, creates or restarts a timer-driven helper. On a tick the
 * helper stores a canned reply in mNextStringEvent and posts a BLUETOOTH_EVENT to the Bluetooth
 * daemon application, and the reply is read back through fetchStringEvent. Inquiry replies stream
 * one device per tick and end with a -1 marker, name queries map an address to a fixed name, and
 * other commands get one delayed reply. Only one reply string is held, so each new result
 * overwrites the last.
 */
package danger.bluetooth;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.app.Timer;

public class SimBluetoothImpl extends BluetoothImpl
{
    /**
     * Does nothing in this simulation.
     */
    public void headsetConnect (Device dev)
    {
    }

    /**
     * Returns the last stored reply; it is the empty string at first and after either simulator
     * stops.
     */
    public String fetchStringEvent ()
    {
	return mNextStringEvent;
    }

    /**
     * Branches are tried in order and the first match wins; the argument is everything after the
     * first space, and with no space indexOf gives -1, so the whole command becomes the address.
     * Only man_radio and man_getaddr return their own value at once. Every other command, known or
     * not, returns "status 2", and its simulated outcome arrives later through the posted event.
     */
    public String btCommand (String command)
    {
	// man_inq and man_cancelquery need an exact match, so "man_inq" followed by arguments matches
	// no branch and only returns "status 2".
	if (command.equals("man_inq")) {
	    // The simulator is created once and reused; start() resets its index, so a repeated
	    // inquiry replays the full list.
	    if (mInquirySimulator == null) {
		mInquirySimulator = new InquirySimulator();
	    }
	    mInquirySimulator.start();
	} else if (command.startsWith("man_radio")) {
	    return "status 0";
	} else if (command.equals("man_cancelquery")) {
	    if (mInquirySimulator != null) {
		mInquirySimulator.stop();
	    }
	    if (mNameQuerySimulator != null) {
		mNameQuerySimulator.stop();
	    }
	} else if (command.startsWith("man_name")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    if (mNameQuerySimulator == null) {
		mNameQuerySimulator = new NameQuerySimulator();
	    }
	    mNameQuerySimulator.start(address);
	} else if (command.startsWith("man_pair")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    // Pairing always reports status 0 for the given address after one tick; the simulator
	    // object is not kept in any field.
	    new GenericResponseSimulator("man_pair " + address + " 0");
	} else if (command.startsWith("man_getaddr")) {
	    return "01:02:03:04:05:06";
	} else if (command.startsWith("man_ishf")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    // The two listed headset addresses report 0, and every other address reports 1.
	    int state = 1;
	    if (address.equals("00:07:A4:DD:87:B1") /* Jabra BT800 */
		|| address.equals("00:07:A4:00:59:CC") /* Motorola headset */) {
		state = 0;
	    } else {
		state = 1;
	    }
	    new GenericResponseSimulator("man_ishf " + address +  " " + state);
	} else if (command.startsWith("hf_svcconn")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    // The reply is fixed and does not include the parsed address.
	    new GenericResponseSimulator("hf_svcconn 0 26");
	} else if (command.startsWith("hf_svcdisc")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    new GenericResponseSimulator("hf_svcdisc");
	} else if (command.startsWith("hf_audconn")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    new GenericResponseSimulator("hf_audconn 0");
	} else if (command.startsWith("hf_auddisc")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    new GenericResponseSimulator("hf_auddisc");
	} else if (command.startsWith("hs_conn")) {
	    String address = command.substring(command.indexOf(' ') + 1, command.length());
	    System.err.println("Address = " + address);
	    new GenericResponseSimulator("hs_conn " + address);
	} else if (command.startsWith("hs_disc")) {
	    new GenericResponseSimulator("hs_disc");
	}

	return "status 2";
    }

    /**
     * A one-shot reply: the constructor starts the timer at once, and its first tick publishes
     * mResult.
     */
    private class GenericResponseSimulator extends Listener
    {
	GenericResponseSimulator (String result)
	{
	    mResult = result;
	    mTimer = new Timer(RESULT_FREQUENCY, false, this);
	    mTimer.start();
	}

	public boolean receiveEvent (Event ev)
	{
	    switch (ev.type) {
	    case EventType.EVENT_TIMER:
		sendNextResult();
		return true;

	    default:
		return super.receiveEvent(ev);
	    }
	}

	void start ()
	{
	    mTimer.resetDelay(RESULT_FREQUENCY);
	    mTimer.start();
	}
	
	/**
	 * The reply is stored before the event is posted, so a handler of that event finds the new
	 * string through fetchStringEvent.
	 */
	void sendNextResult ()
	{
	    Application app = Registrar.getBluetoothDaemon();
	    setNextStringEvent(mResult);
	    app.sendEvent(new Event(app, SystemEventIds.BLUETOOTH_EVENT, SystemEventIds.WHAT_BT_STRING_COMMAND));
	}

	Timer mTimer;
	String mResult;
	final int RESULT_FREQUENCY = 250;
    }

    /**
     * Sends one name reply per start, because receiveEvent does not rearm the timer.
     */
    private class NameQuerySimulator extends Listener
    {
	NameQuerySimulator ()
	{
	    mResultIndex = 0;
	    mTimer = new Timer(RESULT_FREQUENCY, false, this);
	}

	public boolean receiveEvent (Event ev)
	{
	    switch (ev.type) {
	    case EventType.EVENT_TIMER:
		sendNextResult();
		return true;

	    default:
		return super.receiveEvent(ev);
	    }
	}

	void start (String address)
	{
	    mAddress = address;
	    mTimer.resetDelay(RESULT_FREQUENCY);
	    mTimer.start();
	}

	/**
	 * Clearing the shared reply string also clears a reply that another simulator had set.
	 */
	void stop ()
	{
	    mTimer.stop();
	    setNextStringEvent("");
	}

	void sendNextResult ()
	{
	    Application app = Registrar.getBluetoothDaemon();
	    setNextStringEvent("man_name " + mAddress + " " + getNextName());
	    app.sendEvent(new Event(app, SystemEventIds.BLUETOOTH_EVENT, SystemEventIds.WHAT_BT_STRING_COMMAND));
	}

	/**
	 * Searches ADDRESSES in order and returns the name at the same index in RESULTS, so the two
	 * arrays must stay aligned. An unknown address yields an empty name, which gives a reply of
	 * "man_name <address> " with a trailing space.
	 */
	String getNextName ()
	{
	    for (int i = 0; i < ADDRESSES.length; i++) {
		if (mAddress.equals(ADDRESSES[i])) {
		    return RESULTS[i];
		}
	    }
	    return "";
	}

	Timer  mTimer;
	int    mResultIndex;
	String mAddress;
	final int RESULT_FREQUENCY = 250;
	final String[] ADDRESSES = new String[] {
	    "00:07:A4:DD:87:B1", // Jabra  BT800
	    "00:07:A4:00:59:CC", // Motorola headset
	    "00:02:72:C5:78:DB",
	    "08:00:1F:3F:79:E8",
	    "00:00:00:00:00:01", // bogus
	    "00:00:00:00:00:02", // bogus
	    "00:00:00:00:00:03", // bogus
	    "00:00:00:00:00:04", // bogus
	    "00:00:00:00:00:05", // bogus
	    "00:00:00:00:00:06", // bogus
	    "00:00:00:00:00:07", // bogus
	    "00:00:00:00:00:08", // bogus
	    "00:00:00:00:00:09", // bogus
	    "00:00:00:00:00:10", // bogus
	};
	final String[] RESULTS = new String[] {
	    "Jabra BT800",
	    "Motorola Headset",
	    "Lab Laptop",
	    "Lab Desktop",
	    "One",
	    "Two",
	    "Three",
	    "Four",
	    "Five",
	    "Six",
	    "Seven",
	    "Eight",
	    "Nine",
	    "Ten",
	};
    }

    /**
     * Streams one device per tick and rearms the timer for as long as sendNextResult returns true.
     */
    private class InquirySimulator extends Listener
    {
	InquirySimulator ()
	{
	    mTimer = new Timer(RESULT_FREQUENCY, false, this);
	}

	public boolean receiveEvent (Event ev)
	{
	    switch (ev.type) {
	    case EventType.EVENT_TIMER:
		if (sendNextResult()) {
		    mTimer.resetDelay(RESULT_FREQUENCY);
		    mTimer.start();
		}
		return true;

	    default:
		return super.receiveEvent(ev);
	    }
	}

	void start ()
	{
	    mResultIndex = 0;
	    mTimer.resetDelay(RESULT_FREQUENCY);
	    mTimer.start();
	}

	void stop ()
	{
	    mTimer.stop();
	    setNextStringEvent("");
	}

	/**
	 * With 14 entries, ticks 1 to 14 send "man_inq <entry>". Tick 15 sends "man_inq -1" and moves
	 * the index to 15. Tick 16 clears the reply and returns false, which stops the rearming
	 * without posting an event.
	 */
	boolean sendNextResult ()
	{
	    Application app = Registrar.getBluetoothDaemon();
	    boolean	result;

	    if (mResultIndex < RESULTS.length) {
		setNextStringEvent("man_inq " + RESULTS[mResultIndex++]);
		app.sendEvent(new Event(app, SystemEventIds.BLUETOOTH_EVENT, SystemEventIds.WHAT_BT_STRING_COMMAND));
		result = true;
	    } else if (mResultIndex == RESULTS.length) {
		setNextStringEvent("man_inq -1");
		app.sendEvent(new Event(app, SystemEventIds.BLUETOOTH_EVENT, SystemEventIds.WHAT_BT_STRING_COMMAND));
		mResultIndex++;
		result = true;
	    } else {
		setNextStringEvent("");
		result = false;
	    }
	    return result;
	}

	Timer  mTimer;
	int    mResultIndex;

	final int RESULT_FREQUENCY = 250;
	/**
	 * Each entry is an address followed by a number, and the whole entry is appended to the reply
	 * as is.
	 */
	final String[] RESULTS = new String[] {
	    "00:07:A4:DD:87:B1 2098180", // Jabra  BT800 headset
	    "00:07:A4:00:59:CC 2098180", // Motorola headset
	    "00:02:72:C5:78:DB 3277060",
	    "08:00:1F:3F:79:E8 7340556",
	    "00:00:00:00:00:01 2098180", // bogus
	    "00:00:00:00:00:02 7340556", // bogus
	    "00:00:00:00:00:03 2098180", // bogus
	    "00:00:00:00:00:04 7340556", // bogus
	    "00:00:00:00:00:05 2098180", // bogus
	    "00:00:00:00:00:06 7340556", // bogus
	    "00:00:00:00:00:07 2098180", // bogus
	    "00:00:00:00:00:08 7340556", // bogus
	    "00:00:00:00:00:09 2098180", // bogus
	    "00:00:00:00:00:10 7340556", // bogus
	};
    }

    /**
     * Package-private and shared by all three simulators, each of which writes its reply here.
     */
    void setNextStringEvent (String string)
    {
	mNextStringEvent = string;
    }

    private String 		 mNextStringEvent = "";
    private InquirySimulator 	 mInquirySimulator;
    private NameQuerySimulator	 mNameQuerySimulator;
}
