package pervasive.database;

class JNIBTRV implements IBTRV {
    /**
     * This value is always passed to the native call in place of the caller's opS argument.
     */
    private final static short BTRV_KEY_LENGTH = 255;
    
	private static final String dllName = "jnibtrv";  //$NON-NLS-1$
	/**
	 * These flags and the connection count are static, so all instances share one library load,
	 * one PV start and one count.
	 */
	private static boolean m_loaded = false;

	// True once PV has been started and not yet stopped
	private static boolean m_pvStarted = false;
	
	// Connections count
	private static int m_connectionCnt = 0;
	
	// URI of database to be accessed via connection
	private DBURI m_uri;
	// Connection handle (C pointer) to Pervasive Server.
	private long m_connectionHandle = -1;
	// Database handle (C pointer). This handle represents database in current connection.
	private int m_dbHandle = -1;
	
	/**
	 * Constructs JNIBTRV instance without specifying target database URI.
	 * No server connection is made.
	 * 
	 * @throws PsqlConnectionException If it is not possible to load <dllName>
	 */
	JNIBTRV() throws PsqlConnectionException {
		this(null);
	}

	/**
	 * Constructs JNIBTRV instance and, if a URI is given, connects it to the host of that URI.
	 * 
	 * @param uri URI of database which is going to be accessed by JNIBTRV instance.
	 * Only the host part is used for the connection.
	 * 
	 * @throws PsqlConnectionException If it is not possible to load <dllName> or to connect
	 */
	JNIBTRV(DBURI uri) throws PsqlConnectionException {
    	// The library must be loaded before any native method runs, including connectServer.
    	loadDLL();
		m_uri = uri;
		if (m_uri != null) {
			// Connect to Pervasive Server
			m_connectionHandle = connectServer(m_uri.getHost());
		}
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#open()
	 */
    public void open() {
    	// Nothing to do
    }
    
	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#close()
	 */
    public synchronized void close() {
		// The database handle is closed before the server connection it belongs to is released.
		if (m_dbHandle != -1) {
			_closeDatabase(m_dbHandle);
			m_dbHandle = -1;
		}
		// Only a connection that is still open is released, once.
		if (m_connectionHandle != -1) {
			disconnectServer(m_connectionHandle);
			m_connectionHandle = -1;
		}
    }

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#invoke(short, byte[], pervasive.database.IOBuffer, int, pervasive.database.IOBuffer, short, int, short, byte[], pervasive.database.OpResult)
	 */
	synchronized public int invoke(short op,  
	        byte[] posBlock, IOBuffer dataBuffer, int dataLen, IOBuffer kb, 
	        short numKeys, int klen, short opS, byte[] keyPattern, OpResult res) throws PsqlIOException {
		
		return _invoke(op, posBlock, dataBuffer.getBufferData(), dataLen, kb.getBufferData(),
				numKeys, klen, BTRV_KEY_LENGTH, keyPattern, res);
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#createIOBuffer(int, java.lang.String)
	 */
	public IOBuffer createIOBuffer(int size, String encoding) {
		return new IntelIOBuffer(size, encoding);
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#getDataPath(java.lang.String)
	 */
	public String getDataPath(String defaultPath) throws PsqlDDFOperationException {
		return _getDataPath(m_connectionHandle, defaultPath);
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#getDatabaseNames(java.lang.String)
	 */
	public String[] getDatabaseNames(String serverName) throws PsqlConnectionException {
		// Uses a temporary connection counted like any other. Disconnecting it may stop PV if no
		// other connection is open.
		long connHandle = connectServer(serverName);
		String[] dbNames = _getDBNamesList(connHandle);
		disconnectServer(connHandle);
		return dbNames;
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#getTableNames()
	 */
	public String[] getTableNames() throws PsqlException {
		// The database is opened on first use and the handle is reused until close.
		if (m_dbHandle == -1) {
			try {
				m_dbHandle = _openDatabase(m_connectionHandle, m_uri.getDBName(), m_uri.getUser(), m_uri.getPassword());
			}
			catch (PsqlDDFOperationException ddfEx) {
				throw new PsqlDatabaseOpenException(m_uri, ddfEx.getOperation(), ddfEx.getErrorCode());
			}
		}
		return _getTableNames(m_dbHandle);
	}

	/* (non-Javadoc)
	 * @see pervasive.database.IBTRV#getTableDDFInfo(java.lang.String)
	 */
	public TableDDFInfo getTableDDFInfo(String tableName) throws PsqlException {
		// Reads m_dbHandle as is, so it relies on getTableNames having opened the database. For
		// example, types 16,16,int(4) get offsets 0,0,1 and the next offset is 5. Nine type-16
		// columns in a row get offset 0 for the first eight and 1 for the ninth.
		TableDDFInfo tblDef = _getTableDDFInfo(m_dbHandle, tableName);
		int currOffset = 0;
		int bitsCnt = 0;
		int prevColDataType = 0;
		// Compute column offsets: consecutive type 16 columns are packed as bits, up to 8 per byte,
		// and flag 4 columns take one extra leading byte
		for (int i = 0; i < tblDef.columnInfo.length; i++) {
			if (tblDef.columnInfo[i].type == Consts.BTR_BIT) {
				if (prevColDataType == Consts.BTR_BIT && bitsCnt >= 8) {
					// New byte started
					currOffset++;
					bitsCnt = 0;
				}
				bitsCnt++;
				tblDef.columnInfo[i].offset = currOffset;
			}
			else {
				if (prevColDataType == Consts.BTR_BIT) {
					currOffset++;
				}
				if ( (tblDef.columnInfo[i].flags & 4) != 0) {
					currOffset++;
				}
				tblDef.columnInfo[i].offset = currOffset;
				currOffset += tblDef.columnInfo[i].size;
			}
			prevColDataType = tblDef.columnInfo[i].type;
		}
		return tblDef;
	}	

	// Connect to server. The class lock guards the flag and the count that all instances share.
	private long connectServer(String hostName) throws PsqlConnectionException {
		synchronized (JNIBTRV.class) {
			// Start PV if it is not started yet
			if (!m_pvStarted) {
				// PV is started before the first connection and stays up until the count returns to
				// zero.
				_startPv();
				m_pvStarted = true;
			}

			long conHandle = 0;
			try {
				if (hostName != null) {
					// "localhost" in any case is passed to the native call as null.
					hostName = hostName.equalsIgnoreCase("localhost") ? null : hostName;  //$NON-NLS-1$
				}
				conHandle = _connectServer(hostName);
				// The count only increases after a successful connect.
				++m_connectionCnt;
				return conHandle;
			}
			catch (PsqlDDFOperationException ex) {
				// If the connect fails, PV is stopped and the started flag is cleared only when no
				// other connection is open.
				if (m_connectionCnt == 0) {
					_stopPv();
					m_pvStarted = false;
				}
				throw new PsqlConnectionException(ex, MessageCatalog.getServerConnectionMsg(hostName));
			}
		}
	}

	// Disconnect from server. The class lock guards the flag and the count that all instances share.
	private void disconnectServer(long connHandle) {
		synchronized (JNIBTRV.class) {
			_disconnectServer(connHandle);
			// The last disconnect stops PV, so the next connectServer starts it again.
			--m_connectionCnt;
			if (m_connectionCnt == 0 && m_pvStarted){
				_stopPv();
				m_pvStarted = false;
			}		
		}
	}

	private static synchronized void loadDLL() throws PsqlConnectionException {
		if (m_loaded) {
			return;
		}
		// m_loaded is set only after a successful load, so a failed load is retried on the next
		// construction. Any Throwable is rethrown as PsqlConnectionException.
		try {
			// Throws java.lang.SecurityException, java.lang.UnsatisfiedLinkError, java.lang.NullPointerException
			System.loadLibrary(dllName);
		}
		catch (Throwable t) {
			throw new PsqlConnectionException(t);
		}
		m_loaded = true;
	}

	/*****************************************************
	 *    J N I   M e t h o d s ' s    D e c l a r a t i o n
	 */

    private native int _invoke(short op, 
            byte[] posBlock, byte[] dataBuffer, int dataLen, byte[] keyBuffer, 
            short numKeys, int klen, short opS, byte[] keyPattern, OpResult res);

    private native void _startPv();
   
    private native void _stopPv();
    
	private native long _connectServer(String serverName) throws PsqlDDFOperationException;

	private native void _disconnectServer(long connectionHandle);

	private native int _openDatabase(long connectionHandle, String dbName, String userName, String userPwd) throws PsqlDDFOperationException;

	private native void  _closeDatabase(int handle);
	
	private native String _getDataPath(long conHandle, String defaultPath) throws PsqlDDFOperationException;
	
	private native String[] _getTableNames(int dbHandle) throws PsqlDDFOperationException;
	
	private native TableDDFInfo _getTableDDFInfo(int dbHandle, String tableName) throws PsqlDDFOperationException;

	private native String[] _getDBNamesList(long connHandle);
	
}
