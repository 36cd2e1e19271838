/*
 * Reads and changes Subscription rows through the current Hibernate session, inside Spring
 * transactions declared on the class. Lookups go by uuid, by id, or by service instance and state
 * with optional tenant, user and bundle filters and paging. State changes set the state and then
 * merge. Validation asks the instance's cloud connector, cached by ConnectorManagementService, to
 * judge the subscription, then merges it too. Activation is not done here; it is queued as an
 * event carrying the subscription id.
 */
package com.galvedex.internal.service;

import com.galvedex.event.SubscriptionActivation;
import com.galvedex.event.listeners.EventQueue;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;
import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class SubscriptionService {

    @Autowired
    private SessionFactory sessionFactory;
    @Autowired
    private ConnectorManagementService connectorManagementService;
    @Autowired
    private EventQueue queue;

    @SuppressWarnings("unchecked")
    public List<Subscription> findAllSubscriptionsByState(Tenant tenant, User user, ServiceInstance instance,
            ProductBundle bundle, int page, int perPage, Subscription.State state) {
        // The service instance and state are always required, so instance must not be null.
        // Results come in ascending id order, which keeps pages stable between calls.
        Criteria criteria = sessionFactory.getCurrentSession().createCriteria(Subscription.class)
                .add(Restrictions.eq("serviceInstance.id", instance.getId())).add(Restrictions.eq("state", state))
                .addOrder(Order.asc("id"));
        if (tenant != null) {
            criteria.add(Restrictions.eq("tenant.id", tenant.getId()));
        }
        if (user != null) {
            criteria.add(Restrictions.eq("user.id", user.getId()));
        }
        if (bundle != null) {
            criteria.add(Restrictions.eq("productBundle.id", bundle.getId()));
        }
        // Pages start at 1: page 3 with perPage 20 skips 40 rows and returns at most 20. A perPage
        // of 0 or less returns every match.
        if (perPage > 0) {
            criteria.setFirstResult((page - 1) * perPage).setMaxResults(perPage);
        }
        return criteria.list();
    }

    public Subscription locateSubscriptionByParam(String uuid, boolean unused) {
        // uniqueResult gives null when no row has this uuid.
        return (Subscription) sessionFactory.getCurrentSession().createQuery("from Subscription where uuid = :u")
                .setParameter("u", uuid).uniqueResult();
    }

    public Subscription locateSubscriptionById(Long id) {
        return (Subscription) sessionFactory.getCurrentSession().get(Subscription.class, id);
    }

    public boolean validateAndUpdateStates(Subscription subscription) {
        boolean valid = connectorManagementService.getServiceInstance(subscription.getServiceInstance().getUuid())
                .getSubscriptionLifecycleHandler().validate(subscription);
        // The merge happens whether or not validation passed, so the caller gets the verdict while
        // the changes are stored either way.
        updateSubscription(subscription);
        return valid;
    }

    public void handleSubscriptionActivation(Subscription subscription) {
        queue.add(new SubscriptionActivation(subscription.getId()));
    }

    public void updateSubscription(Subscription subscription) {
        sessionFactory.getCurrentSession().merge(subscription);
    }

    public void cancelSubscription(Subscription subscription) {
        subscription.setState(Subscription.State.CANCELED);
        updateSubscription(subscription);
    }

    public void terminateSubscription(Subscription subscription, boolean unused) {
        subscription.setState(Subscription.State.TERMINATED);
        updateSubscription(subscription);
    }
}
