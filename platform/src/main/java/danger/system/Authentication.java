/*
 * Runs device start-up authentication as one event-driven listener: boot checks, privacy lock, SIM
 * PIN/PUK/network-PIN unlock, and then service identity check and login. The static entry points
 * post events to the singleton that init creates, and receiveEvent hands each event type to a
 * private step, so init must run before any static call that touches sMe. Service replies arrive
 * as IdentityCheckResult and ServiceLoginResult objects in networkEvent. It sets the
 * authentication mode and chooses between a silent login, a login window, registration or an error
 * alert. Static flags hold the shared state, while typed credentials stay on the instance until a
 * successful login saves them.
 */
package danger.system;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.Date;
import danger.io.NetworkObject;
import danger.io.Service;
import danger.io.ServiceCallbackEventArg;
import danger.io.ServiceObjects.IdentityCheckResult;
import danger.io.ServiceObjects.ServiceLoginResult;
import danger.lock.SystemLockManager;
import danger.storage.StorageManager;
import danger.system.phone.GSMSecurity;
import danger.system.phone.PhoneException;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.NotificationManager;
import danger.ui.ProgressWindow;
import danger.ui.StaticTextBox;
import danger.ui.TextInputAlertWindow;
import danger.ui.WindowManager;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.LocaleUtils;
import danger.util.MetaStrings;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

/**
 * Class responsible for boot by performing authentication
 *
 */
public final class Authentication extends Listener implements SystemStrings, ResourceIDs
{
    
    /**
     * Because this is false, every debugInfo call prints nothing. Only debugLoginWindow produces
     * output.
     */
    private static final boolean DEBUG_AUTH = false;	
    /**
     * Because this is true, each debugLoginWindow message is printed with a medium-format time
     * prefix.
     */
    private static final boolean DEBUG_LOGIN_WINDOW = true;
    /**
     * One Date is reused for every debugLoginWindow timestamp. It is reset from the hardware clock
     * before each use.
     */
    private static Date sNow = new Date();
    
    // this is the singleton
    static Authentication sMe = null;
    
    // cached IMSI of the inserted SIM
    private static String sIMSI;

    // cached ICCID of the inserted SIM
    private static String sICCID;
    
    // various authentication phases
    private static final Object sLock = new Object();
    /**
     * Guards mNeedIdentityCheck across serviceIdentityCheck, the EVENT_IDENTITY_CHECK_ERROR
     * handler and the server-error branch of networkEvent. sLock, by contrast, is only entered
     * around a debug message.
     */
    private static final Object sIdentityCheckLock = new Object();
    /**
     * Set when service validation could not finish: the SIM is not unlocked, an identity check
     * reported an error above 0, or the server answered with action -1. Only serviceIdentityCheck
     * clears it, after it has re-queued service validation.
     */
    private static boolean mNeedIdentityCheck = false;  
    /**
     * Becomes true only on login result 0. Bad password, deactivation, insufficient funds and the
     * INSF cancel path set it false again.
     */
    private static boolean mAuthenticated = false;
    /**
     * Set by doValidateService each time it starts an identity check or a login. It is cleared
     * after every ServiceLoginResult and on cancel, deferral, EVENT_IDENTITY_CHECK_ERROR and
     * identity-check server errors.
     */
    private static boolean mIsAuthenticating = false;
    /**
     * When true, the user must enter credentials before login. getAuthenticationError reports this
     * as code 14, unless insufficient funds takes precedence.
     */
    private static boolean mMissingPassword;    
    
    /**
     * Holds the last SIM alert shown by validateSIM, together with the SIM status it was built
     * for. The final check in validateSIM uses both to avoid showing the same alert again while it
     * is still posted.
     */
    private static DialogWindow sSysAlert = null;
    private static int sSysAlertStatus;
    /**
     * Marks a login that serviceLogin started while the service was in insufficient funds. It is
     * cleared by cancelServiceLoginIfInINSF and at the end of every ServiceLoginResult, so a late
     * cancel after a login result does nothing.
     */
    private static boolean sWasInINSFBeforeLoginAttempt = false;
    
    // events
    private static final int EVENT_START_BOOT_VALIDATION = 100;
    /**
     * Private event codes are only posted to and handled by this listener. ResourceEvents codes
     * also arrive from alert buttons and lock-exit callbacks.
     */
    private static final int EVENT_CHECK_PRIVACY_LOCK = 150;
    private static final int EVENT_START_VALIDATE_SIM = 200;
    private static final int EVENT_VALIDATE_SIMRADIO_RESET = 210;
    /**
     * EVENT_QUICK_LOGIN and EVENT_LOGIN_TRY_AGAIN share one handler: both call
     * doValidateService(false) with no error callback.
     */
    private static final int EVENT_QUICK_LOGIN = 1002;
    private static final int EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD = 1004;
    private static final int EVENT_LOGIN_GET_PASSWORD = 1005;
    private static final int EVENT_END_VALIDATE_SERVICE = 1006;
    /**
     * Set as the cancel event of the normal login progress window. The handler marks the password
     * missing and calls Service.cancelLogin.
     */
    private static final int EVENT_CANCEL_LOGIN = 1008;
    /*package*/ static final int EVENT_SHOW_LOGIN_PROGRESS = 1009;
    private static final int EVENT_LOGIN_TRY_AGAIN = 1010;
    private static final int EVENT_IDENTITY_CHECK_ERROR = 1011;
    private static final int EVENT_LOGIN_ERROR = 1012;
    private static final int EVENT_PIN_UNLOCK_DONE = 1015;
    private static final int EVENT_PUK_UNLOCK_DONE = 1016;
    private static final int EVENT_NET_PINDONE = 1017;
    /**
     * Queued by serviceLogin in its insufficient-funds branch. It performs the same
     * doValidateService(false) as a quick login.
     */
    private static final int EVENT_QUICK_LOGIN_WHILE_IN_INSF = 1018;
    /**
     * The cancel event of the progress window shown during an INSF login. Its handler restores the
     * insufficient-funds state.
     */
    private static final int EVENT_CANCEL_LOGIN_INSF = 1019;
    
    private static final int PINCODE_FIELD_WIDTH = 12;
    /**
     * Settings key holding an integer. Any value above 0 lets a SIM radio reset unlock silently
     * with mCachedPIN. The constructor writes 1 when the key is unset (read as -1).
     */
    private static final String ALLOW_CACHE_PIN_KEY = "allow_cache_pin";

    // Instance variables
    private String mPromptUsername;
    /**
     * User name returned by the last identity check. It is offered to the login windows as the
     * fixed user, and startValidateService clears it at the start of each validation.
     */
    private String mFixedUsername;
    /**
     * Password typed into a login window. doValidateService prefers it over the stored password,
     * and only validateServiceFinished writes it to Settings, after a successful login.
     */
    private String mPassword;
    /**
     * PUK taken from the first PUK entry step. It is held until the new-PIN step passes it to
     * simUnlockPUK_Start as the old code.
     */
    private String mPUKcode;

    // cached PIN for silent SIM validation
    private String mCachedPIN;

    /**
     * Result of the last simChanged call. When true, startValidateService asks for an identity
     * check instead of logging in.
     */
    private boolean mSIMChanged;
    /**
     * Set when credentials are submitted in registration mode (mAuthMode 1). On login success the
     * registration app is returned to the launcher, but only if it is the front-most app.
     * launchRegistration resets it.
     */
    private boolean mPendingCloseRegistrationApp;
    /**
     * Holds the action from the last IdentityCheckResult (-1 or 0 to 4), or 1 when
     * EVENT_LAUNCH_REGISTRATION arrives. It selects the loginType sent by doValidateService and
     * the branches taken in networkEvent. After a login success, every mode except 0 and 3 is
     * reset to 0.
     */
    private short mAuthMode;
    /**
     * Normally -1. doValidateService sets it to 4 when a login is sent in mode 1, and networkEvent
     * resets it on each identity result and on deactivation.
     */
    private short mAuthModeExt;
    
    // alerts and screens
    private ActivationScreen mActivationScreen;
    /**
     * Full-screen progress used instead of mLoginProgressWindow while in registration mode. It is
     * created lazily and then reused.
     */
    private LoginProgressScreen mLoginProgressScreen;
    /**
     * Set to null whenever it is hidden, so the next showLoginProgressWindow builds a new window.
     */
    private ProgressWindow mLoginProgressWindow;
    /**
     * Shown while a PIN, PUK or network-PIN operation runs. The matching done handler hides it and
     * drops the reference.
     */
    private AlertWindow mSIMUnlockProgressWindow;
    /**
     * Last login alert created. showLoginScreen will not open a second one while this one's show
     * state is nonzero.
     */
    private TextInputAlertWindow mLoginWindow;
    /**
     * Keeps at most one login error alert: a new one is created only while this is null, and
     * hideLoginErrorAlert resets it.
     */
    private AlertWindow mLoginErrorAlert;

    
    // Static methods
    
    /**
     * Instantiates the singleton
     */
    static final void init() {
        // Calling init again does nothing. Every other static method dereferences sMe, so calling
        // any of them before init throws a NullPointerException.
        if (sMe == null)
        	sMe = new Authentication();
    }
    
    /**
     * Kicks off boot authentication
     */
    static final void bootValidation() {
    	// Boot validation is posted rather than called, so it runs later in this listener's
    	// receiveEvent via startValidateBoot.
    	sMe.sendEvent(EVENT_START_BOOT_VALIDATION);
    }

    /**
     * Causes SIM validation to occur
     */
    public static final void simValidation() {
    	// EVENT_START_VALIDATE_SIM maps to startValidateSIM(false), so this path always prompts
    	// for the PIN and never uses the cached one.
    	sMe.sendEvent(EVENT_START_VALIDATE_SIM);
    }
    
    //
    // SIM validation that may use the cached PIN
    //
    public static final void simValidationOnSIMReady() {
    	// Maps to startValidateSIM(true). The cached PIN is still used only if one is held and
    	// caching is allowed in Settings.
    	sMe.sendEvent(EVENT_VALIDATE_SIMRADIO_RESET);
    }

    /**
     * Convert the GSMSecurity SIM status to an authentication error code
     */
    public static final int getSIMError() {
        // SIM statuses are mapped onto authentication error codes; 0 means the SIM causes no
        // error. For example INVALID_SIM gives SIM_ERROR_5, and an unlisted status gives 0.
        int error = 0;
        // Reads the live status on each call; nothing is cached.
        int status = GSMSecurity.getSIMStatus();
        switch (status) {
            case GSMSecurity.Status.UNKNOWN: // fall through
            case GSMSecurity.Status.SIM_NOT_READY:
                // Not-ready and unknown SIMs give the literal code 9 rather than a named constant.
                // Callers such as serviceIdentityCheck treat any nonzero value as blocking.
                error = 9;
                break;
                
            case GSMSecurity.Status.PIN_REQUIRED: // fall through
            case GSMSecurity.Status.PUK_REQUIRED:
                error = NoServiceErrorTypes.SIM_ERROR_8;
                break;
                
            case GSMSecurity.Status.PH_NET_PIN_REQUIRED: // fall through
            case GSMSecurity.Status.PH_NET_PUK_REQUIRED: // fall through
            case GSMSecurity.Status.INVALID_SIM: // fall through
            case GSMSecurity.Status.NETWORK_PERSONALIZATION:
                error = NoServiceErrorTypes.SIM_ERROR_5;
                break;
                
            case GSMSecurity.Status.LOCKED_OUT:
                error = NoServiceErrorTypes.SIM_ERROR_7;
                break;
                
            case GSMSecurity.Status.NONE_GPRSENABLED_SIM: // fall through
            case GSMSecurity.Status.NONEHIPTOP_ENABLED_SIM:
                error = NoServiceErrorTypes.SIM_ERROR_6;
                break;
                
            case GSMSecurity.Status.SIM_MISSING:
                error = NoServiceErrorTypes.SIM_ERROR_4;
                break;
                
            default:
                break;
        }
        return error;
    }
    
