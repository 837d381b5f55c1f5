/*
 * Number editor control that stores its min and max as named attributes. It keeps a header size
 * that is added to the base RDB size: 12 bytes at first, and 16 once setFlag has been called.
 */
package tools.dre;

import java.io.PrintStream;

//---------------------------------------------------------------------------
// NumberEditorResource
//---------------------------------------------------------------------------
class NumberEditorResource extends ControlResource
{
   private int m_headerSize; //12 bytes, or 16 once a flag has been set
   
   public static final String kFlag_DontWrap = "dontWrap";
         
   private static final String kAttribute_MinValue = "minValue";
   private static final String kAttribute_MaxValue = "maxValue";
   
   public NumberEditorResource()
   {
      super();
      setControlType(kControlType_NumberEditor);
      m_headerSize = 12;
   }
   
   /**
    * Wraps the plain text in an RsrcString before storing it as the minValue attribute.
    */
   public boolean setMinValue(String text, String colorExpr)
   {
      return setMinValue(new RsrcString(text), colorExpr);
   }

   public boolean setMinValue(RsrcString rs, String colorExpr)
   {
      return setAttribute(kAttribute_MinValue, rs, colorExpr);
   }
   
   public boolean setMaxValue(String text, String colorExpr)
   {
      return setMaxValue(new RsrcString(text), colorExpr);
   }

   public boolean setMaxValue(RsrcString rs, String colorExpr)
   {
      return setAttribute(kAttribute_MaxValue, rs, colorExpr);
   }

   public boolean setFlag(String name, boolean value)
   {
      // Any setFlag call grows the header, even one that sets a flag to false, and nothing shrinks
      // it back. After one call, a base size of 40 gives 56.
      if (m_headerSize < 16)
         m_headerSize = 16;

      return super.setFlag(name, value);
   }
   
   public int getRDBSize()
   {
      return m_headerSize + super.getRDBSize();
   }
   
   public String getMinValue()
   {
      return getAttribute(kAttribute_MinValue);
   }
   
   public String getMaxValue()
   {
      return getAttribute(kAttribute_MaxValue);
   }
   
   /**
    * Writes the numberEditor item name, then lets the base class write the attributes and flags.
    */
   public void outputToStream(PrintStream out, int indent)
   {
      outputItemName(out, indent, "numberEditor");
      super.outputToStream(out, indent);
   }
}
