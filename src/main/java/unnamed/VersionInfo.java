package unnamed;

/**
 * The newest version the backend offers, with its update details (null when there is no update).
 */
public class VersionInfo {
	public int version;
	public String updateDetails;

	public int getVersion() {
		return version;
	}

	public String getUpdateDetails() {
		return updateDetails;
	}
}
