/*
 * Stores a button's attributes and tracks how large its header must be, so that getRDBSize can add
 * that header to the superclass size. Every setter first raises m_headerSize to its tier, then
 * stores the value. The tiers are 8 for flags or position, 12 for the icon, 16 for the focused
 * icon, 20 for the disabled icon, 24 for either padding, and 28, 32 and 36 for the three icon
 * titles. The size only grows, so the largest tier ever set decides it. getEmbeddedStrings gathers
 * the shortcut strings together with the superclass ones, and outputToStream writes a "button"
 * item followed by every attribute in list order.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

/***** ButtonResource *****/

class ButtonResource extends FrameButtonResource
{
	/**
	 * Only ever grows, because each setter raises it only when it is below that setter's tier.
	 * Example: setFocusedIcon makes it 16, and a later setFlag leaves it at 16 because 16 is not
	 * below 8.
	 */
	private int m_headerSize;	// 4

    public static final String	kFlag_DiscardButton		    = "title = discardButton";
    public static final String	kFlag_OKButton		    	= "title = okButton";
    public static final String	kFlag_CancelButton		    = "title = cancelButton";
    public static final String	kFlag_DoneButton		    = "title = doneButton";
    public static final String	kFlag_BackButton		    = "title = backButton";
    public static final String	kFlag_IconAlignLeft		    = "iconAlignLeft";
    public static final String	kFlag_IconAlignRight 	 	= "iconAlignRight";
    public static final String	kFlag_IconAlignTop   		= "iconAlignTop";
    public static final String	kFlag_IconAlignBottom 	 	= "iconAlignBottom";
    public static final String  kFlag_DontHideOnButtonEvent = "dontHideOnButtonEvent";


    /**
     * Attribute keys shared by the matching setters and getters below; each key goes with one
     * header tier.
     */
    private static final String	kAttribute_FocusedIcon          = "focusedIcon";
    private static final String	kAttribute_DisabledIcon         = "disabledIcon";
    private static final String	kAttribute_BitmapTitlePadding	= "bitmapTitlePadding";
    private static final String	kAttribute_HorizontalPadding 	= "horizontalPadding";
    private static final String kAttribute_IconTitle			= "iconTitle";
    private static final String kAttribute_FocusedIconTitle		= "focusedIconTitle";
    private static final String kAttribute_DisabledIconTitle	= "disabledIconTitle";



	/**
	 * Builds a button with the default title "Button" through the inherited editTitle.
	 */
	static public ButtonResource create()
	{
		ButtonResource	button = new ButtonResource();
		button.editTitle("Button");		// set default button title
		return button;
	}

                    public ButtonResource()
                    {
                    	// kControlType_Button holds until setPosition switches it to
                    	// kControlType_FrameButton. Nothing in this class sets it back.
                    	setControlType(kControlType_Button);
                    	// Smallest header, used when a button has only a title and no other
                    	// fields.
                    	m_headerSize = 4;
                    }

	/**
	 * Raises the header to at least 8 before storing the flag; a larger size from an earlier icon
	 * setter is kept.
	 */
	public void		setFlag( String set, String comment)
					{
						if (m_headerSize < 8)
							m_headerSize = 8;
						super.setFlag(set, comment);
					}


	/**
	 * Wraps the raw ID in an RsrcString and uses the commented overload, so both paths apply the
	 * same tier and control-type change.
	 */
	public void		setPosition( String rectID, String comment)		{ setPosition( new RsrcString(rectID), comment); }
	/**
	 * Besides storing the position, this switches the control type to kControlType_FrameButton and
	 * raises the header to 8.
	 */
	public void		setPosition( RsrcString data, String comment)
					{
						setControlType(kControlType_FrameButton);	// change control type to RectButton if we add this attribute
						if (m_headerSize < 8)
							m_headerSize = 8;
						setAttribute("position", data, comment);
					}


	/**
	 * The icon needs header tier 12; the value is then stored by the superclass.
	 */
	public void		setIcon( RsrcString data, String comment)
					{
						if (m_headerSize < 12)
							m_headerSize = 12;
						super.setIcon( data, comment);
					}
	/**
	 * This variant has no comment argument, stores directly under the "icon" key and returns
	 * setAttribute's result.
	 */
	public boolean	setIcon( String bitmapID)
					{
						if (m_headerSize < 12)
							m_headerSize = 12;
						return setAttribute("icon", bitmapID);
					}


