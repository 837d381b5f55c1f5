/*
 * Runs a set of text commands named "audio/..." that control tones, playback, encoding, mailing
 * and sound profiles. register() creates one listener and registers each command string with
 * Registrar under its own numeric code. receiveEvent then unwraps each incoming message, and
 * handleMessage reads its "usb_data" payload and dispatches on that code to Meta, ToneGallery,
 * AudioManager, VolumeManager, ToneManager and ProfileGallery. Two static fields carry state
 * between commands: sAudioPlayed holds the last play or stream handle so the next stop, play or
 * stream can end it, and sEncodeRate is set by encode_rate and read by a later encode. Encoding
 * runs on a background thread that polls translation progress and then mails the result through
 * mailAudio.
 */
package danger.audio;

import danger.app.EventType;
import danger.app.Registrar;
import danger.system.Config;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
 * One instance receives every registered command; it holds no instance state, and all shared state
 * lives in static fields.
 */
class AudioServices extends danger.app.Listener {
    static final boolean sDEBUG_AMR = false;
    /**
     * The single registered instance; it is non-null once register() has run, which makes further
     * register() calls do nothing.
     */
    private static AudioServices sRegistered = null;

    /**
     * Typed Object so it can hold either the handle from AudioManager.play or a Stream; it is
     * passed to AudioManager.stop before being replaced, and it is set to null after a stop with
     * ID 0 or a failed stream.
     */
    private static Object sAudioPlayed;
    /**
     * Stays 0 until an encode_rate command arrives; it is passed unchecked to translateStart and
     * also appears in the mailed file name.
     */
    private static int sEncodeRate;


