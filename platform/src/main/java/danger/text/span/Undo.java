package danger.text.span;

import danger.util.TextBuffer;

import java.util.Vector;

/**
 * A text watcher span that records the changes made to a TextBuffer so
 * they can be undone and redone.  Set it over the whole text, extending at
 * its end, so it hears every change.  At most the given number of changes
 * is kept; the oldest is dropped first.
 */
public class Undo implements TextWatcherSpan {
    /** One change: at mOffset, mRemoved was replaced by mInserted. */
    private static final class Change {
	final int mOffset;
	final String mRemoved;
	final String mInserted;

	Change(int offset, String removed, String inserted) {
	    mOffset = offset;
	    mRemoved = removed;
	    mInserted = inserted;
	}
    }

    private final int mDepth;
    private final Vector mUndo;
    private final Vector mRedo;

    /** The text the changes were made to. */
    private TextBuffer mText;

    /** The text about to be replaced, taken in textWillChange(). */
    private String mPendingRemoved;

    /** True while an undo or redo changes the text, so it is not recorded. */
    private boolean mApplying;

    public Undo(int depth) {
	mDepth = depth;
	mUndo = new Vector();
	mRedo = new Vector();
    }

    private static final String copy(CharSequence text, int start, int end) {
	StringBuffer sb = new StringBuffer(end - start);
	for (int i = start; i < end; i++) {
	    sb.append(text.charAt(i));
	}
	return sb.toString();
    }

    public void textWillChange(Spanned text, int offset, int before) {
	if (mApplying || (mText != null && mText != text)) {
	    return;
	}
	mPendingRemoved = copy(text, offset, offset + before);
    }

    public void textChanged(Spanned text, int offset, int before, int after) {
	if (mApplying || !(text instanceof TextBuffer)) {
	    return;
	}

	String removed = mPendingRemoved;
	mPendingRemoved = null;
	if (removed == null || removed.length() != before) {
	    return;
	}
	if (before == 0 && after == 0) {
	    return;
	}

	// The span watches the first text it hears from; a change to any other
	// text it was copied into is not its to record.
	if (mText == null) {
	    mText = (TextBuffer) text;
	} else if (mText != text) {
	    return;
	}

	mUndo.addElement(new Change(offset, removed, copy(text, offset, offset + after)));
	if (mUndo.size() > mDepth) {
	    mUndo.removeElementAt(0);
	}
	mRedo.removeAllElements();
    }

    public void afterTextChanged(Spanned text) {
    }

    /** Returns true if there is a change to undo. */
    public boolean canUndo() {
	return !mUndo.isEmpty();
    }

    /** Returns true if there is an undone change to redo. */
    public boolean canRedo() {
	return !mRedo.isEmpty();
    }

    /** Forgets all recorded changes. */
    public void clearUndo() {
	mUndo.removeAllElements();
	mRedo.removeAllElements();
	mPendingRemoved = null;
    }

    /**
     * Undoes the last change; the insertion point ends after the restored
     * text.
     */
    public void undo() {
	if (mUndo.isEmpty()) {
	    return;
	}
	Change c = (Change) mUndo.lastElement();
	mUndo.removeElementAt(mUndo.size() - 1);
	replace(c.mOffset, c.mInserted, c.mRemoved);
	mRedo.addElement(c);
    }

    /**
     * Makes the last undone change again; the insertion point ends after
     * the text put back.
     */
    public void redo() {
	if (mRedo.isEmpty()) {
	    return;
	}
	Change c = (Change) mRedo.lastElement();
	mRedo.removeElementAt(mRedo.size() - 1);
	replace(c.mOffset, c.mRemoved, c.mInserted);
	mUndo.addElement(c);
    }

    /**
     * Replaces the text now at offset, which is expected, by replacement.
     */
    private final void replace(int offset, String expected, String replacement) {
	TextBuffer tb = mText;
	if (tb == null) {
	    return;
	}

	synchronized (tb) {
	    mApplying = true;
	    try {
		tb.setPoint(offset + expected.length());
		if (expected.length() > 0) {
		    tb.delete(expected.length());
		}
		if (replacement.length() > 0) {
		    tb.insert(replacement);
		}
	    } finally {
		mApplying = false;
	    }
	}
    }
}
