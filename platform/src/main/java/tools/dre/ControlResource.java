/*
 * Models one window control as named string attributes and flags, and turns them into layout
 * options, numeric values, generated Java source lines and an RDB size. Setters write attributes
 * through the inherited store and report whether anything changed. The axis setters clear every
 * competing attribute of that axis, so one position or size rule stays in force.
 * computeSizeAndPositionOptions reads the attributes back, resolves numbers and IDs through two
 * symbol tables, and caches the results in fields that the move, delete and swap logic read, so it
 * must run before those fields are relied on. Moves edit coordinates or gaps, may trade places
 * with a neighbour or snap to guides, and end in setXPosition or setYPosition.
 */
package tools.dre;

import danger.ui.View;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Holds two kinds of state. The attributes kept by the superclass are what get written out. The
 * cached m_ fields below are derived from those attributes on demand, so they can lag behind after
 * a setter runs until computeSizeOptions or computeSizeAndPositionOptions is called again.
 */
class ControlResource extends DangerResource implements Cloneable {

	public ControlResource()
	{
		// The header size starts at 20, and the setters below only ever raise it, to the largest
		// threshold among the attributes that have been set. Nothing in this class lowers it
		// again, and getRDBSize adds it to the class name and title sizes.
		m_controlHeaderSize = 20;
	}
	
	public void setParentContainer( ContainerResource parentContainer )
	{
		m_parentContainer = parentContainer;
	}
	
	/**
	 * Attaching the window re-checks the initial-focus flag, so the flag may be set before or
	 * after the window is attached and the window still learns of it; setFlag runs the same check.
	 */
	public void setWindowResource( WindowResource windowResource )
	{
		m_windowResource = windowResource;
		
		updateInitialFocus();
	}
	
	/**
	 * Any flag change, even an unrelated one, reruns the initial-focus check. That check only
	 * registers this control with the window and never removes a registration.
	 */
	public void setFlag( String flag, String module )
	{
		super.setFlag( flag, module );
		
		updateInitialFocus();
	}
	
	/**
	 * Registers only when the initialFocus flag is set and a window is attached; either condition
	 * alone is not enough, which is why both setWindowResource and setFlag call it.
	 */
	private void updateInitialFocus()
	{
		if ( getFlagIsSet( ControlResource.kFlag_InitialFocus ) )
		{
			if ( m_windowResource != null )
				m_windowResource.setInitialFocus( this );
		}
	}
	
	/**
	 * Returns true only when the type actually changes, so callers can skip refresh work. The type
	 * starts as kControlType_Invalid (-1).
	 */
	public boolean setControlType( int newControlType )
	{
		if ( newControlType == m_controlType )
		{
			return false;
		}
		else
		{
			m_controlType = newControlType;
			return true;
		}
	}
	
