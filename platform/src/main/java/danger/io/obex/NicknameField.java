package danger.io.obex;

// defines an NICKNAME field
class NicknameField extends VCardField {

  /**
   * Emits X-NICKNAME with the nickname quoted as a single value.
   */
  public NicknameField(String inNickname) {
    mTag = kNicknameTag;
    addValue(inNickname);
  }
}
