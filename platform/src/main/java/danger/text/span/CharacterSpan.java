/*
 * Draws, measures and line-breaks text whose character runs carry span annotations. Series walks a
 * CharSequence and, when it is Spanned, splits it at each character-span transition. It hands
 * every run and its overlapping spans to Set, which folds them into one font, colors and
 * decorations, plus an optional DrawnSpan that takes over drawing or measuring. Set puts back the
 * pen's color and font after each run, so runs can be drawn back to back with one pen.
 * getVerticalDimensions packs ascent plus descent, and descent, into a single int, and DrawnSpan
 * results are decoded from that same format.
 */
package danger.text.span;

import danger.ui.Font;
import danger.ui.Pen;
import danger.util.LineBreaker;
import danger.util.LineBreakerArguments;

/**
 * Spans that affect how runs of characters are drawn and measured.
 *
 * Certain convenience methods are provided to more easily work with
 * CharacterSpans.  See {@link Set Set}.
 */
public interface CharacterSpan
{
    /**
     * Class key passed to nextSpanTransition and getSpansOverlapping, so only character spans
     * split runs and get gathered.
     */
    static final Class CHARACTER_SPAN_TYPE = CharacterSpan.class;

    /**
     * Convenience methods, to more easily work with
     * CharacterSpans.
     */
    final class Set
    {
        /**
         * Holds only static helpers, so no instances are made.
         */
        private Set() {}

        /**
         * Draws one run of text whose spans are constant.
         * Used by {@link Series#drawText Series.drawText}, which breaks
         * the input into runs at span transitions.
         *
         * The Pen's color and font are restored afterwards.
         * Font and style spans are combined; for colors, later spans
         * override earlier ones.
         */
        public static final int drawText( Pen p, CharSequence text, int off, int len,
                                          int xstart, int t, int b, int y,
                                          Object[] annotations )
        {
            // With no spans the run is drawn directly at baseline b, and the pen's own result is
            // returned as the advance.
            if ( annotations == null )
                return p.drawText( xstart, b, text, off, len );
            return drawTextOrBlank( false, p, text, off, len, xstart, 0, t, b, y, annotations );
        }

