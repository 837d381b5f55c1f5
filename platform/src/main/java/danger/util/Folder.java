package danger.util;

import danger.system.Bitmaps;
import danger.text.Collator;
import danger.ui.Bitmap;
import danger.ui.FolderView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 Class you can subclass to define objects that can be used by FolderView.
*/
public class Folder {

	/**
	 Compares Folder titles, ignoring case.
	*/
	static private class CaseInsensitiveTitleComparator implements Comparator {
		public int compare(Object key1, Object key2) {
			Folder k1 = (Folder) key1;
			Folder k2 = (Folder) key2;
			// Titles are never null because null is stored as "". Non-Folder arguments throw
			// ClassCastException.
			return k1.getTitle().compareToIgnoreCase(k2.getTitle());
		}
	}

	/**
	 Compares Folder titles, taking case into consideration.
	*/
	static private class TitleComparator implements Comparator {
		public int compare(Object key1, Object key2) {
			Folder k1 = (Folder) key1;
			Folder k2 = (Folder) key2;
			return k1.getTitle().compareTo(k2.getTitle());
		}
	}

	/** Compares Folder titles, taking locale into consideration. 
	 Calls collator locale code, considered much slower */
	static private class LocaleSensitiveTitleComparator implements Comparator {
		public int compare(Object key1, Object key2) {
			Folder k1 = (Folder) key1;
			Folder k2 = (Folder) key2;
			// Created lazily on first comparison and shared by every comparison, with no locking.
			if (sCollator == null) {
				sCollator = Collator.getInstance();
			}
			return sCollator.compare(k1.getTitle(), k2.getTitle());
		}
	private static Collator sCollator = null;
	}

	/**
	 Public comparators that can be passed to sort(),
	 in alphabetical order (subject to the desired sorting principles).
	*/
	static public final Comparator CASE_INSENSITIVE_TITLE_COMPARATOR = new CaseInsensitiveTitleComparator();
	static public final Comparator TITLE_COMPARATOR = new TitleComparator();
	
	static public final Comparator LOCALE_SENSITIVE_TITLE_COMPARATOR = new LocaleSensitiveTitleComparator();

	/**
	 * Folder types accepted by getIcon and setIcons; any other value throws.
	 */
	static public final int INBOX_FOLDER = 1;
	static public final int SENT_FOLDER = 2;
	static public final int JUNK_FOLDER = 3;
	static public final int DRAFTS_FOLDER = 4;
	static public final int SAVED_FOLDER = 5;
	static public final int TRASH_FOLDER = 6;

	//=======================================================================
	//========================= PROPERTIES = PUBLIC =========================
	//=======================================================================

	/**
	 Returns true if folders are equal. Folder titles are compared without regard to case.

	 @param other The folder to compare to. You can also pass in a Folder subclass, which
	   is compared using Folder.equals(Folder), or a String, which is compared using
	   {@link String#equalsIgnoreCase(java.lang.String )}.
	*/   
	public boolean equals(Object other) {
		// Matching against a String works one way only: String.equals(folder) is always false.
		if( other instanceof Folder )
			return equals((Folder) other);
		else if( other instanceof String ) {
			return ((String) other).equalsIgnoreCase(mTitle.toString());
		} else
			return false;
	}

	/**
	 Returns true if folders are equal. For folders to be equal, they must belong to the same
	 container and have titles that are equal without regard to case.
	*/   
	public boolean equals(Folder other) {
		if( other == null )
			return false;

		// mItems is created in the constructor and never reassigned, so this is true only when
		// other is this same object.
		return (other.mItems == mItems && other.mTitle.toString().equalsIgnoreCase(mTitle.toString()));
	}

	/**
	 Returns the hashCode of the folder. Contributes to differentiate in Hashtable collisions.
	 Warning: For this to work, the title should not be changed while a Hashtable has a 
	 reference to the folder! If your hashtables have references to your folders, modify
	 the title of the folder at own risk.
	*/   
	public int hashCode() {
		// Upper-casing keeps equal hashes for titles that equals treats as the same regardless of
		// case.
		return mTitle.toString().toUpperCase().hashCode();
	}

	/**
	 * Gets the tooltip for the folder
	 **/
	public final CharSequence getToolTip() { return mToolTip; }

	/**
	 * Sets the tooltip for the folder
	 * @param inTip A null value will clear the tool tip
	 **/
	public final void setToolTip( CharSequence inTip ) {
		mToolTip = StringUtils.stringOrSpannedString(inTip);
	}

	/**
	 * Answers whether the tooltip has been set
	 * @return true if the tooltip is set
	 **/
	public final boolean hasToolTip()
	{
		boolean answer = false;
		if (mToolTip != null) {
			answer = true;
		}
		return answer;
	}
	/**
	 Sets the title of the folder. Folder titles are unique within the container folder.
	 Use null if you don't want to put any text in the title.
	*/
	public final void setTitle(String title) {
		setTitle((CharSequence)title);
	}

