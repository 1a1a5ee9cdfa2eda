/*
 * Serializable contact label holding its id, name, member count and member list, which starts as
 * null.
 */
package com.melnetor.swm.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactLabel implements Serializable {

	private static final long serialVersionUID = 4582744232535470316L;

	public int labelId;
	public String labelName;
	public int userCnt;
	public ArrayList<ContactInfo> userList;
}
