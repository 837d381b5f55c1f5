/*
 * Static text box whose text and background colors come from two package-visible fields;
 * getTextBackgroundColor returns the same background field.
 */
package danger.internal.contacts;

import danger.ui.StaticTextBox;

class ContentTextBox extends StaticTextBox { 
	int mTextColor, mBackgroundColor;
	
	public int getTextColor() { 
		return mTextColor; 
	} 
	
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	
	public int getTextBackgroundColor() { 
		return mBackgroundColor; 
	} 
	
}
