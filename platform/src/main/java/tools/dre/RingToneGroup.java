/*
 * Ring tone group: a named, ordered list of tones inside an array. The group keeps a
 * back-reference to its array and pushes it to each tone, both when a tone is added and when the
 * group itself is attached. String collection, text search, size and output first handle the
 * group's own name or header and then each tone in order. Like RingTone, the group is its own
 * drag-and-drop payload under its own flavor.
 */
package tools.dre;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

//---------------------------------------------------------------------------
//RingToneGroup
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
public class RingToneGroup extends DangerResource implements Cloneable, Transferable
{
	/**
	 * Distinct from the RingTone flavor, so a drop target can tell groups and tones apart.
	 */
	public static final DataFlavor s_dataFlavor =
	new DataFlavor(RingToneGroup.class, "Ring Tone Group");

	/**
	 * Null until the group is added to an array; it is copied to each tone.
	 */
	private RingToneArrayResource m_arrayResource;

	/**
	 * Fixed header bytes; the size is 12 plus each tone's size.
	 */
	private int m_headerSize;

	/**
	 * Ordered tones; it can hold base tones and their conditional variants side by side.
	 */
	Vector m_tones;

	private static final String kAttribute_Name = "name";

	//-----------------------------------------------------------------------
	//Constructor
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public RingToneGroup()
	{
		m_headerSize = 12;
		m_tones = new Vector();
	}

	// Object override methods --------------------------------------------------

	//---------------------------------------------------------------------------
	protected Object cloneHelper(boolean fullClone)
	{
		RingToneGroup clone = (RingToneGroup)super.cloneHelper(fullClone);
		clone.setRingTones(new Vector());
		int size = m_tones.size();
		for (int i = 0; i < size; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			// As in the array, fullClone true keeps the same tone objects and false clones each
			// one; the clone gets a fresh vector either way.
			clone.addRingTone(fullClone ? ringtone : (RingTone)ringtone.clone());
		}
		return clone;
	}

	//---------------------------------------------------------------------------
	public void setRingToneArrayResource(RingToneArrayResource resource)
	{
		// The parser adds tones before the group joins an array, so those tones first receive
		// null; this call later gives them the real array.
		m_arrayResource = resource;
		int size = m_tones.size();
		for (int i = 0; i < size; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			ringtone.setRingToneArrayResource(m_arrayResource);
		}
	}

	//-----------------------------------------------------------------------
	//Attribute methods
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	public void setName(SymbolString name, String leadInText)
	{
		setSymStringAttribute(kAttribute_Name, name, leadInText);
	}

	///-----------------------------------------------------------------------
	public boolean editName(String name)
	{
		return setSymStringAttribute(kAttribute_Name, name);
	}

	//---------------------------------------------------------------------------
	public void setRingTones(Vector tones)
	{
		m_tones = tones;
	}

	//-----------------------------------------------------------------------
	//Data manipulation methods
	//-----------------------------------------------------------------------

	//-----------------------------------------------------------------------
	public void addRingTone(RingTone tone)
	{
		m_tones.add(tone);
		// Uses the group's current array reference, which is null if the group has not been
		// attached yet.
		tone.setRingToneArrayResource(m_arrayResource);
	}

	//---------------------------------------------------------------------------
	public void addRingTone(RingTone tone, int index)
	{
		m_tones.insertElementAt(tone, index);
		tone.setRingToneArrayResource(m_arrayResource);
	}

	//-----------------------------------------------------------------------
	public void deleteRingTone(RingTone tone)
	{
		// Removes the first equal tone; the tone keeps its array reference.
		m_tones.remove(tone);
	}

	//-----------------------------------------------------------------------
	//Drag and drop support
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public synchronized Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, IOException
	{
		// Returns this same group, not a copy.
		if (!isDataFlavorSupported(flavor))
		{
			throw new UnsupportedFlavorException(flavor);
		}
		return this;
	}

