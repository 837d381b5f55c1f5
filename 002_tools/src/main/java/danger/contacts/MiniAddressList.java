/*
 * A window that lists contacts from ContactsManager, lets the user move a highlighted line with
 * widget and key events, and returns the chosen contact through an Event callback, either as a
 * ContactSearchResult or as vCard text with a file name. buildDisplayList turns the manager's
 * matches for the lookup view's text into a Vector of LineInfo rows, one per contact or, in
 * expanded view, one per phone number or email, and each rebuild puts the selection back on the
 * first row. Two LineInfo cursors, mSelected and mFirstVisible, walk that Vector by index; the
 * scroll and page methods move them and invalidate, and paint draws rows from mFirstVisible down
 * until the window is full. A printable key or the space shortcut opens the lookup view, and an
 * optional add button takes over input when nothing matches. The static factories set every option
 * before show because onShow rebuilds the list from them.
 */
package danger.contacts;

import danger.app.Event;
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

import java.util.List;
import java.util.Vector;

public class MiniAddressList extends ScreenWindow implements ToolTipOwner
{
    public static final int kDisplayFilter_None = 0;
    public static final int kDisplayFilter_RequirePhoneNumber = 1;
    public static final int kDisplayFilter_RequireEmail = 2;

    public static final int kResultsAs_Contact = 0;
    public static final int kResultsAs_VCF = 1;

    /**
     * Field selector for the rows; setFieldToShow keeps it at one of two values, and
     * buildDisplayList and paint only test it against 1015808, which picks email rows instead of
     * phone rows.
     */
    private int mFieldToShow = 1072693248;
    private boolean mIsMultiSelect = false;

    private boolean mExpandedView = true;

    /**
     * One of the kDisplayFilter_ constants; buildDisplayList drops contacts without a phone number
     * or without an email when the matching filter is set.
     */
    private int mDisplayFilter;
    /**
     * kResultsAs_VCF makes returnSelection send vCard text; every other value sends a
     * ContactSearchResult.
     */
    private int mResultType;

    private Event mCancelCallback;
    private Event mSelectionCallback;
    private Event mAddButtonCallback;

    private boolean mShowAddOnNoMatch = false;

    /**
     * Cursor on the highlighted row, kept as a copy of a display list entry, so moving it never
     * changes the list itself.
     */
    private LineInfo mSelected = new LineInfo();
    /**
     * Cursor on the top row drawn by paint; the scroll methods keep the selection between it and
     * the bottom of the view.
     */
    private final LineInfo mFirstVisible = new LineInfo();

    private Font mFont = Font.findBoldSystemFont();
    private Font mNumberFont = Font.findSystemFont();

    /**
     * Created in takeFocus and dropped in loseFocus, so the scroll methods test it for null before
     * resetting its timer.
     */
    private ToolTipHandler mToolTipHandler;
    /**
     * Set during paint when the selected row's text is wider than its column, and read by
     * showToolTip; mToolTipY holds the padded text position of that row.
     */
    private boolean mNeedsToolTip;
    private int mToolTipY;

    /**
     * Rows in display order; buildDisplayList replaces the whole Vector, and each entry's mIndex
     * equals its position, which LineInfo relies on to step by index.
     */
    private Vector mDisplayList = new Vector();

    private LookupView mLookupView;

    private boolean mLookupViewDisplayed = false;

    private Button mAddButton;
    
    private static final int kEvent_AddNewContact = 100;

    /**
     * Rows of margin the scroll and page methods try to keep between the selection and the top or
     * bottom edge of the view.
     */
    private static final int kScrollAheadLines = 2;

    private static final int kLinePad = 1;
    private static final int kPad = 2;
    private static final int LEFT_MARGIN        = kPad;
    private static final int RIGHT_MARGIN       = kPad;
    private static final int kNameFieldPad      = 3;
    private static final int kLabelFieldPad     = 3;
    /**
     * These column widths are instance fields despite the k prefix, because recalcCols derives
     * them from the fonts and the window width.
     */
    private int kNameFieldWidth;
    private int kLabelFieldWidth;
    private int kNumberFieldWidth;

    static final int kLookupViewHeight = 23;

    /**
     * Icon loaded once by the first constructor and shared by every instance.
     */
    static Bitmap sFavoriteIcon;

    /**
     * Same as create, then shows the window, which triggers onShow and builds the list.
     */
    public static final MiniAddressList createAndDisplay( int fieldToShow, int resultType,
            int displayFilter, boolean multiSelect, boolean expandedView, Event selectionCallback,
            Event cancelCallback )
    {
        MiniAddressList result = create( fieldToShow, resultType, displayFilter,
                        multiSelect, expandedView, selectionCallback, cancelCallback );

        result.show();
        return result;
    }

