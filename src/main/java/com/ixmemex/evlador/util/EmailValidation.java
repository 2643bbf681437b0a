package com.ixmemex.evlador.util;

import org.apache.commons.lang3.StringUtils;

/**
 * A loose shape check: it requires a non-blank name before '@' and a domain after the first '@'
 * that contains a '.'.
 */
public class EmailValidation {
    public static boolean isValidEmail(String str) {
        if (str == null) {
            return false;
        }

        // check for at symbol
        if (!str.contains("@")) {
            return false;
        }

        // check for username
        if (StringUtils.isBlank(StringUtils.substringBefore(str, "@"))) {
            return false;
        }

        // check for domain
        String domain = StringUtils.substringAfter(str, "@");
        if (StringUtils.isBlank(domain)) {
            return false;
        }

        // check domain has a period
        if (!domain.contains(".")) {
            return false;
        }

        // check for characters either side of period
        if (domain.indexOf('.') > 0 && domain.indexOf('.') < domain.length() - 2) {
            return true;
        } else {
            return false;
        }
    }
}
