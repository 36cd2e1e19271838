package stubs;

import com.galvedex.model.Event;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.SubscriptionHandle;
import com.pelvaro.cpbm.platform.model.EventData;
import com.pelvaro.cpbm.platform.model.EventResultSet;
import com.pelvaro.cpbm.platform.model.UsageData;
import com.pelvaro.cpbm.platform.model.UsageResultSet;
import com.pelvaro.cpbm.platform.spi.CloudConnector;
import com.pelvaro.cpbm.platform.spi.EventCollector;
import com.pelvaro.cpbm.platform.spi.SubscriptionLifecycleHandler;
import com.pelvaro.cpbm.platform.spi.TenantBasedUsageCollector;
import com.pelvaro.cpbm.platform.spi.UsageCollector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for a cloud platform (a server that commands machines): reads the instance's configuration folder.
 * usage.csv: recordId,accountId,usageType,quantity,yyyy-MM-dd; events.csv: eventId,yyyy-MM-dd HH:mm:ss,severity,user,
 * category,subject,resourceId,resourceType,state; resources.csv: resourceHandle,state[,accountId]. Markers are the last
 * record id read, batches hold BATCH_SIZE records. With a file "tenant-based" in the folder the usage collector is
 * tenant based: "inventory" lists the account's ACTIVE resources once per end date, one unit each, and leaves the marker
 * "inventory:&lt;end day&gt;:&lt;marker&gt;" from which "collect" goes on. setControls writes controls/&lt;handle&gt;.properties.
 */
public class FileCloudConnector implements CloudConnector, TenantBasedUsageCollector, EventCollector,
        SubscriptionLifecycleHandler {

    static final int BATCH_SIZE = 2;

    private static final String INVENTORY = "inventory:";

    private final File folder;

    public FileCloudConnector(ServiceInstance instance) {
        this.folder = new File(instance.getConfiguration());
    }

    public UsageCollector getUsageCollector() {
        if (new File(folder, "tenant-based").exists()) {
            return this;
        }
        return new UsageCollector() {
            public UsageResultSet listUsage(String lastMarker, Date endDate) {
                return FileCloudConnector.this.listUsage(null, lastMarker, endDate, "collect");
            }
        };
    }

    public EventCollector getEventCollector() {
        return this;
    }

    public SubscriptionLifecycleHandler getSubscriptionLifecycleHandler() {
        return this;
    }

    public UsageResultSet listUsage(String lastMarker, Date endDate) {
        return listUsage(null, lastMarker, endDate, "collect");
    }

    public UsageResultSet listUsage(String accountId, String lastMarker, Date endDate, String action) {
        List<UsageData> usage = new ArrayList<UsageData>();
        String taken = INVENTORY + new SimpleDateFormat("yyyy-MM-dd").format(endDate) + ":";
        String marker = lastMarker != null && lastMarker.startsWith(INVENTORY)
                ? lastMarker.substring(lastMarker.indexOf(':', INVENTORY.length()) + 1) : lastMarker;
        if ("inventory".equals(action)) {
            if (lastMarker != null && lastMarker.startsWith(taken)) {
                return new UsageResultSet(usage, lastMarker);
            }
            for (String[] resource : read("resources.csv")) {
                if ("ACTIVE".equals(resource[1]) && resource.length > 2 && resource[2].equals(accountId)) {
                    usage.add(usage(INVENTORY + resource[0], accountId, "resource", BigDecimal.ONE, endDate));
                }
            }
            return new UsageResultSet(usage, taken + (marker == null ? "" : marker));
        }
        String next = lastMarker;
        for (String[] record : after(read("usage.csv"), marker)) {
            Date date = parse("yyyy-MM-dd", record[4]);
            if (usage.size() == BATCH_SIZE || date.after(endDate)) {
                break;
            }
            next = record[0];
            if (accountId == null || accountId.equals(record[1])) {
                usage.add(usage(record[0], record[1], record[2], new BigDecimal(record[3]), date));
            }
        }
        return new UsageResultSet(usage, next);
    }

    public EventResultSet listEvents(String lastMarker, Date endDate) {
        List<EventData> events = new ArrayList<EventData>();
        String next = lastMarker;
        for (String[] record : after(read("events.csv"), lastMarker)) {
            Date createdAt = parse("yyyy-MM-dd HH:mm:ss", record[1]);
            if (events.size() == BATCH_SIZE || createdAt.after(endDate)) {
                break;
            }
            EventData event = new EventData();
            event.setEventId(record[0]);
            event.setCreatedAt(createdAt);
            event.setSeverity(Event.Severity.valueOf(record[2]));
            event.setUser(record[3]);
            event.setCategory(record[4]);
            event.setSubject(record[5]);
            Map<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("RESOURCE_ID", record[6]);
            attributes.put("RESOURCE_TYPE", record[7]);
            attributes.put("STATE", record[8]);
            event.setAttributes(attributes);
            events.add(event);
            next = record[0];
        }
        return new EventResultSet(events, next);
    }

    public boolean validate(Subscription subscription) {
        SubscriptionHandle handle = subscription.getHandle();
        for (String[] resource : read("resources.csv")) {
            if (resource[0].equals(handle.getResourceHandle())) {
                handle.setState(SubscriptionHandle.State.valueOf(resource[1]));
                return true;
            }
        }
        handle.setState(SubscriptionHandle.State.TERMINATED);
        return false;
    }

    public void setControls(String handle, Map<String, String> controls) {
        File file = new File(folder, "controls/" + handle + ".properties");
        file.getParentFile().mkdirs();
        Properties properties = new Properties();
        properties.putAll(controls);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                properties.store(out, "controls of " + handle);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<String[]> read(String name) {
        List<String[]> records = new ArrayList<String[]>();
        File file = new File(folder, name);
        if (!file.exists()) {
            return records;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0) {
                    records.add(line.trim().split("\\s*,\\s*"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return records;
    }

    private static List<String[]> after(List<String[]> records, String marker) {
        for (int i = 0; marker != null && marker.length() > 0 && i < records.size(); i++) {
            if (records.get(i)[0].equals(marker)) {
                return records.subList(i + 1, records.size());
            }
        }
        return records;
    }

    private static Date parse(String pattern, String value) {
        try {
            return new SimpleDateFormat(pattern).parse(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(value, e);
        }
    }

    private static UsageData usage(String recordId, String accountId, String type, BigDecimal quantity, Date date) {
        UsageData usage = new UsageData();
        usage.setRecordId(recordId);
        usage.setAccountId(accountId);
        usage.setUsageType(type);
        usage.setQuantity(quantity);
        usage.setUsageDate(date);
        return usage;
    }
}
