/*
 * Shows a window listing contacts from ContactsManager so the user can pick one, and sends the
 * choice through an Event as either a ContactSearchResult or a vCard string pair. buildDisplayList
 * turns the manager's matches for the lookup text into a Vector of LineInfo rows. It makes one row
 * per contact, or in expanded view one row per phone or email slot, and drops contacts that fail
 * the display filter. Two LineInfo cursors, mSelected and mFirstVisible, index into that Vector:
 * the key, wheel and navigation handlers move them, and paint draws rows from mFirstVisible
 * downward. A printable key or a space opens the lookup view, whose text buildDisplayList reads;
 * an optional add button appears when nothing matches.
 */
package danger.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.EventType;
import danger.audio.Meta;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.Style;
import danger.ui.ToolTipHandler;
import danger.ui.ToolTipOwner;
import danger.ui.ToolTipWindow;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Configuration is read at two times: the filter and field mode when the list is rebuilt, and the
 * result type and callbacks when a row is chosen.
 */
public class MiniAddressList extends ScreenWindow implements ToolTipOwner {
	/**
	 * Checked only in buildDisplayList; any value other than 1 or 2 shows every contact, like
	 * kDisplayFilter_None.
	 */
	public static final int kDisplayFilter_None = 0, //show all contacts
							kDisplayFilter_RequirePhoneNumber = 1,
							kDisplayFilter_RequireEmail = 2;
	
	/**
	 * returnSelection treats any value other than kResultsAs_VCF as kResultsAs_Contact through its
	 * default branch.
	 */
	public static final int kResultsAs_Contact = 0, 	//return a ContactSearchResult
							kResultsAs_VCF = 1;	//return a String[2] containing VCF + suggested filename
	
	public final static MiniAddressList createAndDisplay(int fieldToShow, int resultType, int displayFilter, boolean multiSelect, boolean expandedView, Event selectionEvent, Event cancelEvent) {
		MiniAddressList mal = create(fieldToShow, resultType, displayFilter, multiSelect, expandedView, selectionEvent, cancelEvent);
		mal.show();
		return mal;
	}
	
	/**
	 * The constructor has already applied the initFields defaults, and these assignments overwrite
	 * them. The list is not built here; buildDisplayList runs in onShow, so settings made before
	 * showing still take effect.
	 */
	public final static MiniAddressList create(int fieldToShow, int resultType, int displayFilter, boolean multiSelect, boolean expandedView, Event selectionEvent, Event cancelEvent) {
		MiniAddressList mal = new MiniAddressList();
		mal.mFieldToShow = fieldToShow;
		mal.mResultType = resultType;
		mal.mDisplayFilter = displayFilter;
		mal.mIsMultiSelect = multiSelect;
		mal.mExpandedView = expandedView;
		mal.mSelectionCallback = selectionEvent;
		mal.mCancelCallback = cancelEvent;
		mal.setTitle(Strings.get(SystemStrings.ID_MINIADDRESS_SELECT_CONTACT));
		return mal;
	}
	
	public final static MiniAddressList createAndDisplayWithAddButton(int fieldToShow, int resultType, int displayFilter, boolean multiSelect, boolean expandedView, Event selectionEvent, Event cancelEvent, Event addButtonEvent) {
		MiniAddressList mal = create(fieldToShow, resultType, displayFilter, multiSelect, expandedView, selectionEvent, cancelEvent);
		// The flag must be set before show, because the first buildDisplayList decides whether the
		// add button is visible.
		mal.showAddOnNoMatch(addButtonEvent);
		mal.show();
		return mal;
	}
	
	public void setCancelCallback(Event cancelEvent) {
		mCancelCallback = cancelEvent;
	}
	
	public void setSelectionCallback(Event selectionEvent) {
		mSelectionCallback = selectionEvent;
	}
	
	/**
	 * Takes effect the next time buildDisplayList runs, for example on the next show or lookup
	 * keystroke.
	 */
	public void setDisplayFilter(int filter) {
		mDisplayFilter = filter;
	}
	
	/**
	 * Read only in returnSelection, so it can be changed while the list is open.
	 */
	public void setResultType(int resultType) {
		mResultType = resultType;
	}
	
	/**
	 * Any value other than Contact.kField_Email_All becomes Contact.kField_Phone_All, the default from initFields;
	 * buildDisplayList only tests for Contact.kField_Email_All.
	 */
	public void setFieldToShow(int fieldToShow) {
		if (fieldToShow == Contact.kField_Email_All) {
			mFieldToShow = Contact.kField_Email_All;
		} else {
			mFieldToShow = Contact.kField_Phone_All;
		}
	}
	
