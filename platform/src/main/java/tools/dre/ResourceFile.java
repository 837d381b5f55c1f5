/*
 * Keeps one resource file in memory as an ordered list of resources, a separate list of the
 * strings embedded in them, and three symbol tables. A parser fills these from disk. Add, delete
 * and modify calls keep them in step and set the modified flag. saveAs checks keys and writes the
 * list back out. When the base path lies under a locale directory, loading also builds a second
 * ResourceFile for the matching US English file. The mapping, glossary and translation methods
 * pair this file's strings with that file's, either by position within a type or by key plus
 * conditional. Static helpers open UTF-8 print streams and report failures through the controller.
 */
package tools.dre;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComboBox;

/**
 * Most methods read or change m_resources in list order, and that order is also the order in which
 * outputToStream writes resources. Lookups by type and index count only the resources of that
 * type, in the order they appear.
 */
public class ResourceFile
{
	/**
	 * Builds an empty file with no backing file, so getsaveable stays false until saveAs gives the
	 * file a path.
	 */
	public ResourceFile(RsrcController controller)
	throws Exception
	{
		// An empty base path means computeLocale finds no locale directory, so m_locale stays
		// null.
		this(null, "", controller, true);
	}

	/**
	 * basePath is used as a raw prefix for file names, in import paths and in the US English file
	 * name, so it must end with a separator. The path that loadFromFile builds for the US file
	 * does.
	 */
	public ResourceFile(File file, String basePath, RsrcController controller,
															boolean importSymbols)
	throws Exception
	{
		m_basePath = basePath;
		// computeLocale reads m_basePath, so it must run after the assignment above.
		computeLocale();
		m_controller = controller;

		// Each Vector starts with room for 10 elements and grows by 10 at a time.
		m_resources = new Vector(10,10);
		m_embeddedStrings = new Vector(10,10);

		// m_systemTable is filled from ImportFile resources, m_symbolTable is handed to the parser
		// and tracks StringResources, and m_constantTable collects Constant resources by key and
		// value.
		m_systemTable = new SymbolTable();
		m_symbolTable = new SymbolTable();
		m_constantTable = new SymbolTable();

		// These entries are seeded before any parsing, so references to the built-in button labels
		// and font names resolve while the file is read.
		m_symbolTable.addEntry("okButton", "OK");
		m_symbolTable.addEntry("cancelButton", "Cancel");
		m_symbolTable.addEntry("doneButton", "Done");
		m_symbolTable.addEntry("discardButton", "Discard");
		m_symbolTable.addEntry("backButton", "Back");
		m_symbolTable.addEntry("sysFont", "sysFont");
		m_symbolTable.addEntry("smallSysFont", "smallSysFont");
		m_symbolTable.addEntry("boldSysFont", "boldSysFont");
		m_symbolTable.addEntry("italicSysFont", "italicSysFont");
		m_symbolTable.addEntry("boldItalicSysFont", "boldItalicSysFont");
		m_symbolTable.addEntry("outlineSysFont", "outlineSysFont");
		m_symbolTable.addEntry("boldOutlineSysFont", "boldOutlineSysFont");

		// finishedaddingEntries runs after loading whether or not a file was given, so every entry
		// the parser added is in place before the table is sealed.
		if (file != null) {
			loadFromFile(file, importSymbols);
		}
		m_symbolTable.finishedaddingEntries();
	}

	/**
	 * Fills a fresh file with a starter set: a package, two interface resources, four app strings,
	 * three bitmaps and a default splash screen. Each goes through addResource, so the strings
	 * enter the symbol table and the file becomes modified.
	 */
	public void addNewAppResources()
	{
		     // Package

		DangerResource resource = new Package("<your app package>");
		addResource(resource);

		addResource(new Interface("Resources.java"));
		addResource(new EventInterface("ResourceEvents.java"));

		resource = new StringResource("ID_LOCALE", "en_US");
		addResource(resource);

		resource = new StringResource("ID_APP_NAME", "<your app name>");
		addResource(resource);

		resource = new StringResource("ID_APP_CLASS", "<your app class>");
		addResource(resource);

		resource = new StringResource("ID_APP_FLAGS", "");
		addResource(resource);

		// Each bitmap receives the file's base path together with a "{base}"-prefixed file name.
		// With the no-file constructor that base path is empty.
		resource = new BitmapResource("ID_LARGE_ICON", getBasePath(),
										"{base}ID_LargeIcon.png");
		addResource(resource);

		resource = new BitmapResource("ID_SMALL_ICON", getBasePath(),
										"{base}ID_SmallIcon.png");
		addResource(resource);

		resource = new BitmapResource("ID_SPLASH_SCREEN", getBasePath(),
										"{base}ID_SplashScreen.png");
		addResource(resource);

		// The default splash screen is built against m_symbolTable, which already holds the
		// entries seeded in the constructor.
		resource = SplashScreenResource.createDefault(m_symbolTable);
		addResource(resource);
	}

	/**
	 * The one-argument form always imports system symbols; revert uses it.
	 */
	public boolean loadFromFile(File file)
	throws Exception
	{
		return loadFromFile(file, true);
	}

	/**
	 * Opens the file, parses it, optionally imports system symbols, closes the stream, and then
	 * tries to load the US English counterpart. Parse and import failures are rethrown with the
	 * file name added. A failure loading the US file is not thrown; it is kept in m_usFileError
	 * and shown later by the mapping methods. The method returns true on every path that does not
	 * throw.
	 */
	public boolean loadFromFile(File file, boolean importSymbols)
	throws Exception
	{
		FileInputStream stream = null;

		try {
			// FileNotFoundException is an IOException, so a missing or unreadable file ends up in
			// this message.
			stream = new FileInputStream(file);
		} catch (IOException e) {
			throw new Exception("The file " + file.getName() +
										" could not be opened for reading.");
			}
		// m_file must be set before loadFromStream, which reads its name to choose the file type.
		m_file = file;
		try {
			loadFromStream(stream);
			if (importSymbols) {
				importSystemSymbols();
			}
		} catch (Exception e) {
			String message = e.getMessage();
			// Some exceptions carry no message. The trace is printed to the console so the dialog
			// text still has something to point to.
			if (message == null) {
				e.printStackTrace();
				message = "[See stack trace]";
			}
			// The stream is closed before rethrowing so the file handle is not left open on the
			// error path.
			try {
				stream.close();
			} catch (IOException e1) {
				// nothing to do
			}
			throw new Exception("The file " + file.getName() + " contains an "
													+ "error:\n\n" + message);
			}
		try {
			stream.close();
		} catch (IOException e) {
			// nothing to do
		}
		// getUSEnglishFileName returns null when the file is not under a locale directory or is
		// already the US English one, and then nothing more is loaded.
		String usEnglishFileName = getUSEnglishFileName();
		if (usEnglishFileName != null) {
			file = new File(usEnglishFileName);
			String filePath = file.getAbsolutePath();
			String fileName = file.getName();
			// The two lengths cut the name off the absolute path, leaving the directory with its
			// trailing separator. For example, "/p/locale/en_US/app.rsrc" minus "app.rsrc" gives
			// "/p/locale/en_US/".
			int pathLen = filePath.length();
			int nameLen = fileName.length();
			// A missing or unreadable US file is not an error: m_usFile is left as it was and
			// loading still reports success.
			if (file == null || file.canRead() == false) {
				return true;
			}
			try {
				// The US file's own base path already names the US locale, so its
				// getUSEnglishFileName returns null and this nested load does not recurse further.
				m_usFile = new ResourceFile(file, filePath.substring(0,
						pathLen-nameLen), m_controller, importSymbols);
			} catch (Exception e) {
				// Only this path sets m_usFileError. outputTranslationMapping and
				// applyTranslationMapping display it when m_usFile is null.
				m_usFile = null;
				m_usFileError = "The US English file could not be read: " +
															e.getMessage();
			}
		}
		return true;
	}

	public int getFileType()
	{
		return m_fileType;
	}

	/**
	 * Picks the file type from the extension: ".rsrc" gives FILE_TYPE_RSRC, ".php" gives
	 * FILE_TYPE_PHP, and any other name gives FILE_TYPE_SERVICE. It then parses with the shared
	 * symbol table and keeps whatever text the parser found after the last resource, so
	 * outputToStream can write it back.
	 */
	public void loadFromStream(FileInputStream stream)
	throws Exception
	{
		String fileName = m_file.getName();
		if (fileName.endsWith(".rsrc")) {
			m_fileType = ResourceFile.FILE_TYPE_RSRC;
		} else if (fileName.endsWith(".php")) {
			m_fileType = ResourceFile.FILE_TYPE_PHP;
		} else {
			m_fileType = ResourceFile.FILE_TYPE_SERVICE;
		}

		ResourceFileParser parser = new ResourceFileParser(stream, this,
															m_fileType);
		parser.setSymbolTable(m_symbolTable);
		parser.parse();
		m_trailingText = parser.getTrailingText();
		// Loading is not an edit, so the flag is cleared after parsing has added the resources.
		m_modifiedSinceSave = false;
	}

