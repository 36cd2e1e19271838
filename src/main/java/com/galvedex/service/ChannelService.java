/*
 * Looks up channels by numeric id or by UUID through Hibernate and caches each one it finds under
 * the exact string it was asked for. A channel may therefore sit in the cache under two keys.
 * getValue checks the channel's own settings first and falls back to the global configuration.
 * clearCacheByKey drops every cache entry that matches the key, the UUID or the id of its channel.
 */
package com.galvedex.service;

import com.galvedex.model.Channel;
import com.galvedex.portal.config.Configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class ChannelService {

    @Autowired
    private SessionFactory sessionFactory;

    @Autowired
    private Configuration config;

    /**
     * Keyed by the lookup string, either an id or a UUID. Only found channels are stored; misses
     * are not cached.
     */
    private final Map<String, Channel> cache = new ConcurrentHashMap<String, Channel>();

    public Channel getChannelById(String id) {
        // Long.valueOf throws NumberFormatException for an id that is not numeric, before any
        // cache or database access.
        return lookup(id, "from Channel where id = :v", Long.valueOf(id));
    }

    /**
     * A channel setting wins when present. With a null UUID, an unknown channel or a missing
     * setting, the global value is returned instead. For example, a channel without default.locale
     * falls back to the configured default_locale.
     */
    public String getValue(Configuration.Names name, String channelUuid) {
        Channel channel = channelUuid == null ? null : lookup(channelUuid, "from Channel where uuid = :v", channelUuid);
        String value = channel == null ? null : channel.getSettings().get(name.getName());
        return value != null ? value : config.getValue(name);
    }

    public String getDefaultLocale(Channel channel) {
        return getValue(Configuration.Names.default_locale, channel == null ? null : channel.getUuid());
    }

    /**
     * If clearEverything is true, the key is ignored and the whole cache is emptied.
     */
    public void clearCacheByKey(boolean clearEverything, String key) {
        if (clearEverything) {
            cache.clear();
            return;
        }
        for (Map.Entry<String, Channel> entry : cache.entrySet()) {
            Channel channel = entry.getValue();
            // Matching on the key, the UUID and the id string removes both the id entry and the
            // UUID entry for one channel. ConcurrentHashMap allows removing entries during this
            // iteration.
            if (entry.getKey().equals(key) || channel.getUuid().equals(key) || channel.getId().toString().equals(key)) {
                cache.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns the cached channel or runs the query with the parameter v. A null result is not
     * stored, so each later call for an unknown key queries again. uniqueResult throws if more
     * than one row matches.
     */
    private Channel lookup(String key, String hql, Object value) {
        Channel channel = cache.get(key);
        if (channel == null) {
            channel = (Channel) sessionFactory.getCurrentSession().createQuery(hql).setParameter("v", value).uniqueResult();
            if (channel != null) {
                cache.put(key, channel);
            }
        }
        return channel;
    }
}
