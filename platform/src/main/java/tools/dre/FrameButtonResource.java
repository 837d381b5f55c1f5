/*
 * Control resource for a window's frame button. It stores title, icon, event, position, shortcut
 * and shortcut label as named attributes through the ControlResource helpers. Position is stored
 * as a string such as "buttonTop1" and converted to and from the five int constants that editors
 * use. getEmbeddedStrings collects the translatable strings, naming the button by id, event or
 * position. Reading the shortcut for editing strips a "NEW: " or "EDIT: " prefix and writes the
 * result back.
 */
package tools.dre;

import java.util.Vector;

public class FrameButtonResource extends ControlResource
{
    /**
     * Collects the shortcut, then the shortcut label, then the base class strings. Returns null
     * instead of an empty vector when nothing was added.
     */
    public Vector getEmbeddedStrings()
    {
		// kControlType_Button uses the base class list unchanged.
		if (getControlType() == kControlType_Button)
			return super.getEmbeddedStrings();

		Vector v = new Vector();
	
		String instance;
		String idDesc;
		boolean didAdd = false;
	
	
		idDesc = getIDDesc();
	
		// Fallback when neither id nor event is set. For example, position "buttonBottom2" gives "
		// (Position: buttonBottom2)".
		if (idDesc.length() == 0) {

	     	idDesc = " (Position: " + getAttribute(kAttribute_Position) + ")";
		}
	
	
		// Shortcut
	
		instance = getShortcut();
	
		// Only a shortcut beginning with a single quote counts as an embedded string.
		// getShortcut() here also normalizes the stored prefix first. The && short-circuits, so
		// the collecting call runs only when the earlier checks pass.
		if (instance != null && instance.length() > 0
							 && instance.charAt(0) == '\'' &&
		getEmbeddedStrings(v, getShortcutSymString(), getSourceResource(),
			getControlTypeString() + " Shortcut" + idDesc))
		{
							
				didAdd = true;
	     }


	
		// Shortcut label
	
		if (getEmbeddedStrings(v, getSymStringAttribute(kAttribute_ShortcutLabel),
			getSourceResource(), getControlTypeString() + " Shortcut Label" + idDesc))
		{
				didAdd = true;
		}


		// Any non-null base result sets didAdd, even an empty one, so the method then returns a
		// vector rather than null.
		Vector v1 = super.getEmbeddedStrings();
	
		if (v1 != null) {
			v.addAll(v1);
	   		didAdd = true;
		}
	
	
		if (didAdd)
	    	return v;
	
		return null;
    }


	protected static final String kAttribute_Title = "title";
	protected static final String kAttribute_ID = "id";
	protected static final String kAttribute_Event = "event";
	protected static final String kAttribute_EventData = "eventData";
	protected static final String kAttribute_EventWhat = "eventWhat";
	protected static final String kAttribute_EventMethod = "eventMethod";
	protected static final String kAttribute_EventListener= "eventListener";
	protected static final String kAttribute_Icon= "icon";
	protected static final String kAttribute_Position = "position";
	protected static final String kAttribute_ShortcutLabel = "shortcutLabel";


