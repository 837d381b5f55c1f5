package danger.io;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream whose bytes can be overwritten in place, so that a header whose content
 * depends on what follows can be filled in after the body is written.
 */
class SpecialByteArrayOutputStream extends ByteArrayOutputStream {

    SpecialByteArrayOutputStream() {
        super();
    }

    /**
     * Overwrites the byte at index with the low 8 bits of value.
     *
     * @throws IndexOutOfBoundsException if index is not below size().
     */
    synchronized void writeAt(int index, int value) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("writeAt " + index + ", size " + count);
        }
        buf[index] = (byte) value;
    }
}
