package danger.system;

import danger.app.Event;
import danger.app.EventType;
import danger.app.SystemEventIds;
import danger.ui.EventManager;
import danger.util.DEBUG;

public final class KeyboardManager {
	
	/**
	 * Null until setKeymap succeeds. processEvent swallows key events while it is null, and the
	 * translateKey overloads dereference it.
	 */
	private static Matrix sCurrMatrix = null;
	
	//
	// setKeymap - call this to set the current keymap.
	//
	// throws an exception if for any reason it looks
	// like the keymap string is corrupted, empty, or can't be
	// found.
	//
	public static final void setKeymap(String[] map, String locale)
		throws Exception
	{
		// The keymap is replaced only once the new Matrix is fully built; if parsing throws, the
		// previous one stays.
		sCurrMatrix = new Matrix(map, locale);
	}
	
	//
	// input manager processEvent callback
	//
	public static final Event processEvent(final Event inEvent)
	{
		Event event = inEvent;
		Event thunkEvent = null;
		
		switch (event.type) {
			case EventType.EVENT_RAW_KEY_UP:
			case EventType.EVENT_RAW_KEY_DOWN:
			{
				// Held modifiers are updated before the keymap check, so they stay in step even
				// while no keymap is loaded. The fallthrough then gives down and up the same
				// translation as RAW_KEY_REPEAT and RAW_KEY_HELD.
				handleModifierLogic(event, event.type == EventType.EVENT_RAW_KEY_DOWN);
			}
			// FALLTHROUGH!
			
			case EventType.EVENT_RAW_KEY_HELD:
			case EventType.EVENT_RAW_KEY_REPEAT:
			{
				// Without a keymap every key event is swallowed: nothing is dispatched and the
				// caller gets null.
				if (sCurrMatrix == null) {
					// no keymap loaded
					return null;
				}
				
				// rawEvent keeps the physical keycode and the original type while event is
				// rewritten below. Its modifiers already hold this key's own bit on down and lack
				// it on up.
				Event rawEvent = new Event(event);
				
				// update the rawEvent to have any active modifiers
				rawEvent.modifiers = sActiveModifiers;
				
				//
				// handle any 'special' keys. the raw event is left as it is,
				// new events with their own action codes are sent for them.
				//
				handleWidgets(rawEvent);
				
				// untranslated (identity) version
				event.data = translateKey(rawEvent.what, Matrix.KEYMAP_TYPE_IDENTITY, 
						rawEvent.modifiers);
				// "meta" version
				event.what = translateKey(rawEvent.what, kKeyboardStateToMap[sMetaState],
											rawEvent.modifiers);

				// physical keycode
				event.keycode = rawEvent.what;
				
				// Only RAW_KEY_DOWN and RAW_KEY_UP drive the meta state machine; RAW_KEY_REPEAT and
				// RAW_KEY_HELD leave it alone.
				boolean meta_down = false;
				
				// translate the system key event type
				switch(event.type) {
					case EventType.EVENT_RAW_KEY_REPEAT: {
						event.type = EventType.EVENT_KEY_REPEAT;
					}
					break;

					case EventType.EVENT_RAW_KEY_UP: {
						event.type = EventType.EVENT_KEY_UP;
						meta_down = true;
					}
					break;

					case EventType.EVENT_RAW_KEY_DOWN: {
						event.type = EventType.EVENT_KEY_DOWN;
						meta_down = true;
					}
					break;

					default: {
						event.type = EventType.EVENT_KEY_HELD;
					}
					break;
				}

				// stamp the active modifiers
				event.modifiers = sActiveModifiers;

				// 87 is the space bar
				if (meta_down && (rawEvent.what != 87)) {
					// Keeping space out of the state machine means a space does not use up a
					// one-shot shift (from state 4 any other key down returns to 1).
					thunkEvent = handleLockLogic(rawEvent);
				}
				
				//
				// suppress repeated space bar keys
				// 			
				if (event.data == ' ') {
					long now = System.currentTimeMillis();
					// sSpaceLevel counts space downs not yet matched by an up. A down more than
					// SPACE_BAR_RESET_DELAY ms after the last kept space clears a stale count
					// first. Downs within SPACE_BAR_DOUBLE_DELAY ms are dropped but still counted.
					// Example: two downs then two ups move the level 0 to 1 (kept), 1 to 2
					// (dropped), 2 to 1 (dropped), 1 to 0 (kept), so one pair gets through.
					if (event.type == EventType.EVENT_KEY_DOWN) {
						if (now - sLastSpaceTime > SPACE_BAR_RESET_DELAY && sSpaceLevel != 0) { sSpaceLevel = 0; }
						if (sSpaceLevel++ > 0 || now - sLastSpaceTime < SPACE_BAR_DOUBLE_DELAY) {
							event.what = 0; // discard second key
						} else {
							sLastSpaceTime = now;
						}
					} else if (event.type == EventType.EVENT_KEY_UP) {
						if (--sSpaceLevel > 0) {
							event.what = 0; // discard second key up
						} else {
							sLastSpaceTime = now;
						}
					}
				}
				
				// A zero translation means no character in the current map, or a suppressed space.
				// The caller then gets null, but rawEvent is still dispatched and any keymap
				// notice is still sent, after it.
				if (event.what == 0) { event = null; }
				
				// dispatch to local app handler
				EventManager.dispatchEvent(rawEvent);
				
				if (thunkEvent != null) {
					EventManager.processEvent(thunkEvent);
				}
			}
			break;
			
			// These are the types handleWidgets and the arrow helpers create; they only get the
			// held modifiers stamped on. Other types pass through unchanged.
			case EventType.EVENT_POWER_SWITCH_UP:
			case EventType.EVENT_POWER_SWITCH_DOWN:
			case EventType.EVENT_WIDGET_HELD:
			case EventType.EVENT_WIDGET_DOWN:
			case EventType.EVENT_WIDGET_UP:
			{
				event.modifiers = sActiveModifiers;
			}
			break;
		}
			
		return event;
	}
	
