/*
 * Holds a list of Stream implementations given through its setter and returns that same list
 * reference.
 */
package com.pelvaro.cpbm.billing.export.stream.service;

import com.pelvaro.cpbm.billing.export.stream.Stream;

import java.util.List;

public class StreamRepository {

    private List<Stream> stream;

    public List<Stream> getStream() {
        return stream;
    }

    public void setStream(List<Stream> stream) {
        this.stream = stream;
    }
}
