package danger.util;

import static org.junit.Assert.assertEquals;

import danger.app.SimBundleDataTest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Text inserted at an empty span flagged to stretch (0x10) falls inside the span, whether or not
 * the text carries spans of its own.
 */
public class TextBufferTest
{
	@BeforeClass
	public static void loadSystemBundle() throws Exception
	{
		SimBundleDataTest.loadSystemBundle();
	}

	@Test
	public void plainInsertStretchesAnEmptySpanFlaggedToStretch()
	{
		TextBuffer text = new TextBuffer();
		text.insert("ab");
		text.setPoint(1);
		Object span = new Object();
		text.setSpan(span, 1, 1, 0x10);
		text.insert("XY");
		assertEquals(1, text.getSpanStart(span));
		assertEquals(3, text.getSpanEnd(span));
	}
}
