package telnolor.xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the XML library's parser. It keeps no state: a tag cut off at the end of a call
 * waits in the handler for the next call.
 */
public class SimpleParser {

	private static final Pattern ATTRIBUTE = Pattern.compile("([^\\s=]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

	public void parse(DomBuilderHandler handler, char[] data, int off, int len) {
		StringBuilder buf = handler.unread.append(data, off, len);
		int pos = 0;
		int lt;
		int gt;
		while ((lt = buf.indexOf("<", pos)) >= 0 && (gt = buf.indexOf(">", lt)) >= 0) {
			handler.text(unescape(buf.substring(pos, lt)));
			String tag = buf.substring(lt + 1, gt);
			pos = gt + 1;
			if (tag.startsWith("/")) {
				handler.endElement();
			} else if (!tag.startsWith("?") && !tag.startsWith("!")) {
				Element elem = new Element(tag.split("[\\s/]", 2)[0]);
				Matcher attribute = ATTRIBUTE.matcher(tag);
				while (attribute.find()) {
					String value = attribute.group(2);
					elem.setAttribute(attribute.group(1), unescape(value != null ? value : attribute.group(3)));
				}
				handler.startElement(elem);
				if (tag.endsWith("/")) {
					handler.endElement();
				}
			}
		}
		buf.delete(0, pos);
	}

	private static String unescape(String text) {
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}

}
