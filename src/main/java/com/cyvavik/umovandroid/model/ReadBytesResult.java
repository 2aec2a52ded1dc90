package com.cyvavik.umovandroid.model;

/**
 * Outcome of reading a file's bytes. success starts false, so a result nobody filled in reads as a
 * failure, with null data and message.
 */
public class ReadBytesResult {
	
	private boolean success;
	/**
	 * The array is stored and returned without copying, so every holder shares the same bytes.
	 */
	private byte[] data;
	private String message;
	/** Se deve remover o histórico da seção que tiver um relacionamento com este arquivo informado */
	private boolean mustDeleteHistoricalWithRelationshipWithThisFile;
	/** Diretório do arquivo informado, para preencher o campo histórico do mesmo, filePath */
	private String filePath;
	
	public boolean isSuccess() {
		return success;
	}
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isMustDeleteHistoricalWithRelationshipWithThisFile() {
		return mustDeleteHistoricalWithRelationshipWithThisFile;
	}

	public void setMustDeleteHistoricalWithRelationshipWithThisFile(boolean mustDeleteHistoricalWithRelationshipWithThisFile) {
		this.mustDeleteHistoricalWithRelationshipWithThisFile = mustDeleteHistoricalWithRelationshipWithThisFile;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
