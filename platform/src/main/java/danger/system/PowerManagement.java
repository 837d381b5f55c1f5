package danger.system;

/**
 * Wraps sysctl nodes for power states. Each constraint is named by a cookie that becomes a child
 * node under the module's constraints node.
 */
public class PowerManagement
{
    public static final String PM_STATE_ON          =   "ON";
    public static final String PM_STATE_POWERSAVE   =   "POWERSAVE";
    public static final String PM_STATE_STANDBY     =   "STANDBY";
    public static final String PM_STATE_SLEEP       =   "SLEEP";
    public static final String PM_STATE_OFF         =   "OFF";
    
    public static final String PM_MODULE_CAMERA         =   "drivers.camera";
    public static final String PM_MODULE_BACKLIGHT      =   "drivers.backlight";
    public static final String PM_MODULE_LCD            =   "drivers.lcd";
    public static final String PM_MODULE_USB            =   "drivers.usb";
    public static final String PM_MODULE_RADIO          =   "drivers.net.radio";
    public static final String PM_MODULE_BLUETOOTH      =   "drivers.bluetooth";
    public static final String PM_MODULE_AUDIO          =   "drivers.audio";
    public static final String PM_MODULE_LED            =   "drivers.leds";
    public static final String PM_MODULE_VIBRATOR       =   "drivers.vibrator";
    public static final String PM_MODULE_LIGHT_SENSOR   =   "drivers.photo";
    public static final String PM_MODULE_TRACKBALL      =   "drivers.trackball";
    public static final String PM_MODULE_KEYBOARD       =   "drivers.keyboard";
    public static final String PM_MODULE_SDCARD         =   "drivers.mmc";



     /**
      *
      * Request a constraint on a particular hardware device and return a cookie for releasing
      * the constraint later.
      *
      * @param module         The module's sysctl node, e.g. PM_MODULE_CAMERA.
      * @param cookiePrefix   Module identifier string. The cookie (prefix + '_' + time stamp) is limited to 64 chars.
      *
      * @return cookie or null if the constraint could not be set.
      *
      */
     public static String requestModule(String module, String cookiePrefix)
     {
        // getCookie runs outside the try, so a null prefix throws out of this method instead of
        // returning null.
        String cookie = getCookie(cookiePrefix);
        String controlNode = getModuleConstraintControlNode(module);
        // For example, for PM_MODULE_CAMERA, "add STANDBY <cookie>" is written to
        // "drivers.camera.pm.state.constraints._control_".
        String command = getAddConstraintCommand(PM_STATE_STANDBY, cookie);

        try
        {
            Sysctl.setString(controlNode, command); //Add the constraint

            //If there is no error on the add constraint call, verify that the node is there
            String cookieNode = getModuleConstraintCookieNode(module, cookie);
            // A write that does not throw is not treated as success. Only the cookie child node
            // appearing confirms the constraint.
            if (!Sysctl.exists(cookieNode))
            {
                //If the node doesn't exist, then something bad happened.
                throw new RuntimeException("constraint node was not created (" + cookie + ')');
            }
            else
            {
                return cookie;
            }
        }
        catch (RuntimeException e)
        {
            // Every runtime failure is logged and reported as null, so callers must check the
            // result before releasing.
            System.err.println("PowerManagement.requestModule("+ module + ", " + cookiePrefix +") failed: "+ e);
            e.printStackTrace();
        }
        return null;
     }

      /**
      *
      * Requests the module like requestModule and then calls releaseNative.
      *
      * @param module         The module's sysctl node, e.g. PM_MODULE_CAMERA.
      * @param cookiePrefix   Module identifier string. The cookie (prefix + '_' + time stamp) is limited to 64 chars.
      *
      * @return cookie or null if the constraint could not be set.
      *
      */

     public static String requestModuleAndReleaseNative(String module, String cookiePrefix)
     {
        String cookie = requestModule(module, cookiePrefix);
        // Runs even when the request failed and cookie is null.
        releaseNative(module);
        return cookie; //will be null if there was an error
     }


      /**
      *
      * Release the use of a module using the cookie returned from the request call
      *
      * @param module   The module's sysctl node, e.g. PM_MODULE_CAMERA.
      * @param cookie   The cookie returned before from the request call
      *
      */

     public static void releaseModule(String module, String cookie)
     {
         String cookieNode = getModuleConstraintCookieNode(module, cookie);
         String command = getRemoveConstraintCommand();

         try
         {
             // Releasing a missing or already released cookie only logs an error.
             if (Sysctl.exists(cookieNode))
             {
                 Sysctl.setString(cookieNode, command); //Remove this specific constraint
             }
             else
             {
                 throw new RuntimeException("constraint node is missing");
             }
         }
         catch (RuntimeException e)
         {
             System.err.println("PowerManagement.releaseModule("+ module +", "+ cookie +") failed: "+ e);
             e.printStackTrace();
         }
     }


     /**
      *
      * Sets the maximum power state of a module.
      *
      * @param module   The module's sysctl node, e.g. PM_MODULE_CAMERA.
      * @param newMax   The new maximum state
      *
      */
    
