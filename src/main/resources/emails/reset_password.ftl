Hello ${user.username},

A password reset was requested for your account. Choose a new password here:
${resetPasswordLink}

If you did not ask for this, you can ignore this e-mail.
