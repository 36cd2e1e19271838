Hello ${user.username},

we received your deposit of ${depositAmount!} ${currency!}.
