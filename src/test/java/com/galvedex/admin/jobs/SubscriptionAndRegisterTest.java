/*
 * Tests the subscription activation and validation jobs, and the handling of service register
 * events, against a file-backed stub cloud. Setup writes resources.csv in a temp folder listing
 * one ACTIVE resource. It saves an instance configured with that folder, a tenant and its owner,
 * all named from one unique id. Subscriptions get a resource handle of the id plus a suffix, so
 * -up matches the listed resource and -gone does not. The register test sends events and polls for
 * a controls file in the folder and for the number of user handles in the database.
 */
package com.galvedex.admin.jobs;

import static org.junit.Assert.assertEquals;

import com.galvedex.admin.AdminServerTestBase;
import com.galvedex.event.ServiceAccountRegisterEvent;
import com.galvedex.event.ServiceUserRegisterEvent;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.SubscriptionHandle;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class SubscriptionAndRegisterTest extends AdminServerTestBase {

    /**
     * Unique per test instance; used for names, the account id and resource handles.
     */
    private final String id = "sub" + System.nanoTime();
    private File folder;
    private ServiceInstance instance = new ServiceInstance();
    private Tenant tenant = new Tenant();
    private User user;

    private User user(String name) {
        User user = new User();
        user.setUserName(name);
        user.setEmail(name + "@example.com");
        user.setTenant(tenant);
        return user;
    }

    @Before
    public void cloud() throws Exception {
        folder = Files.createTempDirectory("cloud").toFile();
        // Only <id>-up is listed, with state ACTIVE.
        Files.write(new File(folder, "resources.csv").toPath(), (id + "-up,ACTIVE\n").getBytes());
        instance.setName(id);
        instance.setConnectorClass("stubs.FileCloudConnector");
        instance.setConfiguration(folder.getPath());
        tenant.setAccountId(id);
        tenant.setState(Tenant.State.NEW);
        user = user(id);
        // Tenant and owner refer to each other, so they are persisted together in one call.
        tenant.setOwner(user);
        persist(instance, tenant, user);
    }

    private Subscription subscription(Subscription.State state, String resource, ProductBundle bundle) {
        Subscription subscription = new Subscription();
        subscription.setState(state);
        subscription.setTenant(tenant);
        subscription.setUser(user);
        subscription.setServiceInstance(instance);
        subscription.setProductBundle(bundle);
        // A null resource leaves the subscription without a handle, the case the activation job is
        // expected to cancel.
        if (resource != null) {
            subscription.setHandle(new SubscriptionHandle());
            subscription.getHandle().setResourceHandle(id + resource);
        }
        persist(subscription);
        return subscription;
    }

    private Subscription reload(Subscription subscription) {
        return (Subscription) query("from Subscription where id = ?", subscription.getId()).get(0);
    }

    @Test
    public void activatesRunningResourceAndCancelsEmptySubscription() throws Exception {
        ProductBundle bundle = new ProductBundle();
        bundle.setName("Bundle " + id);
        bundle.setCreatedBy(user);
        ProductBundleRevision revision = new ProductBundleRevision();
        revision.setProductBundle(bundle);
        // A start date at the epoch puts the revision in effect already.
        revision.setStartDate(new Date(0));
        persist(bundle, revision);
        Subscription running = subscription(Subscription.State.NEW, "-up", bundle);
        // Neither a handle nor a bundle.
        Subscription empty = subscription(Subscription.State.NEW, null, null);

        runJob("subscriptionActivationJob");

        assertEquals(Subscription.State.ACTIVE, reload(running).getState());
        assertEquals(Subscription.State.CANCELED, reload(empty).getState());
        // The activation mail names the bundle of the running subscription.
        assertEquals("Galvedex: your subscription to Bundle " + id + " is active", awaitMail(1)[0].getSubject());
    }

    @Test
    public void validationTerminatesVanishedResource() throws Exception {
        // ACTIVE, but its resource is not in the stub's list.
        Subscription vanished = subscription(Subscription.State.ACTIVE, "-gone", null);

        runJob("subscriptionValidationJob");

        assertEquals(Subscription.State.TERMINATED, reload(vanished).getState());
    }

    // waits for the cloud's controls of the handle and that many user handles
    private void await(String handle, long userHandles) throws Exception {
        // The file is named after the handle passed in: the id for the account, and the id plus c
        // for the added user.
        File file = new File(folder, "controls/" + handle + ".properties");
        Properties controls = new Properties();
        long handles = 0;
        // Polls up to 200 × 100 ms = 20 s, until the controls file has been read and the handle
        // count has reached the target.
        for (int i = 0; i < 200 && (controls.isEmpty() || handles < userHandles); i++) {
            Thread.sleep(100);
            // User handles are counted across all users of the tenant.
            handles = (Long) query("select count(*) from UserHandle where user.tenant.id = ?", tenant.getId()).get(0);
            if (file.exists()) {
                // Reloaded on each pass, because the file may still be being written when it first
                // appears.
                controls.load(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
            }
        }
        // maxVms comes from the controls JSON sent in the account event.
        assertEquals("3", controls.getProperty("maxVms"));
        assertEquals(userHandles, handles);
    }

    @Test
    public void registerEventsEnableServiceAndHandControlsToCloud() throws Exception {
        // A second user, so enabling all users should give two user handles, the owner's and this
        // one's.
        persist(user(id + "b"));
        ServiceAccountRegisterEvent account = new ServiceAccountRegisterEvent();
        account.setTenantUuid(tenant.getUuid());
        account.setAccountControlsConfig("{\"maxVms\":\"3\"}");
        account.setEnableAllUsers(true);
        // The first send names an unknown instance; the second, with the real uuid, must still
        // work, and only one tenant handle may result.
        account.setServiceInstanceUuid("no-such-instance");
        send(account);
        account.setServiceInstanceUuid(instance.getUuid());
        send(account);
        await(id, 2);
        assertEquals(Arrays.asList("{\"maxVms\":\"3\"}"),
                query("select controls from TenantHandle where tenant.id = ?", tenant.getId()));

        // Added after the account was registered, so it needs its own user register event to get a
        // handle, which brings the count to three.
        User added = user(id + "c");
        persist(added);
        ServiceUserRegisterEvent event = new ServiceUserRegisterEvent();
        event.setUserUuid(added.getUuid());
        event.setServiceInstanceUuid(instance.getUuid());
        send(event);
        await(id + "c", 3);
    }
}
