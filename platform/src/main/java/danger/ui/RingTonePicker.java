/*
 * Shows the current ring tone in a closed popup and, on entry, rebuilds a menu of tone groups from
 * ToneGallery, each with a submenu of the tones that pass mGroupFilter and mRights. Moving the
 * highlight onto a tone restarts a one-shot preview timer, so a tone plays only after the
 * highlight rests on it. Choosing an item posts an event back to the picker, which stores the
 * chosen RingToneObject and repaints. Recording items open an AudioRecordWindow, whose finished
 * event either becomes the selection directly or is named in RingToneRecordedDialog and added to
 * the gallery. setRingTone and getRingTone store and return clones.
 */
package danger.ui;

import danger.SystemStrings;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.EventType;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.app.SystemEventIds;
import danger.app.Timer;
import danger.audio.AudioManager;
import danger.audio.Meta;
import danger.audio.PreviewTone;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;
import danger.system.Config;
import danger.system.Strings;
import danger.util.StringUtils;

import java.util.Vector;

public class RingTonePicker extends danger.ui.Control
{
	/**
	 * Delay given to mPreviewTimer between the highlight landing on a tone and its preview
	 * starting.
	 */
	static final int TIME_BEFORE_PLAYBACK = 700;
	/**
	 * Lower bound enforced by setSize; any narrower width is raised to this value.
	 */
	static final int MIN_PICKER_WIDTH = 70;
	static final int DEFAULT_PICKER_WIDTH = 200;
	
	/**
	 * Timer ids are carried as the Integer argument of the timer event and dispatched by
	 * receiveTimer.
	 */
	private static final int TIMER_PREVIEW = 1;
	private static final int TIMER_SHOW_ITEM_MENU = 2;
	
	/**
	 * Stored as the data of menu item events; showItemMenu scans the items for SELECT_NONE and
	 * SELECT_RECORD to decide where to put the highlight.
	 */
	static final int SELECT_RING_TONE = 0;
	static final int SELECT_NONE = 1;
	static final int SELECT_RECORD = 2;
	
	/**
	 * The only child view: its closed face draws the current tone, and entering it rebuilds the
	 * items.
	 */
	RingTonePopupMenu	mPopupMenu;
	
	
	Timer	mPreviewTimer;
	/**
	 * Current selection. Id 0 means none, a tone with bytes is a recording, and any other tone
	 * must be installed according to Meta.isInstalled.
	 */
	RingToneObject mRingToneObject;
	/**
	 * Tone under the highlight, taken from the menu item's user data; startPreview plays it when
	 * the preview timer fires.
	 */
	RingToneObject mPreviewRingToneObject;
	
	/**
	 * Recording held here until RingToneRecordedDialog supplies a name; its bytes are then added
	 * to the gallery.
	 */
	RingToneObject mRecordedRingTone;
	
	private AudioRecordWindow mAudioRecordWindow;
	
	/**
	 * Bit mask passed to ToneGallery queries and to Meta.createDefaultToneID; its low bits also
	 * choose the preview loop count in startPreview.
	 */
	int mGroupFilter;
	int mRights;
	
	private int mformat;
	private int mSampleRate;
	
	/**
	 * Position of the current tone, as the group index in the popup and the item index in that
	 * group's submenu; set by restoreSelection and read by showItemMenu.
	 */
	private int mGroupIdx;
	private int mItemIdx;
	
	private String		mNoneString;
	private String		mRecordString;
	
	/**
	 * When true a Record item is placed at the top; when false the import and record-new commands
	 * may be appended at the bottom instead.
	 */
	private boolean mCanRecord;
	
	public void setNoneString( String noneString )
	{
		mNoneString = noneString;
	}
	
	/**
	 * Builds and lays out the popup before adding items. At this point the menu holds only the
	 * optional Record item and the None item, because the groups are added by initializePopupMenu
	 * each time the menu is entered.
	 */
	void initialize()
	{	
		// Default group mask; setGroupFilter replaces it and addToGroupFilter ORs further bits
		// into it.
		mGroupFilter = 138;
		mRights = 0;
		mPopupMenu = new RingTonePopupMenu( this, this );
		mPopupMenu.setAutoHideIfIdle( false );
		addChild(mPopupMenu);
		mPopupMenu.show();
		layout();
		addRecordItem();
		addNoneItem();
	}
	
