/*
 * Full-screen window that hosts a DangerLicenseView sized to fill it and passes the accept flags
 * on to that view. Before each show it resets the view's focus and scroll position, and it hides
 * itself on certain widget-up labels depending on those flags.
 */
package danger.internal;

import danger.app.Event;
import danger.ui.ScreenWindow;

public class DangerLicenseWindow extends ScreenWindow
{
    private DangerLicenseView mView;

    private boolean mBlocksChooser;

    private boolean mForceAccept;

    private boolean mShowAccept;

    /**
     * Because && binds tighter than ||, label -3 closes only when acceptance is not forced, and
     * label -20 only when an accept choice is shown; any other case goes to the superclass.
     */
    public boolean eventWidgetUp( int label, Event e )
    {
        boolean consumed = false;
        if ( !mForceAccept && label == -3 ||
             mShowAccept && label == -20 ) {
            consumed = true;
            hide();
        }
        return (consumed) ? true : super.eventWidgetUp(label, e);
    }

    protected void onShow()
    {
        // Runs before the superclass show logic so the view is back at the top with focus restored
        // when the window appears.
        resetScrollView();
        super.onShow();
    }

    public boolean blocksChooser()
    {
        return mBlocksChooser;
    }

    private final void resetScrollView()
    {
        mView.reset();
    }

    public DangerLicenseWindow(boolean blocksChooser)
    {
        // Plain view: no forced acceptance, no accept choice and no event to send.
        this(blocksChooser, false, false, null);
    }

    public DangerLicenseWindow(boolean blocksChooser, boolean forceAccept,
                               boolean showAccept, Event acceptEvent)
    {
        super(true);
        
        setTitle("");
        setIcon(null);

        mBlocksChooser = blocksChooser;

        mView = new DangerLicenseView(forceAccept, showAccept, acceptEvent);
        mView.setActualSize(getWidth(), getHeight());
        mView.setPosition(0, 0);
        mView.show();
        addChild(mView);

        setFocusedChild(mView);
        mForceAccept = forceAccept;
        mShowAccept = showAccept;
    }
}
