package danger.audio;

import danger.app.Event;
import danger.util.Arrays;
import danger.util.DEBUG;

//---------------------------------------------------------------------------
//
//  danger.audio.Meta
//
//  Meta-sound API
//
//---------------------------------------------------------------------------

public class Meta
{	
	/**
	 * Set true only as the last step of initialize, after the cache and tone links are in place.
	 */
	private static boolean sInitialized = false;
	private static int sMetaTonesMax;
	/**
	 * One slot per offset from BASE: 250 equals LAST - BASE (0xfa). Slot n holds the MetaTone
	 * table index for meta ID BASE + n, or -1 when there is none. Java zero-fills the array, so
	 * until initialize runs every slot reads 0 and every meta ID resolves to the first table
	 * entry.
	 */
	private static int[] sCacheMetaToneIndex = new int[250];
	
	/**
	 * Must run before any other lookup here. It resets every cache slot, then links each table
	 * entry to the gallery tone whose resource ID matches its original tone ID.
	 */
	public static void initialize()
	{
		// Initialize cache with non-valid index
		for (int count =0; count < sCacheMetaToneIndex.length; count++)
			sCacheMetaToneIndex[count] = -1;
			
		// Cycle over the MetaTone table up to its null entry, binary search on
		// the original resource ID and install the tones that are found
		Tone[] tones = ToneGallery.getTones();
		// A probe reused for every search. Only the resource ID set on each pass goes into the
		// comparison.
		Tone thisone = new Tone(0, false, false, 0, 0, 0, 0, 0, 0, "", "");
		ToneComparator cmp = new ToneComparator();
		
		int count = 0;
		// The table must end with a null entry, or this loop runs past the end of the array and
		// throws.
		while ( MetaTone.mMetaNoise[count] != null )
		{
			Tone tone = null;
			
			thisone.setResourceID( MetaTone.mMetaNoise[count].mOriginalToneID );
		
			// The binary search assumes tones is sorted in the order cmp defines. A negative
			// result means there is no match.
			int ix = Arrays.binarySearch(tones, thisone, cmp);
			if (ix >= 0)
				tone = tones[ix];

			// An entry with no matching tone keeps its slot at -1. Lookups for that meta ID then
			// go to ToneGallery with the meta ID itself. Table IDs must lie between BASE and LAST,
			// because an offset outside 0..249 throws below. If two entries share an ID, the later
			// one owns the slot.
			if (tone != null)
			{
				// set up ID to the tone cache
				MetaTone.mMetaNoise[count].mTone = tone;
				// Build a cache access structure for speed, mapping ID value
				// to a value in the metatone table
				sCacheMetaToneIndex[ MetaTone.mMetaNoise[count].mID - Meta.BASE ] = count;			
			}			
			count++;			
		}
		// Counts every entry walked, whether or not a tone was found. displayState lists exactly
		// these.
		sMetaTonesMax = count;

		DEBUG.p( "AUDIO: " + count + " Meta sounds installed" );

		sInitialized = true;
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}

	/**
	 * Prints no entries before initialize, since sMetaTonesMax is still 0.
	 */
	public static void displayState()
	{
		int count;
		int metaID;

		DEBUG.p( "#### Meta state ####" );
		DEBUG.p( "\tMetaTones installed:" );

		for ( count = 0; count < sMetaTonesMax; count++ )
		{
			metaID = MetaTone.mMetaNoise[count].mID;
			DEBUG.p( "\t\tID:"+metaID+" ToneID: "+MetaTone.mMetaNoise[count].mToneID+" mOriginalToneID: "+MetaTone.mMetaNoise[count].mOriginalToneID+" Name: "+
			getNameFromID( metaID )+" Group:"+getGroupNameFromID( metaID )+ " Muted:"+(isIDMuted( metaID ) ? "TRUE" : "FALSE"));
		}
	}

	/**
	 * play returns at once for 0, and pGetMetaTone never maps it.
	 */
	public static final int INVALID = 0x0;

