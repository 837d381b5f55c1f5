/*
 * Shows one image in a 300 by 300 window titled "Image" on a white background.
 */
package tools.dre;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JFrame;

public class ImageFrame
    extends JFrame
{
    public ImageFrame(Image image)
    {
        super();

        setTitle("Image");

        m_image = image;

        setSize(300, 300);
        setBackground(Color.white);
   }

    public void paint(Graphics g)
    {
        // An offset of 30 pixels down keeps the image clear of the top of the frame.
        g.drawImage(m_image, 10, 30, this);
    }

    private boolean   m_setWindowSize = false;
    private Image       m_image;
}