    /**
     * Each command string is paired with a code that Registrar returns as event.what; the codes
     * must stay distinct because they are case labels in one switch.
     */
    private static final String AUDIO_RENAME_CMD =  "audio/rename";
    private static final int AUDIO_RENAME_WHAT = 0;
    private static final String AUDIO_DELETE_CMD =  "audio/delete";
    private static final int AUDIO_DELETE_WHAT = 1;
    private static final String AUDIO_DUMP_CMD =  "audio/dump";
    private static final int AUDIO_DUMP_WHAT = 2;
    private static final String AUDIO_DUMPX_CMD =  "audio/dumpx";
    private static final int AUDIO_DUMPX_WHAT = 4;
    private static final String AUDIO_MD5_CMD =  "audio/md5";
    private static final int AUDIO_MD5_WHAT = 5;
    private static final String AUDIO_START_CMD =  "audio/start";
    private static final int AUDIO_START_WHAT = 10;
    private static final String AUDIO_START_LOOPED_CMD =  "audio/start_looped";
    private static final int AUDIO_START_LOOPED_WHAT = 11;
    private static final String AUDIO_STOP_CMD =  "audio/stop";
    private static final int AUDIO_STOP_WHAT = 12;
    private static final String AUDIO_INFO_CMD =  "audio/info";
    private static final int AUDIO_INFO_WHAT = 13;
    private static final String AUDIO_MUTE_CMD =  "audio/mute";
    private static final int AUDIO_MUTE_WHAT = 14;
    private static final String AUDIO_UNMUTE_CMD =  "audio/unmute";
    private static final int AUDIO_UNMUTE_WHAT = 15;
    private static final String AUDIO_SET_VOLUME_CMD =  "audio/setvolume";
    private static final int AUDIO_SET_VOLUME_WHAT = 20;
    private static final String AUDIO_SET_DEBUG_LEVEL_CMD =  "audio/debug_level";
    private static final int AUDIO_SET_DEBUG_LEVEL_WHAT = 21;
    /**
     * Settings sub-commands are compared ignoring case against the whole payload text.
     */
    private static final String AUDIO_SETTINGS_CMD = "audio/settings";
    private static final String AUDIO_SETTINGS_SUB_CMD_LIST = "list";
    private static final String AUDIO_SETTINGS_SUB_CMD_DUMP = "dump";
    private static final String AUDIO_SETTINGS_SUB_CMD_CALC = "calc";
    private static final String AUDIO_SETTINGS_SUB_CMD_CLEAR = "clear";
    private static final int AUDIO_SETTINGS_WHAT = 50;
    private static final String AUDIO_LOOPING_CMD = "audio/looping";
    private static final String AUDIO_LOOPING_SUB_CMD_OLD = "old";
    private static final String AUDIO_LOOPING_SUB_CMD_NEW = "new";
    private static final int AUDIO_LOOPING_WHAT = 51;
    private static final String AUDIO_INSTALL_AUDIO_CMD = "audio/install";
    private static final int AUDIO_INSTALL_AUDIO_WHAT = 900;
    private static final String AUDIO_ENCODE_RATE_CMD = "audio/encode_rate";
    private static final int AUDIO_ENCODE_RATE_WHAT = 949;
    private static final String AUDIO_ENCODE_CMD = "audio/encode";
    private static final int AUDIO_ENCODE_WHAT = 950;
    private static final String AUDIO_MAIL_CMD = "audio/mail";
    private static final int AUDIO_MAIL_WHAT = 960;
    private static final String AUDIO_STREAM_CMD = "audio/stream";
    private static final int AUDIO_STREAM_WHAT = 999;
    private static final String AUDIO_PLAY_CMD = "audio/play";
    private static final int AUDIO_PLAY_WHAT = 1000;
    private static final String AUDIO_LIST_CMD =  "audio/list";
    private static final int AUDIO_LIST_WHAT = 1001;
    /**
     * List sub-commands map by name to ToneClass values; "sys" selects ToneClass.SYSTEM.
     */
    private static final String AUDIO_LIST_SUB_CMD_CLASS_ALL        = "all";
    private static final String AUDIO_LIST_SUB_CMD_CLASS_CUSTOM     = "custom";
    private static final String AUDIO_LIST_SUB_CMD_CLASS_BACK       = "back";
    private static final String AUDIO_LIST_SUB_CMD_CLASS_FORE       = "fore";
    private static final String AUDIO_LIST_SUB_CMD_CLASS_UI         = "sys";
    /**
     * Unlike audio/list, this command takes the class as a number rather than a name.
     */
    private static final String AUDIO_LIST_CLASS_CMD =  "audio/list_class";
    private static final int AUDIO_LIST_CLASS_WHAT = 1002;
    private static final String AUDIO_STATE_CMD = "audio/state";
    private static final int AUDIO_STATE_WHAT = 1003;
    /**
     * State types choose which component prints its state; "all" prints four of them.
     */
    private static final String AUDIO_STATE_SUB_CMD_TYPE_ALL = "all";
    private static final String AUDIO_STATE_SUB_CMD_TYPE_SYS = "sys";
    private static final String AUDIO_STATE_SUB_CMD_TYPE_TONE = "tone";
    private static final String AUDIO_STATE_SUB_CMD_TYPE_META = "meta";
    private static final String AUDIO_STATE_SUB_CMD_TYPE_TONEMGR = "tonemgr";
    private static final String AUDIO_TONE_CMD = "audio/tone";
    private static final int AUDIO_TONE_WHAT = 1004;
    /**
     * Tone sub-commands either start playback through ToneGallery or stop it through ToneManager.
     */
    private static final String AUDIO_TONE_SUB_CMD_PLAY_ALL        =   "play";
    private static final String AUDIO_TONE_SUB_CMD_PLAY_CUSTOM     =   "play_custom";
    private static final String AUDIO_TONE_SUB_STOP                =   "stop";
    private static final String AUDIO_PROFILE_CMD = "audio/profile";
    private static final int AUDIO_PROFILE_WHAT = 1005;
    /**
     * Any profile payload other than these three words is treated as the name of a profile to make
     * current.
     */
    private static final String AUDIO_PROFILE_SUB_CMD_LIST = "list";
    private static final String AUDIO_PROFILE_SUB_CMD_LIST_DEFAULTS = "list_defaults";
    private static final String AUDIO_PROFILE_SUB_CMD_CLEAR = "clear";
    private static final String AUDIO_DTMF_CMD = "audio/dtmf";
    private static final int AUDIO_DTMF_WHAT = 1010;




