package danger.ui;

import danger.app.ResourceDatabase;

/**
 The ImageView class implements a View that draws an image, optionally
 surrounded by a margin and a frame.

 Note that the image in the view can be from several different sources,
 it can be one of the system images, a <code>ResourceDatabase</code> image,
 or a privately held image. In the former 2 cases, if the image changes in
 the RDB, having already set it in the ImageView is not sufficient to get
 the image in the view to change.
*/
public class ImageView extends View
{
    /**
     * Frame width in pixels on each side; added twice to each dimension in resize() and once to
     * the draw offset in paint().
     */
    private static final int FRAME_THICKNESS = 2;

    // privately held image; null when the image comes from a ResourceDatabase
    private Bitmap mImage;
    // resource id of the image when it comes from a ResourceDatabase
    private int mImageID;
    private ResourceDatabase mImageRDB;
    // store the alpha value for the image.
    private int mAlpha;

    // margin in pixels around the image.
    private int mMargin;
    // if true, the edge will be drawn as a frame around the image.
    private boolean mHasFrame;

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_RIGHT = 1;
    public static final int ALIGN_BOTTOM = 2;
    public static final int ALIGN_TOP = 3;
    public static final int ALIGN_CENTER = 4;
    public static final int ALIGN_TOP_LEFT = 5;
    public static final int ALIGN_TOP_RIGHT = 6;
    public static final int ALIGN_BOTTOM_LEFT = 7;
    public static final int ALIGN_BOTTOM_RIGHT = 8;

    private int mAlignment = ALIGN_TOP_LEFT;
    private boolean mAutoScale;
    private boolean mPreserveAspectRatio;
    // the last scaled image and the image it was made from
    private Bitmap mScaled;
    private Bitmap mScaledFrom;

    /**
     * Resource bitmaps are kept as database and id and fetched again by getImage() on every call;
     * other bitmaps are held directly. resize() runs only when the source actually changes.
     */
    public void setImage (Bitmap inImage) {
        // If the image is backed by a resource bitmap, remember only its
        // database and id instead of the bitmap itself.
        if (inImage instanceof Bitmap.FromResource) {
            Bitmap.FromResource rb = (Bitmap.FromResource)inImage;
            ResourceDatabase rdb = rb.getResourceDatabase();
            int rsrcid = rb.getID();
            // if this represents a change, then update, otherwise, just ignore.
            if (mImageRDB != rdb || mImageID != rsrcid) {
                mImageRDB = rdb;
                mImageID = rsrcid;
                // mImage must be cleared because getImage() returns it in preference to the
                // resource.
                mImage = null;
                resize();
            }
        } else {
            // Switching from a resource image to a private one counts as a change even for the
            // same bitmap. A null image clears both sources, and resize() then keeps the old size.
            if ((mImage != inImage) || (mImageRDB != null)) {
                // set the image, and clear the rdb...
                mImage = inImage;
                mImageRDB = null;
                resize();
            }
        }
    }

    public void setAlpha(int alpha) {
        mAlpha = alpha;
    }


    // if we have an RDB set, look the image up there, falling back to the system bitmaps
    public Bitmap getImage() {
        if (mImage != null)
            return mImage;
        if (mImageRDB != null) {
            // Falls back to the system bitmap with the same id when the database has none.
            Bitmap b = mImageRDB.getBitmap(mImageID);
            if (b == null)
                b = ResourceDatabase.getSysBitmap(mImageID);
            return b;
        }

        return null;
    }


