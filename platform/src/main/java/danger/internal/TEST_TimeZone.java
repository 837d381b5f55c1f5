/*
 * Checks the platform TimeZone lookups against a table of expected behaviour. Two sample instants
 * are built, one that the table treats as outside northern daylight time and one inside it. Each
 * TZTestInfo row states whether the zone uses DST, its offset at each instant, whether its
 * daylight period is flipped, and whether the quarter-hour offset lookup must return that zone.
 * testTimeZones checks every row, logs each failure and carries on, then fails once at the end if
 * any row failed.
 */
package danger.internal;

import danger.util.DEBUG;

import junit.framework.AssertionFailedError;
import junit.framework.TestCase;

final public class TEST_TimeZone extends TestCase
{

  /**
   * Expected values for one zone. The offsets are seconds from GMT: mOffset1 applies at the first
   * sample instant and mOffset2 at the second.
   */
  final static class TZTestInfo
  {
    public TimeZone mTimeZone;
    public boolean  mHasDST;
    public int      mOffset1;
    public int      mOffset2;
    /**
     * When true, getTimeZoneFromQuarterHourGMTOffset must return this zone for its offset at each
     * instant. Arizona is false, for example, and its -25200 equals Mountain's preferred first
     * offset.
     */
    public boolean  mIsPreferred;
    public boolean  mUpsideDown; // DST falls in January rather than July (southern hemisphere)

    public
    TZTestInfo(
      TimeZone aTimeZone,
      boolean  aHasDST,
      int      aOffset1,
      int      aOffset2,
      boolean  aIsPreferred,
      boolean  aUpsideDown
    )
    {
      mTimeZone  = aTimeZone;
      mHasDST    = aHasDST;
      mOffset1   = aOffset1;
      mOffset2   = aOffset2;
      mIsPreferred  = aIsPreferred;
      mUpsideDown   = aUpsideDown;
    }
  };

