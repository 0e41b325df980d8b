package unnamed;

/**
 * Reply to logging a package.
 */
public class MailboxState {
	/**
	 * -1 unless the box is out of the store's range; minBox and maxBox then give the range.
	 */
	public int code = -1;
	public int minBox;
	public int maxBox;
	/**
	 * A prompt to pick the recipients, or null.
	 */
	public String prompt;
	/**
	 * Set when the package was logged but its notice failed.
	 */
	public String error;
	public String status;
	public String message;
	public String fileName;

	public int getCode() {
		return code;
	}

	public void setIndex(int index) {
		this.code = index;
	}

	public int getMinBox() {
		return minBox;
	}

	public void setFirst(int first) {
		this.minBox = first;
	}

	public int getMaxBox() {
		return maxBox;
	}

	public void setLast(int last) {
		this.maxBox = last;
	}

	public String getPrompt() {
		return prompt;
	}

	public void setInactive(String inactive) {
		this.prompt = inactive;
	}

	public String getError() {
		return error;
	}

	public void setDelaySend(String delaySend) {
		this.error = delaySend;
	}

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

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
