Hello ${user.username},

your account ${tenant.accountId} is locked<#if paymentFailure??> because a payment failed. Please update your payment details</#if>.