	//
	// return true if the keycode is one of the widget keys.
	//
	public static final boolean isWidget(int keycode)
	{
		switch (keycode) {
			case 96:
			case 97:
			case 98:
			case 99:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			{
				return true;
			}
		}
		
		return false;
	}
	
	//
	// KEYBOARD STATE MANAGEMENT -------------------------------------------------
	//
	private static final int NON_META_DOWN = 0;
	private static final int NON_META_UP   = 1;
	private static final int SHIFT_DOWN    = 2;
	private static final int SHIFT_UP      = 3;
	private static final int ALT_DOWN      = 4;
	private static final int ALT_UP        = 5;
	
	// next meta state, indexed by [current state][key event type];
	// 0 keeps the current state
	private static final int[][] kKeyboardStates =
	{
		{ /*  0 */  0, 0,  0,  0,  0,  0 },
		{ /*  1 */  0, 0,  2,  0, 23,  0 },
		{ /*  2 */  3, 0,  2,  4, 10,  0 },
		{ /*  3 */  0, 0,  6,  1, 25,  0 },
		{ /*  4 */  1, 0,  5,  0,  8,  0 },
		{ /*  5 */  3, 0,  5,  6, 10,  0 },
		{ /*  6 */  0, 0,  3,  0,  7,  0 },
		{ /*  7 */ 15, 0, 25,  0,  0, 14 },
		{ /*  8 */ 22, 0, 10,  0,  0, 13 },
		{ /*  9 */  0, 0, 10,  0,  0, 12 },
		{ /* 10 */ 25, 0,  0,  9,  0, 11 },
		{ /* 11 */  0, 0,  0, 13, 10,  0 },
		{ /* 12 */  1, 0,  5,  0, 23,  0 },
		{ /* 13 */  1, 0,  2,  0, 20,  0 },
		{ /* 14 */  6, 0,  5,  0, 20,  0 },
		{ /* 15 */  0, 0, 25,  0,  0,  6 },
		{ /* 16 */  0, 0,  0, 19, 25,  0 },
		{ /* 17 */ 16, 0,  0, 18, 25,  0 },
		{ /* 18 */ 19, 0,  5,  0, 20,  0 },
		{ /* 19 */  0, 0, 17,  0, 22,  0 },
		{ /* 20 */ 22, 0, 10,  0,  0, 19 },
		{ /* 21 */  1, 0, 24,  0, 20,  0 },
		{ /* 22 */  0, 0, 25,  0,  0,  1 },
		{ /* 23 */ 22, 0, 10,  0,  0, 21 },
		{ /* 24 */  3, 0,  0, 12, 10,  0 },
		{ /* 25 */  0, 0,  0, 22,  0,  3 },
	};
	
	/**
	 * processEvent translates with the meta state from before this key's transition, because
	 * handleLockLogic runs after the translations. Example: from 1, shift down goes to 2 and shift
	 * up to 4, so the next letter is still translated with the shift map, and its key down returns
	 * the state to 1. Tapping shift twice (1, 2, 4, 5, then 6) reaches shift lock. State 0 is
	 * never stored, because 0 means "stay". kKeyboardStates and kKeyboardStateToMap need one row
	 * per state.
	 */
	private static int sMetaState = NON_META_UP;

	// keymap used in each meta state
	private static final int[] kKeyboardStateToMap =
	{
		/*  0 */ Matrix.KEYMAP_TYPE_UNSHIFTED,
		/*  1 */ Matrix.KEYMAP_TYPE_UNSHIFTED,
		/*  2 */ Matrix.KEYMAP_TYPE_SHIFT,
		/*  3 */ Matrix.KEYMAP_TYPE_SHIFT,
		/*  4 */ Matrix.KEYMAP_TYPE_SHIFT,
		/*  5 */ Matrix.KEYMAP_TYPE_SHIFT,
		/*  6 */ Matrix.KEYMAP_TYPE_SHIFTLOCK,
		/*  7 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/*  8 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/*  9 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 10 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 11 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 12 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 13 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 14 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 15 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 16 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 17 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 18 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 19 */ Matrix.KEYMAP_TYPE_ALTLOCK,
		/* 20 */ Matrix.KEYMAP_TYPE_ALT,
		/* 21 */ Matrix.KEYMAP_TYPE_ALT,
		/* 22 */ Matrix.KEYMAP_TYPE_ALT,
		/* 23 */ Matrix.KEYMAP_TYPE_ALT,
		/* 24 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
		/* 25 */ Matrix.KEYMAP_TYPE_SHIFT_ALT,
	};
	
