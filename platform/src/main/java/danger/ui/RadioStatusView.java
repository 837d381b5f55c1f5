/*
 * Draws a small fixed-size status indicator: an optional Bluetooth icon, a blinking
 * call-in-progress icon, an icon for the current network state, a tower icon with an activity
 * animation, signal-strength bars and a roaming data-off animation. The constructor fills icon
 * tables indexed by [chooser][frame], reads the current state from NetworkStatus and registers for
 * events. receiveEvent passes network, signal, roaming, activity, call, Bluetooth and key-guard
 * events to update methods, which change fields and call invalidate. Repeating Timers send
 * EVENT_TIMER events whose Integer argument picks the animation step to advance, and paint reads
 * only these fields to choose one of three drawing paths.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.bluetooth.Bluetooth;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.NetworkStatus;
import danger.util.DEBUG;
import danger.util.NETDEBUG;

public class RadioStatusView extends StatusView
{
	// status bar is 10 px high
	private static final int STATUS_VIEW_WIDTH = 32;
	/**
	 * Base size before updateSize adds room for the Bluetooth icon and the sleep-screen border.
	 */
	private static final int STATUS_VIEW_HEIGHT = 10;

			/**
			 * Bars are 3 pixels wide but placed 4 pixels apart, which leaves a 1-pixel gap between
			 * them.
			 */
			private static final int SIGNAL_BAR_STRENGTH_WIDTH = 3;	// 3-pixel wide bars
		/**
		 * Offset of the tower icon from bounds_left, the left edge left over after the Bluetooth
		 * icon.
		 */
		private static final int SIGNAL_TOWER_XPOSITION = 7;

		/**
		 * When the Bluetooth icon is shown, every other element is moved right by width plus gap,
		 * 12 pixels.
		 */
		private static final int BLUETOOTH_ICON_XPOSITION = 0;
		private static final int BLUETOOTH_ICON_WIDTH = 10;
		private static final int BLUETOOTH_ICON_GAP = 2;


	/**
	 * Timer periods in milliseconds.
	 */
	private static final int NETWORK_ACTIVITY_DELAY = 250;
	private static final int HALF_SECOND = 500;
	private static final int ONE_SECOND = 1000;

	/**
	 * Each visible roaming icon is shown for 500 ms, then nothing is shown for 2000 ms before the
	 * cycle repeats.
	 */
	private static final int ROAMING_TIMER_SHOW_DELAY = 500;
	private static final int ROAMING_TIMER_HIDE_DELAY = 2000;

	private static final int PHONE_CALL_IN_PROGRESS_DELAY = 1000;

	/**
	 * Integer arguments attached to each Timer; receiveEvent switches on them to pick the
	 * animation to advance, so they must stay distinct.
	 */
	private static final int ANIMATE_NETWORK_ACTIVITY = 1000;
	private static final int ANIMATE_ROAMING = 1001;
	private static final int ANIMATE_NETWORK_STATE = 1002;
	private static final int ANIMATE_PHONE_CALL_IN_PROGRESS = 1003;

	/**
	 * States of the roaming cycle that animateRoaming steps through: 0, then 1, then 2, then back
	 * to 0.
	 */
	private static final int ROAM_ANI_STATE_SHOW_NONE = 0;
	private static final int ROAM_ANI_STATE_SHOW_ROAM = 1;
	private static final int ROAM_ANI_STATE_SHOW_ROAM_DATA_OFF = 2;

	/**
	 * Row index into every icon table; row 1 holds the icons drawn inside the chooser.
	 */
	private static final int OUTSIDE_CHOOSER = 0;
	private static final int INSIDE_CHOOSER = 1;

	public static final boolean DEBUG_RADIO_STATUS_VIEW = false;
	private static final boolean _DEBUG = false;


	// Runtime state.
	private int mNetworkState;		// state reported by NetworkStatus

	/**
	 * Room reserved for the call-in-progress icon so that a state icon drawn next to it does not
	 * overlap it.
	 */
	private static int WIDTH_CALL_IN_PROGRESS = 9;

	private boolean mIsGSMRoaming;		// is gsm roaming

	/**
	 * Current step of the roaming cycle, one of the ROAM_ANI_STATE values.
	 */
	private int mRoamAniState;
	/**
	 * The icon table for the current network state, chosen in updateNetworkState; null until a
	 * state that selects a table arrives.
	 */
	private int[][] mCurrentIcons;
	private int mNetworkStateIconIndex;
	private int mTowerIconIndex;
	/**
	 * Number of activity frames to show before the tower icon returns to rest, and how many have
	 * been shown so far.
	 */
	private int mNetworkActivityTotalFrames;
	private int mNetworkActivityFramesDrawn;

	private Timer mRoamingTimer;
	private Timer mNetworkStateTimer;
	private Timer mNetworkActivityTimer;

	// array dimensions...
	// [outside/inside chooser][icon index]

	private int[][] mTowerIcons;

	private int[][] mRadioOffIcons;
	private int[][] mRadioNotRegisteredIcons;
	private int[][] mInvalidSIMIcons;
	private int[][] mGSMOnlyIcons;
	private int[][] mGSMEmergencyOnlyIcons;

	private int[] mDataIcon;
	private int[][] mGPRSAttachedIcons;
	private int[][] mObtainingIPAddressIcons;
	private int[][] mDangerConnectingIcons;
	private int[][] mLoginIcons;
	private int[][] mConnectedIcons;

	private int[][] mInsufficientFundsIcons;
	/**
	*	Whether we are drawn inside the chooser.
	**/
	private boolean mInChooser;

	private boolean mInSleepScreen;

	private boolean mPhoneCallInProgress;
	private Timer mPhoneCallInProgressTimer;
	private int mPhoneCallInProgressBlinkState;

	/**
	 * updateNetworkState compares these two flags so that a change in signal alone can switch the
	 * not-registered icon.
	 */
	private boolean mShouldBlinkXIfNotRegistered;	// blink segmented antenna when no cel sig
	private boolean mIsBlinkingXIfNotRegistered;	// antenna is currently blinking ...

	/**
	 * Stored clamped to zero or more; drawSignalStrengthBars turns it into a bar count.
	 */
	private int mSignalStrength;	// used to detect if there ANY change or not


	// the size of this view is fixed
	public void setSize(int width, int height)
	{
		// The size is fixed here; updateSize sets it through super.setSize, so these overrides
		// only log the attempt.
		DEBUG.p( "ERROR: Cannot call SetSize(width, height) on a RadioStatusView!" );
	}

	public void setWidth(int width)
	{
		DEBUG.p( "ERROR: Cannot call SetWidth(width) on a RadioStatusView!" );
	}

	public void setHeight(int height)
	{
		DEBUG.p( "ERROR: Cannot call SetHeight(height) on a RadioStatusView!" );
	}

	// ------------------------------------------------ private event handling
	public void paint(Pen inPen)
	{
		// Any exception while painting is logged with its stack trace and the rest of the frame is
		// not drawn.
		try {
			// Selects the row of every icon table used for this frame.
			final int chooserIndex = (mInChooser) ? INSIDE_CHOOSER : OUTSIDE_CHOOSER;
			int bounds_left = 0;

			// bluetooth icon stuff
			if ( showBluetooth() ) {
				// The Bluetooth bitmap id comes from chooserIndex, so the inside and outside icons
				// have adjacent ids.
				int icon_index = chooserIndex - 14010;
				inPen.drawBitmap( BLUETOOTH_ICON_XPOSITION, 0, Bitmaps.get( icon_index ) );
				// Moves everything drawn after this 12 pixels to the right.
				bounds_left += BLUETOOTH_ICON_WIDTH + BLUETOOTH_ICON_GAP;
			}

			// The call icon is drawn only while the blink state is 0, so it flashes on and off
			// once per second.
			if ( mPhoneCallInProgress && mPhoneCallInProgressBlinkState == 0 ) {
				inPen.drawBitmap( bounds_left,
							0, Bitmaps.get( mGSMOnlyIcons[chooserIndex][0] ) );
			}

				// the data-is-off roaming icon is drawn all by itself
			if ( mRoamAniState != ROAM_ANI_STATE_SHOW_NONE && mNetworkState >= 4 ) {
				// This path is taken only when the roaming cycle is in a visible step and
				// mNetworkState is at least 4. Step 1 draws the data icon and step 2 draws the
				// first radio-off icon, and the return skips the tower and the bars.
				if ( mRoamAniState == ROAM_ANI_STATE_SHOW_ROAM ) {
					inPen.drawBitmap( bounds_left,
						0, Bitmaps.get( mDataIcon[chooserIndex] ) );
				}
				else {
						inPen.drawBitmap( bounds_left,
						0, Bitmaps.get( mRadioOffIcons[chooserIndex][0] ) );
					}
				return;
			}
			else if ( (mNetworkState > 0 && mNetworkState < 3) ||
					 ( mNetworkState == NetworkStatus.RADIO_NOT_REGISTERED && mIsBlinkingXIfNotRegistered == true) ) {
				// States 1 and 2, and not-registered while the X blinks, draw only the state icon.
				// It moves 9 pixels right during a call so that it sits beside the call icon.
				bounds_left += (mPhoneCallInProgress) ? WIDTH_CALL_IN_PROGRESS : 0;
				if ( mCurrentIcons != null ) {
					inPen.drawBitmap( bounds_left, 0, Bitmaps.get( mCurrentIcons[chooserIndex][mNetworkStateIconIndex] ) );
				}
			}
			else {
				// The bars start 4 pixels left of the tower icon's right edge. For example, with
				// no Bluetooth icon and a tower 10 pixels wide, the offset is 7 + 10 - 4 = 13.
				final Bitmap towerIcon = Bitmaps.get( mTowerIcons[chooserIndex][mTowerIconIndex] );
				drawSignalStrengthBars( inPen, bounds_left + SIGNAL_TOWER_XPOSITION + towerIcon.getWidth() - 4 );

					// if a call is in progress we MUST NOT draw the icons over
					// the call-in-progress icon.
				if ( mCurrentIcons != null && !mPhoneCallInProgress ) {
					// During a call this icon is skipped, because it would cover the call icon.
					Bitmap b = Bitmaps.get (mCurrentIcons[chooserIndex][mNetworkStateIconIndex] );
					inPen.drawBitmap( bounds_left, 0, b );
				}

				// The tower is drawn last, so it sits on top of the bars and the state icon.
				inPen.drawBitmap( bounds_left + SIGNAL_TOWER_XPOSITION,
					0, towerIcon );
			}
		}
		catch (Exception e) {
			DEBUG.p( "EXCEPTION in RadioStatusView! = " + e );
			DEBUG.p( "*** SHOW ROBIN ***" );
			e.printStackTrace();
		}
	}

	public boolean receiveEvent( Event inEvent )
	{
		switch ( inEvent.type ) {
			case EventType.EVENT_BLUETOOTH_STATE_CHANGED:				// status view size may have changed
				// Turning Bluetooth on or off adds or removes the icon's width.
				updateSize();
				return true;

			case EventType.EVENT_ENTERING_KEY_GUARD:				// sleep screen shown
				// The sleep screen makes the view 1 pixel larger in each direction and changes how
				// the bars are drawn.
				mInSleepScreen = true;
				updateSize();
				return true;

			case EventType.EVENT_LEAVING_KEY_GUARD:				// sleep screen left
				mInSleepScreen = false;
				updateSize();
				return true;

			case EventType.EVENT_NETWORK_STATUS:				// network state change
				// inEvent.data holds the new network state.
				updateNetworkState( inEvent.data );
				return true;

			case EventType.EVENT_NETWORK_ACTIVITY:				// network activity
				updateNetworkActivity();
				return true;


			case EventType.EVENT_ROAM_STATUS:				// roaming state change
				updateRoamState();							// note that the roam timer starts when data is OFF
				return true;


			case EventType.EVENT_TIMER:				// animation timer fired
				int type;
				// A timer event with no argument gets type 0, which no case matches, so the event
				// is consumed without any change.
				if ( inEvent.argument == null ) {
					type = 0;
				}
				else {
					type =  ((Integer)inEvent.argument).intValue();
				}

				switch ( type ) {
					case ANIMATE_PHONE_CALL_IN_PROGRESS:
						animatePhoneCallInProgress();
						break;

					case ANIMATE_ROAMING:
						animateRoaming();
						break;

					case ANIMATE_NETWORK_STATE:
						animateNetworkState();
						break;

					case ANIMATE_NETWORK_ACTIVITY:
						animateNetworkActivity();
						break;

				}

				return true;

			case EventType.EVENT_SIGNAL_STRENGTH:				// signal strength change
				updateSignalStrength( inEvent.data );
				return true;

			case EventType.EVENT_IN_PHONE_STATUS:				// phone call state change
				// Any nonzero data means a call is in progress.
				boolean phoneCallInProgress = (inEvent.data != 0);
				updatePhoneCallInProgress( phoneCallInProgress );
				return true;

			default:
				// Any other event goes to StatusView.
				return super.receiveEvent( inEvent );
		}
	}

	// ----------------------------------------------- private event handling
	private final void animateNetworkActivity()
	{
		// Runs every 250 ms. With 5 tower icons there are 8 frames in total, so from rest the
		// index goes 1,2,3,4,1,2,3,4; on the ninth tick the timer is stopped and the index goes
		// back to 0.
		if (mNetworkActivityFramesDrawn < mNetworkActivityTotalFrames) {
			mTowerIconIndex++;

			// index 0 is the resting icon, animation cycles through the rest
			if (mTowerIconIndex >= mTowerIcons[0].length) {
				mTowerIconIndex = 1;
			}
			mNetworkActivityFramesDrawn++;
		}
		else {
			// Nulling the timer lets updateNetworkActivity create a new one when the next activity
			// event arrives.
			mNetworkActivityTimer.stop();
			mNetworkActivityTimer = null;
			mTowerIconIndex = 0;
			// we intentionally are putting this in the "resting" state
		}

		invalidate();
	}

	private final void animatePhoneCallInProgress()
	{
		// toggle the call-in-progress blink state
		mPhoneCallInProgressBlinkState ^= 1;
		// Redraw so that paint shows or hides the call icon for the new blink state.
		invalidate();
	}

	private final void animateRoaming()
	{
		// Goes 0 to 1 to 2, then wraps back to 0.
		mRoamAniState++;
		if (mRoamAniState > ROAM_ANI_STATE_SHOW_ROAM_DATA_OFF) {
			mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
		}

		invalidate();

		try {
			// A visible step waits 500 ms before the next one, while the empty step waits 2000 ms.
			int nextDelay = (mRoamAniState != ROAM_ANI_STATE_SHOW_NONE)
							? ROAMING_TIMER_SHOW_DELAY : ROAMING_TIMER_HIDE_DELAY;
			mRoamingTimer.resetDelay( nextDelay );
		}
		catch (NullPointerException e) {
		}

	}

	private final void animateNetworkState()
	{

		// Wraps at the number of frames in the current table. paint skips the state icon when
		// mCurrentIcons is null, so an index that keeps growing is never read.
		mNetworkStateIconIndex++;

		if (mCurrentIcons != null && mNetworkStateIconIndex >= mCurrentIcons[0].length) {
			mNetworkStateIconIndex = 0;
		}

		invalidate();
	}

	private final void updateNetworkState( int inNetworkStateData )
	{
		// Runs on a real state change, or when the state stays not-registered but the wanted
		// blinking no longer matches the current one; updateSignalStrength relies on the second
		// case.
		if (mNetworkState != inNetworkStateData || (inNetworkStateData == NetworkStatus.RADIO_NOT_REGISTERED && (mShouldBlinkXIfNotRegistered != mIsBlinkingXIfNotRegistered))) {

			mNetworkState = inNetworkStateData;
			// The frame index goes back to 0 because the new table may have fewer frames than the
			// old one.
			mNetworkStateIconIndex = 0;
			if ( mNetworkStateTimer != null) {
				// The old timer is stopped but kept, so it can be reused below instead of creating
				// a new one.
				mNetworkStateTimer.stop();
			}
			 	// Tables with one frame set createTimer to false, since there is nothing to
			 	// animate. Tables with several frames animate every 500 ms or every second.
			 	boolean createTimer = true;
				int timerDelay = ONE_SECOND;

				switch ( mNetworkState ) {
					case NetworkStatus.RADIO_OFF:
						NETDEBUG.p( "KLM: RadioStatusView -> RADIO_OFF" );
						mCurrentIcons = mRadioOffIcons;
						break;

					case NetworkStatus.INVALID_SIM:
						NETDEBUG.p( "KLM: RadioStatusView -> INVALID_SIM" );
						mCurrentIcons = mInvalidSIMIcons;
						break;

					case NetworkStatus.RADIO_NOT_REGISTERED:
						{
							NETDEBUG.p( "KLM: RadioStatusView -> RADIO_NOT_REGISTERED" );
							if (mShouldBlinkXIfNotRegistered) {
								mCurrentIcons = mRadioNotRegisteredIcons;
							}
							else {
								mCurrentIcons = mGSMEmergencyOnlyIcons;	// emergency-only icon, no blinking X
								createTimer = false;
							}
							// Recording the blink state makes the check at the top fail on the
							// next call, until the signal changes again.
							mIsBlinkingXIfNotRegistered = mShouldBlinkXIfNotRegistered;
							NETDEBUG.p( "NetworkStatus.RADIO_NOT_REGISTERED: mIsBlinkingXIfNotRegistered " + mIsBlinkingXIfNotRegistered );
						}
						break;

					case NetworkStatus.RADIO_REGISTERED:
						NETDEBUG.p( "KLM: RadioStatusView -> RADIO_REGISTERED" );
						mCurrentIcons = mGSMOnlyIcons;
						createTimer = false;
						break;

					case NetworkStatus.GPRSATTACHED:
						NETDEBUG.p( "KLM: RadioStatusView -> GPRSATTACHED" );
						mCurrentIcons = mGPRSAttachedIcons;
						timerDelay = HALF_SECOND;
						break;

					case NetworkStatus.OBTAINED_IPADDR:
						NETDEBUG.p( "KLM: RadioStatusView -> OBTAINED_IPADDR" );
						mCurrentIcons = mObtainingIPAddressIcons;
						timerDelay = ONE_SECOND;
						createTimer = false;
						break;

					case NetworkStatus.CONNECTING_TO_SERVER:
						NETDEBUG.p( "KLM: RadioStatusView -> CONNECTING_TO_SERVER" );
						mCurrentIcons = mDangerConnectingIcons;
						timerDelay = HALF_SECOND;
						break;

					case NetworkStatus.LOGIN_TO_SERVER:
						NETDEBUG.p( "KLM: RadioStatusView -> LOGIN_TO_SERVER" );
						mCurrentIcons = mLoginIcons;
						timerDelay = HALF_SECOND;
						break;

					case NetworkStatus.CONNECTED_TO_SERVER:
						NETDEBUG.p( "KLM: RadioStatusView -> CONNECTED_TO_SERVER" );
						mCurrentIcons = mConnectedIcons;
						createTimer = false;
						break;

					case NetworkStatus.INSUFFICIENT_FUNDS:
						NETDEBUG.p( "KLM: RadioStatusView -> INSUFFICIENT_FUNDS" );
						mCurrentIcons = mInsufficientFundsIcons;
						break;

					// Any state not listed here updates mNetworkState but keeps the previous icon
					// table and starts no timer.
					default:
						System.err.println( "### RadioStatusView: drop NetworkStatus.SUSPENDED event" );
						createTimer = false;
						break;
				}
				invalidate();

				if (createTimer) {
					if (mNetworkStateTimer == null) {
						// Created on first use as a repeating timer that carries
						// ANIMATE_NETWORK_STATE.
						mNetworkStateTimer = new Timer( timerDelay, true, this, new Integer( ANIMATE_NETWORK_STATE ) );
						mNetworkStateTimer.start();
					} else {
						// An existing timer only gets the delay for the new state.
						mNetworkStateTimer.resetDelay( timerDelay );
					}
				}

		}
	}

	private final void updateSignalStrength( int inSignalStrength )
	{
		boolean oldShouldBlinkXIfNotRegistered = mShouldBlinkXIfNotRegistered;
		int oldSignalStrength = mSignalStrength;

		// A negative strength means no signal. It asks for the blinking X and stores the strength
		// as 0.
		mShouldBlinkXIfNotRegistered = (inSignalStrength < 0) ? true : false;

		mSignalStrength = (inSignalStrength >= 0) ? inSignalStrength : 0;

		if ((mShouldBlinkXIfNotRegistered != oldShouldBlinkXIfNotRegistered)) {
			// Runs the not-registered icon choice again for the same state, which the check in
			// updateNetworkState lets through.
			updateNetworkState( mNetworkState );
		}

		// Redraws only when the bar input has actually changed.
		if ( mSignalStrength != oldSignalStrength) {
			invalidate();
		}
	}

	private final void updateRoamState()
	{
		// Both flags are read fresh from the NetworkStatus singleton on every roaming event.
		boolean isDataOffDueToDataRoaming = NetworkStatus.instance().isDataOffDueToDataRoaming();

		mIsGSMRoaming = NetworkStatus.instance().isGSMRegisteredRoam();

		if (isDataOffDueToDataRoaming) {
			// The timer is created once and then reused, and it is started each time data is off
			// because of roaming.
			if ( mRoamingTimer == null ) {
				// note that the roam timer starts when data is OFF
				mRoamingTimer = new Timer( ROAMING_TIMER_SHOW_DELAY, true, this, new Integer( ANIMATE_ROAMING ) );
			}
			mRoamingTimer.start();
		}
		else {
			// calm down the rest of roaming state..
			mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
			if ( mRoamingTimer != null ) {
				mRoamingTimer.stop();
			}
		}

		invalidate();
	}

	private final void updateNetworkActivity()
	{
		// Reduces the frames already shown modulo 4, which stretches a running animation. For
		// example, 6 frames drawn becomes 2, so 6 more frames run before the timer stops. A timer
		// that is already running is not restarted.
		mNetworkActivityFramesDrawn = mNetworkActivityFramesDrawn % (mTowerIcons[0].length - 1);

		if ( mNetworkActivityTimer == null ) {
			mNetworkActivityTimer = new Timer( NETWORK_ACTIVITY_DELAY, true, this, new Integer( ANIMATE_NETWORK_ACTIVITY ) );
			mNetworkActivityTimer.start();
		}
	}

	private final void updatePhoneCallInProgress(boolean isPhoneCallInProgress) {
		// only do something when state changes
		if (mPhoneCallInProgress == isPhoneCallInProgress) { return; }

		mPhoneCallInProgress = isPhoneCallInProgress;

		// The old timer is dropped whether the call starts or ends; a new one is created only when
		// a call starts.
		if (mPhoneCallInProgressTimer != null) {
			mPhoneCallInProgressTimer.stop();
			mPhoneCallInProgressTimer = null;
		}

			if (mPhoneCallInProgress) {
				// Starts in blink state 0 so the phone icon shows at once.
				mPhoneCallInProgressBlinkState = 0;		// start with the phone icon shown
				mPhoneCallInProgressTimer = new Timer( PHONE_CALL_IN_PROGRESS_DELAY,
					true, this, new Integer( ANIMATE_PHONE_CALL_IN_PROGRESS ) );
				mPhoneCallInProgressTimer.start();
			}
	}



	private final void updateSize()
	{
		// For example, with Bluetooth on the view is 32 + 12 = 44 by 10, and on the sleep screen
		// it is 45 by 11.
		int width = STATUS_VIEW_WIDTH;
		int height = STATUS_VIEW_HEIGHT;

		// widen if we have bt icon visible
		if ( showBluetooth() ) {
			// enlarge by bt icon + padding
			width += BLUETOOTH_ICON_WIDTH + BLUETOOTH_ICON_GAP;
		}

		// grow by one pixel on the sleep screen
		if ( mInSleepScreen ) {
			width++;
			height++;
		}

		// Calls super.setSize because this class's own setSize only logs.
		super.setSize( width, height );
	}

	private final boolean showBluetooth()
	{
		// feature 23 is bluetooth
		return (HardwareCapabilities.hasFeature( HardwareCapabilities.FEATURE_BLUETOOTH ) && Bluetooth.isOn());
	}

	private final void drawSignalStrengthBars( Pen pen, int offsetX ) {

			// colors ..
		int colorDraw = (mInChooser) ? 0xD9E1FF : 0x305080;
		int colorDontDraw = (mInChooser) ? 0x7BA3D8 : 0xA1B7C9;

			// number of bars to fill
		int signalStrengthIndex = ((mSignalStrength + 32) * 4) >> 8;
		int position = offsetX;
		// Each bar starts 4 pixels further right and 2 pixels higher, so the tops are 7, 5, 3 and
		// 1 and all bars end at the bottom of the view.
		int top = 7;

		if ( mInSleepScreen ) {

			// On the sleep screen each of the 4 bar slots first gets a white backing 1 pixel
			// larger on every side.
			pen.setColor( 0xFFFFFF );
				// bars get a 1-pixel white border
			for ( int i = 0; i < 4; i++ ) {
				pen.fillRect( position - 1,
							   top - 1,
							   position + SIGNAL_BAR_STRENGTH_WIDTH + 1,
							   STATUS_VIEW_HEIGHT + 1
							  );
				position += 4;
				top -= 2;
			}
			// reset position
			position = offsetX;
			// Go back to the first bar so the real bars are drawn over the white backing.
			top = 7;
		}

		pen.setColor( colorDraw );
			// always draw
		for ( int i = 0; i < signalStrengthIndex; i++ ) {
			pen.fillRect( position,
						   top,
						   position + SIGNAL_BAR_STRENGTH_WIDTH,
						   STATUS_VIEW_HEIGHT
						  );
			position += 4;
			top -= 2;
		}

		// The bars that are not filled are drawn as outlines, so 4 slots are always shown.
		pen.setColor( colorDontDraw );
		for ( int i = signalStrengthIndex; i < 4; i++ ) {
			pen.drawRect( position,
						   top,
						   position + SIGNAL_BAR_STRENGTH_WIDTH,
						   STATUS_VIEW_HEIGHT
						  );
			position += 4;
			top -= 2;
		}
	}


	// DBG method
	public static void debugRadioStatusView()
	{
	}


	// Set change in chooser
	public void setInChooser( boolean inChooser )
	{
		// paint uses row 1 of each icon table when this is true; the change shows on the next
		// redraw.
		mInChooser = inChooser;
	 }


	public void dumpConnectionStates( )
	{

		// Logs the main state fields through NETDEBUG.
		NETDEBUG.p( "+-----  titlebar connection states  -----+" );
		NETDEBUG.p( "mNetworkState = " + mNetworkState );
		NETDEBUG.p( "mPhoneCallInProgress = " + (mPhoneCallInProgress?1:0) );
		NETDEBUG.p( "mIsGSMRoaming = " + (mIsGSMRoaming?1:0) );
		NETDEBUG.p( "mShouldBlinkXIfNotRegistered = " + (mShouldBlinkXIfNotRegistered?1:0) );
		NETDEBUG.p( "" );
	}

	// ----------------------------------------------  construction and finalize
	private final void initFields()
	{
		// Starting with both flags true makes an initial not-registered state use the blinking
		// table.
		mShouldBlinkXIfNotRegistered = true;
		mIsBlinkingXIfNotRegistered = true;
	}

		public RadioStatusView()
		{
			// The flags must be set before the state is first read below.
			initFields ();

			// size ourselves
			updateSize();
			// The view is only a display, so it takes no focus.
			setAcceptFocus(false);			// titlebar cannot get focus


			// zero'ish start-state .. initial icon indexes
			mNetworkState = 0;
			mIsGSMRoaming = false;
			mRoamAniState = ROAM_ANI_STATE_SHOW_NONE;
			mNetworkStateIconIndex = 0;
			mTowerIconIndex = 0;

			// Row index 0 is the resting tower and indices 1 to 4 are the activity frames that
			// animateNetworkActivity cycles through.
			mTowerIcons	= new int[ 2 ][ 5 ];
			mTowerIcons[ 0 ][ 0 ] = -1116;
			mTowerIcons[ 0 ][ 1 ] = -1118;
			mTowerIcons[ 0 ][ 2 ] = -1119;
			mTowerIcons[ 0 ][ 3 ] = -1120;
			mTowerIcons[ 0 ][ 4 ] = -1121;
			mTowerIcons[ 1 ][ 0 ] = -1117;
			mTowerIcons[ 1 ][ 1 ] = -1122;
			mTowerIcons[ 1 ][ 2 ] = -1123;
			mTowerIcons[ 1 ][ 3 ] = -1124;
			mTowerIcons[ 1 ][ 4 ] = -1125;
			// (5 - 1) * 2 = 8 frames, which is two passes through the activity icons.
			mNetworkActivityTotalFrames = (mTowerIcons[0].length - 1) * 2;
			mNetworkActivityFramesDrawn = 0;

			mRadioOffIcons	= new int[ 2 ][ 2 ];
			mRadioOffIcons[ 0 ][ 0 ] = -1126;
			mRadioOffIcons[ 0 ][ 1 ] = -1165;	// extra icon to use

			mRadioOffIcons[ 1 ][ 0 ] = -1127;
			mRadioOffIcons[ 1 ][ 1 ] = -1166;	// extra icon to use

			mRadioNotRegisteredIcons	= new int[ 2 ][ 2 ];
			mRadioNotRegisteredIcons[ 0 ][ 0 ] = -1128;
			mRadioNotRegisteredIcons[ 0 ][ 1 ] = -1165;	// extra icon to use

			mRadioNotRegisteredIcons[ 1 ][ 0 ] = -1129;
			mRadioNotRegisteredIcons[ 1 ][ 1 ] = -1166;	// extra icon to use

			mInvalidSIMIcons = new int[ 2 ][ 2 ];
			mInvalidSIMIcons[ 0 ][ 0 ] = -1130;
			mInvalidSIMIcons[ 0 ][ 1 ] = -1165;	// extra icon to use

			mInvalidSIMIcons[ 1 ][ 0 ] = -1131;
			mInvalidSIMIcons[ 1 ][ 1 ] = -1166;	// extra icon to use

			mGSMOnlyIcons = new int[ 2 ][ 1 ];
			mGSMOnlyIcons[ 0 ][ 0 ] = -1132;
			mGSMOnlyIcons[ 1 ][ 0 ] = -1134;

			mGSMEmergencyOnlyIcons = new int[ 2 ][ 1 ];
			mGSMEmergencyOnlyIcons[ 0 ][ 0 ] = -1201;
			mGSMEmergencyOnlyIcons[ 1 ][ 0 ] = -1203;

			mDataIcon = new int[ 2 ];
			mDataIcon[ 0 ] = -1167;
			mDataIcon[ 1 ] = -1168;

			mGPRSAttachedIcons = new int[ 2 ][ 4 ];
			mGPRSAttachedIcons[ 0 ][ 0 ] = -1137;
			mGPRSAttachedIcons[ 0 ][ 1 ] = -1138;
			mGPRSAttachedIcons[ 0 ][ 2 ] = -1139;
			mGPRSAttachedIcons[ 0 ][ 3 ] = -1140;
			mGPRSAttachedIcons[ 1 ][ 0 ] = -1141;
			mGPRSAttachedIcons[ 1 ][ 1 ] = -1142;
			mGPRSAttachedIcons[ 1 ][ 2 ] = -1143;
			mGPRSAttachedIcons[ 1 ][ 3 ] = -1144;

			mObtainingIPAddressIcons = new int[ 2 ][ 1 ];
			mObtainingIPAddressIcons[ 0 ][ 0 ] = -1145;
			mObtainingIPAddressIcons[ 1 ][ 0 ] = -1146;

			mDangerConnectingIcons = new int[ 2 ][ 4 ];
			mDangerConnectingIcons[ 0 ][ 0 ] = -1147;
			mDangerConnectingIcons[ 0 ][ 1 ] = -1148;
			mDangerConnectingIcons[ 0 ][ 2 ] = -1149;
			mDangerConnectingIcons[ 0 ][ 3 ] = -1150;
			mDangerConnectingIcons[ 1 ][ 0 ] = -1151;
			mDangerConnectingIcons[ 1 ][ 1 ] = -1152;
			mDangerConnectingIcons[ 1 ][ 2 ] = -1153;
			mDangerConnectingIcons[ 1 ][ 3 ] = -1154;

			mLoginIcons = new int[ 2 ][ 4 ];
			mLoginIcons[ 0 ][ 0 ] = -1155;
			mLoginIcons[ 0 ][ 1 ] = -1156;
			mLoginIcons[ 0 ][ 2 ] = -1157;
			mLoginIcons[ 0 ][ 3 ] = -1158;
			mLoginIcons[ 1 ][ 0 ] = -1159;
			mLoginIcons[ 1 ][ 1 ] = -1160;
			mLoginIcons[ 1 ][ 2 ] = -1161;
			mLoginIcons[ 1 ][ 3 ] = -1162;

			mConnectedIcons = new int[ 2 ][ 1 ];
			mConnectedIcons[ 0 ][ 0 ] = -1163;
			mConnectedIcons[ 1 ][ 0 ] = -1164;

			mInsufficientFundsIcons = new int[ 2 ][ 2 ];
			mInsufficientFundsIcons[ 0 ][ 0 ] = -1192;
			mInsufficientFundsIcons[ 0 ][ 1 ] = -1194;
			mInsufficientFundsIcons[ 1 ][ 0 ] = -1193;
			mInsufficientFundsIcons[ 1 ][ 1 ] = -1194;

			// The tables must be filled before this point, because updateNetworkState copies one
			// of them into mCurrentIcons.
			int networkState = NetworkStatus.instance().getState();

			updateNetworkState( networkState );
			updateRoamState();										// load roaming ON/OFF
			int signalStrength = NetworkStatus.instance().getSignalStrength();
			// Runs after the state is loaded. If the signal is not negative, the blink flag
			// becomes false and updateNetworkState runs again for not-registered.
			updateSignalStrength( signalStrength );			// populate icon bars ...

				// register for events
			NetworkStatus.instance().registerListener( this );
			// The Bluetooth listener is registered only when the hardware has Bluetooth.
			if( HardwareCapabilities.hasFeature( HardwareCapabilities.FEATURE_BLUETOOTH )){
				Bluetooth.registerBluetoothEventsListener( this );
			}

			// Key-guard events drive mInSleepScreen, which changes the size and how the bars are
			// drawn.
			EventManager.registerForEvent( this, EventType.EVENT_ENTERING_KEY_GUARD );
			EventManager.registerForEvent( this, EventType.EVENT_LEAVING_KEY_GUARD );
		}

}
