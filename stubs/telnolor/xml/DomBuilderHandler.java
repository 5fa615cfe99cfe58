package telnolor.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

/**
 * Stand-in for the XML library's DOM builder: builds the elements that {@link SimpleParser} reads
 * and keeps what a call left unread for the next one.
 */
public class DomBuilderHandler {

	final StringBuilder unread = new StringBuilder();
	private final Deque<Element> open = new ArrayDeque<>();
	private final Queue<Element> parsed = new ArrayDeque<>();

	public Queue<Element> getParsedElements() {
		return parsed;
	}

	void startElement(Element elem) {
		if (!open.isEmpty()) {
			open.peek().addChild(elem);
		}
		open.push(elem);
	}

	void endElement() {
		Element elem = open.poll();
		if (elem != null && open.isEmpty()) {
			parsed.add(elem);
		}
	}

	void text(String text) {
		if (!open.isEmpty() && !text.isEmpty()) {
			open.peek().addCData(text);
		}
	}

}
