Dear ${user!"customer"},

your invoice for ${billing_start_date!} to ${billing_end_date!} is attached.
