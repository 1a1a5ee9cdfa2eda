package stubs.server;

/** Paths of the stand-in server for the friend circle and the open square: posts, likes, comments, follows, cover (registered by {@link StandInServer}). */
final class CirclePaths {

	private CirclePaths() {
	}

	static void register(StandInServer s) {
	}
}
