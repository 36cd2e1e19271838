/*
 * Reads portal settings by key through ConfigurationService. Each enum constant name becomes a
 * dotted key, and raw strings are parsed into booleans and ints. Email alias keys are built with a
 * separate naming rule. The class also exposes the injected schema name and data source.
 */
package com.galvedex.portal.config;

import com.galvedex.service.ConfigurationService;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Typed access to the portal settings stored in the configurations table (bean "config").
 */
public class Configuration {

    /**
     * Each constant name doubles as a key. Underscores become dots, so changing a constant's name
     * changes the key it looks up.
     */
    public enum Names {
        com_pelvaro_cpbm_portal_addressbook_adminEmail, com_pelvaro_cpbm_portal_addressbook_helpDeskEmail,
        com_pelvaro_cpbm_portal_billing_roundingMode_charge, com_pelvaro_cpbm_portal_jobs_enableJobManager,
        com_pelvaro_cpbm_username_duplicate_allowed, reports_daily_registration_reportpath, reports_email,
        trial_termination, public_host, public_port, context_path, secure, default_locale, trial_warning_days;

        /**
         * Replaces every underscore with a dot. For example, trial_warning_days becomes
         * "trial.warning.days", so a key that really contains an underscore cannot be named this
         * way.
         */
        public String getName() {
            return name().replace('_', '.');
        }
    }

    @Autowired
    private ConfigurationService configurationService;

    /**
     * Filled from the jdbc.schema property when the bean is wired.
     */
    @Value("${jdbc.schema}")
    private String portalSchemaName;

    @Autowired
    private DataSource dataSource;

    public String getValue(Names name) {
        return configurationService.getValue(name.getName());
    }

    public boolean getBooleanValue(Names name) {
        // Boolean.parseBoolean returns true only for "true", in any case; a missing (null) value
        // or any other text gives false.
        return Boolean.parseBoolean(getValue(name));
    }

    public int getIntValue(Names name) {
        // Integer.parseInt throws NumberFormatException when the value is missing or not a whole
        // number, for example "7 days".
        return Integer.parseInt(getValue(name));
    }

    public String getPublicHost() {
        return getValue(Names.public_host);
    }

    public String getPublicPort() {
        return getValue(Names.public_port);
    }

    public String getContextPath() {
        return getValue(Names.context_path);
    }

    public boolean isSecure() {
        return getBooleanValue(Names.secure);
    }

    public String getEmailAlias(EmailAlias alias) {
        // Keeps underscores here, unlike Names.getName. For example, SALES_SUPPORT looks up
        // "email.alias.sales_support".
        return configurationService.getValue("email.alias." + alias.name().toLowerCase());
    }

    public String getPortalSchemaName() {
        return portalSchemaName;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
