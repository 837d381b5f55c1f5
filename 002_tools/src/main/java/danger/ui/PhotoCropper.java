/*
 * Lets the user choose a region of an image and delivers the cropped bitmap through the OK event,
 * or an exception or bare copy of the Cancel event through the Cancel event. The static create
 * methods fetch the window from the system screen resources and call initialize. initialize
 * allocates window-sized canvas and mask bitmaps and starts a loader thread that runs run(). run
 * decodes the image, scales and centers it, then publishes mFrameRect and an initial mCropRect;
 * until then the crop handlers return early and paint shows black. Widget and key events move or
 * resize mCropRect in screen coordinates, and doCropAndHide maps it back to full-size pixels
 * before calling crop. A second view, switched by a static flag, draws the image as a textured
 * polygon with zoom and rotation, and its geometry is rebuilt on every invalidate.
 */
package danger.ui;

import danger.app.Event;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.app.Timer;
import danger.audio.Meta;
import danger.system.Config;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.util.DEBUG;
import danger.util.Fixed;
import danger.util.LineBreaker;
import danger.util.StringUtils;
import java.util.Vector;

/**
 * Allow user to crop a selection from a bitmap. Pass in either the bitmap to crop or a
 * PhotoRecord containing a bitmap. The OK event is triggered with the cropped bitmap as argument. On error,
 * the Cancel event is triggered with the exception as argument.
 * 
 * @see danger.app.PhotoRecord
 */
public class PhotoCropper extends ScreenWindow implements Runnable
{
	/**
	 * Cropping modes. Rectangle mode moves the edges of one active control square. The other modes
	 * resize evenly on all sides around the center. Both circular modes mask the output to an
	 * oval.
	 */
	public static final int     RECTANGLE_CROP_MODE = 0;
	public static final int     SQUARE_CROP_MODE = 1;
	public static final int     CIRCULAR_CROP_MODE = 2;
	public static final int     CIRCULAR_ICON_CROP_MODE = 3;
	public static final int     DEFAULT_CROP_MODE = RECTANGLE_CROP_MODE;

	/**
	 * The nine control squares are numbered row by row in a 3x3 grid, so row = n / 3 and column =
	 * n % 3; panCropMask depends on this numbering.
	 */
	public static final int     TOP_LEFT_CORNER = 0;
	public static final int     TOP_MIDDLE = 1;
	public static final int     TOP_RIGHT_CORNER = 2;
	public static final int     MIDDLE_LEFT = 3;
	public static final int     MIDDLE = 4;
	public static final int     MIDDLE_RIGHT = 5;
	public static final int     BOTTOM_LEFT = 6;
	public static final int     BOTTOM_MIDDLE = 7;
	public static final int     BOTTOM_RIGHT = 8;
	public static final int     DEFAULT_CORNER = BOTTOM_RIGHT;

	/**
	 * Used as the blend weight when paint draws the preview through mMaskBitmap.
	 */
	public static final int     maskWeight = 223;

	private static final int    kDefaultCropSize = 100;
	/**
	 * Limits installed by initialize. adjustCropDimensions refuses any rect narrower or shorter
	 * than the minimum.
	 */
	private static final int    kDefaultMinimumCropSize = 16;
	private static final int    kDefaultMaximumCropSize = Integer.MAX_VALUE;

	/**
	 * The help text appears when decoding succeeds. It is hidden when a Timer carrying
	 * kAutoHideHelpTextTimerID fires after 10 000 ms, or earlier by any crop adjustment.
	 */
	private static final int    kAutoHideHelpTextTimeout = 10 * 1000;
	private static final int    kAutoHideHelpTextTimerID = 100;

	/**
	 * Image sources. run prefers mOriginalBitmap and decodes mRecord only when no bitmap was
	 * given; both are cleared once loading finishes.
	 */
	private Bitmap          mOriginalBitmap;
	private PhotoRecord     mRecord;
	private Event           mOKEvent;
	private Event           mCancelEvent;

	/**
	 * mDecodedFullSizedBitmap is the full-resolution image used for the final crop.
	 * mDecodedScreenSizedBitmap is a window-sized copy with the image scaled onto black. Both are
	 * written by the loader thread and left null when loading fails.
	 */
	private Bitmap          mDecodedFullSizedBitmap;
	private Bitmap          mDecodedScreenSizedBitmap;
	private Bitmap          mMaskBitmap;
	private Bitmap          mCanvasBitmap;
	private Pen             mCanvasPen;
	private Pen             mMaskPen;
	/**
	 * Non-null while decoding runs. paint uses it to tell "still loading" (fill black) from
	 * "loading failed" (hide).
	 */
	private Thread          mLoadingThread;

	private int             mCroppingMode;
	/**
	 * Index 0..8 of the active control square in rectangle mode.
	 */
	private int             mRectModeActiveSquare;
	/**
	 * Screen rectangle covered by the scaled image; the crop rect must stay inside it. It is null
	 * until run finishes successfully.
	 */
	private Rect            mFrameRect;
	/**
	 * Screen coordinates while editing. doCropAndHide rewrites it in place into full-size image
	 * coordinates.
	 */
	private Rect            mCropRect;
	/**
	 * Scratch rect shared by adjustCropDimensions, panCropMask, drawControl and run; each
	 * overwrites it with setTo before use.
	 */
	private Rect            mTempRect;
	private boolean         mShowHelpText;
	private Timer           mAutoHideHelpTextTimer;

	/**
	 * Builds the cropper and shows it at once; decoding continues on the loader thread after the
	 * window is visible.
	 */
	public static PhotoCropper createAndShow(Bitmap bitmap, 
			Event okEvent, Event cancelEvent)
	{
		PhotoCropper	cropper;

		cropper = PhotoCropper.create(bitmap, okEvent, cancelEvent);
		if (cropper != null) cropper.show();
		return cropper;
	}

	public static PhotoCropper createAndShow(PhotoRecord record, 
			Event okEvent, Event cancelEvent)
	{
		PhotoCropper	cropper;

		cropper = PhotoCropper.create(record, okEvent, cancelEvent);
		if (cropper != null) cropper.show();
		return cropper;
	}

	public static PhotoCropper create(Bitmap bitmap, 
			Event okEvent, Event cancelEvent)
	{
		return create(bitmap, null, okEvent, cancelEvent);
	}

	public static PhotoCropper create(PhotoRecord record, 
			Event okEvent, Event cancelEvent)
	{
		return create(null, record, okEvent, cancelEvent);
	}

	/**
	 * Needs at least one image source and a non-null OK event. The Cancel event may be null
	 * because the trigger helpers skip null events. If both sources are given, the bitmap wins.
	 */
	private static PhotoCropper create(Bitmap bitmap, PhotoRecord record, Event okEvent, Event cancelEvent)
	{
		PhotoCropper		cropper;
		
		if ((bitmap == null) && (record == null))
			throw new NullPointerException("PhotoCropper: no image data specified");
		if (okEvent == null)
			throw new NullPointerException("PhotoCropper: null OK event");
		// The system screen resource with this ID must be a PhotoCropper; any other type fails
		// with a ClassCastException here.
		cropper = (PhotoCropper) ResourceDatabase.getSystemResources().getScreen(-8157, null);
		cropper.initialize(bitmap, record, okEvent, cancelEvent);
		return cropper;
	}

