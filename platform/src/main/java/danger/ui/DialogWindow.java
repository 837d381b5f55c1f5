/*
 * Implements a framed dialog window with a drawn title bar and up to five frame buttons, three
 * along the bottom and two in the title bar, kept in parallel arrays (buttons, IDs, shortcut
 * characters, modifier masks, hide flags) indexed by position. All the addFrameButton overloads
 * funnel into the listener-taking variant, which builds a FrameButton and records its shortcut,
 * but buttons become children only later, in snapToChildren, which also sizes the dialog around
 * its other children and lays the buttons out. A click or a matching shortcut key makes the dialog
 * post its own EVENT_BUTTONn event; receiveEvent then delivers the button's configured event and
 * hides the dialog if that position's hide flag is set. App dialogs and alerts are shown at once
 * through showInternal, while other styles go through NotificationManager, which calls back
 * through posted events that a later hide() cancels; showInternal also plays an optional show tone
 * stopped by an Alarm, the key guard event or hide().
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.AlertResourceDecoder;
import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.system.Strings;
import danger.text.span.CharacterSpan;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Positions index every per-button array, so mButtons, mButtonIDs, mShortcuts, mShortcutModifiers
 * and mHideOnButton must stay in step; removeFrameButton clears the first three together. mButtons
 * is allocated as a FrameButton array, which is why the many (FrameButton) casts on its entries
 * hold.
 */
public class DialogWindow extends Window {

  /** Container for buttons in dialog frame.  Handles some bottom frame
      button specific stuff like repositioning, etc. */
  private static class FrameButton extends Button
  {
    /**
     * After the superclass computes the natural size, the height is forced to 16 while the button
     * sits in the bottom frame, so horizontally laid out buttons match the frame strip.
     */
    public void calcSize() {
      super.calcSize();
      if (mInFrame) setHeight(16);
    }

    /**
     * Instead of firing the button's own event, this posts an event of the stored EVENT_BUTTONn
     * type to the dialog, so clicks take the same route as keyboard shortcuts
     * (activateFrameButton) and receiveEvent decides whether to forward the real event and hide.
     */
    public void sendEvent() {
      Event event = new Event(mDialog, mEventType);
      if (event != null) sendEventToWindow(event);
    }

    /** Sets in frame status (whether this button is in the bottom
        frame or whether it is embedded into the content).  We need
        extra stuff when it's in the frame. */
    void setInFrame(boolean inFrame) {
      // In the frame the height is pinned to 16; in vertical layout the button sits in the content
      // and is resized to fit its label instead.
      mInFrame = inFrame;
      if (mInFrame)
        setHeight(16);
      else
        resizeHeightToFit();
    }

    /**
     * The dialog keeps its own shortcut table for key matching, so every shortcut change is
     * mirrored there; a LABEL_ONLY shortcut changes only the label and is not registered as a key.
     */
    public void setShortcut(char shortcut, int modifiers, boolean inResize) {
      super.setShortcut(shortcut, modifiers, inResize);

      if ((mDialog != null) && (shortcut != Shortcut.LABEL_ONLY))
        mDialog.setFrameButtonShortcut(mPosition, shortcut, modifiers);
    }

    /**
     * Same mirroring as the modifier variant, but the dialog is told there are no modifiers
     * because only a label string was given.
     */
    public void setShortcut(char shortcut, String shortcutLabel, boolean inResize) {
      super.setShortcut(shortcut, shortcutLabel, inResize);

      if ((mDialog != null) && (shortcut != Shortcut.LABEL_ONLY))
        mDialog.setFrameButtonShortcut(mPosition, shortcut,0);
    }

    // Special routines for use by DialogWindow
    public void sendActualEvent() {
      // Delivers the event configured with setEvent through Button.sendEvent; with no listener
      // nothing is sent, which is the case for buttons added with eventType Integer.MIN_VALUE.
      if (getEventListener() != null) super.sendEvent();
    }

    public void setActualShortcut(char shortcut, int modifiers) {
      // Goes straight to Button.setShortcut, so setFrameButtonShortcut can update the label
      // without this class's override calling back into the dialog and recursing.
      super.setShortcut(shortcut, Shortcut.makeShortcutLabel(shortcut, modifiers), true);
    }

    private final void initInFrame() {
      mInFrame = true;
    }

    /**
     * The only caller here passes the dialog for both window and dialog. Registering the shortcut
     * requires the dialog's shortcut arrays to exist already; at this point mButtons[position] is
     * not yet assigned, so the label update happens when addFrameButton calls
     * setFrameButtonShortcut again.
     */
    public FrameButton(
      DialogWindow window,
      CharSequence title, char shortcut, int shortcutPadding, int shortcutModifierMask,
      DialogWindow dialog, int eventType, int position
      ) {
      super(title, shortcut, shortcutPadding, shortcutModifierMask);
      owner = window;
      initInFrame();
      mDialog = dialog;
      mEventType = eventType;
      mPosition = position;
      mDialog.setFrameButtonShortcut(mPosition, shortcut, shortcutModifierMask);
    }

    /**
     * Set true by the constructor; setInFrame(false) moves the button into the content for
     * vertical layouts.
     */
    private boolean  mInFrame;
    private DialogWindow  mDialog;
    private int  mEventType;
    /**
     * Index into the dialog's per-position arrays, used when mirroring shortcuts.
     */
    private int  mPosition;
    final DialogWindow owner;
  }

  //The minimum width for a button in the bottom frame of the dialog.
  private static int sMinFrameButtonWidth = 0;

  protected final static int BUTTON_HEIGHT = 10;

  // The five buttons that can be active.  Three at the
  // bottom of the dialog box and two in the title bar.
  // Buttons are identified by their position.
  // Note: Position does not correspond to title bar location.  It's just an
  // index.
  public static final int BOTTOM_POSITION1 = 0;
  public static final int BOTTOM_POSITION2 = 1;
  public static final int BOTTOM_POSITION3 = 2;
  public static final int TOP_POSITION1    = 3;
  public static final int TOP_POSITION2    = 4;
  /**
   * Length of every per-position array; positions run 0 to 4.
   */
  protected static final int   MAX_BUTTONS =  5;
  /**
   * Positions below this count are bottom buttons, so code tests position < MAX_BOTTOM_BUTTONS to
   * tell bottom from top.
   */
  protected static final int   MAX_BOTTOM_BUTTONS = 3;

  // Event types for hard-defined buttons
  private static final int EVENT_CANCEL = -32768;
  /**
   * EVENT_NOTIF_HIDE and EVENT_NOTIF_SHOW are posted to the dialog by the NotificationManager
   * callbacks and handled in receiveEvent.
   */
  private static final int EVENT_NOTIF_HIDE = -32769;
  private static final int EVENT_NOTIF_SHOW = -32770;
  /**
   * EVENT_BUTTON1 to EVENT_BUTTON5 map one-to-one onto positions 0 to 4 in addFrameButton and
   * activateFrameButton.
   */
  static final int EVENT_BUTTON1 = -32771;
  static final int EVENT_BUTTON2 = -32772;
  static final int EVENT_BUTTON3 = -32773;
  static final int EVENT_BUTTON4 = -32774;   // top title bar button used for cancel
  static final int EVENT_BUTTON5 = -32775;   // another top title bar button

  /**
   * Tracks the key guard registration so stopShowTone unregisters exactly once per registration.
   */
  protected boolean  mRegisteredForKeyGuardEvent;
  /**
   * Zero means no ringtone ID; m_showTone, when set, takes precedence over this ID.
   */
  protected int      m_showToneID;
  /**
   * Running while the show tone plays; its EVENT_ALARM stops the tone after TONE_ALARM_SECONDS.
   */
  protected Alarm    m_toneAlarm;
  protected boolean  m_autoCenter;
  protected boolean  mAutoSizeWidth;
  private boolean  mOverrideMaxWidth;
  protected boolean  mAutoSizeHeight;
  protected int      m_bottomBorder;
  protected int      m_topBorder;
  protected int      m_leftBorder;
  protected int      m_rightBorder;
  protected RingToneObject m_showTone;
  protected boolean  mCenterTitle;
  /**
   * The character stored per position after translation and validation; '\0' marks a slot with no
   * shortcut, which key matching skips.
   */
  protected char[]   mShortcuts;
  /**
   * Bit masks of Shortcut.MODIFIER_MENU, MODIFIER_SHIFT and MODIFIER_ALT; key matching requires
   * each bit to equal the live modifier state.
   */
  protected int[]    mShortcutModifiers;
  /**
   * A removed slot has its ID reset to 0, so lookups by ID scan positions in order and take the
   * first match.
   */
  protected int[]    mButtonIDs;
  protected Button[]  mButtons;
  /**
   * All true after construction: any button press hides the dialog unless cleared per position.
   */
  protected boolean[]  mHideOnButton;
  protected boolean  mLayoutButtonsVertically;
  /**
   * Set by the constructor and removeAllChildren; addTopFrameButtons and addBottomFrameButtons
   * attach the buttons once and clear these.
   */
  protected boolean  mNeedToAddTopFrameButtons;
  protected boolean  mNeedToAddBottomFrameButtons;
  /**
   * Copied and sent when the built-in cancel button is pressed, because the button's own
   * EVENT_CANCEL type is never forwarded.
   */
  protected Event    mCancelEvent;   // for the cancel button this gets sent
  protected Event    mBackEvent;

  /**
   * When mDefaultButtonPosition is 0 to 4 it wins and getDefaultFrameButton refreshes this field
   * from mButtons; -1 means this field is used as stored.
   */
  protected Button    mDefaultButton;
  protected int  mDefaultButtonPosition;

  /**
   * Defaults to the dialog itself and is used as the listener for buttons added without an
   * explicit one.
   */
  protected Listener mListener;

  /**
   * Both queries give the same answer: true if any frame shortcut is the send or end button key.
   */
  public boolean wantsSendButton() {
    return wantsSendEndButton();
	}
  public boolean wantsEndButton() {
    return wantsSendEndButton();
	}

  /**
   * Scans all five shortcut slots, including empty '\0' slots, which match neither key.
   */
  private final boolean wantsSendEndButton() {
		int i;

		for (i = 0; i < MAX_BUTTONS; i++) {
		  switch (mShortcuts[i]) {
        case Shortcut.SEND_BUTTON:
        case Shortcut.END_BUTTON:
          return true;
			}
		}
		return false;
	}
  
  /**
   * The style may be rewritten when shown from the system app; see setWindowStyleInternal.
   */
  public void setWindowStyle(int windowStyle) {
    setWindowStyleInternal(windowStyle);
  }

  /**
   * Inside WindowManager.SYSAPP a non-system style is promoted: APP_DIALOG_STYLE becomes
   * SYSTEM_DIALOG_STYLE and any other, APP_ALERT_STYLE included, becomes SYSTEM_ERROR_STYLE. Frame
   * colours are refreshed after, so mButtons must already be allocated.
   */
  private final void setWindowStyleInternal(int windowStyle) {
    mWindowStyle = windowStyle;

    if (!isSystemDialog()) {
      if (Application.getCurrentApp() == WindowManager.SYSAPP) {
        if (mWindowStyle == APP_DIALOG_STYLE)
          mWindowStyle = SYSTEM_DIALOG_STYLE;
        else
          mWindowStyle = SYSTEM_ERROR_STYLE;
      }
    }
    updateFrameButtonColors();
  }

