/*
 * Makes a colored text span clickable by passing clicks and context-menu requests on to an
 * attached ClickableSpan, which can be set or replaced at any time and may be null. With nothing
 * attached, clicks return false and no menu is offered.
 */
package danger.text.span;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.Style;

public class ClickSpan
    extends MutableColorSpan
    implements MutableSpan
{
    private ClickableSpan mClickable;

    /**
     * Only the two colors carry over; the clone starts with no clickable attached.
     */
    public Object clone()
    {
        return new ClickSpan( getForeground(), getBackground() );
    }

    
    public void setClickable( ClickableSpan c )
    {
        mClickable = c;
    }

    public ClickableSpan getClickable()
    {
        return mClickable;
    }

    public boolean click( Spanned text )
    {
        if ( mClickable != null )
            return mClickable.click( text );
        return false;
    }

    public boolean click( Spanned text, Event event )
    {
        // Any modifier routes the click only to a ModifierClickableSpan; with any other clickable,
        // a modified click returns false.
        if ( event.modifiers != 0 )
        {
            if ( mClickable != null && (mClickable instanceof ModifierClickableSpan) )
                return ( (ModifierClickableSpan) mClickable ).click( text, event );
            else
                return false;
        } 
        else
        {
            return click( text );
        } 
    } 

    public Menu getContextMenu( Spanned text )
    {
        if ( mClickable == null )
            return null;
        return mClickable.getContextMenu( text );
    }

    /**
     * Create a ClickSpan with the mutable foreground and background colors
     * obtained from the supplied style.
     */
    public ClickSpan( Style style )
    {
        // Uses the style's focused text and focused background colors.
        this( style.getColor( Style.FOCUSED_TEXT_COLOR ), style.getColor( Style.FOCUSED_BACKGROUND_COLOR ) );
    }

    /**
     * Create a ClickSpan, a clickable whose mutable foreground and background
     * colors you specify.
     */
    public ClickSpan( int foreground, int background )
    {
        super( foreground, true, background, true );
    }
}
