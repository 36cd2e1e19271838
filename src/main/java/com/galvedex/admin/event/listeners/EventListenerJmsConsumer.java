/*
 * Turns incoming portal events into notification emails, audit events, workflow starts and
 * connector registrations, one public receive overload per event type. Most handlers follow the
 * same path: load the user, tenant, subscription or trial named by the event through the injected
 * services, fill a map model for an EmailService template, send the mail, then wrap the event in a
 * JmsEventHolder and republish it through Spring's ApplicationEventPublisher. Links inside mails
 * are built from the configured public host, port and context path plus the tenant's source
 * channel FQDN prefix. The only state shared across calls is the injected services and the
 * publisher, so every republishing handler needs setApplicationEventPublisher to have run first.
 * Private helpers hold the steps several handlers share: verification, activation and reset mails,
 * provider and user subscription mails, locale fallback and price scaling.
 */
package com.galvedex.admin.event.listeners;

import com.pelvaro.cpbm.core.workflow.event.TriggerTransaction;
import com.pelvaro.cpbm.core.workflow.model.BusinessTransaction;
import com.pelvaro.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.pelvaro.cpbm.core.workflow.service.BusinessTransactionService;
import com.pelvaro.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.pelvaro.cpbm.platform.admin.service.ConnectorManagementService;
import com.pelvaro.cpbm.workflow.orchestrator.WorkflowOrchestrator;
import com.galvedex.application.events.JmsEventHolder;
import com.galvedex.event.AccountActivationRequestEvent;
import com.galvedex.event.AccountConverted;
import com.galvedex.event.CloudServiceActivation;
import com.galvedex.event.CloudServiceEvent;
import com.galvedex.event.CorporateAccountRequestEvent;
import com.galvedex.event.CreditCardFraudCheckEvent;
import com.galvedex.event.DepositReceived;
import com.galvedex.event.DestroyVmFailed;
import com.galvedex.event.DeviceFraudDetectionEvent;
import com.galvedex.event.EmailTemplateEvent;
import com.galvedex.event.EmailVerified;
import com.galvedex.event.GeneratePromotionToken;
import com.galvedex.event.InvoiceEmail;
import com.galvedex.event.MissingProductEvent;
import com.galvedex.event.PasswordResetRequest;
import com.galvedex.event.PaymentInfoChangeEvent;
import com.galvedex.event.PaymentReceived;
import com.galvedex.event.PendingChangeRejected;
import com.galvedex.event.ProvisionResourceFailedEvent;
import com.galvedex.event.SendReport;
import com.galvedex.event.ServiceAccountRegisterEvent;
import com.galvedex.event.ServiceUserRegisterEvent;
import com.galvedex.event.SubscriptionActivation;
import com.galvedex.event.SubscriptionChangeEvent;
import com.galvedex.event.SubscriptionCreation;
import com.galvedex.event.SubscriptionDeletion;
import com.galvedex.event.SubscriptionTermination;
import com.galvedex.event.TenantActivation;
import com.galvedex.event.TenantLock;
import com.galvedex.event.TenantReactivation;
import com.galvedex.event.TenantSuspension;
import com.galvedex.event.TenantTermination;
import com.galvedex.event.TicketCreation;
import com.galvedex.event.TrialExpiryWarning;
import com.galvedex.event.TrialSuspended;
import com.galvedex.event.UserActivateEmail;
import com.galvedex.event.UserCreation;
import com.galvedex.event.UserDeactivateEmail;
import com.galvedex.event.UserDeletion;
import com.galvedex.event.UtilitySubscriptionEvent;
import com.galvedex.event.VerifyAlertEmailRequest;
import com.galvedex.event.VerifyEmailRequest;
import com.galvedex.internal.service.ConnectorRegisterService;
import com.galvedex.internal.service.EmailService;
import com.galvedex.internal.service.EventService;
import com.galvedex.internal.service.SubscriptionService;
import com.galvedex.model.Channel;
import com.galvedex.model.CurrencyValue;
import com.galvedex.model.Entitlement;
import com.galvedex.model.Event;
import com.galvedex.model.FraudCheckInfo;
import com.galvedex.model.ProductBundle;
import com.galvedex.model.ProductBundleRevision;
import com.galvedex.model.RateCardCharge;
import com.galvedex.model.ServiceInstance;
import com.galvedex.model.Subscription;
import com.galvedex.model.Tenant;
import com.galvedex.model.TenantChange;
import com.galvedex.model.Ticket;
import com.galvedex.model.TrialAccount;
import com.galvedex.model.User;
import com.galvedex.model.UserAlertPreferences;
import com.galvedex.portal.config.Configuration;
import com.galvedex.portal.config.EmailAlias;
import com.galvedex.service.ChannelService;
import com.galvedex.service.MessageService;
import com.galvedex.service.ProductBundleService;
import com.galvedex.service.TenantService;
import com.galvedex.service.TrialService;
import com.galvedex.service.UserAlertPreferencesService;
import com.galvedex.service.UserService;
import com.galvedex.service.exceptions.NoSuchTenantException;
import com.galvedex.utils.CryptoUtils;
import com.galvedex.utils.DateUtils;
import com.galvedex.utils.JSONUtils;
import com.galvedex.utils.URL;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.stereotype.Component;

/**
 * Spring bean; Java picks the overload at compile time from the caller's static argument type.
 * Each call builds its own model map, so handlers share nothing mutable beyond the injected
 * collaborators and the publisher.
 */
