/*
 * Draws a group box frame and title in colors that can be set apart from the enabled state.
 * Callers pick one of two drawing routines: a two-pixel focus frame or a single idle frame, plain
 * or with rounded corners. Both routines read the frame color from getBorderColor and the title
 * color from getTextColor. A stored value of -1 means unset, so the border falls back to the
 * style's frame color and the text falls back to the border color. Both routines return at once
 * when the box has no border, and both change the Rect passed in.
 */
package danger.internal.contacts;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Pen;
import danger.ui.Rect;

/** 
 * This is a GroupBox with extra capabilities:
 * <ul>
 * <li> Can change the border color independent of the enabled state
 * <li> Can change the text color (of the title only) independent of the enabled state
 * <li> Can draw its border and title based on focus state independent of the enabled state
 * </ul>
 * @see GroupBox
 */

public class ContactDetailBox extends GroupBox {
	/**
	 * Corner radius for rounded idle frames; the focus frame also uses it to end the top-left line
	 * segment before the title gap.
	 */
	static final int		LABEL_RECT_CORNER = 3;
    /**
     * Horizontal distance from the frame's left edge to the start of the title text; the gaps in
     * the top edge are measured from it.
     */
    static final int		IDLE_BOX_DEFAULT_TITLE_OFFSET = 7;
    /**
     * -1 marks the color as unset, so a color whose value is -1 cannot be stored as an explicit
     * choice.
     */
    private int mBorderColor = -1;
    private int mTextColor = -1;

	public final void setBorderColor(int color) {
		mBorderColor = color;
	}

	public final int getBorderColor() {
		if (mBorderColor != -1) {
			return mBorderColor;
		}
        // With no explicit color, the style chooses the frame color from the current enabled
        // state.
        return mStyle.getFrameColor(isEnabled(), false);
	}

	public final void setTextColor(int color) {
		mTextColor = color;
	}
	/**
	 * Returns the border color if the text color is -1
	 */
	public final int getTextColor() {
		if (mTextColor != -1) {
			return mTextColor;
		}
        return getBorderColor();
	}

    /**
     * @param pen Pen to draw with
     * @param bounds Rect containing the bounds of the composite control
    */
    public void drawFocusBox(Pen pen, Rect bounds) {
		if (!getHasBorder()) {
			return;
		}
        // The original top is saved because bounds.top is overwritten below, and the title
        // baseline is measured from this saved value.
        int contentTop = bounds.top;
        Font font = mStyle.getLabelFont(isEnabled());
        
        pen.setFont(font);
        
        // Right and bottom become the last pixel inside the box, so lines drawn at bounds.right
        // and bounds.bottom stay within it.
        bounds.right--;
        bounds.bottom--;
        pen.setColor(getBorderColor());
		String title = getTitle();
        // With no title, the four lines skip the corner pixels, and a rectangle inset by one pixel
        // is drawn inside them, giving a two-pixel frame with clipped corners.
        if (title.length() == 0) {
			pen.drawLine(bounds.left+1,bounds.top,bounds.right-1,bounds.top);
			pen.drawLine(bounds.left,bounds.top+1,bounds.left,bounds.bottom-1);
			pen.drawLine(bounds.left+1,bounds.bottom,bounds.right-1,bounds.bottom);
			pen.drawLine(bounds.right,bounds.top+1, bounds.right, bounds.bottom-1);
			bounds.left++;
			bounds.top++;
			pen.drawRect(bounds);
        } else {
            // The frame's top line runs through the middle of the title: for ascent 10 and descent
            // 3, the height is 13 and top becomes 13 - 6 = 7.
            int master_i_ascent = font.getAscent() + font.getDescent();
            bounds.top = master_i_ascent - (master_i_ascent/2);
            
        	// Frame Top line of the box
            int title_top = bounds.top;
            // After the descent is removed this holds the ascent, which is used below as the
            // baseline offset from contentTop.
            master_i_ascent -= font.getDescent();
            // The top edge is drawn as two segments with a gap for the title. The left segment
            // ends at offset - corner (4 pixels from the left); the right segment starts one pixel
            // past the title's end.
            pen.drawLine(bounds.left+1, title_top, bounds.left+IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, title_top);
            pen.drawLine(bounds.left+IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(font, title), title_top, bounds.right - 1, title_top);

            // The title uses the text color, then the pen goes back to the border color for the
            // rest of the frame.
            pen.setColor(getTextColor());
            CharacterSpan.Series.drawText(pen, bounds.left+IDLE_BOX_DEFAULT_TITLE_OFFSET, contentTop + master_i_ascent, title);
            pen.setColor(getBorderColor());
            //draw rest of box again!
            pen.drawLine(bounds.left, bounds.top + 1,bounds.left,bounds.bottom-1);			
            pen.drawLine(bounds.left + 1, bounds.bottom, bounds.right-1, bounds.bottom);
            pen.drawLine(bounds.right, bounds.top + 1, bounds.right, bounds.bottom - 1);
            pen.drawLine(bounds.left+1, bounds.top+1, bounds.left+IDLE_BOX_DEFAULT_TITLE_OFFSET - LABEL_RECT_CORNER, bounds.top+1);
            pen.drawLine(bounds.left+IDLE_BOX_DEFAULT_TITLE_OFFSET + 1 + CharacterSpan.Series.getWidth(font, title), bounds.top+1, bounds.right - 1, bounds.top+1);
            pen.drawLine(bounds.left + 1, bounds.top + 2, bounds.left + 1, bounds.bottom - 2);
            pen.drawLine(bounds.left+1, bounds.bottom - 1,bounds.right-1,bounds.bottom - 1);			
            pen.drawLine(bounds.right-1, bounds.top + 2, bounds.right-1, bounds.bottom - 2);
        }
    }
    
