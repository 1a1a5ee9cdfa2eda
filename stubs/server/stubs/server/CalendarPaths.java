package stubs.server;

/** Paths of the stand-in server for calendar reminders and their templates (registered by {@link StandInServer}). */
final class CalendarPaths {

	private CalendarPaths() {
	}

	static void register(StandInServer s) {
	}
}