	/**
	 * Subtracted from a meta ID to get its cache slot. For example, SCROLL_LIMIT 0x7000000a maps
	 * to slot 10.
	 */
	private static final int BASE	= 0x70000000;
	private static final int FIRST	= 0x70000000;

	/**
	 * Some constants below share a value. FEEDBACK_DONE_BUTTON equals FEEDBACK_BACK_BUTTON
	 * (0x70000017), so both resolve to one table entry and mute together.
	 */
	public static final int BEEP_COMMAND_ACCEPTED =  0x70000001; 
	public static final int BEEP_COMMAND_REJECTED =  0x70000002;
	public static final int BEEP_ACTION_SUCCESS =  0x70000003;
	public static final int BEEP_ACTION_FAIL =  0x70000004; 

	public static final int BEEP_STARTUP_SOUND =	0x70000005;

/**
 * This meta sound is played when the user scrolls past the start or end of a list.
 */
	public static final int SCROLL_LIMIT =	0x7000000a;
/**
 * This meta sound is played whenever the user rolls up the scroll wheel.
 */
	public static final int SCROLL_WHEEL_UP =	0x7000000b;
/**
 * This meta sound is played whenever the user rolls down the scroll wheel.
 */
	public static final int SCROLL_WHEEL_DOWN =	0x7000000c;

/**
 * This meta sound is played whenever the user activates the scroll wheel by
 * pushing it in.
 */
	public static final int FEEDBACK_WHEEL_BUTTON = 0x70000014;
/**
 * This meta sound is played whenever the user activates the menu button.
 */
	public static final int FEEDBACK_MENU_BUTTON = 0x70000015;
/**
 * This meta sound is played whenever the user presses the jump button.
 */
	public static final int FEEDBACK_JUMP_BUTTON = 0x70000016;
/**
 * This meta sound is played when the user presses the Back button.
 */
	public static final int FEEDBACK_BACK_BUTTON = 0x70000017;
/**
 * This meta sound is played when the user presses a "normal" key.
 * Pressing Space, Delete, or Enter will result in a different sound.
 */
	public static final int FEEDBACK_KEY_ONCE = 0x70000018;
/**
 * This meta sound is played when the user presses and holds a "normal" key.
 * Pressing Space, Delete, or Enter will result in a different sound.
 */
	public static final int FEEDBACK_KEY_REPEAT = 0x70000019;
/**
 * This meta sound is played when the user presses the "Delete/Backspace" key.
 */
	public static final int FEEDBACK_DELETE_KEY_ONCE = 0x7000001a;
/**
 * This meta sound is played when the user presses and holds the "Delete/Backspace" key.
 */
	public static final int FEEDBACK_DELETE_KEY_REPEAT = 0x7000001b;
/**
 * This meta sound is played when the user presses the "Return/Enter" key.
 */
	public static final int FEEDBACK_RETURN_KEY_ONCE = 0x7000001c;
/**
 * This meta sound is played when the user presses and holds the "Return/Enter" key.
 */
	public static final int FEEDBACK_RETURN_KEY_REPEAT = 0x7000001d;
/**
 * This meta sound is played when the user presses the space bar.
 */
	public static final int FEEDBACK_SPACE_KEY_ONCE = 0x7000001e;
/**
 * This meta sound is played when the user presses and holds the space bar.
 */
	public static final int FEEDBACK_SPACE_KEY_REPEAT = 0x7000001f;
/**
 * This meta sound is played when the user presses the "Yes", "OK", or "Done" button.
 */
	public static final int FEEDBACK_DONE_BUTTON = 0x70000017;
/**
 * This meta sound is played when the user presses the "Back", "No" or "Cancel" button.
 */
	public static final int FEEDBACK_CANCEL_BUTTON = 0x70000020;
/**
 * This meta sound is played when the user presses the headset button.
 */
	public static final int FEEDBACK_HEADSET_BUTTON =	0x70000035;
/**
 * This meta sound is played when the user presses the page up button.
 */
	public static final int FEEDBACK_PAGE_UP = 0x70000028;
/**
 * This meta sound is played when the user presses the page down button.
 */
	public static final int FEEDBACK_PAGE_DOWN = 0x70000029;
/**
 * This meta sound is played when the user presses the auto-replacement button.
 */
	public static final int FEEDBACK_AUTO_REPLACE = 0x7000002a;
/**
 * This meta sound is played when the user presses the key cap button.
 */
	public static final int FEEDBACK_AUTO_CAP = 0x7000002b;
/**
 * This meta sound is played when the user presses the profile-volume up button.
 */
	public static final int FEEDBACK_PROFILE_VOL = 0x7000002c;
/**
 * This meta sound is played when the user presses the Send button.
 */
	public static final int FEEDBACK_SEND_BUTTON = 0x7000002d;
/**
 * This meta sound is played when the user presses the End button.
 */
	public static final int FEEDBACK_END_BUTTON = 0x7000002e;
/**
 * Feedback for pressing the left shoulder/thumb buttons.
 */
	public static final int FEEDBACK_LEFT_SHOULDER_BUTTON = 0x7000002f;
/**
 * Feedback for pressing the right shoulder/thumb buttons.
 */
	public static final int FEEDBACK_RIGHT_SHOULDER_BUTTON = 0x70000030;
/**
 * Feedback for pressing the power button.
 */
	public static final int FEEDBACK_POWER_SWITCH_BUTTON = 0x70000031;