    /**
     * Copies the options straight into the new window without checking them; the window is not
     * shown, so the caller can change it further before show.
     */
    public static final MiniAddressList create( int fieldToShow, int resultType,
            int displayFilter, boolean multiSelect, boolean expandedView, Event selectionCallback,
            Event cancelCallback )
    {
        MiniAddressList result = new MiniAddressList();
        result.mFieldToShow = fieldToShow;
        result.mResultType = resultType;
        result.mDisplayFilter = displayFilter;
        result.mIsMultiSelect = multiSelect;
        result.mExpandedView = expandedView;
        result.mSelectionCallback = selectionCallback;
        result.mCancelCallback = cancelCallback;

        result.setTitle( Strings.get( -9128 ) );
        return result;
    }

    /**
     * Like createAndDisplay, but turns on the add button that appears when no contact matches,
     * sending addButtonCallback when pressed.
     */
    public static final MiniAddressList createAndDisplayWithAddButton( int fieldToShow,
            int resultType, int displayFilter, boolean multiSelect, boolean expandedView,
            Event selectionCallback, Event cancelCallback, Event addButtonCallback )
    {
        MiniAddressList result = create( fieldToShow, resultType, displayFilter,
                        multiSelect, expandedView, selectionCallback, cancelCallback );

        result.showAddOnNoMatch( addButtonCallback );

        result.show();
        return result;
    }

    /**
     * Field initializers run before this body, so mFont and mNumberFont already exist when
     * recalcCols measures them.
     */
    public MiniAddressList()
    {
        mLookupView = new LookupView( this );
        // The lookup view takes the window width at construction time and a fixed height that
        // visibleLineCount and paint also subtract.
        mLookupView.setSize( getWidth(), kLookupViewHeight );
        addChild( mLookupView );

        mAddButton = new Button( Strings.get( -9075 ) );
        mAddButton.setEvent( new Event( this, kEvent_AddNewContact, 0, 0, null ) );
        // The add button sits 20 pixels below the lookup view and is centered; buildDisplayList
        // decides whether it is visible.
        Layout.positionBelow( mAddButton, mLookupView, 20 );
        Layout.centerHorizontal( mAddButton, this );
        mAddButton.setAcceptFocus( true );
        addChild( mAddButton );

        setAcceptFocus( true );

        if( sFavoriteIcon == null )
        {
            sFavoriteIcon = Bitmaps.get( -1300 );
        }

        recalcCols();
    }

    public void setCancelCallback( Event cancelCallback )
    {
        mCancelCallback = cancelCallback;
    }

    public void setSelectionCallback( Event selectionCallback )
    {
        mSelectionCallback = selectionCallback;
    }

    public void setDisplayFilter( int displayFilter )
    {
        mDisplayFilter = displayFilter;
    }

    public void setResultType( int resultType )
    {
        mResultType = resultType;
    }

    /**
     * Any value other than 1015808 falls back to the default selector, so mFieldToShow never holds
     * a third value.
     */
    public void setFieldToShow( int fieldToShow )
    {
        if( fieldToShow == 1015808 )
            mFieldToShow = 1015808;
        else
            mFieldToShow = 1072693248;
    }
    
    /**
     * Only records the flag and callback; the button itself is shown or hidden by the next
     * buildDisplayList.
     */
    public final void showAddOnNoMatch( Event addButtonCallback )
    {
        mShowAddOnNoMatch = true;
        mAddButtonCallback = addButtonCallback;
    }

    @Override
    public final void takeFocus( boolean direction )
    {
        super.takeFocus( direction );

        // A fresh handler is made on each focus gain so the tooltip timer runs only while this
        // window has focus.
        mToolTipHandler = new ToolTipHandler( this );
        mToolTipHandler.resetTimer();
    }

    @Override
    public final void loseFocus()
    {
        mToolTipHandler.stopTimer();
        mToolTipHandler = null;
        super.loseFocus();
    }

    /**
     * Called when the tooltip timer fires; it shows the full text of the selected row's match
     * field at the start of the number column, one line above mToolTipY, and does nothing unless
     * paint flagged the row as truncated.
     */
    public final void showToolTip()
    {
        if( !mNeedsToolTip )
            return;
        Contact contact = mSelected.mContact;
        if( contact == null )
            return;
        
        String[] array = contact.getMatchFieldAndLabel( mSelected.mField );
        
        ToolTipWindow.showToolTip( array[0], localToGlobalH( kNameFieldWidth
                + kNameFieldPad + kLabelFieldWidth + kLabelFieldPad ),
                localToGlobalV( mToolTipY - getLineHeight() ), 1, getWindow(), 1 );
    }

    @Override
    public void onShow()
    {
        // Rebuilding on every show means the list reflects current contacts and the current lookup
        // text.
        buildDisplayList();
    }

    @Override
    public void onHide()
    {
        // Hiding the lookup view also clears its text and rebuilds, so the next show starts with
        // the full list.
        if( mLookupViewDisplayed )
            hideLookupView();
    }

    @Override
    public final void onDecoded()
    {
    }

    @Override
    public boolean receiveEvent( Event e )
    {
        // Event from the add button: the callback, if any, is sent before the window hides.
        if( e.type == kEvent_AddNewContact )
        {
            if( mAddButtonCallback != null )
            {
                mAddButtonCallback.sendToTarget();
            }
            hide();
            return true;
        }
        else
            return super.receiveEvent( e );
    }
    
