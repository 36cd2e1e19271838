Hello ${user.username}<#if suffixOn??>@${suffix!}</#if>,

<#if customEmailText??>${customEmailText}

</#if>confirm your e-mail address here:
${verifyEmailLink}
