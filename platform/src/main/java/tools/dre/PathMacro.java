package tools.dre;

/**
 * Represents a path macro. A macro value such as "{a,b,c}" is expanded into one
 * alternative per comma separated item; several braced lists in one value are
 * combined, giving the product of their item counts as the number of expansions.
 */
class PathMacro	{
    String m_variable;      // Macro name, with curly braces
    String m_value;
    int m_count;
    String[] m_expansion;

    /**
     * m_count must be set before computeExpansions runs, because that method sizes its array from
     * it. A null value gives a count of zero. A value with no braces gives a count of one.
     */
    public PathMacro(String variable, String value)	{
        m_variable = "{" + variable + "}";
        m_value = value;
        m_count = computeExpansionCount();
        computeExpansions();
    }

    public boolean	willExpand(String path)	{
        if (path.indexOf(m_variable) == -1)
            return false;
        else
            return true;
    }

    public int pathMacroExpansionCount(String path)	{
        return m_count;
    }

    /**
     * Only the first occurrence of the variable is replaced. expansionIndex must be in
     * 0..m_count-1, and a null value leaves no valid index.
     */
    public String pathMacroExpand(String path, int expansionIndex) {
        String result;

        int position = path.indexOf(m_variable);
        if (position == -1)
            result = path;
        else	{
            String prefix = path.substring(0, position);
            String suffix = path.substring(position + m_variable.length(), path.length());
            result = prefix + m_expansion[expansionIndex] + suffix;
        }

        return result;
    }

/**
 * Count the number of expansions. This is the product of the number of
 * comma separated items within each pair of braces.
 */
    private int computeExpansionCount()	{
        if (m_value == null)
            return 0;

        int total = 1;
        int fromIndex = 0;

        while (true)	{
            int leftBraceIndex = m_value.indexOf("{", fromIndex);
            if (leftBraceIndex == -1)
                return total;

            int subTotal = 1;
            int commaIndex = leftBraceIndex + 1;
            // This holds one past the '}' position, so indexOf's -1 becomes 0 when no '}' follows.
            // That 0 is what the exit check below detects.
            int rightBraceIndex = m_value.indexOf("}", leftBraceIndex) + 1;

            while (true)	{
                commaIndex = m_value.indexOf(",", commaIndex) + 1;
                // A comma past this closing brace belongs to a later list and ends the count for
                // this one.
                if (commaIndex == 0 || commaIndex > rightBraceIndex)
                    break;
                ++subTotal;
            }

            //  Multiply the total by the # of expansions of this macro
            total *= subTotal ;
            fromIndex = rightBraceIndex;

            if (fromIndex == 0)	{
                ResourceEditor.displayError("Invalid path macro - no matching right brace");
                System.exit(-1);
            }
        }
    }

/**
 * Process the string variable. There are expected to be (n) expansions.
 * If there are no macros within the path, there will be only one expansion, which
 * will be the same as the incoming source string.
 * Each macro has (k) number of substitutions. The first macro is repeated (n/k) times,
 * and continued on until we get to the final macro. Subsequent macros are repeated
 * (previous macro repeat count)/k
 *
 * Called before any expansions available
 */
    private void computeExpansions() {
        m_expansion = new String[m_count];

        for (int i = 0; i < m_count; ++i)
            m_expansion[i] = "";

        if (m_count == 0)
            return;

		int	fromIndex = 0;
		int previousRepeat = 1;

		// For example, "p{a,b}q{x,y}" has a count of 4. The first list varies slowest, giving
		// "paqx", "paqy", "pbqx", "pbqy". Text after the last '}' is appended to every expansion.
		while (true)	{
			int	leftBraceIndex = m_value.indexOf("{", fromIndex) ;
			if (leftBraceIndex == -1)	{
                for (int i = 0; i < m_count; ++i)
				    m_expansion[i] += m_value.substring(fromIndex, m_value.length());
			}
			else	{
                // Copy the original string up to the splice point into all expansions
                for (int i = 0; i < m_count; ++i)	{
                    m_expansion[i] += m_value.substring(fromIndex, leftBraceIndex) ;
                }
            }

			//  Exit point for function
			if (leftBraceIndex == -1)
				break;

			String[] s = null;
        	int		subTotal = 0;
			int		m = leftBraceIndex + 1 ;
			// Items are taken verbatim between the separators, so "{a, b}" yields " b" with its
			// space.
			int		n = m_value.indexOf("}", leftBraceIndex) + 1 ;

			//  s[i] holds substitution (i) of the substitution list
        	s = new String[m_count];

			//  Extract each separate substitution item
        	while (true) {
				int i = m_value.indexOf(",", m) + 1 ;

				if (i != 0 && i <= n)
					s[subTotal] = m_value.substring(m, i - 1);
				else
					s[subTotal] = m_value.substring(m, n - 1);

				subTotal = subTotal + 1 ;
				m = i;

				if (i == 0)
					break;
				if (m > n)
					break ;
        	}

			//  Number of times previous substitutions are repeated
			//  before we can substitute the next macro
			previousRepeat = previousRepeat  * subTotal ;

			//  Now, take the substitutions and insert them
			int	index = 0 ;
			// Each item fills a run of nSub consecutive slots. In the example above, the first
			// list has nSub 2 and the second has nSub 1.
			int	nSub = m_count / previousRepeat;

        	for (int i = 0; i < m_count; i += nSub) {
            	for (int j = 0; j < nSub; ++j)
                	m_expansion[i + j] += s[index];

				//  Insert next substitution into next
				//  set of material

				index = index + 1 ;
				// Wrapping the item index repeats this list's cycle once for each combination of
				// the earlier lists.
				if (index >= subTotal)
					index = 0 ;
        	}

			//  OK, process the next macro variable
        	fromIndex = n;
		}

	}
}
