/*
 * Collects bytes from an input stream into a queue of chunk arrays and hands them out as blocks of
 * an exact length or as newline-terminated lines. fillBuffer adds whatever the stream reports as
 * available as one chunk, and waitForData falls back to a blocking single-byte read. chunks,
 * readOffset and availableBytes are shared by every read method and must change together. None of
 * the methods synchronize on this state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ChunkInputBuffer {
    /**
     * Chunks in arrival order; only the first can be partly consumed, from readOffset on.
     */
    private Vector chunks;
    private DataInputStream input;
    private int readOffset;
    /**
     * Unread bytes across all chunks: the sum of their lengths minus readOffset.
     */
    private int availableBytes;

    public ChunkInputBuffer(InputStream stream) {
        input = new DataInputStream(stream);
        chunks = new Vector(5);
    }

    public final void close() throws IOException {
        input.close();
    }

    /**
     * Returns false at once when available() is 0; otherwise reads exactly that many bytes into a
     * new chunk, looping over short reads, and returns true.
     */
    private boolean fillBuffer() throws IOException {
        int available;
        if (((available = input.available()) <= 0)) {
            return false;
        }
        byte[] bs = new byte[available];
        int offset = 0;
        while (available != 0) {
            int read;
            if ((read = input.read(bs, offset, available)) != -1) {
                offset += read;
                available -= read;
                continue;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        availableBytes += bs.length;
        chunks.addElement(bs);
        return true;
    }

    public final byte[] readBytes(int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid length: " + count);
        }
        if (count == 0) {
            return new byte[0];
        }
        // Each waitForData adds at least one byte or throws EOFException, so this loop ends or
        // fails.
        while (count > availableBytes) {
            waitForData();
        }
        int offset = 0;
        byte[] bs = new byte[count];
        byte[] chunk;
        // Fast path when the head chunk has more than count unread bytes: a 10-byte chunk with
        // readOffset 2 and count 5 copies bytes 2..6 and leaves readOffset at 7. A chunk with
        // exactly count bytes left takes the slow path, so it gets removed.
        if ((chunk = (byte[]) chunks.elementAt(0)).length - readOffset > count) {
            System.arraycopy(chunk, readOffset, bs, 0, count);
            readOffset += count;
            availableBytes -= bs.length;
            return bs;
        }
        // Slow path: drain the head chunk, then take whole chunks until the remainder fits in one;
        // that chunk stays, with readOffset set to the bytes taken from it.
        System.arraycopy(chunk, readOffset, bs, 0, chunk.length - readOffset);
        chunks.removeElementAt(0);
        int remaining = count - (chunk.length - readOffset);
        int dest = chunk.length - readOffset;
        readOffset = 0;
        int size = chunks.size();
        // Always reads index 0, because each used-up chunk is removed before the next pass.
        for (int k = 0; k < size && remaining != 0; k++) {
            byte[] next;
            if ((next = (byte[]) chunks.elementAt(0)).length > remaining) {
                System.arraycopy(next, 0, bs, dest, remaining);
                readOffset += remaining;
                break;
            }
            System.arraycopy(next, 0, bs, dest, next.length);
            chunks.removeElementAt(0);
            remaining -= next.length;
            dest += next.length;
        }
        availableBytes -= bs.length;
        return bs;
    }

    // Buffers what has come, or else blocks for the next byte: a closed stream ends the wait with an
    // EOFException.
    public final void waitForData() throws IOException {
        if (fillBuffer()) {
            return;
        }
        int b;
        if ((b = input.read()) == -1) {
            throw new EOFException();
        }
        availableBytes += 1;
        chunks.addElement(new byte[] { (byte) b });
    }

    public final void fillAvailable() throws IOException {
        while (fillBuffer()) {
        }
    }

    // Returns the next buffered line including its '\n', or null if no complete line is buffered yet.
    public final byte[] readLine() throws IOException {
        // Pulls in ready bytes but never blocks, so callers poll until a line is complete.
        fillBuffer();
        int found = 0;
        int size = chunks.size();
        int offset = this.readOffset;
        int idx;
        // On a hit, idx is the chunk holding byte 10 and offset its position; only the first chunk
        // starts at readOffset.
        for (idx = 0; idx < size; idx++) {
            byte[] bs = (byte[]) chunks.elementAt(idx);
            for (; offset < bs.length; offset++) {
                if (bs[offset] == 10) {
                    found = 1;
                    break;
                }
            }
            if (found != 0) {
                break;
            }
            offset = 0;
        }
        if (found == 0) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream(128);
        // Newline in the head chunk: readOffset 3 and offset 7 copy 5 bytes and move readOffset to
        // 8. The chunk is dropped if that used it up.
        if (idx == 0) {
            byte[] bs = (byte[]) chunks.elementAt(0);
            stream.write(bs, this.readOffset, offset - this.readOffset + 1);
            this.readOffset += offset - this.readOffset + 1;
            if (this.readOffset >= bs.length) {
                chunks.removeElementAt(0);
                this.readOffset = 0;
            }
            availableBytes -= stream.size();
            return stream.toByteArray();
        }
        // Removing the head shifts later chunks one place forward, so idx is lowered to match.
        try {
            byte[] bs = (byte[]) chunks.elementAt(0);
            stream.write(bs, this.readOffset, bs.length - this.readOffset);
            chunks.removeElementAt(0);
            idx -= 1;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Whole chunks before the newline chunk go in full; the newline chunk is cut after
            // offset, and its remainder becomes the new head.
            for (int k = 0; k < idx; k++) {
                byte[] bs = (byte[]) chunks.elementAt(0);
                chunks.removeElementAt(0);
                stream.write(bs, 0, bs.length);
            }
            byte[] bs = (byte[]) chunks.elementAt(0);
            stream.write(bs, 0, offset + 1);
            this.readOffset = offset + 1;
            if (offset >= bs.length - 1) {
                chunks.removeElementAt(0);
                this.readOffset = 0;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Subtracts exactly the returned bytes, so the count still equals what stays queued.
        availableBytes -= stream.size();
        return stream.toByteArray();
    }
}