	/**
	 * These IDs have no MetaTone entry. They are looked up in ToneGallery by the raw ID, and play
	 * substitutes no default when that finds nothing.
	 */
	public static final int ZOOM_IN = 0x70000032;
	public static final int ZOOM_OUT = 0x70000033;
	public static final int ZOOM_OUT_FURTHER = 0x70000034;
	public static final int JUMP_TO_CHOOSER =  0x70000037;
	public static final int JUMP_SHORTCUT = 0x70000038;

/**
 * A battery charger has been attached.
 */
	public static final int CHARGER_CONNECTED = 0x7000003c;
/**
 * The previously-atached battery charger has been removed.
 */
	public static final int CHARGER_DISCONNECTED = 0x7000003d;
/**
 * A headset has been connected.
 */
	public static final int HEADSET_CONNECTED = 0x7000003e;
/**
 * The previously-connedted headset has been removed.
 */
	public static final int HEADSET_DISCONNECTED = 0x7000003f;
/**
 * The device has been connected to a USB cable.
 */
	public static final int USB_CONNECTED = 0x70000042;
/**
 * The USB cable has been disconnected.
 */
	public static final int USB_DISCONNECTED = 0x70000043;
/**
 * The battery is low and will need charging very soon.
 */
	public static final int LOW_BATTERY =		0x70000044;
/**
 * The battery is going to fail within a very short
 * time frame.
 */
	public static final int BATTERY_FAILURE_IMMINENT =		0x70000045;
/**
 * The battery is low and will need charging very
 * soon.
 */
	public static final int LOW_BATTERY_ON_PHONE =		0x70000039;
/**
 * The battery cover has been removed.
 */
	public static final int BATTERY_COVER_REMOVED = 0x70000048;
/**
 * The device's lid (a.k.a. flip) has been opened.
  */
	public static final int LID_OPEN = 0x70000046;
/**
 * The device's lid (a.k.a. flip) has been closed.
 */
	public static final int LID_CLOSE = 0x70000047;
/**
 * We're on a call and the user is calling someone and they're busy.
 */
	public static final int CALL_BUSY =			0x7000004a;
/**
 * We're on the phone and another call is coming in.
 */
	public static final int CALL_WAITING =		0x7000004b;
/**
 * We're on the phone and the other side hung up the phone.
 */
	public static final int CALL_ENDED =		0x7000004c;
/**
 * User attempted a phone call.
 */
	public static final int ATTEMPT_CALL =		0x7000004d;
/**
 * The call dropped during a conversation.
 */
	public static final int CALL_DROPPED =		0x7000004e;
/**
 * The call has failed.
 */
	public static final int CALL_REORDER =		0x7000004f;
/**
 * The menu has been activated, so give some feedback.
 */
	public static final int MENU_ACTIVATION =   0x70000050;
/**
 * The menu has been dismissed, so give some feedback.
 */
	public static final int MENU_DISMISS =      0x70000051;
/**
 * The user chose a shortcut, so give some feedback.
 */
	public static final int MENU_SHORTCUT = 	0x70000052;
/**
 * A dialog has been opened.
 */
	public static final int DIALOG_OPEN  =      0x7000005a;
/**
 * The user deleted a single item.
 */
	public static final int DELETE_ITEM  =      0x7000005b;
/**
 * The user deleted multiple items.
 */
	public static final int DELETE_TRASH =      0x7000005c;
/**
 * Network status feedback sounds.
 */
	public static final int FEEDBACK_NETWORK_X =       0x70000064;
	public static final int FEEDBACK_NETWORK_PHONEONLY = 0x70000065;
	public static final int FEEDBACK_NETWORK_1  =       0x70000066;
	public static final int FEEDBACK_NETWORK_2  =       0x70000067;
	public static final int FEEDBACK_NETWORK_3  =       0x70000068;
	public static final int FEEDBACK_NETWORK_G  =       0x70000069;

/**
 * Sound to use for alers that are annoying by nature (eg, battery dying)
 */
	public static final int DEFAULT_FOREGROUND = 0x700000c8;
/**
 * Sound to use for alers that are annoying by nature and user not present
 */
	public static final int DEFAULT_BACKGROUND = 0x700000c9;

/**
 * Sound to use for alerts that user wants to hear (USER PRESENT)
 */
	public static final int SYSTEM_FOREGROUND = 0x700000ca;

/**
 * Sound to use for alerts that user wants to hear (USER NOT PRESENT)
 */
	public static final int SYSTEM_BACKGROUND = 0x700000cb;



/**
 * Plays the polyphonic ringer sound on an incoming call
 */

