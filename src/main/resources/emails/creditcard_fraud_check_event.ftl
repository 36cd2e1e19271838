Fraud check on ${date?datetime}: ${details!}
Card holder ${(fraudCheckInfo.cardHolderName)!}, IP ${(fraudCheckInfo.ipAddress)!}, score ${(fraudCheckInfo.score)!}, user ${(fraudCheckInfo.user.username)!}.
