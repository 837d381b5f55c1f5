package danger.parsing;

import danger.helpers.AddToContactsHelper;
import danger.net.URL;
import danger.util.StringUtils;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Vector;

/**
  * The standard format for a mailto URL context is:
  * <pre>
  * <code>mailto:address?subject=Hi There!&to=Name&lt;address&gt;&body=Hi, whats up?</code>
  * </pre>
  * Additionally you can supply other header components like:
  * <ul>
  * <li>cc
  * <li>bcc
  * <li>returnToSender
  * </ul>
  */
public final class Mailto {

	/**
	  * Parses the specified mailto URL, returning a Hashtable of the desired content ONLY - for example,
	  * if no cc recipient is supplied in the mailto URL, then a "cc" entry will not be present in the
	  * hashtable we return. The hashtable can contain entries:
	  * <ol>
	  * <li><tt>to</tt>, whose value is a String[n][2] where n is the number of recipients and for recipient
	  *     index i, get(to)[i][0] contains an optional name and get(to)[i][1] contains an EMail
	  * <li><tt>cc</tt>, if supplied in the mailto URL
	  * <li><tt>bcc</tt>, if supplied in the mailto URL
	  * <li><tt>subject</tt>, if supplied in the mailto URL
	  * <li><tt>body</tt>, if supplied in the mailto URL
	  * <li><tt>returnToSender</tt>, if supplied in the mailto URL
	  * </ol>
	  * @param	mailto		The mailto URL to parse
	  * @return	A hashtable as described above 
	  */
	public static final Hashtable parse(String mailto) {
		// Path addresses and the to= argument are both collected before parsing, so the path is
		// decoded here while arguments are taken as getArgument returns them.
		URL url = new URL(mailto);

		// First we pull out the "to" field -- separated by commas
		// Fall back to the to= argument with a comma addendum
		String toPath = URLDecoder.decode(escapePlus(url.getPath()));
		String toArg = url.getArgument("to");
		String subject = url.getArgument("subject");
		String body = url.getArgument("body");
		String cc = url.getArgument("cc");
		String bcc = url.getArgument("bcc");
		String[][] to = null;
		String[][] ccList = null;
		String[][] bccList = null;
	
		// extract the returnToSender field
		String rtns = url.getArgument("returnToSender");
	
		// The to= argument is joined to the path with a comma so parse822 splits both as one list.
		// For example, "mailto:a@x?to=Bob<b@x>" gives [["", "a@x"], ["Bob", "b@x"]].
		if (!StringUtils.isEmpty(toArg)) {
			if (!StringUtils.isEmpty(toPath)) {
				toPath += ',' + toArg;
			} else {
				toPath = toArg;
			}
		}
	
		if (!StringUtils.isEmpty(toPath)) {
			to = parse822(toPath);
		}
	
		if (!StringUtils.isEmpty(cc)) {
			ccList = parse822(cc);
		}

		if (!StringUtils.isEmpty(bcc)) {
			bccList = parse822(bcc);
		}

		Hashtable ret = new Hashtable();
		if (to != null) {
			ret.put("to", to);
		}
		if (ccList != null) {
			ret.put("cc", ccList);
		}
		if (bccList != null) {
			ret.put("bcc", bccList);
		}
		// Body and subject are kept even when empty, while returnToSender must be non-empty.
		if (body != null) {
			ret.put("body", body);
		}
		if (subject != null) {
			ret.put("subject", subject);
		}
		if (!StringUtils.isEmpty(rtns)) {
			ret.put("returnToSender", rtns);
		}
	
		return ret;
	}
	
