package com.pelvaro.cpbm.billing.export.stream;

import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;

public class AccountStatementStream implements Stream {

    public String getStreamName() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void initialize(StreamConfigurationInstance sic) {
        throw new UnsupportedOperationException("issue 7");
    }

    public StreamResult getData(StreamConfigurationInstance sic) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void cleanup() {
        throw new UnsupportedOperationException("issue 7");
    }
}
