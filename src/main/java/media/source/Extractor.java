package media.source;

import android.net.Uri;

import b3.f_2;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import p1.m3_2;

import media.extractor.a0_2;
import media.extractor.n_2;

/**
 * Reads media from an input and delivers it to an output.
 */
public interface Extractor {

    /**
     * Returns the current position in the input.
     */
    long getPosition();

    /**
     * Releases any held resources.
     */
    void release();

    /**
     * Takes no position or time, unlike seek. Unlike init and read, it declares no IOException, so
     * an implementation cannot throw one from here.
     */
    void reset();

    /**
     * Initializes the extractor with its input and output.
     *
     * @param input The input to read from.
     * @param uri The location of the data.
     * @param responseHeaders The response headers of the data.
     * @param position The start position.
     * @param length The length of the data.
     * @param output The output for the extracted data.
     */
    void init(f_2 input, Uri uri, Map<String, List<String>> responseHeaders, long position, long length, n_2 output) throws IOException;

    /**
     * Reads from the input.
     *
     * @return The read result.
     */
    int read(a0_2 tm) throws IOException;

    /**
     * Seeks to a position in the stream.
     */
    void seek(long position, long timeUs);


    /** Creates {@link Extractor} instances. */
    interface ExtractorFactory {

        /** Creates an {@link Extractor}. */
        Extractor createExtractor(m3_2 playerId);
    }
}
