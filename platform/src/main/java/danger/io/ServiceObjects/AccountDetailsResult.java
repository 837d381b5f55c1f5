package danger.io.ServiceObjects;

import danger.io.NetworkObject;

/**
 * The service's answer to an AccountDetailsInfo: the details of the user's account.
 */
public class AccountDetailsResult extends OpaqueServiceObject {

    public int getClassID() { return NetworkObject.TYPE_ACCOUNT_DETAILS_RESULT; }
}
