/*
 * Base window for the system authentication screens. The first instance constructed loads the
 * shared fonts and banner bitmap into static fields. layout() draws that banner at the top and
 * radio and battery status views at the bottom left. Each screen gets a fixed action menu from the
 * system resources and returns true from every blocks* query.
 */
package danger.system;

import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.BatteryStatusView;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.RadioStatusView;
import danger.ui.Screen;
import danger.ui.ScreenWindow;

/**
 * A base class for all system authentication screens
 */
class AuthUIBaseScreen extends ScreenWindow
{
    /**
     * Shared by every instance and filled in once by the constructor; sFont doubles as the
     * "already loaded" flag.
     */
    static Font sFont;
    static Font sBoldFont;
    static Bitmap sBannerBitmap;

    static Bitmap sRadioOnBitmap;
    static Bitmap sRadioOffBitmap;

    ImageView mBannerView;
    RadioStatusView mRadioStatusView;
    BatteryStatusView mBatteryStatusView;

    static final int LEFT_MARGIN = 34;
    static final int RIGHT_MARGIN = 34;

    static final int kWidgetGap = 2;
    

    /**
     * Relies on the constructor having loaded sBannerBitmap, so call it only after construction.
     */
    void layout()
    {
        int contentHeight = Screen.getHeight();

        // banner at the top
        mBannerView = new ImageView(sBannerBitmap);
        mBannerView.setPosition(0, 0);
        mBannerView.show();
        addChild(mBannerView);

        // radio and battery status
        mRadioStatusView = new RadioStatusView();
        mBatteryStatusView = new BatteryStatusView();

        mRadioStatusView.show();
        mBatteryStatusView.show();

        addChild(mRadioStatusView);
        addChild(mBatteryStatusView);
        // Puts the radio view 2 pixels from the left edge with its bottom 9 pixels above the
        // screen bottom; a 160-pixel screen and a 10-pixel view give y = 141.
        mRadioStatusView.setPosition(
            2, 
            contentHeight - 9 - mRadioStatusView.getHeight());

        // The battery view shares the radio view's top edge and sits to its right with a gap of
        // kWidgetGap + 1 = 3.
        Layout.alignTop(mBatteryStatusView, mRadioStatusView);
        Layout.positionToRight(mBatteryStatusView, mRadioStatusView,
                               kWidgetGap + 1);
    }

    public void adjustActionMenuState(Menu m)
    {
        // Clearing first makes each call yield exactly the resource menu and keeps earlier items
        // from piling up.
        m.removeAllItems();
        m.addFromResource(ResourceDatabase.getSystemResources(),
			  ResourceIDs.ID_AUTH_BASE_MENU,
			  this);
    }

    public boolean blocksChooser()
    {
        return true;
    }

    public boolean blocksFloatingControls()
    {
        return true;
    }

    public boolean blocksKeyGuard()
    {
        return true;
    }

    public boolean blocksVolumeButtons()
    {
        return true;
    }


    AuthUIBaseScreen()
    {
        super(true);

        // The two fonts and the banner are set together, so checking sFont alone is enough to skip
        // reloading.
        if (sFont == null) {
            sFont = Font.findSystemFont();
            sBoldFont = Font.findBoldSystemFont();
            
            sBannerBitmap = Bitmaps.get(-1420);
        }
    }
}
