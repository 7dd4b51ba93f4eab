/*
 * Checks that btrv URI strings are parsed into their parts, that malformed ones are rejected with
 * exact messages, and that URI strings are built from parts. It also checks equality between built
 * and parsed URIs.
 */
package pervasive.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DBURITest {

	@Test
	public void parsesAURIString() throws Exception {
		DBURI uri = new DBURI("btrv://alice@localhost/demodata?table=Person&pwd=secret");
		assertEquals("alice", uri.getUser());
		assertEquals("localhost", uri.getHost());
		assertEquals("demodata", uri.getDBName());
		assertEquals("Person", uri.getTable());
		assertEquals("secret", uri.getPassword());
	}

	@Test
	public void rejectsMalformedURIsWithTheCatalogMessage() {
		// A null string is refused with a malformed-URI exception rather than a
		// NullPointerException.
		assertMalformed(null, "Malformed database URI: null");
		// The empty URI is inserted into the message, leaving two spaces.
		assertMalformed("", "The database URI  has no protocol name");
		assertMalformed("demodata", "The database URI demodata has no protocol name");
		// Only the btrv protocol is accepted, and any other is named in the message.
		assertMalformed("http://localhost/demodata", "Unsupported database URI protocol: http");
	}

	private static void assertMalformed(String uri, String message) {
		try {
			new DBURI(uri);
			fail(uri);
		}
		catch (PsqlMalformedURIException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void buildsURIsFromParts() throws Exception {
		// A null password adds no query part.
		assertEquals("btrv://alice@localhost/demo", DBURI.createLoginURI("alice", "localhost", "demo", null).toString());
		assertEquals("btrv://localhost/demo?table=Person", DBURI.createTableURI("localhost", "demo", "Person").toString());
		assertEquals("btrv://localhost/demo?dbfile=file.ddf", DBURI.createDBFileURI("localhost", "demo", "file.ddf").toString());
		// A null database and an empty file name reduce the URI to protocol and host.
		assertEquals("btrv://localhost", DBURI.createFileURI("localhost", null, "").toString());
		assertTrue(DBURI.createTableURI("localhost", "demo", "Person").equals(new DBURI("btrv://localhost/demo?table=Person")));
		// URIs that differ only in the table are not equal.
		assertFalse(DBURI.createTableURI("localhost", "demo", "Person").equals(DBURI.createTableURI("localhost", "demo", "Pet")));
	}
}
