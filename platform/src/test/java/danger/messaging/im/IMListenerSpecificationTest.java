/*
 * Checks IMListenerSpecification.matches on messages between two single addresses. A spec with no
 * address list accepts an incoming message. One built with MessageType.ANY accepts an outgoing
 * one. One naming another sender rejects the incoming message. The bundle and simulator hardware
 * are installed first.
 */
package danger.messaging.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import danger.app.SimBundleDataTest;
import danger.messaging.Address;
import danger.messaging.MessageType;
import danger.system.Hardware;
import danger.system.SimHardwareImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A listener that names no addresses hears every IM message of its type; one that names senders
 * hears only those.
 */
public class IMListenerSpecificationTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
		Hardware.installImpl(new SimHardwareImpl());
	}

	@Test
	public void specificationWithoutAddressesMatchesEveryMessage()
	{
		Address[] alice = { new Address( "alice" ) };
		Address[] me = { new Address( "me" ) };
		IMMessage incoming = new IMMessage( alice, me, "hi", MessageType.INCOMING );

		assertTrue( new IMListenerSpecification( 1, null ).matches( incoming ) );
		// Sender and recipient are swapped and the type is outgoing, so this holds only if ANY
		// lets the type through.
		assertTrue( new IMListenerSpecification( 1, null, MessageType.ANY ).matches(
				new IMMessage( me, alice, "hi", MessageType.OUTGOING ) ) );
		// bob is not the message's sender, alice, so a sender list filters it out.
		assertFalse( new IMListenerSpecification( 1, null, new Address[] { new Address( "bob" ) }, null )
				.matches( incoming ) );
	}
}
