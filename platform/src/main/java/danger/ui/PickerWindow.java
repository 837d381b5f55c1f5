package danger.ui;

import danger.app.Alarm;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/**
 * Popup that picks an integer between mMin and mMax in steps of mIncrement. It draws the current
 * value on a highlight band, with the next value above it and the previous value below. Typed
 * digits override the value, and the result goes to mListener as an event of type mEventType.
 */
public class PickerWindow extends Window {
	  static final int MOVE_FOCUS_RIGHT = 0;
	  static final int MOVE_FOCUS_RIGHT_AND_ENTER = 1;
	  static final int MOVE_FOCUS_LEFT_AND_ENTER = 2;
	
	    int        mCurrTopOffset;	  // top offset is constantly changing; we have to remember where we're at

	    int        mTextOffset;		  // vertical offset applied when drawing strings and the highlight
	    int		   mFullHeight;	      // height obscuring parent display, which is enough pixels to display 3 numbers and cap line
	    
	    int        mValue;            // this is number we are choosing
	    int        mMin, mMax;        // min and max possible values
	    int        mIncrement;
	    boolean    mWrap;
	    Font       mFont;
	    Listener   mListener;         // who gets an event when we finish
	    int        mEventType;        //   "    "   "    "     "   "   "    "
	    String     mKeyString;        // used for typed number input
	    Alarm      mKeyInputAlarm;    // used to determine when user is done inputting key number
	    int		   mMaxCharLength;    // used to limit keyboard entry

/**
 * The height and position must be recomputed before showing so the highlight sits on the current
 * value.
 */
public void show() {
	updateHeight();
	super.show();
}

public void paint(Pen inPen)
    {
    int        x, y;
    int 	   lineHeight = mFont.getAscent() + mFont.getDescent();
    
	drawOpenMenuFrame(inPen);
	drawArrows(inPen);
	drawHighlight(inPen);
	
	// current string
	inPen.setColor(mStyle.getLabelColor(true, true));
	inPen.setFont(mFont);
    CharSequence text = getCurrSequence();
	x = getWidth() / 2 - CharacterSpan.Series.getWidth(mFont, text) / 2;
	// The baseline is centred in mFullHeight. mTextOffset (zero or negative) moves it up by the
	// amount updateHeight moved the window down.
	y = (mFullHeight / 2) + (mFont.getAscent() / 2);
	y += mTextOffset;
	CharacterSpan.Series.drawText(inPen, x, y - 1, text);
	
	inPen.setColor(mStyle.getLabelColor(true, false));
	
	// do not display next strings if user is in the middle of key input
	if ( mKeyString.length() == 0 ) 
	    {
	    // next string
		if ((mValue != mMax) || mWrap  )
		    {
			text = getNextSequence();
			x = getWidth() / 2 - CharacterSpan.Series.getWidth(mFont, text) / 2;
			// The next (larger) value is drawn one line above the current one.
			y -= (lineHeight);
			CharacterSpan.Series.drawText(inPen, x, y - 1, text);
		    }
	    
		// prev string
		if ((mValue != mMin) || mWrap  )
		    {
			text = getPrevSequence();
			x = getWidth() / 2 - CharacterSpan.Series.getWidth(mFont, text) / 2;
			// y was moved up for the next value, so the previous value's baseline is rebuilt from
			// the centre and placed one line below.
			y = (mFullHeight / 2) + (mFont.getAscent() / 2) + (lineHeight);
			y += mTextOffset;
			CharacterSpan.Series.drawText(inPen, x, y - 1, text);
		    }
	    }
    }

/** Subclasses dealing with strings need to override these methods. */
protected String getCurrString() {
    return (mKeyString.length() > 0) ?  mKeyString : String.valueOf(mValue);
    }

protected CharSequence getCurrSequence() {
    return getCurrString();
    }

protected String getNextString() {
    int next = mValue + mIncrement;
    return (mValue == mMax || (next > mMax && mWrap)) ? String.valueOf(mMin) : String.valueOf(Math.min(next, mMax));
    }

protected CharSequence getNextSequence() {
    return getNextString();
    }

protected String getPrevString() {
    int prev = mValue - mIncrement;
    return (mValue == mMin || (prev < mMin && mWrap)) ? String.valueOf(mMax) : String.valueOf(Math.max(prev, mMin));
    }

protected CharSequence getPrevSequence() {
    return getPrevString();
    }    

protected void drawHighlight(Pen inPen) {
    int lineHeight = mFont.getAscent() + mFont.getDescent();
	
	inPen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
	Rect rect = getBounds();
    rect.left += 2;
	rect.right -= 3;
	// The band is one line tall and uses the same centre and mTextOffset as the current string, so
	// the two stay aligned.
	rect.top = (mFullHeight / 2) - (lineHeight / 2)  - 1;
	rect.top += mTextOffset;
	rect.bottom = rect.top + lineHeight;
	inPen.fillRect(rect);
	RectCache.release(rect);
}

/**
 * Draws up and down arrows to indicate that this picker window
 * will scroll.
 */
protected void drawArrows(Pen inPen)
    {
	int arrowLeft = (getWidth() - 5) / 2;
	// These thresholds match the numArrows count in updateHeight. With no wrap, an arrow shows
	// only when the value is at least 2 away from that end.
	if (mValue < (mMax - 1) || mWrap)
	    Style.drawArrow(inPen, mStyle, arrowLeft, 2, 5, 3, false /*inIsEnabled*/, 0);

	if (mValue > (mMin + 1) || mWrap)
	    {
	    // The 3-pixel-tall arrow is drawn 3 pixels above the bottom edge.
	    int arrowTop = getHeight() - 3 - 3;
		Style.drawArrow(inPen, mStyle, arrowLeft, arrowTop, 5, 3, false /*inIsEnabled*/, 1);
	    }
    }


public void drawOpenMenuFrame(Pen inPen)
    {
	// arrows are drawn assuming popup menu frame is Style.getBackgroundColor(false)

    inPen.push();

    Rect rect = getBounds();
	
	// draw highlight that surrounds entire popup window
	inPen.setSize(2, 2);
	rect.inset(1, 1);
	inPen.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));
	inPen.drawRoundRect(rect, 3, 3);

	// restore rect after previous drawRoundRect
	rect.translate(-1, -1);

	// erase inner drawing area
	rect.left++;
	rect.top++;
	rect.inset(1, 1);
	inPen.setColor(mStyle.getBackgroundColor(false));
	inPen.fillRect(rect);
	
	// draw middle outline just outside the filled area
	rect.inset(-2, -2);
	rect.right--;
	rect.bottom--;
	inPen.setColor(mStyle.getColor(Style.WINDOW_SHADOW_FRAME_COLOR));
	inPen.drawRoundRect(rect, 3, 3);
		
	// Restores the pen size and colour saved by push, so the drawing that follows in paint starts
	// from the earlier pen state.
	inPen.pop();
	RectCache.release(rect);
}