	public static final int APP_PHONE_RING = 0x700000d3;

/**
 * Plays the new voice mail sound if a new voice mail is received
 */

	public static final int APP_PHONE_NEW_VOICE_MAIL = 0x700000d4;

/**
 * Plays the sound string if a new MMS is received
 */

	public static final int APP_MMS_RECEIVED = 0x700000d5;

/**
 * Plays the sound string if a new SMS is received
 */

	public static final int APP_SMS_RECEIVED = 0x700000d2;

/**
 * Plays the sound string when a new email is received
 */

	public static final int APP_EMAIL_RECEIVED = 0x700000d8;

/**
 * Plays the sound string when the web has loaded up
 */
 
	public static final int APP_WEB_DONE = 0x700000d6;

/**
 * Plays the sound string when the wap page has loaded up
 */

	public static final int APP_WAP_DONE = 0x700000d7;

/**
 * Plays the sound string for a calendar event
 */
	public static final int APP_CALENDAR_EVENT = 0x700000d9;





	/**
	 * Excluded by isMetaID, like BASE. 0xfa is 250, the cache length, so valid offsets are 1..249.
	 */
	private static final int LAST	= 0x700000fa;


/**
 * Play a sound based on ID updating the playing structure
 * @param metaID sound ID
 * @param volume volume level
 * @param sync block until done or not
 * @param playbackClass playback class, -1 to use the class of the meta tone
 */
 
