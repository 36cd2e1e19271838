Hello ${(signup.email)!},

register with your promotion here: ${registerlink!}
