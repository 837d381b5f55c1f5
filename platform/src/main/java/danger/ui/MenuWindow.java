/*
 * Sizes and draws a floating menu window. calcMenuSize measures the visible items of the parent
 * menu (title, text, icons, indicators and shortcuts) to set the window size, the text offset, the
 * shortcut column and whether titles need truncating. It is rerun whenever the parent menu or the
 * wrap mode changes. Drawing goes through drawOpenMenuFrame, which picks the title height and
 * calls drawMenuFrame to paint the frame from shared corner bitmaps, flattening the top or bottom
 * edge while the list is scrolled. firstVisibleEntryChanged keeps those flat-edge flags in step
 * with scrolling, and invalidateEdges compares them with static state left by the previously
 * checked window to repaint the title bar or app window. setSelection can open nested submenus one
 * level per call, handing the target item to each submenu window as a pending auto-selection that
 * onShow and onSelectionRectChanged consume.
 */
package danger.ui;

import danger.system.Bitmaps;
import danger.text.span.CharacterSpan;
import danger.util.StringUtils;

/***************************************************************************************************
 *
 * A MenuWindow is a floating dialog that shows the items in a menu.
 *
 */
public class MenuWindow extends BaseMenuWindow
{
    /***********************************************************************************************
     *
     * Top edge state of the menu window that last checked its edges.
     *
     *
     **********************************************************************************************/
    private static boolean sLastTopIsFlat;


    /***********************************************************************************************
     *
     * Bottom edge state of the menu window that last checked its edges.
     *
     *
     **********************************************************************************************/
    private static boolean sLastBottomIsFlat;


    /***********************************************************************************************
     *
     * Corner bitmaps of the menu frame, shared by all menu windows.
     *
     *
     **********************************************************************************************/
    private static Bitmap[] MENU_CORNERS = new Bitmap[4];


    /***********************************************************************************************
     *
     * Indices into MENU_CORNERS and the width reserved for the submenu arrow.
     *
     *
     **********************************************************************************************/
    private final static      int   NW   = 0;
    private final static      int   NE   = 1;
    private final static      int   SE   = 2;
    private final static      int   SW   = 3;
    private final static      int   SUBMENU_ARROW_WIDTH = 10;


    /***********************************************************************************************
     *
     * Does the menu need to truncate its item titles when drawing them?
     *
     *
     **********************************************************************************************/
       boolean mCheckForTruncation;

    /**
     * True when the top edge is drawn without rounded corners; it is set in
     * firstVisibleEntryChanged and also suppresses the title band through getTitleHeight and
     * drawOpenMenuFrame.
     */
    private boolean mTopIsFlat;


    /***********************************************************************************************
     *
     * Truncate item titles with an ellipsis rather than in the middle.
     *
     *
     **********************************************************************************************/
       boolean mTruncateOKToEllipsize;


    /***********************************************************************************************
     *
     * The bottom edge is drawn without rounded corners.
     *
     *
     **********************************************************************************************/
    private boolean mBottomIsFlat;


	/**
	 * Creates a window with no parent menu; unlike the other constructor it neither sizes the
	 * window nor sets its font.
	 */
	public MenuWindow()
    {
		
	}


	public MenuWindow( Menu inParentMenu )
    {
        // calcMenuSize reads the menu's items, so the size is computed only after the parent menu
        // has been passed to the superclass.
        super( inParentMenu );
        updateSize();
        setFontFromParent( inParentMenu );
	}
	
	
	
	/***********************************************************************************************
	 *
     * Turn on/off word wrap.
     *
	 *
	 * @param inFlag true to turn on, false to turn it off.
	 *
     **********************************************************************************************/

    public void setWrap( boolean inFlag )
    {
        // calcMenuSize passes mWrap to every item before reading its line height, so the size is
        // recomputed after the superclass call.
        super.setWrap( inFlag );
        updateSize();
    }


	/***********************************************************************************************
	 *
	 * Set a new parent Menu.
     *
     *
	 * @param inParentMenu The new parent Menu.
	 *
	 **********************************************************************************************/

	public void setParentMenu( Menu inParentMenu )
    {
		// The new menu's items can differ in count, width and shortcuts, so size and font are
		// redone from it.
		super.setParentMenu( inParentMenu );
        updateSize();
        setFontFromParent( inParentMenu );
	}


    /***********************************************************************************************
     *
     * Update our size from our Menu.
     *
     *
    **********************************************************************************************/

