package danger.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the modem's AT command channels for ATInterface. The platform installs one with
 * ATInterface.installFactory (the simulator installs SimModemInterfaceFactory).
 */
public abstract class ModemInterfaceFactory {

    /**
     * The stream of bytes the modem sends on the channel.
     */
    public abstract InputStream openInputStream(int channel) throws IOException;

    /**
     * The stream that carries commands to the modem on the channel.
     */
    public abstract OutputStream openOutputStream(int channel) throws IOException;

    /**
     * Releases the channel after ATInterface closed its streams.
     */
    public abstract void closeChannel(int channel);
}
