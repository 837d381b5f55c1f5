package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.app.ResourceDatabase;
import danger.app.ResourceEvents;
import danger.app.ResourceIDs;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Class to create photos and import them into the Gallery.
 */
public class ImageImport extends Listener {
    private Vector mPhotoVector;
    private Vector mBoxVector;

    ///////////////////////////////////////////////////////////////////////////
    // PhotoRecord creation APIs
    //

    /**
     * Given a byte stream and a fileName, create a PhotoRecord. The byte
     * stream may be one of three formats :
     * - already a correctly formed JPEG, send down as is
     * - a format decodable by ImageCodec.decodeImage()
     * - corrupt
     *
     * In the second case, the image is re-encoded as JPEG and a ".PNG" or
     * ".GIF" suffix is dropped from the file name.
     *
     * @param inDataStream The byte array containing the image
     * @param fileName name of image file or the desired image file name
     * @return a new PhotoRecord, or null if the data cannot be converted
     */

    public PhotoRecord createImportRecord(byte[] inDataStream,
                                          String fileName) {

        // Data that is already JPEG is stored unchanged. Anything else is decoded and re-encoded,
        // and the method returns null if that fails.
        if (ImageCodec.isJPEG(inDataStream) == false) {
            inDataStream = ConvertImageData(inDataStream);
            if (inDataStream == null)
                return null;
            // The suffix test ignores case and drops the last four characters, so "Cat.png"
            // becomes "Cat". Names of data that was already JPEG, and other extensions, are left
            // as given.
            if (StringUtils.endsWithIgnoreCase(fileName, ".PNG") ||
                StringUtils.endsWithIgnoreCase(fileName, ".GIF"))
                fileName = fileName.substring(0, fileName.length()-4);
        }


        // By this point the bytes are JPEG, either as given or as re-encoded, so the dimensions
        // are read from the JPEG data itself.
        Rect sizeRect = ImageCodec.getJPEGDimensions(inDataStream);
        // The full array length is stored as the data length, which is why ConvertImageData trims
        // its output to the encoded size.
        PhotoRecord photorec = new PhotoRecord(inDataStream,
                                               inDataStream.length,
                                               2, // m_Orientation
                                               sizeRect.getWidth(), // m_Width
                                               sizeRect.getHeight()); // m_Height

        if (photorec != null)
            photorec.renamePhoto(fileName);

        return photorec;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Image Conversion Utility
    //

    /**
     * Performs the conversion from any decodeable image format into a
     * JPEG byte stream. The output buffer starts at the size of the
     * decoded pixel data and is grown until encoding succeeds or a size
     * limit is reached.
     *
     * @param inDataStream An array containing the image data
     * @return The JPEG byte stream, or null on failure
     */
    private final byte[] ConvertImageData (byte [] inDataStream) {
        Bitmap bitmap = ImageCodec.decodeImage(inDataStream);
        if (bitmap == null)
            return null;

        bitmap = Bitmap.convertToScreenColorSpace(bitmap);

        /* The encoded size is not known in advance, so retry with a
           larger buffer until the encoder fits or the limit is hit. */
        int outputLength = bitmap.getPixels().length;
        // The 1024-byte floor keeps the step (a quarter) and the limit (four times) from getting
        // tiny for very small images.
        if (outputLength < 1024)
            outputLength = 1024;

        // Worked example: 1000 bytes of pixels rounds up to 1024, so the step is 256 and the limit
        // 4096.
        int lengthIncrement = outputLength/4;
        int lengthLimit = outputLength*4;
        byte [] tempArray;
        int actualSize = -1;

        // The step is added before each try, so the first buffer is already 1.25 times the start
        // size; with the numbers above the encoder sees 1280, 1536 and so on up to 4096, at most
        // 12 attempts. A negative result is retried with a larger buffer until the limit is
        // reached.
        do {
            outputLength += lengthIncrement;
            tempArray = new byte [outputLength];
            actualSize = ImageCodec.encodeJPEG(bitmap, tempArray, 95);
        } while (actualSize < 0 && outputLength < lengthLimit);

        // Encoding failed
        if (actualSize < 0)
            return null;

        // Trim to the encoded size; callers use the array length as the JPEG length.
        byte [] rval = new byte [actualSize];
        System.arraycopy(tempArray, 0, rval, 0, actualSize);

        return rval;
    }

    public boolean addOneImageToGallery (PhotoRecord inPhotoRec,
                                         boolean inDisplayMsgBox) {

        // Short-circuit order: the Gallery is only asked to add a record that is non-null and
        // whose raw data is JPEG. True is returned only when the add succeeded.
        if (inPhotoRec != null &&
            ImageCodec.isJPEG(inPhotoRec.getRawBitmapData()) &&
            PhotoGallery.instance().addRecord(inPhotoRec, true)) {
            // With inDisplayMsgBox false no alert is shown either way, so receiveEvent can show
            // one summary alert for a batch.
            if (inDisplayMsgBox == true)
                ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_SUCCESS).show();
            return true;
        }

        DEBUG.p(" ImageImport: cannot add new photo to the Gallery.");
        if (inDisplayMsgBox == true)
            ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_FAILURE).show();

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // UI utilities
    //