    private final void updateSize()
    {
        // The Rect is borrowed from RectCache and handed back once its width and height are copied
        // into the window size; calcShortMenuHeight runs last, after the new size is set.
        Rect workRect = RectCache.uninitialized();
        calcMenuSize( workRect );
        setSize( workRect.getWidth(), workRect.getHeight() );
        RectCache.release( workRect );
        calcShortMenuHeight();
    }


    /***********************************************************************************************
     *
     * Generate bitmaps for corners of menu.
     *
     *
     **********************************************************************************************/

    private final Bitmap[] getMenuCornersBitmap()
    {
        // Corner bitmaps are built once, on the first call from any menu window, and recolored
        // with that window's style; every later window reuses them as they are, whatever its own
        // style.
        if ( MENU_CORNERS[ NW ] == null )
        {
            MENU_CORNERS[ NW ] = new Bitmap( Bitmaps.get( 0xfffffb5e     ) );
            MENU_CORNERS[ NE ] = new Bitmap( Bitmaps.get( 0xfffffb5d     ) );
            MENU_CORNERS[ SE ] = new Bitmap( Bitmaps.get( 0xfffffb5c     ) );
            MENU_CORNERS[ SW ] = new Bitmap( Bitmaps.get( 0xfffffb5b     ) );

            // Pairs of ( palette color in the bitmap, style color to use instead )
            int[] replace = {
                                0xffffff, mStyle.getColor( Style.BACKGROUND_COLOR ),
                                0x999999, mStyle.getColor( Style.MENU_FRAME_COLOR ),
                                0x444444, mStyle.getColor( Style.MENU_SHADOW_COLOR )
                            };

            // All four corners share one replacement table, so their background, frame and shadow
            // pixels match the straight strips painted in drawMenuFrame.
            MENU_CORNERS[ NW ].replacePaletteColors( replace );
            MENU_CORNERS[ NE ].replacePaletteColors( replace );
            MENU_CORNERS[ SE ].replacePaletteColors( replace );
            MENU_CORNERS[ SW ].replacePaletteColors( replace );
        }
        return MENU_CORNERS;
    }


    /***********************************************************************************************
	 *
	 * Draw the borders of the menu.
     *
	 *
	 * @param pen          The Pen to draw with.
	 * @param topIsFlat    Draw the top edge without rounded corners.
	 * @param bottomIsFlat Draw the bottom edge without rounded corners.
	 * @param titleHeight  Height of the title, 0 if there is none.
	 *
     **********************************************************************************************/

