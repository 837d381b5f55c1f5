/*
 * Drives the modal dialogs that collect a SIM PIN, PIN2, PUK or PUK2, hands the codes to
 * GSMSecurity or the phone interface, and reports the outcome to a caller-supplied Event as an
 * AsyncResult. One shared instance, created by initialize, listens to every alert it shows. The
 * public static entry points record the active operation in mOperation and the caller's event in
 * mDoneEvent, then show the first alert. receiveEvent then advances the flow as alert button
 * events and modem completion events arrive, re-showing retry alerts after bad input. Every
 * finished or abandoned flow ends in operationComplete, which posts the result, hides any progress
 * alert and resets state so another operation can begin. A PIN2 entered or set this session is
 * kept in memory, with a static count of wrong guesses against it, so later PIN2 checks can be
 * answered without the modem.
 */
package danger.system.phone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.TextInputAlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.format.StringFormat;

/**
 * Extends Listener so that the alerts it creates and the modem calls it starts can deliver their
 * events to receiveEvent. Event types it does not handle are passed on to the superclass.
 */
public final class GSMSecurityPrompts extends Listener
{
    /**
     * The single instance, null until initialize runs. Every static entry point dereferences it,
     * so initialize must be called first.
     */
    private static GSMSecurityPrompts sMe;
    /**
     * Count of consecutive PIN2 entries that did not match mCachedPin2. At 3 or more, isPUK2d
     * reports true whatever the SIM status is. It is static, so it survives across operations. It
     * resets to 0 on a local match or when an unPUK or change operation completes without error.
     */
    private static int sCachedPin2Guesses;
    /**
     * Private event types for modem callbacks. An Event built with this listener and one of these
     * types is handed to GSMSecurity or the phone interface, and receiveEvent switches on them
     * alongside the ResourceEvents alert types.
     */
    private final static int kEvent_RadioUnlockOperationDone = 1;
    private final static int kEvent_UnPUKDone = 3;
    private final static int kEvent_ChangePINorPIN2Done = 4;
        
    // Operation in progress, kept in mOperation
    private final static int  kOper_None = 0;
    /**
     * kOper_None (0) means idle, and each prompting entry point throws unless the state is idle.
     * The other values tell receiveEvent which branch to take, because several alerts send the
     * same event type for different operations; EVENT_VALIDATE_PIN and EVENT_VALIDATE_PIN2, for
     * example, serve six of them.
     */
    private final static int  kOper_NormalPIN2Prompt = 1;
    private final static int  kOper_FDNActivate = 2;
    private final static int  kOper_FDNDeactivate = 3;
    private final static int  kOper_ChangePIN = 4;
    private final static int  kOper_ChangePIN2 = 5;
    private final static int  kOper_ChangePINWithPUK = 6;    
    private final static int  kOper_ChangePIN2WithPUK2 = 7;
    private final static int  kOper_PINActivate = 8;
    private final static int  kOper_PINDeactivate = 9;
    private final static int  kOper_NormalPINPrompt = 10;
    
    /**
     * The caller's completion event, which may be null. When the operation ends, its argument is
     * replaced by an AsyncResult that wraps the original argument. The error in that result is
     * null on success, a GSMSecurityPromptsCancel on cancel, or the failure itself.
     */
    private Event mDoneEvent;
    /**
     * The current operation, one of the kOper_ values. It stays set through retry alerts and is
     * cleared only in operationComplete.
     */
    private int mOperation;
    /**
     * Holds the PUK or PUK2 typed in the first alert until the new-PIN alert returns and the
     * unlock call is made. It is cleared in operationComplete.
     */
    private String mPUKorPUK2;
    /**
     * The progress alert shown while a modem call is outstanding. It is hidden by whichever
     * completion case runs, and again by operationComplete if it is still set.
     */
    private AlertWindow mPendingOperationAlert;
    /**
     * The last PIN2 the user entered or set this session, or null when unknown. It is stored as
     * soon as a PIN2 is sent to the modem, before the reply arrives, and is cleared when a reply
     * leaves the SIM status at 7.
     */
    private String mCachedPin2;
    /**
     * The new PIN2 from a change or PUK2 unlock that is still waiting on the modem. It is copied
     * into mCachedPin2 only when one of those operations completes with no error.
     */
    private String mNewCachedPin2;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static
    final GSMSecurityPrompts initialize()
    {
        if (sMe == null)
            sMe = new GSMSecurityPrompts();
            
        return sMe;
    }
    
    /**
     * Does nothing when idle. Otherwise it ends the current operation with a cancel error, so the
     * caller's event receives a GSMSecurityPromptsCancel.
     */
    public static
    final void cancelPrompt()
    {
        if (sMe.mOperation != kOper_None)
            sMe.operationComplete(new GSMSecurityPromptsCancel());
    }    
    
    // ==== Invoking the prompts ====
    
    public static
    final void promptForPIN2(String altMessage, String buttonString, Event doneEvent)
    {
        // Only one prompt flow may run at a time, because all of them share the fields of sMe.
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");
        
        // mOperation is set before the alert appears, so that its EVENT_VALIDATE_PIN2 takes the
        // plain PIN2 branch in receiveEvent.
        sMe.mOperation = kOper_NormalPIN2Prompt;
        internalPromptForPIN2(altMessage, buttonString, doneEvent);
    }