        /**
         * Shared by text drawing and blank drawing. When blank is true no glyphs are drawn, text
         * is unused and wid is the caller's width. Otherwise wid is replaced by the measured or
         * drawn width. Returns wid so callers can advance x.
         */
        private static final int drawTextOrBlank( boolean blank, Pen p, CharSequence text, int off, int len,
                                                  int xstart, int wid, int t, int b, int y,
                                                  Object[] annotations )
        {
            // Saved so that every temporary color or font change below can be undone before
            // returning.
            int orig_color = p.getColor();
            Font orig_font = p.getFont();

            boolean url = false;
            boolean underline = false;
            boolean strike = false;
            boolean halo = false;
            // fg starts as the pen's current color, so text without a foreground ColorSpan draws
            // unchanged.
            int fg = orig_color;
            int bg = 0;
            boolean has_fg = false;
            boolean has_bg = false;
            Font f = orig_font;
            DrawnSpan drawn = null;
            boolean overlay = false;
            int i;

            if ( annotations != null )
            {
                int n = annotations.length;

                // First pass collects every effect. Where several spans set the same thing, the
                // last one in the array wins for DrawnSpan and for each color, while fonts are
                // composited one after another in array order.
                for (  i = 0; i < n; ++i )
                {
                    Object o = annotations[i];

                    if ( o instanceof DrawnSpan )
                        drawn = (DrawnSpan) o;

                    if ( o instanceof OverlaySpan )
                        overlay = true;

                    if ( o instanceof ColorSpan )
                    {
                        ColorSpan cs = (ColorSpan) o;

                        if ( cs.hasForeground() )
                        {
                            has_fg = true;
                            fg = cs.getForeground();
                        }

                        if ( cs.hasBackground() )
                        {
                            has_bg = true;
                            bg = cs.getBackground();
                        }
                    }

                    // One object may be both a FontSpan and a StyleSpan; composite handles either
                    // or both in a single lookup.
                    boolean isss = o instanceof StyleSpan;
                    if ( o instanceof FontSpan || isss )
                    {
                        f = composite( f, o );
                    }

                    if ( isss )
                    {
                        StyleSpan ss = (StyleSpan) o;
                        int style = ss.getStyle();
                        // Both bits are drawn as lines further down.
                        if ( (style & Font.F_UNDERLINE) != 0 )
                            underline = true;
                        if ( (style & Font.F_STRIKETHROUGH) != 0 )
                            strike = true;
                    }

                    if ( o instanceof HaloSpan )
                        halo = true;
                }

                // Baseline shifts are summed in a second pass so that each one uses the fully
                // composited font. For example, shifts of -3 and +1 move b by -2, toward the top
                // t.
                for (  i = 0; i < n; ++i )
                {
                    Object o = annotations[i];

                    if ( o instanceof BaselineShiftSpan )
                    {
                        BaselineShiftSpan bss = (BaselineShiftSpan) o;
                        b += bss.getBaselineShift( f );
                    }
                }
            }

            
            // The background must be painted before the text, so real text is measured first,
            // using the DrawnSpan's advance when one is present.
            if ( has_bg )
            {
                if ( !blank )
                {
                    if ( drawn != null )
                        wid = drawn.getAdvance( f, text, off, len, annotations );
                    else wid = f.getAdvance( text, off, len );
                }
                // Fills the band from top t to bottom y across the run, then puts back the color
                // so the text pass starts from the original.
                p.setColor( bg );
                p.fillRect( xstart-1, t, xstart+wid, y );
                p.setColor( orig_color );
            }

            // The halo is drawn only for real text without a DrawnSpan. It is painted over the
            // background and before the text, with the outline variant and the pen's outline
            // color, so the normal text lands on top of it.
            if ( !blank && halo )
            if ( drawn == null ) 
            {
                int c = p.getTextOutlineColor();
                p.setColor( c );
                Font has_outline = f.findVariant( null, -1, Font.F_HOLLOW );
                p.setFont( has_outline );
                p.drawText( xstart, b, text, off, len );
                p.setFont( orig_font );
                p.setColor( orig_color );
            }

            if ( !blank )
            {
                if ( drawn != null )
                {
                    p.setColor( fg );
                    p.setFont( f );
                    wid = drawn.drawText( p, text, off, len, xstart, t, b, y, annotations );
                    p.setFont( orig_font );
                    p.setColor( orig_color );
                }
                else
                {
                    p.setColor( fg );
                    p.setFont( f );
                    wid = p.drawText( xstart, b, text, off, len );
                    p.setFont( orig_font );
                    p.setColor( orig_color );
                }
            }

            // The extra line is skipped when the composited font already carries the underline
            // style.
            if ( underline && (f.getStyle() & Font.F_UNDERLINE) == 0 )
            {
                p.setColor( fg );
                p.drawLine( xstart, b+1, xstart+wid-1, b+1 );
                p.setColor( orig_color );
            }

            // The strike line sits half the ascent above the baseline, for example 5 pixels above
            // it for an ascent of 10.
            if ( strike )
            {
                int rise = f.getAscent()/2;
                p.setColor( fg );
                p.drawLine( xstart, b-rise, xstart+wid-1, b-rise );
                p.setColor( orig_color );
            }

            // Overlays run last, after wid is final, so they can draw over the text across its
            // full width. Each OverlaySpan in the array is called in order.
            if ( overlay )
            {
                int n = annotations.length;
                for ( i = 0; i < n; ++i )
                {
                    Object o = annotations[i];
                    if ( o instanceof OverlaySpan )
                    {
                        OverlaySpan os = (OverlaySpan) o;
                        os.overlay( p, xstart, wid, t, b, y, annotations );
                    }
                }
            }

            return wid;
        }

        /**
         * Draw the span decorations (background, underline, strike, overlays)
         * for a blank area of the given width.
         */
        public static final int drawBlank( Pen p, int xstart, int wid, int t, int b, int y,
                                           Object[] annotations )
        {
            // Passes null text with zero length. The blank flag keeps drawTextOrBlank from
            // measuring or drawing glyphs and skips the halo, so only the background, underline,
            // strike and overlays from the spans appear.
            return drawTextOrBlank( true, p, null, 0, 0, xstart, wid, t, b, y, annotations );
        }

        /**
         * Width of a run of text, taking its spans into account.
         */
        public static final int getWidth( Font f, CharSequence text, int off, int len,
                                          Object[] annotations )
        {
            // Without spans, measuring goes straight to the font.
            if ( annotations == null )
                return f.getWidth( text, off, len );
            return widthOrAdvance( true, f, text, off, len, annotations );
        }

        /**
         * Advance of a run of text, taking its spans into account.
         */
        public static final int getAdvance( Font f, CharSequence text, int off, int len,
                                            Object[] annotations )
        {
            if ( annotations == null )
                return f.getAdvance( text, off, len );
            return widthOrAdvance( false, f, text, off, len, annotations );
        }

