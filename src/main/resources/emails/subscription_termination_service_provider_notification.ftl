The subscription of account ${tenant.accountId} (${user.username}) to ${productBundle.name} on ${service.name} is terminated.
