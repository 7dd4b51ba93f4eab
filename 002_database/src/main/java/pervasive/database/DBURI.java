package pervasive.database;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public final
class DBURI {
	/**
	 * The name for the optional table parameter  
	 */
	private static String TABLE 	= "table";
	/**
	 * The name for the optional database file parameter  
	 */
	private static String DBFILE 	= "dbfile";
	/**
	 * The name for the optional file parameter  
	 */
	private static String FILE 	= "file";
	/**
	 * The name for the optional prompt parameter  
	 */
	private static String PROMPT 	= "prompt";
	/**
	 * The name for the optional password parameter  
	 */
	private static String PASSWORD 	= "pwd";
	
	/**
	 * The database URI used at construction. If the URI was 
	 * constructed from its components this string stays null
	 * until the toString method builds it.
	 */
	private String m_dbURIStr;
	private String m_protocol;
	private String m_host;
	private String m_user;
	private String m_password;
	private String m_dbname;	
	private HashMap m_params = new HashMap();

	/**
	 * Constructs a new database URI for the specified String.  
	 * 
	 * @param dbURIStr The database URI String to parse.
	 * @exception PsqlMalformedURIException If the URI given does 
	 * not conform to the database URI syntax.    
	 */
	public 
	DBURI(String dbURIStr) throws PsqlMalformedURIException {
		m_dbURIStr = dbURIStr;
		try {
			StringTokenizer strExpr;
			try {
				// Delimiters are returned as tokens, so the token after the protocol can be
				// checked to be exactly ":".
				strExpr = new StringTokenizer(dbURIStr, "/:", true);
			} catch (NullPointerException npe) {
				throw new PsqlMalformedURIException(
					MessageCatalog.getMsg("malformed.database.uri", dbURIStr));
			}
			// An empty string has no first token, and nextToken then throws. That surfaces as a
			// missing-protocol error.
			try {
				// first token is the protocol
				m_protocol = strExpr.nextToken();	
			} catch (Exception ex) {
				throw new PsqlMalformedURIException(
					MessageCatalog.getMsg("missing.protocol.name.msg", dbURIStr));
			}
			
			// now look for the ':' separator
			if (!strExpr.hasMoreTokens() || 
				strExpr.nextToken().compareTo(":") != 0) {
				throw new PsqlMalformedURIException(
					MessageCatalog.getMsg("missing.protocol.name.msg", dbURIStr));
			}
			
			if (!m_protocol.equalsIgnoreCase("btrv")) {
				throw new PsqlMalformedURIException(
					MessageCatalog.getMsg(
					"unsupported.uri.protocol.msg", m_protocol));
			}
			
			// return if there are no more tokens left
			if (!strExpr.hasMoreTokens()) {
				// A bare "btrv:" is accepted with only the protocol set. Host, user, database name
				// and parameters stay null or empty.
				return;
			}
			
			// leverage the URL class for the rest of the URI parsing
			URL url = new URL("File"+dbURIStr.substring(m_protocol.length()));
			m_host = url.getHost();
			if (m_host.length() == 0) {
				m_host = null;
			}
			m_dbname = url.getPath();
			if (m_dbname.length() > 0) {
				// Drops the leading "/", so "/demo" becomes "demo".
				m_dbname = m_dbname.substring(1);
			}
			m_user = url.getUserInfo();
			parseQueryStr(url.getQuery());
		} catch (MalformedURLException mue) {
			throw new PsqlMalformedURIException(mue.getMessage());
		}
	}
	
	public 
	DBURI(String user,
		  String host,
		  String dbName, 	
		  String password, 
		  String table, 
		  String dbFile,
		  String file,
		  String prompt) {
		// This constructor leaves the protocol null and the string form unbuilt. Null parameter
		// values are stored here but skipped by toString.
		m_user = user;
		m_host = host;
		m_dbname = dbName;
		m_params.put(PASSWORD, password);
		m_params.put(TABLE, table);
		m_params.put(DBFILE, dbFile);
		m_params.put(FILE, file);
		m_params.put(PROMPT, prompt);
		}
	
	public static DBURI 
	createLoginURI(String user, String host, String dbName, String password) {
		return new DBURI(user, host, dbName, password, null, null, null, null);
	}

	public static DBURI 
	createTableURI(String host, String dbName, String table) {
		return new DBURI(null, host, dbName, null, table, null, null, null);
	}

	public static DBURI 
	createDBFileURI(String host, String dbName, String dbFile) {
		return new DBURI(null, host, dbName, null, null, dbFile, null, null);
	}

	public static DBURI 
	createFileURI(String host, String dbName, String file) {
		return new DBURI(null, host, dbName, null, null, null, file, null);
	}

	public String getProtocol() {
		return m_protocol;
	}

	public String getHost() { 
		return m_host;
	}
	
	public String getDBName() {
		return m_dbname;
	}
	
	public String getUser() { 
		return m_user; 
	}
	
	public String getPassword() {
		return getParamValue(PASSWORD);
	}

	public String getPrompt() {
		return getParamValue(PROMPT);
	}

	public String getTable() {
		return getParamValue(TABLE);
	}

	public String getDBFile() {	
		return getParamValue(DBFILE);
	}
	
	public String getFile() { 
		return getParamValue(FILE);
	}

	public int hashCode() {
		return toString().hashCode();
	}
	
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof DBURI)) {
			return false;
		}
		return obj.toString().equals(toString());
	}
	
	public String toString() {
		if (m_dbURIStr != null) {
			return m_dbURIStr;
		}
		StringBuffer strURI =  new StringBuffer();
		strURI.append("btrv://");
		
		if (m_user != null && m_user.length() > 0) {
			strURI.append(m_user+"@");
		}
		
		if (m_host != null) {
			strURI.append(m_host);
		}
		
		strURI.append("/"+((m_dbname != null)?m_dbname:""));
		boolean leader = true;
		// Query parameters appear in HashMap iteration order, so two instances built from the same
		// components do produce the same string. A parsed string with a different parameter order
		// does not.
		Set entrySet = m_params.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			String key = (String)entry.getKey();
			String val = (String)entry.getValue();
			if (key != null && key.length() > 0 && 
				val != null && val.length() > 0) {
				if (leader) {
					strURI.append('?');
					leader = false;
				} else {
					strURI.append('&');
				}
				strURI.append(key+"="+val);
			}
		}
		int idx = strURI.length()-1;
		while (idx >= 0 && strURI.charAt(idx) == '/') {
			strURI.deleteCharAt(idx--);
		}
		m_dbURIStr = strURI.toString();	
		return m_dbURIStr;
	}
	
	private String getParamValue(String paramName) {
		// Names are stored lowercase, so lookups ignore the case of the name. Values keep their
		// case.
		return (String)m_params.get(paramName.toLowerCase());
	}
	
	private void parseQueryStr(String qryStr) {
		if (qryStr == null) {
			return;
		}
		StringTokenizer params = new StringTokenizer(qryStr, "&");
		while (params.hasMoreTokens()) {
			putParam(params.nextToken());
		}
	}
	
	private void putParam(String paramExpr) {
		int idx = paramExpr.indexOf("=");
		// An entry with no "=" or with an empty name (idx 0) is ignored. "a=" stores an empty
		// value, which toString later omits.
		if (idx <= 0) {
			return;
		}
		String param = paramExpr.substring(0, idx);
		String val = paramExpr.substring(idx+1);
		// If a name repeats, the later value replaces the earlier one.
		m_params.put(param.toLowerCase(), val);
	}
}