	public void initFromResource()
	{
		// Removes any previous popup so that initialize can add a fresh one as the only child.
		removeAllChildren();
		initialize();
	}
	
	/**
	 * Returns null when no tone of the group passes the filter and rights, so callers skip the
	 * group instead of adding an empty submenu. Each item carries its RingToneObject twice: as the
	 * event argument, so choosing it delivers the tone to receiveEvent, and as user data, so a
	 * highlight change can preview it.
	 */
	Menu createSubmenuForGroup( String groupName )
	{
		Menu subMenu = null;
		
		Vector ringTones = ToneGallery.getNamesFromGroup( groupName, mGroupFilter, mRights );
		int subCount = ringTones.size();
		
		if ( subCount > 0 )
		{
			subMenu = new RingTonePickerSubMenu( this, this );
			subMenu.setAutoHideIfIdle( false );
			
			for ( int i = 0; i < subCount; i++ )
			{
				String subName = (String)ringTones.elementAt(i);
				int id = ToneGallery.getIDFromNameAndGroup( subName, groupName );
				RingToneObject rto = new RingToneObject( id );
				
				MenuItem		ringToneItem = subMenu.addItem(subName, SystemEventIds.RING_TONE_PICKER_SELECT_RING_TONE, SELECT_RING_TONE,
																rto,
																this );
				
                ringToneItem.setUserData( rto );
                
				// Highlight changes inside the submenu post
				// RING_TONE_PICKER_MENU_SELECTION_CHANGED to the picker, which arms or stops the
				// preview.
				subMenu.setSelectionChangedListener( this, SystemEventIds.RING_TONE_PICKER_MENU_SELECTION_CHANGED );
			}
		}
		
		return subMenu;
	}
	
	/**
	 * Rebuilds every item in this order: Record and None, one submenu for each non-empty group,
	 * the import group after a divider, then the optional import and record-new commands. onEnter
	 * calls this, so the menu reflects tones installed or removed since it was last shown.
	 */
	void initializePopupMenu()
	{
		boolean imports = false;
		
		Vector groupNames = ToneGallery.getGroupNames( mGroupFilter, mRights );
		int count = groupNames.size();
		mPopupMenu.removeAllItems();
		addRecordItem();
		addNoneItem();
		// The import group is matched by its localized title; the loop holds it back so that it
		// can be appended last.
		String importGroupName = Strings.get( SystemStrings.ID_IMPORT_GROUP_NAME );
		
		for ( int i = 0; i < count; i++ )
		{
			String groupName = (String)groupNames.elementAt(i);
            
            // put the imported tones at the end of the list
            if (!groupName.equals(importGroupName))
            {
                Menu subMenu = createSubmenuForGroup( groupName );
                if ( subMenu != null )
                {
                    MenuItem it = mPopupMenu.addItem( groupName );
                    it.addSubMenu(subMenu);
                }
			}
			else
			{
				imports = true;
			}
		}
        
		// Ensures that at most one divider separates the groups from the trailing import group and
		// commands.
		boolean addedDivider = false;
		
		if ( imports )
		{
			Menu subMenu = createSubmenuForGroup( importGroupName );
			if ( subMenu != null )
			{
				mPopupMenu.addDivider();
				addedDivider = true;
				MenuItem it = mPopupMenu.addItem( importGroupName );
				it.addSubMenu(subMenu);
			}
		}


		// When there is no Record item at the top, recording is offered here at the bottom
		// instead.
		if (!mCanRecord)
        {
            // The import command appears only when a bundle with this class name is found;
            // choosing it sends an IPC message rather than opening a window.
            if ( Bundle.findByClassName( "com.ixrador.voicerecorder.VoiceNotes" ) != null )
            {
                if ( !addedDivider )
                {
                    mPopupMenu.addDivider();
                    addedDivider = true;
                }
                mPopupMenu.addItem( Strings.get( SystemStrings.ID_IMPORT_FROM ),
                                    SystemEventIds.RING_TONE_PICKER_IMPORT_FROM,
                                    SELECT_RECORD,
                                    null,
                                    this );
            }
            // Needs both a recorder that AudioManager can create and the absence of the config
            // option.
            if ( AudioManager.canCreateRecorder() && ! Config.hasOption( "hide_record_ringtone" ) )
            {
                if ( !addedDivider )
                {
                    mPopupMenu.addDivider();
                }
                MenuItem item = mPopupMenu.addItem( Strings.get( SystemStrings.ID_RECORD_NEW ),
                                    SystemEventIds.RING_TONE_PICKER_RECORD_NEW,
                                    SELECT_RECORD,
                                    null,
                                    this );
                item.setIcon( ResourceDatabase.getSysBitmap( -7608 ) );
            }
        }
	}
    
	
	/**
	 * Adds nothing unless mCanRecord is set. The recording from this item becomes the selection
	 * directly, with no naming step.
	 */
	private final void addRecordItem()
	{
        if (mCanRecord)
        {
            MenuItem mi = mPopupMenu.addItem(mRecordString, SystemEventIds.RING_TONE_PICKER_RECORD, SELECT_RECORD, null, this);
            mi.setIcon( ResourceDatabase.getSysBitmap( -7608 ) );
            mi.setShortcut( '\u0011' );
        }
    }
    