	/**
	 Sets the title of the folder. Folder titles are unique within the container folder.
	 Use null if you don't want to put any text in the title.
	*/
	public final void setTitle(CharSequence title) {
		// null becomes "" so that getTitle, equals and the comparators never meet a null title.
		if (title == null) {
			mTitle = "";
		} else {
			mTitle = StringUtils.stringOrSpannedString(title);
		}
	}

	/**
	 Returns the title of the folder.
	*/
	public final String getTitle() {
		return mTitle.toString();
	}
	
	/**
	 Returns the CharSequence title of the folder.
	*/
	public final CharSequence getTitleSequence() {
		return mTitle;
	}

	/**
	 Sets whether the folder is open or closed. This does not check if items have been added to the
	 folder--that should be done in a subclass.
	*/
	public final void setOpen(boolean flag) {
		// onSetOpen fires only on an actual change.
		if (flag != mOpen) {
			mOpen = flag;
			onSetOpen(flag);
		}
	}

	/**
	 Returns true if the folder is open.
	*/
	public final boolean isOpen() { return mOpen; }

	/** 
	 * Sets the Viewing FolderView for this folder 
	 */
	public final void setView(FolderView view) {
		mFolderView = view;
	}

	/** 
	 * Gets the Viewing FolderView for this folder
	 */
	public final FolderView getView() { return mFolderView; }

	/** 
	 * Returns the object at the specified index.
	 */
	public final Object getItem(int index) {
		return mItems.elementAt(index);
	}

	/**
	 Returns the position of the object in the folder that passes the equality test s==object,
	 or -1 if not found.
	*/
	public final int eqIndexOf(Object inItem) {
		return VectorUtils.eqIndexOf(mItems, inItem);
	}

	/** 
	 * Returns the number of items in the folder.
	 */
	public final int size() {
		return mItems.size();
	}

	/**
	 * Returns the vector of items in the folder. Convenience method to provide easy access
	 * to active vector of items.
	 * @return the vector of items in the folder.
	 */
	public final Vector getItems() { return mItems; }

	/**
	 Appends item to the folder.
	 Generally, this method should not be called before the folder is added to a container.
	*/
	public final void addItem( Object item ) {
		// Callbacks run while holding this object's lock, in the order before-hook, change,
		// after-hook. The size read before appending is the new item's index.
		synchronized( this ) {
			beforeItemAdded (item);
			int index = mItems.size();
			mItems.addElement(item);
			onItemAdded(item, index);
		}
	}
	/**
	 Inserts item at position in the items list.
	 Generally, this method should not be called before the folder is added to a container.
	*/
	public final void insertItemAt(Object item, int index) {
		synchronized (this) {
			beforeItemAdded(item);
			// An out-of-range index throws after beforeItemAdded has already fired.
			mItems.insertElementAt(item, index);
			onItemAdded(item, index);
		}
	}

	/**
	 Inserts item into the sorted position in the folder.
	*/
	public final void insertItemSorted(Comparator comparator, Object item) {
		synchronized (this) {
			beforeItemAdded(item);
			int index = VectorUtils.insertSorted(mItems, item, comparator);
			onItemAdded(item, index);
		}
	}

	/**
	 Removes the given item.
	 Generally, this method should not be called before the folder is added to a container.
	*/
	public final void removeItem(Object item) {
		synchronized (this) {
			beforeItemRemoved(item);
			// beforeItemRemoved fires even when the item is absent; in that case nothing else
			// happens.
			int index = VectorUtils.eqRemoveElement(mItems, item);
			if( index == -1)
				return;
			if( mFolderView != null )
				mFolderView.adjustSelection();
			onItemRemoved(item, index);
		}
	}

	/**
	 Removes item at position.
	 Generally, this method should not be called before the folder is added to a container.
	*/
	public final void removeItemAt(int index) {
		synchronized (this) {
			// An out-of-range index throws here, before any callback.
			Object item = mItems.elementAt(index);
			beforeItemRemoved(item);
			mItems.removeElementAt(index);
			if (mFolderView != null) {
				mFolderView.adjustSelection();
			}
			onItemRemoved(item, index);
		}
	}

	/**
	 Removes all items from the folder.
	 Generally, this method should not be called before the folder is added to a container.
	*/
	public final void removeAllItems() {
		// Takes no lock and fires no per-item callbacks, only onRemoveAllItems.
		mItems.removeAllElements();
		if( mFolderView != null )
			mFolderView.adjustSelection();
		onRemoveAllItems();
	}

