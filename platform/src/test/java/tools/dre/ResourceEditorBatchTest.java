/*
 * Runs the resource editor's command-line batch modes end to end. setUp writes a shared resource
 * text into a temporary locale tree. Each test then launches the editor through run and checks
 * three things: the exit status, the console text captured in mOutput, and the files left on disk,
 * read back with read. run makes the temporary root the child's working directory and its
 * preferences root, so relative -i paths resolve there and a setting written by one run is seen by
 * the next run in the same test.
 */
package tools.dre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives ResourceEditor.main's batch flags on .rsrc files under a temporary locale tree. main ends
 * through System.exit, so each run is a child JVM, headless, with its own preferences root.
 */
public class ResourceEditorBatchTest
{
	private static final String APP =
		"package \"com.example.hello\"\n" +
		"interface \"AppResources.java\"\n" +
		"events \"AppEvents.java\"\n" +
		"sourceDir \"../../src\"\n\n" +
		"string ID_HELLO \"Hello\"\n" +
		"@IF {product} = big\n" +
		"string ID_SIZE \"Big\"\n" +
		"@ELSE\n" +
		"string ID_SIZE \"Small\"\n" +
		"@ENDIF\n" +
		"stringArray ID_DAYS \"Monday\" \"Tuesday\" endStringArray\n\n" +
		"menu ID_MAIN_MENU\n\ttitle=\"Main\"\n" +
		"\tmenuItem\n\t\ttitle = \"Open\"\n\t\tevent = EVENT_OPEN\n" +
		"\tmenuItem\n\t\ttitle = \"Close\"\n\t\tevent = EVENT_CLOSE\nendMenu\n\n" +
		"dialog ID_ABOUT\n\ttitle = \"About\"\n\tclassName = \"AboutDialog\"\n" +
		"\tstaticText\n\t\ttext = \"Version 1\"\n\t\tid = ID_VERSION\n\t\tfieldName = mVersion\n" +
		"\tbutton\n\t\ttitle = \"OK\"\n\t\tid = ID_OK\n\t\tevent = EVENT_OK\nendDialog\n\n" +
		"alert ID_WARN\n\ttitle = \"Warning\"\n\ttext = \"Are you sure?\"\n" +
		"\tbutton\n\t\ttitle = \"Yes\"\nendAlert\n";

	/**
	 * A fresh root for every test, so files written or rewritten by one test never reach another.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	/**
	 * Working directory of each child process and base folder for every path given to write and
	 * read.
	 */
	private File mDir;
	/**
	 * Merged stdout and stderr of the latest run, decoded as UTF-8; each call overwrites it, so
	 * assertions on it refer to the last command only.
	 */
	private String mOutput;

	@Before
	public void setUp() throws Exception
	{
		mDir = mTemp.getRoot();
		// Every test starts from this en_US copy; tests that need other locales or file types
		// write their own files next to it.
		write("locale/en_US/app.rsrc", APP);
	}

	@Test
	public void formatRewritesOnceThenChangesNothing() throws Exception
	{
		// The first pass rewrites the file in place, adding a UTF-8 byte order mark and turning
		// the menu's title="Main" into the tab-indented, spaced form.
		assertEquals(0, run("-format", "-ilocale/en_US/app.rsrc"));
		assertTrue(mOutput.contains("FORMATTED: locale/en_US/app.rsrc"));
		String once = read("locale/en_US/app.rsrc");
		assertTrue(once.startsWith("\uFEFF"));
		assertTrue(once.contains("\ttitle = \"Main\"\n"));

		// A second pass over already formatted text must leave the bytes identical, so formatting
		// its own output changes nothing.
		assertEquals(0, run("-format", "-ilocale/en_US/app.rsrc"));
		assertEquals(once, read("locale/en_US/app.rsrc"));
	}