  public int getWindowStyle() {
    return mWindowStyle;
  }

  /**
   * Frame buttons are ordinary children once attached, so they are removed too; resetting both
   * flags lets the next snapToChildren attach them again.
   */
  public void  removeAllChildren() {
    super.removeAllChildren();
    mNeedToAddTopFrameButtons = true;
    mNeedToAddBottomFrameButtons = true;
  }

  /**
   * Both IDs are looked up across descendants and frame buttons; a view of the wrong type fails
   * the cast, and a missing one makes the private overload throw UIException.
   */
  public void disableButtonOnEmptyField(int buttonID, int fieldID) {
    Button button = (Button)getDescendantWithID(buttonID);
    TextField field = (TextField)getDescendantWithID(fieldID);
    disableButtonOnEmptyField(button, field);
  }

  /** Disables the right bottom button if the field is empty.
  */
  public void disableBottomRightButtonOnEmptyField(TextField field) {
    // Position 1 is the button placed flush right in horizontal layout by positionBottomButtons.
    Button button = mButtons[BOTTOM_POSITION1];
    disableButtonOnEmptyField(button, field);
  }

  /** Disables the button whenever the field is empty.
  */
  private final void disableButtonOnEmptyField(Button button, TextField field) {
    // One TextChangedHandler is shared by every watched field; its span covers the field's whole
    // current text with flag 2, and each pair is re-evaluated by enableButtons on any change.
    if ( button==null || field==null )
      throw new UIException("null button or field in disableButtonOnEmptyField");
    ButtonFieldPair pair = new ButtonFieldPair(button, field);
    if (mTextChangedHandler == null)
      mTextChangedHandler = new TextChangedHandler();
    field.setSpan(mTextChangedHandler, 0, field.length(), 2);
    if (m_disabledPairs == null) {
      m_disabledPairs = new Vector();
      m_disabledButtons = new Vector();
    }
    m_disabledPairs.addElement(pair);
    m_disabledButtons.addElement(button);
    enableButtons();
  }
  /**
   * Works in two passes: first every registered button is enabled, then any button whose paired
   * field is empty after trimming whitespace is disabled. A button paired with two fields
   * therefore stays disabled while either is blank, e.g. fields "  " and "x" leave it disabled.
   * Does nothing until a pair has been registered.
   */
  void enableButtons() {
    if ( m_disabledPairs == null )
      return;
    int nbuttons = m_disabledButtons.size();
    for ( int i=0; i<nbuttons; i++) {
      Button button = (Button)m_disabledButtons.elementAt(i);
      button.enable();
    }
    int npairs = m_disabledPairs.size();
    for ( int i=0; i<npairs; i++) {
      ButtonFieldPair pair = (ButtonFieldPair)(m_disabledPairs.elementAt(i));
      TextField field = pair.m_field;
      String str = field.toString();
      if ( StringUtils.isEmpty(StringUtils.trimWhitespace(str)) ) {
        Button button = pair.m_button;
        button.disable();
      }
    }
  }
  /**
   * Links a button to one field whose emptiness disables it.
   */
  class ButtonFieldPair {
    Button m_button;
    TextField m_field;
    ButtonFieldPair(Button button, TextField field) {
      m_button = button;
      m_field = field;
    }
  }
  /**
   * Only textChanged acts; it re-runs enableButtons over every pair, not just the field that
   * changed.
   */
  private class TextChangedHandler implements TextWatcherSpan {
    public void textWillChange( Spanned s, int start, int len) {}
    public void textChanged(Spanned s, int start, int before, int after) {
      enableButtons();
    }
    public void afterTextChanged(Spanned s) {}
  }

  // If the input view is a frame button then return true otherwise return false
  boolean isFrameButton(View theWindow)    { return (theWindow instanceof FrameButton); }

  /**
   * TOP_POSITION2 is inserted at child index 0 and TOP_POSITION1 after it, so with both present
   * position 4 precedes position 3 in child order. Runs at most once until removeAllChildren
   * resets the flag.
   */
  protected void addTopFrameButtons() {
    if (!mNeedToAddTopFrameButtons) return;

    mNeedToAddTopFrameButtons = false;
    
    int focusOrder = 0;
    if (mButtons[TOP_POSITION2] != null) {
      addChildAt(mButtons[TOP_POSITION2], focusOrder, mButtonIDs[TOP_POSITION2]);
      focusOrder++;
    }
    
    if (mButtons[TOP_POSITION1] != null) {
      addChildAt(mButtons[TOP_POSITION1], focusOrder, mButtonIDs[TOP_POSITION1]);
    }
  }

  /**
   * Counts occupied title bar slots regardless of visibility.
   */
  public int getNumTopFrameButtons() {
    int result = 0;
    if (mButtons[TOP_POSITION2] != null)
      result++;
    if (mButtons[TOP_POSITION1] != null)
      result++;
    return result;
  }

  /**
   * Considers all five positions, top and bottom.
   */
  public boolean hasVisibleFrameButtons() {
    for (int i = 0; i < MAX_BUTTONS; i++) {
      if (mButtons[i] != null && mButtons[i].isVisible())
        return true;
    }
    return false;
  }

  /**
   * Vertical layout attaches positions 0, 1, 2 in order; horizontal attaches 2, 1, 0, so child
   * order follows the left-to-right screen order in which positionBottomButtons places position 0
   * rightmost. enableButtons then applies any empty-field disabling to the newly attached buttons.
   */
  protected void addBottomFrameButtons() {
    // Add our buttons.  Only do this once.
    if ( !mNeedToAddBottomFrameButtons ) return;
    mNeedToAddBottomFrameButtons = false;

    if (mLayoutButtonsVertically) {
      for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
        if (mButtons[i] != null) {
          addChild(mButtons[i], mButtonIDs[i]);
        }
      }
    } else {
      for (int i = MAX_BOTTOM_BUTTONS - 1; i >= 0; i--) {
        if (mButtons[i] != null)
          addChild(mButtons[i], mButtonIDs[i]);
      }
    }

