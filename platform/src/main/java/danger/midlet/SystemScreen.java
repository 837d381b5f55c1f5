package danger.midlet;

/**
 * Marks a Displayable that the system shows on a MIDlet's Display (a permission prompt, for
 * example). Display never hands such a screen back from getCurrent.
 */
public interface SystemScreen
{
}
