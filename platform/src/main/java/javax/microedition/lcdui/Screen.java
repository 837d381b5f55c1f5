package javax.microedition.lcdui;

/**
 * Base of the high-level screens (Form, List, TextBox, Alert), whose views are built from
 * danger.ui widgets rather than drawn by the MIDlet.
 */
public abstract class Screen extends Displayable
{
    Screen()
    {
    }
}