    /**
     * @param pen Pen to draw with
     * @param bounds Rect containing the bounds of the composite control
    */
    public void drawIdleBox(Pen pen, Rect bounds, boolean asRoundRect) {
		if (!getHasBorder()) {
			return;
		}
        // The original top is kept as the origin for the title baseline, because bounds.top may be
        // moved just below.
        int content_top = bounds.top; 
        Font font = mStyle.getLabelFont(isEnabled());
        
        pen.setFont(font);
		String title = getTitle();
		int title_length = title.length();

		if (title_length != 0) {
			// With a title, the frame's top edge moves down to ascent - 1 so that it passes behind
			// the title text.
			bounds.top = font.getAscent() - 1;
		} 

        pen.setColor(getBorderColor());

        // An opaque box, or one without a title, gets the whole frame here; an opaque box's title
        // gap is painted over afterwards. A transparent box with a title is drawn in clipped
        // pieces instead.
        if (!isTransparent() || (title_length == 0)) {
            if (asRoundRect)
               pen.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
            else
               pen.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        if (title_length != 0) {
          int master_i_ascent = font.getAscent();
          // The measured title width less one pixel; the gap computed from it also leaves 2 pixels
          // on each side of the title.
          int w = CharacterSpan.Series.getWidth(font, title) - 1;
          int title_top = bounds.top;
          
		  if (isTransparent()) {
			  // The frame is drawn three times under three clips: the top row left of offset-2,
			  // the top row from offset+w+2 to the right, and everything below the top row.
			  // Together they leave the title gap open; for example, offset 7 and w 40 leave
			  // left+5 to left+49 undrawn.
			  for (int i=0; i<3; i++){
				 // push and pop keep each pass's clip from carrying into the next pass or into the
				 // title drawing.
				 pen.push(); //bracket the drawing
				 switch (i) {
					case 0:
					pen.setClip(bounds.left,                                    bounds.top,bounds.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2 ,bounds.top + 1);
						break;
					case 1:
						pen.setClip(bounds.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + w + 2, bounds.top, bounds.right,bounds.top + 1);
						break;
					default:
						pen.setClip(bounds.left, bounds.top + 1, bounds.right, bounds.bottom);
				 }
				 if (asRoundRect)
					pen.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, LABEL_RECT_CORNER, LABEL_RECT_CORNER);
				 else
					pen.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
				 pen.pop();
			  }
		  } else {
        	 // An opaque box erases the top line under the title by redrawing it in the background
        	 // color, across the same gap the transparent path leaves open.
        	 pen.setColor(mStyle.getBackgroundColor(false)); 
        	 pen.drawLine(bounds.left + IDLE_BOX_DEFAULT_TITLE_OFFSET - 2, title_top, bounds.left + IDLE_BOX_DEFAULT_TITLE_OFFSET + w + 2, title_top);
          }

          pen.setColor(getTextColor());
          // The title baseline sits one ascent below the box's original top, not below the moved
          // frame line.
          CharacterSpan.Series.drawText(pen, bounds.left + IDLE_BOX_DEFAULT_TITLE_OFFSET, content_top + master_i_ascent, title);
        }
    }

}
