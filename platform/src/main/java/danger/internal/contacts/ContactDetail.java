/*
 * Draws one focusable row of a contact's details: an icon centred in a fixed column, a bold label
 * in a column that takes a share of the row width, and the value in a child ContentTextBox. When
 * the row is focused and a subclass enables the send button, a handset icon is drawn as well.
 * factory picks the subclass from the data's type code. onSizeChanged computes the column widths
 * that paint and adjustContentPosition read, and a focused paint records where the context menu
 * opens. Enter and the wheel button open the subclass's menu, or send a copy of mSelectionEvent
 * when there is no menu. Icons and fonts are static, loaded by the first constructor call and
 * shared by every row.
 */
package danger.internal.contacts;

import danger.app.Application;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Listener;
import danger.messaging.IMServices;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.StringUtils;

public class
ContactDetail
extends    Container
{

  private final static int kColumnGap = 5;
  private final static int kLabelColumnPercent = 23;
  private final static int kIconColumnWidth = 16;
  /**
   * These are loaded lazily by the constructor and shared by all rows; getIconForLabel picks among
   * them by label.
   */
  static Bitmap sIcon_Cellphone;
  static Bitmap sIcon_Email;
  static Bitmap sIcon_Home;
  static Bitmap sIcon_Work;
  static Bitmap sIcon_AIM;
  static Bitmap sIcon_MSN;
  static Bitmap sIcon_Yahoo;
  static Bitmap sIcon_Favorite;
  static Bitmap sIcon_Fax;
  static Bitmap sIcon_Personal;

  private static Bitmap sHandsetIcon;
  private static Font   sPlainFont;
  private static Font   sBoldFont;
  private static Font   sItalicFont;


  /**
   * Type codes 0 to 4 give phone, email, IM, URL and address rows, and any other code returns
   * null. Codes 0 and 4 cast the input, so the data must be a LabeledPhoneData or a
   * LabeledStreetAddress respectively.
   */
  public static ContactDetail
  factory(LabeledContactData aInput, Listener aTarget)
  {
    switch(aInput.type())
    {
    case 0:
      return new ContactDetailPhone((LabeledPhoneData)aInput, aTarget);
    
    case 1:
      return new ContactDetailEmail(aInput, aTarget);
    
    case 2:
      return new ContactDetailIM(aInput, aTarget);
    
    case 3:
      return new ContactDetailURL(aInput, aTarget);
    
    case 4:
      return new ContactDetailAddress((LabeledStreetAddress)aInput, aTarget);

    }
    return null;
  }

    
  //
  //  Sizing and positioning of the key fields
  //

  // Called when the container's size is changed.
  @Override
  protected void onSizeChanged(int oldWidth, int oldHeight)
  {
    int width = this.getWidth();
    
    // Worked example: a 240-pixel row gets a label column of 23*240/100 = 55, a title column of
    // 240-55-16-20 = 149, and a menu left edge of 71.
    mLabelColumnWidth = (kLabelColumnPercent * width) / 100;
    mTitleColumnWidth = width - mLabelColumnWidth - kIconColumnWidth 
                                  - 4*kColumnGap;
    mContextMenuLeft = mLabelColumnWidth + kIconColumnWidth;
    // This null check is needed because the constructor creates mContentView only after setHeight.
    if(mContentView != null)
      adjustContentPosition();
    
    super.onSizeChanged(oldWidth, oldHeight);
  }
  /**
   * These hold where the context menu opens: the top is set by paint while the row is focused, and
   * the left by onSizeChanged.
   */
  private int mContextMenuTop;
  private int mContextMenuLeft;
  private int mLabelColumnWidth;
  private int mTitleColumnWidth;

  private final void resetContextMenuPosition()
  {
    mContextMenuTop = 0;
    mContextMenuLeft = 0;
  }
  
  
  /**
   * This is a template event; only copies are sent, so the original can be reused on every
   * activation.
   */
  Event mSelectionEvent;
  Menu mMenu;
  /**
   * The menu is built on first use, and it is re-attached to the current front window on every
   * call. The result is null if generateMenu leaves mMenu unset.
   */
  protected Menu
  getMenu()
  {
    if(mMenu == null)
      generateMenu();
    if(mMenu != null)
      mMenu.setWindow(Application.getCurrentApp().getFrontWindow());
    return mMenu;
  }
  
  /**
   * Subclasses fill mMenu here. While mMenu stays null, getMenu retries on each call and
   * itemActivated falls back to mSelectionEvent.
   */
  protected void
  generateMenu()
  {
  }
  
  public void
  initiateContact(int whichVerb)
  {
  }
  
  
  /**
   * Subclasses return true to draw the handset icon when focused and to let the send key fire
   * mSelectionEvent.
   */
  protected boolean
  sendButtonActivates()
  {
    return false;
  }
  
  
  
  protected final static int kEventWhat_ViaPhone = 0;
  protected final static int kEventWhat_ViaSMS = 1;
  protected final static int kEventWhat_ViaMMS = 2;


  String mLabel;
  /**
   * The font is chosen again because the IM italic choice depends on the label. This needs
   * mContentView, which the constructor creates.
   */
  protected void
  setLabel(String aLabel)
  {
    mLabel = aLabel;
    adjustContentFont();
  }

  Bitmap mIcon;
  protected void
  setIcon(Bitmap aIcon)
  {
    mIcon = aIcon;
  }

  
  String mContent;
  ContentTextBox mContentView;

  void
  setContent(String aContent)
  {
    mContent = aContent;
    mContentView.setText(aContent);
  }

  
  /**
   * Example: with a 55-pixel label column, x = getLeft() + 16 + 55 + 15 = getLeft() + 86. Phone
   * rows are narrowed by the handset icon plus two gaps, and the width is clamped at 0 for very
   * narrow rows.
   */
  private final void
  adjustContentPosition()
  {
    if(mContentView == null)
      return;
    int x = getLeft();
    x += kIconColumnWidth;
    x += mLabelColumnWidth + 3 * kColumnGap;

    mContentView.setPosition(x, 0);

    int titlewidth = mTitleColumnWidth;
    if(this instanceof ContactDetailPhone)
      titlewidth -= sHandsetIcon.getWidth() + (kColumnGap * 2);
    mContentView.setWidth(Math.max(0, titlewidth));    
  }
  
  /**
   * IM rows whose label is not a recognised service label are shown in italics; all other rows use
   * the plain font.
   */
  private final void
  adjustContentFont()
  {
    if((this instanceof ContactDetailIM)
        && !IMServices.isValidServiceLabel(mLabel))
    {
      mContentView.setFont(sItalicFont);
    }
    else
    {
      mContentView.setFont(sPlainFont);
    }
  }
  
  
  
  /* Returns the label of the contact data, or null when it
   * is the "Unlabeled" placeholder.
   */
  
  String
  extractLabel(LabeledContactData aInput)
  {
    // The placeholder test here matches case exactly, whereas getIconForLabel ignores case.
    String answer = aInput.getLabel();
    String system = TranslationMap.getUntranslated(
            TranslationMap.sLabels, answer);
    
    // the placeholder label counts as no label
    if(system.equals("Unlabeled"))
      answer = null;
    
    return answer;
  }
  
  
  // Maps the untranslated label to its icon, or null if it has none.
  
  Bitmap
  getIconForLabel(String aLabel)
  {

    // The checks run in order and the first match wins. Home, Work, Mobile, Personal and AIM must
    // match the whole label ignoring case, while Fax, MSN and Yahoo are case-sensitive prefixes,
    // so an untranslated "Fax Home" gets the fax icon. No label returns the email or favorite
    // icon.
    if(StringUtils.isEmpty(aLabel)) return null;

    String system = TranslationMap.getUntranslated(
                TranslationMap.sLabels, aLabel);
  
    if(StringUtils.isEmpty(system)) return null;
    if(system.equalsIgnoreCase("Unlabeled")) return null;
    if(system.equalsIgnoreCase("Home")) return sIcon_Home;
    if(system.equalsIgnoreCase("Work")) return sIcon_Work;
    if(system.equalsIgnoreCase("Mobile")) return sIcon_Cellphone;
    if(system.equalsIgnoreCase("Personal")) return sIcon_Personal;
    if(system.startsWith("Fax")) return sIcon_Fax;
    if(system.equalsIgnoreCase("AIM")) return sIcon_AIM;
    if(system.startsWith("MSN")) return sIcon_MSN;
    if(system.startsWith("Yahoo")) return sIcon_Yahoo;

    return null;
  }

  
  @Override
  public void paint(Pen g)
  {
    
    Rect bounds = this.getBounds();

    int left = bounds.left;
    int right = bounds.right;
    int top = bounds.top;
    int bottom = bounds.bottom;

    boolean focused = isFocused();

    if(focused)
    {
        // This works out to getTop() plus the bounds bottom, so the menu opens just under this
        // row.
        mContextMenuTop = top + getTop() + (bottom - top);
    }
    boolean drawSendIcon = focused && sendButtonActivates();

    int textColor, rectangleColor;
    if(focused)
    {
      textColor = mStyle.getLabelColor(true,true);
      rectangleColor = mStyle.getBackgroundColor(true,true);
    }
    else
    {
      textColor = mStyle.getLightTextColor(false);
      rectangleColor = mStyle.getBackgroundColor(false);
    }
    // favorites get their own text color
    if(mIcon == sIcon_Favorite)
      textColor = 0xdc0067;

    // Erase background
    
    g.setColor(rectangleColor);
    // The whole row is filled first, so the focus colour replaces whatever the last paint left
    // behind.
    g.fillRect(left, top, right, bottom);
    
    int x = left + 5;
    // y is the text baseline: one ascent below the top edge.
    int y = top + this.sPlainFont.getAscent();
    
    if(mIcon != null)
    {
        // The icon is centred in its 16-pixel column; a 12-pixel icon, for example, is offset by
        // (16-12)>>1 = 2.
        g.drawBitmap(x + ((kIconColumnWidth - mIcon.getWidth()) >> 1), top, mIcon);
    }
    // x moves past the icon column even when there is no icon, so labels stay aligned across rows.
    x += kIconColumnWidth + 5;

    // Draw the label
    
    g.setColor(textColor);

    if(! StringUtils.isEmpty(mLabel))
    {
      // The label is cut to fit its column in the bold font it is drawn with.
      String drawme = StringUtils.makeDisplayString(mLabel, mLabelColumnWidth, sBoldFont);
      g.setFont(sBoldFont);
      g.drawText(x, y, drawme);
    }
    x += kColumnGap + mLabelColumnWidth;

    // titlewidth and x are used here only to place the handset icon; adjustContentPosition places
    // the content text box.
    int titlewidth = mTitleColumnWidth;
    
    if(drawSendIcon)
      titlewidth -= (sHandsetIcon.getWidth() + (kColumnGap * 2));

    if(mContentView != null)
    {
      // The child takes the row's current colours before it is painted, so its text follows the
      // focus state.
      this.mContentView.mTextColor = textColor;
      this.mContentView.mBackgroundColor = rectangleColor;
      paintChildren(g);
    }
        
    // The handset sits after the title column and is centred vertically in the row.
    x += titlewidth + kColumnGap;    

    // Send button
    if(drawSendIcon)
      g.drawBitmap(x, top + ((bottom - top - sHandsetIcon.getHeight()) >> 1), sHandsetIcon);
  }


  public boolean eventKeyDown(char key,Event changeEvent)
  {
      // Enter is consumed on key down and acted on at key up, so each press activates the row
      // once.
      if (key == '\r') {
          return true;
      }
      return super.eventKeyDown(key,changeEvent);
  }

  public boolean eventKeyUp(char key,Event changeEvent)
  {
    if (key == '\r') {
          itemActivated();
          return true;
    }
    return super.eventKeyUp(key,changeEvent);
  }

  public boolean
  eventWidgetUp(int aWhich, Event aEvent)
  {
    switch(aWhich)
    {
    // The send key is always consumed here, even when handleSendButton does nothing.
    case EventType.DEVICE_BUTTON_SEND:
      handleSendButton();
      return true;

    // DEVICE_WHEEL_BUTTON activates and then falls through to return true; DEVICE_BUTTON_END
    // is consumed with no action.
    case EventType.DEVICE_WHEEL_BUTTON:   // intentional drop thru
          itemActivated();
    case EventType.DEVICE_BUTTON_END:
      return true;
    }
    return super.eventWidgetUp(aWhich, aEvent);
  }
      

  private final void
  handleSendButton()
  {
    // The event is sent only when the subclass enables the send button and has set a selection
    // event.
    if(sendButtonActivates() && mSelectionEvent != null)
    {
      Event e = new Event(mSelectionEvent);
      this.sendEventToWindow(e);
    }
  }


  protected void
  itemActivated()
  {
        // A menu takes priority and opens at the position stored by onSizeChanged and the last
        // focused paint; without a menu, a copy of the selection event goes to the window.
        Menu menu = getMenu();
        if (menu != null) {
            menu.setPosition(mContextMenuLeft, mContextMenuTop);
            menu.enterMenu();
        } else if (mSelectionEvent != null) {
            Event e = new Event(mSelectionEvent);
            this.sendEventToWindow(e);
        }
    }



  public ContactDetail() {
      
      super();
      resetContextMenuPosition();

      
      // Each shared resource is fetched only while its static field is still null, so later rows
      // reuse the first row's bitmaps and fonts.
      if(sIcon_Cellphone == null)
          sIcon_Cellphone = Bitmaps.get(-1312);
      if(sIcon_Email == null)
          sIcon_Email = Bitmaps.get(-1313);
      if(sIcon_Home == null)
          sIcon_Home = Bitmaps.get(-1314);
      if(sIcon_Personal == null)
          sIcon_Personal = Bitmaps.get(-1326);
      if(sIcon_Work == null)
          sIcon_Work = Bitmaps.get(-1315);
      if(sIcon_AIM == null)
          sIcon_AIM = Bitmaps.get(-1316);
      if(sIcon_MSN == null)
          sIcon_MSN = Bitmaps.get(-1317);
      if(sIcon_Yahoo == null)
          sIcon_Yahoo = Bitmaps.get(-1318);
      if(sIcon_Favorite == null)
          sIcon_Favorite = Bitmaps.get(-1321);
      if(sIcon_Fax == null)
          sIcon_Fax = Bitmaps.get(-1320);
      if(sHandsetIcon == null)
          sHandsetIcon = Bitmaps.get(-1319);
      if(sPlainFont == null)
          sPlainFont = Font.findSystemFont();
      if(sBoldFont == null)
          sBoldFont = Font.findBoldSystemFont();
      if(sItalicFont == null)
          sItalicFont = Font.findItalicSystemFont();
          
      
      
      // The row's minimum height is one line of the bold font plus a pixel.
      int minheight = this.sBoldFont.getAscent();
      minheight += this.sBoldFont.getDescent() + 1;
      this.setHeight(minheight);


      setAcceptFocus(true);
      setEnabled(true);
      
      // set up the child view here and just add it as child
      
      
      mContentView = new ContentTextBox();
      mContentView.setAutoResize(true);
      mContentView.setTransparent(true);
      mContentView.setHasBorder(false);
      // The font is set before any label is known; setLabel recomputes it once a subclass supplies
      // the label.
      adjustContentFont();
      this.addChild(mContentView);
      // Column widths are still zero at this point; onSizeChanged repositions the text box once
      // the real width is known.
      adjustContentPosition();
      mContentView.show();
    }

}
