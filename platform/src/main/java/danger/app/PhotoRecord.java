/*
 * Keeps one photo either as a path to a JPEG file on disk or as a self-describing byte buffer
 * (mData) that holds the fixed int fields, the raw image bytes, the name, and stored thumbnail and
 * decoded-bitmap data, each located by getFieldOffset. Getters check mFile first and fall back to
 * the buffer. Variable-length fields are replaced by writeBytes, which builds a new buffer and
 * must run before the matching size field is updated. Decoded and thumbnail Bitmaps are cached
 * behind SoftReferences and rebuilt on demand. Changes go out to weakly held Listener observers,
 * and writeToStream and readFromStream move the record in one fixed field order.
 */
package danger.app;

import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.system.HardwareCapabilities;
import danger.ui.Bitmap;
import danger.ui.ImageCodec;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.util.ByteArray;
import danger.util.DEBUG;
import danger.util.DateUtils;
import danger.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 *
 * A PhotoRecord represents a photo, plus its associated data (time/date, filename, thumbnail).
 */
public final class PhotoRecord extends SyncObject implements Storable {

    /**
     * Data-type code for JPEG bytes; file-backed photos always report it, and setNameInternal adds
     * a ".jpg" suffix only for records of this type.
     */
    public static final int JPEGDATA_TYPE = 2;
    public static final int MAX_NAME_LENGTH = 32;
    
    // thumbnail is half the screen height, with a 1280:1024 width to height ratio
    public static final int THUMBNAIL_HEIGHT = HardwareCapabilities.getScreenHeight() / 2;
    /**
     * Width comes from the same half screen height times 1280/1024 in integer math; for a
     * 240-pixel-high screen the height is 120 and the width is 120 * 1280 / 1024 = 150.
     */
    public static final int THUMBNAIL_WIDTH = 
        (HardwareCapabilities.getScreenHeight() / 2) * 1280 / 1024; 

	/**
	 * Field indices understood by getFieldOffset. Indices 0 through 8 are fixed 4-byte slots at
	 * index * 4, so the UID is at byte 0 and the raw data starts at byte 32; every later offset
	 * depends on lengths stored in the buffer.
	 */
	final private static int UID_FIELD = 0;			// Uid
	final private static int DEVICE_LAST_MOD_FIELD = 1;		// device-last-mod
	final private static int SERVICE_LAST_MOD_FIELD = 2;		// service-last-mod
	final private static int DATE_CREATED_FIELD = 3;		// date-created
	final private static int WIDTH_FIELD = 4;
	final private static int HEIGHT_FIELD = 5;
	final private static int DATA_TYPE_FIELD = 6;			
	final private static int DATA_SIZE_FIELD = 7;			
	final private static int DATA_FIELD = 8;				
	final private static int NAME_LENGTH_FIELD = 9;			
	final private static int NAME_FIELD = 10;
	
	/**
	 * Each data field's index is one more than its size field's index; writeBytes relies on that
	 * to find the old length at fieldName - 1, so any new field must keep the pairing.
	 */
	final private static int THUMBNAIL_SIZE_FIELD = 11;
	final private static int THUMBNAIL_DATA_FIELD = 12;
	final private static int DECODED_BITMAP_SIZE_FIELD = 13;
	final private static int DECODED_BITMAP_DATA_FIELD = 14; 
	final private static int THUMBNAIL_JPEG_SIZE_FIELD = 15;
	final private static int THUMBNAIL_JPEG_DATA_FIELD = 16;
	
	
	
	
	public final int getClassID() {
		return 62;
	}
	
	public final int getClassVersion() {
        return PhotoGallery.getProtocolVersion();
	}

	/**
	 * Reads the buffer, not the inherited mUID; the constructors, updateUID and readFromStream
	 * copy one into the other.
	 */
	public final synchronized int getUid()	{ return ByteArray.readInt(mData, getFieldOffset(UID_FIELD) ); }
	
    /**
     * Two records that both have files are equal when their File objects are equal, so two
     * instances for the same path match; if either side has no file, or the other object is not a
     * PhotoRecord, the inherited equality decides. hashCode mirrors this by using the File hash
     * whenever a file is present.
     */
    public final boolean equals(Object o) {
        boolean value = false;
        if (o instanceof PhotoRecord) {
            File myFile = this.getFile();
            File otherFile = ((PhotoRecord)o).getFile();
            if ((myFile != null) && (otherFile != null)) {
                value = myFile.equals(otherFile);
            } else {
                value = super.equals(o);
            }
        } else {
            value = super.equals(o);
        }
        return value;
    }
    
    public final int hashCode() {
        int myHashCode = 0;
        File myFile = getFile();
        if (myFile != null) {
            myHashCode = myFile.hashCode();
        } else {
            myHashCode = super.hashCode();
        }
        return myHashCode;
    }

	public final synchronized int getDeviceLastMod() 	{ 
		return ByteArray.readInt(mData, getFieldOffset(DEVICE_LAST_MOD_FIELD) ); 
	}
	
