package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.helpers.SpecialCharacterHelper;
import danger.internal.StringResources;
import danger.system.HardwareCapabilities;
import danger.system.KeyboardManager;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.StyleSpan;
import danger.text.span.TextWatcherSpan;
import danger.text.span.Undo;
import danger.util.Pasteboard;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextBufferLike;
import danger.util.TextInputFilter;
import danger.util.TextInputVerifier;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>A conceptual place to put various protected behavior.</p>
 */
public class Editor {

    private Editor () { }
 
    public static abstract class Filters extends MutableTextBox {
    
        private TextInputFilter mFilter;
        private Vector mVerifiers;
        private boolean mVerifyFailed;

        public void setInputFilter(TextInputFilter inInputFilter) {
            ((TextBufferLike) getContents()).setInputFilter(inInputFilter);
            if (inInputFilter != null) {
                inInputFilter.setEditText((EditText) this);
            }
            mFilter = inInputFilter;
        }
        
        public TextInputFilter getInputFilter() {
            return mFilter;
        }

        public void attachInputFilter(TextInputFilter inInputFilter) {
            if (mFilter == null) {
                setInputFilter(inInputFilter);
            } else if (inInputFilter != null) {
                mFilter.attach(inInputFilter);
            }
        }

        /**
         * Gets a copy of the verifiers currently in use by the text box.
         */
        public TextInputVerifier[] getInputVerifiers() {

            if (mVerifiers == null) {
                return null;
            }

            TextInputVerifier[] tiv = new TextInputVerifier[mVerifiers.size()];
            mVerifiers.copyInto(tiv);
            return tiv;
        }

        /**
         * Attaches a single verifier to the TextBox.
         */
        public void attachInputVerifier(TextInputVerifier inInputVerifier) {
            
            if (inInputVerifier == null) {
                return;
            }

            if (mVerifiers == null) {
                mVerifiers = new Vector();
            }
            
            mVerifiers.addElement(inInputVerifier);
        }

        /**
         * This is a convenience method that allows you to install in one swell foop,
         * all of the verifiers neccesary for setting up your dialog box or view.
         */
        public void attachInputVerifiers(TextInputVerifier[] inInputVerifiers) {
            
            if (inInputVerifiers == null) {
                return;
            }

            int n = inInputVerifiers.length;
            for (int i = 0; i < n; i++) {
                attachInputVerifier(inInputVerifiers[i]);
            }
        }


        /**
         * Effectively removes a verifier from the check list.
         */
        public void detachInputVerifier(TextInputVerifier toRemove) {
            
            if (mVerifiers != null) {
                mVerifiers.removeElement(toRemove);
            }
        }


        /**
         * Runs the attached verifiers and marks the text as failed
         * if any of them rejects it.
         */
        public void loseFocus() {
            if (mVerifiers != null) {
                int n = mVerifiers.size();
                for (int i = 0; i < n; i++) {
                    if (!((TextInputVerifier) mVerifiers.elementAt(i)).verify(this)) {
                        setVerifyFailed(true);
                        invalidate();
                        break;
                    }
                }
            }
            super.loseFocus();
        }


        /**
         * Clears the verify-failed state.
         */
        public void takeFocus(boolean inFromAbove) {
            setVerifyFailed(false);
            super.takeFocus(inFromAbove);
        }

        private static final StyleSpan VERIFIER_FAILED_STYLE =
            new StyleSpan.Standard(4);

        private final void setVerifyFailed(boolean failed) {
            mVerifyFailed = failed;
            if (failed) {
                setSpan(VERIFIER_FAILED_STYLE, 0, length(), 2);
            } else {
                removeSpan(VERIFIER_FAILED_STYLE);
            }
        }
        
        public int getTextColor()
        {
            if (mVerifyFailed)
                return 0xFF0000;
            
            return super.getTextColor();
        }

        Filters(String label, TextBuffer buffer) {
            super(label, buffer);
        }
    }