	public static void play( int metaID, int volume, int playbackFilters, int playbackClass, boolean sync )
	{
		// When a tone is found directly, a playbackClass of -1 is handed to the tone unchanged.
		Tone tone = null;

		// We do not play it at all if the metaID is 0 or is muted
		if ( (metaID == 0) || (Meta.isIDMuted( metaID ) == true))
			return;

		tone = Meta.getToneFromID( metaID );
		// Only IDs outside the meta range get a default. A meta ID with no tone plays nothing.
		if ( (tone == null) && (isMetaID( metaID ) == false) )
		{
			DEBUG.p( "AUDIO:Meta.play can't find tone "+metaID+", playing default" );		

			// getMetaClassFromID returns 0 for any ID without a table entry.
			if ( playbackClass == Tone.USE_DEFAULT_CLASS )
				playbackClass = getMetaClassFromID( metaID );

			DEBUG.p( "AUDIO:playbackClass "+playbackClass );

			// Pick a default tone for the playback class
			if ( playbackClass != 0 )
				// We should have a valid classification, either background or foreground
				metaID = createDefaultToneID( playbackClass );
			else
				// Default to background
				metaID = Meta.SYSTEM_BACKGROUND;

			// createDefaultToneID gives 0 when the class has none of the bits FOREGROUND, BACKGROUND,
			// BACKGROUND_SYSTEM or FOREGROUND_SYSTEM, and then nothing plays.
			if ( metaID != 0 )
				tone = Meta.getToneFromID( metaID );
		}

		// A found tone still plays only when AudioManager.isBuiltIn() is true.
		if ( tone != null )
		{
			if ( AudioManager.getDebugLevel() > 0 )
				DEBUG.p( "AUDIO::Play " + metaID + " (" + (metaID - Meta.BASE) + ")  Vol " + volume );
			// Play tone
			if ( AudioManager.isBuiltIn() )
			{
				if ( sync == true )
					tone.playSync( volume, playbackFilters, playbackClass );
				else
					tone.play( volume, playbackFilters, playbackClass );
			}
		}
	}


	/**
	 * Later tests override earlier ones, so FOREGROUND wins over BACKGROUND, BACKGROUND over
	 * FOREGROUND_SYSTEM, and FOREGROUND_SYSTEM over BACKGROUND_SYSTEM. For example, 0x81 gives
	 * SYSTEM_FOREGROUND, 0x180 gives DEFAULT_FOREGROUND, and 4 gives 0.
	 */
	public static int createDefaultToneID( int playbackClass )
	{
		int metaID = 0;		
		if ( playbackClass != 0 )
		{
			if ( (playbackClass & ToneClass.BACKGROUND_SYSTEM) != 0 )
				metaID = Meta.DEFAULT_BACKGROUND;
			if ( (playbackClass & ToneClass.FOREGROUND_SYSTEM) != 0 )
				metaID = Meta.DEFAULT_FOREGROUND;
			if ( (playbackClass & ToneClass.BACKGROUND) != 0 )
				metaID = Meta.SYSTEM_BACKGROUND;
			if ( (playbackClass & ToneClass.FOREGROUND) != 0 )
				metaID = Meta.SYSTEM_FOREGROUND;
		}
		return metaID;
	}


	/**
	 * The short overloads pass volume -1, filters ToneFilter.ALL and class -1. The play forms return
	 * without waiting, while the playSync forms block.
	 */
	public static void play( int metaID )
	{
		Meta.play( metaID, Tone.USE_DEFAULT_VOLUME, ToneFilter.ALL, Tone.USE_DEFAULT_CLASS, false );
	}

	public static void play( int metaID, int volume )
	{
		Meta.play( metaID, volume, ToneFilter.ALL, Tone.USE_DEFAULT_CLASS, false );
	}

	/**
	 * The third int here is the filter. In play(RingToneObject, int, int) the third int is the
	 * playback class instead.
	 */
	public static void play( int metaID, int volume, int playbackFilter)
	{
		Meta.play( metaID, volume, playbackFilter, Tone.USE_DEFAULT_CLASS, false );
	}

	public static void playSync( int metaID )
	{
		Meta.play( metaID, Tone.USE_DEFAULT_VOLUME, ToneFilter.ALL, Tone.USE_DEFAULT_CLASS, true );
	}

