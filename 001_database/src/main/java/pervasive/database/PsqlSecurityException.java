/*
 * Reports a refused open, login or logout, such as a resource that was not found. Callers learn
 * the reason from the message.
 */
package pervasive.database;

/**
 * A failed open, login or logout.
 */
public class PsqlSecurityException extends PsqlException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @param op Engine operation that failed
	 * @param status Status the engine returned
	 * @param msg Message of the catalog for that status
	 */
	public PsqlSecurityException(int op, int status, String msg) {
		super(msg);
	}
}
