package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One box on the board. Ids and names are comma lists, one part per recipient; the chosen ids are
 * the recipients that get this box's notice.
 */
public class MailBox {
	public String boxNumber;
	public String userIds;
	public String userName;
	public String firstName;
	public String lastName;
	public String status;
	public String loginFailedTimes;
	public String lastSentTime;
	public String lastSentTimeStr;
	public boolean haveMail;
	public boolean havePackage;
	/**
	 * 1 for boxes of accounts; 2 and 5 for non-renter and 3 and 4 for renter companies.
	 */
	public int roleStyle = 1;
	public String roleStyleText;
	public ArrayList<String> choosedIds = new ArrayList<String>();

	public void addChoosedId(String id) {
		if (!choosedIds.contains(id)) {
			choosedIds.add(id);
		}
	}

	public void clearChoosedIds() {
		choosedIds.clear();
	}

	/**
	 * The chosen ids as a comma list, "" when none is chosen.
	 */
	public String joinChoosedIds() {
		return TextUtils.join(",", choosedIds);
	}

	/**
	 * One mail flag per chosen id, in the order of joinChoosedIds.
	 */
	public String haveMailFlags() {
		return repeatFlag(haveMail);
	}

	public String havePackageFlags() {
		return repeatFlag(havePackage);
	}

	private String repeatFlag(boolean flag) {
		String[] flags = new String[choosedIds.size()];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = String.valueOf(flag);
		}
		return TextUtils.join(",", flags);
	}

	public String getUserIdsOrEmpty() {
		return userIds == null ? "" : userIds;
	}

	/**
	 * The first names with the spaces around each part dropped, "" when there are none.
	 */
	public String getFirstNameTrimmed() {
		if (firstName == null) {
			return "";
		}
		String[] names = firstName.split(",");
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].trim();
		}
		return TextUtils.join(",", names);
	}

	public String getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(String boxNumber) {
		this.boxNumber = boxNumber;
	}

	public String getUserIds() {
		return userIds;
	}

	public void setUserIds(String userIds) {
		this.userIds = userIds;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLoginFailedTimes(String loginFailedTimes) {
		this.loginFailedTimes = loginFailedTimes;
	}

	public void setLastSentTime(String lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	public void setLastSentTimeStr(String lastSentTimeStr) {
		this.lastSentTimeStr = lastSentTimeStr;
	}

	public boolean isHaveMail() {
		return haveMail;
	}

	public void setHaveMail(boolean haveMail) {
		this.haveMail = haveMail;
	}

	public boolean isHavePackage() {
		return havePackage;
	}

	public void setHavePackage(boolean havePackage) {
		this.havePackage = havePackage;
	}

	public int getRoleStyle() {
		return roleStyle;
	}

	public void setRoleStyle(int roleStyle) {
		this.roleStyle = roleStyle;
	}

	public void setRoleStyleText(String roleStyleText) {
		this.roleStyleText = roleStyleText;
	}
}
