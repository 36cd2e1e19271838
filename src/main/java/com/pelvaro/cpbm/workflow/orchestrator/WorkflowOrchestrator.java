package com.pelvaro.cpbm.workflow.orchestrator;

import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class WorkflowOrchestrator {

    public void start(BusinessTransaction transaction) {
        throw new UnsupportedOperationException("issue 6");
    }
}
