package stubs.server;

/** Paths of the stand-in server for the health meeting rooms: list, join, members, notice, guests, files (registered by {@link StandInServer}). */
final class RoomPaths {

	private RoomPaths() {
	}

	static void register(StandInServer s) {
	}
}
