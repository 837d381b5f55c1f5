/*
 * Turns the status returned by a native store routine into a StoreException. Store,
 * StoreConnection and FilePropertySet pass each routine's return value through toException, so one
 * call both accepts a good result and raises a failure. The switch only chooses a readable
 * message; the exception always carries the raw status, and the caller decides what to do with it.
 */
package danger.content;

/**
 * Turns a status from the store routines into a StoreException.
 */
public final class StatusDecoder
{
    /**
     * Never instantiated; only the static method is used.
     */
    private StatusDecoder(){
    }

    /**
     * Zero and positive statuses return quietly. Every negative status throws and keeps its code
     * in the exception.
     */
    public static void toException(int status) throws StoreException
    {
        // A non-negative value falls through untouched, so handles and IDs can be passed straight
        // in: a handle of 7 from _openConnection returns quietly, while -7 would throw.
        if (status < 0){
            String msg = null;
            // Cases match StatusCodes by value. A code with no case here still throws, with a
            // generic message: -20 gives "unknown error (-20)".
            switch (status){
            case StatusCodes.STORE_ERR_UNDEFINED:
                msg = "undefined store problem";
                break;

            case StatusCodes.STORE_ERR_LOCKED_FILE:
                msg = "store database file is locked";
                break;

            case StatusCodes.STORE_ERR_LOCKED_TABLE:
                msg = "store database table is locked";
                break;

            case StatusCodes.STORE_ERR_MEMORY:
                msg = "unable to allocate memory";
                break;

            case StatusCodes.STORE_ERR_READONLY:
                msg = "store database file is opened only for READ";
                break;

            case StatusCodes.STORE_ERR_IOERR:
                msg = "IO error accessing store database file";
                break;

            case StatusCodes.STORE_ERR_CORRUPT:
                msg = "store database file was corrupted";
                break;

            case StatusCodes.STORE_ERR_FULL:
                msg = "store is full"; 
                break; 

            case StatusCodes.STORE_ERR_CANTOPEN:
                msg = "unable to open store database file"; 
                break; 

            case StatusCodes.STORE_ERR_SCHEMA:
                msg = "store database file schema changed while statements open"; 
                break; 

            case StatusCodes.STORE_ERR_MISUSE:
                msg = "library routines out of sync"; 
                break; 

            case StatusCodes.STORE_ERR_BIND_RANGE:
                msg = "invalid bind parameter index specified"; 
                break; 

            case StatusCodes.STORE_ERR_SCHEMA_VERSION:
                msg = "store database schema version is invalid"; 
                break; 

            case StatusCodes.STORE_ERR_INVALID_TYPE:
                msg = "invalid bind parameter type specified"; 
                break; 

            case StatusCodes.STORE_ERR_ARGUMENT:
                msg = "invalid argument specified to a library routine"; 
                break; 

            // LocalFile and Store.getIDFromPath also raise this code, and branching on it should
            // use the code, since the message varies by where it was raised.
            case StatusCodes.STORE_ERR_NOT_FOUND:
                msg = "requested object was not found in the store database";
                break;
                
            case StatusCodes.STORE_ERR_FSIL:
                msg = "filesystem error";
                break;
                
            // Store.acquireConnection throws this code itself with a different message when no
            // database is open, so the same code can arrive with either text.
            case StatusCodes.STORE_ERR_NOT_READY:
                msg = "store database is not ready to be accessed yet";
                break;
                
            // StoreConnection throws this code directly for begin/commit misuse, without going
            // through this method.
            case StatusCodes.STORE_ERR_TRANSACTION:
                msg = "store database transaction failed";
                break;

            default:
                msg = "unknown error ("+status+")";
                break;
            }
            throw new StoreException(status, msg);
        }
    }
}
