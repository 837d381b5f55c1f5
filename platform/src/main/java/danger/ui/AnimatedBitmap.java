package danger.ui;

import danger.app.Listener;

import java.util.Vector;

/**
* Holds an animated bitmap.  An animated bitmap can consist of a
* single still image, or many frames, each with its own delay.
*
* <P>Use <code>create()</code> to create an
* <code>AnimatedBitmap</code> from a single bitmap or an animated GIF
* image.
* create() takes in <code>createFlags</code> to specify how the 
* data is to be decoded.  By default, the image is decoded in the
* background; use <code>waitForFrame</code> to be notified once a frame
* that has not been decoded yet becomes available.  If
* CREATE_FLAG_PRE_DECODE is passed to create(), the animated bitmap
* is decoded all at once.
*/
public class AnimatedBitmap {

	/** 
	 *  if set, then decode the whole thing right away.
	 *  (generally this takes up more space, and could
	 *  be disastrous for big images).
	 */
	public static final int CREATE_FLAG_PRE_DECODE = 1;

	/** 
	 *  if set, then only two decoded frames are held
	 *  in memory.  others are decoded on demand
	 */
	public static final int CREATE_FLAG_CONSERVE_MEM = 2;



	/** do not dispose or save the current frame */
	public static final int FLAG_DO_NOT_RESTORE = 1;

	/** restore the background before drawing the next frame */
	public static final int FLAG_RESTORE_BACKGROUND = 2;

	/** restore the previous frame before drawing the next frame */
	public static final int FLAG_RESTORE_PREVIOUS = 4;

	/** 
	 * a user click or key press is expected to trigger the next frame,
	 * instead of hardcoded delay in the animation 
	 */
	public static final int FLAG_USER_INPUT_EXPECTED = 8;



	private ConserveMemHelper mConserveMemHelper;
	private DecoderThread mDecoderThread;

	private Point mDimensions;

	/** if we start out resized, we'll need to be able to uncrop */
	private Point mScaledFromDimensions;

	/** 
	 * bits from CREATE_FLAG_PRE_DECODE, CREATE_FLAG_CONSERVE_MEM 
	 */
	private int mCreateFlags;
	private static final int BITMAP_FLAG_USE_NATIVE_COLORS = 1;
	private int mBitmapFlags;

	private byte[] mData;
	private boolean mNumFramesSet;
	private int mNumFrames;
	private int mDecodingFrameNum;

	/* dynamic stuff */
	private boolean mDecoding;
	private boolean mReleaseWhenDoneDecoding;
	private int mWaitEventType;
	private int mWaitFrameNum;
	private Listener mWaitListener;
	private Object mDecodeContext;
	private Vector mFrames;


	/*********** public static methods *****************/

	/**
	 * create an animated bitmap with the given flags.
	 * @param data	data to turn into ab
	 * @param createFlags	CREATE_FLAG_PRE_DECODE, CREATE_FLAG_CONSERVE_MEM, 
	 */
	static public AnimatedBitmap create(byte[] data, int createFlags) {
		AnimatedBitmap ab;
		// A non-GIF image becomes a single still frame with delay 0 and flags 0. doneAddingFrames
		// also sets CREATE_FLAG_PRE_DECODE, so releaseFrames never drops this frame.
		if (!ImageCodec.isGIF(data)) {
			ab = new AnimatedBitmap();
			Bitmap image = ImageCodec.decodeImage(data);
			ab.addFrame(image, 0, 0);
			ab.doneAddingFrames();
			ab.mDimensions = new Point(image.getWidth(), image.getHeight());
		} else if ((createFlags & CREATE_FLAG_PRE_DECODE) != 0) {
			// The pre-decoded result comes back as a whole AnimatedBitmap. Flags are ORed in so
			// any bits it already holds are kept.
			ab = ImageCodec.decodeAnimatedGIF(data);
			ab.setCreateFlags(createFlags);
		} else {
			// starts decoding
			ab = new AnimatedBitmap();
			// mData must be set before startDecoding, because the decoder thread reads it as soon
			// as it runs.
			ab.setData(data);
			ab.startDecoding(createFlags);
		}
		return ab;
	}

	/************ methods ******************/

	private final void setData(byte[] data) {
		mData = data;
	}
	
		
	/**
	 * @return dimensions of this anim bm
	 */
	public Point getDimensions() {
		if (mDimensions == null) {
			mDimensions = ImageCodec.getAnimationDimensions(this, mData);
		}
		return mDimensions;
	}
	
