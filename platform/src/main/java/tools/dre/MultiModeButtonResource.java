/*
 * Holds an ordered list of ButtonMode entries on top of a button resource. The window resource,
 * embedded strings, RDB size and text output all cover the base button first and then each mode in
 * list order. create() returns an instance with a single mode titled "Multi-Mode Button".
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

class MultiModeButtonResource extends ButtonResource
{
   /**
    * Raw Vector whose elements are ButtonMode objects, cast back on every access.
    */
   Vector         m_modes;
   
   public static ButtonResource create()
   {
      MultiModeButtonResource btn = new MultiModeButtonResource();
      ButtonMode mode = new ButtonMode();
      mode.editTitle("Multi-Mode Button");
      btn.addMode(mode);
      return btn;
   }

   public MultiModeButtonResource()
   {
      setControlType(kControlType_MultiModeButton);
      m_modes = new Vector();      
   }
   
   /**
    * Gives each existing mode the same window resource; modes added later do not receive it here.
    */
   public void setWindowResource(WindowResource wr)
   {
      super.setWindowResource(wr);
      int n = m_modes.size();
      for (int i = 0; i < n; i++)
         ((ButtonMode)m_modes.elementAt(i)).setWindowResource(wr);
   }
   
   public void addMode(ButtonMode m)
   {
      m_modes.addElement(m);
   }
   
   public int getNumModes()
   {
      return m_modes.size();
   }
   
   /**
    * Vector.elementAt throws ArrayIndexOutOfBoundsException when i is outside 0..getNumModes()-1.
    */
   public ButtonMode getMode(int i)
   {
      return (ButtonMode)m_modes.elementAt(i);
   }
   
   /**
    * Returns null rather than an empty Vector when neither the base nor any mode returns a list; a
    * single non-null list, even an empty one, makes the result non-null.
    */
   public Vector getEmbeddedStrings()
   {
      Vector v = new Vector();
      boolean hasStrings = false;
      Vector m;
      
      if ((m = super.getEmbeddedStrings()) != null)
      {
         v.addAll(m);
         hasStrings = true;
      }
      int n = m_modes.size();
      for (int i = 0; i < n; i++)
      {
         if ((m = ((ButtonMode)m_modes.elementAt(i)).getEmbeddedStrings()) != null)
         {
            v.addAll(m);
            hasStrings = true;
         }
      }
      return hasStrings ? v : null;
   }

   /**
    * Base size plus the size of each mode; for example, a base of 20 with modes of 8 and 6 gives
    * 34.
    */
   public int getRDBSize()
   {
      int size = super.getRDBSize();
      for (int i = 0, n = m_modes.size(); i < n; i++)
         size += ((ButtonMode)m_modes.elementAt(i)).getRDBSize();
      return size;
   }
   
   public void outputToStream(PrintStream out, int indent)
   {
      // The shortcut is updated first, then the tag, the control options, each mode in order and
      // the end tag are written.
      updateShortcut();
      outputItemName(out, indent, "multiModeButton");
      outputControlOptions(out, indent);
      for (int i = 0, n = m_modes.size(); i < n; i++)
         ((ButtonMode)m_modes.elementAt(i)).outputToStream(out, indent);
      outputEndTag(out, indent, "endMultiModeButton");
   }
}
