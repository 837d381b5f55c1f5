package danger.internal.ring;

import static org.junit.Assert.assertFalse;

import danger.BootedSimulatorTest;
import danger.audio.Tone;
import danger.internal.theme.Theme;
import danger.internal.theme.ThemeManager;
import danger.ui.Bitmap;
import danger.ui.IconPickerWindowsTest;
import danger.ui.Style;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A ring made while the active theme has no ring background paints a cleared background. Runs on
 * a thread of the booted simulator's running app; skipped without a display.
 */
public class RingViewTest
{
	@BeforeClass
	public static void boot() throws Exception
	{
		BootedSimulatorTest.bootAsUser();
	}

	@AfterClass
	public static void removePrefs()
	{
		BootedSimulatorTest.removePrefs();
	}

	@Test
	public void ringWithoutABackgroundPaints() throws Throwable
	{
		String err = IconPickerWindowsTest.onAppThread(new IconPickerWindowsTest.Steps() {
			public void run() throws Exception
			{
				Theme active = ThemeManager.getActiveTheme();
				ThemeManager.setActiveTheme(new NoBitmapsTheme());
				try {
					RingView ring = new RingView();
					ring.setSize(100, 100);
					ring.paint(new Bitmap(100, 100).createPen());
				} finally {
					ThemeManager.setActiveTheme(active);
				}
			}
		});
		assertFalse(err, err.contains("\tat "));
	}

	/** A theme whose bitmaps are all missing. */
	static class NoBitmapsTheme extends Theme
	{
		public Bitmap getBitmap(String key)
		{
			return null;
		}

		protected Bitmap loadBitmap(String path, String file)
		{
			return null;
		}

		protected Tone loadSound(String path, String file)
		{
			return null;
		}

		protected Style loadStyle(String path, String file)
		{
			return null;
		}

		protected byte[] loadBitmapData(String path, String file)
		{
			return null;
		}
	}
}
