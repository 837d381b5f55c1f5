package danger.ui;

import danger.BootedSimulatorTest;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * A container's focused child when children are removed, in the booted simulator on a thread of
 * the running app (views need it). Skipped without a display.
 */
public class ContainerFocusTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUser();
	}

	private static View focusable(Container parent)
	{
		View v = new View();
		v.setAcceptFocus(true);
		v.show();
		parent.addChild(v);
		return v;
	}

	@Test
	public void removingTheFocusedChildLeavesNoFocusOnIt() throws Exception
	{
		Object[] seen = (Object[]) LibraryWindowsTest.onApp(new Callable() {
			public Object call()
			{
				Container c = new Container();
				c.show();
				View a = focusable(c);
				View b = focusable(c);
				c.setFocusedChild(a, true);
				c.removeChild(a);
				Object[] afterRemove = { c.getFocusedChild(), Boolean.valueOf(a.isFocused()) };
				// the next focus step goes to a child that is still there
				c.setFocusedChild(b, true);
				return new Object[] { afterRemove[0], afterRemove[1], Boolean.valueOf(b == c.getFocusedChild()) };
			}
		});
		assertArrayEquals(new Object[] { null, Boolean.FALSE, Boolean.TRUE }, seen);
	}
}
