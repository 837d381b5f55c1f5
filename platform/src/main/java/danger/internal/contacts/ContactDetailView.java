/*
 * Scroll view that shows one expanded contact. onDecoded must run first, because it looks up the
 * child views by layout ID and records the decoded header positions. refreshViews fills the header
 * (icon, name, nickname and status icons), then fills and stacks group boxes for phones, email,
 * IM, URLs, street addresses and notes, placing each visible box below the previous one. Detail
 * rows built by ContactDetail.factory send their events back to this view. receiveEvent runs the
 * row's initiateContact with the event's data as the command, and passes edit events on to the
 * front window. isContactNameHided persists across refreshes and is reapplied by each one.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.ResourceEvents;
import danger.contacts.Favorite;
import danger.internal.PhoneUtils;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

/**
 * View to display all of the data stored for an Expanded contact
 * 
 * This is a view that will display one Expanded Contact.
 *
 */

public class ContactDetailView extends ScrollView {
    
    /**
     * Pixel spacing used between header items, around rows inside boxes, and (doubled plus one)
     * between boxes.
     */
    private static final int kMargin = 2;

	private StaticText mName, mNickname;
	private Button mEditButton;
	private ImageView mContactIcon, mFavoriteIcon, mMyContactIcon;
	private ContactDetailBox mPhoneBox, mEmailBox, mIMBox, mURLBox, mStreetAddressBox, mNotesBox;
	private StaticTextBox mNotesText;
	/**
	 * Header positions captured in onDecoded; setContactNameVisible restores them when the name is
	 * shown again.
	 */
	private int mNameOrgTop, mFavoriteIconOrgLeft, mNicknameOrgTop, mNicknameOrgLeft;
	/**
	 * Font used to measure nickname width; the constructor sets it to the system font.
	 */
	private Font mPlainFont;
	private boolean isContactNameHided;

    public void onDecoded() {
    	
    	// Find textboxes with whom we will work.
    	
    	mEditButton = (Button)getDescendantWithID(3);
		mEditButton.hide(); // should probably be hidden in UI editor
    	mContactIcon = (ImageView)getDescendantWithID(1);
    	mName = (StaticText)getDescendantWithID(2);
    	mNickname = (StaticText)getDescendantWithID(6);
    	mMyContactIcon = (ImageView)getDescendantWithID(4);
    	mFavoriteIcon = (ImageView)getDescendantWithID(5);
    	mPhoneBox = (ContactDetailBox)getDescendantWithID(8);
    	mEmailBox = (ContactDetailBox)getDescendantWithID(9);
    	mIMBox = (ContactDetailBox)getDescendantWithID(10);
    	mURLBox = (ContactDetailBox)getDescendantWithID(11);
    	mStreetAddressBox = (ContactDetailBox)getDescendantWithID(12);
    	mNotesBox = (ContactDetailBox)getDescendantWithID(14);
    	mNotesText = (StaticTextBox)getDescendantWithID(13);
    	// Read before any layout change, so these are the positions from the decoded layout.
    	mNameOrgTop = mName.getTop();
		mFavoriteIconOrgLeft = mFavoriteIcon.getLeft();
    	mNicknameOrgTop = mNickname.getTop();
    	mNicknameOrgLeft = mNickname.getLeft();
    	
    }
    
    public boolean receiveEvent(Event event) {
        switch (event.type) {
            case ResourceEvents.EVENT_CONTACTDETAIL_EDIT:
                {
                    // pass the event on to the front window
                    Event notify = new Event(event);
                    notify.target = Application.getCurrentApp().getFrontWindow();
                    notify.sendToTarget();
                    return true;
                }
            case ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT:
                // An initiate event whose argument is not a detail row returns false and is not
                // passed to the superclass.
                if (!(event.argument instanceof ContactDetail))
                	return false;
                ((ContactDetail)event.argument).initiateContact(event.data);
                return true;
        }
        return super.receiveEvent(event);
    }
    
    public final void setEditButtonVisible(boolean flag) {
    	if (flag) {
    		mEditButton.show();
    	} else {
    		mEditButton.hide();
    	}
    }
    
