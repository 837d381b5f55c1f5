/*
 * Maps US English strings to localized ones, loaded from a translation mapping file, and writes
 * the same record format back out. readMapping indexes each record three ways: by its
 * newline-encoded US string, by key, and by description plus key. The translate methods try those
 * indexes in order of preference, count each outcome in mStringCount, log anything not an exact
 * match to the report stream, and mark edited or unknown strings with EDIT: or NEW:.
 * setReportStream must be called before translating, and setOutputParams before any output method.
 */
package tools.dre;

import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Hashtable;

class TranslationMap {

	public TranslationMap() {
		for (int i=0; i<4; i++) {
			mStringCount[i] = 0;
		}
	}

	/**
	 * A null stream gives an empty map, so every later lookup falls through to the NEW case.
	 */
	public static TranslationMap getMap(FileInputStream file) throws Exception {
		TranslationMap map = new TranslationMap();
		if (file != null) {
			map.readMapping(file);
		}
		return map;
	}

	public void setOutputParams(PrintStream outStream, String fileName, String locale) {
		mOutputStream = outStream;
		mFileName = fileName;
		mLocale = locale;
	}

	// The following are methods for writing records to the translation output stream.
	// Each record consists of the lines "file = ", "key = ", "embeddedDesc = ",
	// "en_US = " and "<locale> = ".
	public void outputMappingItem(EmbeddedString locString, EmbeddedString usString) {
		outputMappingItem(locString.getFromKey(), locString.getConditionalDesc(),
						 usString.getEditString(), locString.getEditString());
	}

	/**
	 * PHP string resources have their newlines encoded before writing; others pass through as
	 * their quoted strings.
	 */
	public void outputMappingItem(StringResource locRsrc, StringResource usRsrc, boolean format) {
		if (locRsrc instanceof PHPStringResource) {
			outputMappingItem(locRsrc.getKey(), locRsrc.getConditionalInBrackets(),
							ResourceFile.encodeNewlines(usRsrc.getQuotedString()),
							ResourceFile.encodeNewlines(locRsrc.getQuotedString()), format);
		} else {
			outputMappingItem(locRsrc.getKey(), locRsrc.getConditionalInBrackets(),
							 usRsrc.getQuotedString(), locRsrc.getQuotedString(), format);
		}
	}

	/**
	 * Writes one record per array element, all under the same key, told apart by each element's
	 * conditional description.
	 */
	public void outputStringArrayItems(StringArrayResource locRsrc, StringArrayResource usRsrc) {
		int numStrings = locRsrc.getNumStrings();
		for (int i=0; i<numStrings; i++) {
			outputMappingItem(locRsrc.getKey(), locRsrc.getConditionalDesc(i),
							usRsrc.getEditString(i), locRsrc.getEditString(i));
		}
	}

	public void outputMenuItemShortcuts(MenuResource locRsrc, MenuResource usRsrc){
		MenuItemResource locMenuItemResource, usMenuItemResource;
		int numItems = locRsrc.getNumItems();

		// Pairs items by position, so the US menu must have at least as many items as the
		// localized one; the US item title serves as the description.
		for (int i=0;i<numItems; i++) {
			locMenuItemResource = locRsrc.getItem(i);
			usMenuItemResource = usRsrc.getItem(i);

			String locShortcut = locMenuItemResource.getShortcut();
			String usShortcut = usMenuItemResource.getShortcut();

			// Only shortcuts of exactly three characters are written.
			if (locShortcut != null && locShortcut.length() == 3) {
				outputMappingItem(locRsrc.getKey(), usMenuItemResource.getTitleString(), usShortcut, locShortcut);
			}
		}
	}

	/**
	 * For key K in file F the record is: file = F, key = K, embeddedDesc = "desc", en_US = "us",
	 * then locale = "local", with newlines in both strings encoded. Strings prefixed NEW: or EDIT:
	 * by the translate methods are skipped, so only settled translations are written.
	 */
	public void outputMappingItem(String key, String desc, String usString, String localString) {
		if (localString.startsWith("NEW:")) {
			// Don't write out NEW items.
			return;
		}
		if (localString.startsWith("EDIT:")) {
			// Don't write out EDIT items.
			return;
		}

		mOutputStream.println("file = " + mFileName);
		mOutputStream.println("key = " + key);
		mOutputStream.println("embeddedDesc = " + "\"" + desc + "\"");
		mOutputStream.println("en_US = " + "\"" + ResourceFile.encodeNewlines(usString) + "\"");
		mOutputStream.println(mLocale + " = " + "\"" + ResourceFile.encodeNewlines(localString) + "\"");
	}

