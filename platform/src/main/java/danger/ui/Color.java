/*
 * Holds one ARGB color as four public 0–255 fields and offers static helpers that work on colors
 * packed into an int as 0xAARRGGBB. Strings come in through fromString, which sends "#rrggbb" to
 * parseHexColor and anything else to getSymbolicColor. Both return fully opaque packed values,
 * which assign and the String constructor unpack into the fields. Blending, tinting and comparing
 * all work on packed ints and either ignore or override the alpha byte, while the named int
 * constants carry only the RGB bytes.
 */
package danger.ui;

public class Color
{
   public int toPacked()
   {
      // Shifts each field into its byte without masking, so it relies on the fields holding 0–255,
      // as the constructors and assign leave them.
      return (a << 24) | (r << 16) | (g << 8) | b;
   }

   public static int pack(int r, int g, int b)
   {
      // Alpha is forced to 0xff and each channel is cut to its low 8 bits, so pack(0x1ff, 0, 0)
      // gives 0xffff0000.
      return 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
   }

   public static int pack(int r, int g, int b, int a)
   {
      // Same layout as the three-argument form, but alpha comes from a, e.g. pack(0, 0, 0xff,
      // 0x80) gives 0x800000ff.
      return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
   }

   public String toString()
   {
      // Builds six lowercase hex digits with no '#' and drops alpha; values up to 15 get a leading
      // zero, so r = 10 becomes "0a" and 255 stays "ff".
      String rs = ((r <= 15) ? "0" : "") + Integer.toHexString(r);
      String gs = ((g <= 15) ? "0" : "") + Integer.toHexString(g);
      String bs = ((b <= 15) ? "0" : "") + Integer.toHexString(b);

      return rs + gs + bs;
   }

   public static String toString(int packedColor)
   {
      // Reads only the RGB bytes and ignores the top byte, giving the same text as the instance
      // toString.
      int r = (packedColor >> 16) & 0xff;
      int g = (packedColor >> 8) & 0xff;
      int b = packedColor & 0xff;

      String rs = ((r <= 15) ? "0" : "") + Integer.toHexString(r);
      String gs = ((g <= 15) ? "0" : "") + Integer.toHexString(g);
      String bs = ((b <= 15) ? "0" : "") + Integer.toHexString(b);

      return rs + gs + bs;
   }

   public static int fromString(String s)
   {
      // Picks the parser by the first character, so s needs at least one character; anything not
      // starting with '#' is treated as a color name.
      if (s.charAt(0) == '#')
         return parseHexColor(s);
      else
         return getSymbolicColor(s);
   }

   public void assign(int inR, int inG, int inB)
   {
      a = 0xff;
      r = inR & 0xff;
      g = inG & 0xff;
      b = inB & 0xff;
   }

   public void assign(int packedColor)
   {
      a = (packedColor >> 24) & 0xff;
      r = (packedColor >> 16) & 0xff;
      g = (packedColor >> 8) & 0xff;
      b = packedColor & 0xff;
   }

   public void assign(String s)
   {
      assign(fromString(s));
   }

   private static final int parseHexColor(String s)
   {
      final String orig = s;

      // Only '#' plus exactly six characters passes, e.g. "#ff8000" gives 0xffff8000; non-hex
      // digits make Integer.parseInt throw NumberFormatException.
      if (s.charAt(0) != '#' || s.length() != 7)
      {
         throw new RuntimeException("Invalid color \"" + orig + '"');
      }

      // parse the remaining six digits after the '#' at the beginning of the string
      return Integer.parseInt(s.substring(1), 16) | 0xff000000;
   }

   // Looks up a name in SYMBOLIC_COLORS ("name:rrggbb;" entries), ignoring case
   private static final int getSymbolicColor(String s)
   {
      int sLen = s.length();
      int colonAt;

      // Each entry is a name, ':', six hex digits and ';', so the next name starts eight
      // characters past the colon; the loop ends once at reaches the table length.
      for (int at = 0, colorsLen = SYMBOLIC_COLORS.length(); at < colorsLen; at = colonAt + 8)
         {
            colonAt = SYMBOLIC_COLORS.indexOf(':', at);
            // Matching lengths first makes the case-insensitive compare an exact match, so "gray"
            // does not match the start of "gray0".
            if (colonAt - at == sLen)
               {
                  if (SYMBOLIC_COLORS.regionMatches(true, at, s, 0, sLen))
                     {
                        // Starting at 0xff means the six 4-bit shifts below leave 0xff in the
                        // alpha byte, so "orange" yields 0xffffa500.
                        int v = 0xff;

                        for (int i = 1; i < 7; ++i)
                           {
                              char c = SYMBOLIC_COLORS.charAt(colonAt + i);
                              // c & 0xf gives the low nibble and letters (bit 0x40 set) add 9, so
                              // '7' (0x37) gives 7 and 'a' (0x61) or 'A' (0x41) gives 1 + 9 = 10.
                              int d = (c & 0xf) + ((c & 0x40) == 0 ? 0 : 9);

                              v = v << 4 | d;
                           }

                        return v;
                     }
               }
         }

      // Reached when no entry matches, including FUCHSIA, which exists only as an int constant.
      throw new RuntimeException("Invalid color \"" + s + '"');
   }

