package danger.ui;

import danger.app.AlertResourceDecoder;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.app.Timer;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * An AlertWindow is a dialog window with a message, an optional
 * bitmap and buttons to respond to the message.
 */
public class AlertWindow extends DialogWindow
{
  public static final int MAX_BITMAP_SIZE = 64;

  protected static final int TOP_ICON_MARGIN = 3;
  protected static final int IMAGE_TEXT_GAP = 3;
  protected static final int GAP3 = 3;


  /////////////////////////////////////////////
  // Our instance variables
  /////////////////////////////////////////////

  /* Basic instance variables generally derived from our constructor's parameters.
   */
  private Bitmap mBitmap; // may be null
  private Font mFont;

  /** This is needed to permit us to default to standard bitmaps.
   * It is true if and only if the client has set a bitmap.
   */
  private boolean m_setBitmapCalled;

  /* Miscellaneous */
  protected int mImageViewWidth;
  protected int mImageViewHeight;
  // ...Internal workings
  protected boolean mNeedLayout;

  /* When true, no default frame button is added on layout.
   */
  protected boolean m_forceNoButtons;

  /* auto-dismiss */
  protected Event m_autoDismissEvent;
  protected boolean m_autoDismiss;
  protected int m_autoDismissMS;
  protected Timer m_autoDismissTimer;

  /* internal views */
  protected ImageView mImageView;
  protected StaticTextBox mMessageView;
  protected ScrollView mScrollView;

  /* The message to be displayed */
  private CharSequence mMessage;

  /* A Vector of children below the message, if such
   * children have been requested.
   */
  private Vector mMoreChildren;

  /* True when the above children have been added. */
  private boolean mMoreChildrenAdded;


  /////////////////////////////////////////////
  // Our prototypes
  /////////////////////////////////////////////

  /*
   *  The bitmap is handled by an internal ImageView.  Bitmaps larger
   *  than MAX_BITMAP_SIZE in either dimension are scaled down.
   *  The bitmap can be set back to null to remove.
   */
  public void setBitmap(Bitmap inBitmap)
  {
    if (inBitmap != null &&
        (inBitmap.getWidth() > MAX_BITMAP_SIZE || inBitmap.getHeight() > MAX_BITMAP_SIZE))
    {
      // Scale down an oversized bitmap.
      mBitmap = inBitmap.scaleTo(MAX_BITMAP_SIZE, MAX_BITMAP_SIZE);
    }
    else
    {
      mBitmap = inBitmap;
    }

    m_setBitmapCalled = true;
    mNeedLayout = true;
    invalidate();

  }


  public Bitmap getBitmap()
  {
    return mBitmap;
  }


  /**
   * Set the text message to display in the window.
   * This may be changed even if the window is showing.
   */
  public void setMessage(String msg)
  {
    setMessage((CharSequence)msg);
  }

  /**
   * Set the text message to display in the window.
   * This may be changed even if the window is showing.
   */
  public final void setMessage(CharSequence msg)
  {
    msg = StringUtils.stringOrSpannedString(msg);
    mMessage = msg;
    mNeedLayout = true;

    invalidate();
  }


  /**
   * Returns the string message appropriate for the sleep screen.
   * <p />
   * The default behavior is to use the superclass's version, unless
   * it is null, in which case the alert message is used.
   */
  public String getSleepScreenMessage()
  {
    String message = super.getSleepScreenMessage();
    if (message == null)
      message = mMessage.toString();
    return message;
  }

  public CharSequence getSleepScreenMessageCharSequence()
  {
    CharSequence message = super.getSleepScreenMessageCharSequence();
    /* If the superclass returned the plain text of our message,
     * return the message itself so any spans are kept.
     */
    if (message.equals(mMessage.toString()))
      message = mMessage;
    return message;
  }


  /**
   Get the message as a String, or null if there is none.
   */
  public String getMessage()
  {
    if (mMessage == null) return null;
    return mMessage.toString();
  }

  /**
   * Get the message displayed.
   */
  public CharSequence getMessageSequence()
  {
    return mMessage;
  }


  /**
   * Set the font to be used for the message string.
   * This may be changed even if the window is showing.
   */
  public void setMessageFont(Font inFont)
  {
    mFont = inFont;
    mNeedLayout = true;
    invalidate();
  }

