package me.zenromex.auth.client.i18n;

/**
 * Messages shown to the user when the auth server can't answer, by locale language; English
 * when the language is unknown.
 */
public class MessageResolver {

    private static final String OUT_OF_SERVICE_PT = "O serviço de autenticação está indisponível. Tente novamente mais tarde.";
    private static final String OUT_OF_SERVICE_ES = "El servicio de autenticación no está disponible. Inténtelo de nuevo más tarde.";
    private static final String OUT_OF_SERVICE_EN = "The authentication service is unavailable. Please try again later.";

    public String getOutOfServiceErrorMessage(String locale) {
        String language = locale == null ? "" : locale.toLowerCase();
        if (language.startsWith("pt"))
            return OUT_OF_SERVICE_PT;
        if (language.startsWith("es"))
            return OUT_OF_SERVICE_ES;
        return OUT_OF_SERVICE_EN;
    }
}
