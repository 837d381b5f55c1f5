package danger.system;

import static org.junit.Assert.assertEquals;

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
}
