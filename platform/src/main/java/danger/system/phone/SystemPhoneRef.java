/*
 * Wraps one SystemPhone reference in a holder with a final field.
 */
package danger.system.phone;

final class SystemPhoneRef {
	final SystemPhone phone;

    /*package*/ SystemPhoneRef( SystemPhone phone)
        {
        this.phone = phone;
        }
	}
