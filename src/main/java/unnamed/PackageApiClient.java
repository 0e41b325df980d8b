/*
 * Builds XML request bodies and posts each one as a single form field to server endpoints named in
 * AppConstants. Each response body goes to AccountSyncParser, or to VersionParser for version
 * checks, and the method returns the parsed object or null. Every request method sets what it
 * needs on one static HttpPost (URI, and in most methods a Cookie header and entity), so anything
 * a method does not set carries over from the previous call. login stores the session cookie that
 * several later calls send. The client is chosen from the scheme of BASE_URL, and an IOException
 * causes one retry over a plain DefaultHttpClient when the endpoint URL does not start with
 * "https".
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Base64;

import com.ixlelio.smartalert2020.entity.AccountEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网络请求客户端
 *
 */
public class PackageApiClient {

	/**
	 * Shared instance that getInstance creates lazily; nothing stops callers from also
	 * constructing their own instances.
	 */
	public static PackageApiClient instance;
	/**
	 * Single request object reused by every call on every instance. Each method rewrites only some
	 * of its URI, Cookie header and entity before executing, so calls must not overlap in time,
	 * and a call that skips a setter sends whatever the previous call left.
	 */
	public static HttpPost httpPost;

	/**
	 * Session cookie string sent in the Cookie header. It stays empty until login gets a 200
	 * response, which rebuilds it from that response's Set-Cookie headers. submitMailBoxes,
	 * submitMessage and fetchMailBoxesPage send a cookie argument instead of reading this field.
	 */
	public String cookie = "";

