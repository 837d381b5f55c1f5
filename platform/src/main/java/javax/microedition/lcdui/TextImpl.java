package javax.microedition.lcdui;

import danger.internal.DialTextField;
import danger.internal.PhoneNumberEditText;
import danger.ui.EditText;
import danger.ui.PasswordEditText;
import danger.ui.PasswordTextField;
import danger.ui.Style;
import danger.ui.View;
import danger.util.TextInputFilter;
import danger.util.TextInputVerifier;

import java.util.Vector;

/**
 *	The TextImpl class implements a basic, LCDUI-compatible text
 *	editor.  It exists in two flavors -- EditTextImpl and 
 *	TextFieldImpl -- which specialize their behavior and view
 *	creation to match the needs of TextBox and TextField.
 *<p>
 *	Shared behaviors:
 * <ul>
 *	<li>create phone number views when necessary
 *	<li>create password views when necessary
 *	<li>support length limiting based on max size
 *	<li>implement setInitialInputMode as a no-op
 * </ul>
 */
 
abstract class TextImpl {

	/**
	 * While this runs mConstraints is still 0, so the first view is built for constraints 0;
	 * setConstraints then rebuilds it if the requested type or password bit differs.
	 */
	TextImpl(String text, int maxSize, int constraints, Object arg) {
		// the fundamental view for this text item.
		mView = createNewEditText(arg);
		// chain the length, initial caps and content filters.
		mView.setInputFilter(new TextInputFilter() {
			// The fields are read on every character, so filters swapped by setMaxSize or
			// setConstraints apply without reinstalling this wrapper. Order is length, then
			// initial caps, then content, each getting the previous output.
			public final char processChar(char inChar) {
				char outChar = inChar;
				if (mLengthFilter != null) {
					mLengthFilter.setEditText(mEditText);
					mLengthFilter.setText(mText);
					outChar = mLengthFilter.processChar(inChar);
				}
				if (mInitialCapsFilter != null) {
					mInitialCapsFilter.setEditText(mEditText);
					mInitialCapsFilter.setText(mText);
					outChar = mInitialCapsFilter.processChar(outChar);
				}
				if (mContentFilter != null) {
					mContentFilter.setEditText(mEditText);
					mContentFilter.setText(mText);
					outChar = mContentFilter.processChar(outChar);
				}
				return outChar;
			}
		});
		// delegate verification to the current content verifier, if any.
		{
			// Reads mContentVerifier on every call, so setConstraints can change it; with no
			// content verifier any text passes.
			mView.attachInputVerifier(new TextInputVerifier() {
				public final boolean verify(CharSequence text) {
					if (mContentVerifier != null)
						return mContentVerifier.verify(text);
					return true;
				}
			});
		}
		// max size first, then constraints, which verify the current text.
		setMaxSize(maxSize);
		setConstraints(constraints);
		// text last
		setString(text);
	}

	// creates the kind of internal view that matches the current constraints.
	abstract EditText createNewEditText(Object arg);
	// this one extracts the argument that came in on the constructor
	abstract Object getArg();

	// the additional Items that need to appear with this one.
	// (for Form. nonexistent for TextBox.)
	abstract Vector getCompositeItemList();
	public abstract void setLabel(String s);
			
	View getDangerView() {
		return mView;
	}
	
	// midp visible methods
	
	public String getString() {
		return mView.toString();
	}
	
	public void setString(String text) {
		// Clearing skips both the length check and the verifiers.
		if (text == null || text.length() == 0)
			mView.setText("");
		else {
			// check for the error.
			if (text.length() > mMaxSize)
				throw new IllegalArgumentException("text length exceeds maximum size");
			// set the text with the input filter removed, then verify it;
			// restore the old text if verification fails.
			String oldtext = getString();
			TextInputFilter oldfilter = mView.getInputFilter();
			mView.setInputFilter(null);				
			try {
				mView.setText(text);
				verifyInput();
			} catch (IllegalArgumentException iae) {
				// The input filter is still removed here; finally puts it back on success and on
				// failure.
				mView.setText(oldtext);
				throw iae;
			} finally {
				mView.setInputFilter(oldfilter);
			}
		}
	}

