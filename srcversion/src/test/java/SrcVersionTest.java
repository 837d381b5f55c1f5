/*
 * Runs the SrcVersion Ant task against folders in a temporary src directory and reads the result
 * from the properties of a fresh Project. run binds the task to the project, names src.version as
 * the output property, and sets libversion and the source path before calling execute. The tests
 * cover choosing among version folders, leaving the property alone, and rejecting a libversion
 * that is not a float.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SrcVersion run as Ant runs it: a Project, the task bound to it, attributes set through their setters.
 */
public class SrcVersionTest
{
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private Project mProject;

	@Before
	public void setUp()
	{
		mProject = new Project();
		mProject.init();
	}

	private void run(String libVersion, String srcPath)
	{
		SrcVersion task = new SrcVersion();
		task.setProject(mProject);
		task.setProperty("src.version");
		task.setLibVersion(libVersion);
		task.setSrcPath(srcPath);
		task.execute();
	}

	private File folders(String... names) throws IOException
	{
		File root = mFolder.newFolder("src");
		for (String name : names)
			new File(root, name).mkdir();
		return root;
	}

	@Test
	public void picksHighestFolderCompatibleWithLibVersion() throws IOException
	{
		// With libversion 3.3 the expected pick is 3.3: 3.4 lies above it, 3.1 and 2.0 below it,
		// and notes is not a number.
		File root = folders("3.1", "3.3", "3.4", "2.0", "notes");
		new File(root, "3.35").createNewFile(); // a plain file is no version folder
		run("3.3", root.getPath());
		assertEquals("3.3", mProject.getProperty("src.version"));
	}

	@Test
	public void leavesPropertyUnsetWhenNoneFitsOrAlreadySet() throws IOException
	{
		File root = folders("4.0", "5.1");
		run("3.3", root.getPath());
		// Neither 4.0 nor 5.1 fits 3.3, so the property stays unset.
		assertNull(mProject.getProperty("src.version"));

		// Ant properties are set only once: once src.version is 1.0, the fitting 3.0 folder does
		// not replace it.
		mProject.setProperty("src.version", "1.0");
		new File(root, "3.0").mkdir();
		run("3.3", root.getPath());
		assertEquals("1.0", mProject.getProperty("src.version"));
	}

	@Test
	public void nonFloatLibVersionFailsTheBuild()
	{
		try
		{
			// The source folder does not exist; the expected message shows that the libversion
			// check is what fails.
			run("three", new File(mFolder.getRoot(), "missing").getPath());
			fail("expected a BuildException");
		}
		catch (BuildException e)
		{
			assertEquals("'libversion' attribute must be float", e.getMessage());
		}
	}
}
