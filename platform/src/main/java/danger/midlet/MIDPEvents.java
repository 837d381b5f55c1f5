/*
 * Negative command codes from -40000 to -40010 for MIDP screens; -40007 and -40008 are unassigned
 * here.
 */
package danger.midlet;

public interface MIDPEvents {
	static final int CMD_DONE		= -40000;

	static final int CMD_CANCEL		= -40001;

	static final int CMD_POPUP_SELECT		= -40002;
	static final int CMD_SUBSCREEN		= -40003;
	static final int CMD_DEVICE_SELECT	= -40004;
	static final int CMD_OVERLAY_TOGGLE	= -40005;				
	static final int CMD_RESTORE_DEFAULTS	= -40006;

	static final int CMD_CONFLICT_RESOLVED	= -40009;
	
	static final int CMD_LIMITED_SECURITY_OK	= -40010;
	
}
