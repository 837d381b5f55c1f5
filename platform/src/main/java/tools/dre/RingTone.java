/*
 * Models one ring tone entry inside a ring tone array resource. Its settings are named attributes
 * kept through inherited attribute methods: a symbol-string name and string values for resource
 * ID, route, volume, app class, priority and rights. RingToneArrayParser builds each tone and sets
 * these attributes and flags from the source text. RingToneGroup then sets the back-reference to
 * the owning array, and the string-collection methods pass that reference on. The tone also serves
 * as its own drag-and-drop payload, and it adds a fixed header plus its name to the size total.
 */
package tools.dre;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//---------------------------------------------------------------------------
//RingTone
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
public class RingTone extends DangerResource implements Cloneable, Transferable
{
	/**
	 * Identifies ring tones in drag and drop, with RingTone as the representation class;
	 * isDataFlavorSupported accepts only a flavor equal to this one.
	 */
	public static final DataFlavor s_dataFlavor =
		new DataFlavor(RingTone.class, "Ring Tone");

	/**
	 * Array that owns this tone's group, passed to the string routines; it stays null until
	 * RingToneGroup.addRingTone or RingToneGroup.setRingToneArrayResource assigns it.
	 */
	private RingToneArrayResource m_arrayResource;
	/**
	 * Fixed header bytes that getRDBSize adds before the name's size; the constructor sets it to
	 * 12.
	 */
	private int m_headerSize;

	//Flag names
	public static final String kFlag_Preload = "preload";
	/**
	 * The parser passes these keys, together with the conditional in effect, to the inherited
	 * setFlag when a flag keyword appears; flags carry no value of their own.
	 */
	public static final String kFlag_Loop = "loop";
	public static final String kFlag_Sound = "sound";
	public static final String kFlag_Buzzer = "buzzer";
	public static final String kFlag_Flasher = "flasher";

	/**
	 * Class flag keys, set through setFlag just like the plain flags above.
	 */
	public static final String kClassFlag_Foreground = "foregroundClass";
	public static final String kClassFlag_Background = "backgroundClass";
	public static final String kClassFlag_System = "systemClass";
	public static final String kClassFlag_Custom = "customClass";
	public static final String kClassFlag_Key = "keyClass";
	public static final String kClassFlag_Unmutable = "unmutableClass";
	public static final String kClassFlag_Phone = "phoneClass";
	public static final String kClassFlag_BackgroundSystem = "backgroundSystemClass";
	public static final String kClassFlag_ForegroundSystem = "foregroundSystemClass";
	public static final String kClassFlag_ForegroundPhoneOnly = "foregroundPhoneOnlyClass";
	public static final String kClassFlag_ForegroundCalendarOnly = "foregroundCalendarOnlyClass";
	public static final String kClassFlag_PhoneOnly = "phoneOnlyClass";
	public static final String kClassFlag_Hidden = "hiddenClass";
	public static final String kClassFlag_Mood = "moodClass";

	/**
	 * Attribute keys; the name is stored as a symbol string, the rest as RsrcString values.
	 */
	private static final String kAttribute_Name = "name";
	private static final String kAttribute_ResourceID = "resourceID";
	private static final String kAttribute_Route = "route";
	private static final String kAttribute_Volume = "volume";
	private static final String kAttribute_AppClass = "appClass";
	private static final String kAttribute_Priority = "priority";
	private static final String kAttribute_Rights = "rights";

	//-----------------------------------------------------------------------
	//Constructor
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public RingTone()
	{
		// With a name attribute whose size is 20, getRDBSize returns 12 + 20 = 32.
		m_headerSize = 12;
	}

	//---------------------------------------------------------------------------
	public void setRingToneArrayResource(RingToneArrayResource resource)
	{
		// Overwritten on each call, so the tone follows whichever array its group was most
		// recently attached to.
		m_arrayResource = resource;
	}

	//-----------------------------------------------------------------------
	//Attribute methods
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public void setName(SymbolString name, String leadInText)
	{
		// Keeps the lead-in text so the source can be written back with its original comments and
		// spacing.
		setSymStringAttribute(kAttribute_Name, name, leadInText);
	}

	///---------------------------------------------------------------------------
	public boolean editName(String name)
	{
		// Editor path: takes plain text with no lead-in and returns the inherited setter's result.
		return setSymStringAttribute(kAttribute_Name, name);
	}

