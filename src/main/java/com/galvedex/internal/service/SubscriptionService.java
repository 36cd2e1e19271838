package com.galvedex.internal.service;

import com.galvedex.model.ProductBundle;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.Tenant;
import com.galvedex.model.User;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class SubscriptionService {

    public List<Subscription> findAllSubscriptionsByState(Tenant tenant, User user, ServiceInstance instance,
            ProductBundle bundle, int page, int perPage, Subscription.State state) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Subscription locateSubscriptionByParam(String uuid, boolean unused) {
        throw new UnsupportedOperationException("issue 5");
    }

    public Subscription locateSubscriptionById(Long id) {
        throw new UnsupportedOperationException("issue 5");
    }

    public boolean validateAndUpdateStates(Subscription subscription) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void handleSubscriptionActivation(Subscription subscription) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void updateSubscription(Subscription subscription) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void cancelSubscription(Subscription subscription) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void terminateSubscription(Subscription subscription, boolean unused) {
        throw new UnsupportedOperationException("issue 5");
    }
}
