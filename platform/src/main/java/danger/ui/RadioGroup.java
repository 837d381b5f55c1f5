package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.util.StringUtils;

/**
*	Class for a group of radio buttons. One button is selected at a time.
*/
public class RadioGroup extends CheckBoxGroup {
	/**	Sets the contents of the group from plain strings.
	**/
    public void setLabels(String inGroupLabel, String[] inLabels, int[] ids, int inDefault, int inSpacing, boolean multiLine) {
     	// The casts pick the CharSequence overload. Without them the call would resolve to this
     	// same method and recurse forever.
     	setLabels((CharSequence)inGroupLabel, (CharSequence[])inLabels, ids, inDefault, inSpacing, multiLine);
    }
    
    /** Sets the contents of the group. This method must be called before
    	the group can be used. If you are going to use IDs to refer to the
     	radio buttons then you should pass in an array of IDs that has
      	exactly the same number of elements as the inLabels parameter.
       	
	@param	inGroupLabel	Group label. If this is empty, no title is set.
	@param	inLabels	List of labels for the buttons.
	@param	ids		List of IDs for the radio buttons, or null if radio buttons
				are not going to be referred to by ID.
	@param	inDefault	Which button is initially checked.
	@param	inSpacing	Space between buttons, in pixels.
    	@param	multiLine	Whether or not the radio button labels should be multiple lines.
	*/
	/** Like setLabels(inGroupLabel, inLabels, ids, inDefault, inSpacing, multiLine), giving
		button i the description inDescriptions[i] (none when null) reaching to inFillToRight[i]
		pixels from the group's right edge (to the button's edge when negative). */
	public void setLabels(CharSequence inGroupLabel, CharSequence[] inLabels, int[] ids, CharSequence[] inDescriptions,
			int[] inFillToRight, int inDefault, int inSpacing, boolean multiLine) {
		setLabels(inGroupLabel, inLabels, ids, inDefault, inSpacing, multiLine);
		setDescriptions(inDescriptions, inFillToRight);
	}

	public void setLabels(CharSequence inGroupLabel, CharSequence[] inLabels, int[] ids, int inDefault, int inSpacing, boolean multiLine) {
		mSpacing = inSpacing;
		// An empty label leaves any existing title in place.
		if ( !StringUtils.isEmpty( inGroupLabel ) )
			setTitle( inGroupLabel );
		// Stored even when no labels are given, in which case no buttons exist.
		mValue = inDefault;
		if ( inLabels == null )
			return;
		
		RadioButton button;
		final int numLabels = (inLabels != null) ? inLabels.length : 0;
		
		for ( int z = 0; z < numLabels; z++ ) {
			button = new RadioButton( inLabels[z] );
			// Each button copies the group's transparency once, when it is created.
			button.setTransparent( isTransparent() );
			
			if (multiLine) {
				button.setMultiline(true);
				}
				
			// When ids is given it needs an entry for every label, matched by position.
			if (ids != null)
				addChild( button, ids[z] );
			else
				addChild( button );
			button.show();
			
			// Only the button at inDefault starts checked. An index outside 0 to numLabels-1
			// checks none.
			if ( z == inDefault )
				button.setValue( 1 );
		}
		
		updateLayout();
	}
	
	public boolean eventKeyUp( char inChar, Event inEvent ) {
		// Return selects the focused button. Other keys are left unhandled.
		if ('\r' == inChar) {
			selectFocusedButton();
			return true;
		}
		return false;
	}
	
	public boolean eventWidgetUp( int inWhichWidget, Event inEvent ) {
		switch ( inWhichWidget ) {
			// Handled like the Return key. Every other code goes to the superclass.
			case EventType.DEVICE_WHEEL_BUTTON:
				selectFocusedButton();
				return true;
		}
		return super.eventWidgetUp( inWhichWidget, inEvent );
	}
	
	protected void selectFocusedButton() {
		// Relies on every child being a RadioButton.
		RadioButton selected = (RadioButton)getFocusedChild();
		selectButton(selected);
	}
	
	/**	Selects a radio button.
	@param	inValue	Index of the button to select, starting with 0.
	*/
	public void setValue( int inValue ) {
		// The index is a child index. It matches label order because setLabels adds the buttons in
		// that order.
		View child = getChildAt( inValue );
		RadioButton rb = (RadioButton) child;
		selectButton( rb );
	}
	
	/**	Selects a radio button by ID.
	@param	inItemID	ID of button to select.
	*/
	public void selectItemWithID( int inItemID ) {
		RadioButton rb = (RadioButton)getChildWithID( inItemID );
		selectButton(rb);
	}
	
	/**	ID of the selected button.
	@return		ID of the selected button.
	*/
	public int getIDOfSelectedItem() {	
		// mValue is a child index, mapped here to the ID given to setLabels.
		View selectedChild = getChildAt(mValue);
		return mWindow.getIDOfChild(selectedChild);
	}
	
	/**	Selects a button.
	@param	button		Button to select.
	*/
	public void selectButton( RadioButton button ) {
		RadioButton current = (RadioButton)getChildAt(mValue);
		// Reselecting the current button does nothing and sends no event.
		if (current != button) {
			current.setValue( 0 );
			button.setValue( 1 );
			// mValue is updated before sendEvent, so the new index is already in place when the
			// event goes out.
			mValue = getChildIndex(button);
			sendEvent();
			invalidate();
		}
	}

	/**	Constructor.
	**/
	public RadioGroup() {
		// With no labels, no buttons are created and 0 is the initial value.
		this( null, null, 0 );
	}
	
	/**	Constructor.
	@param	inGroupLabel	Group label.
	@param	inLabels	Array of labels for buttons.
	@param	inDefault	Which button is initially checked.
	**/
	public RadioGroup( String inGroupLabel, String[] inLabels, int inDefault ) {
		this( inGroupLabel, inLabels, inDefault, 0 );
	}
	
	/**	Constructor.
	@param	inGroupLabel	Group label.
	@param	inLabels	Array of labels for buttons.
	@param	inDefault	Which button is initially checked.
	**/
	public RadioGroup( CharSequence inGroupLabel, CharSequence[] inLabels, int inDefault ) {
		this( inGroupLabel, inLabels, inDefault, 0 );
	}
	
	/**	Constructor.
	@param	inGroupLabel	Group label.
	@param	inLabels	Array of labels for buttons.
	@param	inDefault	Which button is initially checked.
	@param	inSpacing	Space between buttons, in pixels.
	**/
	public RadioGroup( String inGroupLabel, String[] inLabels, int inDefault, int inSpacing ) {
		// These constructors use no IDs and single-line labels.
		setLabels( inGroupLabel, inLabels, null, inDefault, inSpacing, false );
	}
	
	/**	Constructor.
	@param	inGroupLabel	Group label.
	@param	inLabels	Array of labels for buttons.
	@param	inDefault	Which button is initially checked.
	@param	inSpacing	Space between buttons, in pixels.
	**/
	public RadioGroup( CharSequence inGroupLabel, CharSequence[] inLabels, int inDefault, int inSpacing ) {
		setLabels( inGroupLabel, inLabels, null, inDefault, inSpacing, false );
	}	
}