	private final void addNoneItem()
	{
        // The None item's argument is a tone with id 0, which isRingToneNone recognizes; the
        // divider separates it from the groups that follow.
        mPopupMenu.addItem(mNoneString, SystemEventIds.RING_TONE_PICKER_SELECT_RING_TONE, SELECT_NONE, newNoneRingTone(), this);
        mPopupMenu.addDivider();
    }	
		
	public void setGroupFilter( int filter )
	{
		mGroupFilter = filter;
	}
	
	
	/**
	 * ORs bits into the mask. The new bits affect the menu only when it is next rebuilt on entry.
	 */
	public void addToGroupFilter( int filter )
	{
		setGroupFilter( mGroupFilter | filter );
	}
	
	
	public int getGroupFilter()
	{
		return mGroupFilter;
	}
	
		
	public void setRights( int rights )
	{
		mRights = rights;
	}
	
	
	public void addToRights( int rights )
	{
		setRights( mRights | rights );
	}
	
	
	public int getRights()
	{
		return mRights;
	}
	

	public void setWidth( int width )
	{
		setSize( width, getHeight() );
	}
	
	
	public void setHeight(int height)
	{
		setSize( getWidth(), height );
	}
	
	
	/**
	 * Clamps the width to MIN_PICKER_WIDTH and the height to the popup's own height, so the
	 * control is never smaller than its menu; layout then gives the popup the new width. Example:
	 * setSize(50, 5) with a popup 20 high gives 70 by 20.
	 */
	public void setSize( int width, int height )
	{
		if (width < MIN_PICKER_WIDTH)
			width = MIN_PICKER_WIDTH;
		
		if (height < mPopupMenu.getHeight())
			height = mPopupMenu.getHeight();

		super.setSize(width, height);
		layout();
	}
	

	/**
	 * Keeps the popup at the control's origin with the control's width and leaves the popup's
	 * height to the popup.
	 */
	void layout()
	{
		int width = getWidth();
		int height = getHeight();
		int menuHeight = 0;
		
		mPopupMenu.setPosition( 0, 0 );
		mPopupMenu.setWidth( width );
	}


	/**
	 * Fallback for a stored tone that is neither none, recorded nor installed; Meta derives the id
	 * from the group mask.
	 */
	private final static RingToneObject newDefaultRingTone( int groupFilter )
	{
		return new RingToneObject( Meta.createDefaultToneID( groupFilter ), groupFilter );
	}


	private final static RingToneObject newNoneRingTone()
	{
		return new RingToneObject( 0, 0 );
	}


	/**
	 * A null tone does not count as none; only a non-null tone whose id is 0 does.
	 */
	private final static boolean isRingToneNone( RingToneObject ringTone )
	{
		boolean result = false;
		if ( ringTone != null )
			if ( ringTone.getID() == 0)
				result = true;
		return result;
	}

