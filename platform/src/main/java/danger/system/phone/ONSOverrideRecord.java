/*
 * Holds one operator-name override parsed from a "mccmnc;short;long" line and orders records by
 * that mccmnc key alone. Each side of a comparison may be a record or a bare String, so a sorted
 * list of records can be binary-searched with just the code string.
 */
package danger.system.phone;

import java.util.Comparator;

final class ONSOverrideRecord implements Comparable, Comparator {
	final String shortName;
	final String longName;
	
	private final String mccmnc;
	
	public final int compareTo(Object that) {
		return compare(this, that);
	}
	
	public final int compare(Object a, Object b) {
		String sa = (a instanceof ONSOverrideRecord) ? ((ONSOverrideRecord)a).mccmnc : (String)a;
		String sb = (b instanceof ONSOverrideRecord) ? ((ONSOverrideRecord)b).mccmnc : (String)b;
		return sa.compareTo(sb);
	}
	
	public final boolean equals (Object obj) {
		return (compare(this, obj) == 0);
	}
	
	public final int hashCode() {
		return mccmnc.hashCode() ^ shortName.hashCode() ^ longName.hashCode();
	}
	
	// callers are expected to catch StringIndexOutOfBoundsException
	ONSOverrideRecord(String resourceLine) {
		int semi0 = resourceLine.indexOf(';');
		// With "123;A;Bb" this gives "123", "A" and "Bb"; a missing semicolon leaves -1, so a
		// substring call throws.
		int semi1 = resourceLine.indexOf(';', semi0 + 1);
		
		mccmnc = resourceLine.substring(0, semi0);
		shortName = resourceLine.substring(semi0+1, semi1);
		longName = resourceLine.substring(semi1 + 1);
	}
}
