/*
 * Loads, queries, edits and writes per-locale glossaries that map English keys to lists of
 * translations. Each Glossary keeps an exact-key table and a lowercase-key table. Each glossary
 * built with a name is put in a static cache by locale, and getGlossary uses that cache. Files
 * hold pairs of lines, 'en_US = "key"' and '<locale> = "translation"', and are written back in the
 * same form. lookupWithOptions resolves a key to one translation and opens a dialog when only the
 * case differs or several translations exist.
 */
package tools.dre;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Glossary
{

/**
 * The constructor has already cached the glossary under name. On failure, the partial glossary is
 * removed only if it is still that cache entry, and the exception is rethrown.
 */
public static Glossary loadFromStream(FileInputStream in, String name) throws Exception
{
	Glossary glossary = new Glossary(name);
	try {
		glossary.load(in);
	} catch (Exception e) {
		if (name != null && s_glossaries.get(name) == glossary)
			s_glossaries.remove(name);
		throw e;
	}
	return glossary;
}


/**
 * Loads the glossary, where a missing file gives an empty one. It then drops keys with no
 * translations and writes the result back to the locale's glossary file.
 */
public static void prune(String path) throws Exception
{
	Glossary glossary = loadGlossary(path);

	if (glossary != null) {
		glossary.prune();
		glossary.output(new RsrcController(null, false));
	}
}


private void prune()
{
	Vector names = new Vector();

	m_hashTable.elements();
	Enumeration e = m_hashTable.keys();
	String instance;

	while (e.hasMoreElements()) {

		instance = (String)e.nextElement();

		Vector v = (Vector)m_hashTable.get(instance);

		// Names are gathered first and removed after the loop, so the table is not changed while
		// its keys are being enumerated.
		if (v.size() == 0) {
			names.addElement(instance);
		}
	}
	
	int size = names.size();

	for (int i=0; i<size; i++) {

		instance = (String)names.elementAt(i);
		m_hashTable.remove(instance);
	}

	System.out.println("REMOVED " + size + " ENTRIES FROM GLOSSARY");
}


/**
 * Returns false only when the exact key already holds this value. Placeholder values still create
 * the key with an empty list, so it is written as untranslated; these are null, KEY_UNTRANSLATED,
 * or values starting "NEW:" or "EDIT:". The lowercase table merges keys that differ only in case,
 * so "OK" and "ok" share one list there.
 */
public boolean addEntry(String key, String value)
{
	Vector v = (Vector)m_hashTable.get(key);

	if (v == null) {
		v = new Vector();
	}
	else if (v.contains(value)) {
		return false;
	}

	if (value != null && !value.equals(KEY_UNTRANSLATED) &&
			!value.startsWith("NEW:") && !value.startsWith("EDIT:")) {
		v.add(value);
	}

	m_hashTable.put(key, v);

 	v = (Vector)m_lowerCaseTable.get(key.toLowerCase());

	if (v == null) {
		v = new Vector();
	}
	else if (v.contains(value)) {
		// The value came in under a key with different case. The exact-key entry was still added,
		// so the result is true.
		return true;
	}

	if (value != null && !value.equals(KEY_UNTRANSLATED) &&
			!value.startsWith("NEW:") && !value.startsWith("EDIT:"))
		v.add(value);

	m_lowerCaseTable.put(key.toLowerCase(), v);

	return true;
}


public String lookupFirst(String key)
{
	Vector v = lookup(key);

	if (v == null || v.size() == 0)
		return null;

	return (String)v.elementAt(0);
}


public Vector lookup(String key)
{
	Vector v = (Vector)m_hashTable.get(key);

	if (v == null || v.size() == 0)
		return null;

	return v;
}


/**
 * key must not be null, because it is lower-cased before the lookup.
 */
public Vector lookupCaseInsensitive(String key)
{
	Vector v = (Vector)m_lowerCaseTable.get(key.toLowerCase());

	if (v == null || v.size() == 0)
		return null;

	return v;
}


/**
 * Returns false when no stream could be created. A BOM is written before the entries.
 */
public boolean output(RsrcController controller)
{
	PrintStream out = ResourceFile.createPrintStreamFromFile(getGlossaryFile(m_locale), controller);

	if (out == null)
		return false;

	ResourceFile.outputBOM(out);

	output(out);

	out.close();

	return true;
}


public void output(PrintStream out)
{
	// Keys with several translations are written first, keys with exactly
	// one translation after them, and untranslated keys last.
	
	Vector onlyOneKeys = new Vector();
	Vector notTranslatedKeys = new Vector();

	m_hashTable.elements();
	Enumeration e = m_hashTable.keys();
	String key;
	Vector v;
	String value;

	while (e.hasMoreElements()) {

		key = (String)e.nextElement();
		v = (Vector)m_hashTable.get(key);

		// c is the number of translations for this key. Within each group, keys follow the
		// Hashtable's enumeration order, which is unspecified.
		int c = v.size();

		if (c > 1) {

			// Each translation repeats the key line, so a key with two translations gives four
			// lines.
			for (int i=0; i<c; i++) {
				value = (String)v.elementAt(i);
				out.println("en_US = \"" + ResourceFile.encodeNewlines(key) + "\"");
				out.println(m_locale + " = \"" + ResourceFile.encodeNewlines(value) + "\"");
        	}
		}
		else if (c == 1) {
			onlyOneKeys.add(key);
		}
		else {
			notTranslatedKeys.add(key);
		}
	}
	
	int c = onlyOneKeys.size();

	for (int i=0; i<c; i++) {

		key = (String)onlyOneKeys.elementAt(i);

		v = (Vector)m_hashTable.get(key);
		value = (String)v.elementAt(0);

		out.println("en_US = \"" + ResourceFile.encodeNewlines(key) + "\"");
		out.println(m_locale + " = \"" + ResourceFile.encodeNewlines(value) + "\"");
	}

	c = notTranslatedKeys.size();

	for (int i=0; i<c; i++) {
    	key = (String)notTranslatedKeys.elementAt(i);

		out.println("en_US = \"" + ResourceFile.encodeNewlines(key) + "\"");
		// addEntry skips this placeholder on reload, so the round trip keeps the key with an empty
		// list.
		out.println(m_locale + " = \"" + KEY_UNTRANSLATED + "\"");
	}
}


/**
 * Passes a null name, so the instance is not cached until load learns its locale.
 */
private Glossary(){this(null);}

/**
 * Caches itself at once and replaces any glossary already cached under the same name.
 */
public Glossary(String name)
{
	m_hashTable = new Hashtable();
	m_lowerCaseTable = new Hashtable();
	m_locale = name;
	glossaryLoaded(this, name);
}


/**
 * Stops when eatString returns null. The first pair sets the locale if none is known, and every
 * later pair must use that same locale or parsing fails.
 */
private void load(FileInputStream in) throws Exception
{
	String instance;
	String token;
	String value;

	DangerParser parser = new DangerParser(in, null);


	parser.parseBOM();


	while (true) {

		token = parser.eatString();
    	instance = token;
	
		if (instance == null)
			break;
	
		if (!instance.equals("en_US")) {
			throw parser.parserException("Expected en_US but got '" + token + "'");
		}

		// =

		parser.eatAssignmentToken();

		// <English key>

		instance = parser.eatQuotedString();

		// <locale Name>

		token = parser.eatString();

		if (m_locale == null)
			m_locale = token;
		else if (!token.equals(m_locale))
			throw parser.parserException("Expected " + m_locale + " but got '" + token + "'");

		// =

		parser.eatAssignmentToken();

		// <translation>

		value = parser.eatQuotedString();

		addEntry(instance, value);
	}

	// Caches again, which matters when the glossary was built without a name and the locale came
	// from the file.
	glossaryLoaded(this, m_locale);
}



private Hashtable m_hashTable;
private Hashtable m_lowerCaseTable;
private String m_locale;

private static final String KEY_UNTRANSLATED = "<not translated>";



private static void glossaryLoaded(Glossary glossary, String name)
{
	if (name != null)
		s_glossaries.put(name, glossary);
}


/**
 * Only a cache miss triggers loading. A load failure is reported through controller and returns
 * null, so controller must not be null when loading can happen.
 */
public static Glossary getGlossary(String locale, RsrcController controller)
{
	Glossary glossary = (Glossary)s_glossaries.get(locale);

	if (glossary == null) {
		try {
			glossary = loadGlossary(locale);
		} catch (Exception e) {
			e.printStackTrace();
			controller.displayError("Failed to load glossary: " + e.getMessage());
		}
	}

	return glossary;
}


/**
 * Returns null when the glossary is unavailable. No context resource is passed, so any dialog
 * shows "<Context unknown>" in the preview.
 */
public static String lookup(String key, String curTranslation, String locale, RsrcController controller)
{
	Glossary gl = getGlossary(locale, controller);

	if (gl == null)
		return null;

	return gl.lookupWithOptions(key, curTranslation, controller, null, null);
}


/**
 * An exact match with one translation returns it directly. With several, curTranslation is kept if
 * it is among them; otherwise the user picks in a dialog. With no exact match, the
 * case-insensitive list goes to WrongCaseDialog, or null is returned when that list is empty too.
 * The preview shows the context before either dialog opens.
 */
public String lookupWithOptions(String key, String curTranslation,
	RsrcController controller, DangerResource findContextRsrc, ResourceFile file)
{
	Vector transVec = lookup(key);

	if (transVec == null) {

		Vector caseTransVec = lookupCaseInsensitive(key);

		if (caseTransVec == null)
			return null;

		WrongCaseDialog dlg = null;

		if (findContextRsrc != null) {
			try {
				Preview.showResource(findContextRsrc, file);
			} catch (Exception e) {
				Preview.showString("<Context unknown>");
			}
		}
		else
			Preview.showString("<Context unknown>");

		dlg = new WrongCaseDialog(controller.getFrame(), key, caseTransVec);
		dlg.setVisible(true);

		return dlg.getTranslation();
	}

	if (transVec.size() == 1)
		return (String)transVec.elementAt(0);

	if (transVec.contains(curTranslation))
		return curTranslation;

	TranslationDialog dlg;

	if (findContextRsrc != null) {
		try {
			Preview.showResource(findContextRsrc, file);
		} catch (Exception e) {
			Preview.showString("<Context unknown>");
		}
	}
	else
		Preview.showString("<Context unknown>");

	dlg = new TranslationDialog(controller.getFrame(), key, transVec);
	dlg.setVisible(true);

	int idx = dlg.getTranslationIndex();

	// A negative index from the dialog gives null.
	return idx >= 0 ? (String)transVec.elementAt(idx) : null;
}


private static Hashtable s_glossaries = new Hashtable();


/**
 * A file that cannot be opened gives a new empty glossary, which its constructor caches. Parse
 * errors propagate, and the stream is closed in finally either way.
 */
public static Glossary loadGlossary(String locale) throws Exception
{
	File inFile = getGlossaryFile(locale);
	FileInputStream in = null;

	try {
		in = new FileInputStream(inFile);
	} catch (IOException e) {
		return new Glossary(locale);
	}

	Glossary glossary;

	try {
		glossary = loadFromStream(in, locale);
	} finally {
		try {
			in.close();
		}catch(IOException e){};
	}

	return glossary;
}


/**
 * The path is <glossary dir>/<locale>/glossary.txt. The locale directory is created with mkdir,
 * one level only, and its result is not checked.
 */
public static File getGlossaryFile(String locale)
{
	String dir = Prefs.getGlossaryDir();
	String path = dir + File.separator + locale;
	String filename = path + File.separator + "glossary.txt";

	(new File(path)).mkdir();

	File file = new File(filename);

	return file;
}

}