  private final static boolean isRingToneRecorded( RingToneObject ringTone )
    {
        boolean result = false;
        if (ringTone != null)
            if (ringTone.hasBytes())
                result = true;
        return result;
    }
    
	/**
	 * Order matters: none and recorded tones pass before the gallery check because neither has an
	 * installed entry for Meta.isInstalled to find. A null tone fails all three checks.
	 */
	private final static boolean isRingToneValid( RingToneObject ringTone )
	{
        if (isRingToneNone(ringTone))
            return true;
        if (isRingToneRecorded(ringTone))
            return true;
		boolean result = false;
		if ( ringTone != null )
			if ( Meta.isInstalled(ringTone) )
				result = true;
		return result;
	}
	
	/**
	 * Meta ids are mapped back to the resource id that ToneGallery uses, so the tone's name can be
	 * looked up; other ids pass through unchanged.
	 */
	private final static int getRingToneId( RingToneObject ringTone )
	{
		int id = ringTone.getID();
		//  if we have a meta id, get the resource id
		if ( Meta.isMetaID(id) )
		{
			id = Meta.getIDFromResourceID( id );
		}
		return id;
	}
		
	/**
	 * Null becomes a tone with id 0. A tone that fails isRingToneValid is replaced by the group
	 * default rather than rejected. A tone equal to the stored one returns early and skips the
	 * repaint; any other tone is stored as a clone.
	 */
	public void setRingTone( RingToneObject inRingTone )
	{
		if ( inRingTone == null )
			inRingTone = new RingToneObject( 0 );

		if ( !isRingToneValid( inRingTone ) )
		{
			mRingToneObject = newDefaultRingTone(mGroupFilter);
		}
		else
		{
			if ( mRingToneObject != null )
				if ( mRingToneObject.equals( inRingTone ) )
					return;
				
			mRingToneObject = (RingToneObject)inRingTone.clone();
		}
		invalidate();
	}
	
	public RingToneObject getRingTone()
	{
		// Any playing preview is stopped before the value is returned, as a clone or as a fresh
		// id-0 tone when nothing is stored.
		stopPreview();

		if ( mRingToneObject == null )
			return new RingToneObject(0);
		return (RingToneObject) mRingToneObject.clone();
	}


	/**
	 * Restarting the timer on every highlight change postpones playback, so only a highlight that
	 * stays put long enough lets TIMER_PREVIEW reach startPreview.
	 */
	private final void startTonePlaybackTimer()
	{
		stopTonePlaybackTimer();
		mPreviewTimer.start();
	}
	

	private final void stopTonePlaybackTimer()
	{
		mPreviewTimer.stop();
	}


	private final void startPreview()
	{
		// Loop count from the filter: bit value 1 set gives 3, otherwise bit value 2 set gives 0,
		// otherwise 2. Example: the default mask 138 has bit value 1 clear and bit value 2 set, so
		// the loop count is 0.
		stopPreview();
    int loop = 2;
    if ((mGroupFilter & 1) == 1)
      loop = 3;
    else
      if ((mGroupFilter & 2) == 2)
        loop = 0;
        
		PreviewTone.play( mPreviewRingToneObject, null, loop );
	}
	

	public void stopPreview()
	{
		PreviewTone.stop();
	}
	

