// Stand-in for the core SDK's IdpConfiguration: the common type of the module configurations.
package com.welrotec.idp.mobile.core;

public interface IdpConfiguration {
}