	/**
	 * Every field that run touches, including mTempRect and the window size, must be set before
	 * the thread starts. run reads them concurrently from the moment start returns.
	 */
	private void initialize(Bitmap bitmap, PhotoRecord record, Event okEvent, Event cancelEvent)
	{
		mOriginalBitmap = bitmap;
		mRecord = record;
		mOKEvent = okEvent;
		mCancelEvent = cancelEvent;

		int			width=getWidth();
		int			height=getHeight();

		mCanvasBitmap = new Bitmap(width, height);
		mCanvasPen = mCanvasBitmap.createPen();

		// Color 0 is the mask's transparent color. paint fills the crop area with 0, so the crop
		// area is the transparent part of the mask.
		mMaskBitmap = Bitmap.createOptimalBitmap(null, width, height, 265, 0, 0);
		mMaskBitmap.setTransparentColor(0);
		mMaskPen = mMaskBitmap.createPen();

		setCroppingMode(DEFAULT_CROP_MODE);
		setRectModeActiveSquare(DEFAULT_CORNER);

		setMinimumCroppingSize(kDefaultMinimumCropSize, kDefaultMinimumCropSize);
		setMaximumCroppingSize(kDefaultMaximumCropSize, kDefaultMaximumCropSize);

		// run writes into mTempRect at decode time, so it has to exist before the loader thread
		// starts below.
		mTempRect = new Rect();

		/*
		 * Decode the bitmap/PhotoRecord in a separate thread.
		 */
		mLoadingThread = new Thread(this, "PhotoCropper Decoder");
		mLoadingThread.start();
	}

	public void setRectModeActiveSquare(int which)
	{
		mRectModeActiveSquare = which;
	}

	public int getRectModeActiveSquare()
	{
		return mRectModeActiveSquare;
	}

	public void setCroppingMode(int which)
	{
		mCroppingMode = which;
	}

	public int getCroppingMode()
	{
		return mCroppingMode;
	}

	/**
	 * One-pixel pan step. The paging delta multiplies it, so a paged move is 8 pixels.
	 */
	private int getPanDelta()
	{
		return 1;
	}

	private int getPagingDelta()
	{
		return 8;
	}

	/**
	 * The backing fields are declared further down, next to the help strings.
	 */
	private void setMinimumCroppingSize(int minWidth, int minHeight)
	{
		mMinCropWidth = minWidth;
		mMinCropHeight = minHeight;
	}

	private void setMaximumCroppingSize(int maxWidth, int maxHeight)
	{
		mMaxCropWidth = maxWidth;
		mMaxCropHeight = maxHeight;
	}

	private int getMinimumCroppingWidth()
	{
		return mMinCropWidth;
	}

	private int getMinimumCroppingHeight()
	{
		return mMinCropHeight;
	}

	private int getMaximumCroppingWidth()
	{
		return mMaxCropWidth;
	}

	private int getMaximumCroppingHeight()
	{
		return mMaxCropHeight;
	}

	/**
	 * Two event types map straight to confirm and cancel. A timer event hides the help only when
	 * its data matches this window's timer ID; any other timer event falls through to the
	 * superclass.
	 */
	public boolean receiveEvent(Event event)
	{
		switch (event.type) {
		case -40074:
			doCropAndHide();
			return true;

		case -40073:
			doCancelAndHide(null);
			return true;

		case -26:
			// Timer fired
			if (event.data == kAutoHideHelpTextTimerID) {
				hideHelpText();
				return true;
			}
			break;

		default:
			return super.receiveEvent(event);
		}

		return super.receiveEvent(event);
	}

	/**
	 * Safe to call repeatedly. It stops and drops the timer, and repaints only if the text was
	 * visible. Every crop adjustment calls it first, so touching the crop dismisses the help.
	 */
	private void hideHelpText()
	{
		if (mAutoHideHelpTextTimer != null) {
			mAutoHideHelpTextTimer.stop();
			mAutoHideHelpTextTimer = null;
		}
		if (mShowHelpText) {
			mShowHelpText = false;
			invalidate();
		}
	}

	/**
	 * Copies the given frame out of the source. In the circular modes the result is masked to an oval,
	 * and circular icons larger than sLargeWidth x sLargeHeight are scaled down. The frame may be modified.
	 */
	public static Bitmap crop(Bitmap source, Rect frame, int cropMode)
	{
		// A null source returns null without touching frame.
		if (source == null) return null;

		Bitmap		fullsize=source;
		Bitmap		cropped=null;

		// The source is converted to the screen color space first, so the copy, the mask and the
		// clip below all share that color space.
		if (fullsize.getColorSpace() != Screen.getColorSpace())
			fullsize = Bitmap.convertToScreenColorSpace(fullsize, true);
		cropped = Bitmap.copy(fullsize, frame);
		// Circular modes: build a clip bitmap that shows the copied pixels only inside an oval and
		// is transparent elsewhere.
		if ((cropMode == CIRCULAR_CROP_MODE) | (cropMode == CIRCULAR_ICON_CROP_MODE)) {
			int			width=frame.right - frame.left;
			int			height=frame.bottom - frame.top;

			// Example: a 1024x768 icon frame gives ratios 0.5 and about 0.667. The smaller, 0.5,
			// is kept, so the result is scaled to 512x384 and frame becomes (0,0,512,384).
			if ((cropMode == CIRCULAR_ICON_CROP_MODE) && ((width > sLargeWidth) || (height > sLargeHeight))) {
				float		wRatio=sLargeWidth / (float) width;
				float		hRatio=sLargeHeight / (float) height;
				float		ratio=Math.min(wRatio, hRatio);

				width = (int) (width * ratio);
				height = (int) (height * ratio);
				frame.setSize(width, height);
				frame.setPosition(0, 0);
				cropped = cropped.scaleTo(width, height);
			}

			// The background key is the transparent color, or pure green if there is none. In that
			// case existing pure-green pixels become 0x00FE00 (0x00FF00 - 256), so they are not
			// keyed out by accident.
			int			bg=cropped.getTransparentColorRGB();	
			if (bg == -1) {
				// No transparent color: use pure green as the key
				bg = 0x00FF00;
				cropped.replaceColor(bg, bg - 256);
			}
			// The clip starts filled with the key color and treats it as transparent. Pixels
			// outside the oval are never overwritten, so they end up transparent.
			Bitmap		clip=new Bitmap(null, width, height, Screen.getColorSpace(), bg);

			clip.setTransparentColorRGB(bg);
			int			fg=0;
			// alpha is painted with the key color everywhere, then an oval in fg over the frame.
			// It is passed as the mask when the copy is drawn into clip at weight 0xff.
			Bitmap		alpha=new Bitmap(null, cropped.getWidth(), cropped.getHeight(), Screen.getColorSpace(), fg);
			alpha.setTransparentColorRGB(fg);
			Pen			alphaPen=alpha.createPen();

			alphaPen.setColor(bg);
			alphaPen.fillRect(0, 0, width, height);
			// The caller's frame is moved to the origin here so the oval lines up with the copied
			// bitmap. This is why callers should not reuse frame afterwards.
			frame.setPosition(0, 0);
			alphaPen.setColor(fg);
			alphaPen.fillOval(frame);

			Pen			clipPen=clip.createPen();

			clipPen.setColor(bg);
			clipPen.fillRect(0, 0, width, height);
			clipPen.drawBitmap(0, 0, cropped, 0, alpha, 0xff);
			cropped = clip;
		}

		return cropped;
	}