	/**
	 * Handles the events posted by the popup, the submenus, the timers, the record window and the
	 * naming dialog; anything not handled here goes on to Control.
	 */
	public boolean receiveEvent(danger.app.Event e)
	{
		boolean handled = false;
		
		switch ( e.type )
		{
			case EventType.EVENT_MENU_SHOWN:
            {
                // showItemMenu runs from a timer so that it acts after the menu has shown. The
                // delay is 0 instead of 200 when the selection is missing, invalid or recorded,
                // because showItemMenu then only highlights a top-level item rather than opening a
                // submenu.
                if (e.argument == mPopupMenu)
                {
                    int time = 200;
                    if (mRingToneObject == null || !mRingToneObject.isValid() || mRingToneObject.hasBytes())
                    {
                        time = 0;
                    }
					new Timer( time, false, this, new Integer(TIMER_SHOW_ITEM_MENU) ).start();
                    handled = true;
                }
				break;
            }

			case SystemEventIds.RING_TONE_PICKER_MENU_LOST_FOCUS:
          stopTonePlaybackTimer();
          stopPreview();
          handled = true;
          break;
            
			case SystemEventIds.RING_TONE_PICKER_SELECT_RING_TONE:
			{
				stopTonePlaybackTimer();
				stopPreview();
			
				// The argument is the RingToneObject attached when the item was added; it is
				// stored as is, without a clone.
				mRingToneObject = (RingToneObject)e.argument;
                
				handled = true;
				invalidate();
				break;
			}
			
			case SystemEventIds.RING_TONE_PICKER_MENU_SELECTION_CHANGED:
			{
				MenuItem mi = (MenuItem)e.argument;
				if (mi != null)
				{
					// Items without user data stop any preview instead of arming the timer.
					mPreviewRingToneObject = (RingToneObject)mi.getUserData();
					if ( mPreviewRingToneObject != null )
						startTonePlaybackTimer();
					else
					{
						stopTonePlaybackTimer();
						stopPreview();
					}
				}
				
				handled = true;
				break;
			}
			
			// Result of the top Record item: the recorded tone becomes the selection directly.
			case SystemEventIds.RING_TONE_PICKER_RECORDED:
			{
				System.err.println("got a recording");
				AudioRecordWindow arw = (AudioRecordWindow) e.argument;
				mRingToneObject = arw.getRingToneObject();
                handled=true;
                invalidate();
			}
            break;
			case SystemEventIds.RING_TONE_PICKER_RECORD_NEW:
			{
                recordRingtone();
				handled = true;
                invalidate();
			}
            break;
    case SystemEventIds.RING_TONE_PICKER_IMPORT_FROM:
      {
        importFromRecordings();
        handled = true;
        invalidate();
        break;
      }
      
			case SystemEventIds.RING_TONE_PICKER_RECORD:
                record();
				handled = true;
                invalidate();
                break;
                
			// Result of record-new: the recording is held in mRecordedRingTone, and the user is
			// asked for a name before anything is added to the gallery.
			case SystemEventIds.RING_TONE_PICKER_RINGTONE_RECORDED:
            {
				System.err.println("got a ringtone recording");
				AudioRecordWindow arw = (AudioRecordWindow) e.argument;
				mRecordedRingTone = arw.getRingToneObject();
                RingToneRecordedDialog.createAndShow( this, SystemEventIds.RING_TONE_PICKER_RINGTONE_NAMED, SystemEventIds.RING_TONE_PICKER_RINGTONE_CANCELED );
				handled=true;
            }
            break;
    // The dialog's done event carries the typed name, and the held bytes are added to the gallery
    // under it; the current selection is left unchanged.
    case SystemEventIds.RING_TONE_PICKER_RINGTONE_NAMED:
      {
        String name = (String)e.argument;
        ToneGallery.add( 0, mRecordedRingTone.getBytes(), name, null, null, null, 1, 0, true );
        handled = true;
        break;
      }
    // Cancelling the naming returns to the record window's recorded dialog.
    case SystemEventIds.RING_TONE_PICKER_RINGTONE_CANCELED:
				mAudioRecordWindow.showRecordedDialog();
				handled=true;
				break;
				
			// Timer events carry the Integer id given when the timer was created; it is unboxed
			// into receiveTimer.
			case EventType.EVENT_TIMER:
			{
				receiveTimer((Integer)e.argument);
				handled = true;
				break;
			}
			
		}
		if ( handled )
			return true;
			
		return super.receiveEvent( e );
	}


    /**
     * Sends an import-ringtone action to the voicerecorder recipient over IPC; nothing in the
     * picker handles a reply.
     */
    private final void importFromRecordings()
    {
        IPCMessage message = new IPCMessage();
        message.addItem("action", "import-ringtone");
        Registrar.sendMessage("voicerecorder", message, null);
    }
    
