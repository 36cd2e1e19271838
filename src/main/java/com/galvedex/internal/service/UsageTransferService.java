package com.galvedex.internal.service;

import com.galvedex.model.MediationConfiguration;

import java.io.File;
import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UsageTransferService {

    public void setMediationConfiguration(List<MediationConfiguration> configSet) {
        throw new UnsupportedOperationException("issue 7");
    }

    public boolean init() {
        throw new UnsupportedOperationException("issue 7");
    }

    public void transfer(File file) {
        throw new UnsupportedOperationException("issue 7");
    }
}
