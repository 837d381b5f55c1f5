/*
 * Shows one month as a grid of day numbers under a title bar with previous and next arrows, and
 * lets the user move a focused day with arrow, wheel and navigation events, rolling into the next
 * or previous month when a move passes the month's edge. mFocusDay is the shared state: -1 means
 * the view is not in super focus, so movement keys fall through to the superclass and the wheel
 * button or Enter takes super focus instead of choosing a date. Day moves are checked against mMin
 * and mMax, then applied by increment or decrement, which call updateMonthAndYear to recompute the
 * layout fields that paint reads. Choosing a day sends the configured event with a new Date;
 * gaining or losing super focus sends a separate super-focus event.
 */
package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.audio.Meta;
import danger.internal.Date;
import danger.util.LocaleUtils;

final class DatePickerView extends View {
	
	private static int ARROW_WIDTH  = 3;
	private static int ARROW_HEIGHT = 5;

	private int     mMonth;
	private int     mYear;
	private Date    mMin;
	private Date    mMax;
	private String  mTitle;
	private int     mStartDayIndex;
	private int     mDayCount;
	private int     mRowCount;
	
	/**
	 * Focused day of the shown month, from 1 to mDayCount, or -1 when the view has no super focus.
	 */
	int    mFocusDay;
	/**
	 * Scratch Date reused by the month and week calculations, so its contents are only meaningful
	 * right after the call that sets it.
	 */
	private Date    mWorkDate;
	private boolean mAmericanWeekends;
	
	private Font mTitleFont;
	private Font mWeekDayFont;
	private Font mWeekEndFont;
	
	private Listener mEventListener;
	private int mEventType;
	
	private Listener mSuperFocusEventListener;
	private int mSuperFocusEventType;

	// PUBLIC
	/** Sets the month and year of this view. */

	public final void setMonthAndYear(int inMonth, int inYear) {
		// The work date is moved to day 1 so that getDayOfWeek gives the grid column of the
		// month's first day.
		Date  d = mWorkDate;
		d.setMonth(inMonth);
		d.setYear(inYear);
		d.setDay(1);
		
		mMonth = d.getMonth();
		mYear  = inYear;
		mDayCount = d.getDaysInMonth();
		// Keeps a focused day valid when the new month is shorter, e.g. day 31 becomes 30.
		if (mFocusDay > mDayCount)
			mFocusDay = mDayCount;

		int dayCount = d.getDaysInMonth();
		int startIndex = d.getDayOfWeek();
        mDayCount = dayCount;
        mStartDayIndex = startIndex;
		dayCount += startIndex;
		// Rows are the ceiling of (leading blank cells + days) / 7; e.g. 31 days starting in
		// column 5 give 36 cells, so 5 full rows plus one partial row, 6 in all.
		mRowCount = (dayCount/7) + ((dayCount%7) > 0 ? 1 : 0);
	} 
	
	/** Sets the minimum date that can be selected. */
	public final void min(Date inMin) { mMin = inMin; }
	
	/** Sets the maximum date that can be selected. */
	public final void max(Date inMax) { mMax = inMax; }
	
	/** Creates a new date set from this view. */
	public final Date getDate()       {  
		// With no focused day the date falls back to the first of the shown month.
		return new Date(mYear, mMonth, (mFocusDay == -1 ? 1 : mFocusDay)); 
	}
	
	// VIEW
	
