/*
 * Loads a UserAlertPreferences row by id through the current session, returning null when no row
 * has that id.
 */
package com.galvedex.service;

import com.galvedex.model.UserAlertPreferences;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class UserAlertPreferencesService {

    @Autowired
    private SessionFactory sessionFactory;

    public UserAlertPreferences locateUserAlertPreference(Long id) {
        return (UserAlertPreferences) sessionFactory.getCurrentSession().get(UserAlertPreferences.class, id);
    }
}
