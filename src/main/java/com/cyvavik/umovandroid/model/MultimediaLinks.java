package com.cyvavik.umovandroid.model;

/**
 * Classe com link para as novas imagens
 */

public class MultimediaLinks {

	/**
	 * The three strings start empty rather than null, so getters return null only if a setter was
	 * given null.
	 */
	private String id = "";
	private String url = "";
	private String dateTime = "";
	// Define se a imagem é em tamanho original (alta qualidade) ou menor
	// (baixa qualidade)
	private boolean originalImageSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public boolean isOriginalImageSize() {
		return originalImageSize;
	}

	public void setOriginalImageSize(boolean originalImageSize) {
		this.originalImageSize = originalImageSize;
	}
}
