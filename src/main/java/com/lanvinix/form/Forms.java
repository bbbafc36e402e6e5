/*
 * Holds a session and a Vector of forms. loadAllQuery builds SQL that selects every V_FORMS row in
 * the session's partition.
 */
package com.lanvinix.form;

import com.lanvinix.session.Session;

import java.util.Vector;

public class Forms {

	private Session session = null;
	private Vector forms = new Vector();
	private String extra="";

	public Forms(Session session) {
		this.session=session;

	}
	
	public Forms(Session session,Vector forms) {
		this.session=session;
		this.forms=forms;
	}
	

	public String loadAllQuery() {
		return "SELECT * FROM V_FORMS WHERE PARTITION="+session.getPartitionIdString();
	}

	
	
}
