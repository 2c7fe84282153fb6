/*
 * Checks that DBUtil.main, run with propsSet cleared, prints a MariaDB connection; standard output
 * is captured into a buffer and restored in finally even if main throws.
 */
package util.db;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DBUtilTest
{
	@Test
	public void mainPrintsTheOpenConnection() throws Exception
	{
		DBUtil.propsSet = false;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			DBUtil.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString(), printed.toString().contains("org.mariadb.jdbc.Connection"));
	}
}
