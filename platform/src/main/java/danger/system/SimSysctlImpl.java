/*
 * Simulates the sysctl name space in memory: each dotted name is split at '.' into nested
 * Hashtables, with Long, String or empty Hashtable values at the leaves. The constructor fills the
 * tree through setLong(), setString() and createNode(), which all build missing branches as they
 * go. getLong() and getString() walk the same path with findNode() and throw when a node is
 * missing or of the other type. setString() on a "._control_" name also adds a sibling entry, and
 * query() lists a node and its direct children as text.
 */
package danger.system;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
     Simulator implementation of Sysctl that keeps the sysctl nodes in an
     in-memory tree of Hashtables, preloaded with plausible device values.
 */
public class SimSysctlImpl extends SysctlImpl
{
    /**
     * Root of the tree; keys are single name segments, and values are either subtrees or leaf
     * values.
     */
    Hashtable mTree = new Hashtable();

    public SimSysctlImpl()
    {
        init();
    }
    
    /**
     * The power-management "._control_" entries are created as empty subtrees, which query()
     * reports as NODE; a later setString() on one of those names replaces the subtree with a
     * string.
     */
    private void init()
    {
        setLong("kernel.cpu_load", 512);
        setLong("drivers.battery.level", 850);
        setLong("drivers.battery.voltage", 3700);
        setLong("drivers.battery_filter.filtered_voltage", 3700);
        setLong("drivers.charger.ac_status", 0);
        setLong("drivers.batt_cover.present", 1);
        setLong("drivers.leds.throb.enable", 0);
        setLong("drivers.leds.throb.update", 0);
        setLong("drivers.leds.throb.period", 0);
        setLong("drivers.leds.throb.duty_cycle", 0);
        setLong("drivers.leds.throb.red", 0);
        setLong("drivers.leds.throb.blue", 0);
        setLong("drivers.leds.throb.green", 0);
        setLong("drivers.leds.red", 0);
        setLong("drivers.leds.blue", 0);
        setLong("drivers.leds.hue", 0);
        setLong("drivers.leds.purity", 0);
        setLong("drivers.leds.brightness", 0);
        setLong("drivers.trackball.click", 1);
        // key clicks on and the LCD powered, as the keyguard and screen saver windows read them
        setLong("drivers.audio_codec.keyclick", 1);
        setLong("drivers.lcd.power", 1);
        
        createNode("drivers.keyboard.pm.state.constraints._control_");
        createNode("drivers.backlight.pm.state.constraints._control_");
        createNode("drivers.lcd.pm.state.constraints._control_");
        createNode("drivers.leds.pm.state.constraints._control_");
        createNode("drivers.camera.pm.state.constraints._control_");
        createNode("drivers.usb.pm.state.constraints._control_");
        createNode("drivers.trackball.pm.state.constraints._control_");
        createNode("drivers.vibrator.pm.state.constraints._control_");
        createNode("drivers.bluetooth.pm.state.constraints._control_");
        createNode("drivers.audio.pm.state.constraints._control_");
        createNode("drivers.mmc.pm.state.constraints._control_");

        // Storage entries exist only when the hardware reports an SD card; the mount's device
        // value further down matches the partition id set here.
        if (HardwareCapabilities.hasFeature(HardwareCapabilities.FEATURE_SD_CARD))
        {
            setLong("sys.bio.devices.666.id", 666);
            setString("sys.bio.devices.666.name", "sd0");
            setLong("sys.bio.devices.666.total_size", 495488);
            setLong("sys.bio.devices.666.removable", 1);
            setLong("sys.bio.devices.666.monitor", 0);
            setLong("sys.bio.devices.666.geom.block_size", 512);
            setLong("sys.bio.devices.666.geom.block_count", 990976);
            setString("sys.bio.devices.666.geom.unique_id", "0000021F000000834563FA6800FE00FF");
            setLong("sys.bio.devices.666.children.667.id", 667);
            setString("sys.bio.devices.666.children.667.name", "sd0.part0");
            setLong("sys.bio.devices.666.children.667.total_size", 495432);
            setLong("sys.bio.devices.666.children.667.removable", 1);
            setLong("sys.bio.devices.666.children.667.monitor", 0);
            setLong("sys.bio.devices.666.children.667.geom.block_size", 512);
            setLong("sys.bio.devices.666.children.667.geom.block_count", 990864);
            setString("sys.bio.devices.666.children.667.geom.unique_id", "00000000000000000000000000000000");
            createNode("sys.bio.devices.666.children.667.children");

            // The host folder for removable storage comes from the danger.storage.root property,
            // or else from "removable0" under user.home. With neither set, an error is printed and
            // no mount entries are created, though the remaining storage entries below are still
            // set.
            String mountPoint = System.getProperty("danger.storage.root");
            if (mountPoint == null) {
                mountPoint = System.getProperty("user.home");
                if (mountPoint == null) {
                    System.err.println("ERROR: unable to create the removable mount");
                    System.err.println("---> set the danger.storage.root property ");
                }
                else {
                    mountPoint = mountPoint + File.separator + "removable0";
                }
            }
            if (mountPoint != null)
            {
                File mountDir = new File(mountPoint);
                // The mkdirs() result is not used; existence is checked afterwards, so a directory
                // that is already present also counts as success.
                mountDir.mkdirs();
                if (!mountDir.exists())
                {
                    System.err.println("ERROR: removable storage mount point cound not be created: " + mountPoint);
                }
                else
                {
                    System.out.println("removable storage mount point mapped to: " + mountPoint);

                    setString("sys.fsil.mounts.0.path", mountPoint);
                    setString("sys.fsil.mounts.0.fstype", "fatfs");
                    setLong("sys.fsil.mounts.0.free_size", 315480);
                    setLong("sys.fsil.mounts.0.total_size", 495168);
                    setLong("sys.fsil.mounts.0.device", 667);
                    setString("sys.fsil.mounts.0.name", "512M Card");
                }
            }

            setLong("sys.fsil.safe_mode", 0);
            setLong("drivers.usb.mass.connected", 0);
            setLong("drivers.usb.mass.0.bdev", -1);
            setLong("drivers.ltimer.get", 1234);
        }
    }

