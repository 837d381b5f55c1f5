package javax.microedition.lcdui;

/**
 * Told by a Form when the user changes the state of one of its interactive items.
 */
public interface ItemStateListener
{
    public void itemStateChanged(Item item);
}
