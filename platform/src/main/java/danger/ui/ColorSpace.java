/*
 * Names pixel formats as int codes and answers questions about them through switch tables: whether
 * a code is known, its bits per pixel, a display name, its kind and its family. Gray, indexed and
 * most RGB codes are a base in the second byte plus a small offset. The RGB16, YCbCr 4:2:0 and
 * 4:2:2 variants instead share a family value in the low byte and differ in the second byte.
 * getFamily folds those variants onto their default member, and every other code is its own
 * family; all methods are static and keep no state.
 */
package danger.ui;

public class ColorSpace
{
   // positive constant values are integers which encode the number of bits
   // and color space.

   // first 8 bits is the color space indicator and second 8 bits is the color space
   // family, so that various special functions which pertain to a family can still be used.
   // For example, RGB24_RGB uses all its bits for the color space, so both the cs and cs family
   // are the same. RGB16_(any style of 16-bit rgb) has its color space encoded in the first
   // 8 bits, and the 2nd octet is RGB16, the family.

   public static final int NONE = 0;

   /**
    * Gray codes run 0x101 to 0x10c but skip 0x109 to 0x10b, which RGB16_BGR, YCB_CR420_YYYYUV and
    * YCB_CR422_YYVU already use; all codes must be distinct, or the switches below would get
    * duplicate case labels and not compile.
    */
   public static final int BASE_GRAY = 0x100;
   public static final int GRAY1 = BASE_GRAY + 1;
   public static final int GRAY2 = BASE_GRAY + 2;
   public static final int GRAY4 = BASE_GRAY + 3;
   public static final int GRAY8 = BASE_GRAY + 4;
   public static final int GRAY16 = BASE_GRAY + 5;
   public static final int GRAY16_ALPHA = BASE_GRAY + 6;
   public static final int GRAY32_ALPHA = BASE_GRAY + 7;
   public static final int GRAY1_PACKED = BASE_GRAY + 8;
   public static final int GRAY1_VERTICAL = BASE_GRAY + 12;

   /**
    * Same value as GRAY1, so it must never also appear as a case label.
    */
   public static final int MONO = GRAY1;

   /**
    * Indexed codes are 0x205 to 0x208; 0x209 and 0x20b already belong to RGB16_RGB_LE and
    * YCB_CR422_YYUV.
    */
   public static final int BASE_INDEXED = 0x200;
   public static final int INDEXED1 = BASE_INDEXED + 5;
   public static final int INDEXED2 = BASE_INDEXED + 6;
   public static final int INDEXED4 = BASE_INDEXED + 7;
   public static final int INDEXED8 = BASE_INDEXED + 8;

   /**
    * RGB codes take 0x301 to 0x308 and 0x30c to 0x30e, leaving 0x30b to YCB_CR422_VYUY; the 444,
    * 4444, 555 and 1555 formats live here rather than in the RGB16 family.
    */
   public static final int BASE_RGB = 0x300;
   public static final int RGB24_RGB = BASE_RGB + 1;
   public static final int RGB32_ARGB = BASE_RGB + 2;
   public static final int RGB48_RGB = BASE_RGB + 3;
   public static final int RGB64_ARGB = BASE_RGB + 4;
   public static final int RGB32_BGRx = BASE_RGB + 5;
   public static final int RGB32_BGRA = BASE_RGB + 6;
   public static final int RGB8_RGB_332 = BASE_RGB + 7;
   public static final int RGB16_RGB_444 = BASE_RGB + 8;
   public static final int RGB16_ARGB_4444 = BASE_RGB + 12;
   public static final int RGB16_RGB_555 = BASE_RGB + 13;
   public static final int RGB16_ARGB_1555 = BASE_RGB + 14;

   /**
    * The family value 9 sits in the low byte and the variant in the second byte: RGB16_RGB is
    * 0x009, RGB16_BGR 0x109 and RGB16_RGB_LE 0x209.
    */
   public static final int BASE_RGB16 = 9;
   public static final int RGB16_RGB = BASE_RGB16 + 0;
   public static final int RGB16_BGR = BASE_RGB16 + 0x100;
   public static final int RGB16_RGB_LE = BASE_RGB16 + 0x200;
   /**
    * Alias of the default variant and the value getFamily returns for the whole family.
    */
   public static final int RGB16 = RGB16_RGB;

   /**
    * Family 10, with UYVYYY at 0x00a and YYYYUV at 0x10a.
    */
   public static final int BASE_YCB_CR420 = 10;
   public static final int YCB_CR420_UYVYYY = BASE_YCB_CR420 + 0;
   public static final int YCB_CR420_YYYYUV = BASE_YCB_CR420 + 0x100;
   public static final int YCB_CR420 = YCB_CR420_UYVYYY;