	/** Draw the date picker: the title, the navigation arrows and the day grid with the
		focused day and today highlighted. */
	public final void paint(Pen pen) {
		int width    = getWidth();
		int height   = getHeight();
		int focusDay = mFocusDay;
		Date   current = new Date();
		isFocused();
		Font   titleFont   = mTitleFont;
		Font   weekDayFont = mWeekDayFont;
		Font   weekEndFont = mWeekEndFont;
		int  textHeight    = titleFont.getAscent() + titleFont.getDescent() + 3;
		
			//
			// Title
			//
		try {	
			pen.setFont(titleFont);
			pen.setColor(mStyle.getColor(Style.WINDOW_SHADOW_FRAME_COLOR));	
			pen.fillRoundRect(0, 0, width, height, 3, 3);
			width -= 2;
			pen.setColor(mStyle.getBackgroundColor(false));
			pen.fillRoundRect(2, textHeight, width, height - 2, 3, 3);
			pen.setFont(Font.findBoldOutlineSystemFont());
			pen.setColor(mStyle.getColor(Style.DIALOG_TITLE_TEXT_COLOR));
			pen.setTextOutlineColor(mStyle.getColor(Style.DIALOG_TITLE_OUTLINE_COLOR));
			// The title is centred using half the view width minus half the title's width in the
			// title font.
			pen.drawText((width >> 1) - (titleFont.getWidth(mTitle) >> 1), titleFont.getAscent() + 2, mTitle);
			//
			// Previous Triangle
			//
			Style.drawArrow(pen, mStyle, 3, (textHeight - 2 >> 1) - (ARROW_WIDTH  >> 1),
				   ARROW_WIDTH, ARROW_HEIGHT, true, 2);
			//
			// Next Triangle
			//
			Style.drawArrow(pen, mStyle, width - 4, (textHeight-2 >> 1) - (ARROW_WIDTH >> 1),
				   ARROW_WIDTH, ARROW_HEIGHT, true, 3);
		} catch (NullPointerException e) 
		{
			// A NullPointerException in the title section is only logged, so the day grid below is
			// still painted.
			System.err.println("DatePickerView.Paint: caught NullPointerException e="+e);
		}
 		//
		// Today (-1 or 99 when the shown month is after or before the current one)
		//
		int today = 99;
		if (mYear > current.getYear()) {
			today = -1;
		}
		else if (mYear < current.getYear()) {
			today = 99;
		}
		else 
		{
			int curMonth = current.getMonth();
			if (mMonth > curMonth) {
				today = -1;
			}
			else if (mMonth < curMonth) {
				today = 99;
			}
			else {
				today = current.getDay();				
			}
		}
		//
		// Calendar (coordinates in 16.16 fixed point)
		//
		textHeight += 2;
		int       day      = 1;
		int       dayIndex = mStartDayIndex;
		int       xoffset  = 3; 
		int       yoffset  = textHeight;
		int       rowCount = mRowCount;
		// Row height and column width are kept in 16.16 fixed point so fractional sizes do not
		// drift across the grid; e.g. 90 pixels over 7 columns advances x by about 12.86 pixels
		// per column instead of a truncated 12.
		int       rowHeight= ((height - textHeight - 2) << 16)/rowCount;
		int       colWidth = ((width - 4) << 16)/7;
		int       colWidthFactored;
		// The first row starts at the column of the month's first day; later rows restart at
		// column 0.
		int       x        = (xoffset << 16) + dayIndex * colWidth;
		int       y        = (yoffset+weekDayFont.getAscent()) << 16;
		
		for (int row = 0; row < mRowCount && day <= mDayCount; row++) 
		{
			for (int col = dayIndex; col < 7 && day <= mDayCount; col++) 
			{
				String dayString = String.valueOf(day);
				if (day == focusDay) {
					pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
					pen.fillRect(x >> 16, (y >> 16) - weekDayFont.getAscent() - 1, (x >> 16) + (colWidth >> 16) + 1, (y >> 16) + 1);
				}
				else if (day == today) {
					pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
					pen.drawRect(x >> 16, (y >> 16) - weekDayFont.getAscent() - 1, (x >> 16) + (colWidth >> 16) + 1, (y >> 16) + 1);
				}
				Font theFont;
				pen.setColor(mStyle.getLabelColor(true, (day == focusDay)));
				if (mAmericanWeekends) {
					// When the locale's first day of week is 1, columns 0 and 6 use the weekend
					// font; otherwise columns 5 and 6 do.
					theFont = col > 0 && col < 6 ? weekDayFont : weekEndFont;
				}
				else {
					theFont = col < 5 ? weekDayFont : weekEndFont;
				}
				pen.setFont(theFont);
				colWidthFactored = theFont.getWidth(dayString);
				// The day number is right-aligned in its column: column left edge plus column
				// width minus the text width.
				colWidthFactored = (x >> 16) + ((colWidth >> 16) - colWidthFactored);
	
				pen.drawText(colWidthFactored, (y >> 16) - 1, dayString);		
				day++;
				x += colWidth;
			}
			dayIndex = 0;
			x         = xoffset << 16;
			y        += rowHeight;
		}
	}
	
