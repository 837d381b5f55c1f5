/*
 * Both of these drawing steps apply only to an empty field that is not focused for editing. In
 * that state the field draws its empty-field label in the label font, centred between the borders.
 * In any other state it draws as a normal phone number field.
 */
package danger.helpers;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.PhoneNumberTextField;

class ContactsPhoneNumberTextField extends PhoneNumberTextField {

	/**
	Draw the content of the field, as opposed to indentation and borders.
	*/
	protected void drawContent(Pen p) {
		if ( this.length() == 0 && !(this.isFocused() &&
											(!this.canSuperFocus() || this.isSuperFocused())) ) {
			CharSequence s = this.getLabelWhenEmpty();
			if ( s != null ) {
				Font f = this.getStyle().getLabelFont(this.isEnabled());
				p.setFont(f);
				int cellLeft = this.getLeftBorder();
				int cellRight = this.getWidth() - this.getRightBorder();
				int width = CharacterSpan.Series.getWidth(f, s);
				int centerSlop = cellRight - cellLeft - width;
				// Centre the label only when it fits. For example, an inner width of 100 and a
				// label 60 wide leave a slop of 40, so the label starts 20 pixels in. A wider
				// label starts at the left border instead.
				if ( centerSlop > 0 ) {
					cellLeft += centerSlop>>1;
				}
				CharacterSpan.Series.drawText(p, cellLeft, this.getTopBorder() +f.getAscent(), s);
			}
			return;
		}
		super.drawContent(p);
	}

}