     public static void setModuleMax(String module, String newMax)
     {
         String maxNode = getModuleMaxNode(module);

         try
         {
             Sysctl.setString(maxNode, newMax);
         }
         catch (RuntimeException e)
         {
             System.err.println("PowerManagement.setModuleMax"+ module +", "+ newMax +") failed: "+ e);
             e.printStackTrace();
         }
     }

     /**
      * Sets the system-wide default maximum power state.
      *
      * @param maxState the new default maximum state
      */
     public static void setDefaultMax(String maxState)
     {
         String maxNode = getDefaultMaxNode();

         try
         {
             Sysctl.setString(maxNode, maxState);
         }
         catch (RuntimeException e)
         {
             System.err.println("PowerManagement.setDefaultMax("+ maxState +") failed: "+ e);
             e.printStackTrace();
         }
     }

     /**
      * Sets the power management policy flag that lets minimum constraints win over maximums.
      */
     public static void setMinTrumpsMax(boolean minTrumpsMax)
     {
         String maxNode = getMinTrumpsMaxNode();

         try
         {
             // The flag is written as 1 or 0.
             Sysctl.setLong(maxNode, (minTrumpsMax?1:0));
         }
         catch (RuntimeException e)
         {
             System.err.println("PowerManagement.setMinTrumpsMax("+ minTrumpsMax +") failed: "+ e);
             e.printStackTrace();
         }
     }

     /* Private */

     private static final String getMinTrumpsMaxNode()
     {
         return("sys.pm.policy.min_trumps_max");
     }

     private static final String getDefaultMaxNode()
     {
         return("sys.pm.policy.default_max");
     }

     private static final String getModuleMaxNode(String module)
     {
         StringBuffer buffer = new StringBuffer();
         buffer.append(module);
         buffer.append(".pm.state.max");

         return(buffer.toString());
     }

     private static final String getModuleConstraintControlNode(String module)
     {
         StringBuffer buffer = new StringBuffer();
         buffer.append(getModuleConstraintsNode(module));
         buffer.append("._control_");

         return(buffer.toString());
     }

     private static final String getModuleConstraintCookieNode(String module, String cookie)
     {
         StringBuffer buffer = new StringBuffer();
         buffer.append(getModuleConstraintsNode(module));
         buffer.append('.');
         buffer.append(cookie);

         return(buffer.toString());
     }

     private static final String getModuleConstraintsNode(String module)
     {
         StringBuffer buffer = new StringBuffer();
         buffer.append(module);
         buffer.append(".pm.state.constraints");

         return(buffer.toString());
     }

     private static final String getAddConstraintCommand(String state, String clientID)
     {
         StringBuffer buffer = new StringBuffer();
         buffer.append("add ");
         buffer.append(state);
         buffer.append(' ');
         buffer.append(clientID);

         return(buffer.toString());
     }

     private static final String getRemoveConstraintCommand()
     {
         return("remove");
     }


     // Currently does nothing.
     private static final void releaseNative(String module)
     {
     }

     public static final int PM_MAX_COOKIE_LENGTH = 64;

     private static long lastCookieStamp = 0;

     private static final String getCookie(String prefix)
     {
         long stamp;
         synchronized (PowerManagement.class)
         {
             stamp = Math.max(System.currentTimeMillis(), lastCookieStamp + 1);
             lastCookieStamp = stamp;
         }
         String datestamp = String.valueOf(stamp);
         // Leaves room for '_' and the timestamp. For example, a 13-digit millisecond timestamp
         // gives 64 - 13 - 1 = 50 prefix characters, so the cookie is at most 64 characters.
         int maxPrefixLength = PM_MAX_COOKIE_LENGTH - datestamp.length() - 1;
         if (prefix.length() > maxPrefixLength)
         {
             System.err.println("PowerManagement: Cookie prefix too long - truncating!");
             prefix = prefix.substring(0, maxPrefixLength);
             System.err.println("     New Prefix: "+ prefix);
         }

         //Replace '.' with '_' for the cookie prefix.
         //'.' separates sysctl node names, so it can't appear in the cookie
         prefix = prefix.replace('.', '_');
         StringBuffer buffer = new StringBuffer();
         buffer.append(prefix);
         buffer.append('_');
         // The time stamp is kept strictly increasing, so two requests with the same prefix in
         // the same millisecond still get distinct cookies and nodes.
         buffer.append(datestamp);

         return(buffer.toString());
     }

     /**
      * For debugging purposes only. Can be used to check for leaked constraints.
      *
      * @return the number of constraints currently set on the module, or 0 on error
      */
    public static int getNumConstraints(String sm)
    {
        try
        {
            Sysctl.TreeNode[] nodes = Sysctl.query(getModuleConstraintsNode(sm), true);
            
            // A null result counts as no constraints.
            if (nodes == null)
                return 0;
            
            // '_control_' node will always be in the list.
            return nodes.length-1;    

        }
        catch(RuntimeException re)
        {
            System.err.println("[ERROR] PowerManagement: failed to query constraints: "+ re.toString());
        }
        // Query errors also give 0, which cannot be told apart from having no constraints.
        return 0;
    }
}
