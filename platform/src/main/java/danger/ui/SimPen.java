package danger.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Simulator only: a Pen that draws with java.awt into a host Graphics (the device screen's back
 * buffer, or an image). Coordinates are relative to the pen's origin; right and bottom edges of
 * rectangles are exclusive. The clip is kept in global coordinates, within the drawing surface.
 */
public class SimPen extends Pen
{
	/**
	 * @param left the pen's origin on the surface
	 * @param top the pen's origin on the surface
	 */
	public SimPen(Graphics g, int left, int top)
	{
		mGraphics = (Graphics2D) g;
		mGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		mLeft = left;
		mTop = top;
		Rectangle bounds = mGraphics.getDeviceConfiguration().getBounds();
		mSurfaceRight = (bounds.width > 0) ? bounds.width : kNoLimit;
		mSurfaceBottom = (bounds.height > 0) ? bounds.height : kNoLimit;
		mClipLeft = 0;
		mClipTop = 0;
		mClipRight = mSurfaceRight;
		mClipBottom = mSurfaceBottom;
	}

	/**
	 * In low bit mode the screen shows only 4 bits per colour channel, as the device does when
	 * it reduces the screen depth to save power.
	 */
	public static void setLowBitMode(boolean low)
	{
		sLowBitMode = low;
	}

	public static boolean isInLowBitMode()
	{
		return sLowBitMode;
	}

	// ----------------------------------------------------------------------------------------
	// Drawing: each operation sets up the graphics, draws, then reports the changed area.

	public void drawPoint(int x, int y)
	{
		if (begin()) {
			mGraphics.fillRect(x, y, 1, 1);
			end(x, y, x + 1, y + 1);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		if (begin()) {
			mGraphics.drawLine(x1, y1, x2, y2);
			end(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2) + mPenWidth, Math.max(y1, y2) + mPenHeight);
		}
	}

	public void drawRect(int left, int top, int right, int bottom)
	{
		if (right <= left || bottom <= top)
			return;
		if (begin()) {
			mGraphics.drawRect(left, top, right - left - 1, bottom - top - 1);
			end(left, top, right + mPenWidth, bottom + mPenHeight);
		}
	}

	public void fillRect(int left, int top, int right, int bottom)
	{
		if (right <= left || bottom <= top)
			return;
		if (begin()) {
			mGraphics.fillRect(left, top, right - left, bottom - top);
			end(left, top, right, bottom);
		}
	}

	public void drawOval(int left, int top, int right, int bottom)
	{
		if (begin()) {
			mGraphics.drawOval(left, top, right - left - 1, bottom - top - 1);
			end(left, top, right + mPenWidth, bottom + mPenHeight);
		}
	}

	public void fillOval(int left, int top, int right, int bottom)
	{
		if (begin()) {
			mGraphics.fillOval(left, top, right - left, bottom - top);
			end(left, top, right, bottom);
		}
	}

	public void drawArc(int left, int top, int right, int bottom, int startAngle, int arcAngle)
	{
		if (begin()) {
			mGraphics.drawArc(left, top, right - left - 1, bottom - top - 1, startAngle, arcAngle);
			end(left, top, right + mPenWidth, bottom + mPenHeight);
		}
	}

	public void fillArc(int left, int top, int right, int bottom, int startAngle, int arcAngle)
	{
		if (begin()) {
			mGraphics.fillArc(left, top, right - left, bottom - top, startAngle, arcAngle);
			end(left, top, right, bottom);
		}
	}

