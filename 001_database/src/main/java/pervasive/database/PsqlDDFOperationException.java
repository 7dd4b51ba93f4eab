/*
 * Carries the code of the failing catalog operation and the engine's error code along with the
 * message.
 */
package pervasive.database;

/**
 * A failed catalog (DDF) call of the engine. The native methods throw it.
 */
public class PsqlDDFOperationException extends PsqlException {
	
	private static final long serialVersionUID = 1L;

	private int m_operation;
	private int m_errorCode;

	/**
	 * Both codes are stored as given, with no check of their range.
	 */
	public PsqlDDFOperationException(int operation, int errorCode, String msg) {
		super(msg);
		m_operation = operation;
		m_errorCode = errorCode;
	}

	public int getOperation() {
		return m_operation;
	}

	public int getErrorCode() {
		return m_errorCode;
	}
}
