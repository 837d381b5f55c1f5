/*
 * Keeps two tables that pair fixed English label and category names with string resource IDs.
 * getUntranslated maps a displayed translation back to its stored English name. As it scans, it
 * looks up each entry's translation once and caches it in the entry.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.system.Strings;

class TranslationMap {

	public static StringResourceMap[] sLabels = {
		new StringResourceMap("Home", SystemStrings.ID_LABEL_HOME),			//eKAU_s_Home
		new StringResourceMap("Work", SystemStrings.ID_LABEL_WORK),			//eKAU_s_Work
		new StringResourceMap("Mobile", SystemStrings.ID_LABEL_MOBILE),		//eKAU_s_Mobile
		new StringResourceMap("Fax", SystemStrings.ID_LABEL_FAX),			//eKAU_s_MobileFax
		new StringResourceMap("Personal", SystemStrings.ID_LABEL_PERSONAL),		//eKAU_s_Home_2
		new StringResourceMap("Unlabeled", SystemStrings.ID_UNLABELED_STR)		//eKAU_s_NoLabel
	};
	
	public static StringResourceMap[] sCategories = {
		new StringResourceMap("Work", SystemStrings.ID_CATEGORY_WORK),			//eKAU_s_CATEGORY_DEFAULT_GROUP_WORK
		new StringResourceMap("Family", SystemStrings.ID_CATEGORY_FAMILY),		//eKAU_s_CATEGORY_DEFAULT_GROUP_FAMILY
		new StringResourceMap("Friends", SystemStrings.ID_CATEGORY_FRIENDS)		//eKAU_s_CATEGORY_DEFAULT_GROUP_FRIENDS
	};
	
	/** Returns the untranslated string for the given translation, or the translation itself if not found. */
	public static String getUntranslated(StringResourceMap[] inSRMArray, String inTranslation) {
		int size = inSRMArray.length;
		
		for (int i = 0; i < size; i++) {
			// Lookup is lazy and stops at the first match. Entries after the match keep a null
			// cache until a later call reaches them.
			if (inSRMArray[i].mTranslation == null) {
				inSRMArray[i].mTranslation = Strings.get( inSRMArray[i].mResource);
			}
			if ( inSRMArray[i].mTranslation.equals(inTranslation) ) {
				return inSRMArray[i].mString;
			}
		}
		
		// For example, if the "Work" resource reads "Arbeit", passing "Arbeit" returns "Work". A
		// string with no match, such as a custom label, comes back unchanged.
		return inTranslation;
	}
}
