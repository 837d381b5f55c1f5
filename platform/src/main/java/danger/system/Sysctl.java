/*
 * Static front end to a hierarchical key/value store of numeric and string nodes, backed by one
 * SysctlImpl. Reads and writes go straight to the installed implementation, while query() parses
 * its comma-separated name/type listing into TreeNode entries. dump() prints the tree by querying
 * a key and recursing into entries of type NODE, indenting each level.
 */
package danger.system;

import java.util.Vector;

public class Sysctl
{
    public static class TreeNode
    {
	/**
	 * One of the TYPE_ constants, decoded from a four-letter code.
	 */
	public int type;
	/**
	 * Full dotted path of the node; getLabel() shows only the part after the last dot.
	 */
	public String name;
    }

    public static final int TYPE_UNKNOWN = 1;
    public static final int TYPE_NODE = 2;
    public static final int TYPE_LONG = 3;
    public static final int TYPE_STRING = 4;

    /**
     * Only the first implementation installed is kept; later calls are ignored.
     */
    public static void installImpl(SysctlImpl inImpl)
    {
	if (impl == null)
	    impl = inImpl;
    }

    public static boolean exists(String key)
    {
	// True when the query parses at least one entry; false when nothing matches or no
	// implementation is installed.
	TreeNode[] nodes = query(key, true);
	boolean result = false;
	if (nodes != null)
	    result = true;
	return result;
    }

    public static int getType(String key)
    {
	TreeNode[] nodes = query(key, true);
	if (nodes == null || nodes.length == 0)
	    return TYPE_UNKNOWN;
	// Type of the first parsed entry.
	return nodes[0].type;
    }

    public static long getLong(String key)
    {
	// These accessors call the implementation directly, so installImpl() must have run first.
	return impl.getLong(key);
    }

    public static String getString(String key)
    {
	return impl.getString(key);
    }

    public static void setLong(String key, long val)
    {
	impl.setLong(key, val);
    }

    public static void setString(String key, String val)
    {
	impl.setString(key, val);
    }

    /** Reads a string node that the kernel holds in UCS2, such as the USB descriptor strings. */
    public static String getUCS2(String key)
    {
	return impl.getUCS2(key);
    }

    public static void setUCS2(String key, String val)
    {
	impl.setUCS2(key, val);
    }

    /** Reads a numeric node as a flag: any value but 0 is true. */
    public static boolean getBoolean(String key)
    {
	return impl.getLong(key) != 0;
    }

    /** Writes a flag to a numeric node as 1 or 0. */
    public static void setBoolean(String key, boolean val)
    {
	impl.setLong(key, val ? 1 : 0);
    }

    public static String getString(TreeNode[] nodes, String key)
    {
	// Starts at index 1, so the first entry is never matched; the key matches any node whose full
	// name ends with it.
	for (int i = 1; i < nodes.length; i++)
	{
	    if (nodes[i].name.endsWith(key))
		return getString(nodes[i].name);
	}
	return null;
    }

    public static long getLong(TreeNode[] nodes, String key)
    {
	for (int i = 1; i < nodes.length; i++)
	{
	    if (nodes[i].name.endsWith(key))
		return getLong(nodes[i].name);
	}
	// Zero when no entry matches, so "missing" cannot be told from a stored zero.
	return  0;
    }

    /**
     * The listing has the form NAME,TYPE,NAME,TYPE with four-character type codes; an empty
     * listing or a missing implementation yields null.
     */
    public static TreeNode[] query(String key, boolean full)
    {
	if (impl == null)
	    return null;
	Vector rval = new Vector();
	int idx = 0;
	TreeNode tmp;
	String node_str = impl.query(key, full);

	int len = node_str.length();
	if (len == 0)
	    return null;
	
	for (int i = idx = 0; i < len; i++)
	{
	    if (node_str.charAt(i) == ',')
	    {
		tmp = new TreeNode();
		tmp.name = node_str.substring(idx, i);
		// For "a.b,NODE,a.b.c,SINT", the comma at index 3 gives name "a.b", the type is read from
		// index 4 to 8 ("NODE"), and the next name starts at 9, past the comma after the type.
		idx = ++i + 4;
		tmp.type = strToType(node_str.substring(i, idx));
		// Moves past the four-character type code and the comma that follows it.
		i = ++idx;
		rval.add(tmp);
	    }
	}
	if (rval.size() == 0)
	    return null;

	TreeNode[] result = new TreeNode[rval.size()];
	for (int i = 0; i < result.length; i++)
	{
	    result[i] = (TreeNode)rval.elementAt(i);
	}
	return result;
    }


    private static final int strToType(String str)
    {
	// Signed and unsigned integer nodes both map to TYPE_LONG.
	if (str.compareTo("NODE") == 0)
	    return TYPE_NODE;
	if (str.compareTo("STRI") == 0)
	    return TYPE_STRING;
	if (str.compareTo("SINT") == 0)
	    return TYPE_LONG;
	if (str.compareTo("UINT") == 0)
	    return TYPE_LONG;
	System.out.println("Caught unknown sysctl type: " + str);
	return TYPE_UNKNOWN;
    }

    private static final String typeToStr(int type)
    {
	switch(type)
	{
	case TYPE_NODE:
	    return "NODE";
	case TYPE_LONG:
	    return "LONG";
	case TYPE_STRING:
	    return "STRING";
	}
	return "UNKNOWN - " + Integer.toString(type);
    }


    public static void dump()
    {
	dump(null, 0);
    }

    public static void dump(String key)
    {
	dump(key, 0);
    }

    private static final void dump(String key, int indent)
    {
	TreeNode[] nodes = query(key, true);
	if (nodes == null)
	    return;
	for (int i = 0; i < nodes.length; i++)
	{
	    dumpIndent(indent);
	    TreeNode node = nodes[i];
	    // Branch nodes print with "+" and are dumped recursively one level deeper; leaf nodes
	    // print with "o" along with their value and type.
	    if (node.type == TYPE_NODE)
	    {
		System.out.println("+ " + getLabel(node));
		dump(node.name, indent + 1);
	    }
	    else
	    {
		System.out.println("o " + getLabel(node) + " = '" + 
				   getValueAsString(node) + "' (" + typeToStr(node.type) + ")");
	    }
	}
    }

    private static final String getValueAsString(TreeNode node)
    {
	switch (node.type)
	{
	case TYPE_NODE:
	    return "";
	case TYPE_LONG:
	    return Long.toString(getLong(node.name));
	case TYPE_STRING:
	    return getString(node.name);
	}
	return "";
    }


    private static final String getLabel(TreeNode node)
    {
	int i = node.name.lastIndexOf(".");
	return (i != -1)?node.name.substring(i + 1):node.name;
    }

    private static final void dumpIndent(int indent)
    {
	// Two spaces per nesting level.
	for (int i = 0; i < indent; i++)
	{
	    System.out.print("  ");
	}
    }

    private Sysctl() 
    {}

    private static SysctlImpl impl;
}
