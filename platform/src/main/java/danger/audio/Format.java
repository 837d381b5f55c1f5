package danger.audio;

import danger.app.Application;
import danger.app.Event;
import danger.app.Resource;
import danger.app.ResourceDatabase;
import danger.system.Config;
import danger.system.Preferences;
import danger.util.Arrays;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;

public class Format {
// defaults


/**
 * Various constants
 */
public static final int DEFAULT_AMR_ENCODE_RATE = 0;




public interface Type
{
	// Reference types
	public static final int RAW_PCM = -2; //Uncompressed samples without header info.
	public static final int INVALID = -1;
	public static final int UNKNOWN = 0;
	public static final int MIDI = 1;
	public static final int RMF = 2;
	public static final int WAV = 3;
	public static final int AIF = 4;
	/**
	 * JTS and TSQ below share the value 8, so a switch can list only one of them.
	 */
	public static final int NRT = 6; //Nokia Ringtone.
	public static final int AMR = 7; //Adaptive Multi-Rate (voice)
	public static final int JTS = 8; //JAVA technology sound
	public static final int TSQ = 8; //TS 14.33 Tone Sequence
	public static final int MP3 = 9; //MP3
	public static final int XMF = 10; //Extensible Music Format (XMIDI) 
	public static final int SMAF = 11; //MMF, Synthetic Music Mobile Application Format (SMAF for Japanese)
	public static final int IMELODY = 12; //SMS ringtones for Nokia, Sony Ericsson, Motorola
	public static final int AAC = 13; //Advanced Audio Codec (MP4)
}

public interface Errors {
	public static final int OK = 0;
	// SoundProperties is not done yet
	public static final int NOT_FINISHED = -1;
	// you gave me a non zero bitrate and it isn't a valid bit rate
	public static final int BAD_ENCODE_RATE = -2;
	// we can't determine the type of file from the headers or data.
	public static final int CANT_DETERMINE_TYPE = -3;
	// This type isn't a form of PCM, and can't be coerced to one. Example a MIDI
	// file may not be translateable to PCM audio
	public static final int NOT_PCM_AUDIO = -4;

}

// format codes (if any) for raw pcm sound
public interface RecordType
{
	public static final int INVALID = -1;
	public static final int RAW_PCM = 0;
	public static final int AIF = 1;
	public static final int WAV_IMA_ADPCM = 2;
	public static final int WAV = 3;
	public static final int AIF_IMA_ADPCM = 4;
}

private static XlateThread sXlate = null;

/**
determineMimeType returns the string equivalent of the determineType const (see
above) based on the raw data passed in, or null if not valid mime.
*/
public static String determineMimeType(byte[] data) {
	// Stays null when the data is too short or unrecognised.
	String mime = null;
	int type = determineType(data);
	if (type != Type.UNKNOWN)
		mime = AudioManager.getCodecMimeType(type);
	return mime;
}


/**
getMimeTypes returns an array of strings equivalent
of all the mime types known to the system. Duplicates are not collapsed
*/
public static String[] getMimeTypes() {
	String[] mimes = null;
	int maxNative = AudioManager.getCodecInstalledCount();
	int maxJava = 0;
	int max = maxNative + maxJava;
	if (max > 0) {
		mimes= new String[max];
		int count = 0;
		for (; count < maxNative; count++)
			mimes[count] = AudioManager.getCodecMimeTypeFromIndex(count);
		for (; count < max; count++)
			mimes[count] = null; //TODO: java codecs
	}
	// Codec order from AudioManager is not relied on; the list is sorted case-insensitively and
	// may hold duplicates.
	if (mimes != null)
		Arrays.sort(mimes, String.CASE_INSENSITIVE_ORDER);
	return mimes;
}

/**
determineType returns a determineType const (see
above) based on the raw data passed in, or zero if not valid format.
*/
public static int determineType(byte[] data) {
	int fileType = Type.UNKNOWN;
	// Fewer than 4 bytes cannot be recognised, so the type stays UNKNOWN.
	if ( (data == null ) || (data.length < 4)) {
		if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
			System.out.println("Format.determineType(data) handed null data or length < 4");
	} else {
		fileType = AudioManager.isCodecSupported(data);
		AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT);
	}
	return fileType;
}

/**
determineType returns a determineType const (see
above) based on the raw file, or 0 if not valid format.
*/
public static int determineType(File file) {
	byte[] data = null;
	try {
		FileInputStream mediaFile = new FileInputStream(file);
		// Only the first 1024 bytes are examined; a shorter file leaves the rest of the buffer
		// zero. If the file cannot be opened, data stays null and the result is UNKNOWN.
		try {
			data = new byte[1024]; //TODO: read file progressively
			mediaFile.read(data);
		} finally {
			mediaFile.close();
		}
	} catch (Exception e) {
		System.out.println("AUDIO: Format.determineType failed accessing file " + file.getName());
	}
	return determineType(data);
}

