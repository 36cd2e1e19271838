Device fraud detection for ${login!} (${firstName!} ${lastName!}, ${email!}, ${phone!}):
${fraudDetectionAudit!}
