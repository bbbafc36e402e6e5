/*
 * Holds address prefixes from a semicolon-separated string, writes them back one per line, and
 * matches addresses by prefix.
 */
package com.lanvinix.session;

import com.lanvinix.util.Tools;

public class IPList {
	private String[] ips = new String[0];

	public IPList() {
		
	}
	
	public IPList(String ips) {
		try {
			// Spaces and CRLF pairs are stripped before splitting; any exception leaves the list
			// empty.
			ips = ips.replaceAll(" ", ""); 
			ips = ips.replace(Tools.CRLF, "");
			this.ips = Tools.stringToStringArray(ips, ';');
		} catch (Exception e) {
			
		}
	}
	
	public int getCount() {
		return this.ips.length;
	}

	public String getItem(int i) {
		return this.ips[i];
	}
	
	public String encode() {
		StringBuffer b = new StringBuffer(); 
		for (int i = 0; i < this.getCount(); i++) {
			b.append(this.ips[i] + ";" + Tools.CRLF); 
		}
		return b.toString();
	}	
	
	public boolean contains (String ip) {
		for (int i = 0; i < this.ips.length; i++) {
			if (ip.startsWith(this.ips[i])) {
				return true;
			}
		}
		return false; 
	}
}
