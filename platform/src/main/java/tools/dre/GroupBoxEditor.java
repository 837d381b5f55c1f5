/*
 * Edits a group box's on/off control through two combo boxes. The first holds "<None>" followed by
 * IDs supplied by the window resource; the second holds a Top/Left position and is shown only
 * while a control other than "<None>" is selected. setControlInternal loads both combos from the
 * resource. saveToResourceInternal writes the choice back as an attribute plus two position flags
 * and reports whether anything changed. Engineer and localizer modes can disable the combos at
 * construction.
 */
package tools.dre;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class GroupBoxEditor extends ControlEditor
{
   public GroupBoxEditor(EditorWindow window, WindowResource window_rsrc)
   {
      super(window, window_rsrc);

      m_onOffWidget = new JComboBox();

      // m_onOffPosition already exists here because field initializers run before this constructor
      // body; both combos report their changes to this editor's actionPerformed.
      m_onOffPosition.setActionCommand("m_onOffPosition changed");
      m_onOffPosition.addActionListener(this);
      m_onOffPosition.addItem("Top");
      m_onOffPosition.addItem("Left");

      m_onOffWidget.setActionCommand("m_onOffWidget changed");
      m_onOffWidget.addActionListener(this);
      // Rows m_lastGridY+1 and m_lastGridY+2 place the two labeled combos directly after the row
      // recorded in m_lastGridY.
      m_miscPanel.addLabeledComponent("On/Off Control:", m_onOffWidget, 0, m_lastGridY+1, 2, 1);
      m_onOffPositionLabel = m_miscPanel.addLabeledComponent("On/Off Position:",
                                                             m_onOffPosition, 0,
                                                             m_lastGridY+2, 2, 1);
      // The on-off control can only be chosen in engineer mode, and its
      // position is not editable in localizer mode.

      if (!ResourceEditor.getIsEngineerMode()) {
         m_onOffWidget.setEnabled(false);
      }

      if (ResourceEditor.getIsLocalizerMode()) {
         m_onOffPosition.setEnabled(false);
      }
   }

   protected void setControlInternal(ControlResource resource)
   {
      GroupBoxResource groupBox = (GroupBoxResource)resource;

      // Get a list of all check boxes and drop-down boxes
      m_onOffWidget.removeAllItems();
      // The list is rebuilt on each load so index 0 is always "<None>", which both the save and
      // the visibility logic treat as "no control".
      m_onOffWidget.addItem("<None>");
      m_windowResource.addIDsToComboBox(m_onOffWidget, resource.getID());

      // Setup controls for on/off position.  If the 'on/off left position' flag is set then
      // select left position, else select top position (by default).
      int onOffPositionIndex = 0;
      // Only the left flag is read, so a resource with neither position flag shows Top (index 0).
      if (groupBox.getFlagIsSet(groupBox.kFlag_OnOffLeftPosition)) {
         onOffPositionIndex = 1;
      }
      m_onOffPosition.setSelectedIndex(onOffPositionIndex);

      // Find the control...
      String groupBoxOnOffControlID = groupBox.getOnOffControl();
      int controlIndex = 0;
      if (groupBoxOnOffControlID != null) {
         int controlCount = m_onOffWidget.getItemCount();
         // The search starts at 1 to skip "<None>". If the stored ID is not among the items,
         // controlIndex stays 0 and "<None>" is selected.
         for (int i = 1; i <= controlCount; i++) {
            String item = (String)m_onOffWidget.getItemAt(i);
            if (groupBoxOnOffControlID.equals(item)) {
               controlIndex = i;
               break;
            }
         }
      }
      m_onOffWidget.setSelectedIndex(controlIndex);

      // Called directly so the position row's visibility matches the loaded selection, whatever
      // m_loaded holds while the combos fire events above.
      updateOnOffControl();
   }

   protected boolean saveToResourceInternal()
   {
      boolean modified = super.saveToResourceInternal();

      GroupBoxResource onOffGroupBox = (GroupBoxResource)m_control;
      int onOffWidgetIndex = m_onOffWidget.getSelectedIndex();
      // When "<None>" (index 0) is selected, null is passed to setOnOffControl as the control
      // name.
      String onOffWidgetName = null;
      if (onOffWidgetIndex != 0) {
         onOffWidgetName = (String)m_onOffWidget.getSelectedItem();
      }
      boolean onOffControlChanged = onOffGroupBox.setOnOffControl(onOffWidgetName, null);
      if (!onOffControlChanged && !modified) {
         modified = false;
      } else {
         modified = true;
      }

      // When a control is chosen, exactly one local becomes true: Top (index 0) sets onOffLeftFlag
      // and Left (index 1) sets onOffRightFlag. With "<None>" both stay false, so both position
      // flags get cleared.
      boolean onOffRightFlag = false;
      boolean onOffLeftFlag = false;
      if (onOffWidgetIndex != 0) {
         int onOffPositionIndex = m_onOffPosition.getSelectedIndex();
         if (onOffPositionIndex == 0) {
            onOffLeftFlag = true;
         } else {
            onOffRightFlag = true;
         }
      }

      // onOffLeftFlag is written into the top-position flag, and the variable is then reused to
      // hold the running modified result.
      boolean onOffRightPositionChanged = onOffGroupBox.setFlag(onOffGroupBox.kFlag_OnOffTopPosition, onOffLeftFlag);
      if (!onOffRightPositionChanged && !modified) {
         onOffLeftFlag = false;
      } else {
         onOffLeftFlag = true;
      }

      // onOffRightFlag is written into the left-position flag and then becomes the final result:
      // true if the base save, the attribute or either flag changed. For example, switching from
      // Top to Left clears the top flag and sets the left one, returning true.
      boolean onOffLeftPositionChanged = onOffGroupBox.setFlag(onOffGroupBox.kFlag_OnOffLeftPosition, onOffRightFlag);
      if (!onOffLeftPositionChanged && !onOffLeftFlag) {
         onOffRightFlag = false;
      } else {
         onOffRightFlag = true;
      }

      modified = onOffRightFlag;
      return modified;
   }

   public void actionPerformed(ActionEvent event)
   {
      // Change events that fire before m_loaded is set do not touch visibility; setControlInternal
      // calls updateOnOffControl itself.
      if (m_loaded) {
         updateOnOffControl();
      }
      super.actionPerformed(event);
   }

   private void updateOnOffControl()
   {
      boolean controlEnabled = false;

      if (m_onOffWidget.getSelectedIndex() != 0) {
         controlEnabled = true;
      }
      m_onOffPosition.setVisible(controlEnabled);
      m_onOffPositionLabel.setVisible(controlEnabled);
   }

   protected JLabel m_onOffPositionLabel;
   protected JComboBox m_onOffWidget;
   protected JComboBox m_onOffPosition = new JComboBox();

   private static final int kOnOffPosition_TopMenuItem = 0;
   private static final int kOnOffPosition_LeftMenuItem = 1;
   private static final int kOnOffWidget_NoneMenuItem = 0;
}
