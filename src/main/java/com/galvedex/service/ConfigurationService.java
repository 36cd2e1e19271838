/*
 * Reads configuration values by name from ConfigurationProperty rows and keeps each value it finds
 * in an in-memory map. Later reads of that name skip the database until
 * clearConfigurationCacheByKey removes the entry.
 */
package com.galvedex.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ConfigurationService {

    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Holds only values that were found. ConcurrentHashMap rejects null keys, so a null name
     * throws NullPointerException.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public String getValue(String name) {
        String value = cache.get(name);
        // A name with no row caches nothing, so it is queried again on every call.
        if (value == null) {
            value = (String) sessionFactory.getCurrentSession()
                    .createQuery("select c.value from ConfigurationProperty c where c.name = :n").setParameter("n", name)
                    .uniqueResult();
            if (value != null) {
                cache.put(name, value);
            }
        }
        return value;
    }

    public void clearConfigurationCacheByKey(boolean clearEverything, String key) {
        // When clearEverything is true, key is ignored.
        if (clearEverything) {
            cache.clear();
        } else {
            cache.remove(key);
        }
    }
}
