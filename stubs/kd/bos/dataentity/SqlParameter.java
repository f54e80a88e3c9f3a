// Stand-in for the platform's SqlParameter: a named, typed value bound into a SQL statement.
package kd.bos.dataentity;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class SqlParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;
    private int dbType;
    private Object value;

    public SqlParameter() {
    }

    /** A parameter named as the SQL names it, with its java.sql.Types code and value. */
    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    @SimplePropertyAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    @SimplePropertyAttribute
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
