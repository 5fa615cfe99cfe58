package telnolor.xmpp.jid;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import telnolor.util.stringprep.TelnolorStringprepException;

/**
 * Stand-in for the XMPP library's bare JID; jxmpp checks the address.
 */
public class BareJID {

	private final BareJid jid;

	private BareJID(BareJid jid) {
		this.jid = jid;
	}

	public static BareJID bareJIDInstance(String jid) throws TelnolorStringprepException {
		try {
			return new BareJID(JidCreate.bareFrom(jid));
		} catch (XmppStringprepException ex) {
			throw new TelnolorStringprepException(ex);
		}
	}

	@Override
	public String toString() {
		return jid.toString();
	}

}
