package danger.system;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Simulator only: a small panel beside the device screen that mirrors the hardware state the
 * simulator cannot show otherwise (screen backlight, send/end key backlight, the LEDs, and
 * vibration). SimHardwareImpl forwards each hardware call here; the AWT screen window owns it and
 * shows it when the ShowHardwarePuppet preference is set.
 */
public class HardwarePuppet extends Canvas
{
	public HardwarePuppet()
	{
		setBackground(Color.darkGray);
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(kWidth, kHeight);
	}

	public synchronized void setBacklight(boolean on)
	{
		mBacklight = on;
		repaint();
	}

	public synchronized void setSendEndBacklight(boolean on)
	{
		mSendEndBacklight = on;
		repaint();
	}

	public synchronized boolean getSendEndBacklight()
	{
		return mSendEndBacklight;
	}

	/**
	 * Sets the colour LED from hue, saturation and brightness (each 0..255).
	 */
	public void setLEDHSV(int hue, int saturation, int brightness)
	{
		setColorLED(Color.HSBtoRGB(hue / 255f, saturation / 255f, brightness / 255f));
	}

	/**
	 * Sets the colour LED from red, green and blue (each 0..255); all zero turns it off.
	 */
	public void setLEDRGB(int r, int g, int b)
	{
		setColorLED(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
	}

	/**
	 * Turns the mood LED id (0..kNumLEDs-1) on or off.
	 */
	public synchronized void setLED(int id, boolean on)
	{
		if (id < 0 || id >= kNumLEDs)
			return;
		mLEDOn[id] = on;
		repaint();
	}

	/**
	 * Shakes the panel for the given number of milliseconds.
	 */
	public void vibrate(int duration)
	{
		synchronized (this) {
			mVibrateUntil = System.currentTimeMillis() + duration;
		}
		Thread t = new Thread("puppet vibrate") {
			public void run() {
				while (isVibrating()) {
					repaint();
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
				repaint();
			}
		};
		t.setDaemon(true);
		t.start();
	}

	synchronized boolean isVibrating()
	{
		return System.currentTimeMillis() < mVibrateUntil;
	}

	private synchronized void setColorLED(int rgb)
	{
		mColorLED = rgb & 0xFFFFFF;
		repaint();
	}

	public void paint(Graphics g)
	{
		boolean backlight, sendEnd;
		int color;
		boolean[] on = new boolean[kNumLEDs];
		boolean vibrating;
		synchronized (this) {
			backlight = mBacklight;
			sendEnd = mSendEndBacklight;
			color = mColorLED;
			System.arraycopy(mLEDOn, 0, on, 0, kNumLEDs);
			vibrating = isVibrating();
		}
		// While vibrating, the drawing jumps a few pixels on every repaint.
		int dx = vibrating ? (int)(System.currentTimeMillis() / 50 % 2) * 4 - 2 : 0;

		int y = 8;
		g.setColor(Color.white);
		g.drawString("backlight", 8 + dx, y + 10);
		g.setColor(backlight ? Color.yellow : Color.black);
		g.fillOval(kWidth - 24 + dx, y, 12, 12);

		y += 20;
		g.setColor(Color.white);
		g.drawString("send/end", 8 + dx, y + 10);
		g.setColor(sendEnd ? Color.green : Color.black);
		g.fillOval(kWidth - 24 + dx, y, 12, 12);

		y += 20;
		g.setColor(Color.white);
		g.drawString("LED", 8 + dx, y + 10);
		g.setColor(new Color(color));
		g.fillOval(kWidth - 24 + dx, y, 12, 12);

		for (int i = 0; i < kNumLEDs; i++) {
			y += 20;
			g.setColor(Color.white);
			g.drawString("mood " + i, 8 + dx, y + 10);
			g.setColor(on[i] ? Color.cyan : Color.black);
			g.fillOval(kWidth - 24 + dx, y, 12, 12);
		}

		if (vibrating) {
			g.setColor(Color.red);
			g.drawString("vibrate", 8 + dx, y + 30);
		}
	}

	static final int kNumLEDs = 4;
	static final int kWidth = 110;
	static final int kHeight = 190;

	private boolean mBacklight;
	private boolean mSendEndBacklight;
	private int mColorLED;
	private final boolean[] mLEDOn = new boolean[kNumLEDs];
	private long mVibrateUntil;
}
