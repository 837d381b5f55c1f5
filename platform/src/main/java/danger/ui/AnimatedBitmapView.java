/*
 * Plays an AnimatedBitmap frame by frame in a view sized to the animation. play() starts at frame
 * 0, or asks the bitmap for an event once frame 0 exists. playFrame shows only frames that are
 * already decoded and otherwise waits for a ready event. A single timer, rescheduled with each
 * frame's delay, drives playNextFrame through receiveEvent. Hiding the view or leaving the screen
 * stops the timer and releases the bitmap's frames, and the next paint starts playback again.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;

/**
* The AnimatedBitmapView class is used to display and play an AnimatedBitmap
*/

public class AnimatedBitmapView extends View {
	/**
	 * Private event ids handed to waitForFrame: the first continues playback with playNextFrame,
	 * the second restarts it from frame 0.
	 */
	private static final int FRAME_READY_EVENT = -32768;	
	private static final int FIRST_FRAME_READY_EVENT = -32769;	

	private AnimatedBitmap mAnimatedBitmap;
	private int mFrameNum;
	private boolean mLoop;
	private boolean mPlaying;
	private Timer mFrameTimer;

	protected void onShow() {
		play();
		super.onShow();
	}

	protected void onHide() {
		stopPlaying();
		super.onHide();
	}

	public void setAnimation(AnimatedBitmap ab) {
		mAnimatedBitmap = ab;
		Point dims = ab.getDimensions();
		setSize(dims.h, dims.v);
		play();
		invalidate();
	}

	public void setLoop(boolean loop) {
		mLoop = loop;
	}

	private final void playNextFrame() {
		// Without looping, nothing is scheduled after the last frame. With looping, the number
		// past the end is wrapped in playFrame by getFrameNum once the frame count is known, e.g.
		// with 5 frames, 4 + 1 becomes 0.
		int nextFrame = mFrameNum + 1;
		if (mLoop) {
			playFrame(nextFrame);
		} else if (nextFrame < mAnimatedBitmap.getNumFrames()) {
			playFrame(nextFrame);
		}
	}

	private final void playFrame(int frameNum) {
		if (!isVisibleOnScreen() || getWindow() == null) {
			stopPlaying();
			return;
		}

		mPlaying = true;
		frameNum = mAnimatedBitmap.getFrameNum(frameNum);

		// mFrameNum is not advanced here, so when FRAME_READY_EVENT arrives, playNextFrame asks
		// for this same frame again.
		if (!mAnimatedBitmap.decodedFrame(frameNum)) {
			mAnimatedBitmap.waitForFrame(this, FRAME_READY_EVENT, frameNum);
			return;
		}
		mFrameNum = frameNum;
		invalidate();

		int delay = mAnimatedBitmap.getFrameDelay(mFrameNum);
		// The timer is created once; after that it is only rescheduled with the current frame's
		// delay.
		if (mFrameTimer != null) {
			mFrameTimer.resetDelay(delay);
		} else {
			mFrameTimer = new Timer(delay, false, this);
			mFrameTimer.start();
		}
	}

	public boolean receiveEvent(Event e) {
		switch (e.type) {
		case EventType.EVENT_TIMER:
			// frame timer fired
			playNextFrame();
			return true;
		case FRAME_READY_EVENT:
			playNextFrame();
			return true;
		case FIRST_FRAME_READY_EVENT:
			play();
			return true;
		default:
			return super.receiveEvent(e);
		}
	}

	public void stopPlaying() {
		if (mFrameTimer != null) {
			mFrameTimer.stop();
		}
		mPlaying = false;
		// With -1, paint draws nothing, and a later playNextFrame starts from frame 0.
		mFrameNum = -1;
		if (mAnimatedBitmap != null) {
			mAnimatedBitmap.releaseFrames();
		}
	}

	/** convenience function to start playing */
	public void play() {
		if (mAnimatedBitmap == null) {
			return;
		}
		if (mAnimatedBitmap.getNumFrames() > 0) {
			playFrame(0);	
		} else {
			mAnimatedBitmap.waitForFrame(this, FIRST_FRAME_READY_EVENT, 0);
		}
	}

	public void paint(Pen pen) {
		if (!mPlaying) {
			// made visible again or timer was canceled on hide; lets play
			play();
		}

		if (mFrameNum < 0 || mAnimatedBitmap == null) {
			return;
		}

		mAnimatedBitmap.drawFrame(pen, mFrameNum, 0, 0);
	}

	private final void initFields() {
		mFrameNum = -1;
	}

/************ constructor ***************/
	public AnimatedBitmapView() {
		initFields();
	}
}
