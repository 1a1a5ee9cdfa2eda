/*
 * Names of database tables and their columns, kept as string constants. Top-level fields give
 * table names, and each nested class gives the column names of one table; three of them also give
 * an ORDER_BY clause. Several column sets reuse the same texts, such as owner_id, group_id and
 * create_time, so a join across those tables needs table-qualified names.
 */
package com.melnetor.swm.database;

/**
 * Every field here and in the nested classes is a static final String literal, so each value is a
 * compile-time constant inlined into the classes that read it. Changing a value means recompiling
 * those classes too.
 */
public final class Table {
    /**
     * Each table name has a nested class below that holds its columns, matched by name only, for
     * example TABLE_SINGLE_MSG with SingleMsgTable and TABLE_LAST_MSG with LastMessage.
     */
    public static final String TABLE_SINGLE_MSG = "single_msg";
    public static final String TABLE_FAVORITE = "favorite";
    public static final String TABLE_USER = "user";
    /**
     * The stored name is groups. GROUP on its own is a reserved SQL keyword and could not be used
     * unquoted as a table name.
     */
    public static final String TABLE_GROUP = "groups";
    public static final String TABLE_GROUP_MSG = "group_msg";
    public static final String TABLE_AUTH_MSG = "auth_msg";
    public static final String TABLE_LABEL = "label";
    public static final String TABLE_LAST_MSG = "last_message";
    public static final String TABLE_LABEL_USER = "label_user";
    public static final String TABLE_GROUP_USER = "group_user";
    public static final String TABLE_MEETING_ROOM = "meeting_room";
    public static final String TABLE_DOC_LIB = "doc_lib";
    public static final String TABLE_DOC_LIB_TAG = "doc_lib_tag";
    public static final String TABLE_QUICK_REPLY = "quick_reply";
    /**
     * Its columns are in TCalendarEvent, whose class name does not follow the Table suffix used
     * elsewhere.
     */
    public static final String TABLE_CALENDAR_EVENT = "calendar_event";
    public static final String TABLE_MEETING_Forbid = "meeting_forbid";
    public static final String TABLE_CIRCLE_MSG = "circle_msg";
    public static final String TABLE_CIRCLE_COMMENT = "circle_comment";
	/**
	 * The value carries a my_ prefix that the constant name lacks; my_follow_user and my_comment
	 * below share that prefix.
	 */
	public static final String TABLE_MESSAGE_DRAFT = "my_message_draft";
	public static final String TABLE_FRIEND_CIRCLE_FOLLOW_USER = "my_follow_user";
	public static final String TABLE_MY_COMMENT = "my_comment";

    /**
     * The nested classes are abstract and hold only static constants, so they cannot be
     * instantiated directly; code reads them as Table.SingleMsgTable.COLUMN_STATUS and so on.
     */
    public static abstract class SingleMsgTable {
        /**
         * ORDER_BY is a ready SQL ordering clause that puts the newest create_time first. It
         * repeats the column text instead of referencing COLUMN_CREATE_TIME, so both strings must
         * change together.
         */
        public static final String ORDER_BY = "create_time DESC";
        /**
         * The Java name says server message id, but the stored column is msg_id.
         */
        public static final String COLUMN_SERVER_MSG_ID = "msg_id";
        public static final String COLUMN_SRC_ID = "src_id";
        public static final String COLUMN_DST_ID = "dst_id";
        public static final String COLUMN_MSG_TYPE = "msg_type";
        public static final String COLUMN_MSG_BODY = "msg_body";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_AUDIO_READ_STATE = "audio_read";
        /**
         * filePath is the only camel-case column text in this class. SQLite matches identifiers
         * without regard to ASCII case, so filepath would name the same column.
         */
        public static final String COLUMN_FILE_PATH = "filePath";
        public static final String COLUMN_FLAGS = "flags";
        /**
         * GroupMsgTable also uses the texts read and open, and CircleMsgTable has an open column
         * as well.
         */
        public static final String COLUMN_READ_STATUS = "read";
        public static final String COLUMN_OPEN_STATUS = "open";
    }

    /**
     * This class has the columns uses and last_use_time. DocLibTable and DocLibTagTable also use
     * uses but pair it with last_use instead.
     */
    public static abstract class QuickReplyTable {
        public static final String COLUMN_SERVER_ID = "server_id";
        public static final String COLUMN_CONTENT = "content";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_USES = "uses";
        /**
         * owner_id is in most column sets. Only LabelUserTable, GroupUserTable, MessageDraftTable
         * and FriendCircleFollowUserTable lack it, and MessageDraftTable has owner_user_id
         * instead.
         */
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_LAST_USE_TIME = "last_use_time";
    }

