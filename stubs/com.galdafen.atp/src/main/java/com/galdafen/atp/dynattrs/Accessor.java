// Stand-in for the ATP dynamic attributes library: only the members the SEC plug-ins call.
package com.galdafen.atp.dynattrs;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Reads JavaBean properties of an object by name.
 */
public final class Accessor {
	private Accessor() {
	}

	private static PropertyDescriptor find(Object bean, String name) {
		try {
			for (PropertyDescriptor d : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
				if (d.getName().equals(name) && d.getReadMethod() != null) {
					return d;
				}
			}
		} catch (IntrospectionException e) {
			// no properties
		}
		return null;
	}

	public static boolean hasBeanProperty(Object bean, String name) {
		return find(bean, name) != null;
	}

	public static Object getBeanProperty(Object bean, String name) {
		PropertyDescriptor d = find(bean, name);
		try {
			return d == null ? null : d.getReadMethod().invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
