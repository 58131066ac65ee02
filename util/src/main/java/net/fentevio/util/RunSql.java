/*
 * Command-line tool that loads a JDBC driver class, reads one SQL query from a file and runs it.
 * It prints the result to standard output as comma-separated text: a header row of column names,
 * then one row per record. The -d, -c, -u, -p and -f options are registered through the
 * CommandSupport initOptions hook. Values are printed exactly as returned, with no quoting or
 * escaping.
 */
package net.fentevio.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

public class RunSql extends CommandSupport {

    public static void main(final String[] args) throws Exception {
        new RunSql(args).main();
    }

    protected RunSql(final String[] args) {
        super(args);
    }

    @Override
    protected void initOptions() {
        addOption("d", "driver", true, "driver class");
        addOption("c", "connect", true, "database connection url");
        addOption("u", "user", true, "database user");
        addOption("p", "password", true, "database password");
        addOption("f", "file", true, "SQL statement file");
    }

    private void main() throws Exception {
        // Loading the class lets a driver that registers itself in a static initializer reach
        // DriverManager before getConnection is called.
        Class.forName(getOptionValue("d"));
        String sql = readFile();
        Connection cn = DriverManager.getConnection(getOptionValue("c"), getOptionValue("u"), getOptionValue("p"));
        try {
            Statement st = cn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            ResultSetMetaData md = rs.getMetaData();
            int cols = md.getColumnCount();
            // JDBC column indexes start at 1; a comma goes before every column except the first.
            for (int i = 1; i <= cols; i++) {
                if (i > 1) {
                    print(",");
                }
                print(md.getColumnName(i));
            }
            println();
            while (rs.next()) {
                for (int i = 1; i <= cols; i++) {
                    if (i > 1) {
                        print(",");
                    }
                    // A SQL NULL prints as the word null, because PrintStream.print writes "null"
                    // for a null string.
                    print(rs.getString(i));
                }
                println();
            }
            rs.close();
            st.close();
        }
        finally {
            cn.close();
        }
    }

    private String readFile() throws IOException {
        Reader in = new FileReader(getOptionValue("f"));
        char[] buf = new char[1024];
        StringBuilder sb = new StringBuilder();
        for (int read = 0; (read = in.read(buf)) > -1;) {
            sb.append(buf, 0, read);
        }
        in.close();
        return sb.toString();
    }

    private void print(final String s) {
        System.out.print(s);
    }

    private void println() {
        System.out.println();
    }

}
