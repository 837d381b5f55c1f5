/*
 * Decodes a ring-tone array resource from raw bytes into an array of Tone objects.
 * getRingToneArray reads a header and calls registerRingToneGroup once per group, which calls
 * registerRingTone once per tone. All three methods read through the shared cursor m_ptr, so they
 * must run in this nested order. Group and tone names are looked up in the resource database by
 * id.
 */
package danger.app;

import danger.audio.Tone;
import danger.util.ByteArray;

/*
 * this is for a RingToneArray resource
 *
 */
class RingToneArrayResourceDecoder
{
    /**
     * Bits of the per-tone flags byte; SOUND, BUZZER and FLASHER are remapped to soundFlags bits
     * 1, 2 and 4 before the Tone is built.
     */
    private static final int FLAG_PRELOAD               = 0x0001;
    private static final int FLAG_LOOP                  = 0x0002;
    private static final int FLAG_SOUND                 = 0x0004;
    private static final int FLAG_BUZZER                = 0x0008;
    private static final int FLAG_FLASHER               = 0x0010;


    
    /**
     * Header layout is a reserved int, a short group count and a short total tone count. The
     * groups' own tone counts must add up to at most that total, since each tone fills the next
     * slot of the array.
     */
    Tone[] getRingToneArray()
    {
        int ptr_orig = m_ptr;
        int resv1;
        short num_groups;
        short num_ringtones;
        int ii;
        
        resv1 = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        num_groups = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
        num_ringtones = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
        
        // One extra slot, left null, ends the returned array.
        m_toneList = new Tone[num_ringtones + 1];
        m_toneList[num_ringtones] = null;

        m_toneListIndex = 0;
        for (ii = 0; ii < (int)num_groups; ii++) {
            registerRingToneGroup();
        }
        
        return m_toneList;
    }

    void registerRingToneGroup()
    {
        int ptr_orig = m_ptr;
        int resv;
        int group_name_id;
        int num_ringtones;
        String group_name;
        int ii;
        
        resv = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        group_name_id = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        num_ringtones = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        
        group_name = null;
        // A name id of 0 means the group has no name.
        if (group_name_id != 0) {
            group_name = m_database.getString(group_name_id);
        }
        
        for (ii = 0; ii < num_ringtones; ii++) {
            registerRingTone(group_name);
        }
    }

    void registerRingTone(
        String group_name_)
    {
        int ptr_orig = m_ptr;
        int rtone_chunk_size;
        int name_id;
        int tone_id;
        
        // defaults for Tone attributes        
        short classID = 0;
        char  outputs = 2;
        char  flags = FLAG_PRELOAD;
        short volume = 100;
        short lyric = 0;
        int priority = 5;
        short newmsg = 1;
        int soundFlags = 0;
        
        String ringtone_name;
        Tone tone;
        
        rtone_chunk_size = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        name_id = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        tone_id = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
         
        // The chunk size includes its own 12-byte prefix and says which optional fields follow.
        // For example, a size of 20 reads classID, outputs, flags, volume and lyric, while
        // priority and newmsg keep their defaults of 5 and 1.
        if (rtone_chunk_size >= 16) {
            classID = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
            outputs = (char)(m_data[m_ptr] & 0xff); m_ptr += 1;
            flags = (char)(m_data[m_ptr] & 0xff); m_ptr += 1;
        }
        if (rtone_chunk_size >= 20) {
            volume = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
            lyric = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
        }
        if (rtone_chunk_size >= 24) {
            priority = ByteArray.readInt(m_data, m_ptr); m_ptr += 4;
        }
        if (rtone_chunk_size >= 28) {
            newmsg = (short)ByteArray.readShort(m_data, m_ptr); m_ptr += 2;
            // Skips two bytes after newmsg.
            m_ptr += 2;
        }        
        
        // Skips fields this decoder does not read. For example, a 32-byte chunk stops at 28 bytes
        // read, so the cursor jumps 4 more.
        if (rtone_chunk_size > m_ptr - ptr_orig) {
            m_ptr = ptr_orig + rtone_chunk_size;
        }
        
        ringtone_name = null;
        if (name_id != 0) {
            ringtone_name = m_database.getString(name_id);
        }
        
        // fix-up values for Tone constructor
        
        if ((flags & FLAG_SOUND) != 0) {
            soundFlags |= 1;
        }
        if ((flags & FLAG_BUZZER) != 0) {
            soundFlags |= 2;
        }
        if ((flags & FLAG_FLASHER) != 0) {
            soundFlags |= 4;
        }
        
        // create the Tone
        tone = new Tone(
            tone_id,
            (flags & FLAG_PRELOAD) != 0,
            (flags & FLAG_LOOP) != 0,
            priority,
            volume,
            soundFlags,
            (int)lyric << 16 | classID, 
            outputs,
            newmsg,
            ringtone_name,
            group_name_);
        
        m_toneList[m_toneListIndex] = tone;
        m_toneListIndex++;
    }
    
    RingToneArrayResourceDecoder(
        ResourceDatabase db_,
        byte[] data_)
    {
        m_database = db_;
        m_data = data_;
        m_ptr = 0;
    }

    private byte[] m_data;
    private Tone[] m_toneList;
    private int m_toneListIndex;
    private ResourceDatabase m_database;
    /**
     * Byte offset into m_data. It starts at 0 and is never reset, so each decoder can decode its
     * data only once.
     */
    private int m_ptr;
}