	public static void playSync( int metaID, int volume )
	{
		Meta.play( metaID, volume, ToneFilter.ALL, Tone.USE_DEFAULT_CLASS, true );
	}

	public static void playSync( int metaID, int volume, int playbackFilter )
	{
		Meta.play( metaID, volume, playbackFilter, Tone.USE_DEFAULT_CLASS, true );
	}

	/**
	 * The RingToneObject forms use the object's mFilter unless a filter is passed explicitly.
	 */
	public static void play( RingToneObject ringObj )
	{
		Meta.play( ringObj.getID(), Tone.USE_DEFAULT_VOLUME, ringObj.mFilter, Tone.USE_DEFAULT_CLASS, false  );
	}

	public static void play( RingToneObject ringObj, int volume )
	{
		Meta.play( ringObj.getID(), volume, ringObj.mFilter, Tone.USE_DEFAULT_CLASS, false  );
	}

	public static void play( RingToneObject ringObj, int volume, int playbackClass )
	{
		Meta.play( ringObj.getID(), volume, ringObj.mFilter, playbackClass, false );
	}

	public static void play( RingToneObject ringObj, int volume, int playbackFilter,  int playbackClass )
	{
		Meta.play( ringObj.getID( ), volume, playbackFilter, playbackClass, false);
	}

	public static void playSync( RingToneObject ringObj )
	{
		Meta.play( ringObj.getID(), Tone.USE_DEFAULT_VOLUME, ringObj.mFilter, Tone.USE_DEFAULT_CLASS, true);
	}

	
	public static void playSync( RingToneObject ringObj, int volume )
	{
		Meta.play( ringObj.getID(), volume, ringObj.mFilter, Tone.USE_DEFAULT_CLASS, true);
	}

	
	public static void playSync( RingToneObject ringObj, int volume, int playbackClass)
	{
		Meta.play( ringObj.getID(), volume, ringObj.mFilter, playbackClass, true);
	}

	public static void playSync( RingToneObject ringObj, int volume, int playbackFilter, int playbackClass )
	{
		Meta.play( ringObj.getID(), volume, playbackFilter, playbackClass, true);
	}

	
	/**
	 * Returns 0 for an ID with no installed tone, including a muted one, which cannot be told
	 * apart from a real volume of 0.
	 */
	public static int getVolume( int metaID )
	{
		int vol = 0;
		Tone t = getToneFromID( metaID );
		if ( t != null )
			vol = t.getVolume();
		return vol;
	}

	public static int getVolume( RingToneObject ringObj )
	{
		return getVolume( ringObj.getID() );
	}

	public static void setVolume( int metaID, int volume )
	{
		Tone t = getToneFromID( metaID );
		if ( t != null )
			t.setVolume( volume );
	}
	

	public static void setVolume( RingToneObject ringObj, int volume )
	{
		setVolume( ringObj.getID(), volume );
	}

	public static int getDefaultVolume( int metaID )
	{
		int vol = 0;

		Tone t = getToneFromID( metaID );
		if ( t != null )
			vol = t.getDefaultVolume();
		return vol;
	}

	public static int getDefaultVolume( RingToneObject ringObj )
	{
		return getDefaultVolume( ringObj.getID() );
	}

	
	/**
	 * Both bounds are exclusive, so only 0x70000001..0x700000f9 count.
	 */
	public static boolean isMetaID( int metaID )
	{
		boolean sts = false;
		if ( (metaID > Meta.BASE) && (metaID < Meta.LAST) )
			sts = true;
		return sts;
	}

	public static void setLoop( RingToneObject ringObj, boolean tf )
	{
		setLoop( ringObj.getID(), tf );
	}

	
	public static void setLoop( int metaID, boolean tf )
	{
		Tone tone = getToneFromID( metaID );
		if ( tone != null )
			tone.setLoop( tf );
	}

	/**
	 * The tone is destroyed after stopping, but the table entry keeps referring to the same Tone
	 * object.
	 */
	public static void stop( int metaID )
	{
		Tone tone = getToneFromID( metaID );
		if ( tone != null )
		{
			tone.stop();
			tone.destroy();
		}
	}

