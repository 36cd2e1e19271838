/*
 * Resolves message codes for a locale through Spring's MessageSource. The code itself is passed as
 * the default, so an unknown code returns the code instead of throwing.
 */
package com.galvedex.service;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public class MessageService {

    @Autowired
    private MessageSource messageSource;

    public String getMessage(String code, Object[] args, Locale locale) {
        return messageSource.getMessage(code, args, code, locale);
    }
}