  /**
   * Get the font used for the message string.
   */
  public Font getMessageFont()
  {
    return mFont;
  }


  /**
   * Returns the ImageView used for the Bitmap.
   */
  public final ImageView getImageView()
  {
    return mImageView;
  }

  /**
   * Returns the StaticTextBox used for the message.
   */
  public final StaticTextBox getMessageView()
  {
    return mMessageView;
  }

  /**
   * Returns the ScrollView used to contain the message, if any.
   * This may be null.
   */
  public final ScrollView getScrollView()
  {
    return mScrollView;
  }


  /* System dialogs default to a system bitmap unless the client set one.
   */
  public void setWindowStyle(int style)
  {
    super.setWindowStyle(style);
    if (isSystemDialog() && !m_setBitmapCalled)
      setBitmap(Bitmaps.get(-1433));
  }


  /**
   * Controls whether a default frame button is automatically added
   * when the window is laid out.
   */
  public void setForceNoButtons(boolean noButtons)
  {
    m_forceNoButtons = noButtons;
  }

  public final boolean getForceNoButtons()
  {
    return m_forceNoButtons;
  }


  /*
   * Specifies an event type, event data and event listener to be used for dispatching
   * when the alert is automatically dismissed.  An event type of 0 means no event.
   */
  public void setAutoDismiss(int ms, int eventType, int eventData, Object eventArg, Listener listener)
  {
    Event dismissEvent;
    if (eventType != 0)
      dismissEvent = new Event(listener, eventType, 0, eventData, eventArg);
    else
      dismissEvent = null;
    setAutoDismiss(ms, dismissEvent);
  }


  /**
   * When auto dismiss is set, the window is automatically hidden after the
   * given number of milliseconds, and a copy of the given event, if any,
   * is sent.
   */
  public void setAutoDismiss(int ms, Event event)
  {
    m_autoDismiss = true;
    m_autoDismissMS = ms;
    m_autoDismissEvent = event;
  }

  public final boolean getAutoDismiss()
  {
    return m_autoDismiss;
  }

  public final int getAutoDismissMS()
  {
    return m_autoDismissMS;
  }

  public final Event getAutoDismissEvent()
  {
    return m_autoDismissEvent;
  }


  /* Computes the max height for the message, assuming there may be
   * buttons and mMoreChildren.
   */
  protected int getMaxMessageHeight()
  {
    int titleBarHeight = getTitleBarHeight();

    // Start from the screen height less the title bar area.
    int maxMsgHeight = Screen.getHeight();
    maxMsgHeight -= (2 * titleBarHeight + 5);
    if (mLayoutButtonsVertically)
    {
      int numButtons = 0;
      for (int index = 0; index < 3; ++index)
        if (mButtons[index] != null)
          ++numButtons;
      maxMsgHeight += titleBarHeight;
      maxMsgHeight -= (13 * numButtons);
    }
    // Handle moreChildren:
    if (mMoreChildren != null)
    {
      int bottom = 0;
      int numChildren = mMoreChildren.size();
      for (int index = 0; index < numChildren; ++index)
      {
        BottomChild bottomChild = (BottomChild)mMoreChildren.elementAt(index);
        int newBottom = bottomChild.getVOffset() + bottomChild.getView().getHeight();
        if (newBottom > bottom)
          bottom = newBottom;
      }
      maxMsgHeight -= bottom;
      return maxMsgHeight;
    }
    else
      return maxMsgHeight;
  }


  /* Lays out the bitmap if present.
   * Allocates mImageView and sets mImageViewWidth and mImageViewHeight
   * accordingly.
   * contentRect is our ContentRect.
   */
  protected void layoutBitmap(Rect contentRect)
  {
    mImageViewWidth = 0;
    mImageViewHeight = 0;

    if (mBitmap != null)
    {
      mImageView = new ImageView(mBitmap);
      mImageView.setPosition(contentRect.left, contentRect.top + TOP_ICON_MARGIN);
      mImageView.show();
      addChild(mImageView);
      mImageViewWidth = mImageView.getWidth();
      mImageViewHeight = mImageView.getHeight();
    }
  }


