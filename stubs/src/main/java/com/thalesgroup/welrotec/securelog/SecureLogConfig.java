// Stand-in for the core SDK's secure log configuration; the project only passes it through.
package com.thalesgroup.welrotec.securelog;

public class SecureLogConfig {
}
