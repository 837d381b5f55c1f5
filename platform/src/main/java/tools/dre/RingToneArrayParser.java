/*
 * Parses a ringToneArray block into a tree of array, groups and tones. The parser shares one
 * character stream with an outer parser: the constructor takes the outer parser's next character
 * as its own lookahead, and parseRingToneArray returns its final lookahead to the outer parser.
 * Each item parsed is added, together with its conditional variants, to its parent and to every
 * conditional variant of that parent. m_group holds the group being parsed so that parseRingTone
 * can store its trailing text.
 */
package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;

//---------------------------------------------------------------------------
//RingToneArrayParser
//---------------------------------------------------------------------------

//---------------------------------------------------------------------------
public class RingToneArrayParser extends ResourceFileParser
{
	/**
	 * Outer parser; it keeps the line count and receives the lookahead character when parsing
	 * ends.
	 */
	private ResourceFileParser m_Parser;
	private RingToneArrayResource m_resource;
	/**
	 * Group currently being parsed; parseRingTone writes the endRingToneGroup lead-in text onto
	 * it.
	 */
	private RingToneGroup m_group;

	public RingToneArrayParser(InputStream inStream, ResourceFileParser parser)
	{
		super(inStream, parser);
		m_Parser = parser;
		// Moves one character from the outer parser into this one, so reading resumes exactly
		// where the outer parser stopped.
		putBackChar(m_Parser.nextChar());
	}

	/**
	 * Line counting is delegated so error positions continue the outer file's numbering.
	 */
	void incrementLineNumber()
	{
		m_Parser.incrementLineNumber();
	}

	int getLineNumber()
	{
		return m_Parser.getLineNumber();
	}

	public DangerResource parseRingToneArray() throws Exception
	{
		RingToneGroup group;
		RingToneArrayResource conditional;

		// Must be set before parseGroup runs, because reaching endRingToneArray stores trailing
		// text on it.
		m_resource = new RingToneArrayResource();

		// parseGroup returns null only at endRingToneArray; any other unexpected token throws
		// instead.
		while ((group = parseGroup()) != null)
		{
			addGroupToArray(group, m_resource);
			// Every conditional variant of the array also gets the group and its variants. These
			// are the same objects, not copies: with one array variant and one group variant, both
			// arrays end up holding the same two groups.
			Enumeration de = m_resource.getConditionalResources();
			while (de.hasMoreElements())
			{
				conditional = (RingToneArrayResource)de.nextElement();
				addGroupToArray(group, conditional);
			}
		}
		// Gives the lookahead character back to the outer parser so it can keep reading after the
		// block.
		m_Parser.putBackChar(nextChar());

		return m_resource;
	}

	private void addGroupToArray(RingToneGroup group, RingToneArrayResource array)
	{
		RingToneGroup conditional;

		// Adds the base group and then each of its conditional variants; each addGroup call also
		// points that group at this array.
		array.addGroup(group);
		Enumeration de = group.getConditionalResources();
		while (de.hasMoreElements())
		{
			conditional = (RingToneGroup)de.nextElement();
			array.addGroup(conditional);
		}
	}

	private RingToneGroup parseGroup() throws Exception
	{
		// Only endRingToneArray or ringToneGroup may start a group-level step; any other keyword
		// throws.
		ResFileToken token = eatKeywordToken();
		RingToneGroup group;
		if (token == null)
		{
			throw parserException("Unexpected end of file");
		}
		int type = token.getType();
		String text = token.getLeadInText();

		switch (type)
		{
			case ResFileToken.kTokenType_EndRingToneArray:
				m_resource.setTrailingText(text);
				return null;

			case ResFileToken.kTokenType_RingToneGroup:
				m_group = new RingToneGroup();
				group = m_group;
				m_group.setLeadInText(text);
				break;

			default:
				throw parserException("Unknown ring tone group option: " +
									  token.getString());
		}

		// Reads any number of name = symbol entries and stops at the first other keyword, which is
		// pushed back for the tone loop.
		while ((token = eatKeywordToken()) != null && token.getType() == ResFileToken.kTokenType_Name)
		{
			eatAssignmentToken();
			SymbolString name = eatSymbolString();
			m_group.setName(name, token.getLeadInText());
		}
		if (token == null)
		{
			throw parserException("Unexpected end of file");
		}
		putBackToken(token);

		// A group with no name is rejected even if the group would contain tones.
		if (group.getName() == null)
		{
			throw parserException("Each ring tone group must have a name");
		}

		RingTone ringtone;
		// parseRingTone returns null once the next keyword is not ringTone, which ends the group.
		while ((ringtone = parseRingTone()) != null)
		{
			addRingToneToGroup(ringtone, group);
			Enumeration de = group.getConditionalResources();
			while (de.hasMoreElements())
			{
				RingToneGroup conditional = (RingToneGroup)de.nextElement();
				// The tone and its variants also go into each conditional variant of the group, so
				// every variant lists the same tone objects.
				addRingToneToGroup(ringtone, conditional);
			}
		}

		return group;
	}

	private void addRingToneToGroup(RingTone ringtone, RingToneGroup group)
	{
		group.addRingTone(ringtone);
		Enumeration de = ringtone.getConditionalResources();
		while (de.hasMoreElements())
		{
			RingTone conditional = (RingTone)de.nextElement();
			group.addRingTone(conditional);
		}
	}

