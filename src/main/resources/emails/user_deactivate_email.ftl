Hello ${user.username},

${masterUser.username} deactivated your user.
