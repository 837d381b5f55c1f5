package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/** Standard non-stack-based widget. */ 

public abstract class Control extends Container implements ToolTipOwner {

	// INITIALIZATION
	
       private final void initCommon() {
               // Every control starts with a border. The two draw methods return early when it is
               // off, and setHasBorder only reacts to a change from this value.
               mHasBorder = true;
       }
	
	// VALUE

	/** Set the value. Generates client event. */
	public void setValue(int inValue) {
		// Setting the current value again is a no-op, so neither onValueChanged nor the parent is
		// notified.
		if (inValue != mValue) {
			mValue = inValue;
			
			onValueChanged();
		}
	}
	/** Returns the current value. */
	public int getValue() {
		return mValue;
	}
	
	/** Called when the value of the Control has changed. */
	void onValueChanged() {
		
		if (mParent != null)   // Notify the container that the value of this control has changed.
			mParent.onChildValueChanged(this);
	}
	
	// EVENTS
	
	/** Publish the event associated with the control.  If no event was set with setEvent(), do nothing. */
	public void sendEvent() {
		Event ev = getEvent();
		if (ev != null) {
			sendEventToWindow(ev);
		}
	}
	
	/** Set the event information associated with the control. */
	public void setEvent(Event inEvent) {
		// Copies the fields of inEvent; later changes to inEvent do not reach this control. A null
		// inEvent means the control sends no event (getEvent returns null).
		if (inEvent == null) {
			mEventSet = false;
			return;
		}
		setEvent( inEvent.target, inEvent.type, inEvent.what, inEvent.data, inEvent.argument );
	}
	
	/** Set the event information associated with the control. */
	public void setEvent(int inType) {
		// No listener; what and data are 0 and the argument is null. This still counts as set, so
		// getEvent returns an Event.
		setEvent(null, inType, 0, 0, null);
	}
	
	/** Set the event information associated with the control. */
	public void setEvent(Listener inListener, int inType) {
		setEvent(inListener, inType, 0, 0, null);
	}
	
	/** Set the event information associated with the control. */
	public void setEvent(Listener inListener, int inType, int inData, Object inArg) {
		// The what field is always 0 through this overload.
		setEvent(inListener, inType, 0, inData, inArg);
	}
	
	/** Set the argument of the event associated with the control. */
	public void setEventArg(Object inArg) {
		// Does not mark the event as set. Until one of the setEvent overloads runs, getEvent and
		// sendEvent still see no event.
		mEventArg=inArg;
	}
	
	/** Set the event information associated with the control. */
	public void setEvent(Listener inListener, int inType, int inWhat, int inData, Object inArg) {
		mEventListener = inListener;
		mEventType     = inType;
		mEventWhat	   = inWhat;
		mEventData     = inData;
		mEventArg = inArg;
		// This flag, not a non-null listener, decides whether getEvent returns an Event.
		mEventSet = true;
	}
	
	/** Returns an event describing what this control does. */	
	public Event getEvent() {
		
		if (mEventSet) {
			// A new Event is built on each call, so changing the returned object does not alter
			// the stored fields.
			return new Event(mEventListener, mEventType, mEventWhat, mEventData, mEventArg);
		} else {
			return null;
		}
	}

	/** Set the target of the event associated with the control. */
	public void setEventListener(Listener inListener) { mEventListener = inListener; }

	/** Get the target of the event associated with the control. */
	public Listener getEventListener() { return mEventListener; }

	/** Get the type of event associated with the control. */
	public int getEventType() { return mEventType; }

	// BORDER
	
