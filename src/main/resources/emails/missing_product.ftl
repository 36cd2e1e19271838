Usage records without a product:
<#list usageDatas![] as u>${u.recordId!} ${u.accountId!} ${u.usageType!}
</#list>