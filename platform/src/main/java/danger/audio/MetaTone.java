/*
 * Holds the fixed table of meta sound entries that Meta works from: each entry pairs a meta ID
 * with a tone resource ID and, for some entries, a playback class. Meta.initialize walks
 * mMetaNoise up to its trailing null and searches the gallery for each original tone ID. When the
 * tone is found, initialize stores it in mTone and records the entry's index in a cache keyed by
 * mID minus the meta base. Entries whose tone is not found keep a cache slot of -1, so Meta's
 * lookups treat them as absent. Muting, restoring and setToneToID later rewrite mToneID and mTone
 * on these shared static entries, while mOriginalToneID keeps the table value.
 */
package danger.audio;

import danger.app.ResourceDatabase;

//---------------------------------------------------------------------------
//
//  @(#)MetaTone.java
//
//  Meta-Sound interface, table of meta tones
//
//---------------------------------------------------------------------------

final class MetaTone
{
	// New meta tones are added by changing this table; the null entry
	// marks its end.
	final static MetaTone mMetaNoise[] =
	{
		//      ID                                    Original Tone ID
		new   MetaTone( Meta.BEEP_COMMAND_ACCEPTED,	-110),
		new   MetaTone( Meta.BEEP_COMMAND_REJECTED,	-109),
		new   MetaTone( Meta.BEEP_ACTION_SUCCESS, 	-122),
		new   MetaTone( Meta.BEEP_ACTION_FAIL, 		-121),
		new   MetaTone( Meta.SCROLL_LIMIT, 			-119),

		new   MetaTone( Meta.FEEDBACK_WHEEL_BUTTON, 	-108  ),
		new   MetaTone( Meta.FEEDBACK_MENU_BUTTON, 		-107   ),
		new   MetaTone( Meta.FEEDBACK_JUMP_BUTTON, 		-106   ),
		new   MetaTone( Meta.FEEDBACK_BACK_BUTTON, 		-105   ),

		new   MetaTone( Meta.FEEDBACK_CANCEL_BUTTON, -163 ),
		
		new   MetaTone( Meta.FEEDBACK_KEY_ONCE, 			-135 ),
		new   MetaTone( Meta.FEEDBACK_KEY_REPEAT, 		-136 ),

		new   MetaTone( Meta.FEEDBACK_SPACE_KEY_ONCE   , 	-135),
		new   MetaTone( Meta.FEEDBACK_SPACE_KEY_REPEAT , 	-136),
		new   MetaTone( Meta.FEEDBACK_DELETE_KEY_ONCE   , 	-135),
		new   MetaTone( Meta.FEEDBACK_DELETE_KEY_REPEAT , 	-136),
		new   MetaTone( Meta.FEEDBACK_RETURN_KEY_ONCE   , 	-135),
		new   MetaTone( Meta.FEEDBACK_RETURN_KEY_REPEAT , 	-136),		
		
		new   MetaTone( Meta.FEEDBACK_PAGE_UP	,		-137     ),
		new   MetaTone( Meta.FEEDBACK_PAGE_DOWN	,		-138   ),
		new   MetaTone( Meta.FEEDBACK_AUTO_REPLACE,	-140	),
		new   MetaTone( Meta.FEEDBACK_AUTO_CAP	  ,	-140		),
		new   MetaTone( Meta.FEEDBACK_PROFILE_VOL ,   -155),
		new   MetaTone( Meta.FEEDBACK_SEND_BUTTON	,	-135	),
		new   MetaTone( Meta.FEEDBACK_END_BUTTON ,	-135 ),

		new   MetaTone( Meta.FEEDBACK_LEFT_SHOULDER_BUTTON ,		-164  ),
		new   MetaTone( Meta.FEEDBACK_RIGHT_SHOULDER_BUTTON ,		-165  ),

		new   MetaTone( Meta.FEEDBACK_NETWORK_X , 		-156  ),
		new   MetaTone( Meta.FEEDBACK_NETWORK_PHONEONLY,  	-157 ),
		new   MetaTone( Meta.FEEDBACK_NETWORK_1 , 		-158  ),
		new   MetaTone( Meta.FEEDBACK_NETWORK_2 , 		-159  ),
		new   MetaTone( Meta.FEEDBACK_NETWORK_3 , 		-160   ),
		new   MetaTone( Meta.FEEDBACK_NETWORK_G , 		-161   ),

		new   MetaTone( Meta.JUMP_TO_CHOOSER  ,		-120    ),
		new   MetaTone( Meta.JUMP_SHORTCUT    ,		-144      ),
		new   MetaTone( Meta.DELETE_ITEM,			-139		),
		new   MetaTone( Meta.DELETE_TRASH,			-154		),

		new   MetaTone( Meta.CHARGER_CONNECTED,	 		-126 ),
		new   MetaTone( Meta.CHARGER_DISCONNECTED,	 	-127 ),

		new   MetaTone( Meta.LOW_BATTERY, 				-128  ),
		new   MetaTone( Meta.LOW_BATTERY_ON_PHONE, 		-168  ),
		new   MetaTone( Meta.BATTERY_FAILURE_IMMINENT, 	-149   ),

		new   MetaTone( Meta.BATTERY_COVER_REMOVED, 		-167  ),
		new   MetaTone( Meta.FEEDBACK_POWER_SWITCH_BUTTON,			-135),
		new   MetaTone( Meta.FEEDBACK_HEADSET_BUTTON,			-166 ),

		new   MetaTone( Meta.LID_OPEN,				-112 ),
		new   MetaTone( Meta.LID_CLOSE,			 	-111 ),
		
		new   MetaTone( Meta.CALL_BUSY, 				-153  ),
		new   MetaTone( Meta.CALL_WAITING, 				-145  ),
		new   MetaTone( Meta.CALL_ENDED, 				-147  ),
		new   MetaTone( Meta.CALL_DROPPED, 				-148  ),
		new   MetaTone( Meta.CALL_REORDER, 				-162  ),

		new   MetaTone( Meta.MENU_ACTIVATION, 	  	 	-113  ),
		new   MetaTone( Meta.MENU_DISMISS,	   	 	 	-114    ),
		new   MetaTone( Meta.MENU_SHORTCUT,				-123 ),

		new	  MetaTone( Meta.DEFAULT_FOREGROUND,			ResourceDatabase.getSysInt(-900), 1),
		new	  MetaTone( Meta.DEFAULT_BACKGROUND,			-200, 2),
		new	  MetaTone( Meta.SYSTEM_FOREGROUND,				-142, 1),
		new	  MetaTone( Meta.SYSTEM_BACKGROUND,				-143, 2),

		new   MetaTone( Meta.APP_PHONE_RING , ResourceDatabase.getSysInt(-900), 1 ),
		new   MetaTone( Meta.APP_PHONE_NEW_VOICE_MAIL  , ResourceDatabase.getSysInt(-901), 2 ),
		new   MetaTone( Meta.APP_EMAIL_RECEIVED  , ResourceDatabase.getSysInt(-906), 2  ),
		new   MetaTone( Meta.APP_MMS_RECEIVED  , ResourceDatabase.getSysInt(-903), 2 ),
		new   MetaTone( Meta.APP_SMS_RECEIVED  , ResourceDatabase.getSysInt(-902), 2  ),
		new   MetaTone( Meta.APP_WEB_DONE  , ResourceDatabase.getSysInt(-904), 2  ),
		new   MetaTone( Meta.APP_WAP_DONE  , ResourceDatabase.getSysInt(-905), 2  ),
		new   MetaTone( Meta.APP_CALENDAR_EVENT  , ResourceDatabase.getSysInt(-907), 1  ),

		null
	};

