package danger.ui;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A view scrolled partly out of its parent (as a ScrollView's content is) draws only inside its
 * parent: each clip that Container.paintChildren sets narrows the one it was pushed on.
 */
public class SimPenClipTest
{
	@Test
	public void childClipStaysInsideParentClip()
	{
		BufferedImage image = new BufferedImage(20, 30, BufferedImage.TYPE_INT_ARGB);
		Pen pen = new SimPen(image.createGraphics(), 0, 0);
		pen.setColor(0xFF0000);
		// The parent covers rows 10..19, its child starts 5 rows above it; steps as paintChildren.
		pen.push();
		pen.setClip(0, 10, 20, 20);
		pen.offset(0, 10);
		pen.push();
		pen.setClip(0, -5, 20, 15);
		pen.offset(0, -5);
		pen.fillRect(0, 0, 20, 20);
		pen.pop();
		pen.pop();
		for (int y = 0; y < 30; y++)
			assertEquals("row " + y, (y >= 10 && y < 20) ? 0xFFFF0000 : 0, image.getRGB(5, y));
		// Popped back, the pen draws on the whole surface again.
		pen.fillRect(0, 0, 20, 30);
		assertEquals(0xFFFF0000, image.getRGB(5, 0));
	}
}