  /* Layout the message.
   * textColLeft and textColWidth give the left coordinate and width of
   * the region into which the message should go.  textTop is the topmost
   * coordinate at which the text may go.  A message ending above minBottom
   * is centered vertically between textTop and minBottom.
   *
   * This sets mMessageView and mScrollView accordingly; a ScrollView is
   * used when the message is taller than getMaxMessageHeight().
   *
   * Returns the height occupied by this content, measured from textTop.
   */
  protected int layoutMessage(int textColLeft, int textColWidth, int textTop, int minBottom)
  {
    if (mMessage == null || mMessage.length() == 0)
      return 0;

    int maxMsgHeight = getMaxMessageHeight();

    mMessageView = new StaticTextBox("");
    mMessageView.setAcceptFocus(false);
    mMessageView.setHasBorder(false);
    mMessageView.setPosition(textColLeft, textTop);
    mMessageView.setWidth(textColWidth);
    mMessageView.setFont(mFont);
    mMessageView.setAutoResize(true);
    mMessageView.setText(mMessage);

    // messageParentView initially refers to the message view, but if
    // scrolling occurs it becomes the scrollView.
    View messageParentView = null;
    if (mMessageView.getHeight() > maxMsgHeight)
    {
      mScrollView = new ScrollView();
      mScrollView.setPosition(textColLeft, textTop);
      mScrollView.setActualSize(textColWidth, maxMsgHeight);
      mMessageView.setWidth(mScrollView.getContentWidth() - 2);
      mMessageView.setPosition(0, 0);
      mScrollView.addChild(mMessageView);
      mScrollView.show();
      messageParentView = mScrollView;
    }
    else
      messageParentView = mMessageView;

    mMessageView.setAutoResize(false);
    addChild(messageParentView);
    int retVal = messageParentView.getHeight();
    mMessageView.show();

    if (messageParentView == mScrollView)
      setFocusedChild(mScrollView);

    // If the message ends above minBottom, center it vertically
    // within that space.
    if (textTop + retVal < minBottom)
    {
      int newTop = textTop + (((minBottom - textTop) - retVal) / 2);
      messageParentView.setPosition(textColLeft, newTop);
      retVal = minBottom - textTop;
    }
    return retVal;
  }


  /* Layout the mMoreChildren, if present.
   * messageAreaLeft gives the left boundary to which children will be
   * placed.  messageAreaBottom gives the bottom that will be used as
   * the vertical offset-from coordinate.
   *
   * Returns the height occupied by the children, or 0 if there are none.
   * This is measured from messageAreaBottom.
   */
  private final int layoutMoreChildren(int messageAreaLeft, int messageAreaBottom)
  {
    if (mMoreChildren == null)
      return 0;

    /* What we will return to our caller.
     */
    int bottom = 0;

    int numChildren = mMoreChildren.size();
    View view;
    for (int index = 0; index < numChildren; ++index)
    {
      BottomChild child = (BottomChild)mMoreChildren.elementAt(index);
      view = child.getView();
      int vOffset = child.getVOffset();
      view.setLeft(messageAreaLeft + child.getHOffset());
      view.setTop(messageAreaBottom + vOffset);
      view.show();
      addChild(view);

      int newBottom = vOffset + view.getHeight();
      if (newBottom > bottom)
        bottom = newBottom;
    }
    mMoreChildrenAdded = true;
    return bottom;
  }


  /**
   *  Adds another child below the message area of the window, for
   *  positioning more options that don't fit into the image/message area
   *  or into the frame buttons area.
   *  <p />
   *  The parent of this child should NOT be set; it is added to the
   *  window on layout.
   *  @param hOffset An offset from the left side of the content area
   *         at which the child will be placed.
   *  @param vOffset An offset from the bottom of the message area at
   *         which the child will be placed.
   */
  public void addChildBelowMessageArea(View child, int hOffset, int vOffset)
  {
    BottomChild newChild = new BottomChild(child, hOffset, vOffset);
    if (mMoreChildren == null)
      mMoreChildren = new Vector();
    mMoreChildren.addElement(newChild);
    mNeedLayout = true;
    invalidate();
  }