        public static abstract class TextChanges
            extends Filters implements TextBufferLike
    {

        /**
         * Inserts text at the insertion point.
         */
        public void insert(String inText) {
            insert((CharSequence) inText);
        }

       /**
        * Inserts text at the insertion point, replacing any selection.
        */
       public void insert(CharSequence inText) {

           /*
            * If null, forget about it
            */
           if (inText == null) {
               return;
           }

           TextBufferLike tb = (TextBufferLike) getContents();

           synchronized (tb) {

               /*
                * Inserts replace the selection
                */
               if (inSelection()) {
                   deleteSelection();
               }
               
               tb.setInsertionPoint(getInsertionPoint());
               tb.insert(inText);
           }
       }

       /**
        * Inserts a character at the insertion point.
        */
       public void insertChar(char c) {

           TextBufferLike tb = (TextBufferLike) getContents();

           synchronized (tb) {

               /*
                * Inserts replace the selection
                */
               if (inSelection()) {
                   deleteSelection();
               }
               
               tb.setInsertionPoint(getInsertionPoint());
               tb.insertChar(c);
           }
       }

       /**
        * Not API.  Deletes numChar characters before the insertion point.
        */
       public void delete(int numChar) {

           TextBufferLike tb = (TextBufferLike) getContents();
           
           synchronized(tb){

               int pt = getInsertionPoint();
               
               tb.setInsertionPoint(pt);
               tb.delete(pt - seekBeforeAtomic(pt - numChar));
           }
       }


       /**
        * Not API.  Deletes count characters after the insertion point.
        */
       public void forwardDeleteChar(int count) {
           TextBufferLike tb = (TextBufferLike) getContents();
           
           synchronized(tb) {
               int oldLen = length();
               int oldPoint = getInsertionPoint();

               if (oldPoint + count > oldLen) {
                   count = oldLen - oldPoint;
               }

               final int st = oldPoint;
               final int en = seekAfterAtomic(st + count);
               tb.setInsertionPoint(en);
               tb.delete(en - st);
           }
       }

       /**
        * This deletion can't be as simple as a delete by length since the selection
        * may have been extended forward or back.
        *
        * If we are deleting the selection region this should first call setSelectionEnd.
        */
       public void deleteSelection() {
           if (inSelection()) {
               int start = selectionStart();
               int end = selectionEnd();

               /*
                * Irrespective of start/end order, we must be placed at the end.
                */
               int first = Math.min(start, end);
               int last = Math.max(start, end);
               
               setSelectionEnd(last);
               delete(last - first);
            }
        }

        TextChanges(String label, TextBuffer buffer) {
            super(label, buffer);
        }
    }

        public static abstract class Keyboard extends TextChanges {

        private boolean mCanMakeChanges;
        private boolean mAcceptKeyRepeats;
        private boolean mUseOverlay;

        public void insert(char inChar) {
            insertChar(inChar);
        }

        public void deleteChar() {
            delete(1);
        }

        public void deleteWord() {
           int point = getInsertionPoint();
           int start = StringUtils.startOfWord(getContents(), point);

           if (point > start) {
               delete(point - start);
           }
        }

        public void forwardDeleteChar() {
            forwardDeleteChar(1);
        }

        public void deleteLineAtPoint()
        {
            if (getLineCount() > 1) {
                int line = getLineForOffset(getInsertionPoint());
                int start = getLineStart(line);
                int numToDelete = getLineEnd(line) - start;
                setInsertionPoint(start);
                forwardDeleteChar(numToDelete);
            } else {
                clear();
            }
        }

       /**
        * If called with <I>true</I> (the default) a held key will automatically
        * repeat as long as the key is held down.  Otherwise, only the first
        * key down event will be received up until the key is released.
        */
       public final void setAcceptKeyRepeats(boolean inAccept) {
           mAcceptKeyRepeats = inAccept;
       }
        
       /**
        * @see #setAcceptKeyRepeats
        */
       public final boolean getAcceptKeyRepeats() {
           return mAcceptKeyRepeats;
       }

        public boolean eventKeyDown(char c, Event event)
        {
            if (!mCanMakeChanges) {
                return false;
            }

            if ((c < 1) || (c == (char) -1)) {
                return false;
            }
            
            /**
             * While inputting text, don't blink the cursor:
             */
            setAllowCursorBlink(false);
            
            //
            // Ultimately delegate everything back here:
            //
            handleKey(c, event);
            
            setAllowCursorBlink(true);              // let the user click around now
            sendEvent();            // force change if text changed

            return true;
        }

        public boolean eventKeyUp(char c, Event event)
        {
            // Grab focus?
            if (c == '\r' && canSuperFocus() && !isSuperFocused()) {
                setSuperFocused(true);
                return true;
            }

            return super.eventKeyUp(c, event);
        }
        
