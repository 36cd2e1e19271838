package com.galvedex.service;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class SequenceService {

    public long next(String name) {
        throw new UnsupportedOperationException("issue 6");
    }
}