	public static void stop( RingToneObject ringObj )
	{
		stop( ringObj.getID() );
	}

	public static void setDoneCallbackEvent( int metaID, Event ev )
	{
		Tone tone = getToneFromID( metaID );
		if ( tone != null )
			tone.setDoneCallbackEvent( ev );		
	}

	public static void setStoppedCallbackEvent( int metaID, Event ev )
	{
		Tone tone = getToneFromID( metaID );
		if ( tone != null )
			tone.setStoppedCallbackEvent( ev );		
	}

	/**
	 * An ID with no installed tone, including a muted one, reports done, so a caller waiting on it
	 * returns at once.
	 */
	public static boolean isDone( int metaID)
	{
		Tone tone = getToneFromID( metaID );
		if ( tone != null )
			return tone.isDone( );
		else
			// Tone not installed so is it "done"?
			return true;
	}

	// Looks up the MetaTone entry for a meta ID through the index cache
	private final static MetaTone pGetMetaTone( int metaID )
	{
		// Returns null for 0, for IDs outside the meta range, and for meta IDs whose tone was not
		// found by initialize.
		MetaTone mt = null;

		if ( metaID != 0 )
		{
			// Only meta IDs are in the cache
			if ( isMetaID( metaID ) == true )
			{
				// After the isMetaID check the slot lies in 1..249.
				int count = sCacheMetaToneIndex[ metaID - Meta.BASE ];
				if ( count != -1 )
					mt = MetaTone.mMetaNoise[count];
			}
		}
		return mt;
	}


	/**
	 * tone must be non-null. mOriginalToneID is left alone, so restoreIDToDefault and unmuteID
	 * bring back the original. Returns false when the ID has no table entry.
	 */
	public static boolean setToneToID( Tone tone, int metaID )
	{
		boolean sts = false;

		// MetaTone object to set up
		MetaTone mt = pGetMetaTone( metaID );

		
		if ( mt != null )
		{
			// Set up info to table for cross-ref
			mt.mTone = tone;
			mt.mToneID = tone.getResourceID();
			sts = true;
		}
		return sts;		
	}


