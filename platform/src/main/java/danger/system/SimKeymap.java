package danger.system;

import danger.app.ResourceDatabase;

import java.util.Locale;
import java.util.Vector;

/**
 * Simulator only: the keymap that the simulator hands KeyboardManager (through
 * SimSettingsImpl.getSimKeymap), for the device key codes that danger.ui.AWTScreen sends for the
 * host's keys. The host keyboard is the same whatever the keyboard locale, so KEYMAP holds one
 * copy of it for each locale the simulator may have: the host's default locale and every locale
 * of the system resources.
 */
final class SimKeymap
{
	private SimKeymap() {}

	/**
	 * The keys: its decimal key code, '=', then exactly three characters: the key's character
	 * unshifted, with shift, and with alt.
	 */
	private static final String[] KEYS = {
		"1=aA!", "2=bB#", "3=cC$", "4=dD%", "5=eE3", "6=fF^", "7=gG&", "8=hH*", "9=iI8",
		"10=jJ(", "11=kK)", "12=lL@", "13=mM~", "14=nN-", "15=oO9", "16=pP0", "17=qQ1",
		"18=rR4", "19=sS+", "20=tT5", "21=uU7", "22=vV=", "23=wW2", "24=xX<", "25=yY6",
		"26=zZ>",
		"30=0)0", "31=1!1", "32=2@2", "33=3#3", "34=4$4", "35=5%5", "36=6^6", "27=7&7",
		"28=8*8", "29=9(9",
		"40=,<,", "41=.>.", "42=/?/", "43=;:;", "44='\"'", "45=-_-", "46==+=", "47=[{[",
		"48=]}]", "49=\\|\\", "50=`~`",
		"55=\b\b\b", "56=\t\t\t", "57=\u007f\u007f\u007f", "58=\n\n\n",
		"85=   ",
	};

	/**
	 * The keymaps in the form KeyboardManager parses: the locale's line, then for each keymap type
	 * its name, its length and one line of the characters by key code, and endkeymap.
	 */
	static final String[] KEYMAP = keymaps();

	private static String[] keymaps()
	{
		Vector locales = new Vector();
		locales.addElement(Locale.getDefault().toString());
		String[] system = ResourceDatabase.getAvailableLocales();
		for (int i = 0; i < system.length; i++) {
			if (!locales.contains(system[i]))
				locales.addElement(system[i]);
		}

		// Character columns of KEYS for the types: normal, shift, alt, shift lock, alt lock and
		// shift with alt.
		String[] types = { "normal", "shift", "alt", "shiftlock", "altlock", "shiftalt" };
		int[] columns = { 0, 1, 2, 1, 2, 2 };
		int length = 0;
		for (int i = 0; i < KEYS.length; i++)
			length = Math.max(length, code(KEYS[i]) + 1);
		StringBuffer body = new StringBuffer();
		for (int t = 0; t < types.length; t++) {
			int[] chars = new int[length];
			for (int i = 0; i < KEYS.length; i++)
				chars[code(KEYS[i])] = KEYS[i].charAt(KEYS[i].indexOf('=') + 1 + columns[t]);
			body.append(types[t]).append('\n').append(length).append('\n');
			for (int k = 0; k < length; k++)
				body.append(k == 0 ? "" : ",").append(chars[k]);
			body.append("\nendkeymap\n");
		}

		String[] a = new String[locales.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = locales.elementAt(i) + "\n" + body;
		return a;
	}

	private static int code(String key)
	{
		return Integer.parseInt(key.substring(0, key.indexOf('=')));
	}
}