    /**
     * Walks one segment per level: "drivers.lcd.power" looks up "drivers", then "lcd", then
     * returns the value under "power". Returns null when the branch is null or empty, when a
     * segment is missing, or when an intermediate segment holds a leaf value rather than a
     * subtree.
     */
    private Object findNode(Hashtable branch, String string)
    {
        if (branch == null || branch.size() == 0)
            return null;

        int i = string.indexOf('.');
        if (i > -1)
        {
            String first = string.substring(0, i);
            String next = string.substring(i+1);
            Object value = branch.get(first);
            if (value instanceof Hashtable)
            {
                return findNode((Hashtable)value, next);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return branch.get(string);
        }
    }

    private void createNode(String sysctlName)
    {
        createNode(mTree, sysctlName, new Hashtable());
    }

    /**
     * Recurses one segment per level, creating an empty Hashtable for each missing intermediate
     * segment. It stores value under the final segment, replacing whatever was there, including a
     * whole subtree.
     */
    private void createNode(Hashtable branch, String sysctlName, Object value)
    {
        int i = sysctlName.indexOf('.');
        if (i > -1)
        {
            String first = sysctlName.substring(0, i);
            String rest = sysctlName.substring(i+1);
            Object node = branch.get(first);
            if (node == null)
            {
                node = new Hashtable();
                branch.put(first, node);
            }
            // An intermediate segment that already holds a leaf cannot be extended: setting
            // "drivers.lcd.power.x" while drivers.lcd.power holds a Long throws.
            if (node instanceof Hashtable)
                createNode((Hashtable)node, rest, value);
            else
                throw new RuntimeException("failed to set node: " + sysctlName + " (value: " + value + ")");
        }
        else
        {
            branch.put(sysctlName, value);
        }
    }

    /**
     * Missing names, and names that hold a String or a subtree, throw RuntimeException instead of
     * returning a default, so a value comes back only for nodes stored as longs.
     */
    @Override
    public long getLong(String name)
    {
        Object thingy = findNode(mTree, name);
        if (thingy == null)
            throw new RuntimeException("node not found: " + name);
        else if (! (thingy instanceof Long))
            throw new RuntimeException("type mismatch: " + name);
        else                
            return ((Long)thingy).longValue();
    }
    
    /**
     * UCS2 and plain string values share the same String leaves, so either getter reads what
     * either setter stored.
     */
    @Override
    public String getUCS2(String name)
    {
        return getString(name);
    }
    
    @Override
    public String getString(String name)
    {
        Object thingy = findNode(mTree, name);
        if (thingy == null)
            throw new RuntimeException("node not found: " + name);
        else if (! (thingy instanceof String))
            throw new RuntimeException("type mismatch: " + name);
        else
            return (String)thingy;
    }
    
    @Override
    public void setLong(String name, long value)
    {
        createNode(mTree, name, new Long(value));
    }
    
    @Override
    public void setUCS2(String name, String value)
    {
        setString(name, value);
    }
    
    @Override
    public void setString(String name, String value)
    {
        createNode(mTree, name, value);
        // Names ending in "._control_" act as commands: setting "a.b._control_" to "add x y" also
        // stores "STANDBY" under "a.b.y". A value that does not start with "add" is only stored.
        if (name.endsWith("._control_"))
        {
            String rootName = name.substring(0, name.lastIndexOf('.'));
            String buffer = value;
            if (buffer.startsWith("add"))
            {
                // "add ... <state>": register the last word as a sibling node in STANDBY
                buffer = buffer.substring(buffer.lastIndexOf(' ') + 1);
                setString(rootName + "." + buffer, "STANDBY");
            }
        }
    }

    @Override
    public String query(String name, boolean uiFlag)
    {
        return query(name, uiFlag, true);
    }

    /**
     * Describes a node as "name,TYPE", with STRI for strings, SINT for longs and NODE for
     * subtrees; a missing name gives an empty string. The first call on a subtree also appends one
     * entry per direct child, each queried with first false so grandchildren are not listed. Child
     * order follows Hashtable enumeration and is not fixed.
     */
    private String query(String name, boolean uiFlag, boolean first)
    {
        // A null name describes the root tree itself. Its children are then named by their bare
        // keys, and the root's own entry begins with the text "null" from the string
        // concatenation.
        Object node = mTree;
        if (name != null)
            node = findNode(mTree, name);
        
        if (node == null)
            return "";

        StringBuilder buffer = new StringBuilder();
        if (node instanceof String)
        {
            buffer.append(name + "," + "STRI" + " ");
        }
        else if (node instanceof Long)
        {
            buffer.append(name + "," + "SINT" + " ");
        }
        else if (node instanceof Hashtable)
        {
            buffer.append(name + "," + "NODE" + " ");
            if (first)
            {
                Enumeration keys = ((Hashtable)node).keys();
                while (keys.hasMoreElements())
                {
                    String key = (String)keys.nextElement();
                    String childName = (name == null) ? key : name + "." + key;
                    buffer.append(query(childName, uiFlag, false) + " ");
                }
            }
        }
        // Each piece ends with a space, so the final trim removes the trailing one; e.g. a subtree
        // n with two long children a and b gives "n,NODE n.a,SINT n.b,SINT".
        return buffer.toString().trim();
    }
}
