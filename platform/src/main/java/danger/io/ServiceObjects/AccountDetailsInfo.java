package danger.io.ServiceObjects;

/**
 * The request for the details of the user's account.
 */
public class AccountDetailsInfo extends OpaqueServiceObject {

    public int getClassID() { return 50; }
}
