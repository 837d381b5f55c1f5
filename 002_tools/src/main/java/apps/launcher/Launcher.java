package apps.launcher;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

import java.util.Vector;

//==============================================================================
/**
 * The application chooser (home screen): Registrar launches it from the bundle apps.launcher.
 * It lists the apps that Registrar offers, launches the one the user selects, and comes back to
 * the front when the user leaves an app. Its menu opens the system information and the trackball
 * preferences.
 **/
//==============================================================================
public class Launcher extends Application
   implements LauncherResources, PreferenceConstants
{
   /** The running launcher. */
   public static Launcher sMe;

   private ScreenWindow    mWindow;
   private ListView        mList;
   private WhiteHoleWindow mWhiteHole;
   private Bundle          mPendingLaunch;

   public Launcher()
   {
      sMe = this;
      Registrar.registerChooserListener(this);
   }

   public void launch()
   {
      mWindow = new ScreenWindow(getString(ID_LAUNCHER_TITLE));
      mList = new ListView();
      mList.setPosition(0, 0);
      mList.setSize(mWindow.getWidth(), mWindow.getHeight());
      mList.setHasScrollbar(true);
      mList.show();
      mWindow.addChild(mList);
      mWindow.setFocusedChild(mList);

      Menu menu = mWindow.getActionMenu();
      menu.addItem(getString(ID_SYSTEM_INFO_TITLE), EVENT_SHOW_SYSTEM_INFO, 0, null, this);
      menu.addItem(getString(ID_TRACKBALL_TITLE), EVENT_SHOW_TRACKBALL, 0, null, this);

      fillList();
   }

   public void resume()
   {
      mWindow.show();
   }

   /**
    * The home screen comes up under the system lock too (at boot, under the privacy unlock), so
    * that there is a screen under the lock when it is left.
    */
   public boolean allowEntryInSystemLock()
   {
      return true;
   }

   //---------------------------------------------------------------------------
   /**
    * Lists the chooser ring apps, then the chooser menu apps, then the gallery apps that are in
    * neither, each once, sorted by name within each group.
    **/
   //---------------------------------------------------------------------------
   static Vector chooserApps()
   {
      Vector apps = new Vector();
      addApps(apps, Registrar.getChooserRingApps());
      addApps(apps, Registrar.getChooserMenuApps());
      Bundle[] gallery = Registrar.getGalleryApps();
      if (gallery != null) {
         Vector v = new Vector();
         for (int i = 0; i < gallery.length; i++)
            v.addElement(gallery[i]);
         addApps(apps, v);
      }
      return apps;
   }

   private void fillList()
   {
      Vector apps = chooserApps();
      mList.removeAllItems();
      for (int i = 0, n = apps.size(); i < n; i++) {
         Bundle b = (Bundle)apps.elementAt(i);
         mList.addItem(b.getDisplayName(), this, EVENT_LAUNCH_APP, 0, b);
      }
   }

   private static void addApps(Vector into, Vector apps)
   {
      danger.util.Collections.sort(apps, new AppNameComparator());
      for (int i = 0, n = apps.size(); i < n; i++) {
         Object b = apps.elementAt(i);
         if (!into.contains(b) && !Registrar.isAppChooser((Bundle)b))
            into.addElement(b);
      }
   }

   /**
    * Highlights the bundle's entry; returns false when it is not listed.
    */
   private boolean select(Bundle bundle)
   {
      for (int i = 0, n = mList.itemCount(); i < n; i++) {
         if (mList.getItem(i).getEventArg() == bundle) {
            mList.setSelection(i);
            return true;
         }
      }
      return false;
   }

   //---------------------------------------------------------------------------
   /**
    * The white hole covers the screen while an app starts; once it is drawn the app is brought
    * to the front.
    **/
   //---------------------------------------------------------------------------
   void whiteHoleWindowShown(WhiteHoleWindow window)
   {
      Bundle bundle;
      synchronized (this) {
         bundle = mPendingLaunch;
         mPendingLaunch = null;
      }
      window.hide();
      if (bundle != null)
         Registrar.bringToForeground(bundle);
   }

   private void launchBehindWhiteHole(Bundle bundle)
   {
      synchronized (this) {
         mPendingLaunch = bundle;
      }
      if (mWhiteHole == null)
         mWhiteHole = new WhiteHoleWindow();
      mWhiteHole.show();
   }

   private void showSystemInfo()
   {
      final SystemInfoView view = new SystemInfoView();
      ScreenWindow window = new ScreenWindow(getString(ID_SYSTEM_INFO_TITLE)) {
         public boolean receiveEvent(Event e)
         {
            if (e.type == EVENT_TOGGLE_ADVANCED) {
               view.ToggleMode();
               invalidate();
               return true;
            }
            return super.receiveEvent(e);
         }

         public boolean eventWidgetUp(int inWhichWidget, Event e)
         {
            // back and cancel close the window, as they close the launcher's other windows
            if (inWhichWidget == -3 || inWhichWidget == -20) {
               hide();
               return true;
            }
            return super.eventWidgetUp(inWhichWidget, e);
         }
      };
      view.setPosition(0, 0);
      view.setActualSize(window.getWidth(), window.getHeight());
      window.addChild(view);
      view.show();
      window.getActionMenu().addItem(getString(ID_ADVANCED), EVENT_TOGGLE_ADVANCED, 0, null, window);
      window.show();
   }

   public boolean receiveEvent(Event e)
   {
      switch (e.type) {
         case EVENT_LAUNCH_APP:
            launchBehindWhiteHole((Bundle)e.argument);
            return true;

         case EVENT_SHOW_SYSTEM_INFO:
            showSystemInfo();
            return true;

         case EVENT_SHOW_TRACKBALL:
            TrackballWindow.createAndShow();
            return true;

         case -34167:   // an app was discarded
         case -34168:   // the chooser's app list changed
            if (mList != null)
               fillList();
            return true;

         case -34169:   // select the default app, else the first one
            if (mList != null && !select(Registrar.getDefaultAppBundle()) && mList.itemCount() > 0)
               mList.setSelection(0);
            return true;

         case -34170:   // select the given app
            if (mList != null && e.argument instanceof Bundle && !select((Bundle)e.argument)) {
               fillList();
               select((Bundle)e.argument);
            }
            return true;

         default:
            return super.receiveEvent(e);
      }
   }
}