    /**
      Paints itself.

      @param pen The Pen to paint with
      @see View
    */
    public void paint(Pen pen)
    {
        if (mHasFrame || mMargin > 0) {
            // paint the background if we have any accessory things...
            super.paint(pen);
        }
        Bitmap b = getImage();
        if (b != null) {
            int frameThickness = mHasFrame ? FRAME_THICKNESS : 0;
            int inset = mMargin + frameThickness;
            int areaWidth = getWidth() - 2 * inset;
            int areaHeight = getHeight() - 2 * inset;
            if (mAutoScale)
                b = scaledToFit(b, areaWidth, areaHeight);
            int x = inset + alignedOffset(areaWidth - b.getWidth(), mAlignment, ALIGN_LEFT, ALIGN_RIGHT,
                    ALIGN_TOP_LEFT, ALIGN_BOTTOM_LEFT, ALIGN_TOP_RIGHT, ALIGN_BOTTOM_RIGHT);
            int y = inset + alignedOffset(areaHeight - b.getHeight(), mAlignment, ALIGN_TOP, ALIGN_BOTTOM,
                    ALIGN_TOP_LEFT, ALIGN_TOP_RIGHT, ALIGN_BOTTOM_LEFT, ALIGN_BOTTOM_RIGHT);
            // 255 means opaque and uses the plain draw call.
            if (mAlpha == 255)
                pen.drawBitmap(x, y, b);
            else
                pen.drawBitmap(x, y, b, mAlpha);
        }

        if (mHasFrame) {
            Rect bounds = getBounds();
            Style.drawRoundedBox (pen,
                                  mStyle,
                                  bounds.left,
                                  bounds.top,
                                  bounds.right,
                                  bounds.bottom,
                                  isEnabled(),
                                  isFocused(),
                                  5,
                                  true,
                                  false);
            // bounds is handed back to RectCache here and must not be used after this.
            RectCache.release(bounds);
        }
    }

    /**
     * The offset along one axis of an image that leaves slack pixels free: 0 for the
     * alignments toward the start, slack for those toward the end, half of it otherwise.
     */
    private static int alignedOffset(int slack, int alignment, int start, int end,
                                     int start2, int start3, int end2, int end3) {
        if (alignment == start || alignment == start2 || alignment == start3)
            return 0;
        if (alignment == end || alignment == end2 || alignment == end3)
            return slack;
        return slack / 2;
    }

    /** The image scaled to fill the area, keeping its shape if asked; the result is cached. */
    private final Bitmap scaledToFit(Bitmap b, int areaWidth, int areaHeight) {
        int w = Math.max(1, areaWidth);
        int h = Math.max(1, areaHeight);
        if (mPreserveAspectRatio) {
            // Scale by the smaller of the two ratios, so the whole image fits.
            if ((long) b.getWidth() * h > (long) b.getHeight() * w)
                h = Math.max(1, (int) ((long) b.getHeight() * w / b.getWidth()));
            else
                w = Math.max(1, (int) ((long) b.getWidth() * h / b.getHeight()));
        }
        if (w == b.getWidth() && h == b.getHeight())
            return b;
        if (mScaledFrom != b || mScaled.getWidth() != w || mScaled.getHeight() != h) {
            mScaled = b.scaleTo(w, h);
            mScaledFrom = b;
        }
        return mScaled;
    }

    /**
     * Where the image sits when the view is larger than it: one of the ALIGN_ constants.
     * The default is ALIGN_TOP_LEFT.
     */
    public void setAlignment(int alignment) {
        mAlignment = alignment;
        invalidate();
    }

    /**
     * With scale set, the image is scaled to fill the view instead of the view taking the
     * image's size; preserveAspectRatio keeps the image's shape.
     */
    public void setAutoScale(boolean scale, boolean preserveAspectRatio) {
        mAutoScale = scale;
        mPreserveAspectRatio = preserveAspectRatio;
        invalidate();
    }

    private final void resize () {
        Bitmap b = getImage();
        // A scaling view keeps the size it was given.
        if (b == null || mAutoScale) return;

        int frameThickness = mHasFrame ? FRAME_THICKNESS : 0;
        // Worked example: a 20x10 image with margin 3 and a frame becomes 30x20 (20+6+4 by
        // 10+6+4).
        setSize (b.getWidth() + 2*mMargin + 2*frameThickness, b.getHeight() + 2*mMargin + 2 * frameThickness);
    }


    /** mutator for the margin */
    public void setMargin(int margin) {
        mMargin = margin;
        resize();
    }

    /** mutator for the frame flag */
    public void setHasFrame(boolean hasFrame) {
        mHasFrame = hasFrame;
        resize();
    }


    private final void initAlpha () {
        mAlpha = 255;
    }

    /**
      Creates an ImageView with no image.
    */
    public ImageView()
    {
        this(null);
    }


    /**
      Creates an ImageView containing a bitmap.

      @param inImage The bitmap to use as an image
    */
    public ImageView(Bitmap inImage)
    {
        super(0, 0, 0, 0);
        // set alpha only during the ctor.
        initAlpha ();

        setImage(inImage);
        setAcceptFocus(false);
    }
}
