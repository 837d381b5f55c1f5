/*
 * Bit flags choosing which outputs of a tone run: sound, buzzer or flasher; ALL combines all
 * three.
 */
package danger.audio;

public interface ToneFilter
{
	public static final int NONE 					=  0x00000000;
	public static final int SOUND 				=  0x00000001;
	public static final int BUZZER	 				=  0x00000002;
	public static final int FLASHER	 				=  0x00000004;
	public static final int ALL 					=  (SOUND | BUZZER | FLASHER);
}