	/**
	 * Confirm path. It maps the crop to full-size pixels, releases the preview buffers, crops,
	 * then sends OK. Any exception goes to Cancel instead, and the window hides in every case.
	 */
	private void doCropAndHide()
	{
		Bitmap			b=null;

		hideHelpText();
		try {
			// Translate from screen to full-size image coordinates
			int			realWidth=mDecodedFullSizedBitmap.getWidth();
			int			realHeight=mDecodedFullSizedBitmap.getHeight();
			// Example: an image 2000 pixels wide shown 400 wide gives xRatio 5. A crop left of 150
			// with a frame left of 50 becomes 100 after the translate, then 500 in image pixels.
			int			screenWidth=(mFrameRect.right - mFrameRect.left);
			int			screenHeight=(mFrameRect.bottom - mFrameRect.top);
			double		xRatio=((double) realWidth / (double) screenWidth);
			double		yRatio=((double) realHeight / (double) screenHeight);

			// Translating first makes the coordinates relative to the image's top-left corner
			// before scaling.
			mCropRect.translate(-mFrameRect.left, -mFrameRect.top);
			mCropRect.left = (int) ((double) mCropRect.left * xRatio);
			mCropRect.right = (int) ((double) mCropRect.right * xRatio);
			mCropRect.top = (int) ((double) mCropRect.top * yRatio);
			mCropRect.bottom = (int) ((double) mCropRect.bottom * yRatio);

			//
			// Let the GC handle it
			//
			mDecodedScreenSizedBitmap = null;
			// The preview buffers are dropped before the full-size crop to free memory. With
			// mCanvasBitmap null, paint afterwards only paints children.
			mCanvasBitmap = null;
			mMaskBitmap = null;
			mCanvasPen = null;
			mMaskPen = null;
			// If decoding has not finished, mDecodedFullSizedBitmap is still null. The getWidth
			// call above then throws, and the catch sends that exception with Cancel.
			b = crop(mDecodedFullSizedBitmap, mCropRect, getCroppingMode());
			mDecodedFullSizedBitmap = null;
			triggerEventWithArg(mOKEvent, b);
		} catch (Exception e) {
			DEBUG.p("PhotoCropper EXCEPTION:  " + e);
			triggerEventWithArg(mCancelEvent, e);
		} finally {
			// Hides whether the crop succeeded or failed.
			hide();
		}
	}

	/**
	 * Sends Cancel with the exception as its argument when there is one, or a plain copy when
	 * there is not. run also calls this from the loader thread when decoding fails.
	 */
	private void doCancelAndHide(Exception e)
	{
		if (e != null)
			triggerEventWithArg(mCancelEvent, e);
		else
			triggerEvent(mCancelEvent);
		hide();
	}

	/**
	 * Hands off to the texture-mapped handler while that view is active. Otherwise it maps one
	 * type to cancel and three types to confirm.
	 */
	public boolean eventWidgetUp(int type, Event event)
	{
		if (enableTextureMapping)
			return eventWidgetUp_TM(type, event);
		
		// Modifier bit 2 is treated as shift; it turns the paged vertical move of type -11 into a
		// horizontal one.
		boolean		shifted=((event.modifiers & 2) != 0);

		switch (type) {
		case -20:
			doCancelAndHide(null);
			return true;

		case -19:
		case -3:
		case -2:
			doCropAndHide();
			return true;

		// allowFreeform is true, so this moves the whole box by 8 pixels in the negative direction
		// even in rectangle mode.
		case -11:
			{
				int		multiple=getPagingDelta();

				// Box pans vertically or horizontally
				if (shifted)
					panCropMask(multiple * -getPanDelta(), 0, true);
				else
					panCropMask(0, multiple * -getPanDelta(), true);
			}
			return true;
		}

		return super.eventWidgetUp(type, event);
	}

	/**
	 * A couple of these buttons perform different actions depending on the cropping mode.
	 */
	public boolean eventWidgetDown(int type, Event event)
	{
		if (enableTextureMapping)
			return eventWidgetDown_TM(type, event);
		
		// Modifier bit 0x10 multiplies motion by the paging delta (8). Only the -32 motion case
		// uses this multiple.
		boolean		shifted=((event.modifiers & 2) != 0);
		int			multiple = (((event.modifiers & 0x10) != 0) ? getPagingDelta() : 1);
		int			mode=getCroppingMode();

		switch (type) {
		// Passed with allowFreeform false, so in rectangle mode this motion steps between control
		// squares instead of moving the box.
		case -32:
			{
				int			hMotion=(multiple * event.getHorizontalCount());
				int			vMotion=(multiple * event.getVerticalCount());

				panCropMask(hMotion, vMotion, false);
			}
			return true;

		// In non-rectangle modes the two deltas fold into one inset. (1,1) gives 1 and shrinks the
		// box by 1 on each side; (1,-1) gives -1 and grows it.
		case -27:
			adjustCropDimensions(1, 1);
			return true;

		case -26:
			adjustCropDimensions(1, -1);
			return true;

		// These two types differ by mode. Rectangle mode gets (-1,1) or (-1,-1) applied to the
		// active square's edges; the other modes get (1,0), which shrinks by 1, or (-1,0), which
		// grows by 1.
		case -25:
			if (mode == RECTANGLE_CROP_MODE)
				adjustCropDimensions(-1, 1);
			else
				adjustCropDimensions(1, 0);
			return true;

		case -24:
			if (mode == RECTANGLE_CROP_MODE)
				adjustCropDimensions(-1, -1);
			else
				adjustCropDimensions(-1, 0);
			return true;

		case -12:
			{
				int		paging=getPagingDelta();

				// Box pans vertically or horizontally
				if (shifted)
					panCropMask(getPanDelta() * paging, 0, true);
				else
					panCropMask(0, getPanDelta() * paging, true);
			}
			return true;

		case -8:
			adjustCropDimensions(0, 1);
			return true;

		case -7:
			adjustCropDimensions(1, 0);
			return true;

		case -6:
			adjustCropDimensions(0, -1);
			return true;

		case -5:
			adjustCropDimensions(-1, 0);
			return true;
		}

		return super.eventWidgetDown(type, event);
	}

	/**
	 * Only checked when Config.INTERNAL is set. Otherwise every key goes to the superclass.
	 */
	public final boolean eventRawKeyDown(int character, Event event)
	{
		boolean			done=false;

		// Character code 55 flips the static texture flag, which affects every cropper. Code 70
		// with the shift bit cycles rectangle → circular → circular icon → square → rectangle.
		if (Config.INTERNAL) {
			int			modifiers=event.modifiers;

			switch (character) {
			case 55:
				{
					// toggle the texture-mapped view
					enableTextureMapping = (enableTextureMapping ? false : true);
					invalidate();
					done = true;
				}
				break;
				
			case 70:
				if ((modifiers & 2) != 0) {
					done = true;
					switch (getCroppingMode()) {
					case RECTANGLE_CROP_MODE:
						setCroppingMode(CIRCULAR_CROP_MODE);
						break;

					case SQUARE_CROP_MODE:
						setCroppingMode(RECTANGLE_CROP_MODE);
						break;

					case CIRCULAR_CROP_MODE:
						setCroppingMode(CIRCULAR_ICON_CROP_MODE);
						break;

					case CIRCULAR_ICON_CROP_MODE:
						setCroppingMode(SQUARE_CROP_MODE);
						break;
					}
					invalidate();
				}
				break;
			}
		}

		if (!done) done = super.eventRawKeyDown(character, event);
		return done;
	}

