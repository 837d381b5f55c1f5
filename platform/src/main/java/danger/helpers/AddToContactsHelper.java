/*
 * Builds and runs a dialog that collects one or more contact entries, or a single phone favorite,
 * and hands them to the Contacts application. A static factory picks which fields appear as a bit
 * mask of INCLUDE_ flags; initCommon then counts the text rows, stacks one labelled row per field
 * from top to bottom, and adds the optional icon picker, phone-label popup, ring-tone picker and
 * bottom buttons. Callers fill per-entry values through the setX methods before showing; onShow
 * copies the current entry into the text fields, and record copies them back when paging or
 * adding. On the add button, receiveEvent either sends one IPC message per included entry to
 * Contacts, or, for favorites, checks for a duplicate, confirms through an alert, and then saves
 * or reports an edited copy. For favorites, setFavoriteInfo must run before initCommon, because
 * the layout reads the flags it sets.
 */
package danger.helpers;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.contacts.ContactsManager;
import danger.contacts.Favorite;
import danger.contacts.FavoritesConfirmationAlert;
import danger.contacts.FavoritesManager;
import danger.system.Bitmaps;
import danger.system.HardwareCapabilities;
import danger.system.Strings;
import danger.telephony.PhoneNumber;
import danger.text.span.ColorSpan;
import danger.text.span.Spanned;
import danger.text.span.TextWatcherSpan;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ImageCodec;
import danger.ui.ImageView;
import danger.ui.MenuItem;
import danger.ui.MultiGalleryIconPicker;
import danger.ui.PhoneNumberTextField;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextBuffer;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Implements TextWatcherSpan so that favorite dialogs can re-check the nickname and phone fields
 * after each edit and enable or disable the add button.
 */
public final class AddToContactsHelper extends DialogWindow implements TextWatcherSpan {
    // Options that determine which fields should appear
    public static final int INCLUDE_FIRSTNAME = 0x0001;
    /**
     * Each INCLUDE_ flag is a distinct bit, so callers combine them with OR.
     */
    public static final int INCLUDE_MIDDLENAME = 0x0002;
    public static final int INCLUDE_LASTNAME = 0x0004;
    public static final int INCLUDE_NICKNAME = 0x0008;
    public static final int INCLUDE_COMPANY = 0x0010;
    public static final int INCLUDE_PHONE = 0x0020;
    public static final int INCLUDE_MAIL = 0x0040;
    public static final int INCLUDE_IM = 0x0080;
    /**
     * The icon picker, ring-tone picker and phone-label flags add controls but no text row, so
     * they do not count toward MAX_FIELDS.
     */
    public static final int INCLUDE_MULTI_GALLERY_ICON_PICKER = 0x0100;
    public static final int INCLUDE_RINGTONE_PICKER = 0x0200;
    public static final int INCLUDE_PHONE_LABEL = 0x0400;
    /**
     * All bits set: this requests all eight text rows, and initCommon trims them to MAX_FIELDS by
     * dropping the nickname row.
     */
    public static final int INCLUDE_ALL = -1;

    // Commands
    private static final int CMD_PREV = 1;
    /**
     * CMD_ values are event types handled in receiveEvent; CMD_DONE_CONFIRMED is the reply that
     * the favorites confirmation alert sends back to this dialog.
     */
    private static final int CMD_NEXT = 2;
    private static final int CMD_ADD_OR_DONE = 3;
    private static final int CMD_DONE_CONFIRMED = 4;

    // Limits
    private static final int LIMIT_FIRST_NAME = 32;
    /**
     * Limits are character counts, enforced by a length TextInputFilter on each row; when the
     * dialog is for a favorite, the nickname uses LIMIT_FAVORITE_NICKNAME instead.
     */
    private static final int LIMIT_LAST_NAME = 32;
    private static final int LIMIT_NICKNAME = 32;
    private static final int LIMIT_MIDDLE_NAME = 32;
    private static final int LIMIT_COMPANY = 32;
    private static final int LIMIT_PHONE = 32;
    private static final int LIMIT_MAIL = 40;
    private static final int LIMIT_IM = 64;
    private static final int LIMIT_FAVORITE_NICKNAME = 20;

    // Text field indices
    private static final int INDEX_FIRSTNAME = 0;
    /**
     * INDEX_ values select per-entry include flags in Info and have the same numbers as the ARRAY_
     * slots below, so a flag and its stored string line up.
     */
    private static final int INDEX_MIDDLENAME = 1;
    private static final int INDEX_LASTNAME = 2;
    private static final int INDEX_NICKNAME = 3;
    private static final int INDEX_COMPANY = 4;
    private static final int INDEX_EMAIL = 5;
    private static final int INDEX_PHONE = 6;
    private static final int INDEX_IM = 7;
    private static final int INDEX_PHONELABEL = 8;

    // Array indices
    private static final int ARRAY_FIRSTNAME = 0;
    /**
     * ARRAY_ values index Info.mFields; slot 8 holds the phone label, which has no text row of its
     * own.
     */
    private static final int ARRAY_MIDDLENAME = 1;
    private static final int ARRAY_LASTNAME = 2;
    private static final int ARRAY_NICKNAME = 3;
    private static final int ARRAY_COMPANY = 4;
    private static final int ARRAY_EMAIL = 5;
    private static final int ARRAY_PHONE = 6;
    private static final int ARRAY_IM = 7;
    private static final int ARRAY_PHONELABEL = 8;

    // Maximum number of fields for any contact entry
    static final int MAX_FIELDS = 7;

    // The currently displayed entry
    private int mIndex;

    // Allows us to (possibly) add multiple contacts from a group of selections.
    private CheckBox mInclude;
    /**
     * Created only when there is more than one entry and the dialog is not for a favorite;
     * otherwise they stay null.
     */
    private Button mPrev;
    private Button mNext;

    // The text fields we will use to display the details of this contact entry
    private TextField[] mTextFields;

    // Info for all the contact entries
    private Info[] mInfo;

    // Add to favorites
    private boolean mIsFavorite;

    // Favorite editing
    private boolean mFavoriteEditMode;
    /**
     * True only in favorite edit mode when the caller asked for it; onShow then opens the icon
     * picker right away.
     */
    private boolean mAutoEditIcon;
    private Favorite mFavorite;
    /**
     * Passed as the reply event when a new favorite's message is sent to Contacts; null in edit
     * mode.
     */
    private Event mCompletionEvent;
    private MultiGalleryIconPicker mMultiGalleryIconPicker;
    private RingTonePicker mRingTonePicker;
    /**
     * Set only for favorites; makes every row caption bold.
     */
    private boolean mUseBoldLabels;
    /**
     * Drawn beside the phone row and used as the photo-picker icon; when null, no icon is drawn
     * beside the phone row.
     */
    private Bitmap mPhoneBitmap;
    private TextField mNickNameField;
    private PhoneNumberTextField mPhoneNumberField;
    private PopupMenu mPhoneLabelPopup;
    private Button mAddButton;
    /**
     * Trimmed phone text captured in populate; in edit mode the add handler compares it with the
     * current text to see whether the number changed.
     */
    private String mOriginalPhoneValue;
    /**
     * Number of text rows actually built, at most MAX_FIELDS; also the length of mTextFields.
     */
    private int mNumFields;

