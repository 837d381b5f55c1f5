/*
 * Small helpers for the audio code: a null-tolerant vector membership test, debug printing gated
 * by AudioManager's debug level, a phone off-hook check, and reading a whole file into a byte
 * array.
 */
package danger.audio;

import danger.system.Hardware;
import danger.system.phone.Phone;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/* miscellaneous tools */

class Tools  
{

   public static boolean isStringInVector( Vector v, String str )
   {
      if (v == null || str == null) return(false);

      return(v.contains(str));
   }

   public static void debugPrint( String msg )
   {
      debugPrint( AudioManager.DEBUG_GENERAL, msg );
   }

   /**
    * Select 0 prints whenever any debug level is set; otherwise every bit of select must be set in
    * the level, e.g. select 6 prints at level 7 but not at level 4.
    */
   public static void debugPrint( int select, String msg )
   {
      int currSet = AudioManager.getDebugLevel();

      if( select == 0 )
      {
         if( currSet != 0 )System.err.println( msg );
      }
      else
      {
         if( ( currSet & select ) == select )System.err.println( msg );
      }
   }

   /**
    * This returns true if the phone is off hook.
    */
   static boolean isPhoneActive() 
   {
      Phone phone = Hardware.getPhoneInterface();       // get a phone handle

      boolean active = phone.isOffHook();


      // This log line appears only when the debug level is exactly -1.
      if (AudioManager.getDebugLevel() == -1)
      {
         System.err.println("AUDIO::Tools.isPhoneActive "+active);
      }
      return (active);
   }
   static public byte [] getFileAsBytes(File file)
   {
     byte[] file_data = null;
     FileInputStream f = null;

     try{
       f = new FileInputStream(file);
       // The buffer is sized from the file length cast to int.
       file_data = new byte[(int)file.length()];
       f.read(file_data);
       f.close();
     }
     catch(Exception e){
        System.out.println("AUDIO::Tools.getFileAsBytes horked on "+file.getName());
        if (f != null) try { f.close(); } catch (Exception e2) {}
     }
     f = null;
     
     return file_data;
   }
}
