Hello ${user.username},

your subscription to ${productBundle.name} on ${service.name} is active.
<#if userRecurringChargeName??>${userRecurringChargeName}: ${recurringPrice} ${tenant.currency.currencyCode}
</#if><#if userOneTimeChargeName??>${userOneTimeChargeName}: ${oneTimePrice} ${tenant.currency.currencyCode}
</#if>${cloudProvider!}
