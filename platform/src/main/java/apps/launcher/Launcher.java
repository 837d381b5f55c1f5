package apps.launcher;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.Registrar;
import danger.app.SystemEventIds;
import danger.internal.ring.Item;
import danger.internal.ring.Model;
import danger.internal.ring.RingView;
import danger.ui.Menu;
import danger.ui.RecordingPen;
import danger.ui.ScreenWindow;
import danger.ui.Style;

import java.util.Vector;

//==============================================================================
/**
 * The application chooser (home screen): Registrar launches it from the bundle apps.launcher.
 * Its ring (a RingView) shows the chooser ring apps that Registrar offers; its menu holds the
 * chooser menu apps, the system information and the trackball preferences. It launches the app
 * the user selects, and comes back to the front when the user leaves an app.
 **/
//==============================================================================
public class Launcher extends Application
   implements LauncherResources, PreferenceConstants
{
   /** The running launcher. */
   public static Launcher sMe;

   private ScreenWindow    mWindow;
   RingView                mRing;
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
      mRing = new RingView();
      mRing.setPosition(0, 0);
      mRing.setSize(mWindow.getWidth(), mWindow.getHeight());
      mRing.setActivateEvent(new Event(this, EVENT_LAUNCH_APP, 0, 0, null));
      mRing.show();
      mWindow.addChild(mRing);
      mWindow.setFocusedChild(mRing);

      fillRing();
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
    * A ring item for an app: its name, its icons, and its preview screen drawn beside the ring.
    **/
   //---------------------------------------------------------------------------
   static final class AppItem extends Item
   {
      final Bundle mBundle;

      AppItem(Bundle bundle)
      {
         mBundle = bundle;
         setPreviewTitle(bundle.getDisplayName());
         setSmallIcon(bundle.getSmallIcon());
         setLargeIcon(bundle.getLargeIcon());
      }

      public RecordingPen.Record getPreviewRecord(Style style)
      {
         return mBundle.getPreviewScreenRecord();
      }
   }

   /**
    * The given apps sorted by name, without the chooser itself.
    */
   static Vector sortedApps(Vector apps)
   {
      danger.util.Collections.sort(apps, new AppNameComparator());
      for (int i = apps.size() - 1; i >= 0; i--) {
         if (Registrar.isAppChooser((Bundle)apps.elementAt(i)))
            apps.removeElementAt(i);
      }
      return apps;
   }

   //---------------------------------------------------------------------------
   /**
    * Puts the chooser ring apps on the ring, the default app (Registrar's) as its default item,
    * and the chooser menu apps in the menu, before System Info and Trackball.
    **/
   //---------------------------------------------------------------------------
   private void fillRing()
   {
      Vector apps = sortedApps(Registrar.getChooserRingApps());
      Model model = new Model();
      for (int i = 0, n = apps.size(); i < n; i++)
         model.addItem(new AppItem((Bundle)apps.elementAt(i)));
      mRing.setModel(model);
      Item item = itemFor(Registrar.getDefaultAppBundle());
      if (item != null)
         mRing.setDefaultItem(item);

      Menu menu = mWindow.getActionMenu();
      menu.removeAllItems();
      apps = sortedApps(Registrar.getChooserMenuApps());
      for (int i = 0, n = apps.size(); i < n; i++) {
         Bundle b = (Bundle)apps.elementAt(i);
         menu.addItem(b.getDisplayName(), EVENT_LAUNCH_APP, 0, b, this);
      }
      if (apps.size() > 0)
         menu.addDivider();
      menu.addItem(getString(ID_SYSTEM_INFO_TITLE), EVENT_SHOW_SYSTEM_INFO, 0, null, this);
      menu.addItem(getString(ID_TRACKBALL_TITLE), EVENT_SHOW_TRACKBALL, 0, null, this);
   }

   /** The ring's item of the bundle, or null. */
   private Item itemFor(Bundle bundle)
   {
      Model model = mRing.getModel();
      for (int i = 0, n = model.getNumItems(); i < n; i++) {
         if (((AppItem)model.getItem(i)).mBundle == bundle)
            return model.getItem(i);
      }
      return null;
   }

   /**
    * Selects the bundle's item; returns false when it is not on the ring.
    */
   private boolean select(Bundle bundle)
   {
      Item item = itemFor(bundle);
      if (item != null)
         mRing.setSelectedItem(item);
      return item != null;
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
            if (inWhichWidget == EventType.DEVICE_BUTTON_BACK || inWhichWidget == EventType.DEVICE_BUTTON_CANCEL) {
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
         case EVENT_LAUNCH_APP:   // from the ring (its item) or the menu (a bundle)
            launchBehindWhiteHole(e.argument instanceof AppItem
               ? ((AppItem)e.argument).mBundle : (Bundle)e.argument);
            return true;

         case EVENT_SHOW_SYSTEM_INFO:
            showSystemInfo();
            return true;

         case EVENT_SHOW_TRACKBALL:
            TrackballWindow.createAndShow();
            return true;

         case SystemEventIds.REGISTRAR_APPLICATION_DISCARDED:   // an app was discarded
         case SystemEventIds.REGISTRAR_APP_LIST_CHANGED:   // the chooser's app list changed
            if (mRing != null)
               fillRing();
            return true;

         case SystemEventIds.REGISTRAR_CHOOSER_SELECT_DEFAULT_APP:   // select the default app, else the first one
            if (mRing != null)
               mRing.selectDefaultItem(false);
            return true;

         case SystemEventIds.REGISTRAR_CHOOSER_SELECT_APP:   // select the given app
            if (mRing != null && e.argument instanceof Bundle && !select((Bundle)e.argument)) {
               fillRing();
               select((Bundle)e.argument);
            }
            return true;

         default:
            return super.receiveEvent(e);
      }
   }
}