/* Recomputes the window height and shifts the window so the current value
   stays under the highlight. Does nothing when the picker wraps. */   
protected void updateHeight() {
    if (mWrap)
	return;
	
    int numStrings = 1;
	int pickerHeight = 0;
	int heightToRaiseBy = 0;
	int numArrows = 0;
	int lineHeight = 0;
	    
	mTextOffset = 0;
	
	// Each arrow reserves 4 pixels, using the same thresholds as drawArrows.
	if (mValue > (mMin + 1)) {
	    numArrows++;
	}	
	if (mValue < (mMax - 1)) {
	    numArrows++;
	} else {					// no arrow on this side, so shift the window by 4 pixels
		pickerHeight += 4;
	}
	
	lineHeight = mFont.getAscent() + mFont.getDescent();
	
	if (mValue != mMax) {
		numStrings++;	    
	}  else {
		pickerHeight += lineHeight;			// there isn't a "next" string so we need some room here
	}
	
	// Only the space missing above the current value (no top arrow, no next string) moves the
	// window. Example with 10-pixel lines at mMax: 4 + 10 = 14. The window moves down 14 and the
	// text is drawn 14 higher, so the current value keeps its place on screen.
	heightToRaiseBy = pickerHeight;
	mTextOffset = -pickerHeight;
	
	// A missing previous string shrinks the window from the bottom and does not move it.
	if (mValue != mMin) {
		numStrings++;	    
	} else {
		pickerHeight += lineHeight + 4;
	}
	
    // Example with 10-pixel lines, both neighbours and both arrows: 3*10 + 2*4 + 5 = 43, which
    // equals mFullHeight (3*10 + 13).
    setHeight((numStrings * lineHeight) + (numArrows * 4) + 5);	// extra height padding for outer highlight
 
    // Moves only by the change since the last call, so repeated calls do not add up. Ranges of two
    // values or fewer are never moved.
    if (mMin < mMax - 1)
        setPosition(getLeft(), getTop() + (heightToRaiseBy - mCurrTopOffset));
    
	mCurrTopOffset = heightToRaiseBy;
}

public boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
	switch (inWhichWidget)
	    {
	    case EventType.DEVICE_BUTTON_CANCEL:
	    case EventType.DEVICE_BUTTON_MENU:
	    case EventType.DEVICE_BUTTON_BACK:
			autoHide();
			return true;
		case EventType.DEVICE_WHEEL_BUTTON:
			// Pending typed digits are committed first, so the listener receives the typed value.
			finalizeKeyInput();
        	if (mListener != null) {
    		    sendEventToWindow(new Event(mListener, mEventType, 0, mValue, null));
    			}
    		autoHide();
    		return true;
	    case EventType.DEVICE_WHEEL_PAGE_UP:
			increment(3 * mIncrement);
			invalidate();
			return true;
		case EventType.DEVICE_MULTIPLE_WHEEL:
		case EventType.DEVICE_WHEEL:
			increment((inEvent.getWheelCount() * mIncrement));
			invalidate();
			return true;
	    default:
	        return super.eventWidgetUp(inWhichWidget, inEvent);
	    }

}

public boolean eventWidgetDown(int inWhichWidget, Event inEvent)
    {
    byte penChange = 0;
	byte sidewaysChange = 0;
	
	switch (inWhichWidget)
	    {
	    case EventType.DEVICE_NAVIGATION:
			if (!inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
		    	penChange = inEvent.getVerticalCount();
				sidewaysChange = inEvent.getHorizontalCount();
				// Purely sideways motion moves focus instead of changing the value. A positive
				// vertical count lowers the value.
				if (penChange == 0) {
					moveHorizontally(sidewaysChange > 0 ? MOVE_FOCUS_RIGHT_AND_ENTER : MOVE_FOCUS_LEFT_AND_ENTER);
					return true;
				}
				if (penChange > 0)
		    		decrement(penChange * mIncrement);
					else
						increment(-penChange * mIncrement);
				invalidate();
				return true;
		    	}
			break;
	    case EventType.DEVICE_WHEEL_PAGE_DOWN:
			decrement(3 * mIncrement);
			invalidate();
			return true;
		case EventType.DEVICE_MULTIPLE_WHEEL:
		case EventType.DEVICE_ARROW_DOWN:
		case EventType.DEVICE_WHEEL:
			decrement(inEvent.getWheelCount() * mIncrement);
			invalidate();
			return true;
		case EventType.DEVICE_BUTTON_JUMP:
			// The alarm is cancelled so typed input is not finalized after the window is hidden.
			if (mKeyInputAlarm != null)
				mKeyInputAlarm.deactivate();
			hide();
			return false;
		case EventType.DEVICE_ARROW_RIGHT:
		case EventType.DEVICE_ARROW_LEFT:
			moveHorizontally(inWhichWidget == EventType.DEVICE_ARROW_RIGHT ? MOVE_FOCUS_RIGHT_AND_ENTER : MOVE_FOCUS_LEFT_AND_ENTER);
			return true;
		case EventType.DEVICE_ARROW_UP:
			increment(mIncrement);
			invalidate();
			return true;
	    }

	return super.eventWidgetDown(inWhichWidget, inEvent);
    }
    
private final void moveHorizontally(int moveFocusDirection) {
}    

public boolean eventKeyUp(char inKey, Event inEvent) {
	if (inKey < 1)
		return false;
		
	
	if ('\r' ==  inKey) {
		finalizeKeyInput();
    	if (mListener != null) {
    		sendEventToWindow(new Event(mListener, mEventType, 0, mValue, null));
    		}
	    hide();
	    return true;
	}

	return (super.eventKeyUp(inKey, inEvent));
	}
	
