package danger.system;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;

/**
 * The simulator's keymap, as Settings hands it to KeyboardManager for the keyboard locale (by
 * default the host's): KeyboardManager parses it, so the host's keys give the device their
 * characters.
 */
public class SimKeymapTest
{
	@Test
	public void keyboardManagerParsesTheKeymap() throws Exception
	{
		KeyboardManager.setKeymap(new SimSettingsImpl().getSimKeymap(), Locale.getDefault().toString());

		// the device key codes AWTScreen sends for A, 1 and Enter
		assertEquals('a', KeyboardManager.translateKey(1, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
		assertEquals('A', KeyboardManager.translateKey(1, KeyboardManager.Matrix.KEYMAP_TYPE_SHIFT));
		assertEquals('!', KeyboardManager.translateKey(31, KeyboardManager.Matrix.KEYMAP_TYPE_SHIFT));
		assertEquals('\n', KeyboardManager.translateKey(58, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
	}

	/** A data line's last entry is stored also when it is a single digit. */
	@Test
	public void aKeymapLineEndingInASingleDigitKeepsIt() throws Exception
	{
		KeyboardManager.setKeymap(new String[] { "xx\nnormal\n3\n97,98,5\nendkeymap\n" }, "xx");
		assertEquals(5, KeyboardManager.translateKey(2, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
	}

	/** PIN fields and the phone keypad read keys through the phone pad overlay: a host digit is still that digit. */
	@Test
	public void hostDigitsTypeThemselvesThroughThePhonePad() throws Exception
	{
		KeyboardManager.setKeymap(new SimSettingsImpl().getSimKeymap(), Locale.getDefault().toString());
		Method toDeviceKey = Class.forName("danger.ui.AWTScreen").getDeclaredMethod("toDeviceKey", int.class, int.class);
		toDeviceKey.setAccessible(true);
		for (int d = 0; d <= 9; d++) {
			int key = ((Integer) toDeviceKey.invoke(null, KeyEvent.VK_0 + d, KeyEvent.KEY_LOCATION_STANDARD)).intValue();
			assertEquals('0' + d, KeyboardManager.translateKey(key, 0, KeyboardManager.OVERLAY_PHONECHOP));
			assertEquals('0' + d, KeyboardManager.translateKey(key, KeyboardManager.Matrix.KEYMAP_TYPE_UNSHIFTED));
		}
	}
}
