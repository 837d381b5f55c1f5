package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.BatteryMonitor;
import danger.system.Bitmaps;
import danger.util.DEBUG;

/**
* A View that displays the Battery status to the Dock, which
* is a subclass of View.
* <p>
* This View contains animations of a battery bar growing and
* shrinking depending on the status of the battery.
* <p>
* This View contains <i>logic routines for drawing routines for
* the battery status in all states</i>: charging, full, discharging.
* It also draws a flashing BATTERY_LOW icon when the battery
* is at low power.
* <p>
*
* @see danger.ui.View
*/
public class BatteryStatusView extends StatusView {
    
    // Battery specific
	private static final int STATUS_VIEW_WIDTH = 24;
    private static final int STATUS_VIEW_HEIGHT = 11;

    private static final int BATTERY_BAR_WIDTH = 2;
    private static final int BATTERY_BAR_HEIGHT = 5;

    private static final int MAX_BATTERY_BARS = 5;
	private static final int MIN_BATTERY_BARS = 1;

	private static final int ANIMATION_DELAY = 1000;

	private static final int OUTSIDE_CHOOSER = 0;
	private static final int INSIDE_CHOOSER = 1;

    private static int[] sBatteryFrameIcons = new int[2];
    private static int[] sBatteryChargingIcons;
	private static int[] sBatteryLowIcons;

	private static Timer sTimer;
	
	private static int sChargingBarCount;
    private static boolean sShowBatteryLowIcon;

	private boolean mInChooser;

	static {
		sBatteryFrameIcons[OUTSIDE_CHOOSER] = -1106;
		sBatteryFrameIcons[INSIDE_CHOOSER] = -1107;
        sBatteryChargingIcons = new int[2];
        sBatteryChargingIcons[OUTSIDE_CHOOSER] = -1112;
        sBatteryChargingIcons[INSIDE_CHOOSER] = -1113;

		sBatteryLowIcons = new int[2];
		sBatteryLowIcons[OUTSIDE_CHOOSER] = -1114;
		sBatteryLowIcons[INSIDE_CHOOSER] = -1115;

		// Get events:
        sTimer = new Timer(ANIMATION_DELAY, true, new BatteryStatusViewListener());
        sTimer.start();
    }

    /**
    * This View can't be have its size set directly!
    * This method will print out an error
    */
    public void setSize(int width, int height) {
        DEBUG.p("ERROR: Cannot call setSize(width, height) on a BatteryStatusView!");
    }

    /**
    * This View can't be have its width set directly!
    * This method will print out an error
    */
    public void setWidth(int width)
    {
        DEBUG.p("ERROR: Cannot call setWidth(width) on a BatteryStatusView!");
    }

    /**
    * This View can't be have its height set directly!
    * This method will print out an error
    */
    public void setHeight(int height)
    {
        DEBUG.p("ERROR: Cannot call setHeight(height) on a BatteryStatusView!");
    }

