/*
 * Records drawing calls instead of rendering them. Each Pen method appends an integer opcode and
 * its int operands to one growable array, and any object operands (strings, bitmaps, fonts,
 * resource databases) to a second array, both in call order. A stack of State nodes mirrors the
 * offset, clip, font, colour and dash settings, so queries and text measurements answer as a
 * drawing pen would. getRecord snapshots both arrays into a Record. Its redrawWith walks the
 * opcodes and replays the same calls on another Pen, reading each case's operands back in the
 * order the recorder wrote them.
 */
package danger.ui;

import danger.app.ResourceDatabase;
import danger.util.ArrayUtils;

public class RecordingPen extends Pen {
    /**
     * Number of ints written to mOps so far; slots past it are spare capacity.
     */
    private int mCount;
    /**
     * Opcode stream: each opcode is followed directly by its int operands with no separator, so
     * writer and reader must agree on the count and order of operands for every opcode.
     */
    private int[] mOps;
    
    /**
     * Number of live entries in mObjectOps.
     */
    private int mObjectCount;
    /**
     * Object operands in call order; replay reads them with its own index, separately from the int
     * stream.
     */
    private Object[] mObjectOps;
    
    /**
     * Top of the push stack; it cannot become null because pop refuses to remove the last node.
     */
    private State mState;

    /**
     * One level of pen settings, with mNext linking to the level saved by push; offsets accumulate
     * and the clip is kept in the current local coordinates.
     */
    private static class State {
        private int mXoff;
        private int mYoff;
        private int mClipLeft;
        private int mClipTop;
        private int mClipRight;
        private int mClipBottom;
        private boolean mDashed;
        private Font mFont;
        private int mColor;
        private int mOutlineColor;
        private State mNext;
        
        /**
         * Offsets start at zero and the clip at the same large bound that getVisibleRect reports;
         * mFont stays null until setFont, so drawChar and drawText need a font set first.
         */
        private final void init() {
            mClipLeft = 0;
            mClipTop = 0;
            mClipRight = 1073741823;
            mClipBottom = 1073741823;
        }
        
        private State() {
            init();
        }
    }
    
    /**
     * Fixed snapshot of a recording, replayed through redrawWith.
     */
    public static class Record {
        private int mCount;
        private int[] mOps;
        
        private int mObjectCount;
        private Object[] mObjectOps;
        
