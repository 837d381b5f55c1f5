/*
 * Describes a bitmap as a file resource typed kResType_Bitmap; the constructors chain so that a
 * key and then a file name can be added. Output writes the inherited fields, a "bitmap" header and
 * the file name.
 */
package tools.dre;

import java.io.PrintStream;

public class BitmapResource extends FileResource {

    public BitmapResource(String basePath) {
        super(basePath);

        setType(kResType_Bitmap);
    }
    
    public BitmapResource(String symString, String basePath) {
        this(basePath);
        setKey(symString);
    }

    public BitmapResource(String symString, String basePath, String fileName) {
        this(symString, basePath);
        setFileName(fileName);
    }
    
    /**
     * IDs ending in ID_LARGE_ICON, ID_SMALL_ICON or ID_SPLASH_SCREEN export nothing; any other ID
     * prints one getBitmap line.
     */
    @Override
    public void exportGetLine(PrintStream stream, String idName) {
        // No line for the icons and the splash screen
        if (idName.endsWith("ID_LARGE_ICON") ||
            idName.endsWith("ID_SMALL_ICON") ||
            idName.endsWith("ID_SPLASH_SCREEN")) {
            return;
        }

        stream.println("\tBitmap bitmap = <app>.getBitmap(" + idName + ");");
    }

    public String getFullPath(int num) {
        return convertFileNameToFullPath(getFileName(), num);
    }

    @Override
    public void outputToStream(PrintStream stream) {
        super.outputToStream(stream);

        outputHeader(stream, "bitmap");
        outputFileName(stream, getFileName());
    }
}
