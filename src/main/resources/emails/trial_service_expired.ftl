Hello ${user.username},

your trial expired on ${trial.expiryDate?date}; it is terminated ${termination!} days after that.
