// Stand-in for the ATP tree library: only the members the SEC plug-ins call.
package com.galdafen.atp.tree;

import com.galdafen.atp.text.location.Position;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree node with a parent, a position and named attributes.
 */
public class Node {
	private Node parent;
	private Position position;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}
}