	private static int   sActiveModifiers = 0;

	private static int   sSpaceLevel = 0;
	private static long  sLastSpaceTime = 0;
	
	/**
	 * Sends an action event alongside the raw key. Types map RAW_KEY_HELD to WIDGET_HELD,
	 * RAW_KEY_DOWN and RAW_KEY_REPEAT to WIDGET_DOWN (RAW_KEY_REPEAT also sets data
	 * EVENT_RAW_KEY_REPEAT), RAW_KEY_UP to WIDGET_UP. Arrows go through handleArrows on every type
	 * but RAW_KEY_HELD.
	 */
	private static final void handleWidgets(final Event event)
	{
		int newEventWhat=0, newEventType=0, newEventData=0; // remap types
		
		switch (event.type) {
			case EventType.EVENT_RAW_KEY_HELD:
			{
				newEventType = EventType.EVENT_WIDGET_HELD;
			}
			break;
			
			case EventType.EVENT_RAW_KEY_REPEAT:
			{
				newEventData = EventType.EVENT_RAW_KEY_REPEAT;
			}
			// FALLTHROUGH!
			
			case EventType.EVENT_RAW_KEY_DOWN:
			{
				newEventType = EventType.EVENT_WIDGET_DOWN;
				if (handleArrows(newEventType, event.what)) {
					sLastArrowDownTime = event.timestamp;
					return;					// arrow events were already sent by handleArrows
				}
			}
			break;
			
			case EventType.EVENT_RAW_KEY_UP:
			{
				newEventType = EventType.EVENT_WIDGET_UP;
				if (handleArrows(newEventType, event.what)) {
					return;
				}
			}
			break;
			
			default:
			{
				return;						// don't deal with mouse/other input events
			}
		}
		
		// deduce the action code -- what to stuff in .what
		switch (event.what) {
			case 96:
			{
				newEventWhat = EventType.DEVICE_ARROW_UP;
			}
			break;
			
			case 97:
			{
				newEventWhat = EventType.DEVICE_ARROW_DOWN;
			}
			break;
			
			case 98:
			{
				newEventWhat = EventType.DEVICE_ARROW_LEFT;
			}
			break;
			
			case 99:
			{
				newEventWhat = EventType.DEVICE_ARROW_RIGHT;
			}
			break;
			
			case 100:
			{
				// Key 100 sends its own types with what 0; RAW_KEY_REPEAT and RAW_KEY_HELD send nothing.
				if (event.type == EventType.EVENT_RAW_KEY_DOWN) {
					newEventType = EventType.EVENT_POWER_SWITCH_DOWN;
				} else if (event.type == EventType.EVENT_RAW_KEY_UP) {
					newEventType = EventType.EVENT_POWER_SWITCH_UP;
				} else {
					return;	// not handled
				}
			}
			break;
			
			case 103:
			{
				newEventWhat = EventType.DEVICE_BUTTON_JUMP;
			}
			break;
			
			case 104:
			{
				newEventWhat = EventType.DEVICE_BUTTON_MENU;
			}
			break;
			
			case 105:
			{
				newEventWhat = EventType.DEVICE_BUTTON_BACK;
			}
			break;
			
			case 106:
			{
				newEventWhat = EventType.DEVICE_WHEEL_BUTTON;
			}
			break;
			
			// 107 and 108 send DEVICE_WHEEL on RAW_KEY_DOWN only, as WIDGET_UP and WIDGET_DOWN
			// respectively. On other types they go out with the first switch's type and what 0.
			case 107:
			{
				if (event.type == EventType.EVENT_RAW_KEY_DOWN) {
					newEventType = EventType.EVENT_WIDGET_UP;
					newEventWhat = EventType.DEVICE_WHEEL;
				}
			}
			break;
			
			case 108:
			{
				if (event.type == EventType.EVENT_RAW_KEY_DOWN) {
					newEventType = EventType.EVENT_WIDGET_DOWN;
					newEventWhat = EventType.DEVICE_WHEEL;
				}
			}
			break;
			
			case 109:
			{
				newEventWhat = EventType.DEVICE_BUTTON_END;
			}
			break;
			
			case 110:
			{
				newEventWhat = EventType.DEVICE_BUTTON_SEND;
			}
			break;
			
			case 111:
			{
				newEventWhat = EventType.DEVICE_BUTTON_DONE;
			}
			break;
			
			case 112:
			{
				newEventWhat = EventType.DEVICE_BUTTON_CANCEL;
			}
			break;
			
			case 113:
			{
				newEventWhat = EventType.DEVICE_BUTTON_LEFT_SHOULDER;
			}
			break;
			
			case 114:
			{
				newEventWhat = EventType.DEVICE_BUTTON_RIGHT_SHOULDER;
			}
			break;
			
			case 115:
			{
				newEventWhat = EventType.DEVICE_BUTTON_VOLUME_UP;
			}
			break;
			
			case 116:
			{
				newEventWhat = EventType.DEVICE_BUTTON_VOLUME_DOWN;
			}
			break;
			
			case 117:
			{
				newEventWhat = SystemEventIds.DEVICE_TRACKBALL_UP;
			}
			break;
			
			case 118:
			{
				newEventWhat = SystemEventIds.DEVICE_TRACKBALL_DOWN;
			}
			break;
			
			case 119:
			{
				newEventWhat = SystemEventIds.DEVICE_TRACKBALL_LEFT;
			}
			break;
			
			case 120:
			{
				newEventWhat = SystemEventIds.DEVICE_TRACKBALL_RIGHT;
			}
			break;
			
			default:
			{
				return;		// nothing interesting
			}
			
		}
		
		Event evt = new Event(newEventType, newEventWhat, newEventData);
		evt.modifiers = sActiveModifiers;
		EventManager.processEvent(evt);
	}
	
