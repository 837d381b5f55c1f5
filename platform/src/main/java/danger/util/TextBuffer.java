package danger.util;

import danger.text.span.SpanWatcherSpan;
import danger.text.span.Spannable;
import danger.text.span.Spanned;
import danger.text.span.SpannedString;
import danger.text.span.StandardSpannable;
import danger.text.span.TextWatcherSpan;

import java.util.Vector;

/**
	Sequence of characters, kept in a gap buffer, and Spans
	overlaid upon ranges of that sequence.
	<p>
	Span starting offset is inclusive, ending offset is
	exclusive.
	<p>
	Each end of a Span is declared to either include or
	exclude inserts made exactly at that end.
	<p>
	Deletion of text overlapped by spans will shrink the Span.
	<p>
	An optional input filter can screen inserted characters.
*/

public class TextBuffer implements CharSequence, Spanned, Spannable,
	TextBufferLike {

    /**
     * Character storage, including the gap.
     */
    char [] mStorage;

    /**
     * The Point.
     */
    private int mPoint;

    /**
     * Storage for spans and their locations.
     */
    private Object [] mSpanKeys;
    /**
     * Bounds are storage indices, not text offsets. A bound at mGapStart stands for that text
     * offset on the near side of the gap, and one at mGapStart + mGapLength stands for the same
     * offset on the far side. Text inserted at the gap therefore lands after the first kind of
     * bound and before the second.
     */
    private int [] mSpanStarts, mSpanEnds;
    /**
     * Flag 1 puts a start that sits at the gap on the far side, and flag 2 does the same for an
     * end. Flag 4 snaps bounds to line breaks when spans are copied in on insertion. Flag 0x10
     * lets an empty span stretch over text inserted at it.
     */
    private int [] mSpanFlags;
    private int mSpanCount;

    private int mSpanWatchers;
    private int mTextWatchers;

    /**
     * Pending span change notification, and span changes
     * queued while the text is changing.
     */
    private Object mSpanChangeNotification;
    private Vector mPendingSpanChanges;
    private boolean mTextChanging;

    /**
     * Start and length of the unused gap in mStorage.
     */
    int mGapStart;
    /**
     * mStorage.length - mGapLength is always the text length.
     */
    int mGapLength;

    /**
     * There is the idea of a 'filter', which can screen out
     * undesirable characters.
     */
    private TextInputFilter mFilter;


    /**
     * Moves the gap to the point, shifting text
     * either up or down in memory as needed.
     */
    private final void _moveGapToPoint () {
	// Gap and point refer to the same place.
	if (mPoint == mGapStart) return;

	int inPointLoc = getPoint();

	// Adjust span bounds for movement.
	for (int i = 0; i < mSpanCount; i++) {
	    int spanStart = mSpanStarts [i];
	    int spanEnd = mSpanEnds [i];

	    if (spanStart > mGapStart)
		spanStart = spanStart - mGapLength;

	    if ((mSpanFlags[i] & 1) != 0) {
 		// Incl. inserts at start.

		// E.g., "+wombat" -- follows uninterrupted.
		if (spanStart < inPointLoc)
		    mSpanStarts [i] = spanStart;
		else
		    mSpanStarts [i] = spanStart + mGapLength;
	    } else {
 		// Excl. inserts at start.

		// E.g., "-wombat" -- must push ahead at the
		// point to leave a gap.
		if (spanStart <= inPointLoc)
		    mSpanStarts [i] = spanStart;
		else
		    mSpanStarts [i] = spanStart + mGapLength;
	    }

	    if (spanEnd > mGapStart)
		spanEnd = spanEnd - mGapLength;

	    if ((mSpanFlags[i] & 2) != 0) {
		// Incl. inserts at end.

		if (spanEnd < inPointLoc)
		    mSpanEnds [i] = spanEnd;
		else
		    mSpanEnds [i] = spanEnd + mGapLength;
	    } else {
		// Excl. inserts at end.

		if (spanEnd <= inPointLoc)
		    mSpanEnds [i] = spanEnd;
		else
		    mSpanEnds [i] = spanEnd + mGapLength;
	    }
	}

	// Move data into or out of the gap.

	int pointPlusGapLength = mPoint + mGapLength;
	// With the point before the gap, the text from the point up to the gap start moves up so that
	// it ends where the gap used to end.
	if (mPoint < mGapStart) {
	    // Move text to postgap.
	    int movement = mGapStart - mPoint;	// move this much.

	    System.arraycopy (mStorage, 
				mPoint, mStorage,				
				pointPlusGapLength, movement);
	} else if (pointPlusGapLength > mStorage.length) {
	    // Move text postgap to pregap.
	    int gapStartPlusGapLength = mGapStart + mGapLength;
	    
	    int movement = mPoint - gapStartPlusGapLength;
	    System.arraycopy (mStorage, gapStartPlusGapLength,
				mStorage, mGapStart, movement);
	    mPoint = mGapStart + movement;
	} else {
	    // The moved point already points past the gap.
	    int movement = mPoint - mGapStart;
	    System.arraycopy (mStorage, mGapStart + mGapLength,
		mStorage, mGapStart, movement);
	    mPoint -= mGapLength;
	}
	mGapStart = mPoint;
    }

    /**
      * Inserts the String into this TextBuffer.
      *	Equivalent to insert (CharSequence).
      */
    public synchronized void insert (String inString) {
	insert ((CharSequence)inString);
    }

    /**
      * Inserts the chars, and any spans, of a CharSequence at the point,
      *	running them through the input filter if one is set.
      */
    public synchronized void insert (CharSequence inString) {
	int addlen = inString.length();

	// Edits are refused while a span watcher is being notified and while text watchers get
	// textChanged. mTextChanging stays set for the whole edit.
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

        int origPoint = getPoint();
	CharSequence filtered = null;

	if (mFilter == null) {
	    mTextChanging = true;
	    Object change = null;

	    // Ensure enough buffer available -- grow if need be.
	    if (addlen >= mGapLength)
		_growBuffer (addlen + 1 - mGapLength);

	    _moveGapToPoint ();

	    if (mTextWatchers > 0) {
		// change stays null when no text watcher spans exist, and the notify calls below receive
		// it as is.
		change = StandardSpannable.notifyTextWillChange(this, origPoint, 0);
	    }

	    // Insert source data into TextBuffer space.
	    StringUtils.getChars (inString, 0, addlen, mStorage, mGapStart);

	    // Adjust location of Gap and Point.
	    mPoint += addlen;
	    mGapStart += addlen;
	    mGapLength -= addlen;		

	    if (inString instanceof Spanned) {
		Spanned sp = (Spanned) inString;
		Object[] rawspans = sp.getAllSpans(null);

		if (rawspans != null) {
		    for (int i = 0; i < rawspans.length; i++) {
			Object o = rawspans[i];
			int st = sp.getSpanStart(o);
			int en = sp.getSpanEnd(o);
			int fl = sp.getSpanFlags(o);

			// A key already in this buffer keeps its place. Only new keys are copied, shifted by
			// the insertion offset.
			if (getSpanStart(o) == -1)
			    setSpanInInsertion(o, st + origPoint,
					en + origPoint, fl,
					origPoint, addlen);
		    }
		}
	    }
	    stretchSpans(origPoint, addlen);

	    StandardSpannable.notifyTextChanged(change, addlen);

	    // mTextChanging is cleared before the queued span changes run, so they apply directly
	    // instead of being queued again. afterTextChanged comes last, once edits are allowed
	    // again.
	    mTextChanging = false;
	    doPendingSpanChanges();

	    StandardSpannable.notifyAfterTextChanged(change);
	} else if ((inString instanceof String
		&& (filtered = mFilter.processString((String)inString)) != null)
	    || (inString instanceof Spanned
		&& (filtered = mFilter.processSpanned((Spanned)inString)) != null)) {
	    // The filter supplied a replacement for the whole text.
	    addlen = filtered.length();
	    if (addlen >= mGapLength) {
		_growBuffer (addlen + 1 - mGapLength);
	    }
	    _moveGapToPoint ();
	    mTextChanging = true;
	    Object change = null;
	    if (mTextWatchers > 0) {
		change = StandardSpannable.notifyTextWillChange(this, origPoint, 0);
	    }
	    StringUtils.getChars(filtered, 0, addlen, mStorage, mGapStart);

	    // Adjust location of Gap and Point.
	    mPoint += addlen;
	    mGapStart += addlen;
	    mGapLength -= addlen;		

	    if (filtered instanceof Spanned) {
		Spanned sp = (Spanned) filtered;
		Object[] rawspans = sp.getAllSpans(null);

		if (rawspans != null) {
		    for (int i = 0; i < rawspans.length; i++) {
			Object o = rawspans[i];
			int st = sp.getSpanStart(o);
			int en = sp.getSpanEnd(o);
			int fl = sp.getSpanFlags(o);

			if (getSpanStart(o) == -1)
			    setSpanInInsertion(o, st + origPoint,
					en + origPoint, fl,
					origPoint, addlen);
		    }
		}

	    }
	    stretchSpans(origPoint, addlen);
	    StandardSpannable.notifyTextChanged(change, addlen);
	    mTextChanging = false;
	    doPendingSpanChanges();
	    StandardSpannable.notifyAfterTextChanged(change);
	} else {

	    // Filter chars from inString individually,
	    // and keep track of the spans.

	    mTextChanging = true;
	    Object change = null;
	    
	    _moveGapToPoint ();
	    if (mTextWatchers > 0)
		change = StandardSpannable.notifyTextWillChange(this, origPoint, 0);
	    
	    Object[] spans = null;
	    int[] ss = null;
	    int[] se = null;
	    int[] sf = null;
	    if (inString instanceof Spanned) {
		spans = ((Spanned) inString).getAllSpans(null);
		if (spans != null) {
		    int spansLength = spans.length;
		    Spanned sp = (Spanned) inString;
		    ss = new int[spansLength];
		    se = new int[spansLength];
		    sf = new int[spansLength];
		    for (int i = 0; i < spansLength; i++) {
			Object o = spans[i];
			// mGapStart is the insertion offset here, so these are buffer offsets. Each dropped
			// char pulls in the bounds that lie past it. For example, inserting "xyz" at 5 with
			// 'y' dropped turns a source span 1..3 into 6..7 over 'z'.
			ss[i] = sp.getSpanStart(o) + mGapStart;
			se[i] = sp.getSpanEnd(o) + mGapStart;
			sf[i] = sp.getSpanFlags(o);
		    }
		}
	    }

	    int realadded = 0;
	    for (int i = 0; i < addlen; i++) {
		char c = inString.charAt(i);

		// Run it through the current character filter.
		c = mFilter.processChar(c);

		// The filter returns '\0' for a char to drop.
		if (c == '\0') {
		    if (spans != null) {
			// Pull span bounds back over the skipped character.
			int j;
			for (j = 0; j < spans.length; j++) {
			    if (ss[j] > mGapStart)
				ss[j]--;
			    if (se[j] > mGapStart)
				se[j]--;
			}
		    }

		    continue;
		}

		// As in insert(char), a free gap slot must remain after each char.
		if (1 >= mGapLength) {
		    _growBuffer (2 - mGapLength);
		}

		// Insert char into our TextBuffer space.
		mStorage [mGapStart] = c;

		// Adjust location of Gap and Point.
		mPoint ++;  mGapStart++;  
		mGapLength--;		
		realadded++;
	    }

	    if (spans != null) {
		for (int i = 0; i < spans.length; i++) {
		    if (getSpanStart(spans[i]) == -1) {
			// A span emptied by dropped chars is still kept unless its flags & 3 equal 1.
			if ((se[i] > ss[i]) || ((sf[i] & 3)
			    != 1)) {

			    setSpanInInsertion(spans[i], ss[i], se[i], sf[i],
					origPoint, realadded);
			}
		    }
		}
	    }
	    stretchSpans(origPoint, realadded);

	    StandardSpannable.notifyTextChanged(change, realadded);
	    mTextChanging = false;
	    doPendingSpanChanges();
	    StandardSpannable.notifyAfterTextChanged(change);
	}

    }

    /**
      * Inserts the char into this TextBuffer at the point,
      *	running it through the input filter if one is set.
      *
      *	@param inChar  the character to insert.
      */
    public synchronized void insert (char inChar) {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

	if (mFilter != null) {
	    inChar = mFilter.processChar(inChar);
	    if (inChar == '\0')
		return;
	}

	// A gap of 1 or less grows first, so at least one slot stays free after the char goes in.
	if (1 >= mGapLength) {
	    // Ensure enough buffer available -- grow if need be.
	    _growBuffer (2 - mGapLength);
	}

	_moveGapToPoint ();
        int origPoint = getPoint();
	mTextChanging = true;
	Object change = null;
	if (mTextWatchers > 0)
	    change = StandardSpannable.notifyTextWillChange(this, origPoint, 0);

	// Insert source char into TextBuffer space.
	mStorage [mGapStart] = inChar;

	// Adjust location of Gap and Point.
	mPoint ++;  mGapStart++;  
	mGapLength--;		

	stretchSpans(origPoint, 1);
	StandardSpannable.notifyTextChanged(change, 1);

	mTextChanging = false;
	doPendingSpanChanges();
	StandardSpannable.notifyAfterTextChanged(change);
    }

    /**
     * sets an arbitrary character in the buffer.
     */
    public synchronized void setChar (int position, char inChar) {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

	int originalPosition = position;
	if (position >= mGapStart) {
	    position += mGapLength;
	}

	mTextChanging = true;
	Object change = null;
	if (mTextWatchers > 0)
	    change = StandardSpannable.notifyTextWillChange(this,
					originalPosition, 1);

	try {
	    char oldChar = mStorage[position];
	    mStorage [position] = inChar;
	}
	catch (ArrayIndexOutOfBoundsException a) {
	    StandardSpannable.notifyTextChanged(change, 1);
	    mTextChanging = false;
	    doPendingSpanChanges();
	    StandardSpannable.notifyAfterTextChanged(change);
	    return;
	}
	StandardSpannable.notifyTextChanged(change, 1);
	mTextChanging = false;
	doPendingSpanChanges();
	StandardSpannable.notifyAfterTextChanged(change);
    }

    /**
      * Deletes all characters and sets Point to 0.
      *
      *	@see		setPoint
      *	@see		insert
      *	@see		charAt
      */
    public synchronized void clear () {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

	int oldlen = length();
	// Remove spans whose start, but not end, includes inserts.
	for (int i = mSpanCount - 1; i >= 0; i--) {
	    int f = mSpanFlags[i];
	    if ((f & 1) != 0 &&
		    (f & 2) == 0)
		removeSpan (mSpanKeys[i]);
	}

	mTextChanging = true;
	Object change = null;
	if (mTextWatchers > 0)
	    change = StandardSpannable.notifyTextWillChange(this, 0, oldlen);

	mPoint = 0;
	mGapStart = 0;
	mStorage = new char [32];
	mGapLength = mStorage.length;
	// With the new 32-char storage entirely gap, 0 is the near-side position and 32 the far-side
	// position of offset 0, so each bound keeps its side.
	for (int i = mSpanCount - 1; i >= 0; i--) {
	    int f = mSpanFlags[i];

	    if ((f & 1) != 0)
		mSpanStarts[i] = 32;
	    else
		mSpanStarts[i] = 0;

	    if ((f & 2) != 0)
		mSpanEnds[i] = 32;
	    else
		mSpanEnds[i] = 0;
	}

	StandardSpannable.notifyTextChanged(change, 0);
	mTextChanging = false;
	doPendingSpanChanges();
	StandardSpannable.notifyAfterTextChanged(change);
    }
    
    /**
      * Deletes a char to the left of point.
      */
    public void deleteChar () {
	delete (1);
    }
    
    /**
      * Deletes a char to the right of point.
      */
    public synchronized void forwardDeleteChar () {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

	if (getPoint() == length()) return;	// Nothing to the right.
	// Stepping right one and deleting left removes the char after the original point and leaves
	// the point where it was.
	setPoint (getPoint () + 1);
	delete (1);
    }

    /**
      * Deletes characters to the left of point.
      *
      *	@param	inNumChars	the number of characters to delete.
      *	@see		insert
      *	@see		setPoint
      *	@see		charAt
      */
    public synchronized void delete (int inNumChars) {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

	// Neither early return sends any notification.
	if (mPoint == 0) return;	// Nothing to delete, yet.
	if (inNumChars <= 0) return;	// Bogus deletion.

	// Bring the gap to the point.
	_moveGapToPoint ();

	// After the gap move, mPoint equals mGapStart and is a text offset, so the count can be
	// clamped against it.
	if (inNumChars > mPoint)
	    inNumChars = mPoint;

	// Spans get the range to be deleted while the text is still intact, before mTextChanging is
	// set.
	StandardSpannable.alterSpansBeforeDeletion(this, getPoint() - inNumChars,
					inNumChars);
	mTextChanging = true;
	Object change = null;
	if (mTextWatchers > 0)
	    change = StandardSpannable.notifyTextWillChange(this, getPoint() - inNumChars,
					inNumChars);

	// Nuke the Characters.
	mGapStart -= inNumChars;
	mGapLength += inNumChars;
	mPoint -= inNumChars;

	// Adjust Span positions.
	for (int i = mSpanCount - 1; i >= 0; i--) {
	    // The gap has grown backwards over the deleted text. A bound now inside it is clamped to
	    // the gap end if its flag is set, otherwise to the gap start. For example, deleting 2
	    // chars before point 4 with a 10-char gap gives gapStart 2 and gapLength 12, and a bound
	    // at 3 becomes 14 or 2.
	    if ((mSpanFlags[i] & 1) != 0 &&
		    mSpanStarts[i] >= mGapStart) {

		// Inclusive start.
		if (mSpanStarts[i] <= mGapStart + mGapLength)
		    mSpanStarts[i] = mGapStart + mGapLength;	// Clamp.
	    } else if (mSpanStarts[i] > mGapStart &&
			mSpanStarts[i] <= mGapStart + mGapLength) {
		// Exclusive start.
		mSpanStarts[i] = mGapStart;
	    }
	    if ((mSpanFlags[i] & 2) != 0 &&
		    mSpanEnds[i] >= mGapStart) {

		// Inclusive end.
		if (mSpanEnds[i] <= mGapStart + mGapLength)
		    mSpanEnds[i] = mGapStart + mGapLength;	// Clamp.
	    } else if (mSpanEnds[i] > mGapStart &&
			mSpanEnds[i] <= mGapStart + mGapLength) {
		// Exclusive end.
		mSpanEnds[i] = mGapStart;
	    }

	    // If we create an invalid span --
	    // start > end -- by virtue of removing
	    // all the text between the start and the end,
	    // then just kill the span as well.  No mercy.

	    if (mSpanStarts[i] > mSpanEnds[i]) {
		System.err.println("CAN'T HAPPEN");
		System.err.println("span " + i + " vanishes " + mSpanKeys[i]);
		removeSpan(mSpanKeys[i]);
	    }
	}

	StandardSpannable.notifyTextChanged(change, 0);
	mTextChanging = false;
	doPendingSpanChanges();
	StandardSpannable.notifyAfterTextChanged(change);
    }

    /** Grows the character space without smashing any text.
      */
    private final void _growBuffer (int inExtraSize) {
	// idealCharArrayLength may round up, so inExtraSize is recomputed as the real growth, and all
	// of it goes into the gap. Only bounds strictly after mGapStart shift, so a near-side bound at
	// the gap start stays put.
	int newLength = ArrayUtils.idealCharArrayLength(mStorage.length + inExtraSize);
        char [] newStorage = new char [newLength];

	inExtraSize = newLength - mStorage.length;

        // Adjust the span indices for the movement of the gap.
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanStarts[i] > mGapStart)
		mSpanStarts[i] = mSpanStarts[i] + inExtraSize;
	    if (mSpanEnds[i] > mGapStart)
		mSpanEnds[i] = mSpanEnds[i] + inExtraSize;
	}

	// Copy all the characters up to the start of the existing gap.
        System.arraycopy (mStorage, 0, newStorage, 0, mGapStart);

	// Copy all the characters from the end of the existing gap
	// to the end of the storage space.
	int movement = mStorage.length - (mGapStart + mGapLength);
        if (movement > 0)
	    System.arraycopy (mStorage, mGapStart + mGapLength, 
			    newStorage, mGapStart + inExtraSize + mGapLength,
			    movement);

        mStorage = newStorage;

        // Adjust location of point.
        if (mPoint > mGapStart)
	    mPoint = mPoint + inExtraSize;

	// Adjust location of gap.
        mGapLength = mGapLength + inExtraSize;
    }

    /**
      * Returns the current location of the mPoint.
      * <p>
      *	For example, to place the mPoint at the end of the buffer:
      *	<nobr><code>myBuf.setPoint (myBuf.length());</code></nobr>
      * <p>
      *	To scoot the mPoint back four characters:
      *	<nobr><code>myBuf.setPoint (myBuf.getPoint() - 4);</code></nobr>.
      *
      * @see #insert
      * @see #delete
      */
    public int getPoint () {
	synchronized (this) {		
	    // mPoint is a storage index, so past the gap it is shifted back by mGapLength.
	    if (mPoint <= mGapStart)
		return mPoint;
	    else 
		return mPoint - mGapLength;
	}
    }

    /**
      * Returns the length of the TextBuffer in characters.
      * <p>
      *	The length is always 0 or more.
      *
      * @see #delete
      */
    public int length () {
	synchronized (this) {
	    return mStorage.length - mGapLength;
	}
    }

    /**
      * Set the mPoint to a location in the TextBuffer.  A location of 0
      *	causes the mPoint to be set at the very beginning of the
      *	text.  A value less than zero sets the
      *	mPoint to the beginning of the text.  A value greater than
      *	the length of the text (or <code>length ()</code>) causes the
      *	mPoint to be set to the end of the text.
      *
      *	@param inPoint the location where the mPoint should be set.
      */
    public synchronized void setPoint (int inPoint) {
	if (mSpanChangeNotification != null) {
	    throw new RuntimeException
	    ("Do not make text changes from span change notifications");
	}
	if (mTextChanging) {
	    throw new RuntimeException
	    ("Make text changes from afterTextChanged, not textChanged");
	}

        if (inPoint < 0) {
	    inPoint = 0;
	}
        int maxPoint = mStorage.length - mGapLength;
        if (inPoint > maxPoint) {
	    inPoint = maxPoint;
	}

        // A point at the gap start is stored on the near side. No text moves until the next edit.
        if (inPoint <= mGapStart)
	    mPoint = inPoint;
	else 
	    mPoint = inPoint + mGapLength;
    }

    /**
      * Return where span starts relative to start of text.
      * -1 = not found.
      */
    public int getSpanStart(Object inKey) {
	synchronized (this) {
	    return getSpanStart1(inKey);
	}
    }

    private final int getSpanStart1(Object inKey) {
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanKeys [i] == inKey) {
		if (mSpanStarts [i] <= mGapStart)
		    return mSpanStarts [i];
		else
		    return mSpanStarts [i] - mGapLength;
	    }
	}
	return -1;
    }


    /**
      * Return where span ends relative to start of text.
      * -1 = not found.
      */
    public synchronized int getSpanEnd(Object inKey) {
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanKeys [i] == inKey) {
		if (mSpanEnds [i] <= mGapStart)
		    return mSpanEnds [i];
		else
		    return mSpanEnds [i] - mGapLength;
	    }
	}
	return -1;
    }

    /**
     * Returns 0 for a key not in this buffer.
     */
    public synchronized int getSpanFlags(Object inKey) {
	for (int i = 0; i < mSpanCount; i++) {
	    if (mSpanKeys [i] == inKey) {
		return mSpanFlags [i];
	    }
	}
	return 0;
    }        

    public int nextSpanTransition(int start, int limit, Class kind) {
	synchronized (this) {
	    return nextSpanTransition1(start, limit, kind);
	}
    }

    /**
     * Returns the nearest span start or end strictly between start and limit, or limit if there is
     * none. A null kind matches every span.
     */
    private final int nextSpanTransition1(int start, int limit, Class kind) {
	int count = this.mSpanCount;
	Object[] spans = this.mSpanKeys;
	int gapstart = this.mGapStart;
	int gaplen = this.mGapLength;

	for (int i = 0; i < count; i++) {
	    int st = this.mSpanStarts[i];
	    int en = this.mSpanEnds[i];

	    if (st > gapstart)
		st -= gaplen;
	    if (en > gapstart)
		en -= gaplen;

	    if (st > start && st < limit && (kind == null || kind.isInstance(spans[i])))
		limit = st;
	    if (en > start && en < limit && (kind == null || kind.isInstance(spans[i])))
		limit = en;
	}

	return limit;
    }

    public synchronized Object[] getAllSpans(Class kind) {
	// The result is null, not an empty array, when there is no span of the kind.
	if (mSpanCount == 0)
	    return null;

	int count = 0;


	for (int i = 0; i < mSpanCount; i++) {
	    if (kind == null || kind.isInstance(mSpanKeys[i])) {
		count++;
	    }
	}

	if (count == 0)
	    return null;

	Object[] ret = new Object[count];
	int j = 0;

	for (int i = 0; i < mSpanCount; i++) {
	    if (kind == null || kind.isInstance(mSpanKeys[i])) {
		ret[j++] = mSpanKeys[i];
	    }
	}

	return ret;
    }

    public Object[] getSpansOverlapping(int start, int end, Class kind) {
	synchronized (this) {
	    // One pass counts and a second fills, so the array is exactly sized. The result is null,
	    // not an empty array, when nothing matches.
	    int count = getOverlap(null, start, end, kind);
	    if (count == 0)
		return null;

	    Object[] dest = new Object[count];
	    getOverlap(dest, start, end, kind);
	    return dest;
	}
    }

    private final int getOverlap(Object[] dest, int start, int end, Class kind) {
	int[] ends = this.mSpanEnds;
	int[] starts = this.mSpanStarts;
	Object[] keys = this.mSpanKeys;
	int count = this.mSpanCount;
	int gstart = this.mGapStart;
	int glen = this.mGapLength;
	int j = 0;

	for (int i = 0; i < count; i++) {
	    int e = ends[i];
	    int s = starts[i];

	    if (e > gstart) e -= glen;
	    if (s > gstart) s -= glen;

	    // A span overlaps when it ends after start and starts before end. Spans that only touch an
	    // edge of the range are left out, while an empty span strictly inside it is kept.
	    if (e > start && s < end) {
		Object o = keys[i];

		if (kind == null || kind.isInstance(o)) {
		    if (dest != null) dest[j] = o;
		    j++;
		}
	    }
	}

	return j;
    }

    /**
      * Sets a Span over the given range, or moves it there
      * if it is already present.
      */
    public synchronized void setSpan (Object inSpan,
				int inStart, int inEnd,
				int inFlags) {
	setSpan(inSpan, inStart, inEnd, inFlags, true);
    }

    private final void setSpan (Object inSpan,
				int inStart, int inEnd,
				int inFlags, boolean modifyText) {
	// A pending span notification is completed before a new span change starts. During a text
	// change the new change is queued and applied after the edit, in order.
	if (modifyText && (mSpanChangeNotification != null)) {
	    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
	    mSpanChangeNotification = null;
	}
	if (modifyText && mTextChanging) {
	    queueSpanChange(inSpan, inStart, inEnd, inFlags, true);
	    return;
	}
	StandardSpannable.boundsCheck(inSpan, inStart, inEnd, inFlags, length());

	boolean startsAfter = (inFlags & 1) != 0;
	boolean endsAfter = (inFlags & 2) != 0;

	// See if this is an alteration of an existing Span.
	int i;
	for (i = 0; i < mSpanCount; i++) {
	    if (mSpanKeys [i] == inSpan) break;
	}

	// Watcher counts rise only for new keys. Later edits and span changes notify only while the
	// counts are above 0.
	if (i == mSpanCount) {
	    // Span is not already present.
	    if (modifyText && (mSpanWatchers > 0))
		mSpanChangeNotification = StandardSpannable.notifySpanWillBeSet(this, inSpan,
						  inStart, inEnd, inFlags);

	    if (inSpan instanceof SpanWatcherSpan) {
		mSpanWatchers++;
	    }
	    if (inSpan instanceof TextWatcherSpan) {
		mTextWatchers++;
	    }

	    // The arrays are released when the last span is removed, so they are allocated again here.
	    if (mSpanCount == 0) {
		// Allocate span storage.
		int length = ArrayUtils.idealObjectArrayLength(1);
		mSpanKeys = new Object [length];
		mSpanStarts = new int [length];
		mSpanFlags = new int [length];
		mSpanEnds = new int [length];
	    } else if (mSpanCount + 1 >= mSpanKeys.length) {

		// Grow span storage.
		int length = ArrayUtils.idealObjectArrayLength(mSpanCount + 1);
		Object old[] = mSpanKeys;
		Object keys[] = new Object [length];
		int starts[] = new int [length];
		int ends[] = new int [length];
		int flags[] = new int [length];
		System.arraycopy (old, 0, keys, 0, mSpanCount);
		System.arraycopy (mSpanStarts, 0, starts, 0, mSpanCount);
		System.arraycopy (mSpanEnds, 0, ends, 0, mSpanCount);
		System.arraycopy (mSpanFlags, 0, flags, 0, mSpanCount);
		mSpanKeys = keys;
		mSpanStarts = starts;
		mSpanEnds = ends;
		mSpanFlags = flags;
	    }

	    mSpanKeys [mSpanCount] = inSpan;
	    mSpanFlags [mSpanCount] = inFlags;

	    if (startsAfter) {
		if (inStart < mGapStart) // pre-gap
		    mSpanStarts [mSpanCount] = inStart;
		else
		    mSpanStarts [mSpanCount] = inStart + mGapLength;
	    } else {
		if (inStart <= mGapStart) // pre-gap
		    mSpanStarts [mSpanCount] = inStart;
		else
		    mSpanStarts [mSpanCount] = inStart + mGapLength;
	    }

	    if (endsAfter) {
		if (inEnd < mGapStart) // pre-gap
		    mSpanEnds [mSpanCount] = inEnd;
		else
		    mSpanEnds [mSpanCount] = inEnd + mGapLength;
	    } else {
		if (inEnd <= mGapStart) // pre-gap
		    mSpanEnds [mSpanCount] = inEnd;
		else
		    mSpanEnds [mSpanCount] = inEnd + mGapLength;
	    }

	    mSpanCount++;

	    if (modifyText) {
		StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
		mSpanChangeNotification = null;
	    }

	    return;
	}

	int s = getSpanStart(inSpan);
	int e = getSpanEnd(inSpan);
	int f = getSpanFlags(inSpan);
	// With the same range and flags, nothing changes and no notification is sent.
	if (f == inFlags && s == inStart && e == inEnd)
	    return;

	if (modifyText && (mSpanWatchers > 0))
	    mSpanChangeNotification = StandardSpannable.notifySpanWillBeSet(this, inSpan,
					      inStart, inEnd, inFlags);

	mSpanFlags [i] = inFlags;

	if (startsAfter) {
	    if (inStart < mGapStart) // pre-gap
		mSpanStarts [i] = inStart;
	    else
		mSpanStarts [i] = inStart + mGapLength;
	} else {
	    if (inStart <= mGapStart) // pre-gap
		mSpanStarts [i] = inStart;
	    else
		mSpanStarts [i] = inStart + mGapLength;
	}

	if (endsAfter) {
	    if (inEnd < mGapStart) // pre-gap
		mSpanEnds [i] = inEnd;
	    else
		mSpanEnds [i] = inEnd + mGapLength;
	} else {
	    if (inEnd <= mGapStart) // pre-gap
		mSpanEnds [i] = inEnd;
	    else
		mSpanEnds [i] = inEnd + mGapLength;
	}

	if (modifyText) {
	    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
	    mSpanChangeNotification = null;
	}
    }

    private final void setSpanInInsertion(Object o, int start, int end, int fl,
				    int inswhere, int inslen) {
	if ((fl & 4) != 0) {
	    // The paragraph unit is involved.

	    // Move each bound forward to the next paragraph boundary.
	    int ncnt = length();

	    // Each bound moves forward until the char before it is a line break, or until it reaches 0
	    // or the end of the text. For example, in "ab\ncd" a start of 1 moves to 3.
	    for (; start > 0 && start < ncnt; start++) {
		char c = charAt(start - 1);

		if (c == '\r' || c == '\n') {
		    break;
		}
	    }

	    for (; end > 0 && end < ncnt; end++) {
		char c = charAt(end - 1);

		if (c == '\r' || c == '\n') {
		    break;
		}
	    }

	    // A span that collapses this way is dropped.
	    if (start >= end) {  // Inserting at a \n.
		return;
	    } else {
		char c;

		// The flags are replaced: 6 only when the end is the end of the text and the last char is
		// not a line break, otherwise 4.
		if (end != ncnt || end == 0 || ((c = charAt(end - 1)) == '\r') ||
								c == '\n')
		    fl = 4;
		else
		    fl = 6;
	    }

	    // Callers still have mTextChanging set, so this public setSpan is queued and then applied
	    // by doPendingSpanChanges before afterTextChanged. The call below applies at once and
	    // sends no span notification.
	    if (start > inswhere || end > inswhere) {
		// The span reaches past the insertion point:
		// set it with notification.
		setSpan(o, start, end, fl);
		return;
	    }
	}

	/* Just propagate the span normally. */
	setSpan(o, start, end, fl, false);
    }

    /**
     * Removes the given span from the text buffer but does not delete
     * any text or change the length of the text buffer.
     */
    public synchronized void removeSpan (Object inSpan) {
	if (mSpanChangeNotification != null) {
	    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
	    mSpanChangeNotification = null;
	}
	// During a text change, removal is queued just like setSpan.
	if (mTextChanging) {
	    queueSpanChange(inSpan, 0, 0, 0, false);
	    return;
	}

	// See if this span is already contained in the text buffer.
	int i;
	for (i = 0; i < mSpanCount; i++) {
	    if (mSpanKeys [i] == inSpan) break;
	}
	if (i == mSpanCount)
	    return;  // Span does not exist in this TextBuffer.

	if (mSpanWatchers > 0)
	    mSpanChangeNotification = StandardSpannable.notifySpanWillBeRemoved(this, inSpan);

	// Special case for one-span arrays.
	if (mSpanCount == 1) {
	    mSpanKeys = null;
	    mSpanStarts = null;
	    mSpanEnds = null;
	    mSpanFlags = null;
	    mSpanCount = 0;

	    StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
	    mSpanChangeNotification = null;

	    if (inSpan instanceof SpanWatcherSpan) {
		mSpanWatchers--;
	    }
	    if (inSpan instanceof TextWatcherSpan) {
		mTextWatchers--;
	    }
	    return;
	}

	// Later spans move down one slot and keep their order.
	System.arraycopy (mSpanKeys, i + 1, mSpanKeys, i,
		mSpanCount - (i+1));
	System.arraycopy (mSpanStarts, i + 1, mSpanStarts, i,
		mSpanCount - (i+1));
	System.arraycopy (mSpanEnds, i + 1, mSpanEnds, i,
		mSpanCount - (i+1));
	System.arraycopy (mSpanFlags, i + 1, mSpanFlags, i,
		mSpanCount - (i+1)); 
	mSpanCount--;

	StandardSpannable.notifySpanSetOrRemoved(mSpanChangeNotification);
	mSpanChangeNotification = null;

	if (inSpan instanceof SpanWatcherSpan) {
	    mSpanWatchers--;
	}
	if (inSpan instanceof TextWatcherSpan) {
	    mTextWatchers--;
	}
    }

    /**
     * This is called after the gap has advanced past the inserted text, so where lies before the
     * gap and equals its text offset.
     */
    private final void stretchSpans(int where, int grow) {
	int gapend = mGapStart + mGapLength;
	for (int i = 0; i < mSpanCount; i++) {
	    int fl = mSpanFlags[i];

	    // Empty spans flagged 0x10 at the insertion point
	    // are stretched over the inserted text.
	    if ((fl & 0x10) != 0) {
		if (((fl & 3) == 3) &&
			    (mSpanStarts[i] == gapend) &&
			    (mSpanEnds[i] == gapend)) {
		    mSpanStarts[i] = where;
		} else if (((fl & 3) == 0) &&
				(mSpanStarts[i] == where) &&
				(mSpanEnds[i] == where)) {
		    mSpanEnds[i] = where + grow;
		}
	    }
	}
    }


    /**
     * Return the character at the specified offset within the buffer.
     */

    public char charAt(int inOffset) {
	// Any offset outside 0..length-1 maps to an index outside mStorage. That error is reported as
	// IndexOutOfBoundsException with the offset and length.
	synchronized (this) {
	    try {
		if (inOffset < mGapStart)
		    return mStorage[inOffset];
		else
		    return mStorage[inOffset + mGapLength];
	    } catch (ArrayIndexOutOfBoundsException abe) {
		throw new IndexOutOfBoundsException("index=" + inOffset +
		    " length=" + length());
	    }
	}
    }

    /**
     * Return a String copy.
     */

    public synchronized String toString() {
	int len = length();

	if (len == 0)
	    return "";

	return new String(getChars(0, len));
    }

    /**
     * Return a copy of the char array that this TextBuffer contains.
     *	@return a copy of the char array that this TextBuffer contains.
     */

    public synchronized char [] getChars () {

	// Range checking is done within.
	return getChars (0, length());
    }

    public synchronized char [] getChars (int inPos, int inNumChars) {

	// Range check.
	if (((inPos | inNumChars) < 0)
	|| inPos + inNumChars > length())
	    throw new IndexOutOfBoundsException();

	char [] result = new char [inNumChars];

	return getChars (inPos, inNumChars, result);
    }

    public synchronized char [] getChars (int inPos, int inNumChars, char [] inString) {

	// Range checking is done within.
	getChars (inPos, inPos + inNumChars, inString, 0);
	return inString;
    }

    public synchronized void getChars (int inStart, int inEnd, char[] dest, int destOffset) {

	// Range check.
	int numChars = inEnd - inStart;
	// OR-ing the two values catches either being negative by its sign bit.
	if (((inStart | numChars) < 0)
	|| inEnd > length())
	    throw new IndexOutOfBoundsException();

	if (inEnd <= mGapStart) {
	    // We are totally before the gap; so simple copy.
	    System.arraycopy (mStorage, inStart, dest, 
					destOffset, numChars);
	} else if (inStart >= mGapStart) {
	    // We are totally after the gap; skew the offsets.
	    System.arraycopy (mStorage, inStart + mGapLength, dest, 
					destOffset, numChars);
	} else {
	    // We straddle the gap; so, copy in pieces.
	    // First, the pre-gap.
	    int preGapCount = mGapStart - inStart;
	    System.arraycopy (mStorage, inStart, dest, 
					destOffset, preGapCount);

	    // Next, the post gap.
	    System.arraycopy (mStorage, mGapStart+mGapLength,
					dest, destOffset + preGapCount,
					numChars - preGapCount);
	}
    }

	/**
	  * Set a character filter for the current TextBuffer.
	  *	If null is supplied, then no filter is in effect.
	  *	With too restrictive a filter, input may eventually
	  *	be rejected 100% - no chars will make it through.
	  *	<code>setInputFilter (null)</code>
	  *	does not clean out existing Buffer contents, it only
	  *	changes the filter in use for NEW inserts.
	  */
	public synchronized void setInputFilter (TextInputFilter inFilter) {
	    mFilter = inFilter;
	    // The filter is handed this buffer on each new setting.
	    if (mFilter != null) mFilter.setText (this);
	}

	/**
	  * Returns a copy of the specified substring of the text
	  * in the buffer, with the same characters as
	  * those starting at <code>start</code> and ending one before <code>end</code>.
	  *
	  *	@return		a new String containing the selection.
	  *	@param		start	the start offset of the region to be
	  *					copied.
	  *	@param		end	the end+1 offset of the region to be
	  *					copied.
	  */
	public synchronized String substring (int start, int end) {
	    return new String(getChars(start, end - start));
	}

	public synchronized CharSequence subSequence(int start, int end) {
	    return new SpannedString(this, start, end);
	}

	/**
	  * Returns the current insertion point.
	  */
	public final int getInsertionPoint () {
	    return getPoint();
	}

	/**
	  * Set the insertion point editing to a location in the
	  *	TextBuffer.
	  */
	public final void setInsertionPoint (int point) {
	    setPoint (point);
	}

	public final void insertChar (char c) {
	    insert (c); 
	}

    /**
     * mSet false marks a removal, and its bounds and flags go unused.
     */
    private class PendingSpanChange {
	public Object mKey;
	public int mStart;
	public int mEnd;
	public int mFlags;
	public boolean mSet;

	public PendingSpanChange(Object key, int start, int end, int flags,
				 boolean set) {
	    mKey = key;
	    mStart = start;
	    mEnd = end;
	    mFlags = flags;
	    mSet = set;
	}
    }

    private final void queueSpanChange(Object key, int start, int end, int flags,
				 boolean set) {
	if (mPendingSpanChanges == null)
	    mPendingSpanChanges = new Vector();

	mPendingSpanChanges.addElement(new PendingSpanChange(key,
						     start, end, flags, set));
    }

    /**
     * Queued changes replay first in, first out, through the public calls, so watchers are
     * notified. n is read once before the loop.
     */
    private final void doPendingSpanChanges() {
	if (mPendingSpanChanges == null)
	    return;

	int n = mPendingSpanChanges.size();
	for (int i = 0; i < n; i++) {
	    PendingSpanChange c = (PendingSpanChange)
		mPendingSpanChanges.elementAt(0);
	    mPendingSpanChanges.removeElementAt(0);

	    if (c.mSet)
		setSpan(c.mKey, c.mStart, c.mEnd, c.mFlags);
	    else
		removeSpan(c.mKey);
	}
    }

    private final void resetSpanState () {
	mSpanCount = 0;
	mSpanKeys = null;
	mSpanStarts = null;
	mSpanEnds = null;
	mSpanFlags = null;
	mSpanWatchers = 0;
	mTextWatchers = 0;
    }

	/**
	  * Creates a new, empty TextBuffer.
	  *
	  * @see #insert
	  */
	public TextBuffer () {
	    this (32);
	}

	/**
	  * Creates a new, empty TextBuffer with room for at least
	  * <code>inInitialSize</code> characters.
	  *
	  * @see #insert
	  * @see #TextBuffer ()
	  */
	public TextBuffer (int inInitialSize) {

	    // Initialize the span variables.
	    resetSpanState ();

	    // The size may be rounded up, and the whole array starts as gap.
	    inInitialSize = ArrayUtils.idealCharArrayLength(inInitialSize);
	    mStorage = new char [inInitialSize];
	    mPoint = 0;

	    mGapStart = 0;
	    mGapLength = inInitialSize;
	}

}
