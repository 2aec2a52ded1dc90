package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Tem as perguntas que compõe uma página
 */
public class FieldsPage implements Comparable{

	/**
	 * Número da página
	 */
	private int page;
	
	/**
	 * Lista de perguntas que fazem parte dela
	 */
	private List<Field> fields;

	/**
	 * Compara o número da página com o de outro objeto passado como parâmetro
	 * 
	 * @param object Objeto
	 *  
	 * @return 0 se igual, -1 se menor, 1 se maior
	 */
	@Override
	public int compareTo(final Object object) {
		// Throws ClassCastException for an object that is not a FieldsPage, and
		// NullPointerException for null.
		FieldsPage fieldsPage = (FieldsPage) object;
		// Sorting a list of pages with this puts them in ascending page number order.
		return new Integer(this.page).compareTo(fieldsPage.page);
	}

	/**
	 * Número da página
	 * 
	 * @param page int
	 */
	public void setPage(final int page) {
		this.page = page;
	}

	/**
	 * Lista de perguntas que fazem parte dessa página
	 * 
	 * @return {@link List} de {@link Field}pergunta
	 */
	public List<Field> getFields() {
		// Null until setFields is called. The list is kept by reference, not copied.
		return fields;
	}

	/**
	 * Lista de perguntas que fazem parte dessa página
	 * 
	 * @param fields {@link List} de {@link Field}pergunta
	 */
	public void setFields(final List<Field> fields) {
		this.fields = fields;
	}
}
