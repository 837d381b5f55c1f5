/*
 * Four events are queued before the dispatcher thread starts: event 1 opens a child pump, event 2
 * ends it, and event 4 aborts the dispatcher.
 */
package danger.app;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * A nested event loop (Listener.childEventPump), as a modal prompt runs one on its app's thread.
 */
public class DispatcherTest
{
	@Test
	public void eventQueuedBehindChildRunDoneIsDelivered() throws Exception
	{
		final Vector received = new Vector();
		final Dispatcher d = new Dispatcher();
		final Listener l = new Listener(d) {
			public boolean receiveEvent(Event e) {
				received.addElement(new Integer(e.type));
				if (e.type == 1)
					childEventPump();
				else if (e.type == 2)
					childEventPumpDone();
				else if (e.type == 4)
					d.abort();
				return true;
			}
		};
		for (int type = 1; type <= 4; type++)
			l.sendEvent(new Event(l, type, 0, 0, 0, 0, null));

		Thread t = new Thread(d);
		t.start();
		// The bounded join stops the test from hanging if event 4 is never delivered; the
		// assertion then shows which events arrived.
		t.join(10000);
		assertEquals("[1, 2, 3, 4]", received.toString());
	}
}
