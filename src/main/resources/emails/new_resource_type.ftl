Hello ${user.username},

your ${resourceType!} ${resourceHandle!} has a new subscription: ${utilitySubscriptionUrl}