   /**
    * Family 11, with variants from 0x00b up to 0x40b.
    */
   public static final int BASE_YCB_CR422 = 11;
   public static final int YCB_CR422_UYVY = BASE_YCB_CR422 + 0;
   public static final int YCB_CR422_YYVU = BASE_YCB_CR422 + 0x100;
   public static final int YCB_CR422_YYUV = BASE_YCB_CR422 + 0x200;
   public static final int YCB_CR422_VYUY = BASE_YCB_CR422 + 0x300;
   public static final int YCB_CR422_YUYV = BASE_YCB_CR422 + 0x400;
   public static final int YCB_CR422 = YCB_CR422_UYVY;

   /**
    * Selects the low byte, which for the three low-byte families is the family value, e.g. 0x109 &
    * 0xff = 9.
    */
   private static final int FAMILY_MASK = 0xff;

   /**
    * 0xff00 picks out the base of a gray, indexed or RGB code, e.g. GRAY8 (0x104) & MASK_GRAY =
    * 0x100; the low-byte families use 0xff instead, e.g. YCB_CR422_YUYV (0x40b) & 0xff = 11.
    */
   public static final int MASK_GRAY = 0xff00;
   public static final int MASK_INDEXED = 0xff00;
   public static final int MASK_RGB = 0xff00;
   public static final int MASK_RGB16 = 0xff;
   public static final int MASK_YCB_CR420 = 0xff;
   public static final int MASK_YCB_CR422 = 0xff;

   /**
    * NONE, BASE_GRAY, BASE_INDEXED and BASE_RGB return false; aliases such as RGB16, YCB_CR422 and
    * the low-byte bases pass because they equal a listed member.
    */
   public static boolean isValid(int cs)
   {
      switch (cs)
      {
         case GRAY1:
         case GRAY1_PACKED:
         case GRAY1_VERTICAL:
         case GRAY2:
         case GRAY4:
         case GRAY8:
         case GRAY16:
         case GRAY16_ALPHA:
         case GRAY32_ALPHA:
         case INDEXED1:
         case INDEXED2:
         case INDEXED4:
         case INDEXED8:
         case RGB24_RGB:
         case RGB32_ARGB:
         case RGB48_RGB:
         case RGB64_ARGB:
         case RGB32_BGRx:
         case RGB32_BGRA:
         case RGB8_RGB_332:
         case RGB16_RGB:
         case RGB16_RGB_LE:
         case RGB16_BGR:
         case RGB16_RGB_444:
         case RGB16_ARGB_4444:
         case RGB16_RGB_555:
         case RGB16_ARGB_1555:
         case YCB_CR420_UYVYYY:
         case YCB_CR420_YYYYUV:
         case YCB_CR422_UYVY:
         case YCB_CR422_YYVU:
         case YCB_CR422_YYUV:
         case YCB_CR422_VYUY:
         case YCB_CR422_YUYV:
            return true;

         default:
            return false;
      }
   }

   /**
    * Gives -1 for unknown codes and also for every YCbCr code, none of which has a case here, so a
    * result must be checked before use as a size.
    */
   public static int bitsPerPixel(int cs)
   {
      switch (cs)
      {
         case GRAY1:
         case GRAY1_PACKED:
         case GRAY1_VERTICAL:
         case INDEXED1:
            return 1;

         case GRAY2:
         case INDEXED2:
            return 2;

         case GRAY4:
         case INDEXED4:
            return 4;

         case GRAY8:
         case INDEXED8:
         case RGB8_RGB_332:
            return 8;

         case GRAY16:
         case GRAY16_ALPHA:
         case RGB16_BGR:
         case RGB16_RGB_444:
         case RGB16_ARGB_4444:
         case RGB16_RGB_555:
         case RGB16_ARGB_1555:
         case RGB16_RGB_LE:
         case RGB16:
            return 16;

         case GRAY32_ALPHA:
         case RGB32_ARGB:
         case RGB32_BGRx:
         case RGB32_BGRA:
            return 32;

         case RGB24_RGB:
            return 24;

         case RGB48_RGB:
            return 48;

         case RGB64_ARGB:
            return 64;
      }

      return -1;
   }

