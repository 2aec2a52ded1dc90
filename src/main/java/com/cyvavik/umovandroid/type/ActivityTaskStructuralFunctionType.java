/*
 * Maps each structural function an activity task can carry to the short code string it is
 * identified by.
 */
package com.cyvavik.umovandroid.type;

public enum ActivityTaskStructuralFunctionType {
	CREATION_LOCAL("criacao_local"), EXECUTION_TIME_EXCEEDED("execucao_tempo_exced"), EXECUTION_RADIUS_ENTER("execucao_raio_entrad"),
	EXECUTION_RADIUS_LEAVE("execucao_raio_saida"), EXECUTION_RADIUS_ENTER_WITH_ALERT("execucao_raio_alert"), START_JOURNEY("inicio_jornada"),
	FINISH_JOURNEY("fim_jornada"), CHECKIN("checkin"), CHECKOUT("checkout"), SEND_SMS("envio_sms"), PROFILE("profile"), PRINT_DPL("impressao_dpl"),
	BYPASS_OTHER_MANDATORY_ACTIVITY_TASK("ignora_obrig_ativ");

	private String identifier;

	private ActivityTaskStructuralFunctionType(String identifier) {
		this.identifier = identifier;
	}

	public String getType() {
		return identifier;
	}

	/**
	 * Returns the code rather than the constant name, so string concatenation or String.valueOf on
	 * CHECKIN yields checkin.
	 */
	@Override
	public String toString() {
		return getType();
	}
}
