package danger.text.span;

import danger.parsing.HTMLEntityDecoder;
import danger.ui.Font;

import java.util.Vector;

/**
 * Turns the small HTML subset that resource strings use into spanned
 * text.
 * <p>
 * Understood tags: b, strong (bold); i, em, cite (italic); u (underline);
 * s, strike, del (strike-through); tt, code (monospace); sup, sub;
 * font (color="#rrggbb", face, size); a (href makes a link, name an
 * anchor); br; p and div (with align="center" or "right"); center.
 * Other tags, such as html and body, are dropped, their text kept.
 * Character entities are resolved, and runs of white space become one
 * space, as a browser shows them.
 */
public final class HTML {
    /** Flags for character spans: inserts at either end stay outside. */
    private static final int CHARACTER_FLAGS = 1;

    private HTML() {
    }

    /** A span to set once the text is complete. */
    private static final class Pending {
	final Object mSpan;
	final int mStart;
	int mEnd;
	final boolean mParagraph;

	Pending(Object span, int start, boolean paragraph) {
	    mSpan = span;
	    mStart = start;
	    mEnd = -1;
	    mParagraph = paragraph;
	}
    }

    /** An open tag, and the spans it started. */
    private static final class Open {
	final String mTag;
	final Vector mPending = new Vector();

	Open(String tag) {
	    mTag = tag;
	}
    }

    /**
     * Returns the text and spans described by html.
     */
    public static Spanned fromHTML(String html) {
	StringBuffer out = new StringBuffer(html.length());
	Vector spans = new Vector();
	Vector open = new Vector();
	int len = html.length();
	int i = 0;

	while (i < len) {
	    char c = html.charAt(i);

	    if (c == '<') {
		if (html.startsWith("<!--", i)) {
		    int e = html.indexOf("-->", i + 4);
		    i = (e < 0) ? len : e + 3;
		    continue;
		}
		int e = html.indexOf('>', i);
		if (e < 0) {
		    // An unclosed '<' is text.
		    appendText(out, "<");
		    i++;
		    continue;
		}
		handleTag(html.substring(i + 1, e), out, spans, open);
		i = e + 1;
	    } else if (c == '&') {
		int e = html.indexOf(';', i);
		if (e < 0 || e - i > 10 || !HTMLEntityDecoder.isEntity(html.substring(i + 1, e))) {
		    appendText(out, "&");
		    i++;
		    continue;
		}
		char r = HTMLEntityDecoder.getEntityReplacement(html.substring(i + 1, e));
		// A non-breaking space is shown as a plain space that is never collapsed.
		out.append(r == '\u00a0' ? ' ' : r);
		i = e + 1;
	    } else {
		int e = i;
		while (e < len && html.charAt(e) != '<' && html.charAt(e) != '&') {
		    e++;
		}
		appendText(out, html.substring(i, e));
		i = e;
	    }
	}

	// Tags left open end with the text.
	while (!open.isEmpty()) {
	    close((Open) open.lastElement(), out);
	    open.removeElementAt(open.size() - 1);
	}

	SpannedString result = new SpannedString(out.toString());
	int total = out.length();

	for (int k = 0; k < spans.size(); k++) {
	    Pending p = (Pending) spans.elementAt(k);
	    int end = (p.mEnd < 0) ? total : p.mEnd;
	    int flags;

	    if (p.mParagraph) {
		// A paragraph span at the end of text that doesn't end a line
		// also takes text added after it.
		flags = 4;
		if (end == total && end > 0 && out.charAt(end - 1) != '\n') {
		    flags = 6;
		}
		if (p.mStart == end) {
		    continue;
		}
	    } else {
		flags = (p.mStart == end) ? 0 : CHARACTER_FLAGS;
	    }
	    result.setSpanInternal(p.mSpan, p.mStart, end, flags);
	}

	return result;
    }