	@Test
	public void translationMapIsCreatedThenApplied() throws Exception
	{
		write("locale/fr_FR/app.rsrc", APP);
		// The map is written next to the input as app.tmap; the conditional ID_SIZE entry carries
		// its @IF condition as its description, which tells the two branches apart.
		assertEquals(0, run("-createTransMap", "-ilocale/fr_FR/app.rsrc"));
		String map = read("locale/fr_FR/app.tmap");
		assertTrue(map.contains("key = ID_SIZE\nembeddedDesc = \"[@IF {product} = big]\"\n"));

		// Plain replacement works because the new map's fr_FR lines hold the copied English text;
		// only the Big branch of ID_SIZE is translated, so the @ELSE branch must keep "Small".
		map = map.replace("fr_FR = \"Hello\"", "fr_FR = \"Bonjour\"")
			.replace("fr_FR = \"Open\"", "fr_FR = \"Ouvrir\"")
			.replace("fr_FR = \"Big\"", "fr_FR = \"Grand\"");
		write("locale/fr_FR/app.tmap", map);
		// The result goes to app.new.rsrc, and the input file is not the one read back.
		assertEquals(0, run("-applyTransMap", "-ilocale/fr_FR/app.rsrc"));
		String out = read("locale/fr_FR/app.new.rsrc");
		assertTrue(out.contains("string ID_HELLO \"Bonjour\""));
		assertTrue(out.contains("title = \"Ouvrir\""));
		assertTrue(out.contains("@IF {product} = big\nstring ID_SIZE \"Grand\"\n@ELSE\nstring ID_SIZE \"Small\""));
	}

	@Test
	public void glossaryFlags() throws Exception
	{
		File glossaries = mTemp.newFolder("glossaries");
		// The directory is stored in preferences; because run gives every child the same prefs
		// folder, -getGlossary in a later process prints it back.
		assertEquals(0, run("-setGlossary:" + glossaries));
		assertEquals(0, run("-getGlossary"));
		assertTrue(mOutput.contains("GLOSSARY DIRECTORY = " + glossaries));

		write("locale/fr_FR/app.rsrc", APP.replace("\"Hello\"", "\"Bonjour\""));
		// Pairs the fr_FR strings with the en_US ones into glossaries/fr_FR/glossary.txt under the
		// configured directory.
		assertEquals(0, run("-addToGlossary", "-ilocale/fr_FR/app.rsrc"));
		assertTrue(read("glossaries/fr_FR/glossary.txt").contains("en_US = \"Hello\"\nfr_FR = \"Bonjour\"\n"));

		// Builds a de_DE glossary from the English file; a string with no translation gets the
		// <not translated> marker.
		assertEquals(0, run("-Gde_DE", "-ilocale/en_US/app.rsrc"));
		String de = read("glossaries/de_DE/glossary.txt");
		assertTrue(de.contains("en_US = \"Hello\"\nde_DE = \"<not translated>\"\n"));

		// After Hello gets a translation, pruning must leave only a BOM and that single pair, so
		// the entries still marked untranslated are dropped.
		write("glossaries/de_DE/glossary.txt", de.replace("en_US = \"Hello\"\nde_DE = \"<not translated>\"",
			"en_US = \"Hello\"\nde_DE = \"Hallo\""));
		assertEquals(0, run("-pruneGlossary:de_DE"));
		assertEquals("\uFEFFen_US = \"Hello\"\nde_DE = \"Hallo\"\n", read("glossaries/de_DE/glossary.txt"));
	}

