package com.fendatro;

/**
 * The ticket of the web human-verification page, handed over by the AndExt bridge; login and
 * register send it as auth_csession_id, auth_sig and auth_token.
 */
public class TicketData {

    /**
     * All three fields are null in a new instance, and the class has no setters.
     */
    private String csession_id;
    private String sig;
    private String token;

    public TicketData() {
    }

    public String getCsession_id() {
        return csession_id;
    }

    public String getSig() {
        return sig;
    }

    public String getToken() {
        return token;
    }
}
