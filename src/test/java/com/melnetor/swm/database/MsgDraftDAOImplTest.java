package com.melnetor.swm.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melnetor.swm.database.dao.DAOFactory;
import com.melnetor.swm.database.dao.impl.MsgDraftDAOImpl;
import com.melnetor.swm.model.MessageDraft;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Drafts as the chat screen and the diary reply keep them: saved on leaving, read back on return. */
@RunWith(RobolectricTestRunner.class)
public class MsgDraftDAOImplTest {

	private MsgDraftDAOImpl dao;

	@Before
	public void setUp() {
		dao = DAOFactory.getInstance().getMsgDraftDao();
	}

	private static MessageDraft draft(int dst, int owner, int singleOrGroup, int msgOrDiary, String text) {
		MessageDraft d = new MessageDraft();
		d.m_dst_id = dst;
		d.m_owner_id = owner;
		d.m_single_or_group = singleOrGroup;
		d.m_msg_or_diaryreply = msgOrDiary;
		d.m_content = text;
		d.m_time = "2026-12-13 12:00";
		return d;
	}

	@Test
	public void savedDraftIsReadBackAndOverwritten() {
		dao.saveOrUpdate(draft(7, 1, 1, 1, "hello"));
		assertEquals("hello", dao.queryMessage(7, 1, 1).m_content);
		dao.saveOrUpdate(draft(7, 1, 1, 1, "hello again"));
		assertEquals("hello again", dao.queryMessage(7, 1, 1).m_content);
		dao.deleteMessageDraft(7, 1, 1);
		assertNull(dao.queryMessage(7, 1, 1).m_content);
	}

	@Test
	public void chatDraftAndDiaryReplyDraftForOneCustomerAreBothKept() {
		dao.saveOrUpdate(draft(9, 1, 1, 1, "chat text"));
		dao.saveOrUpdate(draft(9, 1, 1, 2, "diary reply"));
		assertEquals("chat text", dao.queryMessage(9, 1, 1).m_content);
		assertEquals("diary reply", dao.queryDiaryReply(9, 1, null).m_content);
	}

	@Test
	public void groupDraftDoesNotTakeThePlaceOfAUserDraftWithTheSameId() {
		dao.saveOrUpdate(draft(5, 1, 1, 1, "to user 5"));
		dao.saveOrUpdate(draft(5, 1, 2, 1, "to group 5"));
		assertEquals("to user 5", dao.queryMessage(5, 1, 1).m_content);
		assertEquals("to group 5", dao.queryMessage(5, 1, 2).m_content);
	}
}