    /**
     * Check if the identity check has to be retried due to a previous failure.
     * Displays an error alert if showError is true and the SIM is not usable
     * 
     * @param showError
     * @return true if the identity check is required
     */
    public static final boolean serviceIdentityCheck(boolean showError) {
        // The flag is read once without the lock as a fast path. It is read again under
        // sIdentityCheckLock, so two concurrent callers cannot both queue the retry. Example: flag
        // set and SIM in PIN_REQUIRED gives SIM_ERROR_8, the alert is shown if requested, true is
        // returned and the flag stays set, so a later call retries once the SIM is unlocked.
        if (mNeedIdentityCheck) {
            synchronized (sIdentityCheckLock) {
                if (!mNeedIdentityCheck) {
                    return false;
                }
                
                // A SIM problem blocks the retry but still returns true, because the identity
                // check remains required.
                int simError = getSIMError();
                if (simError != 0) {
                    if (showError) {
                        NoServiceErrorHandler.priority2AlertHandleError(simError);
                    }
                    return true;
                }
                
                debugInfo(" ** serviceIdentityCheck() : retry id check...");
                // EVENT_START_VALIDATE_SERVICE is handled in receiveEvent by startValidateService.
                // The flag is cleared only after the retry has been queued.
                sMe.sendEvent(ResourceEvents.EVENT_START_VALIDATE_SERVICE);
                mNeedIdentityCheck = false;
            }
            // Returns true whether the retry was queued just now or another caller cleared the
            // flag only after this caller passed the first check. In that second case the inner
            // check already returned false.
            return true;
        }
        return false;
    }

    
    /**
     * Called when returning from registration.
     * Resets the auth mode to normal login and starts a quick login.
     */
    public static final void registrationFinished() {
        // Resets to normal mode (0) and extended mode -1, so doValidateService sends loginType 0.
        // A quick login with the stored password then follows.
        sMe.mAuthMode = 0;
        sMe.mAuthModeExt = -1;
        serviceLogin(false);        
	}

    /**
     * Starts a service login, either showing the login window or
     * logging in with the stored password.
     *  
     * @param showLoginWindow
     */
    public static final void serviceLogin(boolean showLoginWindow) {
        debugInfo(" ** serviceLogin() : begin ...");
        // While in insufficient funds, the showLoginWindow argument is ignored and a quick login
        // with a special cancel path is always started.
        if (Service.isInInsufficientFunds()) {
            debugInfo(" ** serviceLogin() : \t Service is In Insufficient Funds ");
            mAuthenticated = false;
            mIsAuthenticating = false;
            sWasInINSFBeforeLoginAttempt = true;

            // Must be cleared before the login is queued: doValidateService stops with event 1400
            // to NetworkStatus while this flag is set.
            Service.setInInsufficientFunds(false);

            debugInfo(" ** serviceLogin() : \t calling showLoginProgressWindow(EVENT_CANCEL_LOGIN_INSF)");
            // The progress window's cancel event restores the INSF state through
            // cancelLoginWhileInInINSF.
            sMe.showLoginProgressWindow(EVENT_CANCEL_LOGIN_INSF);
                        
            debugInfo(" ** serviceLogin() : \t sending event EVENT_QUICK_LOGIN_WHILE_IN_INSF");
            // An explicit Event with this listener as target; it is handled exactly like
            // EVENT_QUICK_LOGIN.
            sMe.sendEvent(new Event(sMe, EVENT_QUICK_LOGIN_WHILE_IN_INSF));

            return;
        }
        if (showLoginWindow) {
            debugLoginWindow(" ** serviceLogin() : \t sending event EVENT_SHOW_LOGIN");
            // EVENT_SHOW_LOGIN carries the fixed username as its argument. showLoginScreen treats
            // null or "" as "ask for username and password".
            sMe.sendEvent(ResourceEvents.EVENT_SHOW_LOGIN, 0, 0, sMe.mFixedUsername);
        } else {          
            debugInfo(" ** serviceLogin() : \t sending event EVENT_QUICK_LOGIN");
            // A quick login shows no progress window on this path. Results come back only through
            // networkEvent.
            sMe.sendEvent(EVENT_QUICK_LOGIN);
        }
        debugInfo(" ** serviceLogin() : ... done!");
    }
    
    public static final void cancelServiceLoginIfInINSF() {
        // sWasInINSFBeforeLoginAttempt is set when a login was started while
        // in insufficient funds; cancel that login and restore the INSF state.
        if (!sWasInINSFBeforeLoginAttempt) return;

        // Cleared before cancelling, so a repeated call does nothing.
        sWasInINSFBeforeLoginAttempt = false;
        cancelLoginWhileInInINSF();
    }
    
    /**
     * Reverses the INSF branch of serviceLogin: it clears both auth flags, hides the progress
     * window, cancels the service login, sets insufficient funds again and notifies NetworkStatus
     * with event 1400, the same event doValidateService sends while in INSF.
     */
    private static final void cancelLoginWhileInInINSF() {
        mIsAuthenticating = false;
        mAuthenticated = false;

        sMe.hideLoginProgressWindow();
        Service.cancelLogin();
        Service.setInInsufficientFunds(true);
                    
        NetworkStatus networkStatus = NetworkStatus.instance();
        networkStatus.sendEvent(new Event(networkStatus, 1400));
    }

    
    // Non-static methods (initiated with sendEvent()
    
    /**
     * Initial authentication handling for boot 
     */
    private final void startValidateBoot() {
        // The only extra step over validateBoot is the log line. EVENT_BOOT_VALIDATION calls
        // validateBoot directly.
        debugInfo(" ** startValidateBoot() : BOOT AUTH STARTS");
        validateBoot();
    }
    
    /**
     * Boot validation: shows the upgrade-done alert after an auto upgrade,
     * otherwise reports a disabled radio and continues with the privacy lock check
     */
    private final void validateBoot() {
        // AutoUpgradeDone is removed before the alert is shown, so the alert appears once. When
        // validateBoot runs again through EVENT_BOOT_VALIDATION, it takes the other branch.
        if (Settings.getIntValue("AutoUpgradeDone", -1) > 0) {
            Settings.remove("AutoUpgradeDone");
            // This branch does not queue the privacy lock check; boot continues only when
            // EVENT_BOOT_VALIDATION re-enters validateBoot.
            ResourceDatabase.getSysAlert(ID_SYSTEM_UPGRADE_SUCCESS_ALERT, this).show();
        } else {
            // A disabled radio is only reported to NetworkStatus. Boot still continues to the
            // privacy lock check.
            if (!Hardware.isRadioEnabled()) {
                NetworkStatus ns = NetworkStatus.instance();
                ns.sendEvent(NetworkStatus.EVENT_RADIO_ON_OFF);
            }
            sMe.sendEvent(EVENT_CHECK_PRIVACY_LOCK);            
        }        
    }
    
    /**
     * Check if privacy lock is enabled and if so, display blocking alert
     *
     */
    private final void checkPrivacyLock() {
        boolean shouldValidateSIM = true; 
        // With security enabled, SIM validation is not queued here. The lock manager receives
        // EVENT_START_VALIDATE_SIM and is left to deliver it after the user unlocks.
        if (Security.isSecurityEnabled()) {
            debugInfo(" ** checkPrivacyLock() : show privacy screen");
            shouldValidateSIM = false; 
            SystemLockManager.enterPrivacyUnlockFromAuthentication(
                                                        new Event(sMe, EVENT_START_VALIDATE_SIM));
        } 
        if (shouldValidateSIM) {
            sMe.sendEvent(EVENT_START_VALIDATE_SIM);
        }
    }
    
    /**
     * Returns true once service login succeeded
     * @return
     */
    public static final boolean isServiceAuthenticated() {
        // Static flag; it reads true only after a login result of 0 and until a later failure
        // resets it.
        return mAuthenticated;
    }

    /**
     * Returns true while authentication is in progress (i.e. we're doing identity
     * check or login)
     *  
     * @return
     */
    public static final boolean isServiceAuthenticationInProgress() {
        return mIsAuthenticating;
    }
    
    /**
     * Get the authentication state
     * @return Returns true if a password is missing from flash or if new device detected
     */
    public static final boolean missingPassword() {
        return mMissingPassword;
    }
    
    /**
     * Backed by Settings, so it survives reboots. Login results -5 to -8 set it, and a login
     * success clears it.
     */
    public static final boolean accountDeactivated() {
        return Settings.getAccountDeactivated();
    }
    
    /**
     * Return the current authentication error.  This method looks for missing
     * passwords and flagged account deactivation.
     * @return
     */
    public static final int getAuthenticationError() {
        // Checks in order and returns the first match. Example: insufficient funds with a missing
        // password gives 21, while a deactivated account with everything else fine gives 15. 0
        // means no error.
        if (Service.isInInsufficientFunds()) {
            return 21;
        }
        if (missingPassword()) {
            return 14;
        }
        if (Settings.getAccountDeactivated()) {
            return 15;
        }
        return 0;
    }
    
    /**
     * An unset key (-1) or 0 gives false. The constructor writes 1 when the key is unset, so
     * caching is on by default.
     */
    private static final boolean getAllowCachePIN() {
        boolean allow = false;
        if (Settings.getIntValue(ALLOW_CACHE_PIN_KEY, -1) > 0) {
            allow = true;
        }
        return allow;
    }

    /**
     * Stored as given. Any value above 0 enables silent PIN unlock; 0 or below disables it.
     */
    static final void setAllowCachePIN(int value) {
        Settings.setIntValue(ALLOW_CACHE_PIN_KEY, value);
    }
    
    static final void resetCachedPIN() {
    	// The null check lets this run before init without throwing.
    	if (sMe != null) {
    		sMe.mCachedPIN = null;
    	}
    }
    
    /**
     * return true if SIM unlocked
     * @return
     */
    public static final boolean isSIMUnlocked() {
       // Delegates entirely to GSMSecurity. startValidateService uses it to stop before the
       // SIM-change test.
       return GSMSecurity.isSIMStatusSufficientForGSMRegistration();
    }

    /**
     * Initiate SIM checking
     * 
     * @param useCachedPIN  if true, will use cached PIN instead of prompting
     */
    private final void startValidateSIM(boolean useCachedPIN) {
        // All three conditions must hold. Example: a radio reset (true) with mCachedPIN null still
        // prompts the user, and so does a held PIN when the allow-cache setting is 0.
        useCachedPIN = useCachedPIN && (mCachedPIN != null) && getAllowCachePIN();
        debugInfo(" ** startValidateSIM() : SIMCHECK STARTS: UseCachedPIN=" + (useCachedPIN ? 1 : 0)); 
        validateSIM(useCachedPIN);
    }
    