        /**
         * Folds spans the same way drawing does, without colors or decorations: fonts are
         * composited in array order, and the last DrawnSpan, if any, does the measuring. The wid
         * flag picks width over advance.
         */
        private static final int widthOrAdvance( boolean wid, Font f, CharSequence text, int off, int len,
                                                 Object[] annotations )
        {
            DrawnSpan drawn = null;

            if ( annotations != null )
            {
                int n = annotations.length;
                for ( int i = 0; i < n; ++i )
                {
                    Object o = annotations[i];

                    if ( o instanceof DrawnSpan )
                        drawn = (DrawnSpan) o;

                    if ( o instanceof FontSpan || o instanceof StyleSpan )
                        f = composite( f, o );
                }
            }

            if ( wid )
            {
                if ( drawn != null )
                    return drawn.getWidth( f, text, off, len, annotations );
                return f.getWidth( text, off, len );
            }
            else
            {
                if ( drawn != null )
                    return drawn.getAdvance( f, text, off, len, annotations );
                return f.getAdvance( text, off, len );
            }
        }

        /**
         * text is presumed to be all in one span context
         */
        public static final boolean findLineBreakCandidate( Font f, int wid_avail, CharSequence text, int total,
                                                            LineBreakerArguments c,
                                                            Object[] annotations )
        {
            // With spans present, the break is searched using the composited font. A DrawnSpan, if
            // any, decides the break for its run instead of LineBreaker.
            if ( annotations == null )
                return LineBreaker.findLineBreakCandidate( f, wid_avail, text, total, c );

            DrawnSpan drawn = null;

            if ( annotations != null )
            {
                int n = annotations.length;
                for ( int i = 0; i < n; ++i )
                {
                    Object o = annotations[i];

                    if ( o instanceof DrawnSpan )
                        drawn = (DrawnSpan) o;

                    if ( o instanceof FontSpan || o instanceof StyleSpan )
                        f = composite( f, o );
                }
            }

            if ( drawn != null )
                return drawn.findLineBreakCandidate( f, wid_avail, text, total, c, annotations );

            return LineBreaker.findLineBreakCandidate( f, wid_avail, text, total, c );
        }

        /**
         * Returns a font variant for one span. A span that is both kinds supplies family, size and
         * style. A FontSpan alone supplies family and size with style 0. A StyleSpan alone
         * supplies its style with null family and size -1. Any other object leaves f unchanged.
         */
        private static final Font composite( Font f, Object o )
        {
            final boolean isfs = o instanceof FontSpan;
            final boolean isss = o instanceof StyleSpan;
            if ( isfs )
            {
                if ( isss )
                {
                    FontSpan fs = (FontSpan) o;
                    StyleSpan ss = (StyleSpan) o;
                    f = f.findVariant( fs.getFamily(), fs.getSize(), ss.getStyle() );
                }
                else
                {
                    FontSpan fs = (FontSpan) o;
                    f = f.findVariant( fs.getFamily(), fs.getSize(), 0 );
                }
            }
            else if ( isss )
            {
                StyleSpan ss = (StyleSpan) o;
                f = f.findVariant( null, -1, ss.getStyle() );
            }
            return f;
        }
    }

    /**
     * Multi-run counterpart to Set: each method splits the range at character-span transitions and
     * adds up the results of the runs.
     */
    final class Series
    {
        public static final int getWidth( Font f, CharSequence text )
        {
            return getWidth( f, text, 0, text.length() );
        }

        public static final int getWidth( Font f, CharSequence text, int off, int len )
        {
            return widthOrAdvance( true, f, text, off, len );
        }

        public static final int getAdvance( Font f, CharSequence text )
        {
            return getAdvance( f, text, 0, text.length() );
        }

        public static final int getAdvance( Font f, CharSequence text, int off, int len )
        {
            return widthOrAdvance( false, f, text, off, len );
        }

