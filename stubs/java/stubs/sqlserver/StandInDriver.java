/*
 * Stands in for SQL Server (reached with the jTDS driver) where none can be had: this JDBC driver
 * hands the app's T-SQL to PostgreSQL through PostgreSQL's own driver (see stubs/db/start.sh).
 *
 * It accepts jdbc:sqlserverstandin://HOST:PORT/DB?user=... and connects to
 * jdbc:postgresql://HOST:PORT/DB?user=... with stringtype=unspecified (strings bound to int
 * columns, as jTDS allows) and DateStyle MDY (the app's '1/31/2025' date literals). The SQL given
 * to prepareStatement and to a created Statement's executeQuery / executeUpdate / execute is
 * rewritten: "select TOP n ..." becomes "select ... limit n", and isnull( becomes coalesce(.
 */
package stubs.sqlserver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInDriver implements Driver {

    public static final String PREFIX = "jdbc:sqlserverstandin:";

    private static final Pattern TOP = Pattern.compile(
            "^(\\s*select\\s+)top\\s+(\\d+)\\s+(.*?)\\s*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern ISNULL = Pattern.compile("\\bisnull\\s*\\(", Pattern.CASE_INSENSITIVE);

    static {
        try {
            DriverManager.registerDriver(new StandInDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Driver postgres = new org.postgresql.Driver();

    /** T-SQL to PostgreSQL, for the two constructs the app uses that PostgreSQL lacks. */
    public static String rewrite(String sql) {
        Matcher top = TOP.matcher(sql);
        if (top.matches()) {
            sql = top.group(1) + top.group(3) + " limit " + top.group(2);
        }
        return ISNULL.matcher(sql).replaceAll("coalesce(");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String rest = url.substring(PREFIX.length());
        String pgUrl = "jdbc:postgresql:" + rest + (rest.indexOf('?') < 0 ? "?" : "&")
                + "stringtype=unspecified&options=-c%20DateStyle=ISO,MDY";
        Connection connection = postgres.connect(pgUrl, info == null ? new Properties() : info);
        return (Connection) wrap(connection, Connection.class);
    }

    private static Object wrap(Object target, Class<?> type) {
        return Proxy.newProxyInstance(StandInDriver.class.getClassLoader(), new Class<?>[] {type},
                new Rewriting(target));
    }

    /** Rewrites the SQL argument of the calls listed above and wraps created Statements. */
    private static final class Rewriting implements InvocationHandler {
        private final Object target;

        Rewriting(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (args != null && args.length > 0 && args[0] instanceof String
                    && (name.equals("prepareStatement") || name.equals("executeQuery")
                        || name.equals("executeUpdate") || name.equals("execute"))) {
                args[0] = rewrite((String) args[0]);
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (name.equals("createStatement")) {
                return wrap(result, Statement.class);
            }
            return result;
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