    /**
     * eventType decides which receiveEvent case gets the finished recording. The event is created
     * before the window so that it can be passed to create, and the window is then stored as the
     * event's argument so that the handler can read the recorded tone back from it. The format and
     * sample rate are 2 and 8000 from initFields unless they have been set.
     */
    private final void record(int eventType)
    {
        stopTonePlaybackTimer();
        stopPreview();
        danger.app.Event ee = new danger.app.Event( this, eventType );
        mAudioRecordWindow = AudioRecordWindow.create( ee, null, false );
        ee.argument = mAudioRecordWindow;
        mAudioRecordWindow.setRecordFormat( mformat );
        mAudioRecordWindow.setRecordSampleRate( mSampleRate );
        mAudioRecordWindow.show();
    }
	
    public void setRecordFormat( int format )
    {
        mformat = format;
    }
    
    public void setRecordSampleRate( int sampleRate )
    {
        mSampleRate = sampleRate;
    }
    
    
    private final void record()
    {
        record( SystemEventIds.RING_TONE_PICKER_RECORDED );
	}

    
    private final void recordRingtone()
    {
        record( SystemEventIds.RING_TONE_PICKER_RINGTONE_RECORDED );
    }
    

    
    
	private final void receiveTimer( int id )
	{
		// Ids other than the two timer ids are ignored.
		switch (id)
		{
			case TIMER_PREVIEW: startPreview(); break;
			case TIMER_SHOW_ITEM_MENU: mPopupMenu.showItemMenu(); break;
		}
	}
	
	/**
	 * The flag changes only when AudioManager reports that a recorder can be created; otherwise it
	 * keeps its earlier value. The change takes effect at the next menu rebuild.
	 */
	public void setCanRecord( boolean canRecord )
	{
        if ( AudioManager.canCreateRecorder() )
        	mCanRecord = canRecord;
	}
	
	public void setAdvanceFocusOnExit( boolean advance )
	{
		mPopupMenu.setAdvanceFocusOnExit( advance );
	}
	
	/**
	 * Popup whose closed face draws the current tone's name. Entering it rebuilds the items and
	 * puts the highlight on the current tone, and it listens for audio events so that installing
	 * or removing a tone closes it.
	 */
	static class RingTonePopupMenu extends PopupMenu
	{
            private RingTonePicker mParent;
            /**
             * The picker constructs this with itself for both arguments, so mParent and mPicker
             * refer to the same picker.
             */
            final RingTonePicker mPicker;
        /**
         * Marks and selects the menu entry of the current ring tone.
         * The ring tone entries are added programatically into the
         * menu and hence they need to be enumerated for.
         *
         */
        void restoreSelection()
        {
            if ( mParent.mRingToneObject != null ) {
                int groupidx = -1;
                int itemidx = -1;
                // Each title is treated as a group name and queried again with the same filter and
                // rights used to build the submenus, so index j of the query is index j of that
                // submenu.
                int count = itemCount();
                for ( int i = 0; i < count; i++ ) {
                    MenuItem mi = getItem(i);
                    if ( mi.isDivider() )
                        continue;
                    String groupName = mi.getTitle();
                    Vector ringTones = ToneGallery.getNamesFromGroup( groupName, mPicker.mGroupFilter, mPicker.mRights );
                    final int size = ringTones.size();
                    for ( int j = 0; j < size; j++ ) {
                        String toneName = (String) ringTones.elementAt(j);
                        int id = ToneGallery.getIDFromNameAndGroup( toneName, groupName );
                        int currentId = mParent.mRingToneObject.getID();
                        // The stored id may be a Meta id while gallery ids are resource ids, so it
                        // is converted before the comparison, as in getRingToneId.
                        if ( Meta.isMetaID(currentId) ) {
                            currentId = Meta.getIDFromResourceID( currentId );
                        }
                        if ( id == currentId ) {
                            groupidx = i;
                            itemidx = j;
                            Menu menu = mi.getSubMenu();
                            MenuItem item = menu.getItem( itemidx );
                            item.mark();
                            break;
                        }
                    }
                    if ( groupidx != -1 || itemidx != -1 )
                        break;
                }
                // The group is highlighted and the indices saved only on a match; otherwise the
                // indices from an earlier call remain.
                if ( groupidx != -1 && itemidx != -1 ) {
                    selectItem( groupidx );
                    mPicker.mGroupIdx = groupidx;
                    mPicker.mItemIdx = itemidx;
                }
            }
        }
		/**
		 * Show the item menu based on the RingTone type 
		 *
		 */
		void showItemMenu()
		{
            mOpenWindow.enable();
            if ( mPicker.mRingToneObject == null || !mPicker.mRingToneObject.isValid() ) {
                final int count = itemCount();
                for ( int i = 0; i < count; i++ ) {
                    Event e = getItem(i).getEvent();
                    if ( e != null && e.data == SELECT_NONE ) {
                        selectItem(i);
                        break;
                    }
                }
                return;
            }
            // A recording is shown by highlighting the record command rather than any gallery
            // entry.
            if ( mPicker.mRingToneObject.hasBytes() ) {
                final int count = itemCount();
                for ( int i = 0; i < count; i++ ) {
                    Event e = getItem(i).getEvent();
                    if ( e != null && e.data == SELECT_RECORD ) {
                        selectItem(i);
                        break;
                    }
                }
                return;
            }
            // For a gallery tone, opens the group's submenu at the indices saved by
            // restoreSelection; if that top-level item has no submenu, nothing more happens.
            mOpenWindow.select();
            MenuItem item = getItem( mPicker.mGroupIdx );
            Menu menu = item.getSubMenu();
            if ( menu == null )
                return;
			item = menu.getItem( mPicker.mItemIdx );
			menu.selectItem( mPicker.mItemIdx );
		}

