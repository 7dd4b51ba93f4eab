package pervasive.database;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * This class encapsulates a Pervasive PSQL database/table URI.
 * <p>
 * URI format: <dl><tt>
 * pvsw-protocol ::= scheme ":" "//" [userinfo "@"] host ["/" databasename]
 * 					["?" query]
 * scheme ::= "btrv"
 * userinfo	::= <user name>
 * host ::= ipv6reference | IPv4address | hostname
 * ipv6reference ::= "[" IPv6address "]"
 * IPv6address = hex4version6 = hexseqv6 | hex4version4
 * hexseqv6 ::= hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4
 * hex4version4 ::= hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4 ":" hex4 ":" IPv4address
 * query ::= param ("&" param)*
 * param ::= <param name> "=" <param value>
 * </tt></dl>
 */
public final class DBURI {
	
	/**
	 * Parameter names are kept lower case because putParam lowercases parsed names and
	 * getParamValue lowercases lookups.
	 */
	private static String TABLE = "table";
	private static String DBFILE = "dbfile";
	/** The data file name, including the path to it, e.g.:
	 * "c:\\Program Files\\Pervasive\\data\\Demodata\\xtsdemo.M*" represents a set of files:
	 * xtsdemo.M00, xtsdemo.M01, xtsdemo.M02, if any
	 */
	private static String FILE = "file";
	/** Name represents target application specific prompt, for ex. "Select Empoyees table" */
	private static String PROMPT = "prompt";
	private static String PASSWORD = "pwd";

	// Raw complete URI string
	private String m_dbURIStr;
	private String m_escapedURIStr;
	// URI string parts
	private String m_protocol;
	private String m_host;
	private String m_user;
	private String m_password;
	private String m_dbname;
	private HashMap<String, String> m_params = new HashMap<String, String>();
	
	/**
	 * Parses "btrv:..." strings. A null input becomes "malformed.database.uri" and an empty input
	 * becomes "missing.protocol.name.msg". Any scheme other than "btrv" (in any case) is rejected.
	 */
	public DBURI(String dbURI) throws PsqlMalformedURIException {
		m_dbURIStr = dbURI;
		StringTokenizer tokenizer = null;
		try {
			try {
				tokenizer = new StringTokenizer(dbURI, "/:", true);
			}
			catch (NullPointerException npe) {
				throw new PsqlMalformedURIException(MessageCatalog.getMsg("malformed.database.uri", dbURI));
			}
			try {
				m_protocol = tokenizer.nextToken();
			}
			catch (Exception ex) {
				throw new PsqlMalformedURIException(MessageCatalog.getMsg("missing.protocol.name.msg", dbURI));
			}

			// The tokenizer returns '/' and ':' as tokens, so the token right after the scheme
			// must be exactly ":".
			if (!tokenizer.hasMoreTokens() || (tokenizer.nextToken().compareTo(":") != 0))
				throw new PsqlMalformedURIException(MessageCatalog.getMsg("missing.protocol.name.msg", dbURI));

			if (!m_protocol.equalsIgnoreCase("btrv")) {
				throw new PsqlMalformedURIException(MessageCatalog.getMsg("unsupported.uri.protocol.msg",
						m_protocol));
			}
			// Plain "btrv:" is accepted; host, database name, user and parameters then all stay
			// null or empty.
			if (!tokenizer.hasMoreTokens()) {
				return;
			}
			URL url = new URL("File" + dbURI.substring(m_protocol.length()));
			m_host = fixIPv6Host(url.getHost());
			// An empty host is stored as null so toString omits it.
			if (m_host.length() == 0) {
				m_host = null;
			}
			m_dbname = url.getPath();
			// Drops the leading '/' of the URL path, so "/demodata" becomes "demodata".
			if (m_dbname.length() > 0) {
				m_dbname = m_dbname.substring(1);
			}
			m_user = url.getUserInfo();
			parseQueryStr(url.getQuery());
		}
		catch (MalformedURLException e) {
			throw new PsqlMalformedURIException(e.getMessage());
		}
	}
	
