Hello ${subscription.user.username},

<#if updateResource!false>updating<#else>provisioning</#if> the resource of subscription ${subscription.uuid} failed.
