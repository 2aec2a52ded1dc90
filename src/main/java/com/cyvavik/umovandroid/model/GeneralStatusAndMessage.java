package com.cyvavik.umovandroid.model;

/**
 *
 * Status de um processo e mensagem complementar para o usuário.
 *
 */
public class GeneralStatusAndMessage {

    /**
     * Indica se todo o processo foi executado com sucesso.
     */
    private boolean ok;

    /**
     * Caso tenha alguma mensagem de erro que o usuário deva tomar conhecimento ela vai estar na propriedade message.
     */
    private String message;

    public GeneralStatusAndMessage(boolean ok, String message) {
        super();
        this.ok= ok;
        this.message= message;
    }

    /**
     * Leaves ok false and message null, so a default instance reads as a failure with no message.
     */
    public GeneralStatusAndMessage() {
        super();
    }

    public boolean isOk( ) {
        return ok;
    }

    public void setOk( boolean ok ) {
        this.ok= ok;
    }

    public String getMessage( ) {
        return message;
    }

    public void setMessage( String message ) {
        this.message= message;
    }
}
