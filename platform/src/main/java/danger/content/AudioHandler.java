package danger.content;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Handles audio files. For MP3 files the title, artist, album, year and genre are taken from the
 * ID3v1 tag (the last 128 bytes, starting with "TAG"), and the track number from its ID3v1.1
 * form.
 */
class AudioHandler extends ExtensionHandler
{
    private static final String[] EXTENSIONS = {
        "mp3", "wav", "mid", "midi", "amr", "aac", "m4a", "wma", "ogg"
    };

    // the first type is the default for files found by extension; the rest by extension below
    private static final String[] MIME_TYPES = {
        "audio/mpeg", "audio/x-wav", "audio/midi", "audio/amr", "audio/aac", "audio/mp4",
        "audio/x-ms-wma", "audio/ogg"
    };

    private static final String[] EXTENSION_TYPES = {
        "audio/mpeg", "audio/x-wav", "audio/midi", "audio/midi", "audio/amr", "audio/aac",
        "audio/mp4", "audio/x-ms-wma", "audio/ogg"
    };

    private static final int[] PROPERTY_IDS = {
        FileProperty.ID_TITLE, FileProperty.ID_ARTIST, FileProperty.ID_ALBUM,
        FileProperty.ID_YEAR, FileProperty.ID_GENRE, FileProperty.ID_TRACK
    };

    AudioHandler()
    {
        super(EXTENSIONS, MIME_TYPES, EXTENSION_TYPES);
    }

    public int[] getSupportedPropertyIDs()
    {
        return PROPERTY_IDS;
    }

    public FileProperty[] getPrecacheProperties(String path)
    {
        byte[] tag = readID3v1(path);

        if (tag == null){
            return new FileProperty[0];
        }

        java.util.ArrayList<FileProperty> props = new java.util.ArrayList<FileProperty>();
        addText(props, FileProperty.ID_TITLE, tag, 3, 30);
        addText(props, FileProperty.ID_ARTIST, tag, 33, 30);
        addText(props, FileProperty.ID_ALBUM, tag, 63, 30);
        addText(props, FileProperty.ID_YEAR, tag, 93, 4);

        // ID3v1.1: a zero byte before the last comment byte marks that byte as the track number
        if (tag[125] == 0 && tag[126] != 0){
            props.add(new FileProperty(FileProperty.ID_TRACK, tag[126] & 0xFF));
        }

        // 255 means no genre
        int genre = tag[127] & 0xFF;
        if (genre != 255){
            props.add(new FileProperty(FileProperty.ID_GENRE, genre));
        }

        return props.toArray(new FileProperty[props.size()]);
    }

    // the 128-byte ID3v1 tag at the end of the file, or null when there is none

    private static byte[] readID3v1(String path)
    {
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(path, "r");
            long length = file.length();

            if (length < 128){
                return null;
            }

            byte[] tag = new byte[128];
            file.seek(length - 128);
            file.readFully(tag);

            if (tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G'){
                return null;
            }
            return tag;
        } catch (IOException ex){
            ContentManager.log.error("unable to read " + path + ": " + ex);
            return null;
        } finally {
            if (file != null){
                try {
                    file.close();
                } catch (IOException ex){
                }
            }
        }
    }

    // adds a text field of the tag (ISO-8859-1, padded with zeros or spaces) unless it is empty

    private static void addText(java.util.ArrayList<FileProperty> props, int id,
                                byte[] tag, int offset, int length)
    {
        int end = offset;
        while (end < offset + length && tag[end] != 0){
            end++;
        }

        String text;
        try {
            text = new String(tag, offset, end - offset, "ISO-8859-1").trim();
        } catch (java.io.UnsupportedEncodingException ex){
            text = new String(tag, offset, end - offset).trim();
        }

        if (text.length() > 0){
            props.add(new FileProperty(id, text));
        }
    }
}