	public final synchronized int getServiceLastMod() 	{ 
		return ByteArray.readInt(mData, getFieldOffset(SERVICE_LAST_MOD_FIELD) ); 	
	}
	
	
	/** 
	 * Returns the calendar time and date this photo was taken. For photos stored in a file, this
	 * is the time value in the EXIF data of the JPEG file, or the file's last-modified time if no
	 * EXIF date is available. Otherwise the stored "create" timestamp is used.
	 */
	public final synchronized Date getDateCreated()	{
        // For file-backed photos the result is cached in mFileCachedTimestamp until renamePhoto or
        // rotatePhoto clears it; the fallback below always leaves the cache non-null, so the file
        // is read once per cache lifetime.
        File myFile = getFile();
        
        if (myFile != null) {
            if (mFileCachedTimestamp == null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(myFile);
                    java.util.Date javadate = ImageCodec.getJPEGDateTime(fis);
                    mFileCachedTimestamp = DateUtils.javaDateToDangerDate(javadate);
                } catch (NullPointerException npe) {
                    mFileCachedTimestamp = null;
                } catch (IOException e) {
                    mFileCachedTimestamp = null;
                }  finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (Exception ex) {
                        DEBUG.p("PhotoRecord getDateCreated() close caught exception: " + ex.toString());
                        ex.printStackTrace();
                    }
                }
                if (mFileCachedTimestamp == null) {
                    // File.lastModified() is in milliseconds while this Date takes seconds, hence
                    // the division; 1,000,000,000,500 ms becomes 1,000,000,000 s.
                    mFileCachedTimestamp = new Date((int)(myFile.lastModified() / 1000));
                }
            }
            return mFileCachedTimestamp;
        } else {
            // Buffer-backed records store the creation time as Unix seconds (see setDateCreated)
            // and build a fresh Date on each call.
            return new Date(ByteArray.readInt(mData, getFieldOffset(DATE_CREATED_FIELD)));
        }
    }

	/** 
	 * The width of the photo. If the width of the photo is unknown, zero is returned.
	 */
	public final synchronized int getWidth() 	{
       // Zero marks an unknown width. For file-backed photos the JPEG header is parsed and both
       // dimensions are written into the buffer, so later calls to getWidth or getHeight skip the
       // file; buffer-backed records holding zero just return zero.
       int value = ByteArray.readInt(mData, getFieldOffset(WIDTH_FIELD));
        
       if (value == 0) {
           File myFile = getFile();
           if (myFile != null) {
               FileInputStream fis = null;
               try {
                   fis = new FileInputStream(myFile);
                   Rect ratio = ImageCodec.getJPEGDimensions(fis);
                   value = ratio.getWidth();
                   setWidth(value);
                   setHeight(ratio.getHeight());
               } catch (Exception ex) {
                   DEBUG.p("PhotoRecord getWidth() caught exception: " + ex.toString());
                   ex.printStackTrace();
               } finally {
                   try {
                       if (fis != null) fis.close();
                   } catch (Exception ex) {
                       DEBUG.p("PhotoRecord getWidth() close caught exception: " + ex.toString());
                       ex.printStackTrace();
                   }
               } 
               
           }           
       }
       return value;
    }
			
	/** 
	 * The height of the photo. If the height of the photo is unknown, zero is returned.
	 */
	public final synchronized int getHeight()	{ 
        // Same lazy lookup as getWidth, filling both fields from one header read.
        int value = ByteArray.readInt(mData, getFieldOffset(HEIGHT_FIELD));
        
        if (value == 0) {
            File myFile = getFile();
            if (myFile != null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(myFile);
                    Rect ratio = ImageCodec.getJPEGDimensions(fis);
                    value = ratio.getHeight();
                    setHeight(value);
                    setWidth(ratio.getWidth());
                } catch (Exception ex) {
                    DEBUG.p("PhotoRecord getHeight() caught exception: " + ex.toString());
                    ex.printStackTrace();
                } finally {
                    try {
                        if (fis != null) fis.close();
                    } catch (Exception ex) {
                        DEBUG.p("PhotoRecord getWidth() close caught exception: " + ex.toString());
                        ex.printStackTrace();
                    }
                }            
            }
        }
        return value;
    }
	
	/**
	 * Returns the File object associated with this photo, if any. This is typically only for 
	 * locally-stored photos. If there is no associated file, this method returns null.
	 */
	public final synchronized File getFile() {
	    return mFile; 
	}
	
	/**
	 * Returns the name of the photo. For photos backed by a file this is the file name, otherwise
	 * it is the name stored in the record.
	 */
	public final synchronized String getName() { 
	    String name = null;
	    // A file-backed name is the file's current name, which renamePhoto keeps in step;
	    // otherwise the name bytes are read using the length stored just before them.
	    if (mFile != null) {
	        name = mFile.getName();
	    } else {
	        int len = ByteArray.readInt(mData, getFieldOffset(NAME_LENGTH_FIELD)); 
	        name = readString(getFieldOffset(NAME_FIELD), len); 
	    }
        return name; 
	}
	
  public final synchronized void setName(String name) {
      // Delegates fully, so a failed rename goes unreported here; callers that need the outcome
      // use renamePhoto.
      renamePhoto(name);
  }
	
	public final synchronized boolean renamePhoto(String name) {
	    // Null or empty names are refused before anything changes.
	    if (name == null || name.length() == 0) { return false; } 
	    // Appends ".JPG" unless the name already ends with it in any case, so "beach" becomes
	    // "beach.JPG" while "beach.jpg" is kept; setNameInternal's own suffix check then sees the
	    // ending and adds nothing.
	    if (!StringUtils.endsWithIgnoreCase(name, ".JPG")) { name = name + ".JPG"; }  // appropriate extension
	    boolean result = false;
	    if (mFile != null) {
	        // Separators are rejected so the new name can only land in the photo's current
	        // directory.
	        if ((name.indexOf('/') >= 0) || (name.indexOf(File.separatorChar) >= 0)) {
	            DEBUG.p("PhotoRecord.renamePhoto() name is not a plain file name: " + name);
	            return false;
	        }
	        // The target is built in the same parent directory, so renameTo only changes the file
	        // name.
	        File renamedFile = new File(mFile.getParent() + '/' + name);
	        result = this.mFile.renameTo(renamedFile);
	        if (result) {
	            mFile = renamedFile;
	            // The cached date may have come from the file's modification time, so it is
	            // dropped and recomputed from the renamed file.
	            mFileCachedTimestamp = null;
	        } else {
	            DEBUG.p("File.renameTo() failure renaming " + mFile.getAbsolutePath() + " to " + renamedFile.getAbsolutePath());
	        }
	    } else {
	        // Buffer-backed renames always succeed and count as a local change, so the device
	        // modification time is bumped.
	        result = true;
	        this.setNameInternal(name);
	        touchDeviceMod();
	    }
	    
	    if (result) {
	        // Observers hear of the change only when it actually took effect.
	        notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.NAME_CHANGED, 0, this);
	    }
	    return result;
	}
	
	
	/**
	 * Returns the absolute (fully-qualified) filesystem path of the file containing the photo, or
	 * null if the photo has no associated file on the filesystem.
	 */
	public final synchronized String getFilesystemPath() {
	    if (mFile != null) {
	        return mFile.getAbsolutePath();
	    } else {
	        return null;
	    }
	}
	
	/** 
	 * Returns the data type of the raw photo. This is used internally to figure out how to decode
	 * the binary data. Photos backed by a file are always JPEGDATA_TYPE.
	 */
	public final synchronized int getRawBitmapDataType() { 
	    int dataType = -1;
	    if (mFile != null) {
	        dataType = JPEGDATA_TYPE;
	    } else {
            dataType = ByteArray.readInt(mData, getFieldOffset(DATA_TYPE_FIELD)); 
        }
	    return dataType;
	}
	
	/** 
	 * Returns the size, in bytes, of the binary data for the raw photo. 
	 */
	public final synchronized int getRawBitmapDataSize()	{
	   int dataSize = 0;
	   if (mFile != null) {
	       // The file length is cast to int, matching the array size that getRawBitmapData
	       // allocates.
	       dataSize = (int)mFile.length();
	   } else {
	       dataSize = ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD) ); 
	   }
        return dataSize;
    }
	
	/** 
	 * Returns the byte array for the raw photo, or null if reading it fails.
	 */
	public final synchronized byte[] getRawBitmapData() {
       byte[] rawData = null;
       try {
           if (mFile != null) {
               // The array is sized from the file length at this moment; the loop below fills it
               // by repeated reads because one read may return fewer bytes.
               rawData = new byte[(int)mFile.length()];
               int offset = 0;
               
               FileInputStream inputStream = new FileInputStream(mFile);
               try {
                   int bytesRead = inputStream.read(rawData, offset, rawData.length - offset);
                   // Stops at end of stream or once the array is full; if the file shrank after
                   // length() was taken, the tail stays zero. For a zero-length file the first
                   // read returns 0 and the loop body never runs.
                   while ((bytesRead != -1) && (offset + bytesRead < rawData.length)) {
                       offset += bytesRead;
                       bytesRead = inputStream.read(rawData, offset, rawData.length - offset);
                   }
               } finally {
                   inputStream.close();
               }
           } else {
               int size = ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD)); 
               // Buffer-backed data is copied out of mData, so the caller gets its own array.
               rawData = readBytes(getFieldOffset(DATA_FIELD), size);
           }
       } catch (Exception ex) {
           DEBUG.p("PhotoRecord.getRawBitmapData() caught exception: " + ex.toString());
           ex.printStackTrace();
       }
       return rawData;
	}
	
    public final synchronized Bitmap getThumbnailBitmap() {
        // The SoftReference may have been cleared by the garbage collector or set to null after
        // new data; either way the thumbnail is rebuilt. generateThumbnailWithHints can store a
        // null Bitmap, so the result may still be null.
        if ((mThumbnailReference == null) || (mThumbnailReference.get() == null)) {
            generateThumbnail();
        }
        return (Bitmap) mThumbnailReference.get();
    }	    
    
    public final synchronized Bitmap getThumbnailBitmapWithHints(int width,int height) {
        // Hints are used only when nothing is cached; a thumbnail cached at another size is
        // returned as it is.
        if ((mThumbnailReference == null) || (mThumbnailReference.get() == null)) {
            generateThumbnailWithHints(width,height);
        }
        return (Bitmap) mThumbnailReference.get();
    }

    public final synchronized Bitmap getDecodedBitmapWithHints(int width,int height) {
        // As with the thumbnail, the hints only matter when the decoded bitmap has to be rebuilt.
        if ((mDecodedBitmapReference == null) || (mDecodedBitmapReference.get() == null)) {
            generateDecodedBitmapWithHints(width,height);
        }
        return (Bitmap) mDecodedBitmapReference.get();
    }


	
	public final synchronized Bitmap getDecodedBitmap() {
        // Decodes at full screen size when the cache is empty; the result is null if decoding
        // failed.
        if ((mDecodedBitmapReference == null) || (mDecodedBitmapReference.get() == null)) {
            generateDecodedBitmap();
        }
        return (Bitmap) mDecodedBitmapReference.get();
	}
	
	public final boolean decodedBitmapAvailable() {
	    boolean result = false;
	    // Looks at the decoded-bitmap size stored in the buffer, not at the in-memory
	    // SoftReference cache, so it reports false after clearDecodedBitmap even though
	    // getDecodedBitmap can still decode one.
	    if (getDecodedBitmapDataSize() != 0) {
	        result = true;
	    }
	    return result;
	}
	
	public final void clearDecodedBitmap() {
        // Writing an empty decoded bitmap also empties the stored thumbnail JPEG, drops both
        // in-memory caches and sends BITMAP_DECODED to observers.
        setDecodedBitmapData(new byte[0],0);
	}
	
	public final synchronized void rotatePhoto(int degrees) {
	    // Only quarter turns are handled; any other angle, including 0 or -90, returns with no
	    // change and no notification.
	    if ((degrees != 90) && (degrees != 180) && (degrees != 270)) {
	        return;
	    }
	    
	    int newWidth, newHeight;
	    // Dimensions are read before rotating, which may parse the file header; a 90 or 270 degree
	    // turn swaps them, so 640x480 becomes 480x640, while 180 keeps 640x480.
	    newWidth = ((degrees == 90) || (degrees == 270)) ? getHeight() : getWidth();
	    newHeight = ((degrees == 90) || (degrees == 270)) ? getWidth() : getHeight();
	    
	    FileInputStream fis = null;
	    File tempFile = null;
	    FileOutputStream fos = null;
	    try {	        
	        if (mFile != null) {
    	        fis = new FileInputStream(mFile);
    	        // The rotated copy is written next to the photo so the later renameTo stays within
    	        // one directory.
    	        tempFile = File.createTempFile("TEMP",".JPG",mFile.getParentFile());	                
	            fos = new FileOutputStream(tempFile);
	            ImageCodec.rotateJPEG(fis,fos,degrees);
	            // Both streams are closed before the delete and rename so the files are no longer
	            // held open; the finally block closes them again, which has no effect on closed
	            // streams.
	            fos.close();
	            fis.close();
	            String path = mFile.getAbsolutePath();
                // The unrotated file is deleted and a fresh File for the same path becomes the
                // rename target.
                mFile.delete();
                mFile = new File(path);
	            // On success tempFile still names a path that no longer exists, so the finally
	            // block leaves it alone; on failure tempFile is cleared so the rotated copy is not
	            // deleted.
	            if (!tempFile.renameTo(mFile)) {
	                // Keep the rotated photo under the temporary name.
	                mFile = tempFile;
	                tempFile = null;
	            }
	            // New dimensions and a cleared date cache are applied only after the file has been
	            // replaced.
	            setWidth(newWidth);
	            setHeight(newHeight);
	            mFileCachedTimestamp = null;
	        } else {
        	    // We are forced to decode and re-encode the image.
        	    // get full-sized non-rotated bytes
        	    byte[] oldbytes = getRawBitmapData();
        	    // allocate more than enough room
    	        byte[] newbytes = new byte[newWidth * newHeight];
    	        // rotate the bytes
    	        int newSize = ImageCodec.rotateJPEG(oldbytes,0,oldbytes.length,newbytes,degrees);
    	        // A non-positive size means the codec produced nothing, and the stored bytes stay
    	        // as they were.
    	        if (newSize > 0) {
    	            // install the rotated bytes
    	            this.setRawBitmapData(newbytes,newSize,this.getRawBitmapDataType(),newWidth, newHeight);
    	            // Only records that came from the object store have the rotation passed on to
    	            // the gallery.
    	            if (this.isSyncedWithObjectStore() == true) {
    	                PhotoGallery.instance().rotateRecord(this,degrees);
    	            }
    	        }
	        }
	        // Any stored decoded bitmap and thumbnail JPEG now show the old orientation, so they
	        // are cleared before observers hear RECORD_ROTATED.
	        clearDecodedBitmap(); 
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_ROTATED, 0, this);
	    } catch (Exception ex) {
	        DEBUG.p("PhotoRecord.rotatePhoto() caught exception: " + ex.toString());
	        ex.printStackTrace();
	    } finally {
	        try {
	            if (fos != null) fos.close();
	        } catch (Exception e) {
	            // no problem
	        }
	        
	        try {
	            if (fis != null) fis.close();
	        } catch (Exception e) {
	            // no problem
	        }	        
	        
	        try {
	            // Removes the temporary file if an exception was thrown.
	            if ((tempFile != null) && (tempFile.exists())) tempFile.delete();
	        } catch (Exception e) {
	            // no problem
	        }	        
	    }
	}
		
    /**
     * Observers are held through WeakReferences, so registering does not keep a listener alive; a
     * listener already present, compared by identity, is not added twice.
     */
    public final synchronized void addObserver(Listener o) { 
        if (o == null) return;
        synchronized(mObservers) {
            boolean found = false;
            int obsCount = mObservers.size();
            for (int ii = 0; (ii < obsCount) && (found == false); ii++) {
                WeakReference obs = (WeakReference)mObservers.elementAt(ii);
                if (o == obs.get()) {
                    found = true;
                }
            }
            if (found == false) {
                mObservers.addElement(new WeakReference(o)); 
            }
        }
    }

    public final synchronized void removeObserver(Listener o) { 
        if (o == null) return;
        synchronized(mObservers) {
            // Walks backward so removing an element does not shift the ones still to be checked.
            int ii = mObservers.size() - 1;
            while(ii >= 0) {
                WeakReference ref = (WeakReference)mObservers.elementAt(ii);                
                Listener l = (Listener)ref.get();
                if (o == l) {
                    mObservers.removeElementAt(ii);
                }               
                ii--;
            }
        }    
    }
    
	public final synchronized void update(SyncObject inObject) {
	    try {
            // The inherited update runs first; the inherited modification times are then mirrored
            // into the buffer so the buffer-reading getters agree with them.
            super.update(inObject);
            this.setDeviceLastMod( mDeviceLastMod );
            this.setServiceLastMod( mServiceLastMod );
            // A non-PhotoRecord argument throws ClassCastException here, which the catch below
            // logs after the timestamps were already written.
            PhotoRecord pr = (PhotoRecord)inObject;
            // The name is copied only when it differs, which avoids rebuilding the buffer; raw
            // image data is not copied by this method.
            if (this.getName().compareTo(pr.getName()) != 0) {
                this.setNameInternal(pr.getName());
            }
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_UPDATED, 0, this);
	    } catch (Exception ex) {
	        DEBUG.p("PhotoRecord.update() caught exception: " + ex.toString());
	        ex.printStackTrace();
	    }
	}
	
	public final synchronized void updateUID(int newUID) {
	    // The old UID is captured before the inherited update so observers receive it as the event
	    // value alongside the record.
	    int oldUid = this.mUID;
	    super.updateUID(newUID);
	    this.setUid(this.mUID);
	    notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.UID_CHANGED, oldUid, this); 
	}
		

    public final synchronized void touchDeviceMod() {
        // Keeps the buffer's device-modification field in step with the inherited value.
        super.touchDeviceMod();
        setDeviceLastMod(mDeviceLastMod);
    }
	
    public final synchronized void writeToStream(ObjectOutputStream os) throws IOException {
        // Fields follow the inherited ones in a fixed order that readFromStream must read back the
        // same way: date, height, width, type, name, raw bytes. For file-backed records the date,
        // dimensions, name and bytes come from the file.
        super.writeToStream(os);
        os.writeInt(this.getDateCreated().getUnixTimeGMT());
        os.writeInt(this.getHeight());
        os.writeInt(this.getWidth());
        os.writeInt(this.getRawBitmapDataType());        
        os.writeString(this.getName());
        os.writeBinary(this.getRawBitmapData());
    }

    public final synchronized void readFromStream(ObjectInputStream ois, int classVersion) throws IOException, ObjectFormatException {
        super.readFromStream(ois, classVersion);
        // The inherited fields just read are mirrored into the buffer, which is what the getters
        // read.
        setUid(mUID);
        setDeviceLastMod( this.mDeviceLastMod );
        setServiceLastMod( this.mServiceLastMod );

        setDateCreated(new Date(ois.readInt()));
        
        // Height comes before width, matching writeToStream.
        int height = ois.readInt();
        int width = ois.readInt();
        
        int dataType = ois.readInt();
        // The type is stored before the name so setNameInternal sees it and adds the .jpg suffix
        // for JPEG records.
        setRawBitmapDataType(dataType);
        
        String name = ois.readString();
        setNameInternal(name);
        
        byte[] rawData = ois.readBinary();
        // Raw data goes in after the name; getFieldOffset recomputes the name's position from the
        // new data size, so this order still leaves a consistent buffer.
        setRawBitmapData(rawData, rawData.length, dataType, width, height);
    }
    
    /**
     * Logs the base fields with their buffer offsets, then hex dumps of the name and raw data; for
     * file-backed records most values come from the file.
     */
    public final synchronized void dumpRecord() {
        DEBUG.p("--- Dumping PhotoRecord");
        DEBUG.p("Uid: " + getUid() + " at offset " + getFieldOffset(UID_FIELD) );
        DEBUG.p("Device mod: " + getDeviceLastMod() + " at offset " + getFieldOffset(DEVICE_LAST_MOD_FIELD) );
        DEBUG.p("Service mod: " + getServiceLastMod() + " at offset " + getFieldOffset(SERVICE_LAST_MOD_FIELD) );
        DEBUG.p("Date: " + getDateCreated().getUnixTimeGMT() + " at offset " + getFieldOffset(DATE_CREATED_FIELD) );
        DEBUG.p("Width: " + getWidth() + " at offset " + getFieldOffset(WIDTH_FIELD) );
        DEBUG.p("Height: " + getHeight() + " at offset " + getFieldOffset(HEIGHT_FIELD) );
        DEBUG.p("Type: " + getRawBitmapDataType() + " at offset " + getFieldOffset(DATA_TYPE_FIELD) );
        DEBUG.p("Data size: " + getRawBitmapDataSize() + " at offset " + getFieldOffset(DATA_SIZE_FIELD) );
        DEBUG.p("Name:");
        DEBUG.hexDump(getName().getBytes(), 0, true, false);
        DEBUG.p("Data:");
        DEBUG.hexDump(getRawBitmapData(), 0, false, true);
        DEBUG.p("--- End");
    }

    