	@Test
	public void javaIsExportedAndUpdated() throws Exception
	{
		// The sample code includes a getString call for ID_HELLO, an AboutDialog class named by
		// the dialog's className, mVersion bound through getDescendantWithID, and a case for
		// EVENT_OK.
		assertEquals(0, run("-exportJava:Export.java", "-ilocale/en_US/app.rsrc"));
		String export = read("Export.java");
		assertTrue(export.contains("\tString string = <app>.getString(AppResources.ID_HELLO);\n"));
		assertTrue(export.contains("public class AboutDialog extends DialogWindow\n"));
		assertTrue(export.contains("\t\tmVersion = (StaticText) getDescendantWithID(AppResources.ID_VERSION);\n"));
		assertTrue(export.contains("\t\t\tcase AppEvents.EVENT_OK:\n"));

		// sourceDir ../../src, taken from locale/en_US, points at src in the root; -updateJava
		// must keep this file's hand-written text and append the generated part after a //----
		// separator.
		write("src/AboutDialog.java", "package com.example.hello;\n\n// kept\n");
		assertEquals(0, run("-updateJava", "-ilocale/en_US/app.rsrc"));
		String java = read("src/AboutDialog.java");
		assertTrue(java.startsWith("package com.example.hello;\n\n// kept\n//----"));
		assertTrue(java.contains("//\t\t\tCode automatically generated by dre\n"));
		assertTrue(java.contains("import danger.ui.*;\n"));
		assertTrue(java.contains("public class AboutDialog extends DialogWindow\n"));
		// The generated part brings imports and the class but no second package statement, so the
		// first and last occurrences of "package " coincide.
		assertEquals(java.indexOf("package "), java.lastIndexOf("package "));
	}

	@Test
	public void everyInputFileIsFormatted() throws Exception
	{
		// A second -i flag; its FORMATTED line and BOM show that later inputs are processed, not
		// only the first.
		write("locale/en_US/second.rsrc", "string ID_B \"B\"\n");
		assertEquals(0, run("-format", "-ilocale/en_US/app.rsrc", "-ilocale/en_US/second.rsrc"));
		assertTrue(mOutput, mOutput.contains("FORMATTED: locale/en_US/second.rsrc"));
		assertTrue(read("locale/en_US/second.rsrc").startsWith("\uFEFF"));
	}

	@Test
	public void fileMayEndWithAnInterfaceAndAnEmptyRingToneGroup() throws Exception
	{
		// A ring tone group holding only a line comment, and an interface directive placed last
		// with dontAutoGenerate.
		write("locale/en_US/end.rsrc", "ringToneArray ID_TONES\n\tringToneGroup\n\t\tname = \"Empty\"\n" +
			"\t// none yet\n\tendRingToneGroup\nendRingToneArray\n\ninterface \"AppResources.java\" dontAutoGenerate\n");
		assertEquals(0, run("-format", "-ilocale/en_US/end.rsrc"));
		// Formatting keeps both where they are and only adds the BOM and a leading blank line.
		assertEquals("\uFEFF\nringToneArray ID_TONES\n\tringToneGroup\n\t\tname = \"Empty\"\n" +
			"\t// none yet\n\tendRingToneGroup\nendRingToneArray\n\ninterface \"AppResources.java\" dontAutoGenerate\n",
			read("locale/en_US/end.rsrc"));
	}

	@Test
	public void syntaxErrorIsReportedWithItsLine() throws Exception
	{
		String bad = "string ID_A \"A\"\n\nmenu ID_M\n\ttitle = \"M\"\n\tbogus = 3\nendMenu\n";
		write("locale/en_US/bad.rsrc", bad);
		// The failing run returns 255 and must leave the input byte for byte as written, without a
		// BOM.
		assertEquals(255, run("-format", "-ilocale/en_US/bad.rsrc"));
		assertTrue(mOutput, mOutput.contains("ERROR: The file could not be opened: The file bad.rsrc contains an error:\n\nLine 5: Unknown menu option - bogus\n"));
		assertEquals(bad, read("locale/en_US/bad.rsrc"));
	}

