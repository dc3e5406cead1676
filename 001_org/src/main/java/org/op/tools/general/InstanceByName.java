/*
 * Creates an object from a fully qualified class name by reflection, through either the public
 * no-argument constructor or a declared constructor matched by parameter types. All overloads end
 * in one of two methods. Any exception from lookup or construction is logged through the shared
 * Logger unless logging is turned off, and the caller's errorCase value is then returned instead.
 */
package org.op.tools.general;

import java.lang.reflect.Constructor;

import org.op.tools.logging.Logger;

public class InstanceByName {

	public static Object getInstance(String className) {
		return getInstance(className, null);
	}

	public static Object getInstance(String className, Object errorCase) {
		return getInstance(className, errorCase, true);
	}

	public static Object getInstance(String className, Object errorCase, boolean logError) {
		try {
			Class<?> clazz = Class.forName(className);
			return clazz.getConstructor().newInstance();
		} catch (Exception e) {
		    if(logError) Logger.getLogger().log(e);
		}
		return errorCase;
	}

    public static Object getInstance(String className, Object errorCase, boolean logError, Object paramObj) {
        // The parameter type is taken from the argument's runtime class, so paramObj must not be
        // null, and a constructor declared with a supertype parameter is not matched.
        return getInstance(className, errorCase, logError, paramObj, paramObj.getClass());
    }

    public static Object getInstance(String className, Object errorCase, boolean logError, Object paramObj, Class<?> paramObjClass) {
        return getInstance(className, errorCase, logError, new Object[] { paramObj }, new Class<?>[] { paramObjClass });
    }

	public static Object getInstance(String className, Object errorCase, boolean logError, Object [] paramObjs, Class<?>[] paramObjClasses) {
		try {
			Class<?> clazz = Class.forName(className);
			Constructor<?> con = clazz.getDeclaredConstructor(paramObjClasses);
			return con.newInstance(paramObjs);
		} catch (Exception e) {
            if(logError) Logger.getLogger().log(e);
		}
		return errorCase;
	}

}
