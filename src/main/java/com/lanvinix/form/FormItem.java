/*
 * Describes one field of a form: its type code, label, key, display order and the value entered.
 * Type codes 1 to 6 map to readable names through getType. getTypeHTMLComboList builds HTML option
 * tags for choosing a type.
 */
package com.lanvinix.form;

import java.io.Serializable;

public class FormItem implements Serializable {

	
	//Available types for items.
	private static int typeCount = 5;	
	public static int TYPE_STRING = 1;
	public static int TYPE_MEMO = 2;
	public static int TYPE_COMBO = 3;
	public static int TYPE_RADIO = 4;
	public static int TYPE_CHECK = 5;
	public static int TYPE_SECTION = 6;
	
	
	private int typeId = TYPE_STRING;
	private String label = "";
	private String key = "";
	private String valueEntered = "";
	private int order = 0;
	
	public FormItem() {
	}

	public FormItem(int typeId) {
		 setTypeId(typeId);
	}
	
	public int getOrder() {
		return order;
	}

	/**
	 * Define el orden en que se despliega el elemento.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public void setValueEntered(String value) {
		this.valueEntered=value;
	}

	public String getValueEntered() {
		return valueEntered;
	}

	public void setLabel(String label) {
		this.label=label;
	}

	public void setKey(String key) {
		this.key=key;

	}

	public String getKey() {
		// The key is trimmed on every read, so surrounding spaces passed to setKey never reach
		// callers.
		return key.trim();
	}

	public String getLabel() {
		return label;
	}

	
	/**
	 * Define el tipo del campo.
	 */
	public void setTypeId(int typeid) {
		this.typeId=typeid;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getType() {
		return getType(typeId);
	}

	public String getType(int typeId) {
		// Any code outside 1 to 6 falls through every test and returns "¿?".
		String type="¿?";
		if (typeId==TYPE_STRING) type= "Text (<255 chars)";
		if (typeId==TYPE_MEMO) type= "Long Text (>255)";
		if (typeId==TYPE_COMBO) type= "Combobox";
		if (typeId==TYPE_RADIO) type= "Radio buton";
		if (typeId==TYPE_CHECK) type= "Checkbox";
		if (typeId==TYPE_SECTION) type= "Section";
		return type;

	}
	
	public String getTypeHTMLComboList() {
		// Option values start at 1, so passing 0 means no option is marked SELECTED.
		return getTypeHTMLComboList(0);
	}
	
	public String getTypeHTMLComboList(int active) {
		String html = "";
		for (int xx=0;xx<typeCount;xx++) {
			html+= "<option value="+Integer.toString(xx+1);
			// For example, with active set to 3, only the option with value 3 (Combobox) gets
			// SELECTED.
			if(xx+1==active) html+= " SELECTED ";
			html+= ">"+getType(xx+1)+"</option>";
		}
		return html;
	}
	
}
