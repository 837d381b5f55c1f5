package danger.io.ServiceObjects;

import danger.io.NetworkObject;

/**
 * The request for the details of the user's account.
 */
public class AccountDetailsInfo extends OpaqueServiceObject {

    public int getClassID() { return NetworkObject.TYPE_ACCOUNT_DETAILS_INFO; }
}
