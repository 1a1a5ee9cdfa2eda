package stubs.server;

/** Paths of the stand-in server for news, articles, the document library, favorites, the mall and the home tabs' health profiles (registered by {@link StandInServer}). */
final class LibraryPaths {

	private LibraryPaths() {
	}

	static void register(StandInServer s) {
	}
}