    /*
     * If set, a (possibly modified) version of this event is sent in response to clicking the add button.
     */
    private Event mOnAddEvent;
    /**
     * Format for the include checkbox title, filled with the 1-based entry number and the entry
     * count, for example 2 and 5.
     */
    private String mMofNFormat;

    /*
     * Max display width for label text
     */
    private int mLabelRight;
    /**
     * Sent as im-label with each entry that includes the IM field.
     */
    private String mIMService;

    /**
     * Favorite add dialog: one entry with nickname, phone, label popup, icon picker and ring-tone
     * picker; completionEvent becomes the reply to the Contacts message.
     */
    public static final AddToContactsHelper newAddFavoritesInterface(final Event completionEvent) {
        final int includedFields = AddToContactsHelper.INCLUDE_NICKNAME | AddToContactsHelper.INCLUDE_PHONE
            | AddToContactsHelper.INCLUDE_PHONE_LABEL | AddToContactsHelper.INCLUDE_MULTI_GALLERY_ICON_PICKER
            | AddToContactsHelper.INCLUDE_RINGTONE_PICKER;
        final int numContacts = 1;
        final AddToContactsHelper helper
            = new AddToContactsHelper();
        helper.setFavoriteInfo(completionEvent, null, false);
        helper.initCommon(includedFields, numContacts);
        return helper;
    }

    /**
     * Favorite edit dialog: same layout as the add form, filled from the favorite in populate; the
     * button reads Done, and the result leaves as an old/new pair through the on-add event.
     */
    public static final AddToContactsHelper newEditFavoritesInterface(final Favorite favorite,
            final boolean autoEditIcon) {
        final int includedFields = AddToContactsHelper.INCLUDE_NICKNAME | AddToContactsHelper.INCLUDE_PHONE
            | AddToContactsHelper.INCLUDE_PHONE_LABEL | AddToContactsHelper.INCLUDE_MULTI_GALLERY_ICON_PICKER
            | AddToContactsHelper.INCLUDE_RINGTONE_PICKER;
        final int numContacts = 1;
        final AddToContactsHelper helper
            = new AddToContactsHelper();
        helper.setFavoriteInfo(null, favorite, autoEditIcon);
        helper.initCommon(includedFields, numContacts);
        return helper;
    }

    /**
     * Name, company and e-mail rows, with paging when inNumContacts is above one.
     */
    public static final AddToContactsHelper newEmailInterface(final int inNumContacts) {
        final int includedFields = AddToContactsHelper.INCLUDE_MAIL
            | AddToContactsHelper.INCLUDE_COMPANY
            | AddToContactsHelper.INCLUDE_NICKNAME
            | AddToContactsHelper.INCLUDE_MIDDLENAME
            | AddToContactsHelper.INCLUDE_FIRSTNAME
            | AddToContactsHelper.INCLUDE_LASTNAME;
        final AddToContactsHelper helper
            = new AddToContactsHelper();
        helper.initCommon(includedFields, inNumContacts);
        return helper;
    }

    /**
     * Name, company and phone rows, with paging when inNumContacts is above one; the phone row
     * gets no label popup because INCLUDE_PHONE_LABEL is not set.
     */
    public static final AddToContactsHelper newPhoneInterface(final int inNumContacts) {
        final int includedFields = AddToContactsHelper.INCLUDE_PHONE
            | AddToContactsHelper.INCLUDE_COMPANY
            | AddToContactsHelper.INCLUDE_NICKNAME
            | AddToContactsHelper.INCLUDE_MIDDLENAME
            | AddToContactsHelper.INCLUDE_FIRSTNAME
            | AddToContactsHelper.INCLUDE_LASTNAME;
        final AddToContactsHelper helper
            = new AddToContactsHelper();
        helper.initCommon(includedFields, inNumContacts);
        return helper;
    }

    /**
     * Name, company and IM rows; callers set the service through setIMService so that it goes out
     * as im-label.
     */
    public static final AddToContactsHelper newIMInterface(final int inNumContacts) {
        final int includedFields = AddToContactsHelper.INCLUDE_IM
            | AddToContactsHelper.INCLUDE_COMPANY
            | AddToContactsHelper.INCLUDE_NICKNAME
            | AddToContactsHelper.INCLUDE_MIDDLENAME
            | AddToContactsHelper.INCLUDE_FIRSTNAME
            | AddToContactsHelper.INCLUDE_LASTNAME;
        final AddToContactsHelper helper
            = new AddToContactsHelper();
        helper.initCommon(includedFields, inNumContacts);
        return helper;
    }

    /**
     * Generic factory: includedFields is any OR of INCLUDE_ flags, and inNumContacts below 1 is
     * treated as 1.
     */
    public static final AddToContactsHelper newContactHelper(final int includedFields,
            final int inNumContacts) {
        final AddToContactsHelper helper = new AddToContactsHelper();
        helper.initCommon(includedFields, inNumContacts);
        return helper;
    }

    /**
     * Marks the dialog as a favorite dialog; edit mode follows from a non-null favorite, and
     * autoEditIcon is ignored unless editing.
     */
    private final void setFavoriteInfo(final Event completionEvent, final Favorite favorite,
            final boolean autoEditIcon) {
        mIsFavorite = true;
        mCompletionEvent = completionEvent;
        mFavorite = favorite;
        mFavoriteEditMode = (mFavorite != null);
        mAutoEditIcon = (mFavoriteEditMode && autoEditIcon);
        mUseBoldLabels = true;
        mPhoneBitmap = Bitmaps.get(-1299);
    }

    //this contains everything thats common between the various methods
    //of initing the class
    private final void initCommon(final int includedFields, int inNumContacts) {
        // Each included text field adds one to the count; the counting order does not matter,
        // since only the total is used for sizing.
        int numFields = 0;
        boolean includeFirst, includeMiddle, includeLast, includeNick,
                includeCompany, includeMail, includePhone, includePhoneLabel, includeIM;

        int nickNameIndex = -1;
        int phoneLabelIndex = -1;
        final boolean includeMGIconPicker =
            includeMultiGalleryIconPicker(includedFields);
        boolean addPhoneIcon = false;

        if (includeFirst = includeFirstName(includedFields)) {
            ++numFields;
        }

        if (includeLast = includeLastName(includedFields)) {
            ++numFields;
        }

        if (includeMiddle = includeMiddleName(includedFields)) {
            ++numFields;
        }

        if (includeNick = includeNickName(includedFields)) {
            ++numFields;
        }

        if (includeCompany = includeCompany(includedFields)) {
            ++numFields;
        }

        if (includePhone = includePhone(includedFields)) {
            ++numFields;
        }

        // The label flag is recorded but not counted, because its popup sits under the phone row
        // rather than in mTextFields.
        includePhoneLabel = includePhoneLabel(includedFields);

        if (includeMail = includeEmail(includedFields)) {
            ++numFields;
        }

        if (includeIM = includeIM(includedFields)) {
            ++numFields;
        }

        // Reached only when all eight text rows are requested; dropping the nickname leaves
        // exactly seven, so the label steps below fill every slot of the arrays.
        if (numFields > MAX_FIELDS) {
            numFields = MAX_FIELDS;
            includeNick = false;
        }

        mNumFields = numFields;

        //create the valid input filters
        final String[] labels = new String[mNumFields];
        // Slots stay null for rows without an empty-state prompt; addRow skips null prompts.
        final String[] emptyLabels = new String[mNumFields];
        final TextInputFilter[] inputFilters = new TextInputFilter[mNumFields];
        mTextFields = new TextField[mNumFields];

        int wid;
        int i = 0;

        // Labels and filters are filled in display order (first, middle, last, nickname, company,
        // e-mail, phone, IM), the same order as the ARRAY_ slots, with i advancing only for
        // included fields.
        if (includeFirst) {
            labels[i] = Strings.get(SystemStrings.ID_FIRST);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_FIRST_NAME);
            i++;
        }