	public void drawRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight)
	{
		if (begin()) {
			mGraphics.drawRoundRect(left, top, right - left - 1, bottom - top - 1, arcWidth, arcHeight);
			end(left, top, right + mPenWidth, bottom + mPenHeight);
		}
	}

	public void fillRoundRect(int left, int top, int right, int bottom, int arcWidth, int arcHeight)
	{
		if (begin()) {
			mGraphics.fillRoundRect(left, top, right - left, bottom - top, arcWidth, arcHeight);
			end(left, top, right, bottom);
		}
	}

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		drawPoly(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 });
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		fillPoly(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 });
	}

	public void drawPoly(int x[], int y[])
	{
		int n = Math.min(x.length, y.length);
		if (n > 0 && begin()) {
			Polygon p = new Polygon(x, y, n);
			mGraphics.drawPolygon(p);
			Rectangle r = p.getBounds();
			end(r.x, r.y, r.x + r.width + mPenWidth, r.y + r.height + mPenHeight);
		}
	}

	public void fillPoly(int x[], int y[])
	{
		int n = Math.min(x.length, y.length);
		if (n > 0 && begin()) {
			Polygon p = new Polygon(x, y, n);
			mGraphics.fillPolygon(p);
			mGraphics.drawPolygon(p);
			Rectangle r = p.getBounds();
			end(r.x, r.y, r.x + r.width + 1, r.y + r.height + 1);
		}
	}

	public void fillTexturedPoly(Bitmap bitmap, int x[], int y[], int u[], int v[])
	{
		fillTexturedPoly(bitmap, x, y, u, v, 0, 0);
	}

	/**
	 * Fills the polygon with the bitmap mapped by the affine transform that takes the first three
	 * texture points (u, v) to the first three polygon points (x, y); (topLeftX, topLeftY) is
	 * added to every polygon point.
	 */
	public void fillTexturedPoly(Bitmap bitmap, int x[], int y[], int u[], int v[], int topLeftX, int topLeftY)
	{
		int n = Math.min(x.length, y.length);
		if (n < 3 || bitmap == null || !begin())
			return;
		int[] px = new int[n];
		int[] py = new int[n];
		for (int i = 0; i < n; i++) {
			px[i] = x[i] + topLeftX;
			py[i] = y[i] + topLeftY;
		}
		Polygon poly = new Polygon(px, py, n);
		AffineTransform texToPoly = affineFrom(u, v, px, py);
		Shape oldClip = mGraphics.getClip();
		AffineTransform oldTransform = mGraphics.getTransform();
		mGraphics.clip(poly);
		if (texToPoly != null) {
			mGraphics.transform(texToPoly);
			mGraphics.drawImage(imageOf(bitmap), 0, 0, null);
		}
		mGraphics.setTransform(oldTransform);
		mGraphics.setClip(oldClip);
		Rectangle r = poly.getBounds();
		end(r.x, r.y, r.x + r.width + 1, r.y + r.height + 1);
	}

	private static AffineTransform affineFrom(int u[], int v[], int x[], int y[])
	{
		// Solves x = a*u + b*v + c and y = d*u + e*v + f from three point pairs.
		double det = (double)(u[0] - u[2]) * (v[1] - v[2]) - (double)(u[1] - u[2]) * (v[0] - v[2]);
		if (det == 0)
			return null;
		double a = ((x[0] - x[2]) * (double)(v[1] - v[2]) - (x[1] - x[2]) * (double)(v[0] - v[2])) / det;
		double b = ((x[1] - x[2]) * (double)(u[0] - u[2]) - (x[0] - x[2]) * (double)(u[1] - u[2])) / det;
		double c = x[2] - a * u[2] - b * v[2];
		double d = ((y[0] - y[2]) * (double)(v[1] - v[2]) - (y[1] - y[2]) * (double)(v[0] - v[2])) / det;
		double e = ((y[1] - y[2]) * (double)(u[0] - u[2]) - (y[0] - y[2]) * (double)(u[1] - u[2])) / det;
		double f = y[2] - d * u[2] - e * v[2];
		return new AffineTransform(a, d, b, e, c, f);
	}

	// ----------------------------------------------------------------------------------------
	// Text

	public int drawChar(int x, int y, char c)
	{
		return drawText(x, y, String.valueOf(c));
	}

	/**
	 * Draws text with its baseline at y and returns its width. Outline fonts get the outline
	 * colour around the glyphs, underlined fonts a line under them.
	 */
	public int drawText(int x, int y, String text)
	{
		if (text == null || text.length() == 0)
			return 0;
		java.awt.Font hostFont = SimTypeface.toHostFont(mFont);
		int width = (mFont != null) ? mFont.getWidth(text) : SimTypeface.metricsOf(hostFont).stringWidth(text);
		if (width <= 0)
			width = SimTypeface.metricsOf(hostFont).stringWidth(text);
		if (!begin())
			return width;
		int style = (mFont != null) ? mFont.getStyle() : 0;
		mGraphics.setFont(hostFont);
		if ((style & (Font.F_OUTLINE | Font.F_HOLLOW)) != 0) {
			mGraphics.setColor(toColor(mTextOutlineColor));
			for (int dx = -1; dx <= 1; dx++)
				for (int dy = -1; dy <= 1; dy++)
					if (dx != 0 || dy != 0)
						mGraphics.drawString(text, x + dx, y + dy);
			mGraphics.setColor(toColor((style & Font.F_HOLLOW) != 0 ? mTextOutlineColor : mColor));
		}
		if ((style & Font.F_HOLLOW) == 0)
			mGraphics.drawString(text, x, y);
		if ((style & Font.F_UNDERLINE) != 0)
			mGraphics.drawLine(x, y + 1, x + width - 1, y + 1);
		if ((style & Font.F_STRIKETHROUGH) != 0)
			mGraphics.drawLine(x, y - hostFont.getSize() / 3, x + width - 1, y - hostFont.getSize() / 3);
		int ascent = SimTypeface.metricsOf(hostFont).getAscent();
		int descent = SimTypeface.metricsOf(hostFont).getDescent();
		end(x - 1, y - ascent - 1, x + width + 2, y + descent + 2);
		return width;
	}

	// ----------------------------------------------------------------------------------------
	// Bitmaps

	public void drawBitmap(int x, int y, Bitmap bitmap)
	{
		drawBitmap(x, y, bitmap, true);
	}

	public void drawBitmap(int x, int y, Bitmap bitmap, int left, int top, int width, int height)
	{
		if (bitmap == null || width <= 0 || height <= 0 || !begin())
			return;
		mGraphics.drawImage(imageOf(bitmap), x, y, x + width, y + height, left, top, left + width, top + height, null);
		end(x, y, x + width, y + height);
	}

	/**
	 * Draws the bitmap; without transparency its transparent pixels are drawn too, as opaque
	 * pixels of their stored colour.
	 */
	public void drawBitmap(int x, int y, Bitmap bitmap, boolean transparency)
	{
		if (bitmap == null || !begin())
			return;
		BufferedImage image = imageOf(bitmap);
		if (transparency) {
			mGraphics.drawImage(image, x, y, null);
		} else {
			BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int j = 0; j < image.getHeight(); j++)
				for (int i = 0; i < image.getWidth(); i++)
					opaque.setRGB(i, j, image.getRGB(i, j));
			mGraphics.drawImage(opaque, x, y, null);
		}
		end(x, y, x + image.getWidth(), y + image.getHeight());
	}

	/**
	 * Draws the bitmap blended over what is there with the given weight (0..255).
	 */
	public void drawBitmap(int x, int y, Bitmap bitmap, int weight)
	{
		if (bitmap == null || weight <= 0 || !begin())
			return;
		BufferedImage image = imageOf(bitmap);
		java.awt.Composite old = mGraphics.getComposite();
		mGraphics.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER,
				Math.min(255, weight) / 255f));
		mGraphics.drawImage(image, x, y, null);
		mGraphics.setComposite(old);
		end(x, y, x + image.getWidth(), y + image.getHeight());
	}

	/**
	 * The host image of a bitmap (ARGB; its transparent colour has alpha 0). It is kept in the
	 * bitmap's cache, which the bitmap clears whenever its pixels change.
	 */
	static BufferedImage imageOf(Bitmap bitmap)
	{
		Object cached = bitmap.getCache();
		if (cached instanceof BufferedImage)
			return (BufferedImage) cached;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_ARGB);
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++)
				image.setRGB(i, j, bitmap.getPoint(i, j));
		bitmap.setCache(image);
		return image;
	}

	// ----------------------------------------------------------------------------------------
	// State

	public void offset(int dx, int dy)
	{
		mLeft += dx;
		mTop += dy;
	}

	public Rect getClipGlobal(Rect r)
	{
		r.left = mClipLeft;
		r.top = mClipTop;
		r.right = mClipRight;
		r.bottom = mClipBottom;
		return r;
	}

	public Rect getClip(Rect r)
	{
		getClipGlobal(r);
		r.left -= mLeft;
		r.right -= mLeft;
		r.top -= mTop;
		r.bottom -= mTop;
		return r;
	}

	/**
	 * Narrows the clip to the given rectangle: it stays within the current clip (so a child never
	 * draws outside its parent's), which push and pop save and restore.
	 */
	public void setClipGlobal(int left, int top, int right, int bottom)
	{
		mClipLeft = Math.max(mClipLeft, left);
		mClipTop = Math.max(mClipTop, top);
		mClipRight = Math.min(mClipRight, right);
		mClipBottom = Math.min(mClipBottom, bottom);
	}

	public boolean isClipEmpty()
	{
		return mClipRight <= mClipLeft || mClipBottom <= mClipTop;
	}

	public void setColorAlpha(int packedColor)
	{
		mColor = packedColor;
	}

	public int getColor()
	{
		return mColor;
	}

	public void setTextOutlineColor(int packedColor)
	{
		mTextOutlineColor = packedColor;
	}

	public int getTextOutlineColor()
	{
		return mTextOutlineColor;
	}

	public void setFont(Font font)
	{
		mFont = font;
	}

	public Font getFont()
	{
		return mFont;
	}

	/** Sets the size of the pen's tip, in pixels. */
	public void setSize(int width, int height)
	{
		mPenWidth = Math.max(1, width);
		mPenHeight = Math.max(1, height);
	}

	public int getTop()
	{
		return mTop;
	}

	public int getLeft()
	{
		return mLeft;
	}

	public Pen clonePen()
	{
		SimPen p = new SimPen(mGraphics, mLeft, mTop);
		p.copy(this);
		return p;
	}

	/** The visible part of the surface (the clip), in global coordinates. */
	public void getVisibleRect(Rect rect)
	{
		getClipGlobal(rect);
	}

	public int getVisibleTop()
	{
		return mClipTop - mTop;
	}

	public int getVisibleBottom()
	{
		return mClipBottom - mTop;
	}

	public void setDashed(boolean dashed)
	{
		mDashed = dashed;
	}

	public boolean isDashed()
	{
		return mDashed;
	}

	protected void copy(Pen source)
	{
		SimPen s = (SimPen) source;
		mGraphics = s.mGraphics;
		mLeft = s.mLeft;
		mTop = s.mTop;
		mSurfaceRight = s.mSurfaceRight;
		mSurfaceBottom = s.mSurfaceBottom;
		mClipLeft = s.mClipLeft;
		mClipTop = s.mClipTop;
		mClipRight = s.mClipRight;
		mClipBottom = s.mClipBottom;
		mColor = s.mColor;
		mTextOutlineColor = s.mTextOutlineColor;
		mFont = s.mFont;
		mPenWidth = s.mPenWidth;
		mPenHeight = s.mPenHeight;
		mDashed = s.mDashed;
	}

	// ----------------------------------------------------------------------------------------

	/**
	 * Sets the host graphics to this pen's origin, clip, colour and stroke. Returns false when
	 * nothing can be drawn.
	 */
	boolean begin()
	{
		if (isClipEmpty())
			return false;
		mGraphics.setTransform(new AffineTransform());
		mGraphics.setClip(mClipLeft, mClipTop, mClipRight - mClipLeft, mClipBottom - mClipTop);
		mGraphics.translate(mLeft, mTop);
		mGraphics.setColor(toColor(mColor));
		float w = Math.max(mPenWidth, mPenHeight);
		mGraphics.setStroke(mDashed
			? new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 2f, 2f }, 0f)
			: new BasicStroke(w));
		return true;
	}

	/**
	 * Called after each drawing operation with the local rectangle it may have changed.
	 */
	void end(int left, int top, int right, int bottom)
	{
		mGraphics.setTransform(new AffineTransform());
	}

	private static Color toColor(int argb)
	{
		if (sLowBitMode)
			argb = (argb & 0xFFF0F0F0) | ((argb >> 4) & 0x000F0F0F);
		return new Color(argb, true);
	}

	private static final int kNoLimit = 1073741823;
	private static boolean sLowBitMode;

	Graphics2D mGraphics;
	int mLeft;
	int mTop;
	int mSurfaceRight;
	int mSurfaceBottom;
	int mClipLeft;
	int mClipTop;
	int mClipRight;
	int mClipBottom;
	int mColor = 0xFF000000;
	int mTextOutlineColor = 0xFFFFFFFF;
	Font mFont;
	int mPenWidth = 1;
	int mPenHeight = 1;
	boolean mDashed;
}
