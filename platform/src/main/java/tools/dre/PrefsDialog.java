/*
 * Builds a tabbed preferences dialog whose controls mirror the settings read and written through
 * the static Prefs methods. createAndShow either raises the dialog that is showing or builds a new
 * one. The constructor creates every control, makes each set of related radio buttons exclusive
 * with a RadioButtonGroupHandler, and then calls load to copy the current Prefs values into them.
 * Edits stay in the controls, and the glossary path in m_glossaryDirString, until OK calls save,
 * which writes every setting back and disposes the dialog. Cancel disposes the dialog without
 * saving.
 */
package tools.dre;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PrefsDialog extends JDialog
{
    /**
     * Holds the last dialog created. createAndShow replaces it whenever that dialog is no longer
     * visible, for example after OK or Cancel has disposed it.
     */
    private static PrefsDialog s_instance;
    
    private JTabbedPane             m_tabbedPane;

    private JRadioButton            m_openNewButton;
    private JRadioButton            m_openLastButton;
    private JRadioButton            m_openFileDialogButton;

    private JRadioButton            m_closeQuitButton;
    private JRadioButton            m_closeOpenButton;
    private JRadioButton            m_closePromptButton;

    private JRadioButton            m_engineerModeButton;
    private JRadioButton            m_designerModeButton;
    private JRadioButton            m_localizerModeButton;

    private JRadioButton            m_editCommentsButton;
    private JRadioButton            m_lockedCommentsButton;
    private JRadioButton            m_noCommentsButton;

    private JCheckBox               m_useJavaLook;
    private JCheckBox               m_showPath;

    private JTextField              m_defaultControlID;
    
    private JButton                 m_changeGlossaryButton;
    private JLabel                  m_glossaryDir;
    /**
     * Full glossary path as picked or loaded, possibly null. m_glossaryDir shows a shortened form
     * of it, and save writes this string to Prefs, not the label text.
     */
    private String                  m_glossaryDirString;

    public static void createAndShow()
    {
        // Raising the visible dialog means repeated calls do not open a second copy while one is
        // showing.
        if (s_instance != null && s_instance.isVisible())
            s_instance.toFront(); // bring to the front
        else // either doesn't exist yet or wasn't visible
        {
            // A new dialog rebuilds every control and reloads from Prefs, so values left unsaved
            // in a closed dialog are not carried over.
            s_instance = new PrefsDialog();
            s_instance.setLocation(100, 200);
            s_instance.setVisible(true);
        }
    }

    private PrefsDialog()
    {
        super();
        setTitle("Resource Editor Prefs");
        setSize(520, 400);

        m_tabbedPane = new JTabbedPane();
        
        GridBagPanel launchPanel = new GridBagPanel();
        {
            m_openNewButton = new JRadioButton("Open new resource file");
            m_openLastButton = new JRadioButton("Open last resource file");
            m_openFileDialogButton = new JRadioButton("Display a file dialog");

            // Each group gets its own handler, so clicking one button clears only the other
            // buttons of that group.
            RadioButtonGroupHandler rbGroup = new RadioButtonGroupHandler();
            rbGroup.add(m_openNewButton);
            rbGroup.add(m_openLastButton);
            rbGroup.add(m_openFileDialogButton);

            int curY = 0;

            // The first button carries the group label, and curY++ gives each following button its
            // own row.
            launchPanel.addLabeledComponent("On Launch:", m_openNewButton, 0, curY++, 3, 1);
            launchPanel.add(m_openLastButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
            launchPanel.add(m_openFileDialogButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
        }
        m_tabbedPane.addTab("On Launch", launchPanel);
        
        GridBagPanel closePanel = new GridBagPanel();
        {
            m_closeQuitButton = new JRadioButton("Quit Resource Editor");
            m_closeOpenButton = new JRadioButton("Open another file");
            m_closePromptButton = new JRadioButton("Display Prompt");

            RadioButtonGroupHandler rbGroup = new RadioButtonGroupHandler();
            rbGroup.add(m_closeQuitButton);
            rbGroup.add(m_closeOpenButton);
            rbGroup.add(m_closePromptButton);

            int curY = 0;

            closePanel.addLabeledComponent("When closing last file:", m_closeQuitButton, 0, curY++, 3, 1);
            closePanel.add(m_closeOpenButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
            closePanel.add(m_closePromptButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
        }
        m_tabbedPane.addTab("On Close", closePanel);
        
        GridBagPanel modePanel = new GridBagPanel();
        {
            m_engineerModeButton = new JRadioButton("Engineer Mode");
            m_designerModeButton = new JRadioButton("Designer Mode");
            m_localizerModeButton = new JRadioButton("Localizer Mode");

            RadioButtonGroupHandler rbGroup = new RadioButtonGroupHandler();
            rbGroup.add(m_engineerModeButton);
            rbGroup.add(m_designerModeButton);
            rbGroup.add(m_localizerModeButton);
            
            int curY = 0;

            modePanel.add(m_engineerModeButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
            modePanel.add(m_designerModeButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
            modePanel.add(m_localizerModeButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
        }
        m_tabbedPane.addTab("Edit Mode", modePanel);
        
        GridBagPanel idPanel = new GridBagPanel();
        {
            int curY = 0;
            m_defaultControlID = new JTextField(30);
            idPanel.addLabeledComponent("Default Control ID", 
                m_defaultControlID, 0, curY++, 3, 1);
        }
        m_tabbedPane.addTab("IDs", idPanel);
        
        GridBagPanel miscPanel = new GridBagPanel();
        {
            int curY = 0;

            m_useJavaLook = new JCheckBox("Use Java Look And Feel (effective after quit)");
            miscPanel.add(m_useJavaLook, 0, curY++, 2, 1, GridBagConstraints.WEST);

            m_editCommentsButton = new JRadioButton("Show editable comments");
            m_lockedCommentsButton = new JRadioButton("Show read-only comments if any");
            m_noCommentsButton = new JRadioButton("Don't show comments");
            
            RadioButtonGroupHandler rbGroup = new RadioButtonGroupHandler();
            rbGroup.add(m_editCommentsButton);
            rbGroup.add(m_lockedCommentsButton);
            rbGroup.add(m_noCommentsButton);

            miscPanel.addLabeledComponent("Comments:", 
                m_editCommentsButton, 0, curY++, 3, 1);
            miscPanel.add(m_lockedCommentsButton, 1, curY++, 2, 1, GridBagConstraints.WEST);
            miscPanel.add(m_noCommentsButton, 1, curY++, 2, 1, GridBagConstraints.WEST);

            m_showPath = new JCheckBox("Show Path in Title Bar");
            miscPanel.add(m_showPath, 0, curY++, 2, 1, GridBagConstraints.WEST);

            // Stays "<None>" when Prefs holds no glossary dir, because updateGlossaryDirDisplay
            // leaves the label alone for a null path.
            m_glossaryDir = new JLabel("<None>");
            miscPanel.addLabeledComponent("Glossary Dir:", m_glossaryDir, 0, curY++, 3, 1);

            m_changeGlossaryButton = new JButton("Change");
            miscPanel.add(m_changeGlossaryButton, 
                    1, curY++, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            m_changeGlossaryButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    changeGlossaryDir();
                }
            });
        }
        m_tabbedPane.addTab("Misc", miscPanel);
        
        GridBagPanel panel = new GridBagPanel();
        {
            int curY = 0;

            panel.add(m_tabbedPane, 0, curY++, 3, 1);
            panel.add(new JLabel("Note:  Prefs do not take effect on currently opened files."), 
                    0, curY++, 3, 1, GridBagConstraints.WEST);

            JButton okButton = new JButton("OK");
            okButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // save runs before dispose so every setting is written before the dialog goes
                    // away; Cancel skips this step entirely.
                    save();
                    PrefsDialog.this.dispose();
                }
            });
            panel.add(okButton, 1, curY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
            // Pressing Enter triggers OK, so it also saves and closes.
            getRootPane().setDefaultButton(okButton);

            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    PrefsDialog.this.dispose();
                }
            });
            panel.add(cancelButton, 2, curY, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        }
        
        // load has to come after every control is built, because it sets every button, box and
        // field created above.
        load();

        Container contentPane = getContentPane(); 
        // FlowLayout keeps the panel at its preferred size inside the fixed 520 by 400 window, and
        // setResizable(false) keeps that size.
        contentPane.setLayout(new FlowLayout());
        contentPane.add(panel);
        setResizable(false);
    }
    
    /**
     * Lets the user pick a directory with the shared chooser and shows the result; nothing reaches
     * Prefs until OK calls save.
     */
    public void changeGlossaryDir()
    {
        // let the user pick a directory
        JFileChooser fileDialog = ResourceEditor.getFileChooser();
        fileDialog.setDialogTitle("Specify Glossary Directory");
        fileDialog.setAcceptAllFileFilterUsed(false);
        // The chooser comes from ResourceEditor, so its mode is changed only for this dialog.
        fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        
        int result = fileDialog.showOpenDialog(this);
        File glossaryDir = fileDialog.getSelectedFile();
        // Files-only mode is restored straight after the dialog closes, before any other caller
        // reuses the chooser.
        fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // Cancel or an empty selection keeps the previous path and label.
        if (result == JFileChooser.APPROVE_OPTION && glossaryDir != null)
        {
            m_glossaryDirString = glossaryDir.getPath();
            updateGlossaryDirDisplay();
        }
    }
    
    public void updateGlossaryDirDisplay()
    {
        // A null path leaves the label text as it was.
        if (m_glossaryDirString != null)
        {
            final int len = m_glossaryDirString.length();
            if (len > 40)
            {
                final int total = 45;
                // Example: for a 60-character path the separator search starts at index 15; if one
                // is found at 20, the label shows "..." plus the last 40 characters, starting with
                // that separator. With no separator from index 15 on, the cut falls at len - 45,
                // which shows the last 45 characters.
                int slashIndex = m_glossaryDirString.indexOf(File.separatorChar, len - total);
                if (slashIndex == -1)
                    slashIndex = len - total;
                String tail = m_glossaryDirString.substring(slashIndex, len);
                m_glossaryDir.setText("..." + tail);
            }
            else
                m_glossaryDir.setText(m_glossaryDirString);
        }
    }

    /**
     * Clears the launch, close and mode buttons first because setSelected does not fire the action
     * events RadioButtonGroupHandler listens for. Without this, a second call to load could leave
     * an old selection on beside the new one.
     */
    public void load()
    {
        m_openNewButton.setSelected(false);
        m_openLastButton.setSelected(false);
        m_openFileDialogButton.setSelected(false);

        m_closeQuitButton.setSelected(false);
        m_closeOpenButton.setSelected(false);
        m_closePromptButton.setSelected(false);
        
        m_engineerModeButton.setSelected(false);
        m_designerModeButton.setSelected(false);
        m_localizerModeButton.setSelected(false);
        
        // Each switch selects one button, and any value no case matches selects the group's last
        // button. An unknown stored value therefore shows as localizer mode, a new file, the
        // prompt, or no comments.
        switch (Prefs.getEditMode())
        {
            case Prefs.kMode_Engineer:
                m_engineerModeButton.setSelected(true);
                break;
            
            case Prefs.kMode_Designer:
                m_designerModeButton.setSelected(true);
                break;

            default:
                m_localizerModeButton.setSelected(true);
                break;
        }
        
        switch (Prefs.getLaunchPref())
        {
            case Prefs.kLaunchPref_OpenLast:
                m_openLastButton.setSelected(true);
                break;
            
            case Prefs.kLaunchPref_OpenFileDialog:
                m_openFileDialogButton.setSelected(true);
                break;

            default:
                m_openNewButton.setSelected(true);
                break;
        }
        
        switch (Prefs.getClosePref())
        {
            case Prefs.kClosePref_Quit:
                m_closeQuitButton.setSelected(true);
                break;
            
            case Prefs.kClosePref_Open:
                m_closeOpenButton.setSelected(true);
                break;

            default:
                m_closePromptButton.setSelected(true);
                break;
        }
        
        switch (Prefs.getShowCommentsMode())
        {
            case Prefs.kCommentsPref_ShowEdit:
                m_editCommentsButton.setSelected(true);
                break;
            
            case Prefs.kCommentsPref_ShowLocked:
                m_lockedCommentsButton.setSelected(true);
                break;
            
            default:
                m_noCommentsButton.setSelected(true);
                break;
        }

        m_useJavaLook.setSelected(Prefs.getUseJavaLook());
        m_showPath.setSelected(Prefs.getShowPath());
        
        m_defaultControlID.setText(Prefs.getDefaultControlID());
        
        m_glossaryDirString = Prefs.getGlossaryDir();
        updateGlossaryDirDisplay();
    }
    
    /**
     * Each if/else chain stores the first selected button, and its final else stores the remaining
     * choice, so every setting gets a value even if no button in a group is selected.
     */
    public void save()
    {
        if (m_openLastButton.isSelected())
            Prefs.setLaunchPref(Prefs.kLaunchPref_OpenLast);
        else if (m_openFileDialogButton.isSelected())
            Prefs.setLaunchPref(Prefs.kLaunchPref_OpenFileDialog);
        else
            Prefs.setLaunchPref(Prefs.kLaunchPref_OpenNew);

        if (m_closeQuitButton.isSelected())
            Prefs.setClosePref(Prefs.kClosePref_Quit);
        else if (m_closeOpenButton.isSelected())
            Prefs.setClosePref(Prefs.kClosePref_Open);
        else
            Prefs.setClosePref(Prefs.kClosePref_Prompt);

        if (m_engineerModeButton.isSelected())
            Prefs.setEditMode(Prefs.kMode_Engineer);
        else if (m_designerModeButton.isSelected())
            Prefs.setEditMode(Prefs.kMode_Designer);
        else
            Prefs.setEditMode(Prefs.kMode_Localizer);

        Prefs.setDefaultControlID(m_defaultControlID.getText());

        Prefs.setUseJavaLook(m_useJavaLook.isSelected());

        if (m_editCommentsButton.isSelected())
            Prefs.setShowCommentsMode(Prefs.kCommentsPref_ShowEdit);
        else if (m_lockedCommentsButton.isSelected())
            Prefs.setShowCommentsMode(Prefs.kCommentsPref_ShowLocked);
        else
            Prefs.setShowCommentsMode(Prefs.kCommentsPref_ShowNone);

        Prefs.setShowPath(m_showPath.isSelected());

        // Writes null when no directory was ever loaded or picked.
        Prefs.setGlossaryDir(m_glossaryDirString);
    }
}