	/**
	 * The focused icon uses tier 16; the three overloads all raise the header before storing.
	 */
	public void		setFocusedIcon( String bitmapID, String comment)		{ setFocusedIcon( new RsrcString(bitmapID), comment); }
	public void		setFocusedIcon( RsrcString data, String comment)
					{
						if (m_headerSize < 16)
							m_headerSize = 16;
						setAttribute(kAttribute_FocusedIcon, data, comment);
					}
	public boolean	setFocusedIcon( String bitmapID)
					{
						if (m_headerSize < 16)
							m_headerSize = 16;
						return setAttribute(kAttribute_FocusedIcon, bitmapID);
					}


	/**
	 * The disabled icon uses tier 20.
	 */
	public void		setDisabledIcon( String bitmapID, String comment)		{ setDisabledIcon( new RsrcString(bitmapID), comment); }
	public void		setDisabledIcon( RsrcString data, String comment)
					{
						if (m_headerSize < 20)
							m_headerSize = 20;
						setAttribute(kAttribute_DisabledIcon, data, comment);
					}
	public boolean	setDisabledIcon( String bitmapID)
					{
						if (m_headerSize < 20)
							m_headerSize = 20;
						return setAttribute(kAttribute_DisabledIcon, bitmapID);
					}


	/**
	 * Bitmap title padding uses tier 24, the same tier as horizontal padding, so setting either
	 * one or both gives 24.
	 */
	public void		setBitmapTitlePadding( String bitmapID, String comment)		{ setBitmapTitlePadding( new RsrcString(bitmapID), comment); }
	public void		setBitmapTitlePadding( RsrcString data, String comment)
					{
						if (m_headerSize < 24)
							m_headerSize = 24;
						setAttribute(kAttribute_BitmapTitlePadding, data, comment);
					}
	public boolean	setBitmapTitlePadding( String bitmapID)
					{
						if (m_headerSize < 24)
							m_headerSize = 24;
						return setAttribute(kAttribute_BitmapTitlePadding, bitmapID);
					}


	/**
	 * Horizontal padding shares tier 24 with bitmap title padding.
	 */
	public void		setHorizontalPadding( String bitmapID, String comment)		{ setHorizontalPadding( new RsrcString(bitmapID), comment); }
	public void		setHorizontalPadding( RsrcString data, String comment)
					{						
						if (m_headerSize < 24)
							m_headerSize = 24;
						setAttribute(kAttribute_HorizontalPadding, data, comment);
					}
	public boolean	setHorizontalPadding( String bitmapID)
					{
						if (m_headerSize < 24)
							m_headerSize = 24;
						return setAttribute(kAttribute_HorizontalPadding, bitmapID);
					}


	/**
	 * The icon title uses tier 28; the focused and disabled icon titles below use 32 and 36.
	 */
	public void		setIconTitle( String titleID, String comment)				{ setIconTitle( new RsrcString(titleID), comment); }
	public void		setIconTitle( RsrcString data, String comment)
					{						
						if (m_headerSize < 28)
							m_headerSize = 28;
						setAttribute(kAttribute_IconTitle, data, comment);
					}
	public boolean	setIconTitle( String titleID)
					{
						if (m_headerSize < 28)
							m_headerSize = 28;
						return setAttribute(kAttribute_IconTitle, titleID);
					}


	public void		setFocusedIconTitle( String titleID, String comment)		{ setFocusedIconTitle( new RsrcString(titleID), comment); }
	public void		setFocusedIconTitle( RsrcString data, String comment)
					{						
						if (m_headerSize < 32)
							m_headerSize = 32;
						setAttribute(kAttribute_FocusedIconTitle, data, comment);
					}
	public boolean	setFocusedIconTitle( String titleID)
					{
						if (m_headerSize < 32)
							m_headerSize = 32;
						return setAttribute(kAttribute_FocusedIconTitle, titleID);
					}


	public void		setDisabledIconTitle( String titleID, String comment)		{ setDisabledIconTitle( new RsrcString(titleID), comment); }
	public void		setDisabledIconTitle( RsrcString data, String comment)
					{						
						if (m_headerSize < 36)
							m_headerSize = 36;
						setAttribute(kAttribute_DisabledIconTitle, data, comment);
					}
	public boolean	setDisabledIconTitle( String titleID)
					{
						if (m_headerSize < 36)
							m_headerSize = 36;
						return setAttribute(kAttribute_DisabledIconTitle, titleID);
					}


