package danger.app;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the developer debug services, such as "light-manager", "usb" and "storage". A subclass
 * registers itself as the IPC provider of its name and receives commands of the form
 * <code>send &lt;name&gt; &lt;command&gt; &lt;args...&gt;</code> as IPC messages holding a
 * "command" string and an optional "args" string array. The command "set-log-level" runs the
 * subclass's public method <code>ipcSetLogLevel(String[] args)</code>: each word after a dash is
 * capitalised and the result is prefixed with "ipc".
 */
public class IPCDebugHandler extends Listener
{
	/** The event what that the Registrar sends with the IPC messages for this handler. */
	private static final int WHAT_DEBUG_COMMAND = 1;

	private final String mName;

	/**
	 * Registers the handler under the given service name, using the current application's
	 * dispatcher.
	 */
	public IPCDebugHandler(String name)
	{
		this(name, null);
	}

	/**
	 * Registers the handler under the given service name; its commands run on the given
	 * dispatcher, or on the current application's when it is null.
	 */
	public IPCDebugHandler(String name, Dispatcher dispatcher)
	{
		super(dispatcher);
		mName = name;
		Registrar.registerProvider(name, this, WHAT_DEBUG_COMMAND, null, name);
	}

	public boolean receiveEvent(Event e)
	{
		if (e.type == EventType.EVENT_MESSAGE && e.argument instanceof IPCIncoming) {
			IPCMessage msg = ((IPCIncoming)e.argument).getMessage();
			String command = msg != null ? msg.findString("command") : null;
			String[] args = msg != null ? msg.findStringArray("args") : null;
			runCommand(command, args != null ? args : new String[0]);
			return true;
		}
		return super.receiveEvent(e);
	}

	/**
	 * Runs the method that the command names. An unknown or missing command prints the commands
	 * that this handler offers.
	 */
	public void runCommand(String command, String[] args)
	{
		Method m = null;
		if (command != null) {
			try {
				m = getClass().getMethod(methodName(command), new Class[] { String[].class });
			} catch (NoSuchMethodException ex) {
				m = null;
			}
		}
		if (m == null) {
			System.err.println(mName + ": unknown command '" + command + "'; commands are:");
			Method[] all = getClass().getMethods();
			for (int i = 0; i < all.length; i++) {
				String n = all[i].getName();
				if (n.startsWith("ipc") && n.length() > 3)
					System.err.println("    " + commandName(n));
			}
			return;
		}
		try {
			m.setAccessible(true);
			m.invoke(this, new Object[] { args });
		} catch (InvocationTargetException ex) {
			System.err.println(mName + " " + command + ": " + ex.getTargetException());
			ex.getTargetException().printStackTrace();
		} catch (IllegalAccessException ex) {
			System.err.println(mName + " " + command + ": " + ex);
		}
	}

	/** Turns "set-log-level" into "ipcSetLogLevel". */
	static String methodName(String command)
	{
		StringBuffer sb = new StringBuffer("ipc");
		boolean upper = true;
		for (int i = 0; i < command.length(); i++) {
			char c = command.charAt(i);
			if (c == '-') {
				upper = true;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}

	/** Turns "ipcSetLogLevel" back into "set-log-level". */
	static String commandName(String method)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 3; i < method.length(); i++) {
			char c = method.charAt(i);
			if (Character.isUpperCase(c)) {
				if (i > 3)
					sb.append('-');
				sb.append(Character.toLowerCase(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
