/*
 * Swing panel that edits a slider control. The constructor builds a description area and, outside
 * localizer mode, min/max and slider-portion width/percent fields plus a compressed checkbox; each
 * reports edits back to this editor through a document or action listener. setControlInternal
 * copies a SliderResource into the widgets, and saveToResourceInternal writes them back. Both stop
 * after the description in localizer mode, because the other widgets exist only outside that mode.
 */
package tools.dre;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

// A panel for editing a SliderResource.

public class SliderEditor extends ControlEditor {
    public SliderEditor( EditorWindow editorWindow, WindowResource windowResource ) {
        super( editorWindow, windowResource );

        // Three rows by 25 columns, wrapping at word boundaries, so longer descriptions stay
        // readable.
        m_description = new JTextArea( 3, 25 );
        m_description.setLineWrap( true );
        m_description.setWrapStyleWord( true );
        m_description.getDocument().addDocumentListener( this );
        // Wrapped in a scroll pane at row m_textFieldY and spanning two columns.
        m_miscPanel.addLabeledComponent( "Description:", new JScrollPane( m_description ),
                                         0, m_textFieldY, 2, 1 );

        if( !ResourceEditor.getIsLocalizerMode() ) {
            m_minValue = new JTextField( 10 );
            m_minValue.getDocument().addDocumentListener( this );
            // Each field uses a larger offset from m_lastGridY (+1 to +4, the checkbox +5), which
            // keeps them in this order below the inherited rows.
            m_miscPanel.addLabeledComponent( "Min Value:", m_minValue,
                                             0, m_lastGridY + 1, 2, 1 );
            m_maxValue = new JTextField( 10 );
            m_maxValue.getDocument().addDocumentListener( this );
            m_miscPanel.addLabeledComponent( "Max Value:", m_maxValue,
                                             0, m_lastGridY + 2, 2, 1 );
            m_sliderPortionWidth = new JTextField ( 10 );
            m_sliderPortionWidth.getDocument().addDocumentListener( this );
            m_miscPanel.addLabeledComponent( "Slider Portion Width:", m_sliderPortionWidth,
                                             0, m_lastGridY + 3, 2, 1 );
            m_sliderPortionWidthPct = new JTextField ( 10 );
            m_sliderPortionWidthPct.getDocument().addDocumentListener( this );
            m_miscPanel.addLabeledComponent( "Slider Portion Width Pct:", m_sliderPortionWidthPct,
                                             0, m_lastGridY + 4, 2, 1 );

            m_compressed = new JCheckBox( "Compressed" );
            m_compressed.addActionListener( this );
            // The checkbox has no label, so it goes in column 1 and is anchored west.
            m_miscPanel.add( m_compressed, 1, m_lastGridY + 5, 1, 1, GridBagConstraints.WEST );
     }
    }

    /**
     * In localizer mode this loads the description alone.
     */
    protected void setControlInternal( ControlResource control ) {

        // The cast assumes the control handed in is a SliderResource; any other type throws
        // ClassCastException.
        SliderResource slider = (SliderResource)control;

        // Extract the type-specific data
        m_description.setText( slider.getDescription() );
        if( ResourceEditor.getIsLocalizerMode() )
            return;

        m_minValue.setText( slider.getMinValueString() );
        m_maxValue.setText( slider.getMaxValueString() );
        m_sliderPortionWidth.setText( slider.getSliderPortionWidthString() );
        m_sliderPortionWidthPct.setText( slider.getSliderPortionWidthPctString() );
        // The checkbox mirrors whether the slider's compressed flag is set.
        m_compressed.setSelected( slider.getFlagIsSet( SliderResource.kFlag_Compressed ) );
    }

    protected boolean saveToResourceInternal() {

        // Put the type-specific data back into the SliderResource
        boolean changed = super.saveToResourceInternal();

        // m_control is the control last loaded by setControlInternal, so the same cast assumption
        // applies.
        SliderResource slider = (SliderResource)m_control;
        
        // The setter is called before the || so it always runs. Writing "changed || ..." would
        // short-circuit and skip saving this field once an earlier one had changed.
        changed = slider.editDescription( m_description.getText() ) || changed;
        if( ResourceEditor.getIsLocalizerMode() )
            return changed;

        // A null comment is passed to each setter. Each call goes through SliderResource, which
        // may also enlarge its header size.
        changed = slider.setMinValue( m_minValue.getText(), null ) || changed;
        changed = slider.setMaxValue( m_maxValue.getText(), null ) || changed;
        changed = slider.setSliderPortionWidth( m_sliderPortionWidth.getText(), null ) || changed;
        changed = slider.setSliderPortionWidthPct( m_sliderPortionWidthPct.getText(), null ) || changed;
        changed = slider.setFlag( SliderResource.kFlag_Compressed, m_compressed.isSelected() ) || changed;

        return changed;
    }

    protected JTextArea         m_description;
    protected JTextField        m_minValue;
    protected JTextField        m_maxValue;
    protected JTextField        m_sliderPortionWidth;
    protected JTextField        m_sliderPortionWidthPct;
    protected JCheckBox         m_compressed;
}