	private final void drawMenuFrame( Pen     pen
                                    , int     left
                                    , int     top
                                    , int     right
                                    , int     bottom
                                    , boolean topIsFlat
                                    , boolean bottomIsFlat
                                    , int     titleHeight
                                    )
    {
        // Corner bitmaps are placed at the frame corners, with the SE and NE ones 8 pixels in from
        // the right and bottom, and each straight strip stops 8 pixels from a drawn corner; the
        // right side is a frame strip from right-4 to right-2, a shadow line at right-2 and a
        // background line at right-1, and the bottom edge repeats this pattern from bottom-4.
        Bitmap corners[] = getMenuCornersBitmap();

        if ( topIsFlat || bottomIsFlat )
        {
            // Both edges flat: no corners are drawn and the side strips run the full height, so
            // the window shows as a slice of a longer list.
            if ( topIsFlat && bottomIsFlat )
            {
                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.fillRect( left + 2
                            , top
                            , right - 4
                            , bottom
                            );

                pen.setColor( mStyle.getColor( Style.MENU_FRAME_COLOR ) );

                pen.fillRect( left
                            , top
                            , left + 2
                            , bottom
                            );

                pen.fillRect( right - 4
                            , top
                            , right - 2
                            , bottom
                            );

                pen.setColor( mStyle.getColor( Style.MENU_SHADOW_COLOR ) );

                pen.drawLine( right - 2
                            , top
                            , right - 2
                            , bottom - 1
                            );

                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.drawLine( right - 1
                            , top
                            , right - 1
                            , bottom - 1
                            );
            }
            else if ( topIsFlat )
            {
                // Only the top is flat: the side strips start at top and stop 8 pixels above the
                // bottom, where the SE and SW corners and the bottom strips close the frame.
                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.fillRect( left + 2
                            , top
                            , right - 4
                            , bottom - 4
                            );

                pen.drawBitmap( right - 8
                              , bottom - 8
                              , corners[ SE ]
                              );

                pen.drawBitmap( left
                              , bottom - 8
                              , corners[ SW ]
                              );

                pen.setColor( mStyle.getColor( Style.MENU_FRAME_COLOR ) );

                pen.fillRect( left + 8      // left + 2 + 6
                            , bottom - 4
                            , right - 8     // right - 4 + 2 - 6
                            , bottom - 2
                            );

                pen.fillRect( left
                            , top
                            , left + 2
                            , bottom - 8
                            );

                pen.fillRect( right - 4
                            , top
                            , right - 2
                            , bottom - 8
                            );

                pen.setColor( mStyle.getColor( Style.MENU_SHADOW_COLOR ) );

                pen.drawLine( left + 8
                            , bottom - 2
                            , right - 8 - 1
                            , bottom - 2
                            );

                pen.drawLine( right - 2
                            , top
                            , right - 2
                            , bottom - 8 - 1
                            );

                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.drawLine( left + 8
                            , bottom - 1
                            , right - 8 - 1
                            , bottom - 1
                            );

                pen.drawLine( right - 1
                            , top
                            , right - 1
                            , bottom - 8 - 1
                            );
            }
            else if ( bottomIsFlat )
            {
                // Only the bottom is flat: the NW and NE corners and the top frame strip close the
                // top, and the side strips run from top+8 down to bottom with no bottom edge.
                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.fillRect( left + 2
                            , top + 2
                            , right - 4
                            , bottom
                            );

                pen.drawBitmap( left
                              , top
                              , corners[ NW ]
                              );

                pen.drawBitmap( right - 8
                              , top
                              , corners[ NE ]
                              );

                pen.setColor( mStyle.getColor( Style.MENU_FRAME_COLOR ) );

                pen.fillRect( left + 8
                            , top
                            , right - 8
                            , top + 2
                            );

                pen.fillRect( left
                            , top + 8
                            , left + 2
                            , bottom
                            );

                pen.fillRect( right - 4
                            , top + 8
                            , right - 2
                            , bottom
                            );

                pen.setColor( mStyle.getColor( Style.MENU_SHADOW_COLOR ) );

                pen.drawLine( right - 2
                            , top + 8
                            , right - 2
                            , bottom - 1
                            );

                pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

                pen.drawLine( right - 1
                            , top + 8
                            , right - 1
                            , bottom - 1
                            );
            }
        }
        else
        {
            // Neither edge is flat: all four corners are drawn and every straight strip stops 8
            // pixels short of each corner so the bitmaps fill the gaps.
            pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

            pen.fillRect( left + 2
                        , top + 2
                        , right - 4
                        , bottom - 4
                        );

            pen.drawBitmap( left
                          , top
                          , corners[ NW ]
                          );

            pen.drawBitmap( right - 8
                          , top
                          , corners[ NE ]
                          );

            pen.drawBitmap( right - 8
                          , bottom - 8
                          , corners[ SE ]
                          );

            pen.drawBitmap( left
                          , bottom - 8
                          , corners[ SW ]
                          );

            pen.setColor( mStyle.getColor( Style.MENU_FRAME_COLOR ) );

            pen.fillRect( left + 8
                        , top
                        , right - 8
                        , top + 2
                        );

            pen.fillRect( left + 8
                        , bottom - 4
                        , right - 8
                        , bottom - 2
                        );

            pen.fillRect( left
                        , top + 8
                        , left + 2
                        , bottom - 8
                        );

            pen.fillRect( right - 4
                        , top + 8
                        , right - 2
                        , bottom - 8
                        );

            pen.setColor( mStyle.getColor( Style.MENU_SHADOW_COLOR ) );

            pen.drawLine( left + 8
                        , bottom - 2
                        , right - 8 - 1
                        , bottom - 2
                        );

            pen.drawLine( right - 2
                        , top + 8
                        , right - 2
                        , bottom - 8 - 1
                        );

            pen.setColor( mStyle.getColor( Style.BACKGROUND_COLOR ) );

            pen.drawLine( left + 8
                        , bottom - 1
                        , right - 8 - 1
                        , bottom - 1
                        );

            pen.drawLine( right - 1
                        , top + 8
                        , right - 1
                        , bottom - 8 - 1
                        );
        }

        // The title band sits inside the frame, inset 4 pixels from the left and top and 6 from
        // the right; for top 0 and titleHeight 14, menuTop is 4 and titleBaseLine 18, so the
        // rounded rectangle spans y 4 to 20.
        if ( titleHeight > 0 )
        {
            int titleLeft      = left + 2 + 2;
            int titleRight     = right - 4 - 2;
            int menuTop        = top  + 2 + 2;
            int titleBaseLine  = top  + 2 + 2 + titleHeight;


            pen.setColor( mStyle.getColor( Style.DIALOG_TITLE_FRAME_COLOR ) );

            pen.fillRoundRect( titleLeft
                             , menuTop
                             , titleRight
                             , titleBaseLine + 2
                             , 3
                             , 3
                             );


            // Square off the bottom corners of the title area
            pen.fillRect( titleLeft
                        , titleBaseLine
                        , titleLeft + 2
                        , titleBaseLine + 2
                        );

            pen.fillRect( titleRight - 2
                        , titleBaseLine
                        , titleRight
                        , titleBaseLine + 2
                        );
        }
    }