        public boolean
        eventKeyUp(char inKey, Event event)
        {
            // Enter and the wheel button both enter the menu and then restore the selection. This
            // handler returns true for every key.
            if ( '\r' == inKey ) {
                enterMenu();
                restoreSelection();
            }
            return true;
        }

        public boolean
        eventWidgetUp(int inWhichWidget, Event event)
        {
            switch ( inWhichWidget )
            {
            case EventType.DEVICE_WHEEL_BUTTON:
                enterMenu();
                restoreSelection();
                return true;
            }
		return super.eventWidgetUp(inWhichWidget,event);
        }

        protected void onEnterDone()
        {
            mOpenWindow.disable();
        }

		protected void onEnter()
		{
			// The items are rebuilt before the superclass enters so that entry sees the current
			// gallery; the audio registration here is undone in onExit.
			mPicker.initializePopupMenu();
			if ( !isRingToneNone(mParent.mRingToneObject) )
				mValue = -1;
			else
				mValue = 0;
			AudioManager.registerForAudioEvents( this );
			super.onEnter();
		}
		
		protected void onExit()
		{
			// Leaving the menu stops both a pending and a playing preview.
			mPicker.stopTonePlaybackTimer();
			mPicker.stopPreview();
			AudioManager.unregisterForAudioEvents( this );
			super.onExit();
		}
		
        public void loseFocus()
        {
            // Notifies the picker through its window so that the preview stops even when focus
            // leaves without a choice.
            mParent.sendEventToWindow( new Event( mParent, SystemEventIds.RING_TONE_PICKER_MENU_LOST_FOCUS ) );
            super.loseFocus();
        }
        
		public void drawClosedMenu( Pen pen )
		{
			// Paints the rounded box and the title. A stored tone that is not none, not recorded
			// and not installed is replaced here by the group default. The title is the
			// recording's own name, the none string, or the gallery name for the tone's resource
			// id. The text starts 8 past the left edge and is truncated to fit. Example: a width
			// of 200 leaves 200 - 3 - 7 - 8 = 182.
			Rect r = getBounds();
			Font font = mStyle.getLabelFont(isEnabled());
			
			Style.drawRoundedBox(pen, mStyle, r.left, r.top, r.right, r.bottom,
								  isEnabled(), isFocused(),
								  5, true);
			
			int left = r.left;
			int widthAvailable = getWidth() - 3 - 7;
			String title = null;
			boolean isNone = RingTonePicker.isRingToneNone( mParent.mRingToneObject );
			boolean isValid = RingTonePicker.isRingToneValid( mParent.mRingToneObject );
			boolean isRecorded = RingTonePicker.isRingToneRecorded( mParent.mRingToneObject );
            
			if ( ! isValid && ! isNone && ! isRecorded )
			{
				mParent.mRingToneObject = RingTonePicker.newDefaultRingTone(mPicker.mGroupFilter);
				isValid = true;
			}
            
			if ( isRecorded )
			{
				title = mParent.mRingToneObject.getName();
			}
			else if ( isNone )
			{	
				title = mParent.mNoneString;
			}

            else
			{
					title = ToneGallery.getNameFromID( RingTonePicker.getRingToneId(mParent.mRingToneObject) );
			}
			left += 8;
			widthAvailable -= 8;
				
			title = StringUtils.truncate( title, widthAvailable, font, 2 );
				
			pen.setColor(mStyle.getLabelColor(isEnabled(), isFocused()));
			pen.setFont(font);
			pen.drawText( left, getHeight()/2 + font.getAscent()/2 - 1,
						title );
			
			 drawPopupArrows(pen, r);
			
			 // The bounds rect is handed back to RectCache once drawing is done.
			 RectCache.release(r);
		}
        
