/*
 * Declares a named export data source that receives a StreamConfigurationInstance on initialize
 * and on getData, with a cleanup hook.
 */
package com.pelvaro.cpbm.billing.export.stream;

import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;

public interface Stream {

    String getStreamName();

    void initialize(StreamConfigurationInstance sic);

    StreamResult getData(StreamConfigurationInstance sic);

    void cleanup();
}
