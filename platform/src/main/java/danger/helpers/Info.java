/*
 * Holds up to nine string fields for one contact, each with an include flag, in a fixed order
 * given by the INDEX_ constants. Callers can then address just the included fields by their
 * position among the included ones. The include flags start as zero, so nothing counts as included
 * until setInclude is called.
 */
package danger.helpers;

class Info {
	static final int POSSIBLE_FIELDS = 9;

	static final int INDEX_FIRSTNAME = 0;
	static final int INDEX_MIDDLENAME = 1;
	static final int INDEX_LASTNAME = 2;
	static final int INDEX_NICKNAME = 3;
	static final int INDEX_COMPANY = 4;
	static final int INDEX_MAIL = 5;
	static final int INDEX_PHONE = 6;
	static final int INDEX_IM = 7;
	static final int INDEX_PHONE_LABEL = 8;

	boolean mIncluded;
	String[] mFields;
	byte[] mIncludes;

	void setInclude(int index, boolean what) {
		mIncludes[index] = what? (byte) 1 : (byte) 0;
	}

	boolean getInclude(int index) {
		return(mIncludes[index] != 0);
	}

	// returns the field at position [index] when counting only the included fields
	String getIncludedStringByIndex(int index)
	{
		int countdownIncluded = index;
		int i;
		for(i=0; i<POSSIBLE_FIELDS; i++)
		{
			if(mIncludes[i] != 0)
			{
				if(--countdownIncluded<0)
					break;
			}
		}
		return(mFields[i]);
	}

	/**
	 * Uses the same counting as getIncludedStringByIndex, so a value written here is read back by
	 * the same index.
	 */
	void setIncludedStringByIndex(int index, String inStr) {
		int countdownIncluded = index;
		int i;
		for(i=0; i<POSSIBLE_FIELDS; i++)
		{
			if(mIncludes[i] != 0)
			{
				if(--countdownIncluded<0)
					break;
			}
		}
		mFields[i] = inStr;
	}

	final private void initFields() {
		mIncluded = true;
	}

	Info() {
		initFields();

		mFields = new String[POSSIBLE_FIELDS];
		mIncludes = new byte[POSSIBLE_FIELDS];
	}
}
