/*
 * Output record that groups a return type with destinations and values; both getters create an
 * empty holder on first use and never return null.
 */
package br.com.alrorel.umov.eca.connector.context.output;

import br.com.alrorel.umov.eca.connector.ReturnType;

public class Data {
	
	private ReturnType dataType;
	private Destinations destinations;
	private Values values;
	
	public ReturnType getDataType() {
		return dataType;
	}
	public void setDataType(ReturnType dataType) {
		this.dataType = dataType;
	}
	public Values getValues() {
		// Lazy creation means that once this getter runs, an unset field can no longer be told
		// apart from an empty holder; setValues(null) followed by getValues yields a fresh Values.
		if (this.values==null){
			this.values = new Values();
		}
		return values;
	}
	public void setValues(Values values) {
		this.values = values;
	}
	public Destinations getDestinations() {
		if (this.destinations==null){
			this.destinations = new Destinations();
		}
		return destinations;
	}
	public void setDestinations(Destinations destinations) {
		this.destinations = destinations;
	}

}