        /**
         * Replays every recorded call on p in order: i walks the int stream and objectIndex the
         * object stream. Java evaluates arguments left to right, so each chain of mOps[i++] reads
         * the operands in the order they were written.
         */
        public void redrawWith(Pen p) {
            int num = mCount;
            int i = 0;
            int objectIndex = 0;
            // Net pushes seen during this replay, so any left open can be popped at the end.
            int pushes = 0;
            
            while (i < num) {
                switch (mOps[i++]) {
                case 1: // drawPoint
                    p.drawPoint(mOps[i++], mOps[i++]);
                    break;
                case 2: // drawLine
                    p.drawLine(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 3: // drawRect
                    p.drawRect(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 4: // fillRect
                    p.fillRect(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 5: // drawOval
                    p.drawOval(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 6: // fillOval
                    p.fillOval(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 7: // drawArc
                    p.drawArc(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 8: // fillArc
                    p.fillArc(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 9: { // drawChar
                    // The char was stored widened to int; the cast restores it.
                    p.drawChar(mOps[i++], mOps[i++], (char) mOps[i++]);
                    break;
                }
                case 10: { // drawText
                    p.drawText(mOps[i++], mOps[i++], (String) mObjectOps[objectIndex++]);
                    break;
                }
                case 11: // drawBitmap
                    p.drawBitmap(mOps[i++], mOps[i++], (Bitmap) mObjectOps[objectIndex++]);
                    break;
                case 12: // drawBitmap
                    p.drawBitmap(mOps[i++], mOps[i++], (Bitmap) mObjectOps[objectIndex++],
                                 mOps[i++], mOps[i++], mOps[i++],
                                 mOps[i++]);
                    break;
                case 13: // drawBitmap
                {
                    int x = mOps[i++];
                    int y = mOps[i++];
                    Bitmap bitmap = (Bitmap) mObjectOps[objectIndex++];
                    boolean invert = false;
                    // Written as 1 or 0; any nonzero value reads as true.
                    if (0 != mOps[i++]) invert = true;
                    p.drawBitmap(x, y, bitmap, invert);
                    break;
                }
                case 14: // drawBitmap
                    p.drawBitmap(mOps[i++], mOps[i++], (Bitmap) mObjectOps[objectIndex++], mOps[i++]);
                    break;
                case 15: // drawRoundRect
                    p.drawRoundRect(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 16: // fillRoundRect
                    p.fillRoundRect(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 17: // drawTriangle
                    p.drawTriangle(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 18: // fillTriangle
                    p.fillTriangle(mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 19: // drawPoly
                case 20: { // fillPoly
                    // The count is the smaller of the two array lengths at recording time,
                    // followed by that many interleaved x,y pairs.
                    int count = mOps[i++];
                    int[] x = new int[count];
                    int[] y = new int[count];
                    for (int index = 0; index < count; index++) {
                        x[index] = mOps[i++];
                        y[index] = mOps[i++];
                    }
                    // look back past the points and the count to the opcode
                    if (mOps[i - count - count - 2] == 19) p.drawPoly(x, y);
                    else p.fillPoly(x, y);
                    break;
                }
                case 21: // offset
                    p.offset(mOps[i++], mOps[i++]);
                    break;
                case 22: // setColorAlpha
                    p.setColorAlpha(mOps[i++]);
                    break;
                case 23: // setTextOutlineColor
                    p.setTextOutlineColor(mOps[i++]);
                    break;
                case 24: // setFont
                    p.setFont((Font) mObjectOps[objectIndex++]);
                    break;
                case 25: // setSize
                    p.setSize(mOps[i++], mOps[i++]);
                    break;
                case 26: // setClip
                    p.setClip(mOps[i++], mOps[i++], mOps[i++], mOps[i++]);
                    break;
                case 27: {// setDashed
                    boolean dashed = false;
                    if (0 != mOps[i++]) dashed = true;
                    p.setDashed(dashed);
                    break;
                }
                case 28: // drawBitmap
                    // Resource bitmaps are stored as a database in the object stream and an ID
                    // after x and y in the int stream, and they are fetched again at replay time.
                    p.drawBitmap(mOps[i++], mOps[i++], ((ResourceDatabase) mObjectOps[objectIndex++]).getBitmap(mOps[i++]));
                    break;
                case 29: // push
                    p.push();
                    pushes++;
                    break;
                case 30: // pop
                    p.pop();
                    pushes--;
                    break;
                case 31: { // fillTexturedPoly
                    // The texture comes first from the object stream; the int stream holds the
                    // count and then four ints per vertex, in x, y, u, v order.
                    Bitmap sourceMap = (Bitmap) mObjectOps[objectIndex++];
                    int count = mOps[i++];
                    int[] x = new int[count];
                    int[] y = new int[count];
                    int[] u = new int[count];
                    int[] v = new int[count];
                    for (int index = 0; index < count; index++) {
                        x[index] = mOps[i++];
                        y[index] = mOps[i++];
                        u[index] = mOps[i++];
                        v[index] = mOps[i++];
                    }
                    p.fillTexturedPoly(sourceMap, x, y, u, v);
                    break;
                }
                default:
                    // i has already moved past the opcode, so i-1 indexes it.
                    throw new UIException("mystery opcode " + mOps[i-1]);
                }
            }
            
            while (pushes-- > 0) p.pop();
        }

        /**
         * Private so that only getRecord creates one.
         */
        private Record() {
        }
    }
    
    /**
     * Copies only the used prefix of each array, so later recording does not change the returned
     * Record; object entries are copied as references.
     */
    public Record getRecord() {
        Record r = new Record();
        r.mCount = mCount;
        r.mObjectCount = mObjectCount;
        r.mOps = new int[r.mCount];
        r.mObjectOps = new Object[r.mObjectCount];
        System.arraycopy(mOps, 0, r.mOps, 0, r.mCount);
        System.arraycopy(mObjectOps, 0, r.mObjectOps, 0, r.mObjectCount);
        return r;
    }
    
    /**
     * True once any opcode has been written; getters such as getClip write nothing.
     */
    public boolean hasBeenUsed() {
        boolean scratchBoolean = false;
        if (mCount != 0) scratchBoolean = true;
        return scratchBoolean;
    }

    public void drawPoint(int x, int y) {
        writeInt(1);
        
        writeInt(x);
        writeInt(y);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        writeInt(2);
        
        writeInt(x1);
        writeInt(y1);
        writeInt(x2);
        writeInt(y2);
    }

    public void drawRect(int left, int top, int right, int bottom) {
        writeInt(3);
        
        writeInt(left);
        writeInt(top);
        writeInt(right);
        writeInt(bottom);
    }

    public void fillRect(int left, int top, int right, int bottom) {
        writeInt(4);
        
        writeInt(left);
        writeInt(top);
        writeInt(right);
        writeInt(bottom);
    }

    public void drawOval(int top, int left, int right, int bottom) {
        writeInt(5);
        
        writeInt(top);
        writeInt(left);
        writeInt(right);
        writeInt(bottom);
    }

    public void fillOval(int top, int left, int right, int bottom) {
        writeInt(6);
        
        writeInt(top);
        writeInt(left);
        writeInt(right);
        writeInt(bottom);
    }

    public void drawArc(int top, int left, int right, int bottom, int start, int end) {
        writeInt(7);
        
        writeInt(top);
        writeInt(left);
        writeInt(right);
        writeInt(bottom);
        writeInt(start);
        writeInt(end);
    }

    public void fillArc(int top, int left, int right, int bottom, int start, int end) {
        writeInt(8);
        
        writeInt(top);
        writeInt(left);
        writeInt(right);
        writeInt(bottom);
        writeInt(start);
        writeInt(end);
    }

    public int drawChar(int x, int y, char c) {
        writeInt(9);
        
        writeInt(x);
        writeInt(y);
        writeInt((int) c);
        
        // The width comes from the current font, which must already be set.
        return mState.mFont.charWidth(c);
    }

    public int drawText(int x, int y, String str) {
        writeInt(10);
        
        writeInt(x);
        writeInt(y);
        writeObject(str);
        
        // The advance comes from the current font, which must already be set.
        return mState.mFont.getAdvance(str);
    }

    public void drawBitmap(int x, int y, Bitmap bm) {
        // Resource-backed bitmaps are recorded with opcode 28 so replay can fetch them by ID; all
        // others use opcode 11 and keep the Bitmap reference.
        if (bm instanceof Bitmap.FromResource) {
            Bitmap.FromResource rb = (Bitmap.FromResource) bm;
            writeInt(28);
            
            writeInt(x);
            writeInt(y);
            writeObject(rb.getResourceDatabase());
            writeInt(rb.getID());
        }
        else {
            writeInt(11);
            
            writeInt(x);
            writeInt(y);
            writeObject(bm);
        }
    }

    public void drawBitmap(int x, int y, Bitmap bm, int left, int top, int right, int bottom) {
        writeInt(12);
        
        writeInt(x);
        writeInt(y);
        writeObject(bm);
        writeInt(left);
        writeInt(top);
        writeInt(right);
        writeInt(bottom);
    }

    public void drawBitmap(int x, int y, Bitmap bm, boolean invert) {
        writeInt(13);
        
        writeInt(x);
        writeInt(y);
        writeObject(bm);
        writeInt(invert ? 1 : 0);
    }

    public void drawBitmap(int x, int y, Bitmap bm, int weight) {
        writeInt(14);
        
        writeInt(x);
        writeInt(y);
        writeObject(bm);
        writeInt(weight);
    }

    public void drawRoundRect(int left, int top, int right, int bottom, int arcw, int arch) {
        writeInt(15);
        
        writeInt(left);
        writeInt(top);
        writeInt(right);
        writeInt(bottom);
        writeInt(arcw);
        writeInt(arch);
    }

    public void fillRoundRect(int left, int top, int right, int bottom, int arcw, int arch) {
        writeInt(16);
        
        writeInt(left);
        writeInt(top);
        writeInt(right);
        writeInt(bottom);
        writeInt(arcw);
        writeInt(arch);
    }

    public void drawTriangle(int x1, int x2, int y1, int y2, int x3, int y3) {
        writeInt(17);
        
        writeInt(x1);
        writeInt(x2);
        writeInt(y1);
        writeInt(y2);
        writeInt(x3);
        writeInt(y3);
    }

    public void fillTriangle(int x1, int x2, int y1, int y2, int x3, int y3) {
        writeInt(18);
        
        writeInt(x1);
        writeInt(x2);
        writeInt(y1);
        writeInt(y2);
        writeInt(x3);
        writeInt(y3);
    }
    
    public void drawPoly(int[] x, int[] y) {
        // Only points present in both arrays are recorded; for example, x of length 4 and y of
        // length 3 records 3 points.
        int num = x.length < y.length ? x.length : y.length;
        
        writeInt(19);
        
        writeInt(num);
        
        for (int i = 0; i < num; i++) {
            writeInt(x[i]);
            writeInt(y[i]);
        }
    }

    public void fillPoly(int[] x, int[] y) {
        int num = x.length < y.length ? x.length : y.length;
        
        writeInt(20);
        
        writeInt(num);
        
        for (int i = 0; i < num; i++) {
            writeInt(x[i]);
            writeInt(y[i]);
        }
    }

    public void offset(int dx, int dy) {
        writeInt(21);
        
        writeInt(dx);
        writeInt(dy);
        
        // Offsets accumulate and the clip shifts the other way, so it stays fixed in global space;
        // for example, clip left 0 then offset(10, 5) gives mXoff 10 and mClipLeft -10, and
        // getClipGlobal reports 0 again.
        State s = mState;
        s.mXoff += dx;
        s.mYoff += dy;
        s.mClipLeft -= dx;
        s.mClipTop -= dy;
        s.mClipRight -= dx;
        s.mClipBottom -= dy;
    }

    public Rect getClipGlobal(Rect r) {
        // Converts the local clip back to global coordinates by adding the accumulated offsets.
        getClip(r);
        
        State s = mState;
        r.left += s.mXoff;
        r.top += s.mYoff;
        r.right += s.mXoff;
        r.bottom += s.mYoff;
        
        return r;
    }

    public Rect getClip(Rect r) {
        State s = mState;
        r.left = s.mClipLeft;
        r.top = s.mClipTop;
        r.right = s.mClipRight;
        r.bottom = s.mClipBottom;
        
        return r;
    }

    public void setColorAlpha(int c) {
        writeInt(22);
        
        writeInt(c);
        
        mState.mColor = c;
    }

    public int getColor() {
        // Keeps the low 24 bits; the top byte passed to setColorAlpha is dropped from the result.
        return (mState.mColor) & 0x00ffffff;
    }

    public void setTextOutlineColor(int c) {
        writeInt(23);
        
        writeInt(c);
        
        mState.mOutlineColor = c;
    }

    public int getTextOutlineColor() {
        return mState.mOutlineColor;
    }

    public void setFont(Font f) {
        writeInt(24);
        
        writeObject(f);
        
        mState.mFont = f;
    }

    public Font getFont() {
        return mState.mFont;
    }

    /**
     * Recorded only; no State field changes.
     */
    public void setSize(int w, int h) {
        writeInt(25);
        
        writeInt(w);
        writeInt(h);
    }

    public void setClipGlobal(int left, int top, int right, int bottom) {
        writeInt(26);
        
        State s = mState;
        
        // stored in local coordinates so replay goes through setClip
        writeInt(s.mClipLeft = left - s.mXoff);
        writeInt(s.mClipTop = top - s.mYoff);
        writeInt(s.mClipRight = right - s.mXoff);
        writeInt(s.mClipBottom = bottom - s.mYoff);
    }

    public int getTop() {
        return mState.mYoff;
    }

    public int getLeft() {
        return mState.mXoff;
    }

    public Pen clonePen() {
        // Unsupported: it always throws.
        throw new RuntimeException("not supported");
    }

    public void getVisibleRect(Rect r) {
        // Same bound as the initial clip, in global coordinates, which no offset moves.
        r.left = 0;
        r.top = 0;
        r.right = 1073741823;
        r.bottom = 1073741823;
    }

    public int getVisibleTop() {
        // Visible top in local coordinates; for example, mYoff 20 gives -20.
        return 0 - mState.mYoff;
    }

    public int getVisibleBottom() {
        // The same large bound as getVisibleRect, shifted into local coordinates by the vertical
        // offset.
        return 1073741823 - mState.mYoff;
    }

    public void setDashed(boolean dashed) {
        writeInt(27);
        
        writeInt(dashed ? 1 : 0);
        
        mState.mDashed = dashed;
    }

    public boolean isDashed() {
        return mState.mDashed;
    }

    public void copy(Pen src) {
        // Unsupported: it always throws.
        throw new RuntimeException("not supported");
    }
    
    public void push() {
        writeInt(29);
        
        // The new level copies every field of the current one and links to it, so any settings
        // changed after push are undone by the matching pop.
        State s = new State();
        s.mXoff = mState.mXoff;
        s.mYoff = mState.mYoff;
        s.mClipLeft = mState.mClipLeft;
        s.mClipTop = mState.mClipTop;
        s.mClipRight = mState.mClipRight;
        s.mClipBottom = mState.mClipBottom;
        s.mDashed = mState.mDashed;
        s.mFont = mState.mFont;
        s.mColor = mState.mColor;
        s.mOutlineColor = mState.mOutlineColor;
        s.mNext = mState;
        mState = s;
    }

    public void pop() {
        writeInt(30);
        
        // The bottom level is never removed, so mState stays non-null.
        if (mState.mNext == null) throw new UIException("unbalanced push/pop");
        mState = mState.mNext;
    }
    
    public void fillTexturedPoly(Bitmap sourceMap, int[] x, int[] y, int[] u, int[] v) {
        // Treats every entry of x as a vertex, starting at index 0.
        fillTexturedPoly(sourceMap, x, y, u, v, 0, x.length);
        
    }

    public void fillTexturedPoly(Bitmap sourceMap, int[] x, int[] y, int[] u, int[] v, int vertexOffset, int numVertexes) {
        writeInt(31);
        
        if ((x.length - y.length + (u.length - v.length)) != 0) {
            throw new RuntimeException("all arrays must be the same length");
        }
        
        // Only the numVertexes entries starting at vertexOffset are recorded, so replay rebuilds
        // arrays of exactly that length starting at index 0.
        writeObject(sourceMap);
        writeInt(numVertexes);
        for (int i = vertexOffset; i < vertexOffset + numVertexes; i++) {
            writeInt(x[i]);
            writeInt(y[i]);
            writeInt(u[i]);
            writeInt(v[i]);
        }
    }
    
    private final void writeInt(int val) {
        // When full, grows mOps to the length ArrayUtils gives for mCount + 1 and copies the used
        // prefix before appending.
        if (mCount >= mOps.length) {
            int newLength = ArrayUtils.idealIntArrayLength(mCount + 1);
            int[] newArray = new int[newLength];
            System.arraycopy(mOps, 0, newArray, 0, mCount);
            mOps = newArray;
        }
        
        mOps[mCount++] = val;
    }
    
    private final void writeObject(Object val) {
        // When full, grows mObjectOps in the same way as writeInt, copying the used prefix first.
        if (mObjectCount >= mObjectOps.length) {
            int newLength = ArrayUtils.idealIntArrayLength(mObjectCount + 1);
            Object[] newArray = new Object[newLength];
            System.arraycopy(mObjectOps, 0, newArray, 0, mObjectCount);
            mObjectOps = newArray;
        }
        
        mObjectOps[mObjectCount++] = val;
    }
    
    private final void init() {
        // Starts with small arrays and one State level holding default settings.
        mOps = new int[ArrayUtils.idealIntArrayLength(1)];
        mObjectOps = new Object[ArrayUtils.idealObjectArrayLength(1)];
        mState = new State();
    }
    
    public RecordingPen() {
        init();
    }
}
