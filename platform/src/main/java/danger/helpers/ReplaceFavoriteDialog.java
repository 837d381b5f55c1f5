package danger.helpers;

import danger.app.Event;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.DialogWindow;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

/**
 * Asks which favorite special character to give up when all favorite
 * slots are taken and the user adds another.  The layout comes from the
 * system dialog resource: a text (ID 2) whose format names the new
 * character, and a popup menu (ID 3) that lists the favorites.
 */
final class ReplaceFavoriteDialog extends DialogWindow
{
    private PopupMenu mMenu;
    private char mNewFavorite;

    ReplaceFavoriteDialog()
    {
    }

    /**
     * Fills the decoded dialog in: the text names c, and the menu lists
     * favorites in slot order, so the chosen item's index is the slot.
     */
    void init(char[] favorites, char c)
    {
        mNewFavorite = c;

        StaticTextBox text = (StaticTextBox) getDescendantWithID(ResourceIDs.ID_REPLACE_FAV_TEXT);
        text.setText(StringFormat.withFormat(text.getText(), Character.toString(c)));

        mMenu = (PopupMenu) getDescendantWithID(ResourceIDs.ID_REPLACE_FAVORITE_POPUP);
        for (int i = 0; i < favorites.length; i++) {
            mMenu.addItem(new MenuItem(Character.toString(favorites[i])));
        }
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == ResourceEvents.EVENT_REPLACE_FAVORITE) {
            int index = mMenu.getValue();
            if (index >= 0) {
                SpecialCharacterHelper.replaceFavorite(index, mNewFavorite);
            }
            return true;
        }
        return super.receiveEvent(e);
    }
}
