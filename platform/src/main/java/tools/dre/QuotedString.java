/*
 * Holds a string value together with an optional formatted source form and an optional EditString,
 * and handles comparing, editing, sizing and writing that string. When a formatted form is present
 * it is printed verbatim. setValue(String) clears the formatted form, so later output falls back
 * to quoting the plain value. Edits go through editValue, which lets the EditString turn typed
 * text into a SymbolString; setValue(SymbolString) then stores it and refreshes the edit string.
 */
package tools.dre;

import java.io.PrintStream;

class QuotedString
{
    /**
     * May be null, in which case length returns 0 and getRDBSize returns 1.
     */
    private String      mValue;
    private String      mFormattedValue;    // full representation, e.g. quotes
    /**
     * Optional; when it is null, getEditString builds a fresh EditString from mValue on each call.
     */
    private EditString  mEditString;
    
    public QuotedString(String formattedValue, String value)
    {
        super();
        setFormattedValue(formattedValue, value);
    }

    public QuotedString(String value)
    {
        super();
        setValue(value);
        
        // setValue assigns only when the new string is not equivalent to the current value, so an
        // empty argument is stored directly here.
        if (value != null && value.length() == 0)
            mValue = "";    // force to empty string
    }
    
    /**
     * Compares the plain values first and, if they differ, compares edit strings, where a missing
     * edit string is built from the value.
     */
    public boolean isEquivalent(QuotedString other)
    {
        String value1 = getValue();
        String value2 = (other == null) ? null : other.getValue();

        if (DangerResource.stringsAreEquivalent(value1, value2))
            return true;

        EditString string1 = getEditString();
        EditString string2 = (other == null) ? null : other.getEditString();

        if (string1 != null)
            return string1.isEquivalent(string2);
        else
            return string2 == null;
    }
    
    public boolean isEquivalent(SymbolString other)
    {
        if (other == null)
            return false;
        else
            return isEquivalent(other.getQuotedString());
    }
    
    public void setEditString(EditString string)
    {
        mEditString = string;
    }
    
    /**
     * mValue must be non-null here; the formatted form is left untouched.
     */
    public void append(String str)
    {
        mValue = mValue.concat(str);
    }
    
    public void append(QuotedString quotedString)
    {
        mValue = mValue.concat(quotedString.mValue);
        // When either side has a formatted form, both formatted forms are joined, with the quoted
        // plain value standing in for a side without one. Example: values a and b give "a""b".
        if (mFormattedValue != null || quotedString.mFormattedValue != null)
            mFormattedValue = getFormattedValue().concat(quotedString.getFormattedValue());
    }

    public void appendFormat(String str)
    {
        // Works only on the formatted form, which must be non-null; the plain value is not
        // changed.
        mFormattedValue = mFormattedValue.concat(str);
    }
    
    public void prependFormat(String str)
    {
        mFormattedValue = str.concat(mFormattedValue);
    }
    
    public QuotedString addPrefix(String prefix)
    {
        // Assumes the formatted form opens with a quote. Example: formatted "abc" with prefix X
        // becomes "Xabc", and the value becomes Xabc.
        String formatValue = "\"" + prefix + getFormattedValue().substring(1); // "constantItem"
        String value = prefix + mValue;

        return new QuotedString(formatValue, value);
    }

    public boolean setValue(SymbolString value)
    {
        QuotedString qString = value.getQuotedString();

        String newValue = (qString == null) ? null : qString.getValue();
        String newFormatted = (qString == null) ? null : qString.mFormattedValue;

        // if this has an edit string which is equivalent, return that the result is unchanged
        EditString editString = getEditString();
        // An edit string equivalent to the new value counts as unchanged, so nothing is stored.
        if (editString != null && editString.isEquivalent(value))
            return false;
        
        if (DangerResource.stringsAreEquivalent(newValue, mValue) && mFormattedValue == newFormatted)
            return false;

        mValue = newValue;
        mFormattedValue = newFormatted;
        
        // getEditString returns a new EditString when none is stored, so this branch runs on every
        // change and leaves mEditString set to a copy that holds the new value. Cloning leaves the
        // earlier EditString object as it was.
        if (editString != null)
        {
            // update the edit string with the new value
            editString = (EditString)editString.clone();
            editString.setValue(mValue);
            setEditString(editString);
        }
        
        return true;
    }

    /**
     * Replacing the plain value drops the formatted form, so later output quotes the new value
     * instead of printing the old source text.
     */
    public boolean setValue(String value)
    {
        if (DangerResource.stringsAreEquivalent(value, mValue))
            return false;
        
        mValue = value;
        mFormattedValue = null;
        
        return true;
    }

    public boolean editValue(String newString)
    {
        // With no stored edit string, getEditedString returns null, and the typed text is wrapped
        // in a plain SymbolString.
        SymbolString symbolString = getEditedString(newString);
        if (symbolString == null)
            symbolString = new SymbolString(newString);

        return setValue(symbolString);
    }

