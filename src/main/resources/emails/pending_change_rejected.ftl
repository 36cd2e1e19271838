Hello ${user.username},

the change you requested was rejected.