/**
getMetaInfo returns a Metatag with as much information as can be extracted
from the file.
*/
public static Metatag getMetaInfo(File file) {
	String stringTags;
	Metatag tag=null;
	try {
		stringTags = AudioManager.metaTagDecode(file.getCanonicalPath());
		tag = new Metatag(file);
		// StringTokenizer treats each ';' as a delimiter and skips empty tokens, so ";;" separates
		// key and value alike; "title;;Song;;artist;;Band" gives 4 tokens and 2 pairs.
		StringTokenizer tok = new StringTokenizer(stringTags, ";;");
		int max = tok.countTokens();
		if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
			System.out.println("AUDIO: Format.getMetaInfo raw " + max +" tags: "+stringTags);
		// Tokens are read as key/value pairs; an odd trailing token is ignored.
		for (int count = 0; count < max/2; count++) {
			String key = tok.nextToken();
			String data = tok.nextToken();
			tag.add(key, data);
		}
	} catch (Exception e) {
		System.out.println("AUDIO: Format.getMetaInfo failed accessing file " + file.getName());
	}
	return tag;
}

/**
determines if the format code is streamable (true), or an 'all in one read' format (false)
*/
public static boolean isTypeFileStreamable(int type) {
	// Types not listed, including JTS and unknown codes, count as not streamable.
	boolean yes = false;
	switch (type) {
		case Type.WAV:
		case Type.AIF:
		case Type.AMR:
		case Type.MP3:
		case Type.AAC:
			yes = true;
			break;
		case Type.MIDI:
		case Type.RMF:
		case Type.NRT:
		case Type.XMF:
		case Type.SMAF:
		case Type.RAW_PCM:
		case Type.IMELODY:
			yes = false;
			break;
	}
	return yes;
}

/**
determines if the format code is streamable (true), or an 'all in one read' format (false)
is is like isTypeFileStreamable except that for example a wav file is false (because it presumes
the stream in is a typeless stream of BYTES and not a file).
*/
public static boolean isTypeStreamable(int type) {
	boolean yes = false;
	switch (type) {
		// Only frame-based codecs stream from bare bytes; WAV and AIF need their file headers, so
		// they are false here.
		case Type.AMR:
		case Type.MP3:
		case Type.AAC:
			yes = true;
			break;
		case Type.WAV:
		case Type.AIF:
		case Type.MIDI:
		case Type.RMF:
		case Type.NRT:
		case Type.XMF:
		case Type.SMAF:
		case Type.RAW_PCM:
		case Type.IMELODY:
			yes = false;
			break;
	}
	return yes;
}



/**
examines the format code and returns a boolean true if it can be dealt with
as a sound by use of AudioTrack, DirectAudioTrack, or AudioDecoder.
*/
public static boolean isTypeSound(int type)
{
	// Unlisted codes fall through as not a sound.
	boolean yes = false;
	switch (type)
	{
		case Type.WAV:
		case Type.MP3:
		case Type.AMR:
		case Type.AAC:
			yes = true;
			break;
		case Type.AIF:
			yes = true;
			break;

		//sequence formats are not sounds
		case Type.RMF:
		case Type.SMAF:
		case Type.XMF:
		case Type.MIDI:
		case Type.JTS:
		case Type.NRT:
		case Type.IMELODY:
		case Type.RAW_PCM:
			yes = false;
			break;
	}
	return yes;
}

/**
examines the format code and returns a boolean true if it can be dealt with
as a melody by use of SoundSequence.
*/
public static boolean isTypeSequence(int type)
{
	boolean yes = false;
	switch (type)
	{
		case Type.MIDI:
		case Type.RMF:
		case Type.NRT:
		case Type.IMELODY:
		case Type.XMF:
		case Type.SMAF:
		case Type.JTS:
			yes = true;
			break;
		case Type.WAV:
		case Type.AIF:
		case Type.AMR:
		case Type.RAW_PCM:
			yes = false;
			break;
	}
	return yes;
}

/**
	Takes the contents of a resource and, if possible, determines what kind of sound it is, if any.
 @param id: resource ID
 @param app: application to look in first, or null to only use system resources
 returns 0 if it's null or still could not determine the sound type.
 */
