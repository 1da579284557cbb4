/*
 * Immutable holder of a title, a numeric size and a measure text, mirroring the TITLE, SIZE and
 * MEASURE arguments that CompletionModal reads.
 */
package com.beltarix.pro.fragmentWrapper;

public class CompletionModalData {
    final String title;
    final double size;
    final String measure;

    public CompletionModalData(String title, double size, String measure) {
        this.title = title;
        this.size = size;
        this.measure = measure;
    }
}
