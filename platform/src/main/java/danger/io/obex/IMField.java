package danger.io.obex;

// defines an instant messaging field
class IMField extends VCardField {

  /**
   * Emits the account under the service's extension tag, e.g. "X-AIM:name" for service "aim".
   */
  public IMField(String inAccount, String inService) {
    StringBuffer tag = new StringBuffer("X-");
    String service = (inService == null) ? "" : inService.toUpperCase();
    for (int i = 0; i < service.length(); i++) {
      char c = service.charAt(i);
      if (Character.isLetterOrDigit(c) || c == '-')
        tag.append(c);
    }
    mTag = tag.toString();
    addValue(inAccount);
  }
}
