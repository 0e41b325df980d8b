package unnamed;

/**
 * A reply's Status, Message and Role. Every reply is first read as one, so a Status of "valid"
 * marks an expired session whatever was asked.
 */
public class LoginResponse {
	public String status;
	public String message;
	/**
	 * The user's type code O, R, H or U, or null for none.
	 */
	public String type;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType() {
		return type;
	}

	/**
	 * The reply's Role element is the type code read by getType.
	 */
	public void setRole(String role) {
		this.type = role;
	}
}