	/**
	 * Resolves the original resource ID through ToneGallery again and relinks the entry.
	 */
	public static void restoreIDToDefault( int metaID )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
			// Cause an update of the cache
			setIDFromResourceID( metaID, mt.mOriginalToneID );
	}

	
	/**
	 * Muting clears mToneID and mTone. Unmuting reloads the original tone, which discards any tone
	 * set with setToneToID.
	 */
	private final static void muteIDControl( int metaID, boolean mute )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
		{
			// make sure mt.mID is the right ID for the meta interface
			if ( mt.mID == metaID )
			{
				if ( mute == true )
				{
					// Remove the linked table association
					setIDFromResourceID( metaID, 0 );
					mt.mMuted = true;
				}
				else
				{
					// Ok, unmute the value
					mt.mMuted = false;
					// Restore the original to ID link
					setIDFromResourceID( metaID, mt.mOriginalToneID );
				}
			}
		}
	}

	/**
	 * FEEDBACK_KEY_REPEAT and FEEDBACK_KEY_ONCE also mute their space, delete and return variants.
	 * The recursion stops because those variants are not special cases themselves.
	 */
	public static void muteID( int metaID )
	{
		// Some special cases to use with the Meta ID internally
		if ( metaID == Meta.FEEDBACK_KEY_REPEAT )
		{
			Meta.muteID( Meta.FEEDBACK_SPACE_KEY_REPEAT );
			Meta.muteID( Meta.FEEDBACK_DELETE_KEY_REPEAT );
			Meta.muteID( Meta.FEEDBACK_RETURN_KEY_REPEAT );
		}

		if ( metaID == Meta.FEEDBACK_KEY_ONCE )
		{
			Meta.muteID( Meta.FEEDBACK_SPACE_KEY_ONCE );
			Meta.muteID( Meta.FEEDBACK_DELETE_KEY_ONCE );
			Meta.muteID( Meta.FEEDBACK_RETURN_KEY_ONCE );
		}
		// Call main subunit to do this
		Meta.muteIDControl( metaID, true );
	}
	

	public static void unmuteID( int metaID )
	{
		// Some special cases for the Meta Interface
		if ( metaID == Meta.FEEDBACK_KEY_REPEAT )
		{
			Meta.unmuteID( Meta.FEEDBACK_SPACE_KEY_REPEAT );
			Meta.unmuteID( Meta.FEEDBACK_DELETE_KEY_REPEAT );
			Meta.unmuteID( Meta.FEEDBACK_RETURN_KEY_REPEAT );
		}

		if ( metaID == Meta.FEEDBACK_KEY_ONCE )
		{
			Meta.unmuteID( Meta.FEEDBACK_SPACE_KEY_ONCE );
			Meta.unmuteID( Meta.FEEDBACK_DELETE_KEY_ONCE );
			Meta.unmuteID( Meta.FEEDBACK_RETURN_KEY_ONCE );
		}

		Meta.muteIDControl( metaID, false );
	}	
	

	/**
	 * IDs without a table entry always report unmuted.
	 */
	public static boolean isIDMuted( int metaID )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
			return mt.mMuted;
		else
			return false;
	}


	/**
	 * Returns the entry's current tone resource ID. It is 0 when there is no entry or muting has
	 * cleared the link.
	 */
	public static int getIDFromResourceID( int metaID )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
			return mt.mToneID;
		else
			return 0;
	}

	/**
	 * An rID of 0 unlinks the tone. mID is rewritten with the value it was looked up by.
	 */
	private final static void setIDFromResourceID( int metaID, int rID )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
		{
			mt.mID = metaID;
			mt.mToneID = rID;
			if ( rID == 0 )
				mt.mTone = null;
			else
				mt.mTone = ToneGallery.getToneFromID( rID );
		}
	}

	private final static int getMetaClassFromID( int metaID )
	{
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
			return mt.mClass;
		else
			return 0;
	}

/**
 * @return true if an actual tone has been installed for the specified ring tone object
 * @param obj ring tone object being described
 * @see isIDMuted
 */

	public static boolean isInstalled( RingToneObject obj )
	{
		return Meta.isInstalled( obj.getID() );
	}

	
	/**
	 * A muted ID reports false because muting clears its tone.
	 */
	public static boolean isInstalled( int metaID )
	{
		boolean sts = false;
		Tone tone = getToneFromID( metaID );		
		if ( tone != null )
			sts = true;
		return sts;
	}
	
/** 
 * @return the Tone object that the ID represents
 * @param obj ring tone object being described
 * @see isInstalled
 */

	public static Tone getToneFromID( RingToneObject obj )
	{
		return Meta.getToneFromID( obj.getID() );
	}

	/**
	 * A muted meta ID returns null here and does not fall back to the gallery, because its entry
	 * still exists. Only IDs without an entry are searched in ToneGallery by the raw ID.
	 */
	public static Tone getToneFromID( int metaID )
	{
		// First we try the internal cache of meta tones
		MetaTone mt = pGetMetaTone( metaID );
		if ( mt != null )
			return mt.mTone;
		else
			// Otherwise do the march through the gallery
			return ToneGallery.getToneFromID( metaID );
	}

	private final static String getNameFromID( int metaID )
	{
		Tone t = getToneFromID( metaID );
		if ( t != null )
			return t.getName();
		else
			return null;
	}

	private final static String getGroupNameFromID( int metaID )
	{
		Tone t = getToneFromID( metaID );
		if ( t != null )
			return t.getGroupName();
		else
			return null;
	}

	/**
	 * Stops nothing. Individual tones are stopped through stop(int).
	 */
	public static void stopAll()
	{
		System.out.println( "Meta.stopAll() has been deprecated" );
	}
}
