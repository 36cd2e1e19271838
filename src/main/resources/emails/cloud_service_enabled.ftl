Hello ${user.username},

the service ${(serviceInstance.name)!} is enabled for account ${tenant.accountId}.
