/*
 * Shows a dialog holding a progress bar, created with value -1, and a line of status text below
 * it. While the window is shown, a repeating timer with a period of 200 sends EVENT_TIMER to
 * receiveEvent, which advances the bar's state and repaints it. onHide and stop halt the timer.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Timer;

public class ProgressWindow extends DialogWindow
	{
	static final int GAP = 4;
	static final int LEFT_MARGIN = 5;
	static final int TOP_MARGIN = 10;
	static final int RIGHT_MARGIN = 5;
	static final int BOTTOM_MARGIN = 5;

	ProgressBar 	mProgressbar;
	StaticText		mProgressText;
    Timer           mTimer;
	
	public boolean receiveEvent(Event inEvent)
	    {
	    switch (inEvent.type)
	        {
	        case EventType.EVENT_TIMER:
	            // Only timer ticks advance the bar; all other events go to DialogWindow.
	            mProgressbar.advanceState();
                mProgressbar.invalidate();
	            return true;
	        default:
	            return super.receiveEvent(inEvent);
	        }
	    }
		
	public void setProgressText(String inStr) {
		mProgressText.setText (inStr);
	}
	
    public void setProgressText(CharSequence inText) {
        mProgressText.setText (inText);
    }
			
	public void stop() {
	    mTimer.stop();
    }
	
	protected void onShow()
	    {
	    if (mTimer == null)
	        mTimer = new Timer(200, true, this);
        mTimer.start();
	    super.onShow();
	    }
	
	protected void onHide()
	    {
	    mTimer.stop();
	    super.onHide();
	    }

    public CharSequence getSleepScreenMessageCharSequence()
        {
        // The sleep screen shows whatever progress text is current.
        return mProgressText.getTextSequence(); 
        }

	
	public ProgressWindow(String inTitle)
	    {
	    this(inTitle, 0);
	    }
		
	public ProgressWindow(String inTitle, int inStyle)
		{
		super(inTitle, inStyle, true);
		
		Font font = Font.findBoldSystemFont();	

		// the window is 70% of the screen width
		int windowWidth = ((Screen.getWidth()*70)/100);
		
		int progressBarWidth = windowWidth - LEFT_MARGIN - RIGHT_MARGIN;
		
		mProgressbar = new ProgressBar (0,0, 100);
		mProgressbar.setWidth (progressBarWidth);
		mProgressbar.setPosition (0, 0);
		mProgressbar.setValue (-1);
		addChild (mProgressbar);
		mProgressbar.show();
			
		mProgressText = new StaticText("");
		// The text sits GAP pixels below the bar, has the same width and is one line of the bold
		// system font tall.
		Layout.positionBelow (mProgressText, mProgressbar, GAP);
		mProgressText.setLeft(LEFT_MARGIN);
		
		mProgressText.setSize (progressBarWidth, font.getAscent() + font.getDescent());
		
		addChild (mProgressText);
		mProgressText.show();

		setBorders (LEFT_MARGIN, TOP_MARGIN, RIGHT_MARGIN, BOTTOM_MARGIN);
		
		}
}
