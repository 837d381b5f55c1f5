/*
 * Defines an abstract picker window whose instances come from one factory kept in a static field.
 * createPicker returns null until setCreator installs a creator, then asks that creator for a new
 * picker on each call. Subclasses supply event wiring, limits on selected item count and byte
 * count, a flag to open in capture view, and a mode, for which DIALOG_MODE and APP_MODE are
 * defined.
 */
package danger.ui.photopicker;

import danger.app.Listener;
import danger.ui.ScreenWindow;

public abstract class PhotoPicker extends ScreenWindow
{
    private static PhotoPickerCreator sCreator;
    
    public static final PhotoPicker createPicker(){
	if(sCreator != null){
	    return sCreator.createNewPicker();
	}
	return null;
    }
    
    public static final void setCreator(PhotoPickerCreator creator){
	sCreator = creator;
    }
    
    public static final int BROWSER_VIEW = 1;
    public static final int FULL_SCREEN_VIEW = 2;
    public static final int CAPTURE_VIEW = 3;
    public static final int REVIEW_VIEW = 4;
    public static final int EXPLORER_VIEW = 5;
    public static final int SLIDESHOW_VIEW = 6;
    public static final int IMAX_VIEW = 7;
    
    public abstract void setEvent(Listener notify, int msg, int arg1, int arg2);
    public abstract void setEvent(Listener notify, int msg);
    public abstract void setStartInCaptureView(boolean capture);
    public abstract void setMaxSelectionCount(int count);
    public abstract int getMaxSelectionCount();
    public abstract void setMaxSelectionByteCount(long count);
    public abstract long getMaxSelectionByteCount();
    public abstract int getMode();
    public abstract void setMode(int mode);
    
    public static final int DIALOG_MODE = 1;
    public static final int APP_MODE = 2;

}
