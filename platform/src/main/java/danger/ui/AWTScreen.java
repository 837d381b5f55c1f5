package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.system.Hardware;
import danger.system.HardwarePuppet;
import danger.util.Pasteboard;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;

import javax.imageio.ImageIO;

/**
 * Simulator only: the host window that stands for the device. It holds the device screen's back
 * buffer (every SimPen draws into it) and shows it scaled by SimScreen.sZoomFactor, owns the
 * hardware puppet, captures the screen, and turns host key presses into the device's raw key
 * events (the key codes that the simulator keymap, SimKeymap, translates). Its menus hold the
 * simulator preferences of SimPrefs, the screen capture and the power-off.
 */
public class AWTScreen extends Frame
{
	public AWTScreen(int width, int height, int x, int y)
	{
		super("Simulator");
		sMe = this;
		mWidth = width;
		mHeight = height;
		mBackBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		mPuppet = new HardwarePuppet();

		int zoom = SimPrefs.getInt(SimPrefs.PREF_ZOOM_FACTOR, SimScreen.sZoomFactor);
		// A zoom given on the command line (other than the default) wins over the stored one.
		if (SimScreen.sZoomFactor != SimScreen.kDefaultZoomFactor)
			zoom = SimScreen.sZoomFactor;
		SimScreen.sZoomFactor = clampZoom(zoom);

		mScreenPanel = new Panel() {
			public void paint(Graphics g) { drawScreen(g); }
			public void update(Graphics g) { drawScreen(g); }
			public Dimension getPreferredSize() {
				return new Dimension(mWidth * SimScreen.sZoomFactor, mHeight * SimScreen.sZoomFactor);
			}
		};
		setLayout(new BorderLayout());
		add(mScreenPanel, BorderLayout.CENTER);
		add(mPuppet, BorderLayout.EAST);
		mPuppet.setVisible(SimPrefs.getBoolean(SimPrefs.PREF_SHOW_HARDWARE_PUPPET, false));

		buildMenus();
		updateMenus();
		setResizable(false);

		KeyAdapter keys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) { hostKey(e, true); }
			public void keyReleased(KeyEvent e) { hostKey(e, false); }
		};
		addKeyListener(keys);
		mScreenPanel.addKeyListener(keys);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window is the power button held down: the hardware saves what it
				// must and ends the process.
				Hardware.powerOff();
			}
			public void windowActivated(WindowEvent e) { transferClip(true); }
			public void windowDeactivated(WindowEvent e) { transferClip(false); }
		});

		Thread sender = new Thread("AWTScreen events") {
			public void run() { sendEvents(); }
		};
		sender.setDaemon(true);
		sender.start();

		setLocation(x, y);
		pack();
		setVisible(true);
		mScreenPanel.requestFocus();
	}

	public BufferedImage getBackBuffer()
	{
		return mBackBuffer;
	}

	public HardwarePuppet getHardwarePuppet()
	{
		return mPuppet;
	}

	/**
	 * Copies the back buffer to the window (SimScreen.off2On calls this with the frame's graphics;
	 * the screen panel is painted whatever graphics are given).
	 */
	public void paint(Graphics g)
	{
		Graphics sg = mScreenPanel.getGraphics();
		if (sg != null) {
			drawScreen(sg);
			sg.dispose();
		}
	}

	private void drawScreen(Graphics g)
	{
		int zoom = SimScreen.sZoomFactor;
		g.drawImage(mBackBuffer, 0, 0, mWidth * zoom, mHeight * zoom, null);
	}

	/**
	 * Returns a copy of the device screen, with the hardware puppet beside it when asked and
	 * shown.
	 */
	public BufferedImage screenCapture(boolean includePuppet)
	{
		boolean withPuppet = includePuppet && mPuppet.isVisible();
		int pw = withPuppet ? mPuppet.getWidth() : 0;
		int h = withPuppet ? Math.max(mHeight, mPuppet.getHeight()) : mHeight;
		BufferedImage image = new BufferedImage(mWidth + pw, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.drawImage(mBackBuffer, 0, 0, null);
		if (withPuppet) {
			Graphics pg = g.create(mWidth, 0, pw, h);
			mPuppet.paint(pg);
			pg.dispose();
		}
		g.dispose();
		return image;
	}

	/**
	 * Writes the device screen to outputFile as a PNG.
	 */
	public static void screenCapture(String outputFile)
	{
		try {
			ImageIO.write(sMe.screenCapture(false), "png", new File(outputFile));
			System.err.println("screen captured to " + outputFile);
		} catch (Exception e) {
			System.err.println("screen capture to " + outputFile + " failed: " + e);
		}
	}

	/**
	 * The simulator's hinge: the window shows the device opened, so the hinge is always open.
	 */
	public static boolean getHingeState()
	{
		return true;
	}

	/**
	 * Sets every check mark of the menus from the stored preferences.
	 */
	public static void updateMenus()
	{
		AWTScreen me = sMe;
		if (me == null)
			return;
		int type = SimPrefs.getDeviceType();
		for (int i = 0; i < me.mDeviceItems.length; i++) {
			if (me.mDeviceItems[i] != null)
				me.mDeviceItems[i].setState(i == type);
		}
		for (int i = 0; i < me.mZoomItems.length; i++)
			me.mZoomItems[i].setState(i + SimScreen.kMinZoomFactor == SimScreen.sZoomFactor);
		me.mPuppetItem.setState(me.mPuppet.isVisible());
		me.mSaveItem.setState(SimPrefs.getBoolean(SimPrefs.PREF_SAVE_DATASTORES, SimPrefs.PREF_DEFAULT_SAVE_DATASTORES));
		me.mMetaItem.setState(SimPrefs.getBoolean(SimPrefs.PREF_META_IS_MENU, SimPrefs.PREF_DEFAULT_META_IS_MENU));
		me.mClipItem.setState(SimPrefs.getBoolean(SimPrefs.PREF_TRANSFER_CLIP, SimPrefs.PREF_DEFAULT_TRANSFER_CLIP));
	}

	private void buildMenus()
	{
		MenuBar bar = new MenuBar();

		Menu file = new Menu("File");
		MenuItem capture = new MenuItem("Capture Screen");
		capture.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				screenCapture("screen-" + System.currentTimeMillis() + ".png");
			}
		});
		file.add(capture);
		MenuItem quit = new MenuItem("Power Off");
		quit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { Hardware.powerOff(); }
		});
		file.add(quit);
		bar.add(file);

		// A device type change takes effect at the next start: Boot reads it before the screen
		// exists.
		Menu device = new Menu("Device");
		for (int i = 0; i < kDeviceNames.length; i++) {
			if (kDeviceNames[i] == null)
				continue;
			final int type = i;
			mDeviceItems[i] = new CheckboxMenuItem(kDeviceNames[i]);
			mDeviceItems[i].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					SimPrefs.setInt(SimPrefs.PREF_DEVICE_TYPE, type);
					updateMenus();
				}
			});
			device.add(mDeviceItems[i]);
		}
		bar.add(device);

		Menu view = new Menu("View");
		for (int i = 0; i < mZoomItems.length; i++) {
			final int zoom = i + SimScreen.kMinZoomFactor;
			mZoomItems[i] = new CheckboxMenuItem("Zoom " + zoom + "x");
			mZoomItems[i].addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) { setZoom(zoom); }
			});
			view.add(mZoomItems[i]);
		}
		mPuppetItem = new CheckboxMenuItem("Show Hardware Puppet");
		mPuppetItem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				SimPrefs.setBoolean(SimPrefs.PREF_SHOW_HARDWARE_PUPPET, mPuppetItem.getState());
				mPuppet.setVisible(mPuppetItem.getState());
				pack();
			}
		});
		view.add(mPuppetItem);
		bar.add(view);

		Menu options = new Menu("Options");
		mSaveItem = prefItem(options, "Save Datastores", SimPrefs.PREF_SAVE_DATASTORES);
		mMetaItem = prefItem(options, "Meta Key Is Menu", SimPrefs.PREF_META_IS_MENU);
		mClipItem = prefItem(options, "Transfer Clipboard", SimPrefs.PREF_TRANSFER_CLIP);
		bar.add(options);

		setMenuBar(bar);
	}

	private CheckboxMenuItem prefItem(Menu menu, String label, final String pref)
	{
		final CheckboxMenuItem item = new CheckboxMenuItem(label);
		item.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				SimPrefs.setBoolean(pref, item.getState());
			}
		});
		menu.add(item);
		return item;
	}

	/**
	 * With the TransferClip preference set, the host clipboard's text becomes the device's
	 * pasteboard when the window gains the focus, and the pasteboard's text goes to the host
	 * clipboard when it loses it.
	 */
	private void transferClip(boolean toDevice)
	{
		if (!SimPrefs.getBoolean(SimPrefs.PREF_TRANSFER_CLIP, SimPrefs.PREF_DEFAULT_TRANSFER_CLIP))
			return;
		try {
			Clipboard host = getToolkit().getSystemClipboard();
			if (!toDevice) {
				if (Pasteboard.getString().length() != 0)
					host.setContents(new StringSelection(Pasteboard.getString()), null);
			} else if (host.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				Pasteboard.setString((String) host.getData(DataFlavor.stringFlavor));
			}
		} catch (Exception e) {
			System.err.println("clipboard transfer failed: " + e);
		}
	}

	private void setZoom(int zoom)
	{
		SimScreen.sZoomFactor = clampZoom(zoom);
		SimPrefs.setInt(SimPrefs.PREF_ZOOM_FACTOR, SimScreen.sZoomFactor);
		mScreenPanel.invalidate();
		pack();
		mScreenPanel.repaint();
		updateMenus();
	}

	private static int clampZoom(int zoom)
	{
		if (zoom < SimScreen.kMinZoomFactor)
			return SimScreen.kMinZoomFactor;
		if (zoom > SimScreen.kMaxZoomFactor)
			return SimScreen.kMaxZoomFactor;
		return zoom;
	}

	/**
	 * Turns a host key into a raw device key event: down (EVENT_RAW_KEY_DOWN), repeat
	 * (EVENT_RAW_KEY_REPEAT) while the host repeats it, and up (EVENT_RAW_KEY_UP).
	 */
	private void hostKey(KeyEvent e, boolean down)
	{
		int code = e.getKeyCode();
		int keycode;
		if ((code == KeyEvent.VK_META || code == KeyEvent.VK_WINDOWS)
				&& SimPrefs.getBoolean(SimPrefs.PREF_META_IS_MENU, SimPrefs.PREF_DEFAULT_META_IS_MENU))
			keycode = 104;
		else
			keycode = toDeviceKey(code, e.getKeyLocation());
		if (keycode == 0)
			return;
		e.consume();
		int type;
		if (down) {
			type = mKeysDown[keycode] ? EventType.EVENT_RAW_KEY_REPEAT : EventType.EVENT_RAW_KEY_DOWN;
			mKeysDown[keycode] = true;
		} else {
			type = EventType.EVENT_RAW_KEY_UP;
			mKeysDown[keycode] = false;
		}
		synchronized (mQueue) {
			mQueue.addLast(new Event(type, keycode));
			mQueue.notify();
		}
		// a key wakes the device from system sleep, as the keyboard does on the device
		Hardware.wakeupFromSleep();
	}

	/**
	 * Hands the queued key events to the device, one at a time and off the AWT thread.
	 */
	private void sendEvents()
	{
		for (;;) {
			Event ev;
			synchronized (mQueue) {
				while (mQueue.isEmpty()) {
					try {
						mQueue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				ev = (Event) mQueue.removeFirst();
			}
			EventManager.processEvent(ev);
		}
	}

	/**
	 * The device key code of a host key, 0 for none. Letters are 1..26, digits 0..6 are 30..36 and
	 * 7..9 are 27..29 (37..39 are the phone pad's 1..3 in KeyboardManager.OVERLAY_PHONECHOP, which
	 * PIN fields and the phone keypad use), the other keyboard keys 40..58 (see SimKeymap); space 85, shift 88, alt 89 (as Event names the
	 * device's keys: 87 is its sym key, which opens the special characters); up, down, left, right
	 * 96..99; jump 103 (F2), menu 104 (F1), back 105 (Escape), wheel button 106 (Enter), wheel
	 * up 107 (Page Up), wheel down 108 (Page Down), end 109 (F4), send 110 (F3), done 111 (F5),
	 * cancel 112 (F6), volume up 115 (F7), volume down 116 (F8), power 100 (F9), sym 87 (F11; F10 opens the window menu).
	 * At KeyEvent.KEY_LOCATION_RIGHT shift is right shift 90 and alt right alt 91; Home and End are
	 * the left and right shoulder buttons 113 and 114; the numeric keypad's 8, 2, 4, 6 (Num Lock on
	 * or off) the trackball's up 117, down 118, left 119, right 120.
	 */
	static int toDeviceKey(int vk, int location)
	{
		if (vk >= KeyEvent.VK_A && vk <= KeyEvent.VK_Z)
			return 1 + vk - KeyEvent.VK_A;
		if (vk >= KeyEvent.VK_0 && vk <= KeyEvent.VK_9)
			return vk < KeyEvent.VK_7 ? 30 + vk - KeyEvent.VK_0 : 20 + vk - KeyEvent.VK_0;
		switch (vk) {
		case KeyEvent.VK_COMMA:			return 40;
		case KeyEvent.VK_PERIOD:		return 41;
		case KeyEvent.VK_SLASH:			return 42;
		case KeyEvent.VK_SEMICOLON:		return 43;
		case KeyEvent.VK_QUOTE:			return 44;
		case KeyEvent.VK_MINUS:			return 45;
		case KeyEvent.VK_EQUALS:		return 46;
		case KeyEvent.VK_OPEN_BRACKET:	return 47;
		case KeyEvent.VK_CLOSE_BRACKET:	return 48;
		case KeyEvent.VK_BACK_SLASH:	return 49;
		case KeyEvent.VK_BACK_QUOTE:	return 50;
		case KeyEvent.VK_BACK_SPACE:	return 55;
		case KeyEvent.VK_TAB:			return 56;
		case KeyEvent.VK_DELETE:		return 57;
		case KeyEvent.VK_INSERT:		return 58;
		case KeyEvent.VK_SPACE:			return 85;
		case KeyEvent.VK_SHIFT:			return location == KeyEvent.KEY_LOCATION_RIGHT ? 90 : 88;
		case KeyEvent.VK_ALT:			return location == KeyEvent.KEY_LOCATION_RIGHT ? 91 : 89;
		case KeyEvent.VK_UP:			return 96;
		case KeyEvent.VK_DOWN:			return 97;
		case KeyEvent.VK_LEFT:			return 98;
		case KeyEvent.VK_RIGHT:			return 99;
		case KeyEvent.VK_F2:			return 103;
		case KeyEvent.VK_F1:			return 104;
		case KeyEvent.VK_ESCAPE:		return 105;
		case KeyEvent.VK_ENTER:			return 106;
		case KeyEvent.VK_F4:			return 109;
		case KeyEvent.VK_F3:			return 110;
		case KeyEvent.VK_F5:			return 111;
		case KeyEvent.VK_PAGE_UP:		return 107;
		case KeyEvent.VK_PAGE_DOWN:		return 108;
		case KeyEvent.VK_F6:			return 112;
		case KeyEvent.VK_F7:			return 115;
		case KeyEvent.VK_F8:			return 116;
		case KeyEvent.VK_F9:			return 100;
		case KeyEvent.VK_F11:			return 87;
		case KeyEvent.VK_HOME:			return 113;
		case KeyEvent.VK_END:			return 114;
		case KeyEvent.VK_NUMPAD8:
		case KeyEvent.VK_KP_UP:			return 117;
		case KeyEvent.VK_NUMPAD2:
		case KeyEvent.VK_KP_DOWN:		return 118;
		case KeyEvent.VK_NUMPAD4:
		case KeyEvent.VK_KP_LEFT:		return 119;
		case KeyEvent.VK_NUMPAD6:
		case KeyEvent.VK_KP_RIGHT:		return 120;
		}
		return 0;
	}

	/** Menu names by device type (SimPrefs.DEVICE_TYPE_*); null where no type has that number. */
	private static final String[] kDeviceNames = {
		"Gray", "Color", "M1", "M2", "Zante", "M1 220x176", "Style",
		"M2 240x480", null, null, "M2 HD", null, "Shuriken",
	};

	private static AWTScreen sMe;

	private final int mWidth;
	private final int mHeight;
	private final BufferedImage mBackBuffer;
	private final HardwarePuppet mPuppet;
	private final Panel mScreenPanel;
	private final boolean[] mKeysDown = new boolean[128];
	private final LinkedList mQueue = new LinkedList();

	private final CheckboxMenuItem[] mDeviceItems = new CheckboxMenuItem[SimPrefs.NUM_DEVICE_TYPES];
	private final CheckboxMenuItem[] mZoomItems =
		new CheckboxMenuItem[SimScreen.kMaxZoomFactor - SimScreen.kMinZoomFactor + 1];
	private CheckboxMenuItem mPuppetItem;
	private CheckboxMenuItem mSaveItem;
	private CheckboxMenuItem mMetaItem;
	private CheckboxMenuItem mClipItem;
}
