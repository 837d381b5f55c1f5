/*
 * Models one editable resource of a resource file: its key, type, lead-in and trailing text,
 * conditional, and a set of named attribute objects kept both in a map for lookup and in a list
 * for output order. Setters create or update attribute objects. When a value carries a conditional
 * that differs from the resource's own, addingConditionalAttribute routes it to a linked clone
 * kept per conditional string. Unconditional attributes added through addAttribute also go into
 * every such clone's map. The output methods write the textual resource format to a PrintStream,
 * tracking the column in m_linePosition so long lines and quoted strings wrap before 80 columns.
 * The class is also a Transferable whose only flavor hands out the object itself.
 */
package tools.dre;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Base class for all resources
 */
public class DangerResource implements Cloneable, Transferable
{
	/**
	 * Maps a type code to a fresh resource. Some types are built from a newTemplate factory, and
	 * only Bitmap, Data, Sequence and Sound receive fileName. Any code without a case, such as
	 * kResType_EmbeddedString or kResType_Invalid, yields null.
	 */
	public static DangerResource create(int resType, String fileName)
	{
		DangerResource resource;
		switch(resType)
		{
			case kResType_Alert:
				resource = AlertResource.newTemplate();
				break;
			case kResType_Bitmap:
				resource = new BitmapResource(fileName);
				break;
			case kResType_BitmapArray:
				resource = new BitmapArrayResource();
				break;
			case kResType_Data:
				resource = new DataResource(fileName);
				break;
			case kResType_Dialog:
				resource = DialogResource.newTemplate();
				break;
			case kResType_Int:
				resource = new IntResource();
				break;
			case kResType_Menu:
				resource = MenuResource.newTemplate();
				break;
			case kResType_RingToneArray:
				resource = new RingToneArrayResource();
				break;
			case kResType_Screen:
				resource = ScreenResource.newTemplate();
				break;
			case kResType_Sequence:
				resource = new SequenceResource(fileName);
				break;
			case kResType_Sound:
				resource = new SoundResource(fileName);
				break;
			case kResType_SplashScreen:
				resource = SplashScreenResource.newTemplate();
				break;
			case kResType_String:
				resource = new StringResource();
				break;
			case kResType_StringArray:
				resource = new StringArrayResource();
				break;
			case kResType_TextInputAlert:
				resource = TextInputAlertResource.newTextInputAlertTemplate();
				break;
			case kResType_Container:
				resource = ContainerTopLevelResource.newTemplate();
				break;
			default:
				resource = null;
		}
		return resource;
	}
	
	/**
	 * An unlinked copy: the options are cloned, and key and ID get an "x" suffix so the copy can
	 * be told apart from this resource.
	 */
	public Object clone()
	{
		return cloneHelper(false);
	}
	
	/**
	 * A linked copy keeps key and ID and shares the option objects. addingConditionalAttribute
	 * uses it to build the resource that holds one conditional's values.
	 */
	public Object cloneLinked()
	{
		return cloneHelper(true);
	}
	
	/**
	 * super.clone() is shallow, so the copy shares every other reference field with this
	 * resource; only the attribute map and list are rebuilt, and the copy starts with no
	 * conditional resources. A linked
	 * copy shares the option objects and keeps key and ID. An unlinked copy gets cloned options
	 * and "x" appended to key and ID, e.g. "main" becomes "mainx".
	 */
	protected Object cloneHelper(boolean isLinked)
	{
		try
		{
			DangerResource copy = (DangerResource)super.clone();
			copy.m_conditionalResources = new Hashtable();
			copy.setAttributes(m_attributeList, isLinked);
			
			if (!isLinked)
			{
				String key = getKey();
				if (key != null)
					copy.setKey(key + "x");
				
				String id = getID();
				if (id != null)
					copy.setID(new RsrcString(id + "x"), null);
			}
			return copy;
		} catch (CloneNotSupportedException exc)
		{
			// can't happen
			return null;
		}
	}
	
	/**
	 * Unconditional form that passes a null conditional, so the shortcut lands on this resource.
	 */
	public void setShortcutLeadInText(String leadInText)
	{
		setShortcutLeadInText(leadInText, null);
	}
	
	/**
	 * If the shortcut goes to this resource and one already exists, only its lead-in text changes.
	 * Otherwise a new ShortcutOption carrying just the lead-in text is added to the chosen
	 * resource, which may be a conditional copy.
	 */
	public void setShortcutLeadInText(String leadInText, Conditional conditional)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		
		// Determine appropriate resource for shortcut
		DangerResource shortcutRsrc = addingConditionalAttribute(conditional);
		
