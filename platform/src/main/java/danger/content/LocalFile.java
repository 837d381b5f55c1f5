package danger.content;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;

/**
 * A filesystem object as the filesystem reports it, read when the object is made.
 */
class LocalFile extends ContentFile
{
    private final File mFile;

    /**
     * @throws StoreException (STORE_ERR_NOT_FOUND) if nothing exists at path.
     */
    public LocalFile(String path) throws StoreException
    {
        if (path == null){
            throw new IllegalArgumentException("path is null");
        }

        // a trailing slash (other than the root's) is dropped, so paths compare equal
        if (path.length() > 1 && path.endsWith("/")){
            path = path.substring(0, path.length() - 1);
        }

        mFile = new File(path);

        if (!mFile.exists()){
            throw new StoreException(StatusCodes.STORE_ERR_NOT_FOUND, path + " does not exist");
        }

        mPath = path;
        mName = mFile.getName();

        if (mFile.isDirectory()){
            mFlags |= FLAG_DIRECTORY;
        }
        if (mName.startsWith(".")){
            mFlags |= FLAG_HIDDEN;
        }
        if (!mFile.canWrite()){
            mFlags |= FLAG_READONLY;
        }

        // directories have no size of their own
        mSize = mFile.isDirectory() ? 0 : (int) Math.min(mFile.length(), Integer.MAX_VALUE);
        mModified = mFile.lastModified() / 1000;
        mCreated = mModified;

        try {
            BasicFileAttributes attrs =
                Files.readAttributes(mFile.toPath(), BasicFileAttributes.class);
            mCreated = attrs.creationTime().toMillis() / 1000;
        } catch (IOException ex){
            // the filesystem keeps no creation time; the modification time stands in
        }

        if (isDirectory()){
            mMimeType = ContentManager.FOLDER_TYPE;
        } else {
            FileHandler handler = ContentManager.locateHandlerByPath(mPath);
            String type = (handler != null) ? handler.getMimeType(mPath) : null;
            mMimeType = (type != null) ? type : ContentManager.UNKNOWN_TYPE;
        }
    }

    public String getPath()
    {
        return mPath;
    }

    /**
     * The objects in this directory sorted by name, or an empty array for a file. Objects that
     * vanish while they are listed are left out.
     */
    public LocalFile[] getChildren()
    {
        String[] names = isDirectory() ? mFile.list() : null;

        if (names == null){
            return new LocalFile[0];
        }

        Arrays.sort(names);

        String prefix = mPath.endsWith("/") ? mPath : mPath + "/";
        LocalFile[] children = new LocalFile[names.length];
        int count = 0;

        for (int i = 0; i < names.length; i++){
            try {
                children[count] = new LocalFile(prefix + names[i]);
                count++;
            } catch (StoreException ex){
                // removed since the directory was listed
            }
        }

        if (count < children.length){
            children = Arrays.copyOf(children, count);
        }
        return children;
    }
}