        void handleKey(char c, Event event)
        {
            /*
             * Grab focus if unFocused (but not for return):
             */
            if (canSuperFocus() && !isSuperFocused()) {
                if (c == '\r') {
                    return;
                }
                selectAll();
                setSuperFocused(true);          // implicitly receives focus
            }

            if ('\b' == c) {
                boolean cancelActiveMeta = false;

                if (event.modifierIsActive(EventType.EVENT_MODIFIER_CAPS)) {
                    if (inSelection()) {
                        deleteSelection();
                    } else if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        deleteWord();
                    } else {
                        forwardDeleteChar();
                    }
                    cancelActiveMeta = true;
                } else {
                    if (event.modifierIsActive(EventType.EVENT_MODIFIER_ALT)) {
                        if (inSelection()) {
                            deleteSelection();
                        } else {
                            if (EditText.getActiveMetaKey() == EventType.DEVICE_META_ALT_LOCKED ||
                                EditText.getActiveMetaKey() == EventType.DEVICE_META_CAPS_LOCKED) {
                                deleteChar();
                            } else {
                                deleteLineAtPoint();
                            }
                        }
                        cancelActiveMeta = true;
                    } else {
                        if (inSelection()) {
                            deleteSelection();
                        }
                        else {
                            deleteChar();
                        }
                    }
                }

                if (cancelActiveMeta)
                    KeyboardManager.cancelActiveMeta();
            } 
            else {
                if (mUseOverlay) {
                    c = (char) KeyboardManager.translateKey(event.keycode,
                                                            0,
                                                            KeyboardManager.OVERLAY_PHONECHOP,
                                                            0);
                }
                insert(c);
            } 
        }

        public boolean eventKeyHeld(char c, Event event)
        {
            if (mAcceptKeyRepeats) {
                /*
                 * The absence of <i>false</i> here indicates that
                 * we're interested in hearing when the hold period
                 * has expired, e.g., for purposes of beginning an
                 * auto-repeat.
                 */
                return false;
            } else {
                return super.eventKeyHeld(c, event);
            }
        }
        
        public boolean eventKeyRepeat(char c, Event event)
        {
            if (mAcceptKeyRepeats) {
                eventKeyDown(c, event);
            }
            
            return true;
        }
            
        public boolean isEditable()
        {
            boolean editable = false;
            if ((getCursorPolicy() == 1) && getCanMakeChanges()) {
                editable = true;
            }
            return editable;
        }

        public void setEditable(boolean inEditable)
        {
            if (inEditable) {
                setCursorPolicy(1);
                setCanMakeChanges(true);
            } else {
                setCursorPolicy(2);
                setCanMakeChanges(false);
            }
        }

        public void setCanMakeChanges(boolean whether)
        {
            mCanMakeChanges = whether;
        }

        public boolean getCanMakeChanges() {
            return mCanMakeChanges;
        }

        /**
         * When set, typed keys are translated through KeyboardManager.OVERLAY_PHONECHOP.
         */
        public void setUseOverlay(boolean whether) {
            mUseOverlay = whether;
        }

        /**
         * Returns the color used to represent selections and highlights.
         */
        public int getSelectionBackgroundColor()
        {
            if (mCanMakeChanges) {
                return getTextColor();
            } else {
                return super.getSelectionBackgroundColor();
            }
        }

        /**
         * Returns the color of the insertion point.
         *
         * @return Returns the color [0x00RRGGBB].
         */
        public int getCursorColor() {
            if (mCanMakeChanges) {
                return mStyle.getColor(Style.CARET_COLOR);
            }
            return super.getCursorColor();
        }

        private final void initFields()
        {
            mCanMakeChanges = true;
            mAcceptKeyRepeats = true;
            mUseOverlay = false;
        }