    /**
     * Asks the manager for matches to the lookup text, or for all contacts when the text is empty,
     * filters them and builds one LineInfo per row. Example: in expanded phone view, a contact
     * with three phone numbers yields three rows whose mField is 1048576, 2097152 and 4194304, and
     * a contact with none yields no row.
     */
    protected void buildDisplayList()
    {
        ContactsManager mgr = ContactsManager.getInstance();
        // Without a manager the previous list and selection stay as they are.
        if( mgr == null )
            return;
        String matchStr = mLookupView.mTextField.toString();
        
        List matchList = null;
        int selectedMatchField = -1;
        LineInfo oldSelected = mSelected;
        
        if (matchStr.length() > 0) {
            matchList = mgr.findMatches(matchStr, 0);
        }
        else {
            matchList = mgr.findMatches(null, 0);
        }
        
        // Bit of the first field to show; further fields are shifted left from it
        int matchFieldValue = 1048576;
        // Email rows start from a different bit; for a contact with two emails the fields are
        // 32768 and 65536.
        if( mFieldToShow == 1015808 )
            matchFieldValue = 32768;

        int matchCount = matchList.size();
        Vector displayList = new Vector( matchCount );
        int lineIdx = 0;
        for( int i = 0; i < matchCount; i++ )
        {
            ContactSearchResult searchResult = (ContactSearchResult) matchList.get( i );

            Contact contact = searchResult.mContact;
            if( contact == null )
                continue;

            if( mDisplayFilter == kDisplayFilter_RequirePhoneNumber && !contact.hasPhoneNumbers() )
            {
                continue;
            }
            else if( mDisplayFilter == kDisplayFilter_RequireEmail && contact.getEmailCount() <= 0 )
            {
                continue;
            }

            // Expanded view lists each phone number or email of a contact on its own row; the
            // compact view below uses one row per contact with the fields the search matched.
            if( mExpandedView )
            {
                int fieldCount = 0;
                if( mFieldToShow == 1015808 )
                    fieldCount = contact.getEmailCount();
                else
                    fieldCount = contact.getPhoneCount();

                for( int k = 0; k < fieldCount; k++ )
                {
                    LineInfo info = new LineInfo();
                    info.mContact = contact;
                    info.mField = matchFieldValue << k;
                    // mIndex counts rows added, not matches, so skipped contacts leave no gaps and
                    // mIndex stays equal to the row's position.
                    info.mIndex = lineIdx;
                    lineIdx++;
                    displayList.addElement( info );
                }
            }
            else
            {
                LineInfo info = new LineInfo();
                info.mContact = contact;
                info.mField = searchResult.mMatchingFields;
                info.mIndex = lineIdx;
                lineIdx++;
                displayList.addElement( info );
            }
        }
        
        mDisplayList = displayList;
        // Any earlier selection is discarded, because old indices would not fit the new list.
        resetSelection();
        
        // The add button appears only when it was requested and the filtered list is empty; it
        // takes focus unless the lookup view is open, so typing keeps going to the lookup text.
        if( mShowAddOnNoMatch && displayList.size() <= 0 )
        {
            mAddButton.show();
            if( !mLookupViewDisplayed )
            {
                setFocusedChild( mAddButton );
            }
        }
        else
        {
            mAddButton.hide();
        }
    }

    private void setSelection( int index )
    {
    }

    /**
     * Shows the lookup view above the rows and focuses it; paint and visibleLineCount shift the
     * rows down by its height while mLookupViewDisplayed is set.
     */
    private void showLookupView()
    {
        mLookupViewDisplayed = true;
        mLookupView.show();
        setFocusedChild( mLookupView );
        invalidate();
    }

    private void hideLookupView()
    {
        // The text is cleared before the rebuild, so the list goes back to all contacts rather
        // than the last filter.
        mLookupView.mTextField.clear();
        mLookupViewDisplayed = false;
        mLookupView.hide();
        buildDisplayList();
        resetSelection();
        invalidate();
    }

    /**
     * Refilters the rows against the current lookup text and repaints.
     */
    protected final void handleMatchCharacter()
    {
        buildDisplayList();
        invalidate();
    }

    private Contact getSelection()
    {
        if( mSelected != null )
            return mSelected.mContact;
        else
            return null;
    }

    private void returnCancel()
    {
        if( mCancelCallback != null )
            mCancelCallback.sendToTarget();
    }

    /**
     * Sends the selected contact to mSelectionCallback and hides the window; with no selected
     * contact it sends the cancel callback instead, and with no selection callback it returns
     * without hiding.
     */
    private void returnSelection()
    {
        Contact selectedContact = getSelection();
        if( selectedContact == null )
        {
            // No Selection
            returnCancel();
            return;
        }

        if( mSelectionCallback == null )
        {
            return;
        }

        switch( mResultType )
        {
            case kResultsAs_VCF:
                // The argument is a two-element array: the contact as vCard text, then a file name
                // built from its display info with a .vcf suffix.
                mSelectionCallback.setArgument( new String[] {
                        selectedContact.toVCard(),
                        selectedContact.getDisplayInfoString() + ".vcf" } );
                break;

            default:
                // Default result: a new ContactSearchResult holding the contact and the selected
                // row's field, so the receiver knows which number or email was picked.
                ContactSearchResult searchResult = new ContactSearchResult();
                searchResult.mContact = selectedContact;
                searchResult.mMatchingFields = mSelected.mField;
                mSelectionCallback.setArgument( searchResult );
                break;
        }

        mSelectionCallback.sendToTarget();

        hide();
    }

