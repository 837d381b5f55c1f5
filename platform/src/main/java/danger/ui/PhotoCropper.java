/*
 * Shows a photo full-screen and lets the user mark a region of it, then returns the cropped bitmap
 * through a caller-supplied event. The static factories fetch the screen from system resources and
 * call initialize, which allocates window-sized canvas and mask bitmaps and starts a background
 * thread. run() then decodes the image, fits it into the window as mFrameRect and places a default
 * mCropRect inside it. Key and wheel handlers move or resize mCropRect, or change which handle is
 * active, and paint darkens everything outside it. Confirming scales mCropRect to image pixels and
 * sends the crop through the OK event; cancelling or failing sends the cancel event instead.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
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
 * Implements Runnable so that the window itself is the body of its decoder thread. Both mFrameRect
 * and mCropRect are in window coordinates until doCropAndHide rescales mCropRect.
 */
public class PhotoCropper extends ScreenWindow
                          implements Runnable
{
    /**
     * Crop shapes. Rectangle mode resizes one handle at a time; square and circular modes resize
     * evenly on all sides and differ only in the mask shape and in the final crop.
     */
    public final static int RECTANGLE_CROP_MODE                    = 0;
    public final static int SQUARE_CROP_MODE                       = 1;
    public final static int CIRCULAR_CROP_MODE                     = 2;

    public final static int DEFAULT_CROP_MODE                      = RECTANGLE_CROP_MODE;
    
    /**
     * Handles are numbered row by row on a 3x3 grid, so index % 3 gives the column and each step
     * of 3 is one row. panCropMask depends on this numbering to move between handles.
     */
    public final static int TOP_LEFT_CORNER                        = 0;
    public final static int TOP_MIDDLE                             = 1;
    public final static int TOP_RIGHT_CORNER                       = 2;
    public final static int MIDDLE_LEFT                            = 3;
    public final static int MIDDLE                                 = 4;
    public final static int MIDDLE_RIGHT                           = 5;
    public final static int BOTTOM_LEFT                            = 6;
    public final static int BOTTOM_MIDDLE                          = 7;
    public final static int BOTTOM_RIGHT                           = 8;
    
    public final static int DEFAULT_CORNER                         = BOTTOM_RIGHT;

    /**
     * The starting crop area is this many pixels square, centered in the fitted image, since run()
     * insets a zero-size rect by half of it on every side.
     */
    private final static int kDefaultCropSize            = 100;
    private final static int kDefaultMinimumCropSize     = 16;
    private final static int kDefaultMaximumCropSize     = Integer.MAX_VALUE;
    
    /**
     * Passed to the help-text Timer as its interval. The ID comes back as the timer event's data,
     * which is how receiveEvent recognises this timer.
     */
    private final static int kAutoHideHelpTextTimeout    = 10000;
    private final static int kAutoHideHelpTextTimerID    = 100;

    /**
     * Builds the cropper from an in-memory bitmap and shows it; decoding has already started by
     * the time show() runs.
     */
    public static PhotoCropper createAndShow(Bitmap vBitmap,
                                             Event vOKEvent,
                                             Event vCancelEvent)
    {
        PhotoCropper vReturnValue  = PhotoCropper.create(vBitmap, null, vOKEvent, vCancelEvent);
        
        if (vReturnValue != null)
        {
            vReturnValue.show();
        }
        
        return (vReturnValue);
    }

    /**
     * Same as the bitmap variant, except the image is decoded on the loader thread from the
     * record's raw bitmap data.
     */
    public static PhotoCropper createAndShow(PhotoRecord vRecord,
                                             Event vOKEvent,
                                             Event vCancelEvent)
    {
        PhotoCropper vReturnValue  = PhotoCropper.create(null, vRecord, vOKEvent, vCancelEvent);
        
        if (vReturnValue != null)
        {
            vReturnValue.show();
        }
        
        return (vReturnValue);
    }

    /**
     * Builds without showing; the caller must call show() itself. The loader thread is already
     * running when this returns.
     */
    public static PhotoCropper create(Bitmap vBitmap,
                                      Event vOKEvent,
                                      Event vCancelEvent)
    {
        return (PhotoCropper.create(vBitmap, null, vOKEvent, vCancelEvent));
    }

    public static PhotoCropper create(PhotoRecord vRecord,
                                      Event vOKEvent,
                                      Event vCancelEvent)
    {
        return (PhotoCropper.create(null, vRecord, vOKEvent, vCancelEvent));
    }

    /**
     * Needs a bitmap or a record, and an OK event; it throws NullPointerException otherwise. The
     * cancel event may be null, because the trigger helpers ignore a null event.
     */
    private static final PhotoCropper create(Bitmap vBitmap,
                                             PhotoRecord vRecord,
                                             Event vOKEvent,
                                             Event vCancelEvent)
    {
        if (   (vBitmap == null)
            && (vRecord == null))
        {
            throw new NullPointerException("PhotoCropper: no image data specified");
        }
        
        if (vOKEvent == null)
        {
            throw new NullPointerException("PhotoCropper: null OK event");
        }
        
        PhotoCropper vReturnValue  = (PhotoCropper)ResourceDatabase.getSystemResources().getScreen(ResourceIDs.PHOTOCROPPER_SCREEN, null);
        
        vReturnValue.initialize(vBitmap, vRecord, vOKEvent, vCancelEvent);
        
        return (vReturnValue);
    }

    /**
     * Order matters: the source fields and mTempRect must be set before the thread starts, since
     * run() reads mOriginalBitmap and mRecord and writes through mTempRect.
     */
    private final void initialize(Bitmap vBitmap,
                                  PhotoRecord vRecord,
                                  Event vOKEvent,
                                  Event vCancelEvent)
    {
        mOriginalBitmap             = vBitmap;
        mRecord                     = vRecord;
        mOKEvent                    = vOKEvent;
        mCancelEvent                = vCancelEvent;
        
        int vWidth                  = getWidth ();
        int vHeight                 = getHeight();
        
        // Paint composites the dimmed image into this window-sized bitmap, then copies it to the
        // window in one draw.
        mCanvasBitmap               = new Bitmap(vWidth, vHeight);
        mCanvasPen                  = mCanvasBitmap.createPen();
       
        mMaskBitmap                 = Bitmap.createOptimalBitmap(null,
                                                                 vWidth,
                                                                 vHeight,
                                                                 ColorSpace.RGB16_BGR,
                                                                 0,
                                                                 0);
        
        // paint fills the crop area of the mask with color 0, so the crop area matches this
        // transparent color and is not darkened by the blend.
        mMaskBitmap.setTransparentColor(0);
        
        mMaskPen                    = mMaskBitmap.createPen();

        // Starting state: rectangle mode, bottom-right handle active, and no crop side allowed
        // under 16 pixels.
        setCroppingMode(RECTANGLE_CROP_MODE);

        setRectModeActiveSquare(DEFAULT_CORNER);

        setMinimumCroppingSize(kDefaultMinimumCropSize,
                               kDefaultMinimumCropSize);
        
        setMaximumCroppingSize(kDefaultMaximumCropSize,
                               kDefaultMaximumCropSize);
        
        // Scratch rectangle that drawControl, adjustCropDimensions, panCropMask and run() all
        // reuse, so none of them may keep it across a call to another.
        mTempRect                   = new Rect();

        // the image is decoded in the background; run() finishes the setup
        mLoadingThread              = new Thread(this, "PhotoCropper Decoder");

        mLoadingThread.start();
    }

    /**
     * Not range-checked. A value outside 0..8 draws no handle, and in rectangle mode it makes
     * resizing leave the rect as it is.
     */
    public void setRectModeActiveSquare(int vSquare)
    {
        mRectModeActiveSquare = vSquare;
    }

    public int getRectModeActiveSquare()
    {
        return (mRectModeActiveSquare);
    }

    /**
     * Neither validates nor repaints, so callers must invalidate themselves, as eventRawKeyDown
     * does. paint and crop fall back to no mask shape or a plain rectangle for an unknown mode.
     */
    public void setCroppingMode(int vMode)
    {
        mCroppingMode = vMode;
    }

    public int getCroppingMode()
    {
        return (mCroppingMode);
    }

    /**
     * Pixel step for one wheel page; getPagingDelta multiplies it, so a page moves the crop area
     * 1*8 = 8 pixels.
     */
    private final int getPanDelta()
    {
        int vReturnValue               = 1;
        
        return (vReturnValue);
    }

    /**
     * Multiplier applied to wheel paging, and to navigation steps while the menu key is held.
     */
    private final int getPagingDelta()
    {
        int vReturnValue  = 8;
        
        return (vReturnValue);
    }

    /**
     * Enforced by adjustCropDimensions: any resize that would make a side smaller than these is
     * refused.
     */
    private final void setMinimumCroppingSize(int vWidth,
                                              int vHeight)
    {
        mMinCropWidth  = vWidth;
        mMinCropHeight = vHeight;
    }

    private final void setMaximumCroppingSize(int vWidth,
                                              int vHeight)
    {
        mMaxCropWidth  = vWidth;
        mMaxCropHeight = vHeight;
    }

    private final int getMinimumCroppingWidth()
    {
        return (mMinCropWidth);
    }

    private final int getMinimumCroppingHeight()
    {
        return (mMinCropHeight);
    }

    private final int getMaximumCroppingWidth()
    {
        return (mMaxCropWidth);
    }

    private final int getMaximumCroppingHeight()
    {
        return (mMaxCropHeight);
    }

    /**
     * Handles the resource crop/cancel events and the help-text timer; everything else, including
     * other timers, goes to the superclass.
     */
    public boolean receiveEvent(Event vEvent)
    {
        switch (vEvent.type)
        {
            // Breaks out of the switch to reach the crop-and-hide call after it. That call is
            // reached only from this case.
            case ResourceEvents.EVENT_PHOTOCROPPER_CROP:

                break;
            
            case ResourceEvents.EVENT_PHOTOCROPPER_CANCEL:
                
                {
                    doCancelAndHide(null);

                    return (true);
                }

            case EventType.EVENT_TIMER:
            
                // the auto-hide timer for the help text has fired
                if (vEvent.data == kAutoHideHelpTextTimerID)
                {
                    hideHelpText();
                    
                    return (true);
                }
                
                return (super.receiveEvent(vEvent));

            default:
                
                return (super.receiveEvent(vEvent));
        }
        
        doCropAndHide();

        return (true);
    }

    /**
     * Called by every edit and by the confirm path, so the help text disappears at the first
     * interaction. It repaints only when the text was actually showing.
     */
    private final void hideHelpText()
    {
        if (mAutoHideHelpTextTimer != null)
        {
            mAutoHideHelpTextTimer.stop();

            mAutoHideHelpTextTimer  = null;
        }
        
        if (mShowHelpText == true)
        {
            mShowHelpText  = false;
            
            invalidate();
        }
    }

    /**
     * Converts the source to the screen color space if needed and copies out vRect. In circular
     * mode it also makes everything outside the inscribed ellipse transparent. A null bitmap
     * returns null.
     */
    public static Bitmap crop(Bitmap vBitmap, Rect vRect, int vCroppingMode)
    {
        if (vBitmap == null)
        {
            return (null);
        }
        
        Bitmap vOriginalBitmap  = vBitmap;
        
        if (vOriginalBitmap.getColorSpace() != Screen.getColorSpace())
        {
            vOriginalBitmap  = Bitmap.convertToScreenColorSpace(vOriginalBitmap, true);
        }
        
        // The copy starts at vRect's top-left, which is why the mask below is drawn relative to
        // the origin.
        vOriginalBitmap         = Bitmap.copy(vOriginalBitmap, vRect);
        
        if (vCroppingMode == CIRCULAR_CROP_MODE)
        {
            // Taken before vRect is moved below; the result bitmap and the filled areas use this
            // size.
            int vWidth             = (vRect.right - vRect.left);
            int vHeight            = (vRect.bottom - vRect.top);
            int vAlphaColor        = vOriginalBitmap.getTransparentColorRGB();
            int vAlphaFillColor    = 0;
            
            if (vAlphaColor == -1)
            {
                // no transparent color yet: reserve pure green and move existing pure green pixels off it
                vAlphaColor          = Color.GREEN;
                int vSubstituteColor = 65024;
             
                vOriginalBitmap.replaceColor(vAlphaColor, vSubstituteColor);
            }
            
            // The result is marked transparent at vAlphaColor, so any pixel left in that color
            // shows through when the bitmap is drawn.
            Bitmap vReturnValue = new Bitmap(null,
                                             vWidth,
                                             vHeight,
                                             Screen.getColorSpace(),
                                             vAlphaColor);
            
            vReturnValue.setTransparentColorRGB(vAlphaColor);
            
            // The mask's own transparent color is vAlphaFillColor (0), so the oval drawn in that
            // color later is the see-through part of the mask.
            Bitmap vMaskBitmap      = new Bitmap(null,
                                                 vOriginalBitmap.getWidth(),
                                                 vOriginalBitmap.getHeight(),
                                                 Screen.getColorSpace(),
                                                 vAlphaFillColor);
            
            vMaskBitmap.setTransparentColorRGB(vAlphaFillColor);

            Pen vMaskPen        = vMaskBitmap.createPen();

            vMaskPen.setColor(vAlphaColor);
            vMaskPen.fillRect(0,0, vWidth, vHeight);
            // Moves the caller's Rect to the origin, so the caller's rectangle is changed by a
            // circular crop. The oval fills the whole copy and is an ellipse when the rect is not
            // square.
            vRect.setPosition(0,0);
            vMaskPen.setColor(vAlphaFillColor);
            vMaskPen.fillOval(vRect);
            
            Pen vReturnValuePen = vReturnValue.createPen();
            
            // The result starts fully in the transparent color. The image is drawn through the
            // mask at full weight, so only inside the oval, where the mask is transparent, do
            // image pixels replace it.
            vReturnValuePen.setColor(vAlphaColor);
            vReturnValuePen.fillRect(0,0, vWidth, vHeight);
            vReturnValuePen.drawBitmap(0,
                                       0,
                                       vOriginalBitmap,
                                       0,
                                       vMaskBitmap,
                                       255);
 
            vOriginalBitmap     = vReturnValue;
        }

        return (vOriginalBitmap);
    }

    /**
     * Scales the on-screen crop area into full-image pixels, crops, and sends the result with the
     * OK event. Any exception on the way is logged and sent with the cancel event instead, and the
     * window hides either way.
     */
    private final void doCropAndHide()
    {
        hideHelpText();

        try
        {
            int vBitmapWidth   = mDecodedFullSizedBitmap.getWidth();
            int vBitmapHeight  = mDecodedFullSizedBitmap.getHeight();
            int vFrameWidth    = (mFrameRect.right - mFrameRect.left);
            int vFrameHeight   = (mFrameRect.bottom - mFrameRect.top);
            
            // Frame-to-image scale per axis. For a 1600x1200 image shown in a 213x160 frame, these
            // come to about 7.51 and 7.5.
            double vWidthMulti  = ((double)vBitmapWidth/(double)vFrameWidth);
            double vHeightMulti = ((double)vBitmapHeight/(double)vFrameHeight);
            
            // map the on-screen crop rectangle back onto the full-sized image
            mCropRect.translate(-mFrameRect.left, -mFrameRect.top);
         
            // The int casts truncate. Continuing the example, the starting crop area
            // (56,30)-(156,130), relative to the frame, becomes left 420, right 1171, top 225 and
            // bottom 975 in image pixels.
            mCropRect.left      = (int)(mCropRect.left*vWidthMulti);
            mCropRect.right     = (int)(mCropRect.right*vWidthMulti);
            mCropRect.top       = (int)(mCropRect.top*vHeightMulti);
            mCropRect.bottom    = (int)(mCropRect.bottom*vHeightMulti);
            
            // Drops the preview buffers and pens before crop() allocates its copies. After this
            // paint no longer draws the image.
            mDecodedScreenSizedBitmap   = null;
         
            mCanvasBitmap               = null;
            mMaskBitmap                 = null;
         
            mCanvasPen                  = null;
            mMaskPen                    = null;
            
            Bitmap vResult      = PhotoCropper.crop(mDecodedFullSizedBitmap,
                                                    mCropRect,
                                                    getCroppingMode());
         
            // The result bitmap goes out as the event argument; the window keeps no reference to
            // it or to the source.
            mDecodedFullSizedBitmap     = null;
         
            PhotoCropper.triggerEventWithArg(mOKEvent, vResult);
        }
        
        catch (Exception vException)
        {
            DEBUG.p("PhotoCropper EXCEPTION:  "+vException);
            
            PhotoCropper.triggerEventWithArg(mCancelEvent, vException);
        }

        finally
        {
            hide();
        }
    }

    /**
     * With an exception, the cancel event carries it as its argument; otherwise a copy of the
     * cancel event is sent unchanged. Either way the window hides.
     */
    private final void doCancelAndHide(Exception vException)
    {
        if (vException != null)
        {
            PhotoCropper.triggerEventWithArg(mCancelEvent, vException);
        }
        
        else
        {
            PhotoCropper.triggerEvent(mCancelEvent);
        }
        
        hide();
    }

    /**
     * Release of Cancel cancels, and release of Done, Back or the wheel button confirms. Page-up
     * is handled on release, while page-down is handled in eventWidgetDown on press.
     */
    public boolean eventWidgetUp(int vWidgetID, Event vEvent)
    {
        boolean vAltKeyDown    = ((vEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0);
        
        switch (vWidgetID)
        {
            case EventType.DEVICE_BUTTON_CANCEL:
                
                {
                    doCancelAndHide(null);

                    return (true);
                }

            case EventType.DEVICE_BUTTON_DONE:
            case EventType.DEVICE_BUTTON_BACK:
            case EventType.DEVICE_WHEEL_BUTTON:

                {
                    doCropAndHide();

                    return (true);
                }

            // Paging passes true so the whole crop area moves even in rectangle mode: up by 8
            // pixels, or left by 8 pixels with Alt held.
            case EventType.DEVICE_WHEEL_PAGE_UP:
            
                {
                    int vPagingMultiplier = this.getPagingDelta();

                    if (vAltKeyDown == true)
                    {
                        panCropMask(-this.getPanDelta()*vPagingMultiplier, 0,    true);
                    }

                    else
                    {
                        panCropMask(0, -this.getPanDelta()*vPagingMultiplier,    true);
                    }
                    
                    return (true);
                }
                
            default:
                
                return (super.eventWidgetUp(vWidgetID, vEvent));
        }
    }
    
    /**
     * Navigation moves the crop area (or the active handle in rectangle mode) by the event's
     * counts. The arrow keys resize by one pixel, with the menu key scaling navigation only.
     */
    public boolean eventWidgetDown(int vWidgetID, Event vEvent)
    {
        boolean vAltKeyDown    = ((vEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0);
        boolean vMenuKeyDown   = ((vEvent.modifiers & EventType.EVENT_MODIFIER_MENU_BUTTON) != 0);
        int     vAdjustment    = 1;

        if (vMenuKeyDown == true)
        {
            vAdjustment        = getPagingDelta();
        }

        int     vMode          = getCroppingMode();
        
        switch (vWidgetID)
        {
            case EventType.DEVICE_NAVIGATION:
                
                // The third argument is false, so in rectangle mode these counts pick a
                // neighbouring handle instead of moving pixels. With the menu key, a step of 8
                // falls outside the grid and only plays the limit sound.
                panCropMask(vEvent.getHorizontalCount()*vAdjustment, vEvent.getVerticalCount()*vAdjustment, false);

                return (true);

            case EventType.DEVICE_ARROW_DOWN_RIGHT:
                
                adjustCropDimensions(1, 1);
                
                return (true);

            case EventType.DEVICE_ARROW_UP_RIGHT:
                
                adjustCropDimensions(1, -1);
                
                return (true);

            // In rectangle mode the diagonal moves the active handle left and down. Elsewhere
            // (1,0) shrinks the area by one pixel per side, as traced in adjustCropDimensions.
            case EventType.DEVICE_ARROW_DOWN_LEFT:
                
                if (vMode == RECTANGLE_CROP_MODE)
                {
                    adjustCropDimensions(-1, 1);
                }
                
                else
                {
                    adjustCropDimensions(1, 0);
                }
                
                return (true);

            // In square and circular modes, (-1,0) grows the area by one pixel on each side.
            case EventType.DEVICE_ARROW_UP_LEFT:

                if (vMode == RECTANGLE_CROP_MODE)
                {
                    adjustCropDimensions(-1, -1);
                }

                else
                {
                    adjustCropDimensions(-1, 0);
                }
                
                return (true);

            // Mirror of page-up in eventWidgetUp, but on press: down 8 pixels, or right 8 pixels
            // with Alt held.
            case EventType.DEVICE_WHEEL_PAGE_DOWN:
                                
                {
                    int vPagingMultiplier = getPagingDelta();

                    if (vAltKeyDown == true)
                    {
                        panCropMask(this.getPanDelta()*vPagingMultiplier, 0, true);
                    }

                    else
                    {
                        panCropMask(0, this.getPanDelta()*vPagingMultiplier, true);
                    }

                    return (true);
                }

            case EventType.DEVICE_ARROW_DOWN:

                adjustCropDimensions(0, 1);
                
                return (true);

            case EventType.DEVICE_ARROW_RIGHT:

                adjustCropDimensions(1, 0);
                
                return (true);
                
            case EventType.DEVICE_ARROW_UP:
                
                adjustCropDimensions(0, -1);
                
                return (true);

            case EventType.DEVICE_ARROW_LEFT:

                adjustCropDimensions(-1, 0);
                
                return (true);
                
            default:
                
                return (super.eventWidgetDown(vWidgetID, vEvent));
        }
    }

    /**
     * The mode shortcut exists only when Config.INTERNAL() returns true; any key not handled here
     * goes to the superclass.
     */
    public final boolean eventRawKeyDown(int vKeyCode, Event vEvent)
    {
        boolean vWasHandled    = false;

        if (Config.INTERNAL() == true)
        {
            switch (vKeyCode)
            {
                case 'F':
                    
                    {
                        // Alt+F cycles through the cropping modes
                        if ((vEvent.modifiers & EventType.EVENT_MODIFIER_ALT) != 0)
                        {
                            vWasHandled = true;
                            
                            int vMode   = getCroppingMode();
     
                            // Cycles rectangle to circle to square and back to rectangle. Only the
                            // mode changes; the crop area keeps its current shape, so a non-square
                            // rectangle stays non-square in square mode.
                            switch (vMode)
                            {
                                case RECTANGLE_CROP_MODE:
                                    
                                    setCroppingMode(CIRCULAR_CROP_MODE);
                                    break;
                                    
                                case SQUARE_CROP_MODE:
                                    
                                    setCroppingMode (RECTANGLE_CROP_MODE);
                                    break;
                                    
                                case CIRCULAR_CROP_MODE:
                                    
                                    setCroppingMode(SQUARE_CROP_MODE);
                                    break;
                             
                            }
     
                            invalidate();
                        }
                            
                        break;
                    }
            }
        }
        
        if (vWasHandled == false)
        {
            vWasHandled = super.eventRawKeyDown(vKeyCode, vEvent);
        }
        
        return (vWasHandled);
    }

    /**
     * Draws nothing of its own until initialize has made the canvas. The mask is rebuilt on every
     * paint from the current mode and mCropRect, and handles and help text are drawn straight onto
     * the window above the composited image.
     */
    public void paint(Pen vWindowPen)
    {
        if (mCanvasBitmap != null)
        {
            vWindowPen.push();

            Pen         vCanvasPen     = mCanvasBitmap.createPen();
        
            vCanvasPen.setSize(1,1);
            vCanvasPen.setColor(0);
            vCanvasPen.fillRect(getBounds());

            if (mDecodedScreenSizedBitmap != null)
            {
                Pen     vMaskPen       = mMaskBitmap.createPen();

                // Outside the crop area the mask is a dark grey; inside it is filled with color 0,
                // the mask's transparent color.
                vMaskPen.setColor(16,16,16);
                vMaskPen.fillRect(getBounds());
                vMaskPen.setColor(0);

                int     vMode          = getCroppingMode();

                switch (vMode)
                {
                    case RECTANGLE_CROP_MODE:
                    case SQUARE_CROP_MODE:
                        
                        vMaskPen.fillRect(mCropRect);
                        break;
                        
                    case CIRCULAR_CROP_MODE:
                        
                        vMaskPen.fillOval(mCropRect);
                        break;
                }
            
                // The preview bitmap is built at window size in run(), so these offsets come out 0
                // unless the window size has changed since.
                int     vTempBitmapWidth    = mDecodedScreenSizedBitmap.getWidth();
                int     vTempBitmapHeight   = mDecodedScreenSizedBitmap.getHeight();
                int     vActualWidth        = Math.min(getWidth(),  vTempBitmapWidth);
                int     vActualHeight       = Math.min(getHeight(), vTempBitmapHeight);
                int     vLeftDelta          = ((getWidth()-vActualWidth)/2);
                int     vTopDelta           = ((getHeight()-vActualHeight)/2);
                // The image gets weight 255-223 = 32 against 223 for the mask, so outside the crop
                // area only a faint image remains.
                int     vMaskWeight         = 223;
        
                // darken everything outside the crop area by blending in the mask
                vCanvasPen.drawBitmap(vLeftDelta,
                                      vTopDelta,
                                      mDecodedScreenSizedBitmap,
                                      255-vMaskWeight,
                                      mMaskBitmap,
                                      vMaskWeight);
            
                vWindowPen.drawBitmap(0,
                                      0,
                                      mCanvasBitmap,
                                      getBounds());
                
                // Rectangle mode shows a square handle only at the active position. Square and
                // circular modes show a round handle at the center, plus four arrowheads just
                // inside the edges.
                switch (vMode)
                {
                    case RECTANGLE_CROP_MODE:

                        {
                            int     vActiveSquare  = getRectModeActiveSquare();
                            
                            switch (vActiveSquare)
                            {
                                case TOP_LEFT_CORNER:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.left,
                                                mCropRect.top);
                                    break;
                                    
                                case TOP_MIDDLE:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                (mCropRect.left+mCropRect.right)/2,
                                                mCropRect.top);
                                    break;
                                    
                                case TOP_RIGHT_CORNER:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.right,
                                                mCropRect.top);
                                    break;

                                case MIDDLE_LEFT:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.left,
                                                (mCropRect.top+mCropRect.bottom)/2);
                                    break;
                                    
                                case MIDDLE:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                (mCropRect.left+mCropRect.right)/2,
                                                (mCropRect.top+mCropRect.bottom)/2);
                                    break;
                                    
                                case MIDDLE_RIGHT:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.right,
                                                (mCropRect.top+mCropRect.bottom)/2);
                                    break;
                                    
                                case BOTTOM_LEFT:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.left,
                                                mCropRect.bottom);
                                    break;
                                    
                                case BOTTOM_MIDDLE:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                (mCropRect.left+mCropRect.right)/2,
                                                mCropRect.bottom);
                                    break;
                                    
                                case BOTTOM_RIGHT:
                                    
                                    drawControl(vWindowPen,
                                                false,
                                                mCropRect.right,
                                                mCropRect.bottom);
                                    break;
                            }

                            break;
                        }

                    case SQUARE_CROP_MODE:
                    case CIRCULAR_CROP_MODE:

                        {
                            int   vMiddleX  = (mCropRect.left+mCropRect.right)/2;
                            int   vMiddleY  = (mCropRect.top+mCropRect.bottom)/2;

                            drawControl(vWindowPen, true, vMiddleX, vMiddleY);
        
                            vWindowPen.fillTriangle(mCropRect.left+1,  vMiddleY,
                                                    mCropRect.left+4,  vMiddleY-3,
                                                    mCropRect.left+4,  vMiddleY+3);
        
                            vWindowPen.fillTriangle(mCropRect.right-1, vMiddleY,
                                                    mCropRect.right-4, vMiddleY-3,
                                                    mCropRect.right-4, vMiddleY+3);
        
                            vWindowPen.fillTriangle(vMiddleX,mCropRect.top+1,
                                                    vMiddleX-3,mCropRect.top+4,
                                                    vMiddleX+3,mCropRect.top+4);
        
                            vWindowPen.fillTriangle(vMiddleX,mCropRect.bottom-1,
                                                    vMiddleX-3,mCropRect.bottom-4,
                                                    vMiddleX+3,mCropRect.bottom-4);
                            break;
                        }
                }

                if (mShowHelpText == true)
                {
                    Font     vFont         = Font.findOutlineSystemFont();

                    vWindowPen.setFont(vFont);

                    // Rectangle mode shares the square-mode help text.
                    String   vInstructions = ((vMode == CIRCULAR_CROP_MODE) ? kCircleHelpText : kSquareHelpText);

                    int      vBottom       = (getHeight()-2);
                    int      vWidth        = getWidth();
                    // Lines are broken to the window width minus 2 and collected first, because
                    // they are drawn from the last line upward.
                    LineBreaker vLB         = new LineBreaker(vInstructions, vFont, vWidth-2);
                    int      vNext;
                    Vector   vLines        = new Vector();

                    for (int vI = 0; vI < vInstructions.length(); vI = vNext)
                    {
                        vNext              = vLB.nextLineBreak(vI);

                        char[]   vTemp     = new char[vNext-vI];

                        StringUtils.getChars(vInstructions, vI, vNext, vTemp, 0);

                        vLines.addElement(new String(vTemp));
                    }

                    // Each line is centered. The baseline sits a descent above the running bottom,
                    // which starts 2 pixels above the window's bottom edge, then moves up by the
                    // ascent for the line before it.
                    for (int vJ = vLines.size()-1; vJ >= 0; vJ--)
                    {
                        String   vTempString = (String)vLines.elementAt(vJ);
                        int      vLeft       = ((vWidth-CharacterSpan.Series.getWidth(vFont, vTempString))/2);

                        vBottom = (vBottom-vFont.getDescent());

                        CharacterSpan.Series.drawText(vWindowPen, vLeft, vBottom, vTempString);

                        vBottom = (vBottom-vFont.getAscent());
                    }
                }
            }

            else if (mLoadingThread == null)
            {
                // Decoding has finished without producing a preview, so the window closes itself.
                hide();
            }

            vWindowPen.pop();
        }
        
        paintChildren(vWindowPen);
    }

    /**
     * Draws a handle reaching 3 pixels out from the point on every side: black, with white inset
     * by one pixel to leave a black border. A selected handle is round; otherwise it is square.
     */
    private final void drawControl(Pen   vWindowPen,
                                   boolean vIsSelected,
                                   int vPositionX,
                                   int vPositionY)
    {
        vWindowPen.push();

        Rect       vRect  = mTempRect;

        vRect.setTo(vPositionX, vPositionY, vPositionX, vPositionY);
        vRect.inset(-3,-3);

        vWindowPen.setColor(0);

        if (vIsSelected == true)
        {
            vWindowPen.fillOval(vRect);
        }

        else
        {
            vWindowPen.fillRect(vRect);
        }

        vRect.inset(1,1);
        vWindowPen.setColor(Color.WHITE);

        if (vIsSelected == true)
        {
            vWindowPen.fillOval(vRect);
        }

        else
        {
            vWindowPen.fillRect(vRect);
        }

        vWindowPen.pop();
    }

    /**
     * Tries the resize on a copy in mTempRect and keeps it only if both sides stay at or above the
     * minimum and the result lies inside mFrameRect. Otherwise it plays the limit sound and leaves
     * mCropRect alone. It does nothing before the image has loaded.
     */
    private final void adjustCropDimensions(int vDeltaX, int vDeltaY)
    {
        if (mFrameRect == null)
        {
            return;
        }
        
        hideHelpText();
        
        Rect     vRect      = mTempRect;

        vRect.setTo(mCropRect);
        
        int      vMode      = getCroppingMode();
        
        if (vMode == RECTANGLE_CROP_MODE)
        {
            int      vActiveSquare = getRectModeActiveSquare();
            
            // The active handle decides which edges move; the edge handles move one axis only. A
            // left edge pushed past the right one gives a negative width, which the minimum-size
            // check then rejects.
            switch (vActiveSquare)
            {
                case TOP_LEFT_CORNER:
                    vRect.left            += vDeltaX;
                    vRect.top             += vDeltaY;
                    break;
                    
                case TOP_MIDDLE:
                    vRect.top             += vDeltaY;
                    break;
                    
                case TOP_RIGHT_CORNER:
                    vRect.right           += vDeltaX;
                    vRect.top             += vDeltaY;
                    break;
                    
                case MIDDLE_LEFT:
                    vRect.left            += vDeltaX;
                    break;
                    
                // The center handle moves the whole area by the delta instead of resizing it; pan
                // does its own frame check and repaint.
                case MIDDLE:
                    panCropMask(vDeltaX, vDeltaY, true);
                    return;
                    
                case MIDDLE_RIGHT:
                    vRect.right           += vDeltaX;
                    break;
                    
                case BOTTOM_LEFT:
                    vRect.left            += vDeltaX;
                    vRect.bottom          += vDeltaY;
                    break;
                    
                case BOTTOM_MIDDLE:
                    vRect.bottom          += vDeltaY;
                    break;
                    
                case BOTTOM_RIGHT:
                    vRect.right           += vDeltaX;
                    vRect.bottom          += vDeltaY;
                    break;
            }
        }
        
        else
        {
            // square and circle modes grow or shrink evenly on all sides
            if (   (vDeltaX != 0)
                && (vDeltaY != 0))
            {
                // Both components set gives their product, so (1,1) gives 1 and (1,-1) gives -1.
                // One component set gives that component. A positive inset shrinks: a 100x100 area
                // becomes 98x98 for 1 and 102x102 for -1.
                vDeltaX      *= vDeltaY;
                vDeltaY       = vDeltaX;
            }
            
            else
            {
                vDeltaX      += vDeltaY;
                vDeltaY       = vDeltaX;
            }
            
            vRect.inset(vDeltaX, vDeltaY);
        }
        
        if (   (vRect.getWidth() >= getMinimumCroppingWidth())
            && (vRect.getHeight()>= getMinimumCroppingHeight())
            && (mFrameRect.contains(vRect) == true))
        {
            mCropRect.setTo(vRect);
            
            invalidate();
        }
        
        else
        {
            Meta.play(Meta.SCROLL_LIMIT);
        }
    }

    /**
     * Moves the whole crop area when paging or outside rectangle mode, refusing any move that
     * leaves the frame. Otherwise it steps the active handle by one grid cell. Does nothing before
     * the image has loaded.
     */
    private final void panCropMask(int vDeltaX, int vDeltaY, boolean vPaging)
    {
        if (mFrameRect == null)
        {
            return;
        }
        
        hideHelpText();
        
        int     vMode          = getCroppingMode();
        int     vActiveSquare  = getRectModeActiveSquare();

        if (   (vPaging == true)
            || (vMode != RECTANGLE_CROP_MODE))
        {
            Rect       vRect   = mTempRect;

            vRect.setTo(mCropRect);
            vRect.translate(vDeltaX, vDeltaY);

            if (mFrameRect.contains(vRect) == false)
            {
                Meta.play(Meta.SCROLL_LIMIT);
                
                return;
            }
            
            mCropRect.setTo(vRect);
        }
        
        else
        {
            // in rectangle mode, scrolling moves the active handle through the 3x3 grid
            int  vTempActiveSquare   = vActiveSquare;

            if (vDeltaX != 0)
            {
                // Without the column check, a step right from handle 2 (top-right) would give 3
                // and wrap to the middle-left. The check gives column 3, marks it -1, and plays
                // the limit sound.
                int  vTempColumn     = ((vActiveSquare % 3) + vDeltaX);

                vTempActiveSquare    = (((vTempColumn >= 0) && (vTempColumn <= 2)) ? (vTempActiveSquare + vDeltaX) : -1);
            }
            
            else if (vDeltaY != 0)
            {
                // Vertical steps add whole rows: from 7 (bottom-middle), down gives 10, which the
                // range test below rejects. When both deltas are set only the horizontal one is
                // used.
                vTempActiveSquare    += 3*vDeltaY;
            }
            
            if (   (vTempActiveSquare >= TOP_LEFT_CORNER)
                && (vTempActiveSquare <= BOTTOM_RIGHT))
            {
                setRectModeActiveSquare(vTempActiveSquare);
            }
            
            else
            {
                Meta.play(Meta.SCROLL_LIMIT);
            }
        }
     
        invalidate();
    }

    /**
     * Runs on the loader thread. It uses the given bitmap or decodes the record's bytes, then
     * builds the fitted preview. The finally block either shows the help text and starts its
     * timer, or clears every buffer and cancels with the exception. A null decode counts as
     * failure.
     */
    public void run()
    {
        Exception     vException   = null;
        
        try
        {
            mDecodedFullSizedBitmap = mOriginalBitmap;
            
            if (mDecodedFullSizedBitmap == null)
            {
                byte[]      vData  = mRecord.getRawBitmapData();
                
                mDecodedFullSizedBitmap = ((vData != null) ? ImageCodec.decodeImage(vData) : null);
            }
            
            if (mDecodedFullSizedBitmap != null)
            {
                int    vWidth      = getWidth();
                int    vHeight     = getHeight();
                
                int    vBitmapWidth    = mDecodedFullSizedBitmap.getWidth();
                int    vBitmapHeight   = mDecodedFullSizedBitmap.getHeight();
         
                // The frame is the image fitted into the window with its aspect ratio kept, at
                // first anchored at the origin. For a 240x160 window and a 1600x1200 image, the
                // width-first fit gives 240x180. That is too tall, so it refits to about 213x160.
                Rect   vFrameRect      = calculateRect(vWidth, vHeight, vBitmapWidth, vBitmapHeight);
                // The frame is still at the origin here, so half its width and height is its
                // center.
                int    vStartCropX     = ((vFrameRect.right-vFrameRect.left)/2);
                int    vStartCropY     = ((vFrameRect.bottom-vFrameRect.top)/2);
         
                mCropRect              = new Rect(vStartCropX, vStartCropY, vStartCropX, vStartCropY);
                int    vCropDelta      = (kDefaultCropSize/2);
                
                mCropRect.inset(-vCropDelta, -vCropDelta);
         
                // center the scaled image within the window
                int    vLeftDelta      = ((vWidth-vFrameRect.right)/2);
                int    vTopDelta       = ((vHeight-vFrameRect.bottom)/2);
         
                vFrameRect.translate (vLeftDelta, vTopDelta);
                mCropRect.translate (vLeftDelta, vTopDelta);
                
                // A black window-sized bitmap. The image is scaled into the frame area only,
                // leaving black bars where the aspect ratios differ.
                Bitmap      vTempBitmap = new Bitmap(getWidth(), getHeight());
                Pen         vTempPen    = vTempBitmap.createPen();

                vTempPen.setSize(1,1);
                vTempPen.setColor(0);
                vTempPen.fillRect(getBounds());

                vTempPen                = null;

                Rect       vRect        = mTempRect;

                // Source is the whole image, destination the frame, so copyBits gets two
                // rectangles of different sizes.
                vRect.setTo(0, 0, vBitmapWidth, vBitmapHeight);
         
                Bitmap.copyBits(vTempBitmap, vFrameRect, mDecodedFullSizedBitmap, vRect);
         
                // Published last, because adjustCropDimensions and panCropMask treat a null
                // mFrameRect as not ready and ignore input until here.
                mFrameRect                = vFrameRect;

                mDecodedScreenSizedBitmap = vTempBitmap;
            }
        }
        
        catch (Exception vTempException)
        {
            vException          = vTempException;
        }
        
        finally
        {
            // Success needs both bitmaps; an exception after decoding leaves the preview null and
            // takes the failure branch.
            if (   (mDecodedFullSizedBitmap != null)
                && (mDecodedScreenSizedBitmap != null))
            {
                DEBUG.p("PhotoCropper image decode success");
                
                mShowHelpText               = true;
                mAutoHideHelpTextTimer      = new Timer(kAutoHideHelpTextTimeout,
                                                        false,
                                                        this,
                                                        kAutoHideHelpTextTimerID);
                
                mAutoHideHelpTextTimer.start();
                
                invalidate();
            }

            else
            {
                mDecodedFullSizedBitmap     = null;
                mDecodedScreenSizedBitmap   = null;
             
                mCanvasBitmap               = null;
                mMaskBitmap                 = null;
             
                mCanvasPen                  = null;
                mMaskPen                    = null;
             
                if (vException == null)
                {
                    vException             = new NullPointerException("No bitmap");
                }
                
                DEBUG.p("PhotoCropper image decode exception:  "+vException);
             
                doCancelAndHide(vException);
            }
             
            // Cleared on every path. paint treats a null thread together with a missing preview as
            // a finished failure and hides.
            mLoadingThread              = null;
         
            mOriginalBitmap             = null;
            mRecord                     = null;
        }
    }

    /**
     * Fits an image into vMaxWidth x vMaxHeight keeping its aspect ratio, using Fixed arithmetic,
     * and returns it at the origin. Square and wide images try full width first, tall ones full
     * height first, refitting along the other side when the first try overflows. For a 1200x1600
     * image in 240x160 the height goes first: 160 tall gives 120 wide, which fits.
     */
    private static final Rect calculateRect(int vMaxWidth,
                                            int vMaxHeight,
                                            int vOriginalWidth,
                                            int vOriginalHeight)
    {
        Rect       vRect  = new Rect();
        boolean vIsLandscape  = (vOriginalWidth >= vOriginalHeight);

        if (vIsLandscape == true)
        {
            int      vRatio   = Fixed.divide(Fixed.fromInt(vOriginalWidth), Fixed.fromInt(vOriginalHeight));

            vRect.right = vMaxWidth;
            vRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(vRect.right), vRatio));

            if (vRect.bottom > vMaxHeight)
            {
                vRatio = Fixed.divide(Fixed.fromInt(vOriginalHeight), Fixed.fromInt(vOriginalWidth));

                vRect.bottom = vMaxHeight;
                vRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(vRect.bottom), vRatio));
            }
        }

        else
        {
            int   vFixedRatio   = Fixed.divide(Fixed.fromInt(vOriginalHeight), Fixed.fromInt(vOriginalWidth));

            vRect.bottom = vMaxHeight;
            vRect.right = Fixed.toInt(Fixed.divide(Fixed.fromInt(vRect.bottom), vFixedRatio));

            if (vRect.right > vMaxWidth)
            {
                vFixedRatio = Fixed.divide(Fixed.fromInt(vOriginalWidth), Fixed.fromInt(vOriginalHeight));

                vRect.right = vMaxWidth;
                vRect.bottom = Fixed.toInt(Fixed.divide(Fixed.fromInt(vRect.right), vFixedRatio));
            }
        }

        return (vRect);
    }

    /**
     * Sends a new Event built from the template with the argument set on it. A null event or
     * target sends nothing, which is how a missing cancel event is tolerated.
     */
    private static final void triggerEventWithArg (Event vEvent, Object vArgument)
    {
        if (   (vEvent != null)
            && (vEvent.target != null))
        {
            Event vOutEvent = new Event(vEvent);

            vOutEvent.argument = vArgument;
            vOutEvent.target.sendEvent(vOutEvent);
        }
    }

    private static final void triggerEvent(Event vEvent)
    {
        if (   (vEvent != null)
            && (vEvent.target != null))
        {
            Event vOutEvent = new Event(vEvent);

            vOutEvent.target.sendEvent(vOutEvent);
        }
    }

    /**
     * Loaded once when the class initialises, and picked in paint by crop mode.
     */
    private final static String kCircleHelpText       = Strings.get(SystemStrings.CIRCLE_CROPPER_HELP_TEXT);
    private final static String kSquareHelpText       = Strings.get(SystemStrings.SQUARE_CROPPER_HELP_TEXT);

    /**
     * Image source given at creation; run() reads it and clears both fields when it finishes.
     */
    private Bitmap              mOriginalBitmap;
    private PhotoRecord         mRecord;
    private Event               mOKEvent;
    private Event               mCancelEvent;

    /**
     * Full-resolution image used for the final crop. The screen-sized field holds the window-sized
     * letterboxed preview, and a non-null preview means loading succeeded.
     */
    private Bitmap              mDecodedFullSizedBitmap;
    private Bitmap              mDecodedScreenSizedBitmap;
    private Bitmap              mMaskBitmap;
    private Bitmap              mCanvasBitmap;
    
    private Pen                 mCanvasPen;
    private Pen                 mMaskPen;
    
    /**
     * Non-null while the decoder is running; paint reads it to tell still loading from failed.
     */
    private Thread              mLoadingThread;
    
    private int                 mCroppingMode;
    private int                 mRectModeActiveSquare;
    
    /**
     * Where the fitted image sits in the window; null until run() succeeds. mCropRect is always
     * kept inside it by the edit methods, and doCropAndHide rewrites it into image pixels.
     */
    private Rect                mFrameRect;
    private Rect                mCropRect;
    private Rect                mTempRect;
    
    private boolean             mShowHelpText;
    
    private Timer               mAutoHideHelpTextTimer;
    
    private int                 mMinCropWidth;
    private int                 mMinCropHeight;
    private int                 mMaxCropWidth;
    private int                 mMaxCropHeight;
}
