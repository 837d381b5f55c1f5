package danger.ui;

import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.util.TextInputFilter;

public class TextInputAlertWindow extends AlertWindow {
    
    static Font sBoldFont;
    
    // gaps used when placing the text fields and their labels
    public static final int GAP1 = 1;
    public static final int GAP4 = 4;

    //
    // Up to 3 text fields can be laid out.
    //
    protected TextField mTextField1;
    protected TextField mTextField2;
    protected TextField mTextField3;

    protected int m_fieldID1;
    protected int m_fieldID2;
    protected int m_fieldID3;

    //
    // Optional label shown to the left of each text field.
    //
    protected StaticText    mTextFieldLabel1;
    protected StaticText    mTextFieldLabel2;
    protected StaticText    mTextFieldLabel3;

	protected int mTextFieldMaxChar1;
	protected int mTextFieldMaxChar2;
	protected int mTextFieldMaxChar3;
	
	protected boolean mGSMMode;

	// text field that already carries the GSM filter, if any
	private TextField mGSMFilteredField;

    public boolean addTextField(String inLabel, String defaultText, int inMaxChar, boolean isPassword)
    {
        return addTextField(inLabel, defaultText, inMaxChar, isPassword, false);
    }

    public boolean addTextField(CharSequence inLabel, CharSequence defaultText, int inMaxChar, boolean isPassword)
    {
        return addTextField(inLabel, defaultText, inMaxChar, isPassword, false);
    }

    public boolean addTextField(String inLabel, String defaultText, int inMaxChar, boolean isPassword, boolean disabled)
    {
        return addTextField(inLabel, defaultText, inMaxChar, isPassword, disabled, 0);
    }

    public boolean addTextField(CharSequence inLabel, CharSequence defaultText, int inMaxChar, boolean isPassword, boolean disabled)
    {
        return addTextField(inLabel, defaultText, inMaxChar, isPassword, disabled, 0);
    }

    public boolean addTextField(String inLabel, String defaultText, int inMaxChar, boolean isPassword, boolean disabled, int id)
    {
        return addTextField((CharSequence)inLabel, (CharSequence)defaultText, inMaxChar, isPassword, disabled, id);
    }

    public boolean addTextField(CharSequence inLabel, CharSequence defaultText, int inMaxChar, boolean isPassword, boolean disabled, int id)
    {
        TextField textfield = ((inLabel instanceof String)
            ? addTextField((String)inLabel, inMaxChar, isPassword, id)
            : addTextField(inLabel, inMaxChar, isPassword, id));

        if (textfield == null) {
            return false;
        }

        // defaultText may be null; the field is then left empty
		if (defaultText != null) {
            textfield.setText(defaultText);
		}

        if (disabled) {
            textfield.disable();
        }
            
        return true;
    }
    
    public TextField addTextField(String inLabel, int inMaxChar, boolean isPassword, int id)
    {
        return addTextField((CharSequence)inLabel, inMaxChar, isPassword, id);
    }

    public TextField addTextField(CharSequence inLabel, int inMaxChar, boolean isPassword, int id)
    {
        TextField      tempTextField;
        StaticText    lab = null;
                    
        if ( isPassword )
        {
            tempTextField = new PasswordTextField("");
        }
        else
        {
            tempTextField = new TextField("");
        }

        if ( inLabel != null )
        {
            lab = new StaticText (inLabel, sBoldFont);
        }
        
        if ( inMaxChar > 0 )
        {
            tempTextField.setInputFilter(TextInputFilter.newLengthFilter(inMaxChar));
        }
        
        if ( mTextField1 == null )
        {
            mTextField1 = tempTextField;
            mTextFieldLabel1 = lab;
            mTextFieldMaxChar1 = inMaxChar;
            m_fieldID1 = id;
        }
        else if ( mTextField2 == null )
        {
            mTextField2 = tempTextField;
            mTextFieldLabel2 = lab;
            mTextFieldMaxChar2 = inMaxChar;
            m_fieldID2 = id;
        }
        else if ( mTextField3 == null )
        {
            mTextField3 = tempTextField;
            mTextFieldLabel3 = lab;
            mTextFieldMaxChar3 = inMaxChar;
            m_fieldID3 = id;
        }
        else
        {
            // only handle the first 3 fields.
            return null;
        }
        mNeedLayout = true;
        
        return tempTextField;
    }

