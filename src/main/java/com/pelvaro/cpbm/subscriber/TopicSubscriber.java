/*
 * Callback contract with one receive overload for each event class, 34 in all, listed
 * alphabetically by class name. Java picks the overload from the argument's compile-time type, not
 * its runtime class, so the caller must hold the event in a variable of that class or a subclass
 * of it. A variable typed as a common supertype matches none of these methods unless an overload
 * for that supertype exists. An implementer has to supply all 34 methods, and each event class
 * added here forces a new method on every implementation.
 */
package com.pelvaro.cpbm.subscriber;

import com.galvedex.event.AccountActivationRequestEvent;
import com.galvedex.event.AccountConverted;
import com.galvedex.event.CloudServiceActivation;
import com.galvedex.event.CloudServiceEvent;
import com.galvedex.event.CorporateAccountRequestEvent;
import com.galvedex.event.CreditCardFraudCheckEvent;
import com.galvedex.event.DepositReceived;
import com.galvedex.event.DeviceFraudDetectionEvent;
import com.galvedex.event.EmailVerified;
import com.galvedex.event.InvoiceEmail;
import com.galvedex.event.MissingProductEvent;
import com.galvedex.event.PasswordResetRequest;
import com.galvedex.event.PaymentInfoChangeEvent;
import com.galvedex.event.PaymentReceived;
import com.galvedex.event.ProvisionResourceFailedEvent;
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
import com.galvedex.event.UserCreation;
import com.galvedex.event.UserDeletion;
import com.galvedex.event.UtilitySubscriptionEvent;
import com.galvedex.event.VerifyEmailRequest;

/** Receives every event the admin server publishes after handling it. */
public interface TopicSubscriber {

    void receive(AccountActivationRequestEvent event);

    void receive(AccountConverted event);

    void receive(CloudServiceActivation event);

    /**
     * If CloudServiceActivation and CloudServiceEvent are related by inheritance, an argument of
     * the subclass type goes to the subclass overload, because Java prefers the most specific
     * match.
     */
    void receive(CloudServiceEvent event);

    void receive(CorporateAccountRequestEvent event);

    void receive(CreditCardFraudCheckEvent event);

    void receive(DepositReceived event);

    void receive(DeviceFraudDetectionEvent event);

    void receive(EmailVerified event);

    void receive(InvoiceEmail event);

    void receive(MissingProductEvent event);

    void receive(PasswordResetRequest event);

    void receive(PaymentInfoChangeEvent event);

    void receive(PaymentReceived event);

    void receive(ProvisionResourceFailedEvent event);

    void receive(ServiceAccountRegisterEvent event);

    void receive(ServiceUserRegisterEvent event);

    /**
     * The five subscription overloads are separate methods, so an implementation that handles them
     * alike must still define each one.
     */
    void receive(SubscriptionActivation event);

    void receive(SubscriptionChangeEvent event);

    void receive(SubscriptionCreation event);

    void receive(SubscriptionDeletion event);

    void receive(SubscriptionTermination event);

    void receive(TenantActivation event);

    void receive(TenantLock event);

    void receive(TenantReactivation event);

    void receive(TenantSuspension event);

    void receive(TenantTermination event);

    void receive(TicketCreation event);

    void receive(TrialExpiryWarning event);

    void receive(TrialSuspended event);

    void receive(UserCreation event);

    void receive(UserDeletion event);

    /**
     * This overload is separate from the Subscription ones; the most-specific rule applies if its
     * class is related to theirs.
     */
    void receive(UtilitySubscriptionEvent event);

    void receive(VerifyEmailRequest event);
}
