/*
 * Provides the shared base for resource editor windows. Subclasses override getResource,
 * saveToResource, preview and updateFrameButtons, which do nothing here, and call the helpers this
 * class supplies. Edits are written into a DangerResource and reported through modifiedResource to
 * the ResourceFile given at construction; that file also serves the lookups and reordering in
 * usesResource. File browsing uses the chooser shared through ResourceEditor and returns paths
 * relative to the base path set by setBasePath.
 */
package tools.dre;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Base class for a "window" to provide the editing UI for a resource.
 * By default, this may be inside the RsrcFrame window, or a separate window.
 **/
public class EditorWindow extends JFrame implements IconEditorCaller
{
	public EditorWindow(ResourceFile resourceFile)
	{
		super("");
		m_resourceFile = resourceFile;
	}
	
	/**
	 * Ignores which icon editor changed and re-renders through preview, so a subclass gets icon
	 * updates by overriding preview.
	 */
	public void updateIconPreview(IconEditor iconEditor)
	{
		preview();
	}
		
	public void setRsrcFrame(RsrcFrame rsrcFrame)
	{
		m_rsrcFrame = rsrcFrame;
	}
	
	public JPanel getEditPanel()
	{
		return m_panel;
	}

	public DangerResource getResource()
	{
		return null;
	}

	public void saveToResource()
	{
	}
	
	public void saveToResourceFromPanel(String key, String text)
	{
	}
	
	/** Update the resource with key and leadInText, if they are not null. 
		Returns a boolean indiciating whether it changed. **/
	protected boolean saveToResource(String key, String text, DangerResource resource)
	{
		// Key and lead-in are applied independently, and the result is true if either setter
		// reports a change. The lead-in is normalized only when setLeadInText reports that the raw
		// text differs.
		boolean infoChanged = false;
		
		if (key != null)
		{
			infoChanged = resource.setKey(key);
		}
			
		if (text != null)
		{
			boolean keyChanged = resource.setLeadInText(text);
			if (keyChanged)
			{
				CommentParser parser = new CommentParser(text);
				
				try
				{
					// Leading white space is skipped, with any exception ignored. If any other
					// character remains, the text is wrapped as a block comment after two
					// newlines.
					parser.eatWhiteSpace();
				}
				catch (Exception e) {}
				char nextChar = parser.nextChar();
				if (nextChar != '\0')
				{
					text = "\n\n/* " + text + " */\n";
				}
				
				// Go through and normalize the leadInText.  Leave two newlines before it, at
				// least one trailing newline.
				int textLength = text.length();
				if (textLength > 1)
				{
					String newline = "\n";
					text = text.replace('\r','\n');
					char lastChar = text.charAt(textLength - 1);
					if (lastChar != '\n')
						text += newline;
					if (text.charAt(1) != '\n')
					{
						// Put two newlines at the start
						int ichPrevious = 0;
						char previousChar = text.charAt(ichPrevious);
						if (previousChar ==  '\n')
						{
							text = "\n" + text;
						}
						else
						{
							text = "\n\n" + text;
						}
					}
					resource.setLeadInText(text);
				}
				else
					resource.setLeadInText(null);
					
				infoChanged |= keyChanged;
			}
		}
		return infoChanged;
	}

	
	protected String doBrowse(String title, FileFilter fileFilter)
	{
		return doBrowse(title, fileFilter, null);
	}

	/**
	 * The accept-all filter is turned off, so only the given filters are offered. The result is
	 * null on cancel or when nothing is selected. The chooser directory is saved back through
	 * updateFileChooserDir in either case.
	 */
	protected String doBrowse(String title, FileFilter fileFilter1, FileFilter fileFilter2)
	{
		JFileChooser chooser = ResourceEditor.getFileChooser();
	
		String filePath = null;
		chooser.setDialogTitle(title);
		chooser.setAcceptAllFileFilterUsed(false);

		if (fileFilter1 != null)
			chooser.addChoosableFileFilter(fileFilter1);
		if (fileFilter2 != null)
			chooser.addChoosableFileFilter(fileFilter2);
		int result = chooser.showOpenDialog(this);
		File file = chooser.getSelectedFile();
		
		if (result == JFileChooser.APPROVE_OPTION && file != null)
		{
			String abspath = file.getAbsolutePath();
			filePath = getRelativePath(abspath, m_basePath);
		}
		
		ResourceEditor.updateFileChooserDir(chooser);
		return filePath;
	}

	public String getRelativePath(String path, String basePath)
	{
		// Given a file path, see if it is relative to a given base-path.
		// If it is, return a path in the appropriate accounting for relative
		// directories (with ../).
		if (basePath == null)
			return path;
		// The first loop walks the common prefix. On a mismatch it backs up to just after the
		// base's last separator, so the kept part ends on a directory boundary. The second loop
		// adds one parent step for each separator left in the base. With base "/a/b/" and path
		// "/a/c/x.png", the split is at index 3 and one separator remains, giving "../c/x.png".
		// The path "/a/b/x.png" gives "x.png".
		int baseIndex = 0;
		int baseLength = basePath.length();
		int maxBaseIndex = baseLength;
		int pathEnd = path.length();
		String relativePrefix = "";
		
		while (baseIndex < baseLength)
		{
			char baseChar = basePath.charAt(baseIndex);
			char pathChar = path.charAt(baseIndex);
			
			if (baseChar != pathChar)
			{
				while (baseIndex > 0 && basePath.charAt(baseIndex - 1) != '/' && basePath.charAt(baseIndex - 1) != '\\')
					baseIndex -= 1;
				maxBaseIndex = baseIndex;
				break;
			}
			
			baseIndex += 1;
		}
		
		while (baseIndex < baseLength)
		{
			char baseChar = basePath.charAt(baseIndex);
			if (baseChar == '/' || baseChar == '\\')
			{
				relativePrefix += ".." + File.separatorChar;
			}
			baseIndex += 1;
		}
		
		String newPath = relativePrefix + path.substring(maxBaseIndex, pathEnd);
		return newPath;
	}
	
	public void setBasePath(String basePath)
	{
		m_basePath = basePath;
	}

	protected void modifiedResource(DangerResource resource)
	{
		modifiedResource(resource, true);
	}
	
	protected void modifiedResource(DangerResource resource, boolean didChange)
	{
		if (didChange && m_resourceFile != null)
		{
			m_resourceFile.modifiedResource(resource);
		}
	}

	public void validate()
	{
		if (m_rsrcFrame != null)
			m_rsrcFrame.validate();
	}
	
	public void preview()
	{
	}
	
	public void updateFrameButtons()
	{
	}
	
	protected void usesResource(int kind, String key, DangerResource resource)
	{
		if (key == null)
			return;
			
		DangerResource otherResource = m_resourceFile.getResource(key, kind);
		if (otherResource == null)
			return;
		
		m_resourceFile.reorderResources(otherResource, resource);
	}

	
	protected ResourceFile m_resourceFile;
	protected RsrcFrame m_rsrcFrame;
	protected JPanel m_panel;
	protected String  m_basePath;
}
