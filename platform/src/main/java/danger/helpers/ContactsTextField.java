/*
 * This is a text field that shows its empty-field label, horizontally centred, while the field is
 * empty and not in editing focus. Otherwise it draws normally. The constructor passes null as the
 * first argument to TextField.
 */
package danger.helpers;

import danger.text.span.CharacterSpan;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.TextField;

class ContactsTextField extends TextField {

	/**
	Draw the content of the field, as opposed to indentation and borders.
	*/
	protected void drawContent(Pen p) {
		// Editing focus means the field is focused and either cannot superfocus or already is
		// superfocused. Outside that state an empty field shows the label in place of a caret.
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
				if ( centerSlop > 0 ) {
					cellLeft += centerSlop>>1;
				}
				CharacterSpan.Series.drawText(p, cellLeft, this.getTopBorder() +f.getAscent(), s);
			}
			return;
		}
		super.drawContent(p);
	}

	public ContactsTextField(boolean autoText, boolean autoCap) {
		super(null, autoText, autoCap);
	}

}
