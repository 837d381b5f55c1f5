package danger.system;

/**
 * Simulator only: the keymap that the simulator hands KeyboardManager (through
 * SimSettingsImpl.getSimKeymap) for every keyboard locale, for the device key codes that
 * danger.ui.AWTScreen sends for the host's keys.
 * <p>
 * Each entry is one key: its decimal key code, '=', then exactly three characters: the key's
 * character unshifted, with shift, and with alt.
 */
final class SimKeymap
{
	private SimKeymap() {}

	static final String[] KEYMAP = {
		"1=aA!", "2=bB#", "3=cC$", "4=dD%", "5=eE3", "6=fF^", "7=gG&", "8=hH*", "9=iI8",
		"10=jJ(", "11=kK)", "12=lL@", "13=mM~", "14=nN-", "15=oO9", "16=pP0", "17=qQ1",
		"18=rR4", "19=sS+", "20=tT5", "21=uU7", "22=vV=", "23=wW2", "24=xX<", "25=yY6",
		"26=zZ>",
		"30=0)0", "31=1!1", "32=2@2", "33=3#3", "34=4$4", "35=5%5", "36=6^6", "37=7&7",
		"38=8*8", "39=9(9",
		"40=,<,", "41=.>.", "42=/?/", "43=;:;", "44='\"'", "45=-_-", "46==+=", "47=[{[",
		"48=]}]", "49=\\|\\", "50=`~`",
		"55=\b\b\b", "56=\t\t\t", "57=\u007f\u007f\u007f", "58=\n\n\n",
		"87=   ",
	};
}
