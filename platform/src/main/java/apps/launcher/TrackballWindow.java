/*
 * Lets the user adjust trackball vertical and horizontal speed, scrollbar acceleration and whether
 * trackball clicks are allowed, applying each change to the hardware as it happens. onDecoded
 * finds the four controls by child id and saves the current settings. revert pushes those saved
 * values back to both the controls and the hardware. restoreDefaults does the same with default
 * values. Acceleration is stored in scrollbar units and converted to and from slider positions by
 * two small helpers.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.CheckBox;
import danger.ui.Scrollbar;
import danger.ui.Slider;

//==============================================================================
//==============================================================================
public final class TrackballWindow extends ModuleWindow
{
   /**
    * Snapshot of the settings when the window was decoded; revert writes these back, so they are
    * never changed afterwards.
    */
   int         mOriginalVerticalSpeed;
   int         mOriginalHorizontalSpeed;
   int         mOriginalAcceleration;
   boolean     mOriginalClicksAllowed;
   Slider      mVerticalSpeedSlider;
   Slider      mHorizontalSpeedSlider;
   Slider      mAccelerationSlider;
   CheckBox    mAllowTrackballClicksBox;

   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   public static TrackballWindow createAndShow()
   {
      // Screen resource ID_TRACKBALL_SCREEN is decoded into this window. revert then pushes the
      // values cached in onDecoded to the controls and hardware before the window is shown.
      TrackballWindow sw = (TrackballWindow)Launcher.sMe.getResources().getScreen(ID_TRACKBALL_SCREEN, null);
      sw.revert();
      sw.show();
      return sw;
   }


   /**
    * Finds the controls by ids 1–4 and saves the current settings; it has to run before revert,
    * which reads both.
    */
   public void onDecoded() 
   {
      addPrefsMenu(1);
      mVerticalSpeedSlider = (Slider)getDescendantWithID(1);
      mHorizontalSpeedSlider = (Slider)getDescendantWithID(2);
      mAccelerationSlider = (Slider)getDescendantWithID(3);
      mAllowTrackballClicksBox = (CheckBox)getDescendantWithID(4);

      // cache the current state of affairs
      mOriginalVerticalSpeed = Hardware.getTrackballVerticalSpeed();
      mOriginalHorizontalSpeed = Hardware.getTrackballHorizontalSpeed();
      // Stored in raw scrollbar units, not in slider units.
      mOriginalAcceleration = Scrollbar.getAcceleration();
      mOriginalClicksAllowed = Hardware.getTrackballClicksAllowed();

      setupRestoreMenu();
   }
   
   
   int getPrefsSubMenuItemID() { return PREFS_TRACKBALL; }
   
   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   public boolean receiveEvent(Event e)
   {
      // Each handled event type reads one control and applies its value immediately, returning
      // true; any other event goes to the superclass.
      switch (e.type) {
         case 32828:
            // The slider position is mapped back to an acceleration, e.g. slider 4 gives 2*4+3 =
            // 11.
            Scrollbar.setAcceleration(accelValueFromSliderValue(mAccelerationSlider.getValue()));
            return true;
         
         case 32951:
            Hardware.setTrackballHorizontalSpeed(mHorizontalSpeedSlider.getValue());
            return true;
         
         case 32950:
            Hardware.setTrackballVerticalSpeed(mVerticalSpeedSlider.getValue());
            return true;
         
         case 32945:
            // A checkbox value of 1 means clicks are allowed; any other value disallows them.
            Hardware.setTrackballClicksAllowed(mAllowTrackballClicksBox.getValue() == 1);
            return true;
         
         default:
            return super.receiveEvent(e);
      }
   }

   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   boolean revert()
   {
      mVerticalSpeedSlider.setValue(mOriginalVerticalSpeed);
      mHorizontalSpeedSlider.setValue(mOriginalHorizontalSpeed);
      // The acceleration slider may be missing from the screen, so it is only set when found; the
      // speed sliders and checkbox are used without that check.
      if (mAccelerationSlider != null)
         mAccelerationSlider.setValue(sliderValueFromAcceleration(mOriginalAcceleration));
      mAllowTrackballClicksBox.setValue(mOriginalClicksAllowed ? 1 : 0);
      Hardware.setTrackballVerticalSpeed(mOriginalVerticalSpeed);
      Hardware.setTrackballHorizontalSpeed(mOriginalHorizontalSpeed);
      // The raw saved acceleration is applied directly, so the hardware gets the exact earlier
      // value even when the slider can only show a nearby position.
      Scrollbar.setAcceleration(mOriginalAcceleration);
      Hardware.setTrackballClicksAllowed(mOriginalClicksAllowed);

      return true;
   }

   public void askRestoreDefaults()
   {
      showRestoreDefaultsAlert(ID_TRACKBALL_RESTORE_ALERT);
   }

   void restoreDefaults()
   {
      mVerticalSpeedSlider.setValue(Preferences.DEFAULT_VERTICAL_TRACKBALL_SPEED);
      mHorizontalSpeedSlider.setValue(Preferences.DEFAULT_HORIZONTAL_TRACKBALL_SPEED);
      if (mAccelerationSlider != null)
         mAccelerationSlider.setValue(sliderValueFromAcceleration(12));
      mAllowTrackballClicksBox.setValue(1);

      Hardware.setTrackballVerticalSpeed(Preferences.DEFAULT_VERTICAL_TRACKBALL_SPEED);
      Hardware.setTrackballHorizontalSpeed(Preferences.DEFAULT_HORIZONTAL_TRACKBALL_SPEED);
      Scrollbar.setAcceleration(12);
      Hardware.setTrackballClicksAllowed(Preferences.DEFAULT_ALLOW_TRACKBALL_CLICKS);
   }
   
   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   
   // transform the acceleration value to a useful (to the slider) value
   private int sliderValueFromAcceleration(int acceleration)
   {
      // Clamps to 5..19 before mapping, giving slider positions 1..8; for example 25 becomes 19
      // and then 8, and 2 becomes 5 and then 1.
      if (acceleration > 19)
         acceleration = 19;
      else if (acceleration < 5)
        acceleration = 5;
      
      return (acceleration - 3)/2;
   }

   private int accelValueFromSliderValue(int sliderValue)
   {
      // Inverse mapping that yields odd accelerations 5..19 for slider positions 1..8; an even
      // input such as 12 becomes 4 and returns as 11.
      return 2 * sliderValue + 3;
   }
  
}
