package tools.dre;

import java.io.PrintStream;

/**
 * A SourceDir holds the name of a source directory. It takes no space
 * in the RDB.
 */

public class SourceDir extends DangerResource {


    /**
     * Constructor for a new, blank resource.
     * Sets the type; the file name is left blank.
     *
     */
    public SourceDir () {

        // Source directories are type 23.
        setType ( kResType_SourceDir );
    }


    /**
     * Set the filename
     */
    public boolean setFileName( String fileName ) {

        // This always reports a change, even when the name is the same, so accumulated changed
        // flags are always true.
        m_fileName = fileName;

        return true;
    }

    /**
     * Get the filename
     */
    public String getFileName() {

        return m_fileName;
    }

    /**
     * Return the number of bytes this resource occupies in the RDB
     */
    public int getRDBSize() {
        // The directory name is written out by outputToStream but contributes no bytes to the RDB.
        return 0;
    }

    /**
     * Output object to stream.
     */
    public void outputToStream( PrintStream stream ) {

        super.outputToStream( stream );

        outputString( stream, "sourceDir" );
        outputFileName( stream, m_fileName );
    }

    private String m_fileName;
}
