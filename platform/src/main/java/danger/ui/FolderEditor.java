/*
 * A full-screen window for managing a custom list of items shown beside a static list and a
 * header, all laid out by one FoldersView. Enter, backspace, the wheel button and the menu turn
 * actions on the selected custom item into edit, delete and new events handled in receiveEvent. An
 * event with data 0 opens a dialog or confirmation alert; one with non-zero data is forwarded to
 * the registered listener, using the command codes from setEvents and the event's argument. The
 * listener, events and parts should be set before the user acts, since the handlers use them
 * directly.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.util.TextInputFilter;

public class FolderEditor extends ScreenWindow
{
    /**
     * Add and delete are item positions in the action menu, read by adjustActionMenuState; the CMD
     * values are event types that receiveEvent switches on.
     */
    static final int MENU_ADD_ENTRY = 0;
    static final int MENU_DELETE_ENTRY = 1;
    static final int CMD_EDIT_ENTRY = 2;
    static final int CMD_DONE = 4;

    private FoldersView mView;
    private View mHeaderView;
    private ListView mStaticList;
    ListView mCustomList;
    private String mItemName;
    private String mNewItemName;
    private String mEditItemName;
    private Bitmap mIcon;

    boolean mAutoText;
    boolean mAutoCap;

    /**
     * The add item is disabled once the custom list reaches this count; initFields sets it to
     * 99999, so in practice there is no limit until setMaxCustomItems is called.
     */
    private int mMaxCustomItems;
    TextInputFilter mNameFilter;

    protected Listener mListener;
    private int mAddCommand;
    private int mEditCommand;
    private int mDeleteCommand;

    public void adjustActionMenuState(Menu menu) 
    {
	MenuItem item;

	if (mCustomList.getSelectedItem() == null){
	    item = menu.getItem(MENU_DELETE_ENTRY);
	    item.disable();
	} else {
	    item = menu.getItem(MENU_DELETE_ENTRY);
	    item.enable();
	}
	
	item = menu.getItem(MENU_ADD_ENTRY);
	  
	// The comparison is strict: with a limit of 5, a list holding 5 items disables add, and one
	// holding 4 enables it.
	if (mCustomList.itemCount() < mMaxCustomItems) 
	    item.enable();
	else
	    item.disable();
    }

    public void setHeaderView(View inHeader)
    {
	mHeaderView = inHeader;
	inHeader.setAcceptFocus(false);
	// Each setter passes all three current parts to init again, so the view is rebuilt with
	// whatever has been set so far; parts not yet set are passed as null.
	mView.init(mHeaderView, mStaticList, mCustomList);
    }

    public void setStaticList(ListView inList)
    {
	mStaticList = inList;
	mStaticList.setAcceptFocus(false);
	mView.init(mHeaderView, mStaticList, mCustomList);
    }

    public void setCustomList(ListView inList)
    {
	mCustomList = inList;
	mView.init(mHeaderView, mStaticList, mCustomList);
    }

    public boolean eventWidgetUp(int inWhichWidget, Event event)
    {

        // A wheel release opens the editor only when a custom item is selected; with no selection
        // the case breaks out to the superclass handler.
        switch (inWhichWidget) {
            // custom list widget
            case EventType.DEVICE_WHEEL_BUTTON:
                Object selection = mCustomList.getSelectedItem(); 
                
                if (selection == null) {
                    break;
                }
                
                sendEventToWindow(new Event(this, CMD_EDIT_ENTRY)); 
                return true;
        }
        
        return super.eventWidgetUp(inWhichWidget, event);
    }

    public boolean eventKeyUp(char inKey, Event event) 
    {
	// With nothing selected every key is left unhandled, so Enter and backspace do nothing.
	Object selection = mCustomList.getSelectedItem();

	if (selection == null)
	    return false;

	switch (inKey) {
	  case '\r':
	    sendEventToWindow(new Event(this, CMD_EDIT_ENTRY));
	    return true;

	  case '\b':
	    sendEventToWindow(new Event(this,
					ResourceEvents.EVENT_DELETE_FOLDER));
	    return true;

	  default:
	    return false;
	}
    }

    public boolean receiveEvent(Event e)
    {
	switch (e.type) {
	  case CMD_DONE:
	    hide();
	    return true;

	  // delete entry
	  case ResourceEvents.EVENT_DELETE_FOLDER:

            // Data 0 is the user's request, which only shows the confirmation alert; the alert's
            // event comes back with data 1, and only then is the listener told to delete the item
            // named by e.argument.
            if (e.data == 0) {
                displayDeleteDialog();
            } else {
                sendEventToWindow(new Event(mListener, mDeleteCommand,
                                            0, 0, e.argument));
            }

            return true;

	  // add entry
	  case ResourceEvents.EVENT_NEW_FOLDER:
            // As with delete, data 0 opens the add dialog, while non-zero data forwards the add
            // command and argument to the listener.
            if (e.data == 0) {
                (new AddDialog(mNewItemName, mIcon, this)).show();
            } else {
                sendEventToWindow(new Event(mListener, mAddCommand,
                                            0, 0, e.argument));
            }  
            
            // give the focus to the list box that we have just potentially changed
            mView.setFocusedChild(mCustomList);

            return true;

	  case CMD_EDIT_ENTRY:
            if (e.data == 0) {
                new EditDialog(mEditItemName, mIcon, this).show();
            } else {
                sendEventToWindow(new Event(mListener, mEditCommand,
                                            0, 0, e.argument));
            }  

	    return true;
	}

	return super.receiveEvent(e);
    }

    public void hide() 
    {
	// An add dialog still in front is closed first so it is not left open over the hidden editor.
	Window window = WindowManager.
	    getFrontWindow(Application.getCurrentApp());

        if (window instanceof AddDialog) {
	    window.hide();
	}

	super.hide();
    }

    public void setListener(Listener inListener)
    {
	mListener = inListener;
    }

    public void setEvents(int inAddCommand, 
			  int inEditCommand,
			  int inDeleteCommand)
    {
	mAddCommand = inAddCommand;
	mEditCommand = inEditCommand;
	mDeleteCommand = inDeleteCommand;
    }

    public void setMaxCustomItems(int inNumItems)
    {
	mMaxCustomItems = inNumItems;
    }

    public void setItemInputFilter(TextInputFilter inFilter)
    {
	mNameFilter = inFilter;
    }

    void displayDeleteDialog()
    {
	MenuItem item = mCustomList.getSelectedItem();
	Event ev;

	AlertWindow alert = 
	    ResourceDatabase.getSysAlert(ResourceIDs.ID_FOLDER_EDITOR_DELETE_ALERT, this);
 
	alert.setMessageFormatText(item.getTitle());
	alert.setTitleFormatText(mItemName);
	
	// Data 1 marks the deletion as confirmed so receiveEvent forwards it rather than asking again;
	// the argument is the one carried by the selected item's own event.
	ev = new Event(ResourceEvents.EVENT_DELETE_FOLDER, 0, 1, item.getEvent().argument);

	alert.setEventForControlWithID(1, ev);
	alert.show();
    }
    
    public final void setAutoText(boolean inAutoText) 
    {
        mAutoText = inAutoText;
    }
    
    public final void setAutoCap(boolean inAutoCap)
    {
        mAutoCap = inAutoCap;
    }

    private final void initFields()
    {
        // Runs first in the constructor, so auto-capitalisation starts on and the limit is in
        // place before any list is attached.
        mAutoCap = true;
        mMaxCustomItems = 99999;
    }

    public FolderEditor(String inItemName,
			String inPluralName,
			Bitmap inIcon)
    {
	// The new and edit titles are built as the localized word, a space, then the item name, for
	// example "New" + " " + "Folder".
	this(inItemName,
	     inPluralName,
	     Strings.get(SystemStrings.ID_NEW) + " " + inItemName,
	     Strings.get(SystemStrings.ID_EDIT) + " " + inItemName,
	     inIcon);
    }

    public FolderEditor(String inItemName,
			String inPluralName,
			String inNewItemName,
			String inEditItemName,
			Bitmap inIcon)
    {
	this(inItemName, inPluralName, inNewItemName, inEditItemName,
	     inIcon, null);
    }

    public FolderEditor(String inItemName,
			String inPluralName,
			String inNewItemName,
			String inEditItemName,
			Bitmap inIcon,
                        Menu settingsMenu)
    {
	initFields();
        Menu menu = getActionMenu();

	setTitle(inPluralName);
	setIcon(inIcon);

	mItemName = inItemName;
	mNewItemName = inNewItemName;
	mEditItemName = inEditItemName;
	mIcon = inIcon;

	menu.addFromResource(ResourceDatabase.getSystemResources(),
			     ResourceIDs.ID_FOLDER_EDITOR_MENU,
			     this);

        // The menu item with ID 1 shows the new-item title followed by an ellipsis character.
        MenuItem item = menu.getItemWithID(1);
        item.setTitle(mNewItemName + '\u2026');

	// Without a settings menu, IDs 2 and 3 are removed from the menu; with one, it is attached as
	// the submenu of ID 3.
	if (settingsMenu == null) {
            menu.removeItemWithID(2);
            menu.removeItemWithID(3);
        } else {
            item = menu.getItemWithID(3);
            item.addSubMenu(settingsMenu);
        }
	mView = new FoldersView();
	mView.setPosition(0, 0);
	mView.setActualSize(getWidth(), getHeight());
	addChild(mView);
	mView.init(mHeaderView, mStaticList, mCustomList);
	mView.show();
	setFocusedChild(mView);
    }
}