    /***********************************************************************************************
     *
	 * Draw the borders of the menu and its title.
     *
	 *
	 * @param pen    The Pen to draw with.
	 * @param width  The width of the menu.
	 * @param height The height of the menu.
	 *
     **********************************************************************************************/

	public void drawOpenMenuFrame( Pen pen, int width, int height )
    {
        int     titleHeight;
        Font    font;

        titleHeight = 0;
        font        = null;
		// No title is drawn while the top edge is flat, and getTitleHeight also returns 0 then, so
		// the frame, the up arrow and the menu height agree.
		if ( !mTopIsFlat )
		{
            font = mBaseMenu.getShowTitle() ? mStyle.getFont( 34 ) : null;
            
            if ( font != null )
            {
                // The title height is the font's ascent plus descent; it stays 0 when the menu
                // shows no title or the style returns no font.
                titleHeight = font.getAscent() + font.getDescent();
            }
        }

        drawMenuFrame( pen
                     , 0
                     , 0
                     , width
                     , height
                     , mTopIsFlat
                     , mBottomIsFlat
                     , titleHeight
                     );

        // The title text is drawn after the frame so that it lands on top of the title band.
        if ( titleHeight > 0 )
        {
            CharSequence title = mBaseMenu.getTitleSequence();

        	pen.setColor( mStyle.getColor( Style.DIALOG_TITLE_TEXT_COLOR ) );
            pen.setTextOutlineColor( mStyle.getColor( Style.DIALOG_TITLE_OUTLINE_COLOR ) );
            pen.setFont( font );

            // The text is centered on the window width: for a width of 150 and a title 60 pixels
            // wide it starts at x 45; the baseline sits at 2 + ascent + 3 from the top.
            CharacterSpan.Series.drawText( pen
                                         , ( getWidth() - CharacterSpan.Series.getWidth( font, title ) ) / 2
                                         , 2 + font.getAscent() + 3
                                         , title
                                         );
        }
    }


    /***********************************************************************************************
     *
	 * Draw the text of a menu item, truncated if the menu is too wide and doesn't wrap.
     *
	 *
	 * @param inItem	 The MenuItem to draw.
	 * @param inPen 	 The Pen to draw with.
	 * @param inX 		 x position to begin drawing.
	 * @param inY 		 baseLine of text.
	 * @param inWidth 	 Width available for the text.
	 * @param inSelected True if the selected item.
	 *
     **********************************************************************************************/

    protected void drawMenuText( MenuItem         inItem
                               , Pen              inPen
                               , int              inX
                               , int              inY
                               , int              inWidth
                               , boolean          inSelected
                               )
	{
        // The title is drawn untouched when calcMenuSize found that the content fits
        // (mCheckForTruncation false), or when wrapping is on, since wrapped titles get more lines
        // instead of being cut.
        if (    !mCheckForTruncation
             || ( mCheckForTruncation && mWrap )
           )
        {
            super.drawMenuText( inItem, inPen, inX, inY, inWidth, inSelected );
        }
		else
        {
            int truncationFlags;

            // mTruncateOKToEllipsize only selects which flag value goes to
            // StringUtils.truncateSequence; the title is cut to inWidth pixels as measured in the
            // item's own font.
            if ( mTruncateOKToEllipsize )
            {
                truncationFlags = 2;
            }
            else
            {
                truncationFlags = 10;
            }

            CharSequence truncatedTitle = StringUtils.truncateSequence( inItem.getTitleSequence()
                                                                      , inWidth
                                                                      , inItem.getFont()
                                                                      , truncationFlags
                                                                      );

            // The shortened title goes to the overload that takes the text explicitly, the one
            // MenuWindowSendSelects overrides to draw its favorite icon.
            drawMenuText( inItem, truncatedTitle, inPen, inX, inY, inWidth, inSelected );
        }
    }


