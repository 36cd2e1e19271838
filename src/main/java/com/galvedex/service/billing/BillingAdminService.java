package com.galvedex.service.billing;

import com.galvedex.model.Tenant;

import java.util.Date;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BillingAdminService {

    public boolean billingDateOverlapsToday(Tenant tenant, Date date) {
        throw new UnsupportedOperationException("issue 4");
    }
}