    public static abstract class FavoriteTable {
        /**
         * The favorite id column is stored as fa_id.
         */
        public static final String COLUMN_FAVORITE_ID = "fa_id";
        public static final String COLUMN_FROM_USER = "from_user";
        public static final String COLUMN_MSG_TYPE = "msg_type";
        public static final String COLUMN_MSG_BODY = "msg_body";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_KEYWORDS = "keywords";
        public static final String COLUMN_IS_SYSTEM = "is_system";
        public static final String COLUMN_OWNER_ID = "owner_id";
    }

    public static abstract class DocLibTable {
        public static final String COLUMN_DOC_ID = "doc_id";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_ICON = "icon";
        /**
         * desc is also an SQL keyword, the one used in the ORDER_BY strings of this file, so SQL
         * text written by hand has to quote this column name.
         */
        public static final String COLUMN_DESC = "desc";
        public static final String COLUMN_TAG_ID = "tag_id";
        public static final String COLUMN_URL = "url";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_USES = "uses";
        public static final String COLUMN_LAST_USE = "last_use";
    }

    public static abstract class DocLibTagTable {
        /**
         * tag_id matches DocLibTable.COLUMN_TAG_ID, so a join of the two tables must qualify
         * tag_id with a table name.
         */
        public static final String COLUMN_TAG_ID = "tag_id";
        public static final String COLUMN_ICON = "icon";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CLASS_ID = "class_id";
        public static final String COLUMN_IMAGES = "images";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_LIST_ORDER = "list_order";
        public static final String COLUMN_USES = "uses";
        public static final String COLUMN_LAST_USE = "last_use";
    }

    public static abstract class UserTable {
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_MOBILE = "mobile";
        /**
         * The nickname constant maps to the column user_name, the same text
         * FriendCircleFollowUserTable uses for COLUMN_USER_NAME.
         */
        public static final String COLUMN_NICK_NAME = "user_name";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_NAME_PY = "name_py";
        public static final String COLUMN_REMARK = "remark";
        public static final String COLUMN_TEL = "tel";
        public static final String COLUMN_QQ = "qq";
        public static final String COLUMN_REAL_NAME = "real_name";
        public static final String COLUMN_INTRO = "intro";
        public static final String COLUMN_WEIXIN = "weixin";
        public static final String COLUMN_IS_FRIEND = "is_friend";
        public static final String COLUMN_LAST_CHAT = "last_chat";
        public static final String COLUMN_WEIBO = "weibo";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_ADDR = "addr";
        public static final String COLUMN_BIRTHDAY = "birthday";
        /**
         * Only the string values reach the database. The constants can be renamed freely, while
         * the texts provice_code and city_code must stay as stored.
         */
        public static final String COLUMN_PROVICE_CODE = "provice_code";
        public static final String COLUMN_CITY_COEE = "city_code";
        public static final String COLUMN_AREA_CODE = "area_code";
        public static final String COLUMN_BLOOD = "blood";
        public static final String COLUMN_IS_LIKE = "is_like";
        public static final String COLUMN_APP_INSTALL = "app_install";
        public static final String COLUMN_SEX = "sex";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_LAST_UPDATE = "last_update";
        public static final String COLUMN_PROMO_CODE = "promo_code";
        public static final String COLUMN_ROLE = "role";
        public static final String COLUMN_IS_DND = "is_dnd";
        /**
         * COLUMN_IS_VIP is stored under the column note_customer_type, and SQL and cursor lookups
         * must use that text.
         */
        public static final String COLUMN_IS_VIP = "note_customer_type";
        public static final String COLUMN_ID_NO = "id_no";
        public static final String COLUMN_IN_BLACK = "in_black";
        public static final String COLUMN_USER_TAG = "user_tag";
        public static final String COLUMN_IS_FOR_FRIEND_SIGNS = "is_for_friend_signs";//重要联系人标记
    }

