package telnolor.xml;

/**
 * Stand-in for the XML library's factory of the one shared parser.
 */
public class SingletonFactory {

	private static final SimpleParser parser = new SimpleParser();

	public static SimpleParser getParserInstance() {
		return parser;
	}

}
