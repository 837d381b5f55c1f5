/*
 * Declares negative int ID constants in one block from -12001 to -12018; as interface fields they
 * are implicitly public, static and final, so any implementing class can use them unqualified.
 */
package danger.internal;

public interface RadioParamResources
{
    static final int ID_COMMAND_ENFORA_M2_AUDIO_BLUETOOTH  = -12001;
    static final int ID_COMMAND_ENFORA_M2_HANDSET_DFIR     = -12002;
    static final int ID_COMMAND_ENFORA_M2_MICROPHONE_UFIR  = -12003;
    static final int ID_COMMAND_ENFORA_M2_SPEAKERPHONE_DFIR= -12004;
    static final int ID_COMMAND_ENFORA_M2_HEADSET_DFIR     = -12005;

    static final int ID_COMMAND_ENFORA_M2_AUDIO_HEADSET     = -12007;
    static final int ID_COMMAND_ENFORA_M2_AUDIO_SPEAKERPHONE = -12008;

    /**
     * Values are not grouped by name: this S1 entry sits numerically between M2 entries, so check
     * the whole list before picking a number for a new ID.
     */
    static final int ID_COMMAND_ENFORA_S1_AUDIO_HANDSET     = -12013;
    
    static final int ID_COMMAND_ENFORA_M2_AUDIO_HANDSET     = -12014;
    static final int ID_COMMAND_ENFORA_S1_AUDIO_HEADSET     = -12015;
    static final int ID_COMMAND_ENFORA_S1_AUDIO_SPEAKERPHONE= -12016;
   
    static final int ID_COMMAND_ENFORA_S1_HANDSET_DFIR     = -12017;
    static final int ID_COMMAND_ENFORA_S1_HEADSET_DFIR     = -12018;

}
