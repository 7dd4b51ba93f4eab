/*
 * Exercises resource opening, login and logout on a data folder named by JNIBTRV_DATA, where setUp
 * writes the database demo with one table file. Each test gets a fresh Database, which tearDown
 * closes. Failures are checked by exception type and exact message.
 */
package pervasive.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs DBUtil on the engine stand-in, with a data folder holding the database "demo" and its
 * table "Person".
 */
public class DBUtilTest {

	private Database m_database;

	@Before
	public void setUp() throws Exception {
		// Paths.get throws NullPointerException when JNIBTRV_DATA is unset, so the variable must
		// be set for any test to run.
		Path db = Paths.get(System.getenv("JNIBTRV_DATA"), "demo");
		Files.createDirectories(db);
		Files.write(db.resolve("Person"), "1 4 0\n".getBytes());
		m_database = new Database(DBURI.createLoginURI("alice", "localhost", "demo", "secret"), "UTF-8");
	}

	@After
	public void tearDown() {
		m_database.close();
	}

	@Test
	public void opensAResourceThatIsThere() throws Exception {
		// Both openDBResource overloads must succeed for an existing table. The second takes extra
		// numeric and owner arguments and a URI without a host.
		DBUtil.openDBResource(m_database.createSCursor(1024), DBURI.createTableURI("localhost", "demo", "Person"), null);
		DBUtil.openDBResource(m_database.createSCursor(1024), 17000, DBURI.createTableURI(null, "demo", "Person"), "owner", 0);
		try {
			DBUtil.openDBResource(m_database.createSCursor(1024), DBURI.createTableURI("localhost", "demo", "Pet"), null);
			fail();
		}
		catch (PsqlSecurityException e) {
			// A table with no file is refused as a missing resource, and the message contains the
			// full table URI.
			assertEquals("The resource btrv://localhost/demo?table=Pet was not found", e.getMessage());
		}
	}

	@Test
	public void logsInAndOut() throws Exception {
		DBURI login = DBURI.createLoginURI("alice", "localhost", "demo", "secret");
		DBUtil.login(m_database, login);
		// The first logout succeeds and a second one for the same user must fail, so logout undoes
		// what login set up.
		DBUtil.logout(m_database, login);
		try {
			DBUtil.logout(m_database, login);
			fail();
		}
		catch (PsqlSecurityException e) {
			assertEquals("User alice is not logged in to the database demo", e.getMessage());
		}
		try {
			// A login to a database that has no folder is refused as a missing resource, and the
			// message names the login URI.
			DBUtil.login(m_database, DBURI.createLoginURI("alice", "localhost", "nodb", null));
			fail();
		}
		catch (PsqlSecurityException e) {
			assertEquals("The resource btrv://alice@localhost/nodb was not found", e.getMessage());
		}
	}

	@Test
	public void refusesAnotherHost() {
		try {
			// A Database for a host other than localhost fails already in its constructor.
			new Database(DBURI.createLoginURI("alice", "db.example", "demo", null), "UTF-8");
			fail();
		}
		catch (PsqlConnectionException e) {
			assertEquals("Cannot connect to the database server db.example", e.getMessage());
		}
	}
}