	/**
	 * Meta ID of the entry; Meta indexes its 250-slot cache with mID minus the base, so every ID
	 * in the table must fall inside that range, and muteIDControl acts only when this equals the
	 * requested ID.
	 */
	int mID;
	/**
	 * Playback class bits returned by Meta.getMetaClassFromID; 0 means unset, as the two-argument
	 * constructor leaves it.
	 */
	int mClass;
	/**
	 * Resource ID of the tone now bound to this entry; it is set to 0 while muted, and setToneToID
	 * replaces it with the new tone's ID.
	 */
	int mToneID;
	/**
	 * Resource ID from the table, which initialize searches the gallery with; unmuting and
	 * restoreIDToDefault rebind the entry from it.
	 */
	int mOriginalToneID;
	/**
	 * Set by muting; isIDMuted returns it, and Meta.play returns without playing while it is true.
	 */
	boolean mMuted;
	/**
	 * Tone now bound to the entry; it stays null until initialize finds the tone, becomes null
	 * while muted, and is null if the gallery lookup for mToneID fails.
	 */
	Tone mTone;
	
	// Constructors

	MetaTone( int id, int toneID, int aClass)
	{
		mID = id;
		mToneID = toneID;
		// The table value is kept in both fields so the entry can later be restored after mToneID
		// is changed.
		mOriginalToneID = toneID;
		mClass = aClass;
		mTone = null;
		mMuted = false;
	}

	/**
	 * Used by most table entries, which then report class 0 to Meta.
	 */
	MetaTone( int id, int toneID )
	{
		// Class is unset by default
		this( id, toneID, 0 );		
	}	
}
