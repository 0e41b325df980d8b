package unnamed;

/**
 * Reply to a signature upload: "Y" is success, "valid" an expired session.
 */
public class AcceptResult {
	public String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