    enableButtons();
  }

  /**
     Sets up the hardwired "Cancel" button, which appears at the top of the
     dialog box.  This is just a convenience function for handling your
     cancel button if you don't want to deal with the specifics of
     addFrameButton().
     @param showCancel Whether to show the cancel box. @see getCancelButton()
     @see addFrameButton()
  */
  public void setShowCancel(boolean showCancel) {
    // The added button takes the cancel flag, so its label becomes the system Cancel string, and
    // its event type EVENT_CANCEL makes receiveEvent send mCancelEvent instead. An existing button
    // at TOP_POSITION1 is kept as is, whatever it is.
    if ( showCancel ) {
      // If there's not already a cancel button
      if ( mButtons[TOP_POSITION1] == null) {
        // Add a cancel button
        addFrameButton( TOP_POSITION1,
          null,
          AlertResourceDecoder.ALERT_BUTTON_FLAG_CANCEL_BUTTON,
          EVENT_CANCEL, 0, null,
          Shortcut.CANCEL_BUTTON);
      }
    } else {
      // There's a cancel button
      if ( mButtons[TOP_POSITION1] != null)
        // Remove it
        removeFrameButton(TOP_POSITION1);
    }
  }

  /**
   * Existing buttons are switched to the new listener, including ones added with the app or alert
   * listener flags; later additions without an explicit listener also pick it up through
   * mListener.
   */
  public void setListener( Listener inListener) {
    mListener = inListener;
    for (int i = 0; i < MAX_BUTTONS; ++i) {
      if (mButtons[i] != null) {
        mButtons[i].setEventListener(inListener);
      }
    }
  }

  /**
   * Frame buttons are not children until snapToChildren attaches them, so the position arrays are
   * searched when the normal lookup fails.
   */
  public View getChildWithID(int id) {
    View control = super.getChildWithID(id);
    if (control == null) {
      control = getFrameButtonWithID(id);
    }
    return control;
  }

  /**
   * Same fallback as getChildWithID so IDs of not-yet-attached frame buttons still resolve.
   */
  public View getDescendantWithID(int id) {
    View control = super.getDescendantWithID(id);
    if (control == null) {
      control = getFrameButtonWithID(id);
    }
    return control;
  }

  /**
   * The cancel button lives at TOP_POSITION1; null if none was added.
   */
  protected Button getCancelButton() {
    return mButtons[TOP_POSITION1];
  }

  /**
   * Returns the entry at the first position whose stored ID matches, which is null for an emptied
   * slot.
   */
  protected Button getFrameButtonWithID(int id) {
    for ( int i = 0; i < MAX_BUTTONS; i++) {
      if (mButtonIDs[i] == id) {
        return mButtons[i];
      }
    }
    return null;
  }

  /**
   * Frame button IDs are handled by setEventForFrameButtonWithID; every other ID goes to the
   * superclass.
   */
  public void setEventForControlWithID(int id, Event newEvent) {
    if (!setEventForFrameButtonWithID(id, newEvent)) {
      super.setEventForControlWithID(id, newEvent);
    }
  }

  /**
   * Returns true only when the ID resolves to a FrameButton, telling the caller the event was
   * handled here.
   */
  protected boolean setEventForFrameButtonWithID(int id, Event newEvent) {
    Control control = getControlWithID(id);
    if (control instanceof FrameButton) {
      super.setEventForControlWithID(id, newEvent);
      return true;
    }
    return false;
  }

  /** Convenience function for adding a bottom frame button.  This routine
    figures out the button's position for you based on the first empty
    position */
  public Button addBottomFrameButton(
    String buttonStr, int eventType, int eventData, Object arg, char shortcut
    )
  {
    // The cast picks the CharSequence overload, which dispatches back to String overloads by
    // runtime type.
    return addBottomFrameButton((CharSequence)buttonStr, eventType, eventData, arg, shortcut);
  }

  /** Convenience function for adding a bottom frame button.  This routine
    figures out the button's position for you based on the first empty
    position */
  public Button addBottomFrameButton(
    CharSequence buttonStr, int eventType, int eventData, Object arg, char shortcut
    )
  {
    Button result = null;
    int position;

    // Positions are filled in order 0, 1, 2; with all three taken a debug message is printed and
    // null returned.
    if (mButtons[BOTTOM_POSITION1] == null) {
      position = BOTTOM_POSITION1;
    } else if (mButtons[BOTTOM_POSITION2] == null) {
      position = BOTTOM_POSITION2;
    } else if (mButtons[BOTTOM_POSITION3] == null) {
      position = BOTTOM_POSITION3;
    } else {
      DEBUG.p("Dialog - No room for another button!");
      return null;
    }
    // Dispatching on the runtime type keeps String labels on the String overload chain.
    if (buttonStr instanceof String)
      result = addFrameButton(position, (String)buttonStr, eventType, eventData, arg, shortcut);
    else
      result = addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut);
    return result;
  }

  /** Convenience function for adding a top frame button.  This routine
    figures out the button's position for you based on the first empty
    position */
  public Button addTopFrameButton(
    String buttonStr, int eventType, int eventData, Object arg, char shortcut
    )
  {
    return addTopFrameButton((CharSequence)buttonStr, eventType, eventData, arg, shortcut);
  }

  /** Convenience function for adding a top frame button.  This routine
    figures out the button's position for you based on the first empty
    position */
  public Button addTopFrameButton(
    CharSequence buttonStr, int eventType, int eventData, Object arg, char shortcut
    )
  {
    Button result = null;
    int position;

    // TOP_POSITION1, the cancel slot, is filled before TOP_POSITION2; when both are taken null is
    // returned.
    if (mButtons[TOP_POSITION1] == null) {
      position = TOP_POSITION1;
    } else if (mButtons[TOP_POSITION2] == null) {
      position = TOP_POSITION2;
    } else {
      DEBUG.p("Dialog - No room for another top button!");
      return null;
    }
    if (buttonStr instanceof String)
      result = addFrameButton(position, (String)buttonStr, eventType, eventData, arg, shortcut);
    else
      result = addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut);
    return result;
  }

  // For Buttons
  public Button addFrameButton(
    int position, String buttonStr, int flags,
    int eventType, int eventData, Object arg, char shortcut)
  {
    // Flag-based overloads default the ID to 0 and eventWhat to 0 before reaching the
    // flag-handling variant.
    return addFrameButton(position, buttonStr, flags, eventType, eventData, arg, shortcut, 0);
  }

  // For Buttons
  public Button addFrameButton(
    int position, CharSequence buttonStr, int flags,
    int eventType, int eventData, Object arg, char shortcut)
  {
    return addFrameButton(position, buttonStr, flags, eventType, eventData, arg, shortcut, 0);
  }

  // For Buttons
  public Button addFrameButton(
    int position, String buttonStr, int flags,
    int eventType, int eventData, Object arg, char shortcut, int id)
  {
    // Supplies eventWhat 0; the String variant just casts its label and delegates.
    return addFrameButton(position, buttonStr, flags, eventType, 0, eventData, arg, shortcut, id);
  }

  // For Buttons
  public Button addFrameButton(
    int position, CharSequence buttonStr, int flags,
    int eventType, int eventData, Object arg, char shortcut, int id)
  {
    return addFrameButton(position, buttonStr, flags, eventType, 0, eventData, arg, shortcut, id);
  }

  // For Buttons
  public Button addFrameButton(
    int position, String buttonStr, int flags,
    int eventType, int eventWhat, int eventData, Object arg, char shortcut, int id)
  {
    return addFrameButton(position, (CharSequence)buttonStr, flags, eventType, eventWhat, eventData, arg, shortcut, id);
  }

  // For Buttons
  // Convenience function for adding a frame button.
  public Button addFrameButton(
    int position, CharSequence buttonStr, int flags,
    int eventType, int eventWhat, int eventData, Object arg, char shortcut, int id)
  {
    // Handle special button cases.  For those there are corresponding
    // special label strings.
    if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_DISCARD_BUTTON) != 0)
      buttonStr = Strings.get(SystemStrings.ID_DISCARD);
    else if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_DONE_BUTTON) != 0)
      buttonStr = Strings.get(SystemStrings.ID_DONE);
    else if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_OK_BUTTON) != 0)
      buttonStr = Strings.get(SystemStrings.ID_OK);
    else if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_CANCEL_BUTTON) != 0)
      buttonStr = Strings.get(SystemStrings.ID_CANCEL);
    else if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_BACK_BUTTON) != 0)
      buttonStr = Strings.get(SystemStrings.ID_BACK);

    // Handle modifiers
    boolean needsMenuGlyph = false;
    // The special-label flags above replace the caller's label, the first match winning in the
    // order discard, done, OK, cancel, back. The shortcut flags below each add one modifier bit,
    // OR'd together.
    if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_MENU_SHORTCUT) != 0) needsMenuGlyph = true;
    boolean needsShiftGlyph = false;
    if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_SHIFT_SHORTCUT) != 0) needsShiftGlyph = true;
    boolean needsAltGlyph = false;
    if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_ALT_SHORTCUT) != 0) needsAltGlyph = true;

    // Translate the glyph flags into shortcut modifiers
    // (menu = 1, shift = 2, alt = 4).
    int shortcutModifiers = 0;
    if (needsMenuGlyph) shortcutModifiers |= Shortcut.MODIFIER_MENU;
    if (needsShiftGlyph) shortcutModifiers |= Shortcut.MODIFIER_SHIFT;
    if (needsAltGlyph) shortcutModifiers |= Shortcut.MODIFIER_ALT;

    // Handle listener
    Listener listener;
    // The app flag is checked first, so with both flags set the current application wins over the
    // dialog; with neither, the dialog's current mListener is used.
    boolean isCurrentApp = (flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_LISTENER_IS_APP) != 0;
    boolean isDialog     = (flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_LISTENER_IS_ALERT) != 0;
    if (isCurrentApp) {
      listener = Application.getCurrentApp();
    }
    else if (isDialog) {
      listener = this;
    }
    else {
      listener = mListener;
    }

    // Add the button
    Button button;
    // Dispatch by runtime type reaches the listener-taking variant that actually creates the
    // button.
    if (buttonStr instanceof String)
      button = addFrameButton(position, (String)buttonStr, listener, eventType, eventWhat,
                              eventData, arg, shortcut, shortcutModifiers, id);
    else
      button = addFrameButton(position, buttonStr, listener, eventType, eventWhat,
                              eventData, arg, shortcut, shortcutModifiers, id);

    // Handle transparency
    boolean transparent = (flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_TRANSPARENT) != 0;
    // Transparency is only ever switched on here.
    if (transparent)
      button.setTransparent(true);

    // Handle justification
    boolean leftJustifyIconButton = (flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_ICON_ALIGN_LEFT) != 0;
    // Bitmap alignment is set explicitly either way, right unless the left-align flag is set.
    if (leftJustifyIconButton)
      button.setBitmapAlignment(Button.ALIGN_LEFT, false);
    else
      button.setBitmapAlignment(Button.ALIGN_RIGHT, false);

    // Handle whether it should hide on shortcut.
    boolean dontHideOnShortcut = (flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT) != 0;
    // This only ever clears the hide flag for the position; other flags never set it back to true.
    if (dontHideOnShortcut)
      mHideOnButton[position] = false;

    // Handle default button
    if ((flags & AlertResourceDecoder.ALERT_BUTTON_FLAG_DEFAULT_BUTTON) != 0)
      setDefaultFrameButton(position);

    // The default flag records the position, so getDefaultFrameButton resolves to whatever button
    // occupies it at the time.
    return button;
  }

  /**
   * The simple overloads fill in shortcut '\0', modifiers 0, ID 0, eventWhat 0 and the dialog's
   * current listener, in that order down the chain.
   */
  public Button addFrameButton(
    int position, String buttonStr, int eventType, int eventData, Object arg) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg,(char)0);
  }

  public Button addFrameButton(
    int position, CharSequence buttonStr, int eventType, int eventData, Object arg) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg, (char)0);
  }

  public Button addFrameButton(
    int position, String buttonStr, int eventType, int eventData, Object arg, char shortcut) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut, 0);
  }

  public Button addFrameButton(
    int position, CharSequence buttonStr, int eventType, int eventData, Object arg, char shortcut) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut, 0);
  }

  public Button addFrameButton(
    int position, String buttonStr, int eventType, int eventData, Object arg, char shortcut, int id) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut, 0, id);
  }

  public Button addFrameButton(
    int position, CharSequence buttonStr, int eventType, int eventData, Object arg, char shortcut, int id) {
    return addFrameButton(position, buttonStr, eventType, eventData, arg, shortcut, 0, id);
  }

  public Button addFrameButton(
    int position, String buttonStr, int eventType, int eventData, Object arg,
    char shortcut, int shortcutModifiers, int id) {
    return addFrameButton(position, buttonStr, eventType, 0, eventData, arg,
                          shortcut, shortcutModifiers, id);
  }

  public Button addFrameButton(
    int position, CharSequence buttonStr, int eventType, int eventData, Object arg,
    char shortcut, int shortcutModifiers, int id) {
    return addFrameButton(position, buttonStr, eventType, 0, eventData, arg,
                          shortcut, shortcutModifiers, id);
  }

  public Button addFrameButton(
    int position, String buttonStr, int eventType, int eventWhat, int eventData,
    Object arg, char shortcut, int shortcutModifiers, int id) {
    // mListener is read now, so a later setListener still updates this button through its loop.
    return addFrameButton(position, buttonStr, mListener, eventType, eventWhat,
                          eventData, arg, shortcut, shortcutModifiers, id);
  }
  public Button addFrameButton(
    int position, CharSequence buttonStr, int eventType, int eventWhat, int eventData,
    Object arg, char shortcut, int shortcutModifiers, int id) {
    return addFrameButton(position, buttonStr, mListener, eventType, eventWhat,
                          eventData, arg, shortcut, shortcutModifiers, id);
  }

  public Button addFrameButton(int position, String buttonStr, Listener eventListener, int eventType,
                        int eventWhat, int eventData, Object arg, char shortcut, int shortcutModifiers, int id) {
    return addFrameButton(position, (CharSequence)buttonStr, eventListener, eventType,
                          eventWhat, eventData, arg, shortcut, shortcutModifiers,  id);
  }

  /**
   * Precondition: position must be 0 to 4, since it indexes the per-position arrays. A position
   * other than 1 to 4 falls to the default case and is given EVENT_BUTTON1 as its internal event
   * type.
   */
  public Button addFrameButton(int position, CharSequence buttonStr, Listener eventListener, int eventType,
                        int eventWhat, int eventData, Object arg, char shortcut, int shortcutModifiers, int id) {
    int eventButton;

    switch (position) {
      case BOTTOM_POSITION2:
        eventButton = EVENT_BUTTON2;
        break;
      case BOTTOM_POSITION3:
        eventButton = EVENT_BUTTON3;
        break;
      case TOP_POSITION1:
        eventButton = EVENT_BUTTON4;
        break;
      case TOP_POSITION2:
        eventButton = EVENT_BUTTON5;
        break;
      case BOTTOM_POSITION1:
      default:
        eventButton = EVENT_BUTTON1;
        break;
    }
    // The FrameButton constructor registers the shortcut with the dialog; the new button replaces
    // the array entry at this position.
    mButtons[position] = new FrameButton(this, buttonStr, shortcut, 2, shortcutModifiers,
      this, eventButton, position);
    // Bottom buttons in vertical layout leave the frame and sit in the content; adding any bottom
    // button also recomputes whether the bottom frame strip is drawn.
    if (position < MAX_BOTTOM_BUTTONS) {
      if (mLayoutButtonsVertically)
        ((FrameButton)mButtons[position]).setInFrame(false);
      updateDrawBottomFrame();
    }
    mButtons[position].show();
    mButtonIDs[position] = id;
    // Integer.MIN_VALUE means no event is attached; such a button still posts its EVENT_BUTTONn
    // but sendActualEvent then has no listener to send to.
    if (eventType != Integer.MIN_VALUE) {
      mButtons[position].setEvent(eventListener, eventType, eventWhat, eventData, arg);
    }
    // Repeated now that mButtons[position] is set, so the button's label is updated through
    // setActualShortcut.
    setFrameButtonShortcut(position, shortcut, shortcutModifiers);
    // The shared minimum width is loaded from the resource database by the first constructor.
    mButtons[position].setMinWidth(sMinFrameButtonWidth);

    return mButtons[position];
  }

  /**
   * Removes only the first occupied slot with this ID; the bottom frame state is recomputed
   * whether or not a button was found.
   */
  public void  removeFrameButtonWithID(int id) {
    for ( int i = 0; i < MAX_BUTTONS; i++) {
      if (mButtonIDs[i] == id && mButtons[i] != null) {
        removeFrameButton(i);
        break;
      }
    }
    updateDrawBottomFrame();
  }

  /**
   * Any exception from removeChild is discarded, and the slot is cleared regardless.
   */
  private final void removeFrameButton(int which) {
    mButtons[which].hide();

    try {
      removeChild(mButtons[which]);
    }
    catch (Exception e) {
    }

    // Clearing the shortcut stops key matching on this slot; the hide flag and default position
    // are left unchanged.
    mButtons[which] = null;
    mShortcuts[which] = '\0';
    mButtonIDs[which] = 0;
  }

  public void setFrameButtonShortcut(int position, char shortcut) {
    setFrameButtonShortcut(position, shortcut, 0);
  }

  /**
   * When Shortcut.translateShortcut changes the character, the menu modifier is added to the
   * stored mask.
   */
  public void setFrameButtonShortcut(int position, char shortcut, int shortcutModifiers) {
    // A translated shortcut character also requires the menu modifier.
    char translatedShortcut = Shortcut.translateShortcut(shortcut, shortcutModifiers);
    if (shortcut != translatedShortcut) {
      shortcut = translatedShortcut;
      shortcutModifiers |= Shortcut.MODIFIER_MENU;
    }
    // Any printable-range shortcut without the menu modifier sets mHasNonMenuShortcut, which makes
    // eventKeyUp check frame shortcuts; nothing here resets it to false.
    if (((shortcutModifiers & Shortcut.MODIFIER_MENU) == 0) &&
        (shortcut >= ' ')) {
      mHasNonMenuShortcut = true;
    }
    // The table gets the validated character, while the button label uses the translated but
    // unvalidated one.
    mShortcuts[position] = Shortcut.validateShortcut(shortcut);
    mShortcutModifiers[position] = shortcutModifiers;
    if (mButtons[position] != null) {
      ((FrameButton)mButtons[position]).setActualShortcut(shortcut, shortcutModifiers);
    }
  }

  /**
   * Values outside 0 to 4 are ignored, leaving the previous default in place.
   */
  public void setDefaultFrameButton(int which) {
    if ( which >= 0 && which < MAX_BUTTONS )
      mDefaultButtonPosition = which;
  }

  /**
   * Position -1 makes getDefaultFrameButton return this button directly instead of reading
   * mButtons.
   */
  public void setDefaultFrameButton(Button button) {
    mDefaultButtonPosition = -1;
    mDefaultButton = button;
  }
  public void setNoDefaultFrameButton() {
    mDefaultButtonPosition = -1;
    mDefaultButton = null;
  }
  /**
   * With a valid default position, mDefaultButton is refreshed from mButtons, so a button added
   * later at that position becomes the default; the initial TOP_POSITION1 makes the cancel button
   * the default when present.
   */
  public Button getDefaultFrameButton() {
    Button result = null;

    if (mDefaultButtonPosition >= 0 && mDefaultButtonPosition < MAX_BUTTONS)
      mDefaultButton = mButtons[mDefaultButtonPosition];

    return mDefaultButton;
  }

  /**
   * Bottom buttons move into the content for vertical layout and back into the frame otherwise;
   * the bottom frame strip is drawn only for horizontal layout.
   */
  public void setLayoutBottomFrameButtonsVertically(boolean vertical) {
    mLayoutButtonsVertically = vertical;
    for (int i = MAX_BOTTOM_BUTTONS - 1; i >= 0; i--) {
      if (mButtons[i] != null)
        ((FrameButton)mButtons[i]).setInFrame(!vertical);
    }
    updateDrawBottomFrame();
  }

  /**
   * The colour follows the title bar colour of the current style, with any unlisted style using
   * the dialog colour.
   */
  protected void updateFrameButtonColors() {
    int frameColor;
    switch (mWindowStyle) {
      case APP_ALERT_STYLE:
        frameColor = mStyle.getColor(Style.APP_ALERT_TITLE_FRAME_COLOR);
        break;
      case SYSTEM_DIALOG_STYLE:
        frameColor = mStyle.getColor(Style.SYSTEM_DIALOG_TITLE_FRAME_COLOR);
        break;
      case SYSTEM_ERROR_STYLE:
        frameColor = mStyle.getColor(Style.SYSTEM_ERROR_TITLE_FRAME_COLOR);
        break;
      default:
        frameColor = mStyle.getColor(Style.DIALOG_TITLE_FRAME_COLOR);
        break;
    }
    // Only bottom buttons in vertical layout get the colour, since they sit in the content rather
    // than on the frame strip.
    for (int i = 0; i < MAX_BUTTONS; i++) {
      if (mButtons[i] != null && mLayoutButtonsVertically && i < MAX_BOTTOM_BUTTONS)
        mButtons[i].setStyleFrameColor(frameColor);
    }
  }

  /**
   * TOP_POSITION1 is right-aligned at bounds.right - RIGHT_MARGIN - 3 and TOP_POSITION2 ends 1
   * pixel left of it; with TOP_POSITION1 absent, TOP_POSITION2 takes the rightmost place. For a
   * 200-pixel-wide dialog the first right edge is 193.
   */
  protected void layoutTopFrameButtons() {
    Rect contentRect = getBounds();

    for (int i = TOP_POSITION1; i < MAX_BUTTONS; i++) {
      if (mButtons[i] != null) {
        mButtons[i].setTop(contentRect.top + BORDER_BOTTOM);
        if (i == TOP_POSITION1 || mButtons[i - 1] == null)
          mButtons[i].setRight(contentRect.right - RIGHT_MARGIN - 3);
        else
          mButtons[i].setRight(mButtons[i - 1].getLeft() - 1);
      }
    }
    // The bounds rectangle is handed back to RectCache after use.
    RectCache.release(contentRect);
  }

  /**
   * Gives the lowest bottom edge of any non-frame-button child, or 0 with no such children, so
   * vertically stacked buttons start below the content.
   */
  protected int calcBottom() {
    int bottom = 0;
    for (View child = mChild; child != null; child = child.mNext) {
      boolean foundButton = false;
      for (int i = 0; i < MAX_BUTTONS; i++) {
        if (child == mButtons[i]) {
          foundButton = true;
          break;
        }
      }
      if (!foundButton) {
        bottom = Math.max(bottom, child.mTop + child.mHeight);
      }
    }
    return bottom;
  }

  /**
   * Vertical layout stacks bottom buttons from calcBottom() + 4 with 3-pixel gaps and gives them
   * all the widest width (at least the minimum). Horizontal layout gives each at least the minimum
   * width and shrinks them when the widths plus 1-pixel gaps exceed the content width.
   */
  protected void updateBottomButtonWidths() {
    Rect contentRect = getContentRect();
    int totalWidth = contentRect.right - contentRect.left;
    int numButtons = 0;
    int[] butWidth = new int[MAX_BOTTOM_BUTTONS];
    int maxWidth = sMinFrameButtonWidth;
    int startY;

    if (mLayoutButtonsVertically)
      startY = calcBottom();
    else
      startY = 0;

    for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++)
      butWidth[i] = 0;

    int width = 0;
    for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
      if ( mButtons[i] != null ) {
        if (mLayoutButtonsVertically) {
          if (i == BOTTOM_POSITION1)
            mButtons[BOTTOM_POSITION1].setTop(startY + 4);
          else
            Layout.positionBelow(mButtons[i], mButtons[i - 1], 3);
          maxWidth = Math.max(mButtons[i].getWidth(), maxWidth);
        } else {
          butWidth[i] = Math.max(mButtons[i].getWidth(), sMinFrameButtonWidth);
          width += butWidth[i];
        }
        numButtons++;
      }
    }

    if (numButtons == 0) return;

    // Buttons wider than the average share are trimmed in position order, never below that
    // average, until the overflow is used up. Example: content 100, widths 60, 30, 30: overflow
    // 122 - 100 = 22, average 32, so the first becomes 38 and the row fits exactly at 100.
    if (!mLayoutButtonsVertically && width + (numButtons - 1) > totalWidth) {
      int avg = (totalWidth - (numButtons - 1)) / numButtons;
      int wideness = width + numButtons - 1 - totalWidth;
      for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
        if ((mButtons[i] != null) && (butWidth[i] > avg)) {
          int smallestChange = butWidth[i] - avg;
          if ( wideness <= smallestChange ){
            butWidth[i] -= wideness;
            wideness = 0;
            break;
          }
          butWidth[i] -= smallestChange;
          wideness -= smallestChange;
        }
      }
    }

    // Widths computed above are only applied here, after any shrinking.
    if  (mButtons[BOTTOM_POSITION1] != null){
      if (mLayoutButtonsVertically)
        mButtons[BOTTOM_POSITION1].setWidth(maxWidth);
      else
        mButtons[BOTTOM_POSITION1].setWidth(butWidth[BOTTOM_POSITION1]);
    }
    for (int i = BOTTOM_POSITION2; i < MAX_BOTTOM_BUTTONS; i++) {
      if ( mButtons[i] != null ) {
        if (mLayoutButtonsVertically)
          mButtons[i].setWidth(maxWidth);
        else
          mButtons[i].setWidth(butWidth[i]);
      }
    }
  }

  // Given a shortcut and a keyboard event (for state information)
  // return which frame button index matches the shortcut.
  public int convertShortcutKeyToButtonIndex(Event event) {
    // Shortcut.getShortcutForEvent turns the key event into the character compared against the
    // shortcut table.
    return convertShortcutKeyToButtonIndex(Shortcut.getShortcutForEvent(event), event);
  }

  // In eventKeyUp, we get the character without having to do a lot
  // of translation work.  It's just a character.
  protected int convertShortcutKeyToButtonIndex(char theKeyValue, Event keyEvent) {
    // Returns the first position in order 0 to 4 that matches, or -1. The two cancel special cases
    // accept the cancel key with the opposite menu state, and a normal match needs the character
    // and each of the menu, alt and shift (caps) states to equal the stored modifier bits exactly.
    for (int i = 0; i < MAX_BUTTONS; i++) {
      if (mShortcuts[i] == '\0') continue;

      // '.' with the menu button held matches an unmodified cancel-button shortcut
      if ((theKeyValue == '.') &&
          keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) &&
          (mShortcuts[i] == Shortcut.CANCEL_BUTTON) &&
          (mShortcutModifiers[i] == 0))
        return i;

      // Backspace without the menu button matches a menu-modified cancel-button shortcut
      if ((theKeyValue == '\b') &&
          !keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) &&
          (mShortcuts[i] == Shortcut.CANCEL_BUTTON) &&
          (mShortcutModifiers[i] == Shortcut.MODIFIER_MENU))
        return i;

      // Check normal shortcuts
      if (Shortcut.matches(theKeyValue, mShortcuts[i]) &&
         keyEvent != null &&
         ((mShortcutModifiers[i] & Shortcut.MODIFIER_MENU) != 0) == keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_MENU_BUTTON) &&
         ((mShortcutModifiers[i] & Shortcut.MODIFIER_ALT) != 0) == keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT) &&
         ((mShortcutModifiers[i] & Shortcut.MODIFIER_SHIFT) != 0) == keyEvent.modifierIsActive(EventType.EVENT_MODIFIER_CAPS))
        return i;
    }
    return -1;
  }

  /**
   * Finds the matching position and activates it; -1 yields false so the caller can pass the key
   * on.
   */
  public boolean handleShortcutKey(Event event) {
    int position = convertShortcutKeyToButtonIndex(event);
    return handleFrameButtonShortcut(position);
  }

  /**
   * Only visible, enabled buttons react. The button takes focus before activation and, if it was
   * not already focused, drops focus again afterwards.
   */
  protected boolean handleFrameButtonShortcut(int position) {
    if (position >= 0) {
      if (mButtons[position].isVisible() && mButtons[position].isEnabled()) {
        View previousFocus = getFocusedChild();

        // Activate the shortcut, but if not already focused, focus and then
        // unfocus after activating the shortcut.
        Button thisButton = mButtons[position];
        thisButton.setFocusTraversalFrom(previousFocus);
        thisButton.setFocusTraversalDirection(FOCUS_DOWNWARD);
        thisButton.takeFocus(true);
        activateFrameButton(position);
        if (thisButton != previousFocus) {
          thisButton.loseFocus();
        }

        return true;
      }
    }
    return false;
  }

  /**
   * Frame shortcuts are tried before the superclass handling.
   */
  public boolean handleButtonShortcut(char key, Event event) {
    if ( handleShortcutKey(event) )
      return true;
    return super.handleButtonShortcut(key, event);
  }

  /**
   * Same precedence as handleButtonShortcut: frame shortcuts first.
   */
  public boolean eventShortcut(char key, Event event) {
    if ( handleShortcutKey(event) )
      return true;
    return super.eventShortcut(key, event);
  }

  /**
   * Posts the same internal event a click would, so keyboard and pointer activation meet in
   * receiveEvent; an unknown position posts nothing.
   */
  protected void  activateFrameButton(int position) {
    switch (position) {
      case BOTTOM_POSITION1:
        sendEventToWindow(new Event(this, EVENT_BUTTON1));
        break;
      case BOTTOM_POSITION2:
        sendEventToWindow(new Event(this, EVENT_BUTTON2));
        break;
      case BOTTOM_POSITION3:
        sendEventToWindow(new Event(this, EVENT_BUTTON3));
        break;
      case TOP_POSITION1:
        sendEventToWindow(new Event(this, EVENT_BUTTON4));
        break;
      case TOP_POSITION2:
        sendEventToWindow(new Event(this, EVENT_BUTTON5));
        break;
    }
  }

  /**
   * The event is copied each time it is sent, so one instance can serve repeated cancels.
   */
  public void setCancelButtonEvent(Event e) {
    mCancelEvent = e;
  }
  /**
   * Sent, as a copy, when the device back button is released and the superclass does not consume
   * it.
   */
  public void setBackEvent(Event e) {
    mBackEvent = e;
  }
  /**
   * The pixel width of the title in the title font is cached for sizing and for truncation in
   * drawDialogStyleFrame.
   */
  public void setTitle(String inTitle) {
    mTitle = inTitle;
    int titleWidth = 0;
    if (mTitle != null) {
      titleWidth = CharacterSpan.Series.getWidth(getTitleFont(), mTitle);
    }
    mTitleWidth = titleWidth;
  }
  /**
   * Normalises the sequence, calls the String setter, then stores the sequence itself so its spans
   * are kept, recomputing the width from it.
   */
  public final void setTitle(CharSequence inTitle) {
    inTitle = StringUtils.stringOrSpannedString(inTitle);
    if (inTitle == null) setTitle((String)null);
    else setTitle(inTitle.toString());
    mTitle = inTitle;
    int titleWidth = 0;
    if (mTitle != null) {
      titleWidth = CharacterSpan.Series.getWidth(getTitleFont(), mTitle);
    }
    mTitleWidth = titleWidth;
  }

  public String getTitle() {
    if (mTitle == null) return null;
    return mTitle.toString();
  }
  /**
   * Returns the stored sequence only when getTitle() gives the same String object as
   * mTitle.toString(); otherwise the plain string is returned.
   */
  public final CharSequence getTitleSequence() {
    String t1 = getTitle();
    if (t1 == null) return t1;
    if (mTitle == null) return t1;
    String t2 = mTitle.toString();
    if (t1 != t2) return t1;
    return mTitle;
  }

  /**
   * 16 for the title bar plus 5 for the border, 21 pixels in total.
   */
  public int getTitleBarHeight() {
    return TITLEBAR_HEIGHT + BORDER_BOTTOM ;
  }

  public void setWidthToFitTitle() {
    setWidth(getWidthToFitTitle());
  }

  /**
   * The title width plus 26 pixels of frame and margins.
   */
  public int getWidthToFitTitle() {
    return mTitleWidth + 26;
  }

  /**
   * Content coordinates are relative to the dialog. Example: a 200 x 100 dialog without bottom
   * frame gives left 5, top 22, width 200 - 12 = 188 and height 100 - 27 = 73, so (5, 22, 193,
   * 95); a bottom frame takes 19 more from the height.
   */
  public Rect getContentRect() {
    Rect contentRect = getBounds();
    int y = getTitleBarHeight() + 1;
    int width = contentRect.right - contentRect.left - ((BORDER_BOTTOM * 2) + SHADOW_SIZE);
    int height = contentRect.bottom - contentRect.top - (y + BORDER_BOTTOM) ;
    if (mDrawBottomFrame) {
      // Leave room for the bottom frame.
      height -= 19;
    }
    contentRect.left = BORDER_BOTTOM;
    contentRect.top = y;
    contentRect.right = contentRect.left + width;
    contentRect.bottom = contentRect.top + height;
    return contentRect;
  }

  /**
   * Inverse of getContentRect: content 188 x 73 gives a 200 x 100 dialog, plus 19 in height when
   * the bottom frame is drawn.
   */
  public void setContentSize(int width, int height) {
    int dialogWidth = width + ((BORDER_BOTTOM * 2) + SHADOW_SIZE);
    int dialogHeight = height + (getTitleBarHeight() + 1) + BORDER_BOTTOM;
    if (mDrawBottomFrame) {
      // Leave room for the bottom frame.
      dialogHeight += 19;
    }
    setSize(dialogWidth, dialogHeight);
  }

  /**
   * Sets both axes; snapToChildren resizes only the axes whose flag is set.
   */
  public void setAutoSize(boolean doAuto) {
    mAutoSizeWidth = doAuto;
    mAutoSizeHeight = doAuto;
  }

  public void setAutoSizeWidth(boolean doAuto) {
    mAutoSizeWidth = doAuto;
  }

  public void setAutoSizeHeight(boolean doAuto) {
    mAutoSizeHeight = doAuto;
  }

  /**
   * Each resize re-places the title bar buttons and recomputes the room left for the title.
   */
  public void setSize(int width, int height) {
    super.setSize(width, height);
    layoutTopFrameButtons();
    computeTitleWidth();
  }


  /**
   * The hide is posted rather than run here, so it happens when receiveEvent handles
   * EVENT_NOTIF_HIDE.
   */
  void notificationManagerAsksHide() {
    Event ev = new Event(this, EVENT_NOTIF_HIDE);
    ev.sendToTarget();
  }

  /**
   * The flag is set under the lock before posting; hide() clears it under the same lock, so a show
   * event still queued when the dialog is hidden is ignored by receiveEvent.
   */
  void notificationManagerAsksShow() {
    synchronized (this) {
      m_notifShowOK = true;
      Event ev = new Event(this, EVENT_NOTIF_SHOW);
      ev.sendToTarget();
    }

  }

  /**
   * The flag makes hide() skip notifying NotificationManager, which started this hide itself.
   */
  private final void hideFromNotificationManager() {
    mNotifManagerHide = true;
    hide();
    mNotifManagerHide = false;
  }

  /**
   * While the dialog is hidden, focusing a bottom button only records it as the default, which
   * showInternal focuses later. Otherwise focus moves normally and any focus off the default
   * button clears the default.
   */
  public void setFocusedChild(View inNewFocus) {
    if (!isVisible() && inNewFocus != null) {
      for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
        if (inNewFocus == mButtons[i]) {
          setDefaultFrameButton(mButtons[i]);
          return;
        }
      }
    }
    super.setFocusedChild(inNewFocus);
    if (inNewFocus != getDefaultFrameButton())
      setNoDefaultFrameButton();
  }

  /**
   * Same rule as setFocusedChild for descendant focus.
   */
  public void setFocusedDescendant(View inNewFocus, boolean inFromAbove) {
    if (!isVisible() && inNewFocus != null) {
      for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
        if (inNewFocus == mButtons[i]) {
          setDefaultFrameButton(mButtons[i]);
          return;
        }
      }
    }
    super.setFocusedDescendant(inNewFocus, inFromAbove);
    if (inNewFocus != getDefaultFrameButton())
      setNoDefaultFrameButton();
  }

  /**
   * Defaults to the general alert type and prefers sound.
   */
  public void show() {
    show(SYSTEM_ALERT_TYPE_GENERAL);
  }

  public void show(int alertType) {
    show(alertType, true);
  }

  /**
   * One of the SHOW_STATE constants; SHOWING means show was called but the dialog may still be
   * waiting on NotificationManager.
   */
  public int getShowState() {
    return mShowState;
  }

  /**
    Show this Dialog.
    App dialogs and alerts are shown directly; other styles are handed
    to the NotificationManager.
    @alertType  alert type for the NotificationManager, defaults to SYSTEM_ALERT_TYPE_GENERAL
    @withPendingSound   pass true if the sound of an alert tone is preferred, 
                        pass false for vibrate. Defaults to true
  */
  public void show(int alertType, boolean withPendingSound) {
    // App styles appear at once; any other style is passed to NotificationManager by alert type,
    // with unlisted types treated as general alerts.
    mShowState = SHOW_STATE_SHOWING;
    if ((mWindowStyle == APP_DIALOG_STYLE) || (mWindowStyle == APP_ALERT_STYLE)) {
      showInternal();
    } else {
      switch (alertType) {
        case SYSTEM_ALERT_TYPE_ALARM:
          NotificationManager.systemAlarmNotify(this, withPendingSound);
          break;
        case SYSTEM_ALERT_TYPE_CONTROL:
          NotificationManager.systemControlNotify(this);
          break;
        case SYSTEM_ALERT_TYPE_INCOMING_CALL:
          NotificationManager.incomingPhoneCallNotify(this);
          break;
        case SYSTEM_ALERT_TYPE_MISSED_CALL:
          NotificationManager.missedPhoneCallNotify(this, withPendingSound);
          break;
        case SYSTEM_ALERT_TYPE_PERSISTENT_CONTROL:
          NotificationManager.systemPersistentControlNotify(this);
          break;
        default:
          NotificationManager.systemAlertNotify(this, withPendingSound);
      }
    }
  }

  /** Set the ringtone to be played whenever this dialog is shown() */
  public void setShowTone(RingToneObject theShowTone) {
    // Cleared by hide(), so a tone must be set again before each show.
    m_showTone = theShowTone;
  }
  /** Set the ringtone ID to be used whenever this dialog is shown() */
  public void setShowTone(int rtid) {
    // Used only when no RingToneObject is set; also cleared by hide().
    m_showToneID = rtid;
  }

  // sometimes we want to be able to re-layout the frame buttons on the fly
  public void reflowFrameButtons() {
    // Reuses the borders stored by the last snapToChildren or setBorders.
    snapToChildren(m_leftBorder, m_topBorder, m_rightBorder, m_bottomBorder);
  }

  /**
   * Order matters: the tone starts, snapToChildren attaches buttons and sizes the dialog, then
   * positionDialog centres using that final size before the window is shown. The default frame
   * button gets focus only when no default focus is set.
   */
  protected void showInternal() {   
     startShowTone();
     snapToChildren(m_leftBorder, m_topBorder, m_rightBorder, m_bottomBorder);
     positionDialog();
     super.show();
     mShowState = SHOW_STATE_VISIBLE;
     if (getDefaultFocus() == null) {
       Button fb = getDefaultFrameButton();
       if (fb != null) {
         setFocusedDescendant(fb);
       }
    }
  }

  /**
   * Stops the tone and clears both tone settings. Non-app styles clear m_notifShowOK under the
   * lock and tell NotificationManager, unless the hide came from it.
   */
  public void hide() {
    stopShowTone();
    setShowTone(null);
    setShowTone(0);
    if ((mWindowStyle != APP_DIALOG_STYLE) &&
        !(mWindowStyle == APP_ALERT_STYLE)) {
      if (!mNotifManagerHide) {
        synchronized (this) {
          m_notifShowOK = false;
        }
        NotificationManager.onDialogWindowHide(this);
      }
    }
    super.hide();
    mShowState = SHOW_STATE_HIDDEN;
  }

  /**
   * True only for SYSTEM_DIALOG_STYLE and SYSTEM_ERROR_STYLE.
   */
  boolean  isSystemDialog() {
    boolean result = false;
    if ((mWindowStyle == SYSTEM_DIALOG_STYLE) ||
        (mWindowStyle == SYSTEM_ERROR_STYLE)) {
      result = true;
    }
    return result;
  }

  /** Plays the show tone, if any, and starts an Alarm which times out the
      ringtone.  The receiveEvent() method stops the ringtone when the
      registered event or the alarm arrives.
  */
  protected void startShowTone() {
     // Stops any previous tone first. The key guard registration is made once and undone by
     // stopShowTone; the RingToneObject is preferred over the ID, and the Alarm is passed
     // TONE_ALARM_SECONDS, its event stopping the tone in receiveEvent.
     stopShowTone();
     if (m_showTone != null || m_showToneID != 0) {
       if (!mRegisteredForKeyGuardEvent) {
         mRegisteredForKeyGuardEvent = true;
         Application.registerForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
       }
       if (m_showTone != null) {
         Meta.play(m_showTone);
       } else {
         Meta.play(m_showToneID);
       }
       m_toneAlarm = new Alarm(TONE_ALARM_SECONDS, this);
       m_toneAlarm.activate();
     }
  }

  /**
   * Unregisters the key guard event, cancels the alarm, and stops whichever tone source is set.
   */
  protected void stopShowTone() {
     if ( mRegisteredForKeyGuardEvent ) {
       mRegisteredForKeyGuardEvent = false;
       Application.unregisterForEvent(this, EventType.EVENT_ENTERING_KEY_GUARD);
     }
     if ( m_toneAlarm != null ) {
       m_toneAlarm.deactivate();
       m_toneAlarm = null;
     }
     if (m_showTone != null) {
       Meta.stop(m_showTone);
     } else if (m_showToneID != 0) {
       Meta.stop(m_showToneID);
     }
  }

  /**
   * Centring needs the size set by snapToChildren, which showInternal runs just before this.
   */
  protected void positionDialog() {
    if ( m_autoCenter )
      centerOnScreen();
  }

  public void setAutoCenter(boolean center) {
    m_autoCenter = center;
  }

  /**
   * Horizontal layout puts bottom edges at content bottom + 17, inside the frame strip, with
   * position 0 flush right and each next button 1 pixel left of the previous, or at content left
   * if the previous slot is empty. Vertical layout centres the shared-width stack: content left 5,
   * width 188 and button width 60 give a right edge of 5 + 124 = 129.
   */
  private final void positionBottomButtons() {
    int yPos;
    int xPos = 0;
    Rect contentRect = getContentRect();
    int totalWidth = contentRect.right - contentRect.left;

    yPos = contentRect.bottom - 2 + 19;

    if (mButtons[BOTTOM_POSITION1] != null) {
      if (mLayoutButtonsVertically) {
        int butWidth = mButtons[BOTTOM_POSITION1].getWidth();
        xPos = contentRect.left + ((totalWidth + butWidth) / 2);
        mButtons[BOTTOM_POSITION1].setRight(xPos);
      } else {
        mButtons[BOTTOM_POSITION1].setBottom(yPos);
        mButtons[BOTTOM_POSITION1].setRight(contentRect.right);
      }
    } else if (mLayoutButtonsVertically) {
      return;
    }

    for (int i = 1; i < MAX_BOTTOM_BUTTONS; i++) {
      if (mButtons[i] != null) {
        if (mLayoutButtonsVertically) {
          mButtons[i].setRight(xPos);
        } else {
          mButtons[i].setBottom(yPos);
          if (mButtons[i - 1] != null) {
            mButtons[i].setRight(mButtons[i-1].getLeft() - 1);
          } else {
            mButtons[i].setLeft(contentRect.left);
          }
        }
      }
    }
  }

  /**
   * Space left for the title is the width minus 19 pixels of margins and buffer and the title bar
   * buttons; a 200-pixel dialog with one 40-pixel top button leaves 200 - 19 - 41 = 140.
   */
  private final void computeTitleWidth() {
    int buttonWidth = getTopButtonsWidth();
    int leftSpace = LEFT_MARGIN + RIGHT_MARGIN + TITLE_BUFFER_PIXELS;
    mMaxTitleWidth = getWidth() - leftSpace - buttonWidth;
  }
  /**
   * The width is raised to fit the title with margins and top buttons, then to fit the bottom
   * buttons (each plus 1 pixel, only the first in vertical layout) plus 12, and finally capped at
   * the screen width unless overridden. Example: a title 80 pixels wide with no top buttons needs
   * at least 99.
   */
  private final int validateWidth(int width) {
    // If width is not big enough to show title
    if (mTitle != null) {
      // + TITLE_BUFFER_PIXELS for buffer around title
      int minWidth =
        mTitleWidth + LEFT_MARGIN + RIGHT_MARGIN + TITLE_BUFFER_PIXELS
        + getTopButtonsWidth();
      if (width < minWidth) width = minWidth;
    }

    int bottomWidth = 0;
    for (int i = 0; i < MAX_BOTTOM_BUTTONS; i++) {
      if (mButtons[i] != null) {
        bottomWidth += (mButtons[i].getWidth() + 1);
        if (mLayoutButtonsVertically) break;
      }
    }

    if (bottomWidth != 0) {
      int minWidth = bottomWidth + LEFT_MARGIN + RIGHT_MARGIN + 3;
      if (width < minWidth) width = minWidth;
    }

    int screenWidth = Screen.getWidth();
    if (width > screenWidth && !mOverrideMaxWidth)
      width = screenWidth;
    return width;
  }

  /** Lets an auto-sized dialog grow wider than the screen. */
  public void setOverrideMaxWidth(boolean override) {
    mOverrideMaxWidth = override;
  }
  /**
   * TOP_POSITION2 adds its width plus 5 and any button adds 1 more, so a lone 40-pixel cancel
   * button gives 41.
   */
  private final int getTopButtonsWidth() {
    int buttonWidth = 0;
    if (mButtons[TOP_POSITION1] != null) {
      buttonWidth += mButtons[TOP_POSITION1].getWidth();
    }
    if (mButtons[TOP_POSITION2] != null) {
      buttonWidth += mButtons[TOP_POSITION2].getWidth() + 5;
    }
    if (buttonWidth > 0) {
      buttonWidth++;
    }
    return buttonWidth;
  }

  public String getSleepScreenMessage() {
    if (mSleepScreenMessage == null) return null;
    else return mSleepScreenMessage.toString();
  }
  /**
   * Falls back to getSleepScreenMessage() when nothing is stored, so an override there still
   * supplies the message.
   */
  public CharSequence getSleepScreenMessageCharSequence() {
    CharSequence result = mSleepScreenMessage;
    if (mSleepScreenMessage == null) result = getSleepScreenMessage();
    return result;
  }
  public void setSleepScreenMessage(String inString) {
    mSleepScreenMessage = inString;
  }
  public void setSleepScreenMessage(CharSequence inString) {
    mSleepScreenMessage = inString;
  }
  /**
   * Returning null keeps the default icon; subclasses may override.
   */
  public Bitmap getSleepScreenImage() {
    // What icon to show in the sleep screen, or null for the generic app icon.
    return null;
  }

  /**
   * Attaches frame buttons, sizes bottom buttons, and stores the borders for reflowFrameButtons.
   * The bottom border grows by 20 with the bottom frame or by 6 without.
   */
  public void snapToChildren(int inLeft, int inTop, int inRight, int inBottom) {
    updateFrameButtonColors();
    addTopFrameButtons();
    addBottomFrameButtons();
    updateBottomButtonWidths();

    m_leftBorder = inLeft;
    m_rightBorder = inRight;
    m_topBorder = inTop;
    m_bottomBorder = inBottom;

    if (mDrawBottomFrame)
      inBottom += 20; // fill up bottom
    else
      inBottom += BORDER_BOTTOM + 1;

    // With no children only borders and title bar count: top 3 and bottom 0 without bottom frame
    // give 3 + 6 + 21 + 5 = 35 pixels of height.
    if (mChildCount == 0) {
      int totalHeight = inTop + inBottom + getTitleBarHeight() + BORDER_BOTTOM;
      if (mAutoSizeWidth) {
        // With no children only the borders count
        int totalWidth = inLeft + inRight;

        totalWidth = validateWidth(totalWidth);

        if (mAutoSizeHeight)
          setSize(totalWidth, totalHeight);
        else
          setWidth(totalWidth);
      }
      else if (mAutoSizeHeight)
          setHeight(totalHeight);


    } else {
      boolean hasControls = false;

      int maxLeft = 10000, maxRight = -10000;
      int maxTop = 10000, maxBottom = -10000;

      // First calculate the bounds of the children
      View v;
      // Title bar buttons and horizontal bottom buttons are left out of the bounds; vertical
      // bottom buttons count only vertically, since the dialog centres them. hasControls is set by
      // any child that is not a frame button.
      for (v = mChild; v != null; v = v.mNext) {
        boolean isFrameButton = false;
        boolean isActiveFrameButton = false;

        int i;
        for (i = 0; i < MAX_BUTTONS; i++) {
          if (v == mButtons[i]) {
            if (mLayoutButtonsVertically && i < MAX_BOTTOM_BUTTONS)
              isActiveFrameButton = true;
            else
              isFrameButton = true;
            break;
          }
        }

        if (i >= MAX_BUTTONS)
          hasControls = true;

        if (!isFrameButton && v.isVisible()) {
          if (!isActiveFrameButton) {
            if (v.mLeft < maxLeft)
              maxLeft = v.mLeft;
            if (v.mLeft + v.mWidth > maxRight)
              maxRight = v.mLeft + v.mWidth;
          }
          if (v.mTop < maxTop)
            maxTop = v.mTop;
          if (v.mTop + v.mHeight > maxBottom)
            maxBottom = v.mTop + v.mHeight;
        }
      }

      // if there aren't any non-frame-button children, then just say the bounds are 100 x 20
      if (!hasControls) {
        if (maxLeft == 10000) maxLeft = 0;
        maxRight = maxLeft + 100;
        if (maxTop == 10000) maxTop = 0;
        maxBottom = maxTop + 20;
      }

      // Calculate the total size of the bounds rectangle
      int totalWidth, totalHeight;

      Rect contentRect = getContentRect();
      int borderWidth = contentRect.left + inLeft;
      int borderHeight = getTitleBarHeight() + inTop;
      // Example: one child at (10, 30) sized 100 x 40, borders left 0, top 3, right 0, bottom 0,
      // no bottom frame: height = 24 + 40 + 6 + 5 = 75 and width = 5 + 100 + 0 + 7 = 112 before
      // validateWidth.
      totalHeight = borderHeight + (maxBottom - maxTop) + inBottom + BORDER_BOTTOM;

      if (mAutoSizeWidth) {
        totalWidth = borderWidth + (maxRight - maxLeft) + inRight + 7;

        totalWidth = validateWidth(totalWidth);

        if (mAutoSizeHeight)
          setSize(totalWidth, totalHeight);
        else
          setWidth(totalWidth);
      }
      else if (mAutoSizeHeight)
          setHeight(totalHeight);

      // now adjust the child positions so that they are all
      // offset by borderLeft and borderTop
      int blh = mAutoSizeWidth ? borderWidth : 0;
      // Children are shifted so the bounds start just inside the borders on each auto-sized axis;
      // in the example the child moves from (10, 30) to (5, 24). Axes without auto-size are not
      // shifted.
      int blv = mAutoSizeHeight ? borderHeight : 0;
      if (mAutoSizeWidth)
        maxLeft -= blh;
      else
        maxLeft = 0;
      if (mAutoSizeHeight)
        maxTop -= blv;
      else
        maxTop = 0;

      // move all controls
      if (maxTop != 0 || maxLeft != 0)
        v = mChild;
      else
        v = null;

      // Frame buttons are skipped; they are placed after the shift by layoutTopFrameButtons and
      // positionBottomButtons.
      for ( ; v != null; v = v.mNext) {
        boolean skip = false;
        for (int i = 0; i < MAX_BUTTONS; i++) {
          if (v == mButtons[i]) {
            skip = true;
            break;
          }
        }
        if (skip) continue;

        v.setPosition(v.mLeft - maxLeft, v.mTop - maxTop);
      }
      layoutTopFrameButtons();
      positionBottomButtons();
    }
  }

  //////// OVERRIDES /////////////////////////////////////////////////////////
  public void paint(Pen p) {
    // The frame is drawn first, then children are clipped to the frame interior: left at least 5,
    // right at most bounds.right - 7, top at least 1, bottom at most bounds.bottom - 5. push and
    // pop restore the previous clip.
    drawDialogStyleFrame(p, mWindowStyle);

    // Put the clip within our bounds
    Rect bounds = p.getClip();
    Rect bounds2 = getBounds();
    if (bounds.left < LEFT_MARGIN) bounds.left = LEFT_MARGIN;
    int w = bounds2.right - (RIGHT_MARGIN + 3);
    if (bounds.right > w) bounds.right = w;
    if (bounds.top < 1) bounds.top = 1;
    int h = bounds2.bottom - BORDER_BOTTOM;
    if (bounds.bottom > h) bounds.bottom = h;
    RectCache.release(bounds2);
    p.push();
    p.setClip(bounds.left, bounds.top, bounds.right, bounds.bottom);
    RectCache.release(bounds);
    paintChildren(p);
    p.pop();
  }

  /**
   * Layers are drawn in order: background offset by the shadow, background again, the shadow
   * offset down-right, the frame colour, the inner background inset 2, then the title colour inset
   * 2 more over the whole interior. The body fill at the end covers that last layer except the
   * title bar and, with a bottom frame, a 16-pixel strip at the bottom, which therefore shows the
   * title colour.
   */
  protected void drawDialogStyleFrame(Pen p, int windowStyle) {

    Rect r = getBounds();

    p.push();

    p.setColor(mStyle.getBackgroundColor(false));
    r.left += SHADOW_SIZE;
    r.top += SHADOW_SIZE;
    p.fillRoundRect(r, FRAME_ARC_SIZE, FRAME_ARC_SIZE);

    r.left -= SHADOW_SIZE;
    r.top -= SHADOW_SIZE;
    r.bottom -= SHADOW_SIZE;
    r.right -= SHADOW_SIZE;
    p.fillRoundRect(r, FRAME_ARC_SIZE, FRAME_ARC_SIZE);


    r.bottom += SHADOW_SIZE;
    r.right += SHADOW_SIZE;

    p.setColor(mStyle.getColor(Style.WINDOW_SHADOW_COLOR));

    // erase shadow
    r.left += 3;
    r.top += 3;
    r.right --;
    r.bottom --;
    p.fillRoundRect(r, FRAME_ARC_SIZE, FRAME_ARC_SIZE);

    // draw frame
    r.translate(-SHADOW_SIZE,-SHADOW_SIZE);
    // A style missing from this switch keeps the previously set colour.
    switch (windowStyle) {
      case APP_DIALOG_STYLE:
        p.setColor(mStyle.getColor(Style.DIALOG_FRAME_COLOR));
        break;
      case SYSTEM_DIALOG_STYLE:
        p.setColor(mStyle.getColor(Style.SYSTEM_DIALOG_FRAME_COLOR));
        break;
      case SYSTEM_ERROR_STYLE:
        p.setColor(mStyle.getColor(Style.SYSTEM_ERROR_FRAME_COLOR));
        break;
      case APP_ALERT_STYLE:
        p.setColor(mStyle.getColor(Style.APP_ALERT_FRAME_COLOR));
        break;
    }
    p.fillRoundRect(r, FRAME_ARC_SIZE, FRAME_ARC_SIZE);
    r.inset(2);

    // inner background
    p.setColor(mStyle.getBackgroundColor(false));
    p.fillRoundRect(r, INNER_FRAME_ARC_SIZE, INNER_FRAME_ARC_SIZE);
    r.inset(2);

    // title bar
    switch (windowStyle) {
      case APP_DIALOG_STYLE:
        p.setColor(mStyle.getColor(Style.DIALOG_TITLE_FRAME_COLOR));
        break;
      case SYSTEM_DIALOG_STYLE:
        p.setColor(mStyle.getColor(Style.SYSTEM_DIALOG_TITLE_FRAME_COLOR));
        break;
      case SYSTEM_ERROR_STYLE:
        p.setColor(mStyle.getColor(Style.SYSTEM_ERROR_TITLE_FRAME_COLOR));
        break;
      case APP_ALERT_STYLE:
        p.setColor(mStyle.getColor(Style.APP_ALERT_TITLE_FRAME_COLOR));
        break;
    }
    p.fillRoundRect(r, TITLE_ARC_SIZE, TITLE_ARC_SIZE);


    // draw title text
    int x = r.left + LEFT_MARGIN + SHADOW_SIZE;
    // A title wider than the room computed in computeTitleWidth is truncated; centring ignores
    // that and uses the full dialog width and cached title width.
    if (mTitle != null) {
      Font titleFont = getTitleFont();
      CharSequence title;
      if ( mTitleWidth > mMaxTitleWidth)
        title = StringUtils.truncateSequence(mTitle, mMaxTitleWidth, titleFont, 2);
      else
        title = mTitle;
      p.setFont(titleFont);
      switch (windowStyle) {
        case APP_DIALOG_STYLE:
          p.setColor(mStyle.getColor(Style.DIALOG_TITLE_TEXT_COLOR));
          p.setTextOutlineColor(mStyle.getColor(Style.DIALOG_TITLE_OUTLINE_COLOR));
          break;
        case SYSTEM_DIALOG_STYLE:
          p.setColor(mStyle.getColor(Style.SYSTEM_DIALOG_TITLE_TEXT_COLOR));
          p.setTextOutlineColor(mStyle.getColor(Style.SYSTEM_DIALOG_TITLE_OUTLINE_COLOR));
          break;
        case SYSTEM_ERROR_STYLE:
          p.setColor(mStyle.getColor(Style.SYSTEM_ERROR_TITLE_TEXT_COLOR));
          p.setTextOutlineColor(mStyle.getColor(Style.SYSTEM_ERROR_TITLE_OUTLINE_COLOR));
          break;
        case APP_ALERT_STYLE:
          p.setColor(mStyle.getColor(Style.APP_ALERT_TITLE_TEXT_COLOR));
          p.setTextOutlineColor(mStyle.getColor(Style.APP_ALERT_TITLE_OUTLINE_COLOR));
          break;
      }
      // The baseline sits 2 pixels above the font descent within the 16-pixel title bar.
      int y = r.top + TITLEBAR_HEIGHT - getTitleFont().getDescent() - 2;
      if ( mCenterTitle )
        x = (getWidth() - mTitleWidth) / 2;
      CharacterSpan.Series.drawText(p, x, y, title);
      p.setTextOutlineColor(mStyle.getBackgroundColor(false));
    }

    // fill bg
    r.top += TITLEBAR_HEIGHT;
    if (mDrawBottomFrame)
      r.bottom -= 16;
    p.setColor(mStyle.getBackgroundColor(false));
    p.fillRect(r);
    p.pop();
    RectCache.release(r);
  }

  /**
   * Each EVENT_BUTTONn delivers the button's configured event and then hides if that position's
   * flag is set, so the event goes out before the dialog hides.
   */
  public boolean receiveEvent(Event e) {
    switch(e.type) {
      case EVENT_BUTTON5:
        ((FrameButton)mButtons[TOP_POSITION2]).sendActualEvent();
        if (mHideOnButton[TOP_POSITION2])
          hide();
        return true;

      // The cancel button is implemented as position 3
      case EVENT_BUTTON4:
        // Send the button's event if there is one
        if (mButtons[TOP_POSITION1].getEvent() != null) {
          // Don't send our special EVENT_CANCEL event, but the user specified cancel event
          // (which can be null.)
          if (mButtons[TOP_POSITION1].getEventType() == EVENT_CANCEL) {
            // The cancel button's EVENT_CANCEL type is swallowed and a copy of mCancelEvent, if
            // any, is sent instead; any other event on that button goes out normally.
            if (mCancelEvent != null)
              sendEventToWindow(new Event(mCancelEvent));
          } else {
            ((FrameButton)mButtons[TOP_POSITION1]).sendActualEvent();
          }
        }
        if (mHideOnButton[TOP_POSITION1])
          hide();
        return true;

      case EVENT_BUTTON3:
        ((FrameButton)mButtons[BOTTOM_POSITION3]).sendActualEvent();
        if (mHideOnButton[BOTTOM_POSITION3])
          hide();
        return true;

      case EVENT_BUTTON2:
        ((FrameButton)mButtons[BOTTOM_POSITION2]).sendActualEvent();
        if (mHideOnButton[BOTTOM_POSITION2])
          hide();
        return true;

      case EVENT_BUTTON1:
        ((FrameButton)mButtons[BOTTOM_POSITION1]).sendActualEvent();
        if (mHideOnButton[BOTTOM_POSITION1])
          hide();
        return true;
      case EVENT_NOTIF_HIDE:
        hideFromNotificationManager();
        return true;
      case EVENT_NOTIF_SHOW:
        synchronized ( this ) {
          // Shows only if no hide() ran since notificationManagerAsksShow set the flag, playing
          // the open sound first.
          if (m_notifShowOK) {
            Meta.play(Meta.DIALOG_OPEN);
            showInternal();
          }
        }
        return true;
      // Unlike the cancel button path, this hides first and then sends the cancel event.
      case EVENT_CANCEL:
        hide();
        if (mCancelEvent != null)
          sendEventToWindow(new Event(mCancelEvent));
        return true;
      // Either the tone alarm or entering key guard stops the show tone.
      case EventType.EVENT_ALARM:
      case EventType.EVENT_ENTERING_KEY_GUARD: // the event registered for in startShowTone()
        stopShowTone();
        return true;
      default:
        return ( super.receiveEvent(e) );
    }
  }

  /**
   * System dialogs and system errors block the chooser.
   */
  public boolean blocksChooser() {
		return isSystemDialog();
	}

  /**
   * Frame shortcuts are checked on key-up only when some shortcut works without the menu modifier.
   */
  public boolean eventKeyUp(char key, Event event) {
    if (mHasNonMenuShortcut) {
      if ( handleShortcutKey(event) )
        return true;
    }
    return super.eventKeyUp(key, event);
  }

  /**
   * With a back event set, a back release is always consumed: the superclass gets first chance,
   * otherwise a copy of the back event is sent. The jump button is rejected with a beep when the
   * chooser is blocked.
   */
  public boolean eventWidgetUp(int which, Event e) {
    if ( handleShortcutKey(e) )
      return true;

    if (mBackEvent != null && e.what == EventType.DEVICE_BUTTON_BACK) {
      if (!super.eventWidgetUp(which, e))
        sendEventToWindow(new Event(mBackEvent));
      return true;
    }
    if (which == EventType.DEVICE_BUTTON_JUMP && blocksChooser()) {
      Meta.play(Meta.BEEP_COMMAND_REJECTED);
      return true;
    }
    return super.eventWidgetUp(which, e);
  }

  /**
   * The jump press is also consumed, so neither half reaches the superclass for system dialogs.
   */
  public boolean  eventWidgetDown(int which, Event e) {
    if (which == EventType.DEVICE_BUTTON_JUMP && blocksChooser()) {
      return true;
    }

    return super.eventWidgetDown(which, e);
  }

  /**
   * The force flag keeps the strip drawn even without bottom buttons.
   */
  protected void setDrawBottomFrame(boolean draw) {
    mDrawBottomFrame = draw || mForceDrawBottomFrame;
  }

  public void setForceDrawBottomFrame(boolean force) {
    mForceDrawBottomFrame = force;
    updateDrawBottomFrame();
  }

  /**
   * The strip is drawn only with at least one bottom button in horizontal layout, or when forced.
   */
  private final void updateDrawBottomFrame() {
    if ((mButtons[BOTTOM_POSITION1] == null) && (mButtons[BOTTOM_POSITION2] == null) && (mButtons[BOTTOM_POSITION3] == null))
      setDrawBottomFrame(false);
    else
      setDrawBottomFrame(!mLayoutButtonsVertically);
  }

  /**
   * One bold outline system font is looked up lazily and shared by all dialogs.
   */
  protected static Font getTitleFont() {
    if (sTitleFont == null) {
      sTitleFont = Font.findBoldOutlineSystemFont();
    }
    return sTitleFont;
  }

  // Sets whether a button will hide the dialog box or not.
  public void setHideOnButtonEvent(boolean theHideOnButton) {
    // Applies to all five positions, occupied or not.
    for (int i = 0; i < MAX_BUTTONS; i++) {
      mHideOnButton[i] = theHideOnButton;
    }
  }

  /**
   * Only the first position with the ID is changed.
   */
  public void setHideOnButtonWithID(int id, boolean theHideOnButton) {
    for (int i = 0; i < MAX_BUTTONS; i++) {
      if (mButtonIDs[i] == id) {
        mHideOnButton[i] = theHideOnButton;
        break;
      }
    }
  }

  /**
   * pos must be 0 to 4.
   */
  public void setHideOnButtonWithPosition(int pos, boolean theHideOnButton) {
    mHideOnButton[pos] = theHideOnButton;
  }

  /**
   * Stored only; they take effect at the next snapToChildren, for example in reflowFrameButtons or
   * showInternal.
   */
  public void setBorders(int left, int top, int right, int bottom) {
    m_leftBorder = left;
    m_topBorder = top;
    m_rightBorder = right;
    m_bottomBorder = bottom;
  }

  /**
   * Repaints only when the setting actually changes.
   */
  public void setCenterTitle(boolean centered) {
    if ( mCenterTitle == centered )
      return;
    mCenterTitle = centered;
    invalidate();
  }

  /**
   * Top border 3 leaves space under the title bar; the default position TOP_POSITION1 makes the
   * cancel button the default focus when present.
   */
  private final void initDefaults() {
    mAutoSizeWidth = true;
    mAutoSizeHeight = true;
    m_leftBorder = 0;
    m_rightBorder = 0;
    m_topBorder = 3;
    m_bottomBorder = 0;
    m_autoCenter = true;
    mNeedToAddTopFrameButtons = true;
    mNeedToAddBottomFrameButtons = true;
    mDefaultButtonPosition = TOP_POSITION1;
    mShowState = SHOW_STATE_HIDDEN;
    mNotifManagerHide = false;
    mDrawBottomFrame = false;
    mForceDrawBottomFrame = false;
  }

  /** Args: no args */
  public DialogWindow() {
    // Empty title, app dialog style; the delegated constructor then adds a cancel button.
    this("", APP_DIALOG_STYLE);
  }
  /** Args: show cancel button */
  public DialogWindow(boolean showCancel) {
    this("", APP_DIALOG_STYLE, showCancel);
  }

  /** Args: title */
  public DialogWindow(String inTitle) {
    this(inTitle, APP_DIALOG_STYLE);
  }
  /** Args: title (as a CharSequence) */
  public DialogWindow(CharSequence inTitle) {
    this(inTitle, APP_DIALOG_STYLE);
  }
  /** Args: title, windowStyle */
  public DialogWindow(String inTitle, int windowStyle) {
    // Only app dialogs show a cancel button by default.
    this(inTitle, windowStyle, windowStyle == APP_DIALOG_STYLE);
  }
  /** Args: title (as a CharSequence), windowStyle */
  public DialogWindow(CharSequence inTitle, int windowStyle) {
    // Only app dialogs show a cancel button by default.
    this(inTitle, windowStyle, windowStyle == APP_DIALOG_STYLE);
  }


  /**
   * @param inTitle Title of dialog window.
   * @param windowStyle Window style (SYSTEM_DIALOG_STYLE,
   *     APP_DIALOG_STYLE, etc).
   * @param showCancel Whether the "cancel" button gets shown. @see
   * getCancelButton().
   */
  public DialogWindow(String inTitle, int windowStyle, boolean showCancel) {
    // Casting picks the CharSequence constructor that does the setup.
    this((CharSequence)inTitle, windowStyle, showCancel);
  }