	/**
	 * Also forms the prefix of embedded-string descriptions, such as "Button Shortcut".
	 */
	public String	getControlTypeString()	{ return "Button"; }
	/**
	 * Collects the shortcut, the shortcut label and the superclass's embedded strings into one
	 * vector, and returns null when none of them yields anything.
	 */
	public Vector	getEmbeddedStrings()
					{
	    				boolean		save = false;
	    				Vector 		v = new Vector();

        		    	// check drawID for embedded string
						String drawID = getIDDesc();
        		    	// With no ID description, the button is labelled by its position instead,
        		    	// for example " (Position: <x label>:10; <y label>:20)" when the x and y
        		    	// controls are "10" and "20".
        		    	if (drawID.length() == 0) {
	        		    	String	xPosition = getXControl();
	        		    	String	yPosition = getYControl();
	        		    	// Null controls become empty, so the label does not show the text
	        		    	// "null".
	        		    	if (xPosition == null)
	        		    		xPosition = "";
		        		    if (yPosition == null)
	    		    			yPosition = "";
	        		    	drawID = " (Position: " + getXPositionString() + ":" + xPosition + "; " + getYPositionString() + ":" + yPosition + ")";
						}

	    				// chech keyboard shortcut character embedded string
		    			String shortcut = getShortcut();
	    				// Only a shortcut that begins with a single quote counts as an embedded
	    				// string; the length check comes first so charAt never runs on an empty
	    				// string.
	    				if (shortcut != null && shortcut.length() > 0 &&
	    					shortcut.charAt(0) == '\'')
	    					if (getEmbeddedStrings(v, getShortcutSymString(), m_windowResource, getControlTypeString() + " Shortcut" + drawID)) {
                            	save = true;
	    					}

    				// chech keyboard shortcut label embedded string
	    			if (getEmbeddedStrings(v, getSymStringAttribute("shortcutLabel"), m_windowResource, getControlTypeString() + " Shortcut Label" + drawID)) {
                        save = true;
	    			}

					// Superclass strings are added after the button's own, and any non-null result
					// from the superclass marks the vector as worth returning.
					Vector v2 = super.getEmbeddedStrings();
					if (v2 != null) {
						v.addAll(v2);
                        save = true;
                    }

					// Callers get null rather than an empty vector when nothing was found.
					if (save)
                        return v;

					return null;
					}
	/**
	 * Example: a button with a focused icon has header 16, so the result is 16 plus the superclass
	 * size.
	 */
	public int		getRDBSize()
					{
						return m_headerSize + super.getRDBSize();
					}


	public String	getFocusedIconID()					{ return getAttribute(kAttribute_FocusedIcon); }
	public String	getDisabledIconID()					{ return getAttribute(kAttribute_DisabledIcon); }
	public String	getBitmapTitlePadding()				{ return getAttribute(kAttribute_BitmapTitlePadding); }
	/**
	 * Falls back to 3 pixels when the attribute was never set; otherwise the stored ID is
	 * converted with getIntValue.
	 */
	public int		getBitmapTitlePaddingInt()
					{
						String pixelIDString = getBitmapTitlePadding();
						if (pixelIDString != null)
							return getIntValue(pixelIDString);
						return 3;	// default
					}
	public String	getHorizontalPadding()				{ return getAttribute(kAttribute_HorizontalPadding); }
	/**
	 * Falls back to 6 pixels when the attribute was never set.
	 */
	public int		getHorizontalPaddingInt()
					{
						String pixelIDString = getHorizontalPadding();
						if (pixelIDString != null)
							return getIntValue(pixelIDString);
						return 6;	// default
					}
	public String	getIconTitleID()					{ return getAttribute(kAttribute_IconTitle); }
	public String	getFocusedIconTitleID()				{ return getAttribute(kAttribute_FocusedIconTitle); }
	public String	getDisabledIconTitleID()			{ return getAttribute(kAttribute_DisabledIconTitle); }

    //	graphic representation
	public void		outputToStream(PrintStream out, int numTabs)
					{
						// The shortcut is refreshed first so that the attributes written below
						// include the updated title.
						updateShortcut();	// update #title string with proper character

						outputItemName(out, numTabs, "button");

						// Writes attributes in the order they sit in m_attributeList; each
						// RsrcOption formats itself using this resource.
						int size = m_attributeList.size();
						for (int i = 0; i < size; i++)
							((RsrcOption)(m_attributeList.elementAt(i))).output(out, this);
					}
}
