/*
 * Wraps a list of tenant daily usages in a single-entry immutable map under the key "usages".
 */
package com.galvedex.internal.service;

import com.galvedex.usage.model.TenantDailyUsage;

import java.util.Collections;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UsageTransformerService {

    public Object prepareData(List<TenantDailyUsage> usages) {
        return Collections.singletonMap("usages", usages);
    }
}
