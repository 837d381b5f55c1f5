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
            // 255 means opaque and uses the plain draw call.
            if (mAlpha == 255)
                pen.drawBitmap(mMargin+frameThickness,mMargin+frameThickness, b);
            else
                pen.drawBitmap(mMargin+frameThickness,mMargin+frameThickness, b, mAlpha);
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

    private final void resize () {
        Bitmap b = getImage();
        if (b == null) return;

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
