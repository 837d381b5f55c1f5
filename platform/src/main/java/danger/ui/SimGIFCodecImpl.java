/*
 * Decodes GIF data in the simulator into device bitmaps, either the first picture alone or every
 * animation frame. Each decoding method builds a GIFDecoder over the given byte range. The decoder
 * wraps the JDK's ImageIO GIF reader and keeps one canvas the size of the logical screen, and
 * nextFrame draws each image onto that canvas and returns a copy. Frame-by-frame decoding keeps
 * the decoder in the AnimatedBitmap's decode context between calls. So decodeAnimationHeader must
 * run before decodeAnimationFrame, and the decoder is closed once the frames run out or reading
 * fails.
 */
package danger.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * Simulator only: GIF decoding with the JDK's GIF reader. Animation frames are composed on the
 * GIF's logical screen as its disposal methods say, so each frame is a whole picture.
 */
public class SimGIFCodecImpl extends GIFCodecImpl
{
	Bitmap decode(byte[] data, int offset, int length)
	{
		try {
			// Only the first frame is read, but it is already composed on the logical screen, so a
			// first image smaller than the screen comes back screen-sized with transparent
			// margins.
			GIFDecoder d = new GIFDecoder(data, offset, length);
			BufferedImage frame;
			try {
				frame = d.nextFrame();
			} finally {
				d.close();
			}
			return (frame == null) ? null : toBitmap(frame);
		} catch (IOException e) {
			System.err.println("SimGIFCodecImpl.decode: " + e);
			return null;
		}
	}

	AnimatedBitmap decodeAnimation(byte[] data, int offset, int length)
	{
		AnimatedBitmap ab = new AnimatedBitmap();
		// Errors inside are only printed, so the animation may hold fewer frames, or none, yet is
		// still marked complete.
		decodeAnimation(ab, data, offset, length);
		ab.doneAddingFrames();
		return ab;
	}

	/**
	 * Adds every frame of the GIF to ab (its decoder thread ends the decoding).
	 */
	void decodeAnimation(AnimatedBitmap ab, byte[] data, int offset, int length)
	{
		try {
			GIFDecoder d = new GIFDecoder(data, offset, length);
			BufferedImage frame;
			try {
				// Each frame is added with the delay and restore flag that nextFrame just set on
				// the decoder, so they must be read before the next call.
				while ((frame = d.nextFrame()) != null)
					ab.addFrame(toBitmap(frame), d.mDelay, d.mFlags);
			} finally {
				d.close();
			}
		} catch (IOException e) {
			System.err.println("SimGIFCodecImpl.decodeAnimation: " + e);
		}
	}

	/**
	 * Starts frame by frame decoding: the decoder becomes ab's decode context.
	 */
	void decodeAnimationHeader(AnimatedBitmap ab, byte[] data, int offset, int length)
	{
		try {
			ab.setDecodeContext(new GIFDecoder(data, offset, length));
		} catch (IOException e) {
			System.err.println("SimGIFCodecImpl.decodeAnimationHeader: " + e);
			// A null context makes every later decodeAnimationFrame return null at once.
			ab.setDecodeContext(null);
		}
	}

	/**
	 * Decodes the next frame of ab and adds it; returns null after the last one.
	 */
	Bitmap decodeAnimationFrame(AnimatedBitmap ab)
	{
		Object context = ab.getDecodeContext();
		// Null also fails this test, so once the decoder has been cleared, further calls do
		// nothing.
		if (!(context instanceof GIFDecoder))
			return null;
		GIFDecoder d = (GIFDecoder) context;
		try {
			BufferedImage frame = d.nextFrame();
			if (frame != null) {
				Bitmap bitmap = toBitmap(frame);
				ab.addFrame(bitmap, d.mDelay, d.mFlags);
				return bitmap;
			}
		} catch (IOException e) {
			System.err.println("SimGIFCodecImpl.decodeAnimationFrame: " + e);
		}
		// Reached at the end of the frames or after a read error; clearing the context means the
		// decoder is closed only once.
		d.close();
		ab.setDecodeContext(null);
		return null;
	}

	/**
	 * The GIF's logical screen size.
	 */
	Point getDimensions(AnimatedBitmap ab, byte[] data, int offset, int length)
	{
		try {
			GIFDecoder d = new GIFDecoder(data, offset, length);
			Point p = new Point(d.mWidth, d.mHeight);
			d.close();
			return p;
		} catch (IOException e) {
			System.err.println("SimGIFCodecImpl.getDimensions: " + e);
			return new Point(0, 0);
		}
	}

	/**
	 * A device bitmap (ARGB) holding the image's pixels.
	 */
	static Bitmap toBitmap(BufferedImage image)
	{
		int w = image.getWidth();
		int h = image.getHeight();
		// Reads the pixels with a stride of w, so the array holds w*h ints in row order.
		int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
		return new IntBitmap(argb, w, h, 774, -1, 0);
	}

