/*
 * Builds menus from a packed binary menu resource: a header record followed by a run of item
 * records, each starting with its own byte size, all read through one shared cursor m_ptr that
 * starts at zero. decodeMenu applies the header's title, flags and icons to a menu, then decodes
 * item records until the end of the data. addMenuItemToMenu skips the header and scans for one
 * item ID, decoding only that record with event data supplied by the caller. Strings, bitmaps and
 * submenus named by nonzero IDs are fetched from the ResourceDatabase. Both entry points read from
 * the current cursor, so each expects it at the header start, where the constructor leaves it.
 */
package danger.app;

import danger.system.Bitmaps;
import danger.text.span.HTML;
import danger.ui.BaseMenu;
import danger.ui.Bitmap;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Window;
import danger.util.ByteArray;

class MenuResourceDecoder 
{
    /**
     * m_size is the full array length, so item loops run to the end of the data; event data starts
     * at 0 and the event arg at null until a decode call sets them.
     */
    MenuResourceDecoder(ResourceDatabase database, byte[] data, Listener l,
                        Window baseWindow)
    {
        m_database = database;
        m_data = data;
        m_ptr = 0;
        m_size = data.length;
        m_eventData = 0;
        m_eventArg = null;
        m_listener = l;
        m_textEditBaseWindow = baseWindow;
    }
    