	/**
	 * turn the colors of the frame to screen color space.
	 * Frames added afterwards are converted automatically.
	 * See Bitmap.convertToScreenColorSpace for more.
	 */
	public void convertToScreenColorSpace() {
		mBitmapFlags |= BITMAP_FLAG_USE_NATIVE_COLORS;
		
		for (int i = 0; i < mFrames.size(); i++) {
			ABFrame frame = (ABFrame)mFrames.elementAt(i);
			frame.convertToScreenColorSpace();
		}
		if (mConserveMemHelper != null) {
			if (mConserveMemHelper.mCurrFrame != null) {
				mConserveMemHelper.mCurrFrame.convertToScreenColorSpace();
			}
			if (mConserveMemHelper.mNextFrame != null) {
				mConserveMemHelper.mNextFrame.convertToScreenColorSpace();
			}
		}
	}

	public void scaleTo(int width, int height) {
		/* sets animatedBitmap dimensions */
		getDimensions();

		if (width == mDimensions.h && height == mDimensions.v) {
			return;
		}

		// frames decoded later must be scaled from the original dims
		if ((mCreateFlags & CREATE_FLAG_PRE_DECODE) == 0 && mScaledFromDimensions == null) {
			// Only a bitmap that can still get frames records its source size. Later frames are
			// scaled by the same ratio in addFrame.
			mScaledFromDimensions = mDimensions;
		}
		for (int i = 0; i < mFrames.size(); i++) {
			ABFrame frame = (ABFrame)mFrames.elementAt(i);
			frame.scale(width, height, mDimensions.h, mDimensions.v);
		}
		if (mConserveMemHelper != null) {
			if (mConserveMemHelper.mCurrFrame != null) {
				mConserveMemHelper.mCurrFrame.scale(width, height, mDimensions.h, mDimensions.v);
			}
			if (mConserveMemHelper.mNextFrame != null) {
				mConserveMemHelper.mNextFrame.scale(width, height, mDimensions.h, mDimensions.v);
			}
		}
		// Assigned after the loop because the loop divides by the old size. For example, 100x50
		// scaled to 50x25 turns a 40x20 frame into 20x10.
		mDimensions = new Point(width, height); // be sure to set this last (comp to above)
	}

	private final void setCreateFlags(int flag) {
		mCreateFlags |= flag;
	}

	/**
	 * ignorable:
	 *
	 * starts decoding of the given data (should be in gif format).
	 *
	 * @see #addFrame
	 */
	private final void startDecoding(int createFlags) {
		// The check and set happen under one lock, so at most one decoder is started per decoding
		// pass.
		synchronized (this) {
			if (mDecoding) {
				return;
			}
			mDecoding = true;
		}
		mCreateFlags = createFlags;

		// Frames count from 0 while decoding. The initial -1 means nothing is pending.
		mDecodingFrameNum = 0;

		if ((createFlags & CREATE_FLAG_CONSERVE_MEM) != 0) {
			mConserveMemHelper = new ConserveMemHelper(this);
			mConserveMemHelper.start(); // does start decoding
		} else {
			mDecoderThread = new DecoderThread(this, this);
			mDecoderThread.start();
		}
	}

	private final void doneDecoding() {
		// -1 means every frame is decoded. mNumFramesSet makes getFrameNum wrap from now on.
		mDecodingFrameNum = -1;
		mNumFramesSet = true;
		synchronized (this) {
			mDecoding = false;
		}
		// The waiter is notified before a deferred release, so it learns that decoding finished
		// even if the frames are then dropped.
		sendWaitEvent();
		
		synchronized (this) {
			if (mReleaseWhenDoneDecoding) {
				mReleaseWhenDoneDecoding = false;
				releaseFrames();
			}
		}
	}

	
	/**
	 * Used in conserve-memory mode when the data runs out. The count becomes final and decoding
	 * rewinds to frame 0 for the next loop.
	 */
	private final void resetDecoding() {
		mDecodingFrameNum = 0;
		mNumFramesSet = true;
		sendWaitEvent();
	}

	
	/**
	 * ignorable:
	 *
	 * get a bitmap which can be used in the creation of a new frame.
	 *
	 * @returns the spare bitmap, or null if CREATE_FLAG_CONSERVE_MEM
	 * 		    is not set or no spare frame is available yet
	 */
	public Bitmap getBlankBitmap() {
		if (mConserveMemHelper != null) {
			ABFrame frame = mConserveMemHelper.getSpareFrame();
			if (frame != null) {
				return frame.getBitmap();
			} 
		}
		return null;
	}