	/**
	 * Composes into mCanvasBitmap off-screen, then blits it. The handles and help text are drawn
	 * straight onto pen afterwards so the mask does not dim them.
	 */
	public void paint(Pen pen)
	{
		// A null canvas means the crop is done or loading failed, so only the children are
		// painted.
		if (mCanvasBitmap == null) {
			paintChildren(pen);
			return;
		}

		if (enableTextureMapping) {
			paintTextured(pen);
		} else {

			pen.push();

			Pen			pnt=mCanvasBitmap.createPen();

			pnt.setSize(1, 1);
			pnt.setColor(0);
			pnt.fillRect(getBounds());

			// The mask is rebuilt every frame. It is dark grey outside, and color 0 (transparent)
			// inside the crop shape for the current mode.
			if (mDecodedScreenSizedBitmap != null) {
				// Paint mask
				Pen			mpnt=mMaskBitmap.createPen();
				mpnt.setColor(16, 16, 16);
				mpnt.fillRect(getBounds());
				mpnt.setColor(0);
				int			mode=getCroppingMode();
				switch (mode) {
				case RECTANGLE_CROP_MODE:
				case SQUARE_CROP_MODE:
					mpnt.fillRect(mCropRect);
					break;

				case CIRCULAR_CROP_MODE:
				case CIRCULAR_ICON_CROP_MODE:
					mpnt.fillOval(mCropRect);
					break;
				}

				// Paint preview
				int			bmWidth=mDecodedScreenSizedBitmap.getWidth();
				int			bmHeight=mDecodedScreenSizedBitmap.getHeight();
				int			width=Math.min(getWidth(), bmWidth);
				int			height=Math.min(getHeight(), bmHeight);
				pnt.drawBitmap(
					(getWidth() - width) / 2, 
					(getHeight() - height) / 2, 
					mDecodedScreenSizedBitmap,
					32,
					mMaskBitmap,
					maskWeight);

				// The finished canvas is copied to the screen before the control handles are drawn
				// on top.
				pen.drawBitmap(0, 0, mCanvasBitmap, getBounds());

				// Paint control points
				switch (mode) {
				// Rectangle mode draws a single square handle at the position of the active
				// control square: a corner, an edge midpoint or the center.
				case RECTANGLE_CROP_MODE:
					switch (getRectModeActiveSquare()) {
					case TOP_LEFT_CORNER:
						drawControl(pen, false, mCropRect.left, mCropRect.top);
						break;

					case TOP_MIDDLE:
						drawControl(pen, false, (mCropRect.left + mCropRect.right) / 2, mCropRect.top);
						break;

					case TOP_RIGHT_CORNER:
						drawControl(pen, false, mCropRect.right, mCropRect.top);
						break;

					case MIDDLE_LEFT:
						drawControl(pen, false, mCropRect.left, (mCropRect.top + mCropRect.bottom) / 2);
						break;

					case MIDDLE:
						drawControl(pen, false, (mCropRect.left + mCropRect.right) / 2, (mCropRect.top + mCropRect.bottom) / 2);
						break;

					case MIDDLE_RIGHT:
						drawControl(pen, false, mCropRect.right, (mCropRect.top + mCropRect.bottom) / 2);
						break;

					case BOTTOM_LEFT:
						drawControl(pen, false, mCropRect.left, mCropRect.bottom);
						break;

					case BOTTOM_MIDDLE:
						drawControl(pen, false, (mCropRect.left + mCropRect.right) / 2, mCropRect.bottom);
						break;

					case BOTTOM_RIGHT:
						drawControl(pen, false, mCropRect.right, mCropRect.bottom);
						break;
					}
					break;

				case SQUARE_CROP_MODE:
				case CIRCULAR_CROP_MODE:
				case CIRCULAR_ICON_CROP_MODE:
					{
						// The other modes draw a round handle at the center and four small
						// triangles, each 3 pixels deep, just inside the box edges with their tips
						// pointing outward.
						int		midX=(mCropRect.left + mCropRect.right) / 2;
						int		midY=(mCropRect.top + mCropRect.bottom) / 2;
						drawControl(pen, true, midX, midY);
						int		x1, y1, x2, y2, x3, y3;
						x1 = mCropRect.left + 1;
						y1 = midY;
						x2 = x1 + 3;
						y2 = y1 - 3;
						x3 = x2;
						y3 = midY + 3;
						pen.fillTriangle(x1, y1, x2, y2, x3, y3);
						x1 = mCropRect.right - 1;
						y1 = midY;
						x2 = x1 - 3;
						y2 = y1 - 3;
						x3 = x2;
						y3 = midY + 3;
						pen.fillTriangle(x1, y1, x2, y2, x3, y3);
						x1 = midX;
						y1 = mCropRect.top + 1;
						x2 = x1 - 3;
						y2 = y1 + 3;
						x3 = x1 + 3;
						y3 = y2;
						pen.fillTriangle(x1, y1, x2, y2, x3, y3);
						x1 = midX;
						y1 = mCropRect.bottom - 1;
						x2 = x1 - 3;
						y2 = y1 - 3;
						x3 = x1 + 3;
						y3 = y2;
						pen.fillTriangle(x1, y1, x2, y2, x3, y3);
					}
					break;
				}

				// Paint help
				if (mShowHelpText) {
					Font		font=Font.findOutlineSystemFont();

					pen.setFont(font);
					String		st=(((mode == CIRCULAR_CROP_MODE) || (mode == CIRCULAR_ICON_CROP_MODE)) ? kCircleHelpText : kSquareHelpText);

					// Lines stack upward from the bottom edge, so the last line of text is drawn
					// lowest.
					int			y=getHeight() - 2;
					int			areaWidth=getWidth();
					LineBreaker	lb=new LineBreaker(st, font, areaWidth - 2);
					int			start=0;
					int			end;
					int			drawX;
					Vector		lines=new Vector();

					// LineBreaker splits the text to fit the width minus 2 pixels. Each chunk from
					// start to the next break becomes one entry in lines.
					while (start < st.length()) {
						end = lb.nextLineBreak(start);
						char[]	chunk=new char[end - start];
						StringUtils.getChars(st, start, end, chunk, 0);
						lines.addElement(new String(chunk));
						start = end;
					}
					// Walking the lines backwards moves y upward: each line steps up by the
					// descent before drawing and by the ascent after.
					for (int i = lines.size() - 1; i >= 0; i--) {
						String	line=(String)lines.elementAt(i);

						drawX = (areaWidth - CharacterSpan.Series.getWidth(
												font,
												line)) / 2;
						y = y - font.getDescent();
						CharacterSpan.Series.drawText(pen, drawX, y, line);
						y = y - font.getAscent();
					}
				}
			} else if (mLoadingThread != null) {
				pen.push();
				pen.setColor(0);
				pen.setSize(1, 1);
				pen.fillRect(getBounds());
				pen.pop();
			} else {
				// No preview and no loader means decoding failed, so the window hides itself.
				hide();
			}

			pen.pop();
		}

		paintChildren(pen);
	}

	/**
	 * Draws a handle centered on (x, y): a black shape from x-3 to x+3, then a white one inset by
	 * 1 pixel. It uses mTempRect as scratch.
	 */
	private void drawControl(Pen pen, boolean isOval, int x, int y)
	{
		pen.push();
		Rect	r=mTempRect;
		r.setTo(x, y, x, y);
		r.inset(-3, -3);

		pen.setColor(0);
		if (isOval)
			pen.fillOval(r);
		else
			pen.fillRect(r);

		r.inset(1, 1);
		pen.setColor(0xFFFFFF);
		if (isOval)
			pen.fillOval(r);
		else
			pen.fillRect(r);

		pen.pop();
	}