@Component
public class EventListenerJmsConsumer implements
		ApplicationEventPublisherAware {

	/**
	 * Static logger shared by every instance; handlers log each received event at info and write
	 * mail or publish failures at error or debug.
	 */
	private static Logger logger = Logger.getLogger(EventListenerJmsConsumer.class);
	 
	/**
	 * Stays null until Spring calls setApplicationEventPublisher. Any receive overload that
	 * republishes an event depends on that callback having run.
	 */
	private ApplicationEventPublisher eventPublisher;

    @Autowired
    private UserService userService;
    
    /**
     * Portal configuration used for the public host, port, context path and secure flag in links,
     * the comma-separated admin address list, named email aliases, the duplicate-username switch,
     * trial termination and the charge rounding mode.
     */
    @Autowired
    private Configuration config;
    
    @Autowired
    private EmailService emailService;
    
    @Autowired
	private TenantService tenantService;
	
    @Autowired
	private UserAlertPreferencesService userAlertPreferencesService;
	
    @Autowired
    private EventService eventService;
    
    /**
     * Resolves business transaction ids carried by payment-info-change and workflow trigger
     * events; locate throws NoSuchBusinessTransactionException when the id is unknown.
     */
    @Autowired
    private BusinessTransactionService businessTransactionService;
    
    /**
     * Starts workflows, but only for transactions still in state NEW (see the TriggerTransaction
     * handler).
     */
    @Autowired
    private WorkflowOrchestrator wfOrchestrator;
    
    @Autowired
    private SubscriptionService subscriptionService;

    @Autowired
    private TrialService trialService;
    
    @Autowired
    private ChannelService channelService;
    
    @Autowired
    private ProductBundleService productBundleService;
    
    /**
     * Resolves localized message keys such as charge type names and company.name for subscription
     * mails.
     */
    @Autowired
    private MessageService messageService;
    
    @Autowired
    private ConnectorManagementService connectorManagementService;
    
    @Autowired
    private ConnectorRegisterService connectorRegisterService;
    
	/**
	 * Spring calls this through ApplicationEventPublisherAware once the bean is created; the
	 * stored publisher is what every JmsEventHolder republish goes through.
	 */
	@Override
	public void setApplicationEventPublisher(ApplicationEventPublisher eventPublisher) {
		this.eventPublisher = eventPublisher;
	}
	
	/*
	 * PASSWORD RESET EVENTS
	 */
	public void receive(PasswordResetRequest request) {
		// The reset mail in generatePasswordReset is not wrapped in try, so a send failure
		// propagates and the request is never republished; on success listeners only see the
		// request after the mail attempt.
		logger.info("### Received PASSWORDRESETREQUEST " + request.getUsername());
		User user = userService.getUserByParam("username",
                request.getUsername(), false);
		generatePasswordReset(user);
		eventPublisher.publishEvent(new JmsEventHolder(request));
	}

	public void receive(CreditCardFraudCheckEvent creditCardFraudCheckEvent) {
		logger.info("### Received CreditCardFraudCheckEvent ");
		Map<String, Object> model = new HashMap<String, Object>();
		// When the event carries a user uuid, that user is loaded and attached to the
		// FraudCheckInfo before it goes into the model, so the template can render the user's
		// details; without a uuid the info is used as received.
		FraudCheckInfo fci=creditCardFraudCheckEvent.getFraudCheckInfo();
		if(creditCardFraudCheckEvent.getUserUuid()!=null){
			User user=userService.get(creditCardFraudCheckEvent.getUserUuid());
			fci.setUser(user);
		}
		model.put("details",creditCardFraudCheckEvent.getDetails());
		model.put("fraudCheckInfo", fci);
		model.put("date",new Date());
		// The admin address setting is a comma-separated list, e.g. "ops@x,risk@y" splits into two
		// recipients. A null or empty value sends no mail, but the event is still republished.
		String errorsEmail = config
				.getValue(Configuration.Names.com_pelvaro_cpbm_portal_addressbook_adminEmail);
		if (errorsEmail != null && errorsEmail.length() > 0) {
			String[] toAddresses = errorsEmail.split(",");
			emailService.sendSupportEmail(EmailService.EmailTemplate.CREDITCARD_FRAUD_CHECK_EVENT,
					model, toAddresses, null);
		}
		// This publish is not in try, unlike most handlers, so a failing listener propagates to
		// the caller.
		eventPublisher.publishEvent(new JmsEventHolder(creditCardFraudCheckEvent));
	}

	public void receive(DeviceFraudDetectionEvent deviceFraudDetectionEvent) {
		logger.info("### Received deviceFraudDetectionEvent ");
		Map<String, Object> model = new HashMap<String, Object>();
		
		//set the required parameters in the model
		model.put("fraudDetectionAudit", deviceFraudDetectionEvent.getFraudDetectionAudit());
		// The template reads the applicant's identity from these flat keys, not from a User
		// object, so no user lookup is needed here.
		model.put("login", deviceFraudDetectionEvent.getLogin());
		model.put("email", deviceFraudDetectionEvent.getEmail());
		model.put("phone", deviceFraudDetectionEvent.getTelephone());
		model.put("firstName", deviceFraudDetectionEvent.getFirstName());
		model.put("lastName", deviceFraudDetectionEvent.getLastName());
		
		//get the email addresses to be sent.
		String errorsEmail = config
				.getValue(Configuration.Names.com_pelvaro_cpbm_portal_addressbook_adminEmail);
		// Same comma-split admin list as the credit card check; with nothing configured only the
		// republish happens.
		if (errorsEmail != null && errorsEmail.length() > 0) {
			String[] toAddresses = errorsEmail.split(",");
			//send the email
			emailService.sendSupportEmail(EmailService.EmailTemplate.DEVICE_FRAUD_DETECTION_EVENT,
					model, toAddresses, null);
		}
		// Republished whether or not a mail went out; listener exceptions are not caught here.
		eventPublisher.publishEvent(new JmsEventHolder(deviceFraudDetectionEvent));
		
	}
	
	/*
	 * EMAIL VERIFICATION EVENTS
	 */
    public void receive(VerifyEmailRequest request) {
        // Resolves the user by username; the third argument is passed as false, the same way in
        // every username lookup here.
        logger.info("### Received VERIFYEMAILREQUEST email verification event"
                + request.getUsername());
        User user = userService.getUserByParam("username",
                request.getUsername(), false);
        // This check is repeated inside generateEmailVerification, so an already verified user
        // gets no mail either way.
        if (!user.isEmailVerified()) {
            generateEmailVerification(user);
        }
        // Listener failures are logged and swallowed, so a broken subscriber does not fail the
        // request that was already mailed.
        try {
            eventPublisher.publishEvent(new JmsEventHolder(request));
        } catch (Exception e) {
        	logger.error("### Error from subscriber VerifyEmailRequest",e);
        }
    }

    public void receive(VerifyAlertEmailRequest request) {
		logger.info("### Received VERIFYALERTEMAILREQUEST Alert email verification event" + request.getUsername());
		User user = userService.getUserByParam("username", request.getUsername(), false);
		// The event names a UserAlertPreferences row by id; its email address, not the user's main
		// address, is both encrypted into the link and used as the recipient.
		Long prefId = request.getUserAlertPrefId();
		UserAlertPreferences userAlertPrefs = userAlertPreferencesService.locateUserAlertPreference(prefId);

		// The authorization is derived from the user with the argument 0L, the same value
		// generateEmailVerification passes, and is carried in the link as parameter a.
		String authorization = user.getAuthorization(0L);

		Map<String, Object> model = new HashMap<String, Object>();
		model.put("user", user);

		// With no source channel the prefix is null and URL is built from the configured public
		// host alone.
		String fqdnPrefix = user.getTenant().getSourceChannel() != null ? (user.getTenant().getSourceChannel().getFqdnPrefix()) : null;
		
		URL url = new URL(fqdnPrefix, config.getPublicHost(), config.getPublicPort(), config.getContextPath(), "/portal/verify_additional_email", config.isSecure());
        url.addParam("i", user.getParam());
        // The alert address is encrypted with CryptoUtils under keyGenerationSeed and sent as pi,
        // so the verify page receives it in that encrypted form.
        url.addParam("pi", CryptoUtils.encrypt(userAlertPrefs.getEmailAddress(), CryptoUtils.keyGenerationSeed));
        url.addParam("a", authorization);

        model.put("verifyEmailLink", url.toString());
        model.put("locale", user.getLocale());
        
        // No republish follows, so listeners never see VerifyAlertEmailRequest; a send failure
        // propagates unhandled.
        String[] toEmail = new String[] { userAlertPrefs.getEmailAddress() };
        emailService.sendSupportEmail(EmailService.EmailTemplate.VERIFY_ALERT_EMAIL, model, toEmail, null);
    }
    
    public void receive(UserCreation newUser) {
        logger.info("### Received USERCREATION new user creation event"
                + newUser.getUsername());
        User user = userService.getUserByParam("username",
                newUser.getUsername(), false);
        // The event's custom info map, which may be null, lets the creator override the subject
        // and body text of the verification mail.
        generateEmailVerification(user, newUser.getCustomEmailInfo());
        try {
        	eventPublisher.publishEvent(new JmsEventHolder(newUser));
        } catch (Exception e) {
			logger.error("### Error from subscriber USERCREATION",e);
		}
    }
    
    /*
	 * DEPOSIT RECEIVED EVENTS
	 */
    public void receive(DepositReceived depositReceived){
    	// Publishing for this event happens inside generateDepositReceivedNotification, before the
    	// mail is sent, rather than here.
    	logger.info("### Received DEPOSITRECEIVED new deposit received  event" + depositReceived.getUsername());
    	User user = userService.getUserByParam("username", depositReceived.getUsername(), false);
    	generateDepositReceivedNotification(user, depositReceived);
    }
    
    /*
	 * PAYMENT RECEIVED EVENTS
	 */
    public void receive(PaymentReceived paymentReceived){
    	logger.info("### Received PAYMENTRECEIVED new payment received  event" + paymentReceived.getUsername());
    	User user = userService.getUserByParam("username", paymentReceived.getUsername(), false);
    	// The mail step swallows its own exceptions, so the republish and the audit event below
    	// still run when mailing fails.
    	generatePaymentReceivedNotification(user, paymentReceived);
    	try {
        	eventPublisher.publishEvent(new JmsEventHolder(paymentReceived));
        } catch (Exception e) {
			logger.error("### Error from subscriber PAYMENTRECEIVED",e);
		}
    	
    	// Message key for the portal audit event; the tenant account id is its only argument.
    	String message = "payment.received";
		String messageArguments = user.getTenant().getAccountId();
        // Informational ACCOUNT-scope event from source PORTAL tied to the payer's tenant; it is
        // created after publishing, so a failure creating it does not undo earlier steps.
        Event alert = new Event(new Date(), message,
        		messageArguments, user.getTenant(),
                Event.Source.PORTAL, Event.Scope.ACCOUNT,
                Event.Category.ACCOUNT,
                Event.Severity.INFORMATION, true);
        eventService.createEvent(alert, false);
    }
    
    /*
	 * Blank Email Events
	 */
    public void receive(EmailTemplateEvent emailTemplateEvent) {
		logger.info("### Received PortalEvent event");
		Map<String, Object> model = new HashMap<String, Object>();
		// LocaleUtils.toLocale parses strings such as "en_US" into a Locale; a malformed string
		// throws IllegalArgumentException before any mail is built.
		model.put("locale", LocaleUtils.toLocale(emailTemplateEvent.getLocale()));
		model.put("channelId", emailTemplateEvent.getChannelId());
		String[] toAddresses = { emailTemplateEvent.getEmailaddress() };
		// A blank channel id leaves fqdnPrefix out of the model entirely, while an id that matches
		// no channel puts an empty string there.
		if (StringUtils.isNotBlank(emailTemplateEvent.getChannelId())) {
			Channel channel = channelService.getChannelById(emailTemplateEvent.getChannelId());
			model.put("fqdnPrefix", channel != null ? channel.getFqdnPrefix() : "");
		}
		// The subject key comes from the template name, e.g. template "Welcome_Mail" gives
		// "email.subject.welcome_mail"; sendEmail is given the raw name and not an EmailTemplate
		// constant.
		String subjectKey = "email.subject." + emailTemplateEvent.getRequestedTemplate().toLowerCase();
		emailService.sendEmail(emailTemplateEvent.getRequestedTemplate(), model, subjectKey, toAddresses, null);
	}
    
    /*
	 * ACCOUNT ACTIVATION EVENTS
	 */
    public void receive(TenantActivation activation) {
		
		logger.info("### Received TENANTACTIVATION tenant activation "
				+ activation.getAccountId());
		Tenant tenant = null;
		try {
			// The account id is turned into a string for the lookup; an unknown id throws
			// NoSuchTenantException, which the catch below treats as a rolled-back signup.
			tenant = tenantService.getTenantByParam(
					"accountId", activation.getAccountId().toString(),
					false);
			// Loads the tenant's users by passing the tenant id as a string argument; each one
			// goes through generateEmailVerification, which skips those already verified.
			List<User> tenantUsers = userService.list(0, 0, null,
					null, false, null, tenant.getId().toString(), null);
			for (User user : tenantUsers) {
				generateEmailVerification(user);
			}
			// The activation mail only goes out here when the owner is already verified; otherwise
			// the EmailVerified handler sends it once the owner verifies and the tenant is ACTIVE.
			if (tenant.getOwner().isEmailVerified()) {
				generateTenantActivationEmail(tenant);
			}
		} catch (NoSuchTenantException ex) {
			// A missing tenant is only logged at info; control falls through and the event is
			// still republished.
			logger.info("###Discarding activate event for "
					+ activation.getAccountId()
					+ " - Account not found "
					+ "Presume rolledback.");
		}
		try {
			eventPublisher.publishEvent(new JmsEventHolder(activation));
		} catch (Exception e) {
			logger.error("### Error from subscriber TENANTACTIVATION",e);
		}
	}
    
    public void receive(TenantLock event) {
		logger.info("### Received TENANTLOCK tenant lock "
				+ event.getAccountId());
		// Unlike TenantActivation there is no NoSuchTenantException catch, so an unknown account
		// id ends the handler before any mail or publish.
		Tenant tenant = tenantService.getTenantByParam("accountId",
				event.getAccountId().toString(), false);
		Map<String, Object> model = new HashMap<String, Object>();
		User tenantOwner = tenant.getOwner();
		model.put("user", tenantOwner);
		model.put("tenant", tenant);
		model.put("locale", tenant.getOwner().getLocale());
		// The flag is the string "true" and is added only for PAYMENT_FAILURE, so templates must
		// test whether the key is present and not its boolean value.
		if (event.getStateChangeCause() == TenantChange.StateChangeCause.PAYMENT_FAILURE) {
			model.put("paymentFailure", "true");
		}
		// A mail failure is logged so that the republish below still runs.
		try{
			emailService.sendSupportEmail(EmailService.EmailTemplate.ACCOUNT_RESTRICT,
					model, tenantOwner);			
		}catch(Exception e){
			logger.error("### Error while sending Emaill for notifying Locking account",e);
		}
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber TENANTLOCK",e);
		}
	}

    public void receive(TenantSuspension event) {
		logger.info("### Received TENANTSUSPENSION tenant suspension "
				+ event.getAccountId());
		// Same steps as the lock handler but with the ACCOUNT_SUSPEND template; the cause check
		// below decides whether the payment-failure wording appears.
		Tenant tenant = tenantService.getTenantByParam("accountId",
				event.getAccountId().toString(), false);
		Map<String, Object> model = new HashMap<String, Object>();
		User tenantOwner = tenant.getOwner();
		model.put("user", tenantOwner);
		model.put("tenant", tenant);
		model.put("locale", tenant.getOwner().getLocale());
		// Present only for PAYMENT_FAILURE; any other cause leaves the key out of the model.
		if (event.getStateChangeCause() == TenantChange.StateChangeCause.PAYMENT_FAILURE) {
			model.put("paymentFailure", "true");
		}
		try{
			emailService.sendSupportEmail(EmailService.EmailTemplate.ACCOUNT_SUSPEND,
					model, tenantOwner);			
		}catch(Exception e){
			logger.error("### Error while sending Email for suspending account TENANTSUSPENSION",e);
		}
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber TENANTSUSPENSION",e);
		}
	}
    
    public void receive(TenantTermination event) {
		logger.info("### Received TENANTTERMINATION tenant termination "
				+ event.getAccountId());
		// Same steps with the ACCOUNT_TERMINATE template; the tenant must still be found by
		// account id after termination for the mail to be sent.
		Tenant tenant = tenantService.getTenantByParam("accountId",
				event.getAccountId().toString(), false);
		Map<String, Object> model = new HashMap<String, Object>();
		User tenantOwner = tenant.getOwner();
		model.put("user", tenantOwner);
		model.put("tenant", tenant);
		model.put("locale", tenant.getOwner().getLocale());
		if (event.getStateChangeCause() == TenantChange.StateChangeCause.PAYMENT_FAILURE) {
			model.put("paymentFailure", "true");
		}
		try{
			emailService.sendSupportEmail(EmailService.EmailTemplate.ACCOUNT_TERMINATE,
					model, tenantOwner);			
		}catch(Exception e){
			logger.error("### Error while sending Emaill for notifying terminating account",e);
		}
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber TENANTTERMINATION",e);
		}
	}
    
    public void receive(TenantReactivation event) {
		logger.info("### Received TENANTREACTIVATION tenant reactivation -- begins"
				+ event.getAccountId());
		// Reactivation carries no state-change cause, so there is no paymentFailure key for this
		// template.
		Tenant tenant = tenantService.getTenantByParam("accountId",
				event.getAccountId().toString(), false);
		Map<String, Object> model = new HashMap<String, Object>();
		User tenantOwner = tenant.getOwner();
		model.put("user", tenantOwner);
		model.put("tenant", tenant);
		model.put("locale", tenant.getOwner().getLocale());
		try {
			emailService.sendSupportEmail(
					EmailService.EmailTemplate.ACCOUNT_REACTIVATE, model,
					tenantOwner);
		} catch (Exception e) {
			logger.error("### Error while sending email of reactivation", e);
		}

		// Not in try: a listener exception here stops the handler before the tenant.reactivated
		// audit event is created.
		eventPublisher.publishEvent(new JmsEventHolder(event));
		logger.info("### Received tenant reactivation -- ends"
				+ event.getAccountId());

		// Audit event recorded after notification and publish, with the tenant account id as its
		// argument.
		String message = "tenant.reactivated";
		String messageArguments = tenant.getAccountId();
		Event alert = new Event(new Date(), message, messageArguments,
				tenant, Event.Source.PORTAL, Event.Scope.ACCOUNT,
				Event.Category.ACCOUNT, Event.Severity.INFORMATION,
				true);
		eventService.createEvent(alert, false);
	}
    
    /*
	 * TICKET CREATION EVENTS
	 */
    public void receive(TicketCreation ticketCreation) {
    	// Logging calls toString on the ticket map, so the event must carry a non-null map.
    	logger.info("### Received TICKETCREATION new ticket  event" + ticketCreation.getTicketMap().toString());
    	generateTicketNotification(ticketCreation);
    	eventPublisher.publishEvent(new JmsEventHolder(ticketCreation));
    }
    
    /*
    * CORPORATE ACCOUNT REQUEST EVENTS
    */
   public void receive(CorporateAccountRequestEvent corporateAccountRequestEvent) {
   	logger.info("### Received CORPORATEACCOUNTREQUESTEVENT new corporateAccountRequestEvent  ");
   	// Mail errors are swallowed inside the helper, so the republish below runs even when
   	// notifications fail.
   	generateCorporateAccountNotification(corporateAccountRequestEvent);
   	eventPublisher.publishEvent(new JmsEventHolder(corporateAccountRequestEvent));
   }
   
   /*
	 * ACCOUNT CONVERTED EVENTS
	 */
      public void receive(AccountConverted accountConverted) {
    	logger.info("### Received ACCOUNTCONVERTED new billingInfoUpdate for : " + accountConverted.getTenantUuid());
    	String tenantUuid = accountConverted.getTenantUuid();
    	// The converted tenant is loaded by uuid and its owner receives the customer-facing mail.
    	Tenant tenant = tenantService.get(tenantUuid);
    	User user = tenant.getOwner();
    	Map<String, Object> model = new HashMap<String, Object>();
    	model.put("user", user);
    	model.put("accountTypeName", accountConverted.getAccountType());
    	model.put("locale", user.getLocale());
    	
    	// Both sends share one try, so a failure of the customer mail also skips the finance
    	// notification.
    	try {
    		emailService.sendSupportEmail(EmailService.EmailTemplate.ACCOUNT_CONVERTED,
					model, user);
    		// The model map is shared between both sends; dropping locale before the finance
    		// notice keeps it from being rendered in the customer's locale.
    		model.remove("locale");
			emailService.notify(EmailService.EmailTemplate.ACCOUNT_CONVERTED_ADMIN,config.getEmailAlias(EmailAlias.FINANCE), model);
			
    	} catch (Exception e) {
			logger.error("### Error while sending email of ACCOUNT_CONVERTED_ADMIN ", e);
		}
		eventPublisher.publishEvent(new JmsEventHolder(accountConverted));
		String message = "account.converted";
		// Comma-joined arguments for the account.converted message, e.g. tenant "Acme" with type
		// "Corporate" gives "Acme,Corporate".
		String messageArgs = tenant.getName() + "," + accountConverted.getAccountType();
		// Audit event is recorded after the republish; a listener exception above skips it.
		eventService.createEvent(new Date(), tenant, message, messageArgs,
				Event.Source.PORTAL, Event.Scope.ACCOUNT, Event.Category.ACCOUNT,
				Event.Severity.INFORMATION, true);
    }
    
    /*
	 * Pending Change Rejected Event
	 */
    
    public void receive(PendingChangeRejected pendingChangeRejected) {
    	logger.info("### Received PendingChangeRejected on PendingChanges  ");
    	// The rejected change event itself is put in the model so the template can read its
    	// details; no republish follows and send errors propagate.
    	User user = userService.getUserByParam("username", pendingChangeRejected.getUsername(), false);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        model.put("pendingChangeRejected",pendingChangeRejected);
        emailService.sendSupportEmail(EmailService.EmailTemplate.PENDING_CHANGE_REJECTED, model, user);
    }
    
    
	/*
     * EMAIL VERIFICATION EVENTS
     */
    public void receive(EmailVerified event){
    	logger.info("### Received EmailVerified event for user id:" + event.getUserId());
        logger.debug("In ActivationEmail event...");
        Long userId = event.getUserId();
        // Here the user is looked up by numeric id, not username, as the event carries only the
        // id.
        User user = userService.getUserByParam("id", userId, false);
        Tenant tenant = user.getTenant();
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);

        // Every verified user gets the welcome mail; the send is not wrapped, so a failure skips
        // the steps below.
        emailService.sendSupportEmail(EmailService.EmailTemplate.WELCOME_EMAIL, model, user);

        // Only the tenant owner's verification can trigger the account activation mail, and only
        // when the tenant is already ACTIVE; this is the second half of the split described in the
        // TenantActivation handler.
        if (tenant.getOwner().equals(user)) {
            if (tenant.getState() == Tenant.State.ACTIVE) {
                generateTenantActivationEmail(tenant);
            }
        }
        
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber EmailVerified",e);
		}
    }
    
    /**
     * Shared by TenantActivation and EmailVerified; send failures are logged and never reach those
     * callers, so their republish still happens.
     */
    private void generateTenantActivationEmail(Tenant tenant) {
		logger.debug("Sending Email for notifying Account Activation Event..");
		Map<String, Object> model = new HashMap<String, Object>();
		User tenantOwner = tenant.getOwner();
		model.put("user", tenantOwner);
		model.put("tenant", tenant);
		// The owner's locale decides the language of the activation mail.
		model.put("locale", tenantOwner.getLocale());
		try{
			emailService.sendSupportEmail(EmailService.EmailTemplate.ACCOUNT_ACTIVATE,
					model, tenantOwner);
		}catch(Exception e){
			logger.error("### Error while sending Email for notifying account activation",e);
		}
	}

    
    
    /*
     * PAYMENT INFO CHANGE PERMISSION EVENTS
     */
    
    public void receive(PaymentInfoChangeEvent paymentInfoChangeEvent) {
        logger.info("### Received PaymentInfoChangeEvent");
        try {
            // The located transaction is cast to PaymentInfoChangeTransaction, so the id must name
            // a transaction of that type; an unknown id jumps to the catch at the end, skipping
            // both publish and mail.
            PaymentInfoChangeTransaction transaction = (PaymentInfoChangeTransaction) businessTransactionService
                    .locate(paymentInfoChangeEvent.getTransactionId());
            Tenant tenant = transaction.getTenant();
            User user = tenant.getOwner();
            Map<String, Object> model = new HashMap<String, Object>();
            model.put("tenant", tenant);
            model.put("user", user);
            model.put("userAgent", paymentInfoChangeEvent.getUserAgent());
            model.put("remoteAddress",
                    paymentInfoChangeEvent.getRemoteAddress());
            model.put("referer", paymentInfoChangeEvent.getReferer());
            // Templates read both payment infos through these keys as spelled, the first holding
            // the state before the change and the second the target.
            model.put("intialPaymentInfo", transaction.getPaymentInfoInitial());
            model.put("targetPaymentInfo", transaction.getPaymentInfo());
            // Time is sent as epoch milliseconds, not as a Date.
            model.put("time", System.currentTimeMillis());
            // The event is republished before the notifications, so listeners run even if mailing
            // fails; a listener exception is caught by neither handler here and propagates.
            eventPublisher.publishEvent(new JmsEventHolder(paymentInfoChangeEvent));
            try {
                // The same model goes to the sales-support alias and then the finance alias; a
                // failure on the first skips the second.
                emailService.notify(EmailService.EmailTemplate.PAYMENT_INFO_CHANGE,
                                        config.getEmailAlias(EmailAlias.SALES_SUPPORT),
                                        model);
                emailService.notify(EmailService.EmailTemplate.PAYMENT_INFO_CHANGE,
                        config.getEmailAlias(EmailAlias.FINANCE),
                        model);
            } catch (Exception e) {
                logger.error("### Error while sending email of PaymentInfoChangeEvent ", e);
            }
        } catch (NoSuchBusinessTransactionException e) {
            logger.error("no business transaction for id " + paymentInfoChangeEvent.getTransactionId(), e);
        }
    }
    
    public void receive(InvoiceEmail invoiceEmail) {
        logger.info("### Received Invoice Email");
        // The invoice owner is looked up only for locale and source channel; the recipients come
        // from the event's address list.
        User user = userService.getUserByParam("username",
                invoiceEmail.getUserName(), false);
        Map<String, Object> model = new HashMap<String, Object>();
        String toEmailAddress = null;
        // Recipients are joined with ";", e.g. ["a@x","b@y","c@z"] becomes "a@x;b@y;c@z"; with a
        // null or empty list the recipient stays null.
        if(invoiceEmail.getLstUser()!=null && invoiceEmail.getLstUser().size() > 0)
        {
        	// A user entry is placed in the model only for a single recipient, and then it holds
        	// that address string rather than a User.
        	if(invoiceEmail.getLstUser().size() ==1){
        		model.put("user", invoiceEmail.getLstUser().get(0));
        	}
        	toEmailAddress = invoiceEmail.getLstUser().get(0);
        	for(int index = 1; index< invoiceEmail.getLstUser().size();index++)
        	{
        		toEmailAddress = toEmailAddress + ";" + invoiceEmail.getLstUser().get(index);
        	}
        }
        model.put("billing_start_date", invoiceEmail.getBillingStartDate());
        model.put("billing_start_time", invoiceEmail.getBillingStartDateWithTime());
        model.put("billing_end_date", invoiceEmail.getBillingEndDate());
        model.put("billing_end_time", invoiceEmail.getBillingEndDateWithTime());
        model.put("subject", invoiceEmail.getSubject());
        model.put("locale", user.getLocale());
        model.put("channel", user.getTenant().getSourceChannel());
        try{
        	// Sends the invoice PDF as an attachment using the event's subject; failures are
        	// logged so the republish and file cleanup still run.
        	emailService.sendSupportEmailAttachment(EmailService.EmailTemplate.INVOICE_EMAIL, model,
                toEmailAddress, invoiceEmail.getSubject(), null, invoiceEmail.getInvoicePDF());
        }catch(Exception e){
        	logger.error("### Error while sending Emaill for PDF Invoice Email",e);
        }
        eventPublisher.publishEvent(new JmsEventHolder(invoiceEmail));
        // The PDF file is deleted only after both the mail attempt and the republish return, so
        // anything reading the file must finish within those calls.
        invoiceEmail.getInvoicePDF().delete();
    }
    
    
    public void receive(UserDeactivateEmail userDeactivateEmail) {
        logger.info("### Received User Deactivate Email");
        Map<String, Object> model = new HashMap<String, Object>();
        // The user is loaded by uuid, and the tenant owner is added as masterUser so the template
        // can name who made the change.
        User user = userService.get(userDeactivateEmail.getUserUuid());
        model.put("user", user);
        model.put("masterUser", user.getTenant().getOwner());
        model.put("locale", user.getLocale());
        // No republish in this handler; a mail failure is logged and the method ends.
        try{
        	emailService.sendSupportEmail(EmailService.EmailTemplate.USER_DEACTIVATE_EMAIL, model, user);
        }catch(Exception e){
        	logger.error("### Error while sending Email for notifying user de-activation",e);
        }
        logger.info("### Received User Deactivate Email");
    }
    
    public void receive(UserActivateEmail userActivateEmail) {
        logger.info("### Received User activate Email");
        Map<String, Object> model = new HashMap<String, Object>();
        // Mirrors the deactivation handler with the activation template; again nothing is
        // republished.
        User user = userService.get(userActivateEmail.getUserUuid());
        model.put("user", user);
        model.put("masterUser", user.getTenant().getOwner());
        model.put("locale", user.getLocale());
        try{
        	emailService.sendSupportEmail(EmailService.EmailTemplate.USER_ACTIVATE_EMAIL, model,user);
        }catch(Exception e){
        	logger.error("### Error while sending Email for notifying user activation",e);
        }
        logger.info("### Received User activate Email");
    }

    private void generatePasswordReset(User user) {
        logger.debug("### Receieved  Password reset request ");
        // The same timestamp feeds the authorization and travels in the link as t, so the reset
        // page can recompute the authorization from the link values.
        long generationTime = System.currentTimeMillis();
        String authorization = user.getAuthorization(generationTime);
        Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        // A missing source channel yields a null prefix, and the link falls back to the configured
        // public host.
        String fqdnPrefix = user.getTenant().getSourceChannel() != null ? (user.getTenant().getSourceChannel().getFqdnPrefix()) : null; 
        URL url = new URL(fqdnPrefix, config.getPublicHost(), config.getPublicPort(), config.getContextPath(), "/portal/reset_password", config.isSecure());
        url.addParam("t", generationTime);
        url.addParam("i", user.getParam());
        url.addParam("a", authorization);
        // The user's locale travels as lang so the reset page can open in the user's language.
        url.addParam("lang", user.getLocale());
        model.put("resetPasswordLink", url.toString());
        // Sent without try, so a failure reaches the PasswordResetRequest handler and prevents its
        // republish.
        emailService.sendSupportEmail(EmailService.EmailTemplate.RESET_PASSWORD, model, user);
    }

    /**
     * Convenience overload for callers with no custom subject or text.
     */
    private void generateEmailVerification(User user) {
    	generateEmailVerification(user,null);
    }

    /**
     * Does nothing for users already verified, which lets callers invoke it for every user of a
     * tenant.
     */
    private void generateEmailVerification(User user, Map<String,String> customEmailInfo) {
        if (!user.isEmailVerified()) {
            // Built with 0L rather than a timestamp, unlike the reset link, and the link carries
            // no t parameter.
            String authorization = user.getAuthorization(0L);

            Map<String, Object> model = new HashMap<String, Object>();
            model.put("user", user);

            String fqdnPrefix = user.getTenant().getSourceChannel() != null ? (user.getTenant().getSourceChannel().getFqdnPrefix()) : null;
            
            URL url = new URL(fqdnPrefix, config.getPublicHost(), config.getPublicPort(), config.getContextPath(), "/portal/verify_user", config.isSecure());
            url.addParam("i", user.getParam());
            url.addParam("a", authorization);

            model.put("verifyEmailLink", url.toString());
            
            // Only when custom info is given: its customSubject fills both customSubject and
            // subject, and customEmailText the body key.
            if (customEmailInfo != null){
            	model.put("customSubject", customEmailInfo.get("customSubject"));
            	model.put("customEmailText", customEmailInfo.get("customEmailText"));
            	model.put("subject", customEmailInfo.get("customSubject"));
            }
            	
            
            // When duplicate usernames are allowed, the username in the mail is cut at the last
            // '@' and the tenant's suffix goes into the model, e.g. "ann@tenant7" with suffix
            // "tenant7" shows "ann" plus suffix; the username must contain '@' for the substring
            // call.
            if (config.getValue(Configuration.Names.com_pelvaro_cpbm_username_duplicate_allowed).equals("true")) {
                String lastUsername = user.getUsername();
                // This changes the username on the User instance passed in, not only in a copy
                // used for the mail.
                user.setUserName(lastUsername.substring(0, lastUsername.lastIndexOf('@')));
                String suffix = user.getTenant().getUsernameSuffix();
                model.put("suffixOn", "true");
                model.put("suffix", suffix);                
            }
            
            // Not wrapped; callers such as UserCreation get the exception before reaching their
            // own republish.
            emailService.sendSupportEmail(EmailService.EmailTemplate.VERIFY_EMAIL, model, user);
        }
    }
    
    private void generateDepositReceivedNotification(User user, DepositReceived depositReceived){
    	Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        model.put("currency", depositReceived.getCurrency());
        model.put("depositAmount", depositReceived.getAmount());
        model.put("locale",user.getLocale());
        // The depositor is the recipient, and the billing-update alias is copied in.
        String[] toAddresses= new String[]{user.getEmail()};
        String[] ccAddresses=new String[]{config.getEmailAlias(com.galvedex.portal.config.EmailAlias.BILLING_UPDATE)};
        // Publishing precedes the mail, so listeners still run when the mail fails; a listener
        // exception skips the mail.
        eventPublisher.publishEvent(new JmsEventHolder(depositReceived));
        try {
            emailService.sendSupportEmail(EmailService.EmailTemplate.DEPOSIT_RECEIVED, model,toAddresses,ccAddresses);
        } catch (Exception e) {
            logger.error("### Error while sending email of DEPOSIT RECEIVED", e);
        }
    }
       
    private void generatePaymentReceivedNotification(User user, PaymentReceived paymentReceived){
    	Map<String, Object> model = new HashMap<String, Object>();
        model.put("user", user);
        model.put("currency", paymentReceived.getCurrency());
        model.put("paymentAmount", paymentReceived.getAmount());
        // Failures are logged here, which is why the PaymentReceived handler always continues to
        // its republish and audit event.
        try{
        	emailService.sendSupportEmail(EmailService.EmailTemplate.PAYMENT_RECEIVED, model, user);
        }catch(Exception e){
        	logger.error("### Error while sending Email for notifying payment receipt",e);
        }
    }
       
    private void generateTicketNotification(TicketCreation ticketCreation){
    	Map<String, Object> model = new HashMap<String, Object>();
    	// Builds a transient Ticket from the event map's subject and description keys, just to
    	// render the notification.
    	HashMap<String,String> ticketMap = ticketCreation.getTicketMap();
    	Ticket ticket = new Ticket();
    	ticket.setSubject(ticketMap.get("subject"));
		ticket.setDescription(ticketMap.get("description"));
    	User user = userService.get(ticketCreation.getUserUuid());
    	ticket.setOwner(user);
        model.put("ticket", ticket);
        model.put("time", System.currentTimeMillis());
        model.put("locale", user.getLocale());
        Channel channel = user.getTenant().getSourceChannel();
        // The helpdesk address is resolved per channel through channelService, using the channel
        // uuid, or null when the user's tenant has no source channel.
        String helpdeskEmail = channelService.getValue(Configuration.Names.com_pelvaro_cpbm_portal_addressbook_helpDeskEmail, channel != null ? channel.getUuid():null);
        model.put("channelId", channel != null ? channel.getId():null);
        try{
        		// The helpdesk address and the user's own email in an array are both passed to
        		// notify; failures are only logged.
        		emailService.notify(EmailService.EmailTemplate.SUPPORT_TICKET_NOTIFY, helpdeskEmail, 
        				new String[] {user.getEmail()}, model);
        }catch(Exception e){
        	logger.error("### Error while sending Email for notifying ticket generation",e);
        }
	
    }
    
    private void generateCorporateAccountNotification(CorporateAccountRequestEvent corporateAccountRequestEvent){
    	Map<String, Object> model = new HashMap<String, Object>();
    	// Tenant and requesting user are both loaded by uuid from the event.
    	Tenant tenant = tenantService.get(corporateAccountRequestEvent.getTenantUuid());
    	User user = userService.get(corporateAccountRequestEvent.getUserUuid());
        model.put("tenant", tenant);
        model.put("user",user);
        model.put("userAgent", corporateAccountRequestEvent.getUserAgent());
	    	model.put("remoteAddress",
	    			corporateAccountRequestEvent.getRemoteAddress());
	    	model.put("referer", corporateAccountRequestEvent.getReferer());
	    	model.put("time", System.currentTimeMillis());
	    	try {
	    		// The same model goes to sales support and then finance; if the first throws, the
	    		// finance notice is skipped.
	    		emailService.notify(EmailService.EmailTemplate.CORPORATE_ACCOUNT_REQUEST,
	    				config.getEmailAlias(EmailAlias.SALES_SUPPORT),	model);
	    		emailService.notify(EmailService.EmailTemplate.CORPORATE_ACCOUNT_REQUEST,
	    				config.getEmailAlias(EmailAlias.FINANCE), model);
	    	} catch (Exception e) {
	    		logger.error(
	    				"### Error while sending email of CORPORATE ACCOUNTR REQUEST ",
	    				e);
	    	}
    }
    
    /*
	 * SUBSCRIPTION CREATION EVENTS
	 */
	public void receive(SubscriptionCreation event) {
		logger.info("### Received SUBSCRIPTIONCREATION id"
				+ event.getSubscriptionId());
		try {
			// Creation needs no mail here; listeners do all the work and their failures are
			// logged.
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber SUBSCRIPTIONCREATION",e);
		}
	}
	
	/*
	 * SUBSCRIPTION DELETION EVENTS
	 */
    public void receive(SubscriptionDeletion event) {
		// Unlike the other subscription events this one carries the Subscription object, and its
		// id is read from it for logging.
		logger.info("### Received SUBSCRIPTIONDELETION id"
				+ event.getSubscription().getId());
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber SUBSCRIPTIONDELETION",e);
		}
	}
    
    public void receive(SubscriptionTermination event) {
		logger.info("### Received SUBSCRIPTIONTERMINATION id"
				+ event.getSubscriptionId());
		// Listeners run before the termination mails, and their failures are swallowed, so the
		// mails below are sent either way.
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber SUBSCRIPTIONTERMINATION",e);
		}
		
		// The subscription is reloaded by id to reach its bundle and service instance for the mail
		// arguments.
		Subscription subscription = subscriptionService.locateSubscriptionById(event.getSubscriptionId());
		ProductBundle productBundle = subscription.getProductBundle();
		ServiceInstance serviceInstance = subscription.getServiceInstance();
		Map<String, Object> model = new HashMap<String, Object>();
		if (subscription != null && productBundle != null) {
			// The args array is reused: first product bundle name and service instance name for
			// the provider mail, then overwritten with cloud provider name and bundle name for the
			// user mail.
			String args[] = new String[2];
			args[0] = productBundle.getName();
			args[1] = serviceInstance.getName();
			
			
			//NOTIFY SERVICE PROVIDER SALES SUPPORT
			sendEmailToServiceProvider(EmailService.EmailTemplate.SUBSCRIPTION_TERMINATION_SERVICE_PROVIDER_NOTIFICATION, subscription, model, args);
			
			// NOTIFY USER
			String cloudProvider = getCloudProvider(subscription.getUser());
			model.put("cloudProvider", cloudProvider);
			
			// Overwritten only after the provider mail is sent, so the provider never sees the
			// user's arguments.
			args[0] = cloudProvider;
			args[1] = productBundle.getName();
			
			sendEmailToUser(EmailService.EmailTemplate.SUBSCRIPTION_TERMINATION_USER_NOTIFICATION, subscription, model, args);
			
		}
	}
    
    /*
	 * User EVENTS
	 */
    public void receive(UserDeletion event) {
		logger.info("### Received USERDELETION username "
				+ event.getUsername());
		try {
			// Only republished; nothing is mailed for user deletion.
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber USERDELETION",e);
		}
	}
    
    /*
	 * DESTROYING VM FAILED EVENTS
	 */
    public void receive(DestroyVmFailed request) {
        // Only logged; the event is neither mailed nor republished.
        logger.info("### Received DestroyVMFailed event"
                + request.getUsername());
    }
    
    /******************************************************************
	 * Start : Account Activation Request
	 ******************************************************************/

	public void receive(AccountActivationRequestEvent event) {
		logger.info("### Received AccountActivationRequestEvent "
				+ event.getAccountId());
		Map<String, Object> model = new HashMap<String, Object>();
		// The account id is passed as received, with no toString as in the tenant state handlers.
		Tenant tenant = tenantService.getTenantByParam("accountId",
				event.getAccountId(), false);
		User user = userService.getUserByParam("username",
				event.getUsername(), false);
		model.put("tenant", tenant);
		model.put("user", user);
		try{
			// Sent to the approval-request alias; failures are logged so the republish still
			// happens.
			emailService.notify(
					EmailService.EmailTemplate.ACCOUNT_ACTIVATION_REQUEST,
					config.getEmailAlias(EmailAlias.APPROVAL_REQUEST), model);
		}catch(Exception e){
			logger.error("### Error while sending email of Account activation request event ",e);
		}
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	 /******************************************************************
     * Resource : send report
     ******************************************************************/  
    public void receive(SendReport event) {
        logger.info("Sending Email for SendReport Event..");
        Map<String, Object> model = new HashMap<String, Object>();
        User user = userService.getUserByParam("username", event.getUsername(), false);
        // With an image URL the report goes to the user named by the event, with the event's
        // subject in the model.
        if(event.getReportImageURL() != null){
            model.put("reportImageURL", event.getReportImageURL());
            model.put("subject", event.getSubject());
            emailService.sendSupportEmail(  EmailService.EmailTemplate.REPORT, model, user);    
        }else{
            // Without an image URL the report is an attachment sent to the event's list joined
            // with ";", e.g. ["a@x","b@y"] gives "a@x;b@y;" with a trailing separator; the model
            // stays empty in this branch.
            StringBuilder toList = new StringBuilder();
            for(String to : event.getToList()){
                toList.append(to).append(";");
            }
            emailService.sendSupportEmailAttachment(    EmailService.EmailTemplate.REPORT, 
                                                            model,
                                                            toList.toString(),
                                                            null,
                                                            null,
                                                            event.getAttachment());
        }
    }
    
    /******************************************************************
     * Resource : new Promotion Token Generated
     ******************************************************************/  
    public void receive(GeneratePromotionToken event) {
		logger.info("Sending Email for GeneratePromotionToken Event..");
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("registerlink", event.getRegisterlink());
		model.put("signup", event.getSignup());
		// The promotion goes to the signup's address, and the cc array is built only when the
		// event names a cc user.
		emailService.sendSupportEmail(
					EmailService.EmailTemplate.SEND_PROMOTIONAL_TOKEN,
					model, new String[] {event.getSignup().getEmail()},
					event.getCcUser() == null ? null : new String[] {event.getCcUser().getEmail()});
	}
    
    /******************************************************************
	 * Start : Trial Expiry Email (current trial suspended)
	 ******************************************************************/

	public void receive(TrialSuspended event) {
		logger.info("Sending Email for TrialServiceExpired Event..");
		// The trial account is located by id, and its tenant's owner gets the mail.
		TrialAccount trialAccount = trialService.locate(event
				.getTrialAccountId());
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("trial", trialAccount);
		model.put("user", trialAccount.getTenant().getOwner());
		// The configured trial_termination value is negated before reaching the template, e.g. a
		// configured -30 is shown as 30.
		model.put("termination", config
				.getIntValue(Configuration.Names.trial_termination) * -1);
		model.put("locale", trialAccount.getTenant().getOwner().getLocale());

		// Not wrapped: a failure here skips the sales notification and the republish.
		emailService.sendSupportEmail(
				EmailService.EmailTemplate.TRIAL_SERVICE_EXPIRED, model,
				trialAccount.getTenant().getOwner());

		// The owner's locale is dropped so the sales notification built from the same map is not
		// rendered in it.
		model.remove("locale");
		emailService.notify(
				EmailService.EmailTemplate.TRIAL_SERVICE_EXPIRED_NOTIFICATION,
				config.getEmailAlias(EmailAlias.SALES), model);
		
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}

	/******************************************************************
	 * Start : Trial Expiry Warning
	 ******************************************************************/
	public void receive(TrialExpiryWarning event) {
		logger.info("### Received TrialExpiryWarning  event for account id:"
				+ event.getTrialAccountId());
		Map<String, Object> model = new HashMap<String, Object>();
		TrialAccount trialAccount = trialService.locate(event
				.getTrialAccountId());
		model.put("trial", trialAccount);
		model.put("user", trialAccount.getTenant().getOwner());
		// Day count until expiry, computed by DateUtils from the trial's expiry date.
		model.put("days", DateUtils.getDaysFromNowInclusive(trialAccount.getExpiryDate()));
		emailService.sendSupportEmail(
				EmailService.EmailTemplate.TRIAL_SERVICE_EXPIRY_WARNING,
				model, trialAccount.getTenant().getOwner());
		// Published after the warning mail; a mail failure propagates and prevents it.
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	/******************************************************************
	 * Start : Cloud Service Events
	 ******************************************************************/
	public void receive(CloudServiceEvent event) {
		logger.info("### Received CLOUD SERVICE EVENT..");
		try {
			// Listener failures are logged and not rethrown.
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error while publishing CLOUD SERVICE EVENT..", e);
		}
	}
	
	/*
     * Workflow event
     */
    public void receive(TriggerTransaction eventPayload) {
        logger.info("received workflowevent with payload"
                + eventPayload.toString());
        try {
            BusinessTransaction businessTransaction = businessTransactionService
                    .locate(eventPayload.getBusinessTransactionId());
            // Only a transaction still in state NEW starts a workflow, so a repeated trigger for
            // one already started does nothing.
            if (BusinessTransaction.State.NEW.equals(businessTransaction
                    .getState())) {
                wfOrchestrator.start(businessTransaction);
            }
        } catch (NoSuchBusinessTransactionException e) {
            // An unknown id is logged and dropped; this handler never republishes.
            logger.error(
                    "No businessTransaction found with the given id in the event payload",
                    e);
        }
    }

    public void receive(SubscriptionChangeEvent event) {
		logger.info("Sending Email for SubscriptionChangeEvent Event..");
		Map<String, Object> model = new HashMap<String, Object>();
		Subscription oldSubscription = subscriptionService
				.locateSubscriptionById(event.getOldSubscriptionId());
		Subscription newSubscription = subscriptionService
				.locateSubscriptionById(event.getNewSubscriptionId());
		// Recipients come from the old subscription: its user, plus the tenant owner when that is
		// a different person (see getAddress).
		User user = oldSubscription.getUser();
		User owner = oldSubscription.getTenant().getOwner();
		Tenant tenant = oldSubscription.getTenant();
		String[] toAddresses = getAddress(user,owner);
		String fqdnPrefix = user.getTenant().getSourceChannel() != null ? (user
				.getTenant().getSourceChannel().getFqdnPrefix()) : null;
		// Link to the new subscription's detail page, keyed by tenant uuid and subscription uuid.
		URL utilitySubscriptionUrl = new URL(
				fqdnPrefix,
				config.getPublicHost(),
                config.getPublicPort(),
                config.getContextPath(),
                "/portal/billing/subscriptions/showDetails",
                config.isSecure());
		utilitySubscriptionUrl.addParam("tenant", tenant.getUuid());
		utilitySubscriptionUrl.addParam("id",
				newSubscription.getUuid());
		
		 // Same page and tenant parameter as the link above, differing only in the old
		 // subscription's uuid.
		 URL oldSubsciptionUrl = new URL(
	                fqdnPrefix,
	                config.getPublicHost(),
	                config.getPublicPort(),
	                config.getContextPath(),
	                "/portal/billing/subscriptions/showDetails",
	                config.isSecure());
	        oldSubsciptionUrl.addParam("tenant", tenant.getUuid());
	        oldSubsciptionUrl.addParam("id", oldSubscription.getUuid());
	        // Bundle name and resource type describe the old subscription, whose resource type no
	        // longer fits.
	        model.put("bundleName", oldSubscription.getProductBundle().getName());
		model.put("utilitySubscriptionUrl",
				utilitySubscriptionUrl.toString());
		model.put("oldSubsciptionUrl",
                oldSubsciptionUrl.toString());
		model.put("resourceType", oldSubscription.getResourceType().getResourceTypeName());
		model.put("locale", user.getLocale());
		model.put("user", user);
		
		if(oldSubscription.getHandle() != null){
		    // Prefers the handle's resource name and falls back to the raw resource handle when
		    // the name is null.
		    model.put("resourceHandle", oldSubscription.getHandle().getResourceName()!= null ? oldSubscription.getHandle().getResourceName():oldSubscription.getHandle().getResourceHandle());
		}

		// Not wrapped; a failure stops the handler before the republish.
		emailService.sendSupportEmail(EmailService.EmailTemplate.INCOMPATIBLE_RESOURCE_TYPE,
				model, toAddresses, null);
		
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	/******************************************************************
	 * Resource : new utility subscription event
	 ******************************************************************/  
	public void receive(UtilitySubscriptionEvent event) {
		logger.info("Sending Email for UtilitySubscriptionEvent Event..");
		Map<String, Object> model = new HashMap<String, Object>();
		// The new utility subscription is reloaded by id, and its user and tenant owner become the
		// recipients.
		Subscription newUtilitySubscription = subscriptionService
				.locateSubscriptionById(event.getSubscriptionId());
		User user = newUtilitySubscription.getUser();
		User owner = newUtilitySubscription.getTenant().getOwner();
		Tenant tenant = newUtilitySubscription.getTenant();
		String[] toAddresses = getAddress(user,owner);
		String fqdnPrefix = user.getTenant().getSourceChannel() != null ? (user
				.getTenant().getSourceChannel().getFqdnPrefix()) : null;
		URL utilitySubscriptionUrl = new URL(
				fqdnPrefix,
				config.getPublicHost(),
                config.getPublicPort(),
                config.getContextPath(),
                "/portal/billing/subscriptions/showDetails",
                config.isSecure());
		utilitySubscriptionUrl.addParam("tenant", tenant.getUuid());
		utilitySubscriptionUrl.addParam("id",
				newUtilitySubscription.getUuid());
		model.put("utilitySubscriptionUrl",
				utilitySubscriptionUrl.toString());
		model.put("resourceType", newUtilitySubscription.getResourceType().getResourceTypeName());
		// Uses the active handle when there is one and otherwise the subscription's handle.
		if(newUtilitySubscription.getActiveHandle() != null){
			model.put("resourceHandle", newUtilitySubscription.getActiveHandle().getResourceHandle());
		}else{
			model.put("resourceHandle", newUtilitySubscription.getHandle().getResourceHandle());
		}
		model.put("user", user);
		model.put("locale", user.getLocale());

		// Not wrapped, so a mail failure skips the republish.
		emailService.sendSupportEmail(EmailService.EmailTemplate.NEW_RESOURCE_TYPE,
				model, toAddresses, null);
		
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	/**
	 * Returns one entry when owner and user are equal, else owner first then user, e.g. "o@x,u@y"
	 * splits into two recipients.
	 */
	private String[] getAddress(User user, User owner) {
		String toAddresses;
		if (owner.equals(user)) {
			toAddresses = owner.getEmail();
		} else {
			toAddresses = owner.getEmail() + "," + user.getEmail();
		}
		return toAddresses.split(",");
	}
	
	public void receive(MissingProductEvent event) {
		logger.info("Sending Email for MissingProductEvent Event..");
		Map<String, Object> model = new HashMap<String, Object>();
		String errorsEmail = config
				.getValue(Configuration.Names.com_pelvaro_cpbm_portal_addressbook_adminEmail);
		// Usage data listed for the admins; read through getUsagDatas as named.
		model.put("usageDatas", event.getUsagDatas());
		// Same comma-split admin list as the fraud handlers; without it only the republish runs.
		if (errorsEmail != null && errorsEmail.length() > 0) {
			String[] toAddresses = errorsEmail.split(",");
			emailService.sendSupportEmail(EmailService.EmailTemplate.MISSING_PRODUCT,
					model, toAddresses, null);
		}
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	public void receive(ProvisionResourceFailedEvent event) {
		logger.info("### Received ProvisionResourceFailedEvent "
				+ event.getSubscriptionId());
		Subscription subscription = subscriptionService
				.locateSubscriptionById(event.getSubscriptionId());
		Map<String, Object> model = new HashMap<String, Object>();
		// The whole subscription and the update flag go into the model, and the subscriber
		// receives the failure mail.
		model.put("subscription", subscription);
		model.put("updateResource",event.isUpdateResource());
		// Not wrapped, so a mail failure skips the republish.
		emailService.sendSupportEmail(
				EmailService.EmailTemplate.PROVISION_RESOURCE_FAILED, model,
				subscription.getUser());
		eventPublisher.publishEvent(new JmsEventHolder(event));
	}
	
	/*
	 * SUBSCRIPTION ACTIVATION EVENTS
	 */
	public void receive(SubscriptionActivation event) {
		logger.info("### Received SubscriptionActivation subscriptionId "
				+ event.getSubscriptionId());
		Subscription subscription = subscriptionService
				.locateSubscriptionById(event.getSubscriptionId());
		Map<String, Object> model = new HashMap<String, Object>();
		Tenant tenant = subscription.getTenant();
		User user = subscription.getUser();
		ServiceInstance serviceInstance = subscription.getServiceInstance();
		ProductBundle productBundle = subscription.getProductBundle();
		// Picks the bundle revision for the subscription's activation date and the tenant's source
		// channel, so prices and entitlements are the ones in force at activation.
		ProductBundleRevision productBundleRevision = productBundleService
				.getProductBundleRevision(productBundle,
						subscription.getActivationDate(),
						tenant.getSourceChannel());
		List<Entitlement> entitlements = productBundleRevision
				.getEntitlements();
		List<RateCardCharge> rateCardCharges = productBundleRevision
				.getRateCardCharges();
		List<RateCardCharge> filteredRateCardCharges = new ArrayList<RateCardCharge>();
		User productOwner = productBundle.getCreatedBy();

		// Keeps only charges whose currency equals the tenant's currency; charges in other
		// currencies never reach the mail.
		for (RateCardCharge rateCardCharge : rateCardCharges) {
			if (rateCardCharge.getCurrencyValue().equals(tenant.getCurrency())) {
				filteredRateCardCharges.add(rateCardCharge);
			}
		}

		model.put("entitlements", entitlements);
		model.put("rateCardCharges", filteredRateCardCharges);
		model.put("serviceInstance", serviceInstance);
		// Each pass writes the same model keys, so with several recurring charges, e.g. 10.00 then
		// 20.00, only the last, 20.00, stays in recurringPrice; the full filtered list is still
		// under rateCardCharges.
		for (RateCardCharge rateCardCharge : filteredRateCardCharges) {
			String userRecurringChargeName = null;
			String spRecurringChargeName = null;
			String userOneTimeChargeName = null;
			String spOneTimeChargeName = null;
			BigDecimal oneTimePrice;
			BigDecimal recurringPrice;

			// Recurring charges use a key built from the charge type name, e.g. type "MONTHLY"
			// gives "charge.type.MONTHLY", resolved once in the subscriber's locale and once in
			// the bundle creator's locale.
			if (rateCardCharge.getRateCardComponent().isRecurring()) {
				userRecurringChargeName = messageService.getMessage(
						"charge.type"
								+ "."
								+ rateCardCharge.getRateCardComponent()
										.getRateCard().getChargeType().getName(),
						null, user.getLocale());
				spRecurringChargeName = messageService.getMessage(
						"charge.type"
								+ "."
								+ rateCardCharge.getRateCardComponent()
										.getRateCard().getChargeType().getName(),
						null, productOwner.getLocale());
				recurringPrice = rateCardCharge.getPrice();
				// Price rounded to the tenant currency's fraction digits with the configured
				// rounding mode (see getScaledPrice).
				recurringPrice = getScaledPrice(recurringPrice, tenant.getCurrency());
				model.put("userRecurringChargeName", userRecurringChargeName);
				model.put("spRecurringChargeName", spRecurringChargeName);
				model.put("recurringPrice", recurringPrice);
			} else {
				// Non-recurring charges all share the fixed key charge.type.InvoiceItem.ONE_TIME,
				// again in both locales.
				userOneTimeChargeName = messageService.getMessage(
						"charge.type" + "." + "InvoiceItem.ONE_TIME", null,
						user.getLocale());
				spOneTimeChargeName = messageService.getMessage("charge.type"
						+ "." + "InvoiceItem.ONE_TIME", null,
						productOwner.getLocale());
				oneTimePrice = rateCardCharge.getPrice();
				oneTimePrice = getScaledPrice(oneTimePrice, tenant.getCurrency());
				model.put("userOneTimeChargeName", userOneTimeChargeName);
				model.put("spOneTimeChargeName", spOneTimeChargeName);
				model.put("oneTimePrice", oneTimePrice);
			}
		}

		// Same two-step notification as termination: provider and sales first with bundle and
		// service names, then the subscriber with cloud provider and bundle names.
		if (subscription != null && subscription.getProductBundle() != null) {
			String args[] = new String[2];
			args[0] = productBundle.getName();
			args[1] = serviceInstance.getName();
			
			//NOTIFY SERVICE PROVIDER SALES SUPPORT
			sendEmailToServiceProvider(EmailService.EmailTemplate.SUBSCRIPTION_ACTIVATION_SERVICE_PROVIDER_NOTIFICATION, subscription, model, args);
			
			// NOTIFY USER
			String cloudProvider = getCloudProvider(subscription.getUser());
			model.put("cloudProvider", cloudProvider);
			
			args[0] = cloudProvider;
			args[1] = productBundle.getName();
			
			sendEmailToUser(EmailService.EmailTemplate.SUBSCRIPTION_ACTIVATION_USER_NOTIFICATION, subscription, model, args);
			
		}
			
		// Republished last, after all mails; listener failures are logged.
		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error from subscriber SubscriptionActivation", e);
		}
	}
	
    /*
     * SERVICE ACCOUNT REGISTER EVENT
     */
    public void receive(ServiceAccountRegisterEvent request) {
    	// The tenant is loaded before logging because the log line prints its uuid.
    	Tenant tenant=tenantService.get(request.getTenantUuid());
		logger.info("### Received ServiceAccountRegisterEvent for tenant : " + tenant.getUuid());
		Map<String, String> accountControlsConfig = new HashMap<String, String>();
		// The controls config arrives as a JSON string; any parse or IO failure is logged and the
		// empty map created above is used instead.
		try {
			accountControlsConfig = JSONUtils.fromJSONString(request.getAccountControlsConfig(), Map.class);
		} catch (JsonParseException e) {
			logger.error(e);
		} catch (JsonMappingException e) {
			logger.error(e);
		} catch (IOException e) {
			logger.error(e);
		}
		// Registers the service instance for the tenant with the parsed controls; controls are
		// applied and users enabled only when this returns true.
		boolean accountRegisterSuccess = connectorRegisterService.enableServicePost(tenant, request.getServiceInstanceUuid(),
				accountControlsConfig);
		if (accountRegisterSuccess){
			connectorRegisterService.setControls(tenant, request.getServiceInstanceUuid());
			// Enabling the service for every tenant user is opt-in, controlled by the event.
			if(request.isEnableAllUsers()) {
				userService.enableServiceAllUsers(tenant, request.getServiceInstanceUuid());				
			}
		}
		// Republished whether or not registration succeeded.
		try {
			eventPublisher.publishEvent(new JmsEventHolder(request));
		} catch (Exception e) {
			logger.error("### Error while publishing CloudServiceActivation", e);
		}
	}  
    
    /*
     * SERVICE USER REGISTER EVENT
     */
    public void receive(ServiceUserRegisterEvent request) {
		logger.info("### Received ServiceUserRegisterEvent for user : " + request.getUserUuid());
		User user = userService.get(request.getUserUuid());
		// Per-user counterpart of the account registration; controls are applied only when
		// enabling succeeds.
		boolean userRegisterSuccess = connectorRegisterService.enableServicePost(user, request.getServiceInstanceUuid());
		if (userRegisterSuccess) {
			connectorRegisterService.setControls(user, request.getServiceInstanceUuid());
		}
		try {
			eventPublisher.publishEvent(new JmsEventHolder(request));
		} catch (Exception e) {
			logger.error("### Error while publishing CloudServiceActivation", e);
		}
	} 
    
    /******************************************************************
	 * Cloud ServiceActivation Email notification Event
	 ******************************************************************/    
	public void receive(CloudServiceActivation event) {

		logger.debug("Received event (CloudServiceActivation):" + event);
		Map<String, Object> model = new HashMap<String, Object>();
		// The tenant comes from the event's account uuid and the service instance from the
		// connector management service; the tenant owner is the only recipient.
		Tenant tenant = tenantService.get(event.getAccountUuid());
		ServiceInstance serviceInstance = connectorManagementService
				.getInstance(event.getCloudServiceInstanceUuid());
		model.put("tenant", tenant);
		model.put("user", tenant.getOwner());
		model.put("serviceInstance", serviceInstance);

		// Not wrapped, so a mail failure skips the republish below.
		emailService.sendSupportEmail(EmailService.EmailTemplate.CLOUD_SERVICE_ENABLED,
				model, tenant.getOwner());

		try {
			eventPublisher.publishEvent(new JmsEventHolder(event));
		} catch (Exception e) {
			logger.error("### Error while publishing CloudServiceActivation", e);
		}
	}
	
	/**
	 * Falls back to the source channel's default locale string, parsed by LocaleUtils, when the
	 * user has no locale set.
	 */
	private Locale getLocale(User user) {
        Locale locale = user.getLocale();
        if (locale == null) {
            locale = LocaleUtils.toLocale(channelService.getDefaultLocale(user.getTenant().getSourceChannel()));
        }
        return locale;
    }
	
	/**
	 * Returns the localized company.name message, used as the cloudProvider value in subscription
	 * mails to users.
	 */
	private String getCloudProvider(User user) {
        Locale locale = getLocale(user);
        return messageService.getMessage("company.name",
                null, locale);
    }
	
	/**
	 * Writes its keys into the caller's model, so keys set earlier by sendEmailToServiceProvider
	 * are overwritten with the same subscription values; failures are logged only at debug level.
	 */
	private void sendEmailToUser(EmailService.EmailTemplate template, Subscription subscription, Map<String, Object> model, String args[]) {
		User user = subscription.getUser();
		model.put("subscription", subscription);
		model.put("productBundle", subscription.getProductBundle());
		model.put("tenant", subscription.getTenant());
		model.put("user", subscription.getUser());
		model.put("service", subscription.getServiceInstance());
		//NOTIFY USER
		try {
			emailService.sendSupportEmail(template, model, user, args);
		} catch (Exception e) {
			logger.debug("### Failed to send email");
		}
	}
	
	private void sendEmailToServiceProvider(EmailService.EmailTemplate template, Subscription subscription, Map<String, Object> model, String args[]) {
		logger.debug("### Starting method sendEmailToServiceProvider ");
		// The bundle decides both whether anyone is notified and who its creator is.
		ProductBundle productBundle = subscription.getProductBundle();
		model.put("subscription", subscription);
		model.put("productBundle", subscription.getProductBundle());
		model.put("tenant", subscription.getTenant());
		model.put("user", subscription.getUser());
		model.put("service", subscription.getServiceInstance());
		// Notity the Service provider 
		if (productBundle.isNotificationEnabled()) {
			if (productBundle.getCreatedBy().isEnabled()) {
				try {
					emailService.sendSupportEmail(template, model, productBundle.getCreatedBy(), args);
				} catch (Exception e) {
					logger.debug("### Failed to send email");
				}
			}
		}
		logger.debug("### Sending Email to SALES Alias ");
		//Send Email to sales
		try {
			// Sales support gets the same template and arguments whenever notifications are
			// enabled, even if the creator is disabled.
			if (productBundle.isNotificationEnabled()) {
				emailService.notify(template, config.getEmailAlias(EmailAlias.SALES_SUPPORT), model, args);
			}
		} catch (Exception e) {
			logger.debug("### Failed to send email");
		}
		
		logger.debug("### ending method sendEmailToServiceProvider ");
	}
	
	/**
	 * Scales to the currency's default fraction digits, e.g. USD 2 digits turns 12.345 into 12.35
	 * under HALF_UP, and JPY 0 digits turns 99.5 into 100.
	 */
	private BigDecimal getScaledPrice(BigDecimal price, CurrencyValue currencyValue) {
		RoundingMode roundingMode = RoundingMode.HALF_UP;
		int precision = Currency.getInstance(currencyValue.getCurrencyCode()).getDefaultFractionDigits();
		
		// The configured mode name is upper-cased and parsed as a RoundingMode; any failure,
		// including a null setting, keeps the HALF_UP default and logs an error.
		try {
			roundingMode = RoundingMode.valueOf(config.getValue(Configuration.Names.com_pelvaro_cpbm_portal_billing_roundingMode_charge).toString().toUpperCase());
		} catch (Exception e) {
			logger.error("### Wrong value for configuration com_pelvaro_cpbm_portal_billing_roundingMode_charge");
		}
		
		price = price.setScale(precision, roundingMode);
		return price;
	}
}
