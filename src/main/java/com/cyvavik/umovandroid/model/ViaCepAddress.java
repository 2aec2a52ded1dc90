package com.cyvavik.umovandroid.model;

/**
 * Address returned by the ViaCep service for a zip code, read with Gson.
 */
public class ViaCepAddress {

	private String cep;
	private String logradouro;
	private String bairro;
	private String localidade;
	private String uf;

	public String getCep() {
		return cep;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public String getBairro() {
		return bairro;
	}

	public String getLocalidade() {
		return localidade;
	}

	public String getUf() {
		return uf;
	}
}
