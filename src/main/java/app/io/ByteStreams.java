/*
 * Reads streams fully. copy pumps an InputStream into an OutputStream through an 8 KB buffer and
 * returns the byte count. toByteArray has readChunks collect the input into a queue of growing
 * chunks while tracking the running total, then joinChunks merges them into one array of exactly
 * that length.
 */
package app.io;

import com.google.common.base.Preconditions;

import com.google.common.math.IntMath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public final class ByteStreams {

    private static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {

        @Override
        public void write(int b) {
        }

        @Override
        public void write(byte[] b) {
            Preconditions.checkNotNull(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            Preconditions.checkNotNull(b);
            Preconditions.checkPositionIndexes(off, off + len, b.length);
        }

        @Override
        public String toString() {
            return "ByteStreams.nullOutputStream()";
        }
    };

    /**
     * When the first chunk already holds everything, it is returned without copying. Otherwise,
     * with chunks of 128 and 512 bytes and a total of 300, the first is grown to 300 and the
     * remaining 172 bytes are copied from the second, which was only partly filled.
     */
    private static byte[] joinChunks(Queue<byte[]> chunks, int totalLength) {
        if (chunks.isEmpty()) {
            return new byte[0];
        }
        byte[] result = chunks.remove();
        if (result.length == totalLength) {
            return result;
        }

        int remaining = totalLength - result.length;
        result = Arrays.copyOf(result, totalLength);
        while (remaining > 0) {
            byte[] chunk = chunks.remove();
            int chunkBytes = Math.min(remaining, chunk.length);
            System.arraycopy(chunk, 0, result, totalLength - remaining, chunkBytes);
            remaining -= chunkBytes;
        }
        return result;
    }

    /**
     * Reads until end of stream and returns the total as a long, so counts above the int range
     * still work. Neither stream is closed or flushed.
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        Preconditions.checkNotNull(from);
        Preconditions.checkNotNull(to);
        byte[] buf = createBuffer();
        long total = 0;
        while (true) {
            int r = from.read(buf);
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }

    static byte[] createBuffer() {
        return new byte[8192];
    }

    public static byte[] toByteArray(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        return readChunks(in, new ArrayDeque<>(20), 0);
    }

    private static byte[] readChunks(InputStream in, Queue<byte[]> chunks, int totalLength) throws IOException {
        // First chunk is sized from the bytes already read, then chunks grow geometrically
        int chunkSize = Math.min(8192, Math.max(128, Integer.highestOneBit(totalLength) * 2));
        // The limit is 8 below Integer.MAX_VALUE. The last chunk is trimmed so the total never
        // exceeds it.
        while (totalLength < 2147483639) {
            int bytesToRead = Math.min(chunkSize, 2147483639 - totalLength);
            byte[] chunk = new byte[bytesToRead];
            chunks.add(chunk);
            int off = 0;
            // read may return fewer bytes than asked for, so each chunk is filled in a loop before
            // the next one is allocated.
            while (off < chunk.length) {
                int result = in.read(chunk, off, chunk.length - off);
                if (result == -1) {
                    return joinChunks(chunks, totalLength);
                }
                off += result;
                totalLength += result;
            }
            // saturatedMultiply keeps the chunk size from overflowing to a negative value.
            chunkSize = IntMath.saturatedMultiply(chunkSize, chunkSize < 4096 ? 4 : 2);
        }

        // At the limit, one more byte is probed: any further data throws, and otherwise exactly
        // the limit is joined.
        if (in.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinChunks(chunks, 2147483639);
    }
}