/////// THUMBNAIL / FULL SIZE LOADING
    
    public final synchronized Bitmap getThumbnailBitmap(boolean asynchronous, Listener l, Bitmap placeHolder) {
        // The asynchronous arguments are ignored; every method in this group decodes synchronously
        // on the caller's thread and never uses the listener or placeholder.
        return getThumbnailBitmap();
    } 
    
    public final synchronized Bitmap getThumbnailBitmapAsync(Listener l, Bitmap placeHolder, boolean noWait) {
        return getThumbnailBitmap();
    }

    public final synchronized Bitmap getDecodedBitmapAsync(Listener l, Bitmap placeHolder, boolean opportunistic) {
        // Goes through the three-argument form, which also ignores its arguments.
        return getDecodedBitmap(true,l,placeHolder);
    }
        
    public final synchronized Bitmap getDecodedBitmap(boolean asynchronous, Listener l, Bitmap placeHolder) {    
        return getDecodedBitmap();
    } 
    
    /**
     * Returns the live buffer; every variable-length write replaces mData with a new array, so a
     * held reference goes stale after such a write.
     */
    final byte[] getByteArray() { return mData; }
    
    final synchronized void releaseDecodedBitmap() {
        // Same effect as clearDecodedBitmap: decoded bitmap and thumbnail JPEG emptied, caches
        // dropped, BITMAP_DECODED sent.
        setDecodedBitmapData(new byte[0],0); // clears the decoded bitmap byte array
    }
    
    /**
     * When true, each writeBytes call sends RECORD_UPDATED and rotatePhoto passes buffer-backed
     * rotations to the gallery.
     */
    final boolean isSyncedWithObjectStore() { return mSyncWithObjectStore;  }
    final void setSyncedWithObjectStore(boolean value) { mSyncWithObjectStore = value;  }
    
    /////// PRIVATE CLASS METHODS

    private final synchronized void setUid(int uid)												{ ByteArray.writeInt(mData, getFieldOffset(UID_FIELD), uid); }
    /**
     * Fixed-size fields are overwritten in place, without reallocating mData or notifying
     * observers.
     */
    private final synchronized void setDeviceLastMod(int deviceLastMod)							{ ByteArray.writeInt(mData, getFieldOffset(DEVICE_LAST_MOD_FIELD), deviceLastMod); }
    private final synchronized void setServiceLastMod(int serviceLastMod)						{ ByteArray.writeInt(mData, getFieldOffset(SERVICE_LAST_MOD_FIELD), serviceLastMod); }
	private final synchronized void setRawBitmapData(byte[] data, int length, int type, int width, int height) {
	    // Null data is stored as empty and a negative length as zero.
	    if (data == null) data = new byte[0];
	    if (length < 0) length = 0;
	    
	    // The bytes must be written before the size is updated, because writeBytes reads the old
	    // size to know how much to replace.
	    writeBytes(DATA_FIELD, data, length);
	    setRawBitmapDataSize(length);
	    setRawBitmapDataType(type);
	    setWidth(width);
	    setHeight(height);	    
	    // Cached bitmaps came from the old bytes, so both are dropped; the stored decoded and
	    // thumbnail bytes in the buffer are left untouched.
	    mThumbnailReference = null;
        mDecodedBitmapReference = null;
	}
	
	private final synchronized void setRawBitmapDataType(int dataType)							{ ByteArray.writeInt(mData, getFieldOffset(DATA_TYPE_FIELD), dataType); }
	private final synchronized void setWidth(int width)											{ ByteArray.writeInt(mData, getFieldOffset(WIDTH_FIELD), width); }
	private final synchronized void setHeight(int height)										{ ByteArray.writeInt(mData, getFieldOffset(HEIGHT_FIELD), height); }
	private final synchronized void setDateCreated(Date dateCreated)							{ ByteArray.writeInt(mData, getFieldOffset(DATE_CREATED_FIELD), dateCreated.getUnixTimeGMT()); }
	private final synchronized void setNameLength(int nameLength)								{ ByteArray.writeInt(mData, getFieldOffset(NAME_LENGTH_FIELD), nameLength); }
	
	/**
	 * Sets the name, but does not send out a notification.
	 */
	private final synchronized void setNameInternal(String newName) {
	    
	    // The suffix check reads the data type already in the buffer, so callers set the type
	    // first; with JPEG type an empty name becomes ".jpg", as in the bytes-based constructor.
	    if ( this.getRawBitmapDataType() == JPEGDATA_TYPE && 
	            !StringUtils.endsWithIgnoreCase(newName, ".jpg") )
	    { 
	        newName = newName + ".jpg"; 
	    }
        // Written before the length for the same reason as in setRawBitmapData; the length is the
        // byte count in the default encoding, which is what readString decodes.
        writeString(NAME_FIELD, newName);
        setNameLength(newName.getBytes().length);
    }
	
	private final synchronized void setRawBitmapDataSize(int dataSize)							{ ByteArray.writeInt(mData, getFieldOffset(DATA_SIZE_FIELD), dataSize); }
	private final synchronized void setDecodedBitmapDataSize(int thumbSize)						{ ByteArray.writeInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD), thumbSize); }
    private final synchronized int getDecodedBitmapDataSize()                                   { return ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD)); }
    private final synchronized byte[] getDecodedBitmapData()                                    {
        int dataSize = ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD));
        return readBytes(getFieldOffset(DECODED_BITMAP_DATA_FIELD), dataSize);
    }
    
	/**
	 * Package-visible entry point for storing decoded pixels; clearing both caches first makes the
	 * next getter rebuild from the new data.
	 */
	final synchronized void setDecodedBitmapData(byte[] data, int size) {
	    mThumbnailReference = null;
	    mDecodedBitmapReference = null;  
	    
	    // Store the decoded bitmap
        writeBytes(DECODED_BITMAP_DATA_FIELD, data, size);
        setDecodedBitmapDataSize(size);
        
        // Clear the stored thumbnail JPEG
        setThumbnailData(data, 0);
        
        // This is not a local change, so touchDeviceMod() is not called here
        
        // Make sure observers get notified
        notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.BITMAP_DECODED, 0, this);        
    }

	private final synchronized void setThumbnailDataSize(int thumbSize)						{ ByteArray.writeInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD), thumbSize); }
    private final synchronized byte[] getThumbnailData()                                    {
        int dataSize = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD));
        return readBytes(getFieldOffset(THUMBNAIL_JPEG_DATA_FIELD), dataSize);
    }
    
    private final synchronized void setThumbnailData(byte[] data, int size) {
        mThumbnailReference = null;  
        
        // Bytes are written before the size field changes, as writeBytes requires.
        writeBytes(THUMBNAIL_JPEG_DATA_FIELD, data, size);
        setThumbnailDataSize(size);
    }
		
	final synchronized void generateThumbnail() {
	    // Uses the screen-derived THUMBNAIL_WIDTH and THUMBNAIL_HEIGHT as hints.
	    generateThumbnailWithHints(THUMBNAIL_WIDTH,THUMBNAIL_HEIGHT);
    }
     
    final synchronized void generateThumbnailWithHints(int width,int height) {
	    Bitmap thumbnail = null;                
	    try {	        
	        // File-backed photos decode a thumbnail straight from the JPEG; buffer-backed ones
	        // decode the stored thumbnail JPEG bytes, and empty bytes skip decoding and fall
	        // through to the fallback.
	        if (mFile != null) {
	            FileInputStream fis = null;
	            try {
	                
	                fis = new FileInputStream(mFile);
	            	// If this call throws, control jumps to the outer catch and the fallback below
	            	// is skipped; only a null result reaches it.
	            	thumbnail = ImageCodec.decodeJPEGThumbnail(fis,width,height);	            
	            } finally {
	                try {
	                    if (fis != null) {
	                        fis.close();
	                        fis = null;
	                    }
	                } catch (Exception ex) {
	                    DEBUG.p("generateThumbnailWithHints close caught exception: " + ex.toString());
	                    ex.printStackTrace();
	                }
	            }
	        } else {
                int dataSize = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD));
                byte[] data = readBytes(getFieldOffset(THUMBNAIL_JPEG_DATA_FIELD), dataSize);
                
	            // Try to decode the thumbnail data
                if (data != null && data.length > 0) {
                    thumbnail = ImageCodec.decodeJPEG(data, 0, data.length,Screen.getColorSpace(),width,height);
                }
	        }

	        // If that's null, try to build a software scaled thumbnail from the decoded bitmap
	        if (thumbnail == null) {
	            // Fallback: shrink the decoded bitmap, keeping its aspect ratio; getting it may
	            // itself trigger a full decode.
	            Bitmap bm = this.getDecodedBitmap();
	            if (bm != null) {
	                Rect sourcerect = new Rect(bm.getWidth(),bm.getHeight());
	                double widthFactor = (double)sourcerect.getWidth() / (double) sourcerect.getHeight();
	                Rect destrect = new Rect();
	                // Wide or square images fit the hint width, tall ones the hint height. A
	                // 640x480 source with hints 150x120 gives a factor of 1.333 and 150x112; a
	                // 480x640 source gives 90x120.
	                boolean bwide = bm.getWidth() >= bm.getHeight();
                    if (bwide) { 
                        destrect.setSize(width, (int)(width / widthFactor));
                    } else { 
                        destrect.setSize((int)(height * widthFactor), height);
                    }
                    thumbnail = new Bitmap(destrect.getWidth(), destrect.getHeight());
                    Bitmap.copyBits(thumbnail, destrect, bm, sourcerect);
	            }
	        }
	    } catch (Exception ex) {
	        DEBUG.p("PhotoRecord.generateThumbnail() caught exception: " + ex.toString());
	        ex.printStackTrace();
	    }
        // The reference is replaced even when thumbnail is null, so a later getter finds it empty
        // and tries again.
        mThumbnailReference = new SoftReference<Bitmap>(thumbnail);
	}	
	
	final synchronized void generateDecodedBitmap() {
        // Hints are the full screen size.
        generateDecodedBitmapWithHints(Screen.getWidth(),Screen.getHeight());
	}    

	// The hints are the ideal, maximal sizes of the decoded bitmap
	final synchronized void generateDecodedBitmapWithHints(int decodedWidth,int decodedHeight) {
		Bitmap smartscale = null;
        Bitmap lossless = null;
        
        try {
			if (mFile != null) {
				
				// The decoder is asked for the hint size; the result is then fitted below.
				FileInputStream fis = new FileInputStream(mFile);
                try {
                    lossless = ImageCodec.decodeJPEG(fis,Screen.getColorSpace(),decodedWidth,decodedHeight);
                } finally {
                    fis.close();
                }
			} else {
				byte[] rawData = this.getRawBitmapData();
                // Null raw data throws here and is logged by the catch, leaving the cached bitmap
                // null.
                lossless = ImageCodec.decodeJPEG(rawData,0,rawData.length, Screen.getColorSpace(),decodedWidth,decodedHeight);

			}
			if (lossless != null) {
				double aspectRatio = 0;
				
                // Landscape or square images keep the hint width and derive the height; portrait
                // ones keep the hint height. With hints 320x240, a 1600x1200 image gives 320x240
                // and a 1200x1600 image gives 180x240.
                if (lossless.getWidth() >= lossless.getHeight())
                {
                    // It's a landscape shot
                    aspectRatio = (double) lossless.getHeight() / (double) lossless.getWidth(); 
                    decodedHeight = (int) ((double) decodedWidth * aspectRatio);
                } else {
                    // It's a portrait shot
                    aspectRatio = (double) lossless.getWidth() / (double) lossless.getHeight(); 
                    decodedWidth = (int) ((double) decodedHeight * aspectRatio);
                }
				smartscale = new Bitmap(decodedWidth, decodedHeight);
				// copyScaled scales the decoded image into the target size.
				smartscale.copyScaled(lossless);
			} else {
			    DEBUG.p("GENERATE DECODED BITMAP PRODUCED A 'null' FULLSIZE BITMAP.");
			}
		} catch (Exception ex) {
			DEBUG.p("PhotoRecord.generateDecodedBitmap() caught exception:" + ex.toString());
			ex.printStackTrace();
		}
		// As with thumbnails, a null result is still wrapped, so the next getter retries the
		// decode.
		mDecodedBitmapReference = new SoftReference<Bitmap>(smartscale);
	}
    

    /**
     * Listeners run synchronously on the calling thread while the mObservers lock is held. Cleared
     * references are pruned in place: the index and count step back so the element shifted into
     * slot ii is not skipped.
     */
    private final void notifyObservers(int type, int what, int value,Object obj) {
        synchronized(mObservers) {
            int obsCount = this.mObservers.size();
            for (int ii = 0; ii < obsCount; ii++) {
                WeakReference r = (WeakReference)this.mObservers.elementAt(ii);
                Listener l = (Listener)r.get();
                if (l != null) {
                    l.sendEvent(type, what, value, obj);
                } else {
                    mObservers.removeElementAt(ii);
                    obsCount--;
                    ii--;
                }
            }
        }
    }
    
    /**
     * Offsets are computed from the current buffer on each call: fixed fields sit at index * 4,
     * and each later field starts after the previous data field plus the length in its size field,
     * found by recursion. With 1000 raw bytes and a 9-byte name, the name length is at 1032, the
     * name at 1036, the thumbnail size at 1045 and its data at 1049. Unknown indices give -1.
     */
    private final int getFieldOffset(int fieldName) {
        int index = -1;
        int len = 0;
        switch (fieldName) {
            case UID_FIELD:                         // fall through
            case DEVICE_LAST_MOD_FIELD:             // fall through
            case SERVICE_LAST_MOD_FIELD:            // fall through
            case DATE_CREATED_FIELD:                // fall through
            case WIDTH_FIELD:                       // fall through
            case HEIGHT_FIELD:                      // fall through
            case DATA_TYPE_FIELD:                   // fall through
            case DATA_SIZE_FIELD:                   // fall through
            case DATA_FIELD:                        // fall through
                index = fieldName * 4; 
                break;
            case NAME_LENGTH_FIELD: 
                len = ByteArray.readInt(mData, getFieldOffset(DATA_SIZE_FIELD));
                index = getFieldOffset(DATA_FIELD) + len;
                break;
            case NAME_FIELD: 
                index = getFieldOffset(NAME_LENGTH_FIELD) + 4;
                break;
            case THUMBNAIL_SIZE_FIELD: 
                len = ByteArray.readInt(mData, getFieldOffset(NAME_LENGTH_FIELD));
                index = getFieldOffset(NAME_FIELD) + len;
                break;
            case THUMBNAIL_DATA_FIELD: 
                index = getFieldOffset(THUMBNAIL_SIZE_FIELD) + 4;
                break;
            case DECODED_BITMAP_SIZE_FIELD: 
                len = ByteArray.readInt(mData, getFieldOffset(THUMBNAIL_SIZE_FIELD));
                index = getFieldOffset(THUMBNAIL_DATA_FIELD) + len;
                break;
            case DECODED_BITMAP_DATA_FIELD: 
                index = getFieldOffset(DECODED_BITMAP_SIZE_FIELD) + 4;
                break;
            case THUMBNAIL_JPEG_SIZE_FIELD: 
                len = ByteArray.readInt(mData, getFieldOffset(DECODED_BITMAP_SIZE_FIELD));
                index = getFieldOffset(DECODED_BITMAP_DATA_FIELD) + len;
                break;
            case THUMBNAIL_JPEG_DATA_FIELD: 
                index = getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD) + 4;
                break;
        }
        return index;
    }
    
    private final String readString(int offset, int len) {
        String value = null;
        try {
            // Decodes with the platform default charset; if the bounds raise
            // ArrayIndexOutOfBoundsException the name reads as empty.
            value = new String(mData, offset, len);
        } catch (ArrayIndexOutOfBoundsException ex) {
            DEBUG.p("PhotoRecord.readString() caught ArrayIndexOutOfBoundsException:" + ex.toString());
            ex.printStackTrace();            
            value = "";
        }
        return value;    
    }
    
    private final void writeString(int fieldName, String value) {
        writeBytes(fieldName, value.getBytes(), value.getBytes().length);    
    }
    
    private final byte[] readBytes(int offset, int size) {
        // Always returns a new copy; a zero size yields an empty array.
        byte[] bytes = new byte[size];
        System.arraycopy(mData, offset, bytes, 0, size);
        return bytes;
    }
    
    private final void writeBytes(int fieldName, byte[] value, int newlen) {
        int offset, oldlen;
        
        // the size of a data field is stored in the field before it
        offset = getFieldOffset(fieldName - 1);
        // The size field must still hold the old length, which is why callers update it only after
        // this call.
        oldlen = ByteArray.readInt(mData, offset);
        int totalOldLen = mData.length;
        // A 48-byte buffer gaining a 5-byte name (old length 0) at offset 36 becomes 53 bytes: 36
        // bytes copied, the 5 new bytes, then the remaining 12 shifted to 41 through 52.
        int totalNewLen = totalOldLen + (newlen - oldlen);

        byte[] dataCopy = new byte[totalNewLen];
        
        offset = getFieldOffset(fieldName);
        
        try {
            // Copy the data from the front segment
            System.arraycopy(mData, 0, dataCopy, 0, offset);
            
            // Copy the new data
            System.arraycopy(value, 0, dataCopy, offset, newlen);
            
            // Copy the data from the rear segment
            System.arraycopy(mData, offset + oldlen, dataCopy, offset + newlen, mData.length - (offset + oldlen));
        } catch (ArrayIndexOutOfBoundsException ex) {
            DEBUG.p("PhotoRecord.readString() caught ArrayIndexOutOfBoundsException:" + ex.toString());
            ex.printStackTrace();
        }
        
        // Make mData point to our COPY of the data
        mData = dataCopy;
        
        // Only store-backed records announce buffer changes, once per rewritten field.
        if (this.mSyncWithObjectStore == true) {
            notifyObservers(EventType.EVENT_PHOTO_RECORD, EventType.RECORD_UPDATED, 0, this);
        }
    }

    /////// CONSTRUCTION
    
    private byte[] mData;	// all record data is kept in this buffer
	/**
	 * When set, file-backed getters read from this file instead of most of the buffer's fields.
	 */
	private File mFile;
    /**
     * EXIF or file-time date for mFile; null means not yet computed.
     */
    private Date mFileCachedTimestamp;
    private boolean mSyncWithObjectStore;                        // set by the object store
    /**
     * Soft caches of built Bitmaps; null or cleared means rebuild on the next get.
     */
    private SoftReference mThumbnailReference;
    private SoftReference mDecodedBitmapReference;
    /**
     * WeakReferences to Listener objects; also the lock for observer changes and notifications.
     */
    private Vector mObservers;
	
	public PhotoRecord() {
        // 32 bytes of fixed ints plus four zero size fields for name, thumbnail, decoded bitmap
        // and thumbnail JPEG: 32 + 4 * 4 = 48.
        mData = new byte[48];         // fixed fields plus the empty size fields
        mSyncWithObjectStore = false;
        mObservers = new Vector();
        // Copies the inherited UID into the buffer so getUid matches it.
        setUid(this.mUID);  // from parent
    }

    public PhotoRecord(byte[] rawData, int size, int type, int width, int height) {
        this(); // do base actions (set uid, fill size)

        // Data and type are set before the name so setNameInternal applies the JPEG suffix rule.
        setRawBitmapData(rawData, size, type, width, height);
        setNameInternal("");
        
        // Grab the date from the JPEG headers if available, else assign current time.
        Date date = null;
        try {
            // A missing or unreadable EXIF date ends as null or a caught NullPointerException, and
            // the current time is used instead.
            date = DateUtils.javaDateToDangerDate(ImageCodec.getJPEGDateTime(rawData));
        } catch (NullPointerException ex) {
        	date = null;
		}
        if (date == null) {
        	date = new Date();
        }
        setDateCreated(date);
        // Marks the new record as a local change.
        touchDeviceMod();
    }

    public PhotoRecord(String filename) {
        this();
        // Only the path is kept; dimensions and date are read lazily from the file by their
        // getters.
        mFile = new File(filename);
        mFileCachedTimestamp = null;
    }

    // Builds a record from stored data, taking the base fields from the buffer
    PhotoRecord(byte[] data) {
        // The given array becomes the record's buffer directly, and the record is marked as coming
        // from the store.
        mData = data;
        mSyncWithObjectStore = true;
        mObservers = new Vector();
        
        // Prevent crashes from ArrayOutOfBounds later
	    int offset;
        // Buffers that end before a trailing size field are extended by four zero bytes so that
        // field reads as length zero. The checks run in layout order because each later offset
        // reads the size field that the previous check guarantees.
        offset = getFieldOffset(THUMBNAIL_SIZE_FIELD);
        if (offset  >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] newdata = new byte[offset + 4];
            System.arraycopy(mData,0,newdata,0,mData.length);
            mData = newdata;
        }
        offset  = getFieldOffset(DECODED_BITMAP_SIZE_FIELD);
        if (offset >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] newdata = new byte[offset + 4];
            System.arraycopy(mData,0,newdata,0,mData.length);
            mData = newdata;
        }
        offset  = getFieldOffset(THUMBNAIL_JPEG_SIZE_FIELD);
        if (offset >= mData.length) {
            DEBUG.p("*** GROWING 'mDATA' FOR PHOTO RECORD ***");
            byte[] newdata = new byte[offset + 4];
            System.arraycopy(mData,0,newdata,0,mData.length);
            mData = newdata;
        }

        // Copy the base fields into the actual, client-side instance variables
        mUID = getUid();
        // Base fields flow the other way here: from the buffer into the inherited variables.
        mDeviceLastMod = getDeviceLastMod();
        mServiceLastMod = getServiceLastMod();
    }

}
