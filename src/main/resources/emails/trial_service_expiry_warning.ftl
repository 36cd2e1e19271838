Hello ${user.username},

your trial expires in ${days} day(s), on ${trial.expiryDate?date}.
