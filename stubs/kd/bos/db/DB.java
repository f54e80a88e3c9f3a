// Stand-in for the platform's DB: runs the given SQL on one in-memory H2 database (MSSQLServer mode), parameters bound in order; the first use runs /schema.sql from the classpath.
package kd.bos.db;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.SqlParameter;

public class DB {
    private static final String URL = "jdbc:h2:mem:kdbos;DB_CLOSE_DELAY=-1;MODE=MSSQLServer";
    private static final String SCHEMA = "/schema.sql";
    private static boolean initialized;

    private DB() {
    }

    private static synchronized Connection connect() throws SQLException {
        Connection con = DriverManager.getConnection(URL, "sa", "");
        if (!initialized) {
            initialized = true;
            if (DB.class.getResource(SCHEMA) != null) {
                try (Statement st = con.createStatement()) {
                    st.execute("RUNSCRIPT FROM 'classpath:" + SCHEMA + "'");
                }
            }
        }
        return con;
    }

    private static PreparedStatement prepare(Connection con, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
        }
        return ps;
    }

    /** Reads every row of the query into a DataSet; algoKey only names the query. */
    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            String[] columns = new String[md.getColumnCount()];
            for (int i = 0; i < columns.length; i++) {
                columns[i] = md.getColumnLabel(i + 1);
            }
            List<Object[]> rows = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    Object v = rs.getObject(i + 1);
                    row[i] = v instanceof Clob ? ((Clob) v).getSubString(1, (int) ((Clob) v).length()) : v;
                }
                rows.add(row);
            }
            return new ListDataSet(columns, rows);
        } catch (SQLException e) {
            throw new IllegalStateException("query failed on route " + route + ": " + sql, e);
        }
    }

    /** Runs the query and hands its result set to the handler; the handler's answer is returned. */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("query failed on route " + route + ": " + sql, e);
        }
    }

    /** The same with named parameters, bound in the order given. */
    public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
        Object[] values = null;
        if (params != null) {
            values = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                values[i] = params[i].getValue();
            }
        }
        return query(route, sql, values, handler);
    }

    /** Runs an insert, update, delete or DDL statement and returns the update count. */
    public static int execute(DBRoute route, String sql, Object... params) {
        try (Connection con = connect(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.execute();
            return ps.getUpdateCount();
        } catch (SQLException e) {
            throw new IllegalStateException("execute failed on route " + route + ": " + sql, e);
        }
    }
}
