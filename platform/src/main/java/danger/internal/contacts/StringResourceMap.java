package danger.internal.contacts;

/**
 * Maps an untranslated label string to the string resource holding its translation,
 * and caches that translation once looked up.
 */
class StringResourceMap {
	
	public String mString;
	/**
	 * Null until the first lookup fills it from mResource.
	 */
	public String mTranslation;
	public int mResource;
	
	public StringResourceMap(String inString, int inResource) {
		mString = inString;
		mResource = inResource;
	}
}