	/**
	 * The callback is sent when the add button fires kEvent_AddNewContact.
	 */
	public final void showAddOnNoMatch(Event callback) {
		mShowAddOnNoMatch = true;
		mAddButtonCallback = callback;
	}
	
	public final void takeFocus(boolean fromParent) {
		super.takeFocus(fromParent);
		// A new handler is made on each focus gain and dropped in loseFocus, so the scroll methods
		// null-check it.
		mToolTipHandler = new ToolTipHandler(this);
		mToolTipHandler.resetTimer();
	}
	
	public final void loseFocus() {
		mToolTipHandler.stopTimer();
		mToolTipHandler = null;
		super.loseFocus();
	}
	
	public final void showToolTip() {
		// mNeedsToolTip and mToolTipY are set during painting, only when the highlighted row's
		// text is wider than its column.
		if (mNeedsToolTip) {
			Contact c = mSelected.mContact;
			if (c == null) return;
			
			String[] fl = c.getMatchFieldAndLabel(mSelected.mField);
			// x is the number column, 106 + 8 + 2 + 39 + 2 = 157 pixels from the window's left,
			// and y is one line height above the stored row baseline.
			ToolTipWindow.showToolTip(fl[0],
									  localToGlobalH(kNameFieldWidth + kNameFieldPad + LEFT_MARGIN + kLabelFieldWidth + 2),
									  localToGlobalV(mToolTipY-getLineHeight()),
									  1,
									  getWindow(),
									  1
									  );
		}
	}
	
	public void onShow() {
		// Rebuilding on every show picks up contact changes and puts the selection back on the
		// first row.
		buildDisplayList();
	}
	
	public void onHide() {
		// hideLookupView clears the lookup text, so the next show starts from the unfiltered list.
		if (mLookupViewDisplayed) hideLookupView();
	}
	
	public final void onDecoded() {}
	
	public boolean receiveEvent(Event e) {
		// Sent by the add button's Event from the constructor; the window hides without sending
		// the selection or cancel callback.
		if (e.type == kEvent_AddNewContact) {
			if (mAddButtonCallback != null) mAddButtonCallback.sendToTarget();
			hide();
			return true;
		} else {
			return super.receiveEvent(e);
		}
	}
	
	protected void buildDisplayList() {
		ContactsManager db = ContactsManager.getInstance();
		if (db == null) return;
		
		String key = mLookupView.mTextField.toString();
		int keepMe = -1;
		LineInfo sel = mSelected;
		Vector entries;
		// An empty key passes null to findMatches, which asks for the whole list.
		if (key.length() > 0) {
			entries = db.findMatches(key, 0);
		} else {
			entries = db.findMatches(null, 0);
		}

		//if we are expanded, each contact gets a line for every email or phone number:label pair
		int fieldspec = Contact.kField_Phone_1;
		// fieldspec is the bit for the first slot; shifting it left selects later slots.
		if (mFieldToShow == Contact.kField_Email_All) {
			fieldspec = Contact.kField_Email_1;
		}
		
		int rawCount = entries.size();
		Vector fixed = new Vector(rawCount);
		ContactSearchResult r;
		Contact c;
		int j=0;	//index for the display list
		//run through the list repacking the displaylist, but skipping the ones which we can't use
		for(int i=0; i<rawCount; i++) {
			r = (ContactSearchResult)entries.elementAt(i);
			c = r.mContact;
			// Skipped results use no row index, so the mIndex values stay 0..n-1 with no gaps.
			if (c == null) {
				continue;
			}
			
			//make sure our contact matches the filter constraints
			if (mDisplayFilter == kDisplayFilter_RequirePhoneNumber && !c.hasPhoneNumbers()) {
				continue;
			} else if (mDisplayFilter == kDisplayFilter_RequireEmail && c.getEmailCount() <= 0) {
				continue;
			}
			
			// In expanded view, a contact with no phones (or no emails in email mode) yields no
			// rows. Example: three emails in email mode give three rows with fields kField_Email_1
			// << 0, << 1 and << 2 and consecutive indexes.
			if (mExpandedView) {
				int min = 0;
				if (fieldspec == Contact.kField_Phone_1) {
					min = c.getPhoneCount();
				} else {
					min = c.getEmailCount();
				}
				
				for(int k=0; k<min; k++) {
					LineInfo li = new LineInfo();
					li.mContact = c;
					// Each phone or email slot is a separate bit. For example, the third phone
					// (k=2) is kField_Phone_1 << 2 = kField_Phone_3.
					li.mField = fieldspec << k;
					// mIndex must equal the row's position in fixed, because LineInfo moves by
					// looking up mIndex ± 1 in mDisplayList.
					li.mIndex = j++;
					fixed.addElement(li);
				}
			} else {
				LineInfo li = new LineInfo();
				li.mContact = c;
				// Collapsed rows keep the search's matching-field bits, which returnSelection
				// hands back as mMatchingFields.
				li.mField = r.mMatchingFields;
				li.mIndex = j++;
				fixed.addElement(li);
			}
		}
		mDisplayList = fixed;
		// This must follow the assignment above, because resetToZero reads the new mDisplayList.
		resetSelection();
		
		if (mShowAddOnNoMatch && fixed.size() <= 0) {
			mAddButton.show();
			// Focus moves to the button only when the lookup view is closed, so typed text keeps
			// going to the open lookup field.
			if (!mLookupViewDisplayed) setFocusedChild(mAddButton);
		} else {
			mAddButton.hide();
		}
	}
	
