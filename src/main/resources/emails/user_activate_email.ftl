Hello ${user.username},

${masterUser.username} activated your user.
