package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A carrier and the patterns its tracking numbers match.
 */
public class CarrierRule implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public ArrayList<String> patterns = new ArrayList<String>();

	public CarrierRule(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<String> getPatterns() {
		return patterns;
	}
}
