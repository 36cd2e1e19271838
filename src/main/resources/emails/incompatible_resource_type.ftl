Hello ${user.username},

your ${resourceType!} ${resourceHandle!} of ${bundleName!} (${oldSubsciptionUrl}) now belongs to ${utilitySubscriptionUrl}.
