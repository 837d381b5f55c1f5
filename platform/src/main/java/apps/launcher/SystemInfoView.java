/*
 * Shows a scrolling two-part report of device details and software component versions, built from
 * hardware, configuration and registry queries. onAddedToParent creates both group boxes and fills
 * them, and ToggleMode clears and refills them when advanced mode flips. Each populate method adds
 * rows through the inner group box, which stacks label/value text boxes downward using a running y
 * offset. Advanced mode adds extra rows, includes bundles hidden from the user, and asks for
 * longer version strings.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.ComponentVersion;
import danger.app.Registrar;
import danger.bluetooth.Bluetooth;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.HardwareCapabilities;
import danger.system.LifeTimer;
import danger.system.Settings;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Screen;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.util.Collections;

import java.util.Vector;

//==============================================================================
/**
 * A View that displays information about the device.
 **/
//==============================================================================
class SystemInfoView extends ScrollView
   implements LauncherResources, PreferenceConstants
{
   /**
    * Name column width scaled from the screen width at a 110/240 ratio; a 320-pixel screen gives
    * 35200/240 = 146, and the device group uses 15 less, 131.
    */
   private int             mDefaultNameColumnWidth;
   private SystemInfoGroupBox   mDeviceInfoGroup;
   private SystemInfoGroupBox   mSoftwareVersionGroup;

   /**
    * Read by both populate methods and by the inner AddVersionInfo to decide which rows appear and
    * how detailed version strings are.
    */
   private boolean         mInAdvancedMode;

   //---------------------------------------------------------------------------
   /**
    * Constructs the view.
    **/
   //---------------------------------------------------------------------------
   public SystemInfoView()
   {
      mDefaultNameColumnWidth = (Screen.getWidth() * 110)/240;
      mInAdvancedMode = false;

      setAtAndSpacePage(true);
   }

   public void onAddedToParent()
   {
      // add the two group boxes.
      setHasScrollbar(true);
      // Both boxes take the view's width minus a 5-pixel margin on each side, so getWidth() must
      // already reflect the size the view has in its parent.
      mDeviceInfoGroup = new SystemInfoGroupBox();
      mDeviceInfoGroup.mNameColumnWidth = mDefaultNameColumnWidth - 15;
      mDeviceInfoGroup.setPosition(5, 5);
      mDeviceInfoGroup.setWidth(getWidth()-5-5);
      mDeviceInfoGroup.setAutoResize(true);
      mDeviceInfoGroup.show();
      addChild(mDeviceInfoGroup);
      populateDeviceInfoGroup();

      mSoftwareVersionGroup = new SystemInfoGroupBox();
      mSoftwareVersionGroup.mNameColumnWidth = mDefaultNameColumnWidth;
      mSoftwareVersionGroup.setWidth(getWidth()-5-5);
      mSoftwareVersionGroup.setAutoResize(true);
      mSoftwareVersionGroup.show();
      addChild(mSoftwareVersionGroup);
      // The software box is placed 8 pixels below the device box only after the device box has
      // been filled, so its auto-resized height is final.
      Layout.alignLeft(mSoftwareVersionGroup, mDeviceInfoGroup);
      Layout.positionBelow(mSoftwareVersionGroup, mDeviceInfoGroup, 8);
      populateSoftwareVersionsGroup();
   }

   //---------------------------------------------------------------------------
   /**
    * Toggle between advanced and non-advanced mode.
    **/
   //---------------------------------------------------------------------------
   public void ToggleMode()
   {
      mInAdvancedMode = !mInAdvancedMode;

      // Removing the rows alone is not enough; mYLoc must go back to its starting 5, or the
      // refilled rows would begin below where the old ones ended.
      mDeviceInfoGroup.removeAllChildren();
      mDeviceInfoGroup.mYLoc = 5;
      populateDeviceInfoGroup();

      mSoftwareVersionGroup.removeAllChildren();
      mSoftwareVersionGroup.mYLoc = 5;
      populateSoftwareVersionsGroup();

      // The device box gains or loses advanced rows on each toggle and changes height, so the
      // software box has to be moved again.
      Layout.positionBelow(mSoftwareVersionGroup, mDeviceInfoGroup, 8);
   }

   //---------------------------------------------------------------------------
   /**
    * Populate the "device info" groupbox.
    **/
   //---------------------------------------------------------------------------
   private void populateDeviceInfoGroup()
   {
      // The string overload looks the component up by name and shows a fallback text row if the
      // lookup or formatting throws.
      mDeviceInfoGroup.AddVersionInfo(
         Launcher.sMe.getString(163), "OS");
      mDeviceInfoGroup.AddVersionInfo(Launcher.sMe.getString(158), "radio");
      mDeviceInfoGroup.AddPair(Launcher.sMe.getString(161), Settings.getUserName());
      mDeviceInfoGroup.AddPair(Launcher.sMe.getString(160), Hardware.getPhoneInterface().getPrimaryPhoneNumber());

      // the IMSI is left out when authenticating with the ICCID
      if (!Config.hasOption("auth_with_iccid"))
      {
         mDeviceInfoGroup.AddPair(Launcher.sMe.getString(189), Hardware.getPhoneInterface().getIMSI());
      }
      mDeviceInfoGroup.AddPair(Launcher.sMe.getString(202), Hardware.getPhoneInterface().getICCID());

      mDeviceInfoGroup.AddPair(Launcher.sMe.getString(156), Hardware.getDeviceID());

      // If this device has Bluetooth, show the bluetooth address
      if( HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_BLUETOOTH) )
         mDeviceInfoGroup.AddPair(Launcher.sMe.getString(199), danger.bluetooth.Bluetooth.getAddress());

      // Rows shown only in advanced mode.
      if (mInAdvancedMode)
      {
         // display the serial port baud rate for the phone interface
         mDeviceInfoGroup.AddPair(Launcher.sMe.getString(80),
                                  Hardware.getPhoneInterface().getSerialIFBaudRate());

         // display the manufacturing date if it exists.
         String revisionDate = Hardware.getPhoneInterface().getManufactureDate();
         // Unlike AddPair's null fallback text, a missing manufacture date or hardware version
         // leaves the row out entirely.
         if (revisionDate != null)
            mDeviceInfoGroup.AddPair(Launcher.sMe.getString(84), revisionDate);

         // display the hardware version, if it exists.
         String hardwareVersion = Hardware.getPhoneInterface().getHardwareVersion();
         if (hardwareVersion != null)
            mDeviceInfoGroup.AddPair(Launcher.sMe.getString(99), hardwareVersion);

         // display the elapsed device lifetime, if known
         long lifetime = LifeTimer.getElapsed();
         // A negative elapsed value is treated as unknown and skipped; zero is still shown.
         if (lifetime >= 0)
            mDeviceInfoGroup.AddPair(Launcher.sMe.getString(113),Long.toString(lifetime));
      }
   }

   //---------------------------------------------------------------------------
   /**
    * Populate the "software versions" groupbox.
    **/
   //---------------------------------------------------------------------------
   private void populateSoftwareVersionsGroup()
   {
      // One ComponentVersion is reused for every bundle; this works because AddVersionInfo turns
      // it into text before the next getComponentVersion overwrites it.
      ComponentVersion  tmpVersion = new ComponentVersion("");
      String            tmpString;

      // First, add the IMEISV at the very top
      tmpString = Hardware.getPhoneInterface().getIMEISV();
      // The IMEISV row is left out when the phone interface returns null.
      if (tmpString != null)
         mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(100), tmpString);

      // Now add the recovery version
      mSoftwareVersionGroup.AddVersionInfo(
                              Launcher.sMe.getString(164),
                              "recovery");

      // Now add the library version
      mSoftwareVersionGroup.AddVersionInfo(Launcher.sMe.getString(162), "libs");

      // Now add the branch name
      mSoftwareVersionGroup
         .AddPair(Launcher.sMe.getString(165), Config.BUILD_NAME());

      // if we're in advanced mode, add the partner id
      if (mInAdvancedMode)
      {
         // The partner id comes from the OS component's mPubPartner field, not from the bundle
         // list.
         ComponentVersion cv = Registrar.findComponentVersionByName("OS");
         mSoftwareVersionGroup.AddPair(Launcher.sMe.getString(154),
                                       Integer.toString(cv.mPubPartner));
      }

      // An empty label/value pair acts as a spacer between the fixed rows and the per-bundle rows.
      mSoftwareVersionGroup.AddPair("", "");

      // sort our list of applications and libraries
      Bundle[] bundleArray = Bundle.getList();
      // The bundle array is copied into a Vector so danger.util.Collections.sort can order it with
      // AppNameComparator.
      Vector   vector = new Vector();
      int      bundleCount = bundleArray.length;
      for (int i = 0; i<bundleCount; ++i)
         vector.addElement(bundleArray[i]);
      Collections.sort(vector, new AppNameComparator());

      // show version info for all the bundles
      for (int i = 0, n = vector.size(); i<n; ++i)
      {
         Bundle bundle = (Bundle)vector.elementAt(i);
         // The version is fetched before the visibility check, so hidden bundles are still queried
         // in normal mode.
         bundle.getComponentVersion(tmpVersion);

         // don't show this component if it's "invisible" and we're not in
         // advanced mode
         if (!mInAdvancedMode && bundle.invisibleToUser())
            continue;

         // Bundles reach this point only when visible, or when advanced mode shows them all.
         mSoftwareVersionGroup.AddVersionInfo(bundle.getDisplayName(), tmpVersion);
      }
   }

   //---------------------------------------------------------------------------
   //---------------------------------------------------------------------------
   final class SystemInfoGroupBox extends GroupBox
   {
      /**
       * Y offset where the next row begins; it starts at 5, only grows as rows are added, and is
       * reset by ToggleMode after clearing children.
       */
      public int     mYLoc = 5;
      public int     mNameColumnWidth;

      private Font   mNormalFont;
      private Font   mBoldFont;

      //------------------------------------------------------------------------
      //------------------------------------------------------------------------
      public SystemInfoGroupBox()
      {
         // Fonts are looked up once per box and shared by every row it creates.
         mNormalFont = Font.findSystemFont();
         mBoldFont = Font.findBoldSystemFont();
      }

      /**
       * Adds a bold label box and a normal value box below it. With 16-pixel-high boxes starting
       * at y=5, the label sits at 5, the value at 19, and the next row at 39.
       */
      void AddPair(String name, String value)
      {
         StaticTextBox   tempText = new StaticTextBox("");
         tempText.setHasBorder(false);
         tempText.setFont(mBoldFont);
         tempText.setPosition(5, mYLoc);
         tempText.setWidth(getWidth() - 10);
         tempText.setAutoResize(true);
         tempText.setAlignment(0);
         tempText.setText(name);
         tempText.setTransparent(true);
         tempText.show();
         addChild(tempText);

         // Advancing by two pixels less than the label height tucks the value line slightly under
         // the label.
         mYLoc += tempText.getHeight()-2;

         // A null value is shown as the fallback resource string, so the row still appears.
         if (value == null)
            value = Launcher.sMe.getString(49);

         tempText = new StaticTextBox("");
         tempText.setHasBorder(false);
         tempText.setFont(mNormalFont);
         tempText.setPosition(5, mYLoc);
         tempText.setWidth(getWidth() - 10);
         tempText.setAutoResize(true);
         tempText.setText(value);
         tempText.setTransparent(true);
         tempText.show();
         addChild(tempText);

         // Advancing by 5/4 of the value height leaves a gap before the next row; a 16-pixel box
         // advances 20.
         mYLoc += (tempText.getHeight()*5)/4;
      }

      /**
       * Any exception, from the registry lookup or from formatting the version, is caught, and a
       * row with a fallback string is added under the same label.
       */
      void AddVersionInfo(String name, String componentName)
      {
         try
         {
            AddVersionInfo(name, Registrar.findComponentVersionByName(componentName));
         }
         catch (Exception e)
         {
            AddPair(name, Launcher.sMe.getString(44));
         }
      }

      /**
       * Reads the enclosing view's mInAdvancedMode. A null version throws, which the string
       * overload turns into the fallback row.
       */
      public void AddVersionInfo(String name, ComponentVersion version)
      {
         AddPair(name, version.getVersionString(mInAdvancedMode));

         if ( (mInAdvancedMode) &&
              (version.mOrigin != null) &&
              (version.mOrigin.length() > 0) )
         {
            // In advanced mode, a non-empty origin adds a row with the origin and timestamp, plus
            // 3 extra pixels of spacing.
            AddPair(version.mOrigin, version.getTimeStamp());
            mYLoc += 3;
         }
      }
   }
}
