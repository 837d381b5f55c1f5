package danger.util;

/**
 * Helpers for '/'-separated paths of the content store.
 */
public final class FileUtils
{
	private FileUtils()
	{
	}

	/**
	 * The last part of path: "/a/b.mp3" gives "b.mp3".
	 */
	public static String getFileName(String path)
	{
		String p = stripTrailingSlash(path);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/**
	 * The extension of the file name, without the dot: "/a/b.mp3" gives "mp3". A name without
	 * a dot, or only a leading one, gives "".
	 */
	public static String getFileExtension(String path)
	{
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return (dot > 0) ? name.substring(dot + 1) : "";
	}

	/**
	 * The directory that holds path: "/a/b" gives "/a", "/a" gives "/". A path without a '/'
	 * gives "".
	 */
	public static String getDirName(String path)
	{
		String p = stripTrailingSlash(path);
		int slash = p.lastIndexOf('/');
		if (slash < 0)
			return "";
		if (slash == 0)
			return "/";
		return p.substring(0, slash);
	}

	/**
	 * Whether path lies inside the directory dir. With inclusive, dir itself counts as contained
	 * too. "/a/bc" is not inside "/a/b".
	 */
	public static boolean isPathContained(String path, String dir, boolean inclusive)
	{
		String p = stripTrailingSlash(path);
		String d = stripTrailingSlash(dir);
		if (p.equals(d))
			return inclusive;
		if (d.length() == 0 || d.equals("/"))
			return p.startsWith("/");
		return p.startsWith(d) && p.charAt(d.length()) == '/';
	}

	private static String stripTrailingSlash(String path)
	{
		int n = path.length();
		while (n > 1 && path.charAt(n - 1) == '/')
			n--;
		return path.substring(0, n);
	}
}
