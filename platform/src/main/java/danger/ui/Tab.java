package danger.ui;

/**
 * One page of a {@link TabbedContainer}: a container for the page's views,
 * with the title and optional icon shown on its tab.
 */
public class Tab extends Container {
    private final String mTitle;
    private Bitmap mIcon;

    public Tab(String inTitle) {
        mTitle = (inTitle != null) ? inTitle : "";
    }

    public String getTitle() {
        return mTitle;
    }

    /** The icon drawn on the tab before the title; null for none. */
    public void setIcon(Bitmap inIcon) {
        mIcon = inIcon;
        if (getParent() != null) {
            getParent().invalidate();
        }
    }

    public Bitmap getIcon() {
        return mIcon;
    }
}