    @Override
    public boolean eventKeyDown( char c, Event e )
    {
        // While the add button is visible, keys go to the default handling, so the list and lookup
        // view do not react.
        if( mAddButton.isVisible() )
        {
            return super.eventKeyDown( c, e );
        }
        
        // Return is ignored on key down; eventKeyUp acts on it, so one press selects only once.
        if( c == '\r' )
            return false;

        // A printable key opens and focuses the lookup view before the key is passed on to
        // super.eventKeyDown.
        if( StringUtils.isPrintable( c ) )
        {
            if( !mLookupViewDisplayed )
            {
                showLookupView();
            }
        }
        
        super.eventKeyDown( c, e );
        
        return true;
    }

    @Override
    public boolean eventKeyUp( char c, Event e )
    {
        if( mAddButton.isVisible() )
        {
            return super.eventKeyUp( c, e );
        }
        
        // Return on key up confirms the highlighted row.
        if( c == '\r' )
        {
            returnSelection();
            return true;
        }

        return false;
    }

    @Override
    public boolean eventShortcut( char c, Event event )
    {
        // The space shortcut also opens the lookup view when it is closed, then still goes on to
        // the default shortcut handling.
        if( c == ' ' && !mLookupViewDisplayed )
        {
            showLookupView();
        }
        return super.eventShortcut( c, event );
    }

    @Override
    public final boolean eventWidgetDown( int widget, Event e )
    {
        // While the add button is visible, every widget press goes to the default handling.
        if( mAddButton.isVisible() )
        {
            return super.eventWidgetDown( widget, e );
        }
        
        switch( widget )
        {
            case -8:
            case -1:
                // With modifier 2 active the selection jumps to the last row; otherwise it moves
                // down one.
                if( e.modifierIsActive( 2 ) )
                    scrollToEnd();
                else
                    scrollDown();
                return true;

            case -6:
                // When scrollToBeginning returns false because the selection is already at the
                // top, scrollUp runs, plays the Meta sound and returns false, and the event falls
                // through to super.
                if( e.modifierIsActive( 2 ) && scrollToBeginning() )
                {
                    return true;
                }
                if( scrollUp() )
                {
                    return true;
                }
                break;

            case -32:
                // The signed count gives direction and distance: 3 moves the selection down three
                // rows, -2 moves it up two, and 0 falls through to super.
                byte verticalCount = e.getVerticalCount();
                if( verticalCount > 0 )
                {
                    if( e.modifierIsActive( 2 ) )
                        scrollToEnd();
                    else
                        scrollDown( verticalCount );
                    return true;
                }
                if( verticalCount < 0 )
                {
                    if( e.modifierIsActive( 2 ) )
                        scrollToBeginning();
                    else
                        scrollUp( -verticalCount );
                    return true;
                }
                break;

            case -10:
                return false;

            case -12:
                // Paging is done on the press here, while the matching page up runs on the release
                // in eventWidgetUp.
                pageDown();
                return true;
        }

        return super.eventWidgetDown( widget, e );
    }

    @Override
    public final boolean eventWidgetUp( int widget, Event e )
    {
        if( mAddButton.isVisible() )
        {
            // While the add button is visible, only widgets -3 and -20 reach the switch below, so
            // they can still close the window.
            if( widget != -3 
                && widget != -20
                )
            {
                return super.eventWidgetUp( widget, e );
            }
        }
        
        switch( widget )
        {
            case -10:
                return false;

            case -2:
                returnSelection();
                return true;

            case -1:
            {
                if( e.modifierIsActive( 2 ) )
                {
                    scrollToBeginning();
                    return true;
                }
                scrollUp();
                return true;
            }

            case -11:
                if( pageUp() )
                    return true;
                else
                    break;

            case -20:
            case -3:
                // The first press closes the lookup view and restores the full list; a press with
                // the lookup view closed sends the cancel callback and hides.
                if( mLookupViewDisplayed )
                {
                    hideLookupView();
                }
                else
                {
                    returnCancel();
                    hide();
                }
                return true;
        }

        return super.eventWidgetUp( widget, e );
    }

