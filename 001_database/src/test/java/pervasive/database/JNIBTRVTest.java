/*
 * Checks the bridge's catalog calls through a live Database on the database catalog. It covers
 * listing databases and tables, the data path, and the column offsets worked out for two tables.
 * setUp writes the table files Flags and Bits, and the offsets test depends on their exact
 * contents.
 */
package pervasive.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the catalog calls of JNIBTRV, reached through a Database, on the engine stand-in.
 */
public class JNIBTRVTest {

	/**
	 * This is null when the variable is unset, which makes Paths.get in setUp throw.
	 */
	private static final String DATA = System.getenv("JNIBTRV_DATA");

	private Database m_database;

	@Before
	public void setUp() throws Exception {
		Path db = Paths.get(DATA, "catalog");
		Files.createDirectories(db);
		// Four lines, matching the four offsets that readsTheColumnOffsetsOfATable expects for
		// Flags.
		Files.write(db.resolve("Flags"), "16 1 0\n16 1 0\n1 4 0\n0 10 4\n".getBytes());
		// Nine identical lines, matching the nine offsets expected for Bits.
		Files.write(db.resolve("Bits"), "16 1 0\n".repeat(9).getBytes());
		m_database = new Database(DBURI.createLoginURI("alice", "localhost", "catalog", null), "UTF-8");
	}

	@After
	public void tearDown() {
		m_database.close();
	}

	@Test
	public void listsTheDatabasesOfThisMachineOnly() throws Exception {
		assertTrue(Arrays.asList(m_database.getBTRV().getDatabaseNames("localhost")).contains("catalog"));
		try {
			// Listing the databases of another host fails with the same connection message as
			// opening a Database there.
			m_database.getBTRV().getDatabaseNames("db.example");
			fail();
		}
		catch (PsqlConnectionException e) {
			assertEquals("Cannot connect to the database server db.example", e.getMessage());
		}
		// the failed connect leaves the engine started for the connection that is open
		assertEquals(DATA, m_database.getBTRV().getDataPath("/default"));
	}

	@Test
	public void tellsTheDataPath() throws Exception {
		// closing another database twice does not stop the engine under this one
		Database other = new Database(DBURI.createLoginURI("bob", "localhost", "catalog", null), "UTF-8");
		other.close();
		other.close();
		assertEquals(DATA, m_database.getBTRV().getDataPath("/default"));
	}

	@Test
	public void listsTheTablesOfADatabase() throws Exception {
		// The expected order is alphabetical, even though setUp writes Flags first.
		assertArrayEquals(new String[] {"Bits", "Flags"}, m_database.getBTRV().getTableNames());
		// Constructing a Database for a missing database succeeds. The failure shows up only on
		// the first catalog call, as a PsqlDatabaseOpenException whose message is the URI.
		Database missing = new Database(DBURI.createLoginURI("alice", "localhost", "nodb", null), "UTF-8");
		try {
			missing.getBTRV().getTableNames();
			fail();
		}
		catch (PsqlDatabaseOpenException e) {
			assertEquals("btrv://alice@localhost/nodb", e.getMessage());
		}
		finally {
			// Closed in finally, so the bridge is shut down even when an assertion fails.
			missing.close();
		}
	}

	@Test
	public void readsTheColumnOffsetsOfATable() throws Exception {
		IBTRV btrv = m_database.getBTRV();
		btrv.getTableNames();
		// The first two columns, written like those of Bits, share offset 0; the third follows at
		// 1 and the last starts at 6.
		assertArrayEquals(new int[] {0, 0, 1, 6}, offsets(btrv.getTableDDFInfo("Flags")));
		// Eight of the identical columns share offset 0, and the ninth moves to 1.
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 1}, offsets(btrv.getTableDDFInfo("Bits")));
	}

	/**
	 * Pulls out just the offsets, in column order, so whole layouts can be compared with one array
	 * assertion.
	 */
	private static int[] offsets(TableDDFInfo info) {
		int[] offsets = new int[info.columnInfo.length];
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = info.columnInfo[i].offset;
		}
		return offsets;
	}
}
