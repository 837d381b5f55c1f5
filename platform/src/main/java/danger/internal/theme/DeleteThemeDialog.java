/*
 * Shows a dialog that lists the installable themes in a popup menu and tells a listener which one
 * the user chose for removal. createAndShow decodes the dialog from the system resources, then
 * init fills in the prompt text and stores the target and callback events, and only then is the
 * dialog shown. onDecoded fills the menu from ThemeManager. receiveEvent turns the replace and
 * cancel events into result events sent to the stored target, and cancel also reports a
 * cancellation error through the failure callback.
 */
package danger.internal.theme;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.ui.DialogWindow;
import danger.ui.Factory;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.format.StringFormat;

public class DeleteThemeDialog extends DialogWindow
{
    public static DeleteThemeDialog createAndShow (String replaceTheme,
                                                   Listener target,
                                                   int result,
                                                   Event eventDone,
                                                   Event eventDoneErr,
                                                   Event eventDoneDel)
    {
        // The factory makes the dialog resource decode its root view as a DeleteThemeDialog, which
        // this cast relies on.
        DeleteThemeDialog dialog =
        (DeleteThemeDialog)(ResourceDatabase
                            .getSystemResources()
                            .getDialog(ResourceIDs.ID_DELETE_THEME_DIALOG, null, new DeleteThemeDialogFactory()));
        // init needs the decoded text box with ID 2 and runs before show, so the prompt is already
        // formatted when the dialog appears.
        dialog.init(replaceTheme, target, result, eventDone, eventDoneErr, eventDoneDel);
        dialog.show();
        return dialog;
    }

    public void onDecoded ()
    {
        // Each menu item keeps its InstallableTheme as user data, so receiveEvent gets the theme
        // straight from the selected item and needs no index lookup into ThemeManager.
        mMenu = (PopupMenu)(getDescendantWithID(3));
        int sz = ThemeManager.getNumInstallableThemes();
        for (int i = 0; i < sz; i++)
        {
            InstallableTheme iTheme = (InstallableTheme)(ThemeManager.getInstallableTheme(i));
            String themeName = iTheme.getName();
            MenuItem item = new MenuItem(themeName);
            item.setUserData(iTheme);
            mMenu.addItem(item);
        }
    }

    void init (String replaceTheme,
               Listener target,
               int result,
               Event eventDone,
               Event eventDoneErr,
               Event eventDoneDel)
    {
        StaticTextBox text = (StaticTextBox)(getDescendantWithID(2));
        String replaceText;
        if ((replaceTheme != null)
            && (replaceTheme.length() != 0))
        {
            // A non-empty name is wrapped in double quotes, so Ocean becomes "Ocean". A null or
            // empty name falls back to a system string.
            replaceText = new StringBuffer("\"").append(replaceTheme).append('\"').toString();
        }
        else
        {
            replaceText = ResourceDatabase.getSysString(ResourceIDs.ID_YOUR_NEW_THEME_STRING);
        }
        // The text box's existing text acts as the format template, and the replacement name fills
        // it in. The same text also becomes the sleep screen message.
        String newText = StringFormat.withFormat(text.getText(), replaceText);
        text.setText(newText);
        setSleepScreenMessage(newText);
        mTarget = target;
        mCallbackResult = result;
        m_successCallback = eventDone;
        m_failureCallback = eventDoneErr;
        m_removalCallback = eventDoneDel;
    }

    public boolean receiveEvent (Event e)
    {
        switch (e.type)
        {
            case ResourceEvents.EVENT_REPLACE_THEME:
            {
                int index = mMenu.getValue();
                MenuItem menuItem = mMenu.getItem(index);
                if (menuItem == mCancelItem)
                {
                    cancel();
                }
                else
                {
                    if (menuItem != null)
                    {
                        InstallableTheme iTheme = (InstallableTheme)(menuItem.getUserData());
                        // Up to three events go to the target in order: the caller's result type
                        // carrying the chosen theme, then the removal callback's type with the
                        // same theme, then the success callback's type with no theme. Only the
                        // type of each callback Event is reused.
                        Event ev = new Event(mTarget, mCallbackResult, 0, 0, iTheme);
                        mTarget.sendEvent(ev);
                        if (m_removalCallback != null)
                        {
                            Event evn = new Event(mTarget, m_removalCallback.type, 0, 0, iTheme);
                            mTarget.sendEvent(evn);
                        }
                    }
                    if (m_successCallback != null)
                    {
                        Event evt = new Event(mTarget, m_successCallback.type, 0, 0, 0);
                        mTarget.sendEvent(evt);
                    }
                }
                return true;
            }
            case ResourceEvents.EVENT_CANCEL_REPLACE_THEME:
            {
                cancel();
                return true;
            }
            default:
            {
                return super.receiveEvent(e);
            }
        }
    }

    private final void cancel ()
    {
        // This result event carries a null payload, so the target sees that no theme was chosen.
        mTarget.sendEvent(new Event(mCallbackResult, 0, 0, null));
        if (m_failureCallback != null)
        {
            ThemeManager.sendEventWithError(m_failureCallback, ThemeManager.Errors.DELETE_CANCELLED);
        }
    }

    private Listener mTarget;
    private int mCallbackResult;
    private Event m_successCallback;
    private Event m_failureCallback;
    private Event m_removalCallback;
    private PopupMenu mMenu;
    private MenuItem mCancelItem;

    /**
     * Returns a DeleteThemeDialog for any class name ending in DeleteThemeDialog and leaves every
     * other view to the base Factory.
     */
    private static class DeleteThemeDialogFactory extends Factory
    {
        public View createView (String className)
        {
            if (className.endsWith("DeleteThemeDialog"))
            {
                return new DeleteThemeDialog();
            }
            else
            {
                return super.createView(className);
            }
        }

        public DeleteThemeDialogFactory ()
        {
        }
    }

    /**
     * Package-private, so outside code gets instances through createAndShow and its factory.
     */
    DeleteThemeDialog ()
    {
    }
}
