/*
 * Edits the package, interface-file and events-file settings of one ResourceFile in a small Swing
 * dialog. The constructor builds the text fields and check boxes, lays them out, then calls load,
 * which copies the file's package, interface and event-interface objects into the controls and
 * creates any that are missing. enableAutoGenStuff runs after load and after each click on the
 * four listened check boxes, so the range and sort controls always follow the auto-generate and
 * range check boxes. OK runs save, which writes every control back through the model setters and
 * marks the file modified only if some setter reported a change; Cancel just closes.
 */
package tools.dre;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class FileInfoDialog extends JDialog implements ActionListener
{
    /**
     * Model objects set by load and written by save; save calls their setters without null checks,
     * so load must run first, which the constructor guarantees.
     */
    private ResourceFile m_file;
    private Package      m_package;
    private Interface    m_interface;
    private EventInterface   m_eventInterface;
    
    /**
     * Both arrays are indexed by the kTextField_ and kCheckBox_ constants below, and each Count
     * constant sizes its array.
     */
    private JTextField[] m_textField;
    private JCheckBox[]  m_checkBox;
    
    private static final int kTextField_Package = 0;
    private static final int kTextField_Interface = 1;
    private static final int kTextField_Events = 2;
    private static final int kTextField_InterfaceFrom = 3;
    private static final int kTextField_InterfaceTo = 4;
    private static final int kTextField_EventsFrom = 5;
    private static final int kTextField_EventsTo = 6;
    private static final int kTextField_Count = 7;
    
    private static final int kCheckBox_AutoGenInterface = 0;
    private static final int kCheckBox_InterfaceRange = 1;
    private static final int kCheckBox_SortInterfaceByValue = 2;
    private static final int kCheckBox_AutoGenEvents = 3;
    private static final int kCheckBox_EventRange = 4;
    private static final int kCheckBox_SortEventsByKey = 5;
    private static final int kCheckBox_Count = 6;
	
	/*** public static void createAndShow( ResourceFile file )
	 ***
	 ***********************************************************************/
	public static void createAndShow( ResourceFile file )
	{
        // The constructor sets no owner and no modality, so the dialog is modeless and this call
        // returns as soon as it is shown.
        FileInfoDialog dialog = new FileInfoDialog( file );
        dialog.setLocation( 100, 200 );
        dialog.setVisible( true );
	}
    
    /*** public FileInfoDialog( ResourceFile file )
     ***
     ***********************************************************************/
    public FileInfoDialog( ResourceFile file )
    {
        m_file = file;
        
        setTitle( "File Info" );
        setSize( 500, 390 );
        
        GridBagPanel panel = new GridBagPanel();
        
        // Create text fields
        
        m_textField = new JTextField[kTextField_Count];
        for ( int i = 0; i < kTextField_Count; i++ )
        {
            // Indexes 0 to 2 hold the package, interface and events file names and get 25 columns;
            // the from/to range fields at 3 to 6 get 5.
            if ( i < 3 ) m_textField[i] = new JTextField( 25 );
            else         m_textField[i] = new JTextField( 5 );
            // Outside engineer mode all seven fields start disabled, and enableAutoGenStuff never
            // enables the range fields in that mode, so they stay read-only.
            if ( !ResourceEditor.getIsEngineerMode() )
                m_textField[i].setEnabled( false );
        }
        
        // Create check boxes
        
        m_checkBox = new JCheckBox[kCheckBox_Count];
        
        m_checkBox[kCheckBox_AutoGenInterface] =
            new JCheckBox( "Auto-generate" );
        m_checkBox[kCheckBox_InterfaceRange] =
            new JCheckBox( "Range" );
        m_checkBox[kCheckBox_SortInterfaceByValue] =
            new JCheckBox( "Sort by value" );
            
        m_checkBox[kCheckBox_AutoGenEvents] =
            new JCheckBox( "Auto-generate" );
        m_checkBox[kCheckBox_EventRange] =
            new JCheckBox( "Range" );
        m_checkBox[kCheckBox_SortEventsByKey] =
            new JCheckBox( "Sort by key" );
        
        // Only these four boxes gate other controls; the two sort boxes change nothing else, so
        // they need no listener.
        m_checkBox[kCheckBox_AutoGenInterface].addActionListener( this );
        m_checkBox[kCheckBox_InterfaceRange].addActionListener( this );
        m_checkBox[kCheckBox_AutoGenEvents].addActionListener( this );
        m_checkBox[kCheckBox_EventRange].addActionListener( this );
        
        // Locale
        
        int row = 0;
        
        // The locale is shown as a plain label; it cannot be edited and save never writes it.
        panel.addLabeledComponent( "Locale:", new JLabel( m_file.getLocale() ),
                                     0, row, 6, 1 );
        row ++;
        
        // Package
        
        panel.addLabeledComponent( "Package:", m_textField[kTextField_Package],
                                     0, row, 6, 1 );
        row ++;
        
        // Interface
        
        GridBagPanel b = new GridBagPanel();
        // One etched border is shared by both titled borders.
        Border border = BorderFactory.createEtchedBorder();
        b.setBorder( BorderFactory.createTitledBorder
                        ( border, "Interface File", TitledBorder.CENTER,
                          TitledBorder.TOP ) );

        // Rows inside the box: 0 holds the file name, 1 auto-generate, 2 the range box with its
        // from/to fields, then the sort box.
        int y = 0;
        b.addLabeledComponent( "File:", m_textField[kTextField_Interface],
                               0, y, 6, 1 );
        y++;
        b.add( m_checkBox[kCheckBox_AutoGenInterface], 1, y, 1, 1,
                  GridBagConstraints.WEST );
        y++;
        b.add( m_checkBox[kCheckBox_InterfaceRange], 2, y, 1, 1,
                  GridBagConstraints.WEST );
        b.add( new JLabel( "from:" ), 3, y, 1, 1 );
        b.add( m_textField[kTextField_InterfaceFrom], 4, y, 1, 1 );
        b.add( new JLabel( "to:" ), 5, y, 1, 1 );
        b.add( m_textField[kTextField_InterfaceTo], 6, y, 1, 1 );
        y++;
        b.add( m_checkBox[kCheckBox_SortInterfaceByValue], 2, 5, 1, 1,
                  GridBagConstraints.WEST );
        y++;
        
        // Each titled box fills a single row of the outer panel, spanning its 6 columns.
        panel.add( b, 0, row, 6, 1 );
        row ++;
        
        // Event Interface
        
        b = new GridBagPanel();
        b.setBorder( BorderFactory.createTitledBorder
                        ( border, "Events File", TitledBorder.CENTER,
                          TitledBorder.TOP ) );

        y = 0;
        b.addLabeledComponent( "File:", m_textField[kTextField_Events],
                               0, y, 6, 1 );
        y++;
        b.add( m_checkBox[kCheckBox_AutoGenEvents], 1, y, 1, 1,
                  GridBagConstraints.WEST );
        y++;
        b.add( m_checkBox[kCheckBox_EventRange], 2, y, 1, 1,
                  GridBagConstraints.WEST );
        b.add( new JLabel( "from:" ), 3, y, 1, 1 );
        b.add( m_textField[kTextField_EventsFrom], 4, y, 1, 1 );
        b.add( new JLabel( "to:" ), 5, y, 1, 1 );
        b.add( m_textField[kTextField_EventsTo], 6, y, 1, 1 );
        y++;
        b.add( m_checkBox[kCheckBox_SortEventsByKey], 2, y, 1, 1,
                  GridBagConstraints.WEST );
        
        panel.add( b, 0, row, 6, 1 );
        row ++;
        
        // OK and Cancel buttons
        
        JButton b1 = new JButton( "OK" );
        // save runs before dispose, so the edits reach the model before the window closes.
        b1.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                save();
                dispose();
            }
        } );
        panel.add( b1, 4, row, 1, 1, GridBagConstraints.WEST,
                   GridBagConstraints.HORIZONTAL );
        // Pressing Enter anywhere in the dialog acts as OK.
        getRootPane().setDefaultButton( b1 );
        b1 = new JButton( "Cancel" );
        b1.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Closes without calling save, so no control value is written back to the model.
                dispose();
            }
        } );
        panel.add( b1, 5, row, 1, 1, GridBagConstraints.WEST,
                   GridBagConstraints.HORIZONTAL );
        
        // load needs every control to exist already, so it runs after they are all created and
        // placed.
        load();
        
        Container contentPane = getContentPane();
        contentPane.setLayout( new FlowLayout() );
        contentPane.add( panel );
        
        setResizable( false );
    }
    
    /*** public void load()
     ***
     ***********************************************************************/
    public void load()
    {
        // Missing objects are created here so the controls always have something to show and save
        // always has something to write into.
        m_package = m_file.getPackage();
        m_interface = m_file.getInterface();
        m_eventInterface = m_file.getEventInterface();
        if ( m_package == null )
            m_package = m_file.createPackage();
        if ( m_interface == null )
            m_interface = m_file.createInterface();
        if ( m_eventInterface == null )
            m_eventInterface = m_file.createEventInterface();
        
        m_textField[kTextField_Package].setText( m_package.getFileName() );
        
        if ( m_interface != null )
        {
            m_textField[kTextField_Interface].setText( m_interface.getFileName() );
            m_checkBox[kCheckBox_AutoGenInterface].setSelected( m_interface.getAutoGenerate() );
            String from = m_interface.getRangeFrom();
            // The Range box is checked only when range-from is non-empty; range-to is ignored.
            // Example: from "" and to "10" leaves Range unchecked, enableAutoGenStuff then clears
            // both fields, and the next save writes "" for both.
            m_checkBox[kCheckBox_InterfaceRange].setSelected( from != null && from.length() > 0 );
            m_checkBox[kCheckBox_SortInterfaceByValue].setSelected( m_interface.getSortByValue() );
            m_textField[kTextField_InterfaceFrom].setText( m_interface.getRangeFrom() );
            m_textField[kTextField_InterfaceTo].setText( m_interface.getRangeTo() );
        }
        
        if ( m_eventInterface != null )
        {
            m_textField[kTextField_Events].setText( m_eventInterface.getFileName() );
            m_checkBox[kCheckBox_AutoGenEvents].setSelected( m_eventInterface.getAutoGenerate() );
            String from = m_eventInterface.getRangeFrom();
            m_checkBox[kCheckBox_EventRange].setSelected( from != null && from.length() > 0 );
            m_checkBox[kCheckBox_SortEventsByKey].setSelected( m_eventInterface.getSortByKey() );
            m_textField[kTextField_EventsFrom].setText( m_eventInterface.getRangeFrom() );
            m_textField[kTextField_EventsTo].setText( m_eventInterface.getRangeTo() );
        }
        
        // Run after the values are loaded so the enabled states and any clearing match the loaded
        // check boxes.
        enableAutoGenStuff();
    }
    
    /*** public void save()
     ***
     ***********************************************************************/
    public void save()
    {
        // Each setter returns true when it changed its value; |= still evaluates every setter
        // after the first change, so all fields are written.
        boolean changed = false;
        
        // Package
        
        changed |= m_package.setFileName( m_textField[kTextField_Package].
                                                           getText() );
        
        // Interface and events
        
        changed |= m_interface.setFileName( m_textField[kTextField_Interface].
                                                           getText() );
        changed |= m_eventInterface.setFileName( m_textField[kTextField_Events].
                                                           getText() );
        changed |= m_interface.setAutoGenerate
                          ( m_checkBox[kCheckBox_AutoGenInterface].isSelected() );
        changed |= m_interface.setSortByValue
                          ( m_checkBox[kCheckBox_SortInterfaceByValue].isSelected() );
        changed |= m_interface.setRangeFrom
                          ( m_textField[kTextField_InterfaceFrom].getText() );
        changed |= m_interface.setRangeTo
                          ( m_textField[kTextField_InterfaceTo].getText() );
        changed |= m_eventInterface.setAutoGenerate
                          ( m_checkBox[kCheckBox_AutoGenEvents].isSelected() );
        changed |= m_eventInterface.setSortByKey
                          ( m_checkBox[kCheckBox_SortEventsByKey].isSelected() );
        changed |= m_eventInterface.setRangeFrom
                          ( m_textField[kTextField_EventsFrom].getText() );
        changed |= m_eventInterface.setRangeTo
                          ( m_textField[kTextField_EventsTo].getText() );
        
        // The file is marked modified only when at least one value actually changed.
        if ( changed ) m_file.setModified();
    }
    
    /*** public void actionPerformed( ActionEvent e )
     ***
     ***********************************************************************/
    public void actionPerformed( ActionEvent e )
    {
        // Any click on the four listened check boxes re-derives the dependent enabled states.
        enableAutoGenStuff();
    }
    
    /*** public void enableAutoGenStuff()
     ***
     ***********************************************************************/
    public void enableAutoGenStuff()
    {
        // Range and sort are enabled only while auto-generate is checked. The from/to fields need
        // auto-generate and Range both checked, plus engineer mode, to be enabled. Example:
        // auto-generate off with Range still checked gives show false, so both fields are disabled
        // and cleared.
        boolean show = m_checkBox[kCheckBox_AutoGenInterface].isSelected();
        m_checkBox[kCheckBox_InterfaceRange].setEnabled( show );
        m_checkBox[kCheckBox_SortInterfaceByValue].setEnabled( show );
        show = show && m_checkBox[kCheckBox_InterfaceRange].isSelected();
        m_textField[kTextField_InterfaceFrom].setEnabled( show && ResourceEditor.getIsEngineerMode() );
        m_textField[kTextField_InterfaceTo].setEnabled( show && ResourceEditor.getIsEngineerMode() );
        // Clearing depends only on the check boxes, not on engineer mode, so outside engineer mode
        // a selected range keeps its text while staying disabled.
        if ( !show )
        {
            m_textField[kTextField_InterfaceFrom].setText( "" );
            m_textField[kTextField_InterfaceTo].setText( "" );
        }
        
        // Same rules for the events box, with sort-by-key in place of sort-by-value.
        show = m_checkBox[kCheckBox_AutoGenEvents].isSelected();
        m_checkBox[kCheckBox_EventRange].setEnabled( show );
        m_checkBox[kCheckBox_SortEventsByKey].setEnabled( show );
        show = show && m_checkBox[kCheckBox_EventRange].isSelected();
        m_textField[kTextField_EventsFrom].setEnabled( show && ResourceEditor.getIsEngineerMode() );
        m_textField[kTextField_EventsTo].setEnabled( show && ResourceEditor.getIsEngineerMode() );
        if ( !show )
        {
            m_textField[kTextField_EventsFrom].setText( "" );
            m_textField[kTextField_EventsTo].setText( "" );
        }
    }
}