	public void setGSMPINPUKMode(boolean enable)
	{
		mGSMMode = enable;
		
		if (enable && mTextField1 != null && mGSMFilteredField != mTextField1)
		{
		    mTextField1.attachInputFilter(new GSMFilter());
		    mTextField1.setUseOverlay(true);
		    mGSMFilteredField = mTextField1;
		}
	}	

    protected int getMaxMessageHeight()
    {
        int maxMsgHeight = super.getMaxMessageHeight();
        
        // Deduct the textfields from the available height.
        if (mTextField1 != null) {
            maxMsgHeight -= mTextField1.getHeight() + 3;
        }
        if (mTextField2 != null) {
            maxMsgHeight -= mTextField2.getHeight() + 3;
        }
        if (mTextField3 != null) {
            maxMsgHeight -= mTextField3.getHeight() + 3;
        }
        
        return maxMsgHeight;
    }


    protected int layoutTextField(int textColLeft, int textColWidth, int windowHeight)
    {
        int retVal = 0;
        
        // The fields start right of the widest label.
        int textFieldLeft = 0;
        int maxWidth = 0;
        if (mTextFieldLabel1 != null) {
            textFieldLeft = mTextFieldLabel1.getWidth();
        }
        if (mTextFieldLabel2 != null) {
            if (mTextFieldLabel2.getWidth() > textFieldLeft) {
                textFieldLeft = mTextFieldLabel2.getWidth();
            }
        }
        if (mTextFieldLabel3 != null) {
            if (mTextFieldLabel3.getWidth() > textFieldLeft) {
                textFieldLeft = mTextFieldLabel3.getWidth();
            }
        }
        
        if (textFieldLeft > 0)
                textFieldLeft += 4;
        
        // maxWidth is the max width of the text field.
        maxWidth = textColWidth - textFieldLeft - 3;
        textFieldLeft += textColLeft;
        
        int textFieldWidth = 0;
        
        if (mTextField1 != null) {
            if (mTextFieldMaxChar1 > 0) {
                textFieldWidth = mTextField1.getFont().charWidth('W') * mTextFieldMaxChar1;
                textFieldWidth = Math.min(textFieldWidth, maxWidth);
            } else {
                textFieldWidth = maxWidth;
            }
                
            mTextField1.setWidth(textFieldWidth);
            mTextField1.setPosition(textFieldLeft, windowHeight + 3);
    
            if (mTextFieldLabel1 != null)
            {
                Layout.positionToLeft(mTextFieldLabel1, mTextField1, windowHeight+GAP1+GAP4, GAP4);
                  
                // Append the label, and text field to the Window
                mTextFieldLabel1.show();
                this.addChild(mTextFieldLabel1);
            }
            mTextField1.show();
            this.addChild(mTextField1, m_fieldID1);
            windowHeight += mTextField1.getHeight() + 3;
            retVal += mTextField1.getHeight();
        }

        if (mTextField2 != null) {
			if (mTextFieldMaxChar2 > 0) {
                textFieldWidth = mTextField2.getFont().charWidth('W') * mTextFieldMaxChar2;
	        	textFieldWidth = Math.min(textFieldWidth, maxWidth);
			} else {
	        	textFieldWidth = maxWidth;
			}
                
            mTextField2.setWidth(textFieldWidth);
            mTextField2.setPosition(textFieldLeft, windowHeight + GAP1);

            if (mTextFieldLabel2 != null) {
                Layout.positionToLeft(mTextFieldLabel2, mTextField2, windowHeight+GAP1+GAP4, GAP4);
                  
                // Append the label, and text field to the Window
                mTextFieldLabel2.show();
                this.addChild(mTextFieldLabel2);
            }
            mTextField2.show();
            this.addChild(mTextField2, m_fieldID2);
            windowHeight += mTextField2.getHeight() + GAP1;
            retVal += mTextField2.getHeight() + GAP1;
        }

        if (mTextField3 != null) {
            if (mTextFieldMaxChar3 > 0) {
                textFieldWidth = mTextField3.getFont().charWidth('W') * mTextFieldMaxChar3;
	        	textFieldWidth = Math.min(textFieldWidth, maxWidth);
            } else {
	        	textFieldWidth = maxWidth;
            }
                
            mTextField3.setWidth(textFieldWidth);
            mTextField3.setPosition(textFieldLeft, windowHeight + GAP1);
    
            if (mTextFieldLabel3 != null) {
                // Add the Text Field Label
                Layout.positionToLeft(mTextFieldLabel3, mTextField3, windowHeight+GAP1+GAP4, GAP4);
                  
                // Append the label, and text field to the Window
                mTextFieldLabel3.show();
                this.addChild(mTextFieldLabel3);
            }
            mTextField3.show();
            this.addChild(mTextField3, m_fieldID3);
            retVal += mTextField3.getHeight() + GAP1;
        }
        
        return retVal;
    }


