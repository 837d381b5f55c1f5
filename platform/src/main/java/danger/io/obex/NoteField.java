package danger.io.obex;

// defines a NOTE field
class NoteField extends VCardField {

  /**
   * A note with line breaks is sent QUOTED-PRINTABLE, since a vCard 2.1 value ends at the line
   * end; each line break becomes =0D=0A and '=' becomes =3D.
   */
  public NoteField(String inNote) {
    mTag = kNoteTag;
    String note = (inNote == null) ? "" : inNote;
    if (note.indexOf('\n') >= 0 || note.indexOf('\r') >= 0) {
      addParam("ENCODING", "QUOTED-PRINTABLE");
      note = encodeLineBreaks(note);
    }
    addValue(note);
  }

  private static String encodeLineBreaks(String inNote) {
    StringBuffer out = new StringBuffer();
    int len = inNote.length();
    for (int i = 0; i < len; i++) {
      char c = inNote.charAt(i);
      if (c == '=') {
        out.append("=3D");
      } else if (c == '\r') {
        out.append("=0D=0A");
        if (i + 1 < len && inNote.charAt(i + 1) == '\n')
          i++;
      } else if (c == '\n') {
        out.append("=0D=0A");
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }
}