    /**
     * Draws visible rows starting at mFirstVisible, each with a background that alternates by row
     * parity, a highlight on the selected row, and name, label and number columns; then draws
     * scroll arrows when rows lie above or below the view and paints children last so they sit on
     * top.
     */
    @Override
    public final void paint( Pen g )
    {
        clear( g );

        if( mDisplayList != null && mDisplayList.size() != 0 )
        {
            int myWidth = getWidth();
            int myHeight = getHeight();

            boolean sortByFirst = false;
            ContactsManager mgr = ContactsManager.getInstance();
            // Names follow the manager's sort order, first-name-first or last-name-first; without
            // a manager last-name-first is used.
            if( mgr != null )
                sortByFirst = mgr.isSortTypeFirstLast();

            LineInfo li = new LineInfo();
            g.setFont( mFont );
            int baseline = mFont.getAscent();
            // currentPadded is the baseline of the current row and textPadded the same plus
            // kLinePad; both advance by lineHeight per row.
            int textPadded = baseline + kPad + kLinePad;
            int currentPadded = baseline + kPad;
            int lineHeight = getLineHeight();
            int linesAvailable = visibleLineCount();

            if( mLookupViewDisplayed )
            {
                // With the lookup view open, rows start below it plus a pad.
                currentPadded += kLookupViewHeight + kPad;
                textPadded += kLookupViewHeight + kPad;
            }

            li.copyFrom( mFirstVisible );

            // Cleared first, so a tooltip is flagged only if this pass finds the selected row
            // truncated.
            mNeedsToolTip = false;
            int iconBaseline = sFavoriteIcon.getHeight();
            // Stops once the top of the next row would fall below the window or when the last row
            // has been drawn.
            while( currentPadded - baseline < myHeight )
            {
                Contact item = li.mContact;
                if( item != null )
                {
                    boolean isSelected = li.isSameLine( mSelected );

                    boolean showLine = false;
                    // Even mIndex rows get style color 28 and odd rows the normal background,
                    // which gives alternating stripes.
                    if( ( li.mIndex & 1 ) == 0 )
                        showLine = true;

                    int bkColor;
                    if( showLine )
                    {
                        bkColor = getStyle().getColor( 28 );
                    } else
                    {
                        bkColor = getStyle().getBackgroundColor( true, false );
                    }
                    g.setColor( bkColor );
                    g.fillRect( 0, currentPadded - baseline, myWidth, ( currentPadded - baseline )
                            + lineHeight );

                    String itemText, nameText = "";
                    String labelText = "";

                    nameText = sortByFirst ? item.getDisplayNameFirst() : item.getDisplayNameLast();

                    if( mExpandedView )
                    {
                        String[] strArray = item.getMatchFieldAndLabel( li.mField );

                        itemText = strArray[0];
                        labelText = strArray[1];
                    }
                    else
                    {
                        itemText = item.getDisplayInfoString();
                    }

                    // draw contents
                    if( mExpandedView )
                    {
                        // Only the first field of a contact (index 0) shows the name, so further
                        // rows of the same contact show only label and number.
                        int fieldIndex = item.convertMatchFieldToIndex( li.mField );
                        if( fieldIndex == 0 )
                        {
                            g.setColor( getStyle().getLabelColor( true, false ) );
                            StringUtils.drawDisplayString( g, LEFT_MARGIN, textPadded, nameText,
                                    kNameFieldWidth + LEFT_MARGIN, mFont );
                        }

                        if( isSelected )
                        {
                            g.setColor( getStyle().getColor( 30 ) );
                            g.fillRoundRect( LEFT_MARGIN + kNameFieldWidth + kNameFieldPad
                                            - LEFT_MARGIN, currentPadded - baseline, myWidth, (currentPadded - baseline) + lineHeight,
                                            3, 3 );
                        }

                        drawItemAndLabel( g, itemText, labelText, textPadded, lineHeight, isSelected );
                    }
                    else
                    {
                        if( isSelected )
                        {
                            g.setColor( getStyle().getColor( 30 ) );
                            g.fillRoundRect( 0, currentPadded - baseline, myWidth, ( currentPadded - baseline )
                                            + lineHeight, 3, 3 );

                            // In compact view the tooltip is flagged when the selected row's name
                            // is wider than the name column.
                            if( mFont.getWidth( nameText ) > kNameFieldWidth )
                            {
                                mNeedsToolTip = true;
                                mToolTipY = currentPadded;
                            }
                            else
                            {
                                mNeedsToolTip = false;
                            }
                        }

                        g.setColor( getStyle().getLabelColor( true, isSelected ) );
                        StringUtils.drawDisplayString( g, LEFT_MARGIN, textPadded, nameText,
                                kNameFieldWidth + LEFT_MARGIN, mFont );
                        drawItem( g, itemText, textPadded, isSelected );
                    }

                    if( li.isAtEnd() )
                        break;
                }

                li.moveDownOneLine();
                currentPadded += lineHeight;
                textPadded += lineHeight;
            }

            // An up arrow at the top right means rows exist above mFirstVisible.
            if( !mFirstVisible.isAtBeginning() )
            {
                int itemsX = myWidth - 15;
                drawUpArrow( g, itemsX, 0 );
            }

            int linesSpent = 0;
            LineInfo li2 = new LineInfo();
            li2.copyFrom( mFirstVisible );
            // Moves a copy of mFirstVisible to the last row that fits; if that copy is not the
            // last row of the list, a down arrow marks more rows below.
            for( linesSpent = 0; linesSpent < ( linesAvailable - 1 ); linesSpent++ )
            {
                li2.moveDownOneLine();
            }

            if( !li2.isAtEnd() )
            {
                int itemsX = myWidth - 15;
                drawDownArrow( g, itemsX, myHeight );
            }
        }

        paintChildren( g );
    }