   /**
    * Unlisted codes come back as bare hex with no prefix, e.g. BASE_GRAY gives "100".
    */
   public static String getName(int cs)
   {
      switch (cs)
      {
         case GRAY1:
            return "Gray1";
         case GRAY1_PACKED:
            return "Gray1Packed";
         case GRAY1_VERTICAL:
            return "Gray1Vertical";
         case GRAY2:
            return "Gray2";
         case GRAY4:
            return "Gray4";
         case GRAY8:
            return "Gray8";
         case GRAY16_ALPHA:
            return "Gray16Alpha";
         case GRAY32_ALPHA:
            return "Gray32Alpha";
         case GRAY16:
            return "Gray16";
         case INDEXED1:
            return "Indexed1";
         case INDEXED2:
            return "Indexed2";
         case INDEXED4:
            return "Indexed4";
         case INDEXED8:
            return "Indexed8";
         case RGB8_RGB_332:
            return "RGB8_RGB_332";
         case RGB16_RGB:
            return "RGB16_RGB";
         case RGB16_RGB_LE:
            return "RGB16_RGB_little_endian";
         case RGB16_BGR:
            return "RGB16_BGR";
         case RGB16_RGB_444:
            return "RGB16_RGB_444";
         case RGB16_ARGB_1555:
            return "RGB16_ARGB_1555";
         case RGB16_ARGB_4444:
            return "RGB16_ARGB_4444";
         case RGB16_RGB_555:
            return "RGB16_RGB_555";
         case RGB24_RGB:
            return "RGB24_RGB";
         case RGB32_ARGB:
            return "RGB32_ARGB";
         case RGB32_BGRA:
            return "RGB32_BGRA";
         case RGB32_BGRx:
            return "RGB32_BGRx";
         case RGB48_RGB:
            return "RGB48_RGB";
         case RGB64_ARGB:
            return "RGB64_ARGB";
         case YCB_CR422_YYUV:
            return "YCbCr422_YYUV";
         case YCB_CR420_YYYYUV:
            return "YCbCr420_YYYYUV";
         // The default 4:2:2 and 4:2:0 layouts get the plain family names.
         case YCB_CR422_UYVY:
            return "YCbCr422";
         case YCB_CR420_UYVYYY:
            return "YCbCr420";
         case YCB_CR422_VYUY:
            return "YCbCr422_VYUY";
         case YCB_CR422_YUYV:
            return "YCbCr422_YUYV";
         case YCB_CR422_YYVU:
            return "YCbCr422_YYVU";
      }

      return Integer.toHexString(cs);
   }

   /**
    * Tests exact codes rather than MASK_GRAY, so only the nine listed gray codes return true.
    */
   public static boolean isGray(int cs)
   {
      switch (cs)
      {
         case GRAY1:
         case GRAY1_PACKED:
         case GRAY1_VERTICAL:
         case GRAY2:
         case GRAY4:
         case GRAY8:
         case GRAY16:
         case GRAY16_ALPHA:
         case GRAY32_ALPHA:
            return true;
      }
      return false;
   }

   public static boolean isIndexed(int cs)
   {
      switch (cs)
      {
         case INDEXED1:
         case INDEXED2:
         case INDEXED4:
         case INDEXED8:
            return true;
      }
      return false;
   }

   /**
    * Covers these seven 0x3xx codes plus every RGB16 variant through isRGB16.
    */
   public static boolean isRGB(int cs)
   {
      switch (cs)
      {
         case RGB24_RGB:
         case RGB32_ARGB:
         case RGB48_RGB:
         case RGB64_ARGB:
         case RGB32_BGRA:
         case RGB32_BGRx:
         case RGB8_RGB_332:
            return true;
      }
      return isRGB16(cs);
   }

   /**
    * Includes the 16-bit codes under BASE_RGB as well as the low-byte family, so it is a wider set
    * than getFamily(cs) == RGB16.
    */
   public static boolean isRGB16(int cs)
   {
      switch (cs)
      {
         case RGB16_RGB:
         case RGB16_RGB_LE:
         case RGB16_BGR:
         case RGB16_RGB_444:
         case RGB16_ARGB_1555:
         case RGB16_ARGB_4444:
         case RGB16_RGB_555:
            return true;
      }
      return false;
   }

   public static boolean isYCbCr420(int cs)
   {
      switch (cs)
      {
         case YCB_CR420_UYVYYY:
         case YCB_CR420_YYYYUV:
            return true;
      }
      return false;
   }

   public static boolean isYCbCr422(int cs)
   {
      switch (cs)
      {
         case YCB_CR422_UYVY:
         case YCB_CR422_YYVU:
         case YCB_CR422_YYUV:
         case YCB_CR422_VYUY:
         case YCB_CR422_YUYV:
            return true;
      }
      return false;
   }

   /**
    * Every valid code that is not gray counts as color, including indexed and YCbCr codes.
    */
   public static boolean isColor(int cs)
   {
      return isIndexed(cs) || isRGB(cs) || isYCbCr420(cs) || isYCbCr422(cs);
   }

   /**
    * Example: YCB_CR422_VYUY (0x30b) gives YCB_CR422 (0x00b) and RGB16_BGR gives RGB16.
    */
   public static int getFamily(int cs)
   {
      switch (cs)
      {
         case RGB16_RGB:
         case RGB16_BGR:
         case RGB16_RGB_LE:
            return RGB16;
         case YCB_CR422_UYVY:
         case YCB_CR422_YYVU:
         case YCB_CR422_YYUV:
         case YCB_CR422_VYUY:
         case YCB_CR422_YUYV:
            return YCB_CR422;
         case YCB_CR420_UYVYYY:
         case YCB_CR420_YYYYUV:
            return YCB_CR420;
      }

      // All other codes are their own family, including unknown codes and 16-bit formats such as
      // RGB16_RGB_555.
      return cs;
   }
}