    /**
     * Builds a checkable group box showing the photo's thumbnail, name,
     * size and dimensions.
     */
    private final GroupBox createGroupBoxFromPhoto(PhotoRecord thePhotoRec,
                                                   Rect theGroupBoxRect,
                                                   Rect theImageRect,
                                                   Rect theNameRect,
                                                   Rect theSizeRect) {

        // Make the bullet and position that window...
        CheckBox bullet = new CheckBox();
        // The box starts with value 1, which receiveEvent reads as selected, so every photo is
        // preselected. addImagesDialog later replaces this frame with the box's list position.
        GroupBox gbox = new GroupBox(bullet, 1);
        gbox.setFrame(theGroupBoxRect);
        gbox.setValue(1);
        gbox.show();

        // Squeeze the thumbnail, center it and make the ImageView
        Bitmap source_bmap = thePhotoRec.getThumbnailBitmap();
        int srcWidth = source_bmap.getWidth();
        int srcHeight = source_bmap.getHeight();
        Rect srcRect = new Rect(srcWidth, srcHeight);
        // Worked example: a 160x120 thumbnail in an 80x80 image area has ar 1.33, fits to 80x60
        // and moves 10 pixels down; a 120x160 thumbnail fits to 60x80 and moves 10 right. Square
        // thumbnails take the landscape branch.
        double ar = (double)srcWidth / (double)srcHeight;
        boolean landscape = (srcWidth >= srcHeight);

        // Blit the image so that the aspect ratio is preserved
        Bitmap bmap = new Bitmap(theImageRect.getWidth(), theImageRect.getHeight());
        Pen pen = bmap.createPen();
        pen.setColor(0xffffff);
        // Filled white first so the bands left uncovered by the fitted image are white.
        pen.fillRect(0, 0, theImageRect.getWidth(), theImageRect.getHeight());
        Rect destRect = new Rect();

        if (landscape) {
            destRect.setSize(theImageRect.getWidth(), (int) (theImageRect.getWidth()/ar));
            destRect.translate(0, (theImageRect.getHeight() - destRect.getHeight())/2);
        } else {
            destRect.setSize((int)(theImageRect.getHeight()*ar), theImageRect.getHeight());
            destRect.translate((theImageRect.getWidth() - destRect.getWidth())/2, 0);
        }

        // The whole thumbnail (srcRect) goes into destRect.
        source_bmap.copyBitsTo(bmap, destRect, srcRect);
        ImageView imageView = new ImageView(bmap);
        imageView.setFrame(theImageRect);
        imageView.show();
        gbox.addChild(imageView);

        // Photo name
        StaticText sText = new StaticText(thePhotoRec.getName());
        sText.setFrame(theNameRect);
        sText.setFont(Font.findBoldSystemFont());
        sText.show();

        // The file size string, and ... and the image dimensions
        String sizeString = StringUtils.makeSizeString(thePhotoRec.getRawBitmapDataSize());
        String dimensionText = new StringBuffer().append(String.valueOf(thePhotoRec.getWidth()))
            .append(" x ").append(String.valueOf(thePhotoRec.getHeight())).toString();
        StaticText sText2 = new StaticText(new StringBuffer().append(sizeString).append(" (")
                                           .append(dimensionText).append(')').toString());
        sText2.setFrame(theSizeRect);
        sText2.show();

        gbox.addChild(sText);
        gbox.addChild(sText2);

        return gbox;
    }

