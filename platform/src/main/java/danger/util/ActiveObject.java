/*
 * Declares an object that reports updates to delegates, plus a weak-reference delegate list that
 * itself acts as one delegate.
 */
package danger.util;

public interface ActiveObject {
	public interface Delegate {
		public void onUpdate(ActiveObject object);
	}
	
	public void addDelegate(Delegate delegate);
	
	public void removeDelegate(Delegate delegate);
	
	public void update();

	static public class WeakDelegateList 
	extends SimpleWeakList
	implements Delegate {
		protected ActiveObject mUpdated;
		
		public final Delegate getDelegate(int i) {
			return (Delegate)get(i);
		}
		
		public void onUpdate(ActiveObject object) {
			// accept receives only the delegate, so the updated object reaches it through this
			// field.
			mUpdated = object;
			forEachAccept();
			// Cleared after the pass so the list does not keep holding the updated object.
			mUpdated = null;
		}

		protected void accept(Object item) {
			((Delegate)item).onUpdate(mUpdated);
		}
		
		public WeakDelegateList(int capacity) {
			super(capacity);
		}
		
		public WeakDelegateList() {
			this(4);
		}
	}
}
