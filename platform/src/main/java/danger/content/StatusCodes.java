/*
 * Status codes the store's native routines return, zero for success and a distinct negative value
 * per failure, which StoreFile hands to StatusDecoder.toException.
 */
package danger.content;

interface StatusCodes 
{
    // status codes returned by the store routines
    
    int STORE_OK = 0; 
    int STORE_ERR_UNDEFINED = -1; 
    int STORE_ERR_LOCKED_FILE = -2; 
    int STORE_ERR_LOCKED_TABLE = -3; 
    int STORE_ERR_MEMORY = -4; 
    int STORE_ERR_READONLY = -5; 
    int STORE_ERR_IOERR = -6;
    int STORE_ERR_CORRUPT = -7;
    int STORE_ERR_FULL = -8;
    int STORE_ERR_CANTOPEN = -9;
    int STORE_ERR_SCHEMA = -10;
    int STORE_ERR_MISUSE = -11;
    int STORE_ERR_BIND_RANGE = -12;
    int STORE_ERR_SCHEMA_VERSION = -13;
    int STORE_ERR_INVALID_TYPE = -14;
    int STORE_ERR_ARGUMENT = -15;
    int STORE_ERR_NOT_FOUND = -16;
    /**
     * StoreFile raises this when creating or updating an object whose parent ID is 1 with a size
     * above zero.
     */
    int STORE_ERR_FSIL = -17;
    int STORE_ERR_NOT_READY = -18;
    int STORE_ERR_TRANSACTION = -19;
}
