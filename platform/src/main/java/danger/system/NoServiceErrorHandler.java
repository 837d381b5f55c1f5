/*
 * Turns no-service error codes into notices for the user, either as modal system alert windows or
 * as scrolling marquee notifications. AlertHandleError shows an alert window for each known code,
 * except SIM errors 4–8, which go to Authentication.sMe. priority2AlertHandleError shows alert
 * windows for a few codes and marquees for most others. Both first call currentlyVisibleAlert,
 * which scans the shared sCurrentAlerts list, drops entries no longer posted, and returns an alert
 * already showing for the same code so it is not stacked twice. Marquees live in two static slots,
 * one for login errors and one for SIM errors, and each new marquee removes the previous one in
 * its slot.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.AlertWindow;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.util.MetaStrings;
import danger.util.format.StringFormat;

import java.util.Vector;

public final class NoServiceErrorHandler extends Listener implements NoServiceErrorTypes
{
    /**
     * Has an empty body; calling it only triggers class initialization, which creates
     * sCurrentAlerts.
     */
    static final void init()
    {
    }

    /**
     * Shows the alert with the resource's own title and window style 1, and discards the returned
     * window.
     */
    public static final void AlertHandleError(int aErr)
    {
        AlertHandleError(aErr, null, true);
    }


    /**
     * Returns the alert now showing for aErr: either a new one or one already posted for the same
     * code. Returns null for SIM errors 4–8, which are shown elsewhere, and for any code not
     * listed in the switch.
     */
    public static final AlertWindow AlertHandleError(int aErr, String transientWindowTitle, boolean showSystemForDialogs)
    {
        // An alert already posted for this code is reused rather than duplicated, and the title
        // and style arguments are then ignored.
        AlertWindow alert = currentlyVisibleAlert(aErr);
        if (alert != null)
            return alert;

        switch (aErr)
        {
            case RADIO_NOT_FOUND:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_NOT_FOUND_ALERT);
                    // This is the only alert that gets two format arguments: the partner name
                    // first, then the error text.
                    alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME), Strings.get(SystemStrings.ID_NET_ERROR_CODE7));
                }
                break;
            case RADIO_OFF:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_OFF_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE1));
                }
                break;
            case SIM_NOT_READY:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_SIM_NOT_READY_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_SIM_ERROR_CODE8));
                }
                break;
            case SIM_ERROR_4:
            case SIM_ERROR_5:
            case SIM_ERROR_6:
            case SIM_ERROR_7:
            case SIM_ERROR_8:
                {
                    // Not added to sCurrentAlerts, so repeated calls with these codes are not
                    // de-duplicated here.
                    Authentication.sMe.showSIMError(transientWindowTitle);
                    return null;
                }
            case RADIO_UNREGISTERED:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_UNREGISTERED_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE9));
                }
                break;
            case NETWORK_UNAVAILABLE_10:
            case NETWORK_UNAVAILABLE_11:
            case SERVICE_NOT_AVAILABLE:
            case NETWORK_UNAVAILABLE_13:
                {
                    String errString;
                    // All four codes share one alert resource and differ only in text:
                    // NETWORK_UNAVAILABLE_10 uses CODE3, NETWORK_UNAVAILABLE_11 uses CODE13, and
                    // SERVICE_NOT_AVAILABLE and NETWORK_UNAVAILABLE_13 both fall to CODE4.
                    if (aErr == NETWORK_UNAVAILABLE_10)
                        errString = Strings.get(SystemStrings.ID_NET_ERROR_CODE3);
                    else if (aErr == NETWORK_UNAVAILABLE_11)
                        errString = Strings.get(SystemStrings.ID_NET_ERROR_CODE13);
                    else
                        errString = Strings.get(SystemStrings.ID_NET_ERROR_CODE4);

                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_UNAVAILABLE_ALERT);
                    alert.setMessageFormatText(errString);
                }
                break;
            case NEED_LOGIN:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEED_LOGIN_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE5));
                }
                break;
            case ACCOUNT_DISABLED:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ACCOUNT_DISABLED_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE6));
                }
                break;
            case ROAMING_RADIO_OFF:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ROAMING_RADIO_OFF_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE11));
                }
                break;
            case ROAMING_DATA_OFF:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ROAMING_DATA_OFF_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE2));
                }
                break;
            case PHONE_IN_USE:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_PHONE_IN_USE_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE12));
                }
                break;
            case INVALID_APN:
                {
                    // No message arguments are set for this code or the two after it; the alert
                    // shows as the resource defines it.
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INVALID_APN_ALERT);
                }
                break;
            case NETWORK_AUTHORIZATION_FAILED:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_AUTHORIZATION_FAILED_ALERT);
                }
                break;
            case INSUFFICIENT_FUNDS:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INSUFFICIENT_FUNDS_ALERT);
                }
                break;
            // Unknown codes return before the code below, so from this point on alert is never
            // null.
            default:
                return null;
            }

           // The title override has to be applied before show() so the window appears with it.
           if (transientWindowTitle != null)
           {
               alert.setTitle(transientWindowTitle);
           }

           // Style 1 is applied only on request; with false, the alert keeps the style from its
           // resource.
           if (showSystemForDialogs) alert.setWindowStyle(1);

           alert.show();

           // Recorded after showing, so later calls with the same code find this window for as
           // long as it stays posted.
           NoServiceErrorAlert nsea = new NoServiceErrorAlert(alert,  aErr);
           sCurrentAlerts.addElement(nsea);
           return alert;
    }

    /**
     * Has no return value. RADIO_NOT_FOUND, ACCOUNT_DISABLED, INVALID_APN and
     * NETWORK_AUTHORIZATION_FAILED always get an alert window with style 1. Every other listed
     * code gets a marquee. PHONE_IN_USE and unknown codes have no case, so nothing happens for
     * them.
     */
    public static final void priority2AlertHandleError(int aErr)
    {
        // This check finds only alert windows, because marquees are never added to sCurrentAlerts;
        // marquee codes always go on and replace the current marquee.
        AlertWindow alert = currentlyVisibleAlert(aErr);
        if (alert != null)
            return;

        switch (aErr)
        {
            case RADIO_NOT_FOUND:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_RADIO_NOT_FOUND_ALERT);
                    alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME),Strings.get(SystemStrings.ID_NET_ERROR_CODE7));
                    alert.setWindowStyle(1);
                    alert.show();
                }
                break;

            case RADIO_OFF:
                {
                    // Removing the previous login marquee before overwriting the field leaves at
                    // most one login-error marquee posted from this slot.
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_RADIO_OFF_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case SIM_NOT_READY:
                {
                    // SIM marquees use their own slot, so a SIM marquee can be posted at the same
                    // time as a login marquee.
                    removeSIMErrorMarqueeAlert();
                    sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_SIM_NOT_READY_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                }
                break;
            case SIM_ERROR_4:
                {
                    removeSIMErrorMarqueeAlert();
                    sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_MISSING_SIM_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                }
                break;
            case SIM_ERROR_5:
            case SIM_ERROR_6:
                {
                    // SIM_ERROR_5 and SIM_ERROR_6 share one message, which is formatted with the
                    // partner name.
                    String marqueeMsg = StringFormat.fromRsrc(SystemStrings.ID_INVALID_SIM_MARQUEE_MESSAGE, MetaStrings.get(MetaStrings.ID_PARTNER_NAME));
                    removeSIMErrorMarqueeAlert();
                    sSIMErrorMarqueeAlert = new MarqueeAlert(marqueeMsg, Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                }
                break;
            case SIM_ERROR_7:
                {
                    removeSIMErrorMarqueeAlert();
                    sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_LOCKED_OUT_SIM_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                }
                break;
            case SIM_ERROR_8:
                {
                    removeSIMErrorMarqueeAlert();
                    sSIMErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_LOCKED_SIM_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sSIMErrorMarqueeAlert);
                }
                break;

            case RADIO_UNREGISTERED:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_RADIO_UNREGISTERED_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case NETWORK_UNAVAILABLE_10:
            case NETWORK_UNAVAILABLE_11:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_NETWORK_UNAVAILABLE_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            // These two codes reuse the same marquee text as RADIO_UNREGISTERED.
            case SERVICE_NOT_AVAILABLE:
            case NETWORK_UNAVAILABLE_13:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_RADIO_UNREGISTERED_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case NEED_LOGIN:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_NOT_LOGGED_IN_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case ACCOUNT_DISABLED:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_ACCOUNT_DISABLED_ALERT);
                    alert.setMessageFormatText(Strings.get(SystemStrings.ID_NET_ERROR_CODE6));
                    alert.setWindowStyle(1);
                    alert.show();
                }
                break;

            case ROAMING_RADIO_OFF:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_ROAMING_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case ROAMING_DATA_OFF:
                {
                    removeLoginErrorMarqueeAlert();
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(SystemStrings.ID_ROAMING_DATA_OFF_MARQUEE_MESSAGE), Bitmaps.get(-1429),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;

            case INVALID_APN:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_INVALID_APN_ALERT);
                    alert.setWindowStyle(1);
                    alert.show();
                }
                break;

            case NETWORK_AUTHORIZATION_FAILED:
                {
                    alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NETWORK_AUTHORIZATION_FAILED_ALERT);
                    alert.setWindowStyle(1);
                    alert.show();
                }
                break;

            case INSUFFICIENT_FUNDS:
                {
                    removeLoginErrorMarqueeAlert();
                    // Unlike the other marquees, this one takes its string and bitmap from numeric
                    // IDs rather than named constants, and its bitmap differs from the one the
                    // others use.
                    sLoginErrorMarqueeAlert = new MarqueeAlert(Strings.get(-9755), Bitmaps.get(-1195),MARQUEE_ALERT_REPEAT_COUNT);
                    NotificationManager.marqueeAlertNotify(sLoginErrorMarqueeAlert);
                }
                break;
        }

       // Only the alert-window cases set alert; the marquee cases leave it null, so only windows
       // are tracked for de-duplication.
       if (alert != null) {
           NoServiceErrorAlert nsea = new NoServiceErrorAlert(alert,  aErr);
           sCurrentAlerts.addElement(nsea);
       }
    }

    /**
     * Does nothing if no SIM marquee has been posted yet.
     */
    public static final void removeSIMErrorMarqueeAlert()
    {
       if (sSIMErrorMarqueeAlert != null) {
           NotificationManager.marqueeAlertRemove(sSIMErrorMarqueeAlert);
       }
    }

    public static final void removeLoginErrorMarqueeAlert()
    {
       if (sLoginErrorMarqueeAlert != null) {
           NotificationManager.marqueeAlertRemove(sLoginErrorMarqueeAlert);
       }
    }

    /**
     * Looks the code up by index in ERROR_NAMES. A negative or too-large code throws inside the
     * try, and the caught exception makes the method return an empty string.
     */
    public static final String getErrorString(int aErr)
    {
        try
        {
            return(ERROR_NAMES[aErr]);
        }
        catch (Exception e)
        {
        }
        return "";
    }

    // Return the alert window associated with the status if one is still posted,
    // otherwise null
    private static final AlertWindow currentlyVisibleAlert(int status)
    {

        // Pruning happens here while the list is scanned. Example: for the list [A (not posted),
        // B], at i=0 A is removed and B shifts to index 0; i-- and count-- make the next pass
        // check index 0 again, so B is still examined.
        int count = sCurrentAlerts.size();
        for (int i = 0; i < count; i++)
        {
            NoServiceErrorAlert nsea = (NoServiceErrorAlert) sCurrentAlerts.elementAt(i);
            if (!NotificationManager.isPosted(nsea.m_alert))
            {
                sCurrentAlerts.removeElementAt(i);
                i--; count--;
                continue;
            }
            if (nsea.m_status == status) return nsea.m_alert;
        }
        return null; // no current alert with that status
    }

    /**
     * Each slot holds the marquee most recently posted for its kind, so it can be removed before a
     * new one takes its place.
     */
    private static MarqueeAlert sLoginErrorMarqueeAlert = null;
    private static MarqueeAlert sSIMErrorMarqueeAlert = null;

   /**
    * Grows by one entry each time an alert is shown, and is pruned only when currentlyVisibleAlert
    * scans it.
    */
   private static final Vector sCurrentAlerts = new Vector();      // Vector of NoServiceErrorAlerts

    /**
     * Passed as the repeat count to every marquee created in this class.
     */
    private static final int MARQUEE_ALERT_REPEAT_COUNT = 1;
}
