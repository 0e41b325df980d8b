package unnamed;

import java.util.ArrayList;

/**
 * Preference names, keys, messages and the backend's URLs, with the rules that go with them.
 */
public class AppConstants {
	public static final String PREFS_TEMP = "smartalertTemp";
	public static final String PREFS_LOGIN = "smartalertLogin";
	public static final String KEY_REMEMBER_FLAG = "remember";
	public static final String KEY_SAVED_USERNAME = "username";
	public static final String CRYPT_KEY = "smartalert2020";
	public static final String MSG_MISSING_CREDENTIALS = "Please enter user name and password.";

	/**
	 * Flip directions of the signature screen: to the packages on the back, or back to the pad.
	 */
	public static final int FLIP_TO_BACK = 1;
	public static final int FLIP_TO_FRONT = 2;

	/**
	 * The backend's base URL, from the system property smartalert.base.url; this machine by
	 * default.
	 */
	public static final String BASE_URL = System.getProperty("smartalert.base.url", "http://localhost:8080/");

	/**
	 * The backend's own site, offered when a store has no boxes yet.
	 */
	public static final String WEBSITE_URL = BASE_URL;

	public static final String SESSION_URL = BASE_URL + "session";
	public static final String LOGIN_URL = BASE_URL + "login";
	public static final String VERSION_URL = BASE_URL + "version";

	public static final String RECORDS_URL_DEFAULT = BASE_URL + "records/1";
	public static final String RECORDS_URL_2 = BASE_URL + "records/2";
	public static final String RECORDS_URL_3 = BASE_URL + "records/3";
	public static final String RECORDS_URL_4 = BASE_URL + "records/4";
	public static final String RECORDS_URL_5 = BASE_URL + "records/5";

	public static final String CHECK_BOX_URL_1 = BASE_URL + "packages/1";
	public static final String CHECK_BOX_URL_2 = BASE_URL + "packages/2";
	public static final String CHECK_BOX_URL_3 = BASE_URL + "packages/3";
	public static final String CHECK_BOX_URL_4 = BASE_URL + "packages/4";
	public static final String CHECK_BOX_URL_5 = BASE_URL + "packages/5";

	public static final String SEND_PACKAGE_URL = BASE_URL + "package/new/1";
	public static final String SEND_PACKAGE_URL_2 = BASE_URL + "package/new/2";
	public static final String SEND_PACKAGE_URL_3 = BASE_URL + "package/new/3";
	public static final String SEND_PACKAGE_URL_4 = BASE_URL + "package/new/4";
	public static final String SEND_PACKAGE_URL_5 = BASE_URL + "package/new/5";

	/**
	 * Position 1 sends its messages here too.
	 */
	public static final String SUBMIT_URL_1 = BASE_URL + "notices/1";
	public static final String SUBMIT_URL_2 = BASE_URL + "notices/2";
	public static final String SUBMIT_URL_3 = BASE_URL + "notices/3";
	public static final String SUBMIT_URL_4 = BASE_URL + "notices/4";
	public static final String SUBMIT_URL_5 = BASE_URL + "notices/5";

	public static final String MESSAGE_URL_2 = BASE_URL + "messages/2";
	public static final String MESSAGE_URL_3 = BASE_URL + "messages/3";
	public static final String MESSAGE_URL_4 = BASE_URL + "messages/4";
	public static final String MESSAGE_URL_5 = BASE_URL + "messages/5";

	public static final String ACCOUNTS_URL_DEFAULT = BASE_URL + "accounts/1";
	public static final String ACCOUNTS_URL_2 = BASE_URL + "accounts/2";
	public static final String ACCOUNTS_URL_3 = BASE_URL + "accounts/3";
	public static final String ACCOUNTS_URL_4 = BASE_URL + "accounts/4";
	public static final String ACCOUNTS_URL_5 = BASE_URL + "accounts/5";

	public static final String STORE_URL_1 = BASE_URL + "store/1";
	public static final String STORE_URL_2 = BASE_URL + "store/2";
	public static final String STORE_URL_3 = BASE_URL + "store/3";
	public static final String STORE_URL_4 = BASE_URL + "store/4";
	public static final String STORE_URL_5 = BASE_URL + "store/5";

	public static final String SIGNATURE_URL_DEFAULT = BASE_URL + "signature/1";
	public static final String SIGNATURE_URL_2 = BASE_URL + "signature/2";
	public static final String SIGNATURE_URL_3 = BASE_URL + "signature/3";
	public static final String SIGNATURE_URL_4 = BASE_URL + "signature/4";
	public static final String SIGNATURE_URL_5 = BASE_URL + "signature/5";

	/**
	 * The form LoginActivity sends and remembers; it shows "&lt;" and "&amp;" decoded again.
	 * Example: "a<b&c" gives "a&lt;b&amp;c".
	 */
	public static String encodeUsername(String name) {
		return name.replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * Drops the characters that would break the XML the requests are built of by hand.
	 */
	public static String filter(String text) {
		return text.replaceAll("[<>&]", "");
	}

	/**
	 * A box number is digits only; a unit may also hold letters and dashes.
	 */
	public static boolean isValidBox(String box, boolean unit) {
		return box.matches(unit ? "[A-Za-z0-9-]+" : "\\d+");
	}

	public static ArrayList<MailBox> convertNonRenterBoxes(ArrayList<CompanyRecord> records) {
		return convertBoxes(records, 2);
	}

	public static ArrayList<MailBox> convertRenterBoxes(ArrayList<CompanyRecord> records) {
		return convertBoxes(records, 3);
	}

	public static ArrayList<MailBox> convertRenterExBoxes(ArrayList<CompanyRecord> records) {
		return convertBoxes(records, 4);
	}

	public static ArrayList<MailBox> convertNonRenterExBoxes(ArrayList<CompanyRecord> records) {
		return convertBoxes(records, 5);
	}

	/**
	 * One box per record: the unit is the box number, the company names are the user names and,
	 * with a comma added as parseAccountInfos does, the last names; the role style tells the board
	 * which names to list. The expired session's marker record becomes a box numbered "valid".
	 * No records (the request failed) give no boxes: null.
	 */
	private static ArrayList<MailBox> convertBoxes(ArrayList<CompanyRecord> records, int roleStyle) {
		if (records == null) {
			return null;
		}
		ArrayList<MailBox> boxes = new ArrayList<MailBox>();
		for (CompanyRecord record : records) {
			MailBox box = new MailBox();
			box.setBoxNumber(record.getUnit());
			box.setUserIds(record.getId());
			box.setFirstName(record.getFirstName());
			box.setUserName(record.getCompanyName());
			box.setLastName(record.getCompanyName() + ",");
			box.setStatus(record.getStatus());
			box.setLastSentTime(record.getLastSentTime());
			box.setRoleStyle(roleStyle);
			boxes.add(box);
		}
		return boxes;
	}
}
