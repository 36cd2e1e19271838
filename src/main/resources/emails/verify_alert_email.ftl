Hello ${user.username},

confirm this alert address here:
${verifyEmailLink}
