/*
 * Holds an edited text value together with symbol names it may contain, and turns a plain string
 * into a concatenation expression in which each symbol occurrence becomes a bare identifier
 * between quoted pieces. With no symbols defined, the three one-argument getEditedString overloads
 * skip the rewrite; otherwise they route through the recursive four-argument form.
 */
package tools.dre;

import java.util.Vector;

class EditString
	implements Cloneable {
	public EditString() {
		this(null);
	}
	public EditString(String inValue) {
		mValue = inValue;
		mSymbols = new Vector();
	}
	/**
	 * Gives the clone its own symbol vector, so defineSymbol on either copy leaves the other
	 * alone; the symbol strings themselves are shared.
	 */
	public Object clone() {
		try {
			EditString returnedClone = (EditString) super.clone();
			returnedClone.mSymbols = (Vector)mSymbols.clone();
			return returnedClone;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	/**
	 * A null value takes the other string's value; symbols are added in order and duplicates are
	 * kept.
	 */
	public void append(EditString inString) {
		if (mValue == null)
			mValue = inString.getValue();
		else
			mValue += inString.getValue();
		mSymbols.addAll(inString.getSymbols());
	}

	public void defineSymbol(String inSymbol) {
		mSymbols.addElement(inSymbol);
	}

	public void setValue(String inValue) {
		mValue = inValue;
	}
	public String getValue() { return mValue; }
	public Vector getSymbols() { return mSymbols; }

	public boolean isEquivalent(EditString inString) {
		return DangerResource.stringsAreEquivalent(inString.getValue(), mValue);
	}
	public boolean isEquivalent(SymbolString inString) {
		return DangerResource.stringsAreEquivalent(inString.getString(), mValue);
	}

	public SymbolString getEditedString(SymbolString inOldString) {
		int size = mSymbols.size();
		// With no symbols the same SymbolString object is returned.
		if (size == 0)
			return inOldString;
		else {
			String value = inOldString.getString();
			return getEditedString(value);
		}
	}

	public SymbolString getEditedString(QuotedString inOldString) {
		int size = mSymbols.size();
		if (size == 0)
			return new SymbolString(inOldString);
		else {
			String value = inOldString.getValue();
			return getEditedString(value);
		}
	}

	public SymbolString getEditedString(String inOldString) {
		int size = mSymbols.size();
		if (size == 0)
			return new SymbolString(inOldString);
		else {
			QuotedString qs = getEditedString(inOldString, 0, size);
			return new SymbolString(null, qs);
		}
	}

	// Splits the string around the first defined symbol found and rebuilds it as a
	// concatenation expression, recursing on the remainder.
	public QuotedString getEditedString(String inOldString, int inItem, int inCount) {
		if (inOldString == null)
			return null;

		// Symbols are tried in list order, not by position in the text, and the prefix before a
		// match is not searched again; with symbol kName, Hi kName! becomes "Hi " + kName,
		// followed by another + and the processed remainder !, the prefix having its newlines
		// encoded.
		for (int i = inItem; i < inCount; i++) {
			String key = (String)mSymbols.elementAt(i);
			int keyIndex = inOldString.indexOf(key);
			if (keyIndex != -1) {
				String buffer1 = ResourceFile.encodeNewlines(inOldString.substring(0, keyIndex));
				String symbol = key;
				String buffer3 = inOldString.substring(keyIndex + key.length(), inOldString.length());
				String newValue = "\"" + buffer1 + "\" + \n\t\t" + symbol;

				QuotedString qs = getEditedString(buffer3, inItem, inCount);
				String subString = qs.getFormattedValue();
				if ((subString == null) || (subString.length() == 0))
					subString = qs.getValue();

				if ((subString != null) && (subString.length() > 0) && (!subString.equals("\"\"")))
					newValue += " + \n\t\t" + subString;

				qs = new QuotedString(newValue, inOldString);
				return qs;
			}
		}

		// No symbol occurs, so the text stays one quoted string; this also ends the recursion.
		return new QuotedString(inOldString);
	}

	String mValue;
	Vector mSymbols;
};