	private final void setSelection(int newIndex) {}
	
	private final void showLookupView() {
		// While this flag is true, visibleLineCount and paint reserve kLookupViewHeight pixels at
		// the top.
		mLookupViewDisplayed = true;
		mLookupView.show();
		this.setFocusedChild(mLookupView);
		invalidate();
	}
	
	private final void hideLookupView() {
		// The text is cleared before buildDisplayList so that the rebuild uses the full list.
		mLookupView.mTextField.clear();
		mLookupViewDisplayed = false;
		mLookupView.hide();
		buildDisplayList();
		resetSelection();
		invalidate();
	}
	
	protected final void handleMatchCharacter() {
		// Each keystroke rebuilds from the current lookup text, and the selection returns to the
		// first row.
		buildDisplayList();
		invalidate();
	}
	
	private final Contact getSelection() {
		if (mSelected != null) {
			return mSelected.mContact;
		} else {
			return null;
		}
	}
	
	private final void returnCancel() {
		// Does not hide the window; callers that close it call hide themselves.
		if (mCancelCallback != null) mCancelCallback.sendToTarget();
	}
	
	private final void returnSelection() {
		// With an empty list there is no selection, so cancel is sent and the window stays open.
		// With no selection callback, nothing is sent and the window also stays open.
		Contact sel = getSelection();
		if (sel == null) {
			returnCancel();
			return;
		}
		
		if (mSelectionCallback == null) return;
		
		switch (mResultType) {
			case kResultsAs_Contact:
			default:
				ContactSearchResult result = new ContactSearchResult();
				result.mContact = sel;
				// This is a single slot bit in expanded view, or the search's matching bits in
				// collapsed view.
				result.mMatchingFields = mSelected.mField;
				mSelectionCallback.setArgument(result);
				break;
				
			case kResultsAs_VCF:
				// The array holds the vCard text, then a file name made from the display info
				// string plus ".vcf".
				mSelectionCallback.setArgument(new String[] {
	                    sel.toVCard(),
	                    new StringBuffer()
	                    	.append(sel.getDisplayInfoString())
	                        .append(".vcf")
	                        .toString()
			            });
				break;
		}
		
		mSelectionCallback.sendToTarget();
		hide();
	}
	
	public boolean eventKeyDown(char in, Event mods) {
		// While the add button is visible, keys get default handling so the button can be
		// activated.
		if ( mAddButton.isVisible() ) return super.eventKeyDown(in, mods);
		if (in == 0x0D) return false;	//Return is handled on key up.
		
		// The lookup view opens before super handles the key, which is the same key that opened
		// it.
		if (StringUtils.isPrintable(in) && !mLookupViewDisplayed) {
			showLookupView();
		}
		
		super.eventKeyDown(in, mods);
		return true;
	}

	public boolean eventKeyUp(char in, Event mods) {
		if ( mAddButton.isVisible() ) return super.eventKeyUp(in, mods);
		// Return acts on key up; eventKeyDown declines it so it is not handled twice.
		if (in == 0x0D) {
			returnSelection();
			return true;
		}
		
		return false;
	}
	
	public boolean eventShortcut(char in, Event mods) {
		// Space opens the lookup view and is still passed to super.
		if (in == ' ' && !mLookupViewDisplayed) {
			showLookupView();
		}
		
		return super.eventShortcut(in, mods);
	}