	// NAVIGATION
	
	private final boolean checkMinimum(int shift) {
		// A move is allowed with no minimum, when the shown year is past the minimum's year, when
		// the shown month is past the minimum's month, or when the focused day minus shift stays
		// at or after the minimum's day.
		if (mMin == null) return true;
		if (mYear > mMin.getYear()) return true;
		if (mMonth > mMin.getMonth()) return true;
		if (mFocusDay - shift >= mMin.getDay()) return true;
		return false;
	}
	
	private final boolean checkMaximum(int shift) {
		if (mMax == null) return true;
		if (mYear < mMax.getYear()) return true;
		if (mMonth < mMax.getMonth()) return true;
		if (mFocusDay + shift <= mMax.getDay()) return true;
		return false; 		
	}

	private final void increment(int shift) {
		// When the sum passes the month's end, the remainder modulo the current month's length
		// gives the day in the next month; e.g. day 28 plus 7 in a 30-day month gives 35 % 30 = 5,
		// and a remainder of 0 maps to the last day.
		mFocusDay = mFocusDay + shift;
		if (mFocusDay > mDayCount) {
			Date d1 = mWorkDate;
			d1.set(mYear, mMonth + 1, 1);
			d1.getDaysInMonth(); 
			mFocusDay = mFocusDay % mDayCount;
			if (mFocusDay == 0) {
				mFocusDay = mDayCount;
			}
			d1.setDay(mFocusDay);
			// updateMonthAndYear re-runs setMonthAndYear, which clamps the focused day if the new
			// month is shorter.
			updateMonthAndYear(d1);
		}
		invalidate();		
	}

	private final void decrement(int shift) {
		//
		// Complicated month rolling logic.
		//
		mFocusDay = mFocusDay - shift;
		if (mFocusDay < 1) {
			//
			// Wrap mFocusDay into the previous month
			//
			Date d1 = mWorkDate;
			d1.set(mYear, mMonth - 1, 1);
			int dayCount = d1.getDaysInMonth();
			// The negative overshoot is counted back from the previous month's end; e.g. day 3
			// minus 7 gives -4, and with 30 days in the previous month that becomes 30 - 4 = 26.
			mFocusDay =  dayCount - (-mFocusDay % dayCount);
			if (mFocusDay < 1) {
				mFocusDay = 1;
			}
			d1.setDay(mFocusDay);
			updateMonthAndYear(d1);
		}
		invalidate();
	}
	
	private final boolean decrementMonth() {
		// Refuses to go back once the shown month is at or before the minimum's month in the
		// minimum's year.
		if (mMin != null && mYear == mMin.getYear() && mMonth <= mMin.getMonth()) 
			return false;
		Date d1 = mWorkDate;
		d1.set(mYear, mMonth - 1, mFocusDay);	
		updateMonthAndYear(d1);
		invalidate();
		return true;
	}
	
	private final boolean decrementToStartOfWeek() {
		mWorkDate.set(mYear, mMonth, mFocusDay);
		int nDecr = mWorkDate.getDayOfWeek();
		// The step to column 0 is capped so the focus stops at day 1 rather than leaving the
		// month; e.g. day 3 in column 5 moves 2 days.
		if (nDecr >= mFocusDay)
			nDecr = mFocusDay - 1;
		return checkAndDecrement(nDecr);
	}
		
	private final boolean incrementMonth() {
		if (mMax != null && mYear == mMax.getYear() && mMonth >= mMax.getMonth())
			return false;
		// Stepping by the current month's length lands on the same day number in the next month,
		// clamped to that month's length.
		increment(mDayCount);
		return true;
	}
	
	private final boolean incrementToEndOfWeek() {
		mWorkDate.set(mYear, mMonth, mFocusDay);		
		int nDaysInMonth = mWorkDate.getDaysInMonth();		
		int nInc = nDaysInMonth - mFocusDay;
		int nDaysInWeek = 6 - mWorkDate.getDayOfWeek();
		// Capped by the days left in the month, so day 29 of 30 in column 2 moves 1 day, not 4.
		if (nDaysInWeek > nInc)
			nDaysInWeek = nInc;
		return checkAndIncrement(nDaysInWeek);		
	}
	
