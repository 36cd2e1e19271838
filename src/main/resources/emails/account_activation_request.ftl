Account ${tenant.accountId} (${tenant.name!}) asks for activation, requested by ${(user.username)!"unknown"}.