	public final boolean eventWidgetDown(int which, Event mods) {
		// While the add button is visible, navigation goes to default handling instead of moving
		// the list cursors.
		if ( mAddButton.isVisible() ) return super.eventWidgetDown(which, mods);
		switch (which) {
		case EventType.DEVICE_NAVIGATION:
			byte velocity = mods.getVerticalCount();
			// The sign of the count picks the direction and its size is the number of lines. With
			// the alt modifier the list jumps to the end instead. A count of zero falls through to
			// the default handling.
			if (velocity > 0) {
				if (mods.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					scrollToEnd();
				} else {
					scrollDown(velocity);
				}
				return true;
			} else if (velocity < 0) {
				if (mods.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
					scrollToBeginning();
				} else {
					scrollUp(-velocity);
				}
				return true;
			}
			break;
			
		case EventType.DEVICE_WHEEL_PAGE_DOWN:
			// Page down is handled on press; page up is handled on release in eventWidgetUp.
			pageDown();
			return true;
			
		case EventType.DEVICE_MULTIPLE_WHEEL:
			return false;
			
		case EventType.DEVICE_ARROW_DOWN:
		// DEVICE_WHEEL moves down here, while eventWidgetUp moves up on the same type.
		case EventType.DEVICE_WHEEL:
			if (mods.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
				scrollToEnd();
				return true;
			} else {
				scrollDown();
				return true;
			}
			
		case EventType.DEVICE_ARROW_UP:
			if (mods.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
				if (scrollToBeginning()) return true;
			}
			// At the top, scrollUp returns false and the event falls through to super.
			if (scrollUp()) return true;
			break;
		}
		
		return super.eventWidgetDown(which, mods);
	}
	
	public final boolean eventWidgetUp(int which, Event mods) {
		// While the add button is visible, only cancel and back reach the handling below;
		// everything else gets default handling.
		if ( mAddButton.isVisible() ) {
			switch(which) {
				case EventType.DEVICE_BUTTON_CANCEL:
				case EventType.DEVICE_BUTTON_BACK:
					break;
				
				default:
					return super.eventWidgetUp(which, mods);
			}
		}
		
		switch (which) {
		case EventType.DEVICE_BUTTON_CANCEL:
		case EventType.DEVICE_BUTTON_BACK:
			// The first back closes the lookup view and restores the full list; a second back
			// sends cancel and hides.
			if (mLookupViewDisplayed) {
				hideLookupView();
			} else {
				returnCancel();
				hide();
			}
			
			return true;
			
		case EventType.DEVICE_WHEEL_PAGE_UP:
			if (pageUp()) return true;
			break;

		case EventType.DEVICE_MULTIPLE_WHEEL:
			return false;

		case EventType.DEVICE_WHEEL_BUTTON:
			returnSelection();
			return true;

		case EventType.DEVICE_WHEEL:
			if (mods.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
				scrollToBeginning();
				return true;
			} else {
				scrollUp();
				return true;
			}
		}
		
		return super.eventWidgetUp(which, mods);
	}
	