	/**
	 * Splits an address list on commas or semicolons into {name, email} pairs. Returns null when
	 * no entry is found, so parse leaves the key out.
	 */
	private static final String[][] parse822(String src) {	
		int len = src.length();
	
		Vector recips = new Vector();
		StringBuffer angle = new StringBuffer();
		StringBuffer paren = new StringBuffer();
		StringBuffer neither = new StringBuffer();
		boolean neithersp = false;
		
		for (int i = 0; i < len; i++) {
			char c = src.charAt(i);
			
			// Check for comma or semicolon
			if (c == ',' || c == ';') {
				recip822(recips,angle,paren,neither);
				continue;
			}
			
			// Check for colon
			if (c == ':') {
				// A colon ends a group label such as "team:". Any text gathered before it is
				// dropped, not kept as a recipient.
				angle = new StringBuffer();
				paren = new StringBuffer();
				neither = new StringBuffer();
				continue;
			}
			
			// Check for open paren
			if (c == '(') {
				// Nested parentheses are tracked by depth. An unclosed comment takes the rest of
				// the input.
				int depth = 1;
				int j;
				for (j=i+1; j < len && depth > 0; j++) {	
					c = src.charAt(j);
					
					if (c == '(') {
						depth++;
					} else if (c == ')') {
						depth--;
					}
					
					if (depth > 0) {
						paren.append(c);
					}
				}
				// j is one past the closing paren, so backing up one lets the loop increment land
				// there.
				i = j - 1;
				continue;
			}
			
			// Check for open angle
			if (c == '<') {
				int j;
				for (j=i+1; j < len; j++) {
					c = src.charAt(j);
					if (c == '>') {
						break;	
					}
					
					if (c != ' ' && c != '\r' && c != '\n') {
						angle.append(c);
					}
				}
				// i lands on the closing '>', or on len when it is missing, and the loop increment
				// steps past it.
				i = j;
				continue;
			}
			
			// Check for open string
			if (c == '"') {
				if (neithersp) {
					neither.append(' ');
					neithersp = false;
				}

				int j;
				for (j=i+1; j < len; j++) {
					c = src.charAt(j);
					
					// Check for escaped character
					if (c == '\\' && j+1 < len) {
						neither.append(src.charAt(j+1));
						j++;
						continue;
					}
					
					// Check for close string
					if (c == '"') {
						break;
					}
					
					neither.append(c);
				}
				i = j;
				continue;
			}
			
			// Check for whitespace
			if (c == '\r' || c == '\n' || c == '\t') {
				// Leading line breaks and tabs are dropped, and a run of them inside text becomes
				// one space before the next character.
				if (neither.length() != 0) {
					neithersp = true;
				}
				continue;
			}
			
			// Else we must be some other junk we shouldn't really care about
			if (neithersp) {
				neither.append(' ');
				neithersp = false;
			}
			
			neither.append(c);
		}
		
		// Finish out the remaining recip if necessary
		recip822(recips,angle,paren,neither);
		
		if (recips.size() == 0) {
			return null;
		}
		
		String[][] r = new String[recips.size()][];
		recips.copyInto(r);
		return r;
	}
	
	private static final void recip822(Vector v, StringBuffer angle, StringBuffer paren, StringBuffer neither) {
		// With an angle address, the loose text is the name. Otherwise the loose text is the
		// address and any parenthesised comment is the name. Entries with neither are skipped, so
		// "a,,b" gives two recipients.
		if (angle.length() != 0) {
			String[] r = new String[2];
			r[0] = neither.toString().trim();
			r[1] = angle.toString().trim();
			v.addElement(r);
		} else if (neither.length() != 0) {
			String[] r = new String[2];
			r[0] = paren.toString().trim();
			r[1] = neither.toString().trim();
			v.addElement(r);
		}
		
		// The buffers are cleared in place because parse822 keeps using the same objects.
		angle.delete(0,angle.length());
		paren.delete(0,paren.length());
		neither.delete(0,neither.length());
	}

	/**
	  * Builds an AddToContactsHelper holding all recipients from the MailTo url.
	  *
	  * @param mailto	The MailTo URL to take recipients from
	  * @return	A helper with one entry per recipient, or a single empty entry if there are none
	  */
	public static final AddToContactsHelper addToContactsFrom(String mailto) {
		Hashtable ct = parse(mailto);
		String[][] to = (String[][])ct.get("to");
		String[][] cc = (String[][])ct.get("cc");
		String[][] bcc = (String[][])ct.get("bcc");

		int numRecips = 0;
		if (to != null) {
			numRecips += to.length;
		}
		
		if (cc != null) {
			numRecips += cc.length;
		}
		
		if (bcc != null) {
			numRecips += bcc.length;
		}

		if (numRecips > 0) {
			AddToContactsHelper helper = AddToContactsHelper.newEmailInterface(numRecips);
			// Recipients are numbered across to, cc and bcc in that order, so x runs from 0 to
			// numRecips - 1.
			int x = 0;
			for (int i=0; i < 3; i++) {
				String[][] sub = null;
				if (i == 0) {
					sub = to;
				} else if (i == 1) {
					sub = cc;
				} else {
					sub = bcc;
				}
					
				if (sub != null) {
					for (int j=0; j < sub.length; j++) {
						helper.setName(x,sub[j][0]);
						helper.setEmail(x,sub[j][1]);
						x++;
					}
				}
			}
			
			return helper;
		} else {
			// With no recipients, a one-entry helper is still returned and nothing is set on it.
			return AddToContactsHelper.newEmailInterface(1);
		} 
	}

	private static String escapePlus(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				sb.append("%2B");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private Mailto() {
	}
}