public boolean eventKeyDown(char inKey, Event inEvent) {
	if (inKey < 1 || inKey == (char) -1)
		return false;
	
	int eventData = (char)inEvent.data;
	char digit = (char)eventData;
	
	if (Character.isDigit(digit)) {
	    // Input is limited to the digit count of mMax by dropping the oldest digit. Example with
	    // mMax 100: typing 1, 2, 3, 4 leaves "234".
	    if (mKeyString.length() == mMaxCharLength) {
    		mKeyString = mKeyString.substring(1, mMaxCharLength);
	    } 
		mKeyString += digit;
	} else {
		// Non-digit keys are consumed without changing anything.
		return true;
	}
	
	if (mKeyInputAlarm != null)
		mKeyInputAlarm.deactivate();

	// Each digit restarts the alarm, so input is finalized only after a pause in typing.
	mKeyInputAlarm = new Alarm(2, this);
    mKeyInputAlarm.activate();
	invalidate();
	return true;
	}    

    void finalizeKeyInput() {
		// If mKeyInputAlarm is null, the first line throws and the catch ends the method, leaving
		// mKeyString as it was.
		try { // protect against NPE when alarm has already executed
			mKeyInputAlarm.deactivate();
	    	mKeyInputAlarm = null;
	    	if (mKeyString.length() > 0) {
		    	int tempValue = StringUtils.toInt(mKeyString);
		    	// Rounds down to a multiple of mIncrement; with increment 5, typed 47 becomes 45.
		    	// An out-of-range result leaves mValue unchanged, but the typed text is still
		    	// cleared.
		    	tempValue -= tempValue % mIncrement;
		    	if (tempValue >= mMin && tempValue <= mMax)
    		    	mValue = tempValue;
		    	mKeyString = "";
	    		}
					} catch (NullPointerException e) {}	    	
	    }
    
public boolean receiveEvent(Event inEvent) {
	if (inEvent.type == EventType.EVENT_ALARM) {
	    finalizeKeyInput();
	    invalidate();	    
	    return true;
	    }
    return super.receiveEvent(inEvent);
}

protected void autoHide() {
	// cancel active alarm so it doesn't execute later
	if (mKeyInputAlarm != null)
		mKeyInputAlarm.deactivate();
	hide();
}
    
protected void increment(int inValue) {
	// The old position is captured first so that moving away from an end also resizes the window,
	// not only moving toward one.
	boolean wasMin = (mValue <= (mMin + 1));
	mValue += inValue;
	enforceLimits();
	if (!mWrap && (mValue >= (mMax - 1) || wasMin)) 		  // If we're above a certain threshold or we were previously at the
		updateHeight();                                       // min value, we have to recalculate wheel height
}

protected void decrement(int inValue) {
	boolean wasMax = (mValue >= (mMax - 1));
	mValue -= inValue;
	enforceLimits();
	if (!mWrap && (mValue <= (mMin + 1) || wasMax))
		updateHeight();
}

protected void enforceLimits() {
	// Overshoot past an end is not carried over. With 0..9 and wrapping, 11 becomes 0, not 1.
	if (mValue < mMin)
	    mValue = mWrap ? mMax : mMin;
	if (mValue > mMax)
	    mValue = mWrap ? mMin : mMax;
}

public void setEvent(Listener inListener, int inType) {
    mListener = inListener;
    mEventType = inType;
    }

public int getIncrement() {
	return mIncrement;
}

public void setIncrement(int inIncrement) {
	mIncrement = inIncrement;
}

public PickerWindow(int inMin, int inMax, int inDefault) {
	// Pickers built without a wrap flag wrap.
	this(inMin, inMax, inDefault, true);
}    

public PickerWindow(int inMin, int inMax, int inDefault, boolean inWrap) {
	int newWidth;

    mValue = inDefault;
	mMin = inMin;
	mMax = inMax;
    mIncrement = 1;
    mFont = Font.findBoldSystemFont();
    mWrap = inWrap;
    
    // Counts the characters of mMax, e.g. 100 gives 3. A longer negative mMin is not considered.
    mMaxCharLength = String.valueOf(mMax).length();
    newWidth = Math.max(mFont.getWidth(String.valueOf(mMax)), mFont.getWidth(String.valueOf(mMin)));
    
    // Three text lines plus 13 pixels for the arrows and frame.
    mFullHeight = 3 * (mFont.getAscent() + mFont.getDescent()) + 6 + 7;
    setSize(newWidth + 8, mFullHeight);
    
    // Small ranges are never repositioned by updateHeight, so they can be sized here.
    if (mMin >= (mMax - 1)) {
		updateHeight();
    }
    
    mKeyString = "";
	autoHideIfIdle(true);
	setPreferredDirection(2);
}


}