	//---------------------------------------------------------------------------
	public boolean setResourceID(String resourceID, String leadInText)
	{
		// Each String overload wraps its value in an RsrcString and forwards it, so the parser and
		// editor paths store the same kind of value.
		return setResourceID(new RsrcString(resourceID), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setResourceID(RsrcString resourceID, String leadInText)
	{
		return setAttribute(kAttribute_ResourceID, resourceID, leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setRoute(String route, String leadInText)
	{
		return setRoute(new RsrcString(route), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setRoute(RsrcString route, String leadInText)
	{
		return setAttribute(kAttribute_Route, route, leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setVolume(String volume, String leadInText)
	{
		return setVolume(new RsrcString(volume), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setVolume(RsrcString volume, String leadInText)
	{
		return setAttribute(kAttribute_Volume, volume, leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setAppClass(String appClass, String leadInText)
	{
		return setAppClass(new RsrcString(appClass), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setAppClass(RsrcString appClass, String leadInText)
	{
		return setAttribute(kAttribute_AppClass, appClass, leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setPriority(String priority, String leadInText)
	{
		return setPriority(new RsrcString(priority), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setPriority(RsrcString priority, String leadInText)
	{
		return setAttribute(kAttribute_Priority, priority, leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setRights(String rights, String leadInText)
	{
		return setRights(new RsrcString(rights), leadInText);
	}

	//---------------------------------------------------------------------------
	public boolean setRights(RsrcString rights, String leadInText)
	{
		return setAttribute(kAttribute_Rights, rights, leadInText);
	}

	//-----------------------------------------------------------------------
	//Drag and drop support
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public synchronized Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
		// Only s_dataFlavor is accepted, and the tone itself is returned rather than a copy, so
		// the drop target works on this same instance.
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}

	//---------------------------------------------------------------------------
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		// One flavor only, matching the single flavor isDataFlavorSupported accepts.
		DataFlavor[] array = new DataFlavor[1];
		array[0] = s_dataFlavor;
		return array;
	}

	//---------------------------------------------------------------------------
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(s_dataFlavor);
	}

	// DANGER resource methods -------------------------------------------------

	//---------------------------------------------------------------------------
	public void addStringsSource(ResourceFile sourceFile)
	{
		// Registers the name under a fixed label, using the owning array, so it can be collected
		// into the strings source.
		addStringsSource(getSymStringAttribute(kAttribute_Name), sourceFile,
						 m_arrayResource, "Ring Tone Name");
	}

	//---------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector strings = new Vector();
		SymbolString name = getSymStringAttribute(kAttribute_Name);
		String resourceID = getAttribute(kAttribute_ResourceID);
		RingTone conditional =
			(RingTone)getConditionalSourceResource();

		boolean add = false;
		// The comparison is by reference: a conditional variant that shares the same name object
		// as its source adds nothing, which avoids listing the name twice. A variant holding its
		// own name object is listed even when its text is equal.
		if ((conditional == null) ||
			(name != conditional.getSymStringAttribute(kAttribute_Name)))
		{
			// The label carries the resource ID, for example "Ring Tone Name (12)"; if no resource
			// ID is set, the concatenation yields "Ring Tone Name (null)".
			add = getEmbeddedStrings(strings, name, m_arrayResource,
									 "Ring Tone Name (" + resourceID + ")");
		}
		// Returns null rather than an empty vector when nothing was added; RingToneGroup and
		// RingToneArrayResource test for null before merging.
		return (add ? strings : null);
	}

	//---------------------------------------------------------------------------
	public boolean matchesText(String searchText, boolean matchCase)
	{
		// The inherited match is checked first, then the name text; no other attribute is searched
		// here.
		if (super.matchesText(searchText, matchCase))
		{
			return true;
		}
		if (matchesText(searchText, getAttribute(kAttribute_Name), matchCase))
		{
			return true;
		}
		return false;
	}

	//-----------------------------------------------------------------------
	//Accessor methods
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public String toString()
	{
		String name = getName();
		if ((name == null) || (name.length() == 0))
		{
			// Display fallback used when the name is null or empty.
			name = "Untitled Ring Tone";
		}
		return name;
	}

	//---------------------------------------------------------------------------
	public int getRDBSize()
	{
		// Only the name attribute adds to the header; flags and the other attributes are not
		// counted here.
		return m_headerSize + getAttributeRDBSize(kAttribute_Name);
	}

	//---------------------------------------------------------------------------
	public String getName()
	{
		return getAttribute(kAttribute_Name);
	}

	//---------------------------------------------------------------------------
	public String getVolume()
	{
		return getAttribute(kAttribute_Volume);
	}

	//---------------------------------------------------------------------------
	public String getAppClass()
	{
		return getAttribute(kAttribute_AppClass);
	}

	//---------------------------------------------------------------------------
	public String getPriority()
	{
		return getAttribute(kAttribute_Priority);
	}

	//---------------------------------------------------------------------------
	public String getRights()
	{
		return getAttribute(kAttribute_Rights);
	}

	//---------------------------------------------------------------------------
	public String getRoute()
	{
		return getAttribute(kAttribute_Route);
	}

	//---------------------------------------------------------------------------
	public String getResourceID()
	{
		return getAttribute(kAttribute_ResourceID);
	}

	// Resource methods -------------------------------------------------------

	//-----------------------------------------------------------------------
	public void outputToStream(PrintStream outStream)
	{
		// Indent level 2 nests the tone under a group (level 1), which sits under the array (level
		// 0).
		outputItemName(outStream, 2, "ringTone");
		outputOptions(outStream);
	}
}
