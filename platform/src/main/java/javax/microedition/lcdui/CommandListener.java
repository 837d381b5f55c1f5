package javax.microedition.lcdui;

/**
 * Receives the commands of a Displayable.
 */
public interface CommandListener
{
    public void commandAction(Command c, Displayable d);
}
