package danger.ui;

/**
 * The dialog in which a {@link FolderEditor} lets the user rename the
 * selected item: like {@link AddDialog}, but the field starts with the
 * item's name, and the editor receives its edit event.
 */
class EditDialog extends AddDialog {
    EditDialog(String inTitle, Bitmap inIcon, FolderEditor inEditor) {
        super(inTitle, inIcon, inEditor, FolderEditor.CMD_EDIT_ENTRY, selectedName(inEditor));
    }

    private static String selectedName(FolderEditor inEditor) {
        MenuItem item = inEditor.mCustomList.getSelectedItem();
        return (item != null) ? item.getTitle() : null;
    }
}
