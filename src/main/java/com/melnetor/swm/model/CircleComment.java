/*
 * Serializable comment or praise on a circle post, told apart by type. msgid links it to the post,
 * and its strings start empty, not null.
 */
package com.melnetor.swm.model;

import java.io.Serializable;

public class CircleComment implements Serializable {
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_PRAISE = 2;
	public long msgid=0;
	public long commid=0;
	public int type=0;
	public int userid=0;
	public int comm_userid = 0;
	public int reply_userid = 0;
	public String cavatar= "";
	public String cname= "";
	public String rname = "";
	public long time=0;
	public int status=0;
	public String text = "";
}
