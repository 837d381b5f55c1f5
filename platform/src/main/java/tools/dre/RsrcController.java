/*
 * Controls one resource file: it owns the loaded ResourceFile and an optional frame window, and
 * passes load, save, translation-map, glossary and Java-export requests to that ResourceFile. With
 * no frame, messages and errors go to standard output and a fatal error ends the process, so the
 * same calls also work without a GUI. Loading replaces m_resourceFile and m_file, then tells any
 * frame to reload and updates its title. Map-file paths come from m_file and glossary paths from
 * the file's locale, so map operations need a file on disk.
 */
package tools.dre;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;

public class RsrcController
{
	/**
	 * Null when built without a GUI; each use of the frame is guarded.
	 */
	private RsrcFrame		   m_frame;
	private File 			     m_file;
	private ResourceFile 	 m_resourceFile;
	
	public RsrcController() throws Exception
	{
		// Builds an untitled file, adds new-app resources to it, then marks the frame as changed
		// because the new file is unsaved.
		this((File)null);
		m_resourceFile.addNewAppResources();
		if (m_frame != null)
			m_frame.resourceFileChanged(true);		
	}

	public RsrcController(File file) throws Exception
	{
		this(file, true);
	}
  
	public RsrcController(File file, boolean createGUI) throws Exception
	{
		// m_frame is still null here, so the frame refresh inside loadFromFile is skipped; the
		// frame is built afterwards from the loaded data.
		m_file = file;
		
		if (m_file != null)
			loadFromFile(file, createGUI);
		else
			m_resourceFile = new ResourceFile(this); // create a new, empty resource file

		if (createGUI)
		{
			m_frame = new RsrcFrame(this, m_file, m_resourceFile);
			updateFrameTitle();
		}
	}
	
	public void displayExceptionError(String message, Exception e)
	{
		if (m_frame != null)
		{
			ExceptionDialog exceptionDialog = new ExceptionDialog(m_frame, message, e);
			exceptionDialog.setVisible(true);
		}
		else
		{
			System.out.println(message + "\n");
			e.printStackTrace();
		}
	}
	
	public void displayNonFatalError(String message)
	{
		displayError(message, false);
	}

	public void displayError(String message)
	{
		displayError(message, true);
	}

	public void displayError(String message, boolean fatal)
	{
		// With a frame, fatal and non-fatal errors show the same dialog; the flag matters only
		// without a GUI, where a fatal error exits with -1.
		if (m_frame != null)
		{
			JOptionPane.showMessageDialog(m_frame, message);
		}
		else
		{
			if (fatal)
			{
				System.out.println("ERROR: " + message);
				System.exit(-1); 
			}
			else
				System.out.println("ERROR: " + message);
		}
	}
	
	public void displayMessage(String message)
	{
		if (m_frame != null)
		{
			JOptionPane.showMessageDialog(m_frame, message);
		}
		else
			System.out.println("MESSAGE: " + message);
	}
	
	public void reload() throws Exception
	{
		loadFromFile(m_file);
	}
	
	public void loadFromFile(File file) throws Exception
	{
		loadFromFile(file, true);
	}
	
	/**
	 * notifyFrame is passed on to the ResourceFile; when called from the constructor it carries
	 * createGUI.
	 */
	private void loadFromFile(File file, boolean notifyFrame) throws Exception
	{
		String path = file.getAbsolutePath();
		String name = file.getName();
		
		// Strips the name to leave the directory with its trailing separator, e.g. "/a/b/x.rsrc"
		// minus "x.rsrc" gives "/a/b/".
		String filePath = path.substring(0, path.length() - name.length());
		
    	m_resourceFile = new ResourceFile(file, filePath, this, notifyFrame);
    	m_file = file;
    	
    	if (m_frame != null)
    	{
    		m_frame.reload(m_resourceFile, m_file);
    		updateFrameTitle();
    	}
	}
	
	private void updateFrameTitle()
	{
	  	if (m_frame == null)
    		return;
  	
		if (m_file == null)
		    m_frame.setTitle("Untitled.rsrc");
		else
		{
			if (Prefs.getShowPath())    	
	    		m_frame.setTitle(m_file.getAbsolutePath());
	    	else
	    		m_frame.setTitle(m_file.getName());
		}
	}
	
	public void doSave()
	{
		// The frame saves pending editor changes into the resource file first, so they are
		// included in what is written.
		if (m_frame != null)
			m_frame.saveCurrent();

		try
		{
			m_resourceFile.save();
		}
		catch (Exception e)
		{
			String message = e.getMessage();
			// getMessage may be null, so a generic text is shown instead.
			if (message == null)
				message = "An unknown error occured while saving the file.";
			displayError(message);
			// Returning early skips saveCompleted, so the frame is not told the save succeeded.
			return;
		}

		if (m_frame != null)
			m_frame.saveCompleted();
	}
	
	public void saveLocationToPrefs()
	{
		if (m_frame != null)
			m_frame.saveLocationToPrefs();
	}
	
	public boolean isVisible()
	{
		return (m_frame != null && m_frame.isVisible());
	}
	
	public void updateRecentMenu()
	{
		if (m_frame != null)
			m_frame.updateRecentMenu();
	}
	
	public void updateFavoritesMenu()
	{
		if (m_frame != null)
			m_frame.updateFavoritesMenu();
	}
	
	public void updateResourceTable()
	{
		if (m_frame != null)
			m_frame.updateResourceTable();
	}
	
