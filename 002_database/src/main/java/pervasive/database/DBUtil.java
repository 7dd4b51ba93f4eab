package pervasive.database;

import java.util.MissingResourceException;

public 
class DBUtil {
	
	private 
	DBUtil() {
		// no instances of this class
	}
	
	/**
	 * Performs an open operation on the database (db, table, dbfile, file) 
	 * resource given. The default keyNumber is used. 
	 * 
	 * @param cursor The cursor to perform the operation with.
	 * @param dbURI The database URI instance representing the resource to open.
	 * @param filename The name of the file to use with the open resource type.
	 * @exception PsqlSecurityException If the user does not have 
	 * permission to perform the operation.
	 * @exception PsqlIOException If a BTRV error occurs.      
	 */
	public static void
	openDBResource(SCursor cursor, DBURI dbURI, String filename)
		throws PsqlSecurityException, PsqlIOException {
		openDBResource(cursor, dbURI, filename, cursor.getKeyNumber());
	}
	
	/**
	 * Performs an open operation on the database (db, table, dbfile, file) 
	 * resource given.
	 * 
	 * @param cursor The cursor to perform the operation with.
	 * @param dbURI The database URI instance representing the resource to open.
	 * @param filename The name of the file to use with the open resource type.
	 * @param keyNumber The index number to open.
	 * @exception PsqlSecurityException If the user does not have 
	 * permission to perform the operation.
	 * @exception PsqlIOException If a BTRV error occurs.      
	 */
	public static void
	openDBResource(SCursor cursor, DBURI dbURI, String filename, int keyNumber)
		throws PsqlSecurityException, PsqlIOException {
		// if the filename is not null use it in the open resource operation
		if (filename != null && filename.length() > 0) {
			// The file name goes into the data buffer only when it is non-empty. The URI below
			// always goes into the key buffer.
			cursor.setDZString(0, filename.length(), filename);
		}	
		String dbURIStr = dbURI.toString();
		// set the resource string as the key buffer
		cursor.setKZString(0, dbURIStr.length(), dbURIStr);
		// The key size is one byte more than the URI's character count.
		cursor.setKeySize(dbURIStr.length()+1);
		int retStatus = cursor.BTRV(Consts.BTR_OPEN, keyNumber);
		// Every nonzero status is reported as a security exception, whatever its cause.
		if (retStatus != 0) {
			String errmsg = getErrorMsg(retStatus, dbURI);
			throw new PsqlSecurityException(Consts.BTR_OPEN, retStatus, errmsg);
		}	
	}

	/**
	 * Login to the Psql database with the login information provided in the 
	 * database URI.
	 * 
	 * @param db The database instance to login to.
	 * @param dbURI The database URI containing the login information.
	 * @exception PsqlSecurityException If the user does not have 
	 * permission to login.
	 * @exception PsqlIOException If a BTRV error occurs.      
	 */
	public static void
	login(Database db, DBURI dbURI) 
		throws PsqlSecurityException, PsqlIOException {
		// The temporary cursor is closed even when login throws.
		SCursor cursor = db.createSCursor(1024);
		try {
			login(cursor, dbURI);
		} finally {
			cursor.close();
		}
	}
	
	public static void
	login(SCursor cursor, DBURI dbURI) 
		throws PsqlSecurityException, PsqlIOException {
		// set the resource string as the key buffer
		String dbURIStr = dbURI.toString();
		cursor.setKZString(0, dbURIStr.length(), dbURIStr);
		// Key number 0 selects login for the shared operation code 78.
		int retStatus = cursor.BTRV(Consts.BTR_LOGIN, 0);
		if (retStatus != 0) {
			String errmsg = getErrorMsg(retStatus, dbURI);
			throw new PsqlSecurityException(Consts.BTR_LOGIN, retStatus, errmsg);
		}	
	}

	/**
	 * Logout of the Psql database with the information provided in 
	 * the database URI.
	 * 
	 * @param db The database to logout of.
	 * @param dbURI The database URI containing the login to logout of.
	 * @exception PsqlSecurityException If the user does not have 
	 * permission to logout.
	 * @exception PsqlIOException If a BTRV error occurs.      
	 */
	public static void
	logout(Database db, DBURI dbURI) 
		throws PsqlSecurityException, PsqlIOException {
		// The temporary cursor is closed even when logout throws.
		SCursor cursor = db.createSCursor(1024);
		try {
			logout(cursor, dbURI);
		} finally {
			cursor.close();
		}
	}
	
	public static void
	logout(SCursor cursor, DBURI dbURI) 
		throws PsqlSecurityException, PsqlIOException {
		// set the resource string as the key buffer
		String dbURIStr = dbURI.toString();
		cursor.setKZString(0, dbURIStr.length(), dbURIStr);
		// Key number 1 selects logout for the shared operation code 78.
		int retStatus = cursor.BTRV(Consts.BTR_LOGOUT, 1);
		if (retStatus != 0) {
			throw new PsqlSecurityException(Consts.BTR_LOGOUT, retStatus, 
											getErrorMsg(retStatus, dbURI));
		}	
	}
	
	private static String 
	getErrorMsg(int btrvStatus, DBURI dbURI) {
		// Argument positions 0 to 5 are the placeholders the per-status message text refers to.
		Object[] msgArgs = new Object[6];
		msgArgs[0] = dbURI;
		msgArgs[1] = dbURI.getDBName();
		msgArgs[2] = dbURI.getUser();
		msgArgs[3] = dbURI.getTable();
		msgArgs[4] = dbURI.getDBFile();
		msgArgs[5] = dbURI.getFile();
		String errmsg = "";
		try {
			// The message key is "security.err." followed by the status. If a status has no entry,
			// an empty message is returned instead of a MissingResourceException.
			errmsg = MessageCatalog.getMsg(
				"security.err."+btrvStatus, msgArgs);
		} catch (MissingResourceException mre) {		
		}
		return errmsg;
	}
}
