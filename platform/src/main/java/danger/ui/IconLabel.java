package danger.ui;

import danger.text.span.CharacterSpan;

/**
 *	Small bar that looks very much like a label (intended for use as group
 *	titles and such).  The IconLabel shows an optional icon in front of
 *	its title.
 */
public class IconLabel extends GroupBox {
	/** Default height if none specified */
	private static final int DEFAULT_HEIGHT = 18;
	
	/** Vertically center */
	public static final int ICON_ALIGNMENT_VERTICAL_CENTER = 0;
	
	/** Align with top */
	public static final int ICON_ALIGNMENT_TOP = 1;
	
	/** Align with bottom */
	public static final int ICON_ALIGNMENT_BOTTOM = 2;
	
	//// attributes
	/** Bitmap used for icon.  Null if none. */
	protected Bitmap mIcon;
	/**
	 * Valid only for the current icon and height; setSize and setIcon recompute it through
	 * setIconVerticalAlignment.
	 */
	protected int mIconY;							// calculated
	protected int mIconAlignment_Vertical;
	
	/** Button integrated into title view layout. */
	protected Button mButton;
	
	protected PopupMenu mMenu;
	
	
	//// public methods
	/**
	 *	paint the view. */
	public void paint(Pen p){
		if (!isVisible()) return;
		
		p.push();
		Rect viewRect = getBounds();
		int x = viewRect.left;
		
		// background fill
		p.setColor( mStyle.getColor( Style.PANE_COLOR ) );
	    p.fillRoundRect( viewRect.left, viewRect.top, viewRect.right,
                         viewRect.bottom, 8, 8 );
		
		// 5 in from the left, then the icon plus a 3-px gap. A 12-wide icon gives x 20, which the
		// title raises to 24; a 20-wide icon gives 28.
		x += 5;
		
		// draw icon
		if (mIcon != null){
			p.drawBitmap(x, mIconY, mIcon);
			x += mIcon.getWidth() + 3;
		}
		
		// draw title text
		CharSequence title = getTitleSequence();
		if (title.length() != 0) {
			Font theFont = mStyle.getLabelFont( true );
			p.setFont( theFont );
			p.setColor( mStyle.getLabelColor( false ) );
			
			// the title starts no further left than x = 24
			if (x < 24) x = 24;
			CharacterSpan.Series.drawText(p, x, viewRect.top + theFont.getAscent() + 3, title );
		}
		p.pop();
		RectCache.release(viewRect);
		paintChildren(p);
	}	
	
	
	public int getBaseline(){
		// Same offset paint uses for the title baseline.
		return mStyle.getLabelFont( true ).getAscent() + 3;
	}
	
	/**
	 *	iconlabel.setSize.
	 */
	public void setSize(int inWidth, int inHeight) {
		super.setSize(inWidth, inHeight);
		setIconVerticalAlignment(mIconAlignment_Vertical);
	}
	
	/**
	 *	iconlabel.setIcon.
	 */
	public void setIcon(Bitmap inIcon){
		mIcon = inIcon;
		setIconVerticalAlignment(mIconAlignment_Vertical);
	}
	
	/**
	 *	Adds a button to the title view.  The button is placed against
	 *	the right edge, and the iconlabel grows to the button's height
	 *	if needed.
	 */
	public Button addButton(String inButtonTitle){
		return addButton( (CharSequence)inButtonTitle );
	}
	
	public Button addButton( CharSequence inButtonTitle ) {
		mButton = new Button( inButtonTitle );
		// Placed from the widths at this moment; setSize does not move it later.
		mButton.setLeft( getWidth() - mButton.getWidth() );
		addChild( mButton );
		mButton.show();
		int buttonHeight = mButton.getHeight();
		// The label only grows to the button's height and never shrinks.
		if ( getHeight() < buttonHeight )
			setHeight( buttonHeight );
		return mButton;
	}
	
	public Button getButton() {
		return mButton;
	}
	
	/**
	 *	Set icon vertical alignment. */
	public void setIconVerticalAlignment(int inAlign){
		mIconAlignment_Vertical = inAlign;
		
		if (mIcon != null){
			switch (inAlign){
				case ICON_ALIGNMENT_TOP: mIconY = 2; break;
				// Height 18 with a 12-high icon gives 4 for bottom and 9 - 6 = 3 for centre.
				case ICON_ALIGNMENT_BOTTOM: mIconY = getHeight() - mIcon.getHeight() - 2; break;
				default: mIconY = getHeight() / 2 - mIcon.getHeight() / 2; break;
			}
		}
		invalidate();
	}
	
	/**
	 *	Construct an empty IconLabel.  Use setIcon() and setTitle() to fill it
	 *	in afterward. */
	public IconLabel(){
		this(null, null);
	}
	
	/**
	 *	Construct an IconLabel with specified icon and title. */
	public IconLabel(Bitmap inIcon, String inTitle){
		// Runs before the icon is set, so its alignment call leaves mIconY untouched. The final
		// call below computes it.
		setSize( 222, DEFAULT_HEIGHT );
		setIcon(inIcon);
		setTitle(inTitle);
		setIconVerticalAlignment( ICON_ALIGNMENT_VERTICAL_CENTER );
	}
}
