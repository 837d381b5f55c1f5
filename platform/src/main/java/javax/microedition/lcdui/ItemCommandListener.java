package javax.microedition.lcdui;

/**
 * Receives the commands that were added to an Item.
 */
public interface ItemCommandListener
{
    public void commandAction(Command c, Item item);
}
