/*
 * An abstract application base that holds the Launcher and the currently active MIDlet. The
 * Launcher calls startCurrent, pauseCurrent and destroyCurrent only while it has a child, and
 * updates the current MIDlet through setCurrentMIDlet.
 */
package danger.midlet;

import danger.app.Application;

import javax.microedition.midlet.MIDlet;

public abstract class MIDletApplication extends Application
{
	private final Launcher mMIDletLauncher;
	private MIDlet mCurrentMIDlet;
	
	public Launcher getLauncher() { return mMIDletLauncher; }
	
	public MIDlet getCurrentMIDlet() { return mCurrentMIDlet; }
	/**
	 * The Launcher passes itself when it has no child, so through that path the value is not null.
	 */
	public void setCurrentMIDlet(MIDlet theCurrentMIDlet) { mCurrentMIDlet = theCurrentMIDlet; }
	
    public abstract void startCurrent() throws javax.microedition.midlet.MIDletStateChangeException;
    public abstract void pauseCurrent();
    public abstract void destroyCurrent(boolean unconditional) throws javax.microedition.midlet.MIDletStateChangeException;
	
	public MIDletApplication(Launcher theMIDletLauncher) { mMIDletLauncher = theMIDletLauncher; }
}