	/**
	 * data must hold the whole text; returns the number of chars copied.
	 */
	public int getChars(char[] data) {
		if (data == null) throw new NullPointerException();
		int len = mView.length();
		if (len > data.length)
			throw new ArrayIndexOutOfBoundsException("target array is too short");
		mView.getChars(0,len,data,0);
		return len;
	}
	
	/**
	 * Null data clears the text. Example: data length 5, offset 2, length 3 copies chars 2 to 4.
	 */
	public void setChars(char[] data, int offset, int length) {
		if (data == null) {
			setString(null);
		} else {
			if ((offset < 0) || (length < 0) || (offset + length > data.length))
				throw new ArrayIndexOutOfBoundsException();
			else if (length == 0)
				setString(null);
			else if ((offset >= data.length) || (length > data.length))
				throw new ArrayIndexOutOfBoundsException();
			else 
				setString(new String(data, offset, length));
		}
	}
	
	/**
	 * The length check comes first, then position is clamped into [0, length]. Example: "abc" with
	 * position 10 gives "abc" plus src.
	 */
	public void insert(String src, int position) {
		if (src == null) throw new NullPointerException();
		if (mView.length() + src.length() > mMaxSize)
			throw new IllegalArgumentException("resulting text length would exceed maximum size");
		if (position < 0) position = 0;
		else if (position > mView.length()) position = mView.length();
		String str = getString();
		setString(str.substring(0,position) + src + str.substring(position));
	}
	
	/**
	 * A zero length returns without touching the text, even if position is out of range.
	 */
	public void insert(char[] data, int offset, int length, int position) {
		if (data == null) throw new NullPointerException();
		if ((offset < 0) || (length < 0) || (offset + length > data.length))
			throw new ArrayIndexOutOfBoundsException();
		else if (length == 0)
			return;
		else if ((offset >= data.length) || (length > data.length))
			throw new ArrayIndexOutOfBoundsException();
		else 
			insert(new String(data,offset,length),position);
	}
	
	/**
	 * Goes through setString, so a deletion whose result fails the verifiers throws
	 * IllegalArgumentException and keeps the old text. Example: "hello", delete(1, 3) gives "ho".
	 */
	public void delete(int offset, int length) {
		if ((offset < 0) || (length < 0) || (offset + length > mView.length()))
			throw new StringIndexOutOfBoundsException();
		else if (length == 0)
			return;
		else if ((offset >= mView.length()) || (length > mView.length()))
			throw new StringIndexOutOfBoundsException();
		else {
			String str = getString();
			setString(str.substring(0,offset) + str.substring(offset + length));
		}
	}
	
	public int getMaxSize() {
		return mMaxSize;
	}
	
	/**
	 * Truncation happens before mMaxSize changes and goes through setString, so the shortened text
	 * is verified; if that fails the exception leaves both text and mMaxSize unchanged. Example:
	 * length 10, maxSize 6 gives delete(6, 4).
	 */
	public int setMaxSize(int maxSize) {
		if (maxSize <= 0) throw new IllegalArgumentException("invalid maximum size");
		// if we are currently too long, remove from the END of the string.
		int len = mView.length();
		int toDelete = len - maxSize;
		if (toDelete > 0)
			delete(len - toDelete, toDelete);
			
		mMaxSize = maxSize;
		mLengthFilter = TextInputFilter.newLengthFilter(maxSize);
		return maxSize;
	}

	public int size() {
		return mView.length();
	}
	
	public int getCaretPosition() {
		return mView.getInsertionPoint();
	}
	
