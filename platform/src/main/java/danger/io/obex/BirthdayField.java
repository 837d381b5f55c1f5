package danger.io.obex;

// defines a BDAY field
class BirthdayField extends VCardField {

  /**
   * Emits BDAY:yyyy-mm-dd; inMonth runs from 1 (January) to 12.
   */
  public BirthdayField(int inMonth, int inDate, int inYear) {
    mTag = kBirthdayTag;
    addValue(pad(inYear, 4) + '-' + pad(inMonth, 2) + '-' + pad(inDate, 2));
  }

  private static String pad(int inValue, int inWidth) {
    String s = Integer.toString(inValue);
    while (s.length() < inWidth)
      s = '0' + s;
    return s;
  }
}