    private void drawUpArrow( Pen g, int x, int y )
    {
        Style.drawScrollUpArrow( g, getStyle(), x, y );
    }

    private void drawDownArrow( Pen g, int x, int y )
    {
        Style.drawScrollDownArrow( g, getStyle(), x, y );
    }

    /**
     * Puts both cursors on the first row, or on an empty line with index 0 when the list is empty.
     */
    private void resetSelection()
    {
        mSelected.resetToZero();
        mFirstVisible.resetToZero();
    }

    final Contact getSelectedItem()
    {
        return getItemForLine( mSelected );
    }

    final LineInfo getLineInfoForIndex( int index )
    {
        return (LineInfo) mDisplayList.elementAt( index );
    }

    private boolean scrollUp()
    {
        return scrollUp( 1 );
    }

    /**
     * Moves the selection up to count rows, stopping at the first row, and scrolls the view up
     * while the selection is fewer than kScrollAheadLines rows below its top. Returns false after
     * playing the Meta sound when the selection is already at the top.
     */
    private boolean scrollUp( int count )
    {
        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        if( mSelected.isAtBeginning() )
        {
            Meta.play( 1879048202 );
            return false;
        }

        for( int i = 0; i < count; ++i )
        {
            mSelected.moveUpOneLine();
            // See if we need to change our first visible
            int selectedPosition = mSelected.mIndex - mFirstVisible.mIndex;
            // Example: first visible 5, selection moves from 7 to 6, position 1 is below 2, so the
            // first visible becomes 4.
            if( selectedPosition < kScrollAheadLines )
            {
                mFirstVisible.moveUpOneLine();
            }
        }
        invalidate();

        return true;
    }

    private void scrollDown()
    {
        scrollDown( 1 );
    }

    /**
     * Moves the selection down up to count rows; the view follows once the selection comes within
     * kScrollAheadLines of the bottom. At the last row it plays the Meta sound and does not
     * invalidate.
     */
    private void scrollDown( int count )
    {
        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        if( mSelected.isAtEnd() )
        {
            Meta.play( 1879048202 );
        }
        else
        {
            for( int i = 0; i < count; i++ )
            {
                mSelected.moveDownOneLine();

                int visible = visibleLineCount();
                int selectedPosition = mSelected.mIndex - mFirstVisible.mIndex;
                // Example: 10 visible rows, first visible 0, selection reaching 8 gives position
                // 8, which is at least 10 - 2, so the first visible becomes 1 unless the row after
                // 8 is the last.
                if( selectedPosition >= visible - kScrollAheadLines )
                {
                    // Can we move over yet?
                    LineInfo li = new LineInfo( mSelected );
                    li.moveDownOneLine();
                    // Not if the line after the selection is the last one.
                    if( !li.isAtEnd() )
                    {
                        mFirstVisible.moveDownOneLine();
                    }
                }
            }
            invalidate();
        }
    }

    /**
     * Moves down a page: li is walked from mFirstVisible to the last visible row, then the
     * selection is placed according to whether that row ends the list and how far the selection is
     * from it. Returns false with the Meta sound only when the selection already sits on the final
     * row.
     */
    private boolean pageDown()
    {
        LineInfo li = new LineInfo( mFirstVisible );
        boolean movedOver = false;
        int linesAvailable = visibleLineCount();

        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        // Example: 10 visible rows and first visible 0 leave li on row 9, or earlier if the list
        // ends first.
        for( int i = 0; i < linesAvailable - 1; i++ )
        {
            if( li.moveDownOneLine() == false )
            {
                movedOver = true;
                break;
            }
        }

        // Does the page reach the end of the list?
        if( movedOver || li.isAtEnd() )
        {
            // Beep if the selection is already on the last line,
            // otherwise move it there.
            if( mSelected.isSameLine( li ) )
            {
                Meta.play( 1879048202 );
                return false;
            }
            else
            {
                // mSelected becomes li itself; li is a local copy and is not used afterwards.
                mSelected = li;
            }
        }
        else
        {
            // Example: last visible 9 and selection 5 gives 4, more than 2, so the selection moves
            // to row 7 without scrolling.
            if( li.mIndex - mSelected.mIndex > kScrollAheadLines )
            {
                // Move the selection to two lines above the last visible line.
                mSelected.copyFrom( li );
                mSelected.moveUpOneLine();
                mSelected.moveUpOneLine();
            }
            else
            {
                int linesMoved = 0;
                // Otherwise the view and selection move down together by up to one page, and li
                // keeps marking the last visible row.
                for( linesMoved = 0; linesMoved < linesAvailable; linesMoved++ )
                {
                    if( li.moveDownOneLine() == false )
                    {
                        break;
                    }
                    mSelected.moveDownOneLine();
                    mFirstVisible.moveDownOneLine();
                }
                if( linesMoved < linesAvailable )
                {
                    // We moved too far down for the selection
                    mSelected.copyFrom( li );
                }
            }
        }

        invalidate();

        return true;
    }