        public boolean receiveEvent(Event e)
        {
            boolean result = false;
            switch(e.type)
            {
                case EventType.EVENT_AUDIO:
                    // Installing or removing a tone leaves the built submenus stale, so the menu
                    // is closed; other events go to the superclass.
                    if (e.what == EventType.WHAT_TONE_REMOVED ||
                        e.what == EventType.WHAT_TONE_INSTALLED)
                    {
                        exitMenu(false);
                        result = true;
                    }
                     break;
            }
            return result ? result : super.receiveEvent(e);
        }
        
        /**
	     * Create the popup menu of a ringtone picker.
	     * @param inParent A listener that will be notified of events generated by the
	     * popup menu.
	     */
		public RingTonePopupMenu( RingTonePicker picker,
								  RingTonePicker inParent )
		{
            super("");
            mPicker = picker;
			mParent = inParent;
            setAutoHideIfIdle( false );
            setHandleClosedPrefixSelection( false );
			// Top-level highlight changes also reach the picker, which stops the preview for items
			// that carry no tone.
			setSelectionChangedListener( inParent, SystemEventIds.RING_TONE_PICKER_MENU_SELECTION_CHANGED );
		}
	}



	/**
	 * Submenu holding one group's tones. On entry it highlights the item that restoreSelection
	 * marked, and on exit it tells the picker to stop the preview.
	 */
	static class RingTonePickerSubMenu extends Menu
	{
		private RingTonePicker mParent;
		final RingTonePicker mPicker;
		
		public void onExit()
		{
			mParent.sendEventToWindow( new Event( mParent, SystemEventIds.RING_TONE_PICKER_MENU_LOST_FOCUS ) );
		}
		/**
		 * Select the marked item, if there is one.
		 */
		protected void onEnterDone() {
			final int count = itemCount();
			for ( int i = 0; i < count; i++ ) {
				MenuItem item = getItem(i);
				if ( item.isMarked() ) {
					selectItem(i);
					break;
				}
			}
		}
            
		public RingTonePickerSubMenu(RingTonePicker picker,
									 RingTonePicker inParent)
		{
			super("");
			mPicker = picker;
			mParent = inParent;
			enablePrefixHilite(true);
		}
	}

	private final void initFields()
	{
		// The preview timer is created once with a fixed delay and reused; startTonePlaybackTimer
		// only stops and restarts it. Recording defaults to format 2 at 8000 until the setters
		// change them.
		mPreviewTimer = new Timer( TIME_BEFORE_PLAYBACK, false, this, new Integer(TIMER_PREVIEW) );
		mRingToneObject = new RingToneObject( 0 );
        mformat = 2;
        mSampleRate = 8000;
		mCanRecord = false;
	}

	public RingTonePicker()
	{
		// Fields and strings are set before initialize because building the popup reads mCanRecord
		// and mNoneString. setWidth runs last so that setSize can clamp against the popup's
		// height.
		initFields();
		mNoneString = Strings.get( SystemStrings.ID_NONE );
		mRecordString = Strings.get( SystemStrings.ID_RECORD );
		initialize();
		//  override the default width
		setWidth( DEFAULT_PICKER_WIDTH );
	}

}
