package danger.ui;

import danger.app.Event;
import danger.app.EventType;

/**
 * A control drawn as a box around its children, with a title.
 * Additionally, the GroupBox can have an "on/off" control attached to it.
 * When the on/off control toggles its value, this GroupBox can
 * disable all of its other children.
 * <p>
 * Custom "on/off" controls can be added using the setOnOffControl() method.
 * The on/off control is aligned either at the top or at the left of the
 * GroupBox.
 * <p>
 * Use the setAutoResize() methods to automatically adjust the height of the
 * GroupBox when children are added, removed or reflowed.
 */

public class GroupBox extends Control {
	/** Align on/off control to top of GroupBox */
	public static final int CONTROL_POS_TOP = 0;
	
	/** Align on/off control to left of GroupBox */
	public static final int CONTROL_POS_LEFT = 1;
	
	//// attributes
	/** On/Off control */
	Control mOnOff;
	/**
	 * Only consulted while an on/off control exists; when set, visibility changes also re-run the
	 * auto-resize.
	 */
	boolean mAutoResize;
	boolean mIgnoreInvisibleChildren;
	int mControlPos;
	boolean mOnOffControlsEnabledState;
	
	static final int BOTTOM_MARGIN = 4;
	static final int ON_OFF_CONTROL_OFFSET = 6;
	static final int SCROLL_HOT_ZONE_MARGIN = 20;
	
	//// public methods
	/**
	 * 	Set the on/off control and add it as a child of this GroupBox.
	 * 
	 * @param inControl     Control to attach, or null for none.
	 * @param inControlPosition [{@link #CONTROL_POS_TOP top}|{@link #CONTROL_POS_LEFT left}]
	 */
	public void setOnOffControl(Control inControl, int inControlPosition){
		setOnOffControl(inControl, inControlPosition, false);
	}
	/**
	 * 	Set the on/off control.
	 * 
	 * @param inControl     Control to attach, or null for none.
	 * @param inControlPosition [{@link #CONTROL_POS_TOP top}|{@link #CONTROL_POS_LEFT left}]
	 * @param added         true if the control is already a child of this GroupBox,
	 *                      false to add and show it here.
	 */
	public void setOnOffControl(Control inControl, int inControlPosition, boolean added){
		mOnOff = inControl;
		// Resets the governing flag on every call: a CheckBox governs the other children, any
		// other control or null does not. Call setOnOffControlsEnabledState afterwards to override
		// it.
		setOnOffControlsEnabledState(mOnOff instanceof CheckBox);
		mControlPos = inControlPosition;
		layoutOnOffControl();
		if ((mOnOff != null) && (!added)){
			// Goes through super.addChild, so adding the on/off control triggers no auto-resize
			// and no setEnabledState of its own.
			super.addChild(mOnOff);
			mOnOff.show();
		}
	}
	
	/**
	 * 	Sets whether the on/off control governs the enabled state of the
	 * 	other children.  When set to true, the children are disabled while
	 * 	the on/off control's value is 0.
	 * 
	 * <p>	When the on/off control is a CheckBox, default is true.
	 * 	Otherwise, default is false.
	 * 
	 * @param inControlsEnabledState
	 */
	public void setOnOffControlsEnabledState(boolean inControlsEnabledState){
		mOnOffControlsEnabledState = inControlsEnabledState;
	}
	
	/**
	 *	Add a child to the GroupBox. */
	public void addChild(View child, int id){
		super.addChild(child, id);
		if (mAutoResize) doAutoResize();
		setEnabledState(child);
	}
	
    /**
	 * 	Adds a child to the groupbox at the given index.
	 * 	If there is an on/off control, index 0 is moved to 1 so the
	 * 	on/off control stays first.
	 * 
	 * @param	inChild        The child to add.
	 * @param	childIndex     The index the 'inChild' should be inserted at.
	 */
	public void addChildAt( View inChild, int childIndex ) {
		// Only index 0 is moved; any other index passes through unchanged.
		if (( mOnOff != null ) && ( childIndex == 0 ))
			childIndex = 1;

		super.addChildAt( inChild, childIndex );
		if (mAutoResize) doAutoResize();
		setEnabledState(inChild);
	}
	
	/**
	 * The on/off rule runs after the disabled-box check, so when an on/off control exists its
	 * value decides a new child's state.
	 */
	void setEnabledState(View inChild){
		if (!isEnabled()) inChild.disable();
		
		if ((mOnOff != null) && (inChild != mOnOff)){
			if ((mOnOffControlsEnabledState) && (mOnOff.getValue() == 0)){
				inChild.disable();
			} else {
				inChild.enable();
			}
		}
	}
	
	/**
	 *	Remove a child from the GroupBox. */
	public void removeChild(View inChild){
		super.removeChild(inChild);
		if (mAutoResize) doAutoResize();
	}
	
