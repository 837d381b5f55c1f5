package apps.launcher;

import danger.app.Event;
import danger.app.EventType;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

//==============================================================================
/**
 * A preference module of the launcher: a screen whose changes take effect at once, with a menu
 * to revert them to the values it opened with, to restore the defaults (after an alert asks), and
 * a Preferences submenu that opens the other modules.
 **/
//==============================================================================
abstract class ModuleWindow extends ScreenWindow
   implements LauncherResources, PreferenceConstants
{
   /**
    * The id of this module in the Preferences submenu.
    */
   abstract int getPrefsSubMenuItemID();

   /**
    * Puts back the values the module opened with. Returns true when it did.
    */
   abstract boolean revert();

   /**
    * Sets the module's defaults.
    */
   abstract void restoreDefaults();

   /**
    * Asks the user whether to restore the defaults.
    */
   public abstract void askRestoreDefaults();

   //---------------------------------------------------------------------------
   /**
    * Adds the Preferences submenu at the given position of the action menu; the item of this
    * module is disabled.
    **/
   //---------------------------------------------------------------------------
   void addPrefsMenu(int position)
   {
      Menu prefs = new Menu(Launcher.sMe.getString(ID_PREFERENCES));
      addModuleItem(prefs, ID_SYSTEM_INFO_TITLE, EVENT_SHOW_SYSTEM_INFO, PREFS_SYSTEM_INFO);
      addModuleItem(prefs, ID_TRACKBALL_TITLE, EVENT_SHOW_TRACKBALL, PREFS_TRACKBALL);
      MenuItem item = new MenuItem(Launcher.sMe.getString(ID_PREFERENCES));
      item.addSubMenu(prefs);
      getActionMenu().addItemAtPosition(item, position);
   }

   private void addModuleItem(Menu prefs, int titleID, int event, int moduleID)
   {
      MenuItem item = prefs.addItem(Launcher.sMe.getString(titleID), event, 0, null, Launcher.sMe);
      if (moduleID == getPrefsSubMenuItemID())
         item.disable();
   }

   //---------------------------------------------------------------------------
   /**
    * Adds the Revert and Restore Defaults items to the action menu.
    **/
   //---------------------------------------------------------------------------
   void setupRestoreMenu()
   {
      Menu menu = getActionMenu();
      menu.addItem(Launcher.sMe.getString(ID_REVERT), EVENT_REVERT, 0, null, this);
      menu.addItem(Launcher.sMe.getString(ID_RESTORE_DEFAULTS), EVENT_RESTORE_DEFAULTS, 0, null, this);
   }

   //---------------------------------------------------------------------------
   /**
    * Shows the launcher's alert alertID; its OK button sends EVENT_RESTORE_CONFIRMED here.
    **/
   //---------------------------------------------------------------------------
   void showRestoreDefaultsAlert(int alertID)
   {
      AlertWindow alert = Launcher.sMe.getResources().getAlert(alertID, this);
      alert.show();
   }

   public boolean receiveEvent(Event e)
   {
      switch (e.type) {
         case EVENT_REVERT:
            revert();
            return true;

         case EVENT_RESTORE_DEFAULTS:
            askRestoreDefaults();
            return true;

         case EVENT_RESTORE_CONFIRMED:
            restoreDefaults();
            return true;

         case EVENT_DONE:
            hide();
            return true;

         default:
            return super.receiveEvent(e);
      }
   }

   /**
    * Back and cancel close the module; its changes are already in effect.
    */
   public boolean eventWidgetUp(int inWhichWidget, Event e)
   {
      if (inWhichWidget == EventType.DEVICE_BUTTON_BACK || inWhichWidget == EventType.DEVICE_BUTTON_CANCEL) {
         hide();
         return true;
      }
      return super.eventWidgetUp(inWhichWidget, e);
   }
}