/** Args: title (as a CharSequence), windowStyle, showCancel */
  public DialogWindow(CharSequence inTitle, int windowStyle, boolean showCancel) {
    // Order matters: arrays must exist before setWindowStyleInternal, which loops over mButtons,
    // and before setShowCancel adds a button. mHideOnButton is filled with true before the cancel
    // button is added.
    initDefaults();
    // The minimum width is cached in a static field; 0 means it has not been loaded yet.
    if (sMinFrameButtonWidth == 0) {
      sMinFrameButtonWidth = ResourceDatabase.getSysInt(ResourceIDs.ID_MIN_FRAME_BUTTON_WIDTH);
    }
    mListener = this;
    mButtons = new FrameButton[MAX_BUTTONS];
    mButtonIDs = new int[MAX_BUTTONS];
    mShortcuts = new char[MAX_BUTTONS];
    mShortcutModifiers = new int[MAX_BUTTONS];
    setWindowStyleInternal(windowStyle);
    mHideOnButton = new boolean[MAX_BUTTONS];
    for (int i = 0; i < MAX_BUTTONS; i++)
      mHideOnButton[i] = true;

    setTitle(inTitle);

    // Set up the cancel button
    setShowCancel(showCancel);
  }
  /**
   * Created on the first disableButtonOnEmptyField call; null means no empty-field rules.
   */
  private Vector m_disabledPairs;
  private Vector m_disabledButtons;
  /**
   * Set by setFrameButtonShortcut and never cleared; gates shortcut checking in eventKeyUp.
   */
  private boolean mHasNonMenuShortcut;
  private TextChangedHandler mTextChangedHandler;
  /**
   * One of the three SHOW_STATE values below, set by show, showInternal and hide.
   */
  private int    mShowState;
  public static final int SHOW_STATE_HIDDEN = 0;
  public static final int SHOW_STATE_SHOWING = 1;
  public static final int SHOW_STATE_VISIBLE = 2;

  // Text placement constants
  private final static int TITLEBAR_HEIGHT = 16;
  private final static int LEFT_MARGIN = 5; // border on left side
  private final static int RIGHT_MARGIN = 4; // border on right side
  /**
   * Also used as the left inset of the content and the top offset of title bar buttons.
   */
  static final int BORDER_BOTTOM  = 5;
  private final static int SHADOW_SIZE = 2;
  private final static int SHADOW_ARC_SIZE = 7;
  private final static int FRAME_ARC_SIZE = 7;
  private final static int INNER_FRAME_ARC_SIZE = 5;
  private final static int TITLE_ARC_SIZE = 3;
  private final static int TITLE_BUFFER_PIXELS = 10;
  /**
   * Passed to the Alarm that stops the show tone.
   */
  private final static int TONE_ALARM_SECONDS = 60;
  private static Font sTitleFont;
  /**
   * May hold a spanned sequence; drawn through CharacterSpan.Series.
   */
  private CharSequence mTitle;
  private int mTitleWidth;
  /**
   * Recomputed on every setSize; a title wider than this is truncated when painted.
   */
  private int mMaxTitleWidth;
  private CharSequence mSleepScreenMessage;
  private int mWindowStyle;
  /**
   * Guarded by synchronized(this) in notificationManagerAsksShow, hide and receiveEvent.
   */
  private boolean m_notifShowOK;
  /**
   * True only during hideFromNotificationManager's call to hide().
   */
  private boolean mNotifManagerHide;
  /**
   * Changed only through setDrawBottomFrame; affects content size, button placement and painting.
   */
  private boolean  mDrawBottomFrame;
  private boolean  mForceDrawBottomFrame;


  /** A system dialog. */
  public final static  int SYSTEM_DIALOG_STYLE    = 1;

  /** A dialog showing an error. */
  public final static  int SYSTEM_ERROR_STYLE     = 2;

  /** A dialog produced by an Application object.
  */
  public final static  int APP_DIALOG_STYLE       = 0;

  /** An alert dialog box. This will just make a dialog with no cancel button.
  */
  public final static int APP_ALERT_STYLE = 3;

  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_GENERAL                  = 0;
  
  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_INCOMING_CALL            = 1;
  
  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_MISSED_CALL              = 2;

  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_ALARM                    = 3;

  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_CONTROL                  = 4;

  /** Notification Manager type. @see NotificationManager */
  public final static  int SYSTEM_ALERT_TYPE_PERSISTENT_CONTROL       = 5;

}
