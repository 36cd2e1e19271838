package com.pelvaro.cpbm.billing.export.stream.service;

import com.galvedex.service.exceptions.BillingExportJobException;
import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class StreamExportService {

    public StreamConfigurationInstance getStreamConfiguration(String streamName) {
        throw new UnsupportedOperationException("issue 7");
    }

    public void process(StreamResult result, StreamConfigurationInstance sic) throws BillingExportJobException {
        throw new UnsupportedOperationException("issue 7");
    }
}