	/**
	 *	Removes all children, besides the on/off control if defined. */
	public void removeAllChildren(){
		super.removeAllChildren();
		// re-add on/off control, if defined
		if (mOnOff != null) super.addChild(mOnOff);
		if (mAutoResize) doAutoResize();
	}
	
	/** 
	 * 	Snaps this groupbox to fit its children, then lays out the
	 * 	on/off control again.
	 */
	public void snapToChildren(int inLeft, int inTop, int inRight, int inBottom){
		super.snapToChildren(inLeft, inTop, inRight, inBottom);
		// Snapping can change the height, so a left-aligned on/off control is recentred.
		layoutOnOffControl();
	}

	/**
	 *	Resizes the view. */
	public void setSize(int inWidth, int inHeight){
		int oldHeight = getHeight();
		super.setSize(inWidth, inHeight);
		layoutOnOffControl();
		int newHeight = getHeight();
		// notify parent of size change
		Container parent = getParentContainer();
		// A box growing from height 0 does not reflow its parent. Otherwise the parent gets the
		// difference, e.g. 40 to 60 passes 20.
		if ((parent != null)
			&& (newHeight != oldHeight)
			&& (oldHeight != 0)){
			parent.reflowChildren(this, newHeight - oldHeight);
		}
	}
	
	/**
	 *	Positions the on/off control. */
	protected void layoutOnOffControl(){
		if (mOnOff == null) return;
		
		switch (mControlPos){
			case CONTROL_POS_TOP:
				mOnOff.setPosition(ON_OFF_CONTROL_OFFSET, 0);
				break;
			case CONTROL_POS_LEFT:
				// Each half is integer-divided, e.g. height 41 and control 15 give 20 - 7 = 13. An
				// unknown position leaves the control where it is.
				mOnOff.setPosition(0, getHeight() / 2 - mOnOff.getHeight() / 2);
				break;
		}
	}
	
	/** Hook to post-process child reflows. */
	public void reflowChildren(View inBaseChild, int inAmount){
		super.reflowChildren(inBaseChild, inAmount);
		if (mAutoResize) doAutoResize();
	}
	
	/**
	 * 	Enable the control and update the enabled state of the children. */
	public void enable(){
		// Children then follow the on/off rule; with no on/off control they keep their own state.
		super.enable();
		updateChildrenEnabledState();
	}
	
	protected void updateChildrenEnabledState(){
		if (mOnOff == null) return;

		boolean doEnable = true;
		if ((mOnOffControlsEnabledState) && (mOnOff.getValue() == 0)) doEnable = false;
		
		// Only the head of the mNext chain is skipped. An on/off control placed anywhere else
		// would be switched along with the rest.
		View v = mChild;
		if (mChild == mOnOff) v = v.mNext;

		while (v != null){
			if (doEnable) v.enable(); else v.disable();
			v = v.mNext;
		}
	}
	
	/**
	 *	Set the auto resize state of the GroupBox.  When true,
	 *	the groupbox height is automatically adjusted
	 *	to fit the height of all the child controls as they are added,
	 *	removed, or reflowed. 
	 *	
	 *	@see #setAutoResize(boolean, boolean)
	 */
	public final void setAutoResize(boolean inAutoResize){
		setAutoResize(inAutoResize, false);
	}
	/**
	 *	Set the auto resize state of the GroupBox.  When true,
	 *	the groupbox height is automatically adjusted
	 *	to fit the height of all the child controls as they are added,
	 *	removed, or reflowed. 
	 *	
	 *	@param	ignoreInvisibleChildren	If true, use only visible children to auto resize
	 */
	public final void setAutoResize(boolean inAutoResize, boolean ignoreInvisibleChildren){
		mAutoResize = inAutoResize;
		mIgnoreInvisibleChildren = ignoreInvisibleChildren;
		if (mAutoResize) doAutoResize();
	}
	/** Return the set auto resize state. */
	public final boolean getAutoResize(){
		return mAutoResize;
	}
	void doAutoResize(){
		// With no children the height is left alone. An on/off control counts as a child and can
		// be the bottom child.
		if (childCount() < 1) return;
		int oldHeight = getHeight();
		int newHeight = computeHeight();
		setHeight(newHeight);
		// Passes the height actually set, e.g. 40 to 60 reflows siblings by 20.
		if (mParent != null) mParent.reflowChildren(this, getHeight() - oldHeight);
	}

	/**
	 *	Computes the height needed for the bounding box. */
	int computeHeight(){
		// get bottom child
		View bottomChild = getBottomChild(mIgnoreInvisibleChildren);
		// groupbox height is extent down to bottom of child view
		int newHeight = bottomChild == null ? 0 : bottomChild.getBottom();
		// add in some margin
		newHeight += BOTTOM_MARGIN;
		return newHeight;
	}
	
	/**
	 * helper function to implement paint.
	 */
	protected void drawBackground( Pen p, Rect viewRect ) {
		p.setColor( getBackgroundColor() );
		p.fillRoundRect( viewRect, 8, 8 );
	}