	/**
	 * Null arguments are stored as null map values, and toString skips them. m_protocol and
	 * m_dbURIStr stay null, so the string form is built from the fields.
	 */
	public DBURI(String user, String host, String dbname, String pwd, String table,
			String dbFile, String file, String prompt) {
		m_user = user;
		m_host = fixIPv6Host(host);
		m_dbname = dbname;
		m_params.put(PASSWORD, pwd);
		m_params.put(TABLE, table);
		m_params.put(DBFILE, dbFile);
		m_params.put(FILE, file);
		m_params.put(PROMPT, prompt);
	}
	
	/**
	 * Creates Login URI based on URI parameters.
	 * @param user User name
	 * @param host Host name or IP address
	 * @param dbname Database name
	 * @param pwd Password
	 * 
	 * @return
	 * 	Login URI
	 */
	public static DBURI createLoginURI(String user, String host, String dbname, String pwd) {
		return new DBURI(user, host, dbname, pwd, null, null, null, null);
	}
	
	/**
	 * Creates table URI based on the input parameters.
	 * @param host Host name or IP address
	 * @param dbname Database name
	 * @param table Table name
	 * 
	 * @return
	 * 	Table URI
	 */
	public static DBURI createTableURI(String host, String dbname, String table) {
		return new DBURI(null, host, dbname, null, table, null, null, null);
	}
	
	/**
	 * Creates DB File URI based on the input parameters.
	 * @param host Host name or IP address
	 * @param dbname Database name
	 * @param dbFile DB file name including the path, ex. xdtsdemo.ddf
	 * 
	 * @return
	 * 	DB File URI
	 */
	public static DBURI createDBFileURI(String host, String dbname, String dbFile) {
		return new DBURI(null, host, dbname, null, null, dbFile, null, null);
	}

	/**
	 * Creates File URI based on the input parameters.
	 * @param host Host name or IP address
	 * @param dbname Database name
	 * @param fileName Data file name, including the path, ex. c:\Demodata\xdtsdemodat.M0*
	 * 
	 * @return
	 * 	File URI
	 */
	public static DBURI createFileURI(String host, String dbname, String fileName) {
		return new DBURI(null, host, dbname, null, null, null, fileName, null);
	}

	/**
	 * Gets the protocol
	 * @return
	 *  The name of protocol
	 */
	public String getProtocol() {
		return m_protocol;
	}
	
	/**
	 * Gets the host name (or IP address)
	 * @return
	 *  The name of host, or null if no host is specified
	 */
	public String getHost() {
		return m_host;
	}

	/**
	 * Gets the database name
	 * @return
	 *  The name of database
	 */
	public String getDBName() {
		return m_dbname;
	}
	
	/**
	 * Gets the userID (if it is specified as part of URI)
	 * @return
	 *  The name of user
	 */
	public String getUser() {
		return m_user;
	}
	
	/**
	 * Gets the password (if it is specified as a part of URI parameters).
	 * @return
	 *  The user password
	 */
	public String getPassword() {
		return getParamValue(PASSWORD);
	}
	
	/**
	 * Gets the prompt
	 * @return
	 *  The application specific prompt
	 */
	public String getPrompt() {
		return getParamValue(PROMPT);
	}

	/**
	 * Gets the table name if it is part of the URI parameters.
	 * @return
	 *  The table name
	 */
	public String getTable() {
		return getParamValue(TABLE);
	}
	
	/**
	 * Gets the DB file name (including the path) if it is part of the URI parameters.
	 * @return
	 *  The DB file name
	 */
	public String getDBFile() {
		return getParamValue(DBFILE);
	}
	
