/*
 * Looks up the library's user messages by key and fills in their arguments, so every exception
 * text comes from one resource bundle.
 */
package pervasive.database;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The library's messages, read from the resource bundle pervasive.database.messages and
 * formatted with MessageFormat.
 */
public final class MessageCatalog {

	/**
	 * The bundle is loaded once, when the class initializes. If it is missing, the first use of
	 * the class fails with ExceptionInInitializerError.
	 */
	private static final ResourceBundle m_bundle = ResourceBundle.getBundle("pervasive.database.messages"); //$NON-NLS-1$

	private MessageCatalog() {
		
	}

	/**
	 * Formats the message of the given key.
	 * @param key Message key
	 * @param args Arguments of the message
	 * @return The formatted message
	 * @throws java.util.MissingResourceException If the catalog has no such key
	 */
	public static String getMsg(String key, Object... args) {
		// MessageFormat treats single quotes as escapes, so a literal quote in a catalog text must
		// be doubled.
		return MessageFormat.format(m_bundle.getString(key), args);
	}

	/**
	 * Gets the message telling that the server could not be reached.
	 * @param host Host name of the server
	 */
	public static String getServerConnectionMsg(String host) {
		return getMsg("server.connection.msg", host); //$NON-NLS-1$
	}
}
