/*
 * Keeps string key-value pairs for an object and turns them into or out of a block of XML-like
 * tags. Typed set overloads convert each value to a String before storing it. The XML constructor
 * fills the table through parse.
 */
package com.lanvinix.form;

import com.lanvinix.util.Tools;
import com.lanvinix.util.XMLparser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manejador especial para dar soporte a datos personalizados en diferentes objetos.
 *
 */
public class CustomDataManager {
	/**
	 * Every value stored by set or parse is a String, which the cast in toXMLString relies on.
	 */
	private Hashtable data = new Hashtable();


	/**
	 * Constructor.
	 */
	public CustomDataManager() {
	}

	/**
	 * Constructor a partir de un bloque XML.
	 */
	public CustomDataManager(String xml) {
		parse(xml);
	}

	public void set(String key, String value) {
		data.put(key,value);
	}

	public void set(String key, int value) {
		data.put(key,Integer.toString(value));
	}

	public void set(String key,long value) {
		data.put(key,Long.toString(value));
	}

	/**
	 * The value is stored in Double's text form, for example 1.5 becomes "1.5".
	 */
	public void set(String key, double value) {
		data.put(key, Double.valueOf(value).toString());
	}

	public void set(String key, boolean value) {
		data.put(key,Tools.booleanToString(value));
	}

	public Object get(String key) {
		return data.get(key);
	}

	public boolean contains(String key) {
		return data.containsKey(key);

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Values are written as they are, with no escaping. The order follows the Hashtable's key
	 * enumeration, not insertion order.
	 */
	public String encode() {
		Enumeration keys = data.keys();
		StringBuffer buffer = new StringBuffer();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			buffer.append("<"+key+">");
			buffer.append(data.get(key));
			buffer.append("</"+key+">\n");
		}
		return buffer.toString();
	}


	/**
	 * Each tag name found by XMLparser becomes a key. If a tag name repeats, the later value
	 * overwrites the earlier one.
	 */
	private void parse(String xml) {
		XMLparser xmlp = new XMLparser(xml);
		Vector tags = xmlp.getTags();
		for(int i=0;i<tags.size();i++) {
			String tagName = (String)tags.elementAt(i);
			String value = xmlp.parseValue(tagName);
			data.put(tagName,value);
		}
	}


	/**
	 * Representación de los datos actuales en formato XML.
	 */
	public String toXMLString() {
		// Unlike encode, each value passes through Tools.stringToXMLString before it is written.
		Enumeration keys = data.keys();
		StringBuffer buffer = new StringBuffer();
		while(keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			buffer.append("<"+key+">");
			buffer.append(Tools.stringToXMLString((String)data.get(key)));
			buffer.append("</"+key+">\n");
		}
		return buffer.toString();
	}
}
