package com.cyvavik.umovandroid.sync.extraction;

/**
 * A exception wrapper to represent a exception extraction data fail
 *
 */
public class EntityExtractorException extends RuntimeException {

	/**
	 * The serial version uid
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The index of the field in the register with broken data
	 */
	private int fieldIndex = -1;

	/**
	 * The index of the register in the block of registers that was transfered in one sync request  with broken data
	 */
	private int registerIndex;
	
	/**
	 * The description of the entity with broken data
	 */
	private String entityName = "";

	/**
	 * The description of the error found
	 */
	private String description = "";
	
	/**
	 * Default constructor with description
	 * @param description
	 */
	public EntityExtractorException(String description) {
		// fieldIndex keeps -1, which getMessage treats as unknown and leaves out.
		this.description = description;
	}
	
	public EntityExtractorException(String description, int fieldIndex) {
		this.description = description;
		this.fieldIndex = fieldIndex;
	}

	
	/**
	 * Sets the index of the field in the register with broken data 
	 * @param fieldIndex
	 */
	public void setFieldIndex(int fieldIndex) {
		this.fieldIndex = fieldIndex;
	}
	
	/**
	 * Gets the index of the field in the register with broken data
	 * @return the field index, or -1 if unknown
	 */
	public int getFieldIndex() {
		return this.fieldIndex;
	}
	
	/**
	 * Sets the index of the register in the block of registers that was transfered in one sync request  with broken data
	 * @param registerIndex
	 */
	public void setRegisterIndex(int registerIndex) {
		this.registerIndex = registerIndex;
	}
	
	/**
	 * Gets the index of the register in the block of registers that was transfered in one sync request  with broken data
	 * @return the register index
	 */
	public int getRegisterIndex() {
		return this.registerIndex;
	}
	
	
	/**
	 * Sets the description of the entity with broken data
	 * @param entityName
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	
	/**
	 * Gets the description of the entity with broken data
	 * @return the entity name
	 */
	public String getEntityName() {
		return this.entityName;
	}
	
	/**
	 * Sets the description of the error found
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Gets the description of the error found
	 * @return the error description
	 */
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public String getMessage() {
		// The output is the fixed header, then error, entity and register lines, each ending in a
		// newline. The field index line comes last, with no trailing newline. For example, entity
		// Dashboard, register 3 and field 2 end with "Índice do Campo: 2".
		StringBuffer stringBuffer = new StringBuffer();
		
		stringBuffer.append("Os dados recebidos pelo aplicativo não estão de acordo com o protocolo esperado. Por favor, entre em contato com o administrador do sistema informando os dados abaixo:");
		stringBuffer.append("\n");
		
		stringBuffer.append("Erro: ");
		stringBuffer.append(this.description);
		stringBuffer.append("\n");
		
		stringBuffer.append("Entidade: ");
		stringBuffer.append(this.entityName);
		stringBuffer.append("\n");
		
		stringBuffer.append("Registro: ");
		// registerIndex defaults to 0 when never set, so an unset index reads as the first
		// register.
		stringBuffer.append(this.registerIndex);
		stringBuffer.append("\n");
		
		// Only -1 marks an unknown field. Index 0 is a real position and is printed.
		if(this.fieldIndex != -1){
			stringBuffer.append("Índice do Campo: ");
			stringBuffer.append(this.fieldIndex);	
		}
		
		return stringBuffer.toString();
	}
}
