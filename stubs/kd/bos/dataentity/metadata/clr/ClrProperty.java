// Stand-in for the platform's ClrProperty: reads and writes a bean property through its getter and setter.
package kd.bos.dataentity.metadata.clr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

public abstract class ClrProperty implements IDataEntityProperty {
    private final String name;
    private final Method getter;
    private final Method setter;
    private IDataEntityType parent;

    protected ClrProperty(String name, Method getter, Method setter) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        getter.setAccessible(true);
        if (setter != null) {
            setter.setAccessible(true);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return getter.getReturnType();
    }

    @Override
    public IDataEntityType getParent() {
        return parent;
    }

    void setParent(IDataEntityType parent) {
        this.parent = parent;
    }

    /** Bean properties carry no caption. */
    @Override
    public LocaleString getDisplayName() {
        return null;
    }

    public boolean isReadOnly() {
        return setter == null;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return invoke(getter, dataEntity);
    }

    @Override
    public void setValue(Object dataEntity, Object value) {
        if (setter == null) {
            throw new IllegalStateException("property " + name + " is read-only");
        }
        invoke(setter, dataEntity, value);
    }

    private static Object invoke(Method m, Object target, Object... args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
