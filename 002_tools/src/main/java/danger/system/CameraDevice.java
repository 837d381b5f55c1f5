package danger.system;

import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.DEBUG;

import java.util.Random;
import java.util.StringTokenizer;

public final class CameraDevice
{
  /**
  * Returns the CameraDevice for this handset instance.
  * @throws UnsupportedHardwareException if the handset doesn't have a camera
  */
  public static CameraDevice getSystemCamera() {
    if (HardwareCapabilities.hasFeature(28))
      return sTheCamera;
    else 
      throw new UnsupportedHardwareException("Device does not have a camera.");
  }

  /**
  * Replaces power with resource constraint. Power_on and power_off
  *    must be called in matched pairs. Power_on must be called before
  *    changing camera settings that require power on.
  */
  public final synchronized void powerOn() {
    if (!Config.SIMULATOR()) {
      // The cookie is held in a single static field, so only the outermost powerOn requests it and
      // only the matching outermost powerOff releases it.
      if (sPowerCount++ == 0) {
        sCameraConstraintCookie = PowerManagement.requestModule("drivers.camera", "CameraDevice.powerOn()");
        DEBUG.p("got cookie: "+sCameraConstraintCookie);
        _power_on();
      }
    }
  }

  /**
  * Replaces power with resource constraint. Power_on and power_off
  *    must be called in matched pairs. Releases the resource constraint
  *    when power_off is called. You cannot change camera
  *    settings when power is off.
  */
  public final synchronized void powerOff() {
    if (!Config.SIMULATOR()) {
      // The driver is powered down before the constraint is released, the reverse of the powerOn
      // order.
      if (sPowerCount > 0 && --sPowerCount == 0) {
        _power_off();
        PowerManagement.releaseModule("drivers.camera", sCameraConstraintCookie);
      }
    }
  }
  
  /**
  * Array of supported resolutions where index 0 is the width, index 1 is the height and the array of 
  * supported resolutions are organized from lowest to highest resolution.
  */
  public final synchronized int[][] getSupportedResolutions()
  {
    // This is the shared static array itself, so a change made by any caller is seen by all.
    return kSupportedResolutions;
  }

  public final synchronized int getPreviewColorSpace()
  {
    if (!Config.SIMULATOR())
      return _get_preview_colorspace();
    else
      return Screen.getColorSpace();

  }

  public final synchronized int getPreviewWidth()
  {
    if (!Config.SIMULATOR())
      return _get_preview_width();
    else
      return sSimulatorPreviewWidth;
  }

  public final synchronized int getPreviewHeight()
  {
    if (!Config.SIMULATOR())
      return _get_preview_height();
    else
      return sSimulatorPreviewHeight;
  }

  public final synchronized int getCaptureColorSpace()
  {
    if (!Config.SIMULATOR())
      return _get_capture_colorspace();
    else
      return Screen.getColorSpace();

  }

  public final synchronized int getCaptureWidth()
  {
    if (!Config.SIMULATOR())
      return _get_capture_width();
    else
      return sSimulatorCaptureWidth;
  }

  public final synchronized int getCaptureHeight()
  {
    if (!Config.SIMULATOR())
      return _get_capture_height();
    else
      return sSimulatorCaptureHeight;
  }

  /**
  * Gets snapshot resolutions supported by the current camera module
  *
  * @return encoding supported of form encoding=jpeg&width=640&height=480&progressive=false&type=jfif encoding=jpeg&width=320&height=240&progressive=false&type=jfif
  *          Note multiple encodings are separated by spaces
  */
  public final synchronized String getSnapshotEncodings() {
    // The query needs the camera powered, so it is bracketed by a matched powerOn/powerOff pair.
    powerOn();
    String resolutions = sendCommand("?resavail");
    powerOff();
    StringTokenizer token = new StringTokenizer(resolutions != null ? resolutions : "", ",");
    StringBuilder encodings = new StringBuilder();
    while(token.hasMoreTokens()) {
      String resolution = token.nextToken();
      // Each comma-separated token must contain 'x'. Without one, indexOf returns -1 and substring
      // throws. For example, "640x480,320x240" yields two encodings separated by one space.
      String resolutionWidth = resolution.substring(0, resolution.indexOf('x'));
      String resolutionHeight = resolution.substring(resolution.indexOf('x') + 1);
      encodings.append("encoding=jpeg&width=").append(resolutionWidth).append("&height=").append(resolutionHeight).append("&progressive=false&type=jfif");
      // countTokens() is the number still unread, so a space goes only between entries and never
      // after the last one.
      if(token.countTokens() > 0)
        encodings.append(" ");
    }
    return encodings.toString();
  }
/**
  * Notifies the hardware of the environmental lighting and driver will make adjustment to ensure the best picture.
  * @param aLightCondition
  *           TRUE -> outdoor lighting condition
  *             FALSE -> indoor lighting condition
  */
  public final synchronized void setLightCondition(boolean aLightCondition)
  {
    if (!Config.SIMULATOR())
      _set_light_condition(aLightCondition);
  }