  /* Remove any child added to us internally during layout.
   */
  protected void removeContentChildren()
  {
    if (mImageView != null)
    {
      removeChild(mImageView);
      mImageView = null;
    }
    if (mMessageView != null)
    {
      removeChild(mMessageView);
      mMessageView = null;
    }
    if (mScrollView != null)
    {
      removeChild(mScrollView);
      mScrollView = null;
    }
    if (mMoreChildren != null && mMoreChildrenAdded)
    {
      int numChildren = mMoreChildren.size();
      for (int index = 0; index < numChildren; ++index)
      {
        BottomChild bottomChild = (BottomChild)mMoreChildren.elementAt(index);
        removeChild(bottomChild.getView());
      }
      mMoreChildrenAdded = false;
    }
  }


  /* paint
   *
   * Lays out the window first if needed, then paints it.
   */
  public void paint(Pen pen)
  {
    synchronized (this)
    {
      if (mNeedLayout || mNeedToAddBottomFrameButtons)
      {
        layout();

        reflowFrameButtons();  // May have changed size
        positionDialog();
      }
    }


    super.paint(pen);
  }


  /////////////////////////////////////////////
  // Drawing
  /////////////////////////////////////////////

  /**
   *  Called when a layout needs to occur, e.g. after the bitmap,
   *  message, font or children below the message have changed.
   *  <p />
   *  Removes the previous content views and lays out the bitmap, the
   *  message and the children below the message, adding a default
   *  frame button if one is needed.
   *  @return true
   */
  protected boolean layout()
  {
    // Clear previous views.
    removeContentChildren();

    Rect contentRect = getContentRect();

    int currentHeight = contentRect.top + TOP_ICON_MARGIN;
    int windowWidth = contentRect.right - contentRect.left;

    // First, see if any image.
    layoutBitmap(contentRect);
    // Reduce width by image, gap.
    int textColWidth = windowWidth - (mImageViewWidth + IMAGE_TEXT_GAP);

    // Layout the text
    currentHeight += layoutMessage(contentRect.left + mImageViewWidth +
        IMAGE_TEXT_GAP, textColWidth, currentHeight, currentHeight + mImageViewHeight);

    // Finally, the moreChildren
    currentHeight += layoutMoreChildren(contentRect.left, currentHeight);

    if (!m_autoDismiss && !m_forceNoButtons &&
      mNeedToAddBottomFrameButtons && mButtons[0] == null)
    {
      addFrameButton(0, null, AlertResourceDecoder.ALERT_BUTTON_FLAG_OK_BUTTON, 0, 0, null, Shortcut.BACK_BUTTON);
    }


    mNeedLayout = false;

    return true;
  }


  public boolean receiveEvent(Event e)
  {
    boolean eat = false;
    switch (e.type)
    {
      case EventType.EVENT_TIMER:
        eat = true;
        break;

      case EventType.EVENT_WIDGET_UP:
      case EventType.EVENT_KEY_UP:
        /* Dismiss an auto-dismiss window that shows no frame buttons.
         */
        if (m_autoDismiss && !hasVisibleFrameButtons())
        {
          eat = true;
        }
        break;


    }
    if (eat)
    {
      synchronized (this)
      {
        if (this.isVisible())
        {
          hide();
          if (m_autoDismissEvent != null)
            sendEventToWindow(new Event(m_autoDismissEvent));
        }
      }
      return true;
    }
    else
      return super.receiveEvent(e);
  }


  /* Stops the auto-dismiss timer, if running.
   */
  protected void onHide()
  {
    if (m_autoDismissTimer != null)
    {
      m_autoDismissTimer.stop();
      m_autoDismissTimer = null;
    }
  }

  protected void showInternal()
  {
    synchronized (this)
    {
      if (mNeedLayout || mNeedToAddBottomFrameButtons)
        layout();
    }
    super.showInternal();
    if (m_autoDismiss && m_autoDismissMS > 0)
    {
      m_autoDismissTimer = new Timer(m_autoDismissMS,
          false, this);
      m_autoDismissTimer.start();
    }
  }


  public Bitmap getSleepScreenImage()
  {
    return getBitmap();
  }


  /*
   * A convenience function that applies text formatting to the message string
   * with up to three arguments.  Missing arguments are passed as null.
   */
  public void setMessageFormatText(String firstArg)
  {
    setMessageFormatText(firstArg, null, null);
  }

