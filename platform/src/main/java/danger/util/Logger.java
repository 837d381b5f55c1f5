package danger.util;

import danger.util.format.DateFormat;

import java.io.PrintStream;
import java.util.Date;

/**
 * This class generates logging information. This is a convenience wrapper around
 * toString().append(...) calls so the logging calls can be short (one line)
 * and so the logging levels can be turned on and off at runtime.
 */
public class Logger
{
    /**
     * Levels are single bits so setLogLevel can combine them with |. LOG_NONE silences every level
     * except info().
     */
    public static final int LOG_NONE    = 0x0000;

    public static final int LOG_FATAL   = 0x0001;
    public static final int LOG_ERROR   = 0x0002;
    public static final int LOG_WARNING = 0x0004;
    public static final int LOG_NOTICE  = 0x0008;
    public static final int LOG_DEBUG   = 0x0010;
    public static final int LOG_ALL     = 0x00FF;

    // everything except debug
    public static final int LOG_DEFAULT = 0x00EF;
    
    /**
     * This is every bit set, -1 as an int. print() also accepts it by equality, so info() output
     * appears even under LOG_NONE.
     */
    private static final int LOG_INFO   = 0xFFFFFFFF; // something will always print.

    private int mLevel;
    private String mContext;
    private String mDateFormat;
    private PrintStream mStream;
    
    public Logger(String context)
    {
        this(context, LOG_DEFAULT, null);
    }
    
    public Logger(String context, int level)
    {
        this(context, level, null);
    }
    
    /**
     * A null stream falls back to System.out. No date is printed until setDateFormat is given a
     * format.
     */
    public Logger(String context, int level, PrintStream stream)
    {
        mLevel = level;
        mContext = context;
        mStream = (stream == null) ? System.out : stream;
    }

    /**
     * Configure the logger to log only the levels in level
     * 
     * @param level an int that is treated as a bitfield to indicate the levels to log. e.g.
     *              if you want to log everything, do setLogLevel(LOG_ALL);
     */
    public void setLogLevel(int level)
    {
        mLevel = level;
    }
    
    /**
     * The destination stream for logging; null selects System.out.
     */
    public void setPrintStream(PrintStream stream)
    {
        if (stream == null)
            stream = System.out;
        
        mStream = stream;
    }
    
    /**
     * Specify if the date is printed, and if so, in what format.
     */
    public void setDateFormat(String fmt)
    {
        // Null turns the date prefix off again.
        mDateFormat = fmt;
    }
    
    public void debug(String s)
    {
        print(s, LOG_DEBUG);
    }
    
    public void notice(String s)
    {
        print(s, LOG_NOTICE);
    }

    public void warning(String s)
    {
        print(s, LOG_WARNING);
    }

    public void error(String s)
    {
        print(s, LOG_ERROR);
    }
    
    public void fatal(String s)
    {
        print(s, LOG_FATAL);
    }
    
    public void info(String s)
    {
        print(s, LOG_INFO);
    }

    private void print(String s, int level)
    {
        // A message prints only when its bit is in mLevel. Output looks like "[ctx.warning]:
        // text", or "[<date> @ ctx.warning]: text" once a date format is set.
        if ((level & mLevel) > 0 || level == LOG_INFO) 
        {
            StringBuilder sb = new StringBuilder();
            
            sb.append("[");
            if (mDateFormat != null)
            {
                String now = DateFormat.withFormat(mDateFormat, new Date());
                sb.append(now + " @ ");
            }
            
            sb.append(mContext);
            sb.append(".");
            sb.append(level2name(level));
            
            sb.append("]: ");
            sb.append(s);
            
            mStream.println(sb.toString());
        }
    }
    
    private String level2name(int level)
    {
        // Only single-level values have names; any combined mask would print as "unknown".
        switch (level)
        {
        case LOG_DEBUG:
            return "debug";
        case LOG_NOTICE:
            return "notice";
        case LOG_WARNING:
            return "warning";
        case LOG_ERROR:
            return "error";
        case LOG_FATAL:
            return "fatal";
        case LOG_INFO:
            return "info";
        default:
            return "unknown";
        }
    }
}