	/**
	 * Edits a copy in mTempRect and commits it only if it passes the checks, so a refused change
	 * leaves mCropRect untouched. It does nothing before loading finishes, because mFrameRect is
	 * still null.
	 */
	private void adjustCropDimensions(int deltaX, int deltaY)
	{
		if (mFrameRect == null) return;

		hideHelpText();
		Rect			scratch=mTempRect;
		scratch.setTo(mCropRect);

		// Rectangle mode moves only the edges that belong to the active square. Corners move two
		// edges and edge midpoints move one.
		if (getCroppingMode() == RECTANGLE_CROP_MODE) {

			switch (getRectModeActiveSquare()) {
			case TOP_LEFT_CORNER:
				scratch.left = scratch.left + deltaX;
				scratch.top = scratch.top + deltaY;
				break;

			case TOP_MIDDLE:
				scratch.top = scratch.top + deltaY;
				break;

			case TOP_RIGHT_CORNER:
				scratch.right = scratch.right + deltaX;
				scratch.top = scratch.top + deltaY;
				break;

			case MIDDLE_LEFT:
				scratch.left = scratch.left + deltaX;
				break;

			// The center square moves the whole box instead of resizing it.
			case MIDDLE:
				panCropMask(deltaX, deltaY, true);
				return;

			case MIDDLE_RIGHT:
				scratch.right = scratch.right + deltaX;
				break;

			case BOTTOM_LEFT:
				scratch.left = scratch.left + deltaX;
				scratch.bottom = scratch.bottom + deltaY;
				break;

			case BOTTOM_MIDDLE:
				scratch.bottom = scratch.bottom + deltaY;
				break;

			case BOTTOM_RIGHT:
				scratch.right = scratch.right + deltaX;
				scratch.bottom = scratch.bottom + deltaY;
				break;
			}
		} else {

			// Deltas fold into one inset: a single nonzero delta is used as is, two nonzero deltas
			// are multiplied. Inset 1 turns a 100x100 box into 98x98.
			int		delta;

			if (deltaX == 0 || deltaY == 0) {
				delta = deltaX + deltaY;
			} else {
				delta = deltaX * deltaY;
			}
			scratch.inset(delta, delta);
		}

		// A result smaller than the minimum or reaching outside the image frame is refused with a
		// Meta.play call.
		if ((scratch.getWidth() >= getMinimumCroppingWidth())
								&& (scratch.getHeight() >= getMinimumCroppingHeight())
								&& (mFrameRect.contains(scratch))) {

			mCropRect.setTo(scratch);
			invalidate();
		} else {
			Meta.play(1879048202);
		}
	}

	/**
	 * Moves the whole box when freeform moves are allowed or the mode is not rectangle. Otherwise
	 * it moves the active control square within the 3x3 grid.
	 */
	private void panCropMask(int deltaX, int deltaY, boolean allowFreeform)
	{
		if (mFrameRect == null) return;

		hideHelpText();
		int			mode=getCroppingMode();
		int			current=getRectModeActiveSquare();

		// A translated box that leaves mFrameRect is refused, and mCropRect stays where it was.
		if (allowFreeform || (mode != RECTANGLE_CROP_MODE)) {
			// Move whole box
			Rect		scratch=mTempRect;
			scratch.setTo(mCropRect);
			scratch.translate(deltaX, deltaY);
	
			if (!mFrameRect.contains(scratch)) {

				Meta.play(1879048202);
				return;
			}

			mCropRect.setTo(scratch);
		} else {
			// Move between squares
			int			next=current;

			// Squares are numbered row by row in a 3x3 grid, so x steps by 1 and y by 3. For
			// example, MIDDLE (4) plus one row down is BOTTOM_MIDDLE (7). When both deltas are
			// nonzero, x wins. A move past the left or right column is refused.
			if (deltaX != 0) {

				// Example: TOP_RIGHT_CORNER (2) with deltaX 1 gives column 3, past the grid, so
				// next becomes -1 and the move is refused.
				next = ((current % 3) + deltaX >= 0 && (current % 3) + deltaX <= 2) ? next + deltaX : -1;
			} else if (deltaY != 0) {

				// Vertical moves past the grid fall out of 0..8 and are refused: BOTTOM_MIDDLE (7)
				// + 3 = 10, and TOP_MIDDLE (1) - 3 = -2.
				next = next + (deltaY * 3);
			}
			if ((next >= 0) && (next <= BOTTOM_RIGHT))
				setRectModeActiveSquare(next);
			else
				Meta.play(1879048202);
		}
		invalidate();
	}

	// Decode the image, scale it to the screen and center it
	public void run()
	{
		// Runs on mLoadingThread. Any exception is kept for the finally block, which decides
		// between success (help text and timer) and failure (Cancel and hide).
		Exception		exception=null;

		mTextureMappedSourceBitmap = null;
		try {
			mDecodedFullSizedBitmap = mOriginalBitmap;
			if (mDecodedFullSizedBitmap == null) {
				// PhotoRecord path: the raw bytes are decoded. Null bytes leave the bitmap null,
				// and the finally block reports that as a "No bitmap" exception.
				byte		array[]=mRecord.getRawBitmapData();

				mDecodedFullSizedBitmap = ((array != null) ? ImageCodec.decodeImage(array) : null);
			}
			// Returning here still runs the finally block, which treats the missing bitmap as a
			// failure.
			if (mDecodedFullSizedBitmap == null) return;

			int			screenW=getWidth();
			int			screenH=getHeight();
			int			realW=mDecodedFullSizedBitmap.getWidth();
			int			realH=mDecodedFullSizedBitmap.getHeight();

			// initialize textured bitmaps here.
			initializeTextureMapping(mDecodedFullSizedBitmap);
			// frame is the scaled image size at the origin, and the crop starts as a 100x100
			// square centered in it. Example: 640x480 on a 240x320 window gives frame
			// (0,0,240,180) and crop (70,40,170,140). Both are then shifted down by 70, to
			// (0,70,240,250) and (70,110,170,210).
			Rect			frame=calculateRect(screenW, screenH, realW, realH);
			int			xOver2=(frame.right - frame.left) / 2;
			int			yOver2=(frame.bottom - frame.top) / 2;
			int			inset=50;
			mCropRect = new Rect(xOver2, yOver2, xOver2, yOver2);
			mCropRect.inset(-inset, -inset);
			xOver2 = (screenW - frame.right) / 2;
			yOver2 = (screenH - frame.bottom) / 2;
			frame.translate(xOver2, yOver2);
			mCropRect.translate(xOver2, yOver2);

			// Black background behind the scaled image
			Bitmap			fullsize=new Bitmap(getWidth(), getHeight());
			Pen				pen=fullsize.createPen();

			pen.setSize(1, 1);
			pen.setColor(0);
			pen.fillRect(getBounds());
			Rect			temp=mTempRect;

			temp.setTo(0, 0, realW, realH);
			Bitmap.copyBits(fullsize, frame, mDecodedFullSizedBitmap, temp);
			// Setting mFrameRect is what enables the crop handlers.
			mFrameRect = frame;
			mDecodedScreenSizedBitmap = fullsize;
		} catch (Exception e) {
			exception = e;
		} finally {
			// Success needs both bitmaps. The timer targets this window with
			// kAutoHideHelpTextTimerID, which receiveEvent matches to hide the help.
			if (mDecodedFullSizedBitmap != null && mDecodedScreenSizedBitmap != null) {
				DEBUG.p("PhotoCropper image decode success");
				mShowHelpText = true;
				mAutoHideHelpTextTimer = new Timer(kAutoHideHelpTextTimeout, 
					false, this, kAutoHideHelpTextTimerID);
				mAutoHideHelpTextTimer.start();
				invalidate();
			} else {
				// Make sure they are all null
				mDecodedFullSizedBitmap = null;
				mDecodedScreenSizedBitmap = null;
				mCanvasBitmap = null;
				mMaskBitmap = null;
				mCanvasPen = null;
				mMaskPen = null;

				// If no exception, then we must have had no bitmap to decode...
				Exception e = (exception != null) ? exception : new NullPointerException("No bitmap");
				// Reports the failure through Cancel with the exception and hides the window.
				DEBUG.p("PhotoCropper image decode exception:  " + e);
				doCancelAndHide(e);
			}

			// Loading is done
			mLoadingThread = null;

			// Release originals
			mOriginalBitmap = null;
			mRecord = null;
		}
	}

