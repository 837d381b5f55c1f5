package danger.system;

import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.DEBUG;

import java.util.Random;

/** 
 * Access to the device camera.  Powering the camera on requests the
 * "drivers.camera" module from PowerManagement, and powering it off
 * releases it again.
 * 
 * Cameras come in two basic flavors: raw bitmap cameras and JPEG encoded
 * image cameras.  You can determine which one is present
 * through {@link danger.system.HardwareCapabilities#cameraCaptureFormat}.
 * 
 * <p>preview() and capture(Bitmap) fill a Bitmap with image data.
 * <p>capture() returns a byte[] of a JPEG encoded image for either kind of camera.
 */
public final class CameraDevice
{
	/**
	 * Colorspace of every bitmap that old_capture returns. Frames captured in any other preview
	 * colorspace are copied into a bitmap of this colorspace.
	 */
	private static final int DEFAULT_COLORSPACE = 265;
	
	/** 
	 * Retrieve handle to the internal camera device.
	 * @throws UnsupportedHardwareException
	 */
	public static final CameraDevice getSystemCamera()
	{
		// Throws rather than returning null. The singleton exists either way, so this check is the
		// only gate.
		if(HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA))
		{
			return sTheCamera;
		} else
		{
			throw new UnsupportedHardwareException("Device does not have a camera.");
		}
	}

	/**
	 * Power on the camera so it is ready to use.
	 * Does nothing in the simulator.
	 */
	public final synchronized void powerOn()
	{
		if(! Config.SIMULATOR())
		{
			// The cookie is kept so that powerOff can hand the same value back to releaseModule.
			// It is requested before the native power-on.
			sCameraConstraintCookie = PowerManagement.requestModule(
				"drivers.camera", "CameraDevice.powerOn()");
			DEBUG.p("got cookie: " + sCameraConstraintCookie);
			_power_on();
		}
	}
	
	/**
	 * Power off the camera and release the camera module.
	 * Does nothing in the simulator.
	 */	
	public final synchronized void powerOff()
	{
		if(! Config.SIMULATOR())
		{
			// The hardware is shut down while the module is still held, and the module is released
			// only afterwards.
			_power_off();
			PowerManagement.releaseModule("drivers.camera", sCameraConstraintCookie);
		}
	}
	
	
	/**
	 *  Return a list of the supported resolutions the camera can produce in capture mode.
	 *  Format of the array is 
	 *  array[index] = {width, height}
	 */
	public final synchronized int[][] getSupportedResolutions()
	{
		// The same static array comes back on every call, so changes made to it are seen by all
		// later callers.
		return kSupportedResolutions;
	}
	
	/**
	 * Colorspace of raw preview data.
	 */
	public final synchronized int getPreviewColorSpace()
	{
		if(! Config.SIMULATOR())
		{
			return _get_preview_colorspace();
		} else
		{
			return Screen.getColorSpace();
		}
	}
	
	/**
	 *  Width of the preview image captures.
	 *  
	 */
	public final synchronized int getPreviewWidth() 
	{ 
		if(! Config.SIMULATOR())
		{
			return _get_preview_width();
		} else
		{
			return sSimulatorPreviewWidth;
		}
	} 
	
	/**
	 *  Height of the preview image captures.
	 */
	public final synchronized int getPreviewHeight() 
	{ 
		if(! Config.SIMULATOR())
		{
			return _get_preview_height();
		} else
		{
			return sSimulatorPreviewHeight;
		}
	} 
	
	/** 
	 * Colorspace of raw capture data.
	 */
	public final synchronized int getCaptureColorSpace()
	{
		if(! Config.SIMULATOR())
		{
			return _get_capture_colorspace();
		} else
		{
			return Screen.getColorSpace();
		}
	}

	
	/**
	 *  Width of the capture image
	 */
	public final synchronized int getCaptureWidth()
	{  
		if(! Config.SIMULATOR())
		{
			return _get_capture_width();
		} else
		{
			return sSimulatorCaptureWidth;
		}
	}
	
	/**
	 *  Height of the image capture.
	 */
	public final synchronized int getCaptureHeight     ()  
	{
		if(! Config.SIMULATOR())
		{
			return _get_capture_height();
		} else
		{
			return sSimulatorCaptureHeight;
		}
	}
	
	/**
	 * Tell the camera about the lighting conditions.
	 * @param  trueForLowLight  true for a low light environment.
	 */
	public final synchronized void setLightCondition( boolean trueForLowLight )
	{
		if( !Config.SIMULATOR() )
		{
			_set_light_condition( trueForLowLight );
		}	
	}
	
	
	/** 
	 * Turns the flash on or off for captures.
	 * @param   trueForFlashOn   Use the flash when capturing.
	 */
	public final synchronized void setFlashOnCapture( boolean trueForFlashOn )
	{
		if( !Config.SIMULATOR() )
		{
			_set_flash_on_capture( trueForFlashOn ); 	
		}	
	}

	/**
	 * Changes resolution of image streamed through preview() method.
	 * @param width in pixels desired resolution
	 * @param height in pixels desired resolution
	 * 
	 * Supported resolutions : Check {@link #getSupportedResolutions}
	 */
	public final synchronized void setPreviewResolution(int width, int height)
	{
		if(! Config.SIMULATOR())
		{
			_set_preview_resolution(width, height);
		}
		// Simulator version
		else
		{
			// In the simulator the size is only recorded. fakeCaptureForSimulator fills whatever
			// size the caller's bitmap already has.
			sSimulatorPreviewWidth = width;
			sSimulatorPreviewHeight = height;
		}
	}
	
	
	/**
	 * Changes Resolution of image produced by capture() method.
	 * @param width in pixels desired resolution
	 * @param height in pixels desired resolution
	 * 
	 * Supported resolutions : Check {@link #getSupportedResolutions}
	 */
	public final synchronized void setCaptureResolution(int width, int height)
	{
		if(! Config.SIMULATOR())
		{
			_set_capture_resolution(width, height);
		}
		// Simulator version
		else
		{
			sSimulatorCaptureWidth  = width;
			sSimulatorCaptureHeight = height;
		}
	}
	
	
	/**
	 *  Send a command to the hardware driver for this camera.
	 *  Commands vary by driver implementation.
	 *  
	 *  @return the driver's reply, or null in the simulator.
	 */
	public final synchronized String sendCommand(String command)
	{
		if(! Config.SIMULATOR())
		{
			return _command(command);
		} else
		{
			return null;
		}
	}
	
	/** 
	 * Capture a preview image into the given bitmap.
	 * 
	 * @param bm  bitmap in which to store the captured data.
	 * @return  for removable cameras 1 if a frame was captured, else 0;
	 *          otherwise the native preview result; 0 in the simulator.
	 */
	public final synchronized int preview(Bitmap bm)
	{
		if(! Config.SIMULATOR())
		{
			// Removable cameras go through a full capture instead.
			if( sRemovable )
			{
				// old_capture may hand back a different bitmap, because it reallocates when the
				// size or colorspace does not match bm. In that case its contents are transferred
				// into bm.
				Bitmap pv = old_capture( bm );
				if( pv != null && pv != bm ) bm.setTo( pv );
				return ( pv != null ) ? 1 : 0;
			}
			return _preview(bm);
		} else
		{
			// The simulator draws random shapes and always reports 0.
			fakeCaptureForSimulator(bm);
		}
		return 0;
	}	
	
	
	/**
	 * Capture an image into the given bitmap.
	 * @return the bitmap, or null if the bitmap was invalid for capturing.
	 */
	public final synchronized Bitmap capture(Bitmap bm)
	{
		if(! Config.SIMULATOR())
		{
			int answer = _capture_bitmap(bm);
			// Only a result of 1 is treated as failure. Any other native result returns bm.
			if( answer == 1 )
			{
				DEBUG.p("CameraDevice.capture() was given an invalid bitmap to capture into.");
				return null;
			}
		} else
		{
			fakeCaptureForSimulator(bm);
		}
		return bm;

	}

	/** 
	 * Static frame used when the preview colorspace differs from the default.
	 */
	private static Bitmap sFrame = null;


	/**
	 *  Captures an image at the capture resolution and returns
	 *  a byte[] of a JPEG encoded image.  Non-JPEG cameras have their
	 *  frame encoded to JPEG.  Returns null in the simulator or on failure.
	 */
	public final synchronized byte[] capture()
	{
		if(! Config.SIMULATOR())
		{
			if( sJPEGCamera )
			{	
				return _capture_jpeg();
			}
			Bitmap pv = old_capture(null);
			if( pv == null ) return null;			
			// The output buffer is sized at half a byte per pixel. For example, 640x480 gives
			// 153600 bytes. The JPEG is then encoded at quality 75.
			byte[] data = new byte[ (pv.getWidth()*pv.getHeight()/2) ];
			
			int length = ImageCodec.encodeJPEG( pv, data, 75 );
			// Trims the buffer to the bytes the encoder actually wrote.
			byte[] fin = new byte[length];
			System.arraycopy( data, 0, fin, 0, length );
			return fin;
		}
		return null;
	}

	/**
	 * Capture a frame at the capture resolution into a bitmap
	 * in the default colorspace.
	 * 
	 * @param  preview bitmap to reuse if it has matching size and colorspace.
	 * @return the captured bitmap, or null on failure.
	 */
	private final Bitmap old_capture(Bitmap preview)
	{
		// At most two attempts are made. A 0 result returns at once. A negative result ends the
		// loop early and yields null.
		int failures = 2;
		int answer = 1;
		while( failures-- > 0 && answer > 0 )
		{
			int sw, sh;
			sw = getCaptureWidth();
			sh = getCaptureHeight();
			
			int p_colorspace = getPreviewColorSpace();
			
			
			// Reallocate the result bitmap if its size or colorspace doesn't match.
			int src_colorspace = DEFAULT_COLORSPACE;
			// The result is always width sw by height sh in DEFAULT_COLORSPACE. A caller's bitmap
			// that differs in any of these is replaced, not reused.
			if( preview == null || preview.getWidth()!=sw || preview.getHeight()!=sh 
				|| preview.getColorSpace() != src_colorspace )
			{
				preview = new Bitmap(null, sw, sh, src_colorspace, -1 );
			}
			
			Bitmap source_frame;
	
			// The native capture writes in the preview colorspace. When that differs from the
			// default, it fills the shared sFrame, which is resized to match.
			if( p_colorspace != DEFAULT_COLORSPACE )
			{
				// Capture into the static frame, then copy into the result.
				if( (sFrame == null)
						
					|| ( sFrame.getWidth() != sw ) 
					|| ( sFrame.getHeight()!= sh ) 
					|| ( sFrame.getColorSpace() != p_colorspace ) )
				{
					DEBUG.p("CAMERA DEVICE IS REALLOCATING THE STATIC FRAME");
					sFrame = new Bitmap(null, sw, sh, p_colorspace, -1 );
				}
				
				source_frame = sFrame;
			} else
			{
				// The shared frame is dropped when no conversion is needed, so it is not kept
				// alive.
				sFrame = null;
				source_frame = preview;
			}
	
			answer = _capture_bitmap(source_frame);
			if( answer==0 )
			{
				if(p_colorspace != DEFAULT_COLORSPACE )
				{
					// The copy converts the frame into the default-colorspace result.
					sFrame.copyBitsTo(preview, null,null );
				}
				return preview;
			}
		}
		return null;
	}
	
	private final void fakeCaptureForSimulator(Bitmap bitmap)
	{
		// A null bitmap is ignored.
		if(null == bitmap)
			return;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Pen pen = bitmap.createPen();
		int red, green, blue;

		Random random = new Random();

		/*
		 * Fill the buffer with a random gray
		 */
		int gray = random.nextInt(128);
		pen.setColor(gray, gray, gray);
		pen.fillRect(0, 0, width, height);

		/* Lay down a random number of shapes in random colors */
		int numberOfRects = random.nextInt(16);
		for (int count = 0; count < numberOfRects; count++)
		{
			red   = random.nextInt(256);
			green = random.nextInt(256);
			blue  = random.nextInt(256);
			pen.setColor(red, green, blue);

			int rectStyle = random.nextInt(4);

			// Offsets grow with count. At count 15, x1 falls in 300..331 and may lie past the
			// bitmap edge.
			int x1   = 20 * count + random.nextInt(32);
			int y1   = 10 * count + random.nextInt(32);
			// A bitmap narrower or shorter than 2 pixels makes nextInt throw
			// IllegalArgumentException.
			int xEnd = random.nextInt(width >> 1);
			int yEnd = random.nextInt(height >> 1);

			switch (rectStyle)
			{
				case 0 : pen.drawRect(x1, y1, x1 + yEnd, y1 + yEnd); break;
				case 1 : pen.fillRoundRect(x1, y1, x1 + xEnd,  y1 + yEnd, 6, 6); break;
				case 2 : pen.drawOval(x1, y1, x1 + yEnd,  y1 + xEnd); break;
				case 3 : pen.fillOval(x1, y1, x1 + xEnd,  y1 + xEnd); break;
			}
		}
	}
	
	
	/** 
	 *  Uses a native conversion to generate a preview image
	 *  from a source image, rotated by the given number of degrees.
	 */
	public final synchronized boolean generatePreviewImage(
				Bitmap destination, Bitmap source, int orientation )
	{
		if(destination == null || source == null)
		{
			throw new NullPointerException();
		}

		while(orientation < 0)    orientation += 360;
		while(orientation >= 360) orientation -= 360;			

		// By this point orientation lies in 0..359. For example, -90 becomes 270 and 450 becomes
		// 90.
		return _generate_preview_image(destination, source, orientation);
	}
	private final native boolean _generate_preview_image(Bitmap dst, Bitmap src, int orientation);

	private final native void _power_on();
	private final native void _power_off();
	private final native int  _get_preview_colorspace();
	private final native int  _get_preview_width();
	private final native int  _get_preview_height();
	private final native int  _get_capture_colorspace();
	private final native int  _get_capture_width();
	private final native int  _get_capture_height();
	private final native void _set_light_condition( boolean isLowLight );
	private final native void _set_flash_on_capture( boolean isFlashOn );
	private final native void _set_preview_resolution(int w, int h);
	private final native void _set_capture_resolution( int w, int h );
	private final native int  _preview(Bitmap frame);
	private final native int  _capture_bitmap(Bitmap frame);
	private final native byte[] _capture_jpeg();
	private final native String _command( String command );
	



	private CameraDevice()
	{
		// Both flags are read once, when the singleton is built at class initialization, and are
		// stored in statics.
		sJPEGCamera = HardwareCapabilities.cameraCaptureFormat().equals("jpeg");
		sRemovable  = HardwareCapabilities.cameraIsRemovable();
	}
	
	// Supported Resolutions
	private static final int[][] kSupportedResolutions = 
	{	
		new int[] {320, 240},
		new int[] {640, 480},
		new int[] {1280, 1024}
	};
	
	// Resolutions used in the simulator.
	private static int sSimulatorCaptureWidth   = 640;
	private static int sSimulatorCaptureHeight  = 480;
	private static int sSimulatorPreviewWidth   = 320;
	private static int sSimulatorPreviewHeight  = 240;

	/**
	 * Created eagerly at class load, even on devices without a camera.
	 */
	private static CameraDevice sTheCamera      = new CameraDevice();
	
	// Constraint cookie.
	private static String       sCameraConstraintCookie;
	// Jpeg native camera flag.
	private static boolean      sJPEGCamera;
	// Removable camera flag.
	private static boolean      sRemovable;
	
}
