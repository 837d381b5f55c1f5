/*
 * Draws a small fixed-size CPU load meter. A repeating timer, started in the constructor, sends a
 * timer event every UPDATE_DELAY milliseconds, and receiveEvent repaints only while the view is
 * visible. paint reads the kernel's cpu_load value and fills a red bar from the bottom. The public
 * size setters only log, so the view keeps the size set in the constructor.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;
import danger.system.Sysctl;
import danger.util.DEBUG;

public final class CPUStatusView extends StatusView
{
	final static int	STATUS_VIEW_WIDTH	= 5;
	final static int	STATUS_VIEW_HEIGHT	= 19;
															
	static final int UPDATE_DELAY 			= 1000;					// 1 sec interval
	Timer mTimer;
		
	public final boolean receiveEvent(Event inEvent)
	{
		switch (inEvent.type)
		{
			case EventType.EVENT_TIMER:
				// Only refresh our image when we're on-screen
				if (isVisibleInHierarchy()) invalidate();
				return true;
			default:
				return super.receiveEvent(inEvent);
		}
	}

	public final void paint(Pen inPen) 
	{
		final int ht = getHeight();
					
		int load = (int)Sysctl.getLong("kernel.cpu_load");

		// The bar reaches full inner height at load 1024; for example, with ht 19 and load 512,
		// (17*512)/1024 gives an 8-pixel bar.
		int kHeight = ((ht - 2) * load) / 1024;		// leave a pixel on top and bottom edges
		
		inPen.setColor(0xffffff);		
		inPen.fillRect(0, 0, STATUS_VIEW_WIDTH - 1, ht);				// white background
		inPen.setColor(0);		
		inPen.drawRect(0, 0, STATUS_VIEW_WIDTH - 1, ht);				// black border

		inPen.setColor(0xff0000);		
		inPen.fillRect(1, ht - 1 - kHeight, STATUS_VIEW_WIDTH - 2, ht - 1);
	}
	
	public final void setSize(int inWidth, int inHeight) {
		DEBUG.p("ERROR: Cannot call setSize(width, height) on a CPUStatusView!");
	}
	
	public final void setHeight(int inHeight) {
		DEBUG.p("ERROR: Cannot call setHeight(height) on a CPUStatusView!");
	}

	public final void setWidth(int inWidth) {
		DEBUG.p("ERROR: Cannot call setWidth(width) on a CPUStatusView!");
	}
	
	public CPUStatusView() { 
		// This calls super directly because this class's own setSize only logs an error.
		super.setSize(STATUS_VIEW_WIDTH, STATUS_VIEW_HEIGHT);
		setAcceptFocus(false);
		setTransparent(true);
		mTimer = new Timer(UPDATE_DELAY, true, this);
		mTimer.start();
	}
}