	private final boolean checkAndDecrement(int decAmt)
	{
		if (!checkMinimum(decAmt))
			return false;
		decrement(decAmt);
		return true;
	}
	
	private final boolean decrementWeek() {
		return checkAndDecrement(7);
	}
	
	private final boolean checkAndIncrement(int nIncAmt)
	{
		if (!checkMaximum(nIncAmt))
			return false;
		increment(nIncAmt);
		return true;
	}
	
	private final boolean incrementWeek() {
		return checkAndIncrement(7);
	}
	
	private final void updateMonthAndYear(Date inDate) {
		setMonthAndYear(inDate.getMonth(), inDate.getYear());
		setTitle((inDate.getMonthString().toUpperCase()) + ' ' + inDate.getYear());
	}
	
	// EVENTS
	
	/** If the widget is up do the following depending on which widget was released. */
	public final boolean eventWidgetUp(int inWhich, Event inEvent) {
		boolean b = super.eventWidgetUp(inWhich, inEvent);
		
		if (b) 
			return b;
		switch (inWhich) {
		// The wheel moves the focus back by its count, but only the one-day minimum check is made
		// first.
		case EventType.DEVICE_MULTIPLE_WHEEL:
		case EventType.DEVICE_WHEEL: 
			if (mFocusDay != -1 && checkMinimum(1)) {
				decrement(inEvent.getWheelCount());
				return true;
			}
			break;
		case EventType.DEVICE_BUTTON_CANCEL:
		case EventType.DEVICE_BUTTON_BACK:
			if (mFocusDay != -1) {
				loseSuperFocus();
				invalidate();
				//
				//  Show the year in the window title
				//
				ScreenWindow sw = (ScreenWindow)getWindow(); 
				// Leaving super focus shows only the year in the window title.
				sw.setTitle(String.valueOf(mYear));
				return true;
			}
			break;
		case EventType.DEVICE_WHEEL_BUTTON:		
			// Takes super focus when no day is focused, otherwise sends the focused date.
			select();
			return true;

		case EventType.DEVICE_WHEEL_PAGE_UP:
			if (mFocusDay != -1 && 	decrementMonth()) {
					return true;
			}
			break;
		}		
		return false;
	}
	
	/** If the widget is down do the following depending on which widget is down. */
	public final boolean eventWidgetDown(int inWhich, Event inEvent) {
		if (mFocusDay != -1) {
			switch (inWhich) {
		
			//
			// Move focus box across day calendar view.
			//
			case EventType.DEVICE_NAVIGATION:
				// The menu button disables scroll-based moves here.
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON))
					break;
				// Vertical steps count as whole weeks and horizontal ones as days; e.g. vertical 1
				// and horizontal -2 move forward 5 days. Any nonzero amount consumes the event,
				// even if the bound check refuses the move.
				int nScrollAmount = 0;
				byte ScrollVertical = inEvent.getVerticalCount();
				byte ScrollHorizontal = inEvent.getHorizontalCount();
				nScrollAmount += 7 * ScrollVertical;
				nScrollAmount += ScrollHorizontal;
				if (nScrollAmount > 0) 
					checkAndIncrement(nScrollAmount);
				else if (nScrollAmount < 0) 
					checkAndDecrement(-nScrollAmount);
				else
					break;
				return true;
			
			case EventType.DEVICE_ARROW_UP:
				if (decrementWeek()) {
					return true;
				}
				break;
			
			case EventType.DEVICE_ARROW_DOWN:
				if (incrementWeek()) {
					return true;
				}
				break;
		
			case EventType.DEVICE_ARROW_LEFT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
					if (decrementToStartOfWeek()) {
						Meta.play(Meta.FEEDBACK_PAGE_UP);
						return true;	
					}
				}
				else if (checkMinimum(1)) {
					decrement(1);
					return true;
				}	
				break;
			