	/**
	 * Switches the horizontal rule to xPositionOption. xControl holds a control ID for relative
	 * options and a number for explicit or parent-aligned ones; xGap is only used by the to-left
	 * and to-right options. The result is true if the option differs from the cached one or if the
	 * new attribute's setter reports a change. Example: with cached option kPosition_ExplicitLeft,
	 * a call with kPosition_AlignLeftWithControl and "okButton" clears the left attribute, sets
	 * alignLeft to okButton and returns true.
	 */
	public boolean setXPosition( int xPositionOption, String xControl, String xGap )
	{
		boolean somethingChanged = false;
		
		// The cached option comes from computeSizeAndPositionOptions or from an earlier
		// kPosition_Implicit call. A different request first clears the attribute of the old rule,
		// so the old and new rules are not both left in place.
		if ( xPositionOption != m_horizontalPositionOption )
		{
			somethingChanged = true;

			// The RsrcString casts select the overloads that take a null value, which clear the
			// old rule's attribute. An initial option of -1 matches no case and clears nothing.
			switch ( m_horizontalPositionOption )
			{
				case kPosition_ExplicitLeft :	setLeft( (RsrcString) null, null );					break;
				case kPosition_ExplicitRight :	setRight( (RsrcString) null, null );					break;
				case kPosition_ToLeftOfControl :	setPositionToLeft( (RsrcString) null, null, null );	break;
				case kPosition_ToRightOfControl :	setPositionToRight( (RsrcString) null, null, null );	break;
				case kPosition_AlignLeftWithControl :	setAlignLeft( (RsrcString) null, null );				break;
				case kPosition_AlignRightWithControl :	setAlignRight( (RsrcString) null, null );				break;
				case kPosition_AlignHorizontallyWithControl :	setAlignHorizontal( (RsrcString) null, null );			break;
				case kPosition_AlignWithParentLeft :	setAlignWithParentLeft( (RsrcString) null, null );			break;
				case kPosition_AlignWithParentRight :	setAlignWithParentRight( (RsrcString) null, null );			break;
				// Centering is a flag rather than an attribute, so leaving it means turning the
				// flag off.
				case kPosition_CenterHorizontally :	setFlag( kFlag_CenterHorizontally, false );	break;
			}
		}
		
		// Each case sets the attribute of the new rule. When the option is unchanged, the setter's
		// own result alone decides whether a change is reported.
		switch ( xPositionOption )
		{
			case kPosition_ExplicitLeft :
				if ( setLeft( xControl, null ) )
					somethingChanged = true;
				
				break;
	
			case kPosition_ExplicitRight :
				if ( setRight( xControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_ToLeftOfControl :
				if ( setPositionToLeft( xControl, xGap, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_ToRightOfControl :
				if ( setPositionToRight( xControl, xGap, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignLeftWithControl :
				if ( setAlignLeft( xControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignRightWithControl :
				if ( setAlignRight( xControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignHorizontallyWithControl :
				if ( setAlignHorizontal( xControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignWithParentLeft :
				if ( setAlignWithParentLeft( xControl, null ) )
					somethingChanged = true;
				break;
			
			case kPosition_AlignWithParentRight :
				if ( setAlignWithParentRight( xControl, null ) )
					somethingChanged = true;
				break;
			
			// Centering has no parameter. The flag is only set, and a change reported, when it is
			// not already on.
			case kPosition_CenterHorizontally :
				if ( !getFlagIsSet( kFlag_CenterHorizontally ) )
				{
					setFlag( kFlag_CenterHorizontally, true );
					somethingChanged = true;
				}
				break;
				
			// kPosition_Implicit sets no attribute and records itself directly in the cached
			// option; it is the only case in this method that writes that field.
			case kPosition_Implicit :
				if ( m_horizontalPositionOption != kPosition_Implicit )
				{
					m_horizontalPositionOption = kPosition_Implicit;
					somethingChanged = true;
				}
				break;
				
			// An unknown option still clears the old rule when it differs from it, and then sets
			// nothing.
			default :
				break;
		}
		
		return somethingChanged;
	}
	
	/**
	 * Vertical counterpart of setXPosition, with the same clearing and change rules.
	 * kPosition_BelowGroupBoxHeading takes its distance from yControl and ignores yGap.
	 */
	public boolean setYPosition( int yPositionOption, String yControl, String yGap )
	{
		boolean somethingChanged = false;
		
		if ( yPositionOption != m_verticalPositionOption )
		{
			somethingChanged = true;
			
			// Besides the horizontal set of rules, the vertical axis has baseline alignment and
			// placement below a group box heading, and each of these also needs clearing when it
			// is left.
			switch ( m_verticalPositionOption )
			{
				case kPosition_ExplicitTop :	setTop( (RsrcString) null, null );				break;
				case kPosition_ExplicitBottom :	setBottom( (RsrcString) null, null );			break;
				case kPosition_AboveControl :	setPositionAbove( (RsrcString) null, null, null );	break;
				case kPosition_BelowControl :	setPositionBelow( (RsrcString) null, null, null );	break;
				case kPosition_AlignTopWithControl :	setAlignTop( (RsrcString) null, null );		break;
				case kPosition_AlignBottomWithControl :	setAlignBottom( (RsrcString) null, null );	break;
				case kPosition_AlignVerticallyWithControl :	setAlignVertical( (RsrcString) null, null );	break;
				case kPosition_AlignWithParentTop :	setAlignWithParentTop( (RsrcString) null, null );			break;
				case kPosition_AlignWithParentBottom :	setAlignWithParentBottom( (RsrcString) null, null );		break;
				case kPosition_CenterVertically :	setFlag( kFlag_CenterVertically, false );	break;
				case kPosition_AlignBaselineWithControl :	setAlignBaseline( (RsrcString) null, null );				break;
				case kPosition_BelowGroupBoxHeading :	setPositionBelowGroupBoxHeading( (RsrcString) null, null );		break;
			}
		}
		
		switch ( yPositionOption )
		{
			case kPosition_ExplicitTop :
				if ( setTop( yControl, null ) )
					somethingChanged = true;
				
				break;
	
			case kPosition_ExplicitBottom :
				if ( setBottom( yControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AboveControl :
				if ( setPositionAbove( yControl, yGap, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_BelowControl :
				// This case and the group-box case clear their own attribute before setting it, so
				// the second call always starts from an empty attribute.
				setPositionBelow( (String) null, (String) null, null );
				if ( setPositionBelow( yControl, yGap, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignTopWithControl :
				if ( setAlignTop( yControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignBottomWithControl :
				if ( setAlignBottom( yControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignVerticallyWithControl :
				if ( setAlignVertical( yControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_AlignWithParentTop :
				if ( setAlignWithParentTop( yControl, null ) )
					somethingChanged = true;
				break;
			
			case kPosition_AlignWithParentBottom :
				if ( setAlignWithParentBottom( yControl, null ) )
					somethingChanged = true;
				break;
			
			case kPosition_CenterVertically :
				if ( !getFlagIsSet( kFlag_CenterVertically ) )
				{
					setFlag( kFlag_CenterVertically, true );
					somethingChanged = true;
				}
				break;
				
			case kPosition_AlignBaselineWithControl :
				if ( setAlignBaseline( yControl, null ) )
					somethingChanged = true;
				
				break;
			
			case kPosition_Implicit :
				if ( m_verticalPositionOption != kPosition_Implicit )
				{
					m_verticalPositionOption = kPosition_Implicit;
					somethingChanged = true;
				}
				break;
				
			case kPosition_BelowGroupBoxHeading :
				setPositionBelowGroupBoxHeading( (String) null, null );
				if ( setPositionBelowGroupBoxHeading( yControl, null ) )
					somethingChanged = true;
					
				break;
		}
		
		return somethingChanged;
	}
	
	/**
	 * Each String overload wraps its value in an RsrcString and defers to the RsrcString overload,
	 * which stores it under its attribute name through setAttribute with the module passed
	 * through. The same pattern holds for every paired setter below.
	 */
	public boolean setAlignTop( String alignTop, String module )
	{
		return setAlignTop( new RsrcString( alignTop ), module );
	}
	
	public boolean setAlignTop( RsrcString alignTop, String module )
	{
		return setAttribute( kAttribute_AlignTop, alignTop, module );
	}
	
	public boolean setAlignBottom( String alignBottom, String module )
	{
		return setAlignBottom( new RsrcString( alignBottom ), module );
	}
	
	public boolean setAlignBottom( RsrcString alignBottom, String module )
	{
		return setAttribute( kAttribute_AlignBottom, alignBottom, module );
	}
	
	public boolean setAlignLeft( String alignLeft, String module )
	{
		return setAlignLeft( new RsrcString( alignLeft ), module );
	}
	
	public boolean setAlignLeft( RsrcString alignLeft, String module )
	{
		return setAttribute( kAttribute_AlignLeft, alignLeft, module );
	}
	
	public boolean setAlignRight( String alignRight, String module )
	{
		return setAlignRight( new RsrcString( alignRight ), module );
	}
	
	public boolean setAlignRight( RsrcString alignRight, String module )
	{
		return setAttribute( kAttribute_AlignRight, alignRight, module );
	}
	
	public boolean setAlignVertical( String alignVertical, String module )
	{
		return setAlignVertical( new RsrcString( alignVertical ), module );
	}
	
	public boolean setAlignVertical( RsrcString alignVertical, String module )
	{
		return setAttribute( kAttribute_AlignVertical, alignVertical, module );
	}
	
	public boolean setAlignBaseline( String alignBaseline, String module )
	{
		return setAlignBaseline( new RsrcString( alignBaseline ), module );
	}
	
	public boolean setAlignBaseline( RsrcString alignBaseline, String module )
	{
		return setAttribute( kAttribute_AlignBaseline, alignBaseline, module );
	}
	
	public boolean setAlignHorizontal( String alignHorizontal, String module )
	{
		return setAlignHorizontal( new RsrcString( alignHorizontal ), module );
	}
	
	public boolean setAlignHorizontal( RsrcString alignHorizontal, String module )
	{
		return setAttribute( kAttribute_AlignHorizontal, alignHorizontal, module );
	}
	
	public boolean setAlignWithParentTop( String alignWithParentTop, String module )
	{
		return setAlignWithParentTop( new RsrcString( alignWithParentTop ), module );
	}
	
	public boolean setAlignWithParentTop( RsrcString alignWithParentTop, String module )
	{
		return setAttribute( kAttribute_AlignWithParentTop, alignWithParentTop, module );
	}
	
	public boolean setAlignWithParentBottom( String alignWithParentBottom, String module )
	{
		return setAlignWithParentBottom( new RsrcString( alignWithParentBottom ), module );
	}
	
	public boolean setAlignWithParentBottom( RsrcString alignWithParentBottom, String module )
	{
		return setAttribute( kAttribute_AlignWithParentBottom, alignWithParentBottom, module );
	}
	
	public boolean setAlignWithParentLeft( String alignWithParentLeft, String module )
	{
		return setAlignWithParentLeft( new RsrcString( alignWithParentLeft ), module );
	}
	
	public boolean setAlignWithParentLeft( RsrcString alignWithParentLeft, String module )
	{
		return setAttribute( kAttribute_AlignWithParentLeft, alignWithParentLeft, module );
	}
	
	public boolean setAlignWithParentRight( String alignWithParentRight, String module )
	{
		return setAlignWithParentRight( new RsrcString( alignWithParentRight ), module );
	}
	
	public boolean setAlignWithParentRight( RsrcString alignWithParentRight, String module )
	{
		return setAttribute( kAttribute_AlignWithParentRight, alignWithParentRight, module );
	}
	
	/**
	 * The top and bottom values are read back as numbers by computeSizeAndPositionOptions, either
	 * directly or through the constant table.
	 */
	public boolean setTop( String top, String module )
	{
		return setTop( new RsrcString( top ), module );
	}
	
	public boolean setTop( RsrcString top, String module )
	{
		return setAttribute( kAttribute_Top, top, module );
	}
	
	public boolean setBottom( String bottom, String module )
	{
		return setBottom( new RsrcString( bottom ), module );
	}
	
	public boolean setBottom( RsrcString bottom, String module )
	{
		return setAttribute( kAttribute_Bottom, bottom, module );
	}
	
	/**
	 * The header size is raised to 48 even when className is null. editClassName raises it only
	 * for a non-null name.
	 */
	public boolean setClassName( SymbolString className, String module )
	{
		if ( m_controlHeaderSize < 48 )
			m_controlHeaderSize = 48;
		return setSymStringAttribute( kAttribute_ClassName, className, module );
	}
	
	/**
	 * The edit variants take plain strings from the editor and use the two-argument
	 * setSymStringAttribute, with no module.
	 */
	public boolean editClassName( String className )
	{
		if ( className != null )
		{
			if ( m_controlHeaderSize < 48 )
				m_controlHeaderSize = 48;
		}
		
		return setSymStringAttribute( kAttribute_ClassName, className );
	}
	
	/**
	 * Unlike the title and the class name, a tool tip does not raise the header size.
	 */
	public boolean setToolTip( SymbolString toolTip, String module )
	{
		return setSymStringAttribute( kAttribute_ToolTip, toolTip, module );
	}
	
	public boolean editToolTip( String toolTip )
	{
		return setSymStringAttribute( kAttribute_ToolTip, toolTip );
	}
	
	public boolean setEvent( String event, String module )
	{
		return setEvent( new RsrcString( event ), module );
	}
	
	/**
	 * An event raises the header size to at least 32, event data to 60 and the event selector to
	 * 68. Because of this, setting only eventWhat still yields 68.
	 */
	public boolean setEvent( RsrcString event, String module )
	{
		if ( m_controlHeaderSize < 32 )
			m_controlHeaderSize = 32;
		return setAttribute( kAttribute_Event, event, module );
	}
	
	public boolean setEventData( String eventData, String module )
	{
		return setEventData( new RsrcString( eventData ), module );
	}
	
	public boolean setEventData( RsrcString eventData, String module )
	{
		if ( m_controlHeaderSize < 60 )
			m_controlHeaderSize = 60;
		return setAttribute( kAttribute_EventData, eventData, module );
	}
	
	public boolean setEventWhat( String eventWhat, String module )
	{
		return setEventWhat( new RsrcString( eventWhat ), module );
	}
	
	public boolean setEventWhat( RsrcString eventWhat, String module )
	{
		if ( m_controlHeaderSize < 68 )
			m_controlHeaderSize = 68;
		return setAttribute( kAttribute_EventWhat, eventWhat, module );
	}
	
	public boolean setEventListener( String eventListener, String module )
	{
		return setEventListener( new RsrcString( eventListener ), module );
	}
	
	/**
	 * The listener leaves the header size as it is.
	 */
	public boolean setEventListener( RsrcString eventListener, String module )
	{
		return setAttribute( kAttribute_EventListener, eventListener, module );
	}
	
	public boolean setFillToLeft( String fillToLeft, String module )
	{
		return setFillToLeft( new RsrcString( fillToLeft ), module );
	}
	
	/**
	 * Width-related attributes share the threshold 24 and height-related ones 28. The raise
	 * happens before and regardless of the value, so the clearing calls in setWidth(int, String,
	 * String) and setHeight(int, String, String) raise it too.
	 */
	public boolean setFillToLeft( RsrcString fillToLeft, String module )
	{
		if ( m_controlHeaderSize < 24 )
			m_controlHeaderSize = 24;
		
		return setAttribute( kAttribute_FillToLeft, fillToLeft, module );
	}
	
	public boolean setFillToRight( String fillToRight, String module )
	{
		return setFillToRight( new RsrcString( fillToRight ), module );
	}
	
	public boolean setFillToRight( RsrcString fillToRight, String module )
	{
		if ( m_controlHeaderSize < 24 )
			m_controlHeaderSize = 24;
		
		return setAttribute( kAttribute_FillToRight, fillToRight, module );
	}
	
	public boolean setFillToTop( String fillToTop, String module )
	{
		return setFillToTop( new RsrcString( fillToTop ), module );
	}
	
	public boolean setFillToTop( RsrcString fillToTop, String module )
	{
		if ( m_controlHeaderSize < 28 )
			m_controlHeaderSize = 28;
		
		return setAttribute( kAttribute_FillToTop, fillToTop, module );
	}
	
	public boolean setFillToBottom( String fillToBottom, String module )
	{
		return setFillToBottom( new RsrcString( fillToBottom ), module );
	}
	
	public boolean setFillToBottom( RsrcString fillToBottom, String module )
	{
		if ( m_controlHeaderSize < 28 )
			m_controlHeaderSize = 28;
		
		return setAttribute( kAttribute_FillToBottom, fillToBottom, module );
	}
	
	public boolean setFocusOrder( String focusOrder, String module )
	{
		return setFocusOrder( new RsrcString( focusOrder ), module );
	}
	
	public boolean setFocusOrder( RsrcString focusOrder, String module )
	{
		return setAttribute( kAttribute_FocusOrder, focusOrder, module );
	}
	
	/**
	 * Stores the order as a decimal string, so 3 becomes "3", and reports no change result.
	 */
	public void setFocusOrder( int focusOrder )
	{
		setAttribute( kAttribute_FocusOrder, Integer.toString( focusOrder ) );
	}
	
	public void setFocusOrder( String focusOrder )
	{
		setAttribute( kAttribute_FocusOrder, focusOrder );
	}
	
	/**
	 * Focus neighbours have only RsrcString setters; they are stored and returned as strings
	 * without any lookup here.
	 */
	public boolean setFocusUp( RsrcString focusUp, String module )
	{
		return setAttribute( kAttribute_FocusUp, focusUp, module );
	}
	
	public boolean setFocusDown( RsrcString focusDown, String module )
	{
		return setAttribute( kAttribute_FocusDown, focusDown, module );
	}
	
	public boolean setFocusLeft( RsrcString focusLeft, String module )
	{
		return setAttribute( kAttribute_FocusLeft, focusLeft, module );
	}
	
	public boolean setFocusRight( RsrcString focusRight, String module )
	{
		return setAttribute( kAttribute_FocusRight, focusRight, module );
	}
	
	/**
	 * A font change raises the header size to 44 before the superclass records the font.
	 */
	public boolean setFont( SymbolString fontName, String module )
	{
		if ( m_controlHeaderSize < 44 )
			m_controlHeaderSize = 44;
		
		return super.setFont( fontName, module );
	}
	
	public boolean editFont( String fontName )
	{
		if ( m_controlHeaderSize < 44 )
			m_controlHeaderSize = 44;
		
		return super.editFont( fontName );
	}
	
	public boolean setHeight( String height, String module )
	{
		return setHeight( new RsrcString( height ), module );
	}
	
	public boolean setHeight( RsrcString height, String module )
	{
		if ( m_controlHeaderSize < 28 )
			m_controlHeaderSize = 28;
		
		return setAttribute( kAttribute_Height, height, module );
	}
	
	public boolean setHeightPct( String heightPct, String module )
	{
		return setHeightPct( new RsrcString( heightPct ), module );
	}
	
	public boolean setHeightPct( RsrcString heightPct, String module )
	{
		if ( m_controlHeaderSize < 28 )
			m_controlHeaderSize = 28;
		
		return setAttribute( kAttribute_HeightPct, heightPct, module );
	}
	
	/**
	 * Replaces the whole width rule with widthOption and its parameter, and returns false only for
	 * the no-op cases tested below. The module argument is not forwarded: null is used throughout.
	 */
	public boolean setWidth( int widthOption, String widthParam, String module )
	{		
		// Refreshes only the cached option and parameter from the attributes, leaving the values
		// untouched, so the comparison below sees the current state even if a setter ran since the
		// last full computation.
		computeSizeOptions( false );
		
		int oldWidthOption = getWidthOption();
		
		// The no-op cases are Auto requested while already Auto, and the same option with a
		// parameter that stringsAreEquivalent judges equal. Example: width "50" is set and the
		// call is (kWidth_Explicit, "50"), so the method returns false without touching anything;
		// with "60" it would go on.
		if ( widthOption == oldWidthOption )
		{
			if ( widthOption == kWidth_Auto )
				return false;
			else if ( stringsAreEquivalent( getWidthParam( oldWidthOption ), widthParam ) )
				return false;
		}
		
		// All five width attributes are cleared before one is set, so afterwards at most one of
		// them remains; none remains for kWidth_Auto or an unknown option.
		setWidth( (RsrcString) null, null );
		setWidthPct( (RsrcString) null, null );
		setMatchWidth( (RsrcString) null, null );
		setFillToLeft( (RsrcString) null, null );
		setFillToRight( (RsrcString) null, null );
	
		switch( widthOption )
		{
			case kWidth_Explicit :
				setWidth( widthParam, null );
				break;
				
			case kWidth_Percentage :
				setWidthPct( widthParam, null );
				break;
				
			case kWidth_MatchControl :
				setMatchWidth( widthParam, null );
				break;
				
			case kWidth_FillLeft :
				setFillToLeft( widthParam, null );
				break;
				
			case kWidth_FillRight :
				setFillToRight( widthParam, null );
				break;
		}
		
		// Every path past the no-op check reports a change.
		return true;
	}
	
	/**
	 * Height counterpart of the width setter, with the same refresh, the same no-op test and the
	 * same clear-then-set sequence over the five height attributes.
	 */
	public boolean setHeight( int heightOption, String heightParam, String module )
	{		
		computeSizeOptions( false );
		
		int oldHeightOption = getHeightOption();
		
		if ( heightOption == oldHeightOption )
		{
			if ( heightOption == kHeight_Auto )
				return false;
			else if ( stringsAreEquivalent( getHeightParam( oldHeightOption ), heightParam ) )
				return false;
		}
		
		setHeight( (RsrcString) null, null );
		setHeightPct( (RsrcString) null, null );
		setMatchHeight( (RsrcString) null, null );
		setFillToTop( (RsrcString) null, null );
		setFillToBottom( (RsrcString) null, null );
	
		switch( heightOption )
		{
			case kHeight_Explicit :
				setHeight( heightParam, null );
				break;
				
			case kHeight_Percentage :
				setHeightPct( heightParam, null );
				break;
				
			case kHeight_MatchControl :
				setMatchHeight( heightParam, null );
				break;
				
			case kHeight_FillTop :
				setFillToTop( heightParam, null );
				break;
				
			case kHeight_FillBottom :
				setFillToBottom( heightParam, null );
				break;
		}
		
		return true;
	}
	
	public boolean setWidth( String width, String module )
	{
		return setWidth( new RsrcString( width ), module );
	}
	
	public boolean setWidth( RsrcString width, String module )
	{
		if ( m_controlHeaderSize < 24 )
			m_controlHeaderSize = 24;
		
		return setAttribute( kAttribute_Width, width, module );
	}
	
	public boolean setWidthPct( String widthPct, String module )
	{
		return setWidthPct( new RsrcString( widthPct ), module );
	}
	
	public boolean setWidthPct( RsrcString widthPct, String module )
	{
		if ( m_controlHeaderSize < 24 )
			m_controlHeaderSize = 24;
		
		return setAttribute( kAttribute_WidthPct, widthPct, module );
	}
	
	/**
	 * Internal IDs are handed out by computeControlIDs to controls that have no named ID.
	 */
	public void setInternalID( int id )
	{
		m_internalID = id;
	}
	
	public boolean setFieldName( SymbolString fieldName, String module )
	{
		return setSymStringAttribute( kAttribute_FieldName, fieldName, module );
	}
	
	public boolean setInitialValue( String initialValue, String module )
	{
		return setInitialValue( new RsrcString( initialValue ), module );
	}
	
	/**
	 * An initial value raises the header size to at least 40.
	 */
	public boolean setInitialValue( RsrcString initialValue, String module )
	{
		if ( m_controlHeaderSize < 40 )
			m_controlHeaderSize = 40;
		
		return setAttribute( kAttribute_InitialValue, initialValue, module );
	}
	
	public boolean setLeft( String left, String module )
	{
		return setLeft( new RsrcString( left ), module );
	}
	
	public boolean setLeft( RsrcString left, String module )
	{
		return setAttribute( kAttribute_Left, left, module );
	}
	
	public boolean setMatchWidth( String matchWidth, String module )
	{
		return setMatchWidth( new RsrcString( matchWidth ), module );
	}
	
	public boolean setMatchWidth( RsrcString matchWidth, String module )
	{
		if ( m_controlHeaderSize < 24 )
			m_controlHeaderSize = 24;
		
		return setAttribute( kAttribute_MatchWidth, matchWidth, module );
	}
	
	public boolean setMatchHeight( String matchHeight, String module )
	{
		return setMatchHeight( new RsrcString( matchHeight ), module );
	}
	
	public boolean setMatchHeight( RsrcString matchHeight, String module )
	{
		if ( m_controlHeaderSize < 28 )
			m_controlHeaderSize = 28;
		
		return setAttribute( kAttribute_MatchHeight, matchHeight, module );
	}
	
	public boolean setRight( String right, String module )
	{
		return setRight( new RsrcString( right ), module );
	}
	
	public boolean setRight( RsrcString right, String module )
	{
		return setAttribute( kAttribute_Right, right, module );
	}
	
	public boolean setBackgroundColor( String backgroundColor, String module )
	{
		return setBackgroundColor( new RsrcString( backgroundColor ), module );
	}
	
	public boolean setBackgroundColor( RsrcString backgroundColor, String module )
	{
		return setAttribute( kAttribute_BackgroundColor, backgroundColor, module );
	}
	
	public boolean setTitle( SymbolString title, String module )
	{
		if ( m_controlHeaderSize < 36 )
			m_controlHeaderSize = 36;
		
		return setSymStringAttribute( kAttribute_Title, title, module );
	}
	
	public boolean editTitle( String title )
	{
		if ( title != null )
		{
			if ( m_controlHeaderSize < 36 )
				m_controlHeaderSize = 36;
		}
		
		return setSymStringAttribute( kAttribute_Title, title );
	}
	
	public boolean setPositionAbove( String controlID, String distance, String module )
	{
		return setPositionAbove( new RsrcString( controlID ), new RsrcString( distance ), module );
	}
	
	public boolean setPositionAbove( RsrcString controlID, RsrcString distance, String module )
	{
		return setAttributePair( kAttribute_PositionAbove, controlID, distance, module );
	}
	
	public boolean setPositionBelow( String controlID, String distance, String module )
	{
		return setPositionBelow( new RsrcString( controlID ), new RsrcString( distance ), module );
	}
	
	public boolean setPositionBelowGroupBoxHeading( String distance, String module )
	{
		return setPositionBelowGroupBoxHeading( new RsrcString( distance ), module );
	}
	
	public boolean setPositionBelow( RsrcString controlID, RsrcString distance, String module )
	{
		return setAttributePair( kAttribute_PositionBelow, controlID, distance, module );
	}
	
	public boolean setPositionBelowGroupBoxHeading( RsrcString distance, String module )
	{
		return setAttribute( kAttribute_PositionBelowGroupBoxHeading, distance, module );
	}
	
	public boolean setPositionToLeft( String controlID, String distance, String module )
	{
		return setPositionToLeft( new RsrcString( controlID ), new RsrcString( distance ), module );
	}
	
	public boolean setPositionToLeft( RsrcString controlID, RsrcString distance, String module )
	{
		return setAttributePair( kAttribute_PositionToLeft, controlID, distance, module );
	}
	
	public boolean setPositionToRight( String controlID, String distance, String module )
	{
		return setPositionToRight( new RsrcString( controlID ), new RsrcString( distance ), module );
	}
	
	public boolean setPositionToRight( RsrcString controlID, RsrcString distance, String module )
	{
		return setAttributePair( kAttribute_PositionToRight, controlID, distance, module );
	}
	
	/**
	 * Numbers this control from a running counter and returns the next free value. Example: with
	 * lastIDValue 100 and a named ID "okButton" not yet in the table, okButton is entered as 100
	 * and 101 is returned. A control without an ID gets internal ID 100, and 101 is also returned.
	 */
	public int computeControlIDs( SymbolTable symbolTable, int lastIDValue )
	{
		if ( getHasID() )
		{
			String idName = getID();
			
			// A lookup result of 0 is taken as not yet numbered. A control whose ID already has a
			// number keeps it and consumes no value, so two controls with the same ID share one
			// number.
			if ( symbolTable.lookupInt( idName ) == 0 )
				symbolTable.addEntry( idName, lastIDValue++ );
		}
		else
			setInternalID( lastIDValue++ );
		
		return lastIDValue;
	}
	
	/**
	 * Called when another widget is being removed, so that any rule of this control that names it
	 * is replaced by that widget's own rule. Example: A is below B with gap "5" and B is below C
	 * with gap "10"; deleting B leaves A below C with gap "10".
	 */
	public void deletingWidget( DangerResource sourceResource )
	{
		String id = sourceResource.getID();
	
		// A resource without an ID cannot be named by any rule, so there is nothing to redirect.
		if ( id == null )
			return;
		
		// The comparisons use the cached IDs and parameters from computeSizeAndPositionOptions.
		// The source is cast to ControlResource, so any resource whose ID matches must be one.
		if ( id.equals( m_verticalControlID ) )
		{
			useVerticalPosition( (ControlResource) sourceResource );
		}
		
		if ( id.equals( m_horizontalControlID ) )
		{
			useHorizontalPosition( (ControlResource) sourceResource );
		}
		
		// Taking over the deleted control's own width rule keeps this control's size tied to the
		// same source as before when it was matching that control's width.
		if ( id.equals( m_widthParam ) )
		{
			ControlResource otherControlResource = (ControlResource) sourceResource;
			
			setWidth( otherControlResource.getWidthOption(), otherControlResource.getWidthParam(), null );
		}
		
		if ( id.equals( m_heightParam ) )
		{
			ControlResource otherControlResource = (ControlResource) sourceResource;
			
			setHeight( otherControlResource.getHeightOption(), otherControlResource.getHeightParam(), null );
		}
	}
	
	/**
	 * Copies the source's cached vertical rule into this control through setYPosition, which
	 * clears this control's old vertical attribute first.
	 */
	private void useVerticalPosition( ControlResource sourceResource )
	{
		setYPosition( sourceResource.getVerticalPositionOption(), sourceResource.getVerticalControlID(), sourceResource.getVerticalGap() );
	}
	
	/**
	 * Exchanges the vertical rules of two controls. A reference to the partner is renamed to the
	 * control's own ID, so that after the exchange it points at the partner again. Example: first
	 * is below second with gap "4", and second aligns its top with "title". Afterwards first
	 * aligns its top with title, and second is below first with gap "4".
	 */
	static private void swapVerticalPosition( ControlResource first, ControlResource second )
	{
		int firstPosOption = first.getVerticalPositionOption();
		String firstControlID = first.getVerticalControlID();
		String firstGap = first.getVerticalGap();
		
		int secondPosOption = second.getVerticalPositionOption();
		String secondControlID = second.getVerticalControlID();
		String secondGap = second.getVerticalGap();
		
		// A null vertical control ID, as for explicit or centered positions, is passed on as it is.
		if ( ( firstControlID != null ) && firstControlID.equals( second.getID() ) )
			firstControlID = first.getID();
		
		if ( ( secondControlID != null ) && secondControlID.equals( first.getID() ) )
			secondControlID = second.getID();
		
		first.setYPosition( secondPosOption, secondControlID, secondGap );
		second.setYPosition( firstPosOption, firstControlID, firstGap );
	}
	
	private void useHorizontalPosition( ControlResource sourceResource )
	{
		setXPosition( sourceResource.getHorizontalPositionOption(), sourceResource.getHorizontalControlID(), sourceResource.getHorizontalGap() );
	}
	
	/**
	 * Horizontal counterpart of swapVerticalPosition, with the same redirection of references
	 * between the two controls.
	 */
	static private void swapHorizontalPosition( ControlResource first, ControlResource second )
	{
		int firstPosOption = first.getHorizontalPositionOption();
		String firstControlID = first.getHorizontalControlID();
		String firstGap = first.getHorizontalGap();
		
		int secondPosOption = second.getHorizontalPositionOption();
		String secondControlID = second.getHorizontalControlID();
		String secondGap = second.getHorizontalGap();
		
		if ( ( firstControlID != null ) && firstControlID.equals( second.getID() ) )
			firstControlID = first.getID();
		
		if ( ( secondControlID != null ) && secondControlID.equals( first.getID() ) )
			secondControlID = second.getID();
		
		first.setXPosition( secondPosOption, secondControlID, secondGap );
		second.setXPosition( firstPosOption, firstControlID, firstGap );
	}
	
	public void deleteWidget( DangerResource sourceResource )
	{
	}
	
	/**
	 * Derives the cached width and height options and parameters from the attributes. withValues
	 * also resolves the numeric values, which computeSizeAndPositionOptions needs and setWidth and
	 * setHeight skip.
	 */
	public void computeSizeOptions( boolean withValues )
	{
		String widthStr = getAttribute( kAttribute_Width );
		String widthPctStr = getAttribute( kAttribute_WidthPct );
		String matchWidthStr = getAttribute( kAttribute_MatchWidth );
		String fillToLeftStr = getAttribute( kAttribute_FillToLeft );
		String fillToRightStr = getAttribute( kAttribute_FillToRight );
		String heightStr = getAttribute( kAttribute_Height );
		String heightPctStr = getAttribute( kAttribute_HeightPct );
		String matchHeightStr = getAttribute( kAttribute_MatchHeight );
		String fillToTopStr = getAttribute( kAttribute_FillToTop );
		String fillToBottomStr = getAttribute( kAttribute_FillToBottom );

		// The attributes are tested in a fixed priority: explicit, percentage, match, fill-left
		// and then fill-right. When several are present the first one wins. Each branch assigns
		// option and parameter together, so the two never disagree.
		if ( widthStr != null )
		{
			m_widthOption = kWidth_Explicit;
			m_widthParam = widthStr;
			if ( withValues )
				m_widthValue = getIntValue( m_widthParam );
		}
		else if ( widthPctStr != null )
		{
			m_widthOption = kWidth_Percentage;
			m_widthParam = widthPctStr;
			if ( withValues )
				m_widthValue = getIntValue( m_widthParam );
		}
		else if ( matchWidthStr != null )
		{
			m_widthOption = kWidth_MatchControl;
			m_widthParam = matchWidthStr;
			// For a matched size the value is the number of the referenced control from the ID
			// table, not a size; it is 0 when no table is set.
			if ( withValues )
				m_widthValue = getControlID( m_widthParam );
		}
		else if ( fillToLeftStr != null )
		{
			m_widthOption = kWidth_FillLeft;
			m_widthParam = fillToLeftStr;
			if ( withValues )
				m_widthValue = getIntValue( m_widthParam );
		}
		else if ( fillToRightStr != null )
		{
			m_widthOption = kWidth_FillRight;
			m_widthParam = fillToRightStr;
			if ( withValues )
				m_widthValue = getIntValue( m_widthParam );
		}
		else
		{
			// With no width attribute the option is Auto and the parameter null. This is what
			// setWidth compares against to detect a no-op.
			m_widthOption = kWidth_Auto;
			m_widthParam = null;
			if ( withValues )
				m_widthValue = 0;
		}
		
		if ( heightStr != null )
		{
			m_heightOption = kHeight_Explicit;
			m_heightParam = heightStr;
			if ( withValues )
				m_heightValue = getIntValue( m_heightParam );
		}
		else if ( heightPctStr != null )
		{
			m_heightOption = kHeight_Percentage;
			m_heightParam = heightPctStr;
			if ( withValues )
				m_heightValue = getIntValue( m_heightParam );
		}
		else if ( matchHeightStr != null )
		{
			m_heightOption = kHeight_MatchControl;
			m_heightParam = matchHeightStr;
			if ( withValues )
				m_heightValue = getControlID( m_heightParam );
		}
		else if ( fillToTopStr != null )
		{
			m_heightOption = kHeight_FillTop;
			m_heightParam = fillToTopStr;
			if ( withValues )
				m_heightValue = getIntValue( m_heightParam );
		}
		else if ( fillToBottomStr != null )
		{
			m_heightOption = kHeight_FillBottom;
			m_heightParam = fillToBottomStr;
			if ( withValues )
				m_heightValue = getIntValue( m_heightParam );
		}
		else
		{
			m_heightOption = kHeight_Auto;
			m_heightParam = null;
			if ( withValues )
				m_heightValue = 0;
		}
	}
	
	/**
	 * Rebuilds every cached size and position field from the attributes. It resolves control IDs
	 * through labeledIDTable and numeric names through constantTable, and keeps both tables for
	 * later lookups.
	 */
	public void computeSizeAndPositionOptions( SymbolTable labeledIDTable, SymbolTable constantTable )
	{
		String[] positionAboveStr = getAttributeValues( kAttribute_PositionAbove );
		String[] positionBelowStr = getAttributeValues( kAttribute_PositionBelow );
		String[] positionToLeftStr = getAttributeValues( kAttribute_PositionToLeft );
		String[] positionToRightStr = getAttributeValues( kAttribute_PositionToRight );
		String positionBelowGroupBoxHeading = getAttribute( kAttribute_PositionBelowGroupBoxHeading );
		String alignTopStr = getAttribute( kAttribute_AlignTop );
		String alignBottomStr = getAttribute( kAttribute_AlignBottom );
		String alignLeftStr = getAttribute( kAttribute_AlignLeft );
		String alignRightStr = getAttribute( kAttribute_AlignRight );
		String alignVerticalStr = getAttribute( kAttribute_AlignVertical );
		String alignBaselineStr = getAttribute( kAttribute_AlignBaseline );
		String alignHorizontalStr = getAttribute( kAttribute_AlignHorizontal );
		String alignWithParentLeftStr = getAttribute( kAttribute_AlignWithParentLeft );
		String alignWithParentRightStr = getAttribute( kAttribute_AlignWithParentRight );
		String alignWithParentTopStr = getAttribute( kAttribute_AlignWithParentTop );
		String alignWithParentBottomStr = getAttribute( kAttribute_AlignWithParentBottom );
		String topStr = getAttribute( kAttribute_Top );
		String bottomStr = getAttribute( kAttribute_Bottom );
		String leftStr = getAttribute( kAttribute_Left );
		String rightStr = getAttribute( kAttribute_Right );
		
		// The tables are kept for later getIntValue and getControlID calls, including those made
		// by the size and move code after this method returns.
		m_idTable = labeledIDTable;
		m_constantTable = constantTable;
		
		// Size is computed first and with numeric values, so the width and height values are ready
		// before positions are worked out.
		computeSizeOptions( true );
		
		// Centering flags only seed the options; any positional attribute processed below
		// overwrites them.
		if ( getFlagIsSet( kFlag_Center ) )
		{
			m_verticalPositionOption = kPosition_CenterVertically;
			m_horizontalPositionOption = kPosition_CenterHorizontally;
		}
		
		if ( getFlagIsSet( kFlag_CenterHorizontally ) )
		{
			m_horizontalPositionOption = kPosition_CenterHorizontally;
		}
		
		if ( getFlagIsSet( kFlag_CenterVertically ) )
		{
			m_verticalPositionOption = kPosition_CenterVertically;
		}
		
		// IDs and gaps are reset on each call, so a rule removed since the last computation leaves
		// no stale reference for deletingWidget or the move code to follow.
		m_verticalControlID = null;
		m_horizontalControlID = null;
		m_verticalGap = null;
		m_horizontalGap = null;
		
		int id;
		
		// Later blocks overwrite earlier ones on the same axis, so when several attributes coexist
		// the last one checked wins. Explicit top, bottom, left and right come last and so take
		// precedence, with top beating bottom. Relative rules store the gap as the offset and the
		// looked-up control number as the position.
		if ( positionAboveStr != null )
		{
			m_verticalControlID = positionAboveStr[0];
			m_verticalGap = positionAboveStr[1];
			id = getControlID( positionAboveStr[0] );
			// A null gap becomes 0 through stringToInt, and a non-numeric gap is looked up in the
			// constant table.
			setVerticalPositionWithControl( kPosition_AboveControl, getIntValue( positionAboveStr[1] ), id );
		}

		if ( positionBelowStr != null )
		{
			m_verticalControlID = positionBelowStr[0];
			m_verticalGap = positionBelowStr[1];
			id = getControlID( positionBelowStr[0] );
			setVerticalPositionWithControl( kPosition_BelowControl, getIntValue( positionBelowStr[1] ), id );
		}

		if ( positionToLeftStr != null )
		{
			m_horizontalControlID = positionToLeftStr[0];
			m_horizontalGap = positionToLeftStr[1];
			id = getControlID( positionToLeftStr[0] );
			int gap = 0;
			if ( positionToLeftStr[1] != null )
				gap = getIntValue( positionToLeftStr[1] );
			setHorizontalPositionWithControl( kPosition_ToLeftOfControl, gap, id );
		}

		if ( positionToRightStr != null )
		{
			m_horizontalControlID = positionToRightStr[0];
			m_horizontalGap = positionToRightStr[1];
			id = getControlID( positionToRightStr[0] );
			setHorizontalPositionWithControl( kPosition_ToRightOfControl, getIntValue( positionToRightStr[1] ), id );
		}

		// A group-box heading rule has no reference control. Its value is the distance, stored as
		// the offset with position 0, and the raw string is also kept as the vertical control ID.
		if ( positionBelowGroupBoxHeading != null )
		{
			m_verticalControlID = positionBelowGroupBoxHeading;
			setVerticalPositionWithControl( kPosition_BelowGroupBoxHeading, getIntValue( positionBelowGroupBoxHeading ), 0 );
		}

		if ( alignTopStr != null )
		{
			m_verticalControlID = alignTopStr;
			id = getControlID( m_verticalControlID );
			// Alignment rules carry no gap, so the two-argument helper stores offset 0 and the
			// control number as the position.
			setVerticalPositionWithControl( kPosition_AlignTopWithControl, id );
		}

		if ( alignBottomStr != null )
		{
			m_verticalControlID = alignBottomStr;
			id = getControlID( m_verticalControlID );
			setVerticalPositionWithControl( kPosition_AlignBottomWithControl, id );
		}

		if ( alignLeftStr != null )
		{
			m_horizontalControlID = alignLeftStr;
			id = getControlID( m_horizontalControlID );
			setHorizontalPositionWithControl( kPosition_AlignLeftWithControl, id );
		}

		if ( alignRightStr != null )
		{
			m_horizontalControlID = alignRightStr;
			id = getControlID( m_horizontalControlID );
			setHorizontalPositionWithControl( kPosition_AlignRightWithControl, id );
		}

		if ( alignVerticalStr != null )
		{
			m_verticalControlID = alignVerticalStr;
			id = getControlID( m_verticalControlID );
			setVerticalPositionWithControl( kPosition_AlignVerticallyWithControl, id );
		}

		if ( alignBaselineStr != null )
		{
			m_verticalControlID = alignBaselineStr;
			id = getControlID( m_verticalControlID );
			setVerticalPositionWithControl( kPosition_AlignBaselineWithControl, id );
		}

		if ( alignHorizontalStr != null )
		{
			m_horizontalControlID = alignHorizontalStr;
			id = getControlID( m_horizontalControlID );
			setHorizontalPositionWithControl( kPosition_AlignHorizontallyWithControl, id );
		}

		if ( alignWithParentLeftStr != null )
		{
			m_horizontalControlID = alignWithParentLeftStr;
			// The value is a distance from the parent edge, stored as the offset with position 0.
			// The raw string is still kept as the horizontal control ID.
			setHorizontalPositionWithControl( kPosition_AlignWithParentLeft, getIntValue( m_horizontalControlID ), 0 );
		}

		if ( alignWithParentRightStr != null )
		{
			m_horizontalControlID = alignWithParentRightStr;
			setHorizontalPositionWithControl( kPosition_AlignWithParentRight, getIntValue( m_horizontalControlID ), 0 );
		}

		if ( alignWithParentTopStr != null )
		{
			m_verticalControlID = alignWithParentTopStr;
			setVerticalPositionWithControl( kPosition_AlignWithParentTop, getIntValue( m_verticalControlID ), 0 );
		}

		if ( alignWithParentBottomStr != null )
		{
			m_verticalControlID = alignWithParentBottomStr;
			setVerticalPositionWithControl( kPosition_AlignWithParentBottom, getIntValue( m_verticalControlID ), 0 );
		}
		
		// Explicit coordinates are stored as the position with offset 0. They do not apply the
		// default for the other axis that the WithControl helpers apply.
		if ( bottomStr != null )
		{
			setVerticalPosition( kPosition_ExplicitBottom, 0, getIntValue( bottomStr ) );
		}

		if ( topStr != null )
		{
			setVerticalPosition( kPosition_ExplicitTop, 0, getIntValue( topStr ) );
		}

		if ( leftStr != null )
		{
			setHorizontalPosition( kPosition_ExplicitLeft, 0, getIntValue( leftStr ) );
		}

		if ( rightStr != null )
		{
			setHorizontalPosition( kPosition_ExplicitRight, 0, getIntValue( rightStr ) );
		}
	}

	/**
	 * Without a labeled-ID table every control resolves to 0; with one, the number comes straight
	 * from lookupInt.
	 */
	private int getControlID( String controlIDName )
	{
		if ( m_idTable == null )
			return 0;
		else
			return m_idTable.lookupInt( controlIDName );
	}
	
	private void setVerticalPosition( int option, int offset, int position )
	{
		m_verticalPositionOption = option;
		m_verticalPositionOffset = offset;
		m_verticalPosition = position;
	}
	
	private void setHorizontalPosition( int option, int offset, int position )
	{
		m_horizontalPositionOption = option;
		m_horizontalPositionOffset = offset;
		m_horizontalPosition = position;
	}
	
	private void setVerticalPositionWithControl( int option, int position )
	{
		setVerticalPositionWithControl( option, 0, position );
	}
	
	/**
	 * While the horizontal option is still -1, meaning it was never set on this object, the
	 * horizontal axis defaults to left alignment with the same control number. A control placed
	 * only vertically relative to another therefore also lines up with its left edge. For
	 * parent-aligned and group-box calls that number is 0.
	 */
	private void setVerticalPositionWithControl( int option, int offset, int position )
	{
		setVerticalPosition( option, offset, position );
		
		if ( m_horizontalPositionOption == -1 )
		{
			m_horizontalPositionOption = kPosition_AlignLeftWithControl;
			m_horizontalPositionOffset = 0;
			m_horizontalPosition = position;
		}
	}
	
	private void setHorizontalPositionWithControl( int option, int position )
	{
		setHorizontalPositionWithControl( option, 0, position );
	}
	
	/**
	 * Mirror of the vertical helper: a horizontal rule with a control fills an unset vertical
	 * option with top alignment to the same control number.
	 */
	private void setHorizontalPositionWithControl( int option, int offset, int position )
	{
		setHorizontalPosition( option, offset, position );
		
		if ( m_verticalPositionOption == -1 )
		{
			m_verticalPositionOption = kPosition_AlignTopWithControl;
			m_verticalPositionOffset = 0;
			m_verticalPosition = position;
		}
	}
	
	/**
	 * Tries a decimal parse first and falls back to the constant table for names. Example: "12"
	 * gives 12, and null gives 0. A name such as "kGap" makes the Integer constructor throw, and
	 * it is then looked up in the constant table, or gives 0 when no table is set.
	 */
	protected int getIntValue( String string )
	{
		int value;
		
		try
		{
			value = stringToInt( string );
		}
		catch( Exception e )
		{
			if ( m_constantTable == null )
				return 0;
			
			value = m_constantTable.lookupInt( string );
		}
		
		return value;
	}
	
	/**
	 * Null maps to 0. Any other string must be a decimal integer; otherwise the Integer
	 * constructor throws NumberFormatException, which getIntValue catches.
	 */
	private int stringToInt( String string )
	{
		if ( string != null )
			return new Integer( string ).intValue();
		else
			return 0;
	}
	
	/**
	 * One-unit nudge without layout guides, so no guide conversion or snapping happens.
	 */
	public void moveLeft()
	{
		moveLeft( 1, null );
	}
	
	/**
	 * Moves the control left by moveOffset by adjusting whatever value its current horizontal rule
	 * carries. When layoutGuides is given, index 1 is read as this control's left guide and index
	 * 3 as its right guide. The move methods read m_windowResource, so a window must be attached.
	 */
	public void moveLeft( int moveOffset, int layoutGuides[] )
	{
		int newHorizontalPositionOption = m_horizontalPositionOption;
		String newHorizontalControl = getXControl();
		String newHorizontalGap = getXGap();
		
		switch ( m_horizontalPositionOption )
		{
			// Explicit left and right values are both treated as x coordinates that drop by the
			// move distance; for example, left "20" moved by 5 becomes "15".
			case kPosition_ExplicitLeft :		newHorizontalControl = subtract( newHorizontalControl, moveOffset ); break;
			case kPosition_ExplicitRight :		newHorizontalControl = subtract( newHorizontalControl, moveOffset ); break;
			case kPosition_ToLeftOfControl :
			{
				// When this control is placed to the left of a reference, a bigger gap moves it
				// further left.
				newHorizontalGap = add( newHorizontalGap, moveOffset );
			}
			break;
			case kPosition_ToRightOfControl :
			{
				// Moving left shrinks the gap to the reference on the left. Example: reference
				// width 40, gap "5" and a move of 50 give "-45", which is below -40, so the
				// controls trade places. This control takes the reference's horizontal rule, the
				// reference goes to the right of this one with the old gap "5", and if this
				// control was also anchored vertically to the reference, their vertical rules are
				// swapped too. A move of 10 gives "-5" and just updates the gap.
				String oldHorizontalGap = newHorizontalGap;
				newHorizontalGap = subtract( newHorizontalGap, moveOffset );
				
				ControlResource horizontalControl = (ControlResource) m_windowResource.getControlWithID( newHorizontalControl );
				View horizontalView = Preview.getControl( horizontalControl );
				
				if ( stringToInt( newHorizontalGap ) < -horizontalView.getWidth() )
				{
					useHorizontalPosition( horizontalControl );
					
					String oldHozControlID = horizontalControl.getID();
					if ( ( oldHozControlID != null ) && oldHozControlID.equals( m_verticalControlID ) )
							swapVerticalPosition( this, horizontalControl );
					
					String id = getID();
					
					if ( id == null )
					{
						// A control with no ID gets the default name and then a unique one from
						// the window, so the reference control can name it in its new rule.
						setID( Prefs.getDefaultControlID(), null );
						id = m_windowResource.assignUniqueID( this );
					}
					
					horizontalControl.setXPosition( kPosition_ToRightOfControl, id, oldHorizontalGap );
					
					// The window reorders the pair. The early return skips snapping and the final
					// setXPosition, because both controls have already been rewritten.
					m_windowResource.reorderControls( this, horizontalControl );
					return;
				}
			}
			break;
			case kPosition_AlignLeftWithControl :
			case kPosition_AlignRightWithControl :
			case kPosition_AlignHorizontallyWithControl :
			case kPosition_CenterHorizontally :
			{
				// Relative alignments and centering have no value to nudge. With guides present
				// they become an offset from the parent's left edge built from guide index 1; for
				// example, guide 40 moved left by 3 gives alignWithParentLeft "37". Without guides
				// the rule stays as it is.
				if ( layoutGuides != null )
				{
					int guideX = layoutGuides[1];
					
					newHorizontalPositionOption = kPosition_AlignWithParentLeft;
					newHorizontalControl = Integer.toString( guideX - moveOffset );
					newHorizontalGap = null;
				}
			}
			break;
			case kPosition_AlignWithParentLeft :		newHorizontalControl = subtract( newHorizontalControl, moveOffset ); break;
			// A distance from the parent's right edge grows as the control moves left.
			case kPosition_AlignWithParentRight :		newHorizontalControl = add( newHorizontalControl, moveOffset ); break;
		}
		
		// Snapping to another control's edge, when it succeeds, replaces the computed rule
		// entirely.
		if ( matchHorizontalPositionWithControl( layoutGuides, -moveOffset ) )
			return;
		
		setXPosition( newHorizontalPositionOption, newHorizontalControl, newHorizontalGap );
	}
	
	public void moveWidget( int moveX, int moveY )
	{
		moveWidget( moveX, moveY, null );
	}
	
	/**
	 * Horizontal movement is applied before vertical, each through the direction method that
	 * matches the sign; a zero component leaves that axis alone.
	 */
	public void moveWidget( int moveX, int moveY, int[] layoutGuides )
	{
		if ( moveX > 0 )
			moveRight( moveX, layoutGuides );
		else if ( moveX < 0 )
			moveLeft( -moveX, layoutGuides );
		
		if ( moveY > 0 )
			moveDown( moveY, layoutGuides );
		else if ( moveY < 0 )
			moveUp( -moveY, layoutGuides );
	}
	
	public void moveRight()
	{
		moveRight( 1, null );
	}
	
	/**
	 * Mirror of moveLeft: explicit and parent-left values grow, the to-right gap grows, and
	 * alignments convert to parent-left offsets using guide index 1 plus the move.
	 */
	public void moveRight( int moveOffset, int[] layoutGuides )
	{
		int newPositionOption = m_horizontalPositionOption;
		String newControl = getXControl();
		String newGap = getXGap();
		
		switch ( m_horizontalPositionOption )
		{
			case kPosition_ExplicitLeft :
				newControl = add( newControl, moveOffset );
				break;
				
			case kPosition_ExplicitRight :
				newControl = add( newControl, moveOffset );
				break;
				
			// Moving right toward the reference shrinks the gap. Once the gap is below minus this
			// control's own preview width, the two controls trade places as in moveLeft, with the
			// reference put to the left of this one.
			case kPosition_ToLeftOfControl :
				{
					String oldGap = newGap;
					newGap = subtract( newGap, moveOffset );

					ControlResource leftControl = (ControlResource) m_windowResource.getControlWithID( newControl );
					View leftView = Preview.getControl( this );
					
					if ( stringToInt( newGap ) < -leftView.getWidth() )
					{
						useHorizontalPosition( leftControl );
						
						String oldLeftControlID = leftControl.getID();
						if ( ( oldLeftControlID != null ) && oldLeftControlID.equals( m_verticalControlID ) )
								swapVerticalPosition( this, leftControl );
						
						String id = getID();
						
						if ( id == null )
						{
							setID( Prefs.getDefaultControlID(), null );
							id = m_windowResource.assignUniqueID( this );
						}
						
						leftControl.setXPosition( kPosition_ToLeftOfControl, id, oldGap );
						
						m_windowResource.reorderControls( this, leftControl );
						return;
					}
				}
				break;
				
			case kPosition_ToRightOfControl :
				newGap = add( newGap, moveOffset );
				break;
				
			case kPosition_AlignLeftWithControl :
			case kPosition_AlignRightWithControl :
			case kPosition_AlignHorizontallyWithControl :
			case kPosition_CenterHorizontally :
			{
				if ( layoutGuides != null )
				{
					int guideX = layoutGuides[1];
					
					newPositionOption = kPosition_AlignWithParentLeft;
					newControl = Integer.toString( guideX + moveOffset );
					newGap = null;
				}
			}
			break;
				
			case kPosition_AlignWithParentLeft :
				newControl = add( newControl, moveOffset );
				break;
				
			case kPosition_AlignWithParentRight :
				newControl = subtract( newControl, moveOffset );
				break;
		}
		
		if ( matchHorizontalPositionWithControl( layoutGuides, moveOffset ) )
			return;
		
		setXPosition( newPositionOption, newControl, newGap );
	}
	
	public void moveUp()
	{
		moveUp( 1 );
	}
	
	public void moveUp( int moveOffset )
	{
		moveUp( moveOffset, null );
	}
	
	/**
	 * Vertical counterpart of moveLeft. It uses guide index 0 as this control's top, the
	 * reference's preview height for the swap test, and a horizontal swap when the vertical
	 * reference is also the horizontal one.
	 */
	public void moveUp( int moveOffset, int[] layoutGuides )
	{
		int newPositionOption = m_verticalPositionOption;
		String newControl = getYControl();
		String newGap = getYGap();
		
		switch ( m_verticalPositionOption )
		{
			case kPosition_ExplicitTop :		newControl = subtract( newControl, moveOffset ); break;
			case kPosition_ExplicitBottom :		newControl = subtract( newControl, moveOffset ); break;
			case kPosition_AboveControl :
			{
				newGap = add( newGap, moveOffset );
			}
			break;
			case kPosition_BelowControl :
			{
				String oldGap = newGap;
				newGap = subtract( newGap, moveOffset );
				
				ControlResource upControl = (ControlResource) m_windowResource.getControlWithID( newControl );
				View upView = Preview.getControl( upControl );
				
				// Example: reference height 20, gap "2" and an upward move of 30 give "-28", which
				// is below -20, so this control takes the reference's vertical rule and the
				// reference goes below it with gap "2".
				if ( stringToInt( newGap ) < -upView.getHeight() )
				{
					useVerticalPosition( upControl );
					
					String oldUpControlID = upControl.getID();
					if ( ( oldUpControlID != null ) && oldUpControlID.equals( m_horizontalControlID ) )
							swapHorizontalPosition( this, upControl );
					
					String id = getID();
					
					if ( id == null )
					{
						setID( Prefs.getDefaultControlID(), null );
						id = m_windowResource.assignUniqueID( this );
					}
					
					upControl.setYPosition( kPosition_BelowControl, id, oldGap );
					
					m_windowResource.reorderControls( this, upControl );
					return;
				}
			}
			break;
			case kPosition_AlignTopWithControl :
			case kPosition_AlignBottomWithControl :
			case kPosition_AlignVerticallyWithControl :
			case kPosition_CenterVertically :
			case kPosition_AlignBaselineWithControl :
			{
				if ( layoutGuides != null )
				{
					int guideY = layoutGuides[0];
					
					newPositionOption = kPosition_AlignWithParentTop;
					newControl = Integer.toString( guideY - moveOffset );
					newGap = null;
				}
			}
			break;
			case kPosition_AlignWithParentTop :		newControl = subtract( newControl, moveOffset ); break;
			case kPosition_AlignWithParentBottom :	newControl = add( newControl, moveOffset ); break;
		}
		
		if ( matchVerticalPositionWithControl( layoutGuides, -moveOffset ) )
			return;
		
		setYPosition( newPositionOption, newControl, newGap );
	}
	
	public void moveDown()
	{
		moveDown( 1 );
	}
	
	public void moveDown( int moveOffset )
	{
		moveDown( moveOffset, null );
	}
	
	/**
	 * Mirror of moveUp. Top, bottom and parent-top values grow, the below-control gap grows, and
	 * an above-control gap shrinks until it passes this control's own preview height and the two
	 * trade places.
	 */
	public void moveDown( int moveOffset, int[] layoutGuides )
	{
		int newPositionOption = m_verticalPositionOption;
		String newControl = getYControl();
		String newGap = getYGap();
		
		switch ( m_verticalPositionOption )
		{
			case kPosition_ExplicitTop :		newControl = add( newControl, moveOffset ); break;
			case kPosition_ExplicitBottom :		newControl = add( newControl, moveOffset ); break;
			case kPosition_AboveControl :
			{
				String oldGap = newGap;
				newGap = subtract( newGap, moveOffset );
				
				ControlResource upControl = (ControlResource) m_windowResource.getControlWithID( newControl );
				View upView = Preview.getControl( this );
				
				if ( stringToInt( newGap ) < -upView.getHeight() )
				{
					useVerticalPosition( upControl );
					
					String oldUpControlID = upControl.getID();
					if ( ( oldUpControlID != null ) && oldUpControlID.equals( m_horizontalControlID ) )
							swapHorizontalPosition( this, upControl );
					
					String id = getID();
					
					if ( id == null )
					{
						setID( Prefs.getDefaultControlID(), null );
						id = m_windowResource.assignUniqueID( this );
					}
					
					upControl.setYPosition( kPosition_AboveControl, id, oldGap );
					
					m_windowResource.reorderControls( this, upControl );
					return;
				}
			}
			break;
			case kPosition_BelowControl :
			{
				newGap = add( newGap, moveOffset );
			}
			break;
			case kPosition_AlignTopWithControl :
			case kPosition_AlignBottomWithControl :
			case kPosition_AlignVerticallyWithControl :
			case kPosition_CenterVertically :
			case kPosition_AlignBaselineWithControl :
			{
				if ( layoutGuides != null )
				{
					int guideY = layoutGuides[0];
					
					newPositionOption = kPosition_AlignWithParentTop;
					newControl = Integer.toString( guideY + moveOffset );
					newGap = null;
				}
			}
			break;
			case kPosition_AlignWithParentTop :		newControl = add( newControl, moveOffset ); break;
			case kPosition_AlignWithParentBottom :	newControl = subtract( newControl, moveOffset ); break;
		}
		
		if ( matchVerticalPositionWithControl( layoutGuides, moveOffset ) )
			return;
		
		setYPosition( newPositionOption, newControl, newGap );
	}
	
	/**
	 * Returns false without guides or when preferences hide them. The bottom guide (index 2),
	 * shifted by the move distance, is tried first, then the top guide (index 0). The window is
	 * asked for a control other than this one at that coordinate for the matching position kind,
	 * and the first one found becomes the alignment target. Example: bottom guide 100 and a
	 * downward move of 4 ask for a control at 104 with kind 2.
	 */
	private boolean matchVerticalPositionWithControl( int[] layoutGuides, int distanceFromGuide )
	{
		if ( !Prefs.getShowLayoutGuides() || layoutGuides == null )
			return false;
	
		int guideY = layoutGuides[2] + distanceFromGuide;
		ControlResource matchLineSource = (ControlResource) m_windowResource.getControlWithPosition( guideY, 2, this );
		
		if ( matchLineSource != null )
		{
			setYPosition( kPosition_AlignBottomWithControl, matchLineSource.getID(), null );
			return true;
		}
		
		guideY = layoutGuides[0] + distanceFromGuide;
		matchLineSource = (ControlResource) m_windowResource.getControlWithPosition( guideY, 0, this );
		
		if ( matchLineSource != null )
		{
			setYPosition( kPosition_AlignTopWithControl, matchLineSource.getID(), null );
			return true;
		}
		
		return false;
	}
	
	/**
	 * Horizontal counterpart: the right guide (index 3) is tried before the left guide (index 1),
	 * giving right or left alignment with the control found.
	 */
	private boolean matchHorizontalPositionWithControl( int[] layoutGuides, int distanceFromGuide )
	{
		if ( !Prefs.getShowLayoutGuides() || layoutGuides == null )
			return false;
	
		int guideX = layoutGuides[3] + distanceFromGuide;
		ControlResource matchLineSource = (ControlResource) m_windowResource.getControlWithPosition( guideX, 3, this );
		
		if ( matchLineSource != null )
		{
			setXPosition( kPosition_AlignRightWithControl, matchLineSource.getID(), null );
			return true;
		}
		
		guideX = layoutGuides[1] + distanceFromGuide;
		matchLineSource = (ControlResource) m_windowResource.getControlWithPosition( guideX, 1, this );
		
		if ( matchLineSource != null )
		{
			setXPosition( kPosition_AlignLeftWithControl, matchLineSource.getID(), null );
			return true;
		}
		
		return false;
	}
	
	/**
	 * These helpers parse value with Integer.parseInt, so it must be a decimal integer string;
	 * null or other text throws NumberFormatException. Example: subtract("12", 5) returns "7".
	 */
	public String decrement( String value )
	{
		return Integer.toString( Integer.parseInt( value ) - 1 );
	}
	
	public String subtract( String value, int offset )
	{
		return Integer.toString( Integer.parseInt( value ) - offset );
	}
	
	public String increment( String value )
	{
		return Integer.toString( Integer.parseInt( value ) + 1 );
	}
	
	public String add( String value, int offset )
	{
		return Integer.toString( Integer.parseInt( value ) + offset );
	}
	
	public boolean isFocusable()
	{
		return true;
	}
	
	public ContainerResource getParentContainer()
	{
		return m_parentContainer;
	}
	
	/**
	 * A plain control has no children, so descendant lookups find nothing and no replacement takes
	 * place.
	 */
	public DangerResource getDescendantWithID( String localID )
	{
		return null;
	}
	
	public DangerResource getDescendantWithPosition( int position, int positionOption, ControlResource exceptControl )
	{
		return null;
	}
	
	public boolean replaceDescendantWithMatchingID( ControlResource newControl )
	{
		return false;
	}
	
	/**
	 * Registers the title as a string source, labelled with the type name (for example "Button
	 * Title") and tied to the owning window.
	 */
	public void addStringsSource( ResourceFile file )
	{
		SymbolString title = getTitle();
		
		addStringsSource( title, file, m_windowResource, getControlTypeString() + " Title" );
	}
	
	/**
	 * Example: ID "okButton" gives " (okButton)"; a null or empty ID gives an empty string, so it
	 * can be appended to labels unconditionally.
	 */
	public String getIDDesc()
	{
		String id = getID();
		
		if ( id != null && id.length() > 0 )
			return " (" + id + ")";
		else
			return "";
	}
	
	/**
	 * Strings found in this control are attributed to the owning window.
	 */
	public DangerResource getSourceResource()
	{
		return m_windowResource;
	}
	
	/**
	 * Collects the title into a new vector labelled like "Button Title (okButton)". It returns
	 * null rather than an empty vector when the helper reports that nothing was collected.
	 */
	public Vector getEmbeddedStrings()
	{
		Vector resultStringsVector = new Vector();
		SymbolString title = getSymStringAttribute( kAttribute_Title );
		
		if ( getEmbeddedStrings( resultStringsVector, title, getSourceResource(), getControlTypeString() + " Title" + getIDDesc() ) )
			return resultStringsVector;
		else
			return null;
	}
	
	/**
	 * Builds a tree label such as "Button: OK" from the type name and the edited title, cropped to
	 * kTree_CropLength characters.
	 */
	public String toString()
	{
		getControlType();
		
		String cropString = getControlTypeString();
		String title = getTitleEditString();
		
		if ( title != null )
			cropString = cropString + ": " + title;
			
		return cropToString( cropString );
	}
	
	public String cropToString( String string )
	{
		return cropToString( string, kTree_CropLength );
	}
	
	/**
	 * Example: with maxLength 30, a 35-character string keeps its first 27 characters plus "...",
	 * exactly 30 in all. A maxLength under 3 makes substring throw when cropping is needed.
	 */
	public String cropToString( String string, int maxLength )
	{
		if ( string.length() > maxLength )
		{
			String shortString = string.substring( 0, maxLength - 3 );
			string = shortString + "...";
		}
		
		return string;
	}
	
	/**
	 * Returns the parameter of the first horizontal attribute found in the order below. That is a
	 * coordinate for left and right, a control ID for relative and alignment rules, and a distance
	 * for parent alignment; it is null when centered or implicit. The move methods adjust this
	 * value.
	 */
	public String getXControl()
	{
		String left = getAttribute( kAttribute_Left );
		if ( left != null )
			return left;
		
		String right = getAttribute( kAttribute_Right );
		if ( right != null )
			return right;
		
		String[] positionToLeft = getAttributeValues( kAttribute_PositionToLeft );
		if ( positionToLeft != null )
			return positionToLeft[0];
		
		String[] positionToRight = getAttributeValues( kAttribute_PositionToRight );
		if ( positionToRight != null )
			return positionToRight[0];
		
		String alignLeft = getAttribute( kAttribute_AlignLeft );
		if ( alignLeft != null )
			return alignLeft;
		
		String alignRight = getAttribute( kAttribute_AlignRight );
		if ( alignRight != null )
			return alignRight;
		
		String alignHorizontal = getAttribute( kAttribute_AlignHorizontal );
		if ( alignHorizontal != null )
			return alignHorizontal;
		
		String alignWithParentLeft = getAttribute( kAttribute_AlignWithParentLeft );
		if ( alignWithParentLeft != null )
			return alignWithParentLeft;
		
		String alignWithParentRight = getAttribute( kAttribute_AlignWithParentRight );
		if ( alignWithParentRight != null )
			return alignWithParentRight;
		
		return null;
	}
	
	/**
	 * Only the two relative rules carry a gap. A pair whose second element is null is passed over.
	 */
	public String getXGap()
	{
		String[] positionToLeft = getAttributeValues( kAttribute_PositionToLeft );
		if ( ( positionToLeft != null ) && ( positionToLeft[1] != null ) )
			return positionToLeft[1];
		
		String[] positionToRight = getAttributeValues( kAttribute_PositionToRight );
		if ( ( positionToRight != null ) && ( positionToRight[1] != null ) )
			return positionToRight[1];
		
		return null;
	}
	
	/**
	 * Vertical counterpart of getXControl, with the group-box heading distance and the baseline
	 * alignment added to the search order.
	 */
	public String getYControl()
	{
		String top = getAttribute( kAttribute_Top );
		if ( top != null )
			return top;
		
		String bottom = getAttribute( kAttribute_Bottom );
		if ( bottom != null )
			return bottom;
		
		String[] positionAbove = getAttributeValues( kAttribute_PositionAbove );
		if ( positionAbove != null )
			return positionAbove[0];
		
		String[] positionBelow = getAttributeValues( kAttribute_PositionBelow );
		if ( positionBelow != null )
			return positionBelow[0];
		
		String positionBelowGroupBoxHeading = getAttribute( kAttribute_PositionBelowGroupBoxHeading );
		if ( positionBelowGroupBoxHeading != null )
			return positionBelowGroupBoxHeading;
		
		String alignTop = getAttribute( kAttribute_AlignTop );
		if ( alignTop != null )
			return alignTop;
		
		String alignBottom = getAttribute( kAttribute_AlignBottom );
		if ( alignBottom != null )
			return alignBottom;
		
		String alignVertical = getAttribute( kAttribute_AlignVertical );
		if ( alignVertical != null )
			return alignVertical;
		
		String alignBaseline = getAttribute( kAttribute_AlignBaseline );
		if ( alignBaseline != null )
			return alignBaseline;
		
		String alignWithParentTop = getAttribute( kAttribute_AlignWithParentTop );
		if ( alignWithParentTop != null )
			return alignWithParentTop;
		
		String alignWithParentBottom = getAttribute( kAttribute_AlignWithParentBottom );
		if ( alignWithParentBottom != null )
			return alignWithParentBottom;
		
		return null;
	}
	
	/**
	 * Only the above and below rules carry a vertical gap; a pair with a null second element is
	 * passed over.
	 */
	public String getYGap()
	{
		String[] positionAbove = getAttributeValues( kAttribute_PositionAbove );
		if ( ( positionAbove != null ) && ( positionAbove[1] != null ) )
			return positionAbove[1];
		
		String[] positionBelow = getAttributeValues( kAttribute_PositionBelow );
		if ( ( positionBelow != null ) && ( positionBelow[1] != null ) )
			return positionBelow[1];
		
		return null;
	}
	
	/**
	 * Reads the attribute behind the given option directly rather than the cached m_widthParam;
	 * kWidth_Auto and unknown options give null. setWidth uses it for its no-op comparison.
	 */
	public String getWidthParam( int widthOption )
	{
		switch ( widthOption )
		{
			case kWidth_Explicit :			return getAttribute( kAttribute_Width );
			case kWidth_Percentage :		return getAttribute( kAttribute_WidthPct );
			case kWidth_MatchControl :		return getAttribute( kAttribute_MatchWidth );
			case kWidth_FillLeft :			return getAttribute( kAttribute_FillToLeft );
			case kWidth_FillRight :			return getAttribute( kAttribute_FillToRight );
			default :						return null;
		}
	}
	
	public String getHeightParam( int heightOption )
	{
		switch ( heightOption )
		{
			case kHeight_Explicit :			return getAttribute( kAttribute_Height );
			case kHeight_Percentage :		return getAttribute( kAttribute_HeightPct );
			case kHeight_MatchControl :		return getAttribute( kAttribute_MatchHeight );
			case kHeight_FillTop :			return getAttribute( kAttribute_FillToTop );
			case kHeight_FillBottom :		return getAttribute( kAttribute_FillToBottom );
			default :						return null;
		}
	}
	
	public int getWidthOption()
	{
		return m_widthOption;
	}
	
	public int getHeightOption()
	{
		return m_heightOption;
	}
	
	public int getWidthValue()
	{	
		return m_widthValue;
	}
	
	public int getHeightValue()
	{
		return m_heightValue;
	}
	
	public int getVerticalPositionOption()
	{
		return m_verticalPositionOption;
	}
	
	public int getVerticalPositionOffset()
	{
		return m_verticalPositionOffset;
	}
	
	public int getVerticalPosition()
	{
		return m_verticalPosition;
	}
	
	public String getVerticalControlID()
	{
		return m_verticalControlID;
	}
	
	public String getHorizontalControlID()
	{
		return m_horizontalControlID;
	}
	
	public String getWidthParam()
	{
		return m_widthParam;
	}
	
	public String getHeightParam()
	{
		return m_heightParam;
	}
	
	public String getVerticalGap()
	{
		return m_verticalGap;
	}
	
	public String getHorizontalGap()
	{
		return m_horizontalGap;
	}
	
	public int getHorizontalPositionOption()
	{
		return m_horizontalPositionOption;
	}
	
	/**
	 * Maps the current horizontal rule back to the attribute or flag name that expresses it, or to
	 * an empty string for kPosition_Implicit.
	 */
	public String getXPositionString()
	{
		switch ( getXPosition() )
		{
			case kPosition_ExplicitLeft:				return kAttribute_Left;
			case kPosition_ExplicitRight:				return kAttribute_Right;
			case kPosition_ToLeftOfControl:				return kAttribute_PositionToLeft;
			case kPosition_ToRightOfControl:			return kAttribute_PositionToRight;
			case kPosition_AlignLeftWithControl:		return kAttribute_AlignLeft;
			case kPosition_AlignRightWithControl:		return kAttribute_AlignRight;
			case kPosition_AlignHorizontallyWithControl:	return kAttribute_AlignHorizontal;
			case kPosition_AlignWithParentLeft:			return kAttribute_AlignWithParentLeft;
			case kPosition_AlignWithParentRight:		return kAttribute_AlignWithParentRight;
			case kPosition_CenterHorizontally:			return kFlag_CenterHorizontally;
			default :									return "";
		}
	}
	
	/**
	 * Derived from the attributes each time rather than from the cached option, so it reflects
	 * setters that ran after the last computation. Relative pairs are checked before explicit
	 * coordinates, then alignments, then the centering flag.
	 */
	public int getXPosition()
	{
		String[] array;
		
		array = getAttributeValues( kAttribute_PositionToLeft );
		if ( array != null )
			return kPosition_ToLeftOfControl;
		
		array = getAttributeValues( kAttribute_PositionToRight );
		if ( array != null )
			return kPosition_ToRightOfControl;
		
		String string = getAttribute( kAttribute_Left );
		if ( string != null )
			return kPosition_ExplicitLeft;
		
		string = getAttribute( kAttribute_Right );
		if ( string != null )
			return kPosition_ExplicitRight;
		
		string = getAttribute( kAttribute_AlignLeft );
		if ( string != null )
			return kPosition_AlignLeftWithControl;
		
		string = getAttribute( kAttribute_AlignRight );
		if ( string != null )
			return kPosition_AlignRightWithControl;
		
		string = getAttribute( kAttribute_AlignHorizontal );
		if ( string != null )
			return kPosition_AlignHorizontallyWithControl;
		
		string = getAttribute( kAttribute_AlignWithParentLeft );
		if ( string != null )
			return kPosition_AlignWithParentLeft;
		
		string = getAttribute( kAttribute_AlignWithParentRight );
		if ( string != null )
			return kPosition_AlignWithParentRight;
			
		if ( getFlagIsSet( kFlag_CenterHorizontally ) )
			return kPosition_CenterHorizontally;
		
		return kPosition_Implicit;
	}
	
	public String getYPositionString()
	{
		switch ( getYPosition() )
		{
			case kPosition_ExplicitTop:				return kAttribute_Top;
			case kPosition_ExplicitBottom:			return kAttribute_Bottom;
			case kPosition_AboveControl:			return kAttribute_PositionAbove;
			case kPosition_BelowControl:			return kAttribute_PositionBelow;
			case kPosition_AlignTopWithControl:		return kAttribute_AlignTop;
			case kPosition_AlignBottomWithControl:	return kAttribute_AlignBottom;
			case kPosition_AlignVerticallyWithControl:	return kAttribute_AlignVertical;
			case kPosition_AlignWithParentTop:		return kAttribute_AlignWithParentTop;
			case kPosition_AlignWithParentBottom:	return kAttribute_AlignWithParentBottom;
			case kPosition_CenterVertically:		return kFlag_CenterVertically;
			case kPosition_AlignBaselineWithControl:	return kAttribute_AlignBaseline;
			case kPosition_BelowGroupBoxHeading:	return kAttribute_PositionBelowGroupBoxHeading;
			default :								return "";
		}
	}
	
	/**
	 * Vertical counterpart, where the group-box heading is checked right after the relative pairs
	 * and baseline alignment before the parent alignments.
	 */
	public int getYPosition()
	{
		String[] array = getAttributeValues( kAttribute_PositionAbove );
		if ( array != null )
			return kPosition_AboveControl;
		
		array = getAttributeValues( kAttribute_PositionBelow );
		if ( array != null )
			return kPosition_BelowControl;
		
		String string = getAttribute( kAttribute_PositionBelowGroupBoxHeading );
		if ( string != null )
			return kPosition_BelowGroupBoxHeading;
		
		string = getAttribute( kAttribute_Top );
		if ( string != null )
			return kPosition_ExplicitTop;
		
		string = getAttribute( kAttribute_Bottom );
		if ( string != null )
			return kPosition_ExplicitBottom;
		
		string = getAttribute( kAttribute_AlignTop );
		if ( string != null )
			return kPosition_AlignTopWithControl;
		
		string = getAttribute( kAttribute_AlignBottom );
		if ( string != null )
			return kPosition_AlignBottomWithControl;
		
		string = getAttribute( kAttribute_AlignVertical );
		if ( string != null )
			return kPosition_AlignVerticallyWithControl;
			
		string = getAttribute( kAttribute_AlignBaseline );
		if ( string != null )
			return kPosition_AlignBaselineWithControl;
		
		string = getAttribute( kAttribute_AlignWithParentTop );
		if ( string != null )
			return kPosition_AlignWithParentTop;
		
		string = getAttribute( kAttribute_AlignWithParentBottom );
		if ( string != null )
			return kPosition_AlignWithParentBottom;
		
		if ( getFlagIsSet( kFlag_CenterVertically ) )
			return kPosition_CenterVertically;
		
		return kPosition_Implicit;
	}
	
	public int getHorizontalPositionOffset()
	{
		return m_horizontalPositionOffset;
	}
	
	public int getHorizontalPosition()
	{
		return m_horizontalPosition;
	}
	
	public SymbolString getTitle()
	{
		return getSymStringAttribute( kAttribute_Title );
	}
	
	public String getFieldName()
	{
		return getAttribute( kAttribute_FieldName );
	}
	
	public String getTitleString()
	{
		return getAttribute( kAttribute_Title );
	}
	
	/**
	 * Returns the edit string's value, which toString shows in the tree; it is null when the title
	 * has no edit string.
	 */
	public String getTitleEditString()
	{
		EditString title = getAttributeEditString( kAttribute_Title );
		
		if ( title != null )
			return title.getValue();
		else
			return null;
	}
	
	public String getEvent()
	{
		return getAttribute( kAttribute_Event );
	}
	
	public String getEventData()
	{
		return getAttribute( kAttribute_EventData );
	}
	
	public String getEventWhat()
	{
		return getAttribute( kAttribute_EventWhat );
	}
	
	public String getEventListener()
	{
		return getAttribute( kAttribute_EventListener );
	}
	
	public String getClassName()
	{
		return getAttribute( kAttribute_ClassName );
	}
	
	public String getToolTip()
	{
		return getAttribute( kAttribute_ToolTip );
	}
	
	public String getBackColor()
	{
		return getAttribute( kAttribute_BackgroundColor );
	}
	
	public int getControlType()
	{
		return m_controlType;
	}
	
	/**
	 * Prints one Java assignment that fetches this control from its parent. Example: ID
	 * "okButton", class name "Ids", field "mOk" and type "Button" give a line of the form: mOk =
	 * (Button) getDescendantWithID(Ids.okButton);
	 */
	public void exportOnDecodedLines( PrintStream out, String className )
	{
		String id = getID();
		String javaType = getControlJavaType();
		
		// Empty IDs, IDs starting with an underscore and controls without a Java type, such as a
		// labeled grid row, are skipped.
		if ( ( id == null ) || ( id.length() == 0 ) || ( id.charAt( 0 ) == '_' ) || ( javaType == null ) )
			return;
		
		if ( className != null )
			id = className + "." + id;
		
		String fieldName = getFieldName();
		
		if ( fieldName == null )
			return;
		
		out.println( "\t\t" + fieldName + " = (" + javaType + ") getDescendantWithID(" + id + ");" );
	}
	
	/**
	 * Prints one case of an event switch. Example: event "kSave" with class "Ev", data "1" and no
	 * selector print "case Ev.kSave:", then "if ( e.data == 1 )" with "return true;", then a blank
	 * line. With neither data nor selector the case returns true unconditionally.
	 */
	public void exportReceiveEventLines( PrintStream out, String className )
	{
		String event = getEvent();
		
		if ( ( event == null ) || ( event.length() == 0 ) )
			return;
		
		if ( className != null )
			event = className + "." + event;
		
		String data = getEventData();
		String what = getEventWhat();
		
		out.println( "\t\t\tcase " + event + ":" );
		
		if ( data != null )
		{
			if ( what != null )
			{
				out.println( "\t\t\t\tif ( (e.data == " + data + ") && (e.what == " + what + ") )" );
				out.println( "\t\t\t\t\treturn true;" );
			}
			else
			{
				out.println( "\t\t\t\tif ( e.data == " + data + " )" );
				out.println( "\t\t\t\t\treturn true;" );
			}
		}
		else
		{
			if ( what != null )
			{
				out.println( "\t\t\t\tif ( e.what == " + what + " )" );
				out.println( "\t\t\t\t\treturn true;" );
			}
			else
			{
				out.println( "\t\t\t\treturn true;" );
			}
		}
		
		out.println( "" );
	}
	
	/**
	 * Declares a private field for the control when a field name is set, using the same Java type
	 * as the decoding line.
	 */
	public void exportFieldLines( PrintStream out, String className )
	{
		String javaType = getControlJavaType();
		String fieldName = getFieldName();
		
		if ( fieldName != null )
			out.println( "\tprivate " + javaType + " " + fieldName + ";" );
	}
	
	/**
	 * A non-empty className attribute overrides the built-in mapping. Otherwise the type code
	 * picks a platform class name, a frame button maps to "Button", and a labeled grid row or an
	 * unlisted code gives null.
	 */
	public String getControlJavaType()
	{
		String controlType = getClassName();
		
		if ( ( controlType != null ) && ( controlType.length() > 0 ) )
			return controlType;
	
		switch( m_controlType )
		{
			case kControlType_Container : controlType = "Container"; break;
			case kControlType_Button : controlType = "Button"; break;
			case kControlType_StaticText : controlType = "StaticText"; break;
			case kControlType_EditText : controlType = "EditText"; break;
			case kControlType_CheckBox : controlType = "CheckBox"; break;
			case kControlType_RadioButton : controlType = "RadioButton"; break;
			case kControlType_PopupMenu : controlType = "PopupMenu"; break;
			case kControlType_IconLabel : controlType = "IconLabel"; break;
			case kControlType_DatePicker : controlType = "DatePicker"; break;
			case kControlType_DateEditor : controlType = "DateTimeEditor"; break;
			case kControlType_GroupBox : controlType = "GroupBox"; break;
			case kControlType_IconPicker : controlType = "IconPicker"; break;
			case kControlType_ListView : controlType = "ListView"; break;
			case kControlType_NumberEditor : controlType = "NumberEditor"; break;
			case kControlType_ProgressBar : controlType = "ProgressBar"; break;
			case kControlType_ScrollBar : controlType = "Scrollbar"; break;
			case kControlType_Slider : controlType = "Slider"; break;
			case kControlType_Image : controlType = "ImageView"; break;
			case kControlType_Control : controlType = "Control"; break;
			case kControlType_RadioButtonGroup : controlType = "RadioGroup"; break;
			case kControlType_StaticTextBox : controlType = "StaticTextBox"; break;
			case kControlType_RingTonePicker : controlType = "RingTonePicker"; break;
			case kControlType_FrameButton : controlType = "Button"; break;
			case kControlType_CheckBoxGroup : controlType = "CheckBoxGroup"; break;
			case kControlType_ScrollView : controlType = "ScrollView"; break;
			case kControlType_View : controlType = "View"; break;
			case kControlType_TextField : controlType = "TextField"; break;
			case kControlType_TypeAheadTextField : controlType = "TypeAheadTextField"; break;
			case kControlType_RadioStatusView: controlType = "RadioStatusView"; break;
			case kControlType_BatteryStatusView: controlType = "BatteryStatusView"; break;
			case kControlType_RoundRectContainer : controlType = "RoundRectContainer"; break;
			case kControlType_Shape_Line : controlType = "Line"; break;
			case kControlType_Shape_Oval : controlType = "Oval"; break;
			case kControlType_Shape_Rect : controlType = "Rectangle"; break;
			case kControlType_Shape_Round_Rect : controlType = "RoundedRect"; break;
			case kControlType_PasswordField : controlType = "PasswordTextField"; break;
			case kControlType_ActiveListView : controlType = "ActiveListView"; break;
			case kControlType_LinkView : controlType = "LinkView"; break;
			case kControlType_LabeledGrid : controlType = "LabeledGrid"; break;
			case kControlType_LabeledGridRow : controlType = null; break;
			case kControlType_MultiModeButton : controlType = "MultiModeButton"; break;
			case kControlType_AnimatedBitmapView : controlType = "AnimatedBitmapView"; break;
			case kControlType_GradientView : controlType = "GradientView"; break;
			case kControlType_TabbedContainer : controlType = "TabbedContainer"; break;
			case kControlType_Tab: controlType = "Tab"; break;
		}
		
		return controlType;
	}
	
	/**
	 * Readable names for tree labels and string-source descriptions; an unlisted type code gives
	 * null.
	 */
	public String getControlTypeString()
	{
		String controlTypeString = null;
	
		switch( m_controlType )
		{
			case kControlType_Container :			controlTypeString = "Container"; break;
			case kControlType_Button :				controlTypeString = "Button"; break;
			case kControlType_StaticText :			controlTypeString = "Static Text"; break;
			case kControlType_EditText :			controlTypeString = "Edit Text"; break;
			case kControlType_CheckBox :			controlTypeString = "Check Box"; break;
			case kControlType_RadioButton :			controlTypeString = "Radio Button"; break;
			case kControlType_PopupMenu :			controlTypeString = "Popup Menu"; break;
			case kControlType_IconLabel :			controlTypeString = "Icon Label"; break;
			case kControlType_DatePicker :			controlTypeString = "Date Picker"; break;
			case kControlType_DateEditor :			controlTypeString = "Date Editor"; break;
			case kControlType_GroupBox :			controlTypeString = "Group Box"; break;
			case kControlType_IconPicker :			controlTypeString = "Icon Picker"; break;
			case kControlType_ListView :			controlTypeString = "List View"; break;
			case kControlType_NumberEditor :		controlTypeString = "Number Editor"; break;
			case kControlType_ProgressBar :			controlTypeString = "Progress Bar"; break;
			case kControlType_ScrollBar :			controlTypeString = "Scroll Bar"; break;
			case kControlType_Slider :				controlTypeString = "Slider"; break;
			case kControlType_Image :				controlTypeString = "Image"; break;
			case kControlType_Control :				controlTypeString = "Control"; break;
			case kControlType_RadioButtonGroup :	controlTypeString = "Radio Button Group"; break;
			case kControlType_StaticTextBox :		controlTypeString = "Static Text Box"; break;
			case kControlType_RingTonePicker :		controlTypeString = "Ring Tone Picker"; break;
			case kControlType_FrameButton :			controlTypeString = "Frame Button"; break;
			case kControlType_CheckBoxGroup :		controlTypeString = "Check Box Group"; break;
			case kControlType_ScrollView :			controlTypeString = "Scroll View"; break;
			case kControlType_View :				controlTypeString = "View"; break;
			case kControlType_TextField :			controlTypeString = "Text Field"; break;
			case kControlType_TypeAheadTextField :	controlTypeString = "Type Ahead Text Field"; break;
			case kControlType_RadioStatusView:		controlTypeString = "Radio Status View"; break;
			case kControlType_BatteryStatusView:	controlTypeString = "Battery Status View"; break;
			case kControlType_RoundRectContainer:	controlTypeString = "Round Rect Container"; break;
			case kControlType_Shape_Line:			controlTypeString = "Line"; break;
			case kControlType_Shape_Oval:			controlTypeString = "Oval"; break;
			case kControlType_Shape_Rect:			controlTypeString = "Rectangle"; break;
			case kControlType_Shape_Round_Rect:		controlTypeString = "Rounded Rectangle"; break;
			case kControlType_PasswordField:		controlTypeString = "Password Field"; break;
			case kControlType_ActiveListView:		controlTypeString = "Active List View"; break;
			case kControlType_LinkView:				controlTypeString = "Link View"; break;
			case kControlType_LabeledGrid:			controlTypeString = "Labeled Grid"; break;
			case kControlType_LabeledGridRow:		controlTypeString = "Row"; break;
			case kControlType_MultiModeButton:		controlTypeString = "Multi-Mode Button"; break;
			case kControlType_AnimatedBitmapView:	controlTypeString = "Animated Bitmap View"; break;
			case kControlType_GradientView:			controlTypeString = "Gradient View"; break;
			case kControlType_TabbedContainer:		controlTypeString = "Tabbed Container"; break;
			case kControlType_Tab:					controlTypeString = "Tab"; break;
		}
		
		return controlTypeString;
	}
	
	public boolean getHasID()
	{
		String id = getID();
		return ( id != null && id.length() > 0 );
	}
	
	public int getInternalID()
	{
		return m_internalID;
	}
	
	/**
	 * The stored value must be a decimal integer; otherwise the Integer constructor throws
	 * NumberFormatException. No attribute gives 0.
	 */
	public int getInitialValue()
	{
		String initialValue = getInitialValueString();
		
		if ( initialValue != null )
			return new Integer( initialValue ).intValue();
		else
			return 0;
	}
	
	public String getInitialValueString()
	{
		return getAttribute( kAttribute_InitialValue );
	}
	
	public int getFocusOrder()
	{
		String focusOrder = getAttribute( kAttribute_FocusOrder );
		
		if ( focusOrder != null )
			return new Integer( focusOrder ).intValue();
		else
			return 0;
	}
	
	/**
	 * An empty focus order counts as absent here.
	 */
	public boolean getHasFocusOrder()
	{
		String focusOrder = getAttribute( kAttribute_FocusOrder );
		
		return ( focusOrder != null && focusOrder.length() > 0 );
	}
	
	public String getFocusUp()
	{
		return getAttribute( kAttribute_FocusUp );
	}
	
	public String getFocusDown()
	{
		return getAttribute( kAttribute_FocusDown );
	}
	
	public String getFocusLeft()
	{
		return getAttribute( kAttribute_FocusLeft );
	}
	
	public String getFocusRight()
	{
		return getAttribute( kAttribute_FocusRight );
	}
	
	public String getMatchWidth()
	{
		return getAttribute( kAttribute_MatchWidth );
	}
	
	public String getMatchHeight()
	{
		return getAttribute( kAttribute_MatchHeight );
	}
	
	/**
	 * Example: a control with only a title set has header size 36, and its total is 36 plus the
	 * RDB sizes of the class name and title attributes.
	 */
	public int getRDBSize()
	{
		return m_controlHeaderSize +
			getAttributeRDBSize( kAttribute_ClassName ) +
			getAttributeRDBSize( kAttribute_Title );
	}
	
	public void outputToStream( PrintStream out, int swapBytes )
	{
		outputControlOptions( out, swapBytes );
	}
	
	/**
	 * The sorted flag makes no difference for a control.
	 */
	public void outputToStream( PrintStream out, int swapBytes, boolean sorted )
	{
		outputToStream( out, swapBytes );
	}
	
	public void outputControlOptions( PrintStream out, int swapBytes )
	{
		outputOptions( out );
	}
	
	/**
	 * Starts as kControlType_Invalid, and setControlType is its only writer here. Both type-name
	 * switches return null for any value they do not list.
	 */
	private int m_controlType = kControlType_Invalid;
	
	/**
	 * Cached size rule filled by computeSizeOptions: the option constant, the parameter as stored,
	 * and the resolved value. The value is a number for most options and a control number for
	 * match options.
	 */
	int m_widthOption;
	int m_heightOption;
	int m_widthValue;
	int m_heightValue;
	String m_widthParam;
	String m_heightParam;
	/**
	 * Raw reference strings of the current position rules, reset and refilled by
	 * computeSizeAndPositionOptions. For parent-aligned and group-box rules the control ID field
	 * holds the distance text rather than an ID.
	 */
	String m_verticalControlID;
	String m_horizontalControlID;
	String m_verticalGap;
	String m_horizontalGap;
	
	/**
	 * -1 means no rule has been computed for the axis yet, which triggers the cross-axis default
	 * in the WithControl helpers. The offset holds gaps or distances, and the position holds
	 * control numbers or explicit coordinates.
	 */
	int m_verticalPositionOption = -1;
	int m_verticalPositionOffset;
	int m_verticalPosition;
	int m_horizontalPositionOption = -1;
	int m_horizontalPositionOffset;
	int m_horizontalPosition;
	
	/**
	 * Set by computeSizeAndPositionOptions. While they are null, control lookups and named
	 * constants resolve to 0.
	 */
	private SymbolTable m_idTable;
	private SymbolTable m_constantTable;
	
	private int m_internalID;
	
	/**
	 * Flag names as stored in the resource. The centering flags stand for the centered position
	 * options, and initialFocus triggers registration with the window.
	 */
	public static final String kFlag_InitialFocus = "initialFocus",
		kFlag_Disabled = "disabled",
		kFlag_Invisible = "invisible",
		kFlag_HasBorder = "hasBorder",
		kFlag_DoesNotHaveBorder = "doesNotHaveBorder",
		kFlag_Center = "center",
		kFlag_CenterHorizontally = "centerHorizontally",
		kFlag_CenterVertically = "centerVertically",
		kFlag_Transparent = "transparent",
		kFlag_NotTransparent = "notTransparent",
		kFlag_AcceptsFocus = "acceptsFocus",
		kFlag_DoesNotAcceptFocus = "doesNotAcceptFocus",
		kFlag_DontAutoTranslate = "dontAutoTranslate",
		kFlag_PositionDynamically = "positionDynamically",
		kFlag_ResizeDynamically = "resizeDynamically";
	
	/**
	 * Type codes held in m_controlType and mapped to names by getControlJavaType and
	 * getControlTypeString.
	 */
	public static final int kControlType_Invalid = -1,
		kControlType_Container = 1,
		kControlType_Button = 2,
		kControlType_StaticText = 3,
		kControlType_EditText = 4,
		kControlType_CheckBox = 5,
		kControlType_RadioButton = 6,
		kControlType_PopupMenu = 7,
		kControlType_IconLabel = 8,
		kControlType_DatePicker = 9,
		kControlType_DateEditor = 10,
		kControlType_GroupBox = 11,
		kControlType_IconPicker = 12,
		kControlType_ListView = 13,
		kControlType_NumberEditor = 14,
		kControlType_ProgressBar = 15,
		kControlType_ScrollBar = 16,
		kControlType_Slider = 17,
		kControlType_Image = 18,
		kControlType_Control = 19,
		kControlType_RadioButtonGroup = 20,
		kControlType_StaticTextBox = 21,
		kControlType_RingTonePicker = 22,
		kControlType_FrameButton = 23,
		kControlType_CheckBoxGroup = 24,
		kControlType_ScrollView = 25,
		kControlType_View = 26,
		kControlType_TextField = 27,
		kControlType_TypeAheadTextField = 28,
		kControlType_RadioStatusView = 29,
		kControlType_BatteryStatusView = 30,
		kControlType_RoundRectContainer = 31,
		kControlType_Shape_Line = 32,
		kControlType_Shape_Oval = 33,
		kControlType_Shape_Rect = 34,
		kControlType_Shape_Round_Rect = 35,
		kControlType_PasswordField = 36,
		kControlType_ActiveListView = 37,
		kControlType_LinkView = 38,
		kControlType_LabeledGrid = 39,
		kControlType_LabeledGridRow = 40,
		kControlType_MultiModeButton = 41,
		kControlType_AnimatedBitmapView = 42,
		kControlType_GradientView = 43,
		kControlType_TabbedContainer = 44,
		kControlType_Tab = 45;
	
	/**
	 * Width and height options share the values 0 to 5. Vertical and horizontal position options
	 * share 0 to 10 and 12, and 13 is used only vertically, so an option is meaningful only
	 * together with its axis; kPosition_Implicit is 12 on both.
	 */
	public static final int kWidth_Auto = 0,
		kWidth_Explicit = 1,
		kWidth_Percentage = 2,
		kWidth_MatchControl = 3,
		kWidth_FillLeft = 4,
		kWidth_FillRight = 5,
		kHeight_Auto = 0,
		kHeight_Explicit = 1,
		kHeight_Percentage = 2,
		kHeight_MatchControl = 3,
		kHeight_FillTop = 4,
		kHeight_FillBottom = 5,
		kPosition_ExplicitTop = 0,
		kPosition_ExplicitBottom = 1,
		kPosition_AboveControl = 2,
		kPosition_BelowControl = 3,
		kPosition_AlignTopWithControl = 4,
		kPosition_AlignBottomWithControl = 5,
		kPosition_AlignVerticallyWithControl = 6,
		kPosition_AlignWithParentTop = 7,
		kPosition_AlignWithParentBottom = 8,
		kPosition_CenterVertically = 9,
		kPositionVertical_FrameButton = 10,
		kPosition_AlignBaselineWithControl = 11,
		kPosition_BelowGroupBoxHeading = 13,
		kPosition_ExplicitLeft = 0,
		kPosition_ExplicitRight = 1,
		kPosition_ToLeftOfControl = 2,
		kPosition_ToRightOfControl = 3,
		kPosition_AlignLeftWithControl = 4,
		kPosition_AlignRightWithControl = 5,
		kPosition_AlignHorizontallyWithControl = 6,
		kPosition_AlignWithParentLeft = 7,
		kPosition_AlignWithParentRight = 8,
		kPosition_CenterHorizontally = 9,
		kPositionHorizontal_FrameButton = 10,
		kPosition_Implicit = 12;
	
	/**
	 * Maximum tree label length used by cropToString.
	 */
	protected static final int kTree_CropLength = 30;
	
	/**
	 * Set by setParentContainer and setWindowResource. The move, snap and swap code calls methods
	 * on m_windowResource, so it must be set before a control is moved.
	 */
	protected ContainerResource m_parentContainer;
	protected WindowResource m_windowResource;
	/**
	 * Raised by the setters to fixed thresholds and never lowered; it forms the base of
	 * getRDBSize.
	 */
	private int m_controlHeaderSize;
	
	/**
	 * Attribute names used as keys in the inherited store. getXPositionString and
	 * getYPositionString also return some of them as rule names.
	 */
	private static final String kAttribute_AlignTop = "alignTop",
		kAttribute_AlignBottom = "alignBottom",
		kAttribute_AlignLeft = "alignLeft",
		kAttribute_AlignRight = "alignRight",
		kAttribute_AlignVertical = "alignVertical",
		kAttribute_AlignBaseline = "alignBaseline",
		kAttribute_AlignHorizontal = "alignHorizontal",
		kAttribute_AlignWithParentTop = "alignWithParentTop",
		kAttribute_AlignWithParentBottom = "alignWithParentBottom",
		kAttribute_AlignWithParentLeft = "alignWithParentLeft",
		kAttribute_AlignWithParentRight = "alignWithParentRight",
		kAttribute_Top = "top",
		kAttribute_Bottom = "bottom",
		kAttribute_Left = "left",
		kAttribute_Right = "right",
		kAttribute_FillToLeft = "fillToLeft",
		kAttribute_FillToRight = "fillToRight",
		kAttribute_FillToTop = "fillToTop",
		kAttribute_FillToBottom = "fillToBottom",
		kAttribute_Height = "height",
		kAttribute_HeightPct = "heightPct",
		kAttribute_MatchWidth = "matchWidth",
		kAttribute_MatchHeight = "matchHeight",
		kAttribute_Width = "width",
		kAttribute_WidthPct = "widthPct",
		kAttribute_ClassName = "className",
		kAttribute_Event = "event",
		kAttribute_EventData = "eventData",
		kAttribute_EventWhat = "eventWhat",
		kAttribute_EventListener = "eventListener",
		kAttribute_FocusOrder = "focusOrder",
		kAttribute_InitialValue = "initialValue",
		kAttribute_Title = "title",
		kAttribute_BackgroundColor = "backgroundColor",
		kAttribute_PositionAbove = "positionAbove",
		kAttribute_PositionBelow = "positionBelow",
		kAttribute_PositionToLeft = "positionToLeft",
		kAttribute_PositionToRight = "positionToRight",
		kAttribute_PositionBelowGroupBoxHeading = "positionBelowGroupBoxHeading",
		kAttribute_ToolTip = "toolTip",
		kAttribute_FieldName = "fieldName",
		kAttribute_FocusUp = "focusUp",
		kAttribute_FocusDown = "focusDown",
		kAttribute_FocusLeft = "focusLeft",
		kAttribute_FocusRight = "focusRight";
}
