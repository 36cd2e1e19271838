Hello ${user.username},

your account ${tenant.accountId} is terminated<#if paymentFailure??> because a payment failed</#if>.
