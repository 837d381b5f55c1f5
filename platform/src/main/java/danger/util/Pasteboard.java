package danger.util;

/**
 * The device's one pasteboard, shared by all applications: what was last cut or copied.
 * It may hold styled text; getString gives its plain text.
 */
public final class Pasteboard
{
	private static CharSequence sContents = "";

	private Pasteboard()
	{
	}

	/**
	 * Puts styled or plain text on the pasteboard; null empties it.
	 */
	public static synchronized void setSequence(CharSequence text)
	{
		sContents = (text == null) ? "" : text;
	}

	public static synchronized void setString(String text)
	{
		setSequence(text);
	}

	/**
	 * The pasteboard's text with its styles; empty, never null, when nothing was put there.
	 */
	public static synchronized CharSequence getSequence()
	{
		return sContents;
	}

	/**
	 * The pasteboard's plain text; empty, never null, when nothing was put there.
	 */
	public static synchronized String getString()
	{
		return sContents.toString();
	}
}