	/**
	 * For each ImportFile resource, loads symbols from base path plus the import name, with '/'
	 * turned into the platform separator. For example, "sys/ids.txt" on Windows becomes basePath +
	 * "sys\ids.txt". A file that fails to load gives a non-fatal warning, and the loop goes on to
	 * the next import.
	 */
	public void importSystemSymbols()
	throws Exception
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res.getType() != DangerResource.kResType_ImportFile) {
				continue;
			}
			String importFile = ((ImportFile) res).getFileName();
			String path = m_basePath +
				importFile.replace('/', File.separatorChar);

			try {
				m_systemTable.loadFromFile(path);
			} catch (Exception e) {
				m_controller.displayNonFatalError(
						"Warning: could not import symbols from file:\n" +
						importFile);
			}
		}
	}

	/**
	 * Only the resource and embedded-string lists are emptied before reloading from m_file. A file
	 * without a backing file is left untouched.
	 */
	public void revert()
	throws Exception
	{
		if (m_file != null) {
			m_resources.clear();
			m_embeddedStrings.clear();
			loadFromFile(m_file);
		}
	}

	/**
	 * Embedded strings are dropped first by matching their source resource by identity, and then
	 * the resource itself is removed.
	 */
	public void deleteResource(DangerResource res)
	{
		deleteEmbeddedStrings(res);
		deleteStringsSource(res);
		m_resources.remove(res);
		m_modifiedSinceSave = true;
	}

	/**
	 * other must already be in the list. If it is not, indexOf returns -1 and insertElementAt
	 * throws. Unlike addResource, this does not enter a StringResource into the symbol table.
	 */
	public void insertResourceBefore(DangerResource res, DangerResource other)
	{
		int index = m_resources.indexOf(other);
		m_resources.insertElementAt(res, index);
		addedResource(res);
	}

	/**
	 * Swaps the element in place without touching the symbol tables, the embedded strings or the
	 * modified flag. The preserve methods use it to put an old resource back at the same position.
	 */
	public void replaceResource(int index, DangerResource res)
	{
		m_resources.setElementAt(res, index);
	}

	/**
	 * If replaceDescendantWithMatchingID reports true, the window already took the control and
	 * nothing else is done. Otherwise the control is added at the given index.
	 */
	public void preserveControl(WindowResource newWin, ControlResource newControl,
															int index)
	{
		if (newWin.replaceDescendantWithMatchingID(newControl)) {
			return;
		}
		newWin.addControl(newControl, index);
	}

	/**
	 * The symbol table entry is added before the resource is appended, and addedResource then does
	 * the bookkeeping shared by every add path.
	 */
	public void addResource(DangerResource res)
	{
		if (res instanceof StringResource) {
			m_symbolTable.addEntry((StringResource) res);
		}
		m_resources.add(res);
		addedResource(res);
	}

	/**
	 * Same as the appending form, but inserts at index, which must lie between 0 and the list
	 * size.
	 */
	public void addResource(DangerResource res, int index)
	{
		if (res instanceof StringResource) {
			m_symbolTable.addEntry((StringResource) res);
		}
		m_resources.insertElementAt(res, index);
		addedResource(res);
	}

	/**
	 * Sets the modified flag, records Constant resources in m_constantTable under their key and
	 * value, collects the resource's embedded strings, and registers it as a strings source.
	 */
	public void addedResource(DangerResource res)
	{
		m_modifiedSinceSave = true;
		if (res.getType() == DangerResource.kResType_Constant) {
			Constant c = (Constant) res;
			m_constantTable.addEntry(c.getKey(), c.getValue());
		}
		addEmbeddedStrings(res);
		addStringsSource(res);
	}

	/**
	 * Appends a growing number to the original key until no resource uses it. For example, if
	 * "btn" and "btn1" are taken, the key becomes "btn2". The suffix replaces the previous one
	 * rather than piling up. The key must be non-null, because keyInUse calls equals on it.
	 */
	public void assignUniqueKey(DangerResource res)
	{
		String key = res.getKey();
		String key2 = key;
		int id = 1;
		while (keyInUse(key2)) {
			key2 = key + id;
			id++;
		}
		res.setKey(key2);
	}

	/**
	 * Checks resources of every type, and returns true on the first exact, case-sensitive match.
	 */
	public boolean keyInUse(String target)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (target.equals(res.getKey()) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Structural resources such as the package, interfaces, include and import files, Java
	 * resources and source dirs are skipped. The first other resource with a null or empty key
	 * decides the result: a readable type name, or "" for a type with no case below. null means
	 * every key is present. saveAs refuses to save on any non-null result, including "".
	 */
	public String nullKeyType()
	{
		String doNotTag = null;

		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			int type = res.getType();
			if (type == DangerResource.kResType_Package ||
				type == DangerResource.kResType_Interface ||
				type == DangerResource.kResType_EventInterface ||
				type == DangerResource.kResType_IncludeFile ||
				type == DangerResource.kResType_ImportFile ||
				type == DangerResource.kResType_JavaResources ||
				type == DangerResource.kResType_SourceDir) {
				continue;
			}
			String key = res.getKey();
			if (key != null && key.length() != 0) {
				continue;
			}
			switch(type) {
				case DangerResource.kResType_Alert:
					return "alert";
				case DangerResource.kResType_Bitmap:
					return "bitmap";
				case DangerResource.kResType_BitmapArray:
					return "bitmap array";
				case DangerResource.kResType_Data:
					return "data";
				case DangerResource.kResType_Dialog:
					return "dialog";
				case DangerResource.kResType_Int:
					return "int";
				case DangerResource.kResType_Menu:
					return "menu";
				case DangerResource.kResType_RingToneArray:
					return "ring tone array";
				case DangerResource.kResType_Screen:
					return "screen";
				case DangerResource.kResType_Sequence:
					return "sequence";
				case DangerResource.kResType_Sound:
					return "sound";
				case DangerResource.kResType_String:
					return "string";
				case DangerResource.kResType_StringArray:
					return "string array";
				case DangerResource.kResType_TextInputAlert:
					return "text input alert";
				case DangerResource.kResType_Container:
					return "container";
			}
			// Reached only for a keyless resource whose type has no case above.
			return "";
		}
		return doNotTag;
	}

	/**
	 * Compares keys joined with the short conditional, so the same key under different
	 * conditionals is allowed. Types are not separated here. For example, a string and a bitmap
	 * both keyed "ID_X" with the same conditional return "ID_X". A null key joins as "null".
	 */
	public String findDuplicateKey()
	{
		int nResources = m_resources.size();
		Hashtable table = new Hashtable(nResources * 2);
		Object obj = new Object();

		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			int type = res.getType();
			if (type == DangerResource.kResType_Package ||
				type == DangerResource.kResType_Interface ||
				type == DangerResource.kResType_EventInterface ||
				type == DangerResource.kResType_IncludeFile ||
				type == DangerResource.kResType_ImportFile ||
				type == DangerResource.kResType_JavaResources ||
				type == DangerResource.kResType_SourceDir) {
				continue;
			}
			String key = res.getKey();
			String cond = res.getShortConditional();
			String fullKey = key + cond;
			if (table.get(fullKey) != null) {
				return key;
			}
			table.put(fullKey, obj);
		}
		return null;
	}

		     // Check for pair-wise duplicate keys of the same resource
		     // type.  This is what we really want to check for, but
		     // if we allow that kind of duplicate then findDuplicateKey
		     // will catch this rare, special, case with a warning ...

	public String findDuplicateKeySameType()
	{
		int nResources = m_resources.size();
		// The resource type is used directly as an array index, so every type value must be below
		// kResType_NumTypes.
		Hashtable tables[] = new Hashtable[DangerResource.kResType_NumTypes];
		for (int i=0; i<DangerResource.kResType_NumTypes; i++) {
			tables[i] = new Hashtable(nResources);
		}
		Object obj = new Object();

		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			int type = res.getType();
			// Besides the structural types, Constant and Event resources are also skipped here, so
			// duplicates among them do not block a save.
			switch (type) {
				case DangerResource.kResType_Package:
				case DangerResource.kResType_Interface:
				case DangerResource.kResType_EventInterface:
				case DangerResource.kResType_IncludeFile:
				case DangerResource.kResType_ImportFile:
				case DangerResource.kResType_JavaResources:
				case DangerResource.kResType_SourceDir:
				case DangerResource.kResType_Constant:
				case DangerResource.kResType_Event:
					continue;
			}
			String key = res.getKey();
			String cond = res.getShortConditional();
			String fullKey = key + cond;
			if (tables[type].get(fullKey) != null) {
				return key;
			}
			tables[type].put(fullKey, obj);
		}
		return null;
	}

	/**
	 * Brings the embedded-string list in line with the resource's current strings, registers it
	 * again as a strings source, refreshes its symbol entry if it is a string, and marks the file
	 * modified.
	 */
	public void modifiedResource(DangerResource res)
	{
		updateEmbeddedStrings(res);
		addStringsSource(res);
		if (res instanceof StringResource) {
			m_symbolTable.updateEntry((StringResource) res);
		}
		m_modifiedSinceSave = true;
	}

	public void setModified()
	{
		m_modifiedSinceSave = true;
	}

	/**
	 * After this call, every outputToStream writes the UTF-8 byte order mark before the resources.
	 */
	public void addBOM()
	{
		m_includeBOM = true;
	}

	/**
	 * Calls updateJava on each WindowResource, passing the controller stored in this file.
	 */
	public void updateJava(RsrcController controller)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res instanceof WindowResource) {
				((WindowResource) res).updateJava(m_controller);
			}
		}
	}

	/**
	 * When the stream cannot be opened, createPrintStreamFromFile has already shown the error, so
	 * this simply returns.
	 */
	public void exportJava(File file, RsrcController controller)
	{
		PrintStream stream = createPrintStreamFromFile(file, controller);
		if (stream == null) {
			return;
		}
		exportJava(stream);
		stream.close();
	}

	private void exportJava(PrintStream stream)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			// Each resource writes its own Java source, in list order.
			res.exportJava(stream, m_controller);
		}
	}

	/**
	 * "/locale/" is 8 characters when the separator is one character, so start + 8 is the first
	 * character of the locale directory name. For example, in "/proj/locale/fr_FR/" start is 5,
	 * the name begins at 13, the next separator is at 18, and the locale is "fr_FR". If there is
	 * no locale directory, or no separator follows its name, m_locale keeps its earlier value.
	 */
	void computeLocale()
	{
		String dir = getBasePath();
		int start = dir.indexOf(File.separator + "locale" + File.separator);
		if (start == -1) {
			return;
		}
		int end = dir.indexOf(File.separator, start + 8);
		if (end == -1) {
			return;
		}
		m_locale = dir.substring(start + 8, end);
	}

	String getLocale()
	{
		return m_locale;
	}

	/**
	 * Swaps the locale directory name for the US English one, spelled "en-us" for PHP files and
	 * "en_US" otherwise. For example, "/proj/locale/fr_FR/" becomes "/proj/locale/en_US/" followed
	 * by this file's name. It returns null when the path is unchanged, meaning this already is the
	 * US file, and also when there is no locale directory.
	 */
	String getUSEnglishFileName()
	{
		String dir = getBasePath();
		int start = dir.indexOf(File.separator + "locale" + File.separator);
		if (start == -1) {
			return null;
		}
		int end = dir.indexOf(File.separator, start + 8);
		if (end == -1) {
			return null;
		}
		String before = dir.substring(0, start + 8);
		String after = dir.substring(end, dir.length());

		String locale = m_fileType == FILE_TYPE_PHP ? "en-us" : "en_US";
		dir = before + locale + after;
		if (dir.equals(getBasePath())) {
			return null;
		}
		return dir + m_file.getName();
	}

	public int lookupSystemID(String symbol)
	{
		return m_systemTable.lookupInt(symbol);
	}

	/**
	 * All system symbols are added after the bitmap keys, without filtering them by kind.
	 */
	public void addBitmapsToComboBox(JComboBox combo)
	{
		addResourcesToComboBox(combo, DangerResource.kResType_Bitmap);
		addSystemSymbolsToComboBox(combo);
	}

	/**
	 * Sound and sequence keys are listed first, followed by every system symbol.
	 */
	public void addSoundsToComboBox(JComboBox combo)
	{
		addResourcesToComboBox(combo, DangerResource.kResType_Sound);
		addResourcesToComboBox(combo, DangerResource.kResType_Sequence);
		addSystemSymbolsToComboBox(combo);
	}

	public void addResourcesToComboBox(JComboBox combo, int resType)
	{
		int nRes = getNumResources(resType);
		for (int i=0; i<nRes; i++) {
			DangerResource res = getResource(resType, i);
			combo.addItem(res.getKey());
		}
	}

	public void addSystemSymbolsToComboBox(JComboBox combo)
	{
		Enumeration enum1 = m_systemTable.getEntries();
		while (enum1.hasMoreElements()) {
			SymbolString item = (SymbolString) enum1.nextElement();
			combo.addItem(item.getSymbol());
		}
	}

	public void addBitmapsToVector(Vector vector)
	{
		addResourcesToVector(vector, 1);
		addSystemSymbolsToVector(vector);
	}

	public void addResourcesToVector(Vector vector, int resType)
	{
		int nRes = getNumResources(resType);
		for (int i=0; i<nRes; i++) {
			DangerResource res = getResource(resType, i);
			vector.addElement(res.getKey());
		}
	}

	public void addSystemSymbolsToVector(Vector vector)
	{
		Enumeration enum1 = m_systemTable.getEntries();
		while (enum1.hasMoreElements()) {
			SymbolString item = (SymbolString) enum1.nextElement();
			vector.addElement(item.getSymbol());
		}
	}

	public String getBasePath()
	{
		return m_basePath;
	}

	public SymbolTable getConstantTable()
	{
		return m_constantTable;
	}

	/**
	 * True only when there are unsaved edits and a backing file. A file from the no-file
	 * constructor needs saveAs first.
	 */
	public boolean getsaveable()
	{
		return m_modifiedSinceSave && m_file != null;
	}

	public boolean getModifiedSinceSave()
	{
		return m_modifiedSinceSave;
	}

	/**
	 * Embedded strings live in their own list, so their count is its size. Other types are counted
	 * by scanning all resources.
	 */
	public int getNumResources(int resType)
	{
		int num = 0;
		if (resType == DangerResource.kResType_EmbeddedString) {		// embedded strings
			num = m_embeddedStrings.size();
		} else {
			int nResources = m_resources.size();
			for (int i=0; i<nResources; i++) {
				DangerResource res = (DangerResource) m_resources.elementAt(i);
				if (res.getType() != resType) {
					continue;
				}
				num++;
			}
		}
		return num;
	}

	/**
	 * Adds up getRDBSize over the same set of resources that getNumResources counts.
	 */
	public int getNumBytes(int resType)
	{
		int num = 0;
		if (resType == DangerResource.kResType_EmbeddedString) {		// embedded strings
			int nResources = m_embeddedStrings.size();
			for (int i=0; i<nResources; i++) {
				DangerResource res = (DangerResource) m_embeddedStrings.
															elementAt(i);
				num += res.getRDBSize();
			}
		} else {
			int nResources = m_resources.size();
			for (int i=0; i<nResources; i++) {
				DangerResource res = (DangerResource) m_resources.elementAt(i);
				if (res.getType() != resType) {
					continue;
				}
				num += res.getRDBSize();
			}
		}
		return num;
	}

	/**
	 * Pairs by position: it returns the index-th resource of the type in the US file, so it only
	 * matches when both files list that type in the same order. It returns null when no US file is
	 * loaded.
	 */
	public DangerResource getUSEnglishResource(int resType, int index)
	{
		if (m_usFile != null) {
			return m_usFile.getResource(resType, index);
		}
		return null;
	}

	/**
	 * Pairs by key and conditional instead of position. Note that the argument order switches for
	 * the three-argument getResource.
	 */
	public DangerResource getUSEnglishResource(int resType, String key,
																Conditional c)
	{
		if (m_usFile != null) {
			return m_usFile.getResource(key, resType, c);
		}
		return null;
	}

	/**
	 * Returns the first Package resource, or null when there is none.
	 */
	public Package getPackage()
	{
		return (Package) getResource(DangerResource.kResType_Package, 0);
	}

	public Interface getInterface()
	{
		return (Interface) getResource(DangerResource.kResType_Interface, 0);
	}

	public EventInterface getEventInterface()
	{
		return (EventInterface) getResource(DangerResource.kResType_EventInterface, 0);
	}

	/**
	 * The new resource goes through addResource, so the file becomes modified.
	 */
	public Package createPackage()
	{
		Package pkgRes = new Package();
		addResource(pkgRes);
		return pkgRes;
	}

	public Interface createInterface()
	{
		Interface intRes = new Interface();
		addResource(intRes);
		return intRes;
	}

	public EventInterface createEventInterface()
	{
		EventInterface intEventRes = new EventInterface();
		addResource(intEventRes);
		return intEventRes;
	}

		     // Move resDraw in front of resOther, if resOther
		     // currently comes before resDraw.

	public void reorderResources(DangerResource resDraw, DangerResource resOther)
	{
		int indexDraw = -1;
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res == resDraw) {
				if (indexDraw != -1) {
					m_resources.removeElement(res);
					m_resources.insertElementAt(res, indexDraw);
				}
				return;
			} else if (res == resOther) {
				indexDraw = i;
			}
		}
	}

	/**
	 * index counts only resources of resType, in list order. For example, index 1 of the string
	 * type is the second string, wherever it sits. The result is null when the index passes the
	 * last resource of that type.
	 */
	public DangerResource getResource(int resType, int index)
	{
		if (resType == DangerResource.kResType_EmbeddedString) {		// embedded strings
			if (index >= m_embeddedStrings.size()) {
				return null;
			}
			return (DangerResource) m_embeddedStrings.elementAt(index);
		}
		int nResources = m_resources.size();
		int j = 0;
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res.getType() != resType) {
				continue;
			}
			if (index == j) {
				return res;
			}
			j++;
		}
		return null;
	}

	/**
	 * Returns the first resource of any type with this key. key must be non-null.
	 */
	public DangerResource getResource(String key)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (key.equals(res.getKey()) == true) {
				return res;
			}
		}
		return null;
	}

	public DangerResource getResource(String key, int resType)
	{
		return getResource(key, resType, false, null);
	}

	public DangerResource getResource(String key, int resType, Conditional c)
	{
		return getResource(key, resType, true, c);
	}

	/**
	 * When checkCond is false, c is ignored and the first resource matching both key and type is
	 * returned.
	 */
	public DangerResource getResource(String key, int resType, boolean checkCond,
															Conditional c)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (key.equals(res.getKey()) == false ||
							res.getType() != resType) {
				continue;
			}
			if (checkCond && res.hasConditional(c) == false) {
				continue;
			}
			return res;
		}
		return null;
	}

	/**
	 * Resumes a search after currentRes. It walks type numbers from currentRes's type up to the
	 * loop's fixed bound. Within the starting type it skips every resource up to and including
	 * currentRes, and then searches the rest. The first match under the chosen search mode is
	 * returned as a type and index. For a case-insensitive search the target is lowercased once,
	 * and the resources receive doCase to compare the same way.
	 */
	public ResourceSpecifier findResource(DangerResource currentRes, String target,
								int fieldIndex, int searchType, boolean doCase)
	{
		if (doCase == false) {
			target = target.toLowerCase();
		}
		int startType = 0;
		if (currentRes != null) {
			startType = currentRes.getType();
		}
		for (int resType=startType; resType<17; resType++) {
			int nResources = getNumResources(resType);
			ResourceSpecifier res = null;
			for (int i=0; i<nResources; i++) {
				DangerResource res2 = getResource(resType, i);
				if (resType == startType && currentRes != null) {
					if (currentRes == res2) {
						// Clearing currentRes ends the skipping, so the resources after it in the
						// same type are searched.
						currentRes = null;
					}
					continue;
				}
				switch (searchType) {
				case FindDialog.MATCH_TYPE_ALL:		// any text
					if (res2.containsString(target, doCase)) {
						res = new ResourceSpecifier(resType, i);
					}
					break;
				case FindDialog.MATCH_TYPE_TEXT:		// exact text
					if (res2.matchesText(target, doCase)) {
						res = new ResourceSpecifier(resType, i);
					}
					break;
				case FindDialog.MATCH_TYPE_KEYS:		// key
					if (res2.matchesKey(target, doCase)) {
						res = new ResourceSpecifier(resType, i);
					}
					break;
				}
				if (res != null) {
					return res;
				}
			}
		}
		return null;
	}

	public void outputTranslationMapping(PrintStream stream)
	{
		outputTranslationMapping(stream, true);
	}

	/**
	 * Writes one mapping item per translatable string, pairing this file's text with the US text.
	 * Embedded strings and menus are paired by position, and strings and string arrays by key and
	 * conditional. The first missing or mismatched counterpart shows an error and stops, so items
	 * already written stay in the stream.
	 */
	public void outputTranslationMapping(PrintStream stream, boolean removeHeaders)
	{
		if (m_usFile == null) {
			m_controller.displayError(m_usFileError);
			return;
		}

		TranslationMap map = new TranslationMap();
		map.setOutputParams(stream, m_file.getName(), m_locale);

		int nResources = m_embeddedStrings.size();
		for (int i=0; i<nResources; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			// Embedded strings marked as not to be auto-translated are left out of the mapping.
			if (embeddedStr.getDontAutoTranslate()) {
				continue;
			}

			EmbeddedString usEmbeddedStr = (EmbeddedString)
								getUSEnglishResource(DangerResource.kResType_EmbeddedString, i);
			if (usEmbeddedStr == null) {
				m_controller.displayError("ERROR - No matching US English "
							+ "embedded string in: " + embeddedStr.getFromKey());
				return;
			}
			map.outputMappingItem(embeddedStr, usEmbeddedStr);
		}

		int nStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<nStrings; i++) {
			StringResource str = (StringResource)
												getResource(DangerResource.kResType_String, i);

			StringResource usStr = (StringResource)
								getUSEnglishResource(DangerResource.kResType_String,
									str.getKey(), str.getConditional());
			if (usStr == null) {
				// A PHP string with no US counterpart is skipped instead of ending the mapping.
				if (str instanceof PHPStringResource) {
					continue;
				}
				m_controller.displayError("ERROR - No matching US English "
									+ "string resource for: " + str.getKey());
				return;
			}

			map.outputMappingItem(str, usStr, removeHeaders);
		}

		int nStringArrays = getNumResources(DangerResource.kResType_StringArray);
		for (int i=0; i<nStringArrays; i++) {
			StringArrayResource strArry = (StringArrayResource)
									getResource(DangerResource.kResType_StringArray, i);
			StringArrayResource usStrArray = (StringArrayResource)
									getUSEnglishResource(DangerResource.kResType_StringArray,
											strArry.getKey(), strArry.getConditional());
			if (usStrArray == null) {
				m_controller.displayError("ERROR - No matching US English "
									+ "string array resource for: " + strArry.getKey());
				return;
			}

			int n = strArry.getNumStrings();
			// Array elements are paired by index, so both arrays must hold the same number of
			// strings.
			if (usStrArray.getNumStrings() != n) {
				m_controller.displayError("ERROR - US English resource has "
							+ "different number of strings for: " + strArry.getKey());
				return;
			}
			map.outputStringArrayItems(strArry, usStrArray);
		}

		int nMenus = getNumResources(DangerResource.kResType_Menu);
		for (int i=0; i<nMenus; i++) {
			MenuResource menu = (MenuResource)
									getResource(DangerResource.kResType_Menu, i);

			MenuResource usMenu = (MenuResource)
									getUSEnglishResource(DangerResource.kResType_Menu, i);
			if (usMenu == null) {
				m_controller.displayError("ERROR - No matching US English "
									+ "menu resource for: " + menu.getKey());
				return;
			}

			int nItems = menu.getNumItems();
			// Shortcuts are paired item by item, so the two menus must have the same item count.
			if (usMenu.getNumItems() != nItems) {
				m_controller.displayError("ERROR - US English menu resource "
							+ "does not match for: " + menu.getKey());
				return;
			}
			map.outputMenuItemShortcuts(menu, usMenu);
		}
	}

	/**
	 * Adds every source string from embedded strings, string resources and each string-array
	 * element with "<not translated>" as its translation. Unlike addToGlossary, this needs no US
	 * file and does not skip strings marked as not to be auto-translated.
	 */
	public int createGlossary(Glossary glossary)
	{
		int newStrings = 0;

		int nEmbeddedStr = m_embeddedStrings.size();
		for (int i=0; i<nEmbeddedStr; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			// Every source string goes in with "<not translated>". Only entries addEntry reports
			// as added are counted.
			if (glossary.addEntry(embeddedStr.getEditString(), "<not translated>")) {
				newStrings++;
			}
		}
		int nStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<nStrings; i++) {
			StringResource str = (StringResource)
												getResource(DangerResource.kResType_String, i);
			if (glossary.addEntry(str.getEditString(), "<not translated>")) {
				newStrings++;
			}
		}
		int nStringArrays = getNumResources(DangerResource.kResType_StringArray);
		for (int i=0; i<nStringArrays; i++) {
			StringArrayResource strArry = (StringArrayResource)
								getResource(DangerResource.kResType_StringArray, i);
			int n = strArry.getNumStrings();
			for (int j=0; j<n; j++) {
				if (glossary.addEntry(strArry.getEditString(j), "<not translated>")) {
					newStrings++;
				}
			}
		}
		return newStrings;
	}

	/**
	 * Uses the US text as the glossary source and this file's text as its translation, pairing as
	 * outputTranslationMapping does. On the first missing or mismatched US counterpart it shows an
	 * error and returns the count reached so far.
	 */
	public int addToGlossary(Glossary glossary)
	{
		int newStrings = 0;

		int nResources = m_embeddedStrings.size();
		for (int i=0; i<nResources; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			if (embeddedStr.getDontAutoTranslate()) {
				continue;
			}

			EmbeddedString usEmbeddedStr = (EmbeddedString)
								getUSEnglishResource(DangerResource.kResType_EmbeddedString, i);
			if (usEmbeddedStr == null) {
				m_controller.displayError("ERROR - No matching US English "
							+ "embedded string in: " + embeddedStr.getFromKey());
				return newStrings;
			}
			if (glossary.addEntry(usEmbeddedStr.getEditString(),
									embeddedStr.getEditString())) {
				newStrings++;
			}
		}

		int nStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<nStrings; i++) {
			StringResource str = (StringResource)
												getResource(DangerResource.kResType_String, i);
			StringResource usStr = (StringResource)
								getUSEnglishResource(DangerResource.kResType_String,
									str.getKey(), str.getConditional());
			if (usStr == null) {
				m_controller.displayError("ERROR - No matching US English "
									+ "string resource for: " + str.getKey());
				return newStrings;
			}
			if (glossary.addEntry(usStr.getEditString(), str.getEditString())) {
				newStrings++;
			}
		}
		int nStringArrays = getNumResources(DangerResource.kResType_StringArray);
		for (int i=0; i<nStringArrays; i++) {
			StringArrayResource strArry = (StringArrayResource)
									getResource(DangerResource.kResType_StringArray, i);
			StringArrayResource usStrArray = (StringArrayResource)
									getUSEnglishResource(DangerResource.kResType_StringArray,
											strArry.getKey(), strArry.getConditional());
			if (usStrArray == null) {
				m_controller.displayError("ERROR - No matching US English "
									+ "string array resource for: " + strArry.getKey());
				return newStrings;
			}

			int n = strArry.getNumStrings();
			if (usStrArray.getNumStrings() != n) {
				m_controller.displayError("ERROR - US English resource has "
							+ "different number of strings for: " + strArry.getKey());
				return newStrings;
			}
			for (int j=0; j<n; j++) {
				if (glossary.addEntry(usStrArray.getEditString(j),
										strArry.getEditString(j))) {
					newStrings++;
				}
			}
		}
		return newStrings;
	}

	/**
	 * Keeps the formatted value as it is and escapes only the plain value.
	 */
	public static QuotedString encodeNewlines(QuotedString str)
	{
		return new QuotedString(str.getFormattedValue(),
						encodeNewlines(str.getValue()));
	}

	/**
	 * Escapes newline, carriage return and double quote. A backslash is copied unchanged, and if a
	 * quote follows it the pair is copied as is, so quotes already escaped are not escaped twice.
	 * For example, the characters a"b\"c become a\"b\"c. Other backslash pairs pass through
	 * untouched.
	 */
	public static String encodeNewlines(String str)
	{
		String newStr = "";

		int len = str.length();
		for (int i=0; i<len; i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\n':
				newStr += "\\n";
				break;
			case '\r':
				newStr += "\\r";
				break;
			case '"':
				newStr += "\\\"";
				break;
			case '\\':
				newStr += c;
				if (i+1 < len) {
					char c2 = str.charAt(i+1);
					if (c2 == '"') {
						i++;
						newStr += c2;
					}
				}
				break;
			default:
				newStr += c;
				break;
			}
		}
		return newStr;
	}

	/**
	 * Only line feeds are escaped. Quotes, backslashes and carriage returns are copied unchanged.
	 */
	public static String encodeNewlinesOnly(String str)
	{
		String newStr = "";

		int len = str.length();
		for (int i=0; i<len; i++) {
			char c = str.charAt(i);
			switch (c) {
			case '\n':
				newStr += "\\n";
				break;
			default:
				newStr += c;
				break;
			}
		}
		return newStr;
	}

	/**
	 * Translates the US file with the mapping and writes the result beside this file. The
	 * extension is cut at the last dot of the absolute path and ".new.php" or ".new.rsrc" is
	 * appended. The report goes to the full path plus ".rpt". For example,
	 * "/p/locale/fr_FR/app.rsrc" gives "/p/locale/fr_FR/app.new.rsrc" and "app.rsrc.rpt". It
	 * returns true only if no exception was thrown.
	 */
	public boolean applyTranslationMapping(FileInputStream mappingStream,
															boolean keepFiles)
	{
		if (m_usFile == null) {
			m_controller.displayError(m_usFileError);
			return false;
		}

		String filePath = m_file.getAbsolutePath();
		String fileName = null;
		int pos = filePath.lastIndexOf('.');
		if (pos >= 0) {
			fileName = filePath.substring(0, pos);
		} else {
			fileName = filePath;
		}
		if (m_fileType == FILE_TYPE_PHP) {
			fileName += ".new.php";
		} else {
			fileName += ".new.rsrc";
		}

		String outputFileName = filePath + ".rpt";
		// A null controller means a failure here returns false without showing any message.
		File outputFile = createFile(fileName, null);
		if (outputFile == null) {
			return false;
		}

		PrintStream outStream = createPrintStreamFromFileName(outputFileName,
															m_controller);
		if (outStream == null) {
			return false;
		}

		boolean success = false;
		try {
			applyTranslationMapping(outputFile, mappingStream, outStream, keepFiles);
			success = true;
		} catch (Exception e) {
			m_controller.displayError("The translation mapping could not " +
										"be applied: " + e.getMessage());
		}
		// The report stream is closed whether or not the mapping succeeded.
		outStream.close();
		return success;
	}

	private void applyTranslationMapping(File outputFile, FileInputStream mappingStream,
							PrintStream outStream, boolean keepFiles)
	throws Exception
	{
		// The US file is translated in memory with this file as the source of preserved resources,
		// then written to outputFile without taking that path as its own. When keepFiles is true
		// it is reloaded from its own file afterwards, dropping the translated state.
		m_usFile.translate(mappingStream, outStream, this, m_locale);
		m_usFile.saveAs(outputFile, false);
		if (keepFiles == true) {
			m_usFile.revert();
		}
	}

	/**
	 * The report goes to the file path without its extension plus ".glossary.rpt", starting with a
	 * byte order mark. The result is -1 if the report cannot be opened or translation throws.
	 * Otherwise it is the number of strings changed.
	 */
	public int translateUsingGlossary(Glossary glossary,
										boolean onlyNewOrEdited)
	{
		int numTranslated = -1;
		String filePath = m_file.getAbsolutePath();
		int pos = filePath.lastIndexOf('.');
		String fileName = null;
		fileName = filePath.substring(0, pos);

		PrintStream outStream = createPrintStreamFromFileName(fileName +
									".glossary.rpt", m_controller);
		if (outStream == null) {
			return numTranslated;
		}
		outputBOM(outStream);

		try {
			numTranslated = translate(glossary, outStream, onlyNewOrEdited);
		} catch (Exception e) {
			m_controller.displayError("The glossary could not " +
										"be applied: " + e.getMessage());
		}
		if (outStream != null) {
			outStream.close();
		}
		return numTranslated;
	}

	/**
	 * Runs three passes, over embedded strings, string resources and string arrays, each paired
	 * with the US file by position. When onlyNewOrEdited is set, only entries whose text begins
	 * "NEW:" or "EDIT:" are looked up again. A result counts only if it differs from the current
	 * text and does not begin "NEW:", the marker translateString returns for a miss. Each change
	 * writes two report lines.
	 */
	public int translate(Glossary glossary, PrintStream report, boolean onlyNewOrEdited)
	throws Exception
	{
		int numTranslated = 0;
		int numStrings = m_embeddedStrings.size();
		for (int i=0; i<numStrings; i++) {
			EmbeddedString usStr = (EmbeddedString) getUSEnglishResource
										(5, i);
			// With no US counterpart at this position, the embedded string is left unchanged.
			if (usStr == null) {
				continue;
			}
			EmbeddedString str = (EmbeddedString) m_embeddedStrings.elementAt(i);
			String edit = str.getEditString();
			if (onlyNewOrEdited == false ||
					edit.startsWith("NEW:") || edit.startsWith("EDIT:")) {
				String us = usStr.getEditString();
				String translated = translateString(us, edit, glossary,
													str.getFromResource());
				if (translated.equals(edit) == false &&
							translated.startsWith("NEW:") == false) {
					numTranslated++;
					str.setString(translated);
					report.println("Translated: \"" + us + "\"");
					report.println("To: \"" + translated + "\"");
				}
			}
		}
		numStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<numStrings; i++) {
			StringResource usStr = (StringResource)
								getUSEnglishResource(DangerResource.kResType_String, i);
			if (usStr == null) {
				continue;
			}
			StringResource str = (StringResource)
												getResource(DangerResource.kResType_String, i);
			String edit = str.getEditString();
			if (edit == null) {
				continue;
			}
			if (onlyNewOrEdited == false ||
					edit.startsWith("NEW:") || edit.startsWith("EDIT:")) {
				String us = usStr.getEditString();
				String key = str.getKey();
				// Some keys are not translated. ID_LOCALE is set to this file's locale without
				// being counted. The app class, flags and chooser category keys, "-1015", and font
				// keys are left as they are.
				if (key.startsWith("ID_")) {
					if (key.equals("ID_LOCALE")) {
						str.setString(getLocale());
						continue;
					} else if (key.equals("ID_APP_CLASS") ||
							   key.equals("ID_APP_FLAGS") ||
								key.equals("ID_CHOOSER_CATEGORY")) {
						continue;
					}
				} else if (key.equals("-1015") ||
							key.endsWith("_Font") ||
							key.endsWith("_FontFamily")) {
					continue;
				}
				String translated = translateString(us, edit, glossary, null);
				if (translated.equals(edit) == false &&
							translated.startsWith("NEW:") == false) {
					numTranslated++;
					str.setString(translated);
					report.println("Translated: \"" + us + "\"");
					report.println("To: \"" + translated + "\"");
				}
			}
		}
		numStrings = getNumResources(DangerResource.kResType_StringArray);
		for (int i=0; i<numStrings; i++) {
			StringArrayResource usStr = (StringArrayResource)
								getUSEnglishResource(DangerResource.kResType_StringArray, i);
			StringArrayResource str = (StringArrayResource)
								getResource(DangerResource.kResType_StringArray, i);
			// Without a US array at this position, none of the array's elements are touched.
			if (usStr == null) {
				continue;
			}
			int nStrings = str.getNumStrings();
			for (int j=0; j<nStrings; j++) {
				String us = usStr.getEditString(j);
				if (us == null) {
					continue;
				}
				String edit = str.getEditString(j);
				if (onlyNewOrEdited == false ||
						edit.startsWith("NEW:") || edit.startsWith("EDIT:")) {
					String translated = translateString(us, edit, glossary, null);
					if (translated.equals(edit) == false &&
								translated.startsWith("NEW:") == false) {
						numTranslated++;
						str.setString(translated, j);
						report.println("Translated: \"" + us + "\"");
						report.println("To: \"" + translated + "\"");
					}
				}
			}
		}
		// The modified flag is set only when something changed, so a pass with no results leaves
		// the file's saved state alone.
		if (numTranslated > 0) {
			setModified();
		}
		report.println("");
		report.println("Translated: " + numTranslated + " strings.");
		return numTranslated;
	}

	/**
	 * For each position i below this file's string count, takes the old file's i-th string. If no
	 * string with that key exists here, it is inserted into this file's resource list at position
	 * i. The count is fixed before the loop, so inserted strings do not extend it.
	 */
	private void preserveUnmatchedResources(ResourceFile oldRsrcFile)
	{
		int numStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<numStrings; i++) {
			StringResource str = (StringResource)
								oldRsrcFile.getResource(DangerResource.kResType_String, i);
			if (str != null) {
				if (getResource(str.getKey(), DangerResource.kResType_String) == null) {
					addResource(str, i);
				}
			}
		}
	}

	/**
	 * After translation, resources that the old file flags as not to be auto-translated replace
	 * their newly translated versions, keeping this file's lead-in text. Constants and ints are
	 * matched by key and conditional. Data, sequences, bitmaps and sounds are matched by key only.
	 * Windows are handed to preserveDontAutoTranslateResource. PHP files take a separate path that
	 * only copies lead-in text.
	 */
	public void preserveDontAutoTranslateResources(ResourceFile oldRsrcFile)
	{
		if (m_fileType == FILE_TYPE_PHP) {
			preservePHPLeadInText(oldRsrcFile);
			return;
		}
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			DangerResource oldRes;
			WindowResource wRes;
			switch (res.getType()) {
				default:
					break;
				case DangerResource.kResType_Constant:
				case DangerResource.kResType_Int:
					oldRes = oldRsrcFile.getResource(res.getKey(),
												res.getType(), res.getConditional());
					if (oldRes != null && oldRes.getDontAutoTranslate() == true) {
						oldRes.setLeadInText(res.getLeadInText());
						replaceResource(i, oldRes);
					}
					break;
				case DangerResource.kResType_Data:
				case DangerResource.kResType_Sequence:
				case DangerResource.kResType_Bitmap:
				case DangerResource.kResType_Sound:
					oldRes = oldRsrcFile.getResource(res.getKey(), res.getType());
					if (oldRes != null && oldRes.getDontAutoTranslate() == true) {
						oldRes.setLeadInText(res.getLeadInText());
						replaceResource(i, oldRes);
					}
					break;
				case DangerResource.kResType_Dialog:
					wRes = (WindowResource) res;
					oldRes = oldRsrcFile.getResource(res.getKey(), DangerResource.kResType_Dialog);
					preserveDontAutoTranslateResource((DialogResource) oldRes, i,
														wRes);
					break;
				case DangerResource.kResType_Screen:
					wRes = (WindowResource) res;
					oldRes = oldRsrcFile.getResource(res.getKey(), DangerResource.kResType_Screen);
					preserveDontAutoTranslateResource((ScreenResource) oldRes, i,
														wRes);
					break;
				case DangerResource.kResType_SplashScreen:
					wRes = (WindowResource) res;
					oldRes = oldRsrcFile.getResource(res.getKey(),
												DangerResource.kResType_SplashScreen);
					preserveDontAutoTranslateResource((SplashScreenResource) oldRes, i,
														wRes);
					break;
				case DangerResource.kResType_Container:
					wRes = (WindowResource) res;
					oldRes = oldRsrcFile.getResource(res.getKey(), DangerResource.kResType_Container);
					preserveDontAutoTranslateResource((ContainerTopLevelResource) oldRes, i,
														wRes);
				}
			}
	}

	/**
	 * Strings of the old PHP file must be PHPStringResource objects, or the cast fails. The old
	 * lead-in text is copied only where the old resource asks for it to be kept.
	 */
	private void preservePHPLeadInText(ResourceFile oldRsrcFile)
	{
		int nResources = m_resources.size();
		for (int i=0; i<nResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res.getType() != DangerResource.kResType_String) {
				continue;
			}
			PHPStringResource oldRes = (PHPStringResource) oldRsrcFile.getResource(res.getKey(),
															DangerResource.kResType_String);
			if (oldRes != null && oldRes.getPreserveLeadIn() == true) {
				res.setLeadInText(oldRes.getLeadInText());
			}
		}
	}

	/**
	 * A flagged old window replaces the new one entirely at index. Otherwise each flagged control
	 * of the old window is placed into the new window at its old position through preserveControl.
	 */
	private void preserveDontAutoTranslateResource(WindowResource oldRes, int index,
															WindowResource wRes)
	{
		if (oldRes == null) {
			return;
		}
		if (oldRes.getFlagIsSet("dontAutoTranslate") == true) {
			oldRes.setLeadInText(wRes.getLeadInText());
			replaceResource(index, oldRes);
			return;
		}
		int n = oldRes.getNumControls();
		for (int j=0; j<n; j++) {
			ControlResource control = oldRes.getControl(j);
			if (control.getFlagIsSet("dontAutoTranslate") == true) {
				preserveControl(wRes, control, j);
			}
		}
	}

	/**
	 * Called on the US file with the localized file as oldRsrcFile. It translates menu shortcuts,
	 * embedded strings, string resources and string-array elements through the map, and writes a
	 * summary. It then restores the old file's protected resources, which must come last so they
	 * override the new translations.
	 */
	public void translate(FileInputStream mappingStream,
			PrintStream outStream, ResourceFile oldRsrcFile, String locale)
	throws Exception
	{
		TranslationMap map = null;

		try {
			map = TranslationMap.getMap(mappingStream);
		} catch (Exception e) {
			throw new Exception("\nCould not load .tmap file: " +
															e.getMessage());
		}
		map.setReportStream(outStream);

		int numMenus = getNumResources(DangerResource.kResType_Menu);
		for (int i=0; i<numMenus; i++) {
			MenuResource menu = (MenuResource) getResource(DangerResource.kResType_Menu, i);
			String menuKey = menu.getKey();
			int nItems = menu.getNumItems();
			for (int j=0; j<nItems; j++) {
				MenuItemResource menuItem = menu.getItem(j);
				String shortcut = menuItem.getShortcut();
				// Only three-character shortcuts are looked up, and a result replaces the shortcut
				// only when it begins with a single quote.
				if (shortcut == null || shortcut.length() != 3) {
					continue;
				}
				// Lookups use the conditional description joined to the key, so conditional
				// variants of one resource are told apart. Embedded strings and array elements do
				// the same below.
				String condMenuKey = menuItem.getConditionalDesc() + menuKey;
				String key = map.translateString(shortcut, menuKey, condMenuKey,
													"Menu Item Shortcut " + menuKey +
													" - " + condMenuKey);
				if (key.charAt(0) == '\'') {
					menuItem.setShortcut(key);
				}
			}
		}

		int nResources = m_embeddedStrings.size();
		for (int i=0; i<nResources; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			String fromKey = embeddedStr.getFromKey();
			String result = map.translateString(embeddedStr.getEditString(),
													fromKey, embeddedStr.getConditionalDesc() +
													fromKey, "Embedded String #" + (i+1));
			embeddedStr.setString(result);
		}

		int nStrings = getNumResources(DangerResource.kResType_String);
		for (int i=0; i<nStrings; i++) {
			StringResource str = (StringResource)
											getResource(DangerResource.kResType_String, i);
			if (str.getEditString() == null) {
				continue;
			}
			String key = str.getKey();
			// These keys follow the same skip rules as the glossary translate, except that
			// ID_LOCALE takes the locale argument.
			if (key.startsWith("ID_")) {
				if (key.equals("ID_LOCALE")) {
					str.setString(locale);
					continue;
				} else if (key.equals("ID_APP_CLASS") ||
						   key.equals("ID_APP_FLAGS") ||
							key.equals("ID_CHOOSER_CATEGORY")) {
					continue;
				}
			} else if (key.equals("-1015") ||
						key.endsWith("_Font") ||
						key.endsWith("_FontFamily")) {
				continue;
			}
			QuotedString str2 = map.translateStringResource(str);

				// format single-line version ...

			if (str2.getFormattedValue().indexOf('\n') == -1) {
				str.setString(str2.getValue());
			} else {
				str.setString(str2);
			}
		}
		int numStringArrays = getNumResources(DangerResource.kResType_StringArray);
		for (int i=0; i<numStringArrays; i++) {
			StringArrayResource strArray =
				(StringArrayResource) getResource(DangerResource.kResType_StringArray, i);
			String key = strArray.getKey();
			int nStrs = strArray.getNumStrings();
			for (int j=0; j<nStrs; j++) {
				String result = map.translateString(strArray.getEditString(j),
											strArray.getKey(), strArray.
											getConditionalDesc(j) + key,
										    "String Array " + key + " #" + (j+1));
				strArray.setString(result, j);
			}
		}
		outStream.println("SUMMARY:");
		outStream.println("");
		outStream.println("Total Strings: " + map.getNumStrings());
		outStream.println("");
		outStream.println("Unmodified Strings: " + map.getNumStrings(TranslationMap.kCount_Same));
		outStream.println("Strings w/ different keys: " + map.getNumStrings(TranslationMap.kCount_EditedKey));
		outStream.println("Edited Strings: " + map.getNumStrings(TranslationMap.kCount_Edited));
		outStream.println("New Strings: " + map.getNumStrings(TranslationMap.kCount_New));
		preserveDontAutoTranslateResources(oldRsrcFile);
		// Unmatched strings are carried over only for PHP files, and only after the protected
		// resources are in place.
		if (oldRsrcFile.m_fileType == FILE_TYPE_PHP) {
			preserveUnmatchedResources(oldRsrcFile);
		}
	}

	public String translateString(String us, String edit)
	{
		return Glossary.lookup(us, edit, m_locale, m_controller);
	}

	/**
	 * Returns "NEW: " plus the US text when the glossary has no answer. For example, "Save"
	 * becomes "NEW: Save", and callers detect the miss by that prefix.
	 */
	private String translateString(String us, String edit, Glossary glossary,
														DangerResource obj)
	{
		String translated = glossary.lookupWithOptions(us, edit, m_controller, obj, this);
		if (translated == null) {
			translated = "NEW: " + us;
		}
		return translated;
	}

	public void outputToConsole()
	{
		outputToStream(System.out);
	}

	/**
	 * Writes the UTF-8 byte order mark (EF BB BF) as raw bytes, bypassing the stream's character
	 * encoding.
	 */
	public static void outputBOM(PrintStream stream)
	{
		byte[] bytes = new byte[3];

		bytes[0] = (byte) 0xEF;
		bytes[1] = (byte) 0xBB;
		bytes[2] = (byte) 0xBF;

		stream.write(bytes, 0, 3);
	}

	/**
	 * For PHP files the "<?php" header is written before the byte order mark. Conditional
	 * resources are skipped here. With trailing text, PHP files also get a final newline. Without
	 * trailing text, every type except service files ends with a newline.
	 */
	public void outputToStream(PrintStream stream)
	{
		if (m_fileType == FILE_TYPE_PHP) {
			outputPHPHeader(stream);
		}
		if (m_includeBOM) {
			outputBOM(stream);
		}

		int numResources = m_resources.size();
		for (int i=0; i<numResources; i++) {
			DangerResource res = (DangerResource) m_resources.elementAt(i);
			if (res.isConditionalResource() == true) {
				continue;
			}
			res.outputToStream(stream);
		}
		if (m_trailingText != null && m_trailingText.length() > 0) {
			stream.print(m_trailingText);
			if (m_fileType == FILE_TYPE_PHP) {
				stream.print("\n");
			}
		} else if (m_fileType != FILE_TYPE_SERVICE) {
			stream.print("\n");
		}
	}

	private void outputPHPHeader(PrintStream stream)
	{
		stream.print("<?php");
	}

	public void save()
	throws Exception
	{
		if (m_file != null) {
			saveAs(m_file);
		}
	}

	public void saveAs(File file)
	throws Exception
	{
		saveAs(file, true);
	}

	/**
	 * Checks run in order: a missing key is an error, a duplicate key within one type is an error,
	 * and a duplicate key across types only shows a warning before saving goes on. Then the file
	 * is written as UTF-8. updatePath false writes a copy without making it this object's file.
	 * The modified flag is cleared either way.
	 */
	public void saveAs(File file, boolean updatePath)
	throws Exception
	{
		String key = nullKeyType();
		if (key != null) {
			throw new Exception("At least one " + key + " resource in this"
							+ " file has no key.\n\nPlease fix this problem"
							+ " before saving.");
		}

			// Check for pair-wise duplicate keys of the same resource
			// type.  This is what we really want to check for, but
			// if we allow that kind of duplicate then findDuplicateKey
			// will catch this rare, special, case with a warning ...

		key = findDuplicateKeySameType();
		if (key != null) {
			throw new Exception("This file has more than one resource with "
							+ "the same key:\n\n        " + key
							+ "\n\nPlease fix this problem before saving.");
		}
		// Same-type duplicates were already rejected above, so any hit here is across types.
		key = findDuplicateKey();
		if (key != null) {
			m_controller.displayError("This file has more than one resource with "
							+ "the same key:\n\n        " + key
							+ "\n\nThis is legal, since they are different "
							+ "resource types,\nbut a little strange.  You "
							+ "might want to change it.", false);
		}

		FileOutputStream stream = null;
		try {
			// createNewFile returns false for an existing file. Only an IOException stops the
			// save.
			file.createNewFile();
		} catch (IOException e) {
			throw new Exception("The file " + file.getName() +
										" could not be created for saving.");
		}
		try {
			stream = new FileOutputStream(file);
		} catch (IOException e) {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e3) {
					// nothing to do
				}
			}
			throw new Exception("The file " + file.getName() +
								" could not be opened for writing.  It may be read-only.");
		}

		// The "UTF8" charset name is checked when the stream is created. An unsupported name would
		// throw out of saveAs before anything is written.
		PrintStream pstream = new PrintStream(stream, false, "UTF8");
		outputToStream(pstream);
		if (stream != null) {
			try {
				stream.close();
			} catch (Exception e2) {
				// nothing to do
			}
		}
		if (updatePath == true) {
			m_file = file;
		}
		m_modifiedSinceSave = false;
	}

	/**
	 * A plain resource adds all its embedded strings. A conditional resource adds only strings
	 * with no equivalent in its source resource, so a variant adds only the text that differs. A
	 * conditional resource's source must return a non-null vector.
	 */
	private void addEmbeddedStrings(DangerResource res)
	{
		Vector newEmbeddedStrs = res.getEmbeddedStrings();
		if (newEmbeddedStrs == null) {
			return;
		}
		if (res.isConditionalResource() == false) {
			m_embeddedStrings.addAll(newEmbeddedStrs);
			return;
		}
		Vector oldEmbeddedStrs = res.getConditionalSourceResource().getEmbeddedStrings();
		int nOldStrs = oldEmbeddedStrs.size();
		int nNewStrs = newEmbeddedStrs.size();
		for (int i=0; i<nNewStrs; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) newEmbeddedStrs.elementAt(i);
			boolean found = false;
			for (int j=0; j<nOldStrs; j++) {
				EmbeddedString embeddedStr2 = (EmbeddedString)
										oldEmbeddedStrs.elementAt(j);
				if (EmbeddedString.equivalent(embeddedStr, embeddedStr2) == true) {
					found = true;
					break;
				}
			}
			if (found == false) {
				m_embeddedStrings.add(embeddedStr);
			}
		}
	}

	/**
	 * Matching is by identity with the source resource. After a removal, i and the count step
	 * back, so the element that slid into slot i is still checked.
	 */
	private void deleteEmbeddedStrings(DangerResource res)
	{
		int nEmbeddedStrs = m_embeddedStrings.size();
		for (int i=0; i<nEmbeddedStrs; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			if (res == embeddedStr.getFromResource()) {
				m_embeddedStrings.removeElementAt(i);
				i--;
				nEmbeddedStrs--;
			}
		}
	}

	/**
	 * Each existing entry from res is kept if a fresh string has the same description, and that
	 * fresh string is removed from newEmbeddedStrs. An existing entry with no such match is
	 * removed. The fresh strings left over are appended at the end. For example, old [title,
	 * label] and fresh [title, hint] keep the old title, drop label and append hint.
	 */
	private void updateEmbeddedStrings(DangerResource res)
	{
		Vector newEmbeddedStrs = res.getEmbeddedStrings();

		int nEmbeddedStrs = m_embeddedStrings.size();
		for (int i=0; i<nEmbeddedStrs; i++) {
			EmbeddedString embeddedStr = (EmbeddedString) m_embeddedStrings.elementAt(i);
			if (res != embeddedStr.getFromResource()) {
				continue;
			}

			boolean found = false;
			if (newEmbeddedStrs != null) {
				int nNewStrs = newEmbeddedStrs.size();
				for (int j=0; j<nNewStrs; j++) {
					EmbeddedString embeddedStr2 = (EmbeddedString)
											newEmbeddedStrs.elementAt(j);
					if (embeddedStr.getDescription().equals(embeddedStr2.
															getDescription()) == true) {
						newEmbeddedStrs.removeElement(embeddedStr2);
						found = true;
						break;
					}
				}
			}
			if (found == false) {
				m_embeddedStrings.removeElementAt(i);
				i--;
				nEmbeddedStrs--;
				continue;
			}
		}
		if (newEmbeddedStrs != null) {
			m_embeddedStrings.addAll(newEmbeddedStrs);
		}
		m_controller.updateResourceTypeTable();
	}

	/**
	 * The resource registers itself with this file. Both addedResource and modifiedResource call
	 * this.
	 */
	private void addStringsSource(DangerResource res)
	{
		res.addStringsSource(this);
	}

	private void deleteStringsSource(DangerResource res)
	{
	}

	public void updateResourceTableUI()
	{
		m_controller.updateResourceTable();
	}

	/**
	 * Creates an empty file if none exists and returns the File in either case. It returns null on
	 * IOException, showing an error only when a controller is given.
	 */
	public static File createFile(String fileName, RsrcController controller)
	{
		File file = new File(fileName);

		try {
			file.createNewFile();
			return file;
		} catch (IOException e) {
			if (controller != null) {
				controller.displayError("The file " + file.getName() +
										" could not be created for saving.");
			}
			return null;
		}
	}

	/**
	 * Opens the file for appending, creating it if needed. The controller must be non-null,
	 * because it is used on the failure paths.
	 */
	public static PrintStream createFileAppendStream(String fileName,
														RsrcController controller)
	{
		File tmpFile = new File(fileName);
		if (tmpFile == null) {
			return null;
		}
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(tmpFile, true);
		} catch (IOException e) {
			controller.displayError("The file " + fileName +
								" could not be opened for writing.  It may be read-only.");
			return null;
		}
		return printStreamFromFileStream(stream, controller);
	}

	/**
	 * Returns null after showing an error if the UTF-8 stream cannot be created.
	 */
	private static PrintStream printStreamFromFileStream(FileOutputStream stream,
											RsrcController controller)
	{
		PrintStream pStream = null;
		try {
			pStream = new PrintStream(stream, false, "UTF8");
		} catch (Exception e) {
			controller.displayError("Could not create UTF-8 stream");
		}
		return pStream;
	}

	public static PrintStream createPrintStreamFromFileName(String fileName,
														RsrcController controller)
	{
		File file = createFile(fileName, controller);
		if (file != null) {
			return createPrintStreamFromFile(file, controller);
		}
		return null;
	}

	/**
	 * Opening without append truncates any existing content. Every failure shows an error through
	 * the controller and returns null.
	 */
	public static PrintStream createPrintStreamFromFile(File file,
															RsrcController controller)
	{
		FileOutputStream stream = null;
		try {
			file.createNewFile();
		} catch (IOException e) {
			controller.displayError("The file " + file.getName() +
										" could not be created for saving.");
			return null;
		}
		try {
			stream = new FileOutputStream(file);
		} catch (IOException e) {
			controller.displayError("The file " + file.getName() +
								" could not be opened for writing.  It may be read-only.");
			return null;
		}
		return printStreamFromFileStream(stream, controller);
	}

	void setSourceDir(SourceDir sourceDir)
	{
		m_sourceDir = sourceDir;
	}

	SourceDir getSourceDir()
	{
		return m_sourceDir;
	}

	/**
	 * Stays FILE_TYPE_RSRC until loadFromStream chooses a type from the file's extension.
	 */
	private int m_fileType = FILE_TYPE_RSRC;
	/**
	 * Null when the file is not under a locale directory, when it already is the US file, or when
	 * loading the US file failed.
	 */
	private ResourceFile m_usFile;
	private String m_usFileError;
	private SourceDir m_sourceDir;
	private Vector m_resources;
	/**
	 * Derived from the resources by addedResource, modifiedResource and deleteResource, and
	 * indexed by position in the mapping and translate passes.
	 */
	private Vector m_embeddedStrings;
	private boolean m_includeBOM;
	/**
	 * Set only by computeLocale, from the directory that follows "locale" in the base path.
	 */
	private String m_locale;
	/**
	 * Text the parser found after the last resource, written back unchanged by outputToStream.
	 */
	private String m_trailingText;
	private String m_basePath;
	private SymbolTable m_systemTable;
	private SymbolTable m_symbolTable;
	private SymbolTable m_constantTable;
	private boolean m_modifiedSinceSave = false;
	private File m_file = null;
	private RsrcController m_controller;

	/**
	 * Chosen by loadFromStream from the file extension. PHP files get the "<?php" header and
	 * "en-us" locale naming, and service files get no final newline by default.
	 */
	public static final int FILE_TYPE_RSRC			= 0;
	public static final int FILE_TYPE_PHP			= 1;
	public static final int FILE_TYPE_SERVICE		= 2;
}