	/**
	 * Same record as the plain-string form, but each QuotedString writes itself, formatted or raw
	 * depending on format, and no quotes are added here.
	 */
	public void outputMappingItem(String key, String desc, QuotedString usString, QuotedString localString, boolean format) {
		if ((localString.getValue()).startsWith("NEW:")) {
			// Don't write out NEW items.
			return;
		}

		if ((localString.getValue()).startsWith("EDIT:")) {
			// Don't write out EDIT items.
			return;
		}

		mOutputStream.println("file = " + mFileName);
		mOutputStream.println("key = " + key);
		mOutputStream.println("embeddedDesc = " + "\"" + desc + "\"");
		mOutputStream.print("en_US = ");
		if (format) {
			usString.outputToStream(mOutputStream, null);
		} else {
			usString.outputUnformattedToStream(mOutputStream);
		}
		mOutputStream.println("");
		mOutputStream.print(mLocale + " = ");
		if (format) {
			localString.outputToStream(mOutputStream, null);
		} else {
			localString.outputUnformattedToStream(mOutputStream);
		}
		mOutputStream.println("");
	}

	public void setReportStream(PrintStream reportStream) {
		mReportStream = reportStream;
	}

	// Returns the total number of strings counted in all categories.
	public int getNumStrings() {
		int numStrings = 0;

		for (int i=0; i<4; i++) {
			numStrings += mStringCount[i];
		}
		return numStrings;
	}

	public int getNumStrings(int type) {
		// type must be one of the kCount_ constants, 0 to 3; anything else is outside the array.
		return mStringCount[type];
	}

	// The following is a parser that will read in a translation mapping file.
	// Read the mapping file with key->US_ENG and key->LOC_STRING.
	private void readMapping(FileInputStream file) throws Exception {
		String locale, desc;
		DangerParser parser = new DangerParser(file);

		// Each pass reads one five-line record as a label, an = and a value per line, with the key
		// read to end of line and the description as a quoted string; the loop ends when no
		// further label can be read.
		while(parser.eatString() != null) {
			parser.eatAssignmentToken();
			String resourceFile = parser.eatString();
			parser.eatString();
			parser.eatAssignmentToken();
			parser.eatWhiteSpace();
			String key = parser.eatToEndOfLine(false);
			parser.eatString();
			parser.eatAssignmentToken();
			desc = parser.eatQuotedString();
			parser.eatString(); // eat the en_US locale.
			parser.eatAssignmentToken();
			QuotedString usQString = parser.eatFormattedQuotedString();

			locale = parser.eatString();
			parser.eatAssignmentToken();
			QuotedString localQString = parser.eatFormattedQuotedString();

			// Handle special strings.
			if (key.equals("ID_APP_HELP")) {
				// Only the ID_APP_HELP string has its shift escapes rewritten for the locale.
				convertShiftGlyph(localQString, locale);
			}

			// Create a new entry, and index it into the HashMaps.
			TranslationMapEntry entry = new TranslationMapEntry(resourceFile, key,
			                                                    desc, usQString, localQString);
			// Later records with the same US string, key or description plus key replace earlier
			// entries in that table.
			mStringMap.put(ResourceFile.encodeNewlines(usQString.getValue()), entry);
			mKeyMap.put(key, entry);
			// This concatenation must match the lookup in translateStringResource, which uses the
			// conditional in brackets followed by the key.
			mDescKeyMap.put(desc + key, entry);
		}
	}

	private void convertShiftGlyph(QuotedString localQString, String locale) {
		// Check for any shift glyphs that need to be converted.
		String convertedShift;
		// Only the French, Spanish and German locales listed get a replacement; any other locale
		// leaves the string untouched.
		if (locale.equals("fr_FR") || locale.equals("fr_CA")) {
			convertedShift = "\\uf02d";
		} else if (locale.equals("es_ES")) {
			convertedShift = "\\uf02f";
		} else if (locale.equals("de_DE")) {
			convertedShift = "\\uf02e";
		} else {
			return;
		}

		String shift = "\\uf009";
		String localValue = localQString.getValue();
		String newLocalValue = localValue;
		int index;
		// The shift string is the six-character escape text itself, backslash included, so index+6
		// skips exactly that text; each pass replaces the leftmost occurrence until none remain.
		while ((index = newLocalValue.indexOf(shift)) != -1) {
			newLocalValue = newLocalValue.substring(0, index) + convertedShift +
			newLocalValue.substring(index+6,newLocalValue.length());
		}

		// Set the new local value if it is modified.
		if (!newLocalValue.equals(localValue)) {
			// Change to the correct value.
			localQString.editValue(newLocalValue);
		}
	}

