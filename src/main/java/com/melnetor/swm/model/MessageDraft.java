/*
 * Plain field holder for a draft, with no behavior of its own.
 */
package com.melnetor.swm.model;

public class MessageDraft {
	public int m_owner_id;
	public int m_single_or_group;
	public int m_dst_id;
	public int m_msg_or_diaryreply;
	public String m_time;
	public String m_content;
}