  /**
  * Turns the flash on or off for captures.
  * @param aFlashOnCapture
  *           TRUE -> On
  *             FALSE -> Off
  */
  public final synchronized void setFlashOnCapture(boolean aFlashOnCapture)
  {
    if (!Config.SIMULATOR())
      _set_flash_on_capture(aFlashOnCapture);
  }

  /**
  * Sets the preview resolution
  */
  public final synchronized void setPreviewResolution(int aWidth, int aHeight)
  {
    if (!Config.SIMULATOR())
      _set_preview_resolution(aWidth, aHeight);
    else {
      sSimulatorPreviewWidth = aWidth;
      sSimulatorPreviewHeight = aHeight;
    }
  }

  /**
  * Sets the capture resolution
  */
  public final synchronized void setCaptureResolution(int aWidth, int aHeight)
  {
    if (!Config.SIMULATOR())
      _set_capture_resolution(aWidth, aHeight);
    else {
      sSimulatorCaptureWidth = aWidth;
      sSimulatorCaptureHeight = aHeight;
    }
  }

  /**
  * Sends commands to the camera
  *
  * @param aCommand the command to be sent
  */
  public final synchronized String sendCommand(String aCommand)
  {
    if (!Config.SIMULATOR())
      return _command(aCommand);
    else
      return null;
  }

  /**
  * Provides a preview image captured by the camera module.
  *
  * @param working_img reference to working image as an output parameter used to retrieve the computed preview image.
  */
  public final synchronized int preview(Bitmap working_img)
  {
    if (!Config.SIMULATOR()) {
      if (sRemovable) {
        // old_capture may hand back a different bitmap than the one passed in, so its pixels are
        // moved into working_img. The method returns 1 when a frame was obtained and 0 otherwise.
        Bitmap bitmap = old_capture(working_img);
        if (bitmap!=null && bitmap!=working_img) {
          working_img.setTo(bitmap);
        }
        return bitmap!=null?1:0;
      } else {
        return _preview(working_img);
      }
    } else {
      fakeCaptureForSimulator(working_img);
      // Simulator previews always report 0.
      return 0;
    }
  }

  /**
  * Captures a full resolution image at a previously set resolution.
  *
  * @param out_img
  *     reference to out_img as an output parameter used to retrieve the captured image.
  */
  public final synchronized Bitmap capture(Bitmap out_img)
  {
    if (!Config.SIMULATOR()) {
      // Only 1 (invalid bitmap) and -3 (DMA timeout) are treated as failures here. Any other
      // result still returns out_img.
      int result = _capture_bitmap(out_img);
      if (result==1) {
        DEBUG.p("CameraDevice.capture() was given an invalid bitmap to capture into.");
        return null;
      } else if (result==-3) {
        DEBUG.p("CameraDevice.capture() timed out during the DMA transfer.");
        return null;
      }
    } else {
      fakeCaptureForSimulator(out_img);
    }
    return out_img;
  }

  private Bitmap old_capture(Bitmap out_img)
  {
    int result = 1;

    // At most two capture attempts. A positive result retries once, 0 returns the frame, and a
    // negative result such as -3 ends the loop at once and returns null.
    for (int i = 2; i > 0 && result > 0; i--) {
      int width = getCaptureWidth();
      int height = getCaptureHeight();
      int format = getPreviewColorSpace();

      // Set out_img, create it if necessary
      if (out_img==null || out_img.getWidth()!=width || out_img.getHeight()!=height || out_img.getColorSpace()!=DEFAULT_COLORSPACE) {
        out_img =
          new Bitmap(null, width, height, DEFAULT_COLORSPACE, -1);
      }

      // Set working_img, create if necessary, point to out_img if formats match
      Bitmap working_img;
      // When the preview colour space differs, the frame is captured into the shared sFrame and
      // copied into out_img. sFrame is kept between calls and rebuilt only when its size or format
      // changes.
      if (format!=DEFAULT_COLORSPACE) {
        if (sFrame==null || sFrame.getWidth()!=width || sFrame.getHeight()!=height || sFrame.getColorSpace()!=format) {
          DEBUG.p("CAMERA DEVICE IS REALLOCATING THE STATIC FRAME");
          sFrame = new Bitmap(null, width, height, format, -1);
        }
        working_img = sFrame;
      } else {
        working_img = out_img;
        // The formats match, so the capture goes straight into out_img and the shared frame is no
        // longer held.
        sFrame = null;
      }

      // Capture
      result = _capture_bitmap(working_img);

      // Convert
      if (result==0) {
        if (format!=DEFAULT_COLORSPACE) {
          sFrame.copyBitsTo(out_img, null, null);
        }
        return out_img;
      }
    }
    return null;
  }