        Keyboard(String label, TextBuffer buffer)
        {
            super(label, buffer);
            initFields();
        }
    }

        public static abstract class Clipboard extends Keyboard {

        public boolean cutSelection() {
            if (canSuperFocus() && !isSuperFocused()) {
                selectAll();
                setSuperFocused(true);
            }
            boolean success = copySelection();
            if (success) {
                deleteSelection();
            }
            sendEvent();
            return success;
        }

        /**
         * Inserts the pasteboard contents at the insertion point.
         */
        public boolean paste() {
            CharSequence s;
            if (getStyled()) {
                s = Pasteboard.getSequence();
            } else {
                s = Pasteboard.getString();
            }
            int insertSize = s.length();
            if (insertSize == 0) {
                return false;
            }
            if (canSuperFocus() && !isSuperFocused()) {
                selectAll();
                setSuperFocused(true);
            }
            if (s instanceof String) {
                insert((String) s);
            } else {
                insert(s);
            }
            sendEvent();
            return true;
        }

        public boolean receiveEvent(Event e) {

            switch (e.type) {

                case EventType.EVENT_CUT:

                    cutSelection();
                    return true;

                case EventType.EVENT_PASTE:

                    if (!paste()) {
                        Meta.play(Meta.BEEP_COMMAND_REJECTED);
                    }
                    return true;

                case EventType.EVENT_DELETE_SELECTION: 
                
                    deleteSelection();
                    return true;
            }            
            return super.receiveEvent(e);
        }

        private char sCutShortcut;
        private int sCutShortcutModifiers;
        private char sPasteShortcut;
        private int sPasteShortcutModifiers;

        public boolean eventShortcut(char inKey, Event event) {
            if (!isEnabled()) {
                return false;
            }

            if (sCutShortcut == 0) {
                Menu menu = ResourceDatabase.getSystemResources()
                    .getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
                MenuItem item = menu.getItemWithID(1);
                sCutShortcut = Character.toLowerCase(item.getShortcut());
                sCutShortcutModifiers = item.getShortcutModifiers();

                item = menu.getItemWithID(4);
                sPasteShortcut = Character.toLowerCase(item.getShortcut());
                sPasteShortcutModifiers = item.getShortcutModifiers();
            }

            char lowerKey = Character.toLowerCase(inKey);
            int mod = Shortcut.getShortcutModifiersForEvent(event);
            boolean canMakeChanges = getCanMakeChanges();
            
            if (lowerKey == sCutShortcut && mod == sCutShortcutModifiers && canMakeChanges) {
                return cutSelection();
            }
            if (lowerKey == sPasteShortcut && mod == sPasteShortcutModifiers && canMakeChanges) {
                return paste();
            }
            return super.eventShortcut(inKey, event);
        }
        
        /**
         * The cut command is valid in a Clipboard when:
         * the document can be changed and there is either a
         * selection or the text box hasn't gained focus.
         */
        public int canCut() {
            if (canSuperFocus() && !isSuperFocused()
                && getCanMakeChanges() && canGrabSelection()) {
                return 1;
            }
            return (inSelection() && getCanMakeChanges() && canGrabSelection()) ? 1 : 0;
        }

        /**
         * The paste command is valid in a Clipboard when:
         * the document can be changed and the pasteboard is not empty.
         */
        public int canPaste() {
            return (getCanMakeChanges() && (Pasteboard.getString().length() != 0)) ? 1 : 0;
        }

        private final void initFields() {
            sCutShortcut = 0;
        }

        Clipboard(String label, TextBuffer buffer) {
            super(label, buffer);
            initFields();
        }
    }

    public static abstract class UndoRedo extends Clipboard {

        private Undo mUndo;

        public void setText(String inText) {
            setText((CharSequence) inText);
        }

        public void setText(CharSequence inText) {
            super.setText(inText);
            mUndo.clearUndo();
        }

        /**
         * Sets the undo stack empty and free!
         */
        public void clearUndo()
        {
            mUndo.clearUndo();
        }

        /**
         * Undoes the last change.
         */
        public boolean undo()
        {
            if (canUndo() <= 0) {
                return false;
            }

            TextBufferLike tb = (TextBufferLike) getContents();

            synchronized (tb) {
                mUndo.undo();
                setInsertionPoint(tb.getInsertionPoint());
            }
            
            /*
             * When receiving a menu event the text will not automatically gain focus
             */
            if (canSuperFocus() && !isSuperFocused()) {
                setSuperFocused(true);
            }

            return true;
        }

        /**
         * <i>Redo</i> the previously <i>undone</i> change.
         */
        public boolean redo()
        {
            if (canRedo() <= 0) {
                return false;
            }

            TextBufferLike tb = (TextBufferLike) getContents();
            
            synchronized (tb) {
                mUndo.redo();
                setInsertionPoint(tb.getInsertionPoint());
            }

            /*
             * When receiving a menu event the text will not automatically gain focus
             */
            if (canSuperFocus() && !isSuperFocused()) {
                setSuperFocused(true);
            }

            return true;
        }

        public boolean receiveEvent(Event e) {

            switch (e.type) {

                case EventType.EVENT_UNDO:

                    return undo();                    

                case EventType.EVENT_REDO:

                    return redo();
            }

            return super.receiveEvent(e);
        }

        private char sUndoShortcut;
        private int sUndoShortcutModifiers;
        private char sRedoShortcut;
        private int  sRedoShortcutModifiers;

        public boolean eventShortcut(char inKey, Event event) {
            if (!isEnabled()) {
                return false;
            }

            if (sUndoShortcut == 0) {
                Menu menu = ResourceDatabase.getSystemResources()
                    .getMenu(ResourceIDs.ID_TEXT_EDIT_MENU);
                MenuItem item = menu.getItemWithID(7);
                sUndoShortcut = Character.toLowerCase(item.getShortcut());
                sUndoShortcutModifiers = item.getShortcutModifiers();

                item = menu.getItemWithID(8);
                sRedoShortcut = Character.toLowerCase(item.getShortcut());
                sRedoShortcutModifiers = item.getShortcutModifiers();
            }

            char lowerKey = Character.toLowerCase(inKey);
            int mod = Shortcut.getShortcutModifiersForEvent(event);
            boolean canMakeChanges = getCanMakeChanges();

            if (lowerKey == sUndoShortcut && mod == sUndoShortcutModifiers && canMakeChanges) {
                return undo();
            }
            if (lowerKey == sRedoShortcut && mod == sRedoShortcutModifiers && canMakeChanges) {
                return redo();
            }

            return super.eventShortcut(inKey, event);
        }

        public int canUndo() {
            return (getCanMakeChanges() && mUndo.canUndo()) ? 1 : 0;
        }

        public int canRedo() {
            return (getCanMakeChanges() && mUndo.canRedo()) ? 1 : 0;
        }

        UndoRedo(String label, TextBuffer buffer) {
            super(label, buffer);
            Spannable text = (Spannable) getContents();
            mUndo = new Undo(20);
            text.setSpan(mUndo, 0, 0, 2);
        }
    }

        public static abstract class Input extends UndoRedo {
        
        static InputMethod sInputMethod = new HexInputMethod(null);
        private boolean mDropNextSym;

        public boolean receiveEvent(Event e) {

            switch (e.type) {

                case ResourceEvents.EVENT_INSERT_SPECIAL:

                    selectSpecialCharacter();
                    return true;
            }
            return super.receiveEvent(e);
        }
        
        public boolean eventKeyDown(char c, Event event)
        {
            if (!getCanMakeChanges()) {
                return false;
            }

            if ((c < 1) || (c == (char) -1)) {
                return false;
            }

            int modifier = HardwareCapabilities.keyboardHasSymKey()
                ? 4
                : 2;

            if (event.modifierIsActive(modifier) && (c == ' ') && sInputMethod != null) {
                if (modifier == 4) {
                    mDropNextSym = true;
                }
                if (mInputMethod == null) {
                    mInputMethod = sInputMethod.createInstance((EditText) this);
                }
                else {
                    mInputMethod.done();
                    mInputMethod = null;
                }
                return true;
            }

            if (mInputMethod != null) {
                return mInputMethod.eventKeyDown(c, event);
            }

            if (event.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON)) {
                return false;
            }

            if (event.modifierIsActive(EventType.EVENT_MODIFIER_SYM)) {
                if (Character.isDigit(c) && (c != '0')) {
                    char favorite = SpecialCharacterHelper.getNthFavorite(c - '0' - 1);
                    mDropNextSym = true;
                    if (favorite == '\u0000') {
                        Meta.play(Meta.BEEP_COMMAND_REJECTED);
                    } else {
                        handleKey(favorite, event);
                    }
                } else {
                    selectSpecialCharacter(c);
                    mDropNextSym = false;
                }
                return true;
            }

            return super.eventKeyDown(c, event);
        }

        public boolean eventRawKeyUp(int keycode, Event event)
        {
            if (keycode == 87) {
                if (!mDropNextSym)
                    selectSpecialCharacter();
                mDropNextSym = false;
                return true;
            }

            return super.eventRawKeyUp(keycode, event);
        }

        public boolean eventShortcut(char inKey, Event event)
        {
            if (!isEnabled()) {
                return false;
            }

            if ((inKey == ' ') && getCanMakeChanges()) {
                selectSpecialCharacter();
                return true;
            }

            return super.eventShortcut(inKey, event);
        }

        /**
         * The Special Character command is valid in a Keyboard when the document can
         * be changed.
         */
        public int canInsertSpecial() {
            return getCanMakeChanges() ? 1 : 0;
        }

        private final void selectSpecialCharacter(char groupChar) {
            SpecialCharacterHelper s = new SpecialCharacterHelper(this, groupChar);
            s.setIgnoreFirstSymKeyUp(true);
            s.show();
        }

        private final void selectSpecialCharacter() {
            SpecialCharacterHelper s;
            if (inSelection() && ((selectionEnd() - selectionStart() == 1) || (selectionEnd() - selectionStart() == -1))) {
                char c;
                if (selectionEnd() - selectionStart() == 1) {
                    c = charAt(selectionStart());
                }
                else {
                    c = charAt(selectionStart() - 1);
                }
                s = new SpecialCharacterHelper(this, c);
            }
            else {
                s = new SpecialCharacterHelper(this);
            }
            s.show();
        }

        public final boolean isInputMethodActive()
        {
            return (mInputMethod != null);
        }

        Input(String label, TextBuffer buffer)
        {
            super(label, buffer);
        }
    }

    public static abstract class AutoText extends Input {

    private boolean mAutoText;
    private boolean mAutoCap;
    private boolean mAutoTextSkipNextChar;
    private ShortcutDictionary mShortcutDictionary;

    //---------------------------------------------------------------------------------------
    // Begin autotextAccents code
    //---------------------------------------------------------------------------------------

    private static Hashtable sAccentTable;
    private static Hashtable sReverseAccentTable;
    private static char[] sAccentChar = {'^', ',', ':', '`', '\u00b4', '\'', '~'};
    private static char[] sAltAccentChar;

    private static final int sNumAccentChars = sAccentChar.length;

    public void insert(char inChar) {
        boolean didShortcut = false;

        if (inSelection()) {
            deleteSelection();
        }

        if (mAutoText && mShortcutRules.getAutoReplace()) {
            if (!mAutoTextSkipNextChar && isShortcutTrigger(inChar)) {
                didShortcut = doShortcut(inChar);
            }
            mAutoTextSkipNextChar = false;
        }
        if (mAutoCap && mShortcutRules.getAutoCapitalization() && !mAutoTextSkipNextChar) {
            char outChar = doAutoCap(inChar);
            if (outChar != 0) {
                inChar = outChar;
            }
        }

        if (! didShortcut && KeyboardManager.isShiftActive() && KeyboardManager.isAltActive()) {
            for (int index = 0; index < sNumAccentChars; index++) {
                if (inChar == sAltAccentChar[index] && accentPreviousChar(sAccentChar[index])) {
                    return;
                }
            }
        }
        super.insert(inChar);
        if (didShortcut && inChar != '\r' && inChar != '\n') {
            mLastActionWasAutoText = true;
        }
    }

    private static Class editorClass;

    private static final void initAccentTable() {
        Class c = editorClass;
        if (c == null) {
            c = classLookup("[Ldanger.ui.Editor;", false);    // pseudo field$class$
            editorClass = c;
        }
        synchronized (c) {
            if (sAccentTable != null) {
                return;
            }
            sAccentTable = new Hashtable();
            sReverseAccentTable = new Hashtable();

            String[] mappings = ResourceDatabase.getSysStringArray(StringResources.ID_ACCENT_MAPPINGS);
            final int numEntries = mappings.length;
            for (int index = 0; index < numEntries; index += 2) {
                sAccentTable.put(mappings[index], mappings[index + 1]);
                sReverseAccentTable.put(mappings[index + 1], mappings[index]);
            }

            sAltAccentChar = new char[sNumAccentChars];
            for (int index = 0; index < sNumAccentChars; index++) {
                sAltAccentChar[index] = sAccentChar[index];
            }

            for (int keycode = 0; keycode < 96; keycode++) {
                char normalChar = (char) KeyboardManager.translateKey(keycode, 0, 0);
                for (int index = 0; index < sNumAccentChars; index++) {
                    if (normalChar == sAccentChar[index]) {
                        sAltAccentChar[index] = (char) KeyboardManager.translateKey(keycode, 2, 2);
                    }
                }
            }
        }
    }

    private final boolean accentPreviousChar(char accent) {
        CharSequence cs = getContents();
        if (getInsertionPoint() <= 0) {
            return false;
        }
        char previousChar = cs.charAt(getInsertionPoint() - 1);

        StringBuffer buffer = new StringBuffer();
        buffer.append(previousChar);
        buffer.append(accent);
        String mapping = (String) sAccentTable.get(buffer.toString());
        char newChar;
        if (mapping != null) {
            newChar = mapping.charAt(0);
        } else {
            String unaccentedString = (String) sReverseAccentTable.get(Character.toString(previousChar));
            if (unaccentedString == null) {
                return false;
            }
            buffer.setCharAt(0, unaccentedString.charAt(0));
            mapping = (String) sAccentTable.get(buffer.toString());
            if (mapping == null) {
                return false;
            }

            newChar = mapping.charAt(0);
            if (newChar == previousChar) {
                newChar = unaccentedString.charAt(0);
            }
        }
        deleteChar();
        insertChar(newChar);

        return true;
    }

    //---------------------------------------------------------------------------------------
    // End autotextAccents code
    //---------------------------------------------------------------------------------------

      public void deleteChar() {
        boolean doDelete = true;
        length();

        if (mAutoText || mAutoCap) {
            int curPoint = getInsertionPoint();
            int movementDelta = -1;
            int replacedShortcutStart = getSpanStart(mReplacementSpan);
            int replacedShortcutEnd = getSpanEnd(mReplacementSpan);

            if (curPoint == replacedShortcutEnd + 1 && mLastActionWasAutoText) {
                movementDelta = 1;
            } else if (curPoint > 0 && curPoint == replacedShortcutEnd) {
                movementDelta = 0;
            }
            if (movementDelta != -1) {
                // restore the original text that was replaced by the shortcut
                String oldReplacedShortcut = mReplacementSpan.mOriginal;
                setInsertionPointQuietly(replacedShortcutEnd);
                delete(replacedShortcutEnd - replacedShortcutStart);
                insert(oldReplacedShortcut);
                setInsertionPointQuietly(getInsertionPoint() + movementDelta);
                clearShortcutData();
                doDelete = false;
                mAutoTextSkipNextChar = true;
            } else {
                mAutoTextSkipNextChar = false;
            }
        }

        if (doDelete) {
            super.deleteChar();
        }
    }

    private final boolean doShortcut(char trigger) {
        String candidate = StringUtils.getLastAutoTextWordBefore(getContents(), getInsertionPoint());
        if (candidate.length() == 0) {
            return false;
        }

        /**
         * Don't perform autocorrect on text before the last point set.
         */
        if (getInsertionPoint() - candidate.length() < getSpanStart(LAST_POINT_SET)) {
            return false;
        }

        String replacement = (String) mShortcutDictionary.get(candidate);
        if (replacement == null) {
            return false;
        }
        boolean capsLock = EditText.getActiveMetaKey() == EventType.DEVICE_META_CAPS_LOCKED;
        boolean allCaps = false;
        if (candidate.length() >= 2) {
            allCaps = true;
            for (int i = candidate.length() - 1; i >= 0; i--) {
                if (!Character.isUpperCase(candidate.charAt(i))) {
                    allCaps = false;
                    break;
                }
            }
        }
        char firstChar = candidate.charAt(0);

        if (capsLock || allCaps) {
            replacement = replacement.toUpperCase();
        } else if (Character.isUpperCase(firstChar)) {
            replacement = StringUtils.toSentenceCase(replacement);
        }

        if (candidate.equals(replacement)) {
            return false;
        }

        mReplacementSpan.mOriginal = candidate;
        delete(candidate.length());
        int start = getInsertionPoint();
        insert(replacement);
        // The text change has removed our ReplacementSpan, so put it back
        // over the replacement text.
        setSpan(mReplacementSpan, start, getInsertionPoint(), 1);

        Meta.play(Meta.FEEDBACK_AUTO_REPLACE);
        return true;
    }

    private final char doAutoCap(char inChar) {
        int currPos = getInsertionPoint();
        int spaces = 0;
        boolean trailingPunctuation = false;

        boolean shouldCap = false;
        if (Character.isLowerCase(inChar) &&
          (inChar != mAutoCapSpan.mOriginal || currPos != getSpanStart(mAutoCapSpan))) {
            int i;
            char c;

            // skip opening punctuation before the insertion point
            for (i = currPos - 1; i >= 0; i--) {
                c = charAt(i);
                if (c != '"' && c != '\'' && c != '(' && c != '[' && c != '{') {
                    break;
                }
            }
            // count spaces
            for (; i >= 0; i--) {
                c = charAt(i);
                if (c != ' ' && c != '\t') {
                    break;
                }
                spaces++;
            }
            // skip punctuation
            for (; i >= 0; i--) {
                c = charAt(i);
                if (c != '"' && c != '\'' && c != ')' && c != ']' && c != '}') {
                    break;
                }
                trailingPunctuation = true;
            }
            // cap word at beginning of line or text block
            if (i < 0) {
                shouldCap = true;
            } else {
                c = charAt(i);
                if (c == '\r' || c == '\n') {
                    shouldCap = true;
                } else if (spaces > 0) {
                    // don't uppercase a ... sequnce.
                    if (c == '.' && (i - 2 < 0 || (charAt(i - 1) != '.' || charAt(i - 2) != '.'))) {
                        shouldCap = true;
                    } else if (spaces > 1 || !trailingPunctuation) {
                        // cap after sentence boundary
                        if (c == '!' || c == '?') {
                            shouldCap = true;
                        }
                    }
                }
            }
        }
        if (shouldCap) {
            mAutoCapSpan.mOriginal = inChar;
            setSpan(mAutoCapSpan, currPos, currPos, 0);
            Meta.play(Meta.FEEDBACK_AUTO_CAP);
            return Character.toUpperCase(inChar);
        }
        return '\0';
    }

    private ReplacementSpan mReplacementSpan;
    private AutoCapSpan mAutoCapSpan;

    private static class ReplacementSpan implements TextWatcherSpan {
        String mOriginal;

        public void textWillChange(Spanned text, int offset, int len) {
        }

        public void textChanged(Spanned text, int offset, int before, int after) {
            ((Spannable) text).removeSpan(this);
        }

        public void afterTextChanged(Spanned text) {
        }
    }

    private static class AutoCapSpan {
        char mOriginal;
    }
    
    public void clear() {
        super.clear();
        mAutoCapSpan.mOriginal = '\0';
        removeSpan(mAutoCapSpan);
        clearShortcutData();
    }

    private final void clearShortcutData() {
        mReplacementSpan.mOriginal = null;
        removeSpan(mReplacementSpan);
    }

    private ShortcutRules mShortcutRules; 
    
    public boolean getAutoText() {
        return mAutoText;
    }

    public void setAutoText(boolean inAutoText) {
        mAutoText = inAutoText;
    } 

    public boolean getAutoCap() {
        return mAutoCap;
    } 

    public void setAutoCap(boolean inAutoCap) {
        mAutoCap = inAutoCap;
    }

    private static final String SHORTCUT_TRIGGERS = " !?.,\r\n;:-'\")]}";

    protected static boolean isShortcutTrigger(char ch) {
        return SHORTCUT_TRIGGERS.indexOf(ch) != -1;
    }

    /**
     * Resolves a class by name; returns its component type unless wantArray is set.
     */
    static Class classLookup(String className, boolean wantArray) {
        try {
            Class c = Class.forName(className);
            return wantArray ? c : c.getComponentType();
        }
        catch (ClassNotFoundException e) {
            String message = e.getMessage();
            throw new NoClassDefFoundError(message);
        }
    }

    private final void initFields()
    {
        mShortcutDictionary = ShortcutDictionary.getInstance();
        mShortcutRules = ShortcutRules.getInstance();
        mReplacementSpan = new ReplacementSpan();
        mAutoCapSpan = new AutoCapSpan();
    }
    
    AutoText(String label, boolean autoText, boolean autoCap, TextBuffer buffer)
    {
        super(label, buffer);
        initFields();
        mAutoText = autoText;
        mAutoCap = autoCap;
        initAccentTable();
    }
    }
}