    public static
    final void promptForPIN(Event doneEvent)
    {
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");
        
        // With SIM status 3 the PIN alert is skipped and the PUK flow is used instead. mDoneEvent
        // is set first because handleChangePINWithPUK may call operationComplete at once, and that
        // call must report to this caller.
        int simStatus = GSMSecurity.getSIMStatus();
        if (simStatus == 3)  {
            sMe.mDoneEvent = doneEvent;
            sMe.handleChangePINWithPUK();
        } else {
            sMe.mOperation = kOper_NormalPINPrompt;
            // The alert is given sMe as its listener, so its validate and cancel events arrive in
            // receiveEvent.
            TextInputAlertWindow   alert = GSMSecurityAlert.create(
                ResourceIDs.ID_ENTER_PIN_CODE_NEW_ALERT, sMe);
            alert.show();
            sMe.mDoneEvent = doneEvent;
        }
    }
    
    /**
     * Shared by promptForPIN2 and setFDNActivePromptForPIN2, and each caller sets mOperation
     * before calling it. A null altMessage or buttonString leaves the alert's own resource text in
     * place.
     */
    private static
    final void internalPromptForPIN2(String altMessage, String buttonString, Event doneEvent)
    {                        
        TextInputAlertWindow   alert = GSMSecurityAlert.create(
                    ResourceIDs.ID_ENTER_PIN2_CODE_ALERT, sMe);

        // Set the message if a custom one was specified
        if (altMessage != null)
            alert.setMessage(altMessage);
            
        // set the button if a custom one was specified
        if (buttonString != null)  {
            // The child with ID 1 is cast to Button and retitled, so the alert resource must have
            // a Button with that ID. calcSize follows so the button is resized for the new label.
            Button  okButton = (Button)alert.getDescendantWithID(1);
            okButton.setTitle(buttonString);
            okButton.calcSize();
        }
                                
        alert.show();
        
        sMe.mDoneEvent = doneEvent;
    }
    
    /**
     * Both early returns below skip the prompt. Each replaces the done event's argument with an
     * error-free AsyncResult and returns, without setting mOperation.
     */
    public static
    final void setFDNActivePromptForPIN2(boolean active, Event doneEvent)
    {
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");

        // If the modem thinks we're in the desired state, just bail because 
        // we don't have to prompt.
        if (active == Hardware.getPhoneInterface().isFDNActive())  {
            if (doneEvent != null)
                doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
                
            return;
        }
            
        // If the user is already hosed, do a special alert, jump the message 
        // and bail.  Regardless of whether we have this prompts internal
        // PIN2 cache, the user has exhausted their PIN2 attempts this 
        // session.
        if (isPUK2d(GSMSecurity.getSIMStatus()))  {
            // With the SIM PUK2'd, or three local PIN2 misses this session, only the PUK2 alert is
            // shown. The done event is still given an error-free result.
            AlertWindow alert = ResourceDatabase.getSysAlert(
                        ResourceIDs.ID_PUK2_ALERT);
            alert.show();

            if (doneEvent != null)
                doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
                
            return;                        
        }
        
        // Custom message & button label
        String message, buttonLabel;
        // The text and button label of the PIN2 alert are chosen by direction, turning FDN on or
        // off.
        if (active)  {
            message = ResourceDatabase.getSysString(
                ResourceIDs.ID_PIN2_PROMPT_ENABLE_TEXT);
            buttonLabel = ResourceDatabase.getSysString(
                    ResourceIDs.ID_PIN2_PROMPT_ENABLE_LABEL);
        } else  {
            message = ResourceDatabase.getSysString(
                ResourceIDs.ID_PIN2_PROMPT_DISABLE_TEXT);
            buttonLabel = ResourceDatabase.getSysString(
                ResourceIDs.ID_PIN2_PROMPT_DISABLE_LABEL);
        }
        
        // This choice decides which setFDNActive call is made when the PIN2 comes back in
        // receiveEvent.
        sMe.mOperation = active 
                ? kOper_FDNActivate
                : kOper_FDNDeactivate;
                
        internalPromptForPIN2(message, buttonLabel, doneEvent);
    }
    
    /**
     * With a cached PIN2, the request goes straight to the phone interface with the caller's
     * event. No reentrancy check runs, mOperation is untouched, and the result bypasses
     * operationComplete, so the GPRS IPC sent after a prompted FDN activation is not sent on this
     * path.
     */
    public static
    final void setFDNActiveNoPrompt(boolean active, Event doneEvent)
    {
        // if PIN2 is cached internally by this prompts, then 
        // set FDN active with the cached PIN2 and bail
        if (sMe.mCachedPin2 != null)  {
           Hardware.getPhoneInterface().setFDNActive(active, sMe.mCachedPin2, doneEvent);
           return;
        }

        // With no cached PIN2 this falls back to the prompting path, which has the reentrancy
        // guard.
        setFDNActivePromptForPIN2(active, doneEvent);
    }
    
    // Enablement/disablement with PIN
    