    protected boolean layout()
    {
        removeAllChildren();
        
        Rect contentRect = getContentRect();
        int currentHeight = contentRect.top + 3;
        int windowWidth = contentRect.right - contentRect.left;
 
        // Layout a maybe pixmap
        layoutBitmap(contentRect);

        // Indent the text past the bitmap, if there is one
        int textWithPixmap = (mImageViewWidth != 0
            ? mImageViewWidth + 3
            : 0);

        int textColWidth = windowWidth - textWithPixmap;

        currentHeight += layoutMessage(  contentRect.left + textWithPixmap, 
                                        textColWidth, contentRect.top + 3,
                                        contentRect.top + 3 + mImageViewHeight);
        currentHeight += 3 + layoutTextField(contentRect.left + textWithPixmap,
                                        textColWidth, currentHeight);

        if (!m_autoDismiss && !m_forceNoButtons && mButtons[0] == null) {
            addFrameButton(0,null,4,
                            0, 0, null,
                            '\u0002');
        }

        // Focus the first enabled text field, if any
        if ((mTextField1 != null) && (mTextField1.isEnabled())) {
            setFocusedChild(mTextField1);
        } else if ((mTextField2 != null) && (mTextField2.isEnabled())) {
            setFocusedChild(mTextField2);
        } else if ((mTextField3 != null) && (mTextField3.isEnabled())) {
            setFocusedChild(mTextField3);
        }
        mNeedLayout = false;
        return true;
    }   // end layout

    // In GSM PIN/PUK mode, '#' either shows the IMEI (after "*#06"),
    // passes through (after "*"), or sends the entered code to the dialer.
    public boolean eventKeyDown(char inVk, Event inEvent)
    {
	if (mGSMMode && (inVk == '#')) {
	    if ((mTextField1 != null) && mTextField1.toString().equals("*#06")) {
		// Check for *#06#
		String imei = null;
		imei = Hardware.getPhoneInterface().getIMEI();
        if (imei != null) {
            AlertWindow alert = ResourceDatabase.getSysAlert(ResourceIDs.ID_IMEI_ALERT);
            alert.setMessage(imei);
            alert.show();
        }
        mTextField1.clear();                
		} else if ((mTextField1 != null) && mTextField1.toString().equals("*")
	    ) {
		// Continue to dispatch the key press
		return super.eventKeyDown(inVk, inEvent);
	    } else {
		// Send an Event to the dispatcher
		sendEventToWindow(new Event(this, EVENT_BUTTON1));
	    }
	    return true;
	}

		// Digits are passed on as the key itself
		//
		if (mGSMMode && !inEvent.modifierIsActive(EventType.EVENT_MODIFIER_ALT)
			&& Character.isDigit((char)inEvent.data))
		{
			inEvent.what = inEvent.data;
			return super.eventKeyDown((char)inEvent.what, inEvent);
		}
		
		return super.eventKeyDown(inVk, inEvent);
	
	}   // eventKeyDown