	/**
	 * Positions are the contiguous values 1-5. FrameButtonEditor loops over 1..5 and uses them as
	 * 1-based array positions.
	 */
	public static final int kTopPosition1 = 1;
	public static final int kTopPosition2 = 2;
	public static final int kBottomPosition1 = 3;
	public static final int kBottomPosition2 = 4;
	public static final int kBottomPosition3 = 5;


/**
 * Supplies the resource passed as source when collecting embedded strings.
 */
public DangerResource getSourceResource()
{
	return m_windowResource;
}


/**
 * Prefers the id; otherwise it uses the event. For example, id "ok" gives " (ok)", and with no id,
 * event "quit" gives " (Event: quit)". The result is "" when neither is set. The leading space
 * lets callers append it directly.
 */
public String getIDDesc()
{
	String instance = getAttribute(kAttribute_ID);

	if (instance != null && instance.length() > 0) {
    	instance = " (" + instance + ")";
	}
	else
		instance = "";

	if (instance.length() == 0) {
		instance = getEvent();

		if (instance != null && instance.length() > 0) {
    		instance = " (Event: " + instance + ")";
		}
		else
			instance = "";
	}

	return instance;
}


public String getControlTypeString()
{
	return "Frame Button";
}


/**
 * Returns false without writing when the position already matches.
 */
public boolean setPosition(int position)
{
	if (position == getPositionIndex()) {
		return false;
	}

	switch (position) {

		case kTopPosition1:
			setAttribute(kAttribute_Position, "buttonTop1");
			break;

		case kTopPosition2:
			setAttribute(kAttribute_Position, "buttonTop2");
			break;

		case kBottomPosition1:
			setAttribute(kAttribute_Position, "buttonBottom1");
			break;

		case kBottomPosition2:
			setAttribute(kAttribute_Position, "buttonBottom2");
			break;

		case kBottomPosition3:
			setAttribute(kAttribute_Position, "buttonBottom3");
			break;

		default:
			break;
	}

	return true;
}


/**
 * A missing attribute gives -1. An unrecognized string falls back to kBottomPosition1, so
 * setPosition(kBottomPosition1) then returns false and writes nothing.
 */
public int getPositionIndex()
{
	String instance = getPosition();

	if (instance == null)
		return -1;

	int result;

	if (instance.equals("buttonBottom1"))
		result = kBottomPosition1;
	else if (instance.equals("buttonBottom2"))
		result = kBottomPosition2;
	else if (instance.equals("buttonBottom3"))
		result = kBottomPosition3;
	else if (instance.equals("buttonTop1"))
		result = kTopPosition1;
	else if (instance.equals("buttonTop2"))
		result = kTopPosition2;
	else
		result = kBottomPosition1;

	return result;
}


public void setShortcutLabel(SymbolString ss, String file)
{
    setSymStringAttribute(kAttribute_ShortcutLabel, ss, file);
}


public boolean editShortcutLabel(String file)
{
    return setSymStringAttribute(kAttribute_ShortcutLabel, file);
}


public String getShortcutLabel()
{
    return getAttribute(kAttribute_ShortcutLabel);
}


/**
 * The default button is stored as the "initialFocus" flag.
 */
public boolean isDefaultButton()
{
    return getFlagIsSet("initialFocus");
}


public boolean setDefaultButton(boolean v)
{
    return setFlag("initialFocus", v);
}


public boolean setTitle(SymbolString ss, String file)
{
    return setSymStringAttribute(kAttribute_Title, ss, file);
}


public boolean setTitle(String instance, String file)
{
    return setSymStringAttribute(kAttribute_Title, instance, file);
}


public boolean editTitle(String val)
{
    return setSymStringAttribute(kAttribute_Title, val);
}


public boolean editTitle(SymbolString val)
{
    return setSymStringAttribute(kAttribute_Title, val);
}


/**
 * Wraps the id in an RsrcString before storing it.
 */
public void setIcon(String id, String file)
{
    setIcon(new RsrcString(id), file);
}


public void setIcon(RsrcString rs, String file)
{
    setAttribute(kAttribute_Icon, rs, file);
}


/**
 * Reads the same attribute as getIcon.
 */
public String getIconID()
{
    return getAttribute(kAttribute_Icon);
}


public String getIcon()
{
    return getAttribute(kAttribute_Icon);
}


public FrameButtonResource(){}


public String getPosition()
{
    return(getAttribute(kAttribute_Position));
}


/**
 * The no-argument form always normalizes the stored prefix first.
 */
public String getShortcut()
{
	return getShortcut(true);
}


/**
 * With forEdit true, the stored shortcut is rewritten before it is returned. updateShortcut calls
 * this with false to read the raw value without recursing.
 */
public String getShortcut(boolean forEdit)
{
	if (forEdit)
		updateShortcut();

	return super.getShortcut();
}


/**
 * For example, "EDIT: 'x'" becomes "'x'" and is stored through setShortcut. A shortcut without a
 * prefix is written back unchanged.
 */
protected void updateShortcut()
{
	String shortcut = getShortcut(false);
						  
	if (shortcut != null) {

		if (shortcut.startsWith("NEW: "))
			shortcut = shortcut.substring(5, shortcut.length());
		else if (shortcut.startsWith("EDIT: "))
			shortcut = shortcut.substring(6, shortcut.length());

		setShortcut(shortcut);
	}
}


/**
 * A null or empty value clears the attribute and returns true, but only if one was set; otherwise
 * it returns false. A non-empty value is wrapped in a SymbolString.
 */
public boolean setEventMethod(String val, String file)
{
	if (val == null || val.length() == 0) {
		String instance = getEventMethod();
		
		if (instance == null || instance.length() == 0)
			return false;

		setEventMethod((SymbolString)null, file);
		return true;
	}

	return setEventMethod(new SymbolString(val), file);
}


public boolean setEventMethod(SymbolString ss, String file)
{
    return setSymStringAttribute(kAttribute_EventMethod, ss, file);
}


public String getEventMethod()
{
	return getAttribute(kAttribute_EventMethod);
}


} // class
