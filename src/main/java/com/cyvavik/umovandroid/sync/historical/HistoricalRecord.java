package com.cyvavik.umovandroid.sync.historical;

import java.util.Vector;

/**
 * Realiza a montagem de cada registro para o envio ao servidor
 * 
 */
public class HistoricalRecord {
	private Vector<String> fields;

	public HistoricalRecord() {
		fields = new Vector<String>();

	}

	public void addField(String value) {
		fields.add(value);
	}
	
	/**
	 * Adiciona o campo com o escape dos caracteres que "quebram" o protocolo, ou seja, 
	 * os caracteres | ^ = \ caracteres de controle, pois o separador utilizado, se deve a este conjunto de caracteres.
	 */
	public void addFieldWithEscapeOfProtocolCharactersAndUrlEncode(String value) {
		// Backslash is doubled here. The JSON variant below leaves it as is.
		value = doProtocolCharactersEscapeAndUrlEncode(value,false,true);
		fields.add(value);
	}

	/**
	 * Adiciona o campo com o escape dos caracteres que "quebram" o protocolo, ou seja, 
	 * os caracteres | ^ = \ caracteres de controle, pois o separador utilizado, se deve a este conjunto de caracteres.
	 */
	public void addFieldWithEscapeOfProtocolCharactersAndUrlEncodeForJson(String value) {
		value = doProtocolCharactersEscapeAndUrlEncode(value,false,false);
		fields.add(value);
	}

	public void addField(int value) {
		fields.add(String.valueOf(value));
	}

	public void addField(long value) {
		fields.add(String.valueOf(value));
	}

	@Override
	public String toString() {
		// Each field is followed by '|' except the last, and the record ends with '^'. For
		// example, fields "7", null and "x" give "7||x^". A record with no fields gives "" with no
		// terminator.
		StringBuffer result = new StringBuffer();

		if (fields.size() > 0) {

			for (int i = 0; i < fields.size(); i++) {
				String fieldStr = fields.elementAt(i);
				// A null field becomes empty rather than being dropped, so every later field keeps
				// its position.
				if (fieldStr == null) {
					fieldStr = "";
				}

				result.append(fieldStr);

				if (i != fields.size() - 1)
					result.append('|');
			}
			result.append('^');
		} else {
			// sem campos, retorna vazio
			return "";
		}

		return result.toString();
	}

	/**
	 * Metodo responsável por colocar o caracter de escape
	 * para todos os caracteres que "quebram" o protocolo, 
	 * ou seja,  os caracteres: | ^ = \ caracteres de controle.
	 * 
	 * 
	 */
	public String doProtocolCharactersEscapeAndUrlEncode(String texto, boolean forUrl, boolean escape96AsBackslash) {

		// Null input returns null. toString later writes that as an empty field.
		if (texto == null) {
			return null;
		}

		StringBuffer resultado = new StringBuffer();

		char[] arrayChar = texto.toCharArray();

		for (int i = 0; i < arrayChar.length; i++) {
			char ea = arrayChar[i];

			switch (ea) {
			// '"', '%' and '+' become "%%"-prefixed hex codes, while '&' becomes "%26" with a
			// single percent sign.
			case '"':
				resultado.append("%%22");
				break;
			case '*':
				resultado.append("\\*");
				break;
			case '=':
				resultado.append("\\=");
				break;
			case '|':
				resultado.append("\\|");
				break;
			case '^':
				resultado.append("\\^");
				break;
				
			case '%':
				resultado.append("%%25");
				break;	
				
			case '+':
				resultado.append("%%2B");
				break;	
				
			case '&':
				resultado.append("%26");
				break;	

			case '\\':
				if(escape96AsBackslash)
					resultado.append("\\\\");
				else	
					resultado.append(ea);
			break;
				
			// '@' is escaped only when forUrl is true. Both add methods in this class pass false.
			case '@':
					if(forUrl)
						resultado.append("\\@");
					else
						resultado.append(ea);
				break;
				default:
				resultado.append(ea);
				break;
			}
			
		}

		return resultado.toString();
	}

}
