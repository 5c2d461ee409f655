// Stand-in for the 37wan SDK's app config: the partner id.
package com.sqwan.msdk.api;

public class SQAppConfig {

    private final String partner;

    public SQAppConfig(String partner) {
        this.partner = partner;
    }

    public String getPartner() {
        return partner;
    }
}
