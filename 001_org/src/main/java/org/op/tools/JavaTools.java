/*
 * Reflection helpers that find a declared field or method by name, walking from the given class up
 * through its superclasses.
 */
package org.op.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JavaTools
{
	/**
	 * The nearest declaration wins, and private members of superclasses are found too. If no class
	 * in the chain declares the field, the exception from the root class lookup is rethrown.
	 */
	public static Field getField(Class c, String name) throws NoSuchFieldException
	{
		while (true)
		{
			try
			{
				return c.getDeclaredField(name);
			}
			catch (NoSuchFieldException e)
			{
				c = c.getSuperclass();
				if (c==null)
				{
					throw e;
				}
			}
		}
	}

	public static Field getField(Object o, String name) throws NoSuchFieldException
	{
		return getField(o.getClass(),name);
	}

	public static Method getMethod(Class c, String name) throws NoSuchMethodException
	{
		while (true)
		{
			try
			{
				// Only a method with exactly one long parameter matches, so same-named overloads
				// with other parameters are passed over.
				return c.getDeclaredMethod(name, long.class);
			}
			catch (NoSuchMethodException e)
			{
				c = c.getSuperclass();
				if (c==null)
				{
					throw e;
				}
			}
		}
	}
	
	public static Method getMethod(Object o, String name) throws NoSuchMethodException
	{
		return getMethod(o.getClass(),name);
	}
}
