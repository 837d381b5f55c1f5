/*
 * Holds a resource type and index pair, fixed at construction and read back through two getters.
 */
package tools.dre;

public class ResourceSpecifier
{
	public ResourceSpecifier(int resType, int resIndex)
	{
		m_type  = resType;
		m_index = resIndex;
	}

	public int getType()
	{
		return m_type;
	}

	public int getIndex()
	{
		return m_index;
	}

	private int m_type;
	private int m_index;
}