    /**
     * Five column texts here carry a group_ prefix (id, name, level, intro, announcement); the
     * rest, such as avatar_url and create_time, do not.
     */
    public static abstract class GroupTable {
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_GROUP_NAME = "group_name";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_LEVEL = "group_level";
        public static final String COLUMN_INTRO = "group_intro";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_CREATER_ID = "creater_id";
        public static final String COLUMN_KEYWORDS = "keywords";
        public static final String COLUMN_PARAMS = "params";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_LAST_CHAT = "last_chat";
        public static final String COLUMN_ANNOUNCEMENT = "group_announcement";
        public static final String COLUMN_DIETER_USERID = "dieter_userid";
        public static final String COLUMN_NOTICE = "notice";
    }

    /**
     * Has SingleMsgTable's column texts with gid in place of dst_id, plus at_list.
     */
    public static abstract class GroupMsgTable {
        /**
         * This is the same clause as SingleMsgTable.ORDER_BY, so a sort written for one table
         * works on the other.
         */
        public static final String ORDER_BY = "create_time DESC";
        public static final String COLUMN_SERVER_MSG_ID = "msg_id";
        public static final String COLUMN_SRC_ID = "src_id";
        public static final String COLUMN_GID = "gid";
        public static final String COLUMN_MSG_TYPE = "msg_type";
        public static final String COLUMN_MSG_BODY = "msg_body";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_AUDIO_READ_STATE = "audio_read";
        public static final String COLUMN_FLAGS = "flags";
        public static final String COLUMN_FILE_PATH = "filePath";
        public static final String COLUMN_READ_STATUS = "read";
        public static final String COLUMN_AT_LIST = "at_list";
        public static final String COLUMN_OPEN_STATUS = "open";
    }

    /**
     * Its ORDER_BY sorts by create_time descending like the message tables. group_id here has the
     * same text as in GroupTable.
     */
    public static abstract class AuthMsgTable {
        public static final String ORDER_BY = "create_time DESC";
        public static final String COLUMN_SERVER_ID = "server_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_MSG = "msg";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_SENDER_ID = "sender_id";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_GROUP_ID = "group_id";
    }

    public static abstract class LabelTable {
        public static final String COLUMN_LABEL_ID = "label_id";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_LABEL_NAME = "label_name";
        public static final String COLUMN_LABEL_USER_CNT = "label_user_cnt";
    }

    /**
     * Named without the Table suffix. Its time column is ctime, so the create_time ORDER_BY
     * strings of other classes do not fit this table.
     */
    public static abstract class LastMessage {
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_SID = "sid";
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_CREATE_TIME = "ctime";
        public static final String COLUMN_LIST = "list";
        public static final String COLUMN_STICK = "stick";
    }

    /**
     * Holds only two columns, whose texts equal LabelTable.COLUMN_LABEL_ID and
     * UserTable.COLUMN_USER_ID; there is no owner column.
     */
    public static abstract class LabelUserTable {
        public static final String COLUMN_LABEL_ID = "label_id";
        public static final String COLUMN_USER_ID = "user_id";
    }

    /**
     * Same shape as LabelUserTable, with group_id matching GroupTable.COLUMN_GROUP_ID and user_id
     * matching UserTable.COLUMN_USER_ID.
     */
    public static abstract class GroupUserTable {
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_USER_ID = "user_id";
    }

    /**
     * Its first fourteen constants repeat GroupTable's names and texts one for one. Eight more
     * columns follow, from user_count to room_state.
     */
    public static abstract class MeetingRoomTable {
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_GROUP_NAME = "group_name";
        public static final String COLUMN_AVATAR_URL = "avatar_url";
        public static final String COLUMN_LEVEL = "group_level";
        public static final String COLUMN_INTRO = "group_intro";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_CREATER_ID = "creater_id";
        public static final String COLUMN_KEYWORDS = "keywords";
        public static final String COLUMN_PARAMS = "params";
        public static final String COLUMN_CREATE_TIME = "create_time";
        public static final String COLUMN_LAST_CHAT = "last_chat";
        public static final String COLUMN_ANNOUNCEMENT = "group_announcement";
        public static final String COLUMN_DIETER_USERID = "dieter_userid";
        public static final String COLUMN_NOTICE = "notice";
        public static final String COLUMN_USER_COUNT = "user_count";
        public static final String COLUMN_USER_SIZE = "user_size";
        public static final String COLUMN_UPDATE_TIME = "update_time";
        public static final String COLUMN_ROOM_AUTH = "room_auth";
        public static final String COLUMN_GUEST_IDS = "guest_ids";
        public static final String COLUMN_GUEST_COUNT = "guest_count";
        public static final String COLUMN_ROOM_FORBID = "room_forbid";
        public static final String COLUMN_ROOM_STATE = "room_state";
    }

