package danger.io.obex;

// defines an ORG field
class OrganizationField extends VCardField {

  public OrganizationField(String inOrganization) {
    mTag = kOrganizationTag;
    addValue(inOrganization);
  }
}
