-- Defaults inserted at every start (after Hibernate's schema update): root tenant, system user, configuration values.
INSERT IGNORE INTO users (id, uuid, username, email, locale, emailVerified, enabled, profile) VALUES (1, 'portal-system-user', 'portal', 'portal@galvedex.local', 'en_US', 1, 1, 'SYSTEM');
INSERT IGNORE INTO tenants (id, uuid, accountId, name, state, owner_id, balance, createdAt) VALUES (1, 'portal-root-tenant', '00000000', 'Root', 'ACTIVE', 1, 0, NOW());
UPDATE users SET tenant_id = 1 WHERE id = 1 AND tenant_id IS NULL;
INSERT IGNORE INTO configurations (name, value) VALUES
('com.pelvaro.cpbm.portal.addressbook.adminEmail', 'admin@galvedex.local'),
('com.pelvaro.cpbm.portal.addressbook.helpDeskEmail', 'helpdesk@galvedex.local'),
('com.pelvaro.cpbm.portal.billing.roundingMode.charge', 'HALF_UP'),
('com.pelvaro.cpbm.portal.jobs.enableJobManager', 'true'),
('com.pelvaro.cpbm.username.duplicate.allowed', 'false'),
('reports.daily.registration.reportpath', '/tmp'),
('reports.email', 'reports@galvedex.local'),
('trial.termination', '-30'),
('trial.warning.days', '5'),
('public.host', 'localhost'),
('public.port', '8080'),
('context.path', ''),
('secure', 'false'),
('default.locale', 'en_US'),
('email.alias.finance', 'finance@galvedex.local'),
('email.alias.sales', 'sales@galvedex.local'),
('email.alias.sales_support', 'salessupport@galvedex.local'),
('email.alias.billing_update', 'billing@galvedex.local'),
('email.alias.approval_request', 'approvals@galvedex.local');
-- Global mediation properties (config sets override them; reports stay off until mediation_reports_required is true).
INSERT INTO mediation_configurations (property, propertyValue)
SELECT d.p, d.v FROM (SELECT 'mediation_reports_required' p, 'false' v UNION ALL SELECT 'usage_records_pagination_size', '100'
UNION ALL SELECT 'transformation_file_format', 'usage-CN-AT-TS-SEQ' UNION ALL SELECT 'transformation_file_extension', 'csv'
UNION ALL SELECT 'transformation_definition_file', 'mediation/usage.ftl') d
WHERE NOT EXISTS (SELECT 1 FROM mediation_configurations m WHERE m.configSetId IS NULL AND m.property = d.p);
