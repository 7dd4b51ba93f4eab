/*
 * Signals that no engine session could be set up, keeping the underlying exception as the cause.
 */
package pervasive.database;

/**
 * The native library did not load, or the server was not reached.
 */
public class PsqlConnectionException extends PsqlException {
	
	private static final long serialVersionUID = 1L;

	public PsqlConnectionException(Throwable cause) {
		// The message is the cause's toString, or "null" when the cause is null.
		super(String.valueOf(cause), cause);
	}

	public PsqlConnectionException(Exception cause, String msg) {
		super(msg, cause);
	}
}