        private static final int widthOrAdvance( boolean wid, Font f, CharSequence text, int off, int len )
        {
            int xstart = 0;
            // Each iteration covers one run [i, next), and plain text is a single run over the
            // whole range. For example, off 0 and len 10 with transitions at 3 and 6 give runs
            // 0..3, 3..6 and 6..10, each measured with its own spans.
            for ( int next, i = off; i < off+len; i = next )
            {
                next = off+len;
                boolean spanned = text instanceof Spanned;
                if ( spanned )
                    next = ((Spanned) text).nextSpanTransition( i, off+len, CharacterSpan.CHARACTER_SPAN_TYPE );
                // Clamps the transition to the end of the range, so no run reaches past off+len
                // and the loop ends.
                if ( next > off+len ) next = off+len;
                Object[] annotations = null;
                if ( spanned )
                    annotations = ((Spanned) text).getSpansOverlapping( i, next, CharacterSpan.CHARACTER_SPAN_TYPE );

                //the same as {@link Set#widthOrAdvance Set#widthOrAdvance}
                if ( wid )
                {
                    if ( annotations == null )
                        xstart += f.getWidth( text, i, next-i );
                    else
                        xstart += Set.getWidth( f, text, i, next-i, annotations );
                }
                else
                {
                    if ( annotations == null )
                        xstart += f.getAdvance( text, i, next-i );
                    else
                        xstart += Set.getAdvance( f, text, i, next-i, annotations );
                }
            }
            // Sum of the run widths or advances, starting from 0.
            return xstart;
        }

        /**
         * Draws the whole text with its spans; y is the baseline.
         */
        public static final int drawText( Pen p, int x, int y, CharSequence text )
        {
            return drawText( p, x, y, text, 0, text.length() );
        }

        /**
         * Draws part of the text with its spans; y is the baseline,
         * and the top and bottom are taken from the pen's font.
         */
        public static final int drawText( Pen p, int x, int y, CharSequence text,
                                          int off, int len )
        {
            Font f = p.getFont();
            // Takes the top as baseline minus ascent and the bottom as baseline plus descent from
            // the pen's font. For example, baseline 20 with ascent 12 and descent 4 gives top 8
            // and bottom 24.
            return drawText( p, x, y-f.getAscent(), y, y+f.getDescent(), text, off, len, null, null );
        }

        /**
         * Same as the full drawText, with no extra spans and nothing excluded.
         */
        public static final int drawText( Pen p, int x, int t, int b, int y,
                                          CharSequence text, int off, int len )
        {
            return drawText( p, x, t, b, y, text, off, len, null, null );
        }

        /**
         * Draws the text run by run, breaking at span transitions.
         * Spans that are instances of exclude are dropped, and
         * extraAnnotations are added to the spans of every run.
         * Returns the total advance.
         */
        public static final int drawText( Pen p, int x, int t, int b, int y,
                                          CharSequence text, int off, int len,
                                          Object[] extraAnnotations,
                                          Class exclude )
        {
            // Remembered so the total advance can be returned as the distance x moved.
            int ox = x;

            for ( int next, i = off; i < off+len; i = next )
            {
                next = off+len;
                boolean spanned = text instanceof Spanned;
                if ( spanned )
                    next = ((Spanned) text).nextSpanTransition( i, off+len, CharacterSpan.CHARACTER_SPAN_TYPE );
                if ( next > off+len ) next = off+len;
                Object[] annotations = null;
                if ( spanned )
                    annotations = ((Spanned) text).getSpansOverlapping( i, next, CharacterSpan.CHARACTER_SPAN_TYPE );
                // Excluded spans are removed by shifting later entries left. Scanning runs from
                // the end, so a shift never moves an unchecked entry under k. For example, [A, X,
                // B] with X excluded becomes [A, B, B] with n 2, and is then trimmed to [A, B].
                if ( annotations != null && exclude != null )
                {
                    int n = annotations.length, orign = n;
                    for ( int k = n-1; k >= 0; --k )
                    {
                        if ( exclude.isInstance( annotations[k] ) )
                        {
                            System.arraycopy( annotations, k+1, annotations, k, n-(k+1) );
                            --n;
                        }
                    }
                    // A shorter array is built only when something was removed, so leftover
                    // trailing entries are never seen by later code.
                    if ( n != orign )
                    {
                        Object[] nuannotations = new Object[n];
                        System.arraycopy( annotations, 0, nuannotations, 0, n );
                        annotations = nuannotations;
                    }
                }
                // Extra annotations are appended after the run's own spans. For colors and
                // DrawnSpan, where the last span wins, the extras therefore take precedence.
                if ( annotations == null )
                {
                    if ( extraAnnotations != null )
                        annotations = extraAnnotations;
                }
                else
                {
                    if ( extraAnnotations != null )
                    {
                        Object[] nuannotations = new Object[ annotations.length + extraAnnotations.length ];
                        System.arraycopy( annotations, 0, nuannotations, 0, annotations.length );
                        System.arraycopy( extraAnnotations, 0, nuannotations, annotations.length, extraAnnotations.length );
                        annotations = nuannotations;
                    }
                }

                //the same as {@link Set#drawText Set#drawText}
                if ( annotations == null )
                    x += p.drawText( x, b, text, i, next-i );
                else
                    x += Set.drawText( p, text, i, next-i, x, t, b, y, annotations );
            }
            // Total advance across all runs.
            return x-ox;
        }

