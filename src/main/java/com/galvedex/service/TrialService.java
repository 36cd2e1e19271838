package com.galvedex.service;

import com.galvedex.model.TrialAccount;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class TrialService {

    public List<TrialAccount> getActiveTrials(int page, int perPage) {
        throw new UnsupportedOperationException("issue 6");
    }

    public TrialAccount locate(Long id) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void investigateTrialExpiry(TrialAccount trial) {
        throw new UnsupportedOperationException("issue 6");
    }
}