public static int determineTypeFromResource(int id, Application app) {
	// 16 bytes are enough to sniff a SEQ header; SOUND resources are sniffed with 12, then 1024 if
	// needed.
	byte[] bdata = new byte[16];
	Resource data = null;
	if (app != null) {
		if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
			System.out.println("AUDIO: :Looking for app resource SEQ " + id);
		// Application resources are searched before system ones, for both the SEQ (4) and SOUND
		// (3) kinds.
		data = app.getResource(4, id);
	}
	if (data == null) {
		if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
			System.out.println("AUDIO: :Looking for sys resource SEQ " + id);
		data = ResourceDatabase.getSysResource(4, id);
	}
	int type = 0;
	if (data != null) {
		try {
			data.getBytes(bdata, 0, 16);
			type = determineType(bdata);
			if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
				System.out.println("AUDIO: :found type " + type);

		} catch (Exception e) {
		}
		// A SEQ resource that cannot be identified is dropped so the SOUND lookup below gets a
		// try.
		if (type == Type.UNKNOWN)
		//SEQ resources can be RAW_PCM
			data = null;
	}
	if (data == null) {
		//if that didn't find it, maybe it was a RAW_PCM SOUND resource. so we need SOUND too.
		if (app != null) {
			if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
				System.out.println("AUDIO: :Looking for app resource SOUND " + id);
			data = app.getResource(3, id);
		}
		if (data == null) {
			if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
				System.out.println("AUDIO: :Looking for sys resource SOUND " + id);
			data = ResourceDatabase.getSysResource(3, id);
		}
		if (data != null) {
			try {
				data.getBytes(bdata, 0, 12);
				type = determineType(bdata);
				if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
					System.out.println("AUDIO: :found type " + type);
			} catch (Exception e) {
			}
			if (type == Type.UNKNOWN) {
				//SOUND resources can be RAW_PCM, so look deeper for PCM
				byte[] lotsadata = new byte[1024];
				// Raw PCM has no header, so a larger sample of up to 1024 bytes, capped at the
				// resource size, is handed to the detector.
				data.getBytes(lotsadata, 0, Math.min(lotsadata.length, data.getSize()));
				type = determineType(lotsadata);

				if (AudioManager.includesDebugLevel(AudioManager.DEBUG_FORMAT))
					System.out.println("AUDIO: :determineType(lotsadata) returns " + type);
			}
		}
	}
	bdata = null;
	data = null;
	return type;
}


/**
Figures out the SoundProperties for the source data, or emits a Format.Error
return code if it cannot be determined. Note that the sound properties are valid
even if the data is encoded, not just for PCM.
 */
public static int getSoundProperties(byte[] data, SoundProperties input) {
	int err = Errors.OK;
	int type = determineType(data);
	if (type != Type.UNKNOWN) {
		if (isTypeSound(type)) {
			int[] details = AudioManager.getCodecSoundProperties(data);
			if (details != null) {
				// input is written only on success; on an error return its fields are left
				// unchanged.
				input.mFormatType = type;
				input.mLengthInFrames = details[0];
				input.mSampleRate = details[1];
				input.mBitSize = details[2];
				input.mChannels = details[3];
				// Bytes are frames times channels times bytes per sample, e.g. 1000 frames, 2
				// channels, 16 bits gives 1000*2*2 = 4000.
				input.mLengthInBytes =
					input.mLengthInFrames * input.mChannels * (input.mBitSize / 8);
			} else
				err = Errors.CANT_DETERMINE_TYPE;
		} else
			err = Errors.NOT_PCM_AUDIO;
	} else
		err = Errors.CANT_DETERMINE_TYPE;
	return err;
}

/**
	Gets user default encoding rate for a format if any, so e.g. 
	stuff encode to AMR has a default.
  */
public static int getDefaultEncodeRate(int type) {
	int rate = 0;
	switch (type) {
		case Type.AMR:
			{
				int defaultRate = Config.getOptionValue("amr_encode_rate");
				// A zero config value falls back to the built-in default; a stored user preference
				// overrides both.
				if(defaultRate == 0) defaultRate = DEFAULT_AMR_ENCODE_RATE;
				rate = Preferences.getIntValue("amr_encode_rate", defaultRate);
			}
			break;
		default :
			// Other formats return 0, which canTranslate reads as the codec's default rate.
			rate = 0;
	}
	return rate;
}

/**
 Determines if the system has a means of translating sourceType to
 destType. See also Format.Type.
*/
public static boolean canTranslate(int sourceType, int destType) {
	return AudioManager.canTranslate(sourceType, destType);
}

/**
 Determines if the system has a means of translating sourceType to
 destType at the particular encode rate.
 @param destEncodeRate zero for the default rate, or a valid codec specific encode rate.
 See Format.Type
 @see Format#getDefaultEncodeRate
*/
public static boolean canTranslate(int sourceType, int destType, int destEncodeRate) {
	return AudioManager.canTranslate(sourceType, destType, destEncodeRate);
}