        /**
         * Computes the ascent and descent of the text, taking its
         * height-affecting spans and baseline shifts into account.
         * Returns (ascent + descent) in the upper half-word and
         * the descent in the lower half-word.
         */
        public static final int getVerticalDimensions( Font f, CharSequence text, int off, int len )
        {
            // t and b track the largest ascent and descent over all runs; 0 means no run has set
            // them yet.
            int t = 0;
            int b = 0;

            int delta_above = 0;
            int delta_below = 0;

            if ( !(text instanceof Spanned) ) //no shift
            {
                t = f.getAscent();
                b = f.getDescent();

                // Packs (ascent + descent) into the upper 16 bits and descent into the lower 16.
                // For example, ascent 10 and descent 3 give (13 << 16) | 3.
                return (t+b << 16) | b;
            }

            for ( int next, i = off; i < off+len; i = next )
            {
                // Only height-affecting spans split runs and are gathered in this loop.
                next = ((Spanned) text).nextSpanTransition( i, off+len, CharacterHeightAffectingSpan.CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE );
                Object[] annotations = ((Spanned) text).getSpansOverlapping( i, next, CharacterHeightAffectingSpan.CHARACTER_HEIGHT_AFFECTING_SPAN_TYPE );
                // A run with no such spans contributes the base font's metrics.
                if ( annotations == null )
                {
                    int tt = f.getAscent();
                    int bb = f.getDescent();
                    if ( tt > t ) t = tt;
                    if ( bb > b ) b = bb;
                    continue;
                }
                int n = annotations.length;

                //first check styling
                Font ff = f;
                {
                    boolean fonted = false;
                    for ( int m = 0; m < n; ++m )
                    {
                        if ( annotations[m] instanceof FontSpan
                             || annotations[m] instanceof StyleSpan )
                        {
                            fonted = true;
                            // Fonts are composited in array order. The result ff is also used
                            // below for DrawnSpan and baseline-shift queries, even when no font
                            // span was found.
                            ff = Set.composite( ff, annotations[m] );
                        }
                    }

                    if ( fonted )
                    {
                        int tt = ff.getAscent();
                        int bb = ff.getDescent();
                        if ( tt > t ) t = tt;
                        if ( bb > b ) b = bb;
                    }
                }

                //now check drawn spans
                for ( int m = 0; m < n; ++m )
                {
                    if ( annotations[m] instanceof DrawnSpan )
                    {
                        // A DrawnSpan answers in the same packed format. The (char) cast takes the
                        // low 16 bits as the descent, and the ascent is the high half minus that.
                        // For example, 851971 decodes to descent 3 and ascent 13 - 3 = 10.
                        int tb = (( (DrawnSpan) annotations[m] ).getVerticalDimensions( ff, text, i, next, annotations ));
                        int bb = (char)tb;
                        int tt = (tb >> 16) - bb;
                        if ( tt > t ) t = tt;
                        if ( bb > b ) b = bb;
                    }
                }

                //now check baseshift
                for ( int m = 0; m < n; ++m )
                {
                    if ( !(annotations[m] instanceof BaselineShiftSpan ) )
                        continue;
                    BaselineShiftSpan bss = (BaselineShiftSpan) annotations[m];
                    int dy = bss.getBaselineShift( ff );
                    // A negative shift raises the text, so its size widens the ascent; a positive
                    // one lowers it and widens the descent. Only the largest shift on each side is
                    // kept, not their sum.
                    if ( dy < 0 )
                    {
                        dy = -dy;
                        if ( dy > delta_above ) delta_above = dy;
                    }
                    else
                    {
                        if ( dy > delta_below ) delta_below = dy;
                    }
                }
            }
            // If no run yielded a positive value, the base font's metrics are used.
            if ( t == 0 )
                t = f.getAscent();
            if ( b == 0 )
                b = f.getDescent();

            // Shifts are added after the maxima are taken, so ascent 10 with a -4 shift yields 14.
            t += delta_above;
            b += delta_below;
            return (t+b << 16) | b;
        }
    }
}
