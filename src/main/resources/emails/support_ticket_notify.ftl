Ticket from ${ticket.owner.username} (${ticket.owner.email!}): ${ticket.subject!}
${ticket.description!}
