package com.jaldetra.fundwinbroker;

import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens a JDBC connection to the broker's SQL Server database. The driver class and URL come
 * from the system properties fundwin.db.driver and fundwin.db.url, by default jTDS on localhost.
 */
public class ConnectionClass {

    public static final String DEFAULT_DRIVER = "net.sourceforge.jtds.jdbc.Driver";
    public static final String DEFAULT_URL = "jdbc:jtds:sqlserver://localhost:1433/FUNDWINBROKER";

    /** Returns a new connection, or null when none can be made. */
    public Connection CONN() {
        // Some callers run on the main thread, where network access is otherwise refused.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Connection connection = null;
        try {
            Class.forName(System.getProperty("fundwin.db.driver", DEFAULT_DRIVER));
            connection = DriverManager.getConnection(System.getProperty("fundwin.db.url", DEFAULT_URL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    /** Closes the connection, with its statements and result sets; null or a failed close is ignored. */
    public static void close(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
