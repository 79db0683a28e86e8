// Stand-in for the core SDK's secure log; the project only passes it through.
package com.thalesgroup.welrotec.securelog;

public class SecureLog {
    private final SecureLogConfig config;

    public SecureLog(SecureLogConfig config) {
        this.config = config;
    }

    public SecureLogConfig getConfig() {
        return config;
    }
}
