package danger.app;

import danger.util.ByteArray;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * Simulator build tool: compiles the readable bundle sources (one text file per bundle) into the
 * simulator's bundle files in the format that ResourceDatabase describes, read by SimLoader.
 * <p>
 * Usage: <code>SimBundleCompiler SOURCE_DIR OUTPUT_DIR</code>. The source folder holds
 * <code>library.txt</code> (the system bundle), <code>devices.txt</code> (one device type name a
 * line; <code>sim-&lt;name&gt;.dat</code> is written for each, from library.txt plus
 * <code>library-&lt;name&gt;.txt</code> when there is one) and one <code>.txt</code> file per
 * application bundle, all written to <code>application.dat</code>.
 * <p>
 * A source line is a resource: <code>type[/locale] id value</code>. The types are string,
 * strings (items split on " | "), int, bitmap (a file, or WxH for a blank placeholder), bitmaps,
 * raw (<code>raw type id file</code>), java (<code>java id name file</code>) and the records
 * alert, textalert, menu, dialog, screen, container and ringtones, written as
 * <code>name=value</code> fields; indented lines below a record are its child records (button,
 * field, item, control; a container holds one control, its top view; ringtones holds groups, each
 * followed by its tones: group, tone). A line ending in a backslash goes on in the next line. The
 * first line is <code>bundle NAME</code>; a line <code>system</code> sets the system flag. Lines
 * starting with '#' are comments.
 */
public class SimBundleCompiler
{
	/**
	 * A record layout: field names, widths (1, 2 or 4 bytes) and the decoder's defaults; the
	 * fields before "|" are always written; "name=a,b,c" names a group of fields set at once; a
	 * leading "-" marks a record that has no size field.
	 */
	private static final class Layout
	{
		final Vector mNames = new Vector();
		final Vector mWidths = new Vector();
		final Vector mDefaults = new Vector();
		final Hashtable mGroups = new Hashtable();
		int mRequired;
		boolean mSized = true;

		Layout(String spec)
		{
			String[] f = spec.trim().split("\\s+");
			for (int i = 0; i < f.length; i++) {
				if (f[i].equals("|")) {
					mRequired = mNames.size();
				} else if (i == 0 && f[i].equals("-")) {
					mSized = false;
				} else if (f[i].indexOf('=') > 0) {
					int eq = f[i].indexOf('=');
					mGroups.put(f[i].substring(0, eq), f[i].substring(eq + 1).split(","));
				} else {
					String[] p = f[i].split(":");
					mNames.addElement(p[0]);
					mWidths.addElement(new Integer(p[1]));
					mDefaults.addElement(new Integer(p.length > 2 ? parseNumber(p[2]) : 0));
				}
			}
		}

		int width(int f)
		{
			return ((Integer)mWidths.elementAt(f)).intValue();
		}
	}

	/** Record layouts by kind, in the order the decoders read the fields. */
	private static final Hashtable sLayouts = new Hashtable();

	private static void layout(String kind, String spec)
	{
		sLayouts.put(kind, new Layout(spec));
	}