	//---------------------------------------------------------------------------
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] array = new DataFlavor[1];
		array[0] = s_dataFlavor;
		return array;
	}

	//---------------------------------------------------------------------------
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(s_dataFlavor);
	}

	// DANGER resource methods --------------------------------------------------

	///---------------------------------------------------------------------------
	public void addStringsSource(ResourceFile sourceFile)
	{
		// The group's own name is registered first, then each tone's name.
		addStringsSource(getSymStringAttribute(kAttribute_Name), sourceFile,
						 m_arrayResource, "Ring Tone Group Name");

		int size = m_tones.size();
		for (int i = 0; i < size; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			ringtone.addStringsSource(sourceFile);
		}
	}

	//---------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector strings = new Vector();
		boolean add = false;
		SymbolString name = getSymStringAttribute(kAttribute_Name);
		RingToneGroup conditional =
			(RingToneGroup)getConditionalSourceResource();

		// Reference comparison, as in RingTone: a conditional variant that shares its source's
		// name object skips the name.
		if ((conditional == null) ||
			(name != conditional.getSymStringAttribute(kAttribute_Name)))
		{
			add = getEmbeddedStrings(strings, name, m_arrayResource,
									 "Ring Tone Group Name");
		}
		int size = m_tones.size();
		for (int i = 0; i < size; i++)
		{
			// Tones that return null are skipped; any tone that adds strings makes the result
			// non-null even if the group name was skipped.
			Vector vector = ((RingTone)m_tones.elementAt(i)).getEmbeddedStrings();
			if (vector != null)
			{
				strings.addAll(vector);
				add = true;
			}
		}
		// Null only when neither the name nor any tone contributed.
		return (add ? strings : null);
	}

	//---------------------------------------------------------------------------
	public boolean matchesText(String searchText, boolean matchCase)
	{
		if (super.matchesText(searchText, matchCase))
		{
			return true;
		}
		// The group name is checked before the tones; the first match found returns true.
		if (matchesText(searchText, getAttribute(kAttribute_Name), matchCase))
		{
			return true;
		}
		int size = m_tones.size();
		for (int i = 0; i < size; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			if (ringtone.matchesText(searchText, matchCase))
			{
				return true;
			}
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
		if ((name != null) && (name.length() > 0))
		{
			// For example, a group named Ringers displays as "Group: Ringers".
			name = "Group: " + name;
		}
		else
		{
			name = "Untitled Group";
		}
		return name;
	}

	//---------------------------------------------------------------------------
	public int getNumRingTones()
	{
		return m_tones.size();
	}

	//---------------------------------------------------------------------------
	public RingTone getRingTone(int index)
	{
		return (RingTone)m_tones.elementAt(index);
	}

	//-----------------------------------------------------------------------
	//Resource methods
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public int getRDBSize()
	{
		int size = m_headerSize;

		int count = m_tones.size();
		for (int i = 0; i < count; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			// Conditional variant tones in the list are counted as well.
			size += ringtone.getRDBSize();
		}
		return size;
	}

	//---------------------------------------------------------------------------
	public String getName()
	{
		return getAttribute(kAttribute_Name);
	}

	//-----------------------------------------------------------------------
	public void outputToStream(PrintStream outStream)
	{
		// Level 1 places the group between the array (level 0) and its tones (level 2).
		outputItemName(outStream, 1, "ringToneGroup");
		outputOptions(outStream);

		int count = m_tones.size();
		for (int i = 0; i < count; i++)
		{
			RingTone ringtone = (RingTone)m_tones.elementAt(i);
			// Conditional variant tones are not written here; tones without lead-in text get a
			// separating newline.
			if (!ringtone.isConditionalResource())
			{
				if (!ringtone.hasLeadInText())
				{
					outputNewline(outStream);
				}
				ringtone.outputToStream(outStream);
			}
		}
		outputEndTag(outStream, 1, "endRingToneGroup");
	}
}

//end of RingToneGroup.java
