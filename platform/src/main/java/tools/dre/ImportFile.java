/*
 * Represents an import directive that names one file and adds nothing to the binary size.
 */
package tools.dre;

import java.io.PrintStream;

public class ImportFile
    extends DangerResource
{
    public ImportFile()
    {
        setType(kResType_ImportFile);
    }

    public boolean setFileName(String str)
    {
        m_fileName = str;

        return true;
    }

    public String getFileName()
    {
        return m_fileName;
    }

    public int getRDBSize()
    {
        return 0;
    }

    /**
     * The base output comes first, then the "import" keyword, then the file name.
     */
    public void outputToStream(PrintStream outputStream)
    {
        super.outputToStream(outputStream);
        outputString(outputStream, "import");

        outputFileName(outputStream, m_fileName);
    }

    private String  m_fileName;
}
