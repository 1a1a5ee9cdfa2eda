package com.melnetor.swm.database.dao;

import com.melnetor.swm.model.CalendarEvent;

/**
 * Event（日历任务）数据访问接口
 * 
 * @see CalendarEvent
 */
public interface CalendarEventDAO extends BaseDAO<CalendarEvent> {
	/**
	 * 保存日历项目，如果已存在则更新该日历项目
	 * 
	 * @param event
	 *            要保存的日历项目
	 */
	public void saveOrUpdate(CalendarEvent event);

	/**
	 * 打开已关闭的日历任务
	 */
	public void openClosedEvent();

}
