package stubs.server;

/** Paths of the stand-in server for messaging beyond the IM link: message counts, recall, reports, quick replies, session settings (registered by {@link StandInServer}). */
final class MessagePaths {

	private MessagePaths() {
	}

	static void register(StandInServer s) {
	}
}
