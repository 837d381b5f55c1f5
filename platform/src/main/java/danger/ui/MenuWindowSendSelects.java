package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Bitmaps;
import danger.system.Strings;

///////////////////////////////////////////////////////////////////////////////////////////////////
// MenuWindow subclass where the send button acts as RETURN on the selected MenuItem and the end
// button sends the MenuItem's event; the selected MenuItem shows the "send" glyph as shortcut.
///////////////////////////////////////////////////////////////////////////////////////////////////

public final class MenuWindowSendSelects extends MenuWindow
{
    private String  mSendShortcut     = Character.toString( (char)0xf025 ); // "send" icon
    private String  mCallLogTitle     = Strings.get( 0xffffdca3 );
    private Bitmap  mFavoriteIcon     = Bitmaps.get( 0xfffffaed ); // favorite icon


    /**
     * Widget -14 is passed on as -3, in both the argument and the event, so the base class handles
     * it as that widget.
     */
    public final boolean eventWidgetUp( int inWhichWidget, Event inEvent )
    {
        switch ( inWhichWidget )
        {
            case EventType.DEVICE_BUTTON_END:
            {
                inWhichWidget = EventType.DEVICE_BUTTON_BACK;
                inEvent.what  = EventType.DEVICE_BUTTON_BACK;
               
                return super.eventWidgetUp( inWhichWidget, inEvent );
            }

            case EventType.DEVICE_BUTTON_SEND:
            {
                MenuItem    item;

                item=  getSelectedItem();

                // For -13, the event is consumed even when no item qualifies. Only the
                // mCallLogTitle item leaves the switch and reaches the base handler.
                if ( item != null && !item.isDisabled() && !item.isHidden() && !item.hasSubmenu() )
                {
                    String        title = item.getTitle();

                    if ( mCallLogTitle.equals( title ) )
                    {
                        break;
                    }

                    //  Send the event back to the app that created us, marked with the
                    //  button that was pressed.
                    //
                    //  This is because we want to keep the context in case the app wants to
                    //  detect the difference when it sees center-button pressed on a
                    //  MenuItem and when it sees END pressed on a MenuItem.
                    
                    if ( item.getEvent() != null )
                    {
                        Event selectionEvent;
                        int inWhichButton;
                        
                        // A copy of the item's event is sent, so the item's own event keeps its
                        // data.
                        selectionEvent      = new Event( item.getEvent() );
                        inWhichButton       = -13;
                        
                        selectionEvent.data = inWhichButton;
                        selectionEvent.sendToTarget();
                    }
                    
                    // The menu closes even when the item has no event.
                    completelyCloseMenu();
                }
                return true;
            }
        }
      
        return super.eventWidgetUp( inWhichWidget, inEvent );
    }


    /***********************************************************************************************
     *
     * Do we want to draw the send button?
     *
     *
     **********************************************************************************************/

    public final boolean wantsSendButton()
    {
        return true;
    }


    /***********************************************************************************************
     *
     * Do we want to draw the end button?
     *
     *
     **********************************************************************************************/

    public final boolean wantsEndButton()
    {
        return true;
    }


    /***********************************************************************************************
     *
     * Show the menu centered horizontally on the screen.
     *
     *
     **********************************************************************************************/

    public final void show()
    {
        // Centred before the base show, so the window first appears in its centred position.
        centerHorizontal();

        super.show();
    }


    /***********************************************************************************************
     *
     * Show the "send" shortcut on the selected item, except on submenus and the call log item.
     *
     **********************************************************************************************/
    
    protected final void drawMenuItem(  Pen p, int inX, int inY, int inWidth, int inHeight,
                                        MenuItem inItem, int inIndent, boolean inEnabled, boolean inSelected )
    {
        // Submenu items and the mCallLogTitle item keep whatever shortcut label they already have.
        if ( !inItem.hasSubmenu() && !mCallLogTitle.equals( inItem.getTitle() ) )
        {
            if ( inSelected )
            {
                // Only the selected item shows mSendShortcut, drawn in green.
                inItem.setShortcutLabel( mSendShortcut );
                inItem.setShortcutColor( 0x00ff00 );
            }
            else
            {
                //  Clear the shortcut label if we're not selected since otherwise it will
                //  show up when it shouldn't for submenus and stuff on non-selected items
                
                inItem.setShortcutLabel( "" );
            }
        }

        super.drawMenuItem( p, inX, inY, inWidth, inHeight, inItem, inIndent, inEnabled, inSelected );
    }


    protected final void drawMenuText(  MenuItem inItem, CharSequence inTitle, Pen p
                                      , int inX, int inY, int inWidth
                                      , boolean inSelected
                                      )
    {
        // The title starts after the favourite icon. inWidth is reduced by the same amount.
        int textX = drawItemTextWithFavoriteIcon( inItem, p, inX, inY );
        inWidth  -= textX - inX;
        inX       = textX;

        super.drawMenuText( inItem, inTitle, p, inX, inY, inWidth, inSelected );
    }


    /***********************************************************************************************
     *
     * Draw the favorite icon before the text of inItem if it is a favorite, and return the
     * x position where the text starts.
     *
     *
     **********************************************************************************************/

    private final int drawItemTextWithFavoriteIcon( MenuItem inItem, Pen p, int inX, int inY )
    {
        if ( isFavorite( inItem ) )
        {
            Font  itemFont = inItem.getFont();

            // inY is the text baseline, so the icon's top goes 1 px above the font ascent.
            p.drawBitmap( inX, inY - itemFont.getAscent() - 1, mFavoriteIcon );

            inX += mFavoriteIcon.getWidth() + 1;
        }

        return inX;
    }


    /***********************************************************************************************
     *
     * Return true if inItem is a favorite.
     *
     *
     **********************************************************************************************/

    private final boolean isFavorite( MenuItem inItem )
    {
        Event item_event_method = inItem.getEvent();

		int what = 0;

        if ( item_event_method != null )
        {
            what = item_event_method.what;
        }

        // Any item with an event whose what is not 0 counts as a favourite.
        return what != 0;
    }
}