	public int getFrameNum(int frameNum) { 
		if (mNumFramesSet) {
			// Wraps only once the count is final. With 5 frames, frame 7 maps to 2. While
			// decoding, numbers pass through unchanged.
			return frameNum % mNumFrames;
		} 
		return frameNum;
	}
	
	/**
	 * @returns true if the given frame has been decoded yet.
	 */
	public boolean decodedFrame(int frameNum) {
		synchronized (this) {
			// Any query means the caller still uses the frames, so it cancels a release deferred
			// by releaseFrames.
			mReleaseWhenDoneDecoding = false;
		}
		if (frameNum >= mNumFrames) {
			return false;
		}
		ABFrame frame = getFrame(frameNum);
		// In conserve-memory mode only the current and next frames are held, so an older frame
		// reads as not decoded.
		if (frame == null) {
			return false;
		} 
		return true;
	}

	/**
	 * @returns the frameNum currently being decoded.
	 * -1 implies all of them have been decoded
	 * @see #waitForFrame
	 */
	public int decodingFrameNum() {
		synchronized (this) {
			mReleaseWhenDoneDecoding = false;
		}
		return mDecodingFrameNum;
	}

	/**
	 * @returns number of frames
	 */
	public int getNumFrames() {
		synchronized (this) {
			mReleaseWhenDoneDecoding = false;
		}
		return mNumFrames;
	}


	/**
	 * the listener will be sent the eventType <code>event</code>
	 * once the given frame (frameNum) has been decoded fully.
	 * Note: you need to check decodingFrameNum() > frameNum to see
	 * if the frame has *really* been decoded.
	 * @param listener the listener to send event to
	 * @param event an event number or id
	 * @param frameNum the frame to wait for
	 * @see #decodingFrameNum
	 */
	public void waitForFrame(Listener listener, 
								int event, int frameNum) {

		// The listener is registered before the check below. A frame that finished just before
		// registration still fires the event.
		synchronized (this) {
			mReleaseWhenDoneDecoding = false;
			mWaitListener = listener;
			mWaitEventType = event;
			mWaitFrameNum = frameNum;
		}

		if (mDecodingFrameNum == -1 || mDecodingFrameNum > mWaitFrameNum) {
			sendWaitEvent();
		}

		if (mConserveMemHelper != null) {
			// In conserve-memory mode this steers the single-frame decoder toward the frame being
			// waited for.
			mConserveMemHelper.setFrameToDecode(frameNum);
		} else { 
			// if we're decoding everything, and invoked
			// doneAddingFrames, then this is how we
			// start decoding again
			if (!mDecoding && mDecodingFrameNum != -1
					&& (mCreateFlags & CREATE_FLAG_PRE_DECODE) == 0) {
				// After releaseFrames clears the frames, this restarts a full decode from frame 0.
				startDecoding(mCreateFlags);
			}
		}
	}

	

	/** 
	 * add a frame.  The bitmap is scaled and converted to the
	 * screen color space if the animated bitmap was set up that way.
	 *
	 * @see #doneAddingFrames
	 */
	public void addFrame(Bitmap bitmap, int delay, int flags) {

		if (mScaledFromDimensions != null) {
			// scale bitmap
			int scaledWidth = 
				bitmap.getWidth() * mDimensions.h / mScaledFromDimensions.h;
			int scaledHeight = 
				bitmap.getHeight() * mDimensions.v / mScaledFromDimensions.v;
			bitmap = bitmap.scaleTo(scaledWidth, scaledHeight);
		}

		if ((mBitmapFlags & BITMAP_FLAG_USE_NATIVE_COLORS) != 0) {
			// Colour conversion runs after scaling, on the bitmap that is actually stored.
			bitmap = Bitmap.convertToScreenColorSpace(bitmap);
		}
		
		ABFrame frame = new ABFrame(bitmap, delay, flags);
		if ((mCreateFlags & CREATE_FLAG_CONSERVE_MEM) != 0) {
			mConserveMemHelper.addFrame(frame);
		} else {
			mFrames.addElement(frame);
		}

		if (!mNumFramesSet) {
			// add up as we add 'em
			// doneAddingFrames or resetDecoding sets us right again
			mNumFrames++; 
		}

		// Counts decoded frames. A waiter for frame n fires once this passes n.
		mDecodingFrameNum++;
		sendWaitEvent();
	}

	/**
	 * let the animatedBitmap know when we're done.
	 */
	public void doneAddingFrames() {
		// Marks the frames as permanent: releaseFrames then returns early and scaleTo stops
		// recording a source size.
		setCreateFlags(CREATE_FLAG_PRE_DECODE);
		doneDecoding();
	}


	
	/**
	 * Get the delay that should be waited before showing the
	 * next frame.
	 */
	public int getFrameDelay(int frameNum) {
		synchronized (this) {
			mReleaseWhenDoneDecoding = false;
		}
		ABFrame frame = getFrame(frameNum);
		return frame.getDelay();
	}


