package danger.io.obex;

// a property (parameter) of a VEntityField: for "TEL;type=pref" the name TYPE and the value pref
class Property {
  String mName;
  String mValue;
}
