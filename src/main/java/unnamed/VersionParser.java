/*
 * Turns the version check's JSON reply into a VersionInfo through one lazily made shared instance.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the version check's JSON reply: {"version": 3, "details": "..."}.
 */
public class VersionParser {
	public static VersionParser instance;

	public static VersionParser getInstance() {
		if (instance == null) {
			instance = new VersionParser();
		}
		return instance;
	}

	public VersionInfo parse(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		VersionInfo info = new VersionInfo();
		// getInt throws JSONException when version is missing or not numeric, while a missing
		// details gives null.
		info.version = object.getInt("version");
		info.updateDetails = object.optString("details", null);
		return info;
	}
}
