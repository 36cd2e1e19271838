/*
 * Holds the mutable state of one stream export run, which the stream reads and advances between
 * batches.
 */
package com.pelvaro.cpbm.billing.export.model;

import java.io.File;

/**
 * One export run of a stream: where it is and where it writes.
 */
public class StreamConfigurationInstance {
    private String streamName;
    /**
     * The largest number of rows a single getData call returns.
     */
    private int batchSize;
    /**
     * The offset of the next row to read. The stream advances it by the number of rows each batch
     * returned.
     */
    private int position;
    private File outputFile;
    /**
     * Set once a batch comes back shorter than batchSize.
     */
    private boolean complete;

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public File getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
