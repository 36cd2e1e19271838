Account ${tenant.accountId} of ${user.username} changes its payment information from ${intialPaymentInfo!} to ${targetPaymentInfo!}.
From ${remoteAddress!} (${userAgent!}, referer ${referer!}) at ${time?c}.