	/**
	 * Rows are drawn from a copy of mFirstVisible so painting never moves the real cursor. Row
	 * backgrounds use baseline, while text is drawn at pad, which is kLinePad lower.
	 */
	public final void paint(Pen pen) {
		/*
		 * Algorithm:	Start at beginning
		 * 				Print name
		 * 				for each number: print number label
		 * 				go to next line
		 */
		clear(pen);
		if (mDisplayList != null && mDisplayList.size() != 0) {
			int width = getWidth();
			int height = getHeight();
			boolean fullname = false;
			
			if (ContactsManager.getInstance() != null) {
				fullname = ContactsManager.getInstance().isSortTypeFirstLast();
			}
			
			LineInfo cur = new LineInfo();
	
	
			pen.setFont(mFont);
			int intraline = mFont.getAscent();
			int baseline = intraline;
			int pad = kLinePad + intraline;
			int lh = getLineHeight();
			int slots = visibleLineCount();
	
			if (mLookupViewDisplayed) {
				// With the lookup view open, every row starts 19 pixels lower.
				baseline += kLookupViewHeight;
				pad += kLookupViewHeight;
			}
			cur.copyFrom(mFirstVisible);
	
			mNeedsToolTip = false;
			int favHeight = sFavoriteIcon.getHeight();
			// Rows are drawn while a row's top edge is still inside the window, so the last one
			// may be cut off.
			while (baseline - intraline < height) {
				Contact c = cur.mContact;
				
				if (c != null) {
					boolean hilighted = cur.isSameLine(mSelected);
					String actualname;
					if (fullname)
						actualname = c.getDisplayNameFirst();
					else
						actualname = c.getDisplayNameLast();

					// Even indexes use the pane color and odd ones the unselected background, so
					// rows alternate.
					boolean zebra = ((cur.mIndex & 0x01) == 0);
					pen.setColor(zebra ? mStyle.getColor(Style.PANE_COLOR) : mStyle.getBackgroundColor(true, false));
					pen.fillRect(0, baseline - intraline, width, baseline-intraline+lh);
					
					String[] nameparts;
					if (mExpandedView) {
						nameparts = c.getMatchFieldAndLabel(cur.mField);
					} else {
						nameparts = new String[] { c.getDisplayInfoString(), "" };
					}
		
					//in expanded view, the name is printed only on a contact's first line
					if (mExpandedView) {
						int fidx = c.convertMatchFieldToIndex(cur.mField);
						// An index of 0 means the first slot of that contact, so the name appears
						// once per group of rows.
						if (fidx == 0) {
							pen.setColor(mStyle.getLabelColor(true, false));
							StringUtils.drawDisplayString(pen, LEFT_MARGIN, pad, actualname, kNameFieldWidth + LEFT_MARGIN, mFont);
						}
						//in expanded view, we only have to hilight the number area
						if (hilighted) {
							pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
							pen.fillRoundRect(kNameFieldWidth + kNameFieldPad, baseline-intraline, width, baseline-intraline+lh, 3, 3);
						}
						
						drawItemAndLabel(pen, nameparts[0], nameparts[1], pad, lh, hilighted);
					} else {
						if (hilighted) {
							pen.setColor(mStyle.getColor(Style.SELECTION_BACKGROUND_COLOR));
							pen.fillRoundRect(0, baseline-intraline, width, baseline-intraline+lh, 3, 3);
							// In collapsed view, the tooltip is needed when the name is wider than
							// the 106-pixel name column.
							if (mFont.getWidth(actualname) > kNameFieldWidth) {
								mNeedsToolTip = true;
								mToolTipY = baseline;
							} else {
								mNeedsToolTip = false;
							}
						}
						pen.setColor(mStyle.getLabelColor(true, hilighted));
						StringUtils.drawDisplayString(pen, LEFT_MARGIN, pad, actualname, kNameFieldWidth + LEFT_MARGIN, mFont);
						drawItem(pen, nameparts[0], pad, hilighted);
					}
					
					// moveDownOneLine does not move past the last row, so without this break the
					// loop would redraw it until the window filled.
					if (cur.isAtEnd()) break;
				}
				cur.moveDownOneLine();
				baseline += lh;
				pad += lh;
			}
			
			if (!mFirstVisible.isAtBeginning()) {
				// drawUpArrow halves the base. Example: width 240 gives base 225 and x = (225 - 5)
				// / 2 = 110.
				drawUpArrow(pen, width - 15, 0);
			}
			
			LineInfo last = new LineInfo();
			last.copyFrom(mFirstVisible);
			// Moving slots - 1 rows from the top reaches the bottom visible row; if that row is
			// not the last, more rows lie below.
			for(int i=0; i<slots-1; i++) {
				last.moveDownOneLine();
			}
			if (!last.isAtEnd()) {
				drawDownArrow(pen, width - 15, height);
			}
		}
		
		paintChildren(pen);
	}
	
	private final void drawUpArrow(Pen pen, int base, int tip) {
		Style.drawArrow(pen, mStyle, (base-5)/2 ,tip+1, 5, 3, false, 0);
	}
	
	private final void drawDownArrow(Pen pen, int base, int tip) {
		// tip - 5 places a 3-pixel-tall arrow just above the bottom edge.
		Style.drawArrow(pen, mStyle, (base-5)/2 ,tip - 3 - 2, 5, 3, false, 1);
	}
	
	private final void resetSelection() {
		// Both cursors go to row 0, or to an empty line when the list is empty.
		mSelected.resetToZero();
		mFirstVisible.resetToZero();
	}
	
	final Contact getSelectedItem() {
		return getItemForLine(mSelected);
	}
	
	final LineInfo getLineInfoForIndex(int idx) {
		// idx must lie within the display list, or elementAt throws.
		return (LineInfo)mDisplayList.elementAt(idx);
	}
	
	private final boolean scrollUp() {
		return scrollUp(1);
	}
	
	/**
	 * The top row moves up once the selection is fewer than 2 rows below it. Example: top 10,
	 * selected 12; one step selects 11, the gap becomes 1, and the top becomes 9. The method
	 * returns false only when the selection is already at the start; larger amounts stop moving at
	 * row 0.
	 */
	private final boolean scrollUp(int amount) {
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		if (mSelected.isAtBeginning()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return false;
		}
		for(int i=0; i<amount; i++) {
			mSelected.moveUpOneLine();
			if (mSelected.mIndex - mFirstVisible.mIndex < 2) {
				mFirstVisible.moveUpOneLine();
			}
	
		}
		
		invalidate();
		return true;
	}
	
	private final void scrollDown() {
		scrollDown(1);
	}
	
