The trial of account ${trial.tenant.accountId} (${user.username}) expired on ${trial.expiryDate?date}.
