accountId,usageDate,usageType,quantity
<#list usages as u>
${u.tenant.accountId},${u.usageDate?string("yyyy-MM-dd")},${u.usageType},${u.quantity?c}
</#list>
