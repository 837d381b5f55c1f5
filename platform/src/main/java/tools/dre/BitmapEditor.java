package tools.dre;

import danger.ui.Bitmap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Editor for a bitmap resource.
 */
public class BitmapEditor extends EditorWindow implements MenuCommandListener {

    /**
     * Command center.
     */
    private MenuCommandCenter m_commandCenter = new MenuCommandCenter(this);

    /**
     * Text field for the name of the bitmap file.
     */
    private JTextField m_panelFileNameField;

    /**
     * Label displaying the width and height of the bitmap.
     */
    private JLabel m_dimensionsLabel;

    /**
     * The number of bitmaps.
     */
    private int m_numImages;
    /**
     * Views for the bitmaps.
     */
    private ImageView[] m_panelImageView;
    /**
     * Labels for the bitmaps containing their paths.
     */
    private JLabel[] m_imageLabel;
    /**
     * Labels for the bitmaps containing their sizes.
     */
    private JLabel[] m_imageSizeLabel;

    /**
     * The bitmap resource being edited.
     */
    private BitmapResource m_resource;

    /**
     * Constructor for a BitmapEditor
     * @param resourceFile the resource file
     * @param basePath the base path
     * @param menu the tool menu
     */
    public BitmapEditor(ResourceFile resourceFile, String basePath, JMenu menu) {
        // Builds a fresh BitmapResource for the base path, so a new editor always starts from an
        // empty resource.
        this(resourceFile, new BitmapResource(basePath), basePath, menu);
    }

    public BitmapEditor(ResourceFile resourceFile, BitmapResource resource,
                        String basePath, JMenu menu) {
        super(resourceFile);
        setBasePath(basePath);

        setupMenu(menu);

        // A null resource is replaced, so m_resource is never null after construction.
        if (resource != null)
            m_resource = resource;
        else 
            m_resource = new BitmapResource(basePath);

        m_panelFileNameField = new JTextField(15);
        m_dimensionsLabel = new JLabel();
        // Must run after m_resource is set and before updateEditPanel, because it reads the
        // resource's file name and sizes the arrays the panel iterates.
        imageLoaded();

        // Create edit panel
        m_panel = new JPanel();
        updateEditPanel();

        // Runs after the panel exists, so the field text and image views land in components
        // already laid out.
        loadFromResource();
        // preview first copies the field back into the resource, then fills the dimensions label.
        preview();
    }

    /**
     * Sets up the tool menu.
     * @param menu the tool menu
     */
    private void setupMenu(JMenu menu) {
        // Must equal the EVENT_BROWSE value in performMenuAction, or the menu item does nothing.
        final int EVENT_BROWSE = 1;

        menu.setText("Bitmap");
        menu.removeAll();
        m_commandCenter.setMenu(menu);
        m_commandCenter.addToMenu("Browse...", EVENT_BROWSE);
    }

    /**
     * Updates when the image changes.
     */
    private void imageLoaded() {
        // One view per path macro expansion of the resource's file name. The arrays are rebuilt
        // from scratch, so the panel must be rebuilt afterwards to show the new components.
        m_numImages      = ResourceEditor.s_editor.getpathMacroExpansionCount(m_resource.getFileName());
        m_panelImageView = new ImageView[m_numImages];
        m_imageLabel     = new JLabel[m_numImages];
        m_imageSizeLabel = new JLabel[m_numImages];

        for (int i = 0; i < m_numImages; ++i) {
            m_panelImageView[i] = new ImageView();
            m_imageLabel[i]     = new JLabel();
            m_imageSizeLabel[i] = new JLabel();
        }
    }

