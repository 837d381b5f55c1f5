/*
 * String resource written as a PHP assignment in this order: lead-in text, key, assignment
 * lead-in, "=", value and ";". setString stores new text double-quoted with a leading space and
 * resets the string lead-in to a single space.
 */
package tools.dre;

import java.io.PrintStream;

//---------------------------------------------------------------------------
// PHPStringResource
//---------------------------------------------------------------------------
public class PHPStringResource extends StringResource
{
   String m_assignmentLeadInText;

   public void setAssignmentLeadInText(String text)
   {
      m_assignmentLeadInText = text;
   }
   
   public boolean setString(String str)
   {
      // Unchanged text returns false and changes nothing; a null str throws NullPointerException
      // here.
      if (str.equals(getString()))
         return false;
   
      // Passes both the quoted form and the bare text; for abc these are  "abc" and abc.
      setString(new QuotedString(" \"" + str + "\"", str));
       
      setStringLeadInText(" ");
      return true;
   }
   
   /**
    * Only stored and returned in this class.
    */
   private boolean mPreserveLeadIn;
   public void setPreserveLeadIn(boolean preserve)
   {
      mPreserveLeadIn = preserve;
   }
   
   public boolean getPreserveLeadIn()
   {
      return mPreserveLeadIn;
   }

   public void outputToStream(PrintStream out)
   {         
      outputLeadInText(out);
      outputString(out, m_key);
      outputString(out, m_assignmentLeadInText);
      
      out.print("=");
      
      // Values containing "$global" go through the PHP-specific output path; all others use the
      // normal output with false as its third argument.
      if (m_value.contains("$global"))
         m_value.outputPHPToStream(out, this);
      else
         m_value.outputToStream(out, this, false);
      out.print(";");
   }
}