		// option comes from this resource's map, so when shortcutRsrc is a conditional copy it may
		// be the master's object; a new option is made instead so the master is not modified.
		if (option != null && shortcutRsrc == this)
		{
			option.setLeadInText(leadInText);
		} else
		{
			option = new ShortcutOption(kAttribute_Shortcut);
			option.setLeadInText(leadInText);
			addAttribute(kAttribute_Shortcut, option, conditional, shortcutRsrc);
		}
	}
	
	public boolean setShortcut(String shortcut, String leadInText, Conditional conditional)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		
		// Determine appropriate resource for shortcut
		DangerResource shortcutRsrc = addingConditionalAttribute(conditional);
		
		// Case one: the target is this resource and it already has a shortcut, so that shortcut is
		// updated in place and setValue's result is returned.
		if (option != null && shortcutRsrc == this)
		{
			return option.setValue(shortcut, leadInText);
		} else if (conditional == null || conditional.isEmpty())
		{
			// Set shortcut value on this resource
			setShortcut(shortcut, leadInText);
			
			// Add shortcut value to any slave resources
			Enumeration rsrcs = m_conditionalResources.elements();
			// Reached only with an empty conditional and no existing shortcut. The unconditional
			// setter has already placed the new option in every conditional copy's map through
			// addAttribute; each copy is then asked to set the same value.
			while (rsrcs.hasMoreElements())
			{
				DangerResource slaveRsrc = (DangerResource)rsrcs.nextElement();
				
				// The addAttrubite method can't be used when adding attributes to slave resources
				// because they share attributes with the parent resource.
				slaveRsrc.setShortcut(shortcut, leadInText);
			}
		} else if (option != null && shortcutRsrc.m_attributes.get(kAttribute_Shortcut) == option)
		{
			// The conditional copy still holds the master's shared option, so a separate option is
			// created for it; editing the shared object would change the master's value too.
			option = new ShortcutOption(kAttribute_Shortcut);
			option.setValue(shortcut, leadInText);
			addAttribute(kAttribute_Shortcut, option, conditional, shortcutRsrc);
		} else
		{
			// The conditional copy either has its own option or none at all, so its unconditional
			// setter updates or creates one there.
			shortcutRsrc.setShortcut(shortcut, leadInText);
		}
		
		// The three routing branches above always report a change, whether or not the value
		// differed.
		return true;
	}
	
	/**
	 * Updates an existing shortcut and returns whether it changed. Otherwise it adds a new one
	 * unconditionally, which also puts it into every conditional copy's map, and returns true.
	 */
	public boolean setShortcut(String shortcut)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (option != null)
		{
			return option.setValue(shortcut, null);
		}
		
		option = new ShortcutOption(kAttribute_Shortcut);
		option.setValue(shortcut);
		addAttribute(kAttribute_Shortcut, option, null, this);
		return true;
	}
	
	public boolean setShortcut(String shortcut, String leadInText)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (option != null)
		{
			return option.setValue(shortcut, leadInText);
		}
		
		option = new ShortcutOption(kAttribute_Shortcut);
		option.setValue(shortcut, leadInText);
		addAttribute(kAttribute_Shortcut, option, null, this);
		return true;
	}
	
	/**
	 * A missing shortcut is created even when isOn is false, so calling this with false still adds
	 * an option.
	 */
	public boolean setShortcutFlag(String flag, boolean isOn)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (option != null)
		{
			return option.setFlag(flag, isOn);
		}
		
		option = new ShortcutOption(kAttribute_Shortcut);
		option.setFlag(flag, isOn);
		addAttribute(kAttribute_Shortcut, option, null, this);
		return true;
	}
	
	public void setShortcutFlag(String flag, String leadInText)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (option != null)
		{
			option.setFlag(flag, leadInText);
		} else
		{
			option = new ShortcutOption(kAttribute_Shortcut);
			option.setFlag(flag, leadInText);
			addAttribute(kAttribute_Shortcut, option, null, this);
		}
	}
	
	/**
	 * Routes the flag the same way setShortcut with a conditional does. The last branch applies
	 * the flag through the target resource's own unconditional setter.
	 */
	public void setShortcutFlag(String flag, String leadInText, Conditional conditional)
	{
		ShortcutOption option = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		
		// Determine appropriate resource for shortcut
		DangerResource shortcutRsrc = addingConditionalAttribute(conditional);
		
		if (option != null && shortcutRsrc == this)
		{
			option.setFlag(flag, leadInText);
		} else if (conditional == null || conditional.isEmpty())
		{
			// Set shortcut flag on this resource
			setShortcutFlag(flag, leadInText);
			
			// Add shortcut flag to any slave resources
			Enumeration rsrcs = m_conditionalResources.elements();
			while (rsrcs.hasMoreElements())
			{
				DangerResource slaveRsrc = (DangerResource)rsrcs.nextElement();
				
				// The addAttrubite method can't be used when adding attributes to slave resources
				// because they share attributes with the parent resource.
				slaveRsrc.setShortcutFlag(flag, leadInText);
			}
		} else
		{
			shortcutRsrc.setShortcutFlag(flag, leadInText);
		}
	}
	
	/**
	 * Wrapping the id in an RsrcString sends it through the conditional-aware setAttribute
	 * overload under the "id" attribute name.
	 */
	public boolean setID(String id, String leadInText)
	{
		return setID(new RsrcString(id), leadInText);
	}
	
	public boolean setID(RsrcString id, String leadInText)
	{
		return setAttribute(kAttribute_ID, id, leadInText);
	}

	/**
	 * A non-null master marks this resource as a conditional copy; isConditionalResource and
	 * getConditionalSourceResource read this field back.
	 */
	public void setIsConditionalResource(DangerResource masterResource)
	{
		m_conditionalSourceResource = masterResource;
	}
	
	public boolean setFont(SymbolString font, String leadInText)
	{
		return setSymStringAttribute(kAttribute_Font, font, leadInText);
	}
	
	/**
	 * Special font symbols are stored as a SymbolString whose symbol and text are both the name,
	 * and other fonts as a plain SymbolString. The only case that reports no change is old and new
	 * both special with equal strings. When neither is special, the string overload updates the
	 * existing attribute's value in place.
	 */
	public boolean editFont(String font)
	{
		SymbolString curFont = getSymStringAttribute(kAttribute_Font);
		if (FontEditor.isSpecialSymbol(curFont))
		{
			if (FontEditor.isSpecialSymbol(font))
			{
				if (curFont.getString().equals(font))
				{
					// Font hasn't changed, don't update
					return false;
				} else
				{
					return setFont(new SymbolString(font, font), null);
				}
			} else
			{
				return setFont(new SymbolString(font), null);
			}
		} else
		{
			if (FontEditor.isSpecialSymbol(font))
			{
				return setFont(new SymbolString(font, font), null);
			} else
			{
				return setSymStringAttribute(kAttribute_Font, font);
			}
		}
		
	}
	
	/**
	 * The base resource stores no file name, so it always reports no change.
	 */
	public boolean setFileName(String fileName)
	{
		return false;
	}
	
	public void setFileNameLeadInText(String leadInText)
	{
		m_fileNameLeadInText = leadInText;
	}
	
	/**
	 * A null and an empty lead-in are treated alike as absent.
	 */
	public boolean hasFileNameLeadInText()
	{
		return m_fileNameLeadInText != null && m_fileNameLeadInText.length() > 0;
	}
	
	public void setKeyLeadInText(String leadInText)
	{
		m_keyLeadInText = leadInText;
	}
	
	public boolean hasKeyLeadInText()
	{
		return m_keyLeadInText != null && m_keyLeadInText.length() > 0;
	}
	
	public void setDontAutoTranslate(String leadInText)
	{
		setFlag(kFlag_DontAutoTranslate, leadInText);
	}
	
	/**
	 * Replaces both collections rather than filling the current ones, so a clone stops sharing the
	 * map and list it got from super.clone. A linked copy reuses each option object, and an
	 * unlinked copy clones them. If two options share a key, the map keeps the later one while the
	 * list keeps both.
	 */
	public void setAttributes(Vector/*RsrcOption*/ attributes, boolean isLinked)
	{
		m_attributes = new Hashtable();
		m_attributeList = new Vector();
		
		int numAttributes = attributes.size();
		for (int i = 0; i < numAttributes; i++)
		{
			RsrcOption attribute = (RsrcOption)attributes.elementAt(i);
			
			// Make a copy of the attribute
			RsrcOption copy = isLinked ? attribute : (RsrcOption)attribute.clone();
			
			// Add the attribute
			m_attributes.put(copy.getKey(), copy);
			m_attributeList.addElement(copy);
		}
	}
	
	/**
	 * Sets the conditional only while none is set; setConditional below always overwrites.
	 */
	public void initConditional(Conditional conditional)
	{
		if (m_conditional == null)
			m_conditional = conditional;
	}
	
	public void setConditional(Conditional conditional)
	{
		m_conditional = conditional;
	}
	
	/**
	 * Returns false when nothing changes. Null and empty count as equal, so setting "" on a null
	 * key returns false and leaves m_key null.
	 */
	public boolean setKey(String key)
	{
		if (stringsAreEquivalent(key, m_key))
		{
			// key hasn't changed, don't update
			return false;
		}
		
		m_key = key;
		return true;
	}
	
	/**
	 * Always overwrites without a change check; for example, 42 becomes the key "42".
	 */
	public void setKey(int key)
	{
		m_key = Integer.toString(key);
	}
	
	/**
	 * outputHeader appends the lead-in text and then this tag right after the type name whenever
	 * the tag is non-null.
	 */
	public void setCompressTag(String compressTag, String leadInText)
	{
		m_compressTag = compressTag;
		m_compressLeadInText = leadInText;
	}
	
	public void setType(int type)
	{
		m_type = type;
	}
	
	public boolean setLeadInText(String leadInText)
	{
		if (stringsAreEquivalent(m_leadInText, leadInText))
		{
			// lead-in text hasn't changed, don't update
			return false;
		}
		
		m_leadInText = leadInText;
		return true;
	}
	
	public void setTrailingText(String trailingText)
	{
		m_trailingText = trailingText;
	}
	
	public boolean setAttribute(String attrName, String value)
	{
		return setAttribute(attrName, value, null);
	}
	
	/**
	 * An existing attribute is always updated, even to empty, and setValue decides the result. A
	 * new attribute is created only for a non-empty value and is added unconditionally.
	 */
	public boolean setAttribute(String attrName, String value, String leadInText)
	{
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		if (attribute != null)
		{
			return attribute.setValue(value);
		}
		
		if (value == null || value.length() == 0)
			return false;
		
		attribute = new StringAttribute(attrName, value);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, null, this);
		return true;
	}
	
	/**
	 * The conditional comes from the value itself, so a single call can both pick the resource and
	 * set the text. An empty string never creates an attribute, but it can still clear an existing
	 * one on this resource.
	 */
	public boolean setAttribute(String attrName, RsrcString value, String leadInText)
	{
		// Determine conditional represented by this attribute
		Conditional conditional = (value != null) ? value.getConditional() : null;
		
		// See if attribute is already set
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		
		// Determine appropriate resource for this attribute
		DangerResource attrResource = addingConditionalAttribute(conditional);
		
		String strVal = (value != null) ? value.getString() : null;
		if (attribute != null && attrResource == this)
		{
			return attribute.setValue(strVal);
		}
		
		if (strVal == null || strVal.length() == 0)
			return false;
		
		attribute = new StringAttribute(attrName, strVal);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, conditional, attrResource);
		return true;
	}
	
	public boolean setAttributePair(
		String attrName,
		String fieldZero, String fieldOne)
	{
		return setAttributePair(attrName, fieldZero, fieldOne, null);
	}

	/**
	 * With a non-empty attrName, fieldOne is never empty after the defaulting step, so the
	 * both-empty check below rejects input only when attrName is null or empty. For example,
	 * ("size", "", "") stores the pair "", "0".
	 */
	public boolean setAttributePair(
		String attrName,
		String fieldZero,
		String fieldOne, String leadInText)
	{
		// Default the second field to zero when it's empty
		if (attrName != null && attrName.length() > 0)
		{
			if (fieldOne == null || fieldOne.length() == 0)
				fieldOne = "0";
		}
		TwoStringAttribute attribute = (TwoStringAttribute)m_attributes.get(attrName);
		if (attribute != null)
		{
			return attribute.setValues(fieldZero, fieldOne);
		}
		
		if ((fieldZero == null || fieldZero.length() == 0) &&
			(fieldOne == null || fieldOne.length() == 0))
			return false;
		
		attribute = new TwoStringAttribute(attrName, fieldZero, fieldOne);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, null, this);
		return true;
	}
	
	/**
	 * Like the String overload, but only fieldZero's conditional decides which resource receives
	 * the pair.
	 */
	public boolean setAttributePair(
		String attrName,
		RsrcString fieldZero,
		RsrcString fieldOne, String leadInText)
	{
		// Default the second field to zero when it's empty
		if (attrName != null && attrName.length() > 0)
		{
			if (fieldOne == null || fieldOne.getString() == null || fieldOne.getString().length() == 0)
				fieldOne = new RsrcString("0");
		}
		
		// Determine conditional represented by this attribute
		Conditional conditional = (fieldZero != null) ? fieldZero.getConditional() : null;
		
		// See if attribute is already set
		TwoStringAttribute attribute = (TwoStringAttribute)m_attributes.get(attrName);
		
		// Determine appropriate resource for this attribute
		DangerResource attrResource = addingConditionalAttribute(conditional);
		
		String fieldZeroStr = (fieldZero != null) ? fieldZero.getString() : null;
		String fieldOneStr = (fieldOne != null) ? fieldOne.getString() : null;
		if (attribute != null && attrResource == this)
		{
			return attribute.setValues(fieldZeroStr, fieldOneStr);
		}

		if ((fieldZeroStr == null || fieldZeroStr.length() == 0) &&
			(fieldOneStr == null || fieldOneStr.length() == 0))
			return false;
		
		attribute = new TwoStringAttribute(attrName, fieldZeroStr, fieldOneStr);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, conditional, attrResource);
		return true;
	}
	
	public boolean setSymStringAttribute(String attrName, SymbolString value)
	{
		return setSymStringAttribute(attrName, value, null);
	}
	
	/**
	 * A null value is refused only when no attribute exists yet; an existing one receives the null
	 * through setValue.
	 */
	public boolean setSymStringAttribute(String attrName, SymbolString value, String leadInText)
	{
		// Determine conditional represented by this attribute
		Conditional conditional = (value != null) ? value.getConditional() : null;
		
		// See if attribute is already set
		SymStringAttribute attribute = (SymStringAttribute)m_attributes.get(attrName);
		
		// Determine appropriate resource for this attribute
		DangerResource attrResource = addingConditionalAttribute(conditional);
		
		if (attribute != null && attrResource == this)
		{
			return attribute.setValue(value);
		}
		
		if (value == null)
			return false;
		
		attribute = new SymStringAttribute(attrName, value);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, conditional, attrResource);
		return true;
	}
	
	/**
	 * Picks the resource that should hold an attribute with this conditional. A null or empty
	 * conditional means this resource. If this resource has no conditional yet, it adopts the
	 * given one and keeps the attribute. An equal conditional also means this resource. Any other
	 * conditional gets a linked clone, looked up or created under conditional.toString(). For
	 * example, a first flag under A makes this resource's conditional A, and a later one under B
	 * creates a copy keyed by B's string.
	 */
	protected DangerResource addingConditionalAttribute(Conditional conditional)
	{
		DangerResource attributeRsrc = this;
		if (conditional != null && !conditional.isEmpty())
		{
			if (m_conditional == null || m_conditional.isEmpty())
			{
				setConditional(conditional);
			} else
			{
				if (!conditional.equals(m_conditional))
				{
					// Check conditional resources for appropriate resource
					attributeRsrc = (DangerResource)m_conditionalResources.get(conditional.toString());
					if (attributeRsrc == null)
					{
						// No resource set for this conditional. Set up new conditional resource
						attributeRsrc = (DangerResource)cloneLinked();
						// The clone is registered before being returned, so later attributes with
						// the same conditional reach the same copy.
						attributeRsrc.setIsConditionalResource(this);
						attributeRsrc.setConditional(conditional);
						m_conditionalResources.put(conditional.toString(), attributeRsrc);
					}
				}
			}
		}
		
		return attributeRsrc;
	}
	
	/**
	 * Unconditional options go into this map and into every conditional copy's map, so the copies
	 * inherit them. A conditional option goes only into attributeRsrc's map. In both cases the
	 * option is appended to this resource's list, which sets the order used by outputOptions.
	 */
	protected void addAttribute(
		String attrName, RsrcOption opt, Conditional conditional, DangerResource attributeRsrc)
	{
		if (conditional == null || conditional.isEmpty())
		{
			// Add master attribute to this resource
			m_attributes.put(attrName, opt);
		
			// Add attribute to any slave resources
			Enumeration rsrcs = m_conditionalResources.elements();
			while (rsrcs.hasMoreElements())
			{
				DangerResource slaveRsrc = (DangerResource)rsrcs.nextElement();
				
				// Because this master resource is shared between conditionals,
				// attribute list is shared as well, so don't add attribute to list.
				slaveRsrc.m_attributes.put(attrName, opt);
			}
		} else
		{
			// Add attribute to the conditional resource
			attributeRsrc.m_attributes.put(attrName, opt);
		}
		
		// Add attribute
		m_attributeList.addElement(opt);
	}
	
	public boolean setSymStringAttribute(String attrName, String value)
	{
		return setSymStringAttribute(attrName, value, null);
	}
	
	/**
	 * Same rules as the string setAttribute, but a new attribute is created as a
	 * SymStringAttribute.
	 */
	public boolean setSymStringAttribute(String attrName, String value, String leadInText)
	{
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		if (attribute != null)
		{
			return attribute.setValue(value);
		}
		
		if (value == null || value.length() == 0)
			return false;
		
		attribute = new SymStringAttribute(attrName, value);
		attribute.setLeadInText(leadInText);
		addAttribute(attrName, attribute, null, this);
		return true;
	}
	
	public void setFlag(String flag, String leadInText)
	{
		setFlag(flag, leadInText, null);
	}
	
	public void setFlag(String flag, String leadInText, Conditional conditional)
	{
		setFlag(flag, true, leadInText, conditional);
	}
	
	public boolean setFlag(String flag, boolean on)
	{
		return setFlag(flag, on, null, null);
	}
	
	/**
	 * Returns true only when the state actually changes or a new flag is created. Turning off a
	 * flag that does not exist creates nothing and returns false. A flag on the master is not
	 * reused for a conditional copy; a new FlagOption is added there instead.
	 */
	public boolean setFlag(String flag, boolean on, String leadInText, Conditional conditional)
	{
		FlagOption attribute = (FlagOption)m_attributes.get(flag);

		// Determine appropriate resource for this attribute
		DangerResource attrResource = addingConditionalAttribute(conditional);
		
		if (attribute != null && attrResource == this)
		{
			if (attribute.isSet() != on)
			{
				attribute.setValue(on);
				return true;
			}
		} else if (on)
		{
			attribute = new FlagOption(flag, on);
			attribute.setLeadInText(leadInText);
			addAttribute(flag, attribute, conditional, attrResource);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Opens the stream through ResourceFile, writes the accessor line and closes the stream
	 * afterward.
	 */
	public void exportJava(File javaFile, RsrcController controller) throws Exception
	{
		PrintStream pout = ResourceFile.createPrintStreamFromFile(javaFile, controller);
		
		exportJava(pout, controller);
		
		pout.close();
	}
	
	/**
	 * Prefixes the key with the interface class name when one is set; for example, key "mainMenu"
	 * and class "R" give "R.mainMenu". Without a key nothing is written.
	 */
	public void exportJava(PrintStream pout, RsrcController controller)
	{
		String key = getKey();
		if (key == null)
		{
			// No key, resource can't be accessed
			return;
		}

		Interface rsrcInterface = controller.getFile().getInterface();
		String javaClassName = rsrcInterface != null ? rsrcInterface.getClassName() : null;
		if (javaClassName != null)
			key = javaClassName + "." + key;
		
		// Output this resource type's get accessor
		exportGetLine(pout, key);
	}
	
	/**
	 * The base resource writes no accessor line.
	 */
	public void exportGetLine(PrintStream pout, String key)
	{
		// Not supported.  Subclasses define the getLine method.
	}
	
	public boolean getShortcutFlagIsSet(String flag)
	{
		ShortcutOption attribute = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (attribute == null)
			return false;
		
		return attribute.getFlagIsSet(flag);
	}
	
	/**
	 * The base resource ignores the underscore flag and returns the stored shortcut.
	 */
	public String getShortcut(boolean removeUnderscore)
	{
		return getShortcut();
	}
	
	public String getShortcut()
	{
		ShortcutOption attribute = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (attribute == null)
			return null;
		
		return attribute.getValue();
	}
	
	public SymbolString getShortcutSymString()
	{
		ShortcutOption attribute = (ShortcutOption)m_attributes.get(kAttribute_Shortcut);
		if (attribute == null)
			return null;
		
		return attribute.getSymStringValue();
	}
	
	public String getID()
	{
		return getAttribute(kAttribute_ID);
	}
	
	public boolean isConditionalResource()
	{
		return m_conditionalSourceResource != null;
	}
	
	public DangerResource getConditionalSourceResource()
	{
		return m_conditionalSourceResource;
	}
	
	public Enumeration getConditionalResources()
	{
		return m_conditionalResources.elements();
	}
	
	public String getFont()
	{
		return getAttribute(kAttribute_Font);
	}

	/**
	 * A key lead-in text takes the place of the single space normally written before the key.
	 */
	public void outputKey(PrintStream fp)
	{
		if (!outputKeyLeadInText(fp))
		{
			outputString(fp, " ");
		}
		outputString(fp, m_key);
	}
	
	/**
	 * Writes the options first, then the file-name lead-in or two tabs, then the name in quotes
	 * without escaping, e.g. "icon.png".
	 */
	public void outputFileName(PrintStream fp, String fileName)
	{
		outputOptions(fp);
		if (!outputFileNameLeadInText(fp))
		{
			outputTab(fp);
			outputTab(fp);
		}
		
		outputString(fp, "\"" + fileName + "\"");
	}
	
	/**
	 * Uses output rather than outputString, so newlines inside the lead-in reset the column count;
	 * the result tells the caller whether default spacing is still needed.
	 */
	public boolean outputFileNameLeadInText(PrintStream fp)
	{
		if (hasFileNameLeadInText())
		{
			output(fp, m_fileNameLeadInText);
			return true;
		}
		return false;
	}
	
	public boolean outputKeyLeadInText(PrintStream fp)
	{
		if (hasKeyLeadInText())
		{
			output(fp, m_keyLeadInText);
			return true;
		}
		return false;
	}
	
	//
	// Methods from Transferable
	//
	
	public synchronized Object getTransferData(DataFlavor flavor)
				throws UnsupportedFlavorException, IOException
	{
		// The payload is this resource object itself, not a copy.
		if (isDataFlavorSupported(flavor))
		{
			return this;
		} else
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}
	
	/**
	 * A new one-element array is built on each call, so callers may change it without touching the
	 * shared flavor.
	 */
	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		DataFlavor[] flavors = new DataFlavor[1];
		flavors[0] = s_dataFlavor;
		
		return flavors;
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return flavor.equals(s_dataFlavor);
	}
	
	//
	// Accessor methods
	//
	
	public boolean getFlagIsSet(String flag)
	{
		// A missing flag reads as not set.
		FlagOption attribute = (FlagOption)m_attributes.get(flag);
		if (attribute != null)
			return attribute.isSet();
		
		return false;
	}
	
	public String getFlagLeadInText(String flag)
	{
		FlagOption attribute = (FlagOption)m_attributes.get(flag);
		if (attribute != null)
			return attribute.getLeadInText();
		
		return null;
	}
	
	public boolean getDontAutoTranslate()
	{
		return getFlagIsSet(kFlag_DontAutoTranslate);
	}
	
	/**
	 * Returns 0 when the attribute is absent.
	 */
	public int getAttributeRDBSize(String attrName)
	{
		SymbolString symString = getSymStringAttribute(attrName);
		if (symString != null)
			return symString.getRDBSize();
		
		return 0;
	}
	
	public RsrcAttribute getAttrObject(String attrName)
	{
		return (RsrcAttribute)m_attributes.get(attrName);
	}
	
	public EditString getAttributeEditString(String attrName)
	{
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		if (attribute != null)
			return attribute.getEditString();
		
		return null;
	}
	
	public String getAttribute(String attrName)
	{
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		if (attribute != null)
			return attribute.getValue();
		
		return null;
	}

	/**
	 * Returns null when the pair is missing or both fields are null, so any returned array has at
	 * least one non-null field.
	 */
	public String[] getAttributeValues(String attrName)
	{
		TwoStringAttribute attribute = (TwoStringAttribute)m_attributes.get(attrName);
		if (attribute != null)
		{
			String[] values = attribute.getValues();
			if (values != null && (values[0] != null || values[1] != null))
				return values;
		}
		
		return null;
	}

	public SymbolString getSymStringAttribute(String attrName)
	{
		SymStringAttribute attribute = (SymStringAttribute)m_attributes.get(attrName);
		if (attribute != null)
			return attribute.getSymStringValue();
		
		return null;
	}
	
	/**
	 * Null and "" count as equal; otherwise plain case-sensitive equality applies. For example,
	 * ("", null) is true and ("a", "A") is false.
	 */
	static public boolean stringsAreEquivalent(String s1, String s2)
	{
		if (s1 == null)
		{
			// Check for equivalence between null and empty strings
			if (s2 == null || s2.length() == 0)
				return true;
		} else if (s2 == null)
		{
			// Check for equivalence between null and empty strings
			if (s1.length() == 0)
				return true;
		} else if (s1.equals(s2))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The base resource has no strings to link.
	 */
	public void addStringsSource(ResourceFile strFile)
	{
	}
	
	/**
	 * Only a SymbolString that names a symbol is linked: the string resource of that name in
	 * strFile is told which resource and line use it. Literal strings and names not found in the
	 * file are skipped.
	 */
	protected void addStringsSource(
					SymbolString symString, ResourceFile strFile, DangerResource source, String lineInfo)
	{
		String symbol = (symString != null) ? symString.getSymbol() : null;
		if (symbol != null)
		{
			StringResource strRsrc = (StringResource)strFile.getResource(symbol);
			if (strRsrc != null)
			{
				strRsrc.setSource(source, lineInfo);
			}
		}
	}
	
	public String getLeadInText()
	{
		return m_leadInText;
	}
	
	/**
	 * The base resource reports no embedded strings.
	 */
	public Vector getEmbeddedStrings()
	{
		return null;
	}

	/**
	 * Collects only inline literals, meaning SymbolStrings without a symbol. Each one takes this
	 * resource's conditional and, if set, its dontAutoTranslate flag. Returns whether something
	 * was added.
	 */
	protected boolean getEmbeddedStrings(
					Vector strVector, SymbolString strPtr, DangerResource rsrc, String keyParam)
	{
		if (strPtr != null && strPtr.getSymbol() == null)
		{
			EmbeddedString embeddedStr = new EmbeddedString(strPtr, rsrc, keyParam);
			embeddedStr.setConditional(getConditional());
			if (getDontAutoTranslate())
				embeddedStr.setDontAutoTranslate(null);
			
			strVector.add(embeddedStr);
			return true;
		}
		return false;
	}
	
	public int getType()
	{
		return m_type;
	}
	
	/**
	 * Gives "" when there is no conditional, while getConditionalUserText gives "<None>" for the
	 * same case.
	 */
	public String getShortConditional()
	{
		if (m_conditional == null)
			return "";
		
		return m_conditional.getShortDesc();
	}
	
	public Conditional getConditional()
	{
		return m_conditional;
	}
	
	/**
	 * A null argument matches only a resource with no conditional.
	 */
	public boolean hasConditional(Conditional conditional)
	{
		if (conditional == null)
			return m_conditional == null;
		
		return conditional.equals(m_conditional);
	}
	
	public String getConditionalUserText()
	{
		if (m_conditional == null)
			return "<None>";
			
		return m_conditional.getShortDesc();
	}
	
	public String getKey()
	{
		return m_key;
	}
	
	public String getKeyLeadInText()
	{
		return m_keyLeadInText;
	}
	
	public String getCompressTag()
	{
		return m_compressTag;
	}
	
	public String getCompressLeadInText()
	{
		return m_compressLeadInText;
	}
	
	public int getRDBSize()
	{
		return 0;
	}
	
	/**
	 * Checks the key first and then the text, which the base resource never matches.
	 */
	public boolean containsString(String text, boolean caseSensitive)
	{
		return matchesKey(text, caseSensitive) || matchesText(text, caseSensitive);
	}
	
	protected final boolean matchesText(String text)
	{
		// Do Nothing
		return false;
	}
	
	public boolean matchesText(String text, boolean caseSensitive)
	{
		// Do Nothing
		return false;
	}
	
	/**
	 * Plain substring search; a null resourceText never matches, and when the search is not
	 * case-sensitive resourceText is lowercased before searching.
	 */
	public boolean matchesText(String text, String resourceText, boolean caseSensitive)
	{
		if (resourceText == null)
			return false;
		
		if (!caseSensitive)
			resourceText = resourceText.toLowerCase();
		if (resourceText.indexOf(text) != -1)
		{
			return true;
		}
		
		return false;
	}
	
	protected final boolean matchesKey(String text)
	{
		// Do Nothing
		return false;
	}

	/**
	 * Substring search in the key, lowercasing the key first when the search is not
	 * case-sensitive; a null key never matches.
	 */
	public boolean matchesKey(String text, boolean caseSensitive)
	{
		if (m_key != null)
		{
			String keyText = m_key;
			if (!caseSensitive)
				keyText = keyText.toLowerCase();
			if (keyText.indexOf(text) != -1)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves the column to the next multiple of 8: 5 becomes 8, and 8 becomes 16.
	 */
	protected void outputTab(PrintStream fp)
	{
		m_linePosition -= m_linePosition % 8;
		m_linePosition += 8;
		fp.print("\t");
	}
	
	/**
	 * Prints the text as is and never wraps. It only updates the column: CR or LF resets it to 0,
	 * a tab moves it to the next stop of 8, and any other character adds 1.
	 */
	protected void output(PrintStream fp, String string)
	{
		// Output string
		fp.print(string);
		
		// Check length of line so far
		int len = string.length();
		for (int i = 0; i < len; i++)
		{
			switch(string.charAt(i))
			{
				case '\r':
				case '\n':
					m_linePosition = 0;
					break;
				case '\t':
					m_linePosition -= m_linePosition % 8;
					m_linePosition += 8;
					break;
				default:
					m_linePosition++;
			}
		}
	}
	
	/**
	 * The indentation depth used by outputTabs and by the wrap threshold in outputString.
	 */
	protected void setNumTabs(int numTabs)
	{
		m_numTabs = numTabs;
	}
	
	protected void outputTabs(PrintStream fp, int numTabs)
	{
		// The depth is stored, so later wrapped lines indent to the same level.
		m_numTabs = numTabs;
		outputTabs(fp);
	}
	
	protected void outputTabs(PrintStream fp)
	{
		for (int i = 0; i < m_numTabs; i++)
		{
			outputTab(fp);
		}
	}
	
	protected void outputNewline(PrintStream fp)
	{
		m_linePosition = 0;
		fp.print("\n");
	}
	
	protected void outputHeader(PrintStream fp, String resType)
	{
		outputHeader(fp, resType, false);
	}
	
	/**
	 * Builds the tag from the type name, then any compress lead-in text and tag, then, when
	 * allowed and set, the dontAutoTranslate flag preceded by its lead-in text or a space. The key
	 * is written after the tag.
	 */
	protected void outputHeader(PrintStream fp, String resType, boolean allowDontAutoTrans)
	{
		String tag = resType;
		if (m_compressTag != null)
		{
			tag = tag + m_compressLeadInText + m_compressTag;
		}
		
		if (allowDontAutoTrans && getDontAutoTranslate())
		{
			String flagLeadInText = getFlagLeadInText(kFlag_DontAutoTranslate);
			tag = tag +
				(flagLeadInText != null ? flagLeadInText : " ") +
				kFlag_DontAutoTranslate;
		}
		
		outputString(fp, tag);
		outputKey(fp);
	}
	
	/**
	 * Wraps before printing when the column is past the indentation start, 8*(numTabs+1), and the
	 * text would reach column 80. The new line is indented one tab deeper than the current depth.
	 * Example: with depth 1, column 70 and 12 characters, the text moves to a new line at column
	 * 16 and ends at 28. The threshold keeps text that already starts an indented line from
	 * wrapping again and again.
	 */
	protected void outputString(PrintStream fp, String string)
	{
		int len = string.length();
		if (m_linePosition > 8 * (m_numTabs + 1) &&
			m_linePosition + len >= kMaxLineLength)
		{
			outputNewline(fp);
			outputTabs(fp);
			outputTab(fp);
		}

		m_linePosition += len;
		
		fp.print(string);
	}
	
	protected void outputQuotedString(PrintStream fp, String string)
	{
		outputQuotedString(fp, string, false);
	}
	
	public void outputAutoTextShortcut(PrintStream fp, String string)
	{
		outputQuotedString(fp, string, true);
	}
	
	/**
	 * Builds a quoted literal in curString. Control characters and unescaped quotes are escaped,
	 * and existing backslash escapes are copied whole. splitPos remembers the last point where the
	 * literal may be broken. When the column plus the buffer comes within four columns of 80, the
	 * part up to splitPos is closed with a quote and " +", and the rest continues on a new line
	 * indented two tabs with a reopened quote. A null string prints as "".
	 */
	protected void outputQuotedString(PrintStream fp, String string, boolean isAutoText)
	{
		if (string == null)
		{
			outputString(fp, "\"\"");
			return;
		}
		
		int len = string.length();
		int splitPos = 0;
		boolean eatingEscape = false;
		StringBuffer curString = new StringBuffer();
		// In auto-text mode, every second escaped t sequence in the input forces a line break
		// inside the literal, unless it is the last character.
		char expChar = 't';
		int numExpChars = 0;
		curString.append('"');
		
		for (int i = 0; i < len; i++)
		{
			char curChar = string.charAt(i);
			
			switch(curChar)
			{
					case '"':
						{
						// If we encounter double quote, we need to add a
						// backslash before the double quote, unless there is
						// already one there.
						if (!eatingEscape)
							curString.append(kBackslashChar);
									
						curString.append(kBouleChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					// Each of these control characters is written as a backslash plus a letter
					// from the constants below, and the point after the escape becomes a split
					// point.
					case kBackspaceChar:
						{
						curString.append(kEscapeBackslash);
						curString.append(kEscapeBackspaceChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					case kFormFeedChar:
						{
						curString.append(kEscapeBackslash);
						curString.append(kEscapeFormFeedChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					case kLineFeedChar:
						{
						curString.append(kEscapeBackslash);
						curString.append(kEscapeLineFeedChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					case kCarriageReturnChar:
						{
						curString.append(kEscapeBackslash);
						curString.append(kEscapeCarriageReturnChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					case kHorizontalTabChar:
						{
						curString.append(kEscapeBackslash);
						curString.append(kEscapeHorizontalTabChar);
						eatingEscape = false;
						splitPos = curString.length();
						break;
					}
					
					case kBackslashChar:
					{
						// If we encounter backslash, we need to eat the next
						// character.
						eatingEscape = true;
						// The split point sits before the backslash, so a break never separates it
						// from the sequence it starts.
						splitPos = curString.length();
						curString.append(curChar);
						break;
					}
					
					// The +1 puts the break after the space, so the space ends the current line's
					// piece.
					case kSpaceChar:
						{
						// A space is a split point; it is then handled like any other character
						splitPos = curString.length() + 1;
					}
					
					default:
						{
						if (eatingEscape)
						{
							String escSequence = eatEscapeSequence(string, i, len);
							curString.append(escSequence);
							i += escSequence.length() - 1;
							
							// Mark this location as a splittable offset
							if (m_linePosition + curString.length() + 4 < kMaxLineLength)
								splitPos = curString.length();
							
							eatingEscape = false;
							
							// Check whether we are trying to output an escaped
							// character
							if (curChar == expChar && ++numExpChars == 2 && isAutoText)
							{
								if (i != len - 1)
								{
									// Starting a new line so characters are split
									// over lines
									outputString(fp, new String(curString) + kEscapeQuotes + " +");
									outputNewline(fp);
									outputTab(fp);
									outputTab(fp);
									curString = new StringBuffer(kBouleStr);
									splitPos = 0;
								}
								numExpChars = 0;
							}
						} else
						{
							curString.append(curChar);
						}
					}
			}
			
			// Check if we've exceeded the maximum line length.
			// If we've found a split offset,
			// split the current string at the split offset and output a new line
			// If there isn't a split offset, simply start a new line and continue
			// with the current character
			if (m_linePosition + curString.length() + 4 >= kMaxLineLength)
			{
				if (splitPos != 0)
				{
					// Move the characters after the split point into the next line's
					// output string.
					String curStr = curString.substring(0, splitPos);
					outputString(fp, curStr + kEscapeQuotes + " +");
					int curEnd = curString.length();
					String nxtStr = kBouleStr +
						curString.substring(splitPos, curEnd);
					curString = new StringBuffer(nxtStr);
				} else
				{
					// With no split point and a trailing backslash, the backslash moves to the
					// next line with the character it escapes.
					if (curChar == kBackslashChar)
					{
						// Move the backslash to the next line
						int curEnd = curString.length();
						String curStr = curString.substring(0, curEnd - 1);
						outputString(fp, curStr + kEscapeQuotes + " +");
						String nxtStr = kBouleStr +
							curString.substring(curEnd - 1, curEnd);
						curString = new StringBuffer(nxtStr);
					} else
					{
						// With no split point, the whole buffer is written and the next line
						// starts with only the reopened quote.
						outputString(fp, new String(curString) + kEscapeQuotes + " +");
						curString = new StringBuffer(kBouleStr);
					}
				}
				// The split point is cleared because it pointed into the buffer that was just
				// written out.
				splitPos = 0;
				outputNewline(fp);
				outputTab(fp);
				outputTab(fp);
			}
		}
		
		// Whatever is still in the buffer is written with the closing quote.
		outputString(fp, new String(curString) + kBoule);
	}
	
	/**
	 * Writes every option in list order, which is the order addAttribute added them, including
	 * options that were routed to conditional copies.
	 */
	public void outputOptions(PrintStream fp)
	{
		int numAttributes = m_attributeList.size();
		for (int i = 0; i < numAttributes; i++)
		{
			RsrcOption attribute = (RsrcOption)m_attributeList.elementAt(i);
			attribute.output(fp, this);
		}
	}
	
	/**
	 * Writes a single named attribute, or nothing if it is absent.
	 */
	public void outputAttribute(PrintStream fp, String attrName)
	{
		RsrcAttribute attribute = (RsrcAttribute)m_attributes.get(attrName);
		if (attribute != null)
		{
			attribute.output(fp, this);
		}
	}
	
	/**
	 * Reads one escape sequence, starting at the character after the backslash. u or U takes the
	 * hex digits that follow. 0 takes x or X plus hex digits, or else octal digits. 1 to 9 take
	 * decimal digits, including the first one. Any other character stands alone. Examples: "0x1F"
	 * gives "0x1F", "012" gives "012", "7z" gives "7".
	 */
	public String eatEscapeSequence(String string, int sPos, int endPos)
	{
		String escSequence = new String("");
		char curChar = string.charAt(sPos);
		
		switch (curChar)
		{
				case 'U': 
			case 'u':
				{
					// The escape sequence is a unicode string.
					escSequence += curChar;
					sPos++;
					
					// Check for a hexadecimal number.
					String hexString = eatNumber(string, sPos, endPos, 0x10);
					escSequence += hexString;
					
					break;
				}
				
				case '0':
			{
				escSequence += curChar;
				
				// Move to the next character
				sPos++;
				
				// Ensure that we are still inside the string.
				if (sPos >= endPos)
					break;

				// Get the next character.
				curChar = string.charAt(sPos);
				
				if (curChar == 'x' || curChar == 'X')
				{
					escSequence += curChar;
					
					// Move to the next character
					sPos++;
					
					// Ensure that we are still inside the string.
					if (sPos >= endPos)
						break;
					
					String hexString = eatNumber(string, sPos, endPos, 0x10);
					escSequence += hexString;
				} else
				{
					String octString = eatNumber(string, sPos, endPos, 010);
					escSequence += octString;
				}
				break;
			}
			
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			{
				String decString = eatNumber(string, sPos, endPos, 0xA);
				escSequence += decString;
				break;
			}
			case '8':
			case '9':
			{
				String decString = eatNumber(string, sPos, endPos, 0xA);
				escSequence += decString;
					break;
			}
			
			default:
			{
				escSequence += curChar;
				break;
			}
		}

		return escSequence;
	}
	
	/**
	 * Takes the longest run of characters from sPos that are digits in the given base: 8 and 9
	 * need base 10 or more, and a to f in either case need base 16. For example, "41z" in base 16
	 * gives "41", and a first character that is not a digit gives "".
	 */
	public String eatNumber(String numString, int sPos, int endPos, int base)
	{
		String purgedString = new String("");
		boolean isNumChar = true;
		
		while (isNumChar && sPos < endPos)
		{
			char curChar = numString.charAt(sPos);
			
			switch(curChar)
			{
				case '9':
				case '8':
				{
					if (base < 10)
					{
						isNumChar = false;
					}
					break;
				}
				case '7':
				case '6':
				case '5':
				case '4':
				case '3':
				case '2':
				case '1':
				case '0':
				{
					break;
				}
				
				case 'f':
				case 'e':
				case 'd':
				case 'c':
				case 'b':
				case 'a':
				case 'F':
				case 'E':
				case 'D':
				case 'C':
				case 'B':
				case 'A':
				{
					if (base < 0x10)
					{
						isNumChar = false;
					}
					break;
				}
				
				default:
					isNumChar = false;
			}
			
			if (isNumChar)
			{
				purgedString += curChar;
				
				// Move to the next character.
				sPos++;
				
				if (sPos >= endPos)
					break;
			}
		}
		
		return purgedString;
	}
	
	/**
	 * The base resource writes its lead-in text, or a newline if it has none.
	 */
	public void outputToStream(PrintStream fp)
	{
		// Output lead-in text if it exists
		if (!outputLeadInText(fp))
		{
			outputNewline(fp);
		}
	}
	
	public void resetLinePosition()
	{
		m_linePosition = 0;
	}
	
	/**
	 * Trailing text takes the place of the newline and indentation that would otherwise come
	 * before the end tag.
	 */
	public void outputEndTag(PrintStream fp, int numTabs, String tag)
	{
		if (hasTrailingText())
		{
			// Output trailing text
			outputTrailingText(fp);
			
			// Output tag without leading newline or tabs
			outputString(fp, tag);
		} else
		{
			// Output tag
			outputTag(fp, numTabs, tag);
		}
	}
	
	public void outputItemName(PrintStream fp, int numTabs, String tag)
	{
		// Output lead-in text if it exists
		if (outputLeadInText(fp))
		{
			// Lead-in text exists.  Output tag and set number 
			// of tabs, but don't move line position to tabs.
			outputString(fp, tag);
			// Recording the depth still matters here, because later wrapped lines and attribute
			// pairs indent from it.
			setNumTabs(numTabs);
		} else
		{
			// No lead-in text exists, output tag and move 
			// line position to tabs.
			outputTag(fp, numTabs, tag);
		}
	}

	/**
	 * Uses output, so newlines inside the lead-in reset the column count.
	 */
	public boolean outputLeadInText(PrintStream fp)
	{
		if (hasLeadInText())
		{
			output(fp, m_leadInText);
			return true;
		}
		return false;
	}
	
	public void outputTrailingText(PrintStream fp)
	{
		output(fp, m_trailingText);
	}
	
	public boolean hasTrailingText()
	{
		return m_trailingText != null && m_trailingText.length() > 0;
	}
	
	public boolean hasLeadInText()
	{
		return m_leadInText != null && m_leadInText.length() > 0;
	}
	
	protected void outputTag(PrintStream fp, int numTabs, String tag)
	{
		// Move to a new line
		outputNewline(fp);

		// Output the specified number of tabs
		outputTabs(fp, numTabs);
		
		// Output tag
		outputString(fp, tag);
	}
	
	/**
	 * Skipped when the value is null or empty; otherwise "name = value" goes on its own line, one
	 * tab deeper than the current depth.
	 */
	public void outputAttributePair(PrintStream fp, String name, String str)
	{
		if (str != null && str.length() > 0)
		{
			outputNewline(fp);
			// Output value tabbed one
			outputTabs(fp);
			outputTab(fp);
			outputAttrPairOnly(fp, name, str);
		}
	}
	
	public void outputAttrPairOnly(PrintStream fp, String name, String str)
	{
		outputString(fp, name + " = " + str);
	}
	
	/**
	 * Skipped when null; the SymbolString writes its own value after "name = ".
	 */
	public void outputAttributePair(PrintStream fp, String name, SymbolString symString)
	{
		if (symString != null)
		{
			outputNewline(fp);
			// Output value tabbed one
			outputTabs(fp);
			outputTab(fp);

			outputAttrPairOnly(fp, name, symString);
		}
	}
	
	public void outputAttrPairOnly(PrintStream fp, String name, SymbolString symString)
	{
		outputString(fp, name + " = ");
		symString.outputToStream(fp, this);
	}
	
	/**
	 * Both values must be non-null, e.g. "size = 10 : 20".
	 */
	public void outputAttributeWithColonSeparatedValues(
		PrintStream fp, String name, String str0, String str1)
	{
		if (str0 != null && str1 != null)
		{
			outputNewline(fp);
			// Output value tabbed one
			outputTabs(fp);
			outputTab(fp);

			outputAttrWithColonSeparatedOnly(fp, name, str0, str1);
		}
	}
	
	public void outputAttrWithColonSeparatedOnly(PrintStream fp, String name, String str0, String str1)
	{
		outputString(fp, name + " = " + str0 + " : " + str1);
	}
	
	/**
	 * Zero is skipped, so a value of 0 writes nothing and 5 writes "name = 5".
	 */
	public void outputAttributePair(PrintStream fp, String name, int value)
	{
		if (value != 0)
		{
			String line = name + " = " + Integer.toString(value);
			outputNewline(fp);
			// Output value tabbed one
			outputTabs(fp);
			outputTab(fp);
			outputString(fp, line);
		}
	}
	
	/**
	 * Written only when the bit is set: value 6 with flag 2 writes the name, and with flag 1 it
	 * writes nothing.
	 */
	public void outputFlag(PrintStream fp, String name, int value, int flag)
	{
		if ((value & flag) != 0)
		{
			outputNewline(fp);
			// Output value tabbed one
			outputTabs(fp);
			outputTab(fp);
			outputFlagOnly(fp, name);
		}
	}
	
	public void outputFlagOnly(PrintStream fp, String name)
	{
		outputString(fp, name);
	}

	// Class members
	public static final DataFlavor s_dataFlavor = new DataFlavor(
		DangerResource.class, "Danger Resource");

	// Object members
	protected Hashtable m_attributes = new Hashtable();
	/**
	 * Insertion-ordered options that set the output order. m_attributes gives lookup by name, but
	 * options routed to a conditional copy are stored in that copy's map while still being added
	 * to this list.
	 */
	protected Vector/*RsrcOption*/ m_attributeList = new Vector();
	/**
	 * Linked clones keyed by conditional.toString(); cloneHelper gives every copy a new empty
	 * table.
	 */
	protected Hashtable m_conditionalResources = new Hashtable();
	/**
	 * Non-null only on a conditional copy, where it refers to the master resource.
	 */
	private DangerResource m_conditionalSourceResource;
	private int m_type = kResType_Invalid;
	protected Conditional m_conditional;
	protected String m_key;
	protected String m_compressTag;
	private String m_compressLeadInText;
	protected String m_leadInText;
	protected String m_trailingText;
	/**
	 * An estimate of the output column: tabs advance it to the next multiple of 8, and a newline
	 * resets it to 0.
	 */
	protected int m_linePosition = 0;
	private int m_numTabs = 0;
	private String m_fileNameLeadInText;
	private String m_keyLeadInText;

	// Class constants
	private static final int kMaxLineLength = 80;
	
	private static final char kLineFeedChar = (char)0x0a;
	private static final char kCarriageReturnChar = (char)0x0d;
	private static final char kHorizontalTabChar = (char)0x09;
	private static final char kBackspaceChar = (char)0x08;
	private static final char kFormFeedChar = (char)0x0c;
	
	private static final char kSpaceChar = (char)0x20;
	private static final char kBackslashChar = (char)0x5c;
	private static final char kBouleChar = (char)0x22;
	private static final String kBouleStr = String.valueOf(kBouleChar);
	private static final String kBoule = "\"";
	private static final char kEscapeBackslash = '\\';
	private static final char kEscapeLineFeedChar = 'n';
	private static final char kEscapeFormFeedChar = 'l';
	private static final char kEscapeCarriageReturnChar = 'r';
	private static final char kEscapeHorizontalTabChar = 't';
	private static final char kEscapeBackspaceChar = 'b';
	private static final String kEscapeQuotes = "\"";
	
	// Exports
	public static final int kResType_Invalid = -1;

	/**
	 * Type codes handled by create; codes without a case there, such as kResType_EmbeddedString,
	 * make it return null.
	 */
	public static final int kResType_Alert = 0;
	public static final int kResType_Bitmap = 1;
	public static final int kResType_BitmapArray = 2;
	public static final int kResType_Data = 3;
	public static final int kResType_Dialog = 4;
	public static final int kResType_EmbeddedString = 5;
	public static final int kResType_Int = 6;
	public static final int kResType_Menu = 7;
	public static final int kResType_RingToneArray = 8;
	public static final int kResType_Screen = 9;
	public static final int kResType_Sequence = 10;
	public static final int kResType_Sound = 11;
	public static final int kResType_SplashScreen = 12;
	public static final int kResType_String = 13;
	public static final int kResType_StringArray = 14;
	public static final int kResType_TextInputAlert = 15;
	public static final int kResType_Container = 16;

	public static final int kResType_Package = 17;
	public static final int kResType_Interface = 18;
	public static final int kResType_EventInterface = 19;
	public static final int kResType_IncludeFile = 20;
	public static final int kResType_ImportFile = 21;
	public static final int kResType_JavaResources = 22;
	public static final int kResType_SourceDir = 23;
		
	/**
	 * One more than the highest code above it, kResType_SourceDir.
	 */
	public static final int kResType_NumTypes = 24;
		
	public static final int kResType_Constant = 100;
	public static final int kResType_Event = 101;

	// Attribute Types
	private static final String kFlag_DontAutoTranslate = "dontAutoTranslate";

	// Common Attributes
	protected static final String kAttribute_Font = "font";
	/**
	 * Attribute name used by setID and getID; an unlinked clone gets "x" appended to its value.
	 */
	protected static final String kAttribute_ID = "id";
	protected static final String kAttribute_Shortcut = "shortcut";
	protected static final String kAttribute_Title = "title";
}