	/** Draw a focus box. */
	public void drawFocusBox(Pen inPen, Rect inRect) {
		
		if (mHasBorder == false)
			return;
		
		int  orgy   = inRect.top;
		Font font   = mStyle.getLabelFont(isEnabled());
		// The caller's Rect is modified. Right and bottom shrink by one here, and later lines move
		// left and top as well.
		inPen.setFont(font); inRect.right--; inRect.bottom--;
		
		inPen.setColor(mStyle.getFrameColor(isEnabled(), false));
		
		int h;
		// Without a title, the outer outline skips its corner pixels. The inset drawRect below
		// doubles the frame.
		if (mTitle.length() == 0)
		{
			inPen.drawLine(inRect.left + 1, inRect.top, inRect.right - 1, inRect.top );
			inPen.drawLine(inRect.left, inRect.top + 1, inRect.left, inRect.bottom - 1);
			inPen.drawLine(inRect.left + 1, inRect.bottom, inRect.right - 1, inRect.bottom );
			inPen.drawLine(inRect.right, inRect.top + 1, inRect.right, inRect.bottom - 1);	
			inRect.left++;
			inRect.top++;
			inPen.drawRect(inRect);
		}
		else
		{
			h  = font.getAscent() + font.getDescent();
			// The top edge is placed at half the text height, rounded up, and not at the original
			// top. With ascent 10 and descent 3, h is 13 and top becomes 7. h then becomes 10, the
			// baseline offset from orgy.
			inRect.top = h - h/2;
			h = h - font.getDescent();
			
			// The top edge stops before the title, at left + 7 - 3, and resumes after left + 7 + 1
			// + title width, leaving a gap for the text.
			inPen.drawLine(inRect.left + 1, inRect.top, inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, inRect.top );											// top
			inPen.drawLine(inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(font, mTitle), inRect.top, 
							inRect.right - 1, inRect.top );
			
			inPen.setColor(mStyle.getLabelColor(isEnabled(), false));
			CharacterSpan.Series.drawText(inPen, inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET, orgy + h, mTitle);
			inPen.setColor(mStyle.getFrameColor(isEnabled(), false));
			
			inPen.drawLine(inRect.left   , inRect.top + 1, inRect.left  , inRect.bottom - 1);											// left
			inPen.drawLine(inRect.left + 1, inRect.bottom, inRect.right - 1, inRect.bottom  );											// bottom
			inPen.drawLine(inRect.right  , inRect.top + 1, inRect.right , inRect.bottom - 1 );											// right
			// The inner lines repeat the outer frame one pixel inward, so the titled frame is two
			// pixels thick.
			inPen.drawLine(inRect.left + 1, inRect.top + 1, inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, inRect.top + 1 );
			inPen.drawLine(inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(font, mTitle), inRect.top + 1, inRect.right - 1, inRect.top + 1 );
			inPen.drawLine(inRect.left + 1, inRect.top + 2, inRect.left + 1, inRect.bottom - 2);
			inPen.drawLine(inRect.left + 1, inRect.bottom - 1, inRect.right - 1, inRect.bottom - 1);
			inPen.drawLine(inRect.right - 1, inRect.top + 2, inRect.right - 1, inRect.bottom - 2);
		}
	}
	
	/** Draw an idle box. */
	public void drawIdleBox(Pen inPen, Rect inRect) {
		drawIdleBox( inPen, inRect, false );
	}

