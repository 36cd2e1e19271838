/*
 * Gives a true or false validation verdict for one Subscription.
 */
package com.pelvaro.cpbm.platform.spi;

import com.galvedex.model.Subscription;

public interface SubscriptionLifecycleHandler {

    boolean validate(Subscription subscription);
}
