/*
 * Renders FreeMarker mail templates and sends them through Spring's JavaMailSender. Every public
 * method funnels into the private send, passing a template name, recipients and an optional
 * subject, body, message args and attachment. send picks a locale from the model or the user and
 * renders emails/<lowercased name>.ftl into the body. It then works out the subject, builds a
 * UTF-8 MIME message from the mail.from address and sends it. Any failure surfaces as an
 * IllegalStateException.
 */
package com.galvedex.internal.service;

import com.galvedex.model.User;

import freemarker.template.Configuration;

import java.io.File;
import java.io.StringWriter;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class EmailService {

    /**
     * Each constant's name, lowercased, selects both the template file and the default subject
     * key: WELCOME_EMAIL gives emails/welcome_email.ftl and email.subject.welcome_email.
     */
    public enum EmailTemplate {
        ACCOUNT_ACTIVATE, ACCOUNT_ACTIVATION_REQUEST, ACCOUNT_CONVERTED, ACCOUNT_CONVERTED_ADMIN, ACCOUNT_REACTIVATE,
        ACCOUNT_RESTRICT, ACCOUNT_SUSPEND, ACCOUNT_TERMINATE, CLOUD_SERVICE_ENABLED, CORPORATE_ACCOUNT_REQUEST,
        CREDITCARD_FRAUD_CHECK_EVENT, DEPOSIT_RECEIVED, DEVICE_FRAUD_DETECTION_EVENT, INCOMPATIBLE_RESOURCE_TYPE,
        INVOICE_EMAIL, MISSING_PRODUCT, NEW_RESOURCE_TYPE, PAYMENT_INFO_CHANGE, PAYMENT_RECEIVED, PENDING_CHANGE_REJECTED,
        PROVISION_RESOURCE_FAILED, REPORT, RESET_PASSWORD, SEND_PROMOTIONAL_TOKEN,
        SUBSCRIPTION_ACTIVATION_SERVICE_PROVIDER_NOTIFICATION, SUBSCRIPTION_ACTIVATION_USER_NOTIFICATION,
        SUBSCRIPTION_TERMINATION_SERVICE_PROVIDER_NOTIFICATION, SUBSCRIPTION_TERMINATION_USER_NOTIFICATION,
        SUPPORT_TICKET_NOTIFY, TRIAL_SERVICE_EXPIRED, TRIAL_SERVICE_EXPIRED_NOTIFICATION, TRIAL_SERVICE_EXPIRY_WARNING,
        USER_ACTIVATE_EMAIL, USER_DEACTIVATE_EMAIL, VERIFY_ALERT_EMAIL, VERIFY_EMAIL, WELCOME_EMAIL
    }

    @Autowired
    private JavaMailSender mailSender;

    @Autowired
    private Configuration freemarkerConfiguration;

    @Autowired
    private MessageSource messageSource;

    /**
     * Sender address set on every message.
     */
    @Value("${mail.from}")
    private String from;

    public void sendSupportEmail(EmailTemplate template, Map<String, Object> model, User user) {
        sendSupportEmail(template, model, user, null);
    }

    /**
     * Mails the user's own address; the user's locale applies when the model holds no Locale, and
     * args fill placeholders in the subject message.
     */
    public void sendSupportEmail(EmailTemplate template, Map<String, Object> model, User user, String[] args) {
        send(template.name(), model, user, null, args, null, new String[] { user.getEmail() }, null, null);
    }

    /**
     * No user is passed, so the locale is the model's Locale or else English.
     */
    public void sendSupportEmail(EmailTemplate template, Map<String, Object> model, String[] to, String[] cc) {
        send(template.name(), model, null, null, null, null, to, cc, null);
    }

    /**
     * Recipients are split on semicolons, so "a@x;b@y" gives two addresses. With a null template,
     * subject and body are sent as given. With a template, the rendered text replaces body while a
     * non-null subject is kept.
     */
    public void sendSupportEmailAttachment(EmailTemplate template, Map<String, Object> model, String to, String subject,
            String body, File attachment) {
        send(template == null ? null : template.name(), model, null, subject, null, body, to.split(";"), null, attachment);
    }

    public void notify(EmailTemplate template, String to, Map<String, Object> model) {
        notify(template, to, null, model);
    }

    /**
     * Single recipient with optional copies; the subject comes from the model or the template's
     * message key.
     */
    public void notify(EmailTemplate template, String to, String[] cc, Map<String, Object> model) {
        send(template.name(), model, null, null, null, null, new String[] { to }, cc, null);
    }

    public void notify(EmailTemplate template, String to, Map<String, Object> model, String[] args) {
        send(template.name(), model, null, null, args, null, new String[] { to }, null, null);
    }

    /**
     * The subject is resolved here from subjectKey, without args, in the model's locale or
     * English, so send skips its own subject lookup.
     */
    public void sendEmail(String templateName, Map<String, Object> model, String subjectKey, String[] to, String[] cc) {
        send(templateName, model, null, messageSource.getMessage(subjectKey, null, locale(model, null)), null, null, to, cc,
                null);
    }

    // a null subject is the model's "subject", else email.subject.<template> with args; a template replaces body
    private void send(String template, Map<String, Object> model, User user, String subject, Object[] args, String body,
            String[] to, String[] cc, File attachment) {
        try {
            // One locale serves both the template lookup and the subject message, so body and
            // subject match in language.
            Locale locale = locale(model, user);
            if (template != null) {
                StringWriter out = new StringWriter();
                // Passing the locale lets FreeMarker pick a locale-specific variant of the
                // template file if one exists.
                freemarkerConfiguration.getTemplate("emails/" + template.toLowerCase() + ".ftl", locale).process(model, out);
                body = out.toString();
                if (subject == null) {
                    // A non-null "subject" entry in the model wins over the message bundle.
                    subject = model.get("subject") != null ? model.get("subject").toString()
                            : messageSource.getMessage("email.subject." + template.toLowerCase(), args, locale);
                }
            }
            MimeMessage message = mailSender.createMimeMessage();
            // The message is multipart only when there is an attachment.
            MimeMessageHelper helper = new MimeMessageHelper(message, attachment != null, "UTF-8");
            helper.setFrom(from);
            helper.setTo(to);
            if (cc != null) {
                helper.setCc(cc);
            }
            helper.setSubject(subject);
            // The one-argument setText sends the body as plain text.
            helper.setText(body);
            if (attachment != null) {
                helper.addAttachment(attachment.getName(), attachment);
            }
            mailSender.send(message);
        } catch (Exception e) {
            // Rendering errors, missing message keys and mail failures all end up here, with the
            // template name (or "null") in the message.
            throw new IllegalStateException("Could not send e-mail " + template, e);
        }
    }

    /**
     * Order is the model's "locale" entry if it is a Locale instance, then the user's locale, then
     * English; a String such as "fr" in the model is not a Locale and is ignored.
     */
    private Locale locale(Map<String, Object> model, User user) {
        Object locale = model == null ? null : model.get("locale");
        if (locale instanceof Locale) {
            return (Locale) locale;
        }
        return user != null && user.getLocale() != null ? user.getLocale() : Locale.ENGLISH;
    }
}
