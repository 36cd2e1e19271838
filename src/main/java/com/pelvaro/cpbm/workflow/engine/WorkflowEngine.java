package com.pelvaro.cpbm.workflow.engine;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class WorkflowEngine {

    public void run() {
        throw new UnsupportedOperationException("issue 6");
    }
}