    void decodeMenu(BaseMenu menu)
    {
        int origPtr = m_ptr;
        int menuFlags = 0;
        int titleStr = 0;
        int checkedIconId = 0;
        int markedIconId = 0;
        int maxItemID = 0;
        // Items decoded here get the menu itself as their event arg, unless the header flag makes
        // each item its own.
        m_eventArg = menu;

        // The header size counts its own four-byte size field, so a 24-byte header holds size,
        // flags, max item ID, title, checked icon and marked icon.
        int size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        // Each optional field is read only when the declared size reaches its end, so a shorter
        // header leaves the remaining fields at zero.
        if (size >= 8) {
            menuFlags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }
        
        if (size >= 12) {
            maxItemID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 16) {
            titleStr = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 20) {
            checkedIconId = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        // The cursor is 20 bytes in here; reading the marked icon and then advancing size - 20
        // lands at origPtr + size, e.g. size 32 advances 12 and skips 8 bytes of later fields.
        if (size >= 24) {
            markedIconId = ByteArray.readInt(m_data, m_ptr);
            // skip to the end of the header, past any unknown fields
            m_ptr += (size - 20);
        }
        
        if (titleStr != 0) {
            String text = m_database.getString(titleStr);
            if (DialogResourceDecoder.isHTML(text)) {
                menu.setTitle(HTML.fromHTML(text));
            } else {
                menu.setTitle(text);
            }
        }

        if (maxItemID != 0) {
            menu.setMaxItemID(maxItemID);
        }
        
        if ((menuFlags & MENU_FLAG_SHOW_TITLE) != 0) {
            menu.setShowTitle(true);
        }

        if ((menuFlags & MENU_FLAG_DONT_SET_DEFAULT_SELECTION) != 0) {
            menu.setDefaultSelectionToFirstMenuItem(false);
        }

        if ((menuFlags & MENU_FLAG_DONT_AUTO_HIDE) != 0) {
            menu.setAutoHideIfIdle(false);
        }

        if ((menuFlags & MENU_FLAG_ELLIPSIZE) != 0) {
            menu.setEllipsizeTruncatedMenuText(true);
        }

        // The cast needs a Menu rather than another BaseMenu when this flag is set, otherwise it
        // throws ClassCastException.
        if ((menuFlags & MENU_FLAG_CENTER_IN_PARENT_WINDOW) != 0) {
            ((Menu)menu).centerOnParentWindow(true);
        }

        boolean defaultEventArgIsMenuItem = false;
        if ((menuFlags & MENU_FLAG_DEFAULT_EVENT_ARG_IS_MENU_ITEM) != 0) {
            defaultEventArgIsMenuItem = true;
        }

        if (checkedIconId != 0) {
            Bitmap icon = m_database.getBitmap(checkedIconId);
            menu.setCheckedIcon(icon);
        }
        
        if (markedIconId != 0) {
            Bitmap icon = m_database.getBitmap(markedIconId);
            menu.setMarkedIcon(icon);
        }

        // Item records run to origPtr + m_size, and each decodeMenuItem call advances the cursor
        // past one record.
        while(m_ptr < origPtr + m_size) {
            decodeMenuItem(menu, true, defaultEventArgIsMenuItem);
        }
    }

    /**
     * Turns one item record into a divider, text edit items, link option items or a single menu
     * item, in that order of precedence; with setEventData false the caller's m_eventData is kept
     * and the record's own event data field is skipped.
     */
    private final void decodeMenuItem(BaseMenu menu, 
                                      boolean setEventData, 
                                      boolean defaultEventArgIsMenuItem)
    {
        int mi_flags = 0;
        int mi_shortcut = 0;
        int mi_itemID = 0;
        int mi_title = 0;
        // MIN_VALUE stands for a record too short to carry a type and is passed to addItem
        // unchanged.
        int mi_type = Integer.MIN_VALUE;
        int mi_subMenu = 0;
        int mi_iconID = 0;
        int mi_extraFlags = 0;
        int mi_what = 0;
        int mi_glyphCount = 0;

        // The fixed 8-byte prefix is the size, one flags byte, one shortcut byte and a two-byte
        // item ID.
        int size = ByteArray.readInt(m_data, m_ptr);
        m_ptr += 4;

        mi_flags = m_data[m_ptr] & 0xff;
        m_ptr++;
    
        mi_shortcut = m_data[m_ptr] & 0xff;
        m_ptr++;

        // The ID is sign-extended, so a stored 0xFFFF reads as -1.
        mi_itemID = (short)ByteArray.readShort(m_data, m_ptr);
        m_ptr += 2;

        if (size >= 12) {
            mi_title = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 16) {
            mi_type = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 20) {
            mi_subMenu = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 24) {
            mi_iconID = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 28) {
            mi_extraFlags = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        // Event data defaults to the item ID and is replaced by the record's explicit value when
        // the record is at least 32 bytes.
        if (setEventData) {
            m_eventData = mi_itemID;
        }
        
        if (size >= 32) {
            if (setEventData) {
                m_eventData = ByteArray.readInt(m_data, m_ptr);
            }
            // The field is skipped even when unused, keeping later offsets aligned.
            m_ptr += 4;
        }

        if (size >= 36) {
            mi_what = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        if (size >= 40) {
            mi_glyphCount = ByteArray.readInt(m_data, m_ptr);
            m_ptr += 4;
        }

        int mi_idx = 0;
        // The cursor is 40 bytes in here; after the tooltip string ID, advancing size - 40 ends at
        // the record's end and skips any later fields.
        if (size >= 44) {
            mi_idx = ByteArray.readInt(m_data, m_ptr);
            m_ptr += size-40;
        }

        // These three branches add no title, icon or shortcut of their own.
        if ((mi_flags & MENU_ITEM_FLAG_DIVIDER) != 0) {
            menu.addDivider((short)mi_itemID);
        } else if ((mi_flags & MENU_ITEM_FLAG_TEXT_EDIT_MENU) != 0) {
            menu.addTextEditItems(m_textEditBaseWindow, (short)mi_itemID);
        } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_LINK_OPTIONS_MENU) != 0) {
            menu.addLinkOptionItems(m_textEditBaseWindow, (short)mi_itemID);
        } else {
            // A zero title ID yields an empty title.
            String title = "";
            if (mi_title != 0) {
                title = m_database.getString(mi_title);
            }
            MenuItem menuItem = menu.addItem(title, mi_type, mi_what, m_eventData, m_eventArg, m_listener, (short)mi_itemID);
            
            if (mi_idx != 0) {
                String toolTipText = m_database.getString(mi_idx);
                if (toolTipText != null) {
                    menuItem.setToolTip(toolTipText);
                }
            }

            // Replaces the shared event arg so the listener receives this item itself.
            if (defaultEventArgIsMenuItem) {
                menuItem.setEventArg(menuItem);
            }
            
            // addItem received the plain string; an HTML title is swapped for its styled form
            // here.
            if (DialogResourceDecoder.isHTML(title)) {
                menuItem.setTitle(HTML.fromHTML(title));
            }
            
            if ((mi_flags & MENU_ITEM_FLAG_CHECKED) != 0) {
                menuItem.check();
            }
            
            if ((mi_flags & MENU_ITEM_FLAG_DISABLED) != 0) {
                menuItem.disable();
            }
            
            if ((mi_flags & MENU_ITEM_FLAG_MARKED) != 0) {
                menuItem.mark();
            }
            
            // A submenu needs both the flag and a nonzero resource ID; the database builds it with
            // this decoder's listener and base window.
            if (((mi_flags & MENU_ITEM_FLAG_HAS_SUB_MENU) != 0) 
                && mi_subMenu != 0) {
                Menu subMenu = m_database.getMenu(mi_subMenu, m_listener, 
                                                  m_textEditBaseWindow);
                menuItem.addSubMenu(subMenu);
            }
            
            // Icon sources are tried in a fixed order: the trash flag, then the extra-flag icons
            // from sound down to address book, each a built-in bitmap fetched by fixed ID, then a
            // resource icon ID; only the first match is used.
            Bitmap icon = null;
            if ((mi_flags & MENU_ITEM_FLAG_USE_TRASH_ICON) != 0) {
                icon = Bitmaps.get(-3070);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_SOUND_ICON) !=0) {
                icon = Bitmaps.get(-3060);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_MAIL_ICON) !=0) {
                icon = Bitmaps.get(-3030);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_SMS_ICON) !=0) {
                icon = Bitmaps.get(-1174);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_MMS_ICON) !=0) {
                icon = Bitmaps.get(-1225);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_IM_ICON) !=0) {
                icon = Bitmaps.get(-1172);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_PHOTO_ICON) !=0) {
                icon = Bitmaps.get(-3010);
            } else if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_USE_ADDRESS_BOOK_ICON) !=0) {
                icon = Bitmaps.get(-3000);
            } else if ((mi_iconID != 0)) {
                icon = m_database.getBitmap(mi_iconID);
            }
            
            // The invert flag applies to whichever icon was chosen.
            if (icon != null) {
                menuItem.setIcon(icon, 
                                 (mi_extraFlags & MENU_ITEM_EXTRA_FLAG_INVERT_ICON) != 0);
            }
            
            if (mi_shortcut != 0) {
                // Modifier glyphs form a bit mask of diamond 1, shift 2 and alt 4, so diamond plus
                // shift gives 3.
                int glyphCount = 0;

                if ((mi_flags & MENU_ITEM_FLAG_NEEDS_SHORTCUT_DIAMOND) != 0) {
                    glyphCount |= 1; // the diamond
                }
                if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_SHIFT) != 0) {
                    glyphCount |= 2;
                }
                if ((mi_extraFlags & MENU_ITEM_EXTRA_FLAG_ALT) != 0) {
                    glyphCount |= 4;
                }

                menuItem.setShortcut((char)mi_shortcut, glyphCount);
            }

            // A nonzero value is looked up as a string and set as the shortcut label.
            if (mi_glyphCount != 0) {
                String shortcutLabel = m_database.getString(mi_glyphCount);
                // Without a shortcut byte, character 1 is set so the label still has a shortcut to
                // go with.
                if (mi_shortcut == 0) {
                    menuItem.setShortcut((char)1);
                }
                menuItem.setShortcutLabel(shortcutLabel);
            }
        }
    }

    /**
     * Adds only the item whose ID matches menuItemID, using the given event data and arg instead
     * of the record's; if no record matches, nothing is added.
     */
    void addMenuItemToMenu(BaseMenu menu, int menuItemID, int eventData, 
                           Object eventArg)
    {
		int origPtr = m_ptr;
		m_eventData = eventData;
		m_eventArg = eventArg;

		// The header size includes its size field, so adding it skips the whole header.
		int size = ByteArray.readInt(m_data, m_ptr);
		m_ptr += size;

		while (m_ptr < origPtr + m_size) {
			size = ByteArray.readInt(m_data, m_ptr);
			// Skips the size int plus the flags and shortcut bytes to reach the item ID.
			m_ptr += 6;

			// Sign-extended as in decodeMenuItem, so a stored 0xFFFF matches only a menuItemID of
			// -1.
			int mi_itemID = (short)ByteArray.readShort(m_data, m_ptr);
			m_ptr += 2;

			if (mi_itemID == menuItemID) {
				// Rewinds to the record start so decodeMenuItem reads it whole; passing false
				// keeps the caller's event data and arg.
				m_ptr -= 8;
				decodeMenuItem(menu, false, false);
				break;
			}

			// Eight bytes are already consumed, so this lands on the next record.
			m_ptr += size - 8;
		}
	}

    /**
     * Header flag bits, tested against the menu flags int.
     */
    static public final int MENU_FLAG_SHOW_TITLE = 1 << 0;
    static public final int MENU_FLAG_DONT_SET_DEFAULT_SELECTION = 1 << 1;
    static public final int MENU_FLAG_DONT_AUTO_HIDE = 1 << 2;
    static public final int MENU_FLAG_ELLIPSIZE = 1 << 3;
    static public final int MENU_FLAG_CENTER_IN_PARENT_WINDOW = 1 << 4;
    static public final int MENU_FLAG_DEFAULT_EVENT_ARG_IS_MENU_ITEM = 1 << 5;
    
    /**
     * Item flag bits, read from a single unsigned byte, so bits 0 to 7 fill it.
     */
    static public final short MENU_ITEM_FLAG_DIVIDER = 1 << 0;
    static public final short MENU_ITEM_FLAG_CHECKED = 1 << 1;
    static public final short MENU_ITEM_FLAG_DISABLED = 1 << 2;
    static public final short MENU_ITEM_FLAG_MARKED = 1 << 3;
    static public final short MENU_ITEM_FLAG_HAS_SUB_MENU = 1 << 4;
    static public final short MENU_ITEM_FLAG_NEEDS_SHORTCUT_DIAMOND = 1 << 5;
    static public final short MENU_ITEM_FLAG_TEXT_EDIT_MENU = 1 << 6;
    static public final short MENU_ITEM_FLAG_USE_TRASH_ICON = 1 << 7;

    /**
     * Extra flag bits, read from an optional int field that stays zero when the record is under 28
     * bytes.
     */
    static public final short MENU_ITEM_EXTRA_FLAG_SHIFT = 1 << 0;
    static public final short MENU_ITEM_EXTRA_FLAG_ALT = 1 << 1;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_SOUND_ICON = 1 << 2;
    static public final short MENU_ITEM_EXTRA_FLAG_LINK_OPTIONS_MENU = 1 << 3;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_MAIL_ICON = 1 << 4;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_SMS_ICON = 1 << 5;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_MMS_ICON = 1 << 6;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_IM_ICON = 1 << 7;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_PHOTO_ICON = 1 << 8;
    static public final short MENU_ITEM_EXTRA_FLAG_USE_ADDRESS_BOOK_ICON = 1 << 9;
    static public final short MENU_ITEM_EXTRA_FLAG_INVERT_ICON = 1 << 10;
    
    private byte[] m_data;
    /**
     * Read cursor shared by every decode method; each field read advances it.
     */
    private int m_ptr;
    /**
     * Full data length, added to a call's starting cursor to bound its loop.
     */
    private int m_size;
    private ResourceDatabase m_database;
    /**
     * Event data and arg handed to each added item; decodeMenu sets the arg to the menu,
     * addMenuItemToMenu sets both from its caller.
     */
    private int m_eventData;
    private Object m_eventArg;
    private Listener m_listener;
    /**
     * Window passed to text edit and link option items and to submenus.
     */
    private Window m_textEditBaseWindow;
}