    public void addImagesDialog (Vector inPhotoVector)
    {
        // mPhotoVector and mBoxVector are index-parallel: box i belongs to photo i, and
        // receiveEvent depends on that. Both are replaced on each call.
        mPhotoVector = inPhotoVector;
        mBoxVector = new Vector();

        // Get the dialog and its scrollview.
        DialogWindow importPopup = ResourceDatabase.getSysDialog(ResourceIDs.DIALOG_IMPORT, this);
        // The scroll view and the template frames below are looked up in the dialog resource by
        // child id.
        ScrollView scrollView = (ScrollView) importPopup.getChildWithID(7);

        // Resource dialog settings
        Rect groupBoxSizeRect = importPopup.getDescendantWithID(6).getFrame();
        Rect imageFrameRect = importPopup.getDescendantWithID(2).getFrame();
        Rect photoNameRect = importPopup.getDescendantWithID(3).getFrame();
        Rect photoSizeRect = importPopup.getDescendantWithID(4).getFrame();

        int boxHeight = groupBoxSizeRect.getHeight();
        Rect boxPositionRect = new Rect(groupBoxSizeRect);

        // Clear all the previous items
        scrollView.removeAllChildren();

        // One scroll step moves by one box height.
        scrollView.setScrollDelta(boxHeight);

        for (int i = 0; i < inPhotoVector.size(); i++) {
            GroupBox gbox = createGroupBoxFromPhoto((PhotoRecord)inPhotoVector.elementAt(i), groupBoxSizeRect,
                                                    imageFrameRect, photoNameRect, photoSizeRect);

            // Box i sits i*(boxHeight+1) below the template frame, leaving a 1-pixel gap; with
            // boxHeight 40, box 2 is offset by 82.
            boxPositionRect.translate(groupBoxSizeRect, 0, i*(boxHeight+1));
            gbox.setFrame(boxPositionRect);
            scrollView.addChild(gbox, 0);
            mBoxVector.addElement(gbox);
        }
        // Recomputed once, after all boxes are added, so the scroll range covers the last box.
        scrollView.calcBottom();

        // Let's go!
        importPopup.show();
    }

    public boolean receiveEvent (Event e) {
        // Only event type -40080 is handled here. addImagesDialog must have run first so both
        // vectors are set.
        if (e.type == ResourceEvents.EVENT_IMPORT_SELECTED) {
            boolean addSuccess = false;
            int nbSelected = 0;

            DialogWindow addingWindow = ResourceDatabase.getSysDialog(ResourceIDs.DIALOG_PROGRESS, this);
            addingWindow.show();

            // Adding stops at the first failure: later selected photos are neither tried nor
            // counted in nbSelected, and addSuccess holds the result of the last attempt.
            for (int i = 0; i< mPhotoVector.size(); i++) {
                GroupBox testgroup = ((GroupBox) mBoxVector.get(i));
                if (testgroup.getValue() == 1) {
                    nbSelected++;
                    addSuccess = addOneImageToGallery((PhotoRecord) mPhotoVector.elementAt(i),
                                                      false);
                    if (addSuccess == false)
                        break;
                }
            }

            addingWindow.hide();

            // No alert when nothing was selected.
            if (nbSelected == 0)
                return true;

            // One summary alert: the plural form when more than one photo was attempted, otherwise
            // the same single-photo alerts addOneImageToGallery uses.
            if (addSuccess) {
                if (nbSelected > 1)
                    ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_SUCCESS_PLURAL).show();
                else
                    ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_SUCCESS).show();
            } else {
                if (nbSelected > 1)
                    ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_FAILURE_PLURAL).show();
                else
                    ResourceDatabase.getSysAlert(ResourceIDs.ALERT_IMPORT_FAILURE).show();
            }

            return true;
        }
        return super.receiveEvent(e);
    }

    public ImageImport() {DEBUG.p(" ImageImport created"); }
}
