package danger.util;

import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Standard implementation of ActiveFolder.
 */
public class StdActiveFolder implements ActiveFolder {
	public StdActiveFolder() {
		mItems = new Vector();
	}
	
	/**
	 * Delegate impl used to respond to objects in this folder.
	 */
	private final InternalDelegate mInternalDelegate = new InternalDelegate();
	
	/*
	 * Internal delegate for this folder.
	 * This collects activity from all objects in this folder
	 * and passes it on to this folder's hooks and delegates.
	 */
	private class InternalDelegate implements ActiveFolder.Delegate, ActiveObject.Delegate {
		public void onUpdate(ActiveObject obj) {
			onWhateverUpdated(obj);
		}
		public ActiveFolder getFolder() {
			return StdActiveFolder.this;
		}
		public void onSetOpen(ActiveFolder folder, boolean isOpen) {
			int idx;
			Object[] objs;
			// The same retry loop appears in every locked method. mSynch can be swapped by
			// setSynch while a thread waits on the old object, so after taking the lock the code
			// re-checks that it holds the current one and starts over if not. Anything that must
			// be consistent with mItems and mVisibleSize goes inside this block.
			Object synch;  // Must restart from beginning if the sync changes
			for (;;) {
				synch = mSynch;
				synchronized (synch) {
					if (synch != mSynch) {
						continue;
					}			
					
					idx = VectorUtils.eqIndexOf(mItems, folder);
					if (idx == -1) {
						return;
					}
					// This converts the subfolder's top-level position to its visible row. Its
					// children, if shown, start at idx + 1.
					idx = topLevelToVisibleIndex(idx);
					
					int sz = folder.size();
					objs = new Object[sz];
					folder.getItems(0, sz, objs, 0);
					
					// This runs after the subfolder has already flipped mOpen, so its children are
					// added to or subtracted from this folder's visible count here.
					mVisibleSize += (isOpen ? sz : -sz);
					StdActiveFolder.this.onItemUpdated(folder, idx);
					if (isOpen) {
						StdActiveFolder.this.onRangeAdded(objs, idx + 1);
					} else {
						StdActiveFolder.this.onRangeRemoved(objs, idx + 1);
					}
					break;
				}
			}
			
			// Delegates are called after the lock is released. The idx and objs values captured
			// inside the lock are what get reported.
			if (mDelegates != null) {
				mDelegates.onItemUpdated(StdActiveFolder.this, folder, idx);
				if (isOpen) {
					mDelegates.onRangeAdded(StdActiveFolder.this, objs, idx + 1);
				} else {
					mDelegates.onRangeRemoved(StdActiveFolder.this, objs, idx + 1);
				}
			}
		}
		
		public void onSetTitle(ActiveFolder folder, String title) {
			onWhateverUpdated(folder);
		}
		public void onSetData(ActiveFolder folder, Object data) {
			onWhateverUpdated(folder);
		}
		
		public void onItemUpdated(ActiveList list, Object obj, int idx) {
			onFolderActivity((ActiveFolder)list, obj, idx,
				FOLDER_ITEM_UPDATED);
		}
		public void onItemAdded(ActiveList list, Object obj, int idx) {
			onFolderActivity((ActiveFolder)list, obj, idx,
				FOLDER_ITEM_ADDED);
		}
		public void onRangeAdded(ActiveList list, Object[] objs, int idx) {
			onFolderActivity((ActiveFolder)list, objs, idx,
				FOLDER_RANGE_ADDED);
		}
		public void onItemRemoved(ActiveList list, Object obj, int idx) {
			onFolderActivity((ActiveFolder)list, obj, idx,
				FOLDER_ITEM_REMOVED);
		}
		public void onRangeRemoved(ActiveList list, Object[] objs, int idx) {
			onFolderActivity((ActiveFolder)list, objs, idx,
				FOLDER_RANGE_REMOVED);
		}
		