	private final ABFrame getFrame(int frameNum) {
		if ((mCreateFlags & CREATE_FLAG_CONSERVE_MEM) != 0) {
			return mConserveMemHelper.getFrame(frameNum);
		} else {
			return (ABFrame)mFrames.elementAt(frameNum);
		}
	}

	/** draw the given frame into the pen */
	public void drawFrame(Pen pen, int frameNum, int left, int top) {
		synchronized (this) {
			mReleaseWhenDoneDecoding = false;
		}
		ABFrame frame = getFrame(frameNum);
		if (mConserveMemHelper != null) {
			// Asks for the following frame, which wraps at the end, so it is decoded before it is
			// drawn.
			mConserveMemHelper.setFrameToDecode(frameNum + 1);
		}
		
		frame.draw(pen, left, top);
	}

	/**
	 * a user-specified object to hold on to 
	 * (e.g., a state object, for use in the decoding function)
	 */
	public void setDecodeContext(Object context) {
		mDecodeContext = context;
	}


	/**
	 * get the decode context
	 * @see #setDecodeContext
	 */
	public Object getDecodeContext() {
		return mDecodeContext;
	}

	/** 
	 * the user is saying we're done with the frames. 
	 * ignored if CREATE_FLAG_PRE_DECODE was set.
	 */
	public void releaseFrames() {

		if ((mCreateFlags & CREATE_FLAG_PRE_DECODE) != 0) {
			return;
		}
		
		synchronized (this) {
			if (mDecoding) {
				// we're still decoding
				mReleaseWhenDoneDecoding = true;
				return;
			}
		} 

		if (mConserveMemHelper == null) {
			// Counters are reset as well, so a later waitForFrame decodes everything again from
			// frame 0.
			mFrames.removeAllElements();
			mDecodingFrameNum = 0;
			mNumFrames = 0;
			mNumFramesSet = false;
		}
	}


	/**
	 * send the event to the listener, and set the listener to null,
	 * so we don't get it twice.
	 */
	private final void sendWaitEvent() {
		synchronized (this) {
			if (mWaitListener != null) {
				// Fires at most once per registration, and only when decoding is finished or has
				// passed the awaited frame.
				if (mDecodingFrameNum == -1 || mDecodingFrameNum > mWaitFrameNum) {
					mWaitListener.sendEvent(mWaitEventType);
					mWaitListener = null;
				}
			}
		}
	}

	
// constructor
	private final void initFields() {
		mDecodingFrameNum = -1;
	}

	public AnimatedBitmap() {
		initFields();
		mFrames = new Vector();
	}

	// data for each frame
	private class ABFrame {
		Bitmap mBitmap;
		int mDelay;
		int mFlags;

		int getFlags() {
			return mFlags;
		}
		
		void draw(Pen pen, int left, int top) {
			pen.drawBitmap(left, top, mBitmap);
		}

		int getDelay() {
			return mDelay;
		}
		
		Bitmap getBitmap() {
			return mBitmap;
		}

		void scale(int newWidth, int newHeight, int oldWidth, int oldHeight) {
			int width = mBitmap.getWidth() * newWidth / oldWidth;
			int height = mBitmap.getHeight() * newHeight / oldHeight;
			mBitmap = mBitmap.scaleTo(width, height);
		}
		
		void convertToScreenColorSpace() {
			mBitmap = Bitmap.convertToScreenColorSpace(mBitmap);
		}
		
		
		public ABFrame(Bitmap bitmap, int delay, int flags) {
			mBitmap = bitmap;
			mDelay = delay;
			mFlags = flags;
		}
	}
	

	/************* private classes *************/
	
	private static class DecoderThread extends Thread {

		final AnimatedBitmap owner;
		
		AnimatedBitmap mAnimatedBitmap;

		public void run() {
			byte data[] = mAnimatedBitmap.mData;
			// doneDecoding runs on this thread after the whole decode call returns, so wait events
			// are sent from here.
			ImageCodec.decodeAnimatedGIF(mAnimatedBitmap, data);

			mAnimatedBitmap.doneDecoding();
		}

		DecoderThread(AnimatedBitmap owner, AnimatedBitmap animatedBitmap) {
			this.owner = owner;
			mAnimatedBitmap = animatedBitmap;
		}
	}