  public void setMessageFormatText(String firstArg, String secondArg)
  {
    setMessageFormatText(firstArg, secondArg, null);
  }

  public void setMessageFormatText(String firstArg, String secondArg, String thirdArg)
  {
    String[] args = new String[3];
    args[0] = firstArg;
    args[1] = secondArg;
    args[2] = thirdArg;
    setMessageFormatText(args);
  }

  /*
   * Version that applies the arguments from an array of text strings.
   */
  public void setMessageFormatText(String[] inArgs)
  {
    setMessageFormatText((CharSequence[])inArgs);
  }

  public void setMessageFormatText(CharSequence[] inArgs)
  {
    CharSequence newMessage = StringFormat.withFormat(mMessage, inArgs);
    setMessage(newMessage);
  }

  public void setMessageFormatDate(Date inDate)
  {
    CharSequence newMessage = DateFormat.withFormat(mMessage, inDate);
    setMessage(newMessage);
  }


  private final void initDefaults()
  {
    m_setBitmapCalled = false;

    m_forceNoButtons = false;

    /* auto-dismiss */
    m_autoDismissEvent = null;
    m_autoDismiss = false;
    m_autoDismissMS = 0;
  }


  /* Inner class for children that will be rendered in the
   * bottom area of the window.
   */
  class BottomChild
  {
    /* The view to render.
     */
    View mView;

    /* An offset from the left of the content area at
     * which the child will be horizontally placed.
     */
    int mHOffset;

    /* An offset from the bottom of the message area at
     * which the child will be vertically placed.
     */
    int mVOffset;


    public View getView()
    {
      return mView;
    }

    public int getHOffset()
    {
      return mHOffset;
    }

    public int getVOffset()
    {
      return mVOffset;
    }

    /**
     *  Create a BottomChild.
     */
    public BottomChild(View view, int hOffset, int vOffset)
    {
      mView = view;
      mHOffset = hOffset;
      mVOffset = vOffset;
    }
  }


  /////////////////////////////////////////////
  // Our basic constructor.
  /////////////////////////////////////////////

  /**
   * Construct with an empty message.
   */
  public AlertWindow()
  {
    this("");
  }

  /**
   * Construct, specifying some but not all variables.
   * Default window style is 0.
   */
  public AlertWindow(String message)
  {
    this("", message);
  }

  public AlertWindow(CharSequence message)
  {
    this("", message);
  }


  /**
   * Construct, specifying some but not all variables.
   * Default window style is 0.
   */
  public AlertWindow(String title, String message)
  {
    this(title, message, false);
  }

  public AlertWindow(String title, CharSequence message)
  {
    this(title, message, false);
  }


  /**
   * Construct, specifying some but not all variables.
   * Default window style is 0.
   */
  public AlertWindow(String message, boolean showCancel)
  {
    this("", message, showCancel);
  }

  public AlertWindow(CharSequence message, boolean showCancel)
  {
    this("", message, showCancel);
  }


  /**
   * Construct, specifying some but not all variables.
   * Default window style is 0.
   */
  public AlertWindow(String title, String message, boolean showCancel)
  {
    this(title, message, showCancel, 0);
  }

  public AlertWindow(String title, CharSequence message, boolean showCancel)
  {
    this(title, message, showCancel, 0);
  }


  /**
   * Construct, specifying all variables.
   * @param title A title for the frame.
   * @param message A text message for the window.
   * @param showCancel Whether or not to give the window a cancel button.
   * @param wstyle A window style integer ORed-together
   *        from bitmasks for the various Window.STYLE_* constants.
   */
  public AlertWindow(String title, String message, boolean showCancel, int wstyle)
  {
    this(title, (CharSequence)message, showCancel, wstyle);
  }

  public AlertWindow(String title, CharSequence message, boolean showCancel, int wstyle)
  {
    super(title, wstyle, showCancel);

    initDefaults();

    mFont = Font.findSystemFont();

    setMessage(message);

    setDefaultFrameButton(0);

    setBitmap(Bitmaps.get(-1427));
    m_setBitmapCalled = false;  // The default bitmap does not count as set by the client.
  }
}
