package unnamed;

/**
 * One recipient of a box, as the recipient popups list it.
 */
public class RecipientEntry {
	public String id;
	public String userName;
	public String firstName;
	public String lastName;
	public String mapping;
	public int roleStyle;
	public int selectedPosition;

	public RecipientEntry() {
	}

	/**
	 * A recipient known by one name, e.g. a company.
	 */
	public RecipientEntry(String userName, String id, int roleStyle) {
		this.userName = userName;
		this.id = id;
		this.roleStyle = roleStyle;
	}

	public RecipientEntry(String firstName, String lastName, String id) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.id = id;
	}

	/**
	 * The user name when there is one, else first and last name.
	 */
	public String getDisplayName() {
		if (userName != null && !"".equals(userName.trim())) {
			return userName.trim();
		}
		return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
