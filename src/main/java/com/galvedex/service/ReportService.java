package com.galvedex.service;

import com.galvedex.model.ScheduledCustomReports;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ReportService {

    public List<ScheduledCustomReports> getScheduledCustomReports(String type) {
        throw new UnsupportedOperationException("issue 6");
    }

    public String generateCustomReport(ScheduledCustomReports report, String type, SequenceService sequenceService,
            StringBuffer result, String action, Calendar now, String month, String year) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void exportRegistrations(Map<String, String> parameters, OutputStream out) throws IOException {
        throw new UnsupportedOperationException("issue 6");
    }
}