	/**
	 * The low 16 bits hold the type and the higher bits flags; any bit above 0x3fffff is rejected
	 * before anything changes.
	 */
	public void setConstraints(int constraints) {
		// validate.
		if ((constraints & ~0x3fffff) != 0)
			throw new IllegalArgumentException("invalid constraints");
		// also grab the types and compare.
		int newType = constraints & TextField.CONSTRAINT_MASK;
		int oldType = mConstraints & TextField.CONSTRAINT_MASK;
		switch(newType) {
			case TextField.ANY:
			case TextField.EMAILADDR:
			case TextField.URL:
				mContentFilter = null;
				mContentVerifier = null;
				break;
			case TextField.NUMERIC:
				mContentFilter = TextInputFilter.newSimpleIntFilter();
				mContentVerifier = TextInputVerifier.newIntVerifier();
				break;
			case TextField.PHONENUMBER:
				// a password phone number gets a plain password view,
				// so numerals are enforced here instead.
				boolean isPassword = (constraints & TextField.PASSWORD) != 0;
				if (isPassword) {
					mContentFilter = TextInputFilter.newNumericFilter();
					mContentVerifier = TextInputVerifier.newNumericVerifier();
				} else {
					mContentFilter = null;
					mContentVerifier = null;
				}
				break;
			case TextField.DECIMAL:
				mContentFilter = TextInputFilter.newSimpleDoubleFilter();
				mContentVerifier = TextInputVerifier.newDoubleVerifier();
				break;
			default:
				throw new IllegalArgumentException("invalid constraints");
		}
		
		// the view must be replaced when going from or into
		// PHONENUMBER or PASSWORD.
		boolean needsRebuild = ((constraints & TextField.PASSWORD) != (mConstraints & TextField.PASSWORD))
			|| (newType == TextField.PHONENUMBER && oldType != TextField.PHONENUMBER)
			|| (newType != TextField.PHONENUMBER && oldType == TextField.PHONENUMBER);
			
		// Stored before the rebuild because createNewEditText picks the view type from
		// getConstraints(); assigning it afterwards would rebuild the view for the old
		// constraints.
		mConstraints = constraints;
		
		if (needsRebuild)
			rebuildEditText();
		// the rest applies to the (possibly new) view.
		
		if ((constraints & TextField.UNEDITABLE) != 0) {
			//text can't be typed into.
			mView.setCanMakeChanges(false);
			mView.setStyleColor(Style.TEXT_COLOR,Style.getSystemStyle().getColor(Style.DISABLED_TEXT_COLOR));
		} else {
			mView.setCanMakeChanges(true);
			mView.setStyleColor(Style.TEXT_COLOR,Style.getSystemStyle().getColor(Style.TEXT_COLOR));
		}
		
		mView.setAutoCap((constraints & TextField.INITIAL_CAPS_SENTENCE) != 0);

		mInitialCapsFilter = ((constraints & TextField.INITIAL_CAPS_WORD) != 0) ? TextInputFilter.newInitialCapsFilter() : null;
		
		// if the current text no longer satisfies the verifiers, clear it.
		try {
			// Failing text is cleared instead of rejected, so switching from ANY to NUMERIC with
			// "abc" leaves an empty field.
			verifyInput();
		} catch (IllegalArgumentException iae) {
			setString(null);
		}
	}
	
	public int getConstraints() {
		return mConstraints;
	}

	public void setInitialInputMode(String characterSubset) {
		// no op
	}
	
	// private/friendly data
	
	private final void verifyInput() {
		// A null array means no verifiers; the first failing one throws.
		TextInputVerifier[] verifiers = mView.getInputVerifiers();
		if (verifiers != null) {
			int n = verifiers.length;
			for (int i = 0; i < n; i++) {
				if (!verifiers[i].verify(mView))
					throw new IllegalArgumentException("invalid text input");
			}
		}
	}
	