	/**
	 Sorts the folder using the given comparator.
	*/
	public final void sort(Comparator comparator) {
		// Reorders in place with no callbacks, no lock and no selection adjustment.
		Collections.sort(mItems, comparator);
	}

	/**
	 Gets the icon displayed when the folder is closed.
	*/
	public final Bitmap getClosedIcon() { return mClosedIcon; }

	/**
	 Sets a bitmap to be used as the icon for when the folder is closed.
	 Pass null for the default icon.
	*/
	public final void setClosedIcon(Bitmap inBitmap) {
		if (inBitmap == null) {
			mClosedIcon = Bitmaps.get(-7110);
		} else {
			mClosedIcon = inBitmap;
		}
	}

	/**
	 Gets the icon displayed when the folder is open.
	*/
	public final Bitmap getOpenIcon() { return mOpenIcon; }

	/**
	 Sets a bitmap to be used as the icon for when the folder is open.
	 Pass null for the default icon.
	*/
	public final void setOpenIcon(Bitmap inBitmap) {
		if (inBitmap == null) {
			mOpenIcon = Bitmaps.get(-7280);
		} else {
			mOpenIcon = inBitmap;
		}
	}


	/**
	 Sets built-in icons to be used when the folder is open or closed based on the folder type.
	 If the type is not one of the folder type constants, an IllegalArgumentException is thrown.
	*/
	public final void setIcons(int folderType) {
		// An unknown type throws before either icon is changed.
		setOpenIcon(getIcon(folderType, true));
		setClosedIcon(getIcon(folderType, false));
	}

	/** 
	 * Gets an icon for the specified folder type. Uses different icons for open or closed folders.
	 */
	static public final Bitmap getIcon(int folderType, boolean open) {
		int bitmapID;

		switch( folderType ) {
			case INBOX_FOLDER:
				bitmapID = open ? -7290 : -7120;
			break;
	
			case SENT_FOLDER:
				bitmapID = open ? -7300 : -7130;
			break;

			case JUNK_FOLDER:
				bitmapID = open ? -1266 : -1264;
			break;

			case DRAFTS_FOLDER:
				bitmapID = open ? -1267 : -1265;
			break;
	
			case SAVED_FOLDER:
				bitmapID = open ? -1269 : -1270;
			break;

			case TRASH_FOLDER:
				bitmapID = open ? -7310 : -7140;
			break;
	
			default:
				throw new IllegalArgumentException();
		}

		return Bitmaps.get(bitmapID);
	}

	/**
	 * Callback that gets called from setOpen. Subclasses should override to get notification
	 * when folder gets opened or closed.
	 **/
	protected void onSetOpen( boolean flag ) {}

	/**
	 * Callback that gets called before an item is added to the folder. 
	 * Subclasses should override to get notification before item is added
	 **/
	protected void beforeItemAdded( Object item ) {}

	/**
	 * Callback that gets called before item is removed from the folder.
	 * Subclasses should override to get notification before item is removed
	 **/
	protected void beforeItemRemoved(Object item){}

	/**
	 * Callback when item is added to the folder.
	 * Subclasses should override to get notification when items are added to the folder
	 */
	protected void onItemAdded( Object item, int index ) {}

	/**
	 * Callback when item is removed from the folder
	 * Subclasses should override to get notification when items are removed from the folder
	 */
	protected void onItemRemoved( Object item, int index ) {}

	/**
	 * Callback when all items removed from the folder
	 * Subclasses should override to get notification when all items removed from the folder
	 */
	protected void onRemoveAllItems() {}

	//=======================================================================
	//================================ CLASS =================================
	//=======================================================================

	/**
	 Constructs a Folder using the given title. Default background is for the folder to be
	 closed and have a default closed and open folder icon.
	*/
	public Folder(String title) {
		this((CharSequence)title);
	}

	/**
	 Constructs a Folder using the given title. Default background is for the folder to be
	 closed and have a default closed and open folder icon.
	*/
	public Folder(CharSequence title) {
		if (title == null) {
			mTitle = "";
		} else {
			mTitle = StringUtils.stringOrSpannedString(title);
		}
		// A new folder starts closed with no items and the default icons that setOpenIcon and
		// setClosedIcon use for null.
		mOpen = false;
		mItems = new Vector();
		mOpenIcon = Bitmaps.get(-7280);
		mClosedIcon = Bitmaps.get(-7110);
	}

	//=======================================================================
	//======================= MEMBER VARIABLES = PRIVATE ========================
	//=======================================================================

	private CharSequence					mTitle;
	private boolean					mOpen;
	private Vector					mItems;
	private FolderView				mFolderView;
	private Bitmap 					mOpenIcon;
	private Bitmap 					mClosedIcon;
	private CharSequence 					mToolTip;
}
