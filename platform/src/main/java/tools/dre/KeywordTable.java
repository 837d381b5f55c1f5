package tools.dre;

import java.util.Hashtable;

/**
 * This parser class determines a file-scope token's type based on its value. In other words, it
 * determines if a particular word should be treated as a keyword. If so, it associates each
 * keyword with an integer value.
 */
public class KeywordTable {

    /** Table that contains all of the keywords. */
    private static Hashtable s_keywords;

    /**
     * Initializes the keyword table, unless it has already been initialized.
     */
    public static void init() {
	// If we already are initialized, return.
	if (s_keywords != null)
	    return;

	// Initialize the tables.
	s_keywords = new Hashtable(1409, (float) 0.5);

	// Fill up the keywords table. A later entry with the same keyword
	// replaces an earlier one.
	addKeyword("acceptsFocus", 2734);
	addKeyword("actionMenu", 4001);
	addKeyword("activeListView", 2531);
	addKeyword("advanceFocusOnReturn", 2815);
	addKeyword("alert", 8);
	addKeyword("alignEditTextSingleLine", 4609);
	addKeyword("alignTop", 2700);
	addKeyword("alignBottom", 2701);
	addKeyword("alignLeft", 2702);
	addKeyword("alignRight", 2703);
	addKeyword("alignVertical", 2704);
	addKeyword("alignBaseline", 2736);
	addKeyword("alignHorizontal", 2705);
	addKeyword("alignWithParentTop", 2706);
	addKeyword("alignWithParentBottom", 2707);
	addKeyword("alignWithParentLeft", 2708);
	addKeyword("alignWithParentRight", 2709);
	// Repeats the earlier alert entry with the same value 8, so it leaves the table unchanged.
	addKeyword("alert", 8);
	addKeyword("allCaps", 2814);
	addKeyword("alpha", 5200);
	addKeyword("alphaOnly", 2810);
	addKeyword("alt", 4501);
	addKeyword("animatedBitmapView", 2535);
	addKeyword("appClass", 4100);
	addKeyword("appAlertStyle", 2209);
	addKeyword("arc", 4300);
	addKeyword("autoResize", 2813);
	addKeyword("autoCap", 2800);
	addKeyword("autoText", 2801);
	addKeyword("autoDismissMilliseconds", 2200);
	addKeyword("autoDismissEvent", 2201);
	addKeyword("batteryStatusView", 2528);
	addKeyword("backgroundImage", 1914);
	addKeyword("backgroundClass", 4102);
	addKeyword("backgroundSystemClass", 4103);
	addKeyword("backgroundColor", 2733);
	addKeyword("bitmap", 1);
	// Lookups are case-sensitive, so each accepted spelling needs its own entry. bitmap and Bitmap
	// both map to type 1, and the same pairing is used for string, sequence, sound and int.
	addKeyword("Bitmap", 1);
	addKeyword("bitmapArray", 7);
	addKeyword("bitmapFromArray", 1915);
	addKeyword("bitmapTitlePadding", 4702);
	addKeyword("bottomBorder", 2407);
	addKeyword("bottom", 2710);
	addKeyword("button", 2505);
	addKeyword("buttonTitle", 2900);
	addKeyword("buzzer", 4101);
	addKeyword("canSuperFocus", 2819);
	addKeyword("centerVertically", 2410);
	addKeyword("center", 2411);
	addKeyword("centerUnderTitleBar", 2412);
	addKeyword("centerInParentWindow", 2007);
	addKeyword("centerHorizontally", 2409);
	addKeyword("checkedIcon", 2001);
	addKeyword("checked", 2102);
	addKeyword("checkBoxGroup", 2522);
	addKeyword("checkBox", 2506);
	addKeyword("className", 1909);
	addKeyword("compressed", 3152);
	addKeyword("conserveMem", 4950);
	addKeyword("constant", 13);
	addKeyword("container", 2504);
	addKeyword("control", 2519);
	addKeyword("customClass", 4104);
	addKeyword("data", 14);
	addKeyword("dialog", 9);
	addKeyword("description", 3150);
	addKeyword("dateEditor", 2510);
	addKeyword("datePicker", 2509);
	addKeyword("divider", 2104);
	addKeyword("defaultButton", 2300);
	addKeyword("defaultEventArgIsMenuItem", 2010);
	addKeyword("defaultAppTitleLineSpacing", 2607);
	addKeyword("deprecated", 103);
	addKeyword("defaultBackgroundColor", 5000);
	addKeyword("defaultForegroundColor", 5001);
	addKeyword("defaultFrameColor", 5002);
	addKeyword("defaultLabelColor", 5003);
	addKeyword("defaultSecondaryFrameColor", 5004);
	addKeyword("defaultShadowColor", 5005);
	addKeyword("defaultTextColor", 5006);
	addKeyword("defaultTextOutlineColor", 5007);
	addKeyword("defaultDisabledBackgroundColor", 5008);
	addKeyword("defaultDisabledForegroundColor", 5009);
	addKeyword("defaultDisabledFrameColor", 5010);
	addKeyword("defaultDisabledLabelColor", 5011);
	// The disabled counterpart of defaultSecondaryFrameColor, which keeps the value 5004.
	addKeyword("defaultDisabledSecondaryFrameColor", 5012);
	// Repeats the earlier defaultDisabledLabelColor entry with the same value 5011, leaving the
	// table unchanged.
	addKeyword("defaultDisabledLabelColor", 5011);
	addKeyword("defaultDisabledShadowColor", 5013);
	addKeyword("defaultDisabledTextColor", 5014);
	addKeyword("defaultDisabledTextOutlineColor", 5015);
	addKeyword("defaultFocusedBackgroundColor", 5016);
	addKeyword("defaultFocusedForegroundColor", 5017);
	addKeyword("defaultFocusedFrameColor", 5018);
	addKeyword("defaultFocusedLabelColor", 5019);
	addKeyword("defaultFocusedSecondaryFrameColor", 5020);
	addKeyword("defaultFocusedShadowColor", 5021);
	addKeyword("defaultFocusedTextColor", 5022);
	addKeyword("defaultFocusedTextOutlineColor", 5023);
	addKeyword("defaultLightTextColor", 5024);
	addKeyword("defaultLightSelectedTextColor", 5025);
	addKeyword("defaultCaretColor", 5026);
	addKeyword("defaultDividerColor", 5027);
	addKeyword("defaultPaneColor", 5028);
	addKeyword("defaultScrollBarThumbColor", 5029);
	addKeyword("defaultSelectionBackgroundColor", 5030);
	addKeyword("defaultDialogTitleTextColor", 5031);
	addKeyword("defaultDialogTitleFrameColor", 5032);
	addKeyword("defaultDialogTitleOutlineColor", 5033);
	addKeyword("defaultDialogFrameColor", 5034);
	addKeyword("defaultAppDialogTitleFrameColor", 5035);
	addKeyword("defaultSystemDialogTitleTextColor", 5036);
	addKeyword("defaultSystemDialogTitleFrameColor", 5037);
	// The system dialog title outline follows the title frame entry above.
	addKeyword("defaultSystemDialogTitleOutlineColor", 5038);
	addKeyword("defaultSystemDialogFrameColor", 5039);
	addKeyword("defaultSystemErrorTitleTextColor", 5040);
	addKeyword("defaultSystemErrorTitleFrameColor", 5041);
	addKeyword("defaultSystemErrorTitleOutlineColor", 5042);
	addKeyword("defaultSystemErrorFrameColor", 5043);
	addKeyword("defaultWindowShadowColor", 5044);
	addKeyword("defaultWindowShadowFrameColor", 5045);
	addKeyword("defaultSplashScreenTextColor", 5046);
	addKeyword("defaultSplashScreenTextOutlineColor", 5047);
	addKeyword("defaultForeground25Color", 5048);
	addKeyword("defaultForeground50Color", 5049);
	addKeyword("defaultForeground75Color", 5050);
	addKeyword("defaultChooserRingColor", 5051);
	addKeyword("defaultChooserSelectedRingColor", 5052);
	addKeyword("defaultTitleBarBackgroundColor", 5053);
	addKeyword("defaultTitleBarOverChooserBackgroundColor", 5054);
	addKeyword("defaultTitleBarPillColor", 5055);
	addKeyword("defaultTitleBarOverChooserPillColor", 5056);
	addKeyword("defaultTitleBarTextColor", 5057);
	addKeyword("defaultTitleBarOverChooserTextColor", 5058);
	addKeyword("defaultTitleBarTextOutlineColor", 5059);
	addKeyword("defaultTitleBarOverChooserTextOutlineColor", 5060);
	addKeyword("defaultTitleBarClockColor", 5061);
	addKeyword("defaultTitleBarOverChooserClockColor", 5062);
	addKeyword("defaultTitleBarClockOutlineColor", 5063);
	addKeyword("defaultTitleBarOverChooserClockOutlineColor", 5064);
	addKeyword("defaultMenuFrameColor", 5065);
	addKeyword("defaultMenuShadowColor", 5066);
	addKeyword("defaultMenuShortcutColor", 5067);
	addKeyword("defaultAppAlertTitleTextColor", 5068);
	addKeyword("defaultAppAlertTitleFrameColor", 5069);
	addKeyword("defaultAppAlertTitleOutlineColor", 5070);
	addKeyword("defaultAppAlertFrameColor", 5071);
	addKeyword("defaultChooserRingDarkColor", 5072);
	addKeyword("defaultChooserRingMediumColor", 5073);
	addKeyword("defaultChooserRingLightColor", 5074);
	addKeyword("defaultChooserRingDefaultAppDarkColor", 5075);
	addKeyword("defaultChooserRingDefaultAppMediumColor", 5076);
	addKeyword("defaultChooserRingDefaultAppLightColor", 5077);
	addKeyword("defaultLabelOutlineColor", 5078);
	addKeyword("defaultDisabledLabelOutlineColor", 5079);
	addKeyword("defaultFocusedLabelOutlineColor", 5080);
	addKeyword("defaultMenuTextColor", 5081);
	addKeyword("defaultMenuTextOutlineColor", 5082);
	addKeyword("defaultMenuTextOutlineFillColor", 5083);
	addKeyword("defaultDisabledMenuTextColor", 5084);
	addKeyword("defaultDisabledMenuTextOutlineColor", 5085);
	addKeyword("defaultDisabledMenuTextOutlineFillColor", 5086);
	addKeyword("defaultFocusedMenuTextColor", 5087);
	addKeyword("defaultFocusedMenuTextOutlineColor", 5088);
	addKeyword("defaultFocusedMenuTextOutlineFillColor", 5089);
	addKeyword("disabled", 1905);
	addKeyword("disabledTextColor", 2804);
	addKeyword("disabledIcon", 4701);
	addKeyword("disabledIconTitle", 4706);
	addKeyword("doesNotAcceptFocus", 2735);
	addKeyword("doesNotHaveBorder", 2712);
	addKeyword("doesNotHaveScrollBar", 4401);
	addKeyword("doneEvent", 2408);
	addKeyword("doneIsDefault", 2414);
	addKeyword("dontWrap", 3100);
	addKeyword("dontSetDefaultSelectionToFirst", 2004);
	addKeyword("dontAutoHideIfIdle", 2005);
	addKeyword("dontAutoTranslate", 2416);
	addKeyword("dontResizeLeftView", 4607);
	addKeyword("dontResizeRightView", 4608);
	addKeyword("dontAcceptKeyRepeats", 2805);
	addKeyword("dontHideOnButtonEvent", 4707);
	addKeyword("drawBottomFrame", 2417);
	addKeyword("enabledTextColor", 2803);
	addKeyword("emailAddress", 2812);
	addKeyword("ellipsize", 2006);
	addKeyword("eventData", 1910);
	addKeyword("eventListener", 1913);
	addKeyword("eventMethod", 1917);
	addKeyword("eventWhat", 1911);
	addKeyword("event", 1902);
	addKeyword("events", 17);
	addKeyword("editText", 2502);
	addKeyword("endIconPicker", 3502);
	addKeyword("endMenu", 2008);
	addKeyword("endRadioButtonGroup", 3700);
	addKeyword("endCheckBoxGroup", 3600);
	addKeyword("endAlert", 2204);
	addKeyword("endTextInputAlert", 4200);
	addKeyword("endListView", 3401);
	addKeyword("endRingToneArray", 4105);
	addKeyword("endRingToneGroup", 4106);
	addKeyword("endDialog", 2415);
	addKeyword("endScreen", 4005);
	addKeyword("endSplashScreen", 4050);
	addKeyword("endMultiModeButton", 4800);
	addKeyword("endColor", 5301);
	addKeyword("endTab", 5402);
	addKeyword("endTabbedContainer", 5403);
	addKeyword("fieldName", 1916);
	addKeyword("fixedWidthLeftColumn", 4605);
	addKeyword("fixedWidthRightColumn", 4606);
	addKeyword("focusedIcon", 4700);
	addKeyword("focusedIconTitle", 4705);
	addKeyword("focusOrder", 2717);
	addKeyword("focusUp", 2739);
	addKeyword("focusDown", 2740);
	addKeyword("focusLeft", 2741);
	addKeyword("focusRight", 2742);
	addKeyword("font", 1906);
	addKeyword("forceNoIcon", 2206);
	addKeyword("forceNoButtons", 2207);
	addKeyword("flasher", 4107);
	addKeyword("floating", 3200);
	addKeyword("foregroundClass", 4108);
	addKeyword("foregroundSystemClass", 4109);
	addKeyword("foregroundPhoneOnlyClass", 4127);
	addKeyword("foregroundCalendarOnlyClass", 4128);
	addKeyword("fullScreen", 4004);
	addKeyword("showMarqueeOverFullScreen", 4006);
	addKeyword("fillToLeft", 2713);
	addKeyword("fillToRight", 2714);
	addKeyword("fillToTop", 2715);
	addKeyword("fillToBottom", 2716);
	addKeyword("fillColor", 4211);
	addKeyword("fillDescriptionToRight", 4901);
	addKeyword("frameColor", 4210);
	addKeyword("frameArcSize", 4212);
	addKeyword("framePenSize", 4213);
	addKeyword("gradientView", 2537);
	addKeyword("groupBox", 2511);
	addKeyword("hasBorder", 2721);
	addKeyword("hasScrollBar", 3300);
	addKeyword("height", 2401);
	addKeyword("heightPct", 2718);
	addKeyword("hiddenClass", 4110);
	addKeyword("horizontal", 5305);
	addKeyword("horizontalPadding", 4703);
	addKeyword("horizontalGap", 4603);
	addKeyword("iconLabel", 2508);
	addKeyword("iconPicker", 2512);
	addKeyword("iconCellSize", 3501);
	addKeyword("iconCellWidth", 3503);
	addKeyword("iconCellHeight", 3504);
	addKeyword("icon", 1903);
	addKeyword("iconTitle", 4704);
	addKeyword("iconAlignLeft", 2904);
	addKeyword("iconAlignRight", 2905);
	addKeyword("iconAlignTop", 2902);
	addKeyword("iconAlignBottom", 2903);
	addKeyword("iconAlignCenter", 2901);
	addKeyword("interface", 16);
	addKeyword("include", 18);
	addKeyword("import", 19);
	addKeyword("int", 22);
	addKeyword("Int", 22);
	addKeyword("inflectionPoint1", 5302);
	addKeyword("inflectionPoint2", 5303);
	addKeyword("initialText", 2802);
	addKeyword("initiallySelectAll", 2807);
	addKeyword("initialCaps", 2816);
	addKeyword("initialFocus", 2711);
	addKeyword("initialValue", 2722);
	addKeyword("ignoreNewlines", 2811);
	addKeyword("id", 1904);
	addKeyword("internal", 102);
	addKeyword("invisible", 2723);
	addKeyword("image", 2518);
	addKeyword("itemHeight", 4400);
	addKeyword("invertIconWhenSelected", 2105);
	addKeyword("imageAlignCenter", 5203);
	addKeyword("imageAlignLeft", 5204);
	addKeyword("imageAlignRight", 5205);
	addKeyword("imageAlignTop", 5206);
	addKeyword("imageAlignBottom", 5207);
	addKeyword("imageAlignTopLeft", 5208);
	addKeyword("imageAlignTopRight", 5209);
	addKeyword("imageAlignBottomLeft", 5210);
	addKeyword("imageAlignBottomRight", 5211);
	addKeyword("javaResources", 21);
	addKeyword("justifyLeft", 2602);
	addKeyword("justifyRight", 2603);
	addKeyword("justifyCenter", 2604);
	addKeyword("keyClass", 4111);
	addKeyword("labelWhenEmpty", 2818);
	addKeyword("largeIconCellSize", 3505);
	addKeyword("listItem", 3400);
	addKeyword("lineType", 4302);
	addKeyword("lineSpacing", 2605);
	addKeyword("listView", 2513);
	addKeyword("linkView", 2532);
	addKeyword("linkOptionsMenu", 2536);
	addKeyword("labeledGrid", 2533);
	addKeyword("loop", 4112);
	addKeyword("leftBorder", 2404);
	addKeyword("left", 2403);
	addKeyword("leftLabel", 3154);
	addKeyword("longDateFormat", 3002);
	addKeyword("longTimeFormat", 3003);
	addKeyword("maxColumns", 3500);
	addKeyword("maxValue", 3102);
	addKeyword("maxLength", 2808);
	addKeyword("maxFontSize", 2606);
	addKeyword("minValue", 3101);
	addKeyword("matchWidth", 2724);
	addKeyword("matchHeight", 2725);
	addKeyword("mediumIconCellSize", 3506);
	addKeyword("menuItem", 2100);
	addKeyword("menu", 5);
	addKeyword("markedIcon", 2002);
	addKeyword("marked", 2103);
	addKeyword("mediumDateFormat", 3001);
	addKeyword("multiModeButton", 2534);
	addKeyword("multiLine", 4900);
	addKeyword("mode", 4801);
	addKeyword("moodClass", 4126);
	addKeyword("noneString", 3202);
	addKeyword("name", 4113);
	addKeyword("nonMenu", 4502);
	addKeyword("numberEditor", 2514);
	addKeyword("numericOnly", 2809);
	addKeyword("numDisplayChars", 2820);
	addKeyword("numDisplayLines", 2817);
	addKeyword("notTransparent", 2743);
	addKeyword("onOffControl", 3900);
	addKeyword("onOffControlTopPosition", 3901);
	addKeyword("onOffControlLeftPosition", 3902);
	addKeyword("overrideMaxWidth", 2418);
	addKeyword("positionDynamically", 2738);
	addKeyword("positionAbove", 2726);
	addKeyword("positionBelow", 2727);
	addKeyword("positionToLeft", 2728);
	addKeyword("positionToRight", 2729);
	addKeyword("positionBelowGroupBoxHeading", 2745);
	addKeyword("package", 15);
	addKeyword("popupMenu", 2503);
	addKeyword("progressBar", 2515);
	addKeyword("passwordField", 4201);
	addKeyword("position", 1907);
	addKeyword("preload", 4118);
	addKeyword("preDecode", 4951);
	addKeyword("priority", 4119);
	addKeyword("phoneClass", 4120);
	addKeyword("phoneOnlyClass", 4125);
	addKeyword("preserveAspectRatio", 5202);
	addKeyword("qvgaSplashScreen", 4051);
	addKeyword("radioButton", 2507);
	addKeyword("row", 4601);
	addKeyword("readOnly", 2806);
	addKeyword("resizeDynamically", 2744);
	addKeyword("right", 2730);
	addKeyword("rightLabel", 3155);
	addKeyword("ringTonePicker", 2521);
	addKeyword("radioButtonGroup", 2520);
	addKeyword("radioStatusView", 2527);
	addKeyword("roundRectContainer", 2529);
	addKeyword("ringToneArray", 11);
	addKeyword("ringToneGroup", 4114);
	addKeyword("ringTone", 4115);
	addKeyword("resourceID", 4124);
	addKeyword("route", 4116);
	addKeyword("rights", 4117);
	addKeyword("rightBorder", 2405);
	addKeyword("scaleToFit", 5201);
	addKeyword("sleepScreenMessage", 2210);
	addKeyword("sliderPortionWidth", 3151);
	addKeyword("sliderPortionWidthPct", 3153);
	addKeyword("shortDateFormat", 3000);
	addKeyword("staticText", 2500);
	addKeyword("staticTextBox", 2501);
	addKeyword("scrollBar", 2516);
	addKeyword("slider", 2517);
	addKeyword("scrollView", 2523);
	addKeyword("shape", 2530);
	addKeyword("smallIconCellSize", 3507);
	addKeyword("sound", 4);
	addKeyword("sourceDir", 23);
	// Repeats the showMarqueeOverFullScreen entry made earlier with the same value 4006. Removing
	// either copy alone changes nothing.
	addKeyword("showMarqueeOverFullScreen", 4006);
	addKeyword("showTitle", 2003);
	addKeyword("shortcut", 1901);
	addKeyword("shortcutLabel", 1912);
	addKeyword("shift", 4500);
	addKeyword("systemClass", 4121);
	addKeyword("systemDialog", 2202);
	addKeyword("systemErrorDialog", 2208);
	addKeyword("showCancel", 2413);
	addKeyword("subTitle", 4000);
	addKeyword("subTitleFont", 4003);
	addKeyword("subMenu", 2101);
	addKeyword("stringArray", 6);
	addKeyword("string", 2);
	addKeyword("String", 2);
	addKeyword("sequence", 3);
	addKeyword("Sequence", 3);
	// Repeats the sound entry made earlier with the same value 4, leaving the table unchanged.
	addKeyword("sound", 4);
	addKeyword("Sound", 4);
	addKeyword("screen", 10);
	addKeyword("splashScreen", 20);
	addKeyword("sortByValue", 100);
	addKeyword("sortByKey", 101);
	addKeyword("startColor", 5300);
	addKeyword("tab", 5400);
	addKeyword("tabbedContainer", 5401);
	addKeyword("text", 1908);
	addKeyword("textEditMenu", 2009);
	addKeyword("textField", 2525);
	addKeyword("textColor", 2600);
	addKeyword("textOutlineColor", 2601);
	addKeyword("textShadowColor", 2608);
	addKeyword("textInputAlert", 12);
	addKeyword("textWidth", 2821);
	addKeyword("title", 1900);
	addKeyword("titleFont", 4002);
	addKeyword("type", 4301);
	addKeyword("toolTip", 2737);
	addKeyword("top", 2402);
	addKeyword("transparent", 2732);
	addKeyword("topBorder", 2406);
	addKeyword("typeAheadTextField", 2526);
	addKeyword("unmutableClass", 4122);
	addKeyword("view", 2524);
	addKeyword("verticalLayout", 2203);
	addKeyword("volume", 4123);
	addKeyword("width", 2400);
	addKeyword("widthPct", 2731);
	addKeyword("wqvgaSplashScreen", 4052);
	addKeyword("vertical", 5304);
	addKeyword("verticalGap", 4604);
	addKeyword("verticalSpacing", 3601);
    }

