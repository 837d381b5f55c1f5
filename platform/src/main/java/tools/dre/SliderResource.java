/*
 * Models a slider control resource: min/max values, slider portion width and percent, and three
 * localizable strings (description, left label, right label), all stored as named attributes on
 * the ControlResource base. m_headerSize counts the fixed bytes written before attribute values.
 * It starts at 4 and each setter raises it to its own threshold: 8 min, 12 max, 16 description, 20
 * width, 24 percent, 28 left label, 32 right label. It is never lowered, and getRDBSize adds it to
 * the base size.
 */
package tools.dre;

import java.io.PrintStream;
import java.util.Vector;

//Defines the contents of a slider control resource in an rdb file


class SliderResource extends ControlResource implements Cloneable {

    /**
     * Covers every header slot up to the highest one set. For example, setting only maxValue gives
     * 12, which also counts the min slot.
     */
    private int  m_headerSize;             // Size of pre-attribute values in the resource

    private static final String kAttribute_MinValue             = "minValue";
    private static final String kAttribute_MaxValue             = "maxValue";
    private static final String kAttribute_SliderPortionWidth   = "sliderPortionWidth";
    private static final String kAttribute_SliderPortionWidthPct = "sliderPortionWidthPct";
    private static final String kAttribute_Description          = "description";
    private static final String kAttribute_LeftLabel            = "leftLabel";
    private static final String kAttribute_RightLabel           = "rightLabel";

    public static final String kFlag_Compressed = "compressed";

    /**
     * Neither call below touches m_headerSize, so a freshly created slider keeps the 4-byte
     * header.
     */
    public static SliderResource create() {
        SliderResource slider = new SliderResource();

        slider.editTitle( "Slider" );

        slider.setFillToRight( "0", null );

        return slider;
    }

    public SliderResource() {
        setControlType( kControlType_Slider );
        m_headerSize = 4;
    }

    /**
     * Wraps the text in an RsrcString. The header is raised even for empty text, since nothing
     * here checks the value.
     */
    public boolean setMinValue( String minValue, String comment ) {
        return setMinValue( new RsrcString( minValue), comment );
    }

    public boolean setMinValue( RsrcString minValue, String comment ) {

        if( m_headerSize < 8 )
            m_headerSize = 8;

        return setAttribute( kAttribute_MinValue, minValue, comment );
    }

    public boolean setMaxValue( String maxValue, String comment ) {
        return setMaxValue( new RsrcString( maxValue), comment );
    }

    public boolean setMaxValue( RsrcString maxValue, String comment ) {

        if( m_headerSize < 12 )
            m_headerSize = 12;

        return setAttribute( kAttribute_MaxValue, maxValue, comment );
    }

    public void setDescription( SymbolString description, String comment ) {

        if( m_headerSize < 16 )
            m_headerSize = 16;

        setSymStringAttribute( kAttribute_Description, description, comment );

    }

    /**
     * Unlike setDescription, the edit variants raise the header only for non-null text.
     */
    public boolean editDescription( String description ) {

        if( description != null && m_headerSize < 16 )
            m_headerSize = 16;

        return setSymStringAttribute( kAttribute_Description, description );
    }

    public void setLeftLabel( SymbolString description, String comment ) {

        if( m_headerSize < 28 )
            m_headerSize = 28;

        setSymStringAttribute( kAttribute_LeftLabel, description, comment );

    }

    public boolean editLeftLabel( String description ) {

        if( description != null && m_headerSize < 28 )
            m_headerSize = 28;

        return setSymStringAttribute( kAttribute_LeftLabel, description );
    }

    public void setRightLabel( SymbolString description, String comment ) {

        if( m_headerSize < 32 )
            m_headerSize = 32;

        setSymStringAttribute( kAttribute_RightLabel, description, comment );

    }

    public boolean editRightLabel( String description ) {

        if( description != null && m_headerSize < 32 )
            m_headerSize = 32;

        return setSymStringAttribute( kAttribute_RightLabel, description );
    }

    public boolean setSliderPortionWidth( String sliderPortionWidth, String comment ) {
        return setSliderPortionWidth( new RsrcString( sliderPortionWidth), comment );
    }

