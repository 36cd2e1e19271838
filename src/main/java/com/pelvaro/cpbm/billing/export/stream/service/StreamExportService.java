/*
 * Writes export stream rows as CSV files under the configured export folder.
 * getStreamConfiguration builds one configuration per stream, holding the name, the configured
 * batch size and the target file, and removes any earlier file. process then appends a
 * StreamResult's rows to that file, so several process calls with one configuration add up in the
 * same file.
 */
package com.pelvaro.cpbm.billing.export.stream.service;

import com.galvedex.service.exceptions.BillingExportJobException;
import com.pelvaro.cpbm.billing.export.model.StreamConfigurationInstance;
import com.pelvaro.cpbm.billing.export.model.StreamResult;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class StreamExportService {

    @Value("${billing.export.dir}")
    private String exportDir;

    @Value("${billing.export.batch.size}")
    private int batchSize;

    // A run starts a fresh <billing.export.dir>/<stream>.csv; null when no export folder is set.
    public StreamConfigurationInstance getStreamConfiguration(String streamName) {
        if (StringUtils.isBlank(exportDir)) {
            return null;
        }
        // Creates the folder and any missing parents; the boolean result is ignored.
        new File(exportDir).mkdirs();
        StreamConfigurationInstance sic = new StreamConfigurationInstance();
        sic.setStreamName(streamName);
        sic.setBatchSize(batchSize);
        sic.setOutputFile(new File(exportDir, streamName + ".csv"));
        // A file that does not exist makes delete return false, which is ignored.
        sic.getOutputFile().delete();
        return sic;
    }

    public void process(StreamResult result, StreamConfigurationInstance sic) throws BillingExportJobException {
        try {
            // The file is opened in append mode, so each batch adds to it; only the delete in
            // getStreamConfiguration starts a run empty.
            Writer writer = new FileWriter(sic.getOutputFile(), true);
            try {
                for (String[] row : result.getRows()) {
                    // Values are joined as they are, with no quoting; for example, the row {"a",
                    // null, "c"} becomes a,,c.
                    writer.write(StringUtils.join(row, ',') + "\n");
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            throw new BillingExportJobException("Cannot write " + sic.getOutputFile(), e);
        }
    }
}