    /** Adds the specified keyword to the keyword table. */
    private static void addKeyword(String string, int keywordValue) {
	// Hashtable.put keeps one value per key, so a repeated keyword overwrites the previous entry
	// and the last call in init wins. The table built in init has 1409 buckets and load factor
	// 0.5, so it rehashes only after 704 entries (1409 × 0.5). init makes 438 calls, with fewer
	// distinct keys, so filling it never triggers a rehash.
	s_keywords.put(string, new Integer(keywordValue));
    }

    /**
     * Determines the file-scope token's type based on its value. In other words, determines if the
     * specified .res file token is a keyword. If it is a keyword, the extra integer value
     * associated with the keyword is set as the token's type.
     * 
     * @return <code>true</code> if the token was a keyword, so its token type is set;
     *         <code>false</code> if the token was not a keyword
     */
    public static boolean setTokenType(ResFileToken token) {
	// Requires init() to have run first. Before that s_keywords is null and the lookup below
	// throws NullPointerException. The match is exact and case-sensitive, so "Bitmap" and "bitmap"
	// are found only because both are listed.
	String value = token.getString();
	Integer keywordInt = (Integer) KeywordTable.s_keywords.get(value);
	// When the value is not a keyword, the token's type is left untouched and the caller keeps
	// whatever type the token already had.
	if (keywordInt != null) {
	    token.setType(keywordInt.intValue());
	    return (true);
	} else
	    return (false);
    }

    /**
     * Determines the extra integer value associated with a keyword.
     * 
     * @param keyword
     *            A keyword recognized by this parser
     * 
     * @return The integer associated with this keyword (-1 if term is not a keyword)
     */
    public static int getTokenType(String keyword) {
	// Also needs init() first. Hashtable rejects a null key with NullPointerException, so a null
	// keyword throws here rather than returning -1.
	Integer keywordInt = (Integer) KeywordTable.s_keywords.get(keyword);
	// Every value stored by init is positive, and the smallest is 1. So -1 can never be mistaken
	// for a real keyword type.
	if (keywordInt != null)
	    return (keywordInt.intValue());
	else
	    return (-1);
    }

}
