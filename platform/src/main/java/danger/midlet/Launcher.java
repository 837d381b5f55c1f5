/*
 * Runs as the platform's MIDlet and hosts the suite's MIDlets as children, choosing once, at
 * construction, between two strategies. With exactly one MIDlet in the manifest it creates that
 * MIDlet at once and never shows a menu. Otherwise it shows a list that starts the chosen MIDlet
 * and keeps each started instance for reuse. The platform's start, pause and destroy calls go to
 * the MIDletApplication only while a child is current. setCurrentChild keeps mCurrentChild and the
 * application's current MIDlet in step.
 */
package danger.midlet;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Launcher extends javax.microedition.midlet.MIDlet {
	private Manifest	mManifest;
	/**
	 * Set from Application.getCurrentApp in initManifestAndApp; the cast assumes the running
	 * application is a MIDletApplication.
	 */
	MIDletApplication	mApp;
	/**
	 * Picked in the constructor and never replaced; null only while the constructor is still
	 * running.
	 */
	private final LauncherImpl mImpl;
	/**
	 * Null while the menu is showing or before any MIDlet has been started.
	 */
	private MIDlet mCurrentChild;
	
	private interface LauncherImpl {
		/** returns true if a screen went away
		    if destroyCurrentChild is false, then just transition displays
		    otherwise, unhook mCurrentChild and go to the menu
		    if no MIDlet is running, return false
		**/
		public boolean returnToMenu(boolean destroyCurrentChild);
		/**
		 * Takes a 1-based manifest index.
		 */
		public void setCurrentChildNum(int theNum);
	}
	
	public boolean returnToMenu(boolean destroyCurrentChild) {
		boolean result=false;
		// mImpl is assigned last in the constructor, so a call made before then reports that
		// nothing went away.
		if (mImpl != null)
		  result= mImpl.returnToMenu(destroyCurrentChild);
		return result;
	}
	
	protected void startApp(){
		// With no child, the Launcher has nothing to forward to.
		if (mCurrentChild!=null) {
			try {
				mApp.startCurrent();
			} catch ( javax.microedition.midlet.MIDletStateChangeException sce ) {
				// A child that refuses to start is dropped. In menu mode the list comes back; in
				// pass-through mode only its push registration is restored.
				returnToMenu(true);
			}
		}
	}
	
	protected void pauseApp(){
		if (mCurrentChild!=null) {
			mApp.pauseCurrent();
		}
	}
	
	protected void destroyApp(boolean unconditional)
					throws javax.microedition.midlet.MIDletStateChangeException {
		if (mCurrentChild!=null) {
			mApp.destroyCurrent( unconditional );
		}
	}
		
	/**
	 * No bounds or null check here; the pass-through strategy ignores the call.
	 */
	public void setCurrentChildNum(int theIndex) { mImpl.setCurrentChildNum(theIndex); }

	private final void setCurrentChild(MIDlet theChild) {
		mCurrentChild=theChild;
		// With no child, the Launcher itself becomes the application's current MIDlet, so the
		// application never holds null from this path.
		mApp.setCurrentMIDlet(theChild!=null?theChild:this);
	}
	
	private final void initManifestAndApp() {
		mManifest = Manifest.getCurrentManifest();
		mApp = (MIDletApplication) Application.getCurrentApp();
	}
		
	public Launcher() {
		// Must come before mImpl is built, because both strategy constructors read mManifest and
		// mApp.
		initManifestAndApp();
		// For example, a manifest with 1 MIDlet gets the pass-through strategy; with 3 it gets the
		// menu; with 0 it also gets the menu, which then has an empty list.
		mImpl = (mManifest.getNumMIDlets()==1) ? (LauncherImpl) new PassThroughLauncherImpl() : (LauncherImpl) new MenuLauncherImpl();
	}

	private final class PassThroughLauncherImpl implements LauncherImpl {
		public final boolean returnToMenu(boolean destroyCurrentChild)
		{ 
			if (destroyCurrentChild)
				mManifest.registerPushForMIDlet(mManifest.getMIDlet(1).midletClassName);
			// There is no menu to return to, so no screen ever goes away.
			return false;
		}
		public final void setCurrentChildNum(int theNum) {}
		
		PassThroughLauncherImpl() {
			Manifest.MIDletInfo	aMIDlet = mManifest.getMIDlet(1);
			// The push registration is removed while the instance exists and is put back in
			// returnToMenu when the child is destroyed.
			mManifest.unregisterPushForMIDlet(aMIDlet.midletClassName);
			setCurrentChild( aMIDlet.newInstance() );
		}
		
	}
	
	final class MenuLauncherImpl implements LauncherImpl {
		private Display		mDisplay;
		final List			mMIDletList;
		private final Canvas mCanvasHack;
		/**
		 * Slots 1..N match the manifest numbering and slot 0 stays unused. A paused child keeps
		 * its slot, so choosing it again resumes the same instance.
		 */
		private final MIDlet[]	mActiveChildren;
		/**
		 * 0 means no child has been chosen.
		 */
		private int	mCurrentChildIndex;
		
		public final boolean returnToMenu(boolean destroyCurrentChild)
		{ 
			if (mCurrentChild==null && mCurrentChildIndex==0) {
				return false;
			}
			
			
			// Destroying restores push for the child and clears its slot, so the next selection
			// builds a new instance. Without destroy, the slot and index stay as they are.
			if (destroyCurrentChild) {
				mManifest.registerPushForMIDlet(mManifest.getMIDlet(mCurrentChildIndex).midletClassName);
				mActiveChildren[mCurrentChildIndex] = null;
				mCurrentChildIndex=0;
			}
			
			/** SPEC:
				 The appManager parameter is used to set a ticker on the MIDlet Manager's
				 display where this MIDlet can post notifications to the user and receive
				 input from the user through softkeys.
				 
				 Q: should we allow the MIDlet to set a ticker?
					If so, tear it down here.
			**/
			TickerManager.setMarquee(mApp,null);
			
			setCurrentChild(null);
			
			// The canvas is made current first and the list second; the list is what ends up
			// current.
			mDisplay.setCurrent(mCanvasHack); mDisplay.setCurrent(mMIDletList);
			return true;
		}
		
		/**
		 * theNum must lie in 1..N. Example: picking list row 0 gives theNum 1; if slot 1 is empty,
		 * MIDlet 1 is created with push removed, then made current and started.
		 */
		public final void setCurrentChildNum(int theNum) {
			mCurrentChildIndex = theNum;
			if (mActiveChildren[mCurrentChildIndex]==null) {
				Manifest.MIDletInfo aMIDlet = mManifest.getMIDlet(mCurrentChildIndex);
				mManifest.unregisterPushForMIDlet(aMIDlet.midletClassName);
				mActiveChildren[mCurrentChildIndex] = aMIDlet.newInstance();
			}
				
			setCurrentChild(mActiveChildren[mCurrentChildIndex]);
			// The child is already current here, so startApp forwards to mApp.startCurrent.
			startApp();
		}
		
		private final void initDisplay() {
			mDisplay = Display.getDisplay(Launcher.this);
		}
		
		MenuLauncherImpl() {
			initDisplay();
			final String aPreferencesCommandTitle, aSecurityCommandTitle;
			
			ResourceDatabase aResources = Bundle.findByName("midp").getResources();
			aPreferencesCommandTitle = aResources.getString(MIDPResources.ID_PREFERENCES);
			aSecurityCommandTitle = aResources.getString(MIDPResources.ID_SECURITY);
			
			final int aMIDletCount=mManifest.getNumMIDlets();
			// One extra slot so manifest numbers 1..N can index the array directly.
			mActiveChildren = new MIDlet[aMIDletCount + 1];
			
			// List rows are 0-based: row i shows MIDlet i+1.
			String[]	aMIDletNames = new String[aMIDletCount];
			Image[]		aMIDletIcons = new Image[aMIDletCount];
			for (int aThisMIDlet=0; aThisMIDlet<aMIDletCount; aThisMIDlet++) {
				// MIDlet 0 is the menuholder; begin all numbering with 1
				Manifest.MIDletInfo theMIDletInfo=mManifest.getMIDlet(aThisMIDlet+1);
				aMIDletNames[aThisMIDlet]=theMIDletInfo.name;
				aMIDletIcons[aThisMIDlet]=theMIDletInfo.icon;
			}
	
			// The menu title is the suite's MIDlet-Name attribute.
			mMIDletList=new List(mManifest.getStringAttribute("MIDlet-Name"),
								 List.IMPLICIT, aMIDletNames, aMIDletIcons);
	
			// blank screen shown briefly before the list when returning to the menu
			mCanvasHack = new Canvas() { public void paint(Graphics theGraphics) {} };
			
			final Command aPreferencesCommand,
						  aSecurityCommand,
						  aDoneCommand;
			
			aPreferencesCommand = new Command(aPreferencesCommandTitle,aPreferencesCommandTitle, Command.SCREEN, 0);
			aSecurityCommand    = new Command(aSecurityCommandTitle,   aSecurityCommandTitle, Command.SCREEN, 1);
			// The BACK command has an empty label; priorities 0, 1 and 2 order the three commands.
			aDoneCommand = new Command("", "", Command.BACK, 2);
			mMIDletList.addCommand(aPreferencesCommand);
			mMIDletList.addCommand(aSecurityCommand);
			mMIDletList.addCommand(aDoneCommand);
			
			class MIDletListCommandListener implements CommandListener {
				public final void commandAction(Command c, Displayable theList) {
					// Only events from the menu list are handled.
					if (theList != mMIDletList) return;
 					if (c == List.SELECT_COMMAND) {
						int aMIDletNumToStart = mMIDletList.getSelectedIndex();
						// SPEC: MIDs indexed 1..N
						setCurrentChildNum(aMIDletNumToStart+1);
					}
					else
					if (c == aPreferencesCommand || c == aSecurityCommand) {
						// Asks the preferences or security application to launch, passing this
						// application's bundle ID.
						IPCMessage			aMsg = new IPCMessage();
										
						aMsg.addItem("action","launch"); // message type
						aMsg.addItem("bundle_id", mApp.getBundle().getID());      // launch self as client
						
						String					aAppToLaunch = c==aPreferencesCommand ? "midlet_preferences" : "midlet_security";
						Registrar.sendMessage(aAppToLaunch, aMsg, null);
					}
					else
					if (c == aDoneCommand) {
						// request to terminate-fast
						notifyPaused();
					}
				}
			}
			mMIDletList.setCommandListener(new MIDletListCommandListener());
			
			mDisplay.setCurrent(mMIDletList);
		}
	}
}
