The account of ${user.username} (${user.email!}) was converted to ${accountTypeName!}.