	/**
	 * Replaces the static httpPost each time an instance is built, so constructing a second
	 * instance also discards the request state the first one was using.
	 */
	public PackageApiClient() {
		httpPost = new HttpPost();
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The null check
	 * is not synchronized, so two threads racing on the first call could each build one, and each
	 * would reset httpPost.
	 */
	public static PackageApiClient getInstance() {
		if (instance == null) {
			instance = new PackageApiClient();
		}
		return instance;
	}

	/**
	 * Returns the cookie exactly as login assembled it, which is the empty string if no login has
	 * succeeded yet.
	 */
	public String getCookie() {
		return cookie;
	}

	// 转义 XML 特殊字符
	private static String escapeXml(String text) {
		// A null input stays null, and string concatenation in the callers then writes the four
		// letters "null" into the XML element.
		if (text == null) {
			return null;
		}
		// Ampersands must be replaced first, or the "&" inside entities added by the later
		// replacements would be escaped again. Example: "a<b&c" becomes "a<b&amp;c" after the
		// first step and "a&lt;b&amp;c" after the second. Doing "&" last would turn "&lt;" into
		// "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	// 判断地址是否为 HTTP 协议
	private static boolean isPlainHttp(String url) {
		return url != null && !url.regionMatches(true, 0, "https", 0, 5);
	}

	/**
	 * Posts to SESSION_URL with the stored cookie and returns the parsed LoginResponse, or null
	 * for a non-200 status or any failure. No entity is set here, so the body sent is whatever
	 * entity the shared HttpPost still holds from the previous request.
	 */
	public LoginResponse checkSession() {
		try {
			URI uri = new URI(AppConstants.SESSION_URL);
			httpPost.setURI(uri);
			// Sends the cookie field, which is still the empty string if login has not yet
			// succeeded.
			httpPost.setHeader("Cookie", cookie);
			HttpResponse httpResponse = null;
			// The scheme is the text of BASE_URL before its first colon, and only exactly "http"
			// or exactly "https" picks a client. Any other prefix leaves httpResponse null, so the
			// status check throws a NullPointerException, which the final catch turns into a null
			// return. A BASE_URL with no colon fails in substring and ends the same way.
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			// A non-200 status skips the parse and falls through to the final return null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils.toString decodes the body with the charset the response declares, or
				// ISO-8859-1 when none is given.
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				return loginResponse;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// The retry uses a fresh DefaultHttpClient and the URL with every "https" replaced by
			// "http". Its checked exceptions are printed and end in null. A runtime exception
			// thrown inside this handler is not caught by the sibling catch clauses, so it leaves
			// the method.
			if(isPlainHttp(AppConstants.SESSION_URL)) {
				try {
					URI uri = new URI(AppConstants.SESSION_URL.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						return loginResponse;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the credentials as XML. On a 200 response it both records the session cookie and
	 * returns the parsed LoginResponse; any failure or other status yields null. The Cookie header
	 * is not set here, so the shared HttpPost sends whatever header an earlier call left on it.
	 */
	public LoginResponse login(String userName, String password) throws URISyntaxException, IOException {
		LoginResponse loginResponse;
		/*
		 * 用户登录，输入数据为 UTF-8 编码的 XML
		 */
		String inputXml = "<Result>" + "<SysUser>" + "<UserName>" + escapeXml(userName)
				+ "</UserName>" + "<PassWord>" + escapeXml(password) + "</PassWord>"
				+ "<Choosed>N</Choosed>" + "</SysUser>" + "<UserType>S</UserType>"
				+ "</Result>";
		// Only the user name and password go through escapeXml; the Choosed and UserType values
		// are fixed text. Markup characters in the credentials therefore arrive as entities and do
		// not change the element structure.
		try {
			URI uri = new URI(AppConstants.LOGIN_URL);
			httpPost.setURI(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The whole XML document travels as one form field named inputXml, URL-encoded as
			// UTF-8 by UrlEncodedFormEntity. Every XML-posting method in this class uses this same
			// field name.
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获取 cookie
				cookie = "";
				Header[] headers = httpResponse.getAllHeaders();
				for (Header h : headers) {
					if ("Set-Cookie".equals(h.getName())) {
						String value = h.getValue();
						// Each Set-Cookie value is cut just before "Version=" and appended with no
						// separator. Example: headers "sid=abc; Version=1" and "tag=x; Path=/"
						// give "sid=abc; " then "tag=x; Path=/", making "sid=abc; tag=x; Path=/".
						// The header name check above is case-sensitive, so a header spelled
						// "set-cookie" is ignored.
						int index = value.indexOf("Version=");
						value = index < 0 ? value : value.substring(0, index);
						cookie = cookie + value;
					}
				}
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				return loginResponse;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Unlike the other methods, this branch retries before printing the original
			// exception. The retry repeats the cookie capture, so a successful plain-HTTP login
			// also updates the stored cookie.
			if(isPlainHttp(AppConstants.LOGIN_URL)) {
				try {
					URI uri = new URI(AppConstants.LOGIN_URL.replace("https","http"));
					httpPost.setURI(uri);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// 获取 cookie
						cookie = "";
						Header[] headers = httpResponse.getAllHeaders();
						for (Header h : headers) {
							if ("Set-Cookie".equals(h.getName())) {
								String value = h.getValue();
								int index = value.indexOf("Version=");
								value = index < 0 ? value : value.substring(0, index);
								cookie = cookie + value;
							}
						}
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						return loginResponse;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests a page of company records from RECORDS_URL_2. It returns the parsed list, a
	 * one-element marker list, or null on failure or a non-200 status.
	 */
	public ArrayList<CompanyRecord> fetchNonRenterData(String pageBoxSize){
		if (pageBoxSize == null) {
			// A null page size becomes "10"; any other string goes into the PageBoxSize element
			// unescaped.
			pageBoxSize = "10";
		}

		String inputXml =
			"<Result>" +
			"<PageBoxSize>" + pageBoxSize + "</PageBoxSize>" +
			"</Result>";

		try {
			URI uri = new URI(AppConstants.RECORDS_URL_2);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				// Every 200 body is first read as a login result. When its status is "valid", the
				// method returns one CompanyRecord whose company name and unit are both "valid"
				// instead of real data, so a caller can recognise this case by that marker.
				LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				if("valid".equals(loginResponse.getStatus())) {
					CompanyRecord mailbox = new CompanyRecord();
					mailbox.setCompanyName("valid");
					mailbox.setUnit("valid");
					ArrayList<CompanyRecord> companyRecordList = new ArrayList<CompanyRecord>();
					companyRecordList.add(mailbox);
					return companyRecordList;
				}
				else {
					// Otherwise the same body is parsed again as a company list with
					// parseBoxCompanies.
					ArrayList<CompanyRecord> companyRecordList = AccountSyncParser.getInstance().parseBoxCompanies(resultXML);
					return companyRecordList;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(AppConstants.RECORDS_URL_2)) {
				try {
					URI uri = new URI(AppConstants.RECORDS_URL_2.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						if("valid".equals(loginResponse.getStatus())) {
							CompanyRecord mailbox = new CompanyRecord();
							mailbox.setCompanyName("valid");
							mailbox.setUnit("valid");
							ArrayList<CompanyRecord> companyRecordList = new ArrayList<CompanyRecord>();
							companyRecordList.add(mailbox);
							return companyRecordList;
						}
						else {
							ArrayList<CompanyRecord> companyRecordList = AccountSyncParser.getInstance().parseBoxCompanies(resultXML);
							return companyRecordList;
						}
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Follows the same flow as fetchNonRenterData, but against RECORDS_URL_3, and parses a body
	 * without the "valid" status with parseCompanies instead of parseBoxCompanies.
	 */
	public ArrayList<CompanyRecord> fetchRenterData(String pageBoxSize){
		if (pageBoxSize == null) {
			pageBoxSize = "10";
		}

		String inputXml =
			"<Result>" +
			"<PageBoxSize>" + pageBoxSize + "</PageBoxSize>" +
			"</Result>";

		try {
			URI uri = new URI(AppConstants.RECORDS_URL_3);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				if("valid".equals(loginResponse.getStatus())) {
					CompanyRecord mailbox = new CompanyRecord();
					mailbox.setCompanyName("valid");
					mailbox.setUnit("valid");
					ArrayList<CompanyRecord> companyRecordList = new ArrayList<CompanyRecord>();
					companyRecordList.add(mailbox);
					return companyRecordList;
				}
				else {
					ArrayList<CompanyRecord> companyRecordList = AccountSyncParser.getInstance().parseCompanies(resultXML);
					return companyRecordList;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(AppConstants.RECORDS_URL_3)) {
				try {
					URI uri = new URI(AppConstants.RECORDS_URL_3.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						if("valid".equals(loginResponse.getStatus())) {
							CompanyRecord mailbox = new CompanyRecord();
							mailbox.setCompanyName("valid");
							mailbox.setUnit("valid");
							ArrayList<CompanyRecord> companyRecordList = new ArrayList<CompanyRecord>();
							companyRecordList.add(mailbox);
							return companyRecordList;
						}
						else {
							ArrayList<CompanyRecord> companyRecordList = AccountSyncParser.getInstance().parseCompanies(resultXML);
							return companyRecordList;
						}
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up packages for a box number on the endpoint chosen by packageType. It returns the
	 * parsed entries, a one-element list whose entry status is "valid", or null.
	 */
	public ArrayList<PackageEntry> checkBoxNumber(String boxNumber, int packageType){
		/*
		 * 按箱号查询包裹，输入数据为 UTF-8 编码的 XML
		 */
		String url = "";
		String inputXml = null;
		// Types 1 to 5 select CHECK_BOX_URL_1 to _5; any other type leaves url as the empty
		// string.
		if (packageType == 1) {
			url = AppConstants.CHECK_BOX_URL_1;
		}
		else if (packageType == 2) {
			url = AppConstants.CHECK_BOX_URL_2;
		}
		else if (packageType == 3) {
			url = AppConstants.CHECK_BOX_URL_3;
		}
		else if (packageType == 4) {
			url = AppConstants.CHECK_BOX_URL_4;
		}
		else if (packageType == 5) {
			url = AppConstants.CHECK_BOX_URL_5;
		}
		// The box number is concatenated without escaping, so it must not contain XML markup
		// characters.
		inputXml =
			"<Result>" +
			"<BoxNumber>" + boxNumber + "</BoxNumber>" +
			"</Result>";
		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				// The status check runs only when the body contains "<Status>". If that parse
				// throws, the exception is printed and the body still goes on to parsePackages. A
				// body that is not a status document is therefore treated as a package list.
				if(resultXML.contains("<Status>")) {
					LoginResponse loginResponse;
					try {
						loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						if("valid".equals(loginResponse.getStatus())) {
							PackageEntry pkg = new PackageEntry();
							pkg.setStatus("valid");
							ArrayList<PackageEntry> listPackageEntry = new ArrayList<PackageEntry>();
							listPackageEntry.add(pkg);
							return listPackageEntry;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Reached when the body has no Status element, its status is not "valid", or
				// reading it as a status failed.
				ArrayList<PackageEntry> listPackageEntry = AccountSyncParser.getInstance().parsePackages(resultXML);
				return listPackageEntry;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						// Here the status parse is inline, so a parse failure is not absorbed
						// locally. An XmlPullParserException goes to the catch below, and the
						// method returns null instead of trying parsePackages.
						if(resultXML.contains("<Status>") && "valid".equals(AccountSyncParser.getInstance().parseLoginResult(resultXML).getStatus())) {
							PackageEntry pkg = new PackageEntry();
							pkg.setStatus("valid");
							ArrayList<PackageEntry> listPackageEntry = new ArrayList<PackageEntry>();
							listPackageEntry.add(pkg);
							return listPackageEntry;
						}
						ArrayList<PackageEntry> listPackageEntry = AccountSyncParser.getInstance().parsePackages(resultXML);
						return listPackageEntry;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Looks up the box number and the name for packageType from the account, then delegates. A
	 * null mailbox throws before any request is built.
	 */
	public MailboxState sendPackage(String tracking, String company, String sender, AccountEntity mailbox, int packageType, String imagePath1, String imagePath2) {
		String boxNumber = mailbox.getBoxNumber();
		String chooseName = mailbox.getNameByType(packageType);
		return sendPackageDetails(tracking, company, sender, boxNumber, chooseName, packageType, imagePath1, imagePath2);
	}

	/**
	 * Uploads one package record with two images and returns the server's MailboxState, or null on
	 * a non-200 status or a caught failure. Its catch clauses list only checked exceptions, so
	 * runtime exceptions propagate to the caller, including those from a BASE_URL whose scheme is
	 * neither "http" nor "https".
	 */
	public MailboxState sendPackageDetails(String tracking, String company, String sender, String boxNumber, String chooseName, int packageType, String imagePath1, String imagePath2) {
		String url = null;
		String inputXml = "";

		try {
			ImageFileManager fileManager = new ImageFileManager();
			// Each image path is turned into bytes by ImageFileManager.encode, and the bytes are
			// Base64-encoded into their own ImageStream element. This happens before the URL is
			// chosen.
			byte[] imageData1 = fileManager.encode(imagePath1);
			byte[] imageData2 = fileManager.encode(imagePath2);

			// Tracking, company, box number, sender and chosen name are concatenated unescaped,
			// and the Type element is always "M".
			inputXml =
				"<Result>" +
				"<PackageList>" +
				"<Package>" +
				"<Type>M</Type>" +
				"<Tracking>" + tracking + "</Tracking>" +
				"<ShipperId>" + company + "</ShipperId>" +
				"<BoxNumber>" + boxNumber + "</BoxNumber>" +
				"<Sender>" + sender + "</Sender>" +
				"<chooseName>" + chooseName + "</chooseName>" +
				"</Package>" +
				"</PackageList>" +
				"<ImageStream1>" + Base64Util.encodeToString(imageData1, Base64.DEFAULT) + "</ImageStream1>" +
				"<ImageStream2>" + Base64Util.encodeToString(imageData2, Base64.DEFAULT) + "</ImageStream2>" +
				"</Result>";

			// Types 2 to 5 have their own endpoints; every other value, including 1, uses
			// SEND_PACKAGE_URL.
			if (packageType == 2) {
				url = AppConstants.SEND_PACKAGE_URL_2;
			}
			else if (packageType == 3) {
				url = AppConstants.SEND_PACKAGE_URL_3;
			}
			else if (packageType == 4) {
				url = AppConstants.SEND_PACKAGE_URL_4;
			}
			else if (packageType == 5) {
				url = AppConstants.SEND_PACKAGE_URL_5;
			}
			else {
				url = AppConstants.SEND_PACKAGE_URL;
			}

			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);

			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				MailboxState putResult = AccountSyncParser.getInstance().parseQueryResult(resultXML);
				return putResult;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// If the IOException came from reading the images, url is still null, isPlainHttp
			// returns false, and no retry happens. The retry reuses the inputXml already built, so
			// the images are not read a second time.
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						MailboxState putResult = AccountSyncParser.getInstance().parseQueryResult(resultXML);
						return putResult;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Performs the same upload as sendPackageDetails, except that the number goes into a Unit
	 * element instead of BoxNumber and the endpoint is fixed.
	 */
	public MailboxState sendPackageUnit(String tracking, String company, String sender, String boxNumber, String chooseName, String imagePath1, String imagePath2) {
		String url = null;
		String inputXml = "";

		try {
			ImageFileManager fileManager = new ImageFileManager();
			byte[] imageData1 = fileManager.encode(imagePath1);
			byte[] imageData2 = fileManager.encode(imagePath2);

			inputXml =
				"<Result>" +
				"<PackageList>" +
				"<Package>" +
				"<Type>M</Type>" +
				"<Tracking>" + tracking + "</Tracking>" +
				"<ShipperId>" + company + "</ShipperId>" +
				"<Unit>" + boxNumber + "</Unit>" +
				"<Sender>" + sender + "</Sender>" +
				"<chooseName>" + chooseName + "</chooseName>" +
				"</Package>" +
				"</PackageList>" +
				"<ImageStream1>" + Base64Util.encodeToString(imageData1, Base64.DEFAULT) + "</ImageStream1>" +
				"<ImageStream2>" + Base64Util.encodeToString(imageData2, Base64.DEFAULT) + "</ImageStream2>" +
				"</Result>";

			// The endpoint is always SEND_PACKAGE_URL_3, because this method has no packageType
			// parameter.
			url = AppConstants.SEND_PACKAGE_URL_3;

			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);

			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				MailboxState putResult = AccountSyncParser.getInstance().parseQueryResult(resultXML);
				return putResult;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						MailboxState putResult = AccountSyncParser.getInstance().parseQueryResult(resultXML);
						return putResult;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Submits mail and package flags for a list of boxes. The body layout and URL depend on
	 * pageType, and the cookie argument, not the cookie field, is sent. A null list returns null
	 * before any request.
	 */
	public LoginResponse submitMailBoxes(ArrayList<MailBox> data, String cookie, int pageType){
		if (data == null) {
			return null;
		}
		LoginResponse loginResponse = null;
		String inputXml = "";
		String sendIds = "";
		String mails = "";
		String packages = "";
		String url = "";
		// For types 1, 2 and 5, boxes with neither mail nor a package, or with null or empty ids,
		// are skipped. Each kept box appends its ids, mail flags and package flags to three
		// comma-terminated strings, so each string gains one segment per kept box, in the same
		// order.
		if (pageType == 1) {
			for (MailBox mail : data) {
				if (!mail.isHaveMail() && !mail.isHavePackage()) {
					continue;
				}
				if (mail.joinChoosedIds() == null) {
					continue;
				}
				// joinChoosedIds is called again on each use rather than stored. It must return
				// the same value across these calls for the three strings to stay in step.
				if (mail.joinChoosedIds().length() > 0) {
					sendIds = sendIds + mail.joinChoosedIds() + ",";
					mails= mails + mail.haveMailFlags() + ",";
					packages = packages + mail.havePackageFlags() + ",";
				}
			}
			// Removes the trailing comma. Example: ids "3" and "7,8" give "3,7,8,", which becomes
			// "3,7,8". With no kept boxes the strings stay empty and empty elements are sent. A
			// string of length 1, such as a lone comma, is left unchanged.
			if (sendIds.length() > 1) {
				sendIds = sendIds.substring(0, sendIds.length() - 1);
			}
			if (mails.length() > 1) {
				mails = mails.substring(0, mails.length() - 1);
			}
			if (packages.length() > 1) {
				packages = packages.substring(0, packages.length() - 1);
			}
			url = AppConstants.SUBMIT_URL_1;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<IsMail>" + mails + "</IsMail>" +
				"<IsPackage>" + packages + "</IsPackage>" +
				"</Result>";
		}
		else if (pageType == 2) {
			for (MailBox mail : data) {
				if (!mail.isHaveMail() && !mail.isHavePackage()) {
					continue;
				}
				if (mail.joinChoosedIds() == null) {
					continue;
				}
				if (mail.joinChoosedIds().length() > 0) {
					sendIds = sendIds + mail.joinChoosedIds() + ",";
					mails= mails + mail.haveMailFlags() + ",";
					packages = packages + mail.havePackageFlags() + ",";
				}
			}
			if (sendIds.length() > 1) {
				sendIds = sendIds.substring(0, sendIds.length() - 1);
			}
			if (mails.length() > 1) {
				mails = mails.substring(0, mails.length() - 1);
			}
			if (packages.length() > 1) {
				packages = packages.substring(0, packages.length() - 1);
			}
			url = AppConstants.SUBMIT_URL_2;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<IsMail>" + mails + "</IsMail>" +
				"<IsPackage>" + packages + "</IsPackage>" +
				"</Result>";
		}
		else if (pageType == 3) {
			// Types 3 and 4 instead build one Company element per box that has mail or a package
			// and a non-empty box number. The flags are written as Java booleans, "true" or
			// "false", and the ids are not checked for null on this path.
			for (MailBox mail : data) {
				if (!mail.isHaveMail() && !mail.isHavePackage()) {
					continue;
				}
				String boxNumber = mail.getBoxNumber();
				if (boxNumber == null) {
					continue;
				}
				// Type 3 puts the number in a Unit element and type 4 in a BoxNumber element. No
				// separators are needed because each box is a self-contained element.
				if (boxNumber.length() > 0) {
					sendIds = sendIds +
							"<Company><Id>" +
							mail.joinChoosedIds() +
							"</Id><Unit>" +
							boxNumber +
							"</Unit><ReIsEmail>" +
							mail.isHaveMail() +
							"</ReIsEmail><ReIsPackage>" +
							mail.isHavePackage() +
							"</ReIsPackage></Company>";
				}
			}
			// The Company elements are wrapped in a CompanyList, which is empty when no box
			// qualifies.
			url = AppConstants.SUBMIT_URL_3;
			inputXml =
				"<Result>" +
				"<CompanyList>" + sendIds + "</CompanyList>" +
				"</Result>";
		}
		else if (pageType == 4) {
			for (MailBox mail : data) {
				if (!mail.isHaveMail() && !mail.isHavePackage()) {
					continue;
				}
				String boxNumber = mail.getBoxNumber();
				if (boxNumber == null) {
					continue;
				}
				if (boxNumber.length() > 0) {
					sendIds = sendIds +
							"<Company><Id>" +
							mail.joinChoosedIds() +
							"</Id><BoxNumber>" +
							boxNumber +
							"</BoxNumber><ReIsEmail>" +
							mail.isHaveMail() +
							"</ReIsEmail><ReIsPackage>" +
							mail.isHavePackage() +
							"</ReIsPackage></Company>";
				}
			}
			url = AppConstants.SUBMIT_URL_4;
			inputXml =
				"<Result>" +
				"<CompanyList>" + sendIds + "</CompanyList>" +
				"</Result>";
		}
		else if (pageType == 5) {
			// Type 5 repeats the comma-list layout of types 1 and 2, but posts to SUBMIT_URL_5.
			for (MailBox mail : data) {
				if (!mail.isHaveMail() && !mail.isHavePackage()) {
					continue;
				}
				if (mail.joinChoosedIds() == null) {
					continue;
				}
				if (mail.joinChoosedIds().length() > 0) {
					sendIds = sendIds + mail.joinChoosedIds() + ",";
					mails= mails + mail.haveMailFlags() + ",";
					packages = packages + mail.havePackageFlags() + ",";
				}
			}
			if (sendIds.length() > 1) {
				sendIds = sendIds.substring(0, sendIds.length() - 1);
			}
			if (mails.length() > 1) {
				mails = mails.substring(0, mails.length() - 1);
			}
			if (packages.length() > 1) {
				packages = packages.substring(0, packages.length() - 1);
			}
			url = AppConstants.SUBMIT_URL_5;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<IsMail>" + mails + "</IsMail>" +
				"<IsPackage>" + packages + "</IsPackage>" +
				"</Result>";
		}
		// For any pageType outside 1 to 5, url and inputXml are still empty here, and the request
		// is still attempted.
		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			// This cookie is the method parameter, which shadows the field, so whatever the caller
			// passes is sent instead of the stored session.
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				return loginResponse;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						return loginResponse;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends a free-text message for the chosen box. The message goes through escapeXml, but the
	 * ids and box number do not. A null mail returns null before any request, and the cookie
	 * argument shadows the field.
	 */
	public LoginResponse submitMessage(MailBox mail, String message, String cookie, int pageType){
		if (mail == null) {
			return null;
		}
		LoginResponse loginResponse = null;
		String inputXml = "";
		String sendIds = "";
		String boxNumber = "";
		String url = "";
		// Types 2 to 5 post the ids and message to their own message endpoints.
		if (pageType == 2) {
			sendIds = mail.joinChoosedIds();
			url = AppConstants.MESSAGE_URL_2;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<Message>" + escapeXml(message) + "</Message>" +
				"</Result>";
		}
		else if (pageType == 3) {
			sendIds = mail.joinChoosedIds();
			url = AppConstants.MESSAGE_URL_3;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<Message>" + escapeXml(message) + "</Message>" +
				"</Result>";
		}
		else if (pageType == 4) {
			sendIds = mail.joinChoosedIds();
			url = AppConstants.MESSAGE_URL_4;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<Message>" + escapeXml(message) + "</Message>" +
				"</Result>";
		}
		else if (pageType == 5) {
			sendIds = mail.joinChoosedIds();
			url = AppConstants.MESSAGE_URL_5;
			inputXml =
				"<Result>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"<Message>" + escapeXml(message) + "</Message>" +
				"</Result>";
		}
		else {
			// Every other type, including 1, sends an AccountList carrying the box number,
			// together with the message and ids, to SUBMIT_URL_1. That is the same endpoint
			// submitMailBoxes uses for type 1.
			boxNumber = mail.getBoxNumber();
			sendIds = mail.joinChoosedIds();
			url = AppConstants.SUBMIT_URL_1;
			inputXml =
				"<Result>" +
				"<AccountList>" +
				"<Account>" +
				"<BoxNumber>" + boxNumber + "</BoxNumber>" +
				"</Account>" +
				"</AccountList>" +
				"<Message>" + escapeXml(message) + "</Message>" +
				"<SendIds>" + sendIds + "</SendIds>" +
				"</Result>";
		}
		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				return loginResponse;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						return loginResponse;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Convenience entry that uses the default page size and the stored session cookie.
	 */
	public ArrayList<MailBox> fetchMailBoxes(int packageType){
		return fetchMailBoxesPage(null, cookie, packageType);
	}

	/**
	 * Fetches one page of mailboxes for packageType; types 2 to 5 have dedicated endpoints, and
	 * all others use RECORDS_URL_DEFAULT. Types 2 and 3 reach the same RECORDS_URL_2 and
	 * RECORDS_URL_3 used by fetchNonRenterData and fetchRenterData, but here the body is parsed as
	 * account infos.
	 */
	public ArrayList<MailBox> fetchMailBoxesPage(String pageBoxSize, String cookie, int packageType){
		if (pageBoxSize == null) {
			pageBoxSize = "10";
		}
		String url = null;
		String inputXml = null;
		if (packageType == 2) {
			url = AppConstants.RECORDS_URL_2;
		}
		else if (packageType == 3) {
			url = AppConstants.RECORDS_URL_3;
		}
		else if (packageType == 4) {
			url = AppConstants.RECORDS_URL_4;
		}
		else if (packageType == 5) {
			url = AppConstants.RECORDS_URL_5;
		}
		else {
			url = AppConstants.RECORDS_URL_DEFAULT;
		}
		inputXml =
			"<Result>" +
			"<PageBoxSize>" + pageBoxSize + "</PageBoxSize>" +
			"</Result>";
		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			// Uses the cookie argument, which fetchMailBoxes fills from the field.
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
				// A "valid" status yields a one-element marker list whose box number is "valid"
				// and role style text is "Valid"; any other body is parsed with parseAccountInfos.
				if("valid".equals(loginResponse.getStatus())) {
					MailBox mailbox = new MailBox();
					mailbox.setBoxNumber("valid");
					mailbox.setRoleStyleText("Valid");
					ArrayList<MailBox> mailList = new ArrayList<MailBox>();
					mailList.add(mailbox);
					return mailList;
				}
				else {
					ArrayList<MailBox> mailList = AccountSyncParser.getInstance().parseAccountInfos(resultXML);
					return mailList;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						LoginResponse loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						if("valid".equals(loginResponse.getStatus())) {
							MailBox mailbox = new MailBox();
							mailbox.setBoxNumber("valid");
							mailbox.setRoleStyleText("Valid");
							ArrayList<MailBox> mailList = new ArrayList<MailBox>();
							mailList.add(mailbox);
							return mailList;
						}
						else {
							ArrayList<MailBox> mailList = AccountSyncParser.getInstance().parseAccountInfos(resultXML);
							return mailList;
						}
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取账户列表
	 * */

	public ArrayList<AccountEntity> fetchAccounts(int packageType){
		// Retrieves the account list for packageType; types 2 to 5 have their own URLs, and any
		// other type uses ACCOUNTS_URL_DEFAULT.
		String url=null;

		if (packageType == 2) {
			url = AppConstants.ACCOUNTS_URL_2;
		}
		else if (packageType == 3) {
			url = AppConstants.ACCOUNTS_URL_3;
		}
		else if (packageType == 4) {
			url = AppConstants.ACCOUNTS_URL_4;
		}
		else if (packageType == 5) {
			url = AppConstants.ACCOUNTS_URL_5;
		}
		else {
			url = AppConstants.ACCOUNTS_URL_DEFAULT;
		}

		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			// Nothing sets an entity here, so the POST body is whatever entity the shared httpPost
			// kept from the previous request. The catch list names only checked types, so runtime
			// exceptions propagate to the caller.
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				ArrayList<AccountEntity> entryList = null;
				// Type 3 responses are parsed with parseAccounts and all others with
				// parseBoxAccounts.
				if (packageType == 3) {
					entryList = AccountSyncParser.getInstance().parseAccounts(resultXML);
				}
				else {
					entryList = AccountSyncParser.getInstance().parseBoxAccounts(resultXML);
				}
				return entryList;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						ArrayList<AccountEntity> entryList = null;
						if (packageType == 3) {
							entryList = AccountSyncParser.getInstance().parseAccounts(resultXML);
						}
						else {
							entryList = AccountSyncParser.getInstance().parseBoxAccounts(resultXML);
						}
						return entryList;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the store name parsed from the endpoint for packageType, or null. Like
	 * fetchAccounts, it sets no entity on the shared request.
	 */
	public String fetchStoreName(int packageType){
		// Types 1 to 5 replace this default. For any other type, the single space is not a valid
		// URI, so new URI throws URISyntaxException, the final catch prints it, and the method
		// returns null.
		String url = " ";
		if (packageType == 1) {
			url = AppConstants.STORE_URL_1;
		}
		else if (packageType == 2) {
			url = AppConstants.STORE_URL_2;
		}
		else if (packageType == 3) {
			url = AppConstants.STORE_URL_3;
		}
		else if (packageType == 4) {
			url = AppConstants.STORE_URL_4;
		}
		else if (packageType == 5) {
			url = AppConstants.STORE_URL_5;
		}
		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				// The parsed name is returned as is, so a 200 response that holds no name yields
				// whatever parseStoreName produces for it.
				String storeName = AccountSyncParser.getInstance().parseStoreName(resultXML);
				return storeName;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						String storeName = AccountSyncParser.getInstance().parseStoreName(resultXML);
						return storeName;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Uploads a signature bitmap for the given package ids. It returns the parsed AcceptResult, a
	 * result whose status is "valid", or null.
	 */
	public AcceptResult uploadSignature(String packageIds, Bitmap bitmap, int packageType){
		AcceptResult acceptResult = null;
		String url=null;

		if (packageType == 2) {
			url = AppConstants.SIGNATURE_URL_2;
		}
		else if (packageType == 3) {
			url = AppConstants.SIGNATURE_URL_3;
		}
		else if (packageType == 4) {
			url = AppConstants.SIGNATURE_URL_4;
		}
		else if (packageType == 5) {
			url = AppConstants.SIGNATURE_URL_5;
		}
		else {
			url = AppConstants.SIGNATURE_URL_DEFAULT;
		}

		// The body, including the Base64 bitmap from BitmapUtils.toBytes, is built before the try
		// block. Any exception from converting the bitmap therefore reaches the caller instead of
		// producing null.
		String inputXml =
			"<Result>" +
			"<packageIds>" + packageIds + "</packageIds>" +
			"<signatureImage>" + Base64Util.encodeToString(BitmapUtils.toBytes(bitmap), Base64.DEFAULT) + "</signatureImage>" +
			"</Result>";

		try {
			URI uri = new URI(url);
			httpPost.setURI(uri);
			httpPost.setHeader("Cookie", cookie);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("inputXml", inputXml));
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(formEntity);
			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				// Uses the same status check as checkBoxNumber: a failure while reading the body
				// as a status document is printed, and the body is then parsed as an accept
				// result.
				if(resultXML.contains("<Status>")) {
					LoginResponse loginResponse;
					try {
						loginResponse = AccountSyncParser.getInstance().parseLoginResult(resultXML);
						if("valid".equals(loginResponse.getStatus())) {
							acceptResult = new AcceptResult();
							acceptResult.setStatus("valid");
							return acceptResult;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				acceptResult = AccountSyncParser.getInstance().parseAcceptResult(resultXML);
				return acceptResult;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(url)) {
				try {
					URI uri = new URI(url.replace("https","http"));
					httpPost.setURI(uri);
					httpPost.setHeader("Cookie", cookie);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("inputXml", inputXml));
					UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(formEntity);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						// As in checkBoxNumber's retry, a parse failure in this inline status
						// check goes to the catch clauses below and ends in null, without trying
						// parseAcceptResult.
						if(resultXML.contains("<Status>") && "valid".equals(AccountSyncParser.getInstance().parseLoginResult(resultXML).getStatus())) {
							acceptResult = new AcceptResult();
							acceptResult.setStatus("valid");
							return acceptResult;
						}
						acceptResult = AccountSyncParser.getInstance().parseAcceptResult(resultXML);
						return acceptResult;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (XmlPullParserException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取版本信息
	 */

	public VersionInfo fetchVersionInfo(String version){
		// Posts the version string and parses the response with VersionParser. It returns null for
		// a non-200 status, an empty or error body, or a failure. It sets no Cookie header, so the
		// shared request carries whatever Cookie header an earlier call set.
		VersionInfo versionInfo = null;
		try {
			URI uri = new URI(AppConstants.VERSION_URL);
			httpPost.setURI(uri);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The version is sent as a plain form field named version, not wrapped in inputXml.
			params.add(new BasicNameValuePair("version", version));
			UrlEncodedFormEntity entityData = new UrlEncodedFormEntity(params,
					"UTF-8");
			httpPost.setEntity(entityData);
			HttpClient httpClient = new DefaultHttpClient();
			// 设置连接超时和 Socket 超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);

			HttpResponse httpResponse = null;
			if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("http")) {
				HttpClient client = new DefaultHttpClient();
				httpResponse = client.execute(httpPost);
			} else if (AppConstants.BASE_URL.substring(0, AppConstants.BASE_URL.indexOf(":")).equals("https")) {
				HttpClient sslClient =SslHttpClients.getClient();
				httpResponse = sslClient.execute(httpPost);
			}

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String resultXML = EntityUtils.toString(httpResponse.getEntity());
				// Null, empty, "{}" and the exact text {"error": true} count as no update
				// information and return null without parsing. The comparison is exact, so
				// whitespace variants of these bodies go to the parser.
				if(resultXML == null || "".equals(resultXML) || "{}".equals(resultXML) || "{\"error\": true}".equals(resultXML)){
					return versionInfo;
				}
				versionInfo = VersionParser.getInstance().parse(resultXML);
				return versionInfo;
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if(isPlainHttp(AppConstants.VERSION_URL)) {
				try {
					URI uri = new URI(AppConstants.VERSION_URL.replace("https","http"));
					httpPost.setURI(uri);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("version", version));
					UrlEncodedFormEntity entityData = new UrlEncodedFormEntity(params,
							"UTF-8");
					httpPost.setEntity(entityData);
					HttpClient httpClient = new DefaultHttpClient();
					// 设置连接超时和 Socket 超时
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
					httpClient.getParams().setParameter(
							CoreConnectionPNames.SO_TIMEOUT, 5000);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String resultXML = EntityUtils.toString(httpResponse.getEntity());
						if(resultXML == null || "".equals(resultXML) || "{}".equals(resultXML) || "{\"error\": true}".equals(resultXML)){
							return versionInfo;
						}
						// A JSONException from this parse is caught by the inner clauses below,
						// and the method then returns null.
						VersionInfo versionInfo2 = VersionParser.getInstance().parse(resultXML);
						return versionInfo2;
					}
				} catch (URISyntaxException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		} catch (JSONException e) {
			// A JSONException from the first attempt's parse is printed, and the method returns
			// null without any retry.
			e.printStackTrace();
		}
		return null;
	}

}
