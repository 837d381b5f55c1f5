package apps.launcher;

import danger.ui.Pen;
import danger.ui.ScreenWindow;

//==============================================================================
/**
 * A blank white window that blocks floating controls, the chooser, and the
 * back, volume and keyguard buttons while it is shown.
 *
 **/
//==============================================================================
final class WhiteHoleWindow extends ScreenWindow
{
   WhiteHoleWindow()
   {
      super(true);
      setBackgroundColor(0xFFFFFF);
      setTransparent(true);
   }
   
   public void paint(Pen p)
   {
      // Runs on every paint, so the launcher is told each time the window is drawn, not just once.
      super.paint(p);

      // report that it is now in use.
      Launcher.sMe.whiteHoleWindowShown(this);
   }

   /**
    * Each of these returns true with no condition, so all five stay blocked for as long as the
    * window is shown.
    */
   public boolean blocksFloatingControls() { return true; }
   public boolean blocksChooser()         { return true; }
   public boolean blocksBackButton()      { return true; }
   public boolean blocksVolumeButtons()   { return true; }
   public boolean blocksKeyGuard()        { return true; }
}
