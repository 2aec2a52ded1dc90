/*
 * Maps field structural function codes to constants. The codes tie a field to checkin, SMS,
 * payment, profile, label printing or new-schedule roles.
 */
package com.cyvavik.umovandroid.type;

public enum FieldStructuralFunctionsType {
	/**
	 * WITHOUT_STRUCTURAL_FUNCTION has the empty code, so a field whose stored code is empty
	 * resolves to it by a real match as well as by the fallback.
	 */
	WITHOUT_STRUCTURAL_FUNCTION(""), CHECKIN_START_DATE_STRUCTURAL_FUNCTION("checkin_data_inicio"), CHECKIN_START_TIME_STRUCTURAL_FUNCTION("checkin_hora_inicio"),
	SEND_SMS_TO_FIELD_STRUCTURAL_FUNCTION("envio_sms_destinatario"), SEND_SMS_BODY_FIELD_STRUCTURAL_FUNCTION("envio_sms_conteudo"), PAYMENT_PAYMENT_VALUE_STRUCTURAL_FUNCTION("payment_value"),
	PAYMENT_TRANSACTION_ID_STRUCTURAL_FUNCTION("payment_transaction_id"), PAYMENT_ORDER_IDENTIFIER_STRUCTURAL_FUNCTION("payment_order_identifier"), PAYMENT_API_URI_STRUCTURAL_FUNCTION("payment_request_token_url"),
	PAYMENT_WEB_URI_STRUCTURAL_FUNCTION("payment_do_payment_url"), PAYMENT_URI_CALLBACK_STRUCTURAL_FUNCTION("payment_callback_uri"), PAYMENT_SPLIT_STRUCTURAL_FUNCTION("payment_split"),
	PAYMENT_SINGLE_RECIPIENT_STRUCTURAL_FUNCTION("payment_single_recipient"), PAYMENT_PAYMENT_METHODS("payment_methods"), PROFILE_NAME_STRUCTURAL_FUNCTION("profile_name"),
	PROFILE_LOGIN_STRUCTURAL_FUNCTION("profile_login"), PROFILE_PASSWORD_STRUCTURAL_FUNCTION("profile_password"), PRINT_LABEL_STRUCTURAL_FUNCTION("label_print"), START_DATE_SCHEDULING_STRUCTURAL_FUNCTION("dataini_nova_agenda"), START_HOUR_SCHEDULING_STRUCTURAL_FUNCTION("horaini_nova_agenda"), FINAL_DATE_SCHEDULING_STRUCTURAL_FUNCTION("datafim_nova_agenda"), FINAL_HOUR_SCHEDULING_STRUCTURAL_FUNCTION("horafim_nova_agenda");

	private String identifier;

	private FieldStructuralFunctionsType(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	/**
	 * Scans the values in declaration order using exact, case-sensitive equals. All codes are
	 * distinct, so the first match is the only one. Null, empty or unknown codes, such as
	 * Payment_value, all give WITHOUT_STRUCTURAL_FUNCTION.
	 */
	public static FieldStructuralFunctionsType parseByIdentifier(final String id) {
		for (FieldStructuralFunctionsType value : values()) {
			if (value.getIdentifier().equals(id)) {
				return value;
			}
		}

		return WITHOUT_STRUCTURAL_FUNCTION;
	}
}