	static {
		// AlertResourceDecoder.decodeAlert and decodeAlertButton
		layout("alert", "title:4 message:4 maxButton:4 icon:4 flags:4 autoDismissMs:4 autoDismissEvent:4"
			+ " fontType:2 fontId:2 className:4 sleepMessage:4 background:4 width:4");
		layout("button", "id:2 shortcut:1 position:1 | flags:4 title:4 event:4:0x80000000 icon:4 data:4 what:4");
		// decodeTextInputAlert and decodeAlertTextField
		layout("textalert", "title:4 message:4 maxChild:2 buttons:1 fields:1 icon:4 flags:4"
			+ " autoDismissMs:4 autoDismissEvent:4 fontType:2 fontId:2 className:4 width:4 sleepMessage:4");
		layout("field", "title:4 id:2 maxLength:2 text:4 flags:4");
		// MenuResourceDecoder.decodeMenu and decodeMenuItem
		layout("menu", "flags:4 maxItem:4 title:4 checkedIcon:4 markedIcon:4");
		layout("item", "flags:1 shortcut:1 id:2 | title:4 event:4:0x80000000 subMenu:4 icon:4 extraFlags:4"
			+ " data:4 what:4 label:4 tooltip:4");
		// DialogResourceDecoder.decodeDialog, decodeScreen and decodeControl (fonts of type 8,
		// which take 4 more bytes, are not written)
		layout("dialog", "flags:4 controls:2 focusOrders:2 title:4 doneEvent:4:0x80000000 leftBorder:1"
			+ " rightBorder:1 topBorder:1:3 bottomBorder:1 width:2 height:2 top:2:-1 left:2:-1 class:4"
			+ " fontType:2 fontId:2 sleepMessage:4");
		layout("screen", "flags:4 actionMenu:4 title:4 icon:4 controls:2 focusOrders:2 subTitle:4 class:4"
			+ " titleFontType:2 titleFontId:2 subTitleFontType:2 subTitleFontId:2 fontType:2 fontId:2"
			+ " background:4:0xff000000");
		layout("control", "type:2 flags:2 id:2 focus:2 topOption:1 topOffset:1 topPosition:2 leftOption:1"
			+ " leftOffset:1 leftPosition:2 | widthOption:1 widthFlags:1 width:2 heightOption:1 heightFlags:1"
			+ " height:2 event:4:0x80000000 title:4 init:4 background:4:0xff000000 fontType:2 fontId:2 class:4"
			+ " top=topOption,topOffset,topPosition left=leftOption,leftOffset,leftPosition"
			+ " size=widthOption,widthFlags,width,heightOption,heightFlags,height font=fontType,fontId");
		// addToContainerFromContainerResource: the header, then the one control it adds
		layout("container", "controls:2 focusOrders:2 |");
		// RingToneArrayResourceDecoder.getRingToneArray, registerRingToneGroup and registerRingTone:
		// the counts of groups and tones are given; id is the tone's sound (raw type 3) or sequence
		// (raw type 4) resource; flags 1 preload, 2 loop, 4 sound, 8 buzzer, 16 flasher; the fields
		// after id are read 4 bytes at a time (classID to flags, volume and lyric, priority, the rest)
		layout("ringtones", "- reserved:4 groups:2 tones:2 |");
		layout("group", "- reserved:4 name:4 tones:4 |");
		layout("tone", "name:4 id:4 | classID:2 outputs:1:2 flags:1:1 volume:2:100 lyric:2 priority:4:5"
			+ " newMessage:2:1 reserved:2");
	}

	/** The records of one bundle, by key "type id locale". */
	private final Hashtable mRecords = new Hashtable();
	private final Vector mOrder = new Vector();
	private final File mDir;
	private String mName;
	private boolean mSystem;
	private int mNextTextID = 0x7f000000;

	private SimBundleCompiler(File dir)
	{
		mDir = dir;
	}