	@Test
	public void textInputAlertMayEndWithAButton() throws Exception
	{
		write("locale/en_US/ask.rsrc", "textInputAlert ID_ASK\n\ttitle = \"Name\"\n\ttextField\n" +
			"\t\tinitialText = \"Bob\"\n\tbutton\n\t\ttitle = \"Done\"\nendTextInputAlert\n");
		assertEquals(0, run("-format", "-ilocale/en_US/ask.rsrc"));
		// The button is written before the textField, the reverse of the input order, and a button
		// as the last item before endTextInputAlert is accepted.
		assertTrue(read("locale/en_US/ask.rsrc").contains("\tbutton\n\t\ttitle = \"Done\"\n\ttextField\n"));
	}

	@Test
	public void serviceFileKeepsItsLinesWhenFormatted() throws Exception
	{
		// A .txt input keeps its key=value lines, the blank line and the missing final newline;
		// formatting only prepends the BOM.
		write("locale/en_US/service.txt", "greeting=Hello\n\nfarewell=Bye");
		assertEquals(0, run("-format", "-ilocale/en_US/service.txt"));
		assertEquals("\uFEFFgreeting=Hello\n\nfarewell=Bye", read("locale/en_US/service.txt"));
	}

	@Test
	public void blockCommentMayHoldADoubleSlash() throws Exception
	{
		write("locale/en_US/c.rsrc", "/* Texts, see http://example.com/app */\nstring ID_A \"A\"\n");
		assertEquals(0, run("-format", "-ilocale/en_US/c.rsrc"));
		assertEquals("\uFEFF/* Texts, see http://example.com/app */\nstring ID_A \"A\"\n", read("locale/en_US/c.rsrc"));
	}

	@Test
	public void serviceValuesOfACrLfFileKeepNoCarriageReturn() throws Exception
	{
		// Both locales use CRLF endings; the greeting entry must show Hello with no trailing
		// carriage return for en_US and fr_FR alike.
		write("locale/fr_FR/service.txt", "greeting=Hello\r\nfarewell=Bye\r\n");
		write("locale/en_US/service.txt", "greeting=Hello\r\nfarewell=Bye\r\n");
		assertEquals(0, run("-createTransMap", "-ilocale/fr_FR/service.txt"));
		// For a .txt input the map name is the full file name plus .tmap, unlike app.rsrc, whose
		// map is app.tmap.
		String map = read("locale/fr_FR/service.txt.tmap");
		assertTrue(map, map.contains("key = greeting\nembeddedDesc = \"\"\nen_US = \"Hello\"\nfr_FR = \"Hello\"\n"));
	}

	@Test
	public void phpStringsWithAGlobalKeepTheirTextWhenFormatted() throws Exception
	{
		// Strings concatenated with a $global_ variable; the output must equal the input exactly,
		// so no BOM is added to a .php file.
		String php = "<?php\n$hello = \"Hello\". $global_name.\"there\";\n$bye = $global_name.\"bye\";\n?>\n";
		write("locale/en_US/strings.php", php);
		assertEquals(0, run("-format", "-ilocale/en_US/strings.php"));
		assertEquals(php, read("locale/en_US/strings.php"));
	}

	/**
	 * Returns the child's exit status. The headless flag lets the editor's classes load without a
	 * display, and the prefs root keeps preferences inside the temporary folder.
	 */
	private int run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-Djava.awt.headless=true",
			"-Djava.util.prefs.userRoot=" + new File(mDir, "prefs"),
			"-cp", System.getProperty("java.class.path"),
			"tools.dre.ResourceEditor"));
		cmd.addAll(Arrays.asList(args));
		// With stderr merged there is one stream to drain, and reading it to its end before
		// waitFor keeps the child from blocking on a full pipe.
		Process p = new ProcessBuilder(cmd).directory(mDir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		mOutput = out.toString("UTF-8");
		return p.waitFor();
	}

	private void write(String path, String text) throws Exception
	{
		File f = new File(mDir, path);
		// Creates missing folders such as locale/fr_FR or glossaries/de_DE, and replaces any
		// existing file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	private String read(String path) throws Exception
	{
		return new String(Files.readAllBytes(new File(mDir, path).toPath()), "UTF-8");
	}
}