	public void updateResourceTypeTable()
	{
		if (m_frame != null)
			m_frame.updateResourceTypeTable();
	}
	
	public boolean doClose()
	{
		// Without a frame, closing is always confirmed; with one, the frame decides.
		boolean confirmed = (m_frame == null || m_frame.willClose());
		if (confirmed)
		{
			// notify the editor to remove ourself from its list
			ResourceEditor.closeFile(this);
		}
		return confirmed;
	}
	
	public Point getLocation()
	{
		if (m_frame != null)
			return m_frame.getLocation();
			
		return null;
	}
	
	public void setLocation(Point location)
	{
		if (m_frame != null)
			m_frame.setLocation(location);
	}
	
	public void setVisible(boolean visible)
	{
		if (m_frame != null)
			m_frame.setVisible(visible);
	}
	
	public int getNumIncludes()
	{
		return m_resourceFile.getNumResources(DangerResource.kResType_IncludeFile);
	}
	
	public String getIncludeFileName(int index)
	{
		return ((IncludeFile)m_resourceFile.getResource(DangerResource.kResType_IncludeFile, index)).getFileName();
	}
	
	public void createTranslationMapping()
	{
		createTranslationMapping(true);
	}
	
	public void createTranslationMapping(boolean allResources)
	{
		File mapFile    = getMapFile();
		PrintStream ps = ResourceFile.createPrintStreamFromFile(mapFile, this);
		// Nothing is written when no stream could be created for the map file.
		if (ps == null)
			return;

		// output mapping
		m_resourceFile.outputTranslationMapping(ps, allResources);
		ps.close();
		
		displayMessage("Created translation mapping file:\n" + mapFile.getAbsolutePath());
	}
	
	public void applyTranslationMapping(boolean allowChanges)
	{
		File mapFile = getMapFile();
		FileInputStream mapFileStream = null;
		try { mapFileStream = new FileInputStream(mapFile); }
		catch (IOException e)
		{
			displayNonFatalError("The file " + mapFile.getName() + " could not be opened for reading.");
			return;
		}

		// apply mapping
		if (m_resourceFile.applyTranslationMapping(mapFileStream, allowChanges))
			displayMessage("Applied translation mapping.");
		
		if (mapFileStream != null)
		{
			try { mapFileStream.close(); }
			catch (IOException e) { }
		}
	}
	
	public void addToGlossary()
	{
		Glossary glossary = null;
		
		try
		{
			glossary = loadGlossary();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			displayError("Failed to load glossary: " + e.getMessage());
			return;
		}
		
		int linesAdded = m_resourceFile.addToGlossary(glossary);
		
		if (outputGlossary(glossary))
			displayMessage("Added " + linesAdded + " new entries to the glossary.");
	}
	
	/**
	 * Unlike the no-argument version, this loads the glossary from an explicit path and fills it
	 * with createGlossary rather than addToGlossary.
	 */
	public void addToGlossary(String path)
	{
		Glossary glossary = null;
		
		try
		{
			glossary = Glossary.loadGlossary(path);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			displayError("Failed to load glossary: " + e.getMessage());
			return;
		}
		
		int linesAdded = m_resourceFile.createGlossary(glossary);
		
		if (outputGlossary(glossary))
			displayMessage("Added " + linesAdded + " new entries to the glossary.");
	}
	
	public void exportJava(String javaFileDirectory)
	{
		// create output file
		File javaFile = new File(javaFileDirectory);
		m_resourceFile.exportJava(javaFile, this);
	}
	
	public void updateJava()
	{
		m_resourceFile.updateJava(this);
	}
	
	public Glossary loadGlossary() throws Exception
	{
		return Glossary.loadGlossary(m_resourceFile.getLocale());
	}
	
	public boolean outputGlossary(Glossary glossary)
	{
		return glossary.output(this);
	}
	
	public void translateUsingGlossary(boolean flagErrors)
	{
		Glossary glossary = null;
		
		try
		{
			glossary = loadGlossary();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			displayError("Failed to load glossary: " + e.getMessage());
			return;
		}

		int stringsTranslated = m_resourceFile.translateUsingGlossary(glossary, flagErrors);
		// A negative count means translation did not complete, so no message is shown.
		if (stringsTranslated >= 0)
			displayMessage("Translated " + stringsTranslated + " strings.");
	}
	
	public File getGlossaryFile()
	{
		return Glossary.getGlossaryFile(m_resourceFile.getLocale());
	}
	
	/**
	 * Requires m_file to be non-null. File type 1 drops the last 3 characters of the name, type 2
	 * appends ".tmap" to the whole name, and any other type drops the last 4 characters; e.g.
	 * "ui.rsrc" under the default gives "ui.tmap".
	 */
	public File getMapFile()
	{		
		String path = m_file.getAbsolutePath();
		String name = m_file.getName();
		String filePath = path.substring(0, path.length()-name.length());
		
		String mapFilePath = "";
		switch (m_resourceFile.getFileType())
		{
			case 1:
			{
				String baseName = name.substring(0, name.length()-3);
				mapFilePath = filePath + baseName + "tmap";
				break;
			}
			case 2:
				mapFilePath = filePath + name + ".tmap";
				break;
			default:
			{	
				String baseName = name.substring(0, name.length()-4);
				mapFilePath = filePath + baseName + "tmap";
				break;
			}
		}
		
		return new File(mapFilePath);
	}
	
	public RsrcFrame getFrame()
	{
		return m_frame;
	}
	
	public ResourceFile getFile()
	{
		return m_resourceFile;
	}
}