	/**
	 * Picks the localized string by precedence: an entry with this description and key whose US
	 * text still matches counts as the same; else an entry with the same US text counts as same
	 * under the same key or as a context change under another; else an entry with only the key
	 * gives the old translation marked EDIT:; else the US text itself marked NEW:. Each case bumps
	 * one counter.
	 */
	public QuotedString translateStringResource(StringResource usRsrc) {
		QuotedString locString;
		TranslationMapEntry transEntry = (TranslationMapEntry)mStringMap.get(ResourceFile.encodeNewlines(usRsrc.getEditString()));
		TranslationMapEntry keyEntry = (TranslationMapEntry)mKeyMap.get(usRsrc.getKey());
		TranslationMapEntry descEntry = (TranslationMapEntry)mDescKeyMap.get(usRsrc.getConditionalInBrackets() + usRsrc.getKey());
		String usString = usRsrc.getString();

		// Prefer an entry matching both description and key.
		if (descEntry != null && descEntry.matchesString(usString)) {
			locString = descEntry.getLocString();
			mStringCount[kCount_Same]++;
		} else if (transEntry != null) {
			if (transEntry.matchesKey(usRsrc.getKey())) {
				locString = transEntry.getLocString();
				mStringCount[kCount_Same]++;
			} else {
				// A good string in the wrong context.
				locString = transEntry.getLocString();
				mStringCount[kCount_EditedKey]++;
				mReportStream.println("String resource: " + usRsrc.getKey());
				mReportStream.println("CONTEXT CHANGE: " + usString);
				mReportStream.println("");
			}
		} else if (keyEntry != null) {
			// The US text changed under this key, so the old translation is kept but flagged, and
			// both the old and new US texts go to the report.
			locString = (keyEntry.getLocString()).addPrefix("EDIT: ");
			mStringCount[kCount_Edited]++;
			mReportStream.println("String resource: " + usRsrc.getKey());
			mReportStream.println("EDITED OLD: " + (keyEntry.getUSString()).getValue());
			mReportStream.println("EDITED NEW: " + usRsrc.getEditString());
			mReportStream.println("");
		} else {
			locString = (usRsrc.getQuotedString()).addPrefix("NEW: ");
			mStringCount[kCount_New]++;
			mReportStream.println("String resource: " + usRsrc.getKey());
			mReportStream.println("NEW: " + usRsrc.getEditString());
			mReportStream.println("");
		}

		// Automatically encode any newlines.
		return ResourceFile.encodeNewlines(locString);
	}

	/**
	 * Same precedence as translateStringResource but with no key-only lookup: desc alone is the
	 * whole description-table key, so it hits only when it equals a stored description-plus-key
	 * text, and such a hit with changed US text gives the EDIT: case.
	 */
	public String translateString(String usString, String key, String desc, String title) {
		String value;
		TranslationMapEntry transEntry = (TranslationMapEntry)mStringMap.get(ResourceFile.encodeNewlines(usString));
		TranslationMapEntry descEntry = (TranslationMapEntry)mDescKeyMap.get(desc);

		// Prefer an entry matching the description.
		if (descEntry != null && descEntry.matchesString(usString)) {
			value = descEntry.getLocString().getValue();
			mStringCount[kCount_Same]++;
		} else {
			if (transEntry != null) {
				if (transEntry.matchesKey(key)) {
					value = transEntry.getLocString().getValue();
					mStringCount[kCount_Same]++;
				} else {
					// A good string in the wrong context.
					value = transEntry.getLocString().getValue();
					mStringCount[kCount_EditedKey]++;
					mReportStream.println(title);
					mReportStream.println("CONTEXT CHANGE: " + usString);
					mReportStream.println("");
				}
			} else if (descEntry != null) {
				value = "EDIT: " + descEntry.getLocString().getValue();
				mStringCount[kCount_Edited]++;
				mReportStream.println(title);
				mReportStream.println("EDITED OLD: " + descEntry.getUSString().getValue());
				mReportStream.println("EDITED NEW: " + usString);
				mReportStream.println("");
			} else {
				value = "NEW: " + usString;
				mStringCount[kCount_New]++;
				mReportStream.println(title);
				mReportStream.println("NEW: " + usString);
				mReportStream.println("");
			}
		}

		// Automatically encode any newlines.
		return ResourceFile.encodeNewlines(value);
	}

	private Hashtable mStringMap = new Hashtable(1997);
	private Hashtable mKeyMap = new Hashtable(1997);
	private Hashtable mDescKeyMap = new Hashtable(1997);
	/**
	 * Outcome counters indexed by the kCount_ constants below.
	 */
	private int[] mStringCount = new int[4];
	private PrintStream mReportStream;

	// Output only attributes.
	private PrintStream mOutputStream;
	private String mFileName;
	private String mLocale;

	// Indices into the string counts.
	public static final int kCount_Same = 0;
	public static final int kCount_EditedKey = 1;
	public static final int kCount_Edited = 2;
	public static final int kCount_New = 3;
}
