/*
 * Describes a group box container resource. create() builds a default box titled "Group Box" whose
 * title is a child static text placed 4 and 15 from the parent's left and top. The header size
 * starts at 8 and rises to 12 once an on/off control or any flag is set, and getRDBSize adds it to
 * the parent's size. Output writes "groupBox", then the parent's data, then the child controls one
 * level deeper, then "endGroupBox".
 */
package tools.dre;

import java.io.PrintStream;

class GroupBoxResource extends ContainerResource
{
   public static GroupBoxResource create()
   {
      GroupBoxResource group_box = new GroupBoxResource();
      group_box.editTitle("Group Box");

      // The title of the group box is a child static text
      // resource positioned inside the group box with 0 fill.
      group_box.setFillToRight("0", null);
      // The title is an ordinary child item, so it is written out by outputControls with the other
      // children.
      ControlResource title_resource = StaticTextResource.create();
      title_resource.setXPosition(kPosition_AlignWithParentLeft, "4", "0");
      title_resource.setYPosition(kPosition_AlignWithParentTop, "15", "0");
      group_box.addItem(title_resource);
      return group_box;
   }

   public GroupBoxResource()
   {
      setControlType(kControlType_GroupBox);
      m_headerSize = 8;
   }

   public boolean setOnOffControl(String str, String localeHint)
   {
      return setOnOffControl(new RsrcString(str), localeHint);
   }

   public boolean setOnOffControl(RsrcString str, String localeHint)
   {
      // The header only ever grows: once 12 it stays 12 even if the attribute is later cleared,
      // because the only other assignment is the 8 in the constructor.
      if (m_headerSize < 12) {
         m_headerSize = 12;
      }
      return setAttribute(kAttribute_OnOffControl, str, localeHint);
   }

   public boolean setFlag(String flagName, boolean setIt)
   {
      // Any setFlag call raises the header, including one that clears a flag.
      if (m_headerSize < 12) {
         m_headerSize = 12;
      }
      return super.setFlag(flagName, setIt);
   }

   public String getOnOffControl()
   {
      return getAttribute(kAttribute_OnOffControl);
   }

   public int getRDBSize()
   {
      return m_headerSize + super.getRDBSize();
   }

   public void outputToStream(PrintStream file, int indentation, boolean old_format)
   {
      outputItemName(file, indentation, "groupBox");
      super.outputToStream(file, indentation, old_format);

      // Output controls.
      outputControls(file, indentation + 1);

      outputEndTag(file, indentation, "endGroupBox");
   }

   private int m_headerSize;
   public final static String kFlag_OnOffTopPosition	= "onOffControlTopPosition";
   public final static String kFlag_OnOffLeftPosition	= "onOffControlLeftPosition";
   
   private final static String kAttribute_OnOffControl = "onOffControl";
}
