package danger.contacts;

/**
 * One contact found by a contact search, with the fields of it that matched the search (a bit
 * set of contact field flags).
 */
public class ContactSearchResult {
	public Contact mContact;
	public int mMatchingFields;

	public ContactSearchResult() {
	}
}
