package danger.io.ServiceObjects;

/**
 * The service's answer to an AccountDetailsInfo: the details of the user's account.
 */
public class AccountDetailsResult extends OpaqueServiceObject {

    public int getClassID() { return 51; }
}
