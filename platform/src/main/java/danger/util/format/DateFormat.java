package danger.util.format;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.internal.Date;
import danger.ui.Font;
import danger.util.LocaleUtils;

/**
 * Formats dates with the patterns of java.text.SimpleDateFormat, the form in which LocaleUtils
 * and the string resources give them. Letters stand for date fields and are repeated to choose
 * the form: G era, y year, M month, d day of month, E day of week, a AM/PM marker, H hour 0-23,
 * k hour 1-24, K hour 0-11, h hour 1-12, m minute, s second, S millisecond, z time zone. Text
 * between single quotes is copied as it stands, and '' is one quote. Other characters are copied
 * too. Names come from the date's locale strings.
 * <p>
 * The widest... methods give the rendering of a pattern that takes the most room in a font, to
 * size a view that will show any date in that pattern.
 */
public class DateFormat
{
	private DateFormat()
	{
	}

	/**
	 * Formats date with pattern.
	 */
	public static String withFormat(String pattern, Date date)
	{
		return format(pattern, date, null);
	}

	/**
	 * Formats date with the text of pattern, which may be styled; the result is plain.
	 */
	public static CharSequence withFormat(CharSequence pattern, Date date)
	{
		return format(pattern.toString(), date, null);
	}

	/**
	 * Formats a java.util.Date, in the device's local time, with pattern.
	 */
	public static String withFormat(String pattern, java.util.Date date)
	{
		Date d = new Date();
		d.setUnixTimeGMT((int) (date.getTime() / 1000));
		return format(pattern, d, null);
	}

	/**
	 * Formats date with the pattern in string resource id.
	 *
	 * @return the text, or null when there is no such resource
	 */
	public static String fromRsrc(int id, Date date)
	{
		String pattern = getString(id);
		if (pattern == null)
			return null;
		return format(pattern, date, null);
	}

	/**
	 * The rendering of pattern that is widest in font.
	 */
	public static String widestWithFormat(String pattern, Font font)
	{
		return format(pattern, null, font);
	}

	/**
	 * The rendering of the pattern in string resource id that is widest in font.
	 *
	 * @return the text, or null when there is no such resource
	 */
	public static String widestFromRsrc(int id, Font font)
	{
		String pattern = getString(id);
		if (pattern == null)
			return null;
		return format(pattern, null, font);
	}

	private static String getString(int id)
	{
		Application app = Application.getCurrentApp();
		if (app != null)
			return app.getResources().getString(id);
		return ResourceDatabase.getSysString(id);
	}

