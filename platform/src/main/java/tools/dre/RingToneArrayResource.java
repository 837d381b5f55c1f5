/*
 * Top-level ring tone array resource holding an ordered list of groups. Adding a group points the
 * group, and through it each of its tones, back at this array. Strings, text search, size and
 * output are all gathered by walking the groups in order. The output step writes only groups not
 * marked as conditional resources, and closes the block with an end tag.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

//---------------------------------------------------------------------------
//RingToneArrayResource
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
public class RingToneArrayResource extends DangerResource implements
	Cloneable
{
	/**
	 * Fixed header bytes. For example, one group holding one tone with a 20-byte name gives 8 +
	 * (12 + (12 + 20)) = 52.
	 */
	private int m_headerSize;

	/**
	 * Ordered list that may hold both base groups and their conditional variants, as added by the
	 * parser.
	 */
	Vector m_groups;

	//---------------------------------------------------------------------------
	public RingToneArrayResource()
	{
		setType(kResType_RingToneArray);
		m_headerSize = 8;
		m_groups = new Vector();
	}

	// Object override methods --------------------------------------------------

	//---------------------------------------------------------------------------
	protected Object cloneHelper(boolean fullClone)
	{
		RingToneArrayResource clone =
			(RingToneArrayResource)super.cloneHelper(fullClone);
		// The clone gets a fresh vector so that adding or removing groups on it does not change
		// this list.
		clone.setGroups(new Vector());
		int size = m_groups.size();
		for (int i = 0; i < size; i++)
		{
			RingToneGroup group = (RingToneGroup)m_groups.elementAt(i);
			// When fullClone is true the existing group objects are added as they are; otherwise
			// each group is cloned. In both cases addGroup points the added group at the clone.
			clone.addGroup(fullClone ? group : (RingToneGroup)group.clone());
		}
		return clone;
	}

	public void setGroups(Vector groups)
	{
		m_groups = groups;
	}

	//-----------------------------------------------------------------------
	//Data manipulation methods
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public void addGroup(RingToneGroup group)
	{
		m_groups.add(group);
		// Set after insertion; the group passes the reference on to its tones.
		group.setRingToneArrayResource(this);
	}

	//---------------------------------------------------------------------------
	public void addGroup(RingToneGroup group, int index)
	{
		// Vector.insertElementAt throws ArrayIndexOutOfBoundsException when the index is greater
		// than the current size.
		m_groups.insertElementAt(group, index);
		group.setRingToneArrayResource(this);
	}

	//---------------------------------------------------------------------------
	public void deleteGroup(RingToneGroup group)
	{
		// Removes the first equal element; the group's back-reference to this array is left as it
		// is.
		m_groups.remove(group);
	}

	//---------------------------------------------------------------------------
	public void deleteRingTone(RingTone tone, RingToneGroup group)
	{
		// The array itself is not consulted; the group alone does the removal.
		group.deleteRingTone(tone);
	}

	// DANGER resource methods --------------------------------------------------

	//---------------------------------------------------------------------------
	public void exportGetLine(PrintStream whereStream, String name)
	{
		// Prints a template registration line in which the rdb and tone class remain placeholders.
		whereStream.println("\tToneGallery.register(<rdb>, " + name +
							", <tone class>);");
	}

	//---------------------------------------------------------------------------
	public void addStringsSource(ResourceFile sourceFile)
	{
		int size = m_groups.size();
		for (int i = 0; i < size; i++)
		{
			RingToneGroup group = (RingToneGroup)m_groups.elementAt(i);
			group.addStringsSource(sourceFile);
		}
	}

	//---------------------------------------------------------------------------
	public Vector getEmbeddedStrings()
	{
		Vector strings = new Vector();
		boolean add = false;

		int size = m_groups.size();
		for (int i = 0; i < size; i++)
		{
			Vector vector = ((RingToneGroup)m_groups.elementAt(i)).getEmbeddedStrings();
			if (vector != null)
			{
				strings.addAll(vector);
				add = true;
			}
		}
		// Null when no group contributed strings, which matches the contract of the per-group
		// method.
		return (add ? strings : null);
	}

	//---------------------------------------------------------------------------
	public boolean matchesText(String searchText, boolean matchCase)
	{
		if (super.matchesText(searchText, matchCase))
		{
			return true;
		}
		int size = m_groups.size();
		for (int i = 0; i < size; i++)
		{
			RingToneGroup group = (RingToneGroup)m_groups.elementAt(i);
			if (group.matchesText(searchText, matchCase))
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
	public int getNumGroups()
	{
		return m_groups.size();
	}

	//---------------------------------------------------------------------------
	public RingToneGroup getGroup(int index)
	{
		return (RingToneGroup)m_groups.elementAt(index);
	}

	//-----------------------------------------------------------------------
	//Resource methods
	//-----------------------------------------------------------------------

	//---------------------------------------------------------------------------
	public int getRDBSize()
	{
		int size = m_headerSize;

		int count = m_groups.size();
		for (int i = 0; i < count; i++)
		{
			RingToneGroup group = (RingToneGroup)m_groups.elementAt(i);
			size += group.getRDBSize();
		}
		return size;
	}

	//-----------------------------------------------------------------------
	public void outputToStream(PrintStream outStream)
	{
		super.outputToStream(outStream);
		outputHeader(outStream, "ringToneArray");

		int count = m_groups.size();
		for (int i = 0; i < count; i++)
		{
			RingToneGroup group = (RingToneGroup)m_groups.elementAt(i);
			// Groups marked as conditional resources are skipped here; a newline separates groups
			// that have no lead-in text of their own.
			if (!group.isConditionalResource())
			{
				if (!group.hasLeadInText())
				{
					outputNewline(outStream);
				}
				group.outputToStream(outStream);
			}
		}
		// Level 0 closes the array block.
		outputEndTag(outStream, 0, "endRingToneArray");
	}
}
