/*
 * Describes a gradient-view control resource that is not focusable. Its size is a fixed 12-unit
 * header on top of the parent's size, and its output writes the "gradientView" item name before
 * the parent class writes the rest.
 */
package tools.dre;

import java.io.PrintStream;

class GradientViewResource extends ControlResource
{
   public GradientViewResource()
   {
      setControlType(kControlType_GradientView);
      m_headerSize = 12;
   }

   // r_gradient_view is not focusable
   @Override
   public boolean isFocusable()
   {
      return false;
   }

   @Override
   public int getRDBSize()
   {
      return m_headerSize + super.getRDBSize();
   }

   @Override
   public void outputToStream(PrintStream file, int indentation)
   {
      // The item name has to come first so the attributes and flags written by the parent follow
      // it in the stream.
      outputItemName(file, indentation, "gradientView");
      super.outputToStream(file, indentation);
   }

   private int m_headerSize;
   public final static String kFlag_Vertical = "vertical";
   public final static String kFlag_Horizontal = "horizontal";

   public final static String kAttribute_StartColor = "startColor";
   public final static String kAttribute_EndColor = "endColor";
   public final static String kAttribute_InflectionPoint1 = "inflectionPoint1";
   public final static String kAttribute_InflectionPoint2 = "inflectionPoint2";
}