	/**
	 * The top row moves down once the selection is within two rows of the bottom slot, unless the
	 * row after the selection is the last. Example: with 10 slots and top 0, selecting 8 gives 8 -
	 * 0 >= 8; row 9 is checked, and if it is not the last the top becomes 1.
	 */
	private final void scrollDown(int amount) {
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		if (mSelected.isAtEnd()) {
			Meta.play(Meta.SCROLL_LIMIT);
			return;
		}
		for(int i=0; i<amount; i++) {
			mSelected.moveDownOneLine();
			
			int memberCount = visibleLineCount();
			if (mSelected.mIndex - mFirstVisible.mIndex >= memberCount-2) {
				LineInfo next = new LineInfo(mSelected);
				next.moveDownOneLine();
				if (!next.isAtEnd()) {	//don't scroll the list to insert a blank if we hit the end
					mFirstVisible.moveDownOneLine();
				}
			}
		}
	
		invalidate();
	}
	
	/**
	 * last starts at the bottom row of the current page. Example with 10 slots, top 0 and
	 * selection 3: last is 9, and since 9 - 3 > 2 the selection becomes 7. With the selection at 7
	 * to 9, the whole page and selection move down by up to 10 rows; if the list ends first, the
	 * selection jumps to the last row.
	 */
	private final boolean pageDown() {
		LineInfo last = new LineInfo(mFirstVisible);
		int memberCount = visibleLineCount();
		boolean atEnd = false;
		
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		for(int i=0; i<memberCount-1; i++) {
			if (!last.moveDownOneLine()) {
				atEnd = true;
				break;
			}
		}
		atEnd = atEnd ? true : last.isAtEnd();
		
		if (atEnd) {
			if (mSelected.isSameLine(last)) {
				Meta.play(Meta.SCROLL_LIMIT);
				return false;
			}
			// The cursor object is replaced by last, which is a fresh LineInfo not shared with
			// mFirstVisible.
			mSelected = last;
		} else if (last.mIndex - mSelected.mIndex > 2) {
			mSelected.copyFrom(last);
			mSelected.moveUpOneLine();
			mSelected.moveUpOneLine();
		} else {
			int moved = 0;
			for(int i=0; i<memberCount; i++) {
				if (!last.moveDownOneLine()) {
					break;
				}
				mSelected.moveDownOneLine();
				mFirstVisible.moveDownOneLine();
				moved++;
			}
			if (moved < memberCount) {
				mSelected.copyFrom(last);
			}
		}
		invalidate();
		return true;
	}
	
	/**
	 * With the top already at row 0, only the selection moves, to row 0. Otherwise a selection
	 * within two rows of the top moves up one page, the top takes its place, and the selection
	 * lands two rows lower. Example: 10 slots, top 20, selection 21 becomes top 11 and selection
	 * 13. In any other case the selection goes to top + 2.
	 */
	private final boolean pageUp() {
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		if (mFirstVisible.isAtBeginning()) {
			if (!mSelected.isAtBeginning()) {
				mSelected.resetToZero();
			} else {
				Meta.play(Meta.SCROLL_LIMIT);
				return false;
			}
		} else {
			if (mSelected.mIndex - mFirstVisible.mIndex <= 2) {
				int stackHeight = visibleLineCount();
				for(int i=0; i<stackHeight; i++) {
					mSelected.moveUpOneLine();
				}
				mFirstVisible.copyFrom(mSelected);
				mSelected.moveDownOneLine();
				mSelected.moveDownOneLine();
			} else {
				mSelected.copyFrom(mFirstVisible);
				mSelected.moveDownOneLine();
				mSelected.moveDownOneLine();
			}
		}
		
		invalidate();
		return true;
	}
	
	/**
	 * The selection goes to the last row, and the top moves up lines - 1 rows so that row sits at
	 * the bottom, stopping at row 0.
	 */
	private final void scrollToEnd() {
		int lines = this.visibleLineCount();
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		mSelected.resetToEnd();
		mFirstVisible.copyFrom(mSelected);
		for(int i=1; i<lines; i++) {
			mFirstVisible.moveUpOneLine();
			if (mFirstVisible.isAtBeginning()) break;
		}
		invalidate();
	}
	
	private final boolean scrollToBeginning() {
		if (mToolTipHandler != null) mToolTipHandler.resetTimer();
		// Returning false lets arrow up with alt fall back to scrollUp.
		if (mSelected.isAtBeginning()) return false;
		
		mFirstVisible.resetToZero();
		mSelected.resetToZero();
		invalidate();
		return true;
	}
	
	private final int getLineHeight() {
		// For example, ascent 10 and descent 3 give a 14-pixel row.
		return (mFont.getAscent() + mFont.getDescent() + kLinePad);
	}
	
