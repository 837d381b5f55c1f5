package tools.dre;

import java.io.PrintStream;

// Class to deal with sound file

public class SoundResource extends FileResource implements Cloneable {

    /**
     * Constructor for a new sound resource using the given base path.
     */
    public SoundResource( String basePath ) {

        super( basePath );
        // Sound resources are type 11.
        setType ( kResType_Sound );
    }

    /**
     * The file name is copied onto the clone explicitly after super.clone().
     */
    public Object clone() {
        SoundResource sound = (SoundResource)super.clone();

        sound.setFileName( getFileName() );

        return sound;
    }

    public void exportGetLine( PrintStream stream, String varName ) {

        stream.println( "\tMeta.play(" + varName + ");" );
    }

    /**
     * Output object to stream.
     */
    public void outputToStream( PrintStream stream ) {

        // The base output comes first, then the sound header and the file name.
        super.outputToStream( stream );

        outputHeader( stream, "sound" );
        outputFileName( stream, getFileName() );
    }
}
