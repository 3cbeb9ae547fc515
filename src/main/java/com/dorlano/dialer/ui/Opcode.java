/*
 * Mutable holder that Balance.getCheckApi fills from the pin-check answer.
 */
package com.dorlano.dialer.ui;

/**
 * The operator API's answer to a pin check: the SIP server and the account type.
 */
public class Opcode {
    /**
     * Both start empty, not null, so an answer without a type leaves type as "".
     */
    private String server = "";
    private String type = "";

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
