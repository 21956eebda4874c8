// Stand-in for the SEC translator: only the members the SEC plug-ins call.
package ru.ispras.redverst.frontend.se.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hash table that also gives its values back in the order they were put.
 */
public class OrderedHashTable {
	private final Map<String, Object> map = new HashMap<String, Object>();
	private final List<Object> values = new ArrayList<Object>();

	void put(String key, Object value) {
		map.put(key, value);
		values.add(value);
	}

	Object get(String key) {
		return map.get(key);
	}

	public int size() {
		return values.size();
	}

	public Object get(int index) {
		return values.get(index);
	}
}
