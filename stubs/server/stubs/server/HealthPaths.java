package stubs.server;

/** Paths of the stand-in server for the weight-loss diary: records, body signs, meals, sport, photos and reports, cycle and S/M/R days, and the dietitian/doctor work on customers (registered by {@link StandInServer}). */
final class HealthPaths {

	private HealthPaths() {
	}

	static void register(StandInServer s) {
	}
}
