package tools.dre;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

//
// AboutBox class
//

public class AboutBox extends JDialog implements ActionListener
{
	public AboutBox()
	{
		JLabel label;
		
		setSize(220, 140);
	
		Container contentPane = getContentPane();
		
		// Initialize the contentpane
		
		contentPane.setLayout( new FlowLayout() );

		GridBagPanel panel = new GridBagPanel();

		setFont(new Font("SansSerif", Font.BOLD, 14));
			
		// add the about box text

		aboutText = new JLabel("Danger Resource Editor");
		panel.add( aboutText, 0, 0, 4, 1 );
		
		// The version comes from the package's manifest Specification-Version; when the package or
		// that entry is unknown, for example outside a jar, the version line is left out.
		java.lang.Package pkg = java.lang.Package.getPackage("tools.dre");

		if (pkg != null)
		{
			String version = pkg.getSpecificationVersion();
			if (version != null)
			{
				label = new JLabel("Version: " + version);
				panel.add( label,               0, 1, 4, 1 );
			}
		}


		label = new JLabel("Copyright 2002-2006 Danger, Inc.");
		panel.add( label,               0, 2, 4, 1 );
		
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		panel.add(okButton, 3, 3, 1, 1, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL);
		
		contentPane.add(panel);

		// Makes the Enter key activate OK.
		getRootPane().setDefaultButton(okButton);
		
		this.setLocationRelativeTo(null); // center the window
	}
	
	public void actionPerformed( ActionEvent evt )
	{
		// Hides rather than disposes, so the dialog can be reused.
		this.setVisible(false);
	}

	protected JButton 	okButton;
	protected JLabel	aboutText;
}