	// up=1, down=2, left=4, right=8
	private static int sArrowState = 0;
	/**
	 * Taken from the event timestamp on arrow down and repeat.
	 */
	private static int sLastArrowDownTime = 0;

	private static final boolean DEBUG_RAW_EVENTS = false;
	
	/**
	 * The arrow bits index ARROW_STATE_TO_EVENT_WHAT. Example: up|left = 5 gives
	 * DEVICE_ARROW_UP_LEFT, down|right = 10 gives DEVICE_ARROW_DOWN_RIGHT.
	 */
	private static final int ARROW_UP_BIT = 0x01;
	private static final int ARROW_DOWN_BIT = 0x02;
	private static final int ARROW_LEFT_BIT = 0x04;
	private static final int ARROW_RIGHT_BIT = 0x08;
	
	private static final int SPACE_BAR_RESET_DELAY = 1000;
	private static final int SPACE_BAR_DOUBLE_DELAY = 25;
	
	// event code for each arrow state; 0 marks an impossible combination
	private static final int ARROW_STATE_TO_EVENT_WHAT[] = {
		  0,  EventType.DEVICE_ARROW_UP,  EventType.DEVICE_ARROW_DOWN,  0,
		 EventType.DEVICE_ARROW_LEFT, EventType.DEVICE_ARROW_UP_LEFT, EventType.DEVICE_ARROW_DOWN_LEFT,  0,
		 EventType.DEVICE_ARROW_RIGHT, EventType.DEVICE_ARROW_UP_RIGHT, EventType.DEVICE_ARROW_DOWN_RIGHT,  0,
		  0,   0,   0,  0,
	};
	
	/**
	 * True only while an arrow is held and the last arrow down came strictly after time.
	 */
	public static final boolean isDPADActiveSince(int time)
	{
		if ((sArrowState == 0) || (sLastArrowDownTime <= time)) {
			return false;
		}
		
		return true;
	}

	private static final int arrowButtonToState(int button, boolean opposite)
	{
		switch (button) {
			case 97:	// down
			{
				return opposite ? ARROW_UP_BIT : ARROW_DOWN_BIT;
			}
			
			case 98:	// left
			{
				return opposite ? ARROW_RIGHT_BIT : ARROW_LEFT_BIT;
			}
			
			case 99:	// right
			{
				return opposite ? ARROW_LEFT_BIT : ARROW_RIGHT_BIT;
			}

			// Any keycode other than 97 to 99, including 96, counts as up.
			default:	// up
			{
				return opposite ? ARROW_DOWN_BIT : ARROW_UP_BIT;
			}
		}
	}
	
	/**
	 * A press adds its bit and clears the opposite one, so up and down, or left and right, are
	 * never held together. A change of direction first releases the old combined code, then
	 * presses the new one. The same state again is a repeat and gets data EVENT_RAW_KEY_REPEAT.
	 * Example: with up held (1, ARROW_UP), pressing left sends WIDGET_UP/ARROW_UP then
	 * WIDGET_DOWN/ARROW_UP_LEFT.
	 */
	private static final int arrowPressed(int inState, int button, int[] stateToEvent)
	{
		int outState = inState;
		outState |= arrowButtonToState(button, false);
		outState &= ~arrowButtonToState(button, true);
		if (stateToEvent[outState] == 0) {
			// 1 << (button - 96) is the bit arrowButtonToState gives for 96 to 99.
			System.err.println("impossible arrows: was " + inState + " plus " + (1 << (button - 96)));
			return inState;
		}
		
		if (inState != 0 && outState != inState) {
			Event down = new Event(EventType.EVENT_WIDGET_UP, stateToEvent[inState]);
			down.modifiers = sActiveModifiers;
			EventManager.processEvent(down);
		}
		
		boolean repeat = (inState == outState);
		Event down = new Event(EventType.EVENT_WIDGET_DOWN, stateToEvent[outState], repeat ? EventType.EVENT_RAW_KEY_REPEAT : 0);
		down.modifiers = sActiveModifiers;
		EventManager.processEvent(down);

		return outState;
	}
	