	/**
	 *	The y just below the heading: the bottom of an on/off control placed
	 *	at the top, else the bottom of the title's line, else 0. */
	public int getHeadingBottom() {
		if (mOnOff != null && mControlPos == CONTROL_POS_TOP)
			return mOnOff.getBottom();
		if (getTitleSequence().length() == 0)
			return 0;
		Font font = mStyle.getLabelFont(isEnabled());
		return font.getAscent() + font.getDescent();
	}

	/**
	 *	Draw the control, inclusive of the idle GUI widget and label. */
	public void paint(Pen p){
		Rect r = getBounds();
		if ( ! isTransparent() ) {
			drawBackground( p, r );
		}
		if (mOnOff != null){
			switch (mControlPos){
				// The frame starts 4 above the control's bottom, so a 16-high control puts the
				// frame top 12 down. A left control shifts the frame by the same offset used when
				// placing it.
				case CONTROL_POS_TOP: r.top += mOnOff.getHeight() - 4; break;
				case CONTROL_POS_LEFT: r.left += ON_OFF_CONTROL_OFFSET; break;
			}
		}
		
		drawIdleBox(p, r, /*inDrawLabel=*/ true);
		// r came from getBounds and goes back to RectCache here; it must not be used afterwards.
		RectCache.release(r);
		
		paintChildren(p);
	}
	
	/**
	 *	Process widget up events.
	 *  <p>
	 * 	The wheel button is forwarded to the focused child, if any. */
	public final boolean eventWidgetUp(int inWhichWidget, Event inEvent) {
		switch (inWhichWidget) {
			case EventType.DEVICE_WHEEL_BUTTON:
				// A focused child's result is returned as is, even false. The base handler runs
				// only when nothing has focus.
				if (mFocused != null)
					return mFocused.eventWidgetUp( inWhichWidget, inEvent );
				break;
		}
		return super.eventWidgetUp( inWhichWidget, inEvent );
	}
	public final boolean eventWidgetDown( int inWhichWidget, Event inEvent ) {
		return super.eventWidgetDown(inWhichWidget, inEvent);
	}

	/**
	 *	Set the control value. */
	public void setValue(int inValue){
		super.setValue(inValue);
		if (mOnOff != null){
			// Any nonzero value sets the on/off control to 1, e.g. setValue(5). The base control
			// still keeps 5.
			if (inValue == 0)
				mOnOff.setValue(0);
			else
				mOnOff.setValue(1);
			updateChildrenEnabledState();
			invalidate();
		}
	}
	
	/**
	 *	A group box is only focusable if one of its children is.
	 *	
	 *	@see Control#isFocusable
	 */
	public boolean isFocusable(){
		return	super.isFocusable() &&
				getFirstFocusableChild() != null;
	}

	/**
	 *	Message received when the child Control value has changed.
	 *	When the on/off control changes, takes over its value and
	 *	sends this control's event.
	 *
	 *	@param inChild        The child that changed.
	 */
	void onChildValueChanged(Control inChild) {
		if ( inChild != mOnOff ) {
			return;		// ignore
		}

		// Child values are normalised to 0 or 1, and children are updated before listeners receive
		// the event.
		if ( inChild.getValue() == 0 ) {
			setValue( 0 );
			sendEvent();
		} else {
			setValue( 1 );
			sendEvent();
		}
	}
	
	/**
	 *	Sent when a child view changes visibility.  Overridden to auto
	 *	resize when invisible children are ignored.
	 *
	 * @param child           The child whose visibility changed.
	 * @param becameVisible   True if the child became visible, false
	 *                        if the child became invisible.
	 */
	protected void onChildVisibilityChanged(View child, boolean becameVisible) {
		super.onChildVisibilityChanged( child, becameVisible );
		// Visibility affects the computed height only when invisible children are ignored.
		if (( mIgnoreInvisibleChildren ) && ( mAutoResize )) {
			doAutoResize();
		}
	}

	/**
	 *	Construct an unlabeled GroupBox */
	public GroupBox(){
		setHasBorder(true);
		setScrollFocusMargin(SCROLL_HOT_ZONE_MARGIN);
	}
	
	/**
	 *	Construct a labeled groupbox. */
	public GroupBox(String inTitle){
		this();		// default ctor
		setTitle(inTitle);
	}
	
	/**
	 *	Construct a groupbox with an attached on/off control. */
	public GroupBox(Control inControl, int inControlPosition){
		this();		// default ctor
		setOnOffControl(inControl, inControlPosition);
	}
	
	/**
	 *	Construct a groupbox with an attached on/off control.  The behavior
	 *	is identical to GroupBox( inControl, GroupBox.CONTROL_POS_TOP ).
	 */
	public GroupBox(Control inControl){
		this(inControl, CONTROL_POS_TOP);
	}
}