    /***********************************************************************************************
     *
	 * Draw the arrow up at the top of the menu, below the title.
     *
	 *
	 * @param inPen    The Pen to draw with.
	 * @param inWidth  The width of the arrow.
	 * @param inY      The y position of the arrow.
	 *
     **********************************************************************************************/

    void drawUpArrow( Pen inPen, int inWidth, int inY )
    {
        // The arrow is shifted below the title band; getTitleHeight is 0 when the top is flat, so
        // the arrow then stays at inY.
        super.drawUpArrow( inPen, inWidth, inY + getTitleHeight() );
    }


    /***********************************************************************************************
     *
	 * Determine if the state of the menu frame edges has changed.  If so, the AppWindow
     * or TitleBar of the active app will have to be invalidated so that the state of the
     * menu frame edges can be drawn correctly.
     *
	 *
     * @return true if both the top and the bottom edge needed invalidating.
     *
     **********************************************************************************************/

    private final boolean invalidateEdges()
    {
        boolean     invalidateTop;
        boolean     invalidateBottom;

        invalidateTop    = false;
        invalidateBottom = false;


        // An edge needs repainting only when it turns from flat to rounded relative to the last
        // window checked: with mTopIsFlat false, the inequality means sLastTopIsFlat was true. An
        // edge turning flat triggers nothing here.
        if ( !mTopIsFlat && ( sLastTopIsFlat != mTopIsFlat ) )
        {
            invalidateTop = true;
        }

        if ( !mBottomIsFlat && ( sLastBottomIsFlat != mBottomIsFlat ) )
        {
            invalidateBottom = true;
        }


        // The title bar is repainted when it is visible; otherwise the top edge borders the app
        // window, so the bottom path below repaints it instead.
        if ( invalidateTop )
        {
            TitleBar    titleBar;

            titleBar = TitleBar.getInstance();

            if ( titleBar.isVisible() )
            {
                titleBar.invalidate();
            }
            else
            {
                // With the title bar hidden, repainting the active app window covers the top edge
                // as well.
                invalidateBottom = true;
            }
        }


        if ( invalidateBottom )
        {
            Screen.getActiveAppWindow().invalidate();
        }


        // The static fields are updated on every call, so the next window compares against this
        // window's state even when nothing was invalidated.
        sLastTopIsFlat    = mTopIsFlat;
        sLastBottomIsFlat = mBottomIsFlat;


        // True only when both edges caused repaints, or when the top edge did while the title bar
        // was hidden.
        return    invalidateBottom
               && invalidateTop;
    }


    /***********************************************************************************************
    *
    * Override so we can specify that the selection has changed.
    *
    **********************************************************************************************/

    protected void onSelectionChanged()
    {
        // Every selection change rechecks the edges, so any flat or rounded change since the last
        // check is repainted before the menu is notified.
        invalidateEdges();
        mBaseMenu.sendSelectionChangedEvent();
    }


    /***********************************************************************************************
     *
	 * Calculate the menu dimensions using the menu items.
     *
	 *
	 * @param outSize The Rect describing the resulting size.
	 *
     **********************************************************************************************/

