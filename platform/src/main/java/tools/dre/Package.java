/*
 * Resource that names a package file. It adds nothing to the RDB size and is written out only when
 * its file name is non-empty, as the base output followed by the word "package" and the file name.
 */
package tools.dre;

import java.io.PrintStream;

//---------------------------------------------------------------------------
// Package
//---------------------------------------------------------------------------
public class Package extends DangerResource
{
   private String m_fileName;

   public Package()
   {
      super();
      setType(kResType_Package);
   }
   
   public Package(String fileName)
   {
      this();
      setFileName(fileName);
   }
   
   public boolean setFileName(String str)
   {
      // Returns false when the new name is equivalent to the current one, so callers can tell
      // whether anything changed.
      if (stringsAreEquivalent(str, m_fileName))
         return false;
         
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

   public void outputToStream(PrintStream out)
   {
      // A null or empty name writes nothing at all, not even the base class output.
      if (m_fileName == null || m_fileName.length() == 0)
         return;
      super.outputToStream(out);
      outputString(out, "package");
      outputFileName(out, m_fileName);
   }
}
