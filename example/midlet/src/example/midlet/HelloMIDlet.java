package example.midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * An example MIDlet, written as a MIDlet author writes one: a Form, a List and a Canvas, with a
 * "Next" command that steps Form, List, Canvas and back to the Form, and an "Exit" command. The
 * shape picked in the List is what the Canvas draws; the arrow keys move it and every key press
 * is named on the Canvas.
 */
public class HelloMIDlet extends MIDlet implements CommandListener
{
	private final Command mNext = new Command("Next", Command.SCREEN, 1);
	private final Command mExit = new Command("Exit", Command.EXIT, 2);
	private Form mForm;
	private List mList;
	private ShapeCanvas mCanvas;

	protected void startApp()
	{
		if (mForm == null) {
			mForm = new Form("Hello MIDlet");
			mForm.append(new StringItem("Greeting", "Hello from a MIDlet"));
			mForm.append(new TextField("Name", "", 20, TextField.ANY));
			mList = new List("Pick a shape", List.IMPLICIT, new String[] { "Square", "Circle" }, null);
			mCanvas = new ShapeCanvas();
			Displayable[] screens = { mForm, mList, mCanvas };
			for (int i = 0; i < screens.length; i++) {
				screens[i].addCommand(mNext);
				screens[i].addCommand(mExit);
				screens[i].setCommandListener(this);
			}
			Display.getDisplay(this).setCurrent(mForm);
		}
	}

	protected void pauseApp() {}

	protected void destroyApp(boolean unconditional) {}

	public void commandAction(Command c, Displayable d)
	{
		Display display = Display.getDisplay(this);
		if (c == mExit) {
			destroyApp(true);
			notifyDestroyed();
		} else if (d == mForm) {
			display.setCurrent(mList);
		} else if (d == mList) {
			// Next, or a pick in the list (List.SELECT_COMMAND): draw the chosen shape.
			mCanvas.mCircle = mList.getSelectedIndex() == 1;
			display.setCurrent(mCanvas);
		} else {
			display.setCurrent(mForm);
		}
	}

	/** Draws the chosen shape where the arrow keys have moved it, and names the last key. */
	static class ShapeCanvas extends Canvas
	{
		boolean mCircle;
		private int mX = 40, mY = 40;
		private String mLastKey = "none";

		protected void paint(Graphics g)
		{
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x0000C0);
			if (mCircle)
				g.fillArc(mX, mY, 30, 30, 0, 360);
			else
				g.fillRect(mX, mY, 30, 30);
			g.setColor(0x000000);
			g.drawString("Key: " + mLastKey, 2, 2, Graphics.TOP | Graphics.LEFT);
			g.drawString("at " + mX + "," + mY, 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
		}

		protected void keyPressed(int keyCode)
		{
			int action = getGameAction(keyCode);
			if (action == LEFT) mX -= 10;
			else if (action == RIGHT) mX += 10;
			else if (action == UP) mY -= 10;
			else if (action == DOWN) mY += 10;
			mLastKey = getKeyName(keyCode);
			repaint();
		}
	}
}