	void calcMenuSize( Rect outSize )
    {
        int         textWidth;
        boolean     maxHeightReached;
        Menu        menu;
        MenuItem    menuItem;
        int         maxPopupWidth;
        int         maxPopupHeight;
        int         widestCheckmarkIconWidth;
        int         widestHierarchicIconWidth;
        int         widestIconWidth;

        // itemFont measures the title here and is then replaced by each item's own font in the
        // width loop; shortcutFont measures shortcuts in both loops.
        Font itemFont = mStyle.getMenuFont( true );
        Font shortcutFont = mStyle.getMenuFont( false );
        menu = (Menu)mBaseMenu;

        maxHeightReached = false;

        // A menu centered in its parent window is capped at that window's width; otherwise, or
        // when there is no window, it is capped at the screen width.
        if ( menu.isCenteredInParent() && ( menu.getWindow() != null ) )
        {
            maxPopupWidth = menu.getWindow().getWidth();
        }
        else
        {
            maxPopupWidth = Screen.getWidth();
        }

        // Items that would pass this height are not counted, and the menu is marked as too high
        // further down.
        maxPopupHeight     = getMaxHeight();

        // Indicator width and shortcut margin are rebuilt from scratch on each call, so stale
        // values from an earlier menu are not kept.
        mIndicatorWidth = 0;
        mShortcutMargin = 0;

        boolean hasShortcut              = false;
        int     longestShortcutTextWidth = 0;


        outSize.left   = 0;
        outSize.top    = 0;
        outSize.right  = 0;
        // The width starts at 0 and grows to the widest content; the height starts at 10 pixels of
        // frame and padding before the title and items are added.
        outSize.bottom = 2 + 2 + 6;


        if ( menu.getShowTitle() )
        {
            // Get the title text width
            
            CharSequence title = menu.getTitleSequence();
            textWidth          = CharacterSpan.Series.getWidth( itemFont, title );
            
            if ( textWidth > outSize.right )
            {
                outSize.right = textWidth;
            }

            // The height of the title item
            
            outSize.bottom += getTitleHeight();
        }


        {
            Bitmap  bitmap;

            bitmap                    = menu.getCheckedIcon();
            // Each indicator width includes one pixel of padding on each side; both are measured
            // every time but count only when some item carries the matching flag.
            widestCheckmarkIconWidth  = bitmap.getWidth();
            widestCheckmarkIconWidth += 1 + 1;

            bitmap                    = menu.getMarkedIcon();
            widestHierarchicIconWidth  = bitmap.getWidth();
            widestHierarchicIconWidth += 1 + 1;
        }

        widestIconWidth = 0;

        // Go through each item and determine the widest text, icon and shortcut
        
        int     menuItemCount = menu.itemCount();
        boolean haveCheckIcon = false;
        boolean haveMarkIcon  = false;
        boolean haveSubMenuArrow = false;


        // The width of each item

        for ( int i = 0; i < menuItemCount; i++ )
        {
            menuItem    = menu.getItem( i );
            itemFont    = menuItem.getFont();

            int mflags = menuItem.getFlags();
            
            // Hidden item
            if ( ( mflags & 0x80 ) != 0 )
            {
                continue;
            }

            // These flag bits only record which extras appear; the widths they imply are added
            // once, after the loop.
            if ( ( mflags & 2 ) != 0 )
            {
                haveCheckIcon = true;
            }

            if ( ( mflags & 8 ) != 0 )
            {
                haveMarkIcon = true;
            }


            if ( ( mflags & 0x10 ) != 0 )
            {
                haveSubMenuArrow = true;
            }


            // Shortcut widths are gathered for every non-hidden item, dividers included, since all
            // items share one shortcut column.
            int shortcutTextWidth     = menuItem.getShortcutWidth( shortcutFont );
            
            if ( shortcutTextWidth > longestShortcutTextWidth )
            {
                longestShortcutTextWidth = shortcutTextWidth;
            }

            if ( shortcutTextWidth > 0 )
            {
                hasShortcut = true;
            }

            // Get the width of the text, except for dividers
            if (    ( mflags & 4 ) == 0 )
            {
                CharSequence title = menuItem.getTitleSequence();
                textWidth              = CharacterSpan.Series.getWidth( itemFont, title );

                if ( textWidth > outSize.right )
                {
                    outSize.right = textWidth;
                }

                // Only the icons of non-divider items count; the widest one sets a single icon
                // column shared by all items.
                Bitmap icon   = menuItem.getIcon();

                if ( icon != null )
                {
                    textWidth = icon.getWidth();

                    if ( textWidth > widestIconWidth )
                    {
                        widestIconWidth = textWidth;
                    }
                }
            }
        }


        // mIndicatorWidth becomes the wider of the check and mark indicators actually in use, or
        // stays 0 when neither is used.
        if ( (haveCheckIcon) && ( widestCheckmarkIconWidth > mIndicatorWidth ) )
        {
            mIndicatorWidth = widestCheckmarkIconWidth;
        }

        if (    (haveMarkIcon)
             && ( widestHierarchicIconWidth > mIndicatorWidth ) )
        {
            mIndicatorWidth = widestHierarchicIconWidth;
        }

        if ( haveSubMenuArrow )
        {
            // A submenu arrow on any item adds a fixed 10 pixels to the width of the whole menu.
            mSubMenuArrowWidth = SUBMENU_ARROW_WIDTH;
            outSize.right += mSubMenuArrowWidth;
        }
        else
        {
            mSubMenuArrowWidth = 0;
        }


        // Account for width of indicator
        
        mTextOffset = 6;
        // mTextOffset is the x where item text starts: 6 pixels, plus the indicator and its 2
        // pixels of padding, plus the icon column added next.
        if ( mIndicatorWidth > 0 )
        {
            mTextOffset += mIndicatorWidth + 1 + 1;
        }

        // Account for presence of icons

        if ( widestIconWidth != 0 )
        {
            // The icon column gets one pixel of padding on each side and widens both the menu and
            // the text offset.
            widestIconWidth += 1 + 1;
            outSize.right += widestIconWidth;
            mTextOffset   += widestIconWidth;
        }

        // Account for width of indicator

        outSize.right += 9;
        // Worked example: widest text 80, a check indicator of 10, no icons or arrows, and a
        // longest shortcut of 30 give right = 80 + 9 + 12 = 101, then 121 after the shortcut gap,
        // 153 after the shortcut itself, and 159 after the final 6.
        if ( mIndicatorWidth > 0 )
        {
            outSize.right += mIndicatorWidth + 1 + 1;
        }

        if ( hasShortcut )
        {
            outSize.right += 20;
            // mShortcutMargin records the x where the shortcut column starts, 20 pixels past the
            // text area (121 in the example).
            mShortcutMargin = outSize.right;
            outSize.right  += 2 + longestShortcutTextWidth;
        }

        // Add space so that text isn't right up against the right edge of the popup
        
        outSize.right += 6;

        int width           = outSize.getWidth();
        int maxWidth        = Math.min( width, maxPopupWidth );
        // Continuing the example with maxPopupWidth 150: maxWidth is 150 and amountTruncated is 9,
        // so mCheckForTruncation turns on and mShortcutMargin moves from 121 to 112, keeping the
        // shortcuts inside the narrower window.
        int amountTruncated = Math.max( 0, width - maxWidth );

        mCheckForTruncation = amountTruncated > 0;

        mShortcutMargin    -= amountTruncated;


        outSize.right  = outSize.left + maxWidth;
        
        // The height of each item

        for ( int i = 0; i < menuItemCount; i++ )
        {
            menuItem = menu.getItem( i );

            // Every item, hidden ones included, gets the wrap setting and its available width
            // (window width minus text offset) before its line height is read.
            menuItem.setWrap( mWrap, maxWidth - mTextOffset );

            if ( menuItem.isHidden() )
            {
                continue;
            }

            int height = 0;

            if ( menuItem.isDivider() )
            {
                height = menu.mDividerHeight;
            }
            else
            {
                height = menuItem.getLineHeight();
            }

            // Heights accumulate only until one item would pass maxPopupHeight; after that nothing
            // is added, but the loop keeps going so every item still gets its wrap width and
            // shortcut alignment. Example: max 100, base 10, items of 20 give 30, 50, 70, 90, then
            // 110 fails and the height stays 90.
            if ( !maxHeightReached )
            {
                height += outSize.bottom;

                if ( height <= maxPopupHeight )
                {
                    outSize.bottom = height;
                }
                else
                {
                    maxHeightReached = true;
                }
            }

			menuItem.getShortcutWidth( shortcutFont );
			// Each item's shortcut is aligned to the longest shortcut width so that the column
			// lines up.
			menuItem.alignShortcut( longestShortcutTextWidth );
		}


        int height = Math.min( outSize.getHeight(), maxPopupHeight );

        outSize.bottom = outSize.top + height;

        // When the list overflows, the window takes the full maxPopupHeight (100 in the example,
        // not 90), so the visible area fills it.
        if ( maxHeightReached )
        {
            outSize.top     = 0;
            outSize.bottom  = maxPopupHeight;
        }

        // Records whether some items did not fit, then the visible range is recomputed for the new
        // size.
        mMenuTooHigh = maxHeightReached;

        updateFirstVisibleEntry();
    }


