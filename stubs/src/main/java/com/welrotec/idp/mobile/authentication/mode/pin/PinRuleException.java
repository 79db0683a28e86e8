// Stand-in for the core SDK's PinRuleException: a new PIN that breaks the core's PIN rule.
package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.core.IdpException;

public class PinRuleException extends IdpException {
    public static final int PIN_RULE_VIOLATION = 6100;

    public PinRuleException(String message) {
        super(PIN_RULE_VIOLATION, message);
    }
}
