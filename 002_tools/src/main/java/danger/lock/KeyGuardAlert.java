/*
 * Alert window shown over a KeyGuardWindow. It places a resource string below the message, hides
 * the buttons and the scroll bar, and centres itself on the parent. It passes every key, widget
 * and raw key event, plus events of type -33, straight to the parent, so input follows the
 * parent's rules. setParentWindow must be called before the alert gets input or is laid out,
 * because those paths dereference mParentWindow.
 */
package danger.lock;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticText;

class KeyGuardAlert
    extends AlertWindow
{
    /**
     * Set only through setParentWindow; until then it is null, so forwarding or layout throws
     * NullPointerException.
     */
    KeyGuardWindow mParentWindow;

    KeyGuardAlert( String title,
                   CharSequence message,
                   Bitmap icon,
                   int menuItems )
    {
        super( title, message, false, menuItems );

        super.setBitmap( icon );
        super.setForceNoButtons( true );

        // Resource string -9268 is shown under the message, with its width set to the alert's
        // width minus 4.
        final String lang = Strings.get( -9268 );
        final StaticText statictext = new StaticText( lang );
        statictext.setAlignment( 2 );
        statictext.setWidth( this.getWidth() - 4 );

        statictext.getFont();

        super.addChildBelowMessageArea( statictext, 0, 0 );
    }

    public boolean eventWidgetUp( int keyCode, Event event )
    {
        return mParentWindow.eventWidgetUp( keyCode, event );
    }

    public boolean eventWidgetDown( int keyCode, Event event )
    {
        return mParentWindow.eventWidgetDown( keyCode, event );
    }

    public boolean eventWidgetHeld( int keyCode, Event event )
    {
        return mParentWindow.eventWidgetHeld( keyCode, event );
    }

    public boolean eventKeyUp( char keyCode, Event event )
    {
        return mParentWindow.eventKeyUp( keyCode, event );
    }

    public boolean eventKeyDown( char keyCode, Event event )
    {
        return mParentWindow.eventKeyDown( keyCode, event );
    }

    public boolean eventKeyHeld( char keyCode, Event event )
    {
        return mParentWindow.eventKeyHeld( keyCode, event );
    }

    public boolean eventKeyRepeat( char keyCode, Event event )
    {
        return mParentWindow.eventKeyRepeat( keyCode, event );
    }

    public boolean eventShortcut( char keyChar, Event event )
    {
        return mParentWindow.eventShortcut( keyChar, event );
    }

    public boolean eventRawKeyUp( char keyChar, Event event )
    {
        return mParentWindow.eventRawKeyUp( keyChar, event );
    }

    public boolean eventRawKeyDown( char keyChar, Event event )
    {
        return mParentWindow.eventRawKeyDown( keyChar, event );
    }

    public boolean eventRawKeyHeld( char keyChar, Event event )
    {
        return mParentWindow.eventRawKeyHeld( keyChar, event );
    }

    public boolean eventRawKeyRepeat( char keyChar, Event event )
    {
        return mParentWindow.eventRawKeyRepeat( keyChar, event );
    }

    public boolean receiveEvent( Event event )
    {
        switch( event.type )
        {
            // Only type -33 is forwarded, which lets the parent handle that type while the alert
            // is up; all other types keep AlertWindow behaviour.
            case -33:
                return mParentWindow.receiveEvent( event );

            default:
                return super.receiveEvent( event );
        }
    }

    protected boolean layout()
    {
        super.layout();

        // Remove slack
        super.snapToChildren();

        // Centres on the parent after snapToChildren has shrunk the alert, then moves it up 10 and
        // down by the title bar height. For example, a 200 by 100 alert on a 320 by 240 parent
        // with a 20-high title bar lands at (60, 80).
        final int x = (mParentWindow.getWidth() - this.getWidth() ) / 2;
        final int y = ( (mParentWindow.getHeight() - this.getHeight() )/ 2 );
        super.setPosition( x, y - 10 + Screen.getTitleBarHeight() );

        // kill the scroll bar
        final ScrollView scroll = getScrollView();
        if( scroll != null && scroll.getHasScrollbar() )
        {
            scroll.setHasScrollbar( false );
        }

        return true;
    }

    void setParentWindow( KeyGuardWindow parent )
    {
        mParentWindow = parent;
    }

    public void show()
    {
        SystemLockManager.debug( "KeyGuardAlert.show()" );
        super.showInternal();
    }
}
