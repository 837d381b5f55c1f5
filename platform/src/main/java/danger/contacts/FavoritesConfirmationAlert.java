package danger.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Registrar;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.util.format.StringFormat;

public class FavoritesConfirmationAlert extends AlertWindow
{
  public static final int NONE = 0;
  public static final int ADD_MODE = 1;
  public static final int EDIT_MODE = 2;
  public static final int REPLACE_MODE = 3;
  public static final int FAVORITE_EXISTS = 4;

  public FavoritesConfirmationAlert(int inState, String inTitle, String inNumber, Event inAddEvent, Event inCancelEvent)
  {
    String my5Name = "";
    try {
      my5Name = Registrar.getMy5Bundle().getDisplayName();
    } catch(Exception e) {
      my5Name = "";
    }
    String my5Title = StringFormat.fromRsrc( SystemStrings.FAVORITES_CONFIRMATION_TITLE, my5Name);
    setTitle(my5Title);

    int messageFormatID = 0;
    boolean showCancel = true;
    switch(inState) {
      case ADD_MODE:
        messageFormatID = SystemStrings.FAVORITES_CONF_ADD_MESSAGE;
        break;
      case EDIT_MODE:
        messageFormatID = SystemStrings.FAVORITES_CONF_EDIT_MESSAGE;
        break;
      case REPLACE_MODE:
        messageFormatID = SystemStrings.FAVORITES_CONF_REPLACE_MESSAGE;
        break;
      case FAVORITE_EXISTS:
        messageFormatID = SystemStrings.FAVORITES_CONF_ALREADY_EXISTS_MESSAGE;
        showCancel = false;
        break;
    }

    if(messageFormatID != 0) {
      setMessage(Strings.get(messageFormatID));
      setMessageFormatText(my5Name, inTitle, inNumber);
    }

    addFrameButton(0, null, 4, 0, 0, null, '\u0002');

    if( inAddEvent != null) {
      setEventForFrameButtonWithID( 0, inAddEvent );
    }

    setShowCancel( showCancel );

    if( showCancel && inCancelEvent != null ) {
      setCancelButtonEvent(inCancelEvent);
    }
  }

}
