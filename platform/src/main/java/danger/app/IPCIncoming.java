package danger.app;

/** Class to deliver information from a sendIPCMessage call.  This structure not allocatable
by user code.
*/
public class IPCIncoming {
    IPCMessage mMessage;
    int mToken;
    Bundle mSender;
    
    /** @hide */
    public Bundle getSender(){ return mSender; }

    
    public IPCMessage getMessage(){
        return mMessage;
    }
    
    /** by default, auto complete is set to true.  see complete() below.  */
    public final void setAutoComplete( boolean inAutoComplete ){
        mAutoComplete = inAutoComplete;
    }
    
    /** returns the flag set by setAutoComplete()  */
    public final boolean autoComplete(){
        return mAutoComplete;
    }
    
    /** Tells the Registrar that this message has been handled.
    
    If the autoComplete() flag is set, the system will try to call complete() for you.  
    
    */
    
    public void complete(){
        // Completion is keyed by the token from the constructor, not by the message.
        Registrar.completeMessage( mToken );
    }
    
    /** Completes this message and passes it back to the sender Bundle.
    */
    
    public void completeReturnToSender(){
        // Completes first, then returns to the sender bundle.
        Registrar.completeMessage( mToken );
        Registrar.returnToSenderFromIPCIncoming( mSender );
    }
    
    /** as you do work during handleMessage, you can call this to indicate the progress you're
        making on the current message.
    
        @param progress_value the progress made so far
    */
    public void reportProgress(int progress_value){
        Registrar.reportMessageProgress( mToken, progress_value );
    }
    
    /** Returns whether this message was cancelled.
    */
    public boolean wasCancelled(){
        return mCancelled;
    }
    
    boolean mAutoComplete;
    boolean mCancelled;
    
    /**
     * Defaults: auto-complete on and not cancelled.
     */
    private final void initFields(){
        mAutoComplete = true;
        mCancelled = false;
    }

    /** @hide */
    IPCIncoming( IPCMessage message, Bundle sender, int token ) {
        // Runs before the fields are assigned, so the defaults never overwrite constructor values.
        initFields();
        mMessage=message;
        mSender=sender;
        mToken = token;
    }
        
}
