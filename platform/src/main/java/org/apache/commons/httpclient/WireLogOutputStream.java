package org.apache.commons.httpclient;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple FilterOutputStream that intercepts the write bytes 
 * and saves them in the {@link Wire} for debugging purposes.
 * 
 */
class WireLogOutputStream extends FilterOutputStream {
    private OutputStream out;
    private Wire wire;
    public void write(byte[] b, int off, int len) throws IOException {
        // The stream is written first, so the wire records only bytes whose write did not throw.
        out.write(b, off, len);
        wire.output(b, off, len);
    }
    public void write(int b) throws IOException {
        out.write(b);
        wire.output(b);
    }
    public void write(byte[] b) throws IOException {
        out.write(b);
        wire.output(b);
    }
    /**
     * Create a representation of the given {@link OutputStream}.
     * 
     * @param out  output stream
     * @param wire the wire for recording the stream
     */
    public WireLogOutputStream(OutputStream out, Wire wire) {
        // The same stream is kept in a private field that shadows the inherited one; all writes
        // use it.
        super(out);
        this.out = out;
        this.wire = wire;
    }
}
