package danger.content;

/**
 * Turns a status from the store routines into a StoreException.
 */
public final class StatusDecoder
{
    private StatusDecoder(){
    }

    /**
     * Zero and positive statuses return quietly. Every negative status throws and keeps its code
     * in the exception.
     */
    public static void toException(int status) throws StoreException
    {
        if (status < 0){
            String msg = null;
            // Cases match StatusCodes by value. A code with no case here still throws, with a
            // generic message: -20 gives "unknown error (-20)".
            switch (status){
            case -1:
                msg = "undefined store problem";
                break;

            case -2:
                msg = "store database file is locked";
                break;

            case -3:
                msg = "store database table is locked";
                break;

            case -4:
                msg = "unable to allocate memory";
                break;

            case -5:
                msg = "store database file is opened only for READ";
                break;

            case -6:
                msg = "IO error accessing store database file";
                break;

            case -7:
                msg = "store database file was corrupted";
                break;

            case -8:
                msg = "store is full"; 
                break; 

            case -9:
                msg = "unable to open store database file"; 
                break; 

            case -10:
                msg = "store database file schema changed while statements open"; 
                break; 

            case -11:
                msg = "library routines out of sync"; 
                break; 

            case -12:
                msg = "invalid bind parameter index specified"; 
                break; 

            case -13:
                msg = "store database schema version is invalid"; 
                break; 

            case -14:
                msg = "invalid bind parameter type specified"; 
                break; 

            case -15:
                msg = "invalid argument specified to a library routine"; 
                break; 

            case -16:
                msg = "requested object was not found in the store database";
                break;
                
            case -17:
                msg = "filesystem error";
                break;
                
            case -18:
                msg = "store database is not ready to be accessed yet";
                break;
                
            case -19:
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
