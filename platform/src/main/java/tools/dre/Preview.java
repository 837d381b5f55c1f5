package tools.dre;

import com.ixrador.preview.PreviewApp;
import com.ixrador.preview.PreviewScreenWindow;

import danger.Boot;
import danger.SystemStrings;
import danger.app.AlertResourceDecoder;
import danger.app.ResourceDatabase;
import danger.font.FontManager;
import danger.internal.Date;
import danger.system.Strings;
import danger.text.span.HTML;
import danger.text.span.Spanned;
import danger.ui.ActiveListView;
import danger.ui.AlertWindow;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.CheckBoxGroup;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Geometry;
import danger.ui.GradientView;
import danger.ui.GroupBox;
import danger.ui.IconLabel;
import danger.ui.IconPicker;
import danger.ui.LabeledGrid;
import danger.ui.Layout;
import danger.ui.LinkView;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.MultiModeButton;
import danger.ui.NumberEditor;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.RadioStatusView;
import danger.ui.Rect;
import danger.ui.RingTonePicker;
import danger.ui.RoundRectContainer;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.Scrollbar;
import danger.ui.SimScreen;
import danger.ui.Slider;
import danger.ui.SplashScreen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.Style;
import danger.ui.Tab;
import danger.ui.TabbedContainer;
import danger.ui.TextField;
import danger.ui.TextInputAlertWindow;
import danger.ui.TypeAheadTextField;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WrappedText;
import danger.ui.geometry.Line;
import danger.ui.geometry.Oval;
import danger.ui.geometry.Rectangle;
import danger.ui.geometry.RoundedRect;
import danger.util.TextInputFilter;

