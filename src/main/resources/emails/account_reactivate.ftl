Hello ${user.username},

your account ${tenant.accountId} has been reactivated.