	/**
	 * Reads the frames of one GIF in order and composes them.
	 */
	private static class GIFDecoder
	{
		GIFDecoder(byte[] data, int offset, int length) throws IOException
		{
			mStream = ImageIO.createImageInputStream(new ByteArrayInputStream(data, offset, length));
			mReader = (ImageReader) ImageIO.getImageReadersByFormatName("gif").next();
			boolean ok = false;
			try {
				// Random access lets read and getImageMetadata use the same index for each frame.
				mReader.setInput(mStream, false);
				Node screen = child(mReader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"),
						"LogicalScreenDescriptor");
				mWidth = intAttr(screen, "logicalScreenWidth", 0);
				mHeight = intAttr(screen, "logicalScreenHeight", 0);
				// A missing or non-positive logical screen size falls back to the first image's
				// size.
				if (mWidth <= 0 || mHeight <= 0) {
					mWidth = mReader.getWidth(0);
					mHeight = mReader.getHeight(0);
				}
				// A new ARGB image is fully transparent, so areas no frame has covered stay
				// transparent.
				mCanvas = new BufferedImage(mWidth, mHeight, BufferedImage.TYPE_INT_ARGB);
				ok = true;
			} finally {
				// On any failure the reader and stream are released before the exception leaves
				// the constructor.
				if (!ok)
					close();
			}
		}

		/**
		 * The next whole frame, or null after the last one. Sets mDelay (ms) and mFlags.
		 */
		BufferedImage nextFrame() throws IOException
		{
			BufferedImage part;
			IIOMetadata meta;
			try {
				part = mReader.read(mIndex);
				meta = mReader.getImageMetadata(mIndex);
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
			mIndex++;
			Node root = meta.getAsTree("javax_imageio_gif_image_1.0");
			Node desc = child(root, "ImageDescriptor");
			Node control = child(root, "GraphicControlExtension");
			int x = intAttr(desc, "imageLeftPosition", 0);
			int y = intAttr(desc, "imageTopPosition", 0);
			String disposal = (control == null) ? "none" : attr(control, "disposalMethod");
			// GIF delays are in hundredths of a second: a delayTime of 7 becomes 70 ms.
			mDelay = (control == null) ? 0 : intAttr(control, "delayTime", 0) * 10;

			// Undo what the previous frame asked to be undone before drawing this one.
			Graphics2D g = mCanvas.createGraphics();
			if (mRestore != null) {
				// Src replaces the pixels, alpha included; SrcOver would let the previous frame
				// show through restored transparent areas.
				g.setComposite(java.awt.AlphaComposite.Src);
				g.drawImage(mRestore, 0, 0, null);
				g.setComposite(java.awt.AlphaComposite.SrcOver);
				mRestore = null;
			}
			BufferedImage before = null;
			if ("restoreToPrevious".equals(disposal)) {
				before = copy(mCanvas);
				mFlags = AnimatedBitmap.FLAG_RESTORE_PREVIOUS;
			} else if ("restoreToBackgroundColor".equals(disposal)) {
				mFlags = AnimatedBitmap.FLAG_RESTORE_BACKGROUND;
			} else {
				mFlags = AnimatedBitmap.FLAG_DO_NOT_RESTORE;
			}
			g.drawImage(part, x, y, null);
			g.dispose();
			// The returned frame is a copy, so composing later frames does not change it.
			BufferedImage frame = copy(mCanvas);

			if (before != null) {
				mRestore = before;
			} else if (mFlags == AnimatedBitmap.FLAG_RESTORE_BACKGROUND) {
				// The background is restored as transparency: a 20x8 image at (10,5) clears x 10
				// to 29 and y 5 to 12 before the next frame is drawn.
				mRestore = copy(mCanvas);
				Graphics2D rg = mRestore.createGraphics();
				rg.setComposite(java.awt.AlphaComposite.Clear);
				rg.fillRect(x, y, part.getWidth(), part.getHeight());
				rg.dispose();
			}
			return frame;
		}

		void close()
		{
			mReader.dispose();
			try {
				mStream.close();
			} catch (IOException e) {
				// nothing is left to release
			}
		}

		private static BufferedImage copy(BufferedImage src)
		{
			BufferedImage dst = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = dst.createGraphics();
			// Drawing onto a fully transparent image with the default SrcOver composite reproduces
			// the source pixels.
			g.drawImage(src, 0, 0, null);
			g.dispose();
			return dst;
		}

		private static Node child(Node node, String name)
		{
			// Only direct children are searched; the first match wins, and null means there is
			// none.
			for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
				if (name.equals(n.getNodeName()))
					return n;
			return null;
		}

		private static String attr(Node node, String name)
		{
			Node a = node.getAttributes().getNamedItem(name);
			return (a == null) ? null : a.getNodeValue();
		}

		private static int intAttr(Node node, String name, int def)
		{
			String v = (node == null) ? null : attr(node, name);
			try {
				// A null node, a missing attribute or a value that is not a decimal integer all
				// give def.
				return (v == null) ? def : Integer.parseInt(v);
			} catch (NumberFormatException e) {
				return def;
			}
		}

		final ImageInputStream mStream;
		final ImageReader mReader;
		int mWidth;
		int mHeight;
		/**
		 * Index of the next image to read.
		 */
		int mIndex;
		int mDelay;
		int mFlags;
		private final BufferedImage mCanvas;
		/**
		 * Image to put back on the canvas before the next frame is drawn, or null when the last
		 * frame's disposal leaves the canvas as it is.
		 */
		private BufferedImage mRestore;
	}
}