	/**
	 * Holds two decoded frames at a time, current and next. The frame pushed out becomes the spare
	 * returned by getBlankBitmap.
	 */
	private class ConserveMemHelper {


		/**
		 * private variables for ConserveMemHelper
		 */
		// this should be 1 less than an actual animatedBitmap frame number.
		int mDecodedFrameNum;
		
		// but this is an actual animatedBitmap frame num.
		int mFrameToDecode;
		private int mCurrFrameNum;
		private ABFrame mCurrFrame;
		private int mNextFrameNum;
		private ABFrame mNextFrame;
		private ABFrame mSpareFrame;
		boolean mDecodingFrame;

		AnimatedBitmap mAnimatedBitmap;

		
		void start() {
			setFrameToDecode(0);
		} 

		void addFrame(ABFrame frame) {

			mDecodedFrameNum++;

			if (mNextFrame == null) {
				mNextFrame = frame;
				mNextFrameNum = mDecodedFrameNum;
			} else {
				// Rotation: the old current frame becomes the spare, and next becomes current.
				mSpareFrame = mCurrFrame;
				mCurrFrame = mNextFrame;
				mCurrFrameNum = mNextFrameNum;

				mNextFrame = frame;
				mNextFrameNum = mDecodedFrameNum;
			}
			// Only one frame decoder runs at a time. Delivering a frame frees the slot and
			// re-checks the target so decoding keeps one frame ahead.
			mDecodingFrame = false;
			setFrameToDecode(mFrameToDecode);
		}

		ABFrame getSpareFrame() {
			return mSpareFrame;
		}

		ABFrame getFrame(int frameNum) {
			if (frameNum == mCurrFrameNum) {
				return mCurrFrame;
			} 
			if (frameNum == mNextFrameNum) {
				return mNextFrame;
			}
			return null;
		}

		void setFrameToDecode(int frameNum) {
			frameNum = mAnimatedBitmap.getFrameNum(frameNum);
			mFrameToDecode = frameNum;
			// Asking for frame 0 after the last frame was delivered rewinds, so the next decoder
			// starts at frame 0 and rereads the header.
			if (mFrameToDecode == 0 && mDecodedFrameNum + 1 == mAnimatedBitmap.getNumFrames()) {
				mDecodedFrameNum = -1;
			}
			synchronized (this) {
				if (mDecodedFrameNum < mFrameToDecode && !mDecodingFrame) {
					// kick off a decoder
					mDecodingFrame = true;
					FrameDecoderThread thread = 
						new FrameDecoderThread(AnimatedBitmap.this, this, mAnimatedBitmap, mDecodedFrameNum + 1);
					thread.start();
				}
			}
		}

		void doneDecoding() {
			// just skip it if it isn't ready by now
			mDecodedFrameNum = -1;
			mDecodingFrame = false;
			// Clears the outer AnimatedBitmap's decoding flag.
			mDecoding = false;

			mAnimatedBitmap.resetDecoding();
			
			// A target past the final count, or frame 0, restarts decoding from the beginning.
			if (mFrameToDecode >= mAnimatedBitmap.getNumFrames() || mFrameToDecode == 0) {
				// something may have waited when we in our finished state.
				setFrameToDecode(0);
			}
		}
		
		
		private final void initFields() {
			mCurrFrameNum = -1;
			mNextFrameNum = -1;
			mDecodedFrameNum = -1;
			mFrameToDecode = 0;
			mDecodingFrame = false;
		}
		
		ConserveMemHelper(AnimatedBitmap animatedBitmap) { 
			initFields();
			mAnimatedBitmap = animatedBitmap;
		}
	}

	private static class FrameDecoderThread extends Thread {

		final AnimatedBitmap owner;

		ConserveMemHelper mConserveMemHelper;
		AnimatedBitmap mAnimatedBitmap;
		int mFrameNum;

		public void run() {
			byte data[] = mAnimatedBitmap.mData;
			// Frame 0 needs the header parsed before its frame data.
			if (mFrameNum == 0) {
				ImageCodec.decodeAnimatedGIFHeader(mAnimatedBitmap, data);
			}
			// A null frame means the data is exhausted.
			if (ImageCodec.decodeAnimatedGIFFrame(mAnimatedBitmap) == null) {
				mConserveMemHelper.doneDecoding();
			}
		}

		FrameDecoderThread(AnimatedBitmap owner, ConserveMemHelper helper, AnimatedBitmap animatedBitmap, int frameNum) { 
			this.owner = owner;
			mConserveMemHelper = helper;
			mAnimatedBitmap = animatedBitmap;
			mFrameNum = frameNum;
		}
	}

}