	public static void main(String[] args) throws IOException
	{
		if (args.length != 2) {
			System.err.println("usage: SimBundleCompiler SOURCE_DIR OUTPUT_DIR");
			System.exit(2);
		}
		File src = new File(args[0]);
		File out = new File(args[1]);
		out.mkdirs();

		String[] devices = readLines(new File(src, "devices.txt"));
		for (int i = 0; i < devices.length; i++) {
			SimBundleCompiler lib = new SimBundleCompiler(src);
			lib.read(new File(src, "library.txt"));
			File extra = new File(src, "library-" + devices[i] + ".txt");
			if (extra.exists())
				lib.read(extra);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			lib.writeBundle(data);
			write(new File(out, "sim-" + devices[i] + ".dat"), data.toByteArray());
		}

		String[] files = src.list();
		Arrays.sort(files);
		ByteArrayOutputStream apps = new ByteArrayOutputStream();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].endsWith(".txt") || files[i].startsWith("library") || files[i].equals("devices.txt"))
				continue;
			SimBundleCompiler app = new SimBundleCompiler(src);
			app.read(new File(src, files[i]));
			app.writeBundle(apps);
		}
		write(new File(out, "application.dat"), apps.toByteArray());
	}

	/** The non-comment, non-blank lines of a file, trimmed. */
	private static String[] readLines(File f) throws IOException
	{
		Vector v = new Vector();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					v.addElement(line);
			}
		} finally {
			r.close();
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	private static void write(File f, byte[] data) throws IOException
	{
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	// ------------------------------------------------------------------
	// reading a source file

	private void read(File f) throws IOException
	{
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		int lineNo = 0;
		String line;
		ByteArrayOutputStream record = null;
		int[] recordKey = null;
		String recordLocale = "";
		try {
			while ((line = r.readLine()) != null) {
				lineNo++;
				// A line that ends in a single backslash goes on in the next line.
				while (line.endsWith("\\") && !line.endsWith("\\\\")) {
					String next = r.readLine();
					lineNo++;
					line = line.substring(0, line.length() - 1) + (next != null ? next.trim() : "");
				}
				String t = line.trim();
				if (t.length() == 0 || t.startsWith("#"))
					continue;
				try {
					if (Character.isWhitespace(line.charAt(0))) {
						if (record == null)
							throw new IllegalArgumentException("child record without a parent");
						String[] kv = splitFirst(t);
						record.write(encodeRecord(kv[0], kv[1]));
						put(recordKey[0], recordKey[1], recordLocale, record.toByteArray());
						continue;
					}
					record = null;
					String[] kv = splitFirst(t);
					String type = kv[0];
					if (type.equals("bundle")) {
						mName = kv[1];
						continue;
					}
					if (type.equals("system")) {
						mSystem = true;
						continue;
					}
					String locale = "";
					int slash = type.indexOf('/');
					if (slash > 0) {
						locale = type.substring(slash + 1);
						type = type.substring(0, slash);
					}
					String[] iv = splitFirst(kv[1]);
					if (type.equals("raw")) {
						String[] rest = splitFirst(iv[1]);
						put(parseNumber(iv[0]), parseNumber(rest[0]), "", readFile(rest[1]));
						continue;
					}
					if (type.equals("java")) {
						String[] rest = splitFirst(iv[1]);
						byte[] name = utf8(rest[0]);
						ByteArrayOutputStream d = new ByteArrayOutputStream();
						writeInt(d, name.length);
						d.write(name);
						d.write(readFile(rest[1]));
						put(ResourceDatabase.TYPE_JAVA_RESOURCE, parseNumber(iv[0]), "", d.toByteArray());
						continue;
					}
					int id = parseNumber(iv[0]);
					String value = iv[1];
					if (type.equals("string")) {
						put(ResourceDatabase.TYPE_STRING, id, locale, utf8(unescape(value)));
					} else if (type.equals("strings")) {
						String[] items = splitItems(value);
						ByteArrayOutputStream d = new ByteArrayOutputStream();
						writeInt(d, items.length);
						for (int i = 0; i < items.length; i++) {
							byte[] s = utf8(unescape(items[i]));
							writeInt(d, s.length);
							d.write(s);
						}
						put(ResourceDatabase.TYPE_STRING_ARRAY, id, locale, d.toByteArray());
					} else if (type.equals("int")) {
						ByteArrayOutputStream d = new ByteArrayOutputStream();
						writeInt(d, parseNumber(value));
						put(ResourceDatabase.TYPE_INT, id, locale, d.toByteArray());
					} else if (type.equals("bitmap")) {
						put(ResourceDatabase.TYPE_BITMAP, id, locale, image(value));
					} else if (type.equals("bitmaps")) {
						String[] items = splitItems(value);
						ByteArrayOutputStream d = new ByteArrayOutputStream();
						writeInt(d, items.length);
						for (int i = 0; i < items.length; i++) {
							byte[] b = image(items[i]);
							writeInt(d, b.length);
							d.write(b);
						}
						put(ResourceDatabase.TYPE_BITMAP_ARRAY, id, locale, d.toByteArray());
					} else {
						int rtype = recordType(type);
						record = new ByteArrayOutputStream();
						record.write(encodeRecord(type, value));
						recordKey = new int[] { rtype, id };
						recordLocale = locale;
						put(rtype, id, locale, record.toByteArray());
					}
				} catch (RuntimeException e) {
					throw new IllegalArgumentException(f + ":" + lineNo + ": " + e.getMessage(), e);
				}
			}
		} finally {
			r.close();
		}
		if (mName == null)
			throw new IllegalArgumentException(f + ": no 'bundle NAME' line");
	}

	private static int recordType(String kind)
	{
		if (kind.equals("alert"))
			return ResourceDatabase.TYPE_ALERT;
		if (kind.equals("textalert"))
			return ResourceDatabase.TYPE_TEXT_INPUT_ALERT;
		if (kind.equals("menu"))
			return ResourceDatabase.TYPE_MENU;
		if (kind.equals("dialog"))
			return ResourceDatabase.TYPE_DIALOG;
		if (kind.equals("screen"))
			return ResourceDatabase.TYPE_SCREEN;
		if (kind.equals("container"))
			return ResourceDatabase.TYPE_CONTAINER;
		if (kind.equals("ringtones"))
			return ResourceDatabase.TYPE_RING_TONE_ARRAY;
		throw new IllegalArgumentException("unknown resource type " + kind);
	}

	/**
	 * One record of the given kind: its size (counting itself; none for a layout without a size
	 * field), then the fields of its layout up to the last one given, the others at the decoder's
	 * default. A control goes on with its key / value pairs (pairs=K,V,...) and then its type's own
	 * record, a size and the values of options=V,... as ints or of options16=V,... as shorts, and
	 * after it the ints of items=V,... (records its type reads past its own, as a radio group's
	 * buttons: size 12, label, ID each).
	 */
	private byte[] encodeRecord(String kind, String fields)
	{
		Layout l = (Layout)sLayouts.get(kind);
		if (l == null)
			throw new IllegalArgumentException("unknown record kind " + kind);
		int n = l.mNames.size();
		int[] values = new int[n];
		for (int f = 0; f < n; f++)
			values[f] = ((Integer)l.mDefaults.elementAt(f)).intValue();
		int last = l.mRequired - 1;
		int[] pairs = new int[0];
		byte[] options = null;
		int[] items = new int[0];
		String[] tokens = tokenize(fields);
		for (int i = 0; i < tokens.length; i++) {
			int eq = tokens[i].indexOf('=');
			if (eq <= 0)
				throw new IllegalArgumentException("expected name=value: " + tokens[i]);
			String name = tokens[i].substring(0, eq);
			String value = tokens[i].substring(eq + 1);
			if (kind.equals("control") && name.equals("pairs")) {
				pairs = values(value);
				last = n - 1;
				continue;
			}
			if (kind.equals("control") && name.equals("items")) {
				items = values(value);
				continue;
			}
			if (kind.equals("control") && name.startsWith("options")) {
				int[] v = values(value);
				int w = name.equals("options16") ? 2 : 4;
				options = new byte[4 + w * v.length];
				ByteArray.writeInt(options, 0, options.length);
				for (int j = 0; j < v.length; j++) {
					if (w == 2)
						ByteArray.writeShort(options, 4 + 2 * j, v[j]);
					else
						ByteArray.writeInt(options, 4 + 4 * j, v[j]);
				}
				continue;
			}
			String[] group = (String[])l.mGroups.get(name);
			String[] parts = group != null ? split(value) : new String[] { value };
			if (group == null)
				group = new String[] { name };
			if (parts.length > group.length)
				throw new IllegalArgumentException(name + " takes " + group.length + " values");
			for (int j = 0; j < parts.length; j++) {
				int f = l.mNames.indexOf(group[j]);
				if (f < 0)
					throw new IllegalArgumentException(kind + " has no field " + group[j]);
				values[f] = value(parts[j]);
				last = Math.max(last, f);
			}
		}
		int p = l.mSized ? 4 : 0;
		int size = p + 4 * pairs.length;
		for (int f = 0; f <= last; f++)
			size += l.width(f);
		byte[] b = new byte[size];
		if (l.mSized)
			ByteArray.writeInt(b, 0, size);
		for (int f = 0; f <= last; f++) {
			if (l.width(f) == 4)
				ByteArray.writeInt(b, p, values[f]);
			else if (l.width(f) == 2)
				ByteArray.writeShort(b, p, values[f]);
			else
				b[p] = (byte)values[f];
			p += l.width(f);
		}
		for (int j = 0; j < pairs.length; j++, p += 4)
			ByteArray.writeInt(b, p, pairs[j]);
		if (!kind.equals("control"))
			return b;
		if (options == null) {
			options = new byte[4];
			ByteArray.writeInt(options, 0, 4);
		}
		byte[] all = new byte[b.length + options.length + 4 * items.length];
		System.arraycopy(b, 0, all, 0, b.length);
		System.arraycopy(options, 0, all, b.length, options.length);
		for (int j = 0; j < items.length; j++)
			ByteArray.writeInt(all, b.length + options.length + 4 * j, items[j]);
		return all;
	}

	/** The values of a comma-separated list. */
	private int[] values(String list)
	{
		String[] parts = split(list);
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			v[i] = value(parts[i]);
		return v;
	}

	/** Splits a list on commas outside "quoted text". */
	private static String[] split(String list)
	{
		Vector v = new Vector();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < list.length(); i++) {
			char c = list.charAt(i);
			if (c == '\\')
				i++;
			else if (c == '"')
				quoted = !quoted;
			else if (c == ',' && !quoted) {
				v.addElement(list.substring(start, i));
				start = i + 1;
			}
		}
		v.addElement(list.substring(start));
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** A field value: a number, a 'c' character, or "text" that becomes a string of this bundle. */
	private int value(String v)
	{
		if (v.startsWith("\"")) {
			int id = mNextTextID++;
			put(ResourceDatabase.TYPE_STRING, id, "", utf8(unescape(v.substring(1, v.length() - 1))));
			return id;
		}
		if (v.startsWith("'"))
			return unescape(v.substring(1, v.length() - 1)).charAt(0);
		return parseNumber(v);
	}

	private void put(int type, int id, String locale, byte[] data)
	{
		String key = type + " " + id + " " + locale;
		if (!mRecords.containsKey(key))
			mOrder.addElement(new Object[] { new Integer(type), new Integer(id), locale });
		mRecords.put(key, data);
	}

	/** A bitmap value: WxH for a blank (transparent) PNG, or an image file. */
	private byte[] image(String v) throws IOException
	{
		v = v.trim();
		if (v.matches("\\d+x\\d+")) {
			int x = v.indexOf('x');
			BufferedImage img = new BufferedImage(Integer.parseInt(v.substring(0, x)),
				Integer.parseInt(v.substring(x + 1)), BufferedImage.TYPE_INT_ARGB);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		}
		return readFile(v);
	}

	private byte[] readFile(String name) throws IOException
	{
		FileInputStream in = new FileInputStream(new File(mDir, name.trim()));
		try {
			return SimLoader.getStreamBytes(in);
		} finally {
			in.close();
		}
	}

	// ------------------------------------------------------------------
	// writing

	/** Writes this bundle as SimLoader reads it. */
	private void writeBundle(ByteArrayOutputStream out) throws IOException
	{
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		writeInt(image, mOrder.size());
		for (int i = 0; i < mOrder.size(); i++) {
			Object[] k = (Object[])mOrder.elementAt(i);
			int type = ((Integer)k[0]).intValue();
			int id = ((Integer)k[1]).intValue();
			String locale = (String)k[2];
			byte[] data = (byte[])mRecords.get(type + " " + id + " " + locale);
			writeInt(image, type);
			writeInt(image, id);
			byte[] l = locale.getBytes("US-ASCII");
			writeInt(image, l.length);
			image.write(l);
			writeInt(image, data.length);
			image.write(data);
		}
		byte[] name = utf8(mName);
		writeInt(out, name.length);
		out.write(name);
		writeInt(out, mSystem ? 1 : 0);
		writeInt(out, image.size());
		image.writeTo(out);
	}

	private static void writeInt(ByteArrayOutputStream out, int v)
	{
		byte[] b = new byte[4];
		ByteArray.writeInt(b, 0, v);
		out.write(b, 0, 4);
	}

	// ------------------------------------------------------------------
	// text helpers

	private static int parseNumber(String s)
	{
		s = s.trim();
		boolean neg = s.startsWith("-");
		if (neg)
			s = s.substring(1);
		long v = s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
		return (int)(neg ? -v : v);
	}

	/** Splits off the first word: { word, rest }. */
	private static String[] splitFirst(String s)
	{
		s = s.trim();
		int sp = 0;
		while (sp < s.length() && !Character.isWhitespace(s.charAt(sp)))
			sp++;
		return new String[] { s.substring(0, sp), s.substring(sp).trim() };
	}

	/** Splits name=value fields on blanks, keeping "quoted text" whole. */
	private static String[] tokenize(String s)
	{
		Vector v = new Vector();
		StringBuffer cur = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				cur.append(c).append(s.charAt(++i));
			} else if (c == '"') {
				quoted = !quoted;
				cur.append(c);
			} else if (!quoted && Character.isWhitespace(c)) {
				if (cur.length() > 0)
					v.addElement(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		if (cur.length() > 0)
			v.addElement(cur.toString());
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** Splits list items on " | "; an escaped bar "\|" stays in the item. */
	private static String[] splitItems(String s)
	{
		Vector v = new Vector();
		StringBuffer cur = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '|') {
				cur.append("\\|");
				i++;
			} else if (c == '|') {
				v.addElement(cur.toString().trim());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
		}
		v.addElement(cur.toString().trim());
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** Resolves the escapes \n, \t, \\, \|, \" and \\uXXXX. */
	private static String unescape(String s)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\' || i + 1 == s.length()) {
				b.append(c);
				continue;
			}
			c = s.charAt(++i);
			if (c == 'n')
				b.append('\n');
			else if (c == 't')
				b.append('\t');
			else if (c == 'u') {
				b.append((char)Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else
				b.append(c);
		}
		return b.toString();
	}

	private static byte[] utf8(String s)
	{
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}
}
