package javax.microedition.lcdui;

/**
 * Implemented by an item's delegate that keeps its own focused part in view. A Form does not
 * scroll a scroll-friendly item into view when it gains focus.
 */
interface PageScrollDelegate
{
    boolean isScrollFriendly();
}
