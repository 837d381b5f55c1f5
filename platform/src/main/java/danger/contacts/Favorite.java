/*
 * Abstract favorite entry bound to a contact and a numbered slot, carrying a number, label,
 * nickname, ring tone and an icon described by index, gallery and raw data. initialize takes the
 * contact and slot together, and updateFrom copies from another favorite. Observers register with
 * an Event and unregister by Listener.
 */
package danger.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.telephony.PhoneNumber;
import danger.ui.Bitmap;

public abstract class Favorite extends Listener implements Cloneable
{

  public abstract void initialize(Contact contact, int slot);
  public abstract void updateFrom(Favorite from);
  public abstract void setNickname(String nick);
  public abstract String getNickname();
  public abstract String getDisplayName();

  /**
   * Sets index, gallery and raw bits in one call, the same three values exposed separately by the
   * icon index, gallery and data accessors.
   */
  public abstract void setIcon(int index, int gallery, byte bits[]);
  public abstract byte[] getIconData();

  public abstract Contact getContact();
  public abstract void setContact(Contact contact);

  public abstract String getNumber();
  public abstract void setNumber(String number);
  public abstract PhoneNumber getPhoneNumber();
  public abstract Bitmap getIcon(int size, boolean overrideAndUseDeviceIcon);

  public abstract int getIconIndex();
  public abstract void setIconIndex(int index);
  public abstract int getIconGallery();
  public abstract void setIconGallery(int iconGallery);
  public abstract int getSlot();
  public abstract void setSlot(int slot);
  public abstract String getLabel();
  public abstract void setLabel(String label);
  public abstract int getRingToneID();
  public abstract void setRingToneID(int ringToneID);

  public abstract void addObserver(Event event);
  public abstract void removeObserver(Listener obsever);

  public Object clone() {
    return new Object();
  }

}