        if (includeMiddle) {
            labels[i] = Strings.get(SystemStrings.ID_MIDDLE);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_MIDDLE_NAME);
            i++;
        }

        if (includeLast) {
            labels[i] = Strings.get(SystemStrings.ID_LAST);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_LAST_NAME);
            i++;
        }

        if (includeNick) {
            // Remembered so that the row built at this position can be kept as mNickNameField.
            nickNameIndex = i;
            labels[i] = Strings.get(SystemStrings.ID_NICKNAME);
            if (mIsFavorite) {
                // For favorites, the nickname and phone rows show a prompt while empty, since both
                // are needed before the add button is enabled.
                emptyLabels[i] = Strings.get(SystemStrings.ID_REQUIRED_FIELD_LABEL);
            }
            final int nickNameLimit = (mIsFavorite ? LIMIT_FAVORITE_NICKNAME : LIMIT_NICKNAME);
            inputFilters[i] = TextInputFilter.newLengthFilter(nickNameLimit);
            i++;
        }

        if (includeCompany) {
            labels[i] = Strings.get(SystemStrings.ID_COMPANY);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_COMPANY);
            // Company input also gets an initial-caps filter attached to its length filter.
            inputFilters[i].attach(TextInputFilter.newInitialCapsFilter());
            i++;
        }

        if (includeMail) {
            labels[i] = Strings.get(SystemStrings.ID_EMAIL);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_MAIL);
            i++;
        }

        if (includePhone) {
            // Marks the phone row: addRow builds a phone-number field there, and the label popup
            // goes beneath it.
            phoneLabelIndex = i;
            labels[i] = Strings.get(SystemStrings.ID_PHONE);
            if (mIsFavorite) {
                emptyLabels[i] = Strings.get(SystemStrings.ID_PHONE_EMPTY_LABEL);
            }
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_PHONE);
            i++;
        }

        if (includeIM) {
            labels[i] = Strings.get(SystemStrings.ID_IM);
            inputFilters[i] = TextInputFilter.newLengthFilter(LIMIT_IM);
            i++;
        }

        mMofNFormat = Strings.get(SystemStrings.ID_INCLUDE_THIS_CONTACT);

        //construct an info array of length inNumContacts
        setTitle(Strings.get(SystemStrings.ID_ADD_TO_CONTACTS));
        // Width is set before any row is built, because addRow and the popups size themselves from
        // getWidth().
        setWidth(Screen.getWidth() - 10);

        // A count below one still yields one entry, so mInfo[0] always exists for populate and
        // getPhoneLabel.
        if (inNumContacts < 1) {
            inNumContacts = 1;
        }

        mInfo = new Info[inNumContacts];

        // Every entry gets the same include flags; per-entry values come later through the setX
        // methods.
        for (i = 0; i < inNumContacts; i++) {
            mInfo[i] = new Info();
            mInfo[i].setInclude(INDEX_FIRSTNAME, includeFirst);
            mInfo[i].setInclude(INDEX_MIDDLENAME, includeMiddle);
            mInfo[i].setInclude(INDEX_LASTNAME, includeLast);
            mInfo[i].setInclude(INDEX_NICKNAME, includeNick);
            mInfo[i].setInclude(INDEX_COMPANY, includeCompany);
            mInfo[i].setInclude(INDEX_EMAIL, includeMail);
            mInfo[i].setInclude(INDEX_PHONE, includePhone);
            mInfo[i].setInclude(INDEX_PHONELABEL, includePhoneLabel);
            mInfo[i].setInclude(INDEX_IM, includeIM);
        }

        // The picker is placed at (0,0) before the rows, so its right edge can widen the label
        // column below.
        if (includeMGIconPicker) {
            mMultiGalleryIconPicker = addMultiGalleryIconPicker();
        }

        if (inNumContacts > 1) {
            // The checkbox starts checked, with its title for entry 1 of N; it becomes the top
            // view, so the first row is placed under it.
            mInclude = new CheckBox(StringFormat.withFormat(mMofNFormat, "1", String.valueOf(inNumContacts)));
            mInclude.setValue(1);
            addChild(mInclude);
            mInclude.show();
        } else {
            mInclude = null;
        }

        final Font f = Font.findSystemFont();

        mLabelRight = 0;

        // mLabelRight becomes the widest label measured in the system font; for example, widths
        // 40, 55 and 30 give 55. Labels are right-aligned to it, and fields start 2 pixels past
        // it.
        for (i = 0; i < labels.length; ++i) {
            wid = f.getWidth(labels[i]);

            if (wid > mLabelRight) {
                mLabelRight = wid;
            }
        }

        if (includeMGIconPicker) {
            // With the icon picker, the column moves right by the picker's right edge plus 12, so
            // the labels clear the picker.
            mLabelRight += mMultiGalleryIconPicker.getRight() + 12;
        }

        View lastViewAdded;

        // Null when there is one entry, which makes addRow start the first row at y 3.
        lastViewAdded = mInclude;

        // Rows are stacked, each placed 2 pixels below lastViewAdded; when present, the label
        // popup is inserted between the phone row and the next one.
        for (i = 0; i < numFields; i++) {
            final boolean isPhoneField = (i == phoneLabelIndex);
            addPhoneIcon = (isPhoneField && mPhoneBitmap != null);
            mTextFields[i] = addRow(labels[i], emptyLabels[i], lastViewAdded, isPhoneField,
                    addPhoneIcon ? mPhoneBitmap : null);
            mTextFields[i].setInputFilter(inputFilters[i]);
            lastViewAdded = mTextFields[i];
            if (i == nickNameIndex) {
                mNickNameField = mTextFields[i];
            } else if (i == phoneLabelIndex) {
                // The cast holds because addRow builds a ContactsPhoneNumberTextField when
                // isPhoneField is true.
                mPhoneNumberField = (PhoneNumberTextField) mTextFields[i];
            }
            if (isPhoneField && includePhoneLabel) {
                mPhoneLabelPopup = addLabelPopup(lastViewAdded);
                lastViewAdded = mPhoneLabelPopup;
            }
        }

        // The ring-tone picker goes below whatever was added last, including the label popup.
        final boolean includeRingTonePicker =
            includeRingTonePicker(includedFields);
        if (includeRingTonePicker) {
            mRingTonePicker = addRingTonePicker(lastViewAdded);
        }

        //add buttons
        String buttonTitle;
        // Button text is Add All for several entries, Done when editing a favorite, and Add
        // otherwise.
        if (inNumContacts > 1) {
            buttonTitle = Strings.get(SystemStrings.ID_ADD_ALL);
        } else if (mFavoriteEditMode) {
            buttonTitle = Strings.get(SystemStrings.ID_DONE);
        }
        else {
            buttonTitle = Strings.get(SystemStrings.ID_ADD);
        }
        mAddButton = addBottomFrameButton(buttonTitle, CMD_ADD_OR_DONE, 0, null, (char) 2);
        // Favorite dialogs stay open when Add is pressed so that the confirmation alert can run,
        // and receiveEvent hides them; the text watchers keep the button's enabled state in step
        // with the required fields.
        if (mIsFavorite) {
            setHideOnButtonWithPosition(0, false);
            addTextWatcherSpan(mNickNameField);
            addTextWatcherSpan(mPhoneNumberField);
        }
        else if (inNumContacts > 1) {
            // Paging buttons send CMD_NEXT and CMD_PREV to this dialog, and their hide-on-press is
            // turned off so that stepping between entries keeps the dialog open.
            mNext = addBottomFrameButton(Strings.get(SystemStrings.ID_NEXT), 0, 0, null, (char) 0);
            mNext.setEvent(this, CMD_NEXT);
            mPrev = addBottomFrameButton(Strings.get(SystemStrings.ID_PREV), 0, 0, null, (char) 0);
            mPrev.setEvent(this, CMD_PREV);
            setHideOnButtonWithPosition(2, false);
            setHideOnButtonWithPosition(1, false);
        }

        snapToChildren(5, 1, 5, 1);

        // Initial focus goes to the include checkbox when paging, to the icon picker or first row
        // for favorites, and to the add button otherwise.
        if (inNumContacts > 1) {
            setFocusedChild(mInclude);
        }
        else if (mIsFavorite) {
            if (mMultiGalleryIconPicker != null) {
                setFocusedChild(mMultiGalleryIconPicker);
            } else {
                setFocusedChild(mTextFields[0]);
            }
        } else {
            setFocusedChild(mAddButton);
        }
    }

	/*****************************************************************************
	 *
	 *  Method: stripPhoneNumberPrefix
	 *  Parameters: phoneNumber to strip
	 *  Returns: phoneNumber with prefix stripped
	 *  Synopsis:
	 *		Strips +1 prefix from North American phone numbers.
	 *
	 *****************************************************************************/
	private final String stripPhoneNumberPrefix(String phoneNumber) {
		// Null passes through unchanged. The "+1-" case is tested first so that its dash goes too:
		// "+1-555" and "+1555" both give "555", "1-555" gives "555", but "1555" is left as is.
		if (phoneNumber == null) {
	        return null;
		}

		phoneNumber = phoneNumber.trim();
		if (phoneNumber.startsWith("+1-")) {
		    phoneNumber = phoneNumber.substring(3);
		}
		else if (phoneNumber.startsWith("+1")) {
		    phoneNumber = phoneNumber.substring(2);
		}
		else if (phoneNumber.startsWith("1-")) {
		    phoneNumber = phoneNumber.substring(2);
		}
		return phoneNumber;
	}

    private final void addTextWatcherSpan(final TextField field) {
        if (field != null) {
            // Spans the field's whole current text with this dialog, so its afterTextChanged runs
            // after edits.
            field.setSpan(this, 0, field.length(), 2);
        }
    }

    /**
     * Only afterTextChanged does any work; this callback and textChanged are empty.
     */
    public final void textWillChange(final Spanned text, final int start, final int count) {}

    public final void textChanged(final Spanned text, final int start, final int before, final int count) {}

    public final void afterTextChanged(final Spanned text) {
        // Enables the add button only when the trimmed nickname is non-empty and the canonical
        // phone, not counting one leading 1, has 7 or 10 digits. For example, an 11-digit
        // canonical number starting with 1 counts as 10 and passes, while 8 digits fail.
        if (mIsFavorite) {
            boolean requiredFieldsValid = false;
            final String name = mNickNameField.getText().trim();
            final PhoneNumber number = new PhoneNumber(mPhoneNumberField.getText());
            final String canonicalNumber = number.getCanonicalNumber();
            // A null canonical number counts as length 0 and fails the check.
            final int phoneLength = (canonicalNumber == null ? 0 : canonicalNumber.length());
            final boolean leadingOne = (canonicalNumber != null && canonicalNumber.charAt(0) == '1');
            final int length = (phoneLength > 0 && leadingOne ? phoneLength - 1 : phoneLength);
            if (name.length() > 0 && (length == 7 || length == 10)) {
                requiredFieldsValid = true;
            }
            // The guard covers calls that arrive before initCommon has created the button.
            if (mAddButton != null) {
                mAddButton.setEnabled(requiredFieldsValid);
            }
        }
    }

    private final boolean includeFirstName(final int fields) {
        // Each includeX helper tests one INCLUDE_ bit of the mask.
        return ((fields & INCLUDE_FIRSTNAME) != 0);
    }

    private final boolean includeLastName(final int fields) {
        return ((fields & INCLUDE_LASTNAME) != 0);
    }

    private final boolean includeMiddleName(final int fields) {
        return ((fields & INCLUDE_MIDDLENAME) != 0);
    }

    private final boolean includeNickName(final int fields) {
        return ((fields & INCLUDE_NICKNAME) != 0);
    }

    private final boolean includeCompany(final int fields) {
        return ((fields & INCLUDE_COMPANY) != 0);
    }

    private final boolean includeEmail(final int fields) {
        return ((fields & INCLUDE_MAIL) != 0);
    }

    private final boolean includePhone(final int fields) {
        return ((fields & INCLUDE_PHONE) != 0);
    }

    private final boolean includePhoneLabel(final int fields) {
        return ((fields & INCLUDE_PHONE_LABEL) != 0);
    }

    private final boolean includeIM(final int fields) {
        return ((fields & INCLUDE_IM) != 0);
    }

    private final boolean includeMultiGalleryIconPicker(final int fields) {
        return ((fields & INCLUDE_MULTI_GALLERY_ICON_PICKER) != 0);
    }

    private final boolean includeRingTonePicker(final int fields) {
        return ((fields & INCLUDE_RINGTONE_PICKER) != 0);
    }

    private final TextField addRow(final String inLabel, final String emptyLabel,
            final View inTop, final boolean isPhoneField, final Bitmap bitmap) {
        // Builds one labelled row below inTop, or at y 3 for the first row, and returns its text
        // field; mLabelRight must already be final, because both the label and the field are
        // placed from it.
        final StaticText s;
        if (mUseBoldLabels) {
            s = new StaticText(inLabel, Font.findBoldSystemFont());
        } else {
            s = new StaticText(inLabel);
        }

        int top;
        if (inTop == null) {
            top = 3;
        } else {
            // Leaves a 2-pixel gap below the previous view.
            top = inTop.getTop() + inTop.getHeight() + 2;
        }

        // Right-aligns the label on mLabelRight; the label's y is top + 2 and the field's is top -
        // 1, so the label sits 3 pixels below the field's top edge.
        final int x = mLabelRight - s.getWidth();
        final int y = top + 2;
        s.setPosition(x, y);
        addChild(s);
        s.show();
        if (bitmap != null) {
            final ImageView iv = new ImageView(bitmap);
            // The icon goes 4 pixels left of the label and 1 pixel above it.
            iv.setPosition((x - bitmap.getWidth() - 4), (y - 1));
            addChild(iv);
            iv.show();
        }
        final TextField textField;
        // Phone rows get a phone-number field, so that initCommon, record and the favorite checks
        // can treat it as a PhoneNumberTextField.
        if (isPhoneField) {
            textField = new ContactsPhoneNumberTextField();
        } else {
            textField = new ContactsTextField(false, true);
        }
        // The prompt is wrapped in a TextBuffer with a color span built from the field's own text
        // color, and setLabelWhenEmpty shows it while the field is blank.
        if (emptyLabel != null && emptyLabel.length() > 0) {
            final TextBuffer buffer = new TextBuffer();
            buffer.insert(emptyLabel);
            final ColorSpan.Standard color =
                new ColorSpan.Standard(textField.getStyle().getTextColor(false, false), true, 0xFFFFFF, false);
            buffer.setSpan(color, 0, buffer.length(), 1);
            textField.setLabelWhenEmpty(buffer);
        }
        textField.setCanSuperFocus(true);
        textField.setPosition(mLabelRight + 2, top - 1);
        // The field ends at getWidth() - 28; addLabelPopup and addRingTonePicker use the same
        // right edge, so all three line up.
        textField.setWidth(this.getWidth() - mLabelRight - 30);
        addChild(textField);
        textField.show();

        return textField;
    }

    private final MultiGalleryIconPicker addMultiGalleryIconPicker() {
        // Creates the icon picker at (0,0) and picks its starting icon: in edit mode the
        // favorite's stored image, otherwise its gallery icon if the gallery ID is non-zero,
        // otherwise the default.
        final MultiGalleryIconPicker iconPicker = new MultiGalleryIconPicker(1);

        iconPicker.setMaxColumns(3);
        if (mIsFavorite) {
            iconPicker.setToolTip(Strings.get(SystemStrings.ICON_PICKER_TOOLTIP));
            iconPicker.setCropperMode(2);
            iconPicker.setPhotoPickerIconAndTitle(mPhoneBitmap,
                    Strings.get(SystemStrings.ID_SELECT_ICON));
        }
        boolean defaultIcon = true;
        if (mFavoriteEditMode && mFavorite != null) {
            Bitmap customIcon = null;
            // Image data is decoded as JPEG when ImageCodec detects JPEG, otherwise as a flattened
            // bitmap; any exception falls back to the gallery icon path.
            try {
                byte[] bitmapData = mFavorite.getIconData();
                if (bitmapData != null) {
                    if (ImageCodec.isJPEG(bitmapData)) {
                        customIcon = Bitmap.newFromJPEGData(bitmapData);
                    } else {
                        customIcon = Bitmap.newFromFlattenedData(bitmapData, 0);
                    }
                }
            }
            catch (Exception e) {
                customIcon = null;
            }
            if (customIcon != null) {
                iconPicker.setCustomIcon(customIcon);
                defaultIcon = false;
            } else {
                final int iconGalleryID = mFavorite.getIconGallery();
                if (iconGalleryID != 0) {
                    final int iconID = mFavorite.getIconIndex();
                    iconPicker.setDefaultIcon(iconGalleryID, iconID);
                    defaultIcon = false;
                }
            }
        }
        if (defaultIcon) {
            // Used for new entries and for favorites that have neither a usable image nor a
            // gallery.
            iconPicker.setDefaultIcon(6, 0);
        }
        // Every dialog sets the unset icon; hasUnsetIcon later decides whether any icon is
        // reported at all.
        iconPicker.setUnsetIcon(6, 0);

        // A capture entry appears only when the hardware reports a camera; the photo picker and
        // the six galleries are always offered.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_CAMERA)) {
            iconPicker.addCaptureIcon();
        }
        iconPicker.addPhotoPickerIcon();
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ACTIVITIES), 2);
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ADDRESS_BOOK), 3);
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_ANIMALS), 4);
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_DESIGNS), 5);
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_PERSONALITY), 6);
        iconPicker.addIconGallery(Strings.get(SystemStrings.ID_FAMILY_CONTACTS_SPORTS), 7);

        iconPicker.setPosition(0, 0);

        addChild(iconPicker);
        iconPicker.show();
        return iconPicker;
    }

    private final PopupMenu addLabelPopup(final View inTop) {
        int top;
        // Adds a Label caption and a popup of the labels returned by ContactsManager below inTop;
        // a null list leaves the popup with no items.
        if (inTop == null) {
            top = 0;
        } else {
            top = inTop.getTop() + inTop.getHeight() + 2;
        }
        final String labelLabel = Strings.get(SystemStrings.ID_LABEL);
        final StaticText label;
        if (mUseBoldLabels) {
            label = new StaticText(labelLabel, Font.findBoldSystemFont());
        } else {
            label = new StaticText(labelLabel);
        }
        label.setPosition((mLabelRight - label.getWidth()), (top + 2));
        addChild(label);
        label.show();

        final PopupMenu labelPopup = new PopupMenu();
        labelPopup.setPosition((mLabelRight + 2), (top - 1));
        final Vector labels = ContactsManager.getInstance().getLabels();
        if (labels != null) {
            final int labelsCount = labels.size();
            for (int i = 0; i < labelsCount; i++) {
                final String alabel = (String) labels.elementAt(i);
                final MenuItem item = new MenuItem(alabel);
                labelPopup.addItem(item);
            }
        }
        labelPopup.resizeToFitLongestItem();
        final int left = labelPopup.getLeft();
        // The popup is stretched from its left edge to getWidth() - 28, the same right edge as the
        // text fields.
        final int maxRight = (this.getWidth() - 30 + 2);
        labelPopup.setWidth((maxRight - left));
        addChild(labelPopup);
        labelPopup.show();
        return labelPopup;
    }

    private final RingTonePicker addRingTonePicker(final View inTop) {
        int top;
        // Adds a Ring tone caption and picker below inTop; unlike the label popup, the picker is
        // narrowed only if it would pass getWidth() - 28.
        if (inTop == null) {
            top = 0;
        } else {
            top = inTop.getTop() + inTop.getHeight() + 2;
        }
        final String ringToneLabel = Strings.get(SystemStrings.ID_RINGTONE);
        final StaticText label;
        if (mUseBoldLabels) {
            label = new StaticText(ringToneLabel, Font.findBoldSystemFont());
        } else {
            label = new StaticText(ringToneLabel);
        }
        label.setPosition((mLabelRight - label.getWidth()), (top + 2));
        addChild(label);
        label.show();
        final RingTonePicker rtp = new RingTonePicker();
        rtp.setGroupFilter(265);
        rtp.setPosition((mLabelRight + 2), (top - 1));
        final int left = rtp.getLeft();
        final int width = rtp.getWidth();
        final int maxRight = (this.getWidth() - 30 + 2);
        if (left + width > maxRight) {
            rtp.setWidth((maxRight - left));
        }
        addChild(rtp);
        rtp.show();
        return rtp;
    }

    protected final void onShow() {
        // populate runs before super.onShow, so the fields hold the entry's values when first
        // drawn; the icon picker opens only after the dialog is shown.
        populate();
        super.onShow();
        if (mAutoEditIcon && mMultiGalleryIconPicker != null) {
            mMultiGalleryIconPicker.enterPicker();
        }
    }

    private final void populate() {

        int x;
        Info info;

        // In favorite edit mode, the favorite's values are written into entry 0 each time populate
        // runs, with the phone's +1 prefix removed.
        if (mFavoriteEditMode && mFavorite != null) {
            final String phone = mFavorite.getNumber();
            final String phoneLabel = mFavorite.getLabel();
            final String nickName = mFavorite.getNickname();
            setPhone(0, stripPhoneNumberPrefix(phone));
            setPhoneLabel(0, phoneLabel);
            setNickname(0, nickName);
            if (mRingTonePicker != null) {
                final int id = mFavorite.getRingToneID();
                final RingToneObject ringTone = new RingToneObject(id);
                mRingTonePicker.setRingTone(ringTone);
            }
        }
        // The label is always read from entry 0; if no item title matches, ignoring case, the
        // popup keeps its current selection.
        final String phoneLabel = mInfo[0].mFields[ARRAY_PHONELABEL];
        if (mPhoneLabelPopup != null && phoneLabel != null && phoneLabel.length() > 0) {
            final int count = mPhoneLabelPopup.itemCount();
            for (int i = 0; i < count; i++) {
                final MenuItem item = mPhoneLabelPopup.getItem(i);
                final String label = (item == null ? "" : item.getTitle());
                if (label.equalsIgnoreCase(phoneLabel)) {
                    mPhoneLabelPopup.setValue(i);
                    break;
                }
            }
        }

        // Callers must keep mIndex within mInfo; the Prev/Next enabling below does this for
        // paging.
        info = mInfo[mIndex];

        // Each row gets the entry's string for row position x through getIncludedStringByIndex,
        // which receives the row index rather than an ARRAY_ slot.
        for (x = 0; x < mNumFields; ++x) {
            mTextFields[x].setText(info.getIncludedStringByIndex(x));
        }
        // Snapshot of the phone as displayed, trimmed unless empty, for the number-changed test in
        // receiveEvent.
        if (mPhoneNumberField != null) {
            mOriginalPhoneValue = mPhoneNumberField.getText();
            if (!StringUtils.isEmpty(mOriginalPhoneValue)) {
                mOriginalPhoneValue = mOriginalPhoneValue.trim();
            }
        }
        // Paging state exists only with several entries, and in that case mInclude, mPrev and
        // mNext are all non-null.
        if (mInfo.length > 1) {
            if (info.mIncluded) {
                mInclude.setValue(1);
            } else {
                mInclude.setValue(0);
            }
            mInclude.setTitle(StringFormat.withFormat(mMofNFormat,
                    String.valueOf(mIndex + 1),
                    String.valueOf(mInfo.length)));

            // Focus moves off a button before it is disabled: on the first entry from Prev to
            // Next, on the last from Next to Prev. With two entries, index 0 disables Prev and
            // enables Next.
            if ((mIndex == 0)) {
                if (getFocusedChild() == mPrev) {
                    mNext.enable();
                    setFocusedChild(mNext);
                }
                mPrev.disable();
            } else {
                mPrev.enable();
            }

            if (mIndex == (mInfo.length - 1)) {
                if (getFocusedChild() == mNext) {
                    mPrev.enable();
                    setFocusedChild(mPrev);
                }
                mNext.disable();
            } else {
                mNext.enable();
            }
        }
        invalidate();
    }

    /**
     * Writes the text fields back into mInfo[mIndex]; it must run before mIndex changes, or
     * populate would overwrite the current entry's edits.
     */
    private final void record() {
        Info info;
        boolean included;

        info = mInfo[mIndex];

        for (int x = 0; x < mNumFields; ++x) {
            String s = mTextFields[x].toString();
            // Favorite phone text is stored in PhoneNumber's formatted form rather than as typed.
            if (mIsFavorite && mTextFields[x] instanceof PhoneNumberTextField) {
                final PhoneNumber pn = new PhoneNumber(s);
                s = pn.getFormattedNumber();
            }
            info.setIncludedStringByIndex(x, s);
        }

        if (mInfo.length > 1) {
            int val;
            val = mInclude.getValue();
            included = false;
            // Checkbox value 1 marks the entry for sending in addEntries; any other value excludes
            // it.
            if (val == 1) {
                included = true;
            }
            info.mIncluded = included;
        }
    }

    public final void setOnAddEvent(final Event e) {
        // The event is sent to the window after an add or edit; in favorite edit mode its argument
        // is replaced with the old/new favorite pair.
        mOnAddEvent = e;
    }

    public final void setName(final int inIndex, final String inName) {
        // Splits a full name: with a comma after index 0 it reads "Last, First Middle", otherwise
        // "First Middle Last", skipping runs of spaces. For example, "A B C" gives first A, middle
        // B, last C; "A B" gives first A, last B; "C, A B D" gives last C, first A, middle "B D".
        if (inName == null) {
            return;
        }
        final int length = inName.length();
        int i, j;

        // A comma at index 0 is not a separator, so such names go through the else branch.
        if ((i = inName.indexOf(',')) > 0) {
            setLastName(inIndex, inName.substring(0, i));
            ++i;
            while (i < length && inName.charAt(i) == ' ') {
                ++i;
            }
            if (i < length) {
                if ((j = inName.indexOf(' ', i)) == -1) {
                    setFirstName(inIndex, inName.substring(i));
                } else {
                    setFirstName(inIndex, inName.substring(i, j));
                    while (j < length && inName.charAt(j) == ' ') {
                        ++j;
                    }
                    setMiddleName(inIndex, inName.substring(j));
                }
            }
        } else {
            // Without a comma, the last name takes everything after the middle word, so "A B C D"
            // gives last "C D"; a single word becomes the first name.
            i = inName.indexOf(' ');
            if (i == -1) {
                setFirstName(inIndex, inName);
            } else {
                setFirstName(inIndex, inName.substring(0, i));
                while (i < length && inName.charAt(i) == ' ') {
                    ++i;
                }
                if (i < length) {
                    if ((j = inName.indexOf(' ', i)) != -1) {
                        setMiddleName(inIndex, inName.substring(i, j));
                        while (j < length && inName.charAt(j) == ' ') {
                            ++j;
                        }
                        setLastName(inIndex, inName.substring(j));
                    } else {
                        setLastName(inIndex, inName.substring(i));
                    }
                }
            }
        }
    }

    public final void setFirstName(final int inIndex, final String inFirstName) {
        // The setX methods write entry inIndex directly, so inIndex must be below the entry count;
        // a value for an excluded field is stored but not sent, since addEntries checks each
        // include flag.
        mInfo[inIndex].mFields[ARRAY_FIRSTNAME] = inFirstName;
    }

    public final void setMiddleName(final int inIndex, final String inMiddleName) {
        mInfo[inIndex].mFields[ARRAY_MIDDLENAME] = inMiddleName;
    }

    public final void setLastName(final int inIndex, final String inLastName) {
        mInfo[inIndex].mFields[ARRAY_LASTNAME] = inLastName;
    }

    public final void setNickname(final int inIndex, final String inNickname) {
        mInfo[inIndex].mFields[ARRAY_NICKNAME] = inNickname;
    }

    public final void setCompany(final int inIndex, final String inCompany) {
        mInfo[inIndex].mFields[ARRAY_COMPANY] = inCompany;
    }

    public final void setEmail(final int inIndex, final String inEmail) {
        mInfo[inIndex].mFields[ARRAY_EMAIL] = inEmail;
    }

    public final void setPhone(final int inIndex, final String inPhone) {
        mInfo[inIndex].mFields[ARRAY_PHONE] = inPhone;
    }

    public final void setPhoneLabel(final int inIndex, final String inPhoneLabel) {
        mInfo[inIndex].mFields[ARRAY_PHONELABEL] = inPhoneLabel;
    }

    public final void setIM(final int inIndex, final String inIM) {
        mInfo[inIndex].mFields[ARRAY_IM] = inIM;
    }

    public final void setIMService(final String inIMService) {
        // Applies to every entry's IM field.
        mIMService = inIMService;
    }

    public final boolean receiveEvent(final Event e) {
        // On Add, favorites may stop at an alert; otherwise control falls through to the save
        // path, which also handles the alert's CMD_DONE_CONFIRMED reply. Prev and Next record the
        // current entry, move the index and redisplay.
        switch (e.type) {
            case (CMD_ADD_OR_DONE):
            {
                if (mIsFavorite) {
                    int type = FavoritesConfirmationAlert.NONE;
                    final String name = mNickNameField.getText().trim();
                    // Built from the number loaded by populate, and compared with the current text
                    // to decide whether an edit changed the number.
                    final PhoneNumber origNumber = new PhoneNumber(mOriginalPhoneValue);
                    final PhoneNumber phoneNumber = new PhoneNumber(mPhoneNumberField.getText());
                    final String strippedPhone = phoneNumber.getFormattedNumber();
                    final String canonicalPhone = phoneNumber.getCanonicalNumber();
                    // type is ADD_MODE for a new favorite, EDIT_MODE for an edit that changed the number, and NONE
                    // for an edit with the same number, which saves without an alert.
                    if (mFavoriteEditMode) {
                        if (!phoneNumber.matches(origNumber)) {
                            type = FavoritesConfirmationAlert.EDIT_MODE;
                        }
                    }
                    else {
                        type = FavoritesConfirmationAlert.ADD_MODE;
                    }
                    if (type != FavoritesConfirmationAlert.NONE) {
                        // If a favorite already holds the new canonical number, the save stops
                        // with an alert that carries no follow-up event.
                        final Favorite favorite = FavoritesManager.getInstance().getFavoriteForPhone(canonicalPhone);
                        if (favorite != null) {
                            final FavoritesConfirmationAlert alert =
                                new FavoritesConfirmationAlert(FavoritesConfirmationAlert.FAVORITE_EXISTS, name, strippedPhone, null, null);
                            alert.show();
                            return true;
                        }
                        // Otherwise the alert carries CMD_DONE_CONFIRMED back to this dialog,
                        // which runs the save path below.
                        final Event ev = new Event(this, CMD_DONE_CONFIRMED);
                        final FavoritesConfirmationAlert alert =
                            new FavoritesConfirmationAlert(type, name, strippedPhone, ev, null);
                        alert.show();
                        return true;
                    }
                }
            }
            //FALL THROUGH EXPECTED HERE!
            case (CMD_DONE_CONFIRMED):
            {
                // Stays null except in favorite edit mode.
                Object eventArgument = null;

                if (mFavoriteEditMode && mFavorite != null) {
                    // Edits go onto a clone, so the original favorite can be passed on unchanged
                    // next to the new copy.
                    final Favorite newFavorite = (Favorite) mFavorite.clone();
                    if (newFavorite != null) {
                        // With image data, both indices stay -1 and the bytes are stored; without
                        // it, they are the picker's selection, or 0 and 0 when there is no picker
                        // or the unset icon is chosen.
                        int iconGalleryID = -1, iconID = -1;
                        final byte[] customIcon = getFavoriteIconData();
                        if (customIcon == null) {
                            iconGalleryID = iconID = 0;
                            if (mMultiGalleryIconPicker != null &&
                                    !mMultiGalleryIconPicker.hasUnsetIcon()) {
                                iconID = mMultiGalleryIconPicker.getSelectedIndex();
                                iconGalleryID = mMultiGalleryIconPicker.getSelectedGallery();
                            }
                        }
                        newFavorite.setIcon(iconGalleryID, iconID, customIcon);
                        newFavorite.setNickname(mNickNameField.getText().trim());
                        newFavorite.setLabel(getPhoneLabel(0));
                        newFavorite.setRingToneID(getRingTonePickerID());
                        // The phone is rebuilt from its canonical digits before formatting, so the
                        // stored number takes PhoneNumber's format.
                        PhoneNumber phoneNumber = new PhoneNumber(mPhoneNumberField.getText());
                        phoneNumber = new PhoneNumber(phoneNumber.getCanonicalNumber());
                        newFavorite.setNumber(phoneNumber.getFormattedNumber());
                        final Vector v = new Vector(2);
                        v.addElement(mFavorite);
                        v.addElement(newFavorite);
                        eventArgument = v;
                    }
                } else {
                    // For new contacts and new favorites, the visible entry is recorded first so
                    // that addEntries sends the current text.
                    record();
                    addEntries(false);
                }
                if (mOnAddEvent != null) {
                    if (eventArgument != null) {
                        mOnAddEvent.argument = eventArgument;
                    }
                    sendEventToWindow(mOnAddEvent);
                }
                // Only favorite dialogs hide themselves here, since they turned off hide-on-press
                // for the add button.
                if (mIsFavorite) {
                    hide();
                }
                return true;
            }
            case (CMD_PREV):
                // No bounds check here: populate disables Prev on the first entry and Next on the
                // last.
                record();
                --mIndex;
                populate();
                return true;
            case (CMD_NEXT):
                record();
                ++mIndex;
                populate();
                return true;
        }
        return super.receiveEvent(e);
    }

    private final void addEntries(final boolean editMode) {
        // Sends one new-contact IPC message to Contacts for each entry whose mIncluded is set;
        // editMode only switches the type between newedit and new, and this class calls it with
        // false.
        for (int x = 0; x < mInfo.length; ++x) {
            if (mInfo[x].mIncluded) {
                final IPCMessage message = new IPCMessage();
                message.addItem ("type", (editMode ? "newedit" : "new"));

                if (mInfo[x].getInclude(INDEX_FIRSTNAME)) {
                    addField(message, "firstname", mInfo[x].mFields[ARRAY_FIRSTNAME]);
                }

                if (mInfo[x].getInclude(INDEX_MIDDLENAME)) {
                    addField(message, "middlename", mInfo[x].mFields[ARRAY_MIDDLENAME]);
                }

                if (mInfo[x].getInclude(INDEX_LASTNAME)) {
                    addField(message, "lastname", mInfo[x].mFields[ARRAY_LASTNAME]);
                }

                if (mInfo[x].getInclude(INDEX_NICKNAME)) {
                    addField(message, "nickname", mInfo[x].mFields[ARRAY_NICKNAME]);
                }

                if (mInfo[x].getInclude(INDEX_COMPANY)) {
                    addField(message, "company", mInfo[x].mFields[ARRAY_COMPANY]);
                }

                if (mInfo[x].getInclude(INDEX_EMAIL)) {
                    // E-mail, phone and IM values go as one-element string arrays, names and
                    // company as plain strings.
                    addFieldArray(message, "email", mInfo[x].mFields[ARRAY_EMAIL]);
                }

                if (mInfo[x].getInclude(INDEX_PHONE)) {
                    final String phoneNumber = mInfo[x].mFields[ARRAY_PHONE];
                    addFieldArray(message, "phone", phoneNumber);
                    // The label comes from the single shared popup, so every entry gets its
                    // current selection.
                    final String phoneLabel = getPhoneLabel(x);
                    if (phoneLabel != null) {
                        addField(message, "phone-label", phoneLabel);
                    }
                }

                if (mInfo[x].getInclude(INDEX_IM)) {
                    // im-label is added whenever mIMService is non-empty, even if the IM value
                    // itself is empty.
                    addField(message, "im-label", mIMService);
                    addFieldArray(message, "im", mInfo[x].mFields[ARRAY_IM]);
                }

                // Image data takes precedence over a gallery icon, and the same icon is attached
                // to every entry sent.
                final byte[] bitmapData = getFavoriteIconData();
                if (bitmapData != null) {
                    message.addItem("flatbitmap", bitmapData);
                } else if (mMultiGalleryIconPicker != null && !mMultiGalleryIconPicker.hasUnsetIcon()) {
                    final int iconID = mMultiGalleryIconPicker.getSelectedIndex();
                    final int iconGalleryID = mMultiGalleryIconPicker.getSelectedGallery();
                    // Picker indices are zero-based and the message carries them plus one, so icon
                    // 0 in gallery 3 is sent as icon 1, icongallery 4.
                    message.addItem("icon", iconID + 1);
                    message.addItem("icongallery", iconGalleryID + 1);
                }

                final int ringToneID = getRingTonePickerID();
                // 0 means no ring tone was chosen and is left out.
                if (ringToneID != 0) {
                    message.addItem("ringToneID0", ringToneID);
                }
                // Favorites add two extra items and ask for mCompletionEvent as the reply; other
                // contacts are sent with no reply event.
                if (mIsFavorite) {
                    // need to set my5contact and turnOnAutoCompleteIPC
                    message.addItem("my5Contact", "true");
                    message.addItem("autoCompleteIPC", "false");
                    Registrar.sendMessage("Contacts", message, mCompletionEvent);
                } else {
                    Registrar.sendMessage("Contacts", message, null);
                }
            }
        }
    }

    private final byte[] getFavoriteIconData() {
        // Returns flattened bytes of the custom icon, or null when there is no picker, the unset
        // icon is chosen, no custom image exists, or conversion throws; favorites are scaled to
        // 140 by 140 first.
        byte[] customIcon = null;
        try {
            if (mMultiGalleryIconPicker != null && !mMultiGalleryIconPicker.hasUnsetIcon() &&
                    mMultiGalleryIconPicker.hasCustomIcon()) {
                Bitmap bitmap = mMultiGalleryIconPicker.getCustomIcon();
                bitmap = (bitmap != null ? Bitmap.convertToScreenColorSpace(bitmap) : null);
                if (bitmap != null) {
                    if (mIsFavorite) {
                        bitmap = bitmap.scaleTo(140, 140);
                    }
                    final int size = Bitmap.getFlattenedSize(bitmap);
                    customIcon = new byte[size];
                    Bitmap.flatten(bitmap, customIcon, 0);
                }
            }
        }
        catch (Exception e) {
            customIcon = null;
        }
        return customIcon;
    }

    private final String getPhoneLabel(final int x) {
        // x only selects which entry's include flag is checked, and the title always comes from
        // the popup's current selection; returns null without the popup or the flag.
        String phoneLabelString = null;
        if (mPhoneLabelPopup != null && mInfo[x].getInclude(INDEX_PHONELABEL)) {
            final int phoneLabelValue = mPhoneLabelPopup.getValue();
            final MenuItem phoneLabel = mPhoneLabelPopup.getItem(phoneLabelValue);
            if (phoneLabel != null) {
                phoneLabelString = phoneLabel.getTitle();
            }
        }
        return phoneLabelString;
    }

    private final int getRingTonePickerID() {
        // 0 when there is no picker or no tone; meta IDs are converted by Meta.getIDFromResourceID
        // before being returned.
        int ringToneID = 0;
        if (mRingTonePicker != null) {
            final RingToneObject ringTone = mRingTonePicker.getRingTone();
            if (ringTone != null) {
                ringToneID = ringTone.getID();
                if (Meta.isMetaID(ringToneID)) {
                    ringToneID = Meta.getIDFromResourceID(ringToneID);
                }
            }
        }
        return ringToneID;
    }

    private final void addField(final IPCMessage inMessage, final String inKey,
                                final String inValue) {
        // Skips null and empty values, so the message holds only fields that have text.
        if (inValue != null && inValue.length() > 0) {
            inMessage.addItem(inKey, inValue);
        }
    }

    private final void addFieldArray(final IPCMessage inMessage,
                                     final String inKey, final String inValue) {
        // Wraps a non-empty value in a one-element array before adding it.
        if (inValue.length() > 0) {
            final String[] tempString = new String[1];
            tempString[0] = inValue;
            inMessage.addItem(inKey, tempString);
        }
    }

    /**
     * Private, so that instances come only from the static factories, each of which runs
     * initCommon.
     */
    private AddToContactsHelper() {}
}
