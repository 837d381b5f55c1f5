/*
 * Window resource for a splash screen that tracks the byte size of its header, builds a default
 * layout, exports Java source and writes itself as rdb text. m_headerSize starts at 4. It is
 * raised to 12 when a control with an ID or focus order is added, to 20 by a flag, to 32 by a
 * class name and to 36 by a font. exportCreateAndShow emits a static create() method whose body
 * comes from exportGetLine. That body declares a local named "screen", the name getWindowVar
 * returns, so the emitted return statement refers to it.
 */
package tools.dre;

import java.io.PrintStream;

//Contains information about the layout of a SplashScreen;
//controls can be added to it.

public class SplashScreenResource extends WindowResource implements Cloneable {

    private int     m_headerSize;       // Size data before attribute values

    /**
     * Returns a bare resource with the 4-byte header.
     */
    public static SplashScreenResource newTemplate() {
        SplashScreenResource splash = new SplashScreenResource();


        return splash;
    }

    /**
     * The image and the text box go through addControl, which may raise the header size depending
     * on their ID and focus order.
     */
    public static SplashScreenResource createDefault( SymbolTable symbolTable ) {

        SplashScreenResource splashScreenResource = new SplashScreenResource();

        splashScreenResource.setKey( "ID_SPLASH_SCREEN_RESOURCE" );

        // Splash image
        ImageResource image = new ImageResource();
        image.setBitmap( "ID_SPLASH_SCREEN", null );
        image.setAlignWithParentLeft( "2", null );
        image.setAlignWithParentTop( "0", null );
        splashScreenResource.addControl( image );

        StaticTextBoxResource textBox = new StaticTextBoxResource();
        // The text box shows whatever symbolTable returns for ID_APP_NAME.
        textBox.setText( symbolTable.lookup( "ID_APP_NAME" ), null );
        textBox.setAlignWithParentLeft( "0", null );
        textBox.setAlignWithParentTop( "0", null );
        textBox.setFillToRight( "2", null );
        textBox.setFlag( "transparent", null );
        textBox.setFlag( "doesNotHaveBorder", null );
        splashScreenResource.addControl( textBox );

        return splashScreenResource;
    }

    public SplashScreenResource() {
        setType( kResType_SplashScreen );

        m_headerSize = 4;
    }

    /**
     * Any flag raises the header to at least 20 before delegating.
     */
    public void setFlag( String flag, String comment ) {

        if( m_headerSize < 20 )
            m_headerSize = 20;

        super.setFlag( flag, comment );
    }

    public boolean setFont( SymbolString font, String comment ) {

        if( m_headerSize < 36 )
            m_headerSize = 36;

        return super.setFont( font, comment );
    }

    /**
     * Unlike SliderResource's edit methods, this raises the header even for null text.
     */
    public boolean editFont( String font ) {

        if( m_headerSize < 36 )
            m_headerSize = 36;

        return super.editFont( font );
    }

    public void setClassName( SymbolString className, String comment ) {

        if( m_headerSize < 32 )
            m_headerSize = 32;

        setSymStringAttribute( "className", className, comment );
    }

    public boolean editClassName( String className ) {

        if( m_headerSize < 32 )
            m_headerSize = 32;

        return setSymStringAttribute( "className", className );
    }

    public void addControl( ControlResource node ) {
        super.addControl( node );

        // Checked only while the header is below 12. A control with neither an ID nor a focus
        // order leaves it unchanged.
        if( m_headerSize < 12 ) {
            if( node.getHasID() || node.getHasFocusOrder() )
                m_headerSize = 12;
        }
    }

    protected String getWindowVar() {
        return "screen";
    }

    protected String getBaseClassName() {
        return "SplashScreen";
    }

    /**
     * Splash screens export no event handling, so this writes nothing.
     */
    public void exportReceiveEvent( PrintStream stream, EventInterface event, RsrcController controller ) {
        // Splash screens export no event handling.
    }

    protected void exportCreateAndShow( PrintStream stream, Interface intf ) {

        String baseClassName = null;

        if( intf != null ) { baseClassName = intf.getClassName(); }

        String className = getClassName( );
        // Without a class name, the generated method returns the base type "SplashScreen".
        if( className == null ) { className = getBaseClassName(); }
        
        stream.println( "\tstatic public " + className );
        stream.println( "\tcreate()" );
        stream.println( "\t{" );
        // This tab plus the one exportGetLine prints indents the emitted line by two tabs.
        stream.print( "\t" );
        exportGetLine( stream, "danger.app.AppResources.ID_SPLASH_SCREEN_RESOURCE" );
        stream.println( "" );
        
        String varName = getWindowVar();
        stream.println( "\t\treturn " + varName + ";" );
        stream.println( "\t}" );
    }

    /**
     * For class name "MySplash", prints a tab, then "MySplash screen = (MySplash)
     * <rdb>.getSplashScreen(id);". Without a class name, it declares a plain SplashScreen.
     */
    public void exportGetLine( PrintStream stream, String windowID ) {

        String className = getClassName( );
        if( className != null ) {
            stream.print( "\t" + className + " screen = (" + className + ")" );
        }
        else {
            stream.print( "\tSplashScreen screen =" );
        }
        stream.println( " <rdb>.getSplashScreen(" + windowID + ");" );
    }

    /**
     * The className attribute's size is added here on top of the base size and the header.
     */
    public int getRDBSize() {
        return getAttributeRDBSize( "className" )
               + super.getRDBSize()
               + m_headerSize;
    }

    public void outputToStream( PrintStream stream ) {

        super.outputToStream( stream );

        outputHeader( stream, "splashScreen" );

        // A newline is written only when no lead-in text was output.
        if( !hasLeadInText() )
            outputNewline( stream );

        outputOptions( stream );

        outputControls( stream );

        // The end tag is written at indent level 0, closing the block opened by outputHeader.
        outputEndTag( stream, 0, "endSplashScreen" );
    }

    public static final String kFlag_QVGASplashScreen   = "qvgaSplashScreen";
    public static final String kFlag_WQVGASplashScreen  = "wqvgaSplashScreen";
}
