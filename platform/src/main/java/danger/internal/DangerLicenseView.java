/*
 * Builds a scrolling license screen once the view is attached. From the top down it holds a bitmap
 * header, then either a bold notice (when acceptance is forced) or a top button, then a bordered
 * text box, then a bottom button row. Both title buttons post CMD_BACK, which hides the window and
 * fires the optional accept event. The close button posts CMD_CANCEL, which only hides the window.
 * reset() restores focus and scroll position between showings.
 */
package danger.internal;

import danger.app.Event;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

class DangerLicenseView extends ScrollView
{
    static private final int LEFT_MARGIN = 5;

    static private final int RIGHT_MARGIN = 5;

    static private final int CMD_BACK = 1000;
    
    static private final int CMD_CANCEL = 1001;

    private Button mTopButton;

    /**
     * Button that reset() focuses: the top button normally, or the bottom title button when
     * acceptance is forced; it is null until onAddedToParent runs.
     */
    private Button mDefaultButton;

    // if true we present a single "Accept" button 
    private boolean mForceAccept;

    // if true we present an "Accept" button
    private boolean mShowAccept;

    // if clicking Accept should take some action, here's the Event
    private Event mAcceptEvent;

    /**
     * Layout reads getWidth() to size and center controls. Each control is placed below the
     * previous one through last, so the group box follows whichever of the warning or top button
     * was created.
     */
    public void onAddedToParent()
    {
        // The top button and the bottom title button share this title; which string it is depends
        // only on mShowAccept.
        String buttonTitle = Strings.get(mShowAccept ? -9007 : -9071);
        View last;

        Bitmap bm = Bitmaps.get(-1418);
        ImageView im = new ImageView(bm);
        im.setPosition(0, 0);
        im.show();
        addChild(im);

        if (mForceAccept) {
            StaticTextBox warning = new StaticTextBox();
            warning.setAutoResize(true);
            warning.setHasBorder(false);
            // Indented 13 pixels on each side, so the width is the view width minus 26.
            warning.setPosition(13, im.getBottom() + 2);
            warning.setWidth(getWidth() - 13*2);
            warning.setText(Strings.get(-9003));
            warning.setFont(Font.findBoldSystemFont());
            warning.setAcceptFocus(false);
            warning.show();
            addChild(warning);
            last = warning;
        } else {
            mTopButton = new Button(buttonTitle);
            mTopButton.setEvent(this, CMD_BACK);
            mTopButton.show();

            Layout.positionBelow(mTopButton, im, 4);
            addChild(mTopButton);
            Layout.centerHorizontal(mTopButton);
            setFocusedChild(mTopButton);
            last = mTopButton;
            mDefaultButton = mTopButton;
        }

        GroupBox box = new GroupBox();
        box.setWidth(getWidth() - LEFT_MARGIN - RIGHT_MARGIN);
        box.setLeft(LEFT_MARGIN);
        box.setAutoResize(true);
        box.show();

        StaticTextBox msgBox = new StaticTextBox();
        msgBox.setAutoResize(true);
        msgBox.setHasBorder(false);
        // Inset 5 pixels inside the box on each side, so the text is 10 narrower than the box.
        msgBox.setWidth(box.getWidth() - 10);
        msgBox.setPosition(5, 5);
        msgBox.setText(Strings.get(-9357));
        msgBox.setAcceptFocus(false);
        msgBox.show();

        box.addChild(msgBox);

        Layout.positionBelow(box, last, 4);
        addChild(box);

        Button localeButton = new Button(buttonTitle);
        localeButton.setEvent(this, CMD_BACK);
        localeButton.show();

        Layout.positionBelow(localeButton, box, 8);

        // Without an accept choice the title button stands alone, centered under the box.
        if (!mShowAccept) {
            addChild(localeButton);
            Layout.centerHorizontal(localeButton);
        }

        // Raises the button 4 pixels after it was placed 8 below the box, in both layouts.
        localeButton.setTop(localeButton.getTop() - 4);

        if (mShowAccept) {
            int twin;
            
            Button closeButton = new Button(Strings.get(-9026));
            closeButton.setShortcut('\u0010');
            closeButton.setEvent(this, CMD_CANCEL);
            closeButton.show();
            addChild(closeButton);

            addChild(localeButton);
            Layout.alignVertical(closeButton, localeButton);
            // Centers the pair as one unit, both widths plus the 8-pixel gap. For a 240-wide view
            // with buttons 60 and 80 wide, twin is 148, the close button starts at 46 and the
            // other at 46+60+8 = 114.
            twin = closeButton.getWidth() + localeButton.getWidth() + 8;
            closeButton.setLeft((getWidth() - twin) / 2);
            Layout.positionToRight(localeButton, closeButton, 8);
        }
        
        // With forced acceptance no top button exists, so the default moves to the bottom title
        // button.
        if (mForceAccept) {
            mDefaultButton = localeButton;
        }
    }

    public boolean receiveEvent(Event e)
    {
        switch( e.type ) {
            case CMD_BACK:
                // Hides first, then delivers the accept event if one was supplied; with a null
                // event this only closes.
                getWindow().hide();
                if (mAcceptEvent != null)
                    mAcceptEvent.sendToTarget();
                return true;
            case CMD_CANCEL:
                getWindow().hide();
                return true;
            default:
                return super.receiveEvent(e);
        }
    }

    public void reset()
    {
        // Focus and scroll origin go back to their starting state so each showing looks the same.
        setFocusedChild(mDefaultButton);
        setOrigin(0, 0);
    }

    public DangerLicenseView(boolean forceAccept, boolean showAccept,
                             Event acceptEvent)
    {
        mForceAccept = forceAccept;
        mShowAccept = showAccept;
        mAcceptEvent = acceptEvent;

        setHasScrollbar(true);
        setAtAndSpacePage(true);
    }

}
