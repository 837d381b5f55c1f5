/*
 * Shows an image in a white, 240 by 160 label, with setImage wrapping the image as the label's
 * icon.
 */
package tools.dre;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ImageView
    extends JLabel
{
    public ImageView()
    {
        super();

        setBackground(Color.white);

        setSize(240, 160);

        setVisible(true);
    }

    public void setImage(Image image)
    {
        m_image = image;

        ImageIcon icon = new ImageIcon(image);

        setIcon(icon);

        // Marks the label for re-layout after its icon changes.
        invalidate();
    }

    private Image     m_image;
}
