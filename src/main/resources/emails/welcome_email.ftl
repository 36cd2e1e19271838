Welcome to Galvedex<#if user??>, ${user.username}</#if>!
<#if fqdnPrefix?has_content>Your portal: ${fqdnPrefix}
</#if>