/**
 Translates data from sourceType to an equivalent form in destType.
 Passing zero as sourceType prompts the system to guess the type.
 Blocks until the translation is finished and returns the translated data,
 or null if it could not be translated.
 Certain sourceTypes, such as MIDI, which requires additional sample information
 for PCM audio, simply cannot be converted into PCM audio.
*/

public static byte[] translate(int sourceType, byte[] sourceData, int destType, int destEncodeRate) {
	byte[] result = null;
	if (sourceType == Type.UNKNOWN) {
		sourceType = determineType(sourceData);
	}
	if (sourceType != Type.UNKNOWN) {
		int err;
		// Returns null at once when the pair of types or the rate is not supported.
		if (!canTranslate(sourceType, destType, destEncodeRate)) {
			err = Errors.BAD_ENCODE_RATE;
			System.out.println("AUDIO: can't translate");
			return null;
		}
		// Only one native translation runs at a time, so any earlier one is stopped before
		// starting.
		AudioManager.translateStop(); //in general, cancel the previous operation
		if (AudioManager.getDebugLevel() > 1)
			System.out.println("AUDIO: xlate starting " + sourceType+" to "+destType+" @ "+destEncodeRate);
		int progress = translateProgress();
		int lastProgress = progress;
		if (AudioManager.translateStart(sourceType, sourceData, destType,destEncodeRate) == 0) {
			if (AudioManager.getDebugLevel() > 1)
				System.out.println("AUDIO: xlate started");
			// Busy-polls the native progress and blocks the caller until it reports 100.
			do {
				progress = translateProgress();
				if (progress != lastProgress) {
					if (AudioManager.getDebugLevel() > 1)
						System.out.println("AUDIO: xlate progress " + lastProgress);
					lastProgress = progress;
				}
			} while (progress < 100);
			result = AudioManager.translateResult();
			if (result != null) {
				if (AudioManager.getDebugLevel() > 1)
					System.out.println("AUDIO: xlate ok "+result);
			} else {
				if (AudioManager.getDebugLevel() > 1)
					System.out.println("AUDIO: xlate failed, no data");
			}
		} else
			err = Errors.CANT_DETERMINE_TYPE;
	}
	return result;
}

/**
 Translates data from sourceType to an equivalent form in destType.
 Passing zero as sourceType prompts the system to guess the type.
 The translation runs on its own thread and reports through complete or failed.
 Certain sourceTypes, such as MIDI, which requires additional sample information
 for PCM audio, simply cannot be converted into PCM audio.
 @param destEncodeRate zero for the default rate, or a valid codec specific encode rate.
 See Format.Type
 @return BAD_ENCODE_RATE if the types can't be converted at that encode rate,
 CANT_DETERMINE_TYPE if no type could be found
*/
public static int translateStart(int sourceType, byte[] sourceData, int destType,int destEncodeRate, Event complete, Event failed) {
	int err = Errors.OK;
	if (sourceType == Type.UNKNOWN) {
		sourceType = determineType(sourceData);
	}
	if (sourceType != Type.UNKNOWN) {
		if (!canTranslate(sourceType, destType, destEncodeRate)) {
			err = Errors.BAD_ENCODE_RATE;
			return err;
		}
		// Stops the old translation quietly so its thread stays silent when replaced.
		synchronized(Format.class) {
			translateStop(true); //in general, cancel the previous operation
			sXlate = new XlateThread(sourceType, sourceData, destType, destEncodeRate,complete,failed);
			// Returns OK once the thread is started; the result comes back through the complete or
			// failed event.
			sXlate.start();
		}
	} else
		err = Errors.CANT_DETERMINE_TYPE;
	return err;
}

/**
 Stops the running translation, if any; quiet is handed on to the thread's abort.
 */
private static final void translateStop(boolean quiet) {
	if (sXlate != null)
	{
		// The field is checked again inside the lock since another caller may have cleared it
		// before the lock was taken.
		synchronized(Format.class) {
			AudioManager.translateStop(); //in general, cancel the previous operation
			if (sXlate != null)
				sXlate.abort(quiet);
			// Cleared so a second stop call does nothing.
			sXlate = null;
		}
	}
}

/**
 Cancel the last translation, if there was any.
 */
public static void translateStop() {
	translateStop(false);
}

/**
 A method to poll the translation operation to find out how much is done.
 Returns 100 when it's complete, anything less means it's not done and is
 the percentage complete.
*/
public static int translateProgress() {
 	// Values below 100 are the percentage done; 100 means finished.
 	return AudioManager.translateProgress();
}
}
