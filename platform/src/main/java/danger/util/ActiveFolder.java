package danger.util;

public interface ActiveFolder extends ActiveList {	

	public interface FolderForEach {
		public void receive(ActiveFolder folder, Object item);
	}
	
    public abstract boolean isOpen();
	
    public abstract String getTitle();
	
    public abstract Object getData();

    public void setSynch(Object lock);
	
	/**
	 * Same as size(), but to be called when synchronizing externally
	 * on the folder's list. This is necessary in cases where we need
	 * to adjust item indices at the same time that we look them up,
	 * adding items to the folder would mess up our indices if another
	 * thread adds to the folder within the same synch block.
	 */
	abstract public int tlSize();
	
	/**
	 * Same as getItem(), but to be called when synchronizing externally
	 * on the folder's list. This is necessary in cases where we need
	 * to adjust item indices at the same time that we look them up,
	 * adding items to the folder would mess up our indices if another
	 * thread adds to the folder within the same synch block.
	 */
	abstract public Object tlGetItem(int index);
	
	/**
	 * Same as getItems(), but to be called when synchronizing externally
	 * on the folder's list. This is necessary in cases where we need
	 * to adjust item indices at the same time that we look them up,
	 * adding items to the folder would mess up our indices if another
	 * thread adds to the folder within the same synch block.
	 */
	abstract public void tlGetItems(int start, int length, Object[] storage, int storageOffset);
	
	abstract public void folderForEach(FolderForEach fe, boolean force);
	
	abstract public int tlEqIndexOf(Object item);
	
	public static interface Delegate extends ActiveList.Delegate {
		public ActiveFolder getFolder();
		public void onSetOpen(ActiveFolder f, boolean open);
		public void onSetTitle(ActiveFolder f, String title);
		public void onSetData(ActiveFolder f, Object data);
	}
	
	/**
	 * @class WeakDelegateList
	 * A list which holds weak references to delegates.
	 */
	public static class WeakDelegateList 
	extends ActiveList.WeakDelegateList 
	implements Delegate {
		/**
		 * These codes continue after the base list's 0 to 5, so accept() can tell folder events
		 * from list events through the one mOperation field.
		 */
		protected static final int ON_SET_OPEN = 6;
		protected static final int ON_SET_TITLE = 7;
		protected static final int ON_SET_DATA = 8;
		protected boolean mOpen;
		
		/**
		 * This list only fans events out to delegates and has no folder of its own to report.
		 */
		public ActiveFolder getFolder() {return null;}
		
		/**
		 * The arguments are parked in fields for accept() to read during forEachAccept(). mList is
		 * cleared afterwards so the folder isn't kept reachable from this list. mOpen is a
		 * primitive and is left set.
		 */
		public void onSetOpen(ActiveFolder f, boolean open) {
			mOperation = ON_SET_OPEN;
			mList = f;
			mOpen = open;
			forEachAccept();
			mList = null;
		}
		
		public void onSetTitle(ActiveFolder f, String title) {
			mOperation = ON_SET_TITLE;
			mList = f;
			mItem = title;
			forEachAccept();
			mList = null;
			mItem = null;
		}
		
		public void onSetData(ActiveFolder f, Object data) {
			mOperation = ON_SET_DATA;
			mList = f;
			mItem = data;
			forEachAccept();
			mList = null;
			mItem = null;
		}
	
		/**
		 * Folder events reach only delegates that implement the folder Delegate, so plain list
		 * delegates in the same list skip them. Every other code is handled by the base list.
		 */
		protected void accept(Object item) {
			switch (mOperation) {
				case ON_SET_OPEN:
					if (item instanceof Delegate) {
						((Delegate)item).onSetOpen((ActiveFolder)mList,
							mOpen);
					}
					break;
				case ON_SET_TITLE:
					if (item instanceof Delegate) {
						((Delegate)item).onSetTitle((ActiveFolder)mList, 
							(String)mItem);
					}
					break;
				case ON_SET_DATA:
					if (item instanceof Delegate) {
						((Delegate)item).onSetData((ActiveFolder)mList, 
							mItem);
					}
					break;
				default:
					super.accept(item);
			}
		}
		
		public WeakDelegateList(int capacity) {
			super(capacity);
		}
		
		public WeakDelegateList() {
			super();
		}
	}
}
