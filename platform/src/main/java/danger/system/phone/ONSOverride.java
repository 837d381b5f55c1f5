package danger.system.phone;

import danger.system.Strings;
import danger.util.DEBUG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//
// ONS (Operator Name String) override, which is to say
// providing substitute names for those that are
// transmitted by the carriers and are ugly.
//
final class ONSOverride {
	
	private List mOverrideRecords;
	
	/**
	 * Return a more human-friendly name for the operator in question
	 */
	final String checkOverride(String mccmnc, String orig) {
		// This is null only when the resource was missing. An empty table instead falls through to
		// a negative search and returns orig.
		if (mOverrideRecords == null)
			return orig;
		
		// Works with a bare String key because ONSOverrideRecord compares against a raw mccmnc
		// string. Relies on the sort at the end of the constructor.
		int index = Collections.binarySearch(mOverrideRecords, mccmnc);
		if (index < 0)
			return orig;
		
		ONSOverrideRecord r = (ONSOverrideRecord)mOverrideRecords.get(index);
		return r.longName;
	}
	
	/**
	 * Return a more human-friendly short name for the operator in question
	 */
	final String checkOverrideShort(String mccmnc, String orig) {
		if (mOverrideRecords == null)
			return orig;
		
		int index = Collections.binarySearch(mOverrideRecords, mccmnc);
		if (index < 0)
			return orig;
		
		ONSOverrideRecord r = (ONSOverrideRecord)mOverrideRecords.get(index);
		return r.shortName;
	}
	
	ONSOverride() {
		//
		// Build up the names in a big array at load time.
		// -9832 is the ID_GSM_OPERATOR_NAMES string array resource.
		//
		String[] resourceArray = Strings.getArray(-9832);
		if (resourceArray == null) {
			DEBUG.p("ONS Override resource ID_GSM_OPERATOR_NAMES missing");
			return;
		}			
		DEBUG.p("ONS override table: " + resourceArray.length + " entries");
		
		mOverrideRecords = new ArrayList(resourceArray.length);
		
		for (int i=0 ; i < resourceArray.length ; i++) {
			try {
				ONSOverrideRecord r = new ONSOverrideRecord(resourceArray[i]);
				mOverrideRecords.add(r);
			} catch (StringIndexOutOfBoundsException ex) {
				DEBUG.p("malformatted ID_GSM_OPERATOR_NAMES record: " + resourceArray[i]);
			}
		}
		// Must run after every record is added, because binarySearch on an unsorted list can miss
		// entries that are present.
		Collections.sort(mOverrideRecords);
	}
}
