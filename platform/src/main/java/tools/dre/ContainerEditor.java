/*
 * A window editor for a top-level container resource, which has no editable fields of its own.
 * Saving runs the base window save and then flushes any open control editor. The combined change
 * flag is always reported through modifiedResource. preview performs that save first and then
 * opens the container preview.
 */
package tools.dre;

import javax.swing.JMenu;

public class ContainerEditor extends WindowEditor
{
    public ContainerEditor( final ResourceFile resourceFile, final JMenu resourceMenu, final RsrcFrame imageChooserParent) {
        // A null container here makes the main constructor create a new, empty
        // ContainerTopLevelResource.
        this(resourceFile, null, resourceMenu, imageChooserParent);
    }

    public ContainerEditor( final ResourceFile resourceFile, final ContainerTopLevelResource containerResource, final JMenu resourceMenu, final RsrcFrame imageChooserParent)
    {
        super(resourceFile, resourceMenu, imageChooserParent);

        if (containerResource != null) {
            m_resource = containerResource;
        } else {
            m_resource = new ContainerTopLevelResource();
        }

        // The panel is left empty because there is nothing container-specific to edit.
        m_windowEditorPanel = new GridBagPanel();

        // Set current window
        setWindowResource ( m_resource );

    }


    //-------------------------------------------------------------------------
    //	ContainerEditor::preview
    //-------------------------------------------------------------------------
    //
    public void	preview()
    {
        // Save To Resource
        saveToResourceFromPanel();

        // Bring up Preview window
        try
        {
            // Any exception from the preview is shown to the user as an error instead of being
            // passed to the caller.
            Preview.showContainer( m_resource, m_resourceFile, this );
        }
        catch ( Exception ex )
        {
            m_parentFrame.getController().displayExceptionError( "Erorr in container preview:", ex );
        }
    }

    /**
     * Container does not have any editable attributes - no need to load
     */
    public void loadFromResource()
    {
        // With nothing to load, the editor counts as loaded right away.
        m_loaded = true;
    }

    public void saveToResourceFromPanel()
    {
        // Both conditionals are null, so the save applies without conditions.
        saveToResourceFromPanel(null, null); // no conditionals
    }

    public void saveToResourceFromPanel(String oldConditional, String newConditional)
    {
        // The base window fields are saved first. The control editor's save is then placed before
        // the || test, so it runs even if the base save already reported a change.
        boolean changed = super.saveToResource(oldConditional, newConditional, m_resource);

        if(m_controlEditor != null)
            // also save the control editor's pending changes
            changed = m_controlEditor.saveToResourceInternal() || changed;

        // This is reported on every save, even when nothing changed.
        modifiedResource( m_resource, changed );
    }


    public DangerResource getResource()
    {
        return m_resource;
    }

    private ContainerTopLevelResource    m_resource;
}   // End of class ContainerEditor