    /**
     * Moves up a page, mirroring pageDown: at the top of the list it selects the first row, plays
     * the Meta sound and returns false if already there; otherwise the selection either jumps back
     * into view or the view moves up a page with the selection two rows below its top.
     */
    private boolean pageUp()
    {
        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        if( mFirstVisible.isAtBeginning() )
        {
            if( mSelected.isAtBeginning() )
            {
                Meta.play( 1879048202 );
                return false;
            }

            mSelected.resetToZero();
        }
        else
        {
            // Example: first visible 20 and selection 25 gives 5, more than 2, so the selection
            // becomes row 22 and the view stays put.
            if( mSelected.mIndex - mFirstVisible.mIndex > kScrollAheadLines )
            {
                // Selected is out of view, so move it to back in view
                mSelected.copyFrom( mFirstVisible );
                mSelected.moveDownOneLine();
                mSelected.moveDownOneLine();
            }
            else
            {
                // moveUpOneLine stops at row 0, so near the top this loop simply ends on the first
                // row.
                int linesToMove = visibleLineCount();
                for( int i = 0; i < linesToMove; i++ )
                {
                    mSelected.moveUpOneLine();
                }

                // Move the first visible line to the selection
                mFirstVisible.copyFrom( mSelected );
                // move mSelected down by two
                mSelected.moveDownOneLine();
                mSelected.moveDownOneLine();
            }
        }
        invalidate();

        return true;
    }

    /**
     * Selects the last row and shows it at the bottom of the view. Example: 30 rows and 10 visible
     * lines put the selection on 29 and the first visible row on 20; with 6 rows the first visible
     * stops at 0.
     */
    private void scrollToEnd()
    {
        int linesAvailable = visibleLineCount();

        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        mSelected.resetToEnd();
        mFirstVisible.copyFrom( mSelected );
        for( int i = 1; i < linesAvailable; i++ )
        {
            mFirstVisible.moveUpOneLine();
            if( mFirstVisible.isAtBeginning() )
                break;
        }
        invalidate();
    }

    /**
     * Returns false without invalidating when the selection is already on the first row, which
     * lets eventWidgetDown fall back to scrollUp.
     */
    private boolean scrollToBeginning()
    {
        if( mToolTipHandler != null )
            mToolTipHandler.resetTimer();

        if( mSelected.isAtBeginning() )
            return false;

        mFirstVisible.resetToZero();
        mSelected.resetToZero();

        invalidate();
        return true;
    }

    /**
     * Row height is the font's ascent plus descent plus kLinePad; e.g. ascent 12 and descent 3
     * give 16.
     */
    private int getLineHeight()
    {
        int baseline = ( mFont.getAscent() + mFont.getDescent() + kLinePad );
        return baseline;
    }

    /**
     * Counts whole rows that fit; e.g. height 200 with the lookup view open gives 177 / 16 = 11
     * rows.
     */
    private int visibleLineCount()
    {
        int itemAreaHeight = getHeight();
        if( mLookupViewDisplayed )
        {
            itemAreaHeight -= kLookupViewHeight;
        }
        return itemAreaHeight / getLineHeight();
    }

    private Contact getItemForLine( LineInfo info )
    {
        return info.mContact;
    }

    /**
     * Draws the number column, then either the favorite icon or the right-aligned label in the
     * label column, and flags a tooltip when the selected row's number is wider than its column.
     */
    private void drawItemAndLabel( Pen g, String number, String label, int padded, int lineHeight,
            boolean isSelected )
    {
        // A favorite is found by looking up the displayed text itself, and its number is drawn in
        // a fixed color.
        boolean isFavorite = ContactsManager.getInstance().getFavoriteForPhone( number ) != null;
        if( isFavorite )
        {
            g.setColor( 0xdc0067 );
        }
        else
        {
            g.setColor( getStyle().getLabelColor( true, isSelected ) );
        }

        g.setFont( mNumberFont );

        StringUtils.drawDisplayString( g, LEFT_MARGIN
                + kNameFieldWidth + kNameFieldPad + kLabelFieldWidth + kLabelFieldPad, padded,
                number, kNumberFieldWidth, mNumberFont );
        if( isSelected )
        {
            if( mNumberFont.getWidth( number ) > kNumberFieldWidth )
            {
                mNeedsToolTip = true;
                mToolTipY = padded;
            }
            else
            {
                mNeedsToolTip = false;
            }
        }

        // Restores the bold font that paint expects for the next row.
        g.setFont( mFont );

        if( isFavorite )
        {
            // Centers the icon in the row: the row top is padded minus ascent minus 1, plus half
            // the spare height; e.g. line height 16 and icon height 10 add 3.
            int good = padded - mFont.getAscent() - 1 + ( lineHeight - sFavoriteIcon.getHeight() )
                    / 2;
            g.drawBitmap( LEFT_MARGIN + kNameFieldWidth + kNameFieldPad + kLabelFieldWidth
                    - kPad - sFavoriteIcon.getWidth(), good, sFavoriteIcon );
        }
        else if( label != null )
        {
            g.setColor( getStyle().getLightTextColor( isSelected ) );

            int xAdjustment = 0;
            int labelWidth = mFont.getWidth( label );
            // Right-aligns a label narrower than its column; e.g. width 30 in a 50 column gives 50
            // - 30 - 2 = 18 pixels of offset.
            if( labelWidth < kLabelFieldWidth )
            {
                xAdjustment = ( kLabelFieldWidth - labelWidth ) - kPad;
            }
            StringUtils.drawDisplayString( g, LEFT_MARGIN
                    + kNameFieldWidth + kNameFieldPad + xAdjustment, padded, label,
                    kLabelFieldWidth, mFont );
        }
    }

