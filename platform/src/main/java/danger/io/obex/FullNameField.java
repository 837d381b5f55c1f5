package danger.io.obex;

import danger.util.StringUtils;

// defines an FN (formatted name) field
class FullNameField extends VCardField {

  /**
   * Emits FN with the non-empty parts in reading order, separated by spaces, e.g.
   * "Dr. Jo Q. Doe Jr.".
   */
  public FullNameField(String inPrefix, String inFirst, String inMiddle,
  String inLast, String inSuffix) {
    mTag = kFullNameTag;
    String[] parts = { inPrefix, inFirst, inMiddle, inLast, inSuffix };
    for (int i = 0; i < parts.length; i++) {
      if (!StringUtils.isEmpty(parts[i]))
        addValue(kSpace, parts[i], false);
    }
  }
}