    public boolean setFormattedValue(String value)
    {
        mFormattedValue = value;
        return true;    // XXX - return false if the same value?
    }

    public boolean setFormattedValue(String value, String newStr)
    {
        mFormattedValue = value;
        mValue = newStr;
        return true;    // XXX - return false if the same values?
    }

    public boolean matchesText(String findText, boolean matchCase)
    {
        String localString = mValue;
        
        if (localString != null)
        {
            // Only the stored value is lowercased, so when matchCase is false the caller must pass
            // findText already in lowercase to get a case-blind match.
            if (!matchCase)
                localString = localString.toLowerCase(); // add localization param!
    
            if (localString.indexOf(findText) != -1)     // add localization param!
                return true;
        }
        
        return false;
    }
    
    public int length()
    {
        if (mValue == null)
            return 0;
        else
            return mValue.length();
    }
    
    public int getRDBSize()
    {
        // Example: the value abc needs 4, and a null value needs 1.
        if (mValue != null)
            return mValue.length() + 1; // add 1 for null terminator
        else
            return 1;   // empty string is just null terminator
    }
    
    public SymbolString getEditedString(String newString)
    {
        // Each getEditedString overload returns null when no edit string is stored, which leaves
        // the caller to build the SymbolString.
        if (mEditString != null)
            return mEditString.getEditedString(newString);

        return null;
    }

    public SymbolString getEditedString(QuotedString newString)
    {
        if (mEditString != null)
            return mEditString.getEditedString(newString);

        return null;
    }

    public SymbolString getEditedString(SymbolString newString)
    {
        if (mEditString != null)
            return mEditString.getEditedString(newString);

        return null;
    }

    public EditString getEditString()
    {
        if (mEditString != null)
            return mEditString;
        
        // No edit string.  Make one up from the value
        //
        return new EditString(mValue);
    }

    public String getEditStringValue()
    {
        EditString editString = getEditString();
        if (editString != null)
            return editString.getValue();
        
        return null;
    }

    public String getValue()
    {
        return mValue;
    }

    public boolean contains(String value)
    {
        return mValue.indexOf(value) != -1;
    }

    public String getFormattedValue()
    {
        if (mFormattedValue != null)
            return mFormattedValue;

        // Example: with no formatted form and the value abc, this returns abc wrapped in double
        // quotes.
        return "\"" + mValue + "\"";
    }
    
    public void outputPHPToStream(PrintStream out, DangerResource resFile)
    {
    	String str = mValue;
    	
    	// The search that includes a leading space runs first, so that space becomes part of the
    	// printed global instead of staying in the text before it.
    	int globalIndex = str.indexOf(" $global");
        if (globalIndex == -1)
        {
        	globalIndex = str.indexOf("$global");
        	if (globalIndex == -1)
        	{
        		// no global, just do regular output...
            	outputToStream(out, resFile, false /* outputBareStrings */);
            	return;
        	}
        }

        // output the text before the global, less the space that the "." join put before it, as a
        // quoted string joined with "."; a value that starts with the global has no such text
        if (globalIndex > 0)
        {
            String localText = str.substring(0, globalIndex);
            if (localText.endsWith(" "))
                localText = localText.substring(0, localText.length() - 1);
            out.print(" \"");
            out.print(ResourceFile.encodeNewlines(localText));
            out.print("\".");
        }

        // Example: for Hello $global_x world, globalIndex is 5 (the space) and globalEnd is 15, so
        // the output is "Hello". then $global_x with its leading space, then ."world".
        int globalEnd = str.indexOf(" ", globalIndex + 1);
        // With no space after the global, the rest of the string is printed unquoted as the
        // variable.
        if (globalEnd == -1)
        {
        	// global is at end of string, just output it
        	out.print(str.substring(globalIndex));
        	return;
        }

        // output global."text"
        String globalValue = str.substring(globalIndex, globalEnd);
        String postGlobalText = str.substring(globalEnd + 1);
        out.print(globalValue);
        out.print(".\"");
        out.print(ResourceFile.encodeNewlines(postGlobalText));
        out.print("\"");
    }
    
    public void outputToStream(PrintStream out, DangerResource resFile)
    {
    	outputToStream(out, resFile, true);   
    }
    
    public void outputToStream(PrintStream out, DangerResource resFile, boolean outputBareStrings)
    {
        // if the string hasn't been changed, just use the original representation
        if (mFormattedValue != null)
            out.print(mFormattedValue);
        else
        {
            // With outputBareStrings true the quoting is left to the resource file; with false the
            // value is wrapped in double quotes here.
            if (outputBareStrings)
                resFile.outputQuotedString(out, mValue);
            else
                outputUnformattedToStream(out);
        }
    }

    public void outputUnformattedToStream(PrintStream out)
    {
        out.print("\"");

        // A null value prints as an empty pair of quotes.
        if (mValue != null)
            out.print(ResourceFile.encodeNewlines(mValue));

        out.print("\"");
    }
}
