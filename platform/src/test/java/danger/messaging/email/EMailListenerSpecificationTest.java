/*
 * Builds an incoming-mail listener specification whose only address list is one sender. It then
 * checks matches against two unread incoming messages that differ only in their sender. The system
 * bundle and the simulator hardware implementation are installed once, before the test.
 */
package danger.messaging.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.SimBundleDataTest;
import danger.messaging.Address;
import danger.messaging.MessageStatus;
import danger.messaging.MessageType;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A listener that restricts only the senders hears incoming mail from those senders and no other.
 */
public class EMailListenerSpecificationTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
		Hardware.installImpl(new SimHardwareImpl());
	}

	@Test
	public void senderOnlySpecificationMatchesOnlyItsSenders()
	{
		// MessageStatus.UNKNOWN is given here, yet the UNREAD message below matches, so this
		// status does not demand an exact match.
		EMailListenerSpecification spec = new EMailListenerSpecification( 1, null,
				MessageType.INCOMING, MessageStatus.UNKNOWN,
				new Address[] { new Address( "alice@example.com" ) }, null );
		Address[] me = { new Address( "me@example.com" ) };

		assertTrue( spec.matches( new EMailMessage( new Address[] { new Address( "alice@example.com" ) },
				me, "hi", "body", MessageType.INCOMING, MessageStatus.UNREAD ) ) );
		// Recipient, subject, body, type and status are as above, so the false result comes from
		// the sender list alone.
		assertFalse( spec.matches( new EMailMessage( new Address[] { new Address( "bob@example.com" ) },
				me, "hi", "body", MessageType.INCOMING, MessageStatus.UNREAD ) ) );
	}
}
