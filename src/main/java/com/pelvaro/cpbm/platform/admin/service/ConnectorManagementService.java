/*
 * Looks up ServiceInstance rows and keeps one CloudConnector per instance uuid. Each connector is
 * built on first use and dropped when its instance is saved, so the next lookup rebuilds it from
 * the saved data.
 */
package com.pelvaro.cpbm.platform.admin.service;

import com.galvedex.model.ServiceInstance;
import com.pelvaro.cpbm.platform.spi.CloudConnector;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConnectorManagementService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Concurrent map shared by all callers of this service; an entry lives until its instance is
     * saved again.
     */
    private final Map<String, CloudConnector> connectors = new ConcurrentHashMap<String, CloudConnector>();

    @SuppressWarnings("unchecked")
    public List<ServiceInstance> getCloudTypeServiceInstances() {
        return sessionFactory.getCurrentSession().createQuery("from ServiceInstance order by id").list();
    }

    public ServiceInstance getInstance(String uuid) {
        return (ServiceInstance) sessionFactory.getCurrentSession().createQuery("from ServiceInstance where uuid = :u")
                .setParameter("u", uuid).uniqueResult();
    }

    public void saveServiceInstance(ServiceInstance instance) {
        sessionFactory.getCurrentSession().saveOrUpdate(instance);
        connectors.remove(instance.getUuid());
    }

    public CloudConnector getServiceInstance(String uuid) {
        CloudConnector connector = connectors.get(uuid);
        if (connector == null) {
            // The connector class named by the instance is built through its constructor that
            // takes that ServiceInstance. An unknown uuid yields a null instance, and that
            // failure, like any other, ends in IllegalStateException.
            ServiceInstance instance = getInstance(uuid);
            try {
                connector = (CloudConnector) Class.forName(instance.getConnectorClass())
                        .getConstructor(ServiceInstance.class).newInstance(instance);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create the connector of instance " + uuid, e);
            }
            // If another thread stored a connector first, that one is returned and the one just
            // built is dropped.
            CloudConnector cached = connectors.putIfAbsent(uuid, connector);
            connector = cached != null ? cached : connector;
        }
        return connector;
    }
}