    public final void setContactNameVisible(boolean flag) { 
	// True shows the name; refreshViews reapplies the stored state.
	isContactNameHided = !flag;
	if (flag) {
	    mName.show();
	    mMyContactIcon.setTop(mNicknameOrgTop);
	    mFavoriteIcon.setTop(mNicknameOrgTop);
	    mNickname.setTop(mNicknameOrgTop);
	    mEditButton.setTop(mNicknameOrgTop - 3);
	    mFavoriteIcon.setLeft(mFavoriteIconOrgLeft);
	    mNickname.setLeft(mNicknameOrgLeft);
	    mNickname.setFont(Font.findFont("Bort12"));
	} else {
	    // With the name hidden, the header collapses to the midpoint of the name and nickname
	    // tops. For example, tops 4 and 24 give 14, and the icons sit one pixel higher at 13.
	    int performedHeight = (mNameOrgTop + mNicknameOrgTop)/2;
	    mName.hide();
	    mMyContactIcon.setTop(performedHeight - 1);
	    mFavoriteIcon.setTop(performedHeight - 1);
	    mNickname.setTop(performedHeight);
	    mEditButton.setTop(performedHeight);
	    
	     
	    // The favorite icon goes right of the my-contact icon when that icon is visible, and
	    // otherwise takes its place.
	    if (mMyContactIcon.isVisible()) {
		mFavoriteIcon.setLeft(mFavoriteIconOrgLeft);
		Layout.positionToRight(mFavoriteIcon,
					    mMyContactIcon,
					    kMargin);	
	    } else {
		mFavoriteIcon.setLeft(mMyContactIcon.getLeft());
	    } 
	    
	    Layout.positionToRight(mNickname,
		    mFavoriteIcon,
		    kMargin);
	    System.out.println("Nickname length is " + Integer.toString(mNickname.length()));
	    // Nicknames longer than 15 characters use the plain font; shorter ones are bold.
	    if (mNickname.length() > 15) {
		mNickname.setFont(Font.findFont("Bort12"));
	    } else {
		mNickname.setFont(Font.findFont("BortBold12"));
	    }
	}
    }
    
