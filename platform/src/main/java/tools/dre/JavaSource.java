/*
 * Holds a Java source file as an in-memory list of lines. The readJavaFile methods open the file,
 * read it line by line until end of input or a read error, close it, and return the collected
 * lines. appendLineIfNotPresent adds a line only when no exact match exists. output prints the
 * lines back out in order. mNumLines counts the lines alongside the Vector.
 */
package tools.dre;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Vector;

//------------------------------------------------------------------------------
public class JavaSource
{
	// =====================
	// == CONSTRUCTION =====
	// =====================
	public static JavaSource readJavaFile(File file, RsrcController rsrcCtrler) {
		FileInputStream fileStream = null;

		try {
			// If the file cannot be opened, the method returns null instead of throwing, so
			// callers must check for null.
			fileStream = new FileInputStream(file);
		} catch (Exception e) { return null; }

		JavaSource javaSource = readJavaFile(fileStream, rsrcCtrler);
		try {
			fileStream.close();
		} catch (IOException e) {}

		return javaSource;
	}

	static private JavaSource readJavaFile(FileInputStream fileStream, RsrcController rsrcCtrler) {
		// Uses the platform default charset to decode the bytes.
		BufferedReader reader = new BufferedReader(new InputStreamReader(fileStream));
		JavaSource javaSource = new JavaSource();

		while (true) {
			String currLine = null;
			try {
				// A read error leaves currLine null and ends the loop just like end of file, so
				// the lines read so far are still returned.
				currLine = reader.readLine();
			} catch (Exception e) {}

			if (currLine == null) break;
			javaSource.addLine(currLine);
		}

		return javaSource;
	}

	// =============
	// == METHODS ==
	// =============
	public void addLine(String line) {
		mLines.addElement(line);
		mNumLines += 1;
	}

	public void appendLineIfNotPresent(String line) {
		for (int i = 0; i < mNumLines; ++i) {
			String currLine = (String)mLines.elementAt(i);
			// The match is an exact, case-sensitive equals against each stored line, and line must
			// not be null.
			if (line.equals(currLine)) return;
		}
		addLine(line);
	}

	// ============
	// == OUTPUT ==
	// ============
	public void output(PrintStream out) {
		for (int i = 0; i < mNumLines; ++i) {
			String line = (String)mLines.elementAt(i);
			out.println(line);
		}
	}

	// ================
	// == VARIABLES ===
	// ================
	Vector mLines = new Vector();
	/**
	 * Must always equal mLines.size(). addLine increments it with every element it appends.
	 */
	int mNumLines = 0;
}
