Hello ${user.username},

your account is now of type ${accountTypeName!}.