	private RingTone parseRingTone() throws Exception
	{
		RingTone ringtone;
		ResFileToken token = eatKeywordToken();
		int type;

		// A keyword other than ringTone ends the group; if it is endRingToneGroup, its lead-in
		// text becomes the group's trailing text.
		if (token.getType() != ResFileToken.kTokenType_RingTone)
		{
			if (token.getType() == ResFileToken.kTokenType_EndRingToneGroup)
			{
				m_group.setTrailingText(token.getLeadInText());
			}
			return null;
		}

		ringtone = new RingTone();
		ringtone.setLeadInText(token.getLeadInText());
		boolean done = false;

		// Reads options until the next ringTone or endRingToneGroup keyword; both are pushed back
		// so the next parseRingTone call sees them.
		while (!done)
		{
			// Read before the token is consumed, so each flag records the conditional in effect
			// where it appears.
			Conditional conditional = getCurrentConditional();
			token = eatKeywordToken();
			if (token == null)
			{
				throw parserException("Unexpected end of file");
			}
			type = token.getType();
			String text = token.getLeadInText();

			switch (type)
			{
				case ResFileToken.kTokenType_RingTone:
					putBackToken(token);
					done = true;
					break;

				case ResFileToken.kTokenType_ResourceID:
					eatAssignmentToken();
					RsrcString resourceID = eatRsrcString();
					ringtone.setResourceID(resourceID, text);
					break;

				case ResFileToken.kTokenType_Loop:
					// Flag keywords take no assignment; their presence alone sets the flag.
					ringtone.setFlag(ringtone.kFlag_Loop, text, conditional);
					break;

				case ResFileToken.kTokenType_Preload:
					ringtone.setFlag(ringtone.kFlag_Preload, text, conditional);
					break;

				case ResFileToken.kTokenType_Volume:
					// Valued options read an assigned integer, which may carry a conditional, as
					// an RsrcString.
					RsrcString volume = eatAssignedIntWithConditional();
					ringtone.setVolume(volume, text);
					break;

				case ResFileToken.kTokenType_AppClass:
					RsrcString appClass = eatAssignedIntWithConditional();
					ringtone.setAppClass(appClass, text);
					break;

				case ResFileToken.kTokenType_ForegroundClass:
					ringtone.setFlag(ringtone.kClassFlag_Foreground,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_BackgroundClass:
					ringtone.setFlag(ringtone.kClassFlag_Background,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_SystemClass:
					ringtone.setFlag(ringtone.kClassFlag_System,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_BackgroundSystemClass:
					ringtone.setFlag(ringtone.kClassFlag_BackgroundSystem,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_ForegroundSystemClass:
					ringtone.setFlag(ringtone.kClassFlag_ForegroundSystem,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_Flasher:
					ringtone.setFlag(ringtone.kFlag_Flasher, text, conditional);
					break;

				case ResFileToken.kTokenType_Sound:
					ringtone.setFlag(ringtone.kFlag_Sound, text, conditional);
					break;

				case ResFileToken.kTokenType_Buzzer:
					ringtone.setFlag(ringtone.kFlag_Buzzer, text, conditional);
					break;

				case ResFileToken.kTokenType_Route:
					RsrcString route = eatAssignedIntWithConditional();
					ringtone.setRoute(route, text);
					break;

				case ResFileToken.kTokenType_CustomClass:
					ringtone.setFlag(ringtone.kClassFlag_Custom,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_KeyClass:
					ringtone.setFlag(ringtone.kClassFlag_Key, text, conditional);
					break;

				case ResFileToken.kTokenType_UnmutableClass:
					ringtone.setFlag(ringtone.kClassFlag_Unmutable,
									 text, conditional);
					break;

				case ResFileToken.kTokenType_Priority:
					RsrcString priority = eatAssignedIntWithConditional();
					ringtone.setPriority(priority, text);
					break;

				case ResFileToken.kTokenType_EndRingToneGroup:
					// Sets the trailing text here and again when the pushed-back token is read at
					// the next parseRingTone call; both times the text is the same.
					m_group.setTrailingText(text);
					putBackToken(token);
					done = true;
					break;

				case ResFileToken.kTokenType_Rights:
					RsrcString rights = eatAssignedIntWithConditional();
					ringtone.setRights(rights, text);
					break;

				case ResFileToken.kTokenType_Name:
					eatAssignmentToken();
					SymbolString name = eatSymbolString();
					ringtone.setName(name, text);
					break;

				case ResFileToken.kTokenType_PhoneClass:
					ringtone.setFlag(ringtone.kClassFlag_Phone, text, conditional);
					break;

				case ResFileToken.kTokenType_MoodClass:
					ringtone.setFlag(ringtone.kClassFlag_Mood, text, conditional);
					break;

				case ResFileToken.kTokenType_HiddenClass:
					ringtone.setFlag(ringtone.kClassFlag_Hidden, text, conditional);
					break;

				case ResFileToken.kTokenType_PhoneOnlyClass:
					ringtone.setFlag(ringtone.kClassFlag_PhoneOnly, text, conditional);
					break;

				case ResFileToken.kTokenType_ForegroundPhoneOnlyClass:
					ringtone.setFlag(ringtone.kClassFlag_ForegroundPhoneOnly, text, conditional);
					break;
					
				case ResFileToken.kTokenType_ForegroundCalendarOnlyClass:
					ringtone.setFlag(ringtone.kClassFlag_ForegroundCalendarOnly, text, conditional);
					break;
					
				// Any keyword not listed above aborts parsing, and the error message names the
				// offending token.
				default:
					throw parserException("Unknown ring tone option: " +
										  token.getString());
			}
		}

		return ringtone;
	}
}

//end of RingToneArrayParser.java
