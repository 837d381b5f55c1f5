/*
 * Minimal dialing view of a party: phone count, indexed number/label pairs, first/last display
 * names, favorite flag and icon.
 */
package danger.contacts;

import danger.ui.Bitmap;

public interface Dialable
{

  public abstract int     getPhoneCount     ();
  public abstract String[]  getPhoneNumberAndLabel(int phoneNumberIndex);
  public abstract String    getDisplayNameFirst ();
  public abstract String    getDisplayNameLast  ();
  public abstract boolean   isFavorite        ();
  public abstract Bitmap    getIcon           (int iconSize);

}
