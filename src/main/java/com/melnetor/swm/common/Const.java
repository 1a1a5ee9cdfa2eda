package com.melnetor.swm.common;

import com.melnetor.swm.http.PlatformTask;

/**
 * Web pages of the platform server shown in WebViews (callers append the query).
 */
public class Const {
	/** Caller appends "?calendar_id=" + id. */
	public static final String CALENDAR_DETAIL_URL = PlatformTask.getPlatformServer() + "/calendar/calendar_detail";

	/** Caller appends "?id=" + id of a reminder log entry. */
	public static final String CALENDAR_HISTORY_URL = PlatformTask.getPlatformServer() + "/calendar/calendar_log_detail";

	/** Caller appends the template id. */
	public static final String TEMPLATE_INFO_URL = PlatformTask.getPlatformServer() + "/diarytemp/temp_detail?temp_id=";
}