	/**
	 * A release always sends a release of the whole current combination, then re-presses what is
	 * still held. Example: from up+left (5), releasing left sends WIDGET_UP/ARROW_UP_LEFT, then
	 * WIDGET_DOWN/ARROW_UP, and leaves 1.
	 */
	private static final int arrowReleased(int inState, int button, int[] stateToEvent)
	{
		int outState = inState;
		if (outState != 0) {
			Event up = new Event(EventType.EVENT_WIDGET_UP, stateToEvent[outState]);
			up.modifiers = sActiveModifiers;
			EventManager.processEvent(up);
		}	
		outState &= ~arrowButtonToState(button, false);
		if (outState != 0) {
			Event up = new Event(EventType.EVENT_WIDGET_DOWN, stateToEvent[outState]);
			up.modifiers = sActiveModifiers;
			EventManager.processEvent(up);
		}	
		return outState;
	}
	
	/**
	 * True for the four arrow keycodes whatever the type; any type but WIDGET_DOWN is treated as a
	 * release.
	 */
	private static final boolean handleArrows(int newEventType, int oldEventWhat)
	{
		switch (oldEventWhat) {
			case 96:
			case 97:
			case 98:
			case 99:
			{
				if (newEventType == EventType.EVENT_WIDGET_DOWN) {
					sArrowState = arrowPressed(sArrowState, oldEventWhat, ARROW_STATE_TO_EVENT_WHAT);
				} else  {
					sArrowState = arrowReleased(sArrowState, oldEventWhat, ARROW_STATE_TO_EVENT_WHAT);
				}
				return true;
			}
		}
		
		return false;
	}

	private static final boolean DEBUG_META_STATE = false;
	