    public boolean setSliderPortionWidth( RsrcString sliderPortionWidth, String comment ) {

        if( m_headerSize < 20 )
            m_headerSize = 20;

        return setAttribute( kAttribute_SliderPortionWidth, sliderPortionWidth, comment );
    }

    public boolean setSliderPortionWidthPct( String sliderPortionWidthPct, String comment ) {
        return setSliderPortionWidthPct( new RsrcString( sliderPortionWidthPct), comment );
    }

    public boolean setSliderPortionWidthPct( RsrcString sliderPortionWidthPct, String comment ) {

        if( m_headerSize < 24 )
            m_headerSize = 24;

        return setAttribute( kAttribute_SliderPortionWidthPct, sliderPortionWidthPct, comment );
    }

    public void addStringsSource( ResourceFile stringTable ) {
        super.addStringsSource( stringTable );

        // Each label is registered with the string table under its own description.
        addStringsSource( getSymStringAttribute( kAttribute_Description ), stringTable, m_windowResource, "Slider Description" );
        addStringsSource( getSymStringAttribute( kAttribute_LeftLabel ), stringTable, m_windowResource, "Slider Left Label" );
        addStringsSource( getSymStringAttribute( kAttribute_RightLabel ), stringTable, m_windowResource, "Slider Right Label" );
    }
 
    /**
     * Collects base-control strings plus the three labels, each tagged with this control's ID
     * description.
     */
    public Vector getEmbeddedStrings() {
        
        Vector embedded = new Vector();
        boolean found = false;

        // Include strings from the base control
        Vector controlStrings = super.getEmbeddedStrings();

        // Any non-null vector from the base counts as found, even an empty one.
        if( controlStrings != null ) {
            embedded.addAll( controlStrings );
            found = true;
        }
            
        if( getEmbeddedStrings( embedded, getSymStringAttribute( kAttribute_Description ), m_windowResource, 
                                "Slider Description" + getIDDesc() ) )
            found = true;

        if( getEmbeddedStrings( embedded, getSymStringAttribute( kAttribute_LeftLabel ), m_windowResource, 
                                "Slider Left Label" + getIDDesc() ) )
            found = true;

        if( getEmbeddedStrings( embedded, getSymStringAttribute( kAttribute_RightLabel ), m_windowResource, 
                                "Slider Right Label" + getIDDesc() ) )
            found = true;

        // Returns null rather than an empty vector when nothing was found.
        if( found )
            return embedded;

        return null;
    }

    /**
     * Null or empty text yields 0. Otherwise the text is parsed as an int: "-5" gives -5, and
     * non-numeric text throws NumberFormatException.
     */
    public int getMinValue() {

        String minValueString  = getMinValueString();
        
        if( minValueString != null && minValueString.length() > 0 )
            return new Integer( minValueString ).intValue();
        else
            return 0;
    }

    /**
     * Same parsing as getMinValue, but the default when unset is 100.
     */
    public int getMaxValue() {

        String maxValueString  = getMaxValueString();
        
        if( maxValueString != null && maxValueString.length() > 0 )
            return new Integer( maxValueString ).intValue();
        else
            return 100;  // Default, if nothing defined
    }

    public String getMinValueString( ) {
        return getAttribute( kAttribute_MinValue );
    }

    public String getMaxValueString( ) {
        return getAttribute( kAttribute_MaxValue );
    }

    public String getSliderPortionWidthString( ) {
        return getAttribute( kAttribute_SliderPortionWidth );
    }

    public String getSliderPortionWidthPctString( ) {
        return getAttribute( kAttribute_SliderPortionWidthPct );
    }

    public String getDescription( ) {
         return getAttribute( kAttribute_Description );
    }

    /**
     * Example: create() followed by setMaxValue gives 12 plus the base size.
     */
    public int getRDBSize() { 
        int totalsize = m_headerSize + super.getRDBSize();

        return totalsize;
    }

    /**
     * The item name must be written before the base output, which supplies the control's body.
     */
    public void outputToStream( PrintStream stream, int indentLevel ) {

        // Outputs the item name, which is always "slider".
        outputItemName( stream, indentLevel, "slider" );

        // The base class outputs the rest of the control.
        super.outputToStream( stream, indentLevel );
    }
}