	/**
	 * Gets the data file (including the path) if it is part of the URI parameters.
	 * @return
	 *  The data file name
	 */
	public String getFile() {
		return getParamValue(FILE);
	}
	
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object uri) {
		// Equality and hashCode both depend only on toString. A parsed instance returns its raw
		// input, so URIs that differ only in case or parameter order are not equal.
		if (uri == null || !(uri instanceof DBURI)) {
			return false;
		}
		return uri.toString().equals(this.toString());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return this.toString().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return toStringInternal(false);
	}

	public String toEscapedString() {
		return toStringInternal(true);
	}
	
	/**
	 * Each form is built once and cached. For a parsed instance the plain form is the exact input
	 * string, never a rebuilt one.
	 */
	private String toStringInternal(boolean versionForServerNeeded) {
		if ( (versionForServerNeeded == false) && m_dbURIStr != null) {
			return m_dbURIStr;
		}
		if ((versionForServerNeeded == true) && m_escapedURIStr != null) {
			return m_escapedURIStr;
		}
		StringBuilder sb = new StringBuilder("btrv://"); //$NON-NLS-1$
		if ( (m_user != null) && (m_user.length() > 0) ) {
			sb.append(m_user + "@"); //$NON-NLS-1$
		}
		if (m_host != null) {
			if (versionForServerNeeded) {
				String hostAdj = m_host;
				// Only hosts with at least two colons, which are treated as IPv6, are candidates
				// for writing '%' as "%25" in the server form.
				int firstInd = hostAdj.indexOf(":");
				if (firstInd >= 0 && hostAdj.indexOf(":", firstInd + 1) >= 0) {
					int escInd = hostAdj.indexOf("%25");
					if (escInd < 0 || !Character.isLetterOrDigit(hostAdj.charAt(escInd + 3))) {
						hostAdj = hostAdj.replaceFirst("%", "%25");
					}
				}
				sb.append(hostAdj);
			}
			else {
				sb.append(m_host);
			}
		}	
		sb.append('/' + (m_dbname != null ? m_dbname : ""));
		
		String paramName;
		String paramValue;
		Set<Entry<String, String>> params = m_params.entrySet();
		boolean queryMarker = true;
		// Parameter order follows HashMap iteration, not the order in which parameters were parsed
		// or added.
		for (Entry<String, String> param : params) {
			paramName = param.getKey();
			paramValue = param.getValue();
			// Entries with an empty or null name or value are left out, so unused factory
			// arguments never show up as "name=".
			if ( (paramName == null || paramName.length() == 0)
					||
					(paramValue == null || paramValue.length() == 0) ) {
				continue;
			}
			if (queryMarker) {
				sb.append('?');
				queryMarker = false;
			}
			else {
				sb.append('&');
			}
			sb.append(paramName + "=" + paramValue); //$NON-NLS-1$
		}
		
		// Trailing slashes are trimmed from the whole string. A last parameter value ending in '/'
		// therefore loses it, for example "file=c:/data/" becomes "file=c:/data".
		int ind = sb.length() - 1;
		while (ind >=0) {
			if (sb.charAt(ind) != '/') {
				break;
			}
			else {
				sb.deleteCharAt(ind);
			}
			--ind;
		}
		if (versionForServerNeeded) {
			m_escapedURIStr = sb.toString();
			return m_escapedURIStr;
		}
		m_dbURIStr = sb.toString();
		return m_dbURIStr;
	}

	private String getParamValue(String nm) {
		return m_params.get(nm.toLowerCase());
	}
	
	private void parseQueryStr(String query) {
		if (query == null) {
			return;
		}
		StringTokenizer tok = new StringTokenizer(query, "&");
		while (tok.hasMoreTokens()) {
			putParam(tok.nextToken());
		}
	}

	private void putParam(String val) {
		int ind = val.indexOf("="); //$NON-NLS-1$
		// Tokens without '=' or with an empty name are dropped. "a=" keeps an empty value and
		// "pwd=a=b" stores "a=b". A repeated name keeps its last value.
		if (ind <= 0) {
			return;
		}
		String paramName = val.substring(0, ind);
		String paramValue = val.substring(ind + 1);
		m_params.put(paramName.toLowerCase(), paramValue);
	}
	
	/**
	 * Wraps an unbracketed host with two or more colons in brackets, so "fe80::1" becomes
	 * "[fe80::1]". A host with a single colon, an already bracketed host, or null is returned
	 * unchanged.
	 */
	private String fixIPv6Host(String hostAddr) {
		String hostNew = hostAddr;
		if ( (hostNew != null) && (-1 == hostNew.indexOf("[")) ) {
			int firstInd = hostNew.indexOf(":");
			if (firstInd >= 0 && hostNew.indexOf(":", firstInd + 1) >= 0) {
				hostNew = "[" + hostNew + "]";
			}
		}
		return hostNew;
	}	
}
