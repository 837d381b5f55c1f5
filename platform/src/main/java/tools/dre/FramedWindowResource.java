/*
 * Lets frame-button editors add, find, remove and mark the default buttons of a window by
 * position.
 */
package tools.dre;

public interface FramedWindowResource
{
void addAlertButton(FrameButtonResource btn);
void removeAlertButtonAtPosition(int pos);
FrameButtonResource getButtonAtPosition(int position);
void setDefaultButton(FrameButtonResource btn);
}