	/**
	 * Runs only on RAW_KEY_DOWN/RAW_KEY_UP for keys other than space. When the map type changes it
	 * returns a KEY_META event naming the new map (DEVICE_META_NONE unshifted up to
	 * DEVICE_META_SHIFT_ALT shift+alt), otherwise null.
	 */
	private static final Event handleLockLogic(final Event event)
	{
		// determine the kind of event we're looking at for state management
		int keydown = getKeyEventType(event);
		int oldState = sMetaState;
		sMetaState = kKeyboardStates[sMetaState][keydown];
		if (sMetaState == 0) {
			sMetaState = oldState;
		}

		// When an overlay holds 91, its key up is no alt up; it cancels any active meta state at
		// once.
		if (sActiveOverlay != null && sActiveOverlay.hasKey(event.what)
				&& event.what == 91 && event.type == EventType.EVENT_RAW_KEY_UP) {
			cancelActiveMeta();
		}
			
		// States are compared by map type, so moving through 2, 4 and 5 (all shift) sends nothing.
		if (kKeyboardStateToMap[oldState] != kKeyboardStateToMap[sMetaState]) {
			switch(kKeyboardStateToMap[sMetaState]) 
			{
				case Matrix.KEYMAP_TYPE_UNSHIFTED: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_NONE);
				}
				
				case Matrix.KEYMAP_TYPE_SHIFT: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_CAPS);
				}
				
				case Matrix.KEYMAP_TYPE_ALT: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_ALT);
				}
				
				case Matrix.KEYMAP_TYPE_SHIFTLOCK: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_CAPS_LOCKED);
				}
				
				case Matrix.KEYMAP_TYPE_ALTLOCK: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_ALT_LOCKED);
				}
				
				case Matrix.KEYMAP_TYPE_SHIFT_ALT: 
				{
					return new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_SHIFT_ALT);
				}
			}
		}
		
		return null;
	}

	private static final int getKeyEventType(final Event event)
	{

		// Overlay keys count as ordinary keys, so an overlay holding 90 or 91 stops them acting as
		// shift or alt.
		if (sActiveOverlay != null && sActiveOverlay.hasKey(event.what)) {
			if (event.type == EventType.EVENT_RAW_KEY_UP) {
				return NON_META_UP;
			} else {
				return NON_META_DOWN;
			}
		}
		
		switch (event.what) {
			case 88:	// shift
			case 90:
			{
				return event.type == EventType.EVENT_RAW_KEY_UP ? SHIFT_UP : SHIFT_DOWN;
			}
			
			case 89:	// alt
			case 91:
			{
				return event.type == EventType.EVENT_RAW_KEY_UP ? ALT_UP : ALT_DOWN;
			}
		}
		return event.type == EventType.EVENT_RAW_KEY_UP ? NON_META_UP : NON_META_DOWN;
	}
	
	/**
	 * Held-modifier bits: CAPS for shift, ALT for alt, SYM for 87, BACK_BUTTON for 105,
	 * MENU_BUTTON for 104, JUMP_BUTTON for 103, CANCEL_BUTTON for 112. These are separate from the
	 * sticky meta state.
	 */
	private static final void handleModifierLogic(final Event event, final boolean down)
	{
		if (down) {
			// Overlay keys never set a bit on down; the up branch clears bits without this check.
			if (sActiveOverlay != null && sActiveOverlay.hasKey(event.what)) {
				return;
			}
			
			switch (event.what) {
				case 87:	// space bar
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_SYM;
				}
				break;
				
				case 88:	// shift
				case 90:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_CAPS;
				}
				break;
				
				case 89:	// alt
				case 91:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_ALT;
				}
				break;
				
				case 103:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_JUMP_BUTTON;
				}
				break;
				
				case 104:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_MENU_BUTTON;
				}
				break;
				
				case 105:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_BACK_BUTTON;
				}
				break;
				
				case 112:
				{
					sActiveModifiers |= EventType.EVENT_MODIFIER_CANCEL_BUTTON;
				}
				break;
			}
		} else {
			switch (event.what) {
				case 87:	// space bar
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_SYM;
				}
				break;
				
				case 88:	// shift
				case 90:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_CAPS;
				}
				break;
				
				case 89:	// alt
				case 91:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_ALT;
				}
				break;
				
				case 103:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_JUMP_BUTTON;
				}
				break;
				
				case 104:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_MENU_BUTTON;
				}
				break;
				
				case 105:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_BACK_BUTTON;
				}
				break;
				
				case 112:
				{
					sActiveModifiers &= ~EventType.EVENT_MODIFIER_CANCEL_BUTTON;
				}
				break;
			}
		}
	}

	/**
	 * Resets to state 1 and announces the unshifted map; it does nothing when already in state 1.
	 */
	public static final void cancelActiveMeta() 
	{
		if (sMetaState == NON_META_UP) {
			return;				// no active meta state
		}
		
		sMetaState = NON_META_UP;
		EventManager.processEvent(new Event(EventType.EVENT_KEY_META, EventType.DEVICE_META_NONE));
	}

	/**
	 * These queries read the sticky meta state, not the held modifier bits.
	 */
	public static final boolean isShiftActive()
	{
		int meta = kKeyboardStateToMap[sMetaState];
		
		switch (meta) {
			case Matrix.KEYMAP_TYPE_SHIFT: 
			case Matrix.KEYMAP_TYPE_SHIFT_ALT: 
			case Matrix.KEYMAP_TYPE_SHIFTLOCK: 
				return true;
		}

		return false;
	}

	public static final boolean isShiftLockActive()
	{
		int meta = kKeyboardStateToMap[sMetaState];
		if (meta == Matrix.KEYMAP_TYPE_SHIFTLOCK) {
			return true;
		}
		
		return false;
	}

	public static final boolean isAltActive()
	{
		int meta = kKeyboardStateToMap[sMetaState];
		switch (meta) {
			case Matrix.KEYMAP_TYPE_ALT: 
			case Matrix.KEYMAP_TYPE_SHIFT_ALT: 
			case Matrix.KEYMAP_TYPE_ALTLOCK: 
				return true;
		}
		
		return false;
	}
	
	public static final boolean isAltLockActive()
	{
		int meta = kKeyboardStateToMap[sMetaState];
		if (meta == Matrix.KEYMAP_TYPE_ALTLOCK) {
			return true;
		}
		return false;
	}

	// key translation tables for one locale
	public static final class Matrix
	{
		/**
		 * These values index mKeyMatrices and fill kKeyboardStateToMap; IDENTITY is used only for
		 * event.data.
		 */
		public static final int KEYMAP_TYPE_UNSHIFTED = 0;
		public static final int KEYMAP_TYPE_SHIFT = 1;
		public static final int KEYMAP_TYPE_ALT = 2;
		public static final int KEYMAP_TYPE_SHIFTLOCK = 3;
		public static final int KEYMAP_TYPE_ALTLOCK = 4;
		public static final int KEYMAP_TYPE_SHIFT_ALT = 5;
		public static final int KEYMAP_TYPE_IDENTITY = 6;
		public static final int NUM_KEYMAP_TYPES = 7;

		private static boolean DEBUG_KEYMAP_PARSE = false;

		protected int[][] mKeyMatrices = new int[NUM_KEYMAP_TYPES][];
		
		/**
		 * Returns false without touching any keymap when the first non-empty line is not locale,
		 * so the caller can try the next string. After it comes a type name, a length line of 0 to
		 * 512 read by Integer.decode, data lines, then endkeymap, repeated. A bad name or length
		 * throws. Lines end at '\n' only, so a '\r' left on a line stops names and endkeymap from
		 * matching. A repeated type name replaces that keymap.
		 */
		private final boolean parseLocaleString(String file, String locale)
			throws Exception
		{
			final int STATE_INITIAL = 0;
			final int STATE_KEYMAP_TYPE = 1;
			final int STATE_KEYMAP_LENGTH = 2;
			final int STATE_KEYMAP_PARSECHARS = 3;
			
			int len = file.length();
			char[] strc = new char[len];
			file.getChars(0, len, strc, 0);
			int currKeymap = -1;
			int state = STATE_INITIAL;
			char[] lineBuffer = new char[len];
			int lineBufferPos = 0;
			char c;
			// The extra pass at i == len flushes a last line that has no trailing newline.
			string: for (int i = 0; i <= len; i++) {
				if (i < len && (c = strc[i]) != '\n') {
					lineBuffer[lineBufferPos++] = c;
					continue string;		// copy chars into line
				} else if (lineBufferPos == 0) {
					continue string;		// empty line, ignore
				}

				String line = new String(lineBuffer, 0, lineBufferPos);
				if (DEBUG_KEYMAP_PARSE) { DEBUG.p("keymap parse state " + state + ", line: " + line); }
				loop: do {
					switch (state) {
						case STATE_INITIAL:
						{
							//
							// look for the locale name
							//
							if (line.equals(locale) == false) {
								return false;
							}
							state = STATE_KEYMAP_TYPE;
						}
						break;
						
						case STATE_KEYMAP_TYPE:
						{
							//
							// expect: {normal, identity, shift, alt, shiftlock, altlock, shiftalt}
							//
							currKeymap = -1;
					
							if (line.equals("normal") == true ) {
								currKeymap = KEYMAP_TYPE_UNSHIFTED;
							} else if (line.equals("identity") == true ) {
								currKeymap = KEYMAP_TYPE_IDENTITY;
							} else if (line.equals("shift") == true ) {
								currKeymap = KEYMAP_TYPE_SHIFT;
							} else if (line.equals("alt") == true ) {
								currKeymap = KEYMAP_TYPE_ALT;
							} else if (line.equals("shiftlock") == true ) {
								currKeymap = KEYMAP_TYPE_SHIFTLOCK;
							} else if (line.equals("altlock") == true ) {
								currKeymap = KEYMAP_TYPE_ALTLOCK;
							} else if (line.equals("shiftalt") == true ) {
								currKeymap = KEYMAP_TYPE_SHIFT_ALT;
							}

							if (currKeymap < 0) {
								throw new Exception("corrupted locale string");
							}
							state = STATE_KEYMAP_LENGTH;
						}
						break;
						
						case STATE_KEYMAP_LENGTH:
						{
							int arrayLen = 0;
							try {
								arrayLen = Integer.decode(line).intValue();
							} catch (NumberFormatException e) {
								throw new Exception("corrupted locale string");
							}
							
							if (arrayLen < 0 || arrayLen > 512) {
								throw new Exception("corrupted locale string");
							}
							mKeyMatrices[currKeymap] = new int[arrayLen];
							if (DEBUG_KEYMAP_PARSE) { DEBUG.p("allocated array of size " + arrayLen + " for keymap " + currKeymap); }
							state = STATE_KEYMAP_PARSECHARS;
						}
						break;

						case STATE_KEYMAP_PARSECHARS:
						{
							if (line.equals("endkeymap")) {
								state = STATE_KEYMAP_TYPE;
								break loop;
							}
							
							//
							// parse out some text here
							//
							parseKeymapChars(currKeymap, lineBuffer, lineBufferPos);
						}
						break;
					}
				} while (false);

				lineBufferPos = 0;		// reset the buffer
			}

			return (state != STATE_INITIAL);
		}
		
		private final void parseKeymapChars(int currKeymap, char[] line, int len)
			throws Exception
		{
			final int STATE_SCANNING_WHITESPACE = 0;
			final int STATE_SCANNING_CHAR = 1;
			final int STATE_SCANNING_TRAILING_QUOTE = 2;
			final int STATE_SCANNING_NUMBER = 3;
			
			if (DEBUG_KEYMAP_PARSE) { DEBUG.p("parseKeymapChars line " + new String(line, 0, len)); }
			
			int state = STATE_SCANNING_WHITESPACE;
			// pos starts at 0 on every call, so each data line fills its keymap from index 0 and a
			// later line overwrites an earlier one. More entries than the declared length throws.
			int pos = 0;
			boolean reuse_char = false;
			char[] numbuf = new char[len];
			int   numbufoff = 0;
			char c = 0;
			
			for (int i=0; i<len || reuse_char; ) {
				if (!reuse_char) {
					c = line[i++];
				}
				reuse_char = false;
				
				if (DEBUG_KEYMAP_PARSE) { DEBUG.p("parseKeymapChars c '" + c + "' state " + state); }
				
				switch (state) {
					case STATE_SCANNING_WHITESPACE:
					{
						// Any other character between entries is skipped.
						if (c == ' ' || c == '\t' || c == ',') {	// eat whitespace
							continue;
						} else if (c == '\'') {
							state = STATE_SCANNING_CHAR;
						} else if (c >= '0' && c <= '9') {			// start to scan a number
							// A number runs to the next separator and goes to Integer.decode, so
							// 0x hex and leading-0 octal forms are accepted.
							state = STATE_SCANNING_NUMBER;
							reuse_char = true;
						}
					}
					continue;

					case STATE_SCANNING_CHAR:
					{
						// The character after an opening quote is stored as its char code whatever
						// it is, even a space or a quote. The one after it must be the closing
						// quote.
						mKeyMatrices[currKeymap][pos] = c;
						if (DEBUG_KEYMAP_PARSE) { DEBUG.p("char " + c + " goes into matrix " + currKeymap + " at pos " + pos); }
						pos++;
						state = STATE_SCANNING_TRAILING_QUOTE;
					}
					continue;

					case STATE_SCANNING_TRAILING_QUOTE:
					{
						if (c == '\'') {
							state = STATE_SCANNING_WHITESPACE;
						} else {
							throw new Exception("corrupted locale string");
						}
					}
					continue;
					
					case STATE_SCANNING_NUMBER:
					{
						if (c == ' ' || c == '\t' || c == ',' || i == len) {
							if (i == len && c != ' ' && c != '\t' && c != ',') {
								numbuf[numbufoff++] = c;
							}
							
							try {
								if (DEBUG_KEYMAP_PARSE) { DEBUG.p("decoding number string \'" + new String(numbuf, 0, numbufoff) + '\''); }
								mKeyMatrices[currKeymap][pos] = Integer.decode(new String(numbuf, 0, numbufoff)).intValue();
							} catch (Exception e) {
								throw new Exception("corrupted locale string");
							}
							
							if (DEBUG_KEYMAP_PARSE) { DEBUG.p("digit " + mKeyMatrices[currKeymap][pos] + " goes into matrix " + currKeymap + " at pos " + pos); }
							pos++;
							state = STATE_SCANNING_WHITESPACE;
							numbufoff = 0;
						} else {
							numbuf[numbufoff++] = c;
						}
					}
					continue;
				}
			}
		}
		
		/**
		 * Returns 0 for a negative keycode, one past the table, an unknown keymap index or a
		 * keymap that was never parsed.
		 */
		public final int translateKey(int keyin, int keymap)
		{
			try {
				if (keyin < 0) {
					return 0;
				}
				
				if (keyin >= mKeyMatrices[keymap].length) {
					return 0;
				}
				
				return mKeyMatrices[keymap][keyin];
			} catch (Throwable t) {
				// indifferent
			}
			
			return 0;
		}
		
		/**
		 * Strings are tried in order, and the first whose first line is locale wins. A matching
		 * string that is malformed throws rather than falling through to the next.
		 */
		Matrix(String[] paths, String locale)
			throws Exception
		{
			int i;
			for (i = 0; i < paths.length; i++) {
				if (parseLocaleString(paths[i], locale)) {
					break;
				}
			}
			if (i >= paths.length) {
				throw new Exception("invalid locale: " + locale);
			}
			
			// Without an identity block, the identity map shares the unshifted array, so
			// event.data gets the unshifted character.
			if (mKeyMatrices[KEYMAP_TYPE_IDENTITY] == null) {
				mKeyMatrices[KEYMAP_TYPE_IDENTITY] = mKeyMatrices[KEYMAP_TYPE_UNSHIFTED];	// alias
			}
		}
	}

	private static Overlay sActiveOverlay = null;
	
	public static final void setActiveOverlay(Overlay overlay)
	{
		sActiveOverlay = overlay;
	}
	
	public static final int translateKey(int keycode, int keymap, int modifiers)
	{
		return translateKey(keycode, keymap, sActiveOverlay, modifiers);
	}

	public static final int translateKey(int keycode, int keymap)
	{
		return translateKey(keycode, keymap, sActiveOverlay, 0);
	}
	
	/**
	 * The overlay is consulted only with no held modifiers and in meta state 1. Keys 90 and 91
	 * skip their own modifier bit and the meta state check. An overlay result of 0 falls back to
	 * the keymap, which must already be loaded.
	 */
	public static final int translateKey(int keycode, int keymap, Overlay overlay, int modifiers)
	{
		if (overlay != null) {
			boolean shouldCheck = sMetaState == NON_META_UP ? true : false;
			switch (keycode) {
				case 90:	// shift
				{
					modifiers &= ~EventType.EVENT_MODIFIER_CAPS;
					shouldCheck = true;
				} 
				break;

				case 91:	// alt
				{
					modifiers &= ~EventType.EVENT_MODIFIER_ALT;
					shouldCheck = true;
				} 
				break;
			}

			if (modifiers != 0 || shouldCheck == false) {
				return sCurrMatrix.translateKey(keycode, keymap);
			}
			
			int u = overlay.translate(keycode);
			if (u != 0) {
				return u;
			}
		}
			
		return sCurrMatrix.translateKey(keycode, keymap);
	}

	public static final int translateKey(int keycode, int keymap, Overlay overlay)
	{
		return translateKey(keycode, keymap, overlay, 0);
	}

	public static final class Overlay
	{
		//
		// CONTENTS: pairs of {keycode, substcode}.
		//
		int[] mTable;
		
		/**
		 * First match wins; 0 means no substitute. With an odd length the last element is ignored.
		 */
		final int translate(int keycode)
		{
			int i;
			int sz = mTable.length / 2;
			for (i = 0; i < sz; i++) {
				int k = i * 2;
				if (mTable[k] == keycode) {
					return mTable[k + 1];
				}
			}
			return 0;
		}
		
		/**
		 * Only the keycode positions are searched, never the substitutes.
		 */
		final boolean hasKey(int keycode)
		{
			int i;
			int sz = mTable.length / 2;
			for (i = 0; i < sz; i++) {
				if (mTable[i * 2] == keycode) return true;
			}
			return false;
		}
		
		Overlay(int []table)
		{
			mTable = table;
		}
	}
	
	/**
	 * While this overlay is active, 90 and 91 produce characters and no longer act as shift and
	 * alt.
	 */
	private static final int[] OVERLAY_PHONECHOP_TABLE = 
	{
		// downshift table for the phone chop pad
		37, '1', 38, '2', 39, '3', 53, '4',
		54, '5', 55, '6', 69, '7', 70, '8', 80, '9', 82, '*', 83, 
		'0', 91, '0', 90, '#',
		16, '1', 17, '2', 18, '3', 19, '4',
		20, '5', 21, '6', 22, '7', 23, '8',
		24, '9', 25, '0',
	};
	
	public static final Overlay OVERLAY_PHONECHOP = new Overlay(OVERLAY_PHONECHOP_TABLE);
}