    /**
     * Routine for SIM validation. Displays any errors and lets the user
     * enter PIN code to unlock a SIM
     * @param useCachedPIN  if true, will use cached PIN instead of prompting
     */
    private final void validateSIM(boolean useCachedPIN) {
        // Runs the in-check-process variant: it prompts for PIN/PUK/network PIN and chains to
        // service validation.
        validateSIM(true, useCachedPIN, null);
    }
    
    final void showSIMError(String errTitle) {
        // Runs the informational variant: no PIN prompts, boot-only buttons removed, and errTitle
        // replacing the alert title when non-null.
        validateSIM(false, false, errTitle);
    }
    
    /**
     * Each case either builds newAlert for the shared display step at the end, or shows its own
     * window and sets showSysAlert false. Only the statuses that reach the end with showSysAlert
     * true are subject to the repeat check.
     */
    private final void validateSIM(boolean inSIMCheckProcess, boolean useCachedPIN, String errTitle) {
        boolean showSysAlert = true;
        boolean isSIMReady = true;
        boolean missingSIMShowTryAgainButton = false;   // never set; keeps the try-again button hidden
        int simStatus = GSMSecurity.getSIMStatus();
        DialogWindow newAlert = null;
        
        debugInfo(" ** validateSIM() : status=" + simStatus);

        switch (simStatus) {
            case GSMSecurity.Status.UNKNOWN: // fall through
            case GSMSecurity.Status.SIM_NOT_READY:
                {
                    // Neither an alert nor an event is produced, so the flow stops until a
                    // validation entry point is called again.
                    showSysAlert = false;
                    isSIMReady = false;
                }
                break;
            case GSMSecurity.Status.PIN_REQUIRED:
                // SIM locked for unlock
                if (inSIMCheckProcess) {
                	// allow-cache is checked again here, so a setting changed since
                	// startValidateSIM still blocks silent unlock. Silent unlock runs with
                	// invisibleMode true, so no progress alert appears.
                	if (useCachedPIN && isValidPINCode(mCachedPIN) && getAllowCachePIN()) {
                        validateSIMPIN(mCachedPIN, true);
                  	} else {		// No cached PIN or is not valid
                        // The PIN entry alert sends EVENT_VALIDATE_PIN, and receiveEvent reads the
                        // PIN from field 2.
                        TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PIN_CODE_ALERT, sMe);
                        alert.setBitmap(Bitmaps.get(-1431));
                        alert.setGSMPINPUKMode(true);
                        alert.show();
                    }
                	// Set in both branches because the PIN window or the silent unlock replaces
                	// the shared alert.
                	showSysAlert = false;
                } else {
                    // Outside the check process, a PIN-locked SIM is only reported; no entry
                    // window is offered.
                    AlertWindow alert = ResourceDatabase.getSysAlert(ID_SIM_LOCKED_ALERT, sMe);
                    alert.setMessageFormatText(Strings.get(ID_SIM_ERROR_CODE5));
                    newAlert = alert;
                }
                break;
            // mPUKcode is cleared each time this status is evaluated, so an earlier PUK cannot be
            // reused in a new unlock.
            case GSMSecurity.Status.PUK_REQUIRED:
                //  PUK Locked Sim
                mPUKcode = null;
                {
                    AlertWindow alert = ResourceDatabase.getSysAlert(ID_NEEDS_PUK_ALERT, sMe);
                    alert.setMessageFormatText(Strings.get(ID_SIM_ERROR_CODE6));
                    // In the check process, the config option chooses a direct PUK entry dialog
                    // (which bypasses the repeat check) or the informational alert with its
                    // continue action.
                    if (inSIMCheckProcess) {
                        // set exit event 
                        if (Config.hasOption("show_user_friendly_puk_dialog")) {
                            TextInputAlertWindow t = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PUK_ALERT, sMe);
                            t.setGSMPINPUKMode(true);
                            t.show();
                            showSysAlert = false;
                        } else {
                            // Pressing control 1 on the PUK alert continues with service
                            // validation (EVENT_START_VALIDATE_SERVICE).
                            alert.setEventForControlWithID(1, new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE));
                        }
                    }
                    newAlert = alert;
                }
                break;
            case GSMSecurity.Status.LOCKED_OUT:
                {
                    AlertWindow alert = ResourceDatabase.getSysAlert(ID_SIM_DISABLED_ALERT, sMe);
                    alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME),
                                               Strings.get(ID_SIM_ERROR_CODE7));
                    // For display outside boot, control 1 loses its event and frame button 2 is
                    // removed, leaving an alert that only informs.
                    if (!inSIMCheckProcess) {
                        // take out buttons needed in boot case
                        alert.setEventForControlWithID(1, null);
                        alert.removeFrameButtonWithID(2);
                    }
                    newAlert = alert;
                }
                break;

            case GSMSecurity.Status.INVALID_SIM:
                {
                    String partnerName = MetaStrings.get(MetaStrings.ID_PARTNER_NAME);
                    AlertWindow alert = ResourceDatabase.getSysAlert(ID_NON_XXX_SIM_ALERT, sMe);
                    alert.setTitleFormatText(partnerName);
                    alert.setMessageFormatText(partnerName,
                                               Strings.get(ID_SIM_ERROR_CODE2));
                    // The button is fetched before frame button 2 is removed and is then retitled
                    // OK, so the remaining control only dismisses the alert.
                    if (!inSIMCheckProcess) {
                        // take out buttons needed in boot case
                        Button btn = (Button)alert.getChildWithID(1);
                        alert.removeFrameButtonWithID(2);
                        alert.setEventForControlWithID(1, null);
                        btn.setTitle(Strings.get(ID_OK));
                    }
                    newAlert = alert;
                }
                break;

            case GSMSecurity.Status.NETWORK_PERSONALIZATION:
                {
                    // The network PIN entry sends EVENT_VALIDATE_NET_PIN (field 1 read). A
                    // successful disable then reboots the device.
                    if (inSIMCheckProcess) {
                        TextInputAlertWindow t = ResourceDatabase.getSysTextInputAlert(ID_ENTER_NET_PIN_ALERT, sMe);
                        t.setGSMPINPUKMode(true);
                        t.show();
                        showSysAlert = false;
                    } else {
                        AlertWindow alert = ResourceDatabase.getSysAlert(ID_NON_XXX_SIM_ALERT, sMe);
                        alert.setTitleFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME));
                        alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME),
                                                   Strings.get(ID_SIM_ERROR_CODE2));
                        Button btn = (Button)alert.getChildWithID(1);
                        alert.removeFrameButtonWithID(2);
                        alert.setEventForControlWithID(1, null);
                        btn.setTitle(Strings.get(ID_OK));
                        newAlert = alert;
                    }
                }
                break;
                
            case GSMSecurity.Status.NONE_GPRSENABLED_SIM: // fall through
            case GSMSecurity.Status.NONEHIPTOP_ENABLED_SIM:
                {
                    AlertWindow alert = ResourceDatabase.getSysAlert(ID_SIM_NOT_ENABLED_ALERT, sMe);
                    // The two statuses share one alert and differ only in the error code shown:
                    // NONE_GPRSENABLED_SIM gets CODE3, and the other gets CODE4.
                    String errorCode = (simStatus == GSMSecurity.Status.NONE_GPRSENABLED_SIM)
                                            ? Strings.get(ID_SIM_ERROR_CODE3)
                                            : Strings.get(ID_SIM_ERROR_CODE4);
                    alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_BRAND_NAME), errorCode);
                    if (!inSIMCheckProcess) {
                        // take out buttons needed in boot case
                        Button btn = (Button)alert.getChildWithID(1);
                        alert.removeFrameButtonWithID(2);
                        alert.setEventForControlWithID(1, null);
                        btn.setTitle(Strings.get(ID_OK));
                    }
                    newAlert = alert;
                }
                break;

            case GSMSecurity.Status.SIM_MISSING:
                {
                    // The first text box's own text is used as a format, with partner name and
                    // error code filled in. The result also becomes the sleep-screen message.
                    newAlert = ResourceDatabase.getSysDialog(ID_MISSING_SIM_DIALOG, sMe);
                    StaticTextBox b = (StaticTextBox)newAlert.getDescendantWithID(1);
                    String format = b.getText();
                    format = StringFormat.withFormat(format, MetaStrings.get(MetaStrings.ID_PARTNER_NAME),
                    								 Strings.get(ID_SIM_ERROR_CODE1));
                    b.setText(format);
                    newAlert.setSleepScreenMessage(format);
                    // Control 2 lets boot continue without a SIM. startValidateService then finds
                    // the SIM not unlocked and sets mNeedIdentityCheck, so serviceIdentityCheck
                    // can retry later.
                    if (inSIMCheckProcess) {
                        newAlert.setEventForControlWithID(2, new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE));
                        if (missingSIMShowTryAgainButton) {
                            // show the try again
                        } else {
                            newAlert.removeFrameButtonWithID(3);
                        }
                    } else {
                        newAlert.removeFrameButtonWithID(3);
                    }
                }
                break;
            // Any status not listed above continues straight to service validation when in the
            // check process, and shows nothing otherwise.
            default:
                // unhandled status, continue with service validation
        		if(inSIMCheckProcess) {
        			sendEvent(ResourceEvents.EVENT_START_VALIDATE_SERVICE);
        		}
                showSysAlert = false;
        }
        
		// Shows only if there is no earlier alert, the status has changed, or the earlier alert is
		// no longer posted. Example: showSIMError twice with LOCKED_OUT while the first alert is
		// still up builds a second alert but never shows it.
		if (showSysAlert && ((sSysAlert == null) || (sSysAlertStatus != simStatus) || (!NotificationManager.isPosted(sSysAlert)))) {
            sSysAlert = newAlert;
            sSysAlertStatus = simStatus;
            if (errTitle != null)
                sSysAlert.setTitle(errTitle);
            sSysAlert.show();
		}
    }
    
    /**
     * The reference is kept after hiding, so the next validateSIM finds it not posted and shows a
     * fresh alert even for the same status.
     */
    public static final void hideAlert() {
		if (sSysAlert != null)
			sSysAlert.hide();    	
    }
    
    /**
     * Only null and length are checked: null or "123" is invalid and "1234" is valid. There is no
     * upper bound and no digit check.
     */
    private static final boolean isValidPINCode(String pinCode) {
    	return pinCode != null && pinCode.length() >= 4;
    }
    
    /**
     * A PIN shorter than 4 re-opens the entry alert with a Sorry title and a message formatted
     * with 4, without contacting the SIM.
     */
    private final void validateSIMPIN(String pinCode, boolean invisibleMode) {
        // ValidateSIM PIN
        if (isValidPINCode(pinCode) == false) {
            String alertMsg = StringFormat.fromRsrc(ID_PIN_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
            TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PIN_CODE_ALERT, sMe);
            alert.setTitle(Strings.get(ID_SORRY));
            alert.setMessage(alertMsg);
            alert.setGSMPINPUKMode(true);
            Button button = (Button)alert.getChildWithID(1);
            button.setTitle(Strings.get(ID_OK));
            alert.show();
        } else {
            if (!invisibleMode) {
                mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
                mSIMUnlockProgressWindow.show();
            }
            // Cached before the result is known. Success keeps it for later silent unlocks, and
            // simUnlockPINDone clears it on failure.
            mCachedPIN = pinCode;
            // The last Event argument records whether the unlock was silent (1) or prompted (0).
            // The result arrives as EVENT_PIN_UNLOCK_DONE wrapping an AsyncResult.
            GSMSecurity.unlock(pinCode, new Event(sMe, EVENT_PIN_UNLOCK_DONE, 0, (invisibleMode ? 1 : 0)));
        }
    }
    
    /**
     * Called after PIN validation
     * @param ex
     */
    private final void simUnlockPINDone(PhoneException ex) {
        // A failure drops the cached PIN, so a silent retry after the next radio reset will prompt
        // instead. The progress window is hidden only if it is still visible.
        if (ex != null) {
            debugInfo("SIM unlock failed!");
            mCachedPIN = null;
        	if ( mSIMUnlockProgressWindow != null &&
        			mSIMUnlockProgressWindow.isVisible()) {
        		mSIMUnlockProgressWindow.hide();
           		mSIMUnlockProgressWindow = null;
           	}
            // PIN_REQUIRED means the SIM still asks for the PIN, so the entry window is shown
            // again. Any other status is re-evaluated through EVENT_VALIDATE_SIM, which runs
            // validateSIM(false).
            if (GSMSecurity.Status.PIN_REQUIRED == GSMSecurity.getSIMStatus()) {
                // still PIN locked: show the PIN entry window again
                TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PIN_CODE_ALERT, sMe);
                alert.setGSMPINPUKMode(true);
                alert.setTitle(Strings.get(ID_INCORRECT_PIN_CODE_LABEL));
                alert.setMessage(Strings.get(ID_INCORRECT_PIN_CODE_MESSAGE));
                Button btn = (Button)alert.getChildWithID(1);
                btn.setTitle(Strings.get(ID_OK));
                alert.show();
            } else {
                sendEvent(ResourceEvents.EVENT_VALIDATE_SIM);
            }
        } else {
            // On success the SIM error marquee is removed. EVENT_VALIDATE_SIM then re-runs the
            // in-process check, and an unlocked status reaches the default case and starts service
            // validation.
            NoServiceErrorHandler.removeSIMErrorMarqueeAlert();
        	if ( mSIMUnlockProgressWindow != null &&
        			mSIMUnlockProgressWindow.isVisible()) {
        		mSIMUnlockProgressWindow.hide();
           		mSIMUnlockProgressWindow = null;
           	}
            new Event(sMe, ResourceEvents.EVENT_VALIDATE_SIM).sendToTarget();
        }
    }

    /**
     * Mismatched new PINs are caught first, then the length rule. Example: "1234" and "1243" give
     * the mismatch alert, "123" twice gives the too-short message, and "5678" twice calls
     * unlockPUK with the stored PUK as the old code.
     */
    private final void simUnlockPUK_Start(String oldPin, String newPin, String newPin2) {
        // Mismatched new PINs are rejected before the length rule. Both fail back to the
        // ID_MISMATCHED_PIN_ALERT input alert.
        if (!newPin.equals(newPin2)) {
            ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe).show();
        } else if (newPin.length() < 4) {
            String alertMsg = StringFormat.fromRsrc(ID_PIN_CODE_TOO_SHORT_MESSAGE, String.valueOf(4));
            TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe);
            alert.setTitle(Strings.get(ID_SORRY));
            alert.setMessage(alertMsg);            
            alert.show();
        } else {
            mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
            mSIMUnlockProgressWindow.show();
            // The result comes back as EVENT_PUK_UNLOCK_DONE wrapping an AsyncResult.
            GSMSecurity.unlockPUK(oldPin, newPin, new Event(sMe, EVENT_PUK_UNLOCK_DONE));
        }
    }
    
    /**
     * Called after PUK validation
     * @param ex
     */
    private final void simUnlockPUKDone(PhoneException ex) {
        // The PUK result path does not use mCachedPIN; neither branch stores the new PIN.
        if (ex != null) {
        	if ( mSIMUnlockProgressWindow != null &&
        			mSIMUnlockProgressWindow.isVisible()) {
        		mSIMUnlockProgressWindow.hide();
           		mSIMUnlockProgressWindow = null;
           	}
            // Only PhoneException code 2 is treated as final. Other codes re-open PUK entry
            // through ID_ENTER_PUK_AGAIN_ALERT.
            debugInfo("SIM UnlockPUK failed!");
            // PhoneException code 2 gets its own alert (ID_SIM_LOCKED_OUT_ALERT); every other failure
            // asks for the code again.
            if (ex.mCode == 2) {
                AlertWindow alert = ResourceDatabase.getSysAlert(ID_SIM_LOCKED_OUT_ALERT, this);
                alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_PARTNER_NAME),Strings.get(ID_SIM_ERROR_CODE7));
                alert.show();
            } else {
                TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_PUK_AGAIN_ALERT, sMe);
                alert.setGSMPINPUKMode(true);
                alert.show();
            }
        } else {
            NoServiceErrorHandler.removeSIMErrorMarqueeAlert();
        	if ( mSIMUnlockProgressWindow != null &&
        			mSIMUnlockProgressWindow.isVisible()) {
        		mSIMUnlockProgressWindow.hide();
           		mSIMUnlockProgressWindow = null;
           	}
            // After a PUK is accepted, NetworkStatus is asked to re-read the SIM status instead of
            // validateSIM being run again here.
            AlertWindow alert = ResourceDatabase.getSysAlert(ID_PUK_ACCEPTED_ALERT, this);
            alert.show();

            NetworkStatus networkStatus = NetworkStatus.instance();
            networkStatus.sendEvent(new Event(networkStatus, NetworkStatus.EVENT_SIMSTATUS));
        }
    }

    /**
     * Unlike the SIM PIN path, no length check is made; the text is passed as entered.
     */
    private final void validateNetPIN(String netPin) {
        mSIMUnlockProgressWindow = ResourceDatabase.getSysAlert(ID_ATTEMPTING_SIM_UNLOCK_ALERT, this);
        mSIMUnlockProgressWindow.show();
        GSMSecurity.disableNetPersonalization(netPin, new Event(sMe, EVENT_NET_PINDONE));
    }
    
    /**
     * The event argument is the PhoneException itself rather than an AsyncResult, which matches
     * the cast in receiveEvent. A failure re-opens the entry alert with an incorrect-PIN title.
     */
    private final void netPINDone(PhoneException ex) {
        if (ex != null) {
        	if ( mSIMUnlockProgressWindow != null &&
        			mSIMUnlockProgressWindow.isVisible()) {
        		mSIMUnlockProgressWindow.hide();
           		mSIMUnlockProgressWindow = null;
           	}
            debugInfo("NetPINDone failed!");
            TextInputAlertWindow alert = ResourceDatabase.getSysTextInputAlert(ID_ENTER_NET_PIN_ALERT, sMe);
            alert.setTitle(Strings.get(ID_NET_PIN_INCORRECT_LABEL));
            alert.setMessage(Strings.get(ID_NET_PIN_INCORRECT));
            alert.setGSMPINPUKMode(true);
            alert.show();
        } else {
            // reboot now!
            Hardware.reboot();
        }
    }

    /**
     * Returns the SIM id, either from the cache or by querying the phone. If a
     * SIM is ready but the IMSI isn't available yet, the method polls for a
     * limited time until it is.
     * @return
     */
    public static final String getIMSI() {
        // Serves the cached value when it is non-empty. Otherwise it queries the phone and, only
        // when the SIM reports UNLOCKED, polls until an IMSI appears. The polling sleeps on the
        // calling thread, so callers such as simChanged and validateServiceFinished block
        // meanwhile.
        if (StringUtils.isEmpty(sIMSI)) {
            int count = 0;
            sIMSI = Hardware.getPhoneInterface().getIMSI();
            boolean invalidSIM = StringUtils.isEmpty(sIMSI);
            
            if (invalidSIM) {
                // bail out unless the SIM is ready
                int status = GSMSecurity.getSIMStatus();
                switch (status) {
                case GSMSecurity.Status.UNLOCKED:
                    break;
                default:
                    debugInfo(" ** getSIMID () : SIM locked, bail!!!");
                    // A locked or absent SIM returns "" at once; the next call queries again
                    // because the cache is still empty.
                    return "";
                }
            }
            
            while (invalidSIM) {
                // 20 polls of 250 ms give about 5 seconds at most. A timeout stores "", which the
                // next call treats as uncached and retries.
                if (count >= 20) {
                    sIMSI = "";
                    break;
                }
                try {
                	// An interrupt is ignored; the loop still counts the attempt and polls again.
                	Thread.sleep(250L);
                } catch (InterruptedException e) {
                	// nothing to do, just poll again
                }
                
                sIMSI = Hardware.getPhoneInterface().getIMSI();
                invalidSIM = StringUtils.isEmpty(sIMSI);
                count++;
            }
        }

        return sIMSI;
    }

    /**
     * Returns the ICCID of the SIM, either from the cache or by polling the
     * phone for a limited time.
     */
    public static final String getICCID() {
        // Same scheme as getIMSI but with 240 polls of 250 ms, so this can block for about 60
        // seconds when the SIM is unlocked and gives no ICCID.
        if (StringUtils.isEmpty(sICCID)) {
            int count = 0;
            sICCID = Hardware.getPhoneInterface().getICCID();
            boolean invalidSIM = StringUtils.isEmpty(sICCID);
            
            if (invalidSIM) {
                // bail out unless the SIM is ready
                int status = GSMSecurity.getSIMStatus();
                switch (status) {
                case GSMSecurity.Status.UNLOCKED:
                    break;
                default:
                    debugInfo(" ** getICCID() : SIM locked, bail!!!");
                    return "";
                }
            }
            
            while (invalidSIM) {
                // The count is tested before each sleep, so at most 240 extra reads follow the
                // first one.
                if (count >= 240) {
                    sICCID = "";
                    break;
                }                
                try {
                	Thread.sleep(250L);
                } catch (InterruptedException e) {
                    // nothing to do, just poll again
                }
                
                sICCID = Hardware.getPhoneInterface().getICCID();
                invalidSIM = StringUtils.isEmpty(sICCID);
                count++;
            }
        }
        return sICCID;
    }

    /**
     * Returns true if the currently inserted SIM card does not match the SIM
     * card last used to login to service.
     * @return
     */
    private final boolean simChanged() {
        // getIMSI returns "" for a locked SIM, which compares unequal to a cached ID. That is why
        // startValidateService tests the SIM lock first.
        String imsi = getIMSI();
        String cachedImsi = Settings.getCachedSIMID();
        
        // A null cached ID compares unequal, so a device that has never logged in counts as a
        // changed SIM. The catch only covers a null current IMSI and then reports no change.
        try {
            // mSIMChanged is recomputed on every call from the current and cached IDs.
            mSIMChanged = !imsi.equals(cachedImsi);
        } catch (Exception e) {
            if (imsi == null) {
                debugInfo(" ** simChanged() : !!! ERROR: GetSIMID() returned NULL !!!");
            }
            mSIMChanged = false;
        }
        return mSIMChanged;
    }
    
    /**
     * Returns true if this is a new device--ie it's just out of the box
     * @return
     */
    private static final boolean isNewDevice() {
       return Settings.isNewDevice();
    }
    
    /**
     * initiate service validation
     * - shows the activation screen on a new device
     * - runs the identity check if the SIM inserted is different from the
     *   SIM used for the previous login, otherwise logs in
     */
    private final void startValidateService() {
        // Clears the per-attempt credentials so that values typed in an earlier attempt cannot be
        // sent by this validation.
        debugInfo(" ** startValidateService() : begin ...");
        mPromptUsername = null;
        mFixedUsername = null;
        mPassword = null;
        // check for SIM independently, because simChanged() == true if
        // there is no SIM because of the way identity check process goes.
        if (! isSIMUnlocked()) {
            debugInfo(" ** startValidateService() : \t SIM is NOT unlocked..  setting mNeedIdentityCheck = true");
            mNeedIdentityCheck = true;
            debugInfo(" ** startValidateService() : ... bailing out!");
            return;
        }
        
        // A new device always gets mMissingPassword set and the activation screen. Validation
        // still continues to the SIM-change test in the same call unless system lock defers it.
        if (isNewDevice()) {
            // show activation screen if needed
            debugInfo(" ** startValidateService() : \t FOUND NEW DEVICE");
            mMissingPassword = true;
            if (mActivationScreen == null) {
                debugInfo(" ** startValidateService() : \t mActivationScreen IS null..  instantiating new ActivationScreen");
                mActivationScreen = new ActivationScreen();
            }
            // In system lock, the whole validation is re-posted for lock exit and this call
            // returns before any identity check or login.
            if (!mActivationScreen.isVisible()) {
                // in system lock, retry once the lock is left
                if (SystemLockManager.inSystemLock()) {
                    Event callback = new Event(sMe, ResourceEvents.EVENT_START_VALIDATE_SERVICE);
                    SystemLockManager.setExitEvent( callback);
                    return;
                }
                debugInfo(" ** startValidateService() : \t mActivationScreen IS NOT visible..  calling mActivationScreen.show()");
                mActivationScreen.show();
            }
        }
        
        // networkEvent hides the activation screen when the identity check result arrives.
        mSIMChanged = simChanged();
        debugInfo(" ** startValidateService() :  \t mSIMChanged = " + mSIMChanged);
        if (mSIMChanged) {
            mMissingPassword = true;
        }
        
        debugInfo(" ** startValidateService() :  \t calling doValidateService(mSIMChanged)");
        doValidateService(mSIMChanged);
        debugInfo(" ** startValidateService() : ... done!");
    }

    /**
     * This form has no error callback, so login failures are reported only through networkEvent.
     */
    private final void doValidateService(boolean checkIdentity) {
        doValidateService(checkIdentity, false);
    }
    
    /**
     * Clears connection error type 14 before anything else, then stops with event 1400 to
     * NetworkStatus while in insufficient funds. Neither the identity check nor the login is sent
     * in that case.
     */
    private final void doValidateService(boolean checkIdentity, boolean showConnectError) {
        debugInfo(" ** doValidateService() : beging ... checkIdentity = " + checkIdentity
                  + " , showConnectError = " + showConnectError + " ...");
        Service.clearConnectionErrorOfType(14);
        if (Service.isInInsufficientFunds()) {
            debugInfo(" ** doValidateService() : \t Service is In Insufficient Funds");
            NetworkStatus ns = NetworkStatus.instance();
            debugInfo(" ** doValidateService() : \t sending event EVENT_INSUFFICIENT_FUNDS to NetworkStatus");
            ns.sendEvent(new Event(ns, 1400));
            debugInfo(" ** doValidateService() : \t ... bailing out!");
            return;
        }
        
        // The result of a forced identity check arrives as an IdentityCheckResult in networkEvent.
        if (checkIdentity) {
            debugInfo(" ** doValidateService() : \t calling Service.checkIdentity(null)");
            Service.checkIdentity(null);
            mIsAuthenticating = true;
            mMissingPassword = false;
        } else {
            debugInfo(" ** doValidateService() : \t using cached password");
            String username;
            // Typed user name wins. The username local is used only for the log line;
            // Service.login receives mPromptUsername.
            if (mPromptUsername != null) {
                username = mPromptUsername;
            } else {
                username = mFixedUsername;
            }
            
            String password;
            // A typed password wins over the stored one, so a retry after a bad password uses what
            // was typed even though the stored value was erased.
            if (mPassword == null) {
                password = Settings.getPassword();
            } else {
                password = mPassword;
            }
            // With no password anywhere, the identity check runs with an event. An error above 0
            // in it comes back as EVENT_IDENTITY_CHECK_ERROR and sets mNeedIdentityCheck.
            if (StringUtils.isEmpty(password)) {
                // if pw empty then we have to kick off id check again
                mMissingPassword = true;
                Event e = new Event(sMe, EVENT_IDENTITY_CHECK_ERROR);
                e.argument = new ServiceCallbackEventArg();
                debugInfo(" ** doValidateService() : \t no Passwowrd in flash, calling Service.checkIdentity(e)");
                Service.checkIdentity(e);
                mIsAuthenticating = true;
            } else {
                // A login made in registration mode records mAuthModeExt 4. On success the alert
                // then uses the same title as an upgrade (ID_UPGRADE_SUCCESS_LABEL).
                if (mAuthMode == 1) {
                    mAuthModeExt = 4;
                }
                short loginType;
                // loginType equals mAuthMode for 1 to 4. Every other value, including -1 and 0,
                // sends 0.
                switch (mAuthMode) {
                    case 1:
                        loginType = 1;
                        break;
                    case 2:
                        loginType = 2;
                        break;
                    case 3:
                        loginType = 3;
                        break;
                    case 4:
                        loginType = 4;
                        break;
                    default:
                        // Default to normal
                        loginType = 0;
                }
                debugInfo(" ** doValidateService() : \t login: type = " + loginType + ", username = " + username);
                Event loginEvent = null;
                // Only the username-and-password entry path sets showConnectError. The resulting
                // EVENT_LOGIN_ERROR acts only in registration mode.
                if (showConnectError) {
                    loginEvent = new Event(sMe, EVENT_LOGIN_ERROR);
                    loginEvent.argument = new ServiceCallbackEventArg();
                }
                debugInfo(" ** doValidateService() : \t calling Service.login() -- loginType = " + loginType
                          + " , mPromptUsername = " + mPromptUsername
                          + " , password = <hidden>"
                          + " , loginEvent = " + loginEvent);
                // mPromptUsername is null on quick logins. The outcome arrives as a
                // ServiceLoginResult in networkEvent.
                Service.login(loginType, mPromptUsername, password, loginEvent);
                debugInfo(" ** doValidateService() : \t setting mIsAuthenticating = true");
                mIsAuthenticating = true;
                debugInfo(" ** doValidateService() : \t setting mMissingPassword = false");
                mMissingPassword = false;
                debugInfo(" ** doValidateService() : ... done!");
            }
        }        
    }
    
    /**
     * Tries up to MAX_RETRY times. Each try launches the bundle, resumes it, waits 300 ms on this
     * thread, and succeeds only if the front-most app owns that bundle.
     */
    private final void launchRegistration() {
        int i;
        boolean launched = false;
        Bundle prefAppBundle = Registrar.getRegistrationBundle();
        final int MAX_RETRY = 3;
        int firstTry = 1;
        // With firstTry set to 4, the loop body never runs in system lock, so launched stays
        // false.
        if (SystemLockManager.inSystemLock()) {
            // don't launch while in system lock
            firstTry = MAX_RETRY + 1;
        }
        for (i = firstTry; i <= MAX_RETRY; ++i) {
            try {
                debugInfo(" ** launchRegistration() : launch Registration App");
                Application.launchApp(prefAppBundle);
                prefAppBundle.resume();
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) { }
                
                if (WindowManager.getActiveScreenWindowApp().getBundle() == prefAppBundle) {
                    launched = true;
                    break;
                }
                debugInfo(" ** launchRegistration() : launching failed, try #" + i);
            } catch (Exception e) {
                // An exception during launch counts as a failed try; the loop continues with the
                // next attempt.
                debugInfo(" ** launchRegistration() : launching failed : caught " + e + ", try #" + i);
            }
        }
        
        // If the app could not be launched inside the system lock, EVENT_LAUNCH_REGISTRATION is
        // queued for lock exit. That sets registration mode and calls this method again.
        if (!launched && SystemLockManager.inSystemLock()) {
            Event callback = new Event(sMe, ResourceEvents.EVENT_LAUNCH_REGISTRATION);
            SystemLockManager.setExitEvent(callback);
        }
        // Reset whether or not the launch worked. Outside system lock a failed launch queues
        // nothing further.
        mPendingCloseRegistrationApp = false;        
    }
    
    /**
     * Typed credentials are written only here, after a login success, so a failed attempt never
     * overwrites the stored ones. Saving the IMSI makes the next simChanged false, and clearing
     * the new-device flag stops the activation screen at the next validation.
     */
    private final void validateServiceFinished() {
        debugInfo(" ** validateSrvcFinished() : begin ...");
        if (mPromptUsername != null) {
            debugInfo(" ** validateSrvcFinished() : \t saving username into flash");
            Settings.setUserName(mPromptUsername);
            mPromptUsername = null;
        }
        
        if (mPassword != null) {
            debugInfo(" ** validateSrvcFinished() : \t saving password into flash");
            Settings.setPassword(mPassword);
            mPassword = null;
        }
        
        debugInfo(" ** validateSrvcFinished() : \t saving SIMID into flash");
        // getIMSI may block for several seconds here if the IMSI is not yet cached.
        Settings.setCachedSIMID(getIMSI());
        
        debugInfo(" ** validateSrvcFinished() : \t clearing New Device flag.. setting new device = false");
        Settings.setNewDevice(false);
        debugInfo(" ** validateSrvcFinished() : ... done!");
    }
    
    /**
     * Shows the optional registration screen
     */
    private final void showOptionalRegistrationScreen(String username) {
        // The password is marked missing while the window is up. EVENT_DEFER_LOGIN in mode 2
        // re-opens this screen.
        mMissingPassword = true;
        OptionalRegistrationWindow.createAndShow(this, username);
    }
    
    /**
     * Shows the login alert
     *
     * @param username null if no username specified, otherwise non-null
     * @param errorRetry 
     */
    private final void showLoginScreen(String username, boolean errorRetry) {
        debugLoginWindow(" ** showLoginScreen() called with username = " + username + " , errorRetry = " + errorRetry);
        String message;
        // null or "" counts as no fixed user. The -4 registration path passes "" on purpose to ask
        // for both fields.
        boolean fixedUser = !StringUtils.isEmpty(username);
        
        // we are already showing a login window; keep the existing one
        if ((mLoginWindow != null) && (mLoginWindow.getShowState() != 0)) {
            // When a window is already showing, the new message and errorRetry are dropped; the
            // user keeps seeing the earlier text.
            debugLoginWindow(" ** showLoginScreen(): \t login screen already visible, bailing out!");
            return;
        }

        // forces user interaction with login screen
        mMissingPassword = true;
        // Example: fixed user "user1" with errorRetry gives the invalid-password message and
        // submits EVENT_LOGIN_GET_PASSWORD. No fixed user without retry gives the plain login
        // message and EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD.
        int eventType;
        if (fixedUser) {
            if (errorRetry) {
                message = Strings.get(ID_INVALID_PASSWORD_MESSAGE);
            } else {
                message = StringFormat.fromRsrc(ID_FIXED_USER_LOGIN_MESSAGE, username);
            }
            eventType = EVENT_LOGIN_GET_PASSWORD;
        } else {
            if (errorRetry) {
                message = Strings.get(ID_INVALID_USERNAME_PASSWORD_MSG);
            } else {
                message = Strings.get(ID_LOGIN_MESSAGE);
            }
            eventType = EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD;
        }
        debugInfo(" ** showLoginScreen(): \t showing Login Screen");
        mLoginWindow = LoginAlert.createAndShow(sMe, message, fixedUser, username,
                eventType);
        debugLoginWindow(" ** showLoginScreen(): ... done!");
    }
    
    /**
     * An existing window is reused, but its cancel event is replaced on every call, so the latest
     * caller decides between a normal and an INSF cancel.
     */
    private final void showLoginProgressWindow(int cancelEvent) {
        if (mLoginProgressWindow == null)
        	mLoginProgressWindow = new ProgressWindow(Strings.get(ID_LOGIN_BUTTON_LABEL), 1);
        mLoginProgressWindow.setProgressText(Strings.get(ID_LOGIN_PROGRESS));
        mLoginProgressWindow.setCancelButtonEvent(new Event(sMe, cancelEvent));
        mLoginProgressWindow.show();
    }
    
    private final void showLoginProgressWindow() {
        showLoginProgressWindow(EVENT_CANCEL_LOGIN);
    }
    
    private final void hideLoginProgressWindow() {
        // A window that exists but is not visible is left in place and reused by the next show.
        if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible()) {
            mLoginProgressWindow.hide();
            mLoginProgressWindow = null;
        }
    }
    
    public static final boolean loginProgressWindowIsVisible() {
        // Dereferences sMe, so it throws before init.
        return (sMe.mLoginProgressWindow != null && sMe.mLoginProgressWindow.isVisible());
    }

    private final void hideLoginErrorAlert() {
        if (mLoginErrorAlert != null) {
            mLoginErrorAlert.hide();
            mLoginErrorAlert = null;
        }
    }
    
    /**
     * Main event-handling method
     *
     * @param e
     */
    public final boolean receiveEvent(Event e) {
        // Returns true for every type handled here. Anything else goes to Listener.receiveEvent.
        IPCMessage ipcMsg;
        String pinCode;

        switch (e.type) {
            case EVENT_START_BOOT_VALIDATION:
                startValidateBoot();
                return true;
                
            case EVENT_CHECK_PRIVACY_LOCK:
                checkPrivacyLock();
                return true;
                
            case EVENT_START_VALIDATE_SIM:
                startValidateSIM(false);
                return true;
                
            case EVENT_VALIDATE_SIMRADIO_RESET:
                startValidateSIM(true);
                return true;
                
            case ResourceEvents.EVENT_VALIDATE_SIM:
                validateSIM(false);
                return true;
                                
            case ResourceEvents.EVENT_UNLOCK_PUK_GET_NEW_PIN:
                {
                    // Text field IDs differ by alert: PUK field 1, new PINs fields 1 and 2, SIM
                    // PIN field 2, network PIN field 1, password field 2 and user name field 3.
                    ipcMsg = (IPCMessage) e.argument;
                    // The PUK from field 1 is kept in mPUKcode until the new-PIN step (EVENT_UNLOCK_PUK_VALIDATE)
                    // passes it to unlockPUK.
                    mPUKcode =
                        TextInputAlertWindow.getTextFieldValue(
                            ipcMsg,
                            1);
                    TextInputAlertWindow alert =
                        ResourceDatabase.getSysTextInputAlert(ID_MISMATCHED_PIN_ALERT, sMe);
                    alert.setMessage(Strings.get(ID_ENTER_NEW_PIN_MESSAGE));
                    // The new-PIN step reuses the mismatched-PIN alert with a different message
                    // and bitmap, so its submit goes to EVENT_UNLOCK_PUK_VALIDATE like a mismatch
                    // retry.
                    alert.setBitmap(Bitmaps.get(-1436));
                    alert.show();
                }
                return true;

            case ResourceEvents.EVENT_VALIDATE_PIN:
                ipcMsg = (IPCMessage) e.argument;
                pinCode = TextInputAlertWindow.getTextFieldValue(ipcMsg, 2);
                validateSIMPIN(pinCode, false);
                return true;

            case ResourceEvents.EVENT_UNLOCK_PUK_VALIDATE:
                {
                    ipcMsg = (IPCMessage) e.argument;
                    String pin1 = TextInputAlertWindow.getTextFieldValue(ipcMsg, 1);
                    String pin2 = TextInputAlertWindow.getTextFieldValue(ipcMsg, 2);
                    simUnlockPUK_Start(mPUKcode, pin1, pin2);
                }
                return true;

            case ResourceEvents.EVENT_DEFER_LOGIN:
                // Deferring stops the attempt and marks the password missing. Only optional
                // registration mode re-opens a screen.
                mIsAuthenticating = false;
                mMissingPassword = true;
                if (mAuthMode == 2) {
                    // cancelled while in optional registration mode, show it again
                    showOptionalRegistrationScreen(mFixedUsername);
                }
                return true;

            case ResourceEvents.EVENT_LAUNCH_REGISTRATION:
                // Mode 1 is set before launching, so credentials typed later use the registration
                // progress screen and loginType 1.
                mAuthMode = 1;
                launchRegistration();
                return true;

            case ResourceEvents.EVENT_START_VALIDATE_SERVICE:
                synchronized (sLock) {
                    debugInfo("BOOT AUTH/SIM CHECK ENDS");
                }
                startValidateService();
                return true;

            case ResourceEvents.EVENT_BOOT_VALIDATION:
                validateBoot();
                return true;

            case ResourceEvents.EVENT_VALIDATE_NET_PIN:
            	ipcMsg = (IPCMessage) e.argument;
            	pinCode =
                          TextInputAlertWindow.getTextFieldValue(
                              ipcMsg,
                              1);
            	validateNetPIN(pinCode);
            	return true;

            case ResourceEvents.EVENT_RESTART:
            	Hardware.reboot();
            	return true;

            case ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA:
                debugInfo(" ** receiveEvent() : got a ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA");
                debugInfo("user chose to clean up old data and reboot.");
                // First, clean the storage:
                debugInfo(" ** receiveEvent() : \t calling StorageManager.setSafeMode(false)");
                // Order: safe mode off, user settings cleared except service settings, device
                // marked new so activation runs after the reboot, then data is cleared and the
                // device rebooted.
                StorageManager.setSafeMode(false);
                debugInfo(" ** receiveEvent() : \t calling Settings.clearAllExceptServiceSettings()");
                Settings.clearAllExceptServiceSettings();
                debugInfo(" ** receiveEvent() : \t calling Settings.setNewDevice(true)");
                Settings.setNewDevice(true);
                debugInfo(" ** receiveEvent() : \t calling SysApp.clearUserDataAndReboot()");
                SysApp.clearUserDataAndReboot();
                debugInfo(" ** receiveEvent() : ... done ResourceEvents.EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA");
                return true;

            case ResourceEvents.EVENT_SHOW_LOGIN:
            	debugLoginWindow("EVENT_SHOW_LOGIN event");
                // The argument is the fixed user name posted by serviceLogin, possibly null.
                // errorRetry is always false here.
                showLoginScreen((String) e.argument, false);
                return true;
                
            case EVENT_IDENTITY_CHECK_ERROR:	// indicates we need to run identity check again
                mIsAuthenticating = false;
                // Only an error above 0 sets mNeedIdentityCheck. Error 0 or any other argument
                // type only ends the authenticating state.
                if (e.argument instanceof ServiceCallbackEventArg) {
                    ServiceCallbackEventArg se = (ServiceCallbackEventArg)e.argument;
                    int error = se.getError();
                    if (error > 0) {
                        synchronized (sIdentityCheckLock) {
                            mNeedIdentityCheck = true;
                        }
                    }
                }
                return true;
                
            case EVENT_QUICK_LOGIN:				// performs service login, no dialog
            case EVENT_LOGIN_TRY_AGAIN:			// retry login
                doValidateService(false);
                return true;

            case EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD:
                ipcMsg = (IPCMessage)e.argument;
                // A null message clears both fields. Example: a typed user name with an empty
                // password clears both and re-opens the plain login screen, because the check
                // below needs both non-empty.
                if (ipcMsg != null) {
                    // using a text alert window
                    mPromptUsername =
                          TextInputAlertWindow.getTextFieldValue(
                              ipcMsg,
                              3);                  
                    mPassword =
                          TextInputAlertWindow.getTextFieldValue(
                              ipcMsg,
                              2);
                    
                } else {
                    mPromptUsername = null;
                    mPassword = null;
                }
                
                if (!StringUtils.isEmpty(mPromptUsername) &&
                    !StringUtils.isEmpty(mPassword)) {
                    // Registration mode uses the full-screen progress and marks the registration
                    // app for closing on success.
                    if (mAuthMode == 1) {
                        if (mLoginProgressScreen == null) {
                            mLoginProgressScreen = new LoginProgressScreen();
                        }
                        mLoginProgressScreen.show();
                        mPendingCloseRegistrationApp = true;
                    } else {
                        showLoginProgressWindow();
                    }
                    
                    // Passing true makes service failures come back as EVENT_LOGIN_ERROR.
                    doValidateService(false, true);
                    return true;
                }
                
                // enter a valid user and password, password can't
                // be empty
                mPromptUsername = null;
                mPassword = null;
                debugLoginWindow("EVENT_LOGIN_GET_USER_NAME_AND_PASSWORD event");
                showLoginScreen(null, false);
                return true;
                
            case EVENT_LOGIN_GET_PASSWORD:
                ipcMsg = (IPCMessage) e.argument;
                if (ipcMsg != null) {
                    // A missing message or field becomes "", so the length test below never sees
                    // null.
                    mPassword =
                        TextInputAlertWindow.getTextFieldValue(
                            ipcMsg,
                            2);
                     if (mPassword == null) {
                        mPassword = "";
                     }
                } else {
                    mPassword = "";
                }
                
                // An empty password re-opens the fixed-user login with its normal message rather
                // than an error.
                if (mPassword.length() == 0) {
                    debugLoginWindow("EVENT_LOGIN_GET_PASSWORD event");
                    showLoginScreen(mFixedUsername, false);
                    return true;
                }

                if (mAuthMode == 1) {
                    if (mLoginProgressScreen == null) {
                        mLoginProgressScreen = new LoginProgressScreen();
                    }
                    mLoginProgressScreen.show();
                    mPendingCloseRegistrationApp = true;
                } else {
                    // This path logs in without an error callback, unlike the
                    // username-and-password path.
                    showLoginProgressWindow();
                }

                // do service validation again.
                doValidateService(false);
                return true;
                
            // Marks the password missing, so getAuthenticationError reports code 14 until a later
            // success.
            case EVENT_CANCEL_LOGIN:			// cancel login from login progress alert
                mIsAuthenticating = false;
                mMissingPassword = true;
                hideLoginProgressWindow();
                Service.cancelLogin();
                return true;
                
            case EVENT_CANCEL_LOGIN_INSF:
            	cancelLoginWhileInInINSF();
                return true;
                
            case EVENT_SHOW_LOGIN_PROGRESS:
                if( mLoginProgressScreen != null
                    && ! mLoginProgressScreen.isVisible()){
                    mLoginProgressScreen.show();
                }
                return true;
                
            case EVENT_LOGIN_ERROR: 
            	// Outside registration mode this event changes nothing. Failures in other modes
            	// are handled by the ServiceLoginResult codes in networkEvent.
            	debugInfo(" ** receiveEvent() : got a EVENT_LOGIN_ERROR");
            	
                // service login error
                if (mAuthMode == 1) {
                    debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t mAuthMode == IdentityCheckResult.STATUS_REGISTRATION");
                    // bail out
                    debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t calling Service.cancelLogin()");
                    Service.cancelLogin();
                    if (mLoginProgressScreen != null
                            && mLoginProgressScreen.isVisible()) {
                        debugInfo(" ** receiveEvent() : EVENT_LOGIN_ERROR \t hiding mLoginProgressScreen");
                        mLoginProgressScreen.hide();
                    }
                    mIsAuthenticating = false;

                    // An alert is created only when none is held, so repeated errors do not stack
                    // alerts.
                    if (e.argument instanceof ServiceCallbackEventArg) {
                        // show error only in registration
                        if( mLoginErrorAlert == null ){
                            ServiceCallbackEventArg se = (ServiceCallbackEventArg)e.argument;
                            int error = se.getError();
                            mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError( error, null, true);
                        }
                   }
                }    
                debugInfo(" ** receiveEvent() : ... done EVENT_LOGIN_ERROR");
                return true;

            case EVENT_PIN_UNLOCK_DONE:
                {
                    // PIN and PUK results arrive as an AsyncResult whose mError is the
                    // PhoneException, or null on success.
                    AsyncResult r = (AsyncResult) e.argument;
                    simUnlockPINDone((PhoneException) r.mError);
                }
                return true;
                
            case EVENT_PUK_UNLOCK_DONE:
                {
                    AsyncResult r = (AsyncResult) e.argument;
                    simUnlockPUKDone((PhoneException) r.mError);
                }
                return true;

            case EVENT_NET_PINDONE:
                netPINDone((PhoneException) e.argument);
                return true;
                
            case EVENT_END_VALIDATE_SERVICE:
                validateServiceFinished();
                return true;
                
            case EVENT_QUICK_LOGIN_WHILE_IN_INSF:
            	doValidateService(false);
            	return true;
                                
            // Network objects registered in the constructor arrive here. Objects of other classes
            // are ignored by networkEvent.
            case EventType.EVENT_APP_NETWORK:
                debugInfo(" ** receiveEvent() : got a Event.EVENT_APP_NETWORK : " + e.argument 
                        + " .. handing off to networkEvent() ");
                networkEvent(e.argument);
                return true;

            case EventType.EVENT_TIMER:
                // Only the timer started after a normal login success is acted on; it hides the
                // progress window.
                if (e.argument instanceof TimerContext) {
                    TimerContext timerType = (TimerContext)e.argument;
                    switch (timerType.mType) {
                        case TimerContext.kHideLoginProgressWindow:
                            hideLoginProgressWindow();
                            break;
                        default:
                            break;
                    }
                }
                return true;
        }

        // Handle all other events
        return super.receiveEvent(e);
    }
    
    /**
     * Handle authentication event from service
     *
     * @param s
     */
    private final void networkEvent(Object s) {
        // Each identity result resets mAuthModeExt. That drops any 4 recorded by an earlier
        // registration login before the next login decides the success title.
        if (s instanceof IdentityCheckResult) {
            // identity check callback
            debugInfo(" ** networkEvent() : recevied a IdentityCheckResult object");
            IdentityCheckResult idCheckResult = (IdentityCheckResult) s;
            mAuthMode = idCheckResult.GetAction();
            mAuthModeExt = -1;
            if (mActivationScreen != null && mActivationScreen.isVisible()) {
                debugInfo(" ** networkEvent() : \t mActivationScreen is Visible ... hiding and setting to null");
                mActivationScreen.hide();
                mActivationScreen = null;
            }
            // The stored user name is replaced with the returned one, and with "" when none is
            // returned.
            mFixedUsername = idCheckResult.GetCurrentUser();
            if (mFixedUsername != null) {
            	Settings.setUserName( mFixedUsername);
            } else {
            	Settings.setUserName( "");
            }
                
            debugInfo(" ** networkEvent() : \t id check result = " + mAuthMode + ", fixed username = " + mFixedUsername);
            if (mLoginWindow != null && mLoginWindow.isVisible()) {
                debugInfo(" ** networkEvent() : \t ALERT! - mLoginWindow.isVisible() !!  hiding loginWindow.");
                mLoginWindow.hide();
            }
            
            // A server error (-1) keeps any current error alert on screen; every other action
            // hides it.
            if (mAuthMode != -1) {
                // cancel an existing error alert unless the server returned an error
                debugInfo(" ** networkEvent() : \t calling hideLoginErrorAlert()");
                hideLoginErrorAlert();
            }
            
            // Action values other than -1 to 4 match no case and take no action here.
            switch (mAuthMode) {
                case -1:                  // Indicates that the server returned an error
                    debugInfo(" ** networkEvent() : IdentityCheckResult SERVER_ERROR ...");
                    debugInfo(" ** networkEvent() : \t setting mIsAuthenticating = false");
                    mIsAuthenticating = false;
                    synchronized (sIdentityCheckLock) {
                    	debugInfo(" ** networkEvent() : \t setting mNeedIdentityCheck = true");
                        mNeedIdentityCheck = true;
                    }
                    debugInfo(" ** networkEvent() : ... done SERVER_ERROR");
                    break;        
                
                case 0:
                    {
                        debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_NORMAL_LOGIN ...");
                        // Action 0: a stored password leads to a quick login. Without one, the
                        // fixed-user login screen is shown.
                        String password = Settings.getPassword();
                        if (StringUtils.isEmpty(password)) {
                            debugInfo(" ** networkEvent() : \t password is empty.");
                            
                            // normal user but password missing
                            debugLoginWindow(" ** networkEvent() : \t authMode=NORMAL_LOGIN");
                            debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                            showLoginScreen(mFixedUsername, false);
                        } else {
                            debugInfo(" ** networkEvent() : \t we have password. sending event EVENT_QUICK_LOGIN");
                            sMe.sendEvent(new Event(sMe, EVENT_QUICK_LOGIN));
                        }
                        debugInfo(" ** networkEvent() : ... done STATUS_NORMAL_LOGIN");
                    }
                    break;

                 // Action 3 erases the stored password first, so the user must always type it,
                 // even if it was saved.
                 case 3:
                     // show login window
                     debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_CREDIT_CARD_LOGIN ...");
                     debugInfo(" ** networkEvent() : \t Settings.setPassword(\"\")");
                     Settings.setPassword("");
                     debugInfo(" ** networkEvent() : \t Why are we erasing the password for CC mode ??????");
                     debugLoginWindow("** networkEvent() : \t authMode=STATUS_CREDIT_CARD_LOGIN");
                     debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                     showLoginScreen(mFixedUsername, false);
                     debugInfo(" ** networkEvent() : ... done STATUS_CREDIT_CARD_LOGIN");
                     break;
     
                // Action 1 launches registration. Any login typed there runs with loginType 1.
                case 1:
                    // Launch registration
                    mMissingPassword = true;
                    launchRegistration();
                    break;

                // Action 2 erases the stored password and opens optional registration. Deferring
                // it re-opens the same screen.
                case 2:
                    Settings.setPassword("");
                    showOptionalRegistrationScreen(mFixedUsername);
                    break;
                    
                case 4:
                    // Action 4 branches on the new-device flag: an existing device gets the
                    // cleanup alert, and a new device gets the login screen.
                    debugInfo(" ** networkEvent() : IdentityCheckResult STATUS_UPGRADE ...");
                    // On an existing device the cleanup alert is shown. Choosing cleanup sends
                    // EVENT_AUTH_UPGRADE_CLEANUP_OLD_DATA, which clears data and reboots.
                    if (!isNewDevice()) {
                        // if it's not a new device, then PIM data upgrade
                        // may be involved
                        debugInfo(" ** networkEvent() : \t is NOT new Device.");
                        debugInfo(" ** networkEvent() : \t setting mMissingPassword=true");
                        mMissingPassword = true;
                        AlertWindow alert = SysApp.sSysApp.getAlert(ID_UPGRADE_CLEANUP_ALERT, this);
                        debugInfo(" ** networkEvent() : \t showing AlertWindow ID_UPGRADE_CLEANUP_ALERT");
                        alert.show();
                    } else {
                        // new device, show login screen
                        debugInfo(" ** networkEvent() : \t IS new Device.");
                        debugLoginWindow("networkEvent, authMode=STATUS_UPGRADE");
                        debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=false");
                        showLoginScreen(mFixedUsername, false);
                    }
                    debugInfo(" ** networkEvent() : ... done STATUS_UPGRADE");
                    break;
            }
            debugInfo(" ** networkEvent() : ... done with IdentityCheckResult object");
            
        } else if (s instanceof ServiceLoginResult) {
            // login callback
            debugInfo(" ** networkEvent() : recevied a ServiceLoginResult object");
            ServiceLoginResult loginResult = (ServiceLoginResult) s;
            short loginResultCode = loginResult.GetResult();
            // The login screens are hidden for every result code before the code is examined.
            debugInfo(" ** networkEvent() : \t loginResultCode = " + loginResultCode);
            
            // Hide login windows and alert controlling authentication
            if (mLoginProgressScreen != null && mLoginProgressScreen.isVisible()) {
                debugInfo(" ** networkEvent() : \t mLoginProgressScreen is Visible ... hiding mLoginProgressScreen");
                mLoginProgressScreen.hide();
            }
            if (mLoginWindow != null && mLoginWindow.isVisible()) {
                debugInfo(" ** networkEvent() : \t mLoginWindow is Visible ... hiding mLoginWindow");
                mLoginWindow.hide();
            }
            // On all but the service server errors, clear the old error alert
            if (loginResultCode != -3) {
                debugInfo(" ** networkEvent() : \t loginResultCode != ServiceLoginResult.SERVER_ERROR ... calling hideLoginErrorAlert()");
                hideLoginErrorAlert();
            }
            // Process
            switch (loginResultCode) {
                case 0:
                    // Result 0: the location key is saved if present, both flags are updated, and
                    // a stored deactivation and its error type 15 are cleared.
                    debugInfo(" ** networkEvent() : ServiceLoginResult LOGIN_SUCCESS ...");
                    
                    // Save the "location check" key if returned.
                    byte[] locKey = loginResult.GetNewLocationKey();
                    if (locKey != null) {
                        Settings.setByteValue("location_key", locKey);
                    }
                    
                    debugInfo(" ** networkEvent() : \t setting mAuthenticated = true");
                    mAuthenticated = true;
                    
                    debugInfo(" ** networkEvent() : \t setting mMissingPassword = false");
                    mMissingPassword = false;

                    // check to see if previous error alert needs to be cancelled
                    if (Settings.getAccountDeactivated()) {
                    	Settings.setAccountDeactivated(false);
                    	Service.clearConnectionErrorOfType(15);
                    }
                    NoServiceErrorHandler.removeLoginErrorMarqueeAlert();
                    
                    // The flag alone is not enough: the registration app is returned to the
                    // launcher only if it is front-most.
                    if (mPendingCloseRegistrationApp) {
                        debugInfo(" ** networkEvent() : \t mPendingCloseRegistrationApp IS true");
                        Application currentApp = WindowManager.getActiveScreenWindowApp();
                        // only close the registration app itself
                        if (currentApp.getBundle() == Registrar.getRegistrationBundle()) {
                            debugInfo(" ** networkEvent() : \t currentApp.getBundle() IS RegistrationBundle");
                            debugInfo(" ** networkEvent() : \t calling currentApp.returnToLauncher()");
                            currentApp.returnToLauncher();
                        } else {
                            debugInfo(" ** networkEvent() : \t currentApp.getBundle() IS NOT RegistrationBundle");
                        }
                    }
                    
                    // A successful login turns the privacy lock setting on if it was off.
                    if (!Settings.getBooleanValue(Settings.ALLOW_PRIVACY_LOCK_KEY, false)) {
                        // password lock is always turned on after login
                        Settings.setBooleanValue(Settings.ALLOW_PRIVACY_LOCK_KEY,true);
                    }
                    
                    // Upgrade and registration logins hide the small progress window and show the
                    // account-update alert instead of success text.
                    if (mAuthMode == 4
                        || mAuthMode == 1) {
                        debugInfo(" ** networkEvent() : \t mAuthMode == IdentityCheckResult.STATUS_UPGRADE ? " + (mAuthMode == 4));
                        debugInfo(" ** networkEvent() : \t mAuthMode == IdentityCheckResult.STATUS_REGISTRATION ? " + (mAuthMode == 1));
                        debugInfo(" ** networkEvent() : \t calling hideLoginProgressWindow()");
                        hideLoginProgressWindow();
                        AlertWindow alert = ResourceDatabase.getSysAlert(ID_ACCOUNT_UPDATE_SUCCESS_ALERT, this);
                        debugInfo(" ** networkEvent() : \t creating AlertWindow ID_ACCOUNT_UPDATE_SUCCESS_ALERT");
                        alert.setMessageFormatText(MetaStrings.get(MetaStrings.ID_DEVICE_MODEL));
                        String title;
                        // Example: mode 1 with mAuthModeExt 4, which doValidateService records for
                        // registration logins, also gets the upgrade title.
                        if (mAuthMode == 4
                            || mAuthModeExt == 4) {
                            title = Strings.get(ID_UPGRADE_SUCCESS_LABEL);
                        } else {
                            title = Strings.get(ID_NEW_USER_LOGGED_IN_SUCCESS_LABEL);
                        }
                        debugInfo(" ** networkEvent() : \t setting AlertWindow title to " + title);
                        alert.setTitle(title);
                        
                        debugInfo(" ** networkEvent() : \t showing AlertWindow");
                        alert.show();
                    } else {
                    	// A normal login shows success text in the progress window. A timer then
                    	// fires EVENT_TIMER with kHideLoginProgressWindow to hide it.
                    	if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible()) {
                    	    debugInfo(" ** networkEvent() : \t mLoginProgressWindow IS Visible");
                    	    debugInfo(" ** networkEvent() : \t calling mLoginProgressWindow.stop()");
                    	    mLoginProgressWindow.stop();
                    	    debugInfo(" ** networkEvent() : \t setting Progess Text to '" + Strings.get(ID_LOGIN_PROGRESS_SUCCESS) + "'");
                    	    mLoginProgressWindow.setProgressText(Strings.get(ID_LOGIN_PROGRESS_SUCCESS));
                    	    Timer timer = new Timer(1000, false, this, new TimerContext(TimerContext.kHideLoginProgressWindow));
                    	    debugInfo(" ** networkEvent() : \t starting timer for TimerContext(TimerContext.kHideLoginProgressWindow)");
                    	    timer.start();
                    	}
                    }
                    
                    // Modes 0 and 3 are kept, so a credit-card mode (3) stays active for later
                    // logins. Every other mode falls back to 0.
                    if (mAuthMode != 0
                        && mAuthMode != 3) {
                        debugInfo(" ** networkEvent() : \t mAuthMode IS NOT STATUS_NORMAL_LOGIN && mAuthMode IS NOT STATUS_CREDIT_CARD_LOGIN)");
                        debugInfo(" ** networkEvent() : \t setting mAuthMode = IdentityCheckResult.STATUS_NORMAL_LOGIN");
                        mAuthMode = 0;
                        debugInfo(" ** networkEvent() : \t setting mAuthModeExt = -1");
                        mAuthModeExt = -1;
                    }
                    debugInfo(" ** networkEvent() : \t sending event EVENT_END_VALIDATE_SERVICE to current App");
                    // The event is sent through the current app with this listener as target.
                    // Handling EVENT_END_VALIDATE_SERVICE then saves credentials and the SIM ID.
                    Application.getCurrentApp().sendEvent(new Event(sMe, EVENT_END_VALIDATE_SERVICE));
                    debugInfo(" ** networkEvent() : ... done LOGIN_SUCCESS");
                    break;
                    
                // Result -2 erases the stored password and re-opens the login screen with the
                // retry message for the same fixed user.
                case -2:
                    debugInfo(" ** networkEvent() : ServiceLoginResult BAD_PASSWORD_ALLOW_RETRY ...");
                    hideLoginProgressWindow();
                    // Remove password
                    Settings.setPassword("");
                    mMissingPassword = true;
                    // bad login
                    debugInfo(" ** networkEvent() : \t LOGIN FAILED !!!");
                    mAuthenticated = false;
                    
                    // show login screen again
                    debugLoginWindow(" ** networkEvent() : \t loginResult=BAD_PASSWORD_ALLOW_RETRY");
                    debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='" + mFixedUsername + "'  errorRetry=true");
                    showLoginScreen(mFixedUsername, true);
                    debugInfo(" ** networkEvent() : ... done BAD_PASSWORD_ALLOW_RETRY");
                    break;
                // Result -1 erases the password and only shows an alert. No login screen is
                // opened, so the user must start a new login.
                case -1: 
                    {
                        // Erase the password and show a problem alert
                        debugInfo(" ** networkEvent() : ServiceLoginResult BAD_PASSWORD ...");
                        Settings.setPassword("");
                        mMissingPassword = true;
                        mAuthenticated = false;
                        AlertWindow alert = ResourceDatabase.getSysAlert(ID_INVALID_PASSWORD_ALERT, this);
                        String errorMsg = loginResult.GetExplanation();
                        // use the server's explanation when provided
                        if (!StringUtils.isEmpty(errorMsg)) {
                            alert.setMessage(errorMsg);
                        }
                        alert.show();
                        debugInfo(" ** networkEvent() : ... done BAD_PASSWORD");
                    }
                    break;
                // Results -5 to -8 persist the deactivation flag, so getAuthenticationError
                // returns 15 until a later success. The mode is reset to normal.
                case -8:
                case -7:
                case -6:
                case -5:
                    {
                        hideLoginProgressWindow();
                        debugInfo(" ** networkEvent() : ServiceLoginResult.CCC_CLOSED_ACCOUNT -- show deactivation alert !!!");
                        mAuthenticated = false;
                        mAuthMode = 0;
                        mAuthModeExt = -1;
                        Settings.setAccountDeactivated(true);
                        String errorMsg = loginResult.GetExplanation();
                        AlertWindow tempAlert = ResourceDatabase.getSysAlert(ID_DEACTIVATION_ALERT);
                        tempAlert.setMessage(errorMsg);
                        tempAlert.show();
                    }
                    break;
                // insufficient funds
                case -11:
                    // Result -11 leaves mMissingPassword unchanged and delegates the alert to
                    // SysApp.
                    hideLoginProgressWindow();
                    mAuthenticated = false;
                    SysApp.showInsufficientFundsLoginFailedAlert();
                    break;
                case -4:
                    debugInfo(" ** networkEvent() : ServiceLoginResult IDENTITY_CHECK_REQUIRED ...");
                    // In registration mode, result -4 erases the password and asks for both user
                    // name and password. In other modes it runs an identity check instead.
                    if (mAuthMode == 1) {
                        Settings.setPassword("");
                        mMissingPassword = true;
                        mAuthenticated = false;
                        debugLoginWindow(" ** networkEvent() : \t loginResult=IDENTITY_CHECK_REQUIRED, mode=STATUS_REGISTRATION");
                        debugInfo(" ** networkEvent() : \t showing login screen -- fixedUsername='\"\"'  errorRetry=true");
                        showLoginScreen("", true);
                    } else {
                        debugInfo(" ** networkEvent() : \t calling doValidateService(true); // run identity check");
                        doValidateService(true);
                    }
                    debugInfo(" ** networkEvent() : ... done IDENTITY_CHECK_REQUIRED");
                    break;
                // Result -3 raises error 12 only when the progress window was visible and no error
                // alert is held. A quick login without a progress window fails silently here.
                case -3:
                    debugInfo(" ** networkEvent() : ServiceLoginResult SERVER_ERROR ...");
                    if (mLoginProgressWindow != null && mLoginProgressWindow.isVisible()) {
                	 	debugInfo(" ** networkEvent() : \t hiding Login Progress Window");
                	 hideLoginProgressWindow();
                	 	if( mLoginErrorAlert == null ){       
                	 		debugInfo(" ** networkEvent() : \t LoginErrorAlert - NoServiceErrorTypes.SERVICE_NOT_AVAILABLE");                 
                	 		mLoginErrorAlert = NoServiceErrorHandler.AlertHandleError( 12, null, true);
                	 	}
                    }
                    debugInfo(" ** networkEvent() : ... done SERVER_ERROR");
                    break;
                default: 
                    debugInfo(" ** networkEvent() : unknown login result code " + loginResultCode);
                    break;
            }
            
            // Every login result ends the attempt and clears the INSF marker, so
            // cancelServiceLoginIfInINSF does nothing afterwards.
            sWasInINSFBeforeLoginAttempt = false;
            mIsAuthenticating = false;
            debugInfo(" ** networkEvent() : ... done with ServiceLoginResult object");
        }
    }
    
    /**
     * Compiled-in switch: nothing is printed while DEBUG_AUTH is false.
     */
    private static final void debugInfo(String out) {
        if (DEBUG_AUTH) {
            DEBUG.p(out);
        }
    }
    
    /**
     * Updates the shared sNow on every call, so concurrent callers share that single Date.
     */
    private static final void debugLoginWindow(String out) {
        if (DEBUG_LOGIN_WINDOW) {
            sNow.setDangerTimeGMT(Hardware.getDate());
            DEBUG.p(DateFormat.withFormat(
                LocaleUtils.getMediumTimeFormat(), sNow)
                + " -- Auth <loginScreen>: " + out);
        }
    }   
    
    /**
     * Constructor
     */
    private Authentication() {
        // Network handlers are registered against the current app at construction, so init must
        // run while the intended app is current.
        Application app = Application.getCurrentApp();
    	mCachedPIN = null;
    	// An unset allow-cache key (-1) is initialised to 1; a value already stored, including 0,
    	// is left alone.
    	int allowCachePIN = Settings.getIntValue(ALLOW_CACHE_PIN_KEY, -1);
    	if (allowCachePIN == -1) {
    		setAllowCachePIN(1);
    	}
        // Type 46 carries IdentityCheckResult and type 44 carries ServiceLoginResult. receiveEvent
        // passes both to networkEvent on EVENT_APP_NETWORK.
        NetworkObject.registerHandler(46,
            app, this, IdentityCheckResult.class);
        NetworkObject.registerHandler(44,
            app, this, ServiceLoginResult.class);
    }
}