   public static boolean colorsEqual(int color1, int color2)
   {
      // Forcing both alpha bytes to 0xff compares only RGB, so RED (0x00ff0000) equals 0xffff0000.
      return (color1 | 0xff000000) == (color2 | 0xff000000);
   }

   public static int blend(int fg, int bg, int opacity)
   {
      // Each channel moves from bg toward fg by (fg - bg) * opacity / 256, with 0x80 added to
      // round, e.g. fg 255, bg 0, opacity 128 gives (255*128 + 128) >> 8 = 128.
      opacity &= 0xff;
      int fg_r = (fg >> 16) & 0xff;
      int fg_g = (fg >> 8) & 0xff;
      int fg_b = fg & 0xff;

      int bg_r = (bg >> 16) & 0xff;
      int bg_g = (bg >> 8) & 0xff;
      int bg_b = bg & 0xff;

      int r = bg_r + (((fg_r - bg_r) * opacity + 0x80) >> 8);
      int g = bg_g + (((fg_g - bg_g) * opacity + 0x80) >> 8);
      int b = bg_b + (((fg_b - bg_b) * opacity + 0x80) >> 8);

      return 0xff000000 | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
   }

   public static int colorize(int color, int r, int g, int b)
   {
      // Scales each channel by factor/256, e.g. channel 200 with r = 128 gives 200*128 >> 8 = 100;
      // the result is always opaque.
      int r2 = (((color >> 16) & 0xff) * (r & 0xff)) >> 8;
      int g2 = (((color >> 8) & 0xff) * (g & 0xff)) >> 8;
      int b2 = ((color & 0xff) * (b & 0xff)) >> 8;

      return 0xff000000 | ((r2 & 0xff) << 16) | ((g2 & 0xff) << 8) | (b2 & 0xff);
   }

   // Constructors

   public Color(Color c)
   {
      a = c.a;
      r = c.r;
      g = c.g;
      b = c.b;
   }

   public Color()
   {
      // r, g and b keep their default 0, so this is opaque black.
      a = 0xff;
   }

   public Color(int packedColor)
   {
      // Alpha comes from the top byte as given, so Color(RED) gets a = 0 because the constants
      // below have no alpha byte.
      a = (packedColor >> 24) & 0xff;
      r = (packedColor >> 16) & 0xff;
      g = (packedColor >> 8) & 0xff;
      b = packedColor & 0xff;
   }

   public Color(int inR, int inG, int inB)
   {
      a = 0xff;
      r = inR & 0xff;
      g = inG & 0xff;
      b = inB & 0xff;
   }

   public Color(int inR, int inG, int inB, int inA)
   {
      a = inA & 0xff;
      r = inR & 0xff;
      g = inG & 0xff;
      b = inB & 0xff;
   }

   public Color(String s)
   {
      // Goes through fromString, so the result is always opaque and a malformed string throws from
      // the parsers.
      assign(s);
   }

   // Fields

   public int a;
   /**
    * Stay 0–255 when set through the constructors or assign; as public fields, direct writes are
    * not checked.
    */
   public int r;
   public int g;
   public int b;

   // Constants

   private static final String SYMBOLIC_COLORS =
      "black:000000;white:ffffff;red:ff0000;green:00ff00;blue:0000ff;cyan:00ffff;magenta:ff00ff;orange:ffa500;purple:a520f0;violet:f082f0;yellow:ffff00;pink:ffc0cb;gray0:000000;gray1:111111;gray2:222222;gray3:333333;gray4:444444;gray5:555555;gray6:666666;gray7:777777;gray8:888888;gray9:999999;gray10:aaaaaa;gray11:bbbbbb;gray12:cccccc;gray13:dddddd;gray14:eeeeee;gray15:ffffff;";

   /**
    * RGB-only values with a top byte of 0, whereas getSymbolicColor returns the same colors with
    * alpha 0xff.
    */
   public static final int BLACK = 0x000000;
   public static final int WHITE = 0xffffff;
   public static final int RED = 0xff0000;
   public static final int GREEN = 0x00ff00;
   public static final int BLUE = 0x0000ff;
   public static final int CYAN = 0x00ffff;
   public static final int MAGENTA = 0xff00ff;
   public static final int ORANGE = 0xffa500;
   public static final int PURPLE = 0xa520f0;
   public static final int VIOLET = 0xf082f0;
   public static final int YELLOW = 0xffff00;
   public static final int PINK = 0xffc0cb;

   public static final int GRAY0 = 0x000000;
   public static final int GRAY1 = 0x111111;
   public static final int GRAY2 = 0x222222;
   public static final int GRAY3 = 0x333333;
   public static final int GRAY4 = 0x444444;
   public static final int GRAY5 = 0x555555;
   public static final int GRAY6 = 0x666666;
   public static final int GRAY7 = 0x777777;
   public static final int GRAY8 = 0x888888;
   public static final int GRAY9 = 0x999999;
   public static final int GRAY10 = 0xaaaaaa;
   public static final int GRAY11 = 0xbbbbbb;
   public static final int GRAY12 = 0xcccccc;
   public static final int GRAY13 = 0xdddddd;
   public static final int GRAY14 = 0xeeeeee;
   public static final int GRAY15 = 0xffffff;

   public static final int FUCHSIA = 0xdc0067;
}