    public final void refreshViews(ExpandedContact contact, Favorite fave) {

        /* scroll to top when refreshing views */
        pageToHome();

    	// Get contents of current contact.  Update the views.  We'll just check to see if they are null
    	// to see if corresponding views need to be populated with data.
    	// REMIND: for things that have types, we should try to sort by type
    	
        int width = getWidth();

        // The favorite's icon is preferred, and the contact's medium icon is used when there is no
        // favorite or it has no icon.
        Bitmap contactIcon = null;

        if (fave != null) {
            contactIcon = fave.getIcon(1, true);
        }

        if (contactIcon == null) {
            contactIcon = contact.getMediumIcon();
        }
        mContactIcon.setImage(contactIcon);
        
        // The company name is shown when the display name is empty.
        String buffer = contact.buildDisplayName();
    	if (StringUtils.isEmpty(buffer)) {
    		buffer = contact.getCompany();
    	}
    	mName.setText(buffer);
        buffer = null;
        
        // The favorite's nickname takes precedence over the contact's own nickname.
        if (fave != null) {
            buffer = formatAsNicknameToWidth(fave.getNickname(), width, mPlainFont);
        }
        if (StringUtils.isEmpty(buffer)) {
            buffer = formatAsNicknameToWidth(contact.mNickName, width, mPlainFont);
        }
    	if (StringUtils.isEmpty(buffer)) {
    		mNickname.hide();
    	} else {
    		mNickname.setText(buffer);
    		mNickname.show();
    	}

    	// This must come before setContactNameVisible, which checks the my-contact icon visibility
    	// set here.
    	showAndLayoutNicknameIcons(contact.isMine(), fave != null);

        // Reapplies the stored name state, so positions and the nickname font match the new text.
        setContactNameVisible(!isContactNameHided);    

        
        // phone numbers
        
    	LabeledPhoneData[] phones = contact.mFavoritePhoneNumbers;
    	// Moves the favorite's number to the front and keeps the rest in order. For [A,B,C] with C
    	// matching (i=2), reordered becomes C, then A at 1 and B at 2. Only the first match
    	// counts, the contact's own array is left as is, and a favorite with no match leaves the
    	// order unchanged.
    	if (fave != null && phones != null && phones.length > 1) {
    		String fave_number = fave.getNumber();
    		int count = phones.length;
    		// If the favorite is not >first<, rearrange so it is.
    		for (int i = 0; i < count; i++) {
    			if (PhoneUtils.comparePhoneNumbers(phones[i].mPhoneNumber, fave_number)) {
    				if (i == 0) {
    					break;
    				}
    				LabeledPhoneData reordered[] = new LabeledPhoneData[count];
    				reordered[0] = phones[i];
    				for (int j = 0; j < count; j++) {
    					if (j < i) {
    						reordered[j+1] = phones[j];
    					} else if (j > i) {
    						reordered[j] = phones[j];
    					}
    				}
    				phones = reordered;
    				break;
    			}
    		}
    	}

    	ContactDetailBox lastGroup = null;
    	// Favorite numbers go in first with fresh=true, which clears old rows; the other numbers
    	// are then stacked under them. Focus goes to the first phone row, or to the edit button
    	// when there are no phones.
    	if ((phones != null && phones.length > 0) || (contact.mPhoneNumbers != null && contact.mPhoneNumbers.length > 0)) {
    		mPhoneBox.show();
    		mPhoneBox.setAutoResize(true);
    		addDetailsFromItemList(phones, mPhoneBox, true);
    		addDetailsFromItemList(contact.mPhoneNumbers, mPhoneBox, false);
    		lastGroup = mPhoneBox;
    		setFocusedDescendant(lastGroup.getChildAt(0));
    	} else {
    		mPhoneBox.hide();
    		setFocusedDescendant(mEditButton);
    	}
    	
        // Email
        
    	if ((contact.mEmailAddresses != null && contact.mEmailAddresses.length > 0)) {
    		mEmailBox.show();
    		mEmailBox.setAutoResize(true);
    		addDetailsFromItemList(contact.mEmailAddresses, mEmailBox, true);
    		mEmailBox.enable();
    		if (lastGroup != null) {
        		Layout.positionBelow(mEmailBox, lastGroup,
							kMargin*2+1);
    		}
    		lastGroup = mEmailBox;
    	} else {
    		mEmailBox.hide();
    	}

        // IM
        
    	if ((contact.mIMAccounts != null && contact.mIMAccounts.length > 0)) {
    		mIMBox.show();
    		mIMBox.setAutoResize(true);
    		addDetailsFromItemList(contact.mIMAccounts, mIMBox, true);
    		mIMBox.enable();
    		if (lastGroup != null) {
        		Layout.positionBelow(mIMBox, lastGroup,
							kMargin*2+1);
    		}
    		lastGroup = mIMBox;
    	} else {
    		mIMBox.hide();
    	}
    	
    	// URLs
    	
    	if ((contact.mURLs != null && contact.mURLs.length > 0)) {
    		mURLBox.show();
    		mURLBox.setAutoResize(true);
    		addDetailsFromItemList(contact.mURLs, mURLBox, true);
    		mURLBox.enable();
    		if (lastGroup != null) {
        		Layout.positionBelow(mURLBox, lastGroup,
							kMargin*2+1);
    		}
    		lastGroup = mURLBox;
    	} else {
    		mURLBox.hide();
    	}

    	// Street addresses
    	
    	if ((contact.mStreetAddresses != null && contact.mStreetAddresses.length > 0)) {
    		mStreetAddressBox.show();
    		mStreetAddressBox.setAutoResize(true);
    		addDetailsFromItemList(contact.mStreetAddresses, mStreetAddressBox, true);
    		mStreetAddressBox.enable();
    		if (lastGroup != null) {
        		Layout.positionBelow(mStreetAddressBox, lastGroup,
							kMargin*2+1);
    		}
    		lastGroup = mStreetAddressBox;
    	} else {
    		mStreetAddressBox.hide();
    	}

    	// Notes

    	if ((contact.mNote != null && contact.mNote.length() > 0)) {
    		mNotesBox.show();
    		mNotesBox.setAutoResize(true);

    		mNotesBox.enable();
    		
    		// This is the final data we add, so we go ahead and create the static text box
    		// as a child of it 
    		
    		addNotesToLastGroupbox(contact.mNote, mNotesBox);
    		if (lastGroup != null) {
        		Layout.positionBelow(mNotesBox, lastGroup,
							kMargin*2+1);
    		}
    		lastGroup = mNotesBox;
    	} else {
    		mNotesBox.hide();
    	}
    }
       