	private final int visibleLineCount() {
		int stackHeight = getHeight();
	
		if (mLookupViewDisplayed) {
			stackHeight -= kLookupViewHeight;
		}
	
		// Counts only whole rows. Example: height 200 with the lookup view open and 14-pixel rows
		// gives 181 / 14 = 12.
		return (stackHeight / getLineHeight());
	}
	
	/**
	 * Retrieve the contact which a particular line displays.
	 * @param line -- line to retrieve the item for
	 * @return the contact of the line
	 */
	private final Contact getItemForLine(LineInfo line) {
		return line.mContact;
	}
	
	/**
	 * The item's text is looked up in FavoritesManager; a favorite is drawn in a fixed color, and
	 * its icon replaces the label. The item column starts at 2 + 106 + 8 + 39 + 4 = 159 and is 69
	 * pixels wide.
	 */
	private final void drawItemAndLabel(Pen pen, String item, String label, int baseline, int lh, boolean hilighted) {
		boolean favoriteMode = false;
		if (FavoritesManager.getInstance().getFavoriteForPhone(item) != null)
			favoriteMode = true;
		
		int pcColour = favoriteMode ? 14418023 : mStyle.getLabelColor(true, hilighted);
		pen.setColor(pcColour);
		pen.setFont(mNumberFont);
		
		StringUtils.drawDisplayString(pen, LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + kLabelFieldWidth + kLabelFieldPad, baseline, item, kNumberFieldWidth, mNumberFont);
		if (hilighted) {
			// Sets the tooltip flag for the highlighted row when the item does not fit its
			// 69-pixel column.
			if (mNumberFont.getWidth(item) > kNumberFieldWidth) {
				mNeedsToolTip = true;
				mToolTipY = baseline;
			} else {
				mNeedsToolTip = false;
			}
		}
		pen.setFont(mFont);
		if (favoriteMode) {
			// Centers the icon vertically in the row; baseline - ascent - 1 is the row's top edge.
			int iconYOffset = (lh-sFavoriteIcon.getHeight())/2;
			pen.drawBitmap(LEFT_MARGIN + kNameFieldWidth + kNameFieldPad, baseline - mFont.getAscent()-1 + iconYOffset, sFavoriteIcon);
		} else {
			if (label != null) {
				pen.setColor(mStyle.getLightTextColor(hilighted));
				StringUtils.drawDisplayString(pen, LEFT_MARGIN + kNameFieldWidth + kNameFieldPad, baseline, label, kLabelFieldWidth, mFont);
			}
		}
	}
	
	private final void drawItem(Pen pen, String item, int baseline, boolean hilighted) {
		pen.setColor(mStyle.getLabelColor(true, hilighted));
		pen.setFont(mNumberFont);
		// Collapsed rows have no label, so the item spans both columns: x = 120, width 69 + 39 =
		// 108.
		StringUtils.drawDisplayString(pen, LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + kLabelFieldPad, baseline, item, kNumberFieldWidth+kLabelFieldWidth, mNumberFont);
		pen.setFont(mFont);
	}
	
	private final int getDisplayableItemsCount() {
		// Treats a missing list as empty, so the cursor methods work before the first build.
		if (mDisplayList == null) return 0;
		return mDisplayList.size();
	}
	
	private final void initFields() {
		// Defaults: phone mode, expanded view, no add button, and an empty list so the cursors
		// work before the first show.
		mFieldToShow = Contact.kField_Phone_All;
		mIsMultiSelect = false;
		mExpandedView = true;
		mShowAddOnNoMatch = false;
		mSelected = new LineInfo();
		mFirstVisible = new LineInfo();
		mFont = Font.findFont("BortBold12");
		mNumberFont = Font.findSystemFont();
		mDisplayList = new Vector();
		mLookupViewDisplayed = false;
	}
	
	public MiniAddressList() {
		// initFields runs first so cursors, fonts and the list exist before the child views are
		// built.
		initFields();
	
		mLookupView = new LookupView(this);
		mLookupView.setSize(getWidth(), kLookupViewHeight);
		addChild(mLookupView);
		
		// The button is placed 20 pixels below the lookup view; buildDisplayList decides whether
		// it shows.
		mAddButton = new Button(Strings.get(SystemStrings.ID_MINIADDRESS_ADD_CONTACT_BUTTON_LABEL));
		mAddButton.setEvent(new Event(this, kEvent_AddNewContact, 0, 0, null));
		Layout.positionBelow(mAddButton, mLookupView, 20);
		Layout.centerHorizontal(mAddButton, this);
		mAddButton.setAcceptFocus(true);
		addChild(mAddButton);
		setAcceptFocus(true);
		
		// The icon is loaded once and shared by all instances.
		if (sFavoriteIcon == null) {
			sFavoriteIcon = Bitmaps.get(-1300);
		}
	}
	
	
	/**
	 * Serves as both a display row and a cursor. mIndex is the row's position in mDisplayList, and
	 * moving a cursor copies the neighboring row's contact, field and index into this object.
	 */
	final class LineInfo {
		Contact mContact;
		int mField;
		int mIndex;
	