	/** Draw an idle box and optionally round the corners. */
	public void drawIdleBox(Pen inPen, Rect inRect, boolean isRoundBox) {
		
		if (mHasBorder == false)
			return;
		
		int  orgy   = inRect.top;
		Font font   = mStyle.getLabelFont(isEnabled());
		inPen.setFont(font);
		// With a title, inRect.top moves to ascent - 1 so the frame's top edge crosses the title
		// text. The caller's Rect is changed.
		int len = mTitle.length();
		if (len != 0)
			inRect.top = font.getAscent() - 1;
		inPen.setColor(mStyle.getFrameColor(isEnabled(), false));
		// The full frame is drawn when there is no title, or when the opaque branch below can
		// paint over the title gap.
		if (!isTransparent() || len == 0)
		{
			if (isRoundBox)
				inPen.drawRoundRect(inRect.left, inRect.top, inRect.right, inRect.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
			else
				inPen.drawRect(inRect.left, inRect.top, inRect.right, inRect.bottom);
		}
		if (len != 0)
		{
			int h  = font.getAscent();
			// With offset 7 and a title 40 wide, w is 39. The gap then spans from left + 5 to left
			// + 48.
			int w = CharacterSpan.Series.getWidth(font, mTitle) - 1;
			if (isTransparent())
			{
				// Transparent boxes cannot erase the gap, so the frame is drawn three times. The
				// clips cover the top edge left of the title, the top edge right of it, and
				// everything below the top row.
				for (int i=0; i<3; i++)
				{
					inPen.push();
					if (i == 0)
						inPen.setClip(inRect.left, inRect.top, 
								inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2, inRect.top + 1);
					else if (i == 1)
						inPen.setClip(inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + w + 2,
								inRect.top, inRect.right, inRect.top + 1);
					else
						inPen.setClip(inRect.left, inRect.top + 1, inRect.right, inRect.bottom);
						
				
					if (isRoundBox)
						inPen.drawRoundRect(inRect.left, inRect.top, inRect.right, inRect.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
					else
						inPen.drawRect(inRect.left, inRect.top, inRect.right, inRect.bottom);
					
					inPen.pop();
				}
			}
			else
			{
				// Opaque boxes erase the frame under the title with a background-coloured line
				// over the same gap span.
				inPen.setColor(mStyle.getBackgroundColor(false));
				inPen.drawLine(inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2, inRect.top, inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + w + 2, inRect.top );
			}
			inPen.setColor(mStyle.getLabelColor(isEnabled(), false));
			CharacterSpan.Series.drawText(inPen, inRect.left + IDLE_BOX_DEFAULT_TITLE_OFFSET, orgy + h, mTitle );
		}
	}
	
	// TITLE

	/** Public method that prepares the title and passes it to onSetTitle if it changed. 
	 *  Should not be used inside our rendering or init methods.
	 */
	public final void setTitle(String inTitle) {
		// The cast selects the CharSequence overload. Without it, this call would resolve to
		// itself and recurse.
		setTitle((CharSequence)inTitle);
	}

	/** Public method that prepares the title and passes it to onSetTitle if it changed. 
	 *  Should not be used inside our rendering or init methods.
	 */
	public final void setTitle(CharSequence inTitle) {
		if (inTitle == null) inTitle = "";
		inTitle = StringUtils.stringOrSpannedString(inTitle);
		// Identity is checked first, then String equality. Spanned titles are compared only by
		// identity, so equal spanned text still reaches onSetTitle.
		if (mTitle == inTitle) 
			return;
		if (mTitle instanceof String && inTitle instanceof String && ((String)mTitle).equals((String)inTitle))
			return; 
		mTitle = inTitle;
		// Subclasses receive only the plain text of the title.
		onSetTitle(inTitle.toString());   // TODO - this prevents us from actually doing anything with a spanned string.
	}
	
	/** Method that subclasses should implement to do the right thing when the title is changed. */
	protected void onSetTitle(String inTitle) {
		// default does nothing
	}
	
	/** Returns the title. */
	public final String getTitle() { return mTitle.toString(); }

	/** Returns the title. */
	public final CharSequence getTitleSequence() { return mTitle; }
	
	// TOOL TIPS
	
	/** Tells if a tool tip has been set for this control.
	 * @see danger.ui.ToolTipOwner#hasToolTip()
	 */
	public final boolean hasToolTip() {
		return (mToolTip != null);
	}

	/** Sets a tool tip for this control.
	 * @param	inText	The text to conditionally display when the user mouses over this control.
	 */
	public final void setToolTip( CharSequence inText ) {
		// Passing null clears the text but leaves mNeedsToolTip as it was. A control that once had
		// a tooltip then shows its title.
		mToolTip = StringUtils.stringOrSpannedString( inText );
		if( inText != null ) mNeedsToolTip = true;
	}
	
	/** Gets the tool tip for this control, or the title if none was set. May contain line breaks.
	 * @see danger.ui.ToolTipOwner#getToolTip()
	 */	
	public final CharSequence getToolTip() {
		if (mToolTip == null) {
			return getTitleSequence();
		} else {
			return mToolTip;
		}
	}
	
	/** Displays the tool tip for this control, conditionally on whether we've been configured to do so.
	 * @see danger.ui.ToolTipOwner#showToolTip()
	 */
	public void showToolTip() {
		if( mNeedsToolTip ) {
			// Shown 10 pixels in from the control's left edge, at its bottom edge, converted to
			// global coordinates.
			ToolTipWindow.showToolTip( getToolTip(), localToGlobalH(10), localToGlobalV(getHeight()), mMaxToolTipLines, getWindow() );
		}
	}
	
	/** Registers a preferred max number of lines that the tooltip should display on.
	 * @see danger.ui.ToolTipOwner#setMaxToolTipLines(int)
	 */
	public void setMaxToolTipLines(int maxLines) {
		mMaxToolTipLines = maxLines;
	}

	/** Returns the max number of lines that the tooltip should display on.
	 * @see danger.ui.ToolTipOwner#setMaxToolTipLines(int)
	 */
	public final int getMaxToolTipLines(int maxLines) {
		// The argument is ignored.
		return mMaxToolTipLines;
	}

	// FOCUS
	
	/** Take keyboard focus. */
	public void takeFocus(boolean fromWidget) {
		super.takeFocus(fromWidget);
		// A new handler is created on each focus. loseFocus depends on it, so loseFocus needs a
		// prior takeFocus.
		mToolTipHandler = new ToolTipHandler( this );
		mToolTipHandler.resetTimer();
	}
	
	/** Lose keyboard focus. */
	public void loseFocus() {
		mToolTipHandler.stopTimer();
		mToolTipHandler = null;
		super.loseFocus();
	}
	
	/** Returns the vertical baseline so that the titles of our controls line up. */
	public int getBaseline() { return getHeight(); }

	// PRIVATE
	
	protected int  mValue;

	private       CharSequence mTitle;
	private       CharSequence mToolTip;   // the string to display as a tooltip
	boolean       mNeedsToolTip;           // whether we should display a tooltip when they hover over this control
	ToolTipHandler mToolTipHandler;        // the handler that manages our tooltips
	int      	   mMaxToolTipLines;        // the max number of lines that the tooltip should display on
	int            mEventType;
	int       	   mEventWhat;
	int		       mEventData;
	Object    	   mEventArg;
	private  	   boolean mHasBorder;
	Listener	   mEventListener;
	boolean 	   mEventSet;
	
	/** Method that subclasses should implement to do the right thing when the border setting changes. */
	protected void onSetHasBorder(boolean inHasBorder) {
		// Subclasses that override this should still cause a repaint.
		invalidate();
	}
	
	/** Set whether the control should have a border.  Default is true. */
	public final void setHasBorder(boolean inHasBorder) {
		if(inHasBorder!=mHasBorder) {
			mHasBorder = inHasBorder;
			onSetHasBorder(inHasBorder);
		}
	}
	
	public final boolean getHasBorder() { return mHasBorder; }
	
	final static int IDLE_BOX_DEFAULT_TITLE_OFFSET = 7;
	final static int LABEL_RECT_CORNER = 3;
	
	// CONSTRUCTORS
	
	/** Default constructor. */
	public Control() {
		// A bare null picks the String constructor, the more specific overload, so the title
		// becomes "".
		this(null);
	}
	
	/** Create a UI control with the given title. */
	public Control(String inTitle) {
		initCommon();  
		// String titles are stored as given. The CharSequence constructor converts through
		// stringOrSpannedString instead.
		mTitle = (inTitle == null) ? "" : inTitle;   
	}
	
	/** Create a UI control with the given styled title. */
	public Control(CharSequence inTitle) {
		initCommon();
		mTitle = (inTitle == null) ? "" : StringUtils.stringOrSpannedString(inTitle);
	}

}