    /***********************************************************************************************
     *
     * Update any Menu state on scrolling.
     *
     * 
     **********************************************************************************************/

    protected void firstVisibleEntryChanged()
    {
        // The superclass updates the visible range first, so the flags below read the new first
        // and last visible entries.
        super.firstVisibleEntryChanged();

        // The top is flat once the list is scrolled past its first entry or when mAtMenuBottom or
        // mNearMenuBottom is set; a flat top also drops the title.
        mTopIsFlat = ( mFirstVisibleEntry > 0 ) || mAtMenuBottom || mNearMenuBottom;

        // The bottom is flat while entries remain below the last visible one: with 10 items and
        // mLastVisibleEntry 6, 7 < 10, so it is flat.
        mBottomIsFlat = ( mLastVisibleEntry + 1 < mBaseMenu.itemCount() );
    }


    /***********************************************************************************************
	 *
	 * Set the position of the menu, keeping it from going past the top or left edge.
     *
	 *
	 * @param inX 	the upper left X position of the menu.
	 * @param inY 	the upper left Y position of the menu.
	 *
     **********************************************************************************************/

	public void setPosition( int inX, int inY )
    {
        // Only negative coordinates are clamped to 0; positions past the right or bottom of the
        // screen pass through unchanged.
        if ( inX < 0 )
        {
            inX = 0;
        }

        if( inY < 0 )
        {
            inY = 0;
        }

        super.setPosition( inX, inY );
    }


