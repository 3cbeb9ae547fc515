/*
 * Reduces a SIP contact in any of three forms to its bare address with one regex, and prefixes
 * "sip:" on request.
 */
package com.dorlano.dialer.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipUri {
    /** An optional display name before "<", an optional "sip:", the contact, an optional ">". */
    private static final Pattern SIP_CONTACT = Pattern.compile("^(?:[^<]*<)?(?:sip:)?([^>]*)>?$");

    /**
     * The bare contact of a number, "user@host", "sip:user@host" or "Name &lt;sip:user@host&gt;",
     * with the "sip:" scheme when includeScheme is true.
     */
    public static String getCanonicalSipContact(String sipContact, boolean includeScheme) {
        Matcher m = SIP_CONTACT.matcher(sipContact.trim());
        String contact = m.matches() ? m.group(1).trim() : sipContact.trim();
        return includeScheme ? "sip:" + contact : contact;
    }
}
