/*
 * Checks that a time, given as text or as a Date, fits the 24-hour HH:mm:ss pattern passed to
 * RegexValidator.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.stereotype.Component;

@Component
public class HourValidator extends RegexValidator implements NfeCommonsRegex {

    public HourValidator() {
        super("(([0-1][0-9])|([2][0-3]))(:([0-5][0-9])){2}");
    }

    /**
     * Formats with a fresh SimpleDateFormat on each call, in the default time zone; for example
     * 2:05:09 PM becomes 14:05:09.
     */
    public boolean isValid(Date toValidate) {
        return super.isValid(new SimpleDateFormat("HH:mm:ss").format(toValidate));
    }
}