		public void onItemsReordered(ActiveList list) {
			final StdActiveFolder x = StdActiveFolder.this;
			Object synch;  // Must restart from beginning if the sync changes
			for (;;) {
				synch = x.mSynch;
				synchronized (synch) {
					if (synch != x.mSynch) {
						continue;
					}			
					
					// A reorder inside a subfolder is forwarded only if that subfolder is a direct
					// child of this folder.
					int idx = VectorUtils.eqIndexOf(x.mItems, list);
					if (idx == -1) {
						return;
					}
					x.onItemsReordered();
					break;
				}
			}
			
			if (x.mDelegates != null) {
				x.mDelegates.onItemsReordered(x);
			}
		}
		
		/*
		 * Process basic activity: item or folder updated. 
		 */
		private final void onWhateverUpdated(Object obj) {
			final StdActiveFolder x = StdActiveFolder.this;
			int idx;
			Object synch;  // Must restart from beginning if the sync changes
			for (;;) {
				synch = x.mSynch;
				synchronized (synch) {
					if (synch != x.mSynch) {
						continue;
					}			
					
					// Lookup is by identity among top-level items only. An object that is not a
					// direct child is ignored.
					idx = VectorUtils.eqIndexOf(x.mItems, obj);
					if (idx == -1) {
						return;
					}
					
					idx = x.topLevelToVisibleIndex(idx);
					x.onItemUpdated(obj, idx);
					break;
				}
			}
			
			if (x.mDelegates != null) {
				x.mDelegates.onItemUpdated(x, obj, idx);
			}
		}
		
		private static final int FOLDER_ITEM_UPDATED = 1;
		private static final int FOLDER_ITEM_ADDED = 2;
		private static final int FOLDER_RANGE_ADDED = 3;
		private static final int FOLDER_ITEM_REMOVED = 4;
		private static final int FOLDER_RANGE_REMOVED = 5;
		/*
		 * Process basic ActiveList activity in a subfolder contained
		 * by this folder. The index we receive is relative to the
		 * subfolder, so it must be translated into our visible
		 * index before propagating.
		 */
		private final void onFolderActivity(ActiveFolder list, Object obj,
											int idx, int method) {
			final StdActiveFolder x = StdActiveFolder.this;
			boolean isOpen;
			int li;
			Object synch;  // Must restart from beginning if the sync changes
			for (;;) {
				synch = x.mSynch;
				synchronized (synch) {
					if (synch != x.mSynch) {
						continue;
					}			
					
					// isOpen is read under the lock so the visible-size change and the delegate
					// calls below agree. If the subfolder is closed, its children are not visible,
					// so neither mVisibleSize nor the index changes.
					isOpen = list.isOpen();
					li = VectorUtils.eqIndexOf(x.mItems, list);
					if (li == -1) {
						return;
					}
					li = x.topLevelToVisibleIndex(li);
					
					if (isOpen) {
						// This maps the subfolder-relative index to this folder's visible index.
						// For example, a subfolder at visible row 4 that adds an item at its index
						// 2 yields visible row 7.
						idx += li + 1;
						switch (method) {
						case FOLDER_ITEM_UPDATED:
							x.onItemUpdated(obj, idx);
							break;
						case FOLDER_ITEM_ADDED:
							++x.mVisibleSize;
							x.onItemAdded(obj, idx);
							break;
						case FOLDER_RANGE_ADDED: {
							Object[] objs = (Object[])obj;
							x.mVisibleSize += objs.length;
							x.onRangeAdded(objs, idx);
							break;
						}
						case FOLDER_ITEM_REMOVED:
							--x.mVisibleSize;
							x.onItemRemoved(obj, idx);
							break;
						case FOLDER_RANGE_REMOVED: {
							Object[] objs = (Object[])obj;
							x.mVisibleSize -= objs.length;
							x.onRangeRemoved(objs, idx);
							break;
						}
						}
					}
					// In every case, the subfolder's own row is also reported as updated.
					x.onItemUpdated(list, li);
					break; // escape "for" and "synchronized"
				}
			}
			// Notify delegates outside the synch block. If the subfolder
			// is closed, only the subfolder itself is reported as updated.
			if (x.mDelegates != null) {
				if (isOpen) {
					switch (method) {
					case FOLDER_ITEM_UPDATED:
						x.mDelegates.onItemUpdated(x, obj, idx);
						break;
					case FOLDER_ITEM_ADDED:
						x.mDelegates.onItemAdded(x, obj, idx);
						break;
					case FOLDER_RANGE_ADDED:
						x.mDelegates.onRangeAdded(x, (Object[])obj, idx);
						break;
					case FOLDER_ITEM_REMOVED:
						x.mDelegates.onItemRemoved(x, obj, idx);
						break;
					case FOLDER_RANGE_REMOVED:
						x.mDelegates.onRangeRemoved(x, (Object[])obj, idx);
						break;
					}
				}
				x.mDelegates.onItemUpdated(x, list, li);
			}
		}
	}

	
	//****************
	// ActiveList Methods
	//****************
	