    public void paint(Pen pen) {
		// Exceptions while painting are logged rather than propagated.
		try {
			drawBatteryFrame(pen);
            
            // Order matters here. A full battery draws 5 bars even if it also reports charging,
            // and the low icon is reached only when it is neither full, charging nor discharging.
            if (BatteryMonitor.isBatteryFull()) {
                // battery is full, draw 5 bars...
                drawBatteryBars(pen, MAX_BATTERY_BARS);
            } else if (BatteryMonitor.isBatteryCharging()) {
                drawBatteryBars(pen, sChargingBarCount);
                // now draw bolt on top of the frame...
                pen.drawBitmap(1, 0, Bitmaps.get(sBatteryChargingIcons[getIconIndex()]));
            } else if (BatteryMonitor.isBatteryDischarging()) {
				// While discharging, the number of bars comes from the
				// battery level rather than from the animation count.

				// One battery bar is equal to 200 battery levels;
				// adding 100 rounds to the nearest bar.
				int numBars = ((BatteryMonitor.getBatteryLevel() + 100) / 200);
					
				// Always show at least one battery bar.
				if (numBars < MIN_BATTERY_BARS) {
					// Levels below 100 round to 0 bars, for example (50 + 100) / 200 = 0, and are
					// raised to one.
					numBars = MIN_BATTERY_BARS;
				}

				// Make sure that we do not display too many battery bars.
				if (numBars > MAX_BATTERY_BARS) {
					// Levels of 1100 and above would give 6 or more bars.
					numBars = MAX_BATTERY_BARS;
				}
    
				// Set the number of discharge bars.
				drawBatteryBars(pen, numBars);
            } else if (BatteryMonitor.isBatteryLow()) {
                // Battery level CRITICAL: draw low level bitmap
                if (sShowBatteryLowIcon) {
                    // Centers the icon as 24 / 2 minus half the bitmap width.
                    pen.drawBitmap(STATUS_VIEW_WIDTH / 2 - Bitmaps.get(sBatteryLowIcons[getIconIndex()]).getWidth() / 2, 0,
                                   Bitmaps.get(sBatteryLowIcons[getIconIndex()]));
				}
            } else {
                // in case of a terrible mistake, trace an exception
                Exception ex = new Exception();
                System.err.println("BatteryMonitor.paint(): should not be here");
                ex.printStackTrace();
            }
		} catch (Exception exception) {
			DEBUG.p("EXCEPTION in BatteryStatusView! = " + exception);
			exception.printStackTrace();
		}
    }

    public boolean receiveEvent(Event event) {
        switch (event.type) {
			case EventType.EVENT_BATTERY_STATE_CHANGED:
				invalidate();
				return true;

			default:
				return super.receiveEvent(event);
        }
    }
    
    protected static void update() {
		if (BatteryMonitor.isBatteryCharging()) {
			// after the last bar, restart the animation at 2 bars
			sChargingBarCount ++;
			// The count runs 2, 3, 4, 5 and then wraps to 2. Because it starts at 0, the first
			// charging tick shows one bar.
			if (sChargingBarCount > MAX_BATTERY_BARS) {
				sChargingBarCount = MIN_BATTERY_BARS + 1;
            }
            invalidateAll();
		} else if (BatteryMonitor.isBatteryLow()) {
            // Battery level CRITICAL, start flashing battery low
            sShowBatteryLowIcon = !sShowBatteryLowIcon;
            invalidateAll();
        }
    }

    private static final void invalidateAll() {
		// Send an event so that all battery status views repaint.
        EventManager.sendBatteryStateChangedEvent();
    }

	private final void drawBatteryFrame(Pen pen) {
        pen.drawBitmap(0, 0, Bitmaps.get(sBatteryFrameIcons[getIconIndex()]));
    }

    private final void drawBatteryBars(Pen pen, int numberOfBars) {
        // Bars are 2 px wide on a 3 px pitch starting at x = 4, so five bars span x 4 to 18. Each
        // runs from y 3 to 8, which is BATTERY_BAR_HEIGHT.
        int left = 4;
        pen.setColor(mStyle.getFrameColor(true, true));

        for (int i = 0; i < numberOfBars; i++) {
            pen.fillRect(left, 3, left + BATTERY_BAR_WIDTH, 8);
            left += 3;
        }
    }

	private final int getIconIndex() {
		return (mInChooser == true ? INSIDE_CHOOSER : OUTSIDE_CHOOSER);
	}

	/**
	* Sets the battery status view as being inside of the chooser
	* or outside of the chooser.
	*/
	public void setInChooser(boolean inChooser) {
		mInChooser = inChooser;
    }

    /**
    * Creates a battery status view. 
    */
    public BatteryStatusView() {
        // Size is statically set to 24x11 (and it can't be changed)
        super.setSize(STATUS_VIEW_WIDTH, STATUS_VIEW_HEIGHT);
        setAcceptFocus(false);
        
        // Get status update events:
        Application.registerForEvent(this, EventType.EVENT_BATTERY_STATE_CHANGED);
    }
}
