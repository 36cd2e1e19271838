Account ${tenant.accountId} (${tenant.name!}) requests a corporate account, by ${user.username}.
From ${remoteAddress!} (${userAgent!}, referer ${referer!}) at ${time?c}.