    /**
     * Registers every command exactly once per process; a second call finds sRegistered set and
     * returns without registering again.
     */
    static void register()
    {
        if (sRegistered == null) {
            sRegistered = new AudioServices();

            Registrar.registerProvider(AUDIO_INSTALL_AUDIO_CMD,
                                       sRegistered,
                                       AUDIO_INSTALL_AUDIO_WHAT);

            Registrar.registerProvider(AUDIO_LIST_CMD,
                                       sRegistered,
                                       AUDIO_LIST_WHAT);


            Registrar.registerProvider(AUDIO_LIST_CLASS_CMD,
                                       sRegistered,
                                       AUDIO_LIST_CLASS_WHAT);


            Registrar.registerProvider(AUDIO_RENAME_CMD,
                                       sRegistered,
                                       AUDIO_RENAME_WHAT);

            Registrar.registerProvider(AUDIO_DELETE_CMD,
                                       sRegistered,
                                       AUDIO_DELETE_WHAT);

            Registrar.registerProvider(AUDIO_DUMP_CMD,
                                       sRegistered,
                                       AUDIO_DUMP_WHAT);


            // audio/dumpx is only registered when the "external" config option is absent, and its
            // handler checks the same option again.
            if (Config.hasOption("external") == false) {
                Registrar.registerProvider(AUDIO_DUMPX_CMD,
                                           sRegistered,
                                           AUDIO_DUMPX_WHAT);
            }


            Registrar.registerProvider(AUDIO_MD5_CMD,
                                       sRegistered,
                                       AUDIO_MD5_WHAT);


            Registrar.registerProvider(AUDIO_STATE_CMD,
                                       sRegistered,
                                       AUDIO_STATE_WHAT);

            Registrar.registerProvider(AUDIO_SET_VOLUME_CMD,
                                       sRegistered,
                                       AUDIO_SET_VOLUME_WHAT);

            Registrar.registerProvider(AUDIO_SET_DEBUG_LEVEL_CMD,
                                       sRegistered,
                                       AUDIO_SET_DEBUG_LEVEL_WHAT);

            Registrar.registerProvider(AUDIO_SETTINGS_CMD,
                                       sRegistered,
                                       AUDIO_SETTINGS_WHAT);

            Registrar.registerProvider(AUDIO_LOOPING_CMD,
                                       sRegistered,
                                       AUDIO_LOOPING_WHAT);

            Registrar.registerProvider(AUDIO_START_CMD,
                                       sRegistered,
                                       AUDIO_START_WHAT);

            Registrar.registerProvider(AUDIO_START_LOOPED_CMD,
                                       sRegistered,
                                       AUDIO_START_LOOPED_WHAT);

            Registrar.registerProvider(AUDIO_STOP_CMD,
                                       sRegistered,
                                       AUDIO_STOP_WHAT);

            Registrar.registerProvider(AUDIO_INFO_CMD,
                                       sRegistered,
                                       AUDIO_INFO_WHAT);

            Registrar.registerProvider(AUDIO_MUTE_CMD,
                                       sRegistered,
                                       AUDIO_MUTE_WHAT);

            Registrar.registerProvider(AUDIO_UNMUTE_CMD,
                                       sRegistered,
                                       AUDIO_UNMUTE_WHAT);

            Registrar.registerProvider(AUDIO_ENCODE_CMD,
                                       sRegistered,
                                       AUDIO_ENCODE_WHAT);

            Registrar.registerProvider(AUDIO_ENCODE_RATE_CMD,
                                       sRegistered,
                                       AUDIO_ENCODE_RATE_WHAT);

            Registrar.registerProvider(AUDIO_MAIL_CMD,
                                       sRegistered,
                                       AUDIO_MAIL_WHAT);

            Registrar.registerProvider(AUDIO_PLAY_CMD,
                                       sRegistered,
                                       AUDIO_PLAY_WHAT);

            Registrar.registerProvider(AUDIO_STREAM_CMD,
                                       sRegistered,
                                       AUDIO_STREAM_WHAT);

            Registrar.registerProvider(AUDIO_DTMF_CMD,
                                       sRegistered,
                                       AUDIO_DTMF_WHAT);

            Registrar.registerProvider(AUDIO_TONE_CMD,
                                       sRegistered,
                                       AUDIO_TONE_WHAT);

            Registrar.registerProvider(AUDIO_PROFILE_CMD,
                                       sRegistered,
                                       AUDIO_PROFILE_WHAT);

        }
    }

