Account ${tenant.accountId} (${user.username}) subscribed to ${productBundle.name} on ${service.name}.
<#if spRecurringChargeName??>${spRecurringChargeName}: ${recurringPrice} ${tenant.currency.currencyCode}
</#if><#if spOneTimeChargeName??>${spOneTimeChargeName}: ${oneTimePrice} ${tenant.currency.currencyCode}
</#if>