    /**
     * Appends text with its white space collapsed: a run of white space
     * becomes one space, and none is kept at the start of a line.
     */
    private static final void appendText(StringBuffer out, String s) {
	int n = s.length();
	for (int i = 0; i < n; i++) {
	    char c = s.charAt(i);
	    if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
		int len = out.length();
		if (len == 0) {
		    continue;
		}
		char last = out.charAt(len - 1);
		if (last == ' ' || last == '\n') {
		    continue;
		}
		out.append(' ');
	    } else {
		out.append(c);
	    }
	}
    }

    /** Ends the current line, unless the text is empty or already ends one. */
    private static final void endLine(StringBuffer out) {
	int len = out.length();
	if (len == 0) {
	    return;
	}
	// A space left at the end of the line is dropped.
	if (out.charAt(len - 1) == ' ') {
	    out.setLength(--len);
	}
	if (len > 0 && out.charAt(len - 1) != '\n') {
	    out.append('\n');
	}
    }

    private static final void handleTag(String body, StringBuffer out, Vector spans,
					Vector open) {
	body = body.trim();
	if (body.length() == 0 || body.charAt(0) == '!' || body.charAt(0) == '?') {
	    return;
	}

	boolean closing = body.charAt(0) == '/';
	if (closing) {
	    body = body.substring(1).trim();
	}
	boolean empty = body.endsWith("/");
	if (empty) {
	    body = body.substring(0, body.length() - 1).trim();
	}

	int nameEnd = 0;
	while (nameEnd < body.length() && !isSpace(body.charAt(nameEnd))) {
	    nameEnd++;
	}
	String tag = body.substring(0, nameEnd).toLowerCase();
	String attrs = body.substring(nameEnd);

	if (tag.equals("br")) {
	    int len = out.length();
	    if (len > 0 && out.charAt(len - 1) == ' ') {
		out.setLength(len - 1);
	    }
	    out.append('\n');
	    return;
	}

	if (closing) {
	    // Close the tag and any tags opened inside it and left open.
	    for (int k = open.size() - 1; k >= 0; k--) {
		Open o = (Open) open.elementAt(k);
		if (o.mTag.equals(tag)) {
		    while (open.size() > k) {
			close((Open) open.lastElement(), out);
			open.removeElementAt(open.size() - 1);
		    }
		    break;
		}
	    }
	    return;
	}

	Open o = new Open(tag);
	int start = out.length();

	if (tag.equals("b") || tag.equals("strong")) {
	    add(o, spans, new StyleSpan.Standard(Font.F_BOLD), start, false);
	} else if (tag.equals("i") || tag.equals("em") || tag.equals("cite")) {
	    add(o, spans, new StyleSpan.Standard(Font.F_ITALIC), start, false);
	} else if (tag.equals("u")) {
	    add(o, spans, new StyleSpan.Standard(Font.F_UNDERLINE), start, false);
	} else if (tag.equals("s") || tag.equals("strike") || tag.equals("del")) {
	    add(o, spans, new StyleSpan.Standard(Font.F_STRIKETHROUGH), start, false);
	} else if (tag.equals("tt") || tag.equals("code")) {
	    add(o, spans, new StyleSpan.Standard(Font.F_MONOSPACE), start, false);
	} else if (tag.equals("sup")) {
	    add(o, spans, new BaselineShiftSpan.Standard(true), start, false);
	} else if (tag.equals("sub")) {
	    add(o, spans, new BaselineShiftSpan.Standard(false), start, false);
	} else if (tag.equals("font")) {
	    String color = getAttribute(attrs, "color");
	    if (color != null) {
		int rgb = parseColor(color);
		if (rgb >= 0) {
		    add(o, spans, new ColorSpan.Standard(rgb, true, 0, false), start, false);
		}
	    }
	    String face = getAttribute(attrs, "face");
	    String size = getAttribute(attrs, "size");
	    int points = -1;
	    if (size != null) {
		try {
		    points = Integer.parseInt(size.trim());
		} catch (NumberFormatException e) {
		    points = -1;
		}
	    }
	    if (face != null || points > 0) {
		add(o, spans, new FontSpan.Standard((face == null) ? null : face.toLowerCase(),
						     (points > 0) ? points : -1),
		    start, false);
	    }
	} else if (tag.equals("a")) {
	    String href = getAttribute(attrs, "href");
	    if (href != null) {
		add(o, spans, new URLSpan(href), start, false);
	    }
	    String name = getAttribute(attrs, "name");
	    if (name != null) {
		add(o, spans, new AnchorSpan(name), start, false);
	    }
	} else if (tag.equals("p") || tag.equals("div") || tag.equals("center")) {
	    endLine(out);
	    // A paragraph is set off from the text before it by an empty line.
	    if (tag.equals("p") && out.length() > 0
		&& (out.length() < 2 || out.charAt(out.length() - 2) != '\n')) {
		out.append('\n');
	    }
	    start = out.length();
	    int align = tag.equals("center") ? 1 : parseAlignment(getAttribute(attrs, "align"));
	    if (align > 0) {
		add(o, spans, new AlignmentSpan.Standard(align), start, true);
	    }
	}
	// Any other tag keeps its text and adds nothing.

	if (!empty) {
	    open.addElement(o);
	} else {
	    close(o, out);
	}
    }

    private static final void add(Open o, Vector spans, Object span, int start,
				  boolean paragraph) {
	Pending p = new Pending(span, start, paragraph);
	o.mPending.addElement(p);
	spans.addElement(p);
    }

    private static final void close(Open o, StringBuffer out) {
	if (o.mTag.equals("p") || o.mTag.equals("div") || o.mTag.equals("center")) {
	    endLine(out);
	}
	int end = out.length();
	for (int k = 0; k < o.mPending.size(); k++) {
	    ((Pending) o.mPending.elementAt(k)).mEnd = end;
	}
    }

    private static final boolean isSpace(char c) {
	return c == ' ' || c == '\t' || c == '\n' || c == '\r';
    }

    /**
     * Returns the value of the named attribute, unquoted, or null if it is
     * not there.
     */
    private static final String getAttribute(String attrs, String name) {
	int n = attrs.length();
	int i = 0;

	while (i < n) {
	    while (i < n && isSpace(attrs.charAt(i))) {
		i++;
	    }
	    int ns = i;
	    while (i < n && attrs.charAt(i) != '=' && !isSpace(attrs.charAt(i))) {
		i++;
	    }
	    String key = attrs.substring(ns, i);
	    while (i < n && isSpace(attrs.charAt(i))) {
		i++;
	    }

	    String value = null;
	    if (i < n && attrs.charAt(i) == '=') {
		i++;
		while (i < n && isSpace(attrs.charAt(i))) {
		    i++;
		}
		if (i < n && (attrs.charAt(i) == '"' || attrs.charAt(i) == '\'')) {
		    char q = attrs.charAt(i++);
		    int vs = i;
		    while (i < n && attrs.charAt(i) != q) {
			i++;
		    }
		    value = attrs.substring(vs, i);
		    if (i < n) {
			i++;
		    }
		} else {
		    int vs = i;
		    while (i < n && !isSpace(attrs.charAt(i))) {
			i++;
		    }
		    value = attrs.substring(vs, i);
		}
	    }

	    if (key.length() == 0) {
		i++;
		continue;
	    }
	    if (key.equalsIgnoreCase(name)) {
		return (value == null) ? "" : HTMLEntityDecoder.replaceEntities(value);
	    }
	}
	return null;
    }

    /**
     * Returns the 0xRRGGBB value of "#rrggbb" (the '#' may be left out), or
     * -1 if it is not one.
     */
    private static final int parseColor(String s) {
	s = s.trim();
	if (s.startsWith("#")) {
	    s = s.substring(1);
	}
	if (s.length() != 6) {
	    return -1;
	}
	try {
	    return Integer.parseInt(s, 16);
	} catch (NumberFormatException e) {
	    return -1;
	}
    }

    /** Returns 1 for "center", 2 for "right" and 0 otherwise. */
    private static final int parseAlignment(String s) {
	if (s == null) {
	    return 0;
	}
	s = s.trim();
	if (s.equalsIgnoreCase("center")) {
	    return 1;
	}
	if (s.equalsIgnoreCase("right")) {
	    return 2;
	}
	return 0;
    }
}
