/*
 * Text field that, after the superclass applies each edit, calls handleMatchCharacter on its
 * MiniAddressList listener. setListener must be called before the first edit.
 */
package danger.contacts;

import danger.ui.TextField;

class LookupMatchField extends TextField
{

  MiniAddressList mListener;

  public void onTextChanged(int newTextStart, int numCharsDeleted, int numChars)
  {
    super.onTextChanged(newTextStart, numCharsDeleted, numChars);
    mListener.handleMatchCharacter();
  }

  public void setListener(MiniAddressList inListener)
  {
    mListener = inListener;
  }

  LookupMatchField(){}

}