			case EventType.DEVICE_ARROW_RIGHT:
				if (inEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
					if (incrementToEndOfWeek()) {
						Meta.play(Meta.FEEDBACK_PAGE_DOWN);
						return true;	
					}
				}
				else if (checkMaximum(1)) {
						increment(1);
						return true;
				}	
				break;	
				
			case EventType.DEVICE_WHEEL_PAGE_DOWN:
				if (incrementMonth()) {
					return true;
				}
				break;
		}
	}
	return super.eventWidgetDown(inWhich, inEvent);
}
	
	/** Handles special keys, such as the enter key or the t key. */
	public final boolean eventKeyUp(char inCharCode, Event inEvent) {
		if ('\r' == inCharCode) {
			select();
			return true;
		} else if (inCharCode == 't') {
			Date    d = new Date();
			updateMonthAndYear(d);
			// Jumps to today's month and day by setting mFocusDay directly, so no super-focus
			// event is sent and the key is not reported as handled.
			mFocusDay = d.getDay();
			invalidate();
		}
		return false;
	}

	
	private final void select() 
	{
		if (mFocusDay == -1) {
			takeSuperFocus();
		}
		else
		{
			// The chosen date travels as the event argument, built fresh from the shown year,
			// month and focused day.
			sendEventToWindow(new Event(mEventListener, mEventType, 0, 0, new Date(mYear, mMonth, mFocusDay)));
		}
	}
	
	public final void setEvent(Listener inListener, int inType) {
		mEventListener = inListener;
		mEventType = inType; 
	}
	
	public final void setSuperFocusEvent(Listener inListener, int inType) {
		mSuperFocusEventListener = inListener;
		mSuperFocusEventType = inType; 
	}
	
	public final void sendSuperFocusEvent() {
		Listener mListener = mSuperFocusEventListener;
		int      mType     = mSuperFocusEventType;
		// The data field is 1 while a day is focused and 0 when mFocusDay is -1.
		sendEventToWindow(new Event(mListener, mType, 0, 1 - (mFocusDay == -1 ? 1 : 0),null));
	}
	
	/** Lose the super focus and lose the delegate focus. */
	public final void loseFocus() {
		// Super focus is released first so its listener is told before the delegate focus goes.
		loseSuperFocus();
		super.loseFocus();
	}
	
	// SUPER FOCUS
	
	/** Take the super focus. */
	public final void takeSuperFocus() {
		Date    d = new Date();

		if ((mYear == d.getYear()) && (mMonth == d.getMonth())) {
			// In the current month the focus starts on the day after today, or on today when it is
			// the month's last day; in any other month it starts on day 1.
			mFocusDay = d.getDay();
			if (mFocusDay < mDayCount)
				mFocusDay++;
		}
		else
			mFocusDay = 1;
		
		// The month is copied into today's date only to get its month name for the window title.
		d.setMonth(mMonth);
		
		if (getWindow() instanceof ScreenWindow) {
			ScreenWindow  sw  = (ScreenWindow)getWindow();
			sw.setTitle(d.getMonthString().toUpperCase() + ' ' + mYear);
		}
		
		invalidate();
		sendSuperFocusEvent();
	}
	
	/** Lose the super focus. */
	public final void loseSuperFocus() {
		resetFocusDay();
		sendSuperFocusEvent();
	}
	
	public final void setTitle(String inTitle) {
		// Only stores the title; the change shows on the next paint.
		mTitle =   inTitle;
	}
	
	private final void resetFocusDay()
	{
		mFocusDay = -1;
	}
	
	// CONSTRUCTORS
	
	DatePickerView(int inMonth, int inYear) {
		// The work date must exist before setMonthAndYear, which writes into it.
		resetFocusDay();
		mWorkDate = new Date(0, null);
		setMonthAndYear(inMonth, inYear);
		
		setAcceptFocus(true);
		
		mTitleFont = Font.findBoldSystemFont();
		mWeekDayFont = Font.findSystemFont();
		mWeekEndFont = Font.findBoldSystemFont();
				
		//
		// Determine value of mAmericanWeekends from the locale's first day of week
		//
		mAmericanWeekends = LocaleUtils.getFirstDayOfWeek() == 1;
	}
	
}
