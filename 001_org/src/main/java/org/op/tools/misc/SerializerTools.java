/*
 * Converts an object to Java serialization bytes and back; getObject reverses getBytes and needs
 * the object's classes on the classpath.
 */
package org.op.tools.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java serialization to and from byte arrays.
 */
public class SerializerTools {

	public static byte[] getBytes(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream is closed before toByteArray, so its buffered data is flushed into bytes.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	public static Object getObject(byte[] b) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
			return in.readObject();
		}
	}
}
