/*
 * Hands out a new SimSocketImpl for every request and ignores the config argument.
 */
package danger.io;

import java.io.IOException;

public class SimSocketFactory extends SocketFactory {

    public SocketImpl newSocket(Object config) throws IOException {
        return new SimSocketImpl();
    }

}
