Hello ${user.username},

your account ${tenant.accountId} is suspended<#if paymentFailure??> because a payment failed</#if>.
