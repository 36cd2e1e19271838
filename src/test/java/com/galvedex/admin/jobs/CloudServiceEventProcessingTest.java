/*
 * Exercises the job that reads events from a cloud connector into the event table. Each test
 * builds a service instance whose configuration is a temp folder holding events.csv, read through
 * a file-based stub connector class. The test runs the job and counts stored events by the
 * instance's uuid. The first test also subscribes to the application event multicaster to capture
 * published cloud events, checks the stored marker and lock flag, and then replays the feed
 * without a marker to show old events are neither stored nor sent twice. The second test expects
 * the job to do nothing while a MANAGER job status is RUNNING.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.application.events.JmsEventHolder;
import com.galvedex.event.CloudServiceEvent;
import com.galvedex.model.JobStatus;
import com.galvedex.model.ServiceInstance;
import com.galvedex.service.JobManagementService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ApplicationEventMulticaster;

public class CloudServiceEventProcessingTest extends AdminServerTestBase {

    @Autowired
    private ApplicationEventMulticaster multicaster;
    @Autowired
    private JobManagementService jobManagementService;

    /**
     * Writes the given CSV text as events.csv in a new temp folder and persists an instance whose
     * configuration string is that folder path.
     */
    private ServiceInstance instance(String events) throws Exception {
        File folder = Files.createTempDirectory("events").toFile();
        Files.write(new File(folder, "events.csv").toPath(), events.getBytes());
        ServiceInstance instance = new ServiceInstance();
        instance.setConnectorClass("stubs.FileCloudConnector");
        instance.setConfiguration(folder.getPath());
        persist(instance);
        return instance;
    }

    private String event(String id, String severity) {
        // One CSV line per event: id, timestamp and severity, then fixed fields. The trailing
        // newline lets calls be concatenated into one file.
        return id + ",2024-01-02 10:00:00," + severity + ",jdoe,VM,down,vm-1,VM,Stopped\n";
    }

    private ServiceInstance reload(ServiceInstance instance) {
        // Queries again rather than reusing the passed object, so the values the job wrote are the
        // ones seen.
        return (ServiceInstance) query("from ServiceInstance where id = ?", instance.getId()).get(0);
    }

    private long events(ServiceInstance instance) {
        // Events are tied to an instance by its uuid in the source column.
        return (Long) query("select count(*) from Event where source = ?", instance.getUuid()).get(0);
    }

    @Test
    public void storesEventsOncePublishesAlertsAndReleasesLock() throws Exception {
        // A unique prefix lets the listener ignore events from other tests; event ids are the
        // prefix plus 1, 2, 3 and 4.
        final String id = "ev" + System.nanoTime();
        // A synchronized list, because the test polls it while events may be added from another
        // thread.
        final List<String> received = new Vector<String>();
        ApplicationListener<JmsEventHolder> subscriber = new ApplicationListener<JmsEventHolder>() {
            public void onApplicationEvent(JmsEventHolder holder) {
                Object event = holder.getJmsEvent();
                if (event instanceof CloudServiceEvent && ((CloudServiceEvent) event).getId().startsWith(id)) {
                    received.add(((CloudServiceEvent) event).getId());
                }
            }
        };
        // The listener must be registered before the job runs; the finally block removes it so it
        // does not linger for other tests.
        multicaster.addApplicationListener(subscriber);
        try {
            ServiceInstance instance = instance(event(id + 1, "INFORMATION") + event(id + 2, "WARNING")
                    + event(id + 3, "CRITICAL"));
            runJob("cloudServiceEventProcessing");
            assertEquals(3, events(instance));
            ServiceInstance stored = reload(instance);
            // The marker holds the id of the last event read, here the CRITICAL one.
            assertEquals(id + 3, stored.getEventMarker());
            // The job must leave the instance's lock flag false once the run is done.
            assertFalse(stored.getLockJob());

            // settings moved to a new folder and marker lost: all are listed again plus a new one; only the new one is
            // stored and sent
            File moved = Files.createTempDirectory("events").toFile();
            Files.write(new File(moved, "events.csv").toPath(), Files.readAllBytes(new File(stored.getConfiguration(),
                    "events.csv").toPath()));
            Files.write(new File(moved, "events.csv").toPath(), event(id + 4, "ERROR").getBytes(),
                    StandardOpenOption.APPEND);
            stored.setConfiguration(moved.getPath());
            stored.setEventMarker(null);
            persist(stored);
            runJob("cloudServiceEventProcessing");
            assertEquals(4, events(instance));
            // Waits up to 10 s for three events, then another half second so that any extra event
            // would reach the list before the comparison.
            for (int i = 0; i < 100 && received.size() < 3; i++) {
                Thread.sleep(100);
            }
            Thread.sleep(500);
            // The INFORMATION event is never published, and events 2 and 3 are not sent again on
            // the replay, so each WARNING-or-higher event arrives once and in order.
            assertEquals(Arrays.asList(id + 2, id + 3, id + 4), received);
        } finally {
            multicaster.removeApplicationListener(subscriber);
        }
    }

    @Test
    public void doesNothingWhileBillingJobRuns() throws Exception {
        // A single ERROR event that would otherwise be stored, so a count of zero shows the run
        // was skipped.
        ServiceInstance instance = instance(event("evm" + System.nanoTime(), "ERROR"));
        // A RUNNING MANAGER status is what the job is expected to wait on; it is deleted in
        // finally so later tests can run the job.
        JobStatus manager = new JobStatus("MANAGER", new Date(), "RUNNING");
        persist(manager);
        try {
            runJob("cloudServiceEventProcessing");
        } finally {
            jobManagementService.deleteJobStatus(manager);
        }
        assertEquals(0, events(instance));
        // The marker also stays unset, so the connector's position did not move.
        assertNull(reload(instance).getEventMarker());
    }
}