    public boolean receiveEvent(Event event) {
	int type = event.type;
	Event generatedEvent = null;
	
	switch (type) {
	case EVENT_BUTTON3:
	    if (mListener != null)
	    {
            generatedEvent = mButtons[2].getEvent();
            if (generatedEvent != null) {
                generatedEvent.what = event.what;
            }
	    }

	    break;
	case EVENT_BUTTON2: 
	    if (mListener != null) {
            generatedEvent = mButtons[1].getEvent();
            if (generatedEvent != null) {
                generatedEvent.what = event.what;
            }
	    }
	    break;
	case EVENT_BUTTON1: 
	    if (mListener != null) {
            generatedEvent = mButtons[0].getEvent();
            if (generatedEvent != null) {
                generatedEvent.what = event.what;
            }
	    }
	    break;

	case EventType.EVENT_KEY_UP:
	    int buttonIndex = convertShortcutKeyToButtonIndex(event);
	    if (buttonIndex >= 0) {

                generatedEvent = mButtons[buttonIndex].getEvent();
                if (generatedEvent != null) {
                    generatedEvent.what = event.what;
                }
            }
            break;
	}

	if (generatedEvent != null) {
	    // Pass the text field values keyed by their field ids.
	    Object argument = null;
	    if (mTextField1 != null) {
		IPCMessage  list = new IPCMessage();
		if (m_fieldID1 != 0) {
		    list.addItem(Integer.toString(m_fieldID1), mTextField1.toString());
                }
		if ((mTextField2 != null) && (m_fieldID2 != 0)) {
		    list.addItem(Integer.toString(m_fieldID2), mTextField2.toString());
                }
		if ((mTextField3 != null) && (m_fieldID3 != 0)) {
		    list.addItem(Integer.toString(m_fieldID3), mTextField3.toString());
                }

		argument = list;
	    } else {
		argument = event.argument;
	    }

	    generatedEvent.argument = argument;
	    generatedEvent.target = mListener;
	    sendEventToWindow(generatedEvent);
	    hide();
	    return true;
	} else {
	    return super.receiveEvent(event);
	}
    }

    //
    // Returns the text field added with the given id, or null.
    //
    public TextField getTextFieldWithID(int id) 
    {
	return (id == m_fieldID1) ? mTextField1 :
	    (id == m_fieldID2) ? mTextField2 :
		(id == m_fieldID3) ? mTextField3 : null;
    }

    public View getDescendantWithID(int id)
    {
        Control result = getTextFieldWithID(id);
        if (result != null)
            return result;
        else
            return super.getDescendantWithID(id);
    }

    //
    // How to set values into our text fields
    //
    public void setTextField(int id, String text)
    {
        setTextField(id, (CharSequence)text);
    }
    
    public void setTextField(int id, CharSequence text)
    {
        TextField dest = getTextFieldWithID(id);
        if (dest != null) {
            dest.setText(text);
        }
    }

    //
    // How to enable/disable certain fields
    //
    public void enableTextField(int id, boolean enable) 
    {
        TextField dest = getTextFieldWithID(id);
        if (dest != null) {
            if (enable) {
                dest.enable();
            } else {
                dest.disable();
            }
        }
    }

    
    //
    // Reads a field's value out of the message sent to the listener.
    //
    public static String getTextFieldValue(IPCMessage  argument, int fieldID)
    {
	return argument.findString(Integer.toString(fieldID));
    }


	private final void initGSMMode()
	{
		mGSMMode = false;
	}


    public TextInputAlertWindow()
    {
        this( 0, "" );
    }

    public TextInputAlertWindow(String message)
    {
        this( 0, message );
    }

    public TextInputAlertWindow(CharSequence message)
    {
        this( 0, message );
    }

    public TextInputAlertWindow(int style, String msg)
    {
        this(style, msg, true);
    }
    
    public TextInputAlertWindow(int style, CharSequence msg)
    {
        this(style, msg, true);
    }
    
    public TextInputAlertWindow(int style, String msg, boolean makeRoom)
    {
        this(style, (CharSequence)msg, makeRoom);
    }
    
    public TextInputAlertWindow(int style, CharSequence msg, boolean makeRoom)
    {
        super("", msg, makeRoom, style);
        
		initGSMMode();
        // no bitmap in this window
        setBitmap(null);
        if (sBoldFont == null) {
            sBoldFont = Font.findBoldSystemFont();
        }
    }

}
