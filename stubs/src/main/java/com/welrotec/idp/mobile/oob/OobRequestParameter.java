// Stand-in for the core SDK's OobRequestParameter: custom headers sent as HTTP headers.
package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.util.Collections;
import java.util.Map;

public class OobRequestParameter {
    private final Map<String, SecureString> customHeaders;

    private OobRequestParameter(Map<String, SecureString> customHeaders) {
        this.customHeaders = customHeaders;
    }

    public Map<String, SecureString> getCustomHeaders() {
        return customHeaders;
    }

    public static class Builder {
        private Map<String, SecureString> customHeaders = Collections.emptyMap();

        public Builder setCustomHeader(Map<String, SecureString> customHeaders) {
            this.customHeaders = customHeaders;
            return this;
        }

        public OobRequestParameter build() {
            return new OobRequestParameter(customHeaders);
        }
    }
}