  private void fakeCaptureForSimulator(Bitmap out_img) {
    if (out_img == null) return;

    int width = out_img.getWidth();
    int height = out_img.getHeight();

    Pen pen = out_img.createPen();

    // The background is a grey from 0 to 127, followed by up to 15 shapes. Each shape is staggered
    // 20 px right and 10 px down, so shape 3 starts at x 60–91, y 30–61.
    Random r = new Random();

    int intensity = r.nextInt(128);
    pen.setColor(intensity, intensity, intensity);
    pen.fillRect(0, 0, width, height);
    int num= r.nextInt(16);
    for(int i= 0; i<num; i++) {
      pen.setColor(r.nextInt(256), r.nextInt(256), r.nextInt(256)); 
      int n= r.nextInt(4);
      int x= 20*i+r.nextInt(32);
      int y= 10*i+r.nextInt(32);
      // nextInt needs a positive bound, so a bitmap narrower or shorter than 2 pixels throws once
      // any shapes are drawn.
      int w= r.nextInt(width>>1);
      int h= r.nextInt(height>>1);

      switch (n) {
        case 0:
          pen.drawRect(x, y, x+h, y+h);
          break;
        case 1:
          pen.fillRoundRect(x, y, x+w, y+h, 6, 6);
          break;
        case 2:
          pen.drawOval(x, y, x+h, y+w);
          break;
        case 3:
          pen.fillOval(x, y, x+w, y+w);
          break;
      }
    }
  }

  public final synchronized boolean generatePreviewImage(Bitmap working_img, Bitmap out_img, int color_format)
  {
    throw new UnsupportedOperationException("not implemented");
  }

  // Guard construction since there should only be one CameraDevice Object,
  // and access it through getSystemCamera()
  private CameraDevice()
  {
    // This runs during class initialization through sTheCamera, so HardwareCapabilities must be
    // usable by then.
    sJPEGCamera = HardwareCapabilities.cameraCaptureFormat().equals("jpeg");
    sRemovable = HardwareCapabilities.hasFeature(19);
  }
  
  private native void _power_on();
  private native void _power_off();
  private native int _get_preview_colorspace();
  private native int _get_preview_width();
  private native int _get_preview_height();
  private native int _get_capture_colorspace();
  private native int _get_capture_width();
  private native int _get_capture_height();
  private native void _set_light_condition(boolean aLightCondition);
  private native void _set_flash_on_capture(boolean aFlashOnCapture);
  private native void _set_preview_resolution(int aWidth, int aHeight);
  private native void _set_capture_resolution(int aWidth, int aHeight);
  private native String _command(String aCommand);
  private native int _preview(Bitmap working_img);
  private native int _capture_bitmap(Bitmap out_img);

  // The only supported resolutions are 1.3MP, VGA, & QVGA
  private static final int[][] kSupportedResolutions = new int[][]
  { {320,240},
    {640,480},
    {1280,1024}
  };

  private static int sSimulatorCaptureWidth = 640;
  private static int sSimulatorCaptureHeight = 480;
  private static int sSimulatorPreviewWidth = 320;
  private static int sSimulatorPreviewHeight = 240;
  /**
   * sTheCamera is built during static initialization, before the fields declared below it. The
   * constructor sets sJPEGCamera and sRemovable, so giving either field an initializer would
   * overwrite what the constructor stored.
   */
  private static CameraDevice sTheCamera = new CameraDevice();
  private static Bitmap sFrame = null;
  private static boolean sJPEGCamera;
  private static boolean sRemovable;
  private static String sCameraConstraintCookie;
  private static int sPowerCount;
  private static final int DEFAULT_COLORSPACE = 265;
}
