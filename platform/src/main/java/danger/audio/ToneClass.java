package danger.audio;

//
//
// Tone Classes. Use '|' to combine classes.
//
public class ToneClass  {

   //
   // Pre-defined classes
   //
   public static final int 
                                NONE             =      0;
   public static final int 
                                FOREGROUND       =      1;  // Used for foreground apps
   public static final int 
                                BACKGROUND       =      2;  // Used for background apps (external keys)
   public static final int 
                                SYSTEM           =      4;  // External keys for system.
   public static final int 
                                CUSTOM           =      8;  // USES THE CUSTOM PROFILE
   public static final int 
                                KEY              =     16;  // INTERNAL KEY
   public static final int 
                                UNMUTABLE        =     32;  // CAN NOT BE MUTED VIA VOLUME
   public static final int 
                                ON_PHONE         =     64;  // Play when on the phone.
   public static final int 
                                BACKGROUND_SYSTEM=     128;  // WHEN IN BACKGROUND
   public static final int 
                                FOREGROUND_SYSTEM=     256;  // WHEN IN FOREGROUND
   public static final int 
                                FOREGROUND_DEFAULT=     FOREGROUND_SYSTEM | CUSTOM | FOREGROUND;
   /**
    * BACKGROUND_DEFAULT includes CUSTOM, so toVolumeClass maps it to volume class 1, not the
    * background class 2, because the CUSTOM test runs first.
    */
   public static final int 
                                BACKGROUND_DEFAULT=     BACKGROUND_SYSTEM | CUSTOM | BACKGROUND;
   public static final int 
                                MEDIAPLAYER_FORCE_FOLLOW = 395;
   public static final int 
                                ON_PHONE_ONLY    =     512;  
   public static final int 
                                MOOD             =     1024; // mood tone
   public static final int 
                                HIDDEN           =     32768; // not added to the list of all tones

   //
   // Apps.
   //
   public static final int
   APPS             =                              0xFFFF0000;

   
   /**
    * As an int this is -1 with every bit set, so it also covers every bit of APPS.
    */
   public static final int    ALL             =    0xFFFFFFFF;

   //
   // Map a class of tone to a class of volume.
   //
   public static int toVolumeClass( int klass )
   {
      //
      // If it is unmuteable, use the master volume class
      //
      if( ( klass & UNMUTABLE ) != 0   )return 0;

      //
      // See if it is custom.
      //
      if( ( klass & CUSTOM ) != 0 ) return 1;
      
      //
      // See if it is foreground.
      //
      if( ( klass & ToneClass.FOREGROUND ) != 0 )return 1;
      // Test order decides combined classes: UNMUTABLE beats everything, then CUSTOM and the
      // foreground bits give 1 before any background bit is looked at.
      if( ( klass & ToneClass.FOREGROUND_SYSTEM) != 0 )return 1;
      
      //
      // See if it is background
      //
      if( ( klass & BACKGROUND_SYSTEM ) != 0 )return 2;
      if( ( klass & BACKGROUND ) != 0 )return 2;
      
      //
      // See if it is system
      //
      if( ( klass & SYSTEM ) != 0 )return 4;

      // KEY is tested after SYSTEM, so SYSTEM | KEY maps to 4, not 5.
      if( ( klass & KEY ) != 0 )return 5;
      
      //
      // If we have no guess, use foreground
      //
      Tools.debugPrint( 0, "AUDIO:ToneClass.toVolumeClass can't find class "+klass);
      // Reached for NONE and for classes made only of bits such as ON_PHONE, ON_PHONE_ONLY, MOOD,
      // HIDDEN or APPS; they map to foreground class 1.
      return 1;
   }
}
