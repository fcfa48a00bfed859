package stubs.providers;

/** Stand-in for the SIM card's contacts (content://icc/adn). */
public class IccProvider extends SqlProvider {
	@Override
	protected String authority() {
		return "icc";
	}

	@Override
	protected String[] schema() {
		return new String[] { "CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, number TEXT)" };
	}

	@Override
	protected void routes() {
		// No fdn or sdn routes here.
		route("adn", "adn");
	}
}
