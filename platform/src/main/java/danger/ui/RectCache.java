/*
 * Keeps a small shared pool of spare Rect objects to reuse instead of allocating new ones. sRects
 * works as a stack of sCount entries, and every access locks the array. The take methods pop the
 * top entry or allocate when the pool is empty; release pushes back, or drops the rect when twelve
 * are held. A rect must not be used after release, because the next taker gets that same object.
 */
package danger.ui;

final class RectCache {
    static final Rect sRects[] = new Rect[12];
    static int sCount = 0;
    
    /**
     * The returned rect keeps whatever coordinates it had when it was released.
     */
    static final Rect uninitialized() {
        synchronized (sRects) {
            if (sCount == 0)
                return new Rect();
        
            --sCount;
            Rect result = sRects[sCount];
            sRects[sCount] = null;
            return result;
        }
    }
    
    static final Rect zeroed() {
        synchronized (sRects) {
            if (sCount == 0)
                return new Rect();
        
            --sCount;
            Rect result = sRects[sCount];
            sRects[sCount] = null;
            result.left = result.right = result.top = result.bottom = 0;
            return result;
        }
    }
    
    static final Rect make(int left, int top, int right, int bottom) {
        synchronized (sRects) {
            if (sCount == 0) {
                return new Rect(left, top, right, bottom);
            }
            
            --sCount;
            Rect result = sRects[sCount];
            sRects[sCount] = null;
            result.left = left;
            result.right = right;
            result.top = top;
            result.bottom = bottom;
            return result;
        }
    }
    
    static final Rect make(Rect inRect) {
        return make(inRect.left, inRect.top, inRect.right, inRect.bottom);
    }
    
    static final void release(Rect rect) {
        synchronized (sRects) {
            if (sCount == sRects.length)
                return; // cache is full, drop the rect
            sRects[sCount] = rect;
            sCount++;
        }
    }
}