		/*
		*	Sets this LineInfo to the first line of the display list, or to an empty line if there is none.
		*/
		final void resetToZero() {
			int count = getDisplayableItemsCount();
			
			if (count > 0) {
				copyFrom(getLineInfoForIndex(0));
			} else {
				mContact = null;
				mField = 0;
				mIndex = 0;	
			}
		}
	
		/*
		*	Forces the line to the LAST displayable member of the list.
		*/
		final void resetToEnd() {
			while (moveDownOneLine() == true);
		}
		
		final void copyFrom(LineInfo i) {
			mContact = i.mContact;
			mField = i.mField;
			mIndex = i.mIndex;
		}
	
		final boolean moveUpOneLine() {
			// At row 0 the cursor stays put and returns false.
			if (mIndex == 0) return false;
			copyFrom(getLineInfoForIndex(mIndex-1));
			return true;
		}
		
		final boolean moveDownOneLine() {
			int countContactItems = getDisplayableItemsCount();
			// At the last row the cursor stays put and returns false.
			if (mIndex == countContactItems -1) return false;
	
			getLineInfoForIndex(mIndex+1);
			copyFrom(getLineInfoForIndex(mIndex+1));
			return true;
		}
		
		final boolean isAtEnd() {
			int countContactItems = getDisplayableItemsCount();
			// An empty list counts as the end, so paint and scrollDown stop there.
			if (countContactItems == 0) return true;
			if (mIndex == countContactItems - 1) return true;
			return false;
			
		}
		
		final boolean isAtBeginning() {
			return (mIndex == 0);
		}
		
		final boolean isSameLine(LineInfo li) {
			// Only indexes are compared; each index names exactly one row of the current list.
			return (mIndex == li.mIndex);
		}
	
		public final String toString() {
			if (mContact != null) {
				return new StringBuffer().append(mIndex).append(": ").append(mContact.getDisplayNameFirst()).append(' ').append(mField).toString();
			} else {
				return new StringBuffer().append(mIndex).append(": ").append(mContact).append(' ').append(mField).toString();
			}
		}
	
			
		LineInfo() {
		}
		
		LineInfo(LineInfo i) {
			copyFrom(i);
		}
	}

	/**
	 * Set by the first constructor call.
	 */
	static Bitmap sFavoriteIcon;
	private final static int LEFT_MARGIN = 2;
	private final static int RIGHT_MARGIN = 2;
	/**
	 * Column layout: the name starts at x 2 and is 106 pixels wide, and the label starts at 116.
	 */
	private final static int kNameFieldWidth = 75 + 31;
	private final static int kNameFieldPad = 8;
	private final static int kLabelFieldPad = 4;
	private final static int kLabelFieldWidth = 39;
	private final static int kNumberFieldWidth = 69;
	private final static int kScrollAheadLines = 2;
	/**
	 * Package-visible; reserved at the top of the list while the lookup view is open.
	 */
	static final int kLookupViewHeight = 19;
	
	/**
	 * Event type sent by the add button and handled in receiveEvent.
	 */
	private final static int kEvent_AddNewContact = 100;
	private int mFieldToShow,	//setFieldToShow
				mDisplayFilter,	//setDisplayFilter
				mResultType;	//setResultType
	private boolean mIsMultiSelect,
					mExpandedView,
					mShowAddOnNoMatch;	//showAddOnNoMatch
	/**
	 * mSelected is the highlighted row; mFirstVisible is the top row drawn.
	 */
	private LineInfo mSelected, mFirstVisible;
	private Font mFont, mNumberFont;
	private ToolTipHandler mToolTipHandler;
	/**
	 * Set while painting the highlighted row and read by showToolTip.
	 */
	private boolean mNeedsToolTip;
	private int mToolTipY;	//y offset of tooltip
	private Vector mDisplayList;
	private LookupView mLookupView;
	private boolean mLookupViewDisplayed;
	private Button mAddButton;
	
	private Event mCancelCallback;
	private Event mSelectionCallback;
	private Event mAddButtonCallback;
	
	private final static int kLinePad = 1;
	private final static int kPad = 2;
}
