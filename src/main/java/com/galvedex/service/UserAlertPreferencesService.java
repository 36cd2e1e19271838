package com.galvedex.service;

import com.galvedex.model.UserAlertPreferences;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UserAlertPreferencesService {

    public UserAlertPreferences locateUserAlertPreference(Long id) {
        throw new UnsupportedOperationException("issue 3");
    }
}
