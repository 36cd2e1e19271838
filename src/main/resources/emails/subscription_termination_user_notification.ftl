Hello ${user.username},

your subscription to ${productBundle.name} on ${service.name} is terminated.
${cloudProvider!}
