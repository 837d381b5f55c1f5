package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.text.span.CharacterSpan;

class ListSelectWindow extends BaseMenuWindow
{
	boolean mStyleTypeAhead;
	boolean mAcceptKeyRepeats;
	boolean mAutoFill;

	public void setAcceptKeyRepeats(boolean inAccept)
	{
		mAcceptKeyRepeats = inAccept;
	}

	public boolean getAcceptKeyRepeats()
	{
		return mAcceptKeyRepeats;
	}

	public void setWrap(boolean wrap)
	{
		super.setWrap(wrap);
		recalcMetrics();
	}

	public void recalcMetrics()
	{
		Rect r = RectCache.uninitialized();
		calcMenuSize(r);
		setSize(r.getWidth(), r.getHeight());
		RectCache.release(r);

		calcShortMenuHeight();
		updateFirstVisibleEntry();
	}

	public void drawOpenMenuFrame(Pen p, int width, int height)
	{
		// draw outer border
		p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));
		p.setSize(2, 2);
		p.drawRoundRect(1, 1, width - 1, height - 1, 5, 5);

		// fill interior
		p.setSize(1, 1);
		width -= 2;
		height -= 2;
		p.setColor(mStyle.getBackgroundColor(false));
		p.fillRoundRect(0, 0, width, height, 5, 5);

		// draw inner border
		p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_FRAME_COLOR));
		p.setSize(2, 2);
		p.drawRoundRect(0, 0, width, height, 5, 5);
		p.setSize(1, 1);
	}

    protected void drawMenuItem(Pen p, int left, int top, int right, int bottom, MenuItem m, int offset, boolean inEnabled, boolean inSelected)
    {
        Font font = m.getFont();
		int textOffset = mTextOffset;
	    Bitmap icon = m.getIcon();
	    if (icon != null)
	    {
	        p.drawBitmap(left + 5, (top + bottom) / 2 - icon.getHeight() / 2, icon);
	    }

		int menuWidth = mWidth - textOffset - 5;
		drawMenuText(m, p, left + textOffset, top + font.getAscent(), menuWidth, inSelected);
    }

	public boolean willPassEventToWindow(Event event, Window window)
	{
		View view = ((ListSelectMenu)mBaseMenu).mParentView;

		if (window != view.getWindow())
			return false;

		switch (event.type)
		{
	    case EventType.EVENT_KEY_REPEAT:
	    case EventType.EVENT_PERIODIC_PULSE:
	    case EventType.EVENT_KEY_HELD:
	    case EventType.EVENT_SHORTCUT:
	    case EventType.EVENT_WIDGET_DOWN:
	    case EventType.EVENT_WIDGET_UP:
	    case EventType.EVENT_KEY_DOWN:
	    case EventType.EVENT_KEY_UP:
			return true;
		}

		return false;
	}

	public boolean eventShortcut(char key, Event event)
	{
		return ((ListSelectMenu)mBaseMenu).mParentView.eventShortcut(key, event);
	}

	public boolean eventKeyRepeat(char c, Event event)
	{
		if (mAcceptKeyRepeats)
			return ((ListSelectMenu)mBaseMenu).mParentView.eventKeyRepeat(c, event);
		
		return true;
	}

	public boolean eventKeyHeld(char c, Event event)
	{
		if (mAcceptKeyRepeats)
			return ((ListSelectMenu)mBaseMenu).mParentView.eventKeyHeld(c, event);

		return true;
	}

	public boolean eventKeyDown(char inKey, Event event)
	{
		if (inKey < '\u0001')
			return false;

		return ((ListSelectMenu)mBaseMenu).mParentView.eventKeyDown(inKey, event);
	}

	public boolean eventKeyUp(char inKey, Event event)
	{
		if (inKey < '\u0001')
			return false;

		switch (inKey)
		{
		case '\r':
			select();
			break;
		}

		return ((ListSelectMenu)mBaseMenu).mParentView.eventKeyUp(inKey, event);
	}

	public boolean eventPeriodicPulse(int timestamp)
	{
		// pass this message on to the parent view
		return ((ListSelectMenu)mBaseMenu).mParentView.eventPeriodicPulse(timestamp);
	}

	public boolean eventWidgetDown(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		case EventType.DEVICE_ARROW_DOWN:
		case EventType.DEVICE_ARROW_UP:
		case EventType.DEVICE_WHEEL:
			if (event.modifierIsChorded())
			{
				((ListSelectMenu)mBaseMenu).mParentView.eventWidgetDown(inWhichWidget, event);
				invalidate();
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_RIGHT:
		case EventType.DEVICE_ARROW_LEFT:
			((ListSelectMenu)mBaseMenu).mParentView.eventWidgetDown(inWhichWidget, event);
			invalidate();
			return true;
		case EventType.DEVICE_BUTTON_JUMP:
			((ListSelectMenu)mBaseMenu).exitMenu();
			((ListSelectMenu)mBaseMenu).mParentView.eventWidgetDown(inWhichWidget, event);
			return false;
		}

		return super.eventWidgetDown(inWhichWidget, event);
	}

	public final boolean eventWidgetUp(int inWhichWidget, Event event)
	{
		switch (inWhichWidget)
		{
		case EventType.DEVICE_BUTTON_CANCEL:
		case EventType.DEVICE_BUTTON_BACK:
			return ((ListSelectMenu)mBaseMenu).mParentView.eventWidgetUp(inWhichWidget, event);
		case EventType.DEVICE_ARROW_DOWN:
		case EventType.DEVICE_ARROW_UP:
		case EventType.DEVICE_WHEEL:
			if (event.modifierIsChorded())
			{
				((ListSelectMenu)mBaseMenu).mParentView.eventWidgetUp(inWhichWidget, event);
				return true;
			}
			break;
		case EventType.DEVICE_ARROW_RIGHT:
		case EventType.DEVICE_ARROW_LEFT:
			((ListSelectMenu)mBaseMenu).mParentView.eventWidgetUp(inWhichWidget, event);
	        return true;
		case EventType.DEVICE_BUTTON_MENU:
			((ListSelectMenu)mBaseMenu).exitMenu();
			return true;
		case EventType.DEVICE_WHEEL_BUTTON:
			select();
			return ((ListSelectMenu)mBaseMenu).mParentView.eventWidgetUp(inWhichWidget, event);
		}

		return super.eventWidgetUp(inWhichWidget, event);
	}

	protected void reverseHilite(int count)
	{
		int currentSel = mBaseMenu.mCurrentSelection;
		
		if ((currentSel <= 0) && (currentSel >= mFirstVisibleEntry))
		{
			ListSelectMenu parentMenu = (ListSelectMenu) mBaseMenu;

			if (currentSel > parentMenu.mDefaultSelection)
				mBaseMenu.mCurrentSelection--;
			
			invalidate();
		}
		
		super.reverseHilite(count);
	}

	void select()
	{
		ListSelectMenu parentMenu = (ListSelectMenu) mBaseMenu;
		
		if (parentMenu.mCurrentSelection >= 0)
		{
			MenuItem m = mBaseMenu.getItem(mBaseMenu.mCurrentSelection);
			TypeAheadTextField parentView = parentMenu.mParentView;
			
			if (mAutoFill)
			{
				parentView.setText(m.getTitle());
				parentView.setUserData(m.getUserData());
			}
			
			m.sendEvent();
		}
	}

	void calcMenuSize(Rect outDim)
	{
		Font font = mStyle.getMenuFont(true);
		boolean menuTooLong = false;
		ListSelectMenu parentMenu = (ListSelectMenu) mBaseMenu;
		EditText parentView = parentMenu.mParentView;
		Rect r = parentView.getBounds();
		int widestIcon = 0;

		r = parentView.localToGlobal(r);

		int windowWidth = Screen.getWidth() - (r.left + 2);
		int windowHeight = Screen.getHeight() - (r.bottom - 2) + 1 - 1;

		outDim.left = 0;
		outDim.top = 0;
		outDim.right = 0;
		outDim.bottom = 10;

		int initialBottom = outDim.bottom;
		int sz = parentMenu.itemCount();

		for (int i = 0; i < sz; i++)
		{
			Bitmap itemIcon;
			int width;
			MenuItem m = parentMenu.getItem(i);
			if (m.isDivider())
				continue;

			width = CharacterSpan.Series.getWidth(font, m.getTitleSequence());

			if (m.getIcon() != null)
			{
				width += m.getIcon().getWidth() + 2;
			}

			if (width > outDim.right)
				outDim.right = width;

			itemIcon = m.getIcon();
			if (itemIcon != null)
			{
				width = itemIcon.getWidth();
				if (width > widestIcon)
				{
					widestIcon = width;
				}
			}
		}

		// add room for the right highlight edge, the scroll thumb and bevel
		outDim.right += 12;

		if (!mStyleTypeAhead)
		{
			// ensure text-field widths and list widths match
			outDim.right = Math.max(outDim.right, r.getWidth());
		}

		int textOffset = 6;
		if (widestIcon != 0)
		{
			int offset = widestIcon + 2;
			outDim.right += offset;
			textOffset += offset;
		}
		mTextOffset = textOffset;

		if (outDim.right > windowWidth)
			outDim.right = windowWidth;

		for (int i = 0; i < sz; i++)
		{
			MenuItem m = parentMenu.getItem(i);
			m.setWrap(mWrap, windowWidth - mTextOffset);

			if (m.isDivider())
			{
				if (!menuTooLong)
					outDim.bottom += parentMenu.mDividerHeight;
			} else
			{
				if (!menuTooLong)
					outDim.bottom += m.getLineHeight();
			}

			if (!menuTooLong)
			{
				int oldHeight = outDim.bottom;

				if (outDim.bottom > windowHeight)
				{
					if (m.isDivider())
						outDim.bottom -= parentMenu.mDividerHeight;
					else
						outDim.bottom -= m.getLineHeight();

					if (outDim.bottom == initialBottom)
					{
						// Do this so that we at least have some menu showing
						// if there's no room.
						outDim.bottom = oldHeight;
					} else
					{
						menuTooLong = true;
					}
				}
			}
		}

		if (menuTooLong)
			outDim.bottom++;

		mMenuTooHigh = menuTooLong;
		
		RectCache.release(r);

		updateFirstVisibleEntry();
	}

	protected int getMaxHeight()
	{
		ListSelectMenu parentMenu = (ListSelectMenu) mBaseMenu;
		EditText parentView = parentMenu.mParentView;
		Rect r = parentView.getBounds();

		r = parentView.localToGlobal(r);

		int maxHeight = Screen.getHeight() - (r.bottom - 2) + 1;

		return maxHeight;
	}
	
	/** @param inStyleTypeAhead should the window be styled to look like the EditText window? */
	ListSelectWindow(ListSelectMenu inParentMenu, boolean inStyleTypeAhead, boolean inAutoFill)
	{
		super(inParentMenu);

		mStyleTypeAhead = inStyleTypeAhead;
		recalcMetrics();

		setEnablePrefixHilite(!mStyleTypeAhead);

		mAutoFill = inAutoFill;
	}
}
