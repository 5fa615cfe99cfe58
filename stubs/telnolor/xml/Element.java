package telnolor.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the XML library's element: a name, attributes in the order set, and text and
 * children in the order added.
 */
public class Element {

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<Object> nodes = new ArrayList<>();

	public Element(String name) {
		this.name = name;
	}

	public String getAttribute(String attName) {
		return attributes.get(attName);
	}

	public void setAttribute(String attName, String value) {
		attributes.put(attName, value);
	}

	public void removeAttribute(String attName) {
		attributes.remove(attName);
	}

	public void addChild(Element child) {
		nodes.add(child);
	}

	public void addCData(String text) {
		nodes.add(text);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		attributes.forEach((key, value) -> sb.append(' ').append(key).append("=\"").append(escape(value)).append('"'));
		if (nodes.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		for (Object node : nodes) {
			sb.append(node instanceof Element ? node : escape((String) node));
		}
		return sb.append("</").append(name).append('>').toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
