package pervasive.database;

import java.util.MissingResourceException;

/**
 * Util class to manage access to database.
 */
public class DBUtil {
	
	/**
	 * Static helpers only; no instances.
	 */
	private DBUtil() {
		
	}
	
	/**
	 * Opens the database resource specified by the URI, using the cursor's key number.
	 * @param cursor Cursor used to perform the open operation
	 * @param dbURI URI of the resource to open
	 * @param userName Owner name, ignored if empty
	 * @throws PsqlSecurityException If the open operation failed
	 * @throws PsqlIOException In case of unrecoverable IO error
	 */
	public static void openDBResource(SCursor cursor, DBURI dbURI, String userName) throws PsqlSecurityException, PsqlIOException {
		int keyNumber = cursor.getKeyNumber();
		openDBResource(cursor, dbURI, userName, keyNumber);
	}
	
	/**
	 * Opens the database resource specified by the URI.
	 * @param cursor Cursor used to perform the open operation
	 * @param dbURI URI of the resource to open
	 * @param userName Owner name, ignored if empty
	 * @param keyNumber Key number passed to the open operation
	 * @throws PsqlSecurityException If the open operation failed
	 * @throws PsqlIOException In case of unrecoverable IO error
	 */
	public static void openDBResource(SCursor cursor, DBURI dbURI, String userName, int keyNumber) throws PsqlSecurityException, PsqlIOException {
		openDBResource(cursor, 0, dbURI, userName, keyNumber);
	}

	/**
	 * Opens the database resource specified by the URI.
	 * @param cursor Cursor used to perform the open operation
	 * @param offset Value added to the open operation code
	 * @param dbURI URI of the resource to open
	 * @param userName Owner name, ignored if empty
	 * @param keyNumber Key number passed to the open operation
	 * @throws PsqlSecurityException If the open operation failed
	 * @throws PsqlIOException In case of unrecoverable IO error
	 */
	public static void openDBResource(SCursor cursor, int offset, DBURI dbURI, String userName, int keyNumber) throws PsqlSecurityException, PsqlIOException {
		// An owner name is written into the cursor at offset 0 with length 24 only when it is
		// non-empty.
		if ( (userName != null) && (userName.length() > 0) ) {
			cursor.setDZString(0, 24, userName);
		}
		// The escaped URI is encoded in the database charset and the key size is the byte count
		// plus one. For example, a 20-byte URI gives a key size of 21.
		byte[] uriBts = CharsetUtils.getStringBytes(dbURI.toEscapedString(), cursor.getDatabase().getCharsetName());
		cursor.setKBytes(0, uriBts.length, uriBts);
		cursor.setKeySize(uriBts.length + 1);
		// The operation code is offset added to BTR_OPEN, and keyNumber is passed through as given.
		int errCode = cursor.BTRV(Consts.BTR_OPEN + offset, keyNumber);
		if (errCode != 0) {
			String errMsg = getErrorMsg(errCode, dbURI);
			// Any non-zero status becomes a PsqlSecurityException reported as BTR_OPEN,
			// whatever the offset was.
			throw new PsqlSecurityException(Consts.BTR_OPEN, errCode, errMsg);
		}
	}
	
	/**
	 * Logs in a user in the specified database.
	 * @param database 
	 * @param loginUri Database URI with user name and password
	 * @throws PsqlSecurityException If login falied
	 * @throws PsqlIOException In case of unrecoverable IO error
	 * @throws PsqlMalformedURIException If database URI is invalid
	 */
	public static void login(Database database, DBURI loginUri) throws PsqlSecurityException, PsqlIOException, PsqlMalformedURIException {
		// A temporary 1024-size cursor is closed in finally, even when login throws.
		SCursor cursor = database.createSCursor(1024);
		try {
			login(cursor,loginUri);
		} finally {
			cursor.close();
		}		
	}

	/**
	 * Logs in a user in the specified database.
	 * @param cursor 
	 * @param loginUri Database URI with user name and password
	 * @throws PsqlSecurityException If login falied
	 * @throws PsqlIOException In case of unrecoverable IO error
	 * @throws PsqlMalformedURIException If database URI is invalid
	 */
	public static void login(SCursor cursor, DBURI loginUri) throws PsqlSecurityException, PsqlIOException, PsqlMalformedURIException {
		String loginUriStr = loginUri.toEscapedString();
		cursor.setKZString(0, loginUriStr.length(), loginUriStr);
		// Operation BTR_LOGIN with key number 0 logs in; logout uses the same operation code,
		// BTR_LOGOUT, with key number 1.
		int errCode = cursor.BTRV(Consts.BTR_LOGIN, 0);
		if (errCode != 0) {
			// The escaped string is parsed again to build the message, which is why
			// PsqlMalformedURIException can be thrown here.
			String errMsg = getErrorMsg(errCode, new DBURI(loginUriStr));
			throw new PsqlSecurityException(Consts.BTR_LOGIN, errCode, errMsg);
		}
	}
	
	/**
	 * Logs out a user from the specified database
	 * @param database
	 * @param logoutUri Database URI with user name
	 * @throws PsqlSecurityException If logout falied
	 * @throws PsqlIOException In case of unrecoverable IO error
	 * @throws PsqlMalformedURIException If database URI is invalid
	 */
	public static void logout(Database database, DBURI logoutUri) throws PsqlSecurityException, PsqlIOException, PsqlMalformedURIException {
		SCursor cursor = database.createSCursor(1024);
		try {
			logout(cursor, logoutUri);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Logs out a user from the specified database
	 * @param cursor
	 * @param logoutUri Database URI with user name
	 * @throws PsqlSecurityException If logout falied
	 * @throws PsqlIOException In case of unrecoverable IO error
	 * @throws PsqlMalformedURIException If database URI is invalid
	 */
	public static void logout(SCursor cursor, DBURI logoutUri) throws PsqlSecurityException, PsqlIOException, PsqlMalformedURIException {
		String dbURIStr = logoutUri.toEscapedString();
		cursor.setKZString(0, dbURIStr.length(), dbURIStr);
		int errCode = cursor.BTRV(Consts.BTR_LOGOUT, 1);
		if (errCode != 0) {
			DBURI dbURI = new DBURI(dbURIStr);
			throw new PsqlSecurityException(Consts.BTR_LOGOUT, errCode, getErrorMsg(errCode, dbURI));
		}
	}
	
	/**
	 * Looks up the message "security.err.<code>" and returns an empty string when the catalog has
	 * no entry for that code.
	 */
	private static String getErrorMsg(int sCode, DBURI dbURI) {
		String errMsg = "";
		try {
			errMsg = MessageCatalog.getMsg("security.err." + sCode,
					dbURI, dbURI.getDBName(),
					dbURI.getUser(), dbURI.getTable(),
					dbURI.getDBFile(), dbURI.getFile());
		}
		catch (MissingResourceException e) {
			errMsg = "";
		}
		return errMsg;
	}

}
