/*
 * Edits a sequence resource that names a MIDI or RMF file relative to a base path. A text field
 * holds the file name, Browse fills it from a dialog filtered to .mid and .rmf, and Play and Stop
 * preview the sound as an applet audio clip. The constructor builds the panel and loads the
 * resource's file name into it. Saving copies the field back into the resource and reports through
 * modifiedResource whether the name or the base fields changed.
 */
package tools.dre;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SequenceEditor extends EditorWindow
{

private JTextField m_panelFileNameField;
/**
 * Never null after construction; a null argument is replaced by a new resource for the same base
 * path.
 */
private SequenceResource m_resource;
/**
 * The clip started by the most recent Play, so that Stop can reach it.
 */
private AudioClip m_clip;

public
SequenceEditor(ResourceFile resourceFile, String basePath)
{
	this(resourceFile, new SequenceResource(basePath), basePath);
}

public
SequenceEditor(ResourceFile resourceFile, SequenceResource resource,
														String basePath)
{
	super(resourceFile);
	setBasePath(basePath);

	if (resource != null)
		m_resource = resource;
	else
		m_resource = new SequenceResource(basePath);

	JButton playButton = new JButton("Play");
	JButton stopButton = new JButton("Stop");

	m_panelFileNameField = new JTextField(15);

	// The panel must exist before loadFromResource below fills its field.
	m_panel = createEditPanel(m_panelFileNameField, playButton, stopButton);

	loadFromResource();
}

private JPanel
createEditPanel(JTextField fileNameField, JButton playButton, JButton stopButton)
{
	GridBagPanel panel = new GridBagPanel();

	JButton browseButton = new JButton("Browse...");

	panel.addLabeledComponent("File Name:", fileNameField, 0, 0, 4, 1);
	panel.add(browseButton, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	panel.add(playButton, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	panel.add(stopButton, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	panel.setSize(32767, panel.getHeight());

	browseButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			doBrowse();
		}
	});

	playButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			// The file name is appended directly to m_basePath. For example, a base of /sounds/
			// and a field of a.mid give /sounds/a.mid.
			String fullPath = m_basePath + m_panelFileNameField.getText();
			File f = new File(fullPath);
			URL url = null;
			try
			{
				url = f.toURL();
			}
			catch (Exception ex)
			{
				System.out.println("Failed to create url for file " + fullPath);
			}
			// Each Play stops the previous clip and replaces m_clip, so Stop reaches the one playing.
			if (m_clip != null)
				m_clip.stop();
			m_clip = Applet.newAudioClip(url);
			m_clip.play();
		}
	});

	stopButton.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (m_clip != null)
				m_clip.stop();
		}
	});

	return panel;
}

private void
doBrowse()
{
	String fileName = doBrowse("Open Sequence File",
				  new ExtensionFilter("MIDI Files", new String[] {".mid"}),
				  new ExtensionFilter("RMF Files", new String[] {".rmf"}));
	// A cancelled browse leaves the field unchanged.
	if (fileName != null)
	{
		m_panelFileNameField.setText(fileName);
	}
}

public void
loadFromResource()
{
	m_panelFileNameField.setText(m_resource.getFileName());
}

public void
saveToResource()
{
	saveToResource(null, null);
}

/**
 * The public save entry; it passes the comment and options on to the private save.
 */
public void
saveToResourceFromPanel(String comment, String options)
{
	saveToResource(comment, options);
}

private void
saveToResource(String comment, String options)
{
	// The base class saves its fields first, and the file name is then ORed into the same modified
	// flag.
	boolean modified = super.saveToResource(comment, options, m_resource);

	String fileName = m_panelFileNameField.getText();
	modified = m_resource.setFileName(fileName) || modified;

	modifiedResource(m_resource, modified);
}

public DangerResource
getResource()
{
	return m_resource;
}

} //end of class SequenceEditor