	// replaces the view with a new one matching the current constraints,
	// carrying over text, caret position, filter and verifiers.
	private final void rebuildEditText() {
		// The same filter and verifier wrappers move to the new view, so they keep reading the
		// current filter fields. The text is copied before the filter is attached.
		EditText oldEditText = mView;
		EditText newView = createNewEditText(getArg());
		newView.setText(oldEditText.toString());
		newView.setInsertionPoint(oldEditText.getInsertionPoint());
		// set the filter and verifiers.
		newView.setInputFilter(oldEditText.getInputFilter());
		newView.attachInputVerifiers(oldEditText.getInputVerifiers());
		mView = newView;
	}
	
	private EditText mView;
	
	// these start as null.  constraints can assign them or not.
	private TextInputFilter mContentFilter;
	private TextInputVerifier mContentVerifier;
	
	// the length filter is set with the max size; the initial caps filter by the constraints.
	private TextInputFilter mLengthFilter;
	private TextInputFilter mInitialCapsFilter;
	
	private int mMaxSize;
	private int mConstraints;
	
	// subclasses
	// backs a TextBox, which supplies the title and bounds.
	static final class EditTextImpl extends TextImpl {
		/**
		 * No initializer on purpose: createNewEditText assigns this field while the super
		 * constructor runs, and a field initializer would run afterwards and overwrite it.
		 */
		private TextBox mTextBox;
		
		public final void setLabel(String s) {
			/* no op */
		}
		
		final Vector getCompositeItemList() {
			return null;
		}
		
		final EditText createNewEditText(Object arg) {
			mTextBox = (TextBox)arg;
			int constraints = getConstraints();
			EditText retval = null;
			// PASSWORD is tested first, so a password phone number gets a plain password view.
			if ((constraints & TextField.PASSWORD) != 0) {
				retval = new PasswordEditText();
			} else if ((constraints & TextField.CONSTRAINT_MASK) == TextField.PHONENUMBER) {
				retval = new PhoneNumberEditText();
				((PhoneNumberEditText)retval).setDashesAreReallyInTheBuffer(false);
			} else {
				retval = new EditText();
			}
			// the title and bounds come from the TextBox.
			retval.setTitle(mTextBox.getTitle());
			retval.setWidth(mTextBox.getWidth());
			retval.setHeight(mTextBox.getHeight());
			return retval;
		}
		
		final Object getArg() {
			return mTextBox;
		}

		EditTextImpl(String text, int maxSize, int constraints, TextBox textbox) {
			super(text, maxSize, constraints, textbox);
		}
	}

	// backs a TextField, shown on a Form together with its Label.
	static final class TextFieldImpl extends TextImpl {
		/**
		 * Assigned by createNewEditText during the super constructor, so it must have no field
		 * initializer, which would run later and reset it.
		 */
		private TextField mTextField;
		private final Label mLabel;
		private Vector mCompositeItemList;
		public final void setLabel(String s) {
			mLabel.setText(s);
		}
		final Vector getCompositeItemList() {
			return mCompositeItemList;
		}
		final EditText createNewEditText(Object arg) {
			mTextField = (TextField)arg;
			int constraints = getConstraints();
			EditText retval = null;
			if ((constraints & TextField.PASSWORD) != 0) {
				retval = new PasswordTextField();
			} else if ((constraints & TextField.CONSTRAINT_MASK) == TextField.PHONENUMBER) {
				retval = new DialTextField();
				((DialTextField)retval).setDashesAreReallyInTheBuffer(false);
			} else {
				retval = new danger.ui.TextField();
			}
			return retval;
		}
		final Object getArg() {
			return mTextField;
		}
		private final void initialize() {
			mCompositeItemList = new Vector(2);
		}

		/**
		 * Holds the label first and then the TextField itself.
		 */
		TextFieldImpl(String text, int maxSize, int constraints, TextField textField) {
			super(text,maxSize,constraints,textField);
			initialize();
			mLabel = new Label(textField);
			mCompositeItemList.addElement(mLabel);
			mCompositeItemList.addElement(mTextField);
		}
	}

}