    /**
     * group_id and owner_id use the same texts as in GroupTable and MeetingRoomTable.
     */
    public static abstract class MeetingForbidTable {
        public static final String COLUMN_FORBID_ID = "forbid_id";
        public static final String COLUMN_GROUP_ID = "group_id";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_TO_TIME = "to_time";
    }

    /**
     * Most column texts here start with event_; owner_id, create_user_id and img_txt do not.
     */
    public static abstract class TCalendarEvent {
        public static final String COLUMN_EVENT_ID = "event_id";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_TITLE = "event_title";
        public static final String COLUMN_DATE = "event_date";
        public static final String COLUMN_TIME = "event_time";
        public static final String COLUMN_CONTENT = "event_content";
        public static final String COLUMN_CREATE_UID = "create_user_id";
        public static final String COLUMN_USERS = "event_user_ids";
        public static final String COLUMN_WARM_STATUS = "event_warm_status";
        public static final String COLUMN_PICS = "event_pics";
        public static final String COLUMN_EVENT_STATUS = "event_status";
        public static final String COLUMN_TIME_LONG = "event_time_long";
        public static final String COLUMN_IMG_TXT = "img_txt";
    }

    /**
     * The column texts are short and do not follow the constant names: COLUMN_TYPE is mt and
     * COLUMN_MSG is text, while COLUMN_OWNERID still maps to owner_id.
     */
    public static abstract class CircleMsgTable {
        public static final String COLUMN_MSGID = "msgid";
        public static final String COLUMN_OWNERID = "owner_id";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_CREATORID = "creator_id";
        public static final String COLUMN_HASUPDATE = "hasupdate";
        public static final String COLUMN_OPEN = "open";
        public static final String COLUMN_TYPE = "mt";
        public static final String COLUMN_MSG = "text";
        public static final String COLUMN_POS = "pos";
    }

    public static abstract class CircleCommentTable {
        /**
         * msgid has the same text as CircleMsgTable.COLUMN_MSGID, so a join between the two tables
         * needs table-qualified names; time and text are also shared.
         */
        public static final String COLUMN_MSGID = "msgid";
        public static final String COLUMN_OWNERID = "owner_id";
        public static final String COLUMN_COMM_USERID = "cuserid";
        public static final String COLUMN_USERID = "userid";
        public static final String COLUMN_REPLY_USERID = "ruserid";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_COMMID = "commid";
        public static final String COLUMN_CTYPE = "ctype";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_READ_STATUS = "read_status";
    }

    /**
     * 我点过“赞”，或者回复评论的那些“说说”
     */
    public static abstract class MyCommentTable {
        /**
         * Every constant here has the same name and text as in CircleCommentTable. Only the table
         * name, my_comment, tells the two apart.
         */
        public static final String COLUMN_MSGID = "msgid";
        public static final String COLUMN_OWNERID = "owner_id";
        public static final String COLUMN_COMM_USERID = "cuserid";
        public static final String COLUMN_USERID = "userid";
        public static final String COLUMN_REPLY_USERID = "ruserid";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_COMMID = "commid";
        public static final String COLUMN_CTYPE = "ctype";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_READ_STATUS = "read_status";
    }

    public static abstract class MessageDraftTable {
        /**
         * Unlike most tables, the owner column is owner_user_id. The draft text and its time are
         * kept in draft_message and draft_time.
         */
        public static final String COLUMN_OWNER_USER_ID = "owner_user_id";
        public static final String COLUMN_DST_USER_ID = "dst_user_id";
        public static final String COLUMN_MESSAGE_OR_DIARY = "message_or_diary";
        public static final String COLUMN_DRAFT_MESSAGE = "draft_message";
        public static final String COLUMN_DRAFT_TIME = "draft_time";
        public static final String COLUMN_SINGLE_OR_GROUP = "single_or_group";
    }

	/**
	 * user_name has the same text as UserTable.COLUMN_NICK_NAME, and user_id as
	 * UserTable.COLUMN_USER_ID.
	 */
	public static abstract class FriendCircleFollowUserTable {
		public static final String COLUMN_USER_ID = "user_id";
		public static final String COLUMN_USER_NAME = "user_name";
		public static final String COLUMN_USER_PHOTO = "user_photo";
		public static final String COLUMN_USER_UPDATE_STATUS = "user_update_status";
		public static final String COLUMN_USER_UPDATE_TIME = "user_update_time";
	}
}
