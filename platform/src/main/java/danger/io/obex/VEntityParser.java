package danger.io.obex;

import danger.util.StringUtils;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class that parses vCard, vCal, other .VCS formatted data
 */
public class VEntityParser {
	
	/**
	 * return # of fields in this entity, or 0
	 */
	public final int numFields() {
		return mFields.length;
	}
	
	/**
	 * get field n in this entity, where n is 0 through numFields()-1
	 */
	public final VEntityField getField(int inIndex) {
		return mFields[inIndex];
	}
	
	/** 
	 * return fields of the same type in a Vector
	 *  (== and hashCode not overridden, so same-valued objects are not equal)
	 */
	public final Vector getFields(String inName) {
		Vector response = new Vector();
		int limit = numFields();
		for (int i=0; i<limit; i++) {
			VEntityField f = getField(i);
			if (f.mName.equalsIgnoreCase(inName)) {	response.addElement(f);	}
		}
		return response;
	}
	
	/**
	 * Static helper method

	 * remove linefolding as is done in the receiving of VCARDS
	 * the basic rule is that any CR followed by a SPACE or TAB is to be removed
	 * BUF(i) = CR + TAB or CR + SPACE --> remove
	 * (the following char is only looked at while i + 1 is inside the string)
	 */
	public static final String unfoldLines(String inText) {
		// strip LFs
		String s = StringUtils.stripLF(inText);
		// Once LFs are stripped, a fold is CR plus a space or tab, and both are dropped, e.g.
		// "AB\r CD" becomes "ABCD". Output never exceeds the input length.
		char buf[] = new char[s.length()];
		int idx = 0;
		final int len = s.length();
		for(int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			if( '\r' == ch && i + 1 < len ) {
				char ch2 = s.charAt( i+1 );
				if( '\t' == ch2 || ' ' == ch2 ) {
					i++;	// skip over eaten char
					continue;
				}
			}
			// if reached here, the char was not eaten, so add it
			buf[idx++] = ch;
		}
		return new String(buf, 0, idx); 
	}
	

	// parse fields
	private final void parseFields(String inText) {
		int 				numLines;
		int					i;
		// Splits on CR only, since LFs are already gone. StringTokenizer skips empty lines, so
		// numFields counts non-empty lines.
		StringTokenizer		tokenizer = new StringTokenizer(inText, "\r" );
		
		numLines = tokenizer.countTokens();
		
		mFields = new VEntityField[numLines];
		
		for (i = 0; i < numLines; i++) {
			
			// turn escaped "\n" sequences into real newlines
			String s = tokenizer.nextToken();

            // Turns the two-character sequence backslash-n into a newline. The regex needs four
            // backslashes to match one.
            s = s.replaceAll("\\\\n", "\n");	

			mFields[i] = new VEntityField( s );
			
		}
		
		return;
	}

	/**
	 * Produce a human-readable string from strings that may have been quoted by the vCard algorithm,
	 * by removing the escape backslashes.
	 * @param inS string to unquote
	 * @return the unquoted string
	 */
	public static final String unquoteString(String inS) {
		StringBuffer	s=new StringBuffer();
		int len = inS.length();
		char c;
		for(int i = 0; i < len; i++) {
			c = inS.charAt(i);
			if ('\\' == c && i + 1 < len) {
				c = inS.charAt(++i);	// Blow past backslash
			}
			s.append(c);
		}
		return s.toString();
	}

	// Constructor
	public VEntityParser(String inData) {   
		int		end;
		String  s = inData.toLowerCase();
		// The lowercased copy is used only for the search, and the substring is taken from inData.
		// Everything from END:VCARD on is dropped, so only the first vCard is parsed and the END
		// line yields no field.
		if ((end = s.indexOf("end:vcard")) != -1) {
			s = unfoldLines(inData.substring(0, end));	// quit at end of vcard
		} else {
			s = unfoldLines(inData);
		}
		parseFields(s);
	}
	
	// Instance members
	private VEntityField[] mFields;
}
