import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Calculate the value of a given property by reading the directory names
 * under a given path, verifying that these names represent the version 
 * number of that folder. 
 * 
 * This class will look at the specified path and verify what is the most
 * recent version available in that path that it considers to be
 * compatible with the value specified by its 'libversion' attribute. 
 * The property is only set when such a version is found and differs from 0.
 * 
 * Inners properties:
 * <ul><li><b>property</b>Name under which to put the version found.
 *         (Required)</li>
 *     <li><b>libversion</b> maximum version considered compatible
 *         (i.e. 3.3 is compatible with 3.2 or 3.3, but not with 3.4) 
 *     <li><b>srcpath</b>Path holding one directory per version</li> </ul>
 */
public class  SrcVersion extends Task
{
	/**
	 * Property that will be set to the most recent
	 * compatible version found
	 */
	String mPropertyName;

	/**
	 * Highest version accepted when reading the directory names
	 */
	String mLibVersion;

	/**
	 * Path to Source
	 */
	String mSrcPath;

	/**
	 * Sets the property to the most recent compatible version found
	 */
	public void execute()
			throws BuildException
	{
		// #Verify state
		// Check if the property has been set
		if (getProject().getProperty(mPropertyName) != null)
			return;

		// Read libversion
		float libVersionNumber, pathVersionNumber = 0;
		try
		{
			libVersionNumber = Float.parseFloat(mLibVersion);
		}
		catch (NumberFormatException e)
		{
		    // Parsing happens before the path is read, so a non-numeric libversion fails the build
		    // even when srcpath does not exist.
		    throw new BuildException(
		        "'libversion' attribute must be float",
		        getLocation());
		}
		
		// Find the maximum object matching our version restrictions
		File mainDir = new File(mSrcPath);
		
		// If no such path exits, just return
		if (!mainDir.canRead())
			return;
		// A missing, unreadable or non-directory path leaves the property unset without failing
		// the build.
		if (!mainDir.isDirectory())
			return;
		
		File[] fileList = mainDir.listFiles();
		// Listing order does not matter: only the highest accepted value is kept, and equal values
		// just replace each other.
		for (int i=0; i<fileList.length; ++i)
		{
			// Plain files are ignored even when their names are numeric.
			if (fileList[i].isDirectory())
			{
				// # Get a numeric interpretation of this directory name
				float dirVersionNumber;
				try
				{
					// Float.parseFloat also accepts names such as "1e1" or "3.3f", and compares
					// "3.10" as 3.1, so "3.10" ranks below "3.2".
					dirVersionNumber = Float.parseFloat(fileList[i].getName());	
				}
				catch (NumberFormatException e)
				{
					// Not a version number folder! Continue
					continue;
				}
				// Keep the highest version not above libversion
				if (!(dirVersionNumber > libVersionNumber) && !(dirVersionNumber < pathVersionNumber))
					pathVersionNumber = dirVersionNumber;
			}
		}
		
		
		// Found? Set the property
		if (pathVersionNumber != 0)
			getProject().setProperty(mPropertyName, Float.toString(pathVersionNumber));
	}
	
	/**
	 * Set the name of the property used to store the version found
	 * @param propertyName
	 */
	public void setProperty(String propertyName)
	{
		// If this property already has a value, execute leaves it unchanged.
		mPropertyName = propertyName;
	}
	
	/**
	 * Set the version of the target library
	 * @param libVersion library version
	 */
	public void setLibVersion(String libVersion)
	{
		mLibVersion = libVersion;
	}
	
	/**
	 * Set the path from where might find different libversions
	 * @param srcPath
	 */
	public void setSrcPath(String srcPath)
	{
		mSrcPath = srcPath;
	}	
}
