package tools.dre;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class represents a file filter.  Generally you pass it the
 * kind of files it will show, by passing it a set of extensions,
 * and an optional description.
 **/
public class ExtensionFilter extends FileFilter {
	protected String[]	mExtensions;
	protected String 	mDesc;

	public ExtensionFilter(String desc, String extensions[])
	{
		mDesc = desc;
		// The array is copied, so later changes to the caller's array do not affect the filter.
		if (extensions != null)
			mExtensions = extensions.clone();
		else
			mExtensions = extensions;
	}
		  
	public boolean accept(File theFile)
	{
		String fileName;
		
		// If we were not given any extensions, show all files
		if (mExtensions == null)
			return true;
			
		// If this is a directory, allow it to show up, so someone can
		// go to another directory.
		if (theFile.isDirectory())
			return true;
			
		fileName = theFile.getName();
		int nameLength = fileName.length();

		// Go through all the possible extensions and see if we
		// get a matching extension which is preceded by a . character.
		for (int ich = 0; ich < mExtensions.length; ich++)
		{
			String curExtension = mExtensions[ich];
			if (fileName.endsWith(curExtension))
			{
				// Extensions must include the leading dot. ".java" on "Foo.java" checks index 8 -
				// 5 = 3, which is the '.'. "java" would check index 4, which is 'j', and never
				// match. Matching is case-sensitive.
				if (fileName.charAt(nameLength -curExtension.length()) == '.')
					return true;
			}
		}
		return false;
	}
		  
	public String getDescription()
	{
		return mDesc;
	}
}