    public static
    final void setPINActive(boolean active, Event doneEvent)
    {
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");
        
        if (active == GSMSecurity.isPINEnabled())  {
            if (doneEvent != null)
                doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
                
            return;
        }
        
        // The SIM needs its PUK; tell the user and bail.
        if (3 == GSMSecurity.getSIMStatus())  {
            AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);            
            alert.setWindowStyle(3);
            alert.setMessageFormatText(Strings.get(SystemStrings.ID_SIM_ERROR_CODE6));
            alert.show();
                        
            if (doneEvent != null)
                doneEvent.argument = new AsyncResult(doneEvent.argument, null, null);
            
            return;
        }
        
        // The activate or deactivate alert is chosen here, and mOperation is set to match so the
        // later EVENT_VALIDATE_PIN picks enableLock(true) or enableLock(false).
        int alertNum = active 
            ? ResourceIDs.ID_ENTER_PIN_ACTIVATE_PIN_ALERT
            : ResourceIDs.ID_ENTER_PIN_DEACTIVATE_PIN_ALERT;
            
        TextInputAlertWindow   alert = GSMSecurityAlert.create(alertNum, sMe);
        
        // Set up our state
        alert.show();
        sMe.mDoneEvent = doneEvent;
        sMe.mOperation = active 
            ? kOper_PINActivate
            : kOper_PINDeactivate;        
    }
    
    // Change PIN2
    
    public static 
    final void changeSIM_PIN2(Event doneEvent)
    {
        // When isPUK2d is true, the flow opens with the PUK2 entry alert and goes PUK2, then new
        // PIN2, then unlockPUK2. Otherwise the change alert collects the old PIN2 and the new one
        // twice.
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");
 
        if (isPUK2d(GSMSecurity.getSIMStatus()))  {
            TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(
                    ResourceIDs.ID_ENTER_PUK2_ALERT_REAL, sMe);
            sMe.mOperation = kOper_ChangePIN2WithPUK2;
            sMe.mDoneEvent = doneEvent;
            alert.show();
        } else  {           
            TextInputAlertWindow  alert = ResourceDatabase.getSysTextInputAlert(
                        ResourceIDs.ID_CHANGE_PIN2_ALERT, sMe);
                        
            sMe.mOperation = kOper_ChangePIN2;
            sMe.mDoneEvent = doneEvent;
            alert.show();
        }
    }
    
    public static 
    final void changeSIM_PIN(Event doneEvent)
    {
        // Same shape for the PIN: status 3 goes to the PUK flow, and any other status opens the
        // change alert.
        if (sMe.mOperation != kOper_None)
            throw new RuntimeException("promptForPIN2 and friends are not reentrant");    
        
        int simStatus = GSMSecurity.getSIMStatus();
        if (simStatus == 3)  {
            sMe.mDoneEvent = doneEvent;
            sMe.handleChangePINWithPUK();
        } else  {
            TextInputAlertWindow  alert = ResourceDatabase.getSysTextInputAlert(
                        ResourceIDs.ID_CHANGE_PIN_ALERT, sMe);
                        
            sMe.mOperation = kOper_ChangePIN;
            sMe.mDoneEvent = doneEvent;
            alert.show();
        }
    }
    
    /**
     * Which path runs depends on the "show_user_friendly_puk_dialog" config option. With the
     * option set, the flow goes PUK entry, then EVENT_PUK_PROMPT_DONE, then the new-PIN alert,
     * then EVENT_NEW_PIN_PROMPT_DONE, then unlockPUK, then kEvent_UnPUKDone. Without it, only an
     * informational alert is shown and the operation ends as cancelled.
     */
    private final
    void handleChangePINWithPUK()
    {
        if (Config.hasOption("show_user_friendly_puk_dialog"))  {
            mOperation = kOper_ChangePINWithPUK;
            TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(
                ResourceIDs.ID_ENTER_PUK_ALERT_REAL, this);
                
            alert.show();
            return;
        }
        
        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);            
        alert.setWindowStyle(3);
        alert.setMessageFormatText(Strings.get(SystemStrings.ID_SIM_ERROR_CODE6));
        alert.show();
        
        // The caller's mDoneEvent, set before this method was called, receives a cancel error.
        operationComplete(new GSMSecurityPromptsCancel());
    }
    
    // ==== Core PIN/PIN2/PUK/PUK2 state/understanding ====
    
    // This is called when we're done prompting the user for the PIN2
    // and have hopefully sent the appropriate PIN2-pending issue down
    // to the modem.
    
    private
    final void operationComplete(Throwable error)
    {
        DEBUG.p("GSMSecurityPrompts.operationComplete");
        
        // Curious if we hit issues
        if (error != null && !(error instanceof GSMSecurityPromptsCancel))  {
            DEBUG.p("GSMSecurityPrompts.operationComplete: error during processing (this may be routine)");
            error.printStackTrace();
        }
        
        // Ping the SIM to update the status bar icon
        if (mOperation == kOper_NormalPINPrompt && error == null)
            Authentication.simValidation();

        // Add the GPRS entry if necessary
        if (mOperation == kOper_FDNActivate && error == null)  {
            // This is reached only when FDN activation went through the PIN2 prompt here. An IPC
            // message with action "add-fdn-for-gprs" is sent to the "telephone" registrar target.
            DEBUG.p("FDN: Sending an IPC so phone can add GPRS entry.");
            IPCMessage msg = new IPCMessage();
            msg.addItem("action", "add-fdn-for-gprs");
            Registrar.sendMessage("telephone", msg, null);
        }
        
        // If this was successful PIN2 change, then update the 
        // prompts internally-cached PIN2 with the newly set
        // PIN2 so we can avoid nagging the user for it
        // later this session.
        if ((mOperation == kOper_ChangePIN2 || mOperation == kOper_ChangePIN2WithPUK2) 
                && error == null)  {
            // mNewCachedPin2 was filled when the change was sent. Promoting it only on success
            // keeps a rejected new PIN2 out of the cache.
            DEBUG.p("Resetting cached PIN2");
            mCachedPin2 = mNewCachedPin2;
        }
     
        // Return with the appropriate Exception as the AsyncResult
        if (mDoneEvent != null)  {
            // The original argument is wrapped, not lost, so the receiver can still reach it
            // through the AsyncResult.
            mDoneEvent.argument = new AsyncResult(mDoneEvent.argument, null, error);
            mDoneEvent.sendToTarget();
        }
        
        // The progress alert may still be showing when this runs straight from a cancel or an
        // exception.
        if (mPendingOperationAlert != null)  {
            mPendingOperationAlert.hide();
            mPendingOperationAlert = null;
        }
        
        // Gentlemen (and ladies), start your engines again.
        mDoneEvent = null;
        // mCachedPin2 and sCachedPin2Guesses are not cleared, so they carry over to later
        // operations in the session.
        mOperation = kOper_None;
        mPUKorPUK2 = null;
    }

    /**
     * Checks a PIN2 against the cache without asking the modem. For example, with "1234" cached,
     * typing "1243" raises the count to 1 and shows the retry alert, and the operation stays open.
     * A third consecutive miss raises it to 3, cancels the operation and shows the PUK2 alert;
     * from then on isPUK2d is true. A match resets the count and returns true.
     */
    private final boolean handleInternalPIN2Check(String pin2)
    {
        // If the PIN2 doesn't match, then check to see how 
        // many times we've had a PIN2 mismatch this session.  
        // 3 strikes and you're PUK2'd
        if (!pin2.equals(mCachedPin2))  {            
            ++sCachedPin2Guesses;
            
            if (sCachedPin2Guesses >= 3)  {
                // cancelPrompt ends the operation with a cancel error before the PUK2 alert is
                // shown.
                cancelPrompt();
                AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_PUK2_ALERT);
                alert.show();
            } else  {
                // The retry alert uses this listener and mOperation is unchanged, so its validate
                // event comes back to the same branch of receiveEvent.
                TextInputAlertWindow alert = GSMSecurityAlert.create(
                            ResourceIDs.ID_RETRY_PIN2_CODE_ALERT, this);
                            
                alert.show();
            }
            
            return false;
        }
        
        sCachedPin2Guesses = 0;
        return true;
    }
    
    // PUK2'd is defined to mean that we can't do anything regarding the 
    // use of PIN2
    
    private
    static final boolean isPUK2d(int simStatus)
    {
        return simStatus == 8
                || sCachedPin2Guesses >= 3;
    }

    /**
     * Each case either shows a follow-up or retry alert and leaves the operation open, starts a
     * modem call with a progress alert, or calls operationComplete. Any Throwable is caught so the
     * caller still gets a result and the state is reset.
     */
    public final boolean receiveEvent(Event e) 
    {
        DEBUG.p("GSMSecurityPrompts.receiveEvent e.type " + e.type + " mOperation: " + mOperation);
        
        try  {
            IPCMessage ipcMsg;
            switch(e.type)  {
                // Cancel anything in progress on Done, Cancel and Dismiss
                case ResourceEvents.EVENT_PIN_PROMPT_CANCEL:
                case ResourceEvents.EVENT_PIN2_CHANGE_CANCEL:
                case ResourceEvents.EVENT_PIN_CHANGE_CANCEL:
                case ResourceEvents.EVENT_NEW_PIN2_PROMPT_CANCEL:
                case ResourceEvents.EVENT_NEW_PIN_PROMPT_CANCEL:
                case ResourceEvents.EVENT_PUK_PROMPT_CANCEL:
                case ResourceEvents.EVENT_PIN2_PROMPT_CANCEL:
                    // All cancel buttons end the current operation the same way, whatever it is.
                    operationComplete(new GSMSecurityPromptsCancel());
                    return true;
                    
                // These events are for the change PIN(2) window
                case ResourceEvents.EVENT_NEW_PIN2_PROMPT_DONE:
                case ResourceEvents.EVENT_NEW_PIN_PROMPT_DONE:
                    // Only the PUK and PUK2 flows send these events. Field 1 is the new code and
                    // field 2 its confirmation.
                    ipcMsg = (IPCMessage)e.argument; 
                    String newPIN = TextInputAlertWindow.getTextFieldValue(ipcMsg, 1);
                    String newPINAgain = TextInputAlertWindow.getTextFieldValue(ipcMsg, 2);
                    
                    // Always check PIN/PIN2 for both sets being the same and of the 
                    // proper length.  This failing is not circumspect and it doesn't
                    // necessarily mean that the old PIN/PIN2 was wrong.
                    // mOperation checks are in there because we use
                    // this event for multiple continuations
                    if (!newPIN.equals(newPINAgain) || newPIN.length() < 4)  {                        
                        // For example, "123" is too short and gets the message built with "4",
                        // while "1234" against "1235" gets the mismatch message. The new-PIN alert
                        // comes back, while mOperation and mPUKorPUK2 are kept, so the PUK is not
                        // asked for again.
                        TextInputAlertWindow  alert;
                        String  message;
                        
                        if (mOperation == kOper_ChangePINWithPUK)  {                          
                            alert = ResourceDatabase.getSysTextInputAlert(
                                        ResourceIDs.ID_NEW_PIN_ALERT, this);
                            
                            if (newPIN.length() < 4)  {
                                message = StringFormat.fromRsrc(SystemStrings.ID_PIN_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
                            }
                            else
                                message = Strings.get(SystemStrings.ID_MISMATCHED_NEW_PIN_MESSAGE);
                        } else if (mOperation == kOper_ChangePIN2WithPUK2)  {
                            alert = ResourceDatabase.getSysTextInputAlert(
                                        ResourceIDs.ID_NEW_PIN2_ALERT, this);
                            
                            if (newPIN.length() < 4)  {
                                message = StringFormat.fromRsrc(SystemStrings.ID_PIN2_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
                            } else
                                message = Strings.get(SystemStrings.ID_MISMATCHED_NEW_PIN_MESSAGE);
                        } else
                            throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                            
                        alert.setMessage(message);
                                                
                        alert.show();
                        
                        return true;
                    }
                    
                    // The PUK saved from the earlier alert is sent now with the new code. For
                    // PUK2, the new PIN2 waits in mNewCachedPin2 until success.
                    if (mOperation == kOper_ChangePINWithPUK)  {
                        GSMSecurity.unlockPUK(mPUKorPUK2, newPIN, new Event(this, kEvent_UnPUKDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_CHANGING_PIN_ALERT);
                        mPendingOperationAlert.show();
                    } else if (mOperation == kOper_ChangePIN2WithPUK2)  {
                        GSMSecurity.unlockPUK2(mPUKorPUK2, newPIN, new Event(this, kEvent_UnPUKDone));
                        mNewCachedPin2 = newPIN;                        
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_CHANGING_PIN2_ALERT);
                        mPendingOperationAlert.show();
                    } else
                        throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                        
                    return true;                    
                // This is for the PUK process
                case ResourceEvents.EVENT_PUK_PROMPT_DONE:
                {
                    // The PUK alert is gone once this event arrives, so its field 1 is copied into
                    // mPUKorPUK2 for use after the new-PIN alert.
                    ipcMsg = (IPCMessage)e.argument; 
                    
                    // I have my own hard copy of the PUK to tmp
                    // here because I need it AFTER this window
                    // is dismissed
                    
                    mPUKorPUK2 = TextInputAlertWindow.getTextFieldValue(ipcMsg, 1);
                    int puk_or_puk2_alert_id = -1;
                    if (mOperation == kOper_ChangePINWithPUK)
                        puk_or_puk2_alert_id = ResourceIDs.ID_NEW_PIN_ALERT;
                    else if (mOperation == kOper_ChangePIN2WithPUK2)
                        puk_or_puk2_alert_id = ResourceIDs.ID_NEW_PIN2_ALERT;
                    else
                        throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                    
                    TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(
                                puk_or_puk2_alert_id, this);
                                
                    alert.show();
                    return true;
                }
                
                // This is the change PIN
                case ResourceEvents.EVENT_CHANGE_PIN2_ALERT_DONE:
                case ResourceEvents.EVENT_CHANGE_PIN_ALERT_DONE:
                    // The change alert's fields are numbered as 2 for the old code, 1 for the new
                    // one and 3 for the confirmation.
                    ipcMsg = (IPCMessage)e.argument; 
                    String oldPIN = TextInputAlertWindow.getTextFieldValue(ipcMsg, 2);
                    newPIN = TextInputAlertWindow.getTextFieldValue(ipcMsg, 1);
                    newPINAgain = TextInputAlertWindow.getTextFieldValue(ipcMsg, 3);
                    
                    // Always check PIN/PIN2 for both sets being the same and of the 
                    // proper length.  This failing is not circumspect and it doesn't
                    // necessarily mean that the old PIN/PIN2 was wrong.
                    // mOperation is in there because we have to do this whole 
                    // text input drama to both do PIN and PIN2 changes.
                    if (!newPIN.equals(newPINAgain) || newPIN.length() < 4 || oldPIN.length() < 4)  {                        
                        // Checks run in order: a short new code first, then a short old code, then
                        // a mismatch. For example, old "12", new "123456" and confirm "123457"
                        // gets the old-code-wrong message, not the mismatch one. Any operation
                        // other than kOper_ChangePIN gets the PIN2 alert and PIN2 texts.
                        TextInputAlertWindow  alert;
                        String  message;
                        int  retryAlertID;
                        if (newPIN.length() < 4)  {
                            if (mOperation == kOper_ChangePIN)  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN_ALERT;
                                message = StringFormat.fromRsrc(SystemStrings.ID_PIN_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
                            }
                            else  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN2_ALERT;
                                message = StringFormat.fromRsrc(SystemStrings.ID_PIN2_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
                            }
                        } else if (oldPIN.length() < 4)  {
                            if (mOperation == kOper_ChangePIN)  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN_ALERT;
                                message = Strings.get(SystemStrings.ID_CHANGE_PIN_OLD_PIN_WRONG_MESSAGE);
                            }
                            else  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN2_ALERT;
                                message = Strings.get(SystemStrings.ID_CHANGE_PIN2_OLD_PIN2_WRONG_MESSAGE);
                            }                                
                        } else  {
                            if (mOperation == kOper_ChangePIN)  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN_ALERT;
                                message = Strings.get(SystemStrings.ID_MISMATCHED_NEW_PIN_MESSAGE);
                            }
                            else  {
                                retryAlertID = ResourceIDs.ID_CHANGE_PIN2_ALERT;
                                message = Strings.get(SystemStrings.ID_MISMATCHED_NEW_PIN2_MESSAGE);
                            }
                        }
                        
                        alert = ResourceDatabase.getSysTextInputAlert(
                                    retryAlertID, this);
                                    
                        alert.setMessage(message);
                        alert.show();
                        
                        return true;
                    }
                    
                    // mNewCachedPin2 is set as the request is sent. operationComplete copies it
                    // into the cache only if the change succeeds.
                    if (mOperation == kOper_ChangePIN) 
                    {
                        GSMSecurity.changePIN(oldPIN, newPIN, new Event(this, kEvent_ChangePINorPIN2Done));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_CHANGING_PIN_ALERT);
                        mPendingOperationAlert.show();
                    } 
                    else if (mOperation == kOper_ChangePIN2)
                    {
                        GSMSecurity.changePIN2(oldPIN, newPIN, new Event(this, kEvent_ChangePINorPIN2Done));
                        mNewCachedPin2 = newPIN;                        
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_CHANGING_PIN2_ALERT);
                        mPendingOperationAlert.show();
                    } 
                    else
                        throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                    
                    return true;        
               
                // This is for all possible simple PIN2 entry to this
                // window, including 
                //        1) FDN and activation
                //        2) clean PIN2 prompt matching the modem state, i.e. "Enter PIN:" or "Enter PIN2:"
                //        3) Enable/disable PIN
                case ResourceEvents.EVENT_VALIDATE_PIN2:
                case ResourceEvents.EVENT_VALIDATE_PIN:
                    // Every validate alert sends the code in field 2. A code under 4 characters
                    // shows an error alert and ends the operation with PhoneException(10); no
                    // retry alert is offered.
                    ipcMsg = (IPCMessage)e.argument;
                    String pin2or1 = TextInputAlertWindow.getTextFieldValue(ipcMsg, 2);
                    if (pin2or1.length() < 4)  {
                        if (mOperation == kOper_PINActivate || mOperation == kOper_PINDeactivate 
                                || mOperation == kOper_NormalPINPrompt)  {
                            AlertWindow alert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT);
                            alert.show();
                        } else  {
                            AlertWindow alert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT);
                            alert.show();                                
                        }
                        
                        operationComplete(new PhoneException(10));
                        return true;
                    }
                    
                    // With a cached PIN2, the plain PIN2 prompt is settled by comparing locally
                    // and the modem is never called. Without one, unlockPIN2 runs and the entry is
                    // cached at once; a reply that leaves status 7 clears it again.
                    if (mOperation == kOper_NormalPIN2Prompt)  {
                        // A null in mCachedPin2 indicates this prompts internal
                        // cache thinks its empty.
                        if (mCachedPin2 != null)  {
                            // On a mismatch, the handleInternalPIN2Check 
                            // function will show the wrong-PIN2 alert if 
                            // this is not yet the third strike, else it 
                            // will show the failed-after-three-tries 
                            // alert such that the PIN2 is hosed for 
                            // this session.  If the PIN2s match, we
                            // happily continue.
                            if ( handleInternalPIN2Check(pin2or1) )
                                operationComplete(null);
                                
                            return true;
                        }
                              
                        GSMSecurity.unlockPIN2(pin2or1, new Event(this, kEvent_RadioUnlockOperationDone));  
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_ATTEMPTING_PIN2_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();
                        mCachedPin2 = pin2or1;
                    }
                    else if (mOperation == kOper_FDNDeactivate)  {
                        // For FDN, a cached PIN2 is first checked locally, and a miss stops here.
                        // A match still goes on to the modem call, since the FDN state has to be
                        // changed there.
                        if (mCachedPin2 != null)  {
                            // On a mismatch, the handleInternalPIN2Check 
                            // function will show the wrong-PIN2 alert if 
                            // this is not yet the third strike, else it 
                            // will show the failed-after-three-tries 
                            // alert such that the PIN2 is hosed for 
                            // this session.  If the PIN2s match, we
                            // happily continue.
                            if ( !handleInternalPIN2Check(pin2or1) )
                                return true;
                        }
                        Hardware.getPhoneInterface().setFDNActive(false, pin2or1,
                            new Event(this, kEvent_RadioUnlockOperationDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_DISABLING_FDN_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();
                        mCachedPin2 = pin2or1;                            
                    } else if (mOperation == kOper_FDNActivate)  {
                        if (mCachedPin2 != null)  {
                            // On a mismatch, the handleInternalPIN2Check 
                            // function will show the wrong-PIN2 alert if 
                            // this is not yet the third strike, else it 
                            // will show the failed-after-three-tries 
                            // alert such that the PIN2 is hosed for 
                            // this session.  If the PIN2s match, we
                            // happily continue.
                            if ( !handleInternalPIN2Check(pin2or1) )
                                return true;
                        }
                        Hardware.getPhoneInterface().setFDNActive(true, pin2or1, 
                            new Event(this, kEvent_RadioUnlockOperationDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_ENABLING_FDN_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();                          
                        mCachedPin2 = pin2or1;
                    } else if (mOperation == kOper_PINActivate)  {
                        // The PIN enable and disable paths call the modem and do not touch the
                        // PIN2 cache.
                        GSMSecurity.enableLock(true, pin2or1, new Event(this, kEvent_RadioUnlockOperationDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_ACTIVATING_SIM_PIN_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();
                    } else if (mOperation == kOper_PINDeactivate)  {
                        GSMSecurity.enableLock(false, pin2or1, new Event(this, kEvent_RadioUnlockOperationDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_DEACTIVATING_SIM_PIN_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();
                    } else if (mOperation == kOper_NormalPINPrompt)  {
                        GSMSecurity.unlock(pin2or1, new Event(this, kEvent_RadioUnlockOperationDone));
                        mPendingOperationAlert = ResourceDatabase.getSysAlert(
                                    ResourceIDs.ID_ATTEMPTING_PIN_ALERT);
                        mPendingOperationAlert.setWindowStyle(3);
                        mPendingOperationAlert.show();
                    } else
                        throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                        
                    return true;
            
                // Handles replies to unlock, unlockPIN2, setFDNActive and enableLock. After hiding
                // the progress alert, a failure is sorted by SIM status in a fixed order: 7, then
                // isPUK2d, then 2, then 3, then the PIN-deactivate code 9 case, then a generic
                // error. Status 7 therefore re-prompts even when the local count has reached 3.
                case kEvent_RadioUnlockOperationDone:
                {
                    AsyncResult ar = (AsyncResult)e.argument;
                    
                    if (mPendingOperationAlert != null)
                    {
                        mPendingOperationAlert.hide();
                        mPendingOperationAlert = null;
                    }
                    
                    // Success as defined by this never being set.
                    if (ar.mError == null)  {
                        operationComplete(null);
                        return true;
                    }
                        
                    // Something went towards the dogs, find out what
                    int simStatus = GSMSecurity.getSIMStatus();

                    // If the user fat-fingered PIN2, reprompt.
                    if (simStatus == 7)  {
                        // The cached value was the PIN2 just rejected, so it is dropped. The retry
                        // alert keeps the operation open under the same mOperation.
                        mCachedPin2 = null;
                        TextInputAlertWindow alert = GSMSecurityAlert.create(
                                        ResourceIDs.ID_RETRY_PIN2_CODE_ALERT, this);                                
                        alert.show();
                        return true;
                    }

                    // If the SIM is PUK2d, then nag
                    // the user and hammer out.
                    if (isPUK2d(simStatus))  {
                        AlertWindow alert = ResourceDatabase.getSysAlert(
                                ResourceIDs.ID_PUK2_ALERT);
                        alert.show();
                        operationComplete(ar.mError);
                        return true;
                    } 

                    // If the user fat-fingered PIN, reprompt.
                    if (simStatus == 2)  {
                        TextInputAlertWindow alert = GSMSecurityAlert.create(
                                ResourceIDs.ID_RETRY_PIN_CODE_ALERT, this);
                        alert.show();
                        return true;                        
                    }
                    
                    // PUK required is invalid in this window
                    if (simStatus == 3)
                    {
                        AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);
                        alert.setMessageFormatText(Strings.get(SystemStrings.ID_SIM_ERROR_CODE6));
                        alert.setWindowStyle(3);
                        alert.show();
                        operationComplete(ar.mError);
                        return true;
                    }

                    // Can't deactivate
                    if ( mOperation == kOper_PINDeactivate &&
                             (ar.mError instanceof PhoneException) && 
                              ((PhoneException)ar.mError).mCode == 9 )
                    {
                        ResourceDatabase.getSysAlert(ResourceIDs.ID_CANT_DISABLE_SIM_ALERT).show();
                        operationComplete(ar.mError);
                        return true;
                    }

                    // Otherwise report a generic PIN or PIN2 failure
                    if (mOperation == kOper_PINActivate ||
                        mOperation == kOper_PINDeactivate ||
                        mOperation == kOper_NormalPINPrompt)
                    {
                        ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show(); 
                        operationComplete(ar.mError);   
                    }
                    else
                    {
                        ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();   
                        operationComplete(ar.mError);
                    }                 
                    
                    return true;                    
                }
                
                // Handles replies to changePIN, changePIN2, unlockPUK and unlockPUK2. On success
                // the operation completes, and then the PIN2 guess count is reset. An error that
                // is not a PhoneException ends the operation with no alert. Otherwise the SIM
                // status and mOperation decide between a retry alert with the operation kept open
                // and an alert followed by completion.
                case kEvent_UnPUKDone:
                case kEvent_ChangePINorPIN2Done:
                {
                    AsyncResult ar = (AsyncResult)e.argument;
                    
                    if (mPendingOperationAlert != null)
                    {
                        mPendingOperationAlert.hide();
                        mPendingOperationAlert = null;
                    }
                    
                    // Success as defined by this never being set.
                    if (ar.mError == null)  {
                        operationComplete(null);
                        sCachedPin2Guesses = 0;
                        return true;
                    }
                    
                    if (!(ar.mError instanceof PhoneException))  {
                        operationComplete(ar.mError);
                        return true;
                    }
                        
                    PhoneException  ex = (PhoneException)ar.mError;
                    int retryAlertID = 0;
                    String message = null;
                    boolean  doRetry = false;
                    
                    
                    int simStatus = GSMSecurity.getSIMStatus();
                    
                    // Status 3 means a retry of the PUK entry only for the PUK flow. For any other
                    // operation it shows the needs-PUK alert and the operation ends.
                    if (simStatus == 3)  {
                        // Set up the retry state if it was a wrong PUK
                        if (mOperation == kOper_ChangePINWithPUK)  {
                            retryAlertID = ResourceIDs.ID_ENTER_PUK_ALERT_REAL;
                            message = Strings.get(SystemStrings.ID_ENTER_PUK_WRONG_MESSAGE);
                            doRetry = true;
                        } else  {
                            AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_NEEDS_PUK_ALERT);            
                            alert.setMessageFormatText(Strings.get(SystemStrings.ID_SIM_ERROR_CODE6));
                            alert.show();                            
                        }
                    } else if (isPUK2d(simStatus))  {
                        // Set up the retry state if it was a wrong PUK2
                        if (mOperation == kOper_ChangePIN2WithPUK2)  {
                            retryAlertID = ResourceIDs.ID_ENTER_PUK2_ALERT_REAL;
                            message = Strings.get(SystemStrings.ID_ENTER_PUK2_WRONG_MESSAGE);
                            doRetry = true;
                        } else  {
                            AlertWindow alert = ResourceDatabase.getSysAlert(
                                        ResourceIDs.ID_PUK2_ALERT);
                            
                            alert.show();
                        }
                    } else if (mOperation == kOper_ChangePIN)  {
                        // A failed PIN change leaving status 2 reopens the change alert with the
                        // old-PIN-wrong message. Any other status shows the PIN error alert and
                        // ends.
                        if (simStatus == 2)  {
                            retryAlertID = ResourceIDs.ID_CHANGE_PIN_ALERT;
                            message = Strings.get(SystemStrings.ID_CHANGE_PIN_OLD_PIN_WRONG_MESSAGE);
                            doRetry = true;
                        } else
                            ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show();    
                    } else if (mOperation == kOper_ChangePIN2)  {
                        // A failed PIN2 change leaving status 7 reopens the PIN2 change alert with
                        // the old-PIN2-wrong message.
                        if (simStatus == 7)  {
                            retryAlertID = ResourceIDs.ID_CHANGE_PIN2_ALERT;
                            message = Strings.get(SystemStrings.ID_CHANGE_PIN2_OLD_PIN2_WRONG_MESSAGE);                            
                            doRetry = true;
                        } else
                            ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();
                        
                    } else if (mOperation == kOper_ChangePINWithPUK)  {
                        ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN_UNLOCK_ERROR_ALERT).show(); 
                    } else if (mOperation == kOper_ChangePIN2WithPUK2)  {
                        ResourceDatabase.getSysAlert(ResourceIDs.ID_PIN2_UNLOCK_ERROR_ALERT).show();
                    } else
                        throw new RuntimeException("GSMSecurityPrompts.mOperation is invalid");
                       
                    // Bring up the retry alert if this is repairable
                    if (doRetry)  {
                        TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(
                                    retryAlertID, sMe);                                    
                        
                        alert.setBitmap(Bitmaps.get(-1433));
                        alert.setMessage(message);
                        alert.show();
                        return true;
                    } else
                        operationComplete(ex);
                                        
                    return true;                    
                }     
            }
        }  catch(Throwable tr)  {
            DEBUG.p("Unexpected Exception");
            tr.printStackTrace();
            operationComplete(tr);
            return true;
        }        
        
        // Event types not listed above go to the superclass.
        return super.receiveEvent(e);
    }
    
    /**
     * A marker type for a user-cancelled or declined operation. operationComplete skips its stack
     * trace, and callers see it as the AsyncResult error, which tells it apart from a real
     * failure.
     */
    static final class GSMSecurityPromptsCancel extends Exception
    {
    }

}
