Hello ${user.username},

your account ${tenant.accountId} is now active.