    /***********************************************************************************************
     *
     * Automatically select any MenuItem we're supposed to auto-select.
     *
     *
     **********************************************************************************************/
    
    protected void onShow()
    {
        // A pending auto-selection, set by a parent window's setSelection, is applied before the
        // superclass shows the window.
        if ( mAutoSelectItem != null )
        {
            setSelection( mAutoSelectItem );
        }
        
        super.onShow();
    }


    /***********************************************************************************************
     *
     * Set the selection to highlight a particular MenuItem, entering SubMenus as necessary.
     *
     *
	 * @param inItem		The item to highlight.
     *
     **********************************************************************************************/

	void setSelection( MenuItem inItem )
    {
        // indexOfItem gives -1 when inItem is not a direct item of this menu; it is then looked
        // for through the submenus.
        int index = mBaseMenu.indexOfItem( inItem );

        if ( index != -1 )
        {
            setSelection( index );
        }
        else
        {
            Menu        select;
            MenuWindow  mw;
            Menu        menu;
            MenuItem    parentItem;

            select = (Menu)mBaseMenu;
            // getItemOrParentOfItem yields the item of this menu that leads to inItem; null means
            // inItem cannot be reached from here, and nothing is selected.
            parentItem = select.getItemOrParentOfItem( inItem );

            if ( parentItem == null )
            {
                return;
            }
            
            index = mBaseMenu.indexOfItem( parentItem );

            // onSelectionRectChanged calls select() only while mAutoSelectItem is set, so clearing
            // it first keeps the parent item from being activated that way; the submenu is entered
            // explicitly below.
            mAutoSelectItem = null;
            setSelection( index );
            computeSelectionRect();


            // The submenu is opened from this window, and its window is then read back through the
            // submenu's mOpenWindow.
            parentItem.enterSubMenu( this );


            menu = parentItem.getSubMenu();
            mw   = menu.mOpenWindow;

            // -------------------------------------------------------------
            // Indicate that we're looking for a connection to
            // the particular MenuItem we're supposed to highlight
            // We'll do this when we enter the onShow() method of the
            // sub-MenuWindow.
            // -------------------------------------------------------------

            mw.setAutoSelectItem( inItem );

            // Recursing on the submenu window descends one level per call until inItem is a direct
            // item of the window reached.
            mw.setSelection( inItem );
        }

    }


    /***********************************************************************************************
     *
     * Override so we can select any menu item that we're supposed to.
     *
     * 
     **********************************************************************************************/
    
    protected void onSelectionRectChanged()
    {
        // A pending auto-selection is consumed once: select() acts on the current selection, then
        // the field is cleared so later rect changes do nothing.
        if ( mAutoSelectItem != null )
        {
            select();
            mAutoSelectItem = null;
        }
    }


    /***********************************************************************************************
     *
     * Get the height of the title item.
     *
     *
     **********************************************************************************************/

    protected int getTitleHeight()
    {
        // A flat top means the list is scrolled and the title band is not drawn, so the title
        // takes no height in sizing or arrow placement.
        if ( mTopIsFlat )
        {
            return 0;
        }

        return super.getTitleHeight();
    }
}