import java.awt.EventQueue;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class Preview implements SystemStrings
{
  public static void togglePreviewEditing()
  {
    enablePreviewEditing(!Prefs.getPreviewEditing());
  }

  public static void enablePreviewEditing(boolean enable)
  {
    Prefs.setPreviewEditing(enable);

    PreviewApp.enableEditing(enable);
  }

  public static void setUsePreview(boolean use_preview)
  {
    s_usePreview = use_preview;
  }

  public static boolean Init(String[] args)
  {
    if (!s_usePreview)
    {
      return false;
    }

    if (!s_initialized)
    {
      s_initialized = true;

      s_idMap = new Hashtable();

      // DRE doesn't need the network stuff, turn it off.
      System.setProperty("com.ixrador.network.disable", "true");
      System.setProperty("com.ixrador.network.autolaunch", "false");
      System.setProperty("com.ixrador.autoboot", "apps.preview");

      System.setProperty("com.ixrador.displayerrs.font", "false");

      // Place the simulator window at the saved preview location.
      //
      Point location = Prefs.getPreviewLocation();
      System.setProperty("com.ixrador.screen.left", Integer.toString(location.x));
      System.setProperty("com.ixrador.screen.top", Integer.toString(location.y));

      // The preview display is always color 16
      //
      System.setProperty("com.ixrador.screen.color_space", "color16");

      Boot.main(args);
    }

    return true;
  }

  public static Point getWindowLocation()
  {
    return s_usePreview ? SimScreen.getLocation() : Prefs.getPreviewLocation();
  }

  public static void initPreviewApp()
  {
    if (s_previewApp == null)
    {
      s_previewApp = PreviewApp.sMe;
      if (s_previewApp == null)
      {
        System.err.println("---NULL preview App");
        return;
      }

      PreviewApp.setPreviewWindowListener(new PreviewListener());
      // the saved "Enable Editing in Preview Window" setting
      PreviewApp.enableEditing(Prefs.getPreviewEditing());

      s_previewApp.bringToForeground();
      s_previewApp.resume();
    }
  }

  public static void addControlToIDMap(DangerResource rsrc, int controlID)
  {
    s_idMap.put(new Integer(controlID), rsrc);
  }

  public static ControlResource lookupControlByID(int controlID)
  {
    Object rsrc = s_idMap.get(new Integer(controlID));

    if (rsrc == null)
    {
      return null;
    }

    return (ControlResource)rsrc;
  }

  public static void focusChanged(int controlID)
  {
    // refresh the layout frame
    LayoutFrame.update();

    // if not in preview editing mode, no more work required.
    //
    if (!Prefs.getPreviewEditing())
    {
      return;
    }

    if(s_windowEditor != null)
    // find the resource for the control that now has focus, and
    // highlight it.
    //
    {
      s_windowEditor.selectControlResource(lookupControlByID(controlID));
    }
  }

  private static int getIDOfChild(View child)
  {
    return s_anyContainer.getWindow().getIDOfChild(child);
  }

  public static void deleteWidget(View child)
  {
    deleteWidget(getIDOfChild(child));
  } 

  public static void deleteWidget(int controlID)
  {
    if (!Prefs.getPreviewEditing())
    {
      return;
    }

    if (s_windowEditor != null)
    // we're editing a screen or dialog, find the control resource whose
    // id matches the internal id.
    {
      ControlResource rsrc = lookupControlByID(controlID);

      s_windowEditor.deleteWidget(rsrc);

      EventQueue.invokeLater(new LayoutFramePreviewUpdater());
    }
  }

  public static void moveWidget(int controlID, int newLeft, int newTop)
  {
    ControlResource rsrc = lookupControlByID(controlID);

    if ((s_anyWindow instanceof AlertWindow) && (s_alertEditor != null))
    //-------------------------------------------------------------------
    // editing an alert.
    //
    {
      s_alertEditor.moveWidget(rsrc, newLeft, newTop);

      s_preserveFocus = rsrc;

      s_alertEditor.preview();
    }
    else
    //-------------------------------------------------------------------
    // editing a screen or dialog
    //
    {
      if (s_windowEditor == null)
      {
        return;
      }

      int[] dimensions = getDimensions(rsrc);

      s_windowEditor.moveWidget(rsrc, newLeft, newTop, dimensions);

      s_preserveFocus = rsrc;

      s_windowEditor.preview();
    }

    EventQueue.invokeLater(new LayoutFramePreviewUpdater());
  } 

  public static void moveWidgetIfEditing(int controlID, int arrowKeyID)
  {
    // moveWidget will also update the layout frame display.
    //
    if (Prefs.getPreviewEditing())
    {
      moveWidget(controlID, arrowKeyID);
    }
  } 

  public static void moveWidget(int controlID, int arrowKeyID)
  {
    if(s_windowEditor == null)
    {
      return;
    }

    // find the resource for this control
    ControlResource rsrc = lookupControlByID(controlID);

    switch (arrowKeyID)
    {
      case PreviewApp.RIGHT:
        s_windowEditor.moveWidgetRight(rsrc);
        break;

      case PreviewApp.LEFT:
        s_windowEditor.moveWidgetLeft(rsrc);
        break;

      case PreviewApp.UP:
        s_windowEditor.moveWidgetUp(rsrc);
        break;

      case PreviewApp.DOWN:
        s_windowEditor.moveWidgetDown(rsrc);
        break;
    }

    s_preserveFocus = rsrc;
    update(rsrc);
  }

  public static void update(DangerResource rsrc)
  {
    // The window is reported, as the strings embedded from rsrc are listed under it.
    s_windowEditor.modifiedResource(s_windowEditor.getResource());

    s_windowEditor.preview();

    EventQueue.invokeLater(new LayoutFramePreviewUpdater());
  }

  public static void moveWidget(View child, int arrowKeyID)
  {
    moveWidget(getIDOfChild(child), arrowKeyID);
  } 

  public static void moveWidget(View child, int newLeft, int newTop)
  {
    if ((s_anyWindow instanceof AlertWindow) && (s_alertEditor != null))
    //-------------------------------------------------------------------
    // editing an alert.
    //
    {
      s_alertEditor.moveWidget(child, newLeft, newTop);

      EventQueue.invokeLater(new LayoutFramePreviewUpdater());
    }
    else
    //-------------------------------------------------------------------
    // editing a screen or dialog
    //
    {
      if (s_anyContainer == null)
      {
        return;
      }

      moveWidget(getIDOfChild(child), newLeft, newTop);
    }
  } 

  public static void selectControl(DangerResource rsrc)
  {
    if (rsrc instanceof ControlResource)
    {
      View control = getControl((ControlResource)rsrc);
      if (control != null)
      {
        s_window.setFocusedDescendant(control);
      }
    }
  }

  public static int[] getDimensions(ControlResource rsrc)
  {
    int[] dimensions = new int[kDimension_Count];

    View   control = getControl(rsrc);  

    if (control != null)
    {
      Rect bounds = control.localToWindow(control.getBounds());

      dimensions[kDimension_Top]    = bounds.top;
      dimensions[kDimension_Left]   = bounds.left;
      dimensions[kDimension_Bottom] = bounds.bottom;
      dimensions[kDimension_Right]  = bounds.right;
      dimensions[kDimension_Width]  = control.getWidth();
      dimensions[kDimension_Height] = control.getHeight();
    }

    return dimensions;
  } 

  public static View getControl(ControlResource rsrc)
  {
    if ((s_anyWindow == null) || (rsrc == null))
    {
      return null;
    }

    if (s_anyWindow instanceof AlertWindow)
    {
      return getDialogFrameButton(rsrc);
    }

    int internalID;

    if (rsrc.getHasID())
    {
      String  resourceID = rsrc.getID();
              internalID = s_idTable.lookupInt(resourceID);
    }
    else
    {
      internalID = rsrc.getInternalID();
    }

    return s_window.getDescendantWithID(internalID);
  } 

  public static View getDialogFrameButton(ControlResource rsrc)
  {
    if (!(rsrc instanceof FrameButtonResource))
    {
      return null;
    }

    FrameButtonResource frameButton = (FrameButtonResource)rsrc;

    int count  = s_anyWindow.childCount();
    int find_id = frameButton.getPositionIndex();
    
    for (int i = 0 ; i < count ; i++)
    {
      View     child  = s_anyWindow.getChildAt(i);
      int      width  = s_anyWindow.getWidth();
      int      cenX   = child.getLeft() + (child.getWidth() / 2);
      int      id;

      if (child.getTop() < 30)
      {
        id = (cenX > (width * 2 / 3)) ? FrameButtonResource.kTopPosition1 : FrameButtonResource.kTopPosition2;
      }
      else
      {
        if (cenX > (width * 2 / 3))
        {
          id = FrameButtonResource.kBottomPosition1;
        }
        else if (cenX < (width / 3))
        {
          id = FrameButtonResource.kBottomPosition3;
        }
        else
        {
          id = FrameButtonResource.kBottomPosition2;
        }
      }

      if (find_id == id)
      {
        return child;
      }
    }

    return null;
  } 

  public static void showResource(DangerResource rsrc, ResourceFile reader)
  {
    if (rsrc instanceof MenuResource)
    {
      showMenu((MenuResource)rsrc, reader);
    }
    else if (rsrc instanceof TextInputAlertResource)
    {
      showTextInputAlert((TextInputAlertResource)rsrc, reader);
    }
    else if (rsrc instanceof AlertResource)
    {
      showAlert((AlertResource)rsrc, reader, null);
    }
    else if (rsrc instanceof DialogResource)
    {
      showDialog((DialogResource)rsrc, reader, null);
    }
    else if (rsrc instanceof ScreenResource)
    {
      showScreen((ScreenResource)rsrc, reader, null);
    }
    else if (rsrc instanceof SplashScreenResource)
    {
      showSplashScreen((SplashScreenResource)rsrc, reader, null);
    }
    else if (rsrc instanceof ContainerTopLevelResource)
    {
      showContainer((ContainerTopLevelResource)rsrc, reader, null);
    }

  }

  public static void showString(String text)
  {
    if (!s_usePreview)
    {
      return;
    }

    initPreviewApp();

    s_previewApp.ShowString(convertString(text));
  } 

  public static Bitmap showBitmap(String path, String file_name)
  {
    if (!s_usePreview)
    {
      return null;
    }

    Bitmap bitmap = getBitmap(path, file_name);

    initPreviewApp();

    s_previewApp.ShowBitmap(bitmap);

    return bitmap;
  } 

  public static Bitmap showBitmap(BitmapResource rsrc)
  {
    if (!s_usePreview || (rsrc == null))
    {
      return null;
    }

    Bitmap bitmap = getBitmap(rsrc);

    if (bitmap == null)
    {
      return null;
    }

    initPreviewApp();

    s_previewApp.ShowBitmap(bitmap);

    return bitmap;
  } 

  public static void showAlert(AlertResource rsrc, ResourceFile reader, AlertEditor alert_editor)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_alertEditor = alert_editor;
    s_resFile = reader;

    initPreviewApp();

    AlertWindow alert_window = s_previewApp.CreateStandardAlert();

    s_anyWindow = alert_window;
    s_anyContainer = alert_window;

    convertAlertResource(rsrc, alert_window);

    s_previewApp.ShowAlert(alert_window);
  } 

  public static void showTextInputAlert(TextInputAlertResource rsrc, ResourceFile reader)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_resFile = reader;

    initPreviewApp();

    TextInputAlertWindow alert_window = s_previewApp.CreateTextInputAlert();

    s_anyWindow = alert_window;
    s_anyContainer = alert_window;

    convertTextInputAlertResource(rsrc, alert_window);

    s_previewApp.ShowTextInputAlert(alert_window);
  } 

  public static void showMenu(MenuResource rsrc, ResourceFile reader)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_resFile = reader;

    initPreviewApp();

    Menu menu = s_previewApp.CreateMenu();

    convertMenuResource(rsrc, menu);

    // Keep the preview menu from hiding itself when idle.
    menu.setAutoHideIfIdle(false);

    s_previewApp.ShowMenu(menu);
  } 

  public static void showDialog(DialogResource rsrc, ResourceFile reader, WindowEditor window_editor)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_windowEditor = window_editor;
    s_resFile = reader;

    initPreviewApp();

    DialogWindow frame = s_previewApp.CreateDialog();

    s_window = frame;
    s_anyWindow = frame;
    s_anyContainer = frame;

    try
    {
      convertDialogResource(rsrc, frame);
    }
    catch (Exception e)
    {
      if (s_controller != null)
      {
        s_controller.displayExceptionError(messageString, e);
      }
      return;
    }

    s_previewApp.ShowDialog(frame);
  } 

  public static void setController(RsrcController controller)
  {
    s_controller = controller;
  } 

  public static void showScreen(ScreenResource rsrc, ResourceFile reader, WindowEditor window_editor)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_windowEditor = window_editor;
    s_resFile      = reader;

    initPreviewApp();

    PreviewScreenWindow screen = s_previewApp.CreateScreen();

    s_window    = screen;
    s_anyWindow = screen;
    s_anyContainer = screen;

    convertScreenResource(rsrc, screen);

    s_previewApp.ShowScreen(screen);
  } 
    
  public static void showSplashScreen(SplashScreenResource rsrc, ResourceFile reader, WindowEditor window_editor)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_windowEditor = window_editor;
    s_resFile      = reader;

    initPreviewApp(); 

    SplashScreen splash = s_previewApp.CreateSplashScreen();

    s_window       = null;
    s_anyWindow    = null;
    s_anyContainer = splash;

    convertSplashScreenResource(rsrc, splash);

    s_previewApp.ShowSplashScreen(splash);
  }

  public static void showContainer(ContainerTopLevelResource rsrc, ResourceFile reader, WindowEditor window_editor)
  {
    if (!s_usePreview)
    {
      return;
    }

    s_windowEditor = window_editor;
    s_resFile = reader;

    initPreviewApp();

    PreviewScreenWindow screen = s_previewApp.CreateScreen();

    s_window    = screen;
    s_anyWindow = screen;
    s_anyContainer = screen;

    convertContainerResource(rsrc, screen);

    s_previewApp.ShowScreen(screen);
  } 

  private static boolean isHTML(String text)
  {
    if (text == null)
    {
      return false;
    }
    return text.regionMatches(true, 0, "<html>", 0, 6);
  }

  private static Spanned convertHTML(String text)
  {
    // change "rsrc:xxxx" into the custom tag value "9999".
    //
    final String rsrcKey = "rsrc:";
    int          start   =  text.indexOf(rsrcKey);

    if (start == -1)
    {
      return HTML.fromHTML(text);
    }

    String idTerminator = "\"";
    int    end          = text.indexOf(idTerminator, start); // assumes the id is terminated by a quote

    String updatedText = text.substring(0, start) + "9999" + text.substring(end);

    return HTML.fromHTML(updatedText);
  }

  static void convertAlertResource(AlertResource resource, AlertWindow alert_window)
  {
    String title = convertString(resource.getTitle());
    String sleep = convertString(resource.getSleepScreenMessage());
    String text = convertString(resource.getText());
    int auto_dismiss = resource.getAutoDismissMS();
    String icon = resource.getIcon();

    convertAlert(alert_window, title, text, sleep );

    if (resource.getFlagIsSet("systemDialog"))
    {
      alert_window.setWindowStyle(DialogWindow.SYSTEM_DIALOG_STYLE);
    }
    else if (resource.getFlagIsSet("systemErrorDialog"))
    {
      alert_window.setWindowStyle(DialogWindow.SYSTEM_ERROR_STYLE);
    }
    else if (resource.getFlagIsSet("appAlertStyle"))
    {
      alert_window.setWindowStyle(DialogWindow.APP_ALERT_STYLE);
    }

    if (resource.getFlagIsSet("verticalLayout"))
    {
      alert_window.setLayoutBottomFrameButtonsVertically(true);
    }

    if (auto_dismiss != 0)
    {
      alert_window.setAutoDismiss(auto_dismiss, 0, 0, null, null );
    }

    Font new_font = getFont(resource.getFont());
    if (new_font != null)
    {
      alert_window.setMessageFont(new_font);
    }

    if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseStopIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1428));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseNoteIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1427));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseCautionIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1433));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseTrashIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1184));
    }
    else if (icon != null)
    {
      Bitmap bmap = getBitmap(icon);

      if (bmap != null)
      {
        alert_window.setBitmap(bmap);
      }
    }

    // calling this after setting the icon, so the preview can
    // turn off the icon.
    //
    if (resource.getFlagIsSet("forceNoIcon"))
    {
      alert_window.setBitmap(null);
    }

    if (resource.getFlagIsSet("forceNoButtons"))
    {
      alert_window.setForceNoButtons(true);
    }

    int numButtons = resource.getNumButtons();

    for (int i = 0 ; i < numButtons ; i++)
    {
      AlertButtonResource button = resource.getButton(i);

      int    position = button.getPositionIndex();
      String button_title = convertString( button.getTitleString() );

      if ( (button_title == null) || (button_title.length() == 0) )
      {
        continue;
      }

      int index;

      switch (position)
      {
        case FrameButtonResource.kBottomPosition1:
          index = DialogWindow.BOTTOM_POSITION1;
          break;
        case FrameButtonResource.kBottomPosition2:
          index = DialogWindow.BOTTOM_POSITION2;
          break;
        case FrameButtonResource.kBottomPosition3:
          index = DialogWindow.BOTTOM_POSITION3;
          break;
        case FrameButtonResource.kTopPosition1:
          index = DialogWindow.TOP_POSITION1;
          break;
        case FrameButtonResource.kTopPosition2:
          index = DialogWindow.TOP_POSITION2;
          break;
        default:
          index = DialogWindow.BOTTOM_POSITION1;
          break;
      }

      Bitmap button_icon = getBitmap(button.getIcon());
      char shortcut = getShortcutChar( button.getShortcut());
      boolean needsMenuGlyph  = getNeedsMenuGlyph( button.getShortcut());
      boolean needsShiftGlyph = getNeedsShiftGlyph( button.getShortcut());
      boolean needsAltGlyph   = getNeedsAltGlyph( button.getShortcut());
      int flags = 0;
      if (needsMenuGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_MENU_SHORTCUT;
      }
      if (needsShiftGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_SHIFT_SHORTCUT;
      }
      if (needsAltGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_ALT_SHORTCUT;
      }
      if (button.getFlagIsSet("dontHideOnButtonEvent"))
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT;
      }
      if (button.getFlagIsSet("transparent"))
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_TRANSPARENT;
      }
      if (button.getFlagIsSet("iconAlignLeft"))
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_ICON_ALIGN_LEFT;
      }
      
      s_previewApp.addFrameButtonToAlert(index, button_title, shortcut, flags, button_icon, button.getFlagIsSet("defaultButton"));
    }

    // A fixed width takes precedence over a percentage width.
    int width = getIntValue(resource.getWidthString());
    if (width == 0)
    {
      width = getIntValue(resource.getWidthPctString()) * Screen.getWidth() / 100;
    }

    if (width != 0)
    {
      alert_window.setWidth(width);
    }
  }

  static void convertTextInputAlertResource(TextInputAlertResource resource, TextInputAlertWindow alert_window)
  {
    String title = convertString(resource.getTitle());
    String sleep = convertString(resource.getSleepScreenMessage());
    String text = convertString(resource.getText());
    int auto_dismiss = resource.getAutoDismissMS();
    String icon = resource.getIcon();

    convertAlert(alert_window, title, text, sleep );

    if (resource.getFlagIsSet("systemDialog"))
    {
      alert_window.setWindowStyle(DialogWindow.SYSTEM_DIALOG_STYLE);
    }
    else if (resource.getFlagIsSet("systemErrorDialog"))
    {
      alert_window.setWindowStyle(DialogWindow.SYSTEM_ERROR_STYLE);
    }
    else if (resource.getFlagIsSet("appAlertStyle"))
    {
      alert_window.setWindowStyle(DialogWindow.APP_ALERT_STYLE);
    }

    if (resource.getFlagIsSet("verticalLayout"))
    {
      alert_window.setLayoutBottomFrameButtonsVertically(true);
    }

    if (auto_dismiss != 0)
    {
      alert_window.setAutoDismiss(auto_dismiss, 0, 0, null, null );
    }

    Font new_font = getFont(resource.getFont());

    if (new_font != null)
    {
      alert_window.setMessageFont(new_font);
    }

    if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseStopIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1428));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseNoteIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1427));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseCautionIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1433));
    }
    else if (resource.getPrivateFlagIsSet(AlertResource.kFlag_UseTrashIcon))
    {
      alert_window.setBitmap(ResourceDatabase.getSysBitmap(-1184));
    }
    else if (icon != null)
    {
      Bitmap bitmap = getBitmap(icon);

      if (bitmap != null)
      {
        alert_window.setBitmap(bitmap);
      }
    }

    // calling this after setting the icon, so the preview can
    // turn off the icon.
    //
    if (resource.getFlagIsSet("forceNoIcon"))
    {
      alert_window.setBitmap(null);
    }

    if (resource.getFlagIsSet("forceNoButtons"))
    {
      alert_window.setForceNoButtons(true);
    }

    int numButtons = resource.getNumButtons();

    for (int i = 0 ; i < numButtons ; i++)
    {
      AlertButtonResource button = resource.getButton(i);

      int    position = button.getPositionIndex();
      String button_title = convertString( button.getTitleString() );

      if ( (button_title == null) || (button_title.length() == 0) )
      {
        continue;
      }

      int index;

      switch (position)
      {
        case FrameButtonResource.kBottomPosition1:
          index = DialogWindow.BOTTOM_POSITION1;
          break;
        case FrameButtonResource.kBottomPosition2:
          index = DialogWindow.BOTTOM_POSITION2;
          break;
        case FrameButtonResource.kBottomPosition3:
          index = DialogWindow.BOTTOM_POSITION3;
          break;
        case FrameButtonResource.kTopPosition1:
          index = DialogWindow.TOP_POSITION1;
          break;
        case FrameButtonResource.kTopPosition2:
          index = DialogWindow.TOP_POSITION2;
          break;
        default:
          index = DialogWindow.BOTTOM_POSITION1;
          break;
      }

      Bitmap button_icon = getBitmap(button.getIcon());
      char   shortcut = getShortcutChar( button.getShortcut());
      boolean needsMenuGlyph  = getNeedsMenuGlyph( button.getShortcut());
      boolean needsShiftGlyph = getNeedsShiftGlyph( button.getShortcut());
      boolean needsAltGlyph   = getNeedsAltGlyph( button.getShortcut());

      int flags = 0;
      if (needsMenuGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_MENU_SHORTCUT;
      }
      if (needsShiftGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_SHIFT_SHORTCUT;
      }
      if (needsAltGlyph)
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_ALT_SHORTCUT;
      }
      if (button.getFlagIsSet("dontHideOnButtonEvent"))
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_DONT_HIDE_ON_BUTTON_EVENT;
      }
      if (button.getFlagIsSet("transparent"))
      {
        flags |= AlertResourceDecoder.ALERT_BUTTON_FLAG_TRANSPARENT;
      }
      
      s_previewApp.addFrameButtonToTextInputAlert(index, button_title, shortcut, flags, button_icon, button.getFlagIsSet("defaultButton"));
    }

    int numFields = resource.getNumFields();
    for (int position = 1; position <= 3; position++)
    {
      for (int i=0; i<numFields; i++)
      {
        AlertTextFieldResource textFieldResource = resource.getTextField(i);
        if (textFieldResource.getPositionIndex() != position)
        {
          continue;
        }
        String field_title = textFieldResource.getTitle();
        String initialText = textFieldResource.getInitialText();
        int maxLength = textFieldResource.getMaxLength();
        boolean password = textFieldResource.getFlagIsSet("passwordField");

        s_previewApp.AddTextFieldToAlert(field_title, maxLength, password);

        // Wait until the new field is available.
        TextField textField;
        while ((textField = s_previewApp.getAlertTextField()) == null)
        {
          try
          {
            Thread.sleep(1);
          }
          catch (InterruptedException ie)
          {
          }
        }

        if (initialText != null)
        {
          textField.insert(initialText);
        }
        if (textFieldResource.getFlagIsSet("disabled"))
        {
          textField.disable();
        }
        if (textFieldResource.getFlagIsSet("dontAcceptKeyRepeats"))
        {
          textField.setAcceptKeyRepeats(false);
        }
        if (textFieldResource.getFlagIsSet("advanceFocusOnReturn"))
        {
          textField.setAdvanceFocusOnReturnKey(true);
        }
        if (textFieldResource.getFlagIsSet("justifyRight"))
        {
          textField.setAlignment(WrappedText.JUSTIFY_RIGHT);
        }
        if (textFieldResource.getFlagIsSet("justifyCenter"))
        {
          textField.setAlignment(WrappedText.JUSTIFY_CENTER);
        }
        if (textFieldResource.getFlagIsSet("readOnly"))
        {
          textField.setEditable(false);
        }
        if (textFieldResource.getFlagIsSet("autoText"))
        {
          textField.setAutoText(true);
        }
        if (textFieldResource.getFlagIsSet("autoCap"))
        {
          textField.setAutoCap(true);
        }
        TextInputFilter filter = null;
        if (textFieldResource.getFlagIsSet("numericOnly"))
        {
          filter = TextInputFilter.newNumericFilter();
        }
        if (textFieldResource.getFlagIsSet("alphaOnly"))
        {
          filter = attachFilter(filter, TextInputFilter.newAlphaFilter());
        }
        if (textFieldResource.getFlagIsSet("ignoreNewlines"))
        {
          filter = attachFilter(filter, TextInputFilter.newNewlineFilter());
        }
        if (textFieldResource.getFlagIsSet("emailAddress"))
        {
          filter = attachFilter(filter, TextInputFilter.newEmailAddressFilter());
        }
        if (textFieldResource.getFlagIsSet("allCaps"))
        {
          filter = attachFilter(filter, TextInputFilter.newAllCapsFilter());
        }
        if (textFieldResource.getFlagIsSet("initialCaps"))
        {
          filter = attachFilter(filter, TextInputFilter.newInitialCapsFilter());
        }
        if (filter != null)
        {
          textField.attachInputFilter(filter);
        }
        if (textFieldResource.getFlagIsSet("initiallySelectAll"))
        {
          textField.selectAll();
        }
      }
    }

    // A fixed width takes precedence over a percentage width.
    int width = getIntValue(resource.getWidthString());
    if (width == 0)
    {
      width = getIntValue(resource.getWidthPctString()) * Screen.getWidth() / 100;
    }

    if (width != 0)
    {
      alert_window.setWidth(width);
    }
  }

  private static void convertAlert(AlertWindow alert_window, String title, String message, String sleep)
  {
    convertDialog( alert_window, title, sleep );

    if (message != null)
    {
      if ( isHTML( message ) )
        alert_window.setMessage( convertHTML( message ) );
      else
        alert_window.setMessage(message);
    }
  }

  private static void convertDialog(DialogWindow dialog_window, String title, String sleep)
  {
    if (title != null)
    {
      if ( isHTML( title ) )
        dialog_window.setTitle( convertHTML( title ) );
      else
        dialog_window.setTitle(title);
    }
    if (sleep != null)
    {
      if ( isHTML( sleep ) )
        dialog_window.setSleepScreenMessage( convertHTML( sleep ) );
      else
        dialog_window.setSleepScreenMessage(sleep);
    }
  }

  static void convertDialogResource(DialogResource resource, DialogWindow frame)
  {
    int num_controls = resource.getNumControls();

    s_constantTable = s_resFile.getConstantTable();

    String title = convertString( resource.getTitle() );
    String sleep = convertString( resource.getSleepScreenMessage() );
    String tag   = null;

    //  create table of symbol string to symbol id values

    s_idTable = new SymbolTable();
    s_isDialog = true;

    int maxChildID = resource.computeControlIDs(s_idTable);

    frame.setMaxControlID(maxChildID + 1); 

    // Give dialog indication of what type it is -- regular dialog, system
    // dialog, system error dialog or app alert.
    //
    int dialogType = DialogWindow.APP_DIALOG_STYLE;
    if (resource.getFlagIsSet("systemDialog"))
    {
      dialogType = DialogWindow.SYSTEM_DIALOG_STYLE;
    }
    else if (resource.getFlagIsSet("systemErrorDialog"))
    {
      dialogType = DialogWindow.SYSTEM_ERROR_STYLE;
    }
    else if (resource.getFlagIsSet("appAlertStyle"))
    {
      dialogType = DialogWindow.APP_ALERT_STYLE;
    }

    frame.setWindowStyle(dialogType);

    // now, read the standard set of dialog data

    if (resource.getFlagIsSet("showCancel"))
    {
      frame.setShowCancel(true);
      if (resource.cancelIsDefault())
      {
        frame.setDefaultFrameButton(DialogWindow.TOP_POSITION1);
      }
    }
    else
    {
      frame.setShowCancel(false);
    }

    if ( resource.getFlagIsSet("verticalLayout") )
    {
      frame.setLayoutBottomFrameButtonsVertically( true );
    }

    // reset focus map for this frame

    if (num_controls != 0)
    {
      s_viewFocusMap = new View[num_controls + 1];
    }

    convertDialog(frame, title, sleep);

    if (resource.hasDoneEvent())
    {
      s_previewApp.addFrameButtonToDialog(DialogWindow.BOTTOM_POSITION1, "Done", '\u0002'
          , 0, null, resource.getFlagIsSet("doneIsDefault"));
    }

    // A fixed size takes precedence over a percentage size.
    int width = getIntValue(resource.getWidthString());
    int height = getIntValue(resource.getHeightString());

    if (width == 0)
    {
      width = getIntValue(resource.getWidthPctString()) * Screen.getWidth() / 100;
    }

    if (height == 0)
    {
      height = getIntValue(resource.getHeightPctString()) * Screen.getHeight() / 100;
    }
    int MAX_WIDTH  = (Screen.getWidth() * 90 / 100);
    int MAX_HEIGHT = (Screen.getHeight() * 90 / 100);

    if (width == 0)
    {
      if (height == 0)
      {
        frame.setSize(MAX_WIDTH, MAX_HEIGHT);
      }
      else
      {
        frame.setSize(MAX_WIDTH, height);
      }
    }
    else
    {
      if (height == 0)
      {
        frame.setSize(width, MAX_HEIGHT);
      }
      else
      {
        frame.setSize(width, height);
      }
    }

    frame.setListener(frame);
    frame.setDefaultListener(frame);

    Font defaultFont = getFont(resource.getFont());
    int  numControls = resource.getNumControls();

    s_defaultFocus = null;

    for (int i = 0; i < numControls; i++)
    {
      ControlResource control = resource.getControl(i);

      decodeControl(frame, frame, control, defaultFont);
    }

    if (width != 0)
    {
      frame.setAutoSizeWidth(false);
    }

    if (height != 0)
    {
      frame.setAutoSizeHeight(false);
    }

    int topBorder = 3;
    String topBorderStr = resource.getTopBorderString();
    if (topBorderStr != null && topBorderStr.length() > 0)
    {
      topBorder = getIntValue(topBorderStr);
    }
    frame.snapToChildren(getIntValue(resource.getLeftBorderString()), topBorder, getIntValue(resource.getRightBorderString()),getIntValue(resource.getBottomBorderString()));

    if (width != 0 || height != 0)
    {
      // restore the explicitly requested size after snapping to the children
      if (width != 0)
      {
        if (height != 0)
        {
          frame.setSize(width, height);
        }
        else
        {
          frame.setWidth(width);
        }
      }
      else
      {
        frame.setHeight(height);
      }
    }

    int left = getIntValue(resource.getLeftString());
    int top  = getIntValue(resource.getTopString());
    if ((top != -1) || (left != -1))
    {
      frame.setPosition(left, top);
    }

    if (resource.getFlagIsSet("center"))
    {
      frame.centerHorizontal();
      frame.centerVertical();
    }

    if (resource.getFlagIsSet("centerHorizontally"))
    {
      frame.centerHorizontal();
    }

    if (resource.getFlagIsSet("centerVertically"))
    {
      frame.centerVertical();
    }
    if (resource.getFlagIsSet("centerUnderTitleBar"))
    {
      frame.centerUnderTitleBar();
    }
    if (resource.getFlagIsSet("drawBottomFrame"))
    {
      frame.setForceDrawBottomFrame(true);
    }

    frame.setOverrideMaxWidth(resource.getFlagIsSet("overrideMaxWidth"));

    int numFrameButtons = frame.getNumTopFrameButtons();

    adjustFocusOrder(frame, num_controls, numFrameButtons);

    if (s_preserveFocus != null)
    {
      selectControl( s_preserveFocus );
      s_preserveFocus = null;
    }
    else if (s_defaultFocus != null)
    {
      frame.setFocusedDescendant( s_defaultFocus );
    }
  } 

  private static void adjustFocusOrder(Container frame, int num_controls, int numFrameButtons)
  {
    if (num_controls < 1)
    {
      return;
    }

    // compute the child index of the earliest focusable control
    
    int cur_index;
    int min_index = numFrameButtons;
    int childCount = frame.childCount();

    for (int i=numFrameButtons; i < childCount; i++)
    {
      View child = frame.getChildAt(i);

      if (child.getAcceptFocus())
      {
        min_index = i;
        break;
      }
    }

    // loop through all the focusable controls, now sorted by their
    // tab order.

    for (int i=1; i <= num_controls; i++)
    {
      View view = s_viewFocusMap[i];

      // ensure the control's assigned a focus order

      if (view != null)
      {
        cur_index = frame.getChildIndex(view);

        // move the control's index to the min in the frame if it's currently
        // less than the min value.  keeps all controls in their relative
        // relationship and moves them all when the first one needs to.

        if ((cur_index >= numFrameButtons) && (cur_index < min_index))
        {
          min_index = cur_index;
        }
      }
    }

    // now move the focusable controls *above* the min cur_index.  Maintain
    // the tab order.

    for (int i=1; i <= num_controls; i++)
    {
      View view = s_viewFocusMap[i];

      if (view != null)
      {
        // place the controls consecutively starting at min_index, in
        // their tab order.

        frame.moveChildToIndex(view, min_index + (i-1));
      }
    }
  }

  static void convertScreenResource(ScreenResource resource, ScreenWindow screen)
  {
    int num_controls = resource.getNumControls();

    String title     = convertString( resource.getTitle() );
    String sub_title = convertString( resource.getSubTitle() );

    s_idTable = new SymbolTable();

    String icon = resource.getIcon();

    Font defaultFont   = getFont(resource.getFont());
    Font titleFont     = getFont(resource.getTitleFont());
    Font subTitleFont  = getFont(resource.getSubTitleFont());

    s_isDialog = false;

    screen.setMaxChildID(resource.computeControlIDs(s_idTable) + 1);

    String backColor = resource.getBackColor();
    if (backColor != null)
    {
      screen.setBackgroundColor( getColorValue( backColor, screen ) );
    }

    if (resource.getFlagIsSet("fullScreen"))
    {
      screen.setFullScreen(true);
    }

    String actionMenuID = resource.getActionMenu();
    if (actionMenuID != null)
    {
      MenuResource menuResource = (MenuResource)s_resFile.getResource( actionMenuID );
      Menu actionMenu = screen.getActionMenu();

      if (menuResource == null)
      {
        JOptionPane.showMessageDialog(null, "The action menu resource could not be found for this screen");
      }
      else
      {
        convertMenuResource(menuResource, actionMenu, true);
      }
    }

    if (title != null)
    {
      if (titleFont == null)
      {
        if ( isHTML( title ) )
          screen.setTitle( convertHTML( title ) );
        else
          screen.setTitle( title );
      }
      else
      {
        if ( isHTML( title ) )
          screen.setTitle( convertHTML( title ), titleFont );
        else
          screen.setTitle( title, titleFont );
      }
    }

    if (icon != null)
    {
      Bitmap bitmap = getBitmap(icon);

      if (bitmap != null)
      {
        screen.setIcon(bitmap);
      }
    }

    // reset focus map for this screen

    if (num_controls != 0)
    {
      s_viewFocusMap = new View[num_controls + 1];
    }

    if (sub_title != null)
    {
      if (subTitleFont == null)
        screen.setSubTitle( sub_title );
      else
        screen.setSubTitle( sub_title, subTitleFont );
    }

    screen.setDefaultListener(screen);

    int numControls = resource.getNumControls();

    s_defaultFocus = null;

    for (int i = 0; i < numControls; i++)
    {
      decodeControl(screen, screen, resource.getControl(i), defaultFont);
    }

    adjustFocusOrder(screen, num_controls, 0);

    if (s_preserveFocus != null)
    {
      selectControl( s_preserveFocus );
      s_preserveFocus = null;
    }
    else if (s_defaultFocus != null)
    {
      screen.setFocusedDescendant( s_defaultFocus );
    }
  }

  static void convertSplashScreenResource(SplashScreenResource resource, SplashScreen splash)
  {
    s_idTable = new SymbolTable();

    String fontName = resource.getFont();
    Font   defaultFont;

    if (fontName != null && fontName.length() != 0)
    {
      defaultFont = getFont(fontName);
    }
    else
    {
      defaultFont = getFont("FicusGothic");
    }

    s_isDialog = false;

    splash.setMaxChildID(resource.computeControlIDs(s_idTable) + 1);

    int numControls = resource.getNumControls();

    for (int i = 0; i < numControls; i++)
    {
      ControlResource control = resource.getControl(i);

      decodeControl(splash.getWindow(), splash, control, defaultFont);
    }
  }

  static void convertContainerResource(ContainerTopLevelResource resource, ScreenWindow screen)
  {
    int num_controls = resource.getNumControls();

    s_idTable = new SymbolTable();
    s_isDialog = false;

    screen.setMaxChildID(resource.computeControlIDs(s_idTable) + 1);
    screen.setFullScreen(true);

    if (num_controls != 0)
    {
      s_viewFocusMap = new View[num_controls + 1];
    }

    screen.setDefaultListener(screen);

    int numControls = resource.getNumControls();

    s_defaultFocus = null;

    for (int i = 0; i < numControls; i++)
    {
      decodeControl(screen, screen, resource.getControl(i), null);
    }

    adjustFocusOrder(screen, num_controls, 0);

    if (s_preserveFocus != null)
    {
      selectControl( s_preserveFocus );
      s_preserveFocus = null;
    }
    else if (s_defaultFocus != null)
    {
      screen.setFocusedDescendant( s_defaultFocus );
    }
  }

  private static Control getControlForType(int control_type)
  {
    Control new_control = null;

    switch (control_type)
    {
      case ControlResource.kControlType_Button:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_BUTTON);
        break;
      case ControlResource.kControlType_StaticText:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_STATIC_TEXT);
        break;
      case ControlResource.kControlType_EditText:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_EDIT_TEXT);
        break;
      case ControlResource.kControlType_CheckBox:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_CHECK_BOX);
        break;
      case ControlResource.kControlType_RadioButton:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_RADIO_BUTTON);
        break;
      case ControlResource.kControlType_PopupMenu:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_POPUP_MENU);
        break;
      case ControlResource.kControlType_IconLabel:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_ICON_LABEL);
        break;
      case ControlResource.kControlType_DatePicker:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_DATE_PICKER);
        break;
      case ControlResource.kControlType_DateEditor:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_DATE_EDITOR);
        break;
      case ControlResource.kControlType_GroupBox:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_GROUP_BOX);
        break;
      case ControlResource.kControlType_IconPicker:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_ICON_PICKER);
        break;
      case ControlResource.kControlType_ListView:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_LIST_VIEW);
        break;
      case ControlResource.kControlType_NumberEditor:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_NUMBER_EDITOR);
        break;
      case ControlResource.kControlType_ProgressBar:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_PROGRESS_BAR);
        break;
      case ControlResource.kControlType_ScrollBar:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SCROLL_BAR);
        break;
      case ControlResource.kControlType_Slider:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SLIDER);
        break;
      case ControlResource.kControlType_Control:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_CONTROL);
        break;
      case ControlResource.kControlType_RadioButtonGroup:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_RADIO_GROUP);
        break;
      case ControlResource.kControlType_StaticTextBox:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_STATIC_TEXT_BOX);
        break;
      case ControlResource.kControlType_RingTonePicker:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_RING_TONE_PICKER);
        break;
      case ControlResource.kControlType_CheckBoxGroup:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_CHECK_BOX_GROUP);
        break;
      case ControlResource.kControlType_TextField:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_TEXT_FIELD);
        break;
      case ControlResource.kControlType_TypeAheadTextField:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_TYPE_AHEAD_TEXT_FIELD);
        break;
      case ControlResource.kControlType_PasswordField:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_PASSWORD_FIELD);
        break;
      case ControlResource.kControlType_MultiModeButton:
        new_control = (Control) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_MULTI_MODE_BUTTON);
        break;
      default:
        break;
    }

    return new_control;
  }

  static View decodeControl(Window frame, Container parent_view, ControlResource resource, Font parent_font)
  {
    Container container = null;
    Control   control   = null;
    View      v;

    int      type_id  = resource.getControlType();
    String   title    = convertString(resource.getTitleString());
    int      value    = resource.getInitialValue();
    Font     font     = getFont(resource.getFont());

    if (font != null)
    {
      parent_font = font;
    }

    //  create control

    s_constantTable = s_resFile.getConstantTable();

    switch (type_id)
    {
      case ControlResource.kControlType_Container:
        container = (Container) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_CONTAINER);
        v = container;
        break;
      case ControlResource.kControlType_Image:
        v = new danger.ui.ImageView();
        break;
      case ControlResource.kControlType_ScrollView:
        container = (Container) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SCROLL_VIEW);
        v = container;
        break;
      case ControlResource.kControlType_View:
        v = s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_VIEW);
        break;
      case ControlResource.kControlType_RadioStatusView:
        v = (RadioStatusView) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_RADIO_STATUS_VIEW);
        break;
      case ControlResource.kControlType_BatteryStatusView:
        v = (BatteryStatusView) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_BATTERY_STATUS_VIEW);
        break;
      case ControlResource.kControlType_RoundRectContainer:
        container = (Container) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_ROUND_RECT_CONTAINER);
        v = container;
        break;
      case ControlResource.kControlType_Shape_Line:
        v = (Line) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SHAPE_LINE);
        break;
      case ControlResource.kControlType_Shape_Oval:
        v = (Oval) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SHAPE_OVAL);
        break;
      case ControlResource.kControlType_Shape_Rect:
        v = (Rectangle) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SHAPE_RECT);
        break;
      case ControlResource.kControlType_Shape_Round_Rect:
        v = (RoundedRect) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_SHAPE_ROUND_RECT);
        break;
      case ControlResource.kControlType_ActiveListView:
        v = (ActiveListView) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_ACTIVE_LIST_VIEW);
        break;
      case ControlResource.kControlType_LinkView:
        container = (LinkView) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_LINK_VIEW);
        v = container;
        break;
      case ControlResource.kControlType_LabeledGrid:
        container = (Container) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_LABELED_GRID);
        v = container;
        break;
      case ControlResource.kControlType_GradientView:
        v = (GradientView) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_GRADIENT_VIEW);
        break;
      case ControlResource.kControlType_TabbedContainer:
        container = (Container) s_previewApp.CreateControl(PreviewApp.CONTROL_TYPE_TABBED_CONTAINER);
        v = container;
        break;
      default:
        control = getControlForType(type_id);
        container = control;
        v = container;
        break;
    }

    //  compute view id value

    int internalID;

    if (resource.getHasID())
    {
      String controlID = resource.getID();

      internalID = s_idTable.lookupInt(controlID);
    }
    else
    {
      internalID = resource.getInternalID();
    }

    //  configure view in parent container (frame buttons are added by decodeFrameButton)

    if ((v != null) && (type_id != ControlResource.kControlType_FrameButton) )
    {
      int zorderIndex = resource.getFocusOrder();

      parent_view.addChild(v, internalID);

      addControlToIDMap(resource, internalID);

      if (zorderIndex != 0)
      {
        s_viewFocusMap[zorderIndex] = v;
      }
    }
    

    //  configure focus traversal policy

    if (v != null)
    {
      String upget = resource.getFocusUp();
      if (upget != null)
      {
        v.setFocusTraversalPolicy(2, s_idTable.lookupInt( upget ) );
      }

      String downget = resource.getFocusDown();
      if (downget != null)
      {
        v.setFocusTraversalPolicy(3, s_idTable.lookupInt( downget ) );
      }

      String leftget = resource.getFocusLeft();
      if (leftget != null)
      {
        v.setFocusTraversalPolicy(1, s_idTable.lookupInt( leftget ) );
      }

      String rightget = resource.getFocusRight();
      if (rightget != null)
      {
        v.setFocusTraversalPolicy(0, s_idTable.lookupInt( rightget ) );
      }
    }

    if ((control != null) && (type_id != ControlResource.kControlType_RingTonePicker))
    {
      if ( isHTML( title ) )
        control.setTitle( convertHTML( title ) );
      else
        control.setTitle( title );
    }

    if (control != null)
    {
      String toolTipStr = convertString(resource.getToolTip());

      if (toolTipStr != null)
      {
        control.setToolTip(toolTipStr);
      }

      if (resource.getFlagIsSet("hasBorder"))
      {
        control.setHasBorder(true);
      }
      else if (resource.getFlagIsSet("doesNotHaveBorder"))
      {
        control.setHasBorder(false);
      }
    }
    else if ((type_id == ControlResource.kControlType_ActiveListView) && resource.getFlagIsSet("doesNotHaveBorder"))
    {
      // special case for the listviews that aren't based on controls
      //
      ActiveListView ac = (ActiveListView) v;
      ac.setHasBorder(false);
    }


    if ((control != null) && (parent_font != null))
    {
      switch (type_id)
      {
        case ControlResource.kControlType_StaticText:
          StaticText static_text = (StaticText) control;
          static_text.setFont(parent_font);
          break;

        case ControlResource.kControlType_EditText:
        case ControlResource.kControlType_TextField:
        case ControlResource.kControlType_TypeAheadTextField:
        case ControlResource.kControlType_PasswordField:
          EditText edit_text = (EditText) control;
          edit_text.setFont(parent_font);
          break;

        case ControlResource.kControlType_ListView:
          ListView list_view = (ListView) control;
          list_view.setFont(parent_font);
          break;

        case ControlResource.kControlType_StaticTextBox:
          StaticTextBox static_box = (StaticTextBox) control;
          static_box.setFont(parent_font);
          break;

        default:
          break;
      }
    }

    //  size and position

    boolean verticalSet   = false;
    boolean horizontalSet = false;
    boolean widthChanged  = false;
    boolean heightChanged = false;

    resource.computeSizeAndPositionOptions(s_idTable, s_constantTable);
    int widthOption  = resource.getWidthOption();
    int heightOption = resource.getHeightOption();
    int widthOp1     = resource.getWidthValue();
    int heightOp1    = resource.getHeightValue();
    int vPosOpt      = resource.getVerticalPositionOption();
    int vPosOff      = resource.getVerticalPositionOffset();
    int vPosVal      = resource.getVerticalPosition();
    int hPosOpt      = resource.getHorizontalPositionOption();
    int hPosOff      = resource.getHorizontalPositionOffset();
    int hPosVal      = resource.getHorizontalPosition();

    boolean this_dynamic      = resource.getFlagIsSet("positionDynamically");
    boolean this_size_dynamic = resource.getFlagIsSet("resizeDynamically");

    if ( v != null )
    {
      // positions that depend on the control's size are set after sizing
      switch (vPosOpt)
      {
        case ControlResource.kPosition_ExplicitBottom:
        case ControlResource.kPosition_AboveControl:
        case ControlResource.kPosition_AlignBottomWithControl:
        case ControlResource.kPosition_AlignVerticallyWithControl:
        case ControlResource.kPosition_AlignWithParentBottom:
        case ControlResource.kPosition_CenterVertically:
          break;

        default:
          setViewVerticalPosition(frame, parent_view, v, vPosOpt, vPosOff, vPosVal, s_isDialog, this_dynamic);
          verticalSet = true;
          break;
      }

      switch (hPosOpt)
      {
        case ControlResource.kPosition_ExplicitRight:
        case ControlResource.kPosition_ToLeftOfControl:
        case ControlResource.kPosition_AlignRightWithControl:
        case ControlResource.kPosition_AlignHorizontallyWithControl:
        case ControlResource.kPosition_AlignWithParentRight:
        case ControlResource.kPosition_CenterHorizontally:
          break;

        default:
          setViewHorizontalPosition(frame, parent_view, v, hPosOpt, hPosOff, hPosVal, s_isDialog, this_dynamic);
          horizontalSet = true;
          break;
      }

      if ((widthOption != ControlResource.kWidth_Auto) && (heightOption == ControlResource.kHeight_Auto))
      {
        // Let these auto size height
        switch (type_id)
        {
          case ControlResource.kControlType_Button:
            Button button = (Button)v;
            button.resizeHeightToFit();
            break;
          case ControlResource.kControlType_StaticText:
            StaticText staticText = (StaticText)v;
            staticText.calcSizeToFit();
            break;
          case ControlResource.kControlType_CheckBox:
            CheckBox checkBox = (CheckBox)v;
            checkBox.calcSize();
            break;
          default:
            break;
        } 
      }

      switch (widthOption)
      {
        case ControlResource.kWidth_Auto:
          break;

        case ControlResource.kWidth_FillLeft:
        case ControlResource.kWidth_FillRight:
          if (!horizontalSet)
          {
            break;
          }
        default:
          setViewWidth(frame, parent_view, v, type_id, widthOption, widthOp1, s_isDialog, this_size_dynamic);
          widthChanged = true;
          break;
      }

      switch (heightOption)
      {
        case ControlResource.kHeight_Auto:
          break;

        case ControlResource.kHeight_FillTop:
        case ControlResource.kHeight_FillBottom:
          if (!verticalSet)
          {
            break;
          }
          setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
          heightChanged = true;
          break;

        default:
          setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
          heightChanged = true;
          break;
      }
    }

    if ((control != null) && (parent_font != null))
    {
      if (parent_font == Font.findOutlineSystemFont() || parent_font == Font.findBoldOutlineSystemFont())
      {
        control.setStyleColor(Style.TEXT_OUTLINE_COLOR, 0x000000);
        control.setStyleColor(Style.TEXT_COLOR, 0xFFFFFF);
      }
      if ((parent_font.getStyle() & 0x400) != 0)
      {
        control.setStyleColor(127, 0x000000);
      }
    }

    if ( container != null )
    {
      container.setReflowAdjustHeight( false );
    }

    //  configure control contents

    switch (type_id)
    {
      case ControlResource.kControlType_Container:
        decodeContainer( container, (ContainerResource)resource, frame, parent_font );
        break;
      case ControlResource.kControlType_Button:
        decodeButtonControl( (Button) control, (ButtonResource)resource );
        break;
      case ControlResource.kControlType_StaticText:
        decodeStaticTextControl( (StaticText) control, (StaticTextResource)resource );
        break;
      case ControlResource.kControlType_EditText:
      case ControlResource.kControlType_TextField:
      case ControlResource.kControlType_TypeAheadTextField:
      case ControlResource.kControlType_PasswordField:
        decodeEditTextControl( (EditText) control, (EditTextResource)resource, type_id, frame );
        break;
      case ControlResource.kControlType_CheckBox:
      case ControlResource.kControlType_RadioButton:
        decodeCheckBox( (CheckBox) control, (CheckBoxResource)resource );
        break;
      case ControlResource.kControlType_PopupMenu:
        decodePopupMenu( (PopupMenu)control, (PopupMenuResource) resource, frame);
        break;
      case ControlResource.kControlType_IconLabel:
        decodeIconLabel( (IconLabel)control, (IconLabelResource) resource);
        break;
      case ControlResource.kControlType_DatePicker:
        decodeDatePicker( (DatePicker)control, (DatePickerResource) resource);
        break;
      case ControlResource.kControlType_DateEditor:
        decodeDateEditor( (DateTimeEditor)control, (DateEditorResource) resource);
        widthChanged = false;
        break;
      case ControlResource.kControlType_GroupBox:
        decodeGroupBox( (GroupBox)control, (GroupBoxResource) resource, frame, parent_font);
        break;
      case ControlResource.kControlType_IconPicker:
        decodeIconPicker( (IconPicker)control, (IconPickerResource) resource);
        break;
      case ControlResource.kControlType_ListView:
        decodeListView( (ListView)control, (ListViewResource) resource);
        break;
      case ControlResource.kControlType_NumberEditor:
        decodeNumberEditor( (NumberEditor)control, (NumberEditorResource) resource);
        break;
      case ControlResource.kControlType_ProgressBar:
      case ControlResource.kControlType_Control:
      case ControlResource.kControlType_View:
      case ControlResource.kControlType_RadioStatusView:
      case ControlResource.kControlType_BatteryStatusView:
        // has no attributes
        break;
      case ControlResource.kControlType_ScrollBar:
        decodeScrollBarControl( (Scrollbar) control, (ScrollBarResource)resource );
        break;
      case ControlResource.kControlType_Slider:
        decodeSlider( (Slider) control, (SliderResource)resource );
        break;
      case ControlResource.kControlType_Image:
        decodeImageView( (danger.ui.ImageView) v, (ImageResource)resource );
        break;
      case ControlResource.kControlType_RadioButtonGroup:
        decodeRadioButtonGroup( (RadioGroup) control, (CheckBoxGroupResource)resource, title, value);
        break;
      case ControlResource.kControlType_StaticTextBox:
        decodeStaticTextBox( (StaticTextBox) control, (StaticTextBoxResource)resource );
        break;
      case ControlResource.kControlType_RingTonePicker:
        decodeRingTonePicker( (RingTonePicker)control, (RingTonePickerResource) resource, title);
        break;
      case ControlResource.kControlType_FrameButton:
        decodeFrameButton((ButtonResource)resource, (DialogWindow)frame, title, resource.getFlagIsSet("initialFocus"), resource.getFlagIsSet("disabled"), 0, internalID );
        return null;
      case ControlResource.kControlType_CheckBoxGroup:
        decodeCheckBoxGroup( (CheckBoxGroup) control, (CheckBoxGroupResource)resource, title);
        break;
      case ControlResource.kControlType_ScrollView:
        decodeScrollView( (ScrollView)container, (ScrollViewResource)resource, frame, parent_font );
        break;
      case ControlResource.kControlType_RoundRectContainer:
        decodeRoundRectContainer( (RoundRectContainer) container, (RoundRectContainerResource)resource, frame, parent_font );
        break;
      case ControlResource.kControlType_Shape_Line:
      case ControlResource.kControlType_Shape_Oval:
      case ControlResource.kControlType_Shape_Rect:
      case ControlResource.kControlType_Shape_Round_Rect:
        decodeShape( (Geometry) v, (ShapeResource)resource );
        break;
      case ControlResource.kControlType_ActiveListView:
        decodeActiveListView( (ActiveListView)v, (ActiveListViewResource) resource);
        break;
      case ControlResource.kControlType_LinkView:
      {
        LinkView linkView = (LinkView)v;
        if (linkView.getWidth() == 0)
          linkView.setWidth(240);
        linkView.addLink(LinkView.GLOBE_ICON,"http://www.sample.com/",new danger.app.Event(32767));
        if (resource.getFlagIsSet("doesNotHaveBorder"))
        {
          linkView.setHasBorder(false);
        }
        break;
      }
      case ControlResource.kControlType_LabeledGrid:
        decodeLabeledGrid( (LabeledGrid) container, (LabeledGridResource)resource, frame, parent_font );
        break;
      case ControlResource.kControlType_MultiModeButton:
        decodeMultiModeButton( (MultiModeButton)control, (MultiModeButtonResource) resource, widthChanged, heightChanged);
        break;
      case ControlResource.kControlType_GradientView:
        decodeGradientView( (GradientView) v, (GradientViewResource) resource );
        break;
      case ControlResource.kControlType_TabbedContainer:
        decodeTabbedContainer( (TabbedContainer) container, (TabbedContainerResource)resource, frame, parent_font );
        break;
      default:
        System.out.println("Unknown control type: " + Integer.toString(type_id));
        return null;
    }

    if ( container != null )
    {
      container.setReflowAdjustHeight( (heightOption == 0) || (type_id != ControlResource.kControlType_ScrollView) );
    }

    if ( (v != null) && (type_id == ControlResource.kControlType_RingTonePicker || type_id == ControlResource.kControlType_FrameButton || type_id == ControlResource.kControlType_IconPicker) )
    {
      // set again, since the picker may have changed its height
      switch (heightOption)
      {
        case 0:
          break;

        case 4:
        case 5:
          if (!verticalSet)
          {
            break;
          }
          setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
          break;

        default:
          setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
          break;
      }
    }

    if (v != null)
    {
      if (resource.getFlagIsSet("acceptsFocus"))
      {
        v.setAcceptFocus(true);
      }
      else if (resource.getFlagIsSet("doesNotAcceptFocus"))
      {
        v.setAcceptFocus(false);
      }
    }

    if (widthOption == 0)
    {
      setViewWidth(frame, parent_view, v, type_id, widthOption, widthOp1, s_isDialog, this_size_dynamic);
      widthChanged = true;
    }

    if (heightOption == 0)
    {
      setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
      heightChanged = true;
    }

    if (!verticalSet)
    {
      setViewVerticalPosition(frame, parent_view, v, vPosOpt, vPosOff, vPosVal, s_isDialog, this_dynamic);
    }

    if (!horizontalSet)
    {
      setViewHorizontalPosition(frame, parent_view, v, hPosOpt, hPosOff, hPosVal, s_isDialog, this_dynamic);
    }

    if(!widthChanged)
    {
      setViewWidth(frame, parent_view, v, type_id, widthOption, widthOp1, s_isDialog, this_size_dynamic);
    }

    if(!heightChanged)
    {
      setViewHeight(frame, parent_view, v, type_id, heightOption, heightOp1, s_isDialog, this_size_dynamic);
    }

    if(type_id == ControlResource.kControlType_Shape_Line)
    {
      Line lineView = (Line)v;
      lineView.computeLineBasedOnSize();
    }

    if (control != null)
    {
      control.setValue(value);
    }

    if (resource.getFlagIsSet("disabled"))
    {
      v.disable();
    }

    if (!resource.getFlagIsSet("invisible"))
    {
      v.show();
    }

    if (resource.getFlagIsSet("initialFocus"))
    {
      s_defaultFocus = v;
      if (s_isDialog)
      {
        ((DialogWindow)frame).setNoDefaultFrameButton();
      }
    }

    if (resource.getFlagIsSet("transparent"))
    {
      v.setTransparent( true );
    }
    else if (resource.getFlagIsSet("notTransparent"))
    {
      v.setTransparent( false );
    }

    String backColor = resource.getBackColor();
    if (isValidColor(backColor))
    {
      v.setBackgroundColor( getColorValue( backColor, v ) );
    }

    v.onDecoded();

    return	v;
  } 

  private static void decodeFrameButton(ButtonResource resource, DialogWindow frame, String title, boolean defaultControl, boolean disable, int type_id, int internalID)
  {
    char   acceleratorChar  = getShortcutChar(resource.getShortcut());
    String iconStr          = resource.getIconID();
    int position = resource.getPositionIndex();
    int    positionID;

    switch ((char)position)
    {
      case '\u0001':
        positionID = 3;
        break;

      case '\u0002':
        positionID = 4;
        break;

      case '\u0003':
        positionID = 0;
        break;

      case '\u0004':
        positionID = 1;
        break;

      case '\u0005':
        positionID = 2;
        break;

      default:
        positionID = 0;
        break;
    }

    if ( resource.getFlagIsSet( "title = discardButton" ) )
      title = Strings.get( SystemStrings.ID_DISCARD );
    else if ( resource.getFlagIsSet( "title = okButton" ) )
      title = Strings.get( SystemStrings.ID_OK );
    else if ( resource.getFlagIsSet( "title = cancelButton" ) )
      title = Strings.get( SystemStrings.ID_CANCEL );
    else if ( resource.getFlagIsSet( "title = doneButton" ) )
      title = Strings.get( SystemStrings.ID_DONE );

    boolean needsMenuGlyph  = getNeedsMenuGlyph( resource.getShortcut());
    boolean needsShiftGlyph = getNeedsShiftGlyph( resource.getShortcut());
    boolean needsAltGlyph   = getNeedsAltGlyph( resource.getShortcut());

    int flags = 0;
    if (needsMenuGlyph)
    {
      flags |= 0x20;
    }
    if (needsShiftGlyph)
    {
      flags |= 0x40;
    }
    if (needsAltGlyph)
    {
      flags |= 0x80;
    }
    if (resource.getFlagIsSet("dontHideOnButtonEvent"))
    {
      flags |= 0x100; 
    }
    if (resource.getFlagIsSet("transparent"))
    {
      flags |= 0x1000;
    }
      
    Button button = frame.addFrameButton(positionID, title, flags, 0, 0, null, acceleratorChar, internalID );
    if ( defaultControl )
      frame.setDefaultFrameButton(button);

    if ( disable )
      button.disable();

    if ( iconStr != null )
    {
      Bitmap  icon = getBitmap(iconStr);

      if ( icon != null )
        button.setBitmap(icon, false);
    }
    
    addControlToIDMap(resource, internalID);
  }

  private static void decodeButtonControl(Button button, ButtonResource button_resource)
  {
    char		acceleratorChar		= getShortcutChar( button_resource.getShortcut() );
    boolean needsMenuGlyph      = getNeedsMenuGlyph( button_resource.getShortcut());

    if ( button_resource.getFlagIsSet( "title = discardButton" ) )
      button.setTitle( Strings.get( SystemStrings.ID_DISCARD ) );
    else if ( button_resource.getFlagIsSet( "title = okButton" ) )
      button.setTitle( Strings.get( SystemStrings.ID_OK ) );
    else if ( button_resource.getFlagIsSet( "title = cancelButton" ) )
      button.setTitle( Strings.get( SystemStrings.ID_CANCEL ) );
    else if ( button_resource.getFlagIsSet( "title = doneButton" ) )
      button.setTitle( Strings.get( SystemStrings.ID_DONE ) );

    if ( acceleratorChar != '\0' ) //  key != 0 means it's set
    {
      button.setShortcut(acceleratorChar, needsMenuGlyph ? 1 : 0, false);
    }
    
    String label = button_resource.getShortcutLabel();
    
    if (label != null)
    {
      if (acceleratorChar == '\0')
      {
        button.setShortcut('\u0001', 0, false);
      }
      button.setShortcutLabel(convertString(label), false );
    }

    String  iconStr  = button_resource.getIconID();

    if ( iconStr != null )
    {
    Bitmap  icon     = getBitmap(iconStr);

    if ( icon != null )
    {
      String	iconHiStr			= button_resource.getFocusedIconID();
      String	iconDisStr			= button_resource.getDisabledIconID();
      Bitmap		highlightedIcon		= getBitmap(iconHiStr);
      Bitmap		disabledIcon		= getBitmap(iconDisStr);
      int         alignment    =   0;

      if ( button_resource.getFlagIsSet("iconAlignRight") )
        alignment =   1;
      else if ( button_resource.getFlagIsSet("iconAlignTop") )
        alignment =   3;
      else if ( button_resource.getFlagIsSet("iconAlignBottom") )
        alignment =   2;

      button.setBitmap(icon, highlightedIcon, disabledIcon, false);
      button.setBitmapAlignment(alignment, false);
    }
    }
    
    button.setBitmapTitlePadding(button_resource.getBitmapTitlePaddingInt(), false);
    button.setHorizontalPadding(button_resource.getHorizontalPaddingInt(), button_resource.getHorizontalPaddingInt(), false);
    
    String  iconTitleStr  = button_resource.getIconTitleID();

    if ( iconTitleStr != null )
    {
    Bitmap  icon     = getBitmap(iconTitleStr);

    if ( icon != null )
    {
      String	iconHiStr			= button_resource.getFocusedIconTitleID();
      String	iconDisStr			= button_resource.getDisabledIconTitleID();
      Bitmap		highlightedIcon		= getBitmap(iconHiStr);
      Bitmap		disabledIcon		= getBitmap(iconDisStr);

      button.setIconTitle(icon, highlightedIcon, disabledIcon, false);
    }
  }
    
  }

  private static void decodeMultiModeButton(MultiModeButton button, MultiModeButtonResource mm_button_resource, boolean width, boolean height)
  {
    int button_width = button.getWidth();
    int button_height = button.getHeight();

    decodeButtonControl(button, mm_button_resource);

    int numModes = mm_button_resource.getNumModes();

    for(int i=0; i < numModes; i++)
    {
      decodeButtonMode(button, mm_button_resource, i);
    }
    
    // restore any explicitly set size
    if(width || height)
    {
      if(!width)
      {
        button_width = button.getWidth();
      }
      if(!height)
      {
        button_height = button.getHeight();
      }
      
      button.forceSetSize(button_width, button_height);
    }
  }

  private static void decodeButtonMode(MultiModeButton button, MultiModeButtonResource rsrc, int index)
  {
    ButtonMode mode = rsrc.getMode(index);
    int mode_index = index;

    Bitmap mode_bitmap = getBitmap(mode.getIconID());    
    Bitmap focused_bitmap = getBitmap(mode.getFocusedIconID());
    Bitmap disabled_bitmap = getBitmap(mode.getDisabledIconID());
    Bitmap icon_title_bitmap = getBitmap(mode.getIconTitleID());
    
    if(icon_title_bitmap != null)
    {
      Bitmap icon_title_focused = getBitmap(mode.getFocusedIconTitleID());
      Bitmap icon_title_disabled = getBitmap(mode.getDisabledIconTitleID());
      button.addMode(mode_index, icon_title_bitmap, icon_title_focused, icon_title_disabled, mode_bitmap, focused_bitmap, disabled_bitmap);
    }
    else
    {
      String mode_title = convertString(mode.getTitleString());
      button.addMode(mode_index, mode_title, mode_bitmap, focused_bitmap, disabled_bitmap);
    }    
  }

  private static void decodeStaticTextControl(StaticText staticText, StaticTextResource st_resource)
  {
    String  text = convertString( st_resource.getTextString() );

    if (text != null)
    {
      if ( isHTML( text ) )
      {
        staticText.setText( convertHTML( text ) );
      }
      else
      {
        staticText.setText( text );
      }
    }

    if ( st_resource.getFlagIsSet( "justifyLeft" ) )
    {
      staticText.setAlignment(StaticText.HALIGN_LEFT);
    }
    else if ( st_resource.getFlagIsSet( "justifyRight" ) )
    {
      staticText.setAlignment(StaticText.HALIGN_RIGHT);
    }
    else if ( st_resource.getFlagIsSet( "justifyCenter" ) )
    {
      staticText.setAlignment(StaticText.HALIGN_CENTER);
    }

    String textColorStr = st_resource.getTextColor();
    if (isValidColor(textColorStr))
    {
      staticText.setStyleColor( Style.TEXT_COLOR, getColorValue( textColorStr, staticText ) );
    }

    String textOutlineColorStr = st_resource.getTextOutlineColor();
    if (isValidColor(textOutlineColorStr))
    {
      staticText.setStyleColor( Style.TEXT_OUTLINE_COLOR, getColorValue( textOutlineColorStr, staticText ) );
    }

    String textShadowColorStr = st_resource.getTextShadowColor();
    if (isValidColor(textShadowColorStr))
    {
      staticText.setStyleColor( 127, getColorValue( textShadowColorStr, staticText ) );
    }
    String maxFontSizeStr = st_resource.getMaxFontSize();
    if (maxFontSizeStr != null)
    {
      staticText.setMaxFontSize( stringToInt( maxFontSizeStr ) );
    }
  }

  private static void decodeStaticTextBox(StaticTextBox staticTextBox, StaticTextBoxResource st_resource)
  {
    String text = convertString(st_resource.getTextString());

    if (text != null)
    {
      if (isHTML(text))
      {
        staticTextBox.setText(convertHTML(text));
      }
      else
      {
        staticTextBox.setText(text);
      }
    }

    if ( st_resource.getFlagIsSet( "justifyLeft" ) )
    {
      staticTextBox.setAlignment(WrappedText.JUSTIFY_LEFT);
    }
    else if ( st_resource.getFlagIsSet( "justifyRight" ) )
    {
      staticTextBox.setAlignment(WrappedText.JUSTIFY_RIGHT);
    }
    else if ( st_resource.getFlagIsSet( "justifyCenter" ) )
    {
      staticTextBox.setAlignment(WrappedText.JUSTIFY_CENTER);
    }

    String textColorStr = st_resource.getTextColor();
    if (isValidColor(textColorStr))
    {
      staticTextBox.setStyleColor( Style.TEXT_COLOR, getColorValue( textColorStr, staticTextBox ) );
    }

    String textOutlineColorStr = st_resource.getTextOutlineColor();
    if (isValidColor(textOutlineColorStr))
    {
      staticTextBox.setStyleColor( Style.TEXT_OUTLINE_COLOR, getColorValue( textOutlineColorStr, staticTextBox ) );
    }

    String textShadowColorStr = st_resource.getTextShadowColor();
    if (isValidColor(textShadowColorStr))
    {
      staticTextBox.setStyleColor( 127, getColorValue( textShadowColorStr, staticTextBox) );
    }

    if (st_resource.getFlagIsSet("defaultAppTitleLineSpacing"))
    {
      staticTextBox.setLineSpacing(FontManager.getDefaultAppTitleLineSpacing());
    }
    else
    {
      String lineSpacingStr = st_resource.getLineSpacing();
      if (lineSpacingStr != null)
      {
        staticTextBox.setLineSpacing(stringToInt(lineSpacingStr));
      }
    }
    String maxFontSizeStr = st_resource.getMaxFontSize();
    if (maxFontSizeStr != null)
    {
      staticTextBox.setMaxFontSize( stringToInt( maxFontSizeStr ) );
    }
  }

  private static void decodeEditTextControl(EditText edit_text, EditTextResource et_resource, int type_id, Window frame)
  {
    TextInputFilter filter = null;

    if ( et_resource.getFlagIsSet( "advanceFocusOnReturn" ) )
    {
      edit_text.setAdvanceFocusOnReturnKey(true);
    }

    if ( et_resource.getFlagIsSet( "autoCap" ) )
    {
      edit_text.setAutoCap(true);
    }
    
    if ( et_resource.getFlagIsSet( "autoText" ) )
    {
      edit_text.setAutoText(true);
    }
    
    if ( et_resource.getFlagIsSet( "autoResize" ) )
    {
      edit_text.setAutoResize(true);
    }
    if ( et_resource.getFlagIsSet( "dontAcceptKeyRepeats" ) )
    {
      edit_text.setAcceptKeyRepeats(false);
    } 
    if ( et_resource.getFlagIsSet( "justifyLeft" ) )
    {
      edit_text.setAlignment(WrappedText.JUSTIFY_LEFT);
    }
    else if ( et_resource.getFlagIsSet( "justifyCenter" ) )
    {
      edit_text.setAlignment(WrappedText.JUSTIFY_CENTER);
    }
    else if ( et_resource.getFlagIsSet( "justifyRight" ) )
    {
      edit_text.setAlignment(WrappedText.JUSTIFY_RIGHT);
    }
    if ( et_resource.getFlagIsSet( "readOnly" ) )
    {
      edit_text.setEditable(false);
    }
    if ( et_resource.getFlagIsSet( "numericOnly" ) )
    {
      filter = TextInputFilter.newNumericFilter();
    }
    if ( et_resource.getFlagIsSet( "alphaOnly" ) )
    { 
      filter = attachFilter(filter, TextInputFilter.newAlphaFilter());
    }

    if ( et_resource.getFlagIsSet( "emailAddress" ) )
    {
      filter = attachFilter(filter, TextInputFilter.newEmailAddressFilter());
    }
    if ( et_resource.getFlagIsSet( "ignoreNewlines" ) )
    {
      filter = attachFilter(filter, TextInputFilter.newNewlineFilter());
    }
    if ( et_resource.getFlagIsSet( "allCaps" ) )
    {
      filter = attachFilter(filter, TextInputFilter.newAllCapsFilter());
    }
    if ( et_resource.getFlagIsSet( "initialCaps" ) )
    {
      filter = attachFilter(filter, TextInputFilter.newInitialCapsFilter());
    }
    if ( et_resource.getFlagIsSet( "canSuperFocus" ) )
    {
      edit_text.setCanSuperFocus( true );
    }

    String maxLengthString = et_resource.getMaxLengthString();
    int      maxLength = 0;

    if (maxLengthString != null)
    {
      maxLength = s_idTable.lookupInt(maxLengthString);

      if (0 == maxLength)	//  if not in table, see if a reasonable integer value
      {
        try
        {
          maxLength = (new Integer(maxLengthString)).intValue();
        }
        catch (Exception ex)
        {
          maxLength = 0;
        }
      }
    }

    if (maxLength > 0)
    {
      filter = attachFilter(filter, TextInputFilter.newLengthFilter(maxLength));
    }

    String dataStr = convertString( et_resource.getInitialText() );

    if (null != dataStr )
    {
      if ( isHTML( dataStr ) )
      {
        edit_text.setText( convertHTML( dataStr ) );
      }
      else
      {
        edit_text.setText( dataStr );
      }
      edit_text.setInsertionPoint(0);
    }
    
    String labelStr = convertString(et_resource.getLabelWhenEmpty());
    if (labelStr != null)
    {
      if ( isHTML( labelStr ) )
      {
        edit_text.setLabelWhenEmpty( convertHTML( labelStr ) );
      }
      else
      {
        edit_text.setLabelWhenEmpty( labelStr );
      }
    }
    
    String textWidth = convertString(et_resource.getTextWidth());
    if (textWidth != null)
    {
      edit_text.setTextWidth(textWidth);
    }

    String enabledColor = et_resource.getEnabledTextColor();
    if (isValidColor(enabledColor))
    {
      edit_text.setStyleColor(Style.TEXT_COLOR, getColorValue(enabledColor, edit_text));
    }

    String disabledColor = et_resource.getDisabledTextColor();
    if (isValidColor(disabledColor))
    {
      edit_text.setStyleColor(Style.DISABLED_TEXT_COLOR, getColorValue(disabledColor, edit_text));
    }

    if (filter != null)
    {
      edit_text.setInputFilter(filter);
    }

    if (et_resource.getFlagIsSet("initiallySelectAll"))
    {
      edit_text.selectAll();
    }
    
    if ( type_id == ControlResource.kControlType_TypeAheadTextField )
    {
      TypeAheadTextField ta_edit_text = (TypeAheadTextField)edit_text;

      ta_edit_text.setListener( frame );
    }
    
    String numLinesString = et_resource.getNumDisplayLines();
    if (numLinesString != null)
    {
      int numLines = s_idTable.lookupInt(numLinesString);

      if (0 == numLines)	//  if not in table, see if a reasonable integer value
      {
        try
        {
          numLines = (new Integer(numLinesString)).intValue();
        }
        catch (Exception ex)
        {
          numLines = 0;
        }
      }
      if (numLines > 0)
      {
        int height = edit_text.getHeightForLines(numLines);
        edit_text.setHeight(height);
      }
    }
    
    String numCharsString = et_resource.getNumDisplayChars();
    if (numCharsString != null)
    {
      int numChars = s_idTable.lookupInt(numCharsString);

      if (0 == numChars)	//  if not in table, see if a reasonable integer value
      {
        try
        {
          numChars = (new Integer(numCharsString)).intValue();
        }
        catch (Exception ex)
        {
          numChars = 0;
        }
      }
      if (numChars > 0)
      {
        edit_text.setNumDisplayChars(numChars);
      }
    }
    
  }

  //
  // Attaches new_filter to old_filter, or returns new_filter when
  // there is no old_filter yet.
  //
  private static TextInputFilter attachFilter(TextInputFilter old_filter, TextInputFilter new_filter)
  {
    if (old_filter == null)
    {
      return new_filter;
    }
    old_filter.attach(new_filter);

    return old_filter;
  }


  private static void decodeScrollBarControl(Scrollbar scroll_bar, ScrollBarResource sb_resource)
  {
    boolean floating = sb_resource.getFlagIsSet("floating");

    scroll_bar.setFloating(floating);

    int min = 0;
    int max = 100;
    int value = 500;

    scroll_bar.setData( min, max, value);
  }

  private static void decodeCheckBox(CheckBox check_box, CheckBoxResource cb_resource)
  {
    String description;

    if ( cb_resource.getFlagIsSet( "multiLine" ) )
      check_box.setMultiline(true);

    if ( null != (description = cb_resource.getDescription() ) )
    {
      check_box.setDescriptionText(description);
    }

    if ( null != (description = cb_resource.getFillDescriptionToRight() ) )
    {          
      check_box.setDescriptionFillToRight( Integer.parseInt( description ) );
    }
  }

  private static void decodeSlider(Slider slider, SliderResource sl_rsrc)
  {
    int minValue = sl_rsrc.getMinValue();
    int maxValue = sl_rsrc.getMaxValue();
    String tempstr = sl_rsrc.getSliderPortionWidthString();
    String tempstr2 = sl_rsrc.getDescription();

    // now set everything
    slider.setMinValue( minValue );
    slider.setMaxValue( maxValue );
    if (sl_rsrc.getFlagIsSet("compressed"))
    {
      int width = slider.getWidth();
      slider.setSliderType(1);
      slider.setWidth(width);
    }
    
    int sliderWidth = -1;
    String percentTempStr = sl_rsrc.getSliderPortionWidthPctString();
    if( percentTempStr != null )
    {
      int percent = getIntValue(percentTempStr);
      // Need to base the width on the parent container width
      sliderWidth = (slider.getParent().getWidth() * percent) / 100;
    }
    else if(tempstr != null)
    {
      sliderWidth = getIntValue(tempstr);
    }
    
    if( sliderWidth > 0 )
    {
      int width = slider.getWidth();
      slider.setSliderPortionWidth( sliderWidth );
      slider.setWidth(width);
    }

    if( tempstr2 != null )
    {
      slider.setDescription(tempstr2);
    }
  }

  private static void decodeActiveListView(ActiveListView atv, ActiveListViewResource alv_rsrc)
  {
    atv.setItemHeight(alv_rsrc.getItemHeight());
    if ((alv_rsrc.getFlagIsSet("doesNotHaveScrollBar")) == true)
    {
      atv.setHasScrollbar(false);
    }
  }

  private static void decodeImageView(danger.ui.ImageView imageView, ImageResource image_resource)
  {
    Bitmap bitmap;
    String bitmapName = image_resource.getBitmap();
    if (bitmapName == null)
    {
      String[] bitmapArrayName = image_resource.getBitmapFromArray();
      bitmap = getBitmapFromArray(bitmapArrayName);
    }
    else if (bitmapName.equals("stopIcon"))
    {
      bitmap = ResourceDatabase.getSysBitmap(-1428);
    }
    else if (bitmapName.equals("noteIcon"))
    {
      bitmap = ResourceDatabase.getSysBitmap(-1427);
    }
    else if (bitmapName.equals("cautionIcon"))
    {
      bitmap = ResourceDatabase.getSysBitmap(-1433);
    }
    else if (bitmapName.equals("trashIcon"))
    {
      bitmap = ResourceDatabase.getSysBitmap(-1184);
    }
    else
    {
      bitmap = getBitmap(bitmapName);
    }

    if (image_resource.getFlagIsSet("scaleToFit"))
    {
      imageView.setAutoScale(true, image_resource.getFlagIsSet("preserveAspectRatio"));
    }
    
    int alignment=danger.ui.ImageView.ALIGN_CENTER;
    if(image_resource.getFlagIsSet("imageAlignLeft")){
      alignment=danger.ui.ImageView.ALIGN_LEFT;
    }
    else if(image_resource.getFlagIsSet("imageAlignRight")){
      alignment=danger.ui.ImageView.ALIGN_RIGHT;
    }
    else if(image_resource.getFlagIsSet("imageAlignTop")){
      alignment=danger.ui.ImageView.ALIGN_TOP;
    }
    else if(image_resource.getFlagIsSet("imageAlignBottom")){
      alignment=danger.ui.ImageView.ALIGN_BOTTOM;
    }
    else if(image_resource.getFlagIsSet("imageAlignTopLeft")){
      alignment=danger.ui.ImageView.ALIGN_TOP_LEFT;
    }
    else if(image_resource.getFlagIsSet("imageAlignTopRight")){
      alignment=danger.ui.ImageView.ALIGN_TOP_RIGHT;
    }
    else if(image_resource.getFlagIsSet("imageAlignBottomLeft")){
      alignment=danger.ui.ImageView.ALIGN_BOTTOM_LEFT;
    }
    else if(image_resource.getFlagIsSet("imageAlignBottomRight")){
      alignment=danger.ui.ImageView.ALIGN_BOTTOM_RIGHT;
    }
    
    imageView.setAlignment(alignment);

    if (bitmap != null)
    {
      imageView.setImage(bitmap);
    }
  }

  private static void decodeGradientView(GradientView gradientView, GradientViewResource rsrc)
  {
    int orientation = rsrc.getFlagIsSet("vertical") ? 1 : 2;
    gradientView.setOrientation(orientation);
    
    // Extract the color strings.
    String startColorString = rsrc.getAttribute("startColor");
    String endColorString = rsrc.getAttribute("endColor");

    gradientView.setColors(getColorValue(startColorString, gradientView), getColorValue(endColorString, gradientView));
    
    // Handle split gradient views.
    
    String[] ip1 = rsrc.getAttributeValues("inflectionPoint1");
    String[] ip2 = rsrc.getAttributeValues("inflectionPoint2");
    
    if ((ip1 != null) && (ip2 != null))
    {
      int[] colors =  new int[4];
      int[] splitPoints = new int[2];
  
      colors[0] = Integer.parseInt(startColorString);    
      colors[3] = Integer.parseInt(endColorString);

      // Convert the string representations into integers.
      splitPoints[0] = Integer.parseInt(ip1[0]);
      colors[1] = Integer.parseInt(ip1[1]);
  
      splitPoints[1] = Integer.parseInt(ip2[0]);
      colors[2] = Integer.parseInt(ip2[1]);
  
      gradientView.setSplitGradientColors(colors, splitPoints);
    }
  }

  
  private static void decodeRadioButtonGroup(RadioGroup radio_group, CheckBoxGroupResource rgb_resource, String group_title, int initial_value)
  {
    short num_items = (short) rgb_resource.getNumItems();
    short vertical_spacing = (short) getIntValue(rgb_resource.getVerticalSpacing());
    CharSequence[]	item_names = new CharSequence[num_items];
    int[]					  ids = new int[num_items];
    CharSequence[] item_descriptions = new CharSequence[num_items];
    int[]				fill_to_right = new int[num_items];
    
    boolean multiLine = rgb_resource.getFlagIsSet("multiLine");
    
    for ( int i = 0; i<num_items; i++ )
    {
      CheckBoxGroupItemResource cb_item = rgb_resource.getItem(i);
      
      if ( cb_item.getHasID() )
      {
        String  controlID = cb_item.getID();

        ids[i] = s_idTable.lookupInt(controlID);
      }
      else
      {
        ids[i] = cb_item.getInternalID();
      }

      String temp = convertString( cb_item.getTitleString() );
      if ( isHTML( temp ) )
      {
        item_names[i] = convertHTML( temp );      
      }
      else
      {
        item_names[i] = temp;
      }
      item_descriptions[i] = cb_item.getDescription();
      String tempChar;
      
      // If empty string or null, just fill with max width
      if( ( tempChar = cb_item.getFillDescriptionToRight() ) != null && ( tempChar.length() > 0 ) )
      {          
        fill_to_right[i] = Integer.parseInt( tempChar );
      }
      else
      {
        fill_to_right[i] = -1;
      }
      
      addControlToIDMap(cb_item, ids[i]);     
    }

    radio_group.setLabels( isHTML( group_title ) ? convertHTML( group_title ) : group_title, 
        item_names, ids, item_descriptions, fill_to_right, initial_value, vertical_spacing, multiLine );
  }
  
  private static void decodeCheckBoxGroup(CheckBoxGroup check_box_group, CheckBoxGroupResource cbg_resource, String group_title)
  {
    short num_items = (short) cbg_resource.getNumItems();
    short vertical_spacing = (short) getIntValue(cbg_resource.getVerticalSpacing());
    CharSequence[]	item_names = new CharSequence[num_items];
    int[]					  item_state = new int[num_items];
    int[]					  ids = new int[num_items];
    CharSequence[] item_descriptions = new CharSequence[num_items];
    int[]				displays_text_to_right = new int[num_items];
    
    boolean multiLine = cbg_resource.getFlagIsSet("multiLine");
    
    for ( int i = 0; i<num_items; i++ )
    {
      CheckBoxGroupItemResource cb_item = cbg_resource.getItem(i);
      
      if ( cb_item.getHasID() )
      {
        String  controlID = cb_item.getID();

        ids[i] = s_idTable.lookupInt(controlID);
      }
      else
      {
        ids[i] = cb_item.getInternalID();
      }
      
      item_state[i] = cb_item.getFlagIsSet("checked") ? 1 : 0;
      String temp = convertString( cb_item.getTitleString() );
      if ( isHTML( temp ) )
      {
        item_names[i] = convertHTML( temp );      
      }
      else
      {
        item_names[i] = temp;
      }
      item_descriptions[i] = cb_item.getDescription();
      String tempChar;
      
      // If empty string or null, just fill with max width
      if( ( tempChar = cb_item.getFillDescriptionToRight() ) != null && ( tempChar.length() > 0 ) )
      {          
        displays_text_to_right[i] = Integer.parseInt( tempChar );
      }
      else
      {
        displays_text_to_right[i] = -1;
      }
      
      addControlToIDMap(cb_item, ids[i]);      
    }
    check_box_group.setCheckBoxLabels( isHTML( group_title ) ? convertHTML( group_title ) : group_title, 
        item_names, item_state, ids, item_descriptions, displays_text_to_right, vertical_spacing, multiLine  );
  }
  
  private static void decodeGroupBox(GroupBox group_box, GroupBoxResource group_resource, Window frame, Font defaultFont)
  {
    short  num_controls    = (short)group_resource.getNumControls();
    short  parent_order = (short)group_resource.getMaxChildID( s_idTable );
    View  parent_view     = null;
    int   onOffBoxPosition = 0;
    int   control_id = 0;
    View[] previous_control_map = null;

    String controlID = group_resource.getOnOffControl();
    if ( controlID != null )
      control_id = (short) s_idTable.lookupInt( controlID );

    if (group_resource.getFlagIsSet("onOffControlTopPosition"))
    {
      onOffBoxPosition = 0;
    }
    else if (group_resource.getFlagIsSet("onOffControlLeftPosition"))
    {
      onOffBoxPosition = 1;
    }

    int focusOrderSize = group_resource.getNumControls();
    if (focusOrderSize > 0)
    {
      previous_control_map = s_viewFocusMap;
      s_viewFocusMap = new View[focusOrderSize + 1];
    }

    Control previous_control = null;
    for (short i = 0; i < num_controls; i++)
    { 
      parent_view = group_box;
      View last_control;
      last_control = decodeControl(frame, (Container)parent_view, group_resource.getControl(i), defaultFont);

      if ((previous_control != null) && (onOffBoxPosition == 0))
      {
        int amount_to_move_down = previous_control.getBottom() + 4;	// 4 is fudge factor
        
        if (last_control.getTop() < amount_to_move_down)
          last_control.setTop(amount_to_move_down);
      }
      else if (control_id != 0)
      {
        previous_control = (Control) group_box.getChildWithID( control_id );
        if (previous_control != null)
        {
          group_box.setOnOffControl( previous_control, onOffBoxPosition, true ); // true = force layout now so the positioning below works
          control_id = 0;
        }
      }
      else if (group_box.getTitle() != null)
      {
        int amountToMoveDown = group_box.getHeadingBottom() + 4;	// 4 is fudge factor
        
        if (last_control.getTop() < amountToMoveDown)
          last_control.setTop(amountToMoveDown);
      }
    }
    adjustFocusOrder(group_box, focusOrderSize, 0);

    if (previous_control_map != null)
    {
      s_viewFocusMap = previous_control_map;
    }
  }

  private static void decodeIconPicker(IconPicker icon_picker, IconPickerResource icon_picker_resource)
  {
    short  num_icons    = (short)icon_picker_resource.getNumIcons();
    
    char maxColumns = (char) getIntValue(icon_picker_resource.getMaxColumns());
    char iconCellSize = (char) getIntValue(icon_picker_resource.getIconCellSize());

    char iconCellWidth = (char) (getIntValue(icon_picker_resource.getIconCellWidth()));
    char iconCellHeight = (char) (getIntValue(icon_picker_resource.getIconCellHeight()));
    
    if(iconCellWidth == 0)
    {
      iconCellWidth = iconCellSize;
    }
    // default height to width if not specified
    if(iconCellHeight == 0)
    {
      iconCellHeight = iconCellWidth;
    }
    
    icon_picker.setMaxColumns( maxColumns );
    icon_picker.setIconCellSize( iconCellWidth, iconCellHeight );

    for (short i = 0; i < num_icons; i++)
    {
      String icon_id = icon_picker_resource.getItem(i).getIcon();

      if ( icon_id != null )
      {
        Bitmap              icon    = getBitmap(icon_id);

        if ( icon != null )
          icon_picker.addIcon(icon);
      }
    }
  }

  private static void decodeListView(ListView list_view, ListViewResource listview_resource)
  {
    String number_of_display_lines = listview_resource.getNumDisplayLines();
    short  num_entries    = (short)listview_resource.getNumItems();

    if(number_of_display_lines != null)
    {
      int numLines = s_idTable.lookupInt(number_of_display_lines);

      if (0 == numLines)	//  if not in table, see if a reasonable integer value
      {
        try
        {
          numLines = (new Integer(number_of_display_lines)).intValue();
        }
        catch (Exception ex)
        {
          numLines = 0;
        }
      }
      if (numLines > 0)
      {
        list_view.setNumDisplayLines(numLines);      
      }
    }
    if (listview_resource.getFlagIsSet("hasScrollBar"))
    {
      list_view.setHasScrollbar(true);
    }    
    
    for (short i = 0; i < num_entries; i++)
    {
      String itemTitle = convertString(listview_resource.getItem(i).getTitleString());
      
      MenuItem item = list_view.addItem(itemTitle, null, Integer.MIN_VALUE, 0, null);
      
      String iconStr = listview_resource.getItem(i).getIcon();
      if(iconStr!= null)
      {
        Bitmap icon = getIcon(iconStr);
        if(icon != null)
        {
          item.setIcon(icon);
        }
      }
    }
    if (listview_resource.getFlagIsSet("autoResize"))
    {
      list_view.autoResize(true);
    }
  }
    
  private static void decodeNumberEditor(NumberEditor number_editor, NumberEditorResource number_editor_resource)
  {
    String  minString = number_editor_resource.getMinValue();
    String  maxString = number_editor_resource.getMaxValue();
    int     min_value;
    int     max_value;

    if ( (minString == null) && (maxString == null) )
    {
      min_value =
      max_value = 1;
    }
    else
    {
      min_value = getIntValue(minString);
      max_value = getIntValue(maxString);
    }

    boolean		wrap						= !number_editor_resource.getFlagIsSet( "dontWrap" );

    number_editor.setRange(min_value, max_value);
    number_editor.setWrap(wrap);
  }
    
  private static void decodePopupMenu(PopupMenu popup_menu, PopupMenuResource popup_menu_resource, Window frame)
  {
    String  menuID = popup_menu_resource.getMenu();
    
    if (menuID != null)
    {
      MenuResource menuResource = (MenuResource)s_resFile.getResource( menuID );
      if (menuResource != null)
      {
        convertMenuResource(menuResource, popup_menu, true);	// send true for sub menu
      }
      else
      {
        System.out.println("Popup menu not found - " + menuID);
      }
    }
    else
    {
      s_previewApp.AddMenuItem(popup_menu, "<Empty Menu>", '\0', true);
    }
  }

  private static void decodeIconLabel(IconLabel icon_label, IconLabelResource icon_label_resource)
  {
    String buttonLabel = convertString( icon_label_resource.getButtonTitle() );
    Bitmap icon;

    if ( buttonLabel != null && buttonLabel.length() > 0 )
      icon_label.addButton( buttonLabel );
    
    if ((icon_label_resource.getIcon()) != null)
    {
      icon = getIcon(icon_label_resource.getIcon());
      if (icon != null)
      {
        icon_label.setIcon(icon);
      }
    }

    if ( icon_label_resource.getFlagIsSet("iconAlignCenter") )
    {
        icon_label.setIconVerticalAlignment(0);
    }
    else if ( icon_label_resource.getFlagIsSet("iconAlignTop") )
    {
        icon_label.setIconVerticalAlignment(1);
    }
    else if ( icon_label_resource.getFlagIsSet("iconAlignBottom") )
    {
        icon_label.setIconVerticalAlignment(2);
    }
  }

  private static void decodeDatePicker(DatePicker date_picker, DatePickerResource resource)
  {
    Date d = new Date();
    date_picker.setDate(d);
  }

  private static void decodeRingTonePicker(RingTonePicker picker, RingTonePickerResource rsrc, String title)
  {
    picker.initFromResource();
    String none = convertString(rsrc.getNoneString());
    if (null != none)
      picker.setNoneString(none);
  }

  private static void decodeDateEditor(DateTimeEditor date_editor, DateEditorResource resource)
  {
    int     format_type;

    if  ( resource.getFlagIsSet("shortDateFormat") )
      format_type = 1;
    else if ( resource.getFlagIsSet("mediumDateFormat") )
      format_type = 2;
    else if ( resource.getFlagIsSet("longDateFormat") )
      format_type = 3;
    else if ( resource.getFlagIsSet("longTimeFormat") )
      format_type = 4;
    else
      format_type = 2;

    date_editor.setFormat(format_type);

    Date d = new Date();
    date_editor.setDate(d);
  }
    
  private static void decodeContainer(Container container, ContainerResource resource, Window frame, Font defaultFont)
  {
    short  num_controls    = (short)resource.getNumControls();
    View  parent_view     = null;
    short  parent_order = (short)resource.getMaxChildID( s_idTable );
    View[]	previous_control_map = null;

    int focusOrderSize = num_controls;
    if (focusOrderSize > 0)
    {
      previous_control_map = s_viewFocusMap;
      s_viewFocusMap = new View[focusOrderSize + 1];
    }

    for (short i = 0; i < num_controls; i++)
    {
      parent_view = container;
      ControlResource rsrc = resource.getControl(i);
      decodeControl(frame, container, rsrc, defaultFont);
    }
    adjustFocusOrder(container, focusOrderSize, 0);

    if (previous_control_map != null)
    {
      s_viewFocusMap = previous_control_map;
    }
  }

  private static void decodeRoundRectContainer(RoundRectContainer container,  RoundRectContainerResource resource, Window frame, Font defaultFont)
  {
    short  num_controls    = (short)resource.getNumControls();
    View  parent_view     = null;
    short  parent_order = (short)resource.getMaxChildID( s_idTable );
    View[]	previous_control_map = null;

    String colorStr = resource.getFrameColor();
    if (isValidColor(colorStr))
    {
      container.setFrameColor(getColorValue(colorStr, container));
    }

    colorStr = resource.getFillColor();
    if (isValidColor(colorStr))
    {
      container.setFillColor(getColorValue(colorStr, container));
    }
    int arcSize = resource.getArcSize();
    int penSize = resource.getPenSize();
    container.setArc(arcSize, arcSize);
    container.setFramePenSize(penSize);

    int focusOrderSize = num_controls;
    if (focusOrderSize > 0)
    {
      previous_control_map = s_viewFocusMap;
      s_viewFocusMap = new View[focusOrderSize + 1];
    }

    for (short i = 0; i < num_controls; i++)
    {
      parent_view = container;
      ControlResource rsrc = resource.getControl(i);
      decodeControl(frame, container, rsrc, defaultFont);
    }
    adjustFocusOrder(container, focusOrderSize, 0);

    if (previous_control_map != null)
    {
      s_viewFocusMap = previous_control_map;
    }
  }

  private static void decodeLabeledGrid(LabeledGrid labeledGrid, LabeledGridResource resource, Window frame, Font defaultFont)
  {
    int            numRows = resource.getNumRows();
    
    //  set up grid

    int           hGapInt = resource.getHGapInt();
    int           vGapInt = resource.getVGapInt();

    labeledGrid.setHorizontalGap(hGapInt);
    labeledGrid.setVerticalGap(vGapInt);

    if ( resource.getFlagIsSet( "fixedWidthLeftColumn" ) )
      labeledGrid.setColWidthType( 1, 1 );

    if ( resource.getFlagIsSet( "fixedWidthRightColumn" ) )
      labeledGrid.setColWidthType( 2, 1 );

    for ( int i = 0; i<numRows; i++ )
    {
      View    label;
      View    leftView;
      View    rightView;
      LabeledGridRow  aRow  = resource.getRow(i);

      int flags = 0;

      if (aRow.getFlagIsSet("dontResizeLeftView"))
      {
        flags |= 1;
      }

      if (aRow.getFlagIsSet("dontResizeRightView"))
      {
        flags |= 2;
      }

      if (aRow.getFlagIsSet("alignTop"))
      {
        flags |= 4;
      }
      if (aRow.getFlagIsSet("alignBottom"))
      {
        flags |= 8;
      }
      if (aRow.getFlagIsSet("alignEditTextSingleLine"))
      {
        flags |= 0x10;
      }

      ControlResource labelRsrc = aRow.getLabel();
      ControlResource leftRsrc = aRow.getLeftView();
      ControlResource rightRsrc = aRow.getRightView();

      label		= null;
      leftView	= null;
      rightView	= null;

      if ( labelRsrc != null )
        label		= decodeControl( frame, labeledGrid, labelRsrc, defaultFont );

      if ( leftRsrc != null )
        leftView	= decodeControl( frame, labeledGrid, leftRsrc, defaultFont );

      if ( rightRsrc != null )
        rightView	= decodeControl( frame, labeledGrid, rightRsrc, defaultFont );

      labeledGrid.addedRow( 0, label, leftView, rightView, flags );
    }
  }
    
  private static void decodeTabbedContainer(TabbedContainer tabbedContainer, TabbedContainerResource resource, Window frame, Font defaultFont)
  {
    int           num_tabs    = resource.getNumTabs();

    for ( int i = 0; i<num_tabs; i++)
    {
      TabResource tabRsrc = resource.getTab(i);
      String      tabName = tabRsrc.getName();

      // create tab
      Tab aTab = tabbedContainer.addTab(tabName);

      String iconStr = tabRsrc.getIcon();
      if(iconStr != null)
      {
        Bitmap icon = getBitmap(iconStr);
        if(icon != null)
        {
          aTab.setIcon(icon);
        }
      }

      // decode the tab's children the same way decodeContainer does

      short  num_controls    = (short)tabRsrc.getNumControls();
      short  parent_order = (short)tabRsrc.getMaxChildID( s_idTable );
      View[]	previous_control_map = null;

      int focusOrderSize = num_controls;
      if (focusOrderSize > 0)
      {
        previous_control_map = s_viewFocusMap;
        s_viewFocusMap = new View[focusOrderSize + 1];
      }

      for (short j = 0; j < num_controls; j++)
      {
        ControlResource rsrc = tabRsrc.getControl(j);
        decodeControl(frame, aTab, rsrc, defaultFont);
      }
      adjustFocusOrder(aTab, focusOrderSize, 0);

      if (previous_control_map != null)
      {
        s_viewFocusMap = previous_control_map;
      }
    }
  }

  private static void decodeScrollView(ScrollView theScrollView, ScrollViewResource scrollViewResource, Window frame, Font defaultFont)
  {
    decodeContainer((Container)theScrollView, (ContainerResource)scrollViewResource, frame, defaultFont);
    theScrollView.calcBottom(); 
  }

  private static void decodeShape(Geometry shape, ShapeResource resource)
  {
    int shapeType = resource.getControlType();
    if (shapeType == ControlResource.kControlType_Shape_Round_Rect)
    {
      RoundedRect roundedRect = (RoundedRect)shape;
      int cornerSize = resource.getArcSize();
      roundedRect.setArc(cornerSize, cornerSize);
    }
    else if (shapeType == ControlResource.kControlType_Shape_Line)
    {
      Line line = (Line)shape;
        if (resource.getFlagIsSet("lineType = horizontal"))
        line.setLineType(1);
      else if (resource.getFlagIsSet("lineType = vertical"))
      	line.setLineType(2);
      else if (resource.getFlagIsSet("lineType = topLeftDiagonal"))
        line.setLineType(3);
      else if (resource.getFlagIsSet("lineType = topRightDiagonal"))
        line.setLineType(4);
    }

    shape.setFramed(resource.getFramed());
    shape.setFilled(resource.getFilled());
    String colorStr = resource.getFrameColor();
    if (isValidColor(colorStr))
    {
      shape.setFrameColor(getColorValue(colorStr, shape));
    }

    colorStr = resource.getFillColor();
    if (isValidColor(colorStr))
    {
      shape.setFillColor(getColorValue(colorStr, shape));
    }
  }

  private static boolean isValidColor(String colorStr)
  {
    if ((colorStr == null) || (colorStr.length() == 0))
    {
      return false;
    }

    // 0xFF000000 from getColorValue means bad value.
    if ((getColorValue(colorStr, null)) == 0xFF000000)
    {
      return false;
    }

    return true;
  }

  private static int getColorValue(String colorStr, View view)
  {
    int color;
    // check to see if it's a system color name
    int token = KeywordTable.getTokenType(colorStr);
    if (token >  0)
    {
      color = convertDefaultColor(token, view);
    }
    else
    {
      try
      {
        color = Integer.valueOf(colorStr.substring(2, colorStr.length()), 16);
      }
      catch (Exception e)
      {
        System.out.println("Could not convert color: " + colorStr);
        color = 0xFF000000;
      }
    }
    return color;
  }

  // Maps a color keyword token to a style color index.
  private static int convertDefaultColor(int token, View view)
  {
    int index = -1;
    switch(token)
    {
      case ResFileToken.kTokenType_DefaultBackgroundColor:
        index = Style.BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultForegroundColor:
        index = Style.FOREGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFrameColor:
        index = Style.FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultLabelColor:
        index = Style.LABEL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSecondaryFrameColor:
        index = Style.SECONDARY_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultShadowColor:
        index = Style.SHADOW_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTextColor:
        index = Style.TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTextOutlineColor:
        index = Style.TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledBackgroundColor:
        index = Style.DISABLED_BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledForegroundColor:
        index = Style.DISABLED_FOREGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledFrameColor:
        index = Style.DISABLED_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledLabelColor:
        index = Style.DISABLED_LABEL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledSecondaryFrameColor:
        index = Style.DISABLED_SECONDARY_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledShadowColor:
        index = Style.DISABLED_SHADOW_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledTextColor:
        index = Style.DISABLED_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledTextOutlineColor:
        index = Style.DISABLED_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedBackgroundColor:
        index = Style.FOCUSED_BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedForegroundColor:
        index = Style.FOCUSED_FOREGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedFrameColor:
        index = Style.FOCUSED_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedLabelColor:
        index = Style.FOCUSED_LABEL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedSecondaryFrameColor:
        index = Style.FOCUSED_SECONDARY_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedShadowColor:
        index = Style.FOCUSED_SHADOW_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedTextColor:
        index = Style.FOCUSED_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedTextOutlineColor:
        index = Style.FOCUSED_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultLightTextColor:
        index = Style.LIGHT_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultLightSelectedTextColor:
        index = Style.LIGHT_SELECTED_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultCaretColor:
        index = Style.CARET_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDividerColor:
        index = Style.DIVIDER_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultPaneColor:
        index = Style.PANE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultScrollBarThumbColor:
        index = Style.SCROLL_BAR_THUMB_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSelectionBackgroundColor:
        index = Style.SELECTION_BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDialogTitleTextColor:
        index = Style.DIALOG_TITLE_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDialogTitleFrameColor:
        index = Style.DIALOG_TITLE_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDialogTitleOutlineColor:
        index = Style.DIALOG_TITLE_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDialogFrameColor:
        index = Style.DIALOG_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultAppDialogTitleFrameColor:
        index = Style.APP_DIALOG_TITLE_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemDialogTitleTextColor:
        index = Style.SYSTEM_DIALOG_TITLE_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemDialogTitleFrameColor:
        index = Style.SYSTEM_DIALOG_TITLE_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemDialogTitleOutlineColor:
        index = Style.SYSTEM_DIALOG_TITLE_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemDialogFrameColor:
        index = Style.SYSTEM_DIALOG_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemErrorTitleTextColor:
        index = Style.SYSTEM_ERROR_TITLE_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemErrorTitleFrameColor:
        index = Style.SYSTEM_ERROR_TITLE_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemErrorTitleOutlineColor:
        index = Style.SYSTEM_ERROR_TITLE_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSystemErrorFrameColor:
        index = Style.SYSTEM_ERROR_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultWindowShadowColor:
        index = Style.WINDOW_SHADOW_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultWindowShadowFrameColor:
        index = Style.WINDOW_SHADOW_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSplashScreenTextColor:
        index = Style.SPLASH_SCREEN_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultSplashScreenTextOutlineColor:
        index = Style.SPLASH_SCREEN_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultForeground25Color:
        index = Style.FOREGROUND25_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultForeground50Color:
        index = Style.FOREGROUND50_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultForeground75Color:
        index = Style.FOREGROUND75_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingColor:
        index = Style.CHOOSER_RING_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserSelectedRingColor:
        index = Style.CHOOSER_SELECTED_RING_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarBackgroundColor:
        index = Style.TITLE_BAR_BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserBackgroundColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_BACKGROUND_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarPillColor:
        index = Style.TITLE_BAR_PILL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserPillColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_PILL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarTextColor:
        index = Style.TITLE_BAR_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserTextColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarTextOutlineColor:
        index = Style.TITLE_BAR_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserTextOutlineColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarClockColor:
        index = Style.TITLE_BAR_CLOCK_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserClockColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_CLOCK_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarClockOutlineColor:
        index = Style.TITLE_BAR_CLOCK_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultTitleBarOverChooserClockOutlineColor:
        index = Style.TITLE_BAR_OVER_CHOOSER_CLOCK_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuFrameColor:
        index = Style.MENU_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuShadowColor:
        index = Style.MENU_SHADOW_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuShortcutColor:
        index = Style.MENU_SHORTCUT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultAppAlertTitleTextColor:
        index = Style.APP_ALERT_TITLE_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultAppAlertTitleFrameColor:
        index = Style.APP_ALERT_TITLE_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultAppAlertTitleOutlineColor:
        index = Style.APP_ALERT_TITLE_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultAppAlertFrameColor:
        index = Style.APP_ALERT_FRAME_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingDarkColor:
        index = Style.CHOOSER_RING_DARK_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingMediumColor:
        index = Style.CHOOSER_RING_MEDIUM_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingLightColor:
        index = Style.CHOOSER_RING_LIGHT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingDefaultAppDarkColor:
        index = Style.CHOOSER_RING_DEFAULTAPP_DARK_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingDefaultAppMediumColor:
        index = Style.CHOOSER_RING_DEFAULTAPP_MEDIUM_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultChooserRingDefaultAppLightColor:
        index = Style.CHOOSER_RING_DEFAULTAPP_LIGHT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultLabelOutlineColor:
        index = Style.LABEL_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledLabelOutlineColor:
        index = Style.DISABLED_LABEL_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedLabelOutlineColor:
        index = Style.FOCUSED_LABEL_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuTextColor:
        index = Style.MENU_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuTextOutlineColor:
        index = Style.MENU_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultMenuTextOutlineFillColor:
        index = Style.MENU_TEXT_OUTLINE_FILL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledMenuTextColor:
        index = Style.DISABLED_MENU_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledMenuTextOutlineColor:
        index = Style.DISABLED_MENU_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultDisabledMenuTextOutlineFillColor:
        index = Style.DISABLED_MENU_TEXT_OUTLINE_FILL_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedMenuTextColor:
        index = Style.FOCUSED_MENU_TEXT_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedMenuTextOutlineColor:
        index = Style.FOCUSED_MENU_TEXT_OUTLINE_COLOR;
        break;
      case ResFileToken.kTokenType_DefaultFocusedMenuTextOutlineFillColor:
        index = Style.FOCUSED_MENU_TEXT_OUTLINE_FILL_COLOR;
        break;
      default:
        break;
    }
    if(index != -1 && view != null)
    {
      return view.getStyle().getColor(index);
    }
    return 0;
  }

  private static int getIntValue(String intString)
  {
    int value;
    try
    {
      value = stringToInt( intString );
    }
    catch (Exception e)
    {
      value = s_constantTable.lookupInt( intString );
    }
    return value;
  }

  private static int stringToInt(String intString)
  {
    if (intString != null)
    {
      return (new Integer(intString)).intValue();
    }
    return 0;
  }


  private static void setViewVerticalPosition(Window frame, Container parent_view, View control, int nSibOpt, int nSibOff, int nSibVal, boolean isDialog, boolean dynamic)
  {
    try
    {
      switch (nSibOpt)
      {
        case ControlResource.kPosition_ExplicitTop:
        case ControlResource.kPosition_ExplicitBottom:
        {
          if (isDialog)
          {
            nSibVal += ((DialogWindow)frame).getContentRect().top;
          }

          // difference between the control's window position and its local position
          int y_diff = control.localToWindow(new Rect(0, 0, 0, 0)).top - control.getTop();

          if (nSibOpt == ControlResource.kPosition_ExplicitTop)
          {
            control.setTop( nSibVal - y_diff );
          }
          else
          {
            control.setBottom( nSibVal - y_diff );
          }
        }
        break;

        case ControlResource.kPosition_AboveControl:
        {
          View nSibView = frame.getDescendantWithID(nSibVal);
          Layout.positionAbove(control, nSibView, nSibOff);
          control.setDynamicPosition(View.POSITION_ABOVE, nSibView, nSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_BelowControl:
        {
          View vSib = frame.getDescendantWithID(nSibVal);

          // position below a check box's description, if it has one
          if (vSib instanceof CheckBox)
          {
            StaticTextBox description = ((CheckBox)vSib).getDescription();
            if (description != null)
            {
              vSib = description;
            }
          }

          Layout.positionBelow(control, vSib, nSibOff);
          control.setDynamicPosition(View.POSITION_BELOW, vSib, nSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignTopWithControl:
        {
          View nSibView = frame.getDescendantWithID(nSibVal);
          Layout.alignTopWithDiff(control, nSibView, nSibOff);
          control.setDynamicPosition(View.POSITION_ALIGN_TOP, nSibView, nSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignBottomWithControl:
        {
          View nSibView = frame.getDescendantWithID(nSibVal);
          Layout.alignBottomWithDiff(control, nSibView, nSibOff);
          control.setDynamicPosition(View.POSITION_ALIGN_BOTTOM, nSibView, nSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignVerticallyWithControl:
        {
          View nSibView = frame.getDescendantWithID(nSibVal);
          Layout.alignVertical(control, nSibView);
          control.setDynamicPosition(View.POSITION_ALIGN_VERTICALLY, nSibView, 0, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignWithParentTop:
        {
          if (parent_view == frame && isDialog)
          {
            nSibOff += ((DialogWindow)frame).getContentRect().top;
          }

          control.setTop( nSibOff );
        }
        break;

        case ControlResource.kPosition_AlignWithParentBottom:
        {
          if (parent_view == frame && isDialog)	//  under dialog, keep clear of the bottom frame
          {
            Rect contentRect = ((DialogWindow)frame).getContentRect();
            nSibOff += frame.getHeight() - contentRect.bottom;
          }

          control.setBottom( parent_view.getHeight() - nSibOff );
          control.setDynamicPosition(View.POSITION_ALIGN_PARENT_BOTTOM, null, nSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_CenterVertically:
        {
          Layout.centerVerticalInParent(control, parent_view);
          control.setDynamicPosition(View.POSITION_CENTER_VERTICALLY, null, 0, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignBaselineWithControl:
        {
          View nSibView = frame.getDescendantWithID(nSibVal);
          Layout.alignBaseline((Control)control, (Control)nSibView);
          control.setDynamicPosition(View.POSITION_ALIGN_BASELINE, nSibView, 0, dynamic);
        }
        break;

        case ControlResource.kPosition_BelowGroupBoxHeading:
        {
          GroupBox group_box = (GroupBox)control.getParentContainer();

          control.setTop( group_box.getHeadingBottom() + nSibOff );
          control.setDynamicPosition(108, null, nSibOff, dynamic);
        }
        break;

        default:
          break;
      }
    }
    catch (Exception e)
    {
      if (s_controller != null)
      {
        s_controller.displayExceptionError(messageString, e);
      }
    }
  }

  private static void setViewHorizontalPosition(Window frame, Container parent_view, View control, int sSibOpt, int sSibOff, int sSibVal, boolean isDialog, boolean dynamic)
  {
    try
    {
      switch (sSibOpt)
      {
        case ControlResource.kPosition_ExplicitLeft:
        case ControlResource.kPosition_ExplicitRight:
        {
          if (isDialog)
          {
            sSibVal += ((DialogWindow)frame).getContentRect().left;
          }

          // difference between the control's window position and its local position
          int x_diff = control.localToWindow(new Rect(0, 0, 0, 0)).left - control.getLeft();

          if (sSibOpt == ControlResource.kPosition_ExplicitLeft)
          {
            control.setLeft( sSibVal - x_diff );
          }
          else
          {
            control.setRight( sSibVal - x_diff );
          }
        }
        break;

        case ControlResource.kPosition_ToLeftOfControl:
        {
          View wView = frame.getDescendantWithID(sSibVal);
          Layout.positionToLeft(control, wView, sSibOff);
          control.setDynamicPosition(View.POSITION_TO_LEFT, wView, sSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_ToRightOfControl:
        {
          View wView = frame.getDescendantWithID(sSibVal);
          Layout.positionToRight(control, wView, sSibOff);
          control.setDynamicPosition(View.POSITION_TO_RIGHT, wView, sSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignLeftWithControl:
        {
          View wView = frame.getDescendantWithID(sSibVal);
          Layout.alignLeftWithDiff(control, wView, sSibOff);
          control.setDynamicPosition(View.POSITION_ALIGN_LEFT, wView, sSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignRightWithControl:
        {
          View wView = frame.getDescendantWithID(sSibVal);
          Layout.alignRightWithDiff(control, wView, sSibOff);
          control.setDynamicPosition(View.POSITION_ALIGN_RIGHT, wView, sSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignHorizontallyWithControl:
        {
          View wView = frame.getDescendantWithID(sSibVal);
          Layout.alignHorizontal(control, wView);
          control.setDynamicPosition(View.POSITION_ALIGN_HORIZONTALLY, wView, 0, dynamic);
        }
        break;

        case ControlResource.kPosition_AlignWithParentLeft:
        {
          if (isDialog && parent_view == frame)
          {
            sSibOff += ((DialogWindow)frame).getContentRect().left;
          }

          control.setLeft( sSibOff );
        }
        break;

        case ControlResource.kPosition_AlignWithParentRight:
        {
          if (isDialog && parent_view == frame)	//  under dialog, keep clear of the right frame
          {
            Rect contentRect = ((DialogWindow)frame).getContentRect();
            sSibOff += frame.getWidth() - contentRect.right;
          }

          control.setRight( parent_view.getWidth() - sSibOff );
          control.setDynamicPosition(View.POSITION_ALIGN_PARENT_RIGHT, null, sSibOff, dynamic);
        }
        break;

        case ControlResource.kPosition_CenterHorizontally:
        {
          Layout.centerHorizontalInParent(control, parent_view);
          control.setDynamicPosition(View.POSITION_CENTER_HORIZONTALLY, null, 0, dynamic);
        }
        break;

        default:
          break;
      }
    }
    catch (Exception e)
    {
      if (s_controller != null)
      {
        s_controller.displayExceptionError(messageString, e);
      }
    }
  }

  private static void setViewWidth(Window frame, Container parent_view, View control, int type_id, int widthOption, int widthOp1, boolean isDialog, boolean dynamic)
  {
    int newValue = -1;
    try
    {
      switch (widthOption)
      {
        case ControlResource.kWidth_Auto:
        {
          switch ( type_id )
          {
            case ControlResource.kControlType_Container:
            case ControlResource.kControlType_RoundRectContainer:
              ((Container)control).snapWidthToChildren(0);
              break;

            case ControlResource.kControlType_Button:
              Button button_control = (Button)control;
              button_control.resizeWidthToFit();
              break;

            case ControlResource.kControlType_StaticText:
              StaticText text_control = (StaticText)control;
              text_control.calcSizeToFit();
              break;

            case ControlResource.kControlType_CheckBox:
              CheckBox check_box = (CheckBox)control;
              check_box.calcSize();
              break;

            case ControlResource.kControlType_PopupMenu:
              PopupMenu popup_menu = (PopupMenu)control;
              popup_menu.resizeToFitLongestItem();
              break;

            case ControlResource.kControlType_GroupBox:
              control.setWidth(100);
              break;

            case ControlResource.kControlType_ListView:
              ListView list_view = (ListView)control;
              list_view.resizeToFitWidestItem();
              break;

            case ControlResource.kControlType_Slider:
              ((Slider) control).resizeToFit();
              break;

            case ControlResource.kControlType_LabeledGrid:
              LabeledGrid labeledGrid = (LabeledGrid) control;
              labeledGrid.resizeWidthToFit();
              break;

            default:
              break;
          }
          control.setDynamicWidth( 204, null, 0, dynamic );
        }
        break;

        case ControlResource.kWidth_Explicit:
          newValue = widthOp1;
          break;

        case ControlResource.kWidth_Percentage:
        {
          int newValue1 = parent_view.getWidth();
          if (isDialog)
          {
            newValue1 = ((DialogWindow)frame).getContentRect().getWidth();
          }
          newValue = (newValue1 * widthOp1) / 100;
          control.setDynamicWidth( 202, parent_view, widthOp1, dynamic );
        }
        break;

        case ControlResource.kWidth_MatchControl:
        {
          View nSibView = frame.getDescendantWithID(widthOp1);
          newValue = nSibView.getWidth();
          control.setDynamicWidth( 203, nSibView, 0, dynamic );
        }
        break;

        case ControlResource.kWidth_FillLeft:
        {
          int left = 0;
          if (isDialog)
          {
            if (parent_view == frame)
            {
              Rect contentRect = ((DialogWindow)frame).getContentRect();
              left = contentRect.left;
            }
          }
          int right = control.getRight();
          newValue = right - left - widthOp1;
          control.setDynamicWidth( 201, parent_view, widthOp1, dynamic );
        }
        break;

        case ControlResource.kWidth_FillRight:
        {
          int right = parent_view.getWidth();
          if (isDialog)
          {
            if (parent_view == frame)
            {
              right = ((DialogWindow)frame).getContentRect().right;
            }
          }
          right = right - widthOp1;
          newValue = right - control.getLeft();
          control.setDynamicWidth( View.WIDTH_FILL_TO_RIGHT, parent_view, widthOp1, dynamic || (control instanceof CheckBox && parent_view instanceof GroupBox) );
        }
        break;

        default:
          break;
      }

      if (newValue != -1)
      {
        if (type_id == ControlResource.kControlType_ScrollView)
        {
          ScrollView scView = (ScrollView)control;
          scView.setActualWidth(newValue);
        }
        else if (type_id == ControlResource.kControlType_MultiModeButton)
        {
          MultiModeButton multiModeButton = (MultiModeButton) control;
          multiModeButton.forceSetSize(newValue, multiModeButton.getHeight());
        }
        else
        {
          control.setWidth(newValue);
        }
        
        if (widthOption == ControlResource.kWidth_FillLeft)
        {
          control.setLeft(widthOp1);
        }
      }
    }
    catch (Exception e)
    {
      if (s_controller != null)
      {
        s_controller.displayExceptionError(messageString, e);
      }
    }
  }

  private static void setViewHeight(Window frame, Container parent_view, View control, int type_id, int heightOption, int heightOp1, boolean isDialog, boolean dynamic)
  {
    int newValue = -1;
    try
    {
      switch (heightOption)
      {
        case ControlResource.kHeight_Auto:
        {
          switch ( type_id )
          {
            case ControlResource.kControlType_Container:
            case ControlResource.kControlType_RoundRectContainer:
              ((Container)control).snapHeightToChildren(0);
              break;
            case ControlResource.kControlType_Button:
            case ControlResource.kControlType_MultiModeButton:
              Button button_control = (Button)control;
              button_control.resizeHeightToFit();
              break;
            case ControlResource.kControlType_GroupBox:
              GroupBox group_text = (GroupBox) control;
              group_text.setAutoResize(true);
              break;
            case ControlResource.kControlType_ListView:
              ListView list_view = (ListView)control;
              list_view.autoResize(true);
              break;
            case ControlResource.kControlType_Slider:
              ((Slider) control).resizeToFit();
              break;
            case ControlResource.kControlType_StaticTextBox:
              StaticTextBox static_text = (StaticTextBox) control;
              static_text.setAutoReflowChildren(false);
              static_text.setAutoResize(true);
              static_text.setAutoReflowChildren(true);
              break;
              
            default:
              break;
          }
          control.setDynamicHeight( 304, null, 0, dynamic );
        }
        break;

        case ControlResource.kHeight_Explicit:
        {
          newValue = heightOp1;
        }
        break;

        case ControlResource.kHeight_Percentage:
        {
          int newValue1 = parent_view.getHeight();
          if (isDialog)
          {
            newValue1 = ((DialogWindow)frame).getContentRect().getHeight();
          }
          newValue = (newValue1 * heightOp1) / 100;
          control.setDynamicHeight( 302, parent_view, heightOp1, dynamic );
        }
        break;

        case ControlResource.kHeight_MatchControl:
        {
          View nSibView = frame.getDescendantWithID(heightOp1);
          newValue = nSibView.getHeight();
          control.setDynamicHeight( 303, nSibView, 0, dynamic  );
        }
        break;

        case ControlResource.kHeight_FillTop:
        {
          int top = 0;
          if (isDialog)
          {
            if (parent_view == frame)
            {
              Rect contentRect = ((DialogWindow)frame).getContentRect();
              top = contentRect.top;
            }
          }
          int bottom = control.getBottom();
          newValue = bottom - top - heightOp1;
          control.setDynamicHeight( 300, parent_view, heightOp1, dynamic );
        }
        break;

        case ControlResource.kHeight_FillBottom:
        {
          int bottom = parent_view.getHeight();
          if (isDialog)
          {
            if (parent_view == frame)
            {
              bottom = ((DialogWindow)frame).getContentRect().bottom;
            }
          }
          bottom =  bottom - heightOp1;
          newValue = bottom - control.getTop();
          control.setDynamicHeight( 301, parent_view, heightOp1, dynamic );
        }
        break;

        default:
          break;
      }

      if (newValue != -1)
      {
        if (type_id == ControlResource.kControlType_ScrollView)
        {
          ScrollView scView = (ScrollView)control;
          scView.setActualHeight(newValue);
        }
        else if (type_id == ControlResource.kControlType_MultiModeButton)
        {
          MultiModeButton multiModeButton = (MultiModeButton) control;
          multiModeButton.forceSetSize(multiModeButton.getWidth(), newValue );
        }
        else
          control.setHeight(newValue);

        if (heightOption == ControlResource.kHeight_FillTop)
        {
          control.setTop(heightOp1);
        }
      }
    }
    catch (Exception e)
    {
      if (s_controller != null)
      {
        s_controller.displayExceptionError(messageString, e);
      }
    }
  }

  static void convertMenuResource(MenuResource menu_resource, Menu menu)
  {
    convertMenuResource(menu_resource, menu, false);
  }

  static void convertMenuResource(MenuResource menu_resource, Menu menu, boolean sub_menu)
  {
    int num_items = menu_resource.getNumItems();
    String menu_title = menu_resource.getTitle();

    menu.setTitle(isHTML(menu_title) ? (CharSequence)convertHTML(menu_title) : (CharSequence)menu_title);

    String checkedIcon = menu_resource.getCheckedIcon();
    if(checkedIcon != null)
    {
      menu.setCheckedIcon(getBitmap(checkedIcon));
    }
    String markedIcon = menu_resource.getMarkedIcon();
    if(markedIcon != null)
    {
      menu.setMarkedIcon(getBitmap(markedIcon));
    }
    menu.setShowTitle(menu_resource.getFlagIsSet("showTitle"));

    menu.setDefaultSelectionToFirstMenuItem(!menu_resource.getFlagIsSet("dontSetDefaultSelectionToFirst"));

    menu.setEllipsizeTruncatedMenuText(menu_resource.getFlagIsSet("ellipsize"));

    menu.centerOnParentWindow(menu_resource.getFlagIsSet("centerInParentWindow"));
    for (int i = 0; i < num_items; i++)
    {
      MenuItemResource menu_item = menu_resource.getItem(i);

      if (menu_item.getFlagIsSet("divider"))
      {
        s_previewApp.AddDivider(menu, sub_menu);
      }
      else if (menu_item.getFlagIsSet("textEditMenu"))
      {
        s_previewApp.AddTextEditMenu(menu, sub_menu);
      }
      else if (menu_item.getFlagIsSet("linkOptionsMenu"))
      {
        s_previewApp.AddLinkOptionsMenu(menu, sub_menu);
      }
      else
      {
        char acceleratorChar = getShortcutChar(menu_item.getShortcut());
        boolean needs_menu_glyph = getNeedsMenuGlyph(menu_item.getShortcut());

        MenuItem item = s_previewApp.AddMenuItem(menu, convertString(menu_item.getTitleString()), acceleratorChar, sub_menu);

        if (acceleratorChar != '\0')
        {
          int modifiers = 0;

          if (needs_menu_glyph)
          {
            modifiers |= 1;
          }

          if (menu_item.getShortcutFlagIsSet("alt"))
          {
            modifiers |= 4;
          }

          if (menu_item.getShortcutFlagIsSet("shift"))
          {
            modifiers |= 2;
          }

          if (menu_item.getShortcutFlagIsSet("menu"))
          {
            modifiers |= 1;
          }

          if (menu_item.getShortcutFlagIsSet("nonMenu"))
          {
            modifiers &= ~1;
          }

          item.setShortcut(acceleratorChar, modifiers);
        }  

        String label = menu_item.getShortcutLabel();

        if (label != null)
        {
          if (acceleratorChar == '\0')
          {
            item.setShortcut('\u0001');
          }
          item.setShortcutLabel(convertString(label));
        }

        String toolTip = menu_item.getToolTip();
        if (toolTip != null)
        {
          item.setToolTip(convertString(toolTip));
        }
        
        if ((menu_item.getFlagIsSet("checked")) == true)
        {
          item.check();
        }
        
        if ((menu_item.getFlagIsSet("disabled")) == true)
        {
          item.disable();
        }
        
        if ((menu_item.getFlagIsSet("marked")) == true)
        {
          item.mark();
        }

        String subMenuID = menu_item.getSubMenu();

        if (subMenuID != null)
        {
          MenuResource menu_resource2 = (MenuResource)s_resFile.getResource(subMenuID);

          if (menu_resource2 != null)
          {
            Menu aMenu = s_previewApp.CreateSubMenu();

            convertMenuResource(menu_resource2, aMenu, true);

            item.addSubMenu(aMenu);
          }
        }

        String icon_str = menu_item.getIcon();
        if (icon_str != null)
        {          
          Bitmap item_Icon = getIcon(icon_str);
          boolean invertIcon = (menu_item.getFlagIsSet("invertIconWhenSelected")) == true;
          if (item_Icon != null)
          {
            item.setIcon(item_Icon, invertIcon);
          }
        }
      }
    }
  }

  private static Bitmap getIcon(String icon_str)
  {
    Bitmap icon;
    if(icon_str.equals("trashIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-3070);
    }
    else if(icon_str.equals("soundIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-3060);
    }
    else if(icon_str.equals("mailIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-3030);
    }
    else if(icon_str.equals("smsIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-1174);
    }
    else if(icon_str.equals("mmsIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-1225);
    }
    else if(icon_str.equals("imIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-1172);
    }
    else if(icon_str.equals("photoIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-3010);
    }
    else if(icon_str.equals("addressBookIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-3000);
    }
    else if(icon_str.equals("pencilIcon"))
    {
      icon = ResourceDatabase.getSysBitmap(-7320);
    }
    else
    {
      icon = getBitmap(icon_str);
    }
    return icon;
  }


  public static boolean getNeedsMenuGlyph(String shortcut_str)
  {
    if (shortcut_str == null)
    {
      return false;
    }

    if ((shortcut_str.length() == 3) || (shortcut_str.equals("backAndActionChord")) || (shortcut_str.equals("deleteAndMenuChord")) || (shortcut_str.equals("arrowLeftAndMenuChord")) || (shortcut_str.equals("arrowRightAndMenuChord")))
    {
      return true;
    }

    return false;
  }

  public static boolean getNeedsShiftGlyph(String shortcutString)
  {
    if (shortcutString == null)
    {
      return false;
    }
    return false;
  }

  public static boolean getNeedsAltGlyph(String shortcutString)
  {
    if (shortcutString == null)
    {
      return false;
    }
    return false;
  }

  public static char getShortcutChar(String shortcutString)
  {
    if (shortcutString == null)
    {
      return '\0';
    }

    if (shortcutString.length() == 3)
    {
      return shortcutString.charAt(1);
    }

    if (shortcutString.equals("backButton"))
    {
      return '\u0002';
    }

    if (shortcutString.equals("arrowLeft"))
    {
      return '\u0003';
    }

    if (shortcutString.equals("arrowRight"))
    {
      return '\u0004';
    }

    if (shortcutString.equals("arrowUp"))
    {
      return '\u0006';
    }

    if (shortcutString.equals("arrowDown"))
    {
      return '\u0005';
    }

    if (shortcutString.equals("backAndActionChord"))
    {
      return '\u0002';
    }

    if (shortcutString.equals("returnKey"))
    {
      return '\r';
    }

    if (shortcutString.equals("deleteKey"))
    {
      return '\b';
    }

    if (shortcutString.equals("deleteAndMenuChord"))
    {
      return '\b';
    }

    if (shortcutString.equals("arrowLeftAndMenuChord"))
    {
      return '\u0003';
    }

    if (shortcutString.equals("arrowRightAndMenuChord"))
    {
      return '\u0004';
    }

    if (shortcutString.equals("doneButton"))
    {
      return '\u0002';
    }

    if (shortcutString.equals("cancelButton"))
    {
      return '\u0010';
    }

    if (shortcutString.equals("leftShoulderButton"))
    {
      return '\u0011';
    }

    if (shortcutString.equals("rightShoulderButton"))
    {
      return '\u0012';
    }

    if (shortcutString.equals("pageUpButton"))
    {
      return '\u0013';
    }

    if (shortcutString.equals("pageDownButton"))
    {
      return '\u0014';
    }

    if (shortcutString.equals("sendButton"))
    {
      return '\u0015';
    }

    if (shortcutString.equals("endButton"))
    {
      return '\u0016';
    }

    return '\0';
  }

  public static Font getFont(String fontStr)
  {
    if (fontStr == null)
    {
      return null;
    }

    if (fontStr.equals("sysFont"))
    {
      return Font.findSystemFont();
    }

    if (fontStr.equals("smallSysFont"))
    {
      return Font.findSmallSystemFont();
    }

    if (fontStr.equals("boldSysFont"))
    {
      return Font.findBoldSystemFont();
    }

    if (fontStr.equals("italicSysFont"))
    {
      return Font.findItalicSystemFont();
    }

    if (fontStr.equals("boldItalicSysFont"))
    {
      return Font.findBoldItalicSystemFont();
    }

    if (fontStr.equals("outlineSysFont"))
    {
      return Font.findOutlineSystemFont();
    }

    if (fontStr.equals("boldOutlineSysFont"))
    {
      return Font.findBoldOutlineSystemFont();
    }
    
    return Font.findFont(fontStr);
  }

  static int s_convertStringIndex;

  public static String convertString(String string_in)
  {
    String string_out = "";

    if (string_in == null)
    {
      return null;
    }

    s_convertStringIndex = 0;

    int max_index = string_in.length();

    while ( s_convertStringIndex < max_index)
    {
      char cur_char = string_in.charAt(s_convertStringIndex);

      switch ( cur_char )
      {
        case '\\':
        {
          s_convertStringIndex++;

          string_out = string_out + decodeEscapeSequence(string_in);

          break;
        }

        default:
        {
          string_out = string_out + cur_char;
        }
        break;
      }

      s_convertStringIndex++;
    }

    return string_out;
  }

  public static String decodeEscapeSequence(String string_in)
  {
    if (s_convertStringIndex >= string_in.length())
    {
      return "";
    }

    String return_val = "";
    char       string_elem	= string_in.charAt(s_convertStringIndex);

    switch ( string_elem )
    {
      // Unicode escape
      case 'u':
      case 'U':
      {
        s_convertStringIndex++;
        int code = eat_number( string_in, 16, 4 );
        return_val = return_val + utf8_encode( code );
        break;
      }

      case '0':
      {
        s_convertStringIndex++;  //  skip the 0 to see if octal
        char temp_char = string_in.charAt(s_convertStringIndex);

        if ((temp_char == 'x') || (temp_char == 'X'))
        {
          s_convertStringIndex++;

          return_val = return_val + (char) eat_number( string_in, 16 );
        }
        else
        {
          return_val = return_val + (char) eat_number( string_in, 8 );
        }

        break;
      }

      case '1':
      case '2':
      case '3':
      case '4':
      case '5':
      case '6':
      case '7':
      case '8':
      case '9':
      {
        return_val = return_val + (char) eat_number( string_in, 10 );

        break;
      }

      case 't':
      {
        return_val = return_val + '\t';

        break;
      }

      case 'b':
      {
        return_val = return_val + '\b';

        break;
      }

      case 'n':
      {
        return_val = return_val + '\n';

        break;
      }

      case 'r':
      {
        return_val = return_val + '\r';

        break;
      }

      case 'l':
      {
        return_val = return_val + (char)12;

        break;
      }

      default:
      {
        return_val = return_val + string_elem;

        break;
      }
    }

    return return_val;
  }

  public static int eat_number(String string_in, int base)
  {
    return eat_number(string_in, base, 0);
  }

  public static int eat_number(String string_in, int base, int max_digits)
  {
    int   value			      = 0;
    int   digits_parsed		= 0;
    int   max_index       = string_in.length();

    while ( s_convertStringIndex < max_index )
    {
      char c = string_in.charAt( s_convertStringIndex );

      switch ( c )
      {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        {
          value = (value * base) + (c - '0');

          break;
        }

        case '8':
        case '9':
        {
          if (base < 10 )
          {
            return value;
          }

          value = (value * base) + (c - '0');

          break;
        }

        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
        {
          if ( base < 16 )
          {
            return value;
          }

          value = (value * base) + (c - 'A') + 10;

          break;
        }

        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
        {
          if ( base < 16 )
          {
            return value;
          }

          value = (value * base) + (c - 'a') + 10;
          break;
        }

        default:
        {
          s_convertStringIndex--;

          return value;
        }
      }

      s_convertStringIndex += 1;

      digits_parsed += 1;

      if ( max_digits != 0 )
      {
        if ( digits_parsed == max_digits )
        {
          s_convertStringIndex--;

          return value;
        }
      }
    }

    return value;
  }

  public static String utf8_encode(int value)
  {
    // This routine encodes a 16 bit value into a utf8 byte
    // string.
    byte[]  utf8   = new byte[3];
    int     count  = 0;
    
    value &= 0xFFFF;

    if( value < 0x80 )
    {
      utf8[count++] = (byte)value;
    }
    else if( value < 0x800 )
    {
      utf8[count++] = (byte) (0xC0 | ((value >> 6) & 0x1F));
      utf8[count++] = (byte) (0x80 | (value & 0x3F));
    }
    else
    {
      utf8[count++] = (byte) (0xE0 | ((value >> 12) & 0x0F));
      utf8[count++] = (byte) (0x80 | ((value >> 6) & 0x3F));
      utf8[count++] = (byte) (0x80 | (value & 0x3F));
    }
    
    try
    {
      return new String(utf8, 0, count, "UTF8");
    }
    catch( UnsupportedEncodingException e )
    {
      System.err.println("UTF8 encoding not supported");
      e.printStackTrace();
      return "X";
    }
  }

  public static Bitmap getBitmapFromArray(String[] bitmapElement)
  {
    if (bitmapElement == null)
    {
      return null;
    }
    BitmapArrayResource bitmap_resource = (BitmapArrayResource)s_resFile.getResource(bitmapElement[0]);
    if(bitmap_resource == null)
    {
      return null;
    }
    return getBitmap(bitmap_resource, Integer.parseInt(bitmapElement[1]));
  }

  public static Bitmap getBitmap(String bitmap_name)
  {
    if (bitmap_name == null)
    {
      return null;
    }

    BitmapResource bitmap_resource = (BitmapResource)s_resFile.getResource(bitmap_name);

    if (bitmap_resource == null)
    {
      int sysBitmapID = s_resFile.lookupSystemID(bitmap_name);
      if (sysBitmapID != 0)
      {
        return ResourceDatabase.getSysBitmap(sysBitmapID);
      }
      return getInlineBitmap(bitmap_name);
    }
    else
    {
      return getBitmap(bitmap_resource);
    }
  }

  private static Bitmap getInlineBitmap(String bitmap_name)
  {
    BitmapResource bitmap_resource = new BitmapResource(s_resFile.getBasePath());
    bitmap_resource.setFileName(bitmap_name.substring(1, bitmap_name.length()-1));
    if(bitmap_resource == null)
    {
      System.out.println("Couldn't load bitmap resource: " + bitmap_name);
    }
    return getBitmap(bitmap_resource);
  }  

  public static Bitmap getBitmap(BitmapArrayResource bitmapArrayResource, int index)
  {
    return getBitmap(bitmapArrayResource.getBasePath(), bitmapArrayResource.getBitmap(index));
  }
  
  public static Bitmap getBitmap(BitmapResource bitmap_resource)
  {
    return getBitmap( bitmap_resource.getBasePath(), bitmap_resource.getFileName() );
  }

  public static Bitmap getBitmap(String base_path, String file_name)
  {
    Bitmap   bm         = null;
    FileInputStream	 fis = null;
    int index = 0;
    File  file = null;

    if ( (base_path != null) && (file_name != null) )
    {
      index = 0;
      int max = ResourceEditor.s_editor.getpathMacroExpansionCount( file_name );

      // try each macro expansion of the path until one can be opened
      while (true)
      {
        try
        {
          String  fullPath = ResourceEditor.s_editor.pathMacroExpand( file_name, index );

          if ( !FileResource.isAbsolutePath( fullPath ) )
            fullPath = base_path + fullPath;

          file  = new File(fullPath);
          fis = new FileInputStream( file );
        }
        catch (Exception e)
        {
         index++;
         if (index < max)
           continue;
        }
        break;
      }

      byte[]	png_buffer	= new byte[(int)file.length()];
      try
      {
        if (fis == null)
          fis = new FileInputStream( file );

        int byteRead;
        index = 0;

        // reads until the buffer overflows at end of file
        try
        {
          while ( true)
          {
            byteRead =	fis.read();
            png_buffer[index] = (byte)byteRead;
            index++;
          }
        }
        catch (Exception ex)
        {
          fis.close();

          bm =	Bitmap.newFromPNGData(png_buffer);
        }
      }
      catch (IOException ex)
      {
        String  message = ex.getMessage();

        System.out.println("error = " + message);
      }
    }

    return    bm;
  }

  public static boolean s_initialized = false;
  public static boolean s_usePreview = true;
  public static boolean s_isDialog;

  /* conversion members */
  static SymbolTable			s_idTable;
  static SymbolTable			s_constantTable;

  static View[]				s_viewFocusMap = null;
  static View				s_defaultFocus = null;

  // Resource file currently being previewed
  private static ResourceFile s_resFile;
  static PreviewApp s_previewApp;
  private static WindowEditor		s_windowEditor;
  private static AlertEditor s_alertEditor;
  
  public static Window			s_window; 		// Current window (For setting focus)
  public static Window s_anyWindow;		// Current window
  public static Container s_anyContainer;	// Current container

  private static DangerResource s_preserveFocus;

  private	static RsrcController	s_controller;

  private static Hashtable s_idMap;

  private static final String messageString = "Note:  there was an error in previewing this resource.  It may not display correctly.";

  // Indexes into the array returned by getDimensions().
  public static final int kDimension_Top    = 0;
  public static final int kDimension_Left   = 1;
  public static final int kDimension_Bottom = 2;
  public static final int kDimension_Right  = 3;
  public static final int kDimension_Width  = 4;
  public static final int kDimension_Height = 5;
  public static final int kDimension_Count  = 6;
  
  private static final int MAX_DIALOG_WIDTH = 320;

}