    /**
     * Every command carries its argument in the "usb_data" byte array, and most decode it with new
     * String(byte[]), which uses the platform default charset. Numeric IDs come from
     * StringUtils.toInt, and commands with two arguments split at the last space.
     */
    private final void handleMessage(int what, danger.app.IPCMessage ipcm)
    {
        int id;
        danger.audio.Tone tone;
        int repeat;
        int vol;
        // If there is no payload, the whole switch is skipped, so a command sent without data does
        // nothing; codes with no case are also ignored silently.
        byte data[] = ipcm.findByteArray("usb_data");
        if (data != null) {
            String str = null;
            String msubstr = null;
            int isubstr = -1;

            switch (what) {

            // A non-zero ID stops that tone and puts its looping back to the tone's default,
            // undoing what start_looped changed. An ID of 0 instead stops whatever play or stream
            // last set sAudioPlayed.
            case AUDIO_STOP_WHAT:
                str = new String(data);
                id = StringUtils.toInt(str);
                if (id != 0) {
                    tone = Meta.getToneFromID(id);
                    if (tone != null) {
                        tone.stop();

                        DEBUG.p("AUDIO: Stop Tone " + id);
                        // The loop default is restored through whichever looping API the global
                        // flag selects, matching the API the start command used.
                        if (Tone.sUseNewLoopingAPI){
                            tone.setLoopingEnabled(tone.getDefaultLoopEnable());
                        }else{
                            tone.setLoop(tone.getDefaultLoop());
                        }
                    } else {
                        DEBUG.p("AUDIO: Tone " + id + " not found");
                    }
                } else {
                    AudioManager.stop(sAudioPlayed);
                    sAudioPlayed = null;
                }
                str = null;
                break;

            // "calc" resets the installed count and "clear" removes every stored tone setting.
            // "list" is accepted but has no effect here, and anything else prints usage.
            case AUDIO_SETTINGS_WHAT:

                str = new String(data);

                if (str.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_LIST) == true) {
                    //  Nothing to do
                } else if (str.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_CALC) == true) {
                    ToneGallery.resetInstalledCount();
                } else if (str.equalsIgnoreCase(AUDIO_SETTINGS_SUB_CMD_CLEAR) == true) {
                    ToneGallery.removeAllStored();
                    DEBUG.p("AUDIO::clear tone settings");
                } else {
                    DEBUG.p("AUDIO:  send audio/settings <cmd> | [clear] [calc]");
                }
                str = null;
                break;

            // Flips the global Tone.sUseNewLoopingAPI, which chooses the branches taken by later
            // stop and start commands; tones already started are not changed.
            case AUDIO_LOOPING_WHAT:
                str = new String(data);
                if (str.equalsIgnoreCase(AUDIO_LOOPING_SUB_CMD_OLD)){
                    Tone.sUseNewLoopingAPI = false;
                }else if (str.equalsIgnoreCase(AUDIO_LOOPING_SUB_CMD_NEW)){
                    Tone.sUseNewLoopingAPI = true;
                }else{
                    DEBUG.p("AUDIO:  send audio/looping <cmd> | [old] [new]");
                }
                str = null;
                break;

            // The entire payload is passed as audio data with fixed remaining arguments, and there
            // is no minimum length check here, unlike play.
            case AUDIO_INSTALL_AUDIO_WHAT:
                ToneGallery.add(0,
                                data,
                                null, null, null, null,
                                1,
                                0,
                                true);
                break;

            // Only stores the rate for the next encode command; it is not range-checked.
            case AUDIO_ENCODE_RATE_WHAT:
                str = new String(data);
                sEncodeRate = StringUtils.toInt(str);
                break;

            // Payloads of four bytes or fewer are ignored. Translation is started inside the
            // thread constructor, on this thread, and the new thread only polls and mails.
            case AUDIO_ENCODE_WHAT:
                if (data.length > 4) {
                    System.out.println("AUDIO:Encode audio into AMR at bitrate " + sEncodeRate);
                    (new EncodeAndMailThread(this, data, sEncodeRate)).start();
                }
                data = null;
                break;

            // Mails the raw payload unchanged; mailAudio returns false when no MIME type can be
            // determined.
            case AUDIO_MAIL_WHAT:
                if ((data.length > 4) && (!mailAudio(data, "Audio Mail"))) {
                    System.out.println("AUDIO:Failed to mail invalid audio");
                }
                data = null;
                break;

            // The previous audio is stopped first. A payload of 5 to 99 bytes is read as a file
            // path to stream, while one of 100 bytes or more is loaded as audio data into a new
            // stream.
            case AUDIO_STREAM_WHAT:
                if (data.length > 4) {
                    AudioManager.stop(sAudioPlayed);

                    Stream stream = null;

                    try {

                        if (data.length < 100) {
                            str = new String(data);
                            System.out.println("AUDIO: stream " + str);
                            stream = Stream.play(new java.io.File(str));
                        } else {
                            stream = AudioManager.createStream();

                            // When loading fails, the new stream is destroyed and left null, so
                            // sAudioPlayed ends up null.
                            if (stream.loadFromFile(data) == false) {
                                stream.destroy();
                                stream = null;
                            } else {
                                stream.start();
                            }
                        }
                    } catch (AudioException ae) {
                        stream = null;
                    }

                    sAudioPlayed = stream;

                    data = null;
                }

                break;

            // Stops the previous audio, then plays the payload bytes; a null handle means
            // AudioManager could not play the data.
            case AUDIO_PLAY_WHAT:

                if (data.length > 4) {
                    AudioManager.stop(sAudioPlayed);
                    sAudioPlayed = AudioManager.play(data);
                    if (sAudioPlayed == null) {
                        DEBUG.p("AUDIO::Can't play invalid data");
                    } else {
                        DEBUG.p("AUDIO::Playing audio...");
                    }

                    data = null;
                }
                break;

            // Prints a hex dump of the tone's formatted data; a null result from getFormattedData
            // is reported as missing rights.
            case AUDIO_DUMP_WHAT:
                id = StringUtils.toInt(new String(data));
                tone = Meta.getToneFromID(id);

                if (tone != null) {

                    byte[]tdata = tone.getFormattedData();

                    if (tdata != null) {
                        DEBUG.p("AUDIO: Tone " + id + " hex dump. Size is " + tdata.length + " bytes");
                        DEBUG.hexDump(tdata, 0, true, true);
                    } else {
                        DEBUG.p("AUDIO: Not enough rights to access tone " + id);
                    }

                    tdata = null;
                } else {
                    DEBUG.p("AUDIO: Not found");
                }

                break;

            // The option check repeats the registration guard, so this code also does nothing if
            // the code arrives while "external" is set.
            case AUDIO_DUMPX_WHAT:
                if (Config.hasOption("external") == false) {
                    id = StringUtils.toInt(new String(data));
                    tone = Meta.getToneFromID(id);

                    if (tone != null) {
                        byte[] tdata = tone.getFormattedDataX();
                        if (tdata != null) {
                            DEBUG.p("AUDIO: Tone " + id + " hex dump. Size is " + tdata.length + " bytes");
                            // The data is printed as a single hex string through DEBUG.p rather
                            // than through hexDump.
                            String s = StringUtils.bytesToHexString(tdata);
                            DEBUG.p(s, 64);
                        } else {
                            DEBUG.p("AUDIO: Not enough rights to access tone " + id);
                        }
                    } else {
                        DEBUG.p("AUDIO: Not found");
                    }
                }
                break;

            // Hashes the same bytes that dumpx prints and prints the hex digest. A missing tone or
            // null data prints nothing beyond any earlier output.
            case AUDIO_MD5_WHAT:
                id = StringUtils.toInt(new String(data));
                tone = Meta.getToneFromID(id);
                if (tone != null) {
                    byte[] tdata = tone.getFormattedDataX();
                    if (tdata != null) {
                        DEBUG.p("AUDIO: Tone " + id + " MD5. Obj " + tdata + " size is " + tdata.length + " bytes");
                        danger.crypto.MD5 context = new danger.crypto.MD5();
                        if (context != null) {
                            context.update(tdata);
                            tdata = context.digest();
                            str = StringUtils.bytesToHexString(tdata);
                            DEBUG.p("MD5: " + str);
                            str = null;
                        }
                    }
                }
                break;

            // The expected payload is "<id> <volume>". For example, with "7 80" the last space is
            // at index 1, so the volume is toInt("80") = 80, while the tone ID comes from toInt of
            // the whole string "7 80". Without a space nothing is changed.
            case AUDIO_SET_VOLUME_WHAT:
                str = new String(data);

                vol = 0;

                isubstr = str.lastIndexOf(' ');

                if (isubstr != -1) {

                    msubstr = str.substring(isubstr+1);

                    vol = StringUtils.toInt(msubstr);

                    tone = Meta.getToneFromID(StringUtils.toInt(str));

                    if (tone != null) {
                        tone.setDefaultVolume(vol);
                        DEBUG.p("AUDIO: Set Tone " + StringUtils.toInt(str) + " volume to " + vol);
                    } else {
                        DEBUG.p("AUDIO: Tone " + StringUtils.toInt(str) + " not found");
                    }
                }

                break;

            // Both commands share this path. For start_looped the payload may be "<id> <count>",
            // with the count taken after the last space.
            case AUDIO_START_WHAT:
            case AUDIO_START_LOOPED_WHAT:
                str = new String(data);
                id = StringUtils.toInt(str);
                tone = Meta.getToneFromID(id);

                if (tone != null) {

                    repeat = 0;

                    if (what == AUDIO_START_LOOPED_WHAT) {

                        // For example, with "5 3" isubstr is 1 and repeat is 3. The new API sets a
                        // loop count of 3 and enables looping before the start, while the old API
                        // gets no count until after startDefault.
                        isubstr = str.lastIndexOf(' ');

                        if (isubstr != -1) {
                            msubstr = str.substring(isubstr+1);
                            repeat = StringUtils.toInt(msubstr);

                            if (Tone.sUseNewLoopingAPI){
                                tone.setLoopCount(repeat);
                            }
                        }else if (Tone.sUseNewLoopingAPI == false){
                            tone.setLoop(true);
                        }

                        if (Tone.sUseNewLoopingAPI){
                            tone.setLoopingEnabled(true);
                        }

                        DEBUG.p("AUDIO: Start Tone " + id + " looped");
                    } else {
                        // stop the looping before starting
                        if (Tone.sUseNewLoopingAPI){
                            tone.setLoopingEnabled(false);
                        }else{
                            tone.setLoop(false);
                        }
                        DEBUG.p("AUDIO: Start Tone " + id);
                    }

                    // start the tone now
                    tone.startDefault();

                    // the old API takes the requested loop count only after starting
                    if (what == AUDIO_START_LOOPED_WHAT) {
                        // The count is only applied when the payload held one, so a plain "<id>"
                        // keeps the looping set by setLoop(true).
                        if (Tone.sUseNewLoopingAPI == false){
                            if (isubstr != -1) {
                                tone.setLoops(repeat);
                            }
                        }
                    }

                } else {
                    DEBUG.p("AUDIO: Tone " + id + " not found");
                }

                // Locals are cleared here, as in the other cases, but the objects they referred to
                // stay alive in their owners.
                tone = null;
                str = null;
                msubstr = null;
                break;

            // Prints the state of a single tone; an unknown ID prints nothing.
            case AUDIO_INFO_WHAT:
                id = StringUtils.toInt(new String(data));
                tone = Meta.getToneFromID(id);
                if (tone != null) {

                    tone.displayState();
                }

                tone = null;
                str = null;
                break;

            // The parsed number is passed straight to VolumeManager as the thing to mute; unmute
            // passes it the same way.
            case AUDIO_MUTE_WHAT:
                id = StringUtils.toInt(new String(data));
                DEBUG.p("AUDIO: Mute " + id);
                VolumeManager.mute(id);
                break;

            case AUDIO_UNMUTE_WHAT:
                id = StringUtils.toInt(new String(data));
                DEBUG.p("AUDIO: Unmute " + id);
                VolumeManager.unmute(id);
                break;

            // The expected payload is "<id> <name>", with the name taken after the last space, so
            // a name cannot contain spaces. For example, "12 My Tone" renames tone 12 to "Tone".
            // With no space, or with a trailing space, nothing is renamed.
            case AUDIO_RENAME_WHAT:

                str = new String(data);

                id = StringUtils.toInt(str);

                int offset = str.lastIndexOf(' ');

                if (offset != -1) {

                    str = str.substring(offset + 1);

                    if (StringUtils.isEmpty(str) == false) {

                        // user want to change the name

                        ToneGallery.setNameFromID(id, str);
                        DEBUG.p("AUDIO: Rename Tone " + id + " to " + str);
                    }
                }

                break;

            // The whole payload is parsed as the new AudioManager debug level.
            case AUDIO_SET_DEBUG_LEVEL_WHAT:

                str = new String(data);

                AudioManager.setDebugLevel(StringUtils.toInt(str));

                break;

            // An ID of 0 opens the delete dialog instead of removing a tone; any other ID is
            // removed directly.
            case AUDIO_DELETE_WHAT:
                id = StringUtils.toInt(new String(data));

                if (id == 0) {
                    ToneGallery.showDeleteRingToneDialog("", null, null);
                } else {
                    ToneGallery.remove(id);
                    DEBUG.p("AUDIO: Delete Tone " + id);
                }
                break;
            // The whole payload text is the DTMF digit string, played asynchronously with fixed
            // numeric arguments.
            case AUDIO_DTMF_WHAT:
                if (data.length > 0) {
                    String dtmf = new String(data);
                    System.out.println("AUDIO: play DTMF tones " + dtmf);
                    AudioManager.playDTMFToneStringAsync(dtmf, 20, 8, 15);
                    data = null;
                }
                break;

            // The class number goes to listTones without checking that it is a known ToneClass
            // value.
            case AUDIO_LIST_CLASS_WHAT:
                String strClass = new String(data);
                ToneGallery.listTones(StringUtils.toInt(strClass));
                break;

            // Unknown names print usage instead of listing.
            case AUDIO_LIST_WHAT:
                str = new String(data);

                if (str.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_ALL) == true) {
                    ToneGallery.listTones(ToneClass.ALL);
                } else if (str.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_FORE) == true) {
                    ToneGallery.listTones(ToneClass.FOREGROUND);
                } else if (str.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_BACK) == true) {
                    ToneGallery.listTones(ToneClass.BACKGROUND);
                } else if (str.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_UI) == true) {
                    ToneGallery.listTones(ToneClass.SYSTEM);
                } else if (str.equalsIgnoreCase(AUDIO_LIST_SUB_CMD_CLASS_CUSTOM) == true) {
                    ToneGallery.listTones(ToneClass.CUSTOM);
                } else {
                    DEBUG.p("AUDIO:  send audio/list <class> | list class of tones [all], [custom], [fore], [back], [sys]");
                }

                break;

            case AUDIO_STATE_WHAT:
                str = new String(data);

                // "all" prints the volume, meta, gallery and tone manager states in that order.
                if (str.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_ALL) == true) {
                    VolumeManager.displayState();
                    Meta.displayState();
                    ToneGallery.displayState();
                    ToneManager.displayState();
                } else if (str.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_SYS) == true) {
                    VolumeManager.displayState();
                } else if (str.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_TONE) == true) {
                    ToneGallery.displayState();
                } else if (str.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_META) == true) {
                    Meta.displayState();
                } else if (str.equalsIgnoreCase(AUDIO_STATE_SUB_CMD_TYPE_TONEMGR) == true) {
                    ToneManager.displayState();
                } else {
                    DEBUG.p("AUDIO:  send audio/state <type | display state for [all], [sys], [tone], [tonemgr], [meta]");
                }
                str = null;
                break;
            // Unrecognised tone sub-commands are ignored without a usage message.
            case AUDIO_TONE_WHAT:
                str = new String(data);

                if(str.equalsIgnoreCase(AUDIO_TONE_SUB_CMD_PLAY_ALL)){
                    ToneGallery.playAllTones();

                }else if(str.equalsIgnoreCase(AUDIO_TONE_SUB_CMD_PLAY_CUSTOM)){
                    ToneGallery.playTonesByClass(ToneClass.CUSTOM);
                }else if(str.equalsIgnoreCase(AUDIO_TONE_SUB_STOP)){
                    ToneManager.stop();
                }

                break;
            // The braces scope p and operate to this case. list, list_defaults and clear each set
            // operate to false; any other text falls through to setCurrent as a profile name.
            case AUDIO_PROFILE_WHAT:
                {

                    Profile p;
                    boolean operate = true;
                    str = new String(data);

                    if (str.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_LIST) == true) {
                        int count;

                        // The current profile may be null, in which case only the gallery entries
                        // are dumped.
                        p = ProfileGallery.getCurrent();

                        DEBUG.p("AUDIO::Profiles");

                        if(p!=null){
                            DEBUG.p("Current profile: " + p.getName());
                        }

                        // Profiles are walked by index up to getSize, and null entries are
                        // skipped.
                        int sz = ProfileGallery.getSize();

                        for (count = 0; count < sz; count++) {
                            p = ProfileGallery.get(count);
                            if (p != null) {
                                p.dump();
                            }
                        }

                        operate = false;
                    }
                    if (str.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_LIST_DEFAULTS) == true) {
                        int count;

                        DEBUG.p("AUDIO::Profiles defaults");

                        // Reads the default profile array directly rather than going through the
                        // gallery.
                        int sz = ProfileGallery.sDefaultProfiles.length;

                        for (count = 0; count < sz; count++) {
                            p = ProfileGallery.sDefaultProfiles[count];
                            if (p != null) {
                                p.dump();
                            }
                        }

                        operate = false;
                    }
                    if (str.equalsIgnoreCase(AUDIO_PROFILE_SUB_CMD_CLEAR) == true) {
                        ProfileGallery.resetDefaults();
                        DEBUG.p("AUDIO:Profiles defaulted.");
                        operate = false;
                    }

                    if (operate) {
                        int status = ProfileGallery.setCurrent(str);
                        // Only NOT_FOUND counts as failure; every other status is reported as set.
                        if (status == ProfileGallery.Errors.NOT_FOUND) {
                            DEBUG.p("AUDIO::Failed to set profile " + str);
                        } else {
                            DEBUG.p("AUDIO::Profile " + str + " set");
                        }
                    }
                }
                break;
            }

            // Releases the payload reference after the switch, whatever case ran.
            data = null;
        }
    }

    /**
     * Only message events are dispatched, and their argument is cast to IPCIncoming. The method
     * returns true for every event, including non-message ones.
     */
    public final boolean receiveEvent(danger.app.Event event)
    {
        if (event.type == EventType.EVENT_MESSAGE) {
            danger.app.IPCIncoming ipcie = (danger.app.IPCIncoming)event.argument;
            danger.app.IPCMessage ipcm = ipcie.getMessage();
            handleMessage(event.what, ipcm);
        }

        return(true);
    }

    /**
     * Builds a "send" IPC message whose attachment name and type are one-element arrays and whose
     * "attachment0" is the raw data, then sends it to "Email". It returns true once the message is
     * sent, whether or not it is accepted, and false for null data or an undetermined MIME type.
     */
    private static final boolean mailAudio(byte[] data, String name)
    {
        boolean status = false;
        if (data != null) {
            String mimeType = Format.determineMimeType(data);

            if (mimeType != null) {
                danger.app.IPCMessage ipcMsg;

                ipcMsg = new danger.app.IPCMessage();
                ipcMsg.addItem("action", "send");

                String []ta = new String[1];
                ta[0] = name;

                ipcMsg.addItem("attachment_name", ta);

                System.out.println("Mail audio. Mime " + mimeType);
                String []tm = new String[1];
                tm[0] = mimeType;

                ipcMsg.addItem("attachment_type", tm);

                ipcMsg.addItem("attachment0", data);

                Registrar.sendMessage("Email", ipcMsg, null);

                status = true;

                ta = null;
                tm = null;
                mimeType = null;
            }
        }
        return (status);
    }
    /**
     * Mails the AMR translation of the data once AudioManager reports 100 percent progress; the
     * result is named "encode_<rate>.amr", so a rate of 5 gives "encode_5.amr".
     */
    private static class EncodeAndMailThread extends Thread {
        @Override public void run() {

            int progress = 0;
            int lprogress = -1;

            System.out.println("AUDIO:xlate started");

            for (;;) {
                // mAbort is only set by the constructor when translateStart fails, so in that case
                // the loop exits at once.
                if (mAbort) {
                    break;
                }
                // Progress is read twice per pass, so the value printed can differ from the one
                // just tested.
                if (AudioManager.translateProgress() >= 100) {
                    break;
                }
                progress = AudioManager.translateProgress();
                if (progress != lprogress) {
                    System.out.println("AUDIO:xlate progress " + progress);
                    lprogress = progress;
                }
                // There is no sleep; yield only offers the CPU to other threads between polls.
                yield();
            }
            if (mAbort == false) {
                byte[] encodedData = AudioManager.translateResult();
                if (encodedData != null) {
                    // This prints the array object itself, not its contents or length.
                    System.out.println("AUDIO:xlate ok " + encodedData);
                    if (!mailAudio(encodedData, "encode_" + mRate +".amr" )) {
                        System.out.println("AUDIO:Failed to mail invalid audio");
                    }
                    encodedData = null;
                } else {
                    System.out.println("AUDIO:xlate failed, no data");
                }
            } else {
                System.out.println("AUDIO:xlate aborted");
            }
        }

        /**
         * Translation starts here, on the thread that constructs the object, before start() is
         * called. The source format is detected from the data, and a non-zero error marks the
         * thread to abort.
         */
        EncodeAndMailThread(AudioServices x, byte[] data, int rate) {
            super();
            owner = x;
            mAbort = false;
            mRate = rate;
            int err = AudioManager.translateStart(Format.determineType(data),
                                                  data,
                                                  Format.Type.AMR,
                                                  rate);
            if (err != 0) {
                System.out.println("AUDIO:xlate failed to start " + err);
                mAbort = true;
            }
        }

        final AudioServices owner;

        /**
         * Used only to build the attachment name.
         */
        private int mRate;
        /**
         * Written only in the constructor, before start(), so Thread.start makes the value visible
         * to run().
         */
        private boolean mAbort;
    }
}
