/*
 * Plain fields with getters and setters. AppConstants.convertBoxes copies each record into a
 * MailBox, taking unit as the box number and companyName as the user name and, with a comma
 * appended, the last name.
 */
package unnamed;

/**
 * One box of a Company based store, as the records reply lists it: ids and names are comma lists.
 */
public class CompanyRecord {
	public String id;
	public String unit;
	public String firstName;
	public String companyName;
	public String status;
	public String lastSentTime;
	/**
	 * This field has a setter but no getter, and convertBoxes carries lastSentTime instead.
	 */
	public String lastSentTimeStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastSentTime() {
		return lastSentTime;
	}

	public void setLastSentTime(String lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	public void setLastSentTimeStr(String lastSentTimeStr) {
		this.lastSentTimeStr = lastSentTimeStr;
	}
}