	/**
	 * Formats date with pattern; with a font instead of a date, each field takes its widest
	 * value in that font.
	 */
	private static String format(String pattern, Date date, Font font)
	{
		StringBuffer sb = new StringBuffer(pattern.length() + 16);
		int n = pattern.length();
		int i = 0;

		while (i < n) {
			char c = pattern.charAt(i);

			if (c == '\'') {
				if (i + 1 < n && pattern.charAt(i + 1) == '\'') {
					sb.append('\'');
					i += 2;
					continue;
				}
				// Quoted text runs to the next lone quote; '' inside it is one quote.
				i++;
				while (i < n) {
					char q = pattern.charAt(i);
					if (q == '\'') {
						if (i + 1 < n && pattern.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(q);
					i++;
				}
				continue;
			}

			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				int count = 1;
				while (i + count < n && pattern.charAt(i + count) == c)
					count++;
				i += count;
				if (font == null)
					appendField(sb, c, count, date);
				else
					appendWidestField(sb, c, count, font);
				continue;
			}

			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static void appendField(StringBuffer sb, char letter, int count, Date date)
	{
		int hours = date.getHours();

		switch (letter) {
			case 'G':
				sb.append(date.getEraString());
				break;
			case 'y':
				if (count == 2)
					appendNumber(sb, date.getYear() % 100, 2);
				else
					appendNumber(sb, date.getYear(), count);
				break;
			case 'M':
				if (count >= 4)
					sb.append(date.getMonthString());
				else if (count == 3)
					sb.append(date.getShortMonthString());
				else
					appendNumber(sb, date.getMonth(), count);
				break;
			case 'd':
				appendNumber(sb, date.getDay(), count);
				break;
			case 'E':
				sb.append((count >= 4) ? date.getDayString() : date.getShortDayString());
				break;
			case 'a':
				sb.append(date.getAMPMString());
				break;
			case 'H':
				appendNumber(sb, hours, count);
				break;
			case 'k':
				appendNumber(sb, (hours == 0) ? 24 : hours, count);
				break;
			case 'K':
				appendNumber(sb, hours % 12, count);
				break;
			case 'h':
				appendNumber(sb, (hours % 12 == 0) ? 12 : hours % 12, count);
				break;
			case 'm':
				appendNumber(sb, date.getMinutes(), count);
				break;
			case 's':
				appendNumber(sb, date.getSeconds(), count);
				break;
			case 'S':
				// Dates hold whole seconds.
				appendNumber(sb, 0, count);
				break;
			case 'z':
			case 'Z':
				appendZone(sb, date.getTimeZoneOffset());
				break;
			default:
				for (int i = 0; i < count; i++)
					sb.append(letter);
				break;
		}
	}

	private static void appendWidestField(StringBuffer sb, char letter, int count, Font font)
	{
		switch (letter) {
			case 'G':
				sb.append(widest(LocaleUtils.getEras(), font));
				break;
			case 'y':
				appendWidestNumber(sb, (count == 2) ? 2 : Math.max(count, 4), font);
				break;
			case 'M':
				if (count >= 4)
					sb.append(widest(LocaleUtils.getLongMonths(), font));
				else if (count == 3)
					sb.append(widest(LocaleUtils.getShortMonths(), font));
				else
					appendWidestNumber(sb, 2, font);
				break;
			case 'E':
				sb.append(widest((count >= 4) ? LocaleUtils.getLongDays() : LocaleUtils.getShortDays(), font));
				break;
			case 'a':
				sb.append(widest(LocaleUtils.getAMPM(), font));
				break;
			case 'd':
			case 'H':
			case 'k':
			case 'K':
			case 'h':
			case 'm':
			case 's':
				appendWidestNumber(sb, Math.max(count, 2), font);
				break;
			case 'S':
				appendWidestNumber(sb, Math.max(count, 3), font);
				break;
			case 'z':
			case 'Z':
				sb.append("GMT-");
				appendWidestNumber(sb, 2, font);
				sb.append(':');
				appendWidestNumber(sb, 2, font);
				break;
			default:
				for (int i = 0; i < count; i++)
					sb.append(letter);
				break;
		}
	}

	/** Appends value in decimal, padded with zeros to at least digits digits. */
	private static void appendNumber(StringBuffer sb, int value, int digits)
	{
		if (value < 0) {
			sb.append('-');
			value = -value;
		}
		String s = String.valueOf(value);
		for (int i = s.length(); i < digits; i++)
			sb.append('0');
		sb.append(s);
	}

	/** Appends a zone offset given in seconds as GMT+hh:mm. */
	private static void appendZone(StringBuffer sb, int offsetSeconds)
	{
		sb.append("GMT");
		if (offsetSeconds < 0) {
			sb.append('-');
			offsetSeconds = -offsetSeconds;
		} else {
			sb.append('+');
		}
		int minutes = offsetSeconds / 60;
		appendNumber(sb, minutes / 60, 2);
		sb.append(':');
		appendNumber(sb, minutes % 60, 2);
	}

	/** Appends digits copies of the digit that is widest in font. */
	private static void appendWidestNumber(StringBuffer sb, int digits, Font font)
	{
		char widest = '0';
		int max = -1;
		for (char c = '0'; c <= '9'; c++) {
			int w = font.charWidth(c);
			if (w > max) {
				max = w;
				widest = c;
			}
		}
		for (int i = 0; i < digits; i++)
			sb.append(widest);
	}

	private static String widest(String[] names, Font font)
	{
		String widest = "";
		int max = -1;
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null)
				continue;
			int w = font.getWidth(names[i]);
			if (w > max) {
				max = w;
				widest = names[i];
			}
		}
		return widest;
	}
}