    /**
     * Creates the bitmap edit panel.
     */
    private void updateEditPanel() {
        // Clear panel
        m_panel.removeAll();

        // Create file field panel
        GridBagPanel panel = new GridBagPanel();

        JButton browseButton = new JButton("Browse...");

        int y = 0;
        panel.addLabeledComponent("File Name:", m_panelFileNameField,
                                  0, y++, 4, 1);
        panel.addLabeledComponent("Dimensions:", m_dimensionsLabel,
                                  0, y++, 4, 1);
        panel.add(browseButton, 1, y++, 1, 1);

        // Make sure panel doesn't expand vertically
        panel.setSize(32767, panel.getHeight());

        m_panel.setLayout(new BorderLayout());
        m_panel.add(panel, BorderLayout.NORTH);

        // Create the image view panel
        GridBagPanel insetPanel = new GridBagPanel();
        for (int i = 0; i < m_numImages; ++i) {
            // Each image spans two grid rows, with the path label beside the top row and the size
            // beside the bottom; for i = 1 that is rows 2 and 3.
            insetPanel.add(m_panelImageView[i], 0, i * 2, 1, 2);
            insetPanel.add(m_imageLabel[i], 1, i * 2, 1, 1);
            insetPanel.add(m_imageSizeLabel[i], 1, i * 2 + 1, 1, 1);
        }
        insetPanel.setBackground(Color.white);
        m_panel.add(insetPanel, BorderLayout.SOUTH);

        // Setup listeners
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doBrowse();
            }
        });

        // Validate
        m_panel.validate();
        validate();
    }

    private void updateImageView() {
        String fileName = m_panelFileNameField.getText();
        for (int i = 0; i < m_numImages; ++i) {
            String filePath = m_resource.convertFileNameToFullPath(fileName, i);
            File file = new File(filePath);
            // Skip images that cannot be opened
            try {
                // Open-and-close probe only. A file that cannot be opened keeps that slot's
                // previous image and labels.
                new FileInputStream(file).close();
            }
            catch (IOException e) {
                continue;
            }

            // Update image
            Image image = Toolkit.getDefaultToolkit().getImage(filePath);
            m_panelImageView[i].setImage(image);

            if (image != null) {
                // Update image size
                int size = (int) file.length();
                m_imageSizeLabel[i].setText(size + " bytes");

                // Update the image path in the label
                String expandedFileName =
                    ResourceEditor.s_editor.pathMacroExpand(fileName, i);
                // '/' wins when present and '\\' is only tried when there is none; "a/b\\c.png"
                // splits at the '/'. With no separator the label keeps its old text.
                int lastSep = expandedFileName.lastIndexOf('/');
                if (lastSep < 0) {
                    lastSep = expandedFileName.lastIndexOf('\\');
                }

                if (lastSep >= 0) {
                    String fileDir = expandedFileName.substring(0, lastSep);
                    m_imageLabel[i].setText(fileDir);
                }
            }
        }
    }

    public void loadFromResource() {
        m_panelFileNameField.setText(m_resource.getFileName());
        updateImageView();
    }

    @Override
    public void saveToResource() {
        saveToResource(null, null);
    }

    /**
     * Update the resource for edits made in panel.
     */
    public void saveToResourceFromPanel() {
        // Copies only the file name field into the resource.
        saveToResource(m_panelFileNameField);
    }

    @Override
    public void saveToResourceFromPanel(String resourcePSymString, String str) {
        saveToResource(resourcePSymString, str);
    }

    /**
     * Base fields are saved first, then the file name, and each result is reported through
     * modifiedResource.
     */
    public void saveToResource(String resourcePSymString, String str) {
        boolean changed = super.saveToResource(resourcePSymString, str, m_resource);

        modifiedResource(m_resource, changed);
        saveToResource(m_panelFileNameField);
    }

    public void saveToResource(JTextField fileField) {
        boolean changed = m_resource.setFileName(fileField.getText());
        modifiedResource(m_resource, changed);
    }
    
    @Override
    public DangerResource getResource() {
        return m_resource;
    }

    public void performMenuAction(int event) {
        final int EVENT_BROWSE = 1;
                
        switch (event) {
          case EVENT_BROWSE:
            doBrowse();
            break;
        }
    }

    public void doBrowse() {
        // Order matters. preview saves the chosen name into the resource, and imageLoaded reads
        // that name to size the new arrays. updateEditPanel then lays out the fresh views, and the
        // second updateImageView fills them.
        String fileName = doBrowse("Open PNG File", new ExtensionFilter("PNG Files", new String[] { ".png" } ));
        if (fileName != null) {
            m_panelFileNameField.setText(fileName);
            updateImageView();
            preview();
            imageLoaded();
            updateEditPanel();
            updateImageView();
        }
    }

    /**
     * Shows a preview of the bitmap and updates the dimensions label.
     */
    @Override
    public void preview() {
        // Saves first so the preview reflects the field text. If showBitmap returns null, the
        // dimensions label keeps its old value.
        saveToResourceFromPanel();
        Bitmap bitmap = Preview.showBitmap(m_resource);
        if (bitmap != null) {
            m_dimensionsLabel.setText(bitmap.getWidth() + " x " + bitmap.getHeight());
        }
    }
}