    /**
     * Compact view text starts right after the name column and may use both the label and number
     * column widths, since no label is drawn.
     */
    private void drawItem( Pen g, String str, int padded, boolean isSelected )
    {
        g.setColor( getStyle().getLabelColor( true, isSelected ) );
        g.setFont( mNumberFont );

        StringUtils.drawDisplayString( g, LEFT_MARGIN + kNameFieldWidth
                + kNameFieldPad + kLabelFieldPad, padded, str, kNumberFieldWidth + kLabelFieldWidth,
                mNumberFont );
        g.setFont( mFont );
    }

    private int getDisplayableItemsCount()
    {
        if( mDisplayList == null )
            return 0;
        return mDisplayList.size();
    }

    /**
     * Cursor or row entry in mDisplayList; as an inner class it reads the outer list, so steps
     * always follow the current rows and use mIndex as the position.
     */
    final class LineInfo
    {
        Contact mContact;
        int mField;
        int mIndex;

        LineInfo()
        {
        }

        LineInfo( LineInfo info )
        {
            copyFrom( info );
        }

        final void resetToZero()
        {
            // On an empty list the cursor becomes an empty line with index 0, which isAtEnd
            // reports as the end.
            if( getDisplayableItemsCount() > 0 )
                copyFrom( getLineInfoForIndex( 0 ) );
            else
            {
                mContact = null;
                mField = 0;
                mIndex = 0;
            }
        }

        final void resetToEnd()
        {
            // Steps one row at a time until moveDownOneLine reports the last row.
            while( moveDownOneLine() )
            {
                continue;
            }
        }

        final void copyFrom( LineInfo info )
        {
            this.mContact = info.mContact;
            this.mField = info.mField;
            this.mIndex = info.mIndex;
        }

        /**
         * Returns false at row 0 and leaves the cursor unchanged; otherwise it takes over the
         * contact, field and index of the row above.
         */
        final boolean moveUpOneLine()
        {
            if( mIndex == 0 )
                return false;

            copyFrom( getLineInfoForIndex( mIndex - 1 ) );
            return true;
        }

        final boolean moveDownOneLine()
        {
            int revisedCount = getDisplayableItemsCount();
            // At the last row (index count - 1) it returns false and leaves the cursor unchanged.
            if( mIndex == revisedCount - 1 )
            {
                return false;
            }
            else
            {
                getLineInfoForIndex( mIndex + 1 );
                copyFrom( getLineInfoForIndex( mIndex + 1 ) );
            }
            return true;
        }

        final boolean isAtEnd()
        {
            int revisedCount = getDisplayableItemsCount();
            // An empty list counts as being at the end, which stops paint's row loop.
            if( revisedCount == 0 || mIndex == revisedCount - 1 )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        final boolean isAtBeginning()
        {
            return ( mIndex == 0 ) ? true : false;
        }

        /**
         * Compares positions only, which is enough because each mIndex is unique within one list.
         */
        final boolean isSameLine( LineInfo compare )
        {
            return mIndex == compare.mIndex;
        }

        @Override
        public String toString()
        {
            if( mContact != null )
            {
                return mIndex + ": " + mContact.getDisplayNameFirst() + " " + mField;
            }
            else
            {
                return mIndex + ": " + mContact + " " + mField;
            }
        }
    }

    @Override
    public void onSystemFontChanged( int type )
    {
        super.onSystemFontChanged( type );
        
        mFont = Font.findBoldSystemFont();
        mNumberFont = Font.findSystemFont();
        // Column widths depend on both fonts, so they are measured again after the new fonts are
        // fetched.
        recalcCols();
    }

    /**
     * Sizes the number column from a sample number string plus 2 and the label column from a
     * sample word, and gives the name column what remains. Example: width 240, number 80, label 50
     * gives a name column of 240 - (2 + 80 + 3 + 3 + 50 + 2) = 100.
     */
    private void recalcCols()
    {
        kNumberFieldWidth = mNumberFont.getWidth( "000-000-0000" ) + 2;
        kLabelFieldWidth = mFont.getWidth( "XXXXXXX" );
        kNameFieldWidth = getWidth() - ( LEFT_MARGIN + kNumberFieldWidth + kNameFieldPad
                + kLabelFieldPad + kLabelFieldWidth + RIGHT_MARGIN );
    }
}
