/*
 * Turns XML response strings into result objects or lists, using one pull parser that each
 * instance keeps for all its calls. Each parse method wraps the string in a byte stream, points
 * the parser at it, then walks the events. A start tag records the current tag name and, for the
 * record element, begins a new object. A text event is routed to a setter by that name, and the
 * record's end tag adds the object to the list, in some methods only when its Status is "A".
 * Single-result methods build their object on a Result tag instead, and because every call resets
 * the parser's input, calls on one instance must not overlap.
 */
package unnamed;

import com.ixlelio.smartalert2020.entity.AccountEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AccountSyncParser {
	/**
	 * Created once in the constructor and reused by every parse method, which replaces its input
	 * with setInput at the start of each call.
	 */
	public XmlPullParser parser;
	public XmlPullParserFactory factory;	
	/**
	 * Holds the byte stream of the most recent parse call and is reassigned on every call.
	 */
	public InputStream inputStream;
	public static AccountSyncParser instance;

	/**
	 * Creates the shared instance on the first call and returns that same object afterward; the
	 * constructor is public, so separately built instances each get their own parser.
	 */
	public static AccountSyncParser getInstance() {
		if (instance == null) {
			instance = new AccountSyncParser();
		}
		return instance;
	}

	/**
	 * If the factory or parser cannot be created, the exception is only printed and parser stays
	 * null, so every parse method depends on this succeeding.
	 */
	public AccountSyncParser() {
		try {
			// XmlPullParser 생성
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one AccountEntity per Account element, reading FirstName, LastName, Unit and Mapping;
	 * every closed Account is added with no status check, e.g.
	 * <Account><FirstName>Ann</FirstName><Unit>12</Unit></Account> yields one entity with first
	 * name Ann and box number 12.
	 */
	public ArrayList<AccountEntity> parseAccounts(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		AccountEntity account = null;
		
		ArrayList<AccountEntity> accountList = new ArrayList<AccountEntity>();
		// Holds the name of the latest start tag and is not cleared at end tags, so each text
		// event is routed by the most recent opening tag.
		String nowTag = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				nowTag = parser.getName();
				if ("Account".equals(nowTag)) {
					account = new AccountEntity();
				}
				break;
			case XmlPullParser.TEXT:
				try {
					if ("FirstName".equals(nowTag)) {
						account.setFirstName(parser.getText());
					} else if ("LastName".equals(nowTag)) {
						account.setLastName(parser.getText());
					} else if ("Unit".equals(nowTag)) {
						// The Unit element's text is stored as the box number.
						account.setBoxNumber(parser.getText());
					} else if ("Mapping".equals(nowTag)) {
						account.setMapping(parser.getText());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Account".equals(parser.getName())) {
					accountList.add(account);
				}
				break;
			}
			// next() advances one event at a time; the loop stops once END_DOCUMENT is reached.
			eventType = parser.next();
		}
		return accountList;
	}
	
	/**
	 * Builds CompanyRecord objects from Company elements, reading name, unit, send times, Id and
	 * Status, and keeps only the active ones.
	 */
	public ArrayList<CompanyRecord> parseCompanies(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		CompanyRecord account = null;
		
		ArrayList<CompanyRecord> companyList = new ArrayList<CompanyRecord>();
		String nowTag = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				nowTag = parser.getName();
				if ("Company".equals(nowTag)) {
					account = new CompanyRecord();
				}
				break;
			case XmlPullParser.TEXT:
				if ("FirstName".equals(nowTag)) {
					account.setFirstName(parser.getText());
				} else if ("Unit".equals(nowTag)) {
					account.setUnit(parser.getText());
				} else if ("LastSentTime".equals(nowTag)) {
					account.setLastSentTime(parser.getText());
				} else if ("CompanyName".equals(nowTag)) {
					account.setCompanyName(parser.getText());
				} else if ("LastSentTimeStr".equals(nowTag)) {
					account.setLastSentTimeStr(parser.getText());
				} else if ("Id".equals(nowTag)) {
					account.setId(parser.getText());
				} else if ("Status".equals(nowTag)) {
					account.setStatus(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Only records whose Status text trims to "A" are kept: " A " is kept, "I" is
				// dropped, and a company with no Status element (status still null) is dropped
				// too.
				if ("Company".equals(parser.getName())
						&& account.getStatus() != null
						&& account.getStatus().trim().equals("A")) {
					companyList.add(account);
				}
				break;
			}
			eventType = parser.next();
		}
		return companyList;
	}
	
	/**
	 * Same flow and Status filter as parseCompanies, except the unit value is read from a
	 * BoxNumber element instead of Unit.
	 */
	public ArrayList<CompanyRecord> parseBoxCompanies(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		CompanyRecord account = null;
		
		ArrayList<CompanyRecord> companyList = new ArrayList<CompanyRecord>();
		String nowTag = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				nowTag = parser.getName();
				if ("Company".equals(nowTag)) {
					account = new CompanyRecord();
				}
				break;
			case XmlPullParser.TEXT:
				if ("FirstName".equals(nowTag)) {
					account.setFirstName(parser.getText());
				} else if ("BoxNumber".equals(nowTag)) {
					// BoxNumber text is stored through setUnit, so callers read it from the same
					// field that parseCompanies fills.
					account.setUnit(parser.getText());
				} else if ("LastSentTime".equals(nowTag)) {
					account.setLastSentTime(parser.getText());
				} else if ("CompanyName".equals(nowTag)) {
					account.setCompanyName(parser.getText());
				} else if ("LastSentTimeStr".equals(nowTag)) {
					account.setLastSentTimeStr(parser.getText());
				} else if ("Id".equals(nowTag)) {
					account.setId(parser.getText());
				} else if ("Status".equals(nowTag)) {
					account.setStatus(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Company".equals(parser.getName())
						&& account.getStatus() != null
						&& account.getStatus().trim().equals("A")) {
					companyList.add(account);
				}
				break;
			}
			eventType = parser.next();
		}
		return companyList;
	}



	/**
	 * Returns the LoginResponse built from the Result element's Status, Message and Role, or null
	 * if the XML contains no Result tag; a second Result tag would replace the first object.
	 */
	public LoginResponse parseLoginResult(String xml) throws IOException,
			XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		LoginResponse resultRecord = null;
		String tagName = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Result".equals(tagName)) {
					resultRecord = new LoginResponse();
				}
				break;
			case XmlPullParser.TEXT:
				if ("Status".equals(tagName)) {
					resultRecord.setStatus(parser.getText());
				} else if ("Message".equals(tagName)) {
					resultRecord.setMessage(parser.getText());
				} else if ("Role".equals(tagName)) {
					resultRecord.setRole(parser.getText());
				}
				break;
			// Single-object results need no end-tag handling; the object is returned as it stands
			// when the document ends.
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return resultRecord;
	}

	/**
	 * Fills one MailboxState from the Result element, converting index, first and last to integers
	 * and keeping the other fields as text.
	 */
	public MailboxState parseQueryResult(String xml) throws IOException,
			XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		MailboxState resultRecord = null;
		String tagName = "";
		int eventType = parser.getEventType();
		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Result".equals(tagName)) {
					resultRecord = new MailboxState();
				}
				break;
			case XmlPullParser.TEXT:
				try {
					if ("Inactive".equals(tagName)) {
						resultRecord.setInactive(parser.getText());
					} else if ("index".equals(tagName)) {
						// A non-numeric value, e.g. <index>abc</index>, throws
						// NumberFormatException, which the catch below prints; that field keeps
						// its previous value and parsing carries on.
						resultRecord.setIndex(Integer
								.parseInt(parser.getText()));
					} else if ("first".equals(tagName)) {
						resultRecord.setFirst(Integer
								.parseInt(parser.getText()));
					} else if ("last".equals(tagName)) {
						resultRecord.setLast(Integer.parseInt(parser.getText()));
					} else if ("DelaySend".equals(tagName)) {
						resultRecord.setDelaySend(parser.getText());
					} else if ("Status".equals(tagName)) {
						resultRecord.setStatus(parser.getText());
					} else if ("Message".equals(tagName)) {
						resultRecord.setMessage(parser.getText());
					} else if ("FileName".equals(tagName)) {
						resultRecord.setFileName(parser.getText());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return resultRecord;
	}

	/**
	 * Builds a MailBox for each Account or Company element, so both kinds of record share one list
	 * and one set of tag-to-field rules.
	 */
	public ArrayList<MailBox> parseAccountInfos(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		String tagName = "";
		MailBox account = null;
		ArrayList<MailBox> arrayList = new ArrayList<MailBox>();
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Account".equals(tagName) || "Company".equals(tagName) ) {
					account = new MailBox();
				}
				break;
			case XmlPullParser.TEXT:
				if ("BoxNumber".equals(tagName)) {
					account.setBoxNumber(parser.getText());
				} else if ("FirstName".equals(tagName)) {
					account.setFirstName(parser.getText());
				} else if ("LastName".equals(tagName)) {
					account.setLastName(parser.getText());
				} else if ("LoginFailedTimes".equals(tagName)) {
					account.setLoginFailedTimes(parser.getText());
				} else if ("UserName".equals(tagName)) {
					account.setUserName(parser.getText());
				} else if ("Status".equals(tagName)) {
					account.setStatus(parser.getText());
				} else if ("Id".equals(tagName)) {
					// The Id element goes into the user ids field.
					account.setUserIds(parser.getText());
				}  
				else if ("CompanyName".equals(tagName)) {
					// CompanyName fills two fields: it becomes the user name, and with a comma
					// appended the last name, e.g. "North" gives last name "North,".
					account.setUserName(parser.getText());
					account.setLastName(parser.getText() + ",");
				}  else if ("LastSentTime".equals(tagName)) {
					account.setLastSentTime(parser.getText());
				} else if ("LastSentTimeStr".equals(tagName)) {
					account.setLastSentTimeStr(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// Either record element closes a MailBox, and as in parseCompanies only those
				// whose trimmed Status is "A" are added.
				if (("Account".equals(parser.getName())
						|| "Company".equals(parser.getName()))
						&& account.getStatus()!= null
						&& account.getStatus().trim().equals("A")) {
					arrayList.add(account);
				}
				break;
			}
			eventType = parser.next();
		}
		return arrayList;
	}

	/**
	 * Builds one PackageEntry per Package element; every closed Package is added, with no status
	 * filter.
	 */
	public ArrayList<PackageEntry> parsePackages(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		PackageEntry pack = null;
		ArrayList<PackageEntry> arrayList = new ArrayList<PackageEntry>();
		String tagName = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Package".equals(tagName)) {
					pack = new PackageEntry();
				}
				break;
			case XmlPullParser.TEXT:
				if ("BoxNumber".equals(tagName)) {
					pack.setBoxNumber(parser.getText());
				} else if ("LastName".equals(tagName)) {
					pack.setLastName(parser.getText());
				} else if ("Sender".equals(tagName)) {
					pack.setSender(parser.getText());
				} else if ("Receive".equals(tagName)) {
					pack.setReceive(parser.getText());
				} else if ("PackageId".equals(tagName)) {
					pack.setPackageId(parser.getText());
				} else if ("ReceiptNumber".equals(tagName)) {
					pack.setReceiptNumber(parser.getText());
				} else if ("IsPicked".equals(tagName)) {
					// Only the trimmed text "0" marks a package as not picked; any other value,
					// such as "1" or "true", sets it picked.
					if ("0".equals(parser.getText().trim())) {
						pack.setPicked(false);
					} else {
						pack.setPicked(true);
					}
				} else if ("ShipperId".equals(tagName)) {
					pack.setShipperId(parser.getText());
				} else if ("Tracking".equals(tagName)) {
					pack.setTracking(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Package".equals(parser.getName())) {
					arrayList.add(pack);
				}
				break;
			}
			eventType = parser.next();
		}
		return arrayList;
	}

	/**
	 * Returns an AcceptResult whose status is the acceptSuccess text, or null when no Result tag
	 * is present.
	 */
	public AcceptResult parseAcceptResult(String xml) throws IOException,
			XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		AcceptResult result = null;
		String tagName = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Result".equals(tagName)) {
					result = new AcceptResult();
				}
				break;
			case XmlPullParser.TEXT:
				if ("acceptSuccess".equals(tagName)) {
					result.setStatus(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return result;
	}
	
	/**
	 * Reads StoreName from the Result element and returns just that string instead of the
	 * StoreResult holder.
	 */
	public String parseStoreName(String xml) throws IOException,
			XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		String tagName = "";
		StoreResult result = null;
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				tagName = parser.getName();
				if ("Result".equals(tagName)) {
					result = new StoreResult();
				}
				break;
			case XmlPullParser.TEXT:
				if ("StoreName".equals(tagName)) {
					result.setStoreName(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		// With no Result tag the holder was never created, so null is returned; a Result without
		// StoreName returns whatever the holder's getter gives for an unset name.
		if (result != null) {
			return result.getStoreName();
		} else
			return null;
	}
	


	/**
	 * Same as parseAccounts except the box number comes from a BoxNumber element instead of Unit.
	 */
	public ArrayList<AccountEntity> parseBoxAccounts(String xml)
			throws IOException, XmlPullParserException {
		// Inputstream 초기화
		inputStream = new ByteArrayInputStream(xml.getBytes());
		// parser 에게 input 세팅
		parser.setInput(inputStream, "utf-8");

		AccountEntity account = null;
		ArrayList<AccountEntity> boxAccountList = new ArrayList<AccountEntity>();
		String nowTag = "";
		int eventType = parser.getEventType();

		// 파서를 통한 돌기 작업
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				nowTag = parser.getName();
				if ("Account".equals(nowTag)) {
					account = new AccountEntity();
				}
				break;
			case XmlPullParser.TEXT:
				try {
					if ("FirstName".equals(nowTag)) {
						account.setFirstName(parser.getText());
					} else if ("LastName".equals(nowTag)) {
						account.setLastName(parser.getText());
					} else if ("BoxNumber".equals(nowTag)) {
						account.setBoxNumber(parser.getText());
					} else if ("Mapping".equals(nowTag)) {
						account.setMapping(parser.getText());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			case XmlPullParser.END_TAG:
				if ("Account".equals(parser.getName())) {
					boxAccountList.add(account);
				}
				break;
			}
			eventType = parser.next();
		}
		return boxAccountList;
	}

}
