/*
 * Runs RunSql's main against a MariaDB test database, passing options for the driver, connection
 * URL, user, password and SQL file. Standard output is captured to check the CSV it prints. The
 * other tests check that a missing file and an unknown option raise exceptions from main.
 */
package net.fentevio.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs against the local MariaDB that scripts/setup-db.sh sets up.
 */
public class RunSqlTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the full set of options; only the SQL file changes between tests.
     */
    private String[] args(String file) {
        return new String[] {"-d", "org.mariadb.jdbc.Driver", "-c", "jdbc:mariadb://localhost:3306/central_test",
                "-u", "central", "--password", "central", "-f", file};
    }

    @Test
    public void printsTheQueryAsCsv() throws Exception {
        File sql = folder.newFile("query.sql");
        // The null column checks how SQL NULL is printed; the expected output has the literal text
        // null.
        Files.write(sql.toPath(), "select 1 as id, 'ABC' as prefix, null as name".getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is replaced with an auto-flushing stream, and the finally block restores
        // it even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            RunSql.main(args(sql.getPath()));
        }
        finally {
            System.setOut(stdout);
        }
        String nl = System.lineSeparator();
        // A header row of column labels, then one row for each result, with each line ending in
        // the platform line separator.
        assertEquals("id,prefix,name" + nl + "1,ABC,null" + nl, out.toString());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileFails() throws Exception {
        // This file is never created in the temporary folder.
        RunSql.main(args(new File(folder.getRoot(), "missing.sql").getPath()));
    }

    @Test(expected = CommandArgumentException.class)
    public void unknownOptionFails() throws Exception {
        RunSql.main(new String[] {"-x"});
    }

}