	/*
	 * Weak delegate list. This is created lazily,
	 * only when delegates are first added.
	 */
	private ActiveFolder.WeakDelegateList mDelegates = null;
	
	/**
	 * Null is rejected before the lock. The delegate list is created only on the first add.
	 */
	public final void addDelegate(ActiveList.Delegate delegate) {
		if (delegate == null) {
			throw new NullPointerException("delegate == null");
		}
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}
				
				if (mDelegates == null) {
					mDelegates = new ActiveFolder.WeakDelegateList();
				}
				mDelegates.add(delegate);
				
				break;
			}
		}
	}
	
	public final void removeDelegate(ActiveList.Delegate delegate) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}
				
				// This throws if no delegate was ever added. Otherwise the remove is passed to the
				// list.
				if (mDelegates == null) {
					throw new IllegalArgumentException(
						"not a delegate: " + delegate);
				}
				mDelegates.remove(delegate);
				
				break;
			}
		}
	}
	
	/**
	 * This is read without taking the lock.
	 */
	public final  int size() {
		return mVisibleSize;
	}
	
	public final Object getItem(int idx) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// Visible indices count every top-level item plus the contents of each open
				// subfolder, recursively.
				if (idx < 0 || idx >= mVisibleSize) {
					throw new IndexOutOfBoundsException();
				}
				final int sz = mItems.size();
				for (int i = 0; i < sz; i++) {
					Object item = mItems.elementAt(i);
					if (idx == 0) {
						return item;
					}
					// This steps past the current top-level row. The remaining idx is then tested
					// against an open subfolder's contents.
					--idx;
					if (item instanceof ActiveFolder) {
						ActiveFolder f = (ActiveFolder)item;
						if (f.isOpen()) {
							int fsz = f.size();
							if (idx < fsz) {
								return f.getItem(idx);
							}
							idx -= fsz;
						}
					}
				}
				break;
			}
		}
		// This is reached only if the walk covered fewer rows than mVisibleSize says exist.
		throw new RuntimeException(
			"shouldn't happen: strange folder activity");
	}

	public final void getItems(int begin, int end, Object[] out, int obegin) {
		int amt = end - begin;
		int olen = out.length;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// OR-ing the values catches a negative begin, obegin or count in one test. An
				// empty range returns without touching out.
				if ((begin | obegin | amt) < 0 || end > mVisibleSize ||
						obegin + amt > olen) {
					throw new IndexOutOfBoundsException();
				}
				
				if (amt == 0) {
					return;
				}
				
				final int sz = mItems.size();
				for (int i = 0; i < sz; i++) {
					Object item = mItems.elementAt(i);
					if (begin == 0) {
						out[obegin] = item;
						++obegin;
						--amt;
						if (amt == 0) {
							return;
						}
					} else {
						--begin;
					}
					if (item instanceof ActiveFolder) {
						ActiveFolder f = (ActiveFolder)item;
						if (f.isOpen()) {
							int fsz = f.size();
							// If the requested range starts past this subfolder, its rows are
							// skipped. Otherwise as many rows as fit are copied from it, and
							// copying resumes at the next top-level item.
							if (begin >= fsz) {
								begin -= fsz;
							} else {
								int famt = fsz - begin;
								if (famt > amt) {
									famt = amt;
								}
								f.getItems(begin, begin + famt, out, obegin);
								begin = 0;
								obegin += famt;
								amt -= famt;
								if (amt == 0) {
									return;
								}
							}
						}
					}
				}
				break;
			}
		}
		throw new RuntimeException(
			"shouldn't happen: strange folder activity");
	}
	
	public final void forEach(ActiveList.ForEach each) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			

				int sz = mItems.size();
				for (int i = 0; i < sz; i++) {
					Object item = mItems.elementAt(i);
					each.receive(item);
					if (item instanceof ActiveFolder) {
						ActiveFolder f = (ActiveFolder)item;
						if (f.isOpen()) {
							f.forEach(each);
						}
					}
				}
				break;
			}
		}
	}
	
	public final int eqIndexOf(Object obj) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}
				
				// res tracks the visible row of the current item. The match is by identity and
				// searches open subfolders recursively. The result is -1 if nothing matches.
				int res = 0;
				final int sz = mItems.size();
				for (int i = 0; i < sz; i++) {
					Object item = mItems.elementAt(i);
					if (item == obj) {
						return res;
					}
					++res;
					if (item instanceof ActiveFolder) {
						ActiveFolder f = (ActiveFolder)item;
						if (f.isOpen()) {
							int i1 = f.eqIndexOf(obj);
							if (i1 != -1) {
								return res + i1;
							}
							res += f.size();
						}
					}
				}
				break;
			}
		}
		
		return -1;
	}

	//****************
	// ActiveFolder Methods
	//****************
	
	// Synch object, normally our internal delegate,
	// but can be set to use separate synch object to group multiobject
	// or complex operation in larger-scale synch block.
	private volatile Object mSynch = mInternalDelegate;

	private boolean mOpen = false;
	private String mTitle = "";
	private Object mData = null;
	private Vector mItems = null;
	/**
	 * This equals tlSize() plus the visible size of every open subfolder. Every add, remove and
	 * open/close path must keep it in step.
	 */
	private int mVisibleSize = 0;
	
	public final void setSynch(Object synch) {
		// Null restores this folder's own internal delegate as its lock.
		if (synch == null) {
			synch = mInternalDelegate;
		}
		Object oldSynch;  // Must restart from beginning if the sync changes
		for (;;) {
			oldSynch = mSynch;
			synchronized (oldSynch) {
				if (oldSynch != mSynch) {
					continue;
				}
				
				// Both the old and new locks are held while every child subfolder adopts the new
				// lock. mSynch is published only after that, so the whole tree shares one lock.
				synchronized (synch) {
					int sz = mItems.size();
					for (int i = 0; i < sz; ++i) {
						Object item = mItems.elementAt(i);
						if (item instanceof ActiveFolder) {
							((ActiveFolder)item).setSynch(synch);
						}
					}
					
					mSynch = synch;
				}
				break;
			} 
		}
	}
	
	public final boolean isOpen() {
		return mOpen;
	}

	public final String getTitle() {
		return mTitle;
	}

	public final Object getData() {
		return mData;
	}

	public final int tlSize() {
		return mItems.size();
	}

	public final Object tlGetItem(int idx) {
		return mItems.elementAt(idx);
	}

	public final void tlGetItems(int begin, int end, Object[] out, int obegin) {
		int amt = end - begin;
		int olen = out.length;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				final int sz = mItems.size();
				if ((begin | obegin | amt) < 0 || end > sz ||
						obegin + amt > olen) {
					throw new IndexOutOfBoundsException();
				}
				
				for (int i = 0; i < amt; i++) {
					out[obegin + i] = mItems.elementAt(begin + i);
				}
				break;
			}
		}
	}
	
	public final void folderForEach(ActiveFolder.FolderForEach each, boolean recurse) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				final int sz = mItems.size();
				// With recurse set, every subfolder is descended, whether open or closed. Each
				// item is reported with this folder, not its actual parent.
				if (recurse) {
					for (int i = 0; i < sz; i++) {
						Object item = mItems.elementAt(i);
						each.receive(this, item);
						if (item instanceof ActiveFolder) {
							((ActiveFolder)item).folderForEach(each, true);
						}
					}
				} else {
					for (int i = 0; i < sz; i++) {
						each.receive(this, mItems.elementAt(i));
					}
				}
				break;
			}
		}
	}
	
	public final int tlEqIndexOf(Object obj) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}
				
				return VectorUtils.eqIndexOf(mItems, obj);
			}
		}
	}

	public final void setOpen(boolean b) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// Setting the same state sends no notification. On a change, a parent's internal
				// delegate receives onSetOpen and adjusts the parent's visible size.
				if (mOpen == b) {
					return;
				}
				mOpen = b;
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onSetOpen(this, b);
		}
	}

	public final void setTitle(String s) {
		if (s == null) {
			s = "";
		}
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// This is a reference comparison. An equal but distinct string still counts as a
				// change and notifies delegates.
				if (mTitle == s) {
					return;
				}
				mTitle = s;
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onSetTitle(this, s);
		}
	}

	public final void setData(Object data) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				if (mData == data) {
					return;
				}
				mData = data;
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onSetData(this, data);
		}
	}

	public final void tlAddItem(Object obj) {
		int idx;
		Object[] additions;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// Appending at the end means the visible index is the current total visible size.
				int tlidx = mItems.size();
				idx = topLevelToVisibleIndex(tlidx);
				additions = tlInsertItemAt0(obj, tlidx, idx);
				break;
			}
		}
		
		if (mDelegates != null) {
			if (additions == null) {
				mDelegates.onItemAdded(this, obj, idx);
			} else {
				mDelegates.onRangeAdded(this, additions, idx);
			}
		}
	}

	public final void tlInsertItemAt(Object obj, int tlidx) {
		int idx;
		Object[] additions;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				idx = topLevelToVisibleIndex(tlidx);
				additions = tlInsertItemAt0(obj, tlidx, idx);
				break;
			}
		}
		
		if (mDelegates != null) {
			if (additions == null) {
				mDelegates.onItemAdded(this, obj, idx);
			} else {
				mDelegates.onRangeAdded(this, additions, idx);
			}
		}
	}

	public final void tlRemoveItem(Object obj) {
		int idx;
		int tlidx;
		Object[] removals;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				tlidx = VectorUtils.eqIndexOf(mItems, obj);
				if (tlidx == -1) {
					return;
				}
				idx = topLevelToVisibleIndex(tlidx);
				removals = tlRemoveItemAt0(tlidx, idx, obj);
				break;
			}
		}
		
		if (mDelegates != null) {
			if (removals == null) {
				mDelegates.onItemRemoved(this, obj, idx);
			} else {
				mDelegates.onRangeRemoved(this, removals, idx);
			}
		}
	}

	public final void tlRemoveItemAt(int tlidx) {
		int idx;
		Object[] removals;
		Object obj;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// An out-of-range tlidx throws from the Vector before anything is modified.
				obj = mItems.elementAt(tlidx);
				idx = topLevelToVisibleIndex(tlidx);
				removals = tlRemoveItemAt0(tlidx, idx, obj);
				break;
			}
		}
		
		if (mDelegates != null) {
			if (removals == null) {
				mDelegates.onItemRemoved(this, obj, idx);
			} else {
				mDelegates.onRangeRemoved(this, removals, idx);
			}
		}
	}

	public final void tlRemoveRange(int tlBegin, int tlEnd) {
		int idx;
		Object[] removals;
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				final int sz = mItems.size();
				// tlEnd is exclusive. An empty range sends no notification.
				if (tlBegin < 0 || tlEnd > sz ||
						tlBegin > tlEnd) {
					throw new IllegalArgumentException("bad range");
				}
				
				if (tlBegin == tlEnd) {
					return;
				}
				
				idx = topLevelToVisibleIndex(tlBegin);
				int vend = topLevelToVisibleIndex(tlEnd);
				// The removal array holds the removed top-level items plus the contents of any
				// open subfolders among them. For example, a plain item followed by an open folder
				// holding 4 items gives 6 entries.
				removals = new Object[vend - idx];
				tlRemoveRange0(tlBegin, tlEnd, idx, removals);
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onRangeRemoved(this, removals, idx);
		}
	}
	
	public final void tlRemoveAllItems() {
		Object synch;  // Must restart from beginning if the sync changes
		int idx;
		Object[] removals;
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				final int sz = mItems.size();
				if (sz == 0) {
					return;
				}
				
				// Converting past the last top-level item gives the total visible size.
				idx = topLevelToVisibleIndex(sz);
				removals = new Object[idx];
				tlRemoveRange0(0, sz, 0, removals);
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onRangeRemoved(this, removals, 0);
		}
	}
	
	public final void tlSort(Comparator comparator) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				// Only top-level order changes. Each open subfolder's contents stay directly after
				// it.
				Collections.sort(mItems, comparator);
				onItemsReordered();
				break;
			}
		}
		if (mDelegates != null) {
			mDelegates.onItemsReordered(this);
		}
	}
	
	/**
	 * Debug only: print the content of this folder to the given PrintStream.
	 */
	public void debugPrint(PrintStream s) {
		Object synch;  // Must restart from beginning if the sync changes
		for (;;) {
			synch = mSynch;
			synchronized (synch) {
				if (synch != mSynch) {
					continue;
				}			
				
				int count = debugPrint0(this, 0, s);
				// The printed row count is compared with mVisibleSize to expose bookkeeping drift.
				if (count != mVisibleSize) {
					s.println("[visible size mismatch: " + mVisibleSize + ']');
				}

				break;
			}
		}
	}
	
	private static final int debugPrint0(ActiveFolder f, int indent,
									PrintStream s) {
		char[] prefix = new char[indent * 2];
		for (int i = 0; i < prefix.length; i++) {
			prefix[i] = ' ';
		}
		
		int count = 0;
		final int sz = f.tlSize();
		for (int i = 0; i < sz; i++) {
			s.print(prefix);
			Object o = f.tlGetItem(i);
			++count;
			if (o instanceof ActiveFolder) {
				ActiveFolder subf = (ActiveFolder)o;
				boolean isopen = subf.isOpen();
				// A "- " prefix marks an open folder, whose children are printed indented below
				// it. A "+ " prefix marks a closed folder, and "* " marks a plain item.
				s.print(isopen ? "- " : "+ ");
				s.println(subf);
				if (isopen) {
					count += debugPrint0(subf, indent + 1, s);
				}
			} else {
				s.print("* ");
				s.println(o);
			}
		}
		
		return count;
	}
	
	//****************
	// Helper methods
	//****************

	/**
	 * @param ti top-level index
	 * @return the visible index for the given top-level index.
	 */
	private final int topLevelToVisibleIndex(int ti) {
		// Each earlier open subfolder pushes this row down by its size. For example, with [A, open
		// F of 3, B], top-level index 2 maps to visible row 5.
		int res = ti;
		while (ti > 0) {
			--ti;
			Object o = mItems.elementAt(ti);
			if (o instanceof ActiveFolder) {
				ActiveFolder f = (ActiveFolder)o;
				if (f.isOpen()) {
					res += f.size();
				}
			}
		}
		return res;
	}

	/**
	 * Helper for tlAddItem() and tlInsertItemAt().
	 * This should only be called inside a synch block.
	 * Returns null if we insert an item, an array contain the
	 * visible description of a range of items inserted if we
	 * insert an open folder.
	 * It also calls the subclass hooks, which frees the calling methods
	 * from having to do so.
	 */
	private final Object[] tlInsertItemAt0(Object obj, int idx, int vidx) {
		Object[] additions = null;
		
		mItems.insertElementAt(obj, idx);
		// This counts the item itself. An open folder adds its children's count below.
		++mVisibleSize;
		
		if (obj instanceof ActiveObject) {
			((ActiveObject)obj).addDelegate(mInternalDelegate);
		} else if (obj instanceof ActiveFolder) {
			ActiveFolder f = (ActiveFolder)obj;
			f.addDelegate(mInternalDelegate);
			// An inserted subfolder adopts this folder's lock, so the whole tree is guarded by one
			// object.
			f.setSynch(mSynch);
			if (f.isOpen()) {
				final int fsz = f.size();
				mVisibleSize += fsz;
				// Slot 0 holds the folder's own row, followed by its visible contents in order.
				additions = new Object[fsz + 1];
				additions[0] = obj;
				f.getItems(0, fsz, additions, 1);
			}
		}

		if (additions == null) {
			onItemAdded(obj, vidx);
		} else {
			onRangeAdded(additions, vidx);
		}
		
		return additions;
	}
	
	/**
	 * Helper for tlRemoveItem() and tlRemoveItemAt().
	 * This should only be called inside a synch block.
	 * Returns null if we remove an item, an array contain the
	 * visible description of a range of items removed if we
	 * remove an open folder.
	 * It also calls the subclass hooks, which frees the calling methods
	 * from having to do so.
	 */
	private final Object[] tlRemoveItemAt0(int tlidx, int idx, Object obj) {
		Object[] removals = null;
		
		mItems.removeElementAt(tlidx);
		--mVisibleSize;
		
		if (obj instanceof ActiveObject) {
			((ActiveObject)obj).removeDelegate(mInternalDelegate);
		} else if (obj instanceof ActiveFolder) {
			ActiveFolder f = (ActiveFolder)obj;
			f.removeDelegate(mInternalDelegate);
			// A removed subfolder goes back to its own internal lock.
			f.setSynch(null);
			if (f.isOpen()) {
				int fsz = f.size();
				mVisibleSize -= fsz;
				removals = new Object[fsz + 1];
				removals[0] = obj;
				f.getItems(0, fsz, removals, 1);
			}
		}
		
		if (removals == null) {
			onItemRemoved(obj, idx);
		} else {
			onRangeRemoved(removals, idx);
		}
		
		return removals;
	}

	/**
	 * Helper method for tlRemoveRange() and tlRemoveAllItems()
	 */
	private final void tlRemoveRange0(int tlStart, int tlEnd, int vStart,
				Object[] out) {
		int o = 0;
		
		// Copy out removed items, then remove them
		for (int i = tlStart; i < tlEnd; i++) {
			Object item = mItems.elementAt(i);
			out[o] = item;
			++o;
			if (item instanceof ActiveObject) {
				((ActiveObject)item).removeDelegate(mInternalDelegate);
			} else if (item instanceof ActiveFolder) {
				ActiveFolder f = (ActiveFolder)item;
				f.removeDelegate(mInternalDelegate);
				f.setSynch(null);
				if (f.isOpen()) {
					int fsz = f.size();
					f.getItems(0, fsz, out, o);
					o += fsz;
				}
			}
		}
		// Removal runs backward so the lower indices still to be removed stay valid.
		for (int i = tlEnd-1; i >= tlStart; --i) {
			mItems.removeElementAt(i);
		}
		
		// out must be sized exactly to the visible rows removed, because its length is what gets
		// subtracted here.
		mVisibleSize -= out.length;
		
		// Notify subclass hook
		onRangeRemoved(out, vStart);
	}
	
	/*
	 * hooks with no-ops, in case the subclass wishes additional
	 * information on any changes.
	 */
	public void onItemUpdated(Object obj, int idx) { }
	protected void onItemAdded(Object obj, int idx) { }
	protected void onRangeAdded(Object[] objs, int idx) { }
	protected void onItemRemoved(Object obj, int idx) { }
	protected void onRangeRemoved(Object[] objs, int idx) { }
	protected void onItemsReordered() { }
	
	//****************
	// Convenience methods
	//****************

	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		StdActiveFolder f = (StdActiveFolder)obj;
		// mData is compared by identity, while title and items use equals(). hashCode mirrors this
		// by using identityHashCode for mData.
		return mData == f.mData &&
			mTitle.equals(f.mTitle) &&
			mItems.equals(f.mItems);
	}

	public int hashCode() {
		int hash = 17;
		hash = 37 * hash + System.identityHashCode(mData);
		hash = 37 * hash + mTitle.hashCode();
		hash = 37 * hash + mItems.hashCode();
		return hash;
	}

	public String toString() {
		return mTitle;
	}
}
