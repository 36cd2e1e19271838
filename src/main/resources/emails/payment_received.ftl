Hello ${user.username},

we received your payment of ${paymentAmount!} ${currency!}.