    /**
     * With fresh set, old rows are removed; otherwise new rows stack under the box's current last
     * child, which must be a ContactDetail. Null or empty data returns before snapToChildren, so
     * the box keeps its previous size.
     */
    private final void addDetailsFromItemList(LabeledContactData[] data, ContactDetailBox box, boolean fresh) {
    	ContactDetail previous = null;
    	if (fresh) {
    		box.removeAllChildren();
    	} else {
    		previous = (ContactDetail)box.getLastChild();
    	}
    	
    	if (data == null || data.length == 0) {
    		return;
    	}
    	
    	// each detail is as wide as the box, less its margins
    	
    	int child_width = box.getWidth() - (4);
    	
    	if (data.length > 0) {
    		int count = data.length;
    		for (int i = 0; i < count; i++) {
    			ContactDetail detail;
    			// The factory may return null; those entries are skipped and stacking continues
    			// from the last row added.
    			if ((detail = ContactDetail.factory(data[i], this)) != null) {
    			    detail.setWidth(child_width);
    				box.addChild(detail);
    				
    				if (previous != null) {
        				Layout.positionBelow(detail, previous, 2);
        				Layout.alignLeft(detail, previous);
    				} else {
    					// The first row starts at y = 12, below the box title.
    					detail.setPosition(0, 12);
    				}
    				
    				detail.show();
    				previous = detail;
    			}
    		}
    	}
    	
    	// We have changed the groupbox's size, so we have to call this method
 		box.snapToChildren(kMargin, 12, kMargin, kMargin);   	
    }
    
    /**
     * Reuses the decoded mNotesText view instead of building a new text view, and adds an empty
     * StaticTextBox ahead of it.
     */
    private final void addNotesToLastGroupbox(String note, ContactDetailBox box) {
    	StaticTextBox stb = new StaticTextBox();
    	box.removeAllChildren();
    	mNotesText.setText(note);
    	
    	mNotesText.setHasBorder(false); 
    	
    	// This should probably be set in the UI editor
    	
    	int width = box.getWidth() - (4);
    	mNotesText.setWidth(width);
    	mNotesText.setAutoResize(true);
    	mNotesText.setAutoReflowChildren(true);
        // Auto-resize, which refreshViews turned on, is turned off here; the box size comes from
        // the snapToChildren call instead.
        box.setAutoResize(false);
    	
    	box.addChild(stb);
    	box.addChild(mNotesText);

    	// The note textbox should be positioned to the upper-left corner of the parent groupbox
    	mNotesText.setPosition(0, 12);
    	
    	mNotesText.show();
    	
    	// We have changed the groupbox's size, so we have to call this method
    	box.snapToChildren(7, 2, -3, 2);
   }
    
    /**
     * The nickname is truncated to the width minus the decoration's own width minus kMargin. For
     * example, width 200 and a decoration 20 pixels wide leave 178. Returns null for a null or empty
     * nickname.
     */
    private final String formatAsNicknameToWidth(String nickname, int width, Font font) {
    	if (nickname != null &&  nickname.length() != 0) {

    		String e_nick = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_QUOTED_NICKNAME, nickname);
    		int e_nick_len = font.getWidth(e_nick);
        
    		int  e_width = width - (e_nick_len - font.getWidth(nickname)) - kMargin;
			String n2 = StringUtils.truncate(nickname, e_width, font, kMargin);

    		// The quoting is applied again to the truncated name, so the result keeps the full
    		// decoration.
    		e_nick = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_QUOTED_NICKNAME, n2);
            return e_nick;

    	}
    	return null;
    }
    
    private final void showAndLayoutNicknameIcons(boolean mycontact, boolean favorite) {
    	mMyContactIcon.setVisible(mycontact);
    	mFavoriteIcon.setVisible(favorite);

    	// The nickname starts at the name's left edge and is moved right past whichever status
    	// icons are visible; with neither icon it stays there.
    	Layout.alignLeft(mNickname, mName);
    	if (mycontact && favorite) {
			Layout.positionToRight(mFavoriteIcon,
					    mMyContactIcon,
					    kMargin);	

    		Layout.positionToRight(mNickname,
					    mFavoriteIcon,
					    kMargin);
    	} else if (mycontact) {
    		Layout.positionToRight(mNickname,
					    mMyContactIcon,
					    kMargin);
    	} else if (favorite) {
    		Layout.positionToRight(mNickname,
					    mFavoriteIcon,
					    kMargin);
    	}	
    }
   
    private final void this_() {   
	  isContactNameHided = false;
    }
       
    public ContactDetailView() {
    	super();
    	this_();	
        // The nickname measuring font is set once, at construction.
        mPlainFont = Font.findSystemFont();
    }

}