	/**
	 * Fits realW x realH into the screen while keeping the aspect ratio, using Fixed arithmetic,
	 * and returns the size at the origin. Example: 1000x500 on 320x100 first tries 320x160, which
	 * is too tall, so it falls back to height 100 and width 200.
	 */
	private static Rect calculateRect(int screenW, int screenH, int realW, int realH)
	{
		// Aspect ratio preserving scaling to screen dimensions
		Rect			decodedRect=new Rect();

		// Landscape or square
		if (realW >= realH) {

			// Landscape or square images fill the width first, falling back to filling the height
			// if the result is too tall.
			int			ratio=Fixed.divide(Fixed.fromInt(realW), Fixed.fromInt(realH));

			decodedRect.right = screenW;
			decodedRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(decodedRect.right), ratio));
			if (decodedRect.bottom > screenH) {
				// Couldn't fit it
				ratio = Fixed.divide(Fixed.fromInt(realH), Fixed.fromInt(realW));
				decodedRect.bottom = screenH;
				decodedRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(decodedRect.bottom), ratio));
			}
		} else {

			// Portrait images mirror this: fill the height first, falling back to filling the
			// width.
			int			ratio=Fixed.divide(Fixed.fromInt(realH), Fixed.fromInt(realW));

			decodedRect.bottom = screenH;
			decodedRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(decodedRect.bottom), ratio));
			if (decodedRect.right > screenW) {
				// Couldn't fit it
				ratio = Fixed.divide(Fixed.fromInt(realW), Fixed.fromInt(realH));
				decodedRect.right = screenW;
				decodedRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(decodedRect.right), ratio));
			}
		}
		return decodedRect;
	}


	/**
	 * Sends a new Event built from the template, with the argument set, to the template's target.
	 * If the event or its target is null, nothing is sent.
	 */
	private static void triggerEventWithArg(Event event, Object argument)
	{
		if (event != null && event.target != null) {

			event = new Event(event);
			event.argument = argument;
			event.target.sendEvent(event);
		}
	}

	private static void triggerEvent(Event event)
	{
		if (event != null && event.target != null) {

			event = new Event(event);
			event.target.sendEvent(event);
		}
	}

	/**
	 * Help strings are loaded once, when the class initializes. paint uses the circle text for
	 * both circular modes and the square text otherwise.
	 */
	private static final String kCircleHelpText = Strings.get(-9095);
	private static final String kSquareHelpText = Strings.get(-9098);

	/**
	 * Crop size limits, written by setMinimumCroppingSize and setMaximumCroppingSize.
	 */
	private int			mMinCropWidth;
	private int			mMinCropHeight;
	private int			mMaxCropWidth;
	private int			mMaxCropHeight;

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	//  TEXTURE MAPPED CROPPABLE BITMAP STUFF

	// Largest size of a circular icon crop
	private static final int	sLargeWidth=512;
	private static final int	sLargeHeight=512;
	/**
	 * The wedge vertex arrays are flat, with three vertices per wedge. Wedge n, vertex i sits at
	 * 3n + i, so wedge 2, vertex 1 is index 7.
	 */
	private int vertexIndexer(int n, int i)
	{
		return (n * 3) + i;
	}
	
	/**
	 * Separate scratch rect for the texture-mapped drawing.
	 */
	private Rect			mTempRect2=new Rect();
	private Bitmap			mTextureMappedSourceBitmap;
	/**
	 * Static, so it is shared by every cropper. eventRawKeyDown toggles it, and paint and both
	 * widget handlers check it.
	 */
	private static boolean	enableTextureMapping = false;
	/**
	 *  Draw the crop circle border and arrows
	 */
	private void drawControlAndTriangles(Pen pen, boolean isOval, int x, int y)
	{
		// Arrow offsets are the crop radius scaled by the zoom percent. Radius 60 at zoom 150
		// gives 90, which puts the arrows just inside the zoomed circle.
		// fabricateCroppedCoordinates keeps the Y radius equal to X.
		int ax = ((currentCropRadiusX * currentZoomFactor) / 100);
		int ay = ((currentCropRadiusX * currentZoomFactor) / 100);
		pen.push();
		Rect	r=mTempRect2;
		r.setTo(x, y, x, y);
		r.inset(-3, -3);

		pen.setColor(0);
		if (isOval)
			pen.fillOval(r);
		else
			pen.fillRect(r);

		// draw a white margin
		r.inset(1, 1);
		pen.setColor(0xFFFFFF);
		if (isOval)
			pen.fillOval(r);
		else
			pen.fillRect(r);

		// draw the movement arrows
		pen.setColor(0);
		// Each arrow is 3 pixels deep, with its tip 1–2 pixels inside the circle edge and pointing
		// outward.
		pen.fillTriangle(x-ax+1, y,   x-ax+4, y-3, x-ax+4, y+3);
		pen.fillTriangle(x+ax-2, y,   x+ax-5, y-3, x+ax-5, y+3);
		pen.fillTriangle(x, y-ay+1,   x-3, y-ay+4, x+3,   y-ay+4);
		pen.fillTriangle(x, y+ay-2,   x-3, y+ay-5, x+3,   y+ay-5);

		pen.pop();
	}
	
	/**
	 * Only draws; all coordinates are prepared by invalidate through fabricateCroppedCoordinates.
	 * Until a source bitmap exists it shows a red text marker.
	 */
	private void paintTextured(Pen pen)
	{
		if (mTextureMappedSourceBitmap == null) {
			pen.push();
			pen.setFont(Font.findBoldOutlineSystemFont());
			pen.setColor(0xFF0000);
			pen.setTextOutlineColor(0);
			pen.drawText(10,20,"TM not ready...");
			pen.pop();
			return;
		}

		// Clears the screen to opaque black, then draws the whole image as one textured quad
		// through the four corner arrays.
		pen.setColorAlpha(0xFF000000);
		pen.fillRect(0, 0, getBounds().getWidth(), getBounds().getHeight());
		pen.fillTexturedPoly(mTextureMappedSourceBitmap, 
				vScreenCornersX, vScreenCornersY, vBitmapCornersX, vBitmapCornersY);

		// dim the background
		pen.setColorAlpha(0xDF000000);
		// Dims the entire window with a partly transparent black. The crop circle is then redrawn
		// undimmed as 80 textured triangles, three vertices each, starting at vertexIndexer(i, 0).
		pen.fillRect(0, 0, getBounds().getWidth()/2, getBounds().getHeight());
		pen.fillRect(getBounds().getWidth()/2, 0, getBounds().getWidth(), getBounds().getHeight());

		// draw the mask
		for (int i=0; i<numCircleWedges; i++)
			pen.fillTexturedPoly(mTextureMappedSourceBitmap, 
					vScreenCroppedX, vScreenCroppedY, vBitmapCroppedX, vBitmapCroppedY, 
					vertexIndexer(i, 0), 3);

		// draw the mask border and controls
		drawControlAndTriangles (pen, true, vCurrentCropCenterX[0], vCurrentCropCenterY[0]);

		// texture-mapping marker
		pen.push();
		pen.setFont(Font.findBoldOutlineSystemFont());
		pen.setColor(0xFF0000);
		pen.setTextOutlineColor(0);
		pen.drawText(10,20, "K");
		pen.pop();
	}
	
	/**
	 * The crop circle is approximated by 80 triangles fanning out from its center, which gives 240
	 * vertices.
	 */
	private static final int	numCircleWedges=80;
	private static final int	numCroppedVertices=numCircleWedges*3;

	/**
	 * The four image corners, in screen coordinates and in bitmap coordinates.
	 */
	private int		vScreenCornersX[] = new int [4];
	private int		vScreenCornersY[] = new int [4];
	private int		vBitmapCornersX[] = new int [4];
	private int		vBitmapCornersY[] = new int [4];

	/**
	 * Single-element arrays so that applyRotationAndZoom can transform the crop center like any
	 * other vertex list.
	 */
	private int		vCurrentCropCenterX[] = new int [1];
	private int		vCurrentCropCenterY[] = new int [1];

	/**
	 * Wedge vertices in screen space (rotated and zoomed) and their matching bitmap coordinates
	 * (not rotated).
	 */
	private int		vScreenCroppedX[] = new int [numCroppedVertices];
	private int		vScreenCroppedY[] = new int [numCroppedVertices];
	private int		vBitmapCroppedX[] = new int [numCroppedVertices];
	private int		vBitmapCroppedY[] = new int [numCroppedVertices];

	/**
	 * upperLeftX and upperLeftY are the letterbox offsets of the image on screen.
	 */
	private int		upperLeftX;
	private int		upperLeftY;
	private int		rawScaleFactor;								// initial, linear (x1000) scale factor
	private int		currentZoomFactor = 100;					// user-selectable zoom factor (percent)
	private int		currentRotationFactor;						// user-selectable rotation
	private int		currentRotationCenterX;						// rotation center point = screen center
	private int		currentRotationCenterY;						// rotation center point = screen center
	private int		currentCropCenterFX;						// fixed-point center of the cropping circle
	private int		currentCropCenterFY;						// fixed-point center of the cropping circle
	private int		currentCropCenterX;							// center coordinates of the cropping circle
	private int		currentCropCenterY;							// center coordinates of the cropping circle
	private int		currentCropRadiusX;							// radius of the cropping circle
	private int		currentCropRadiusY;							// radius of the cropping circle

	/**
	 * Keys '1' to '5' set this to -2..2. It weights the sub-pixel fraction that is added to each
	 * wedge vertex's bitmap x.
	 */
	private int		fractionalFactor;							// sub-pixel adjustment of the cropped bitmap coordinates

	/**
	 * Called on every invalidate. It builds the wedge vertices in unrotated screen space and maps
	 * them to bitmap pixels, then rotates and zooms only the screen-side arrays so the texture
	 * follows the view.
	 */
	private void fabricateCroppedCoordinates()
	{
		// Does nothing until initializeTextureMapping has supplied a source bitmap.
		if (mTextureMappedSourceBitmap == null)
			return;

		// get the clip area coordinates
		currentCropRadiusY = currentCropRadiusX;					// assume a perfect circle
		// Each wedge i uses two rim points, at angles i and i+1, plus the center.
		for (int i=0; i<numCircleWedges; i++)
		{
			for (int j=0; j<3; j++)
			{
				int	x, y, fraction;
				if (j < 2) {
					// angle1 spans 0 to 360 across the wedges in truncated steps of 4.5 (0, 4, 9,
					// 13, …). The last wedge closes at 360.
					int angle1 = ((i+j)*360) / numCircleWedges;
					x = currentCropCenterX + ((Fixed.cos(angle1) * currentCropRadiusX) >> 16);
					y = currentCropCenterY + ((Fixed.sin(angle1) * currentCropRadiusY) >> 16);
					// The low 16 bits of the x product are read as a signed fraction and scaled to
					// thousandths. For example, 0xC000 becomes -0x4000, which gives -250.
					fraction = ((Fixed.cos(angle1) * currentCropRadiusX)) & 0xFFFF;
					fraction = (fraction > 0x8000) ? (fraction - 0x10000) : (fraction);
					fraction = (fraction * 1000) >> 16;
				}
				else
				{
					// The third vertex of every wedge is the fan center, with no fraction.
					x = currentCropCenterX;
					y = currentCropCenterY;
					fraction = 0;
				}

				// screen x and y of outside corners
				vScreenCroppedX[vertexIndexer(i, j)] = x;
				vScreenCroppedY[vertexIndexer(i, j)] = y;

				// bitmap x and y respective to outside corners
				vBitmapCroppedX[vertexIndexer(i, j)] = (fractionalFactor * fraction + (rawScaleFactor * (x - upperLeftX))) / (1000);
				// Bitmap coordinate = rawScaleFactor × (screen offset from the image corner) /
				// 1000, with x also adjusted by the fraction. Example: scale 2000, x 70,
				// upperLeftX 20 and fraction 0 give bitmap x 100.
				vBitmapCroppedY[vertexIndexer(i, j)] = (rawScaleFactor * (y - upperLeftY)) / 1000;
			}
		}

		// screen x and y of outside corners
		vScreenCornersX[0] = upperLeftX;
		vScreenCornersY[0] = upperLeftY;
		// The screen corners mirror the letterbox offsets on both sides, so the image is centered.
		vScreenCornersX[1] = getBounds().getWidth()  - upperLeftX;
		vScreenCornersY[1] = upperLeftY;
		vScreenCornersX[2] = getBounds().getWidth()  - upperLeftX;
		vScreenCornersY[2] = getBounds().getHeight() - upperLeftY;
		vScreenCornersX[3] = upperLeftX;
		vScreenCornersY[3] = getBounds().getHeight() - upperLeftY;

		// bitmap x and y respective to screen corners
		vBitmapCornersX[0] = 0;
		vBitmapCornersY[0] = 0;
		vBitmapCornersX[1] = mTextureMappedSourceBitmap.getWidth();
		vBitmapCornersY[1] = 0;
		vBitmapCornersX[2] = mTextureMappedSourceBitmap.getWidth();
		vBitmapCornersY[2] = mTextureMappedSourceBitmap.getHeight();
		vBitmapCornersX[3] = 0;
		vBitmapCornersY[3] = mTextureMappedSourceBitmap.getHeight();

		// Rotation and zoom pivot around the window center.
		currentRotationCenterX = getBounds().getWidth() / 2;
		currentRotationCenterY = getBounds().getHeight() / 2;

		applyRotationAndZoom(vScreenCornersX, vScreenCornersY);		// for drawing the visible background
		applyRotationAndZoom(vScreenCroppedX, vScreenCroppedY);		// for drawing the visible mask (the clipped area)

		// apply zoom and rotation to the control point
		vCurrentCropCenterX[0] = currentCropCenterX;
		vCurrentCropCenterY[0] = currentCropCenterY;
		applyRotationAndZoom(vCurrentCropCenterX, vCurrentCropCenterY);	// for drawing the "move" arrows
	}

	/**
	 * Transforms the points in place: rotate by currentRotationFactor, scale by the zoom percent,
	 * then shift back to the pivot.
	 */
	private void applyRotationAndZoom(int vx[], int vy[])
	{
		for (int i=0; i<vx.length; i++)
		{
			// move the point relative to the rotation center
			int		thisX =  vx[i] - currentRotationCenterX;
			int		thisY =  vy[i] - currentRotationCenterY;

			// rotate and scale the point
			int	rotatedScaledX = ((thisX * Fixed.cos(currentRotationFactor) * currentZoomFactor) + (thisY * Fixed.sin(currentRotationFactor) * currentZoomFactor));
			int	rotatedScaledY = ((thisY * Fixed.cos(currentRotationFactor) * currentZoomFactor) - (thisX * Fixed.sin(currentRotationFactor) * currentZoomFactor));

			// back to screen coordinates (drop the fixed-point fraction and the percent zoom)
			vx[i] = currentRotationCenterX + ((rotatedScaledX>>16)/100);
			// Shifting by 16 drops the Fixed fraction, and dividing by 100 removes the percent.
			// With no rotation and zoom 200, a point 40 pixels right of the pivot lands 80 pixels
			// right.
			vy[i] = currentRotationCenterY + ((rotatedScaledY>>16)/100);
		}
	}

	/**
	 * Moves the crop circle by a screen-space delta. The delta is rotated by the negative rotation
	 * so the circle moves in image space and follows the on-screen direction.
	 */
	private void panCropMask_TM(int dx, int dy)
	{
		// rotate the motion vector back into image space
		currentCropCenterFX += (Fixed.cos(-currentRotationFactor) * dx) + (Fixed.sin(-currentRotationFactor) * dy);
		currentCropCenterFY += (Fixed.cos(-currentRotationFactor) * dy) - (Fixed.sin(-currentRotationFactor) * dx);

		// The Fixed accumulators keep sub-pixel motion across calls. Only their integer parts
		// become the circle center.
		currentCropCenterX = (currentCropCenterFX >> 16);
		currentCropCenterY = (currentCropCenterFY >> 16);

		// The integer center is kept within 0 to the window width and height.
		if (currentCropCenterX < 0)
			currentCropCenterX = 0;
		if (currentCropCenterX >= getBounds().getWidth())
			currentCropCenterX = getBounds().getWidth();
		if (currentCropCenterY < 0)
			currentCropCenterY = 0;
		if (currentCropCenterY >= getBounds().getHeight())
			currentCropCenterY = getBounds().getHeight();

		invalidate(); // will fabricate cropping coordinates
	}

	/**
	 * Called from run on the loader thread, before the normal frame is computed. It starts a
	 * centered crop circle whose radius is a quarter of the window width.
	 */
	private void initializeTextureMapping(Bitmap bitmap)
	{
		DEBUG.p("PhotoCropper.initializeTextureMapping();");
		
		mTextureMappedSourceBitmap = bitmap;
		// Initial center at the middle of the window; the Fixed copies below start at the same
		// point.
		currentCropCenterX = getBounds().getWidth()/2;
		currentCropCenterY = getBounds().getHeight()/2;
		currentCropRadiusX = getBounds().getWidth()/4;
		currentCropRadiusY = currentCropRadiusX;

		currentCropCenterFX = currentCropCenterX<<16;
		currentCropCenterFY = currentCropCenterY<<16;

		currentRotationFactor = 0;

		upperLeftX = 0;
		upperLeftY = 0;

		rawScaleFactor = 1000;

		// Compares aspect ratios to decide whether the image fills the width or the height.
		// Example: 1600x900 on 240x320 fills the width at height 135, so upperLeftY is 92 and
		// rawScaleFactor is 6666.
		if(mTextureMappedSourceBitmap.getWidth() > ((mTextureMappedSourceBitmap.getHeight() * getBounds().getWidth()) / getBounds().getHeight()))
		{	// center vertically and fill horizontally
			int		height = ((mTextureMappedSourceBitmap.getHeight() * getBounds().getWidth()) / mTextureMappedSourceBitmap.getWidth());
			upperLeftY = (getBounds().getHeight() - height) / 2;
			rawScaleFactor = mTextureMappedSourceBitmap.getWidth() * 1000/ getBounds().getWidth();
		}

		else
		{	// center horizontally and fill vertically
			int		width = ((mTextureMappedSourceBitmap.getWidth() * getBounds().getHeight()) / mTextureMappedSourceBitmap.getHeight());
			upperLeftX = (getBounds().getWidth()  -  width) / 2;
			rawScaleFactor = mTextureMappedSourceBitmap.getHeight()* 1000/ getBounds().getHeight();
		}

		invalidate();
	}

	/**
	 * Rebuilds the texture-mapped geometry before every repaint request, in either view. Until a
	 * source bitmap exists this rebuild does nothing.
	 */
	public void invalidate()
	{
		fabricateCroppedCoordinates();
		super.invalidate();
	}
	
	/**
	 * Handled whether or not the texture view is active. Keys '1' to '5' set fractionalFactor; the
	 * zoom keys change currentZoomFactor in steps of 10, within 50..200.
	 */
	public boolean eventKeyUp(char c, Event event)
	{
		switch (c)
		{
case '4':
			fractionalFactor = 1;
			invalidate();
		return true;

case '2':
			fractionalFactor = -1;
			invalidate();
		return true;

case '1':
			fractionalFactor = -2;
			invalidate();
		return true;
		
case '3':
			fractionalFactor = 0;
			invalidate();
		return true;

case '5':
			fractionalFactor = 2;
			invalidate();
		return true;
		
case '-':
case 'i':
case 'I':
			// Example: 60 drops to 50; one more press gives 40, which is clamped back to 50.
			currentZoomFactor -= 10;
			if (currentZoomFactor < 50)
				currentZoomFactor = 50;
			invalidate();
		return true;
	
case '+':
case 'o':
case 'O':
			currentZoomFactor += 10;
			if (currentZoomFactor >= 200)
				currentZoomFactor = 200;
			invalidate();
		return true;
		}

		return super.eventKeyUp(c, event);
	}
	
	/**
	 * Texture-view widget handling. Four types shrink the radius by 1 down to 10, four grow it up
	 * to the window width, two rotate by ±10, and -12 pans by (0, +8).
	 */
	public boolean eventWidgetDown_TM(int type, Event event)
	{
		// Modifier bit 0x10 selects the 8-pixel paging step for the -32 motion; otherwise motion
		// moves 1 pixel per count.
		int		multiple = (((event.modifiers & 0x10) != 0) ? getPagingDelta() : getPanDelta());

		switch (type)
		{
case -32:
	{
		int		hMotion = (multiple * event.getHorizontalCount());
		int		vMotion = (multiple * event.getVerticalCount());

		panCropMask_TM(hMotion, vMotion);
		return true;
	}

case -27:
case -26:
case -8:
case -7:
		// Radius is kept at 10 or more.
		currentCropRadiusX -= 1;
		if (currentCropRadiusX < 10)
			currentCropRadiusX = 10;
		invalidate();
	return true;

case -25:
case -24:
case -6:
case -5:
		currentCropRadiusX += 1;
		if (currentCropRadiusX >= getBounds().getWidth())
			currentCropRadiusX = getBounds().getWidth();
		invalidate();
	return true;

case -18:
		// Rotation changes by 10 per press. The new angle takes effect in the next invalidate
		// through applyRotationAndZoom.
		currentRotationFactor -= 10;
		invalidate();
	return true;

case -17:
		currentRotationFactor += 10;
		invalidate();
	return true;

case -12:
		panCropMask_TM(0, getPagingDelta());
	return true;

		}

		return super.eventWidgetDown(type, event);
	}

	/**
	 * In the texture view these three types only hide the window, and -11 pans by (0, -8).
	 */
	public boolean eventWidgetUp_TM(int type, Event event)
	{
		boolean repeated = ((event.modifiers & 0x10) != 0);

		switch (type)
		{
case -20:
case -19:
case -3:
		hide();
	return true;
	
case -11:
		panCropMask_TM(0,-getPagingDelta());
	return true;
		
		}

		return super.eventWidgetUp(type, event);
	}
}