  public final void
  testTimeZones()
  {
    Date noDSTdate = new Date(2006,1,7);
    Date dstDate = new Date(2006,7,4);
    // Multiplying by the long literal 1000L does the arithmetic in long, so the millisecond values
    // passed to the zone calls cannot overflow int.
    long milliTime1 = noDSTdate.getUnixTimeGMT()*1000L;
    long milliTime2 = dstDate.getUnixTimeGMT()*1000L;

    TimeZone alaskaTime   = TimeZone.getTimeZone(6);
    TimeZone pacificTime  = TimeZone.getTimeZone(5);
    TimeZone mountainTime = TimeZone.getTimeZone(4);
    TimeZone centralTime  = TimeZone.getTimeZone(3);
    TimeZone easternTime  = TimeZone.getTimeZone(2);
    TimeZone atlanticTime = TimeZone.getTimeZone(1);
    TimeZone britishTime  = TimeZone.getTimeZone(43);
    TimeZone deutschTime  = TimeZone.getTimeZone(44);
    
    TimeZone arizonaTime = TimeZone.getTimeZone(8);
    TimeZone hawaiiTime  = TimeZone.getTimeZone(10);
    TimeZone puertoRicoTime = TimeZone.getTimeZone(79);
    TimeZone samoaTime = TimeZone.getTimeZone(11);
    TimeZone guamTime = TimeZone.getTimeZone(77);

    TimeZone newfieTime  = TimeZone.getTimeZone(40);
    TimeZone iranTime    = TimeZone.getTimeZone(50);
    TimeZone afghanTime  = TimeZone.getTimeZone(52);
    TimeZone indianTime  = TimeZone.getTimeZone(55);
    TimeZone kathmanduTime  = TimeZone.getTimeZone(56);
    TimeZone rangoonTime  = TimeZone.getTimeZone(58);
    TimeZone adelaideTime  = TimeZone.getTimeZone(62);
    TimeZone lordHoweTime  = TimeZone.getTimeZone(78);
    TimeZone chathamTime  = TimeZone.getTimeZone(80);

    TimeZone minusTime  = TimeZone.getTimeZone(12);
    TimeZone gmtTime  = TimeZone.getTimeZone(24);
    TimeZone gmtPlus1Time  = TimeZone.getTimeZone(25);
    TimeZone plusTime  = TimeZone.getTimeZone(37);

    // For example, Pacific's -28800 is -8 hours at the first instant and its -25200 is -7 hours at
    // the second. Upside-down rows list the larger offset first, as Adelaide does with 37800 then
    // 34200.
    final TZTestInfo[] kTestInfo = new TZTestInfo[]
      {
        new TZTestInfo(alaskaTime, true, -32400, -28800, true, false),
        new TZTestInfo(pacificTime, true, -28800, -25200, true, false),
        new TZTestInfo(mountainTime, true, -25200, -21600, true, false),
        new TZTestInfo(centralTime, true, -21600, -18000, true, false),
        new TZTestInfo(easternTime, true, -18000, -14400, true, false),
        new TZTestInfo(atlanticTime, true, -14400, -10800, true, false),
        
        new TZTestInfo(arizonaTime, false, -25200, -25200, false, false),
        new TZTestInfo(hawaiiTime, false, -36000, -36000, true, false),
        new TZTestInfo(puertoRicoTime, false, -14400, -14400, false, false),
        new TZTestInfo(samoaTime, false, -39600, -39600, true, false),
        new TZTestInfo(guamTime, false, 36000, 36000, false, false),

        new TZTestInfo(britishTime, true, 0, 3600, true, false),
        new TZTestInfo(deutschTime, true, 3600, 7200, true, false),
        new TZTestInfo(newfieTime, true, -12600, -9000, true, false),
        new TZTestInfo(iranTime, true, 12600, 16200, true, false),
        new TZTestInfo(afghanTime, false, 16200, 16200, false, false),
        new TZTestInfo(indianTime, false, 19800, 19800, true, false),
        new TZTestInfo(kathmanduTime, false, 20700, 20700, true, false),
        new TZTestInfo(rangoonTime, false, 23400, 23400, true, false),
        new TZTestInfo(adelaideTime, true, 37800, 34200, true, true),
        new TZTestInfo(lordHoweTime, true, 39600, 37800, false, true),
        new TZTestInfo(chathamTime, true, 49500, 45900, true, true),
        new TZTestInfo(minusTime, false, -43200, -43200, true, false),
        new TZTestInfo(gmtTime, false, 0, 0, false, false),
        new TZTestInfo(gmtPlus1Time, false, 3600, 3600, false, false),
        new TZTestInfo(plusTime, false, 46800, 46800, false, false),
      };
    // Records any failure so that the remaining zones are still checked.
    boolean mTestFailed = false;

    int i = 0;
    for(;i<kTestInfo.length;i++)
    {
      TZTestInfo test = kTestInfo[i];
      TimeZone zone = test.mTimeZone;
      String zoneName = zone.getDisplayName();
      // Each zone's checks share one try block, so the first failed assert skips only the rest of
      // that zone's checks.
      try
      {
        assertEquals("DST match for "+zoneName, test.mHasDST, zone.useDaylightTime());
        assertEquals("Jan. match for "+zoneName, test.mOffset1, zone.getOffset(milliTime1));
        assertEquals("Jul. match for "+zoneName, test.mOffset2, zone.getOffset(milliTime2));
      
        // A flipped zone must be in daylight time at the first instant, if it has DST at all, and
        // never at the second; other zones are the reverse. A zone without DST passes only if it
        // is out of daylight time at both instants, because mHasDST is false.
        if(test.mUpsideDown)
        {
          assertEquals("Jan. in DST for "+zoneName, test.mHasDST, zone.inDaylightTime(milliTime1));
          assertEquals("Jul. in DST for "+zoneName, false, zone.inDaylightTime(milliTime2));
        }
        else
        {
          assertEquals("Jan. in DST for "+zoneName, false, zone.inDaylightTime(milliTime1));
          assertEquals("Jul. in DST for "+zoneName, test.mHasDST, zone.inDaylightTime(milliTime2));
        }
        // Every offset in the table is a multiple of 900, so the division is exact: Chatham gives
        // 49500/900 = 55 quarter hours and Newfoundland gives -12600/900 = -14.
        if(test.mIsPreferred)
        {
          // offsets are in seconds; 900 seconds per quarter hour
          assertEquals("Jan. preferred match for "+zoneName, zone, 
              TimeZone.getTimeZoneFromQuarterHourGMTOffset(test.mOffset1 / 900, milliTime1));
          assertEquals("Jul. preferred match for "+zoneName, zone, 
              TimeZone.getTimeZoneFromQuarterHourGMTOffset(test.mOffset2 / 900, milliTime2));
        }
      }
      catch(AssertionFailedError afe)
      {
        // The failure is logged rather than rethrown so that the loop moves on to the next zone.
        DEBUG.p("Assertion failed, continuing: "+afe.toString());
        mTestFailed = true;
      }
    }
    // A single failure is raised at the end so the test runner still reports the test as failed.
    if(mTestFailed)
      throw new AssertionFailedError("Some tests failed!");
  }

}
