/*
 * Holds one token read from a resource file. Each token carries an integer type code, a string,
 * optional lead-in text, and optionally the QuotedString the string came from, and this class also
 * holds the table of int codes that the type may take. Callers fill the token through the
 * package-private setters and read it back through the getters; nothing checks that a type is one
 * of the listed codes. setQuotedString copies the quoted value into the string field, while
 * setString changes only the string, so the order of those two calls decides what getString
 * returns. A new token has type -1, equal to kTokenType_Invalid, and null string, lead-in text and
 * quoted string.
 */
package tools.dre;

/**
*  Represents a resource-file-token
*/ 
class ResFileToken
{
	/**
	 * Stores any int as given, with no check against the constants below, so a code that isn't
	 * listed passes through unchanged and is returned as is by getType.
	 */
	void setType(int nType) { m_type = nType; }
	/**
	 * Returns -1, the same value as kTokenType_Invalid, until setType is called, because m_type is
	 * initialised to -1.
	 */
	int getType() { return m_type; }

	/**
	 * Returns whatever setString or setQuotedString wrote last, or null if neither has run on this
	 * token.
	 */
	String getString() { return m_string; }
	/**
	 * Null until setLeadInText runs; no other method here writes the field, though it is
	 * package-private and code in tools.dre can assign it directly.
	 */
	String getLeadInText() { return m_leadInText; }
	/**
	 * Returns the same object that was passed to setQuotedString, not a copy; null if
	 * setQuotedString was never called on this token.
	 */
	QuotedString getQuotedString() { return m_quotedString; }
	/**
	 * Call order matters: setString after this replaces m_string but keeps m_quotedString, so
	 * getString and getQuotedString().getValue() can then return different strings, and this call
	 * after setString overwrites that earlier string.
	 */
	void setQuotedString(QuotedString s) 
	{ 
		m_quotedString = s; 
		// The value is read once, at the time of the call. With a null argument this line throws
		// NullPointerException after m_quotedString has already been set to null, so the token is
		// left with a null quoted string and its old m_string.
		m_string = m_quotedString.getValue();
	}
	/**
	 * Leaves m_quotedString untouched, so a token can hold a plain string next to an older quoted
	 * one; passing null makes getString return null again.
	 */
	void setString(String str) { m_string = str; }
	/**
	 * Lead-in text is independent of the type, the string and the quoted string; setting it
	 * changes none of them.
	 */
	void setLeadInText(String text) { m_leadInText = text; }

 	/**
 	 * The starting value -1 is the same as kTokenType_Invalid, so a token whose type was never set
 	 * compares equal to the invalid code.
 	 */
 	int m_type = -1;		///< token type
 	/**
 	 * Written by both setString and setQuotedString; whichever of them ran last decides the value.
 	 */
 	String m_string = null;	///< string associated with this token
 	String m_leadInText = null;	///< lead-in text associated with this token
	/**
	 * Kept beside m_string so the source QuotedString can still be reached after its value has
	 * been copied out. It stays null when only setString is used.
	 */
	QuotedString m_quotedString = null;
 	
 	/**
 	 * Every code below is a static final int with a literal value, so it is a compile-time
 	 * constant. Java copies such values into each class that reads them, so a changed number takes
 	 * effect there only after those classes are recompiled. Each code can also be a case label in
 	 * a switch on getType(), where all labels must differ.
 	 */
 	public static final int kTokenType_Invalid 			= -1;

 	/**
 	 * The top-level kinds run from 1 through 23 with no gaps, well below the sorting codes that
 	 * begin at 100.
 	 */
 	public static final int kTokenType_Bitmap 			= 1;
 	public static final int kTokenType_String 			= 2;
 	public static final int kTokenType_Sequence 			= 3;
 	public static final int kTokenType_Sound 			= 4;
 	public static final int kTokenType_Menu 			= 5;
 	public static final int kTokenType_StringArray 		= 6;
 	public static final int kTokenType_BitmapArray 		= 7;
 	public static final int kTokenType_Alert 			= 8;
 	public static final int kTokenType_Dialog 			= 9;
 	public static final int kTokenType_Screen 			= 10;
 	public static final int kTokenType_RingToneArray		= 11;
 	public static final int kTokenType_TextInputAlert 	= 12;
 	public static final int kTokenType_Constant 			= 13;
 	public static final int kTokenType_Data 				= 14;
 	public static final int kTokenType_Package 			= 15;
 	public static final int kTokenType_Interface 		= 16;
 	public static final int kTokenType_Events 			= 17;
 	public static final int kTokenType_Include 			= 18;
 	public static final int kTokenType_Import 			= 19;
 	public static final int kTokenType_SplashScreen		= 20;
 	public static final int kTokenType_JavaResources		= 21;
 	public static final int kTokenType_Int 				= 22;
 	public static final int kTokenType_SourceDir 		= 23;
 	/**
 	 * The sorting pair sits at 100 and 101, away from the 1 to 23 block, which leaves 24 to 99
 	 * free for more top-level kinds.
 	 */
 	public static final int kTokenType_SortByValue	= 100;
 	public static final int kTokenType_SortByKey 	= 101;
 	
 	/**
 	 * These continue the 100 series at 102 and 103, directly after the two sorting codes.
 	 */
 	public static final int kTokenType_Internal 		= 102;
 	public static final int kTokenType_Deprecated 	= 103;

	/**
	 * 1000 lies above every code declared before it (at most 103) and below the trailer block,
	 * which starts at 1900.
	 */
	public static final int kTokenType_QuotedString		= 1000;
	public static final int kTokenType_EndStringArray		= 2000;
	public static final int kTokenType_EndBitmapArray		= 2001;

	//  Trailer Tokens
	public static final int kTokenType_Title 			= 1900;
	/**
	 * Trailer codes run from 1900 to 1917 with no gaps. The next free number in this block is
	 * 1918, and 2000 is the first code above the block.
	 */
	public static final int kTokenType_Shortcut 		= 1901;
	public static final int kTokenType_Event 			= 1902;
	public static final int kTokenType_Icon 			= 1903;
	public static final int kTokenType_ID 				= 1904;
	public static final int kTokenType_Disabled 		= 1905;
	public static final int kTokenType_Font 			= 1906;
	public static final int kTokenType_Position 			= 1907;
	public static final int kTokenType_Text 			= 1908;
	public static final int kTokenType_ClassName 		= 1909;
	public static final int kTokenType_EventData 		= 1910;
	public static final int kTokenType_EventWhat 		= 1911;
	public static final int kTokenType_ShortcutLabel= 1912;
	public static final int kTokenType_EventListener= 1913;
	public static final int kTokenType_BackgroundImage= 1914;
	public static final int kTokenType_BitmapFromArray= 1915;
	public static final int kTokenType_FieldName = 1916;
	public static final int kTokenType_EventMethod= 1917;

	//  Menu Tokens
	public static final int kTokenType_CheckedIcon 		= 2001;
	/**
	 * Menu codes take 2001 through 2010. The menu-item block restarts at 2100, so 2011 to 2099 are
	 * not assigned.
	 */
	public static final int kTokenType_MarkedIcon 		= 2002;
	public static final int kTokenType_ShowTitle 		= 2003;
	public static final int kTokenType_DontSetDefaultSelectionToFirst = 2004;
	public static final int kTokenType_DontAutoHideIfIdle	= 2005;
	public static final int kTokenType_Ellipsize 		= 2006;
	public static final int kTokenType_CenterInParentWindow 		= 2007;
	
	public static final int kTokenType_EndMenu 		= 2008;
	public static final int kTokenType_TextEditMenu	= 2009;

	public static final int kTokenType_DefaultEventArgIsMenuItem	= 2010;

	//  MenuItem Tokens
	public static final int kTokenType_MenuItem 	= 2100;
	/**
	 * Menu-item codes run from 2100 to 2105 with no gaps.
	 */
	public static final int kTokenType_SubMenu 		= 2101;
	public static final int kTokenType_Checked 		= 2102;
	public static final int kTokenType_Marked 		= 2103;
	public static final int kTokenType_Divider 		= 2104;
	public static final int kTokenType_InvertIconWhenSelected = 2105;
	
	//  Alert Tokens
	public static final int kTokenType_AutoDismissMilliseconds = 2200;
	/**
	 * Alert codes start at 2200 and reach 2210. 2205 is not assigned, so the sequence goes from
	 * 2204 straight to 2206.
	 */
	public static final int kTokenType_AutoDismissEvent 	= 2201;
	public static final int kTokenType_SystemDialog 		= 2202;
	public static final int kTokenType_VerticalLayout 	= 2203;
	public static final int kTokenType_EndAlert 			= 2204;
	public static final int kTokenType_ForceNoIcon 			= 2206;
	public static final int kTokenType_ForceNoButtons 		= 2207;
	public static final int kTokenType_SystemErrorDialog 	= 2208;
	public static final int kTokenType_AppAlertStyle 		= 2209;
	public static final int kTokenType_SleepScreenMessage 	= 2210;

	//  Screen Tokens    -- see Dialog and View Tokens

	//  Dialog Tokens
	public static final int kTokenType_DefaultButton 	= 2300;
	/**
	 * The dialog block uses 2300 for its first code and then 2400 to 2418 for the rest, with no
	 * gaps; the view block begins at 2500.
	 */
	public static final int kTokenType_Width 			= 2400;
	public static final int kTokenType_Height 		= 2401;
	public static final int kTokenType_Top 			= 2402;
	public static final int kTokenType_Left 			= 2403;
	public static final int kTokenType_LeftBorder 	= 2404;
	public static final int kTokenType_RightBorder	= 2405;
	public static final int kTokenType_TopBorder 		= 2406;
	public static final int kTokenType_BottomBorder 	= 2407;
	public static final int kTokenType_DoneEvent 		= 2408;
	public static final int kTokenType_CenterHorizontally		= 2409;
	public static final int kTokenType_CenterVertically		= 2410;
	public static final int kTokenType_Center			= 2411;
	public static final int kTokenType_CenterUnderTitleBar		= 2412;
	public static final int kTokenType_ShowCancel		= 2413;
	public static final int kTokenType_DoneIsDefault	= 2414;
	public static final int kTokenType_EndDialog		= 2415;
	public static final int kTokenType_DontAutoTranslate	= 2416;
	public static final int kTokenType_DrawBottomFrame	= 2417;
	public static final int kTokenType_OverrideMaxWidth	 = 2418;

	//  View Tokens
	public static final int kTokenType_StaticText 	= 2500;
	/**
	 * View codes run from 2500 to 2537 with no gaps, 38 codes in all, so the next free number is
	 * 2538.
	 */
	public static final int kTokenType_StaticTextBox = 2501;
	public static final int kTokenType_EditText 		= 2502;
	public static final int kTokenType_PopupMenu 	= 2503;
	public static final int kTokenType_Container 	= 2504;
	public static final int kTokenType_Button 		= 2505;
	public static final int kTokenType_CheckBox 	= 2506;
	public static final int kTokenType_RadioButton 	= 2507;
	public static final int kTokenType_IconLabel 	= 2508;
	public static final int kTokenType_DatePicker 	= 2509;
	public static final int kTokenType_DateEditor 	= 2510;
	public static final int kTokenType_GroupBox 		= 2511;
	public static final int kTokenType_IconPicker 	= 2512;
	public static final int kTokenType_ListView 		= 2513;
	public static final int kTokenType_NumberEditor 	= 2514;
	public static final int kTokenType_ProgressBar 	= 2515;
	public static final int kTokenType_ScrollBar 	= 2516;
	public static final int kTokenType_Slider 		= 2517;
	public static final int kTokenType_Image 		= 2518;
	public static final int kTokenType_Control 		= 2519;
	public static final int kTokenType_RadioButtonGroup 		= 2520;
	public static final int kTokenType_RingTonePicker 		= 2521;
	public static final int kTokenType_CheckBoxGroup 		= 2522;
	public static final int kTokenType_ScrollView 		= 2523;
	public static final int kTokenType_View 		= 2524;
	public static final int kTokenType_TextField 		= 2525;
	public static final int kTokenType_TypeAheadTextField = 2526;
	public static final int kTokenType_RadioStatusView 	= 2527;
	public static final int kTokenType_BatteryStatusView = 2528;
	public static final int kTokenType_RoundRectContainer = 2529;
   public static final int kTokenType_Shape = 2530;
	public static final int kTokenType_ActiveListView = 2531;
   public static final int kTokenType_LinkView = 2532;
   public static final int kTokenType_LabeledGrid = 2533;
   public static final int kTokenType_MultiModeButton = 2534;
	public static final int kTokenType_AnimatedBitmapView = 2535;
   public static final int kTokenType_LinkOptionsMenu = 2536;
	public static final int kTokenType_GradientView = 2537;

	//  Appearance Tokens
	public static final int kTokenType_TextColor 	= 2600;
	/**
	 * Appearance codes run from 2600 to 2608 with no gaps.
	 */
	public static final int kTokenType_TextOutlineColor= 2601;
	public static final int kTokenType_JustifyLeft 	= 2602;
	public static final int kTokenType_JustifyRight 	= 2603;
	public static final int kTokenType_JustifyCenter = 2604;
	public static final int kTokenType_LineSpacing 	= 2605;
	public static final int kTokenType_MaxFontSize 	= 2606;
	public static final int kTokenType_DefaultAppTitleLineSpacing 	= 2607;
	public static final int kTokenType_TextShadowColor= 2608;

	//  Position Tokens
	public static final int kTokenType_AlignTop 		= 2700;
	/**
	 * Position codes run from 2700 to 2745, but 2719 and 2720 are not assigned, so HasBorder
	 * follows HeightPct at 2721.
	 */
	public static final int kTokenType_AlignBottom 		= 2701;
	public static final int kTokenType_AlignLeft 		= 2702;
	public static final int kTokenType_AlignRight 		= 2703;
	public static final int kTokenType_AlignVertical 	= 2704;
	public static final int kTokenType_AlignHorizontal 	= 2705;
	public static final int kTokenType_AlignWithParentTop 	= 2706;
	public static final int kTokenType_AlignWithParentBottom = 2707;
	public static final int kTokenType_AlignWithParentLeft = 2708;
	public static final int kTokenType_AlignWithParentRight = 2709;
	public static final int kTokenType_Bottom 			= 2710;
	public static final int kTokenType_InitialFocus 		= 2711;
	public static final int kTokenType_DoesNotHaveBorder 	= 2712;
	public static final int kTokenType_FillToLeft 		= 2713;
	public static final int kTokenType_FillToRight 		= 2714;
	public static final int kTokenType_FillToTop 		= 2715;
	public static final int kTokenType_FillToBottom		= 2716;
	public static final int kTokenType_FocusOrder		= 2717;
	public static final int kTokenType_HeightPct 		= 2718;
	public static final int kTokenType_HasBorder 		= 2721;
	public static final int kTokenType_InitialValue 		= 2722;
	public static final int kTokenType_Invisible			= 2723;
	public static final int kTokenType_MatchWidth		= 2724;
	public static final int kTokenType_MatchHeight		= 2725;
	public static final int kTokenType_PositionAbove 	= 2726;
	public static final int kTokenType_PositionBelow 	= 2727;
	public static final int kTokenType_PositionToLeft	= 2728;
	public static final int kTokenType_PositionToRight	= 2729;
	public static final int kTokenType_Right 			= 2730;
	public static final int kTokenType_WidthPct 		= 2731;
	public static final int kTokenType_Transparent 		= 2732;
	public static final int kTokenType_BackgroundColor 	= 2733;
	public static final int kTokenType_AcceptsFocus 		= 2734;
	public static final int kTokenType_DoesNotAcceptFocus 	= 2735;
	public static final int kTokenType_AlignBaseline 	= 2736;
	public static final int kTokenType_ToolTip 			= 2737;
	public static final int kTokenType_PositionDynamically = 2738;
	public static final int kTokenType_FocusUp 			= 2739;
	public static final int kTokenType_FocusDown 		= 2740;
	public static final int kTokenType_FocusLeft 		= 2741;
	public static final int kTokenType_FocusRight 		= 2742;
	public static final int kTokenType_NotTransparent 	= 2743;
	public static final int kTokenType_ResizeDynamically = 2744;
	public static final int kTokenType_PositionBelowGroupBoxHeading = 2745;
	
	//  Textfield Tokens
	public static final int kTokenType_AutoCap 			= 2800;
	/**
	 * Textfield codes run from 2800 to 2821 with no gaps.
	 */
	public static final int kTokenType_AutoText 			= 2801;
	public static final int kTokenType_InitialText 		= 2802;
	public static final int kTokenType_EnabledTextColor 	= 2803;
	public static final int kTokenType_DisabledTextColor = 2804;
	public static final int kTokenType_DontAcceptKeyRepeats= 2805;
	public static final int kTokenType_ReadOnly 			= 2806;
	public static final int kTokenType_InitiallySelectAll= 2807;
	public static final int kTokenType_MaxLength 		= 2808;
	public static final int kTokenType_NumericOnly 		= 2809;
	public static final int kTokenType_AlphaOnly 		= 2810;
	public static final int kTokenType_IgnoreNewlines 	= 2811;
	public static final int kTokenType_Emailaddress 		= 2812;
	public static final int kTokenType_AutoResize 		= 2813;
	public static final int kTokenType_AllCaps 			= 2814;
	public static final int kTokenType_AdvanceFocusOnReturn= 2815;
	public static final int kTokenType_InitialCaps 		= 2816;
	public static final int kTokenType_NumDisplayLines 		= 2817;
	public static final int kTokenType_LabelWhenEmpty 		= 2818;
	public static final int kTokenType_CanSuperFocus 		= 2819;
	public static final int kTokenType_NumDisplayChars 	= 2820;
	public static final int kTokenType_TextWidth 		= 2821;
	
	//  Button Tokens
	public static final int kTokenType_ButtonTitle 		= 2900;
	/**
	 * Button codes run from 2900 to 2905, with the five icon-alignment codes directly after the
	 * title code.
	 */
	public static final int kTokenType_IconAlignCenter 	= 2901;
	public static final int kTokenType_IconAlignTop 		= 2902;
	public static final int kTokenType_IconAlignBottom 	= 2903;
	public static final int kTokenType_IconAlignLeft 	= 2904;
	public static final int kTokenType_IconAlignRight 	= 2905;

	//  DatePicker Tokens
	public static final int kTokenType_ShortDateFormat 	= 3000;
	/**
	 * Date-picker codes take 3000 to 3003.
	 */
	public static final int kTokenType_MediumDateFormat	= 3001;
	public static final int kTokenType_LongDateFormat	= 3002;
	public static final int kTokenType_LongTimeFormat	= 3003;
	
	//  Slider Tokens
	public static final int kTokenType_DontWrap 			= 3100;
	/**
	 * Slider codes take 3100 to 3102. The control block starts at 3150, leaving 3103 to 3149 free.
	 */
	public static final int kTokenType_MinValue 			= 3101;
	public static final int kTokenType_MaxValue 			= 3102;
	
	//  Control Tokens
	public static final int kTokenType_Description 		= 3150;
	/**
	 * Control codes run from 3150 to 3155, in the upper half of the 3100 hundred that the slider
	 * block also uses.
	 */
	public static final int kTokenType_SliderPortionWidth 	= 3151;
	public static final int kTokenType_Compressed 		= 3152;
	public static final int kTokenType_SliderPortionWidthPct 	= 3153;
	public static final int kTokenType_LeftLabel 		= 3154;
	public static final int kTokenType_RightLabel 		= 3155;
	
	//  ScrollBar Tokens
	public static final int kTokenType_Floating 			= 3200;
	/**
	 * Scroll-bar codes use 3200 and 3202; 3201 is not assigned.
	 */
	public static final int kTokenType_NoneString 		= 3202;
	
	//  ListView Tokens
	public static final int kTokenType_HasScrollBar 		= 3300;
	
	//  ListItem Tokens
	public static final int kTokenType_ListItem 		= 3400;
	/**
	 * The list-item pair takes 3400 and 3401, one hundred above the single list-view code at 3300.
	 */
	public static final int kTokenType_EndListView 		= 3401;
	
	//  IconPicker Tokens
	public static final int kTokenType_MaxColumns 		= 3500;
	/**
	 * Icon-picker codes run from 3500 to 3507 with no gaps.
	 */
	public static final int kTokenType_IconCellSize 		= 3501;
	public static final int kTokenType_EndIconPicker 		= 3502;
	public static final int kTokenType_IconCellWidth 		= 3503;
	public static final int kTokenType_IconCellHeight 	= 3504;
	public static final int kTokenType_LargeIconCellSize = 3505;
	public static final int kTokenType_MediumIconCellSize= 3506;
	public static final int kTokenType_SmallIconCellSize	= 3507;
	
	//  CheckBoxGroup Tokens
	public static final int kTokenType_EndCheckBoxGroup 	= 3600;
	/**
	 * The check-box-group pair takes 3600 and 3601; the radio-button-group and container blocks
	 * that follow each hold one code, at 3700 and 3800.
	 */
	public static final int kTokenType_VerticalSpacing	= 3601;
	
	//  RadioButtonGroup Tokens
	public static final int kTokenType_EndRadioButtonGroup 	= 3700;
	
	//  Container Tokens
	public static final int kTokenType_EndContainer 		= 3800;
	
	//  OnOffControl Tokens  --  also includes EndContainer
	public static final int kTokenType_OnOffControl 		= 3900;
	/**
	 * On/off-control codes run from 3900 to 3902.
	 */
	public static final int kTokenType_OnOffControlTopPosition = 3901;
	public static final int kTokenType_OnOffControlLeftPosition = 3902;
	
	
	//  Sequence Lead-in tokens
	public static final int kTokenType_SubTitle 	= 4000;
	/**
	 * Sequence lead-in codes run from 4000 to 4006 with no gaps.
	 */
	public static final int kTokenType_ActionMenu 	= 4001;
	public static final int kTokenType_TitleFont 	= 4002;
	public static final int kTokenType_SubTitleFont 	= 4003;
	public static final int kTokenType_FullScreen 	= 4004;
	public static final int kTokenType_EndScreen 	= 4005;
	public static final int kTokenType_ShowMarqueeOverFullScreen = 4006;
	
	//  SplashScreen Tokens
	public static final int kTokenType_EndSplashScreen 	= 4050;
	/**
	 * Splash-screen codes take 4050 to 4052, in the upper half of the 4000 hundred.
	 */
	public static final int kTokenType_QVGASplashScreen 	= 4051;
	public static final int kTokenType_WQVGASplashScreen 	= 4052;
	
	//  RingToneArray Tokens
	public static final int kTokenType_AppClass 	= 4100;
	/**
	 * Ring-tone-array codes run from 4100 to 4128 with no gaps, 29 codes in all; they are not in
	 * alphabetical order, so a new code simply takes 4129.
	 */
	public static final int kTokenType_Buzzer 		= 4101;
	public static final int kTokenType_BackgroundClass 	= 4102;
	public static final int kTokenType_BackgroundSystemClass = 4103;
	public static final int kTokenType_CustomClass 	= 4104;
	public static final int kTokenType_EndRingToneArray 	= 4105;
	public static final int kTokenType_EndRingToneGroup 	= 4106;
	public static final int kTokenType_Flasher 		= 4107;
	public static final int kTokenType_ForegroundClass 	= 4108;
	public static final int kTokenType_ForegroundSystemClass = 4109;
	public static final int kTokenType_HiddenClass 	= 4110;
	public static final int kTokenType_KeyClass 	= 4111;
	public static final int kTokenType_Loop 		= 4112;
	public static final int kTokenType_Name 		= 4113;
	public static final int kTokenType_RingToneGroup = 4114;
	public static final int kTokenType_RingTone 	= 4115;
	public static final int kTokenType_Route 		= 4116;
	public static final int kTokenType_Rights 		= 4117;
	public static final int kTokenType_Preload 		= 4118;
	public static final int kTokenType_Priority 	= 4119;
	public static final int kTokenType_PhoneClass 	= 4120;
	public static final int kTokenType_SystemClass 	= 4121;
	public static final int kTokenType_UnmutableClass	= 4122;
	public static final int kTokenType_Volume 		= 4123;
	public static final int kTokenType_ResourceID 	= 4124;
	public static final int kTokenType_PhoneOnlyClass 	= 4125;
	public static final int kTokenType_MoodClass 	= 4126;
	public static final int kTokenType_ForegroundPhoneOnlyClass	= 4127;
	public static final int kTokenType_ForegroundCalendarOnlyClass	= 4128;
	
	//  TextInputAlert Tokens
	public static final int kTokenType_EndTextInputAlert 	= 4200;
	/**
	 * The text-input-alert pair takes 4200 and 4201, just below the line-border codes at 4210.
	 */
	public static final int kTokenType_PasswordField 	= 4201;
	
	//  LineBorder Tokens
	public static final int kTokenType_FrameColor 	= 4210;
	/**
	 * The line-border heading covers two runs: 4210 to 4213 here and 4300 to 4302 below.
	 */
	public static final int kTokenType_FillColor 	= 4211;	
	public static final int kTokenType_FrameArcSize 	= 4212;  // for rounded borders
	public static final int kTokenType_FramePenSize 	= 4213;
	/**
	 * This second run of the line-border group starts a new hundred at 4300 rather than going on
	 * from 4213.
	 */
	public static final int kTokenType_Arc 			= 4300;
	public static final int kTokenType_Type 			= 4301;
	public static final int kTokenType_LineType		= 4302;
	
	//  PopupMenu Tokens
	public static final int kTokenType_ItemHeight		= 4400;
	/**
	 * The popup-menu pair takes 4400 and 4401.
	 */
	public static final int kTokenType_DoesNotHaveScrollBar= 4401;
	
	// MenuItem Shortcuts
	public static final int kTokenType_Shift				= 4500;
	/**
	 * Menu-item shortcut codes take 4500 to 4502.
	 */
	public static final int kTokenType_Alt					= 4501;
	public static final int kTokenType_NonMenu				= 4502;
	
	// LabeledGrid Tokens
	public static final int kTokenType_EndLabeledGrid			= 4600;
	/**
	 * Labeled-grid codes run from 4600 to 4609 with no gaps.
	 */
	public static final int kTokenType_Row						= 4601;
	public static final int kTokenType_EndRow					= 4602;
	public static final int kTokenType_HorizontalGap			= 4603;
	public static final int kTokenType_VerticalGap				= 4604;
	public static final int kTokenType_FixedWidthLeftColumn		= 4605;
	public static final int kTokenType_FixedWidthRightColumn	= 4606;
	public static final int kTokenType_DontResizeLeftView		= 4607;
	public static final int kTokenType_DontResizeRightView	    = 4608;
	public static final int kTokenType_AlignEditTextSingleLine	= 4609;
	
	// LinkButton Tokens
	public static final int kTokenType_FocusedIcon					= 4700;
	/**
	 * Link-button codes run from 4700 to 4707 with no gaps.
	 */
	public static final int kTokenType_DisabledIcon					= 4701;
	public static final int kTokenType_BitmapTitlePadding 			= 4702;
	public static final int kTokenType_HorizontalPadding			= 4703;
	public static final int kTokenType_IconTitle					= 4704;
	public static final int kTokenType_FocusedIconTitle				= 4705;
	public static final int kTokenType_DisabledIconTitle			= 4706;
	public static final 	int kTokenType_DontHideOnButtonEvent   = 4707;
	
	
	// MultiModeButton Tokens
	public static final int kTokenType_EndMultiModeButton = 4800;
	/**
	 * The multi-mode-button pair takes 4800 and 4801.
	 */
	public static final int kTokenType_Mode = 4801;
    
    // StaticText Tokens
    public static final int kTokenType_MultiLine	    = 4900;
    /**
     * The static-text pair takes 4900 and 4901; the hint codes below share this hundred, starting
     * at 4950.
     */
    public static final int kTokenType_FillDescriptionToRight = 4901;

	// Generic Hint Tokens
	public static final int kTokenType_ConserveMem		     = 4950;
	/**
	 * The hint pair takes 4950 and 4951, the last codes below the default color block at 5000.
	 */
	public static final int kTokenType_PreDecode		         = 4951;
	

	//  Default Color Tokens
	public static final int kTokenType_DefaultBackgroundColor			 = 5000;
	/**
	 * Default color codes run from 5000 to 5089 with no gaps, 90 codes in all. The first 24 form
	 * three runs of eight in the same order (plain, then Disabled, then Focused), so a Disabled
	 * code is its plain code plus 8 and a Focused code is plus 16: DefaultTextColor is 5006,
	 * DefaultDisabledTextColor 5014 and DefaultFocusedTextColor 5022.
	 */
	public static final int kTokenType_DefaultForegroundColor			 = 5001;
	public static final int kTokenType_DefaultFrameColor					 = 5002;
	public static final int kTokenType_DefaultLabelColor					 = 5003;
	public static final int kTokenType_DefaultSecondaryFrameColor		 = 5004;
	public static final int kTokenType_DefaultShadowColor		 		 	 = 5005;
	public static final int kTokenType_DefaultTextColor					 = 5006;
	public static final int kTokenType_DefaultTextOutlineColor			 = 5007;
	/**
	 * This run starts at 5008, which is DefaultBackgroundColor (5000) plus 8, and keeps the same
	 * member order as the plain run.
	 */
	public static final int kTokenType_DefaultDisabledBackgroundColor	 = 5008;
	public static final int kTokenType_DefaultDisabledForegroundColor	 = 5009;
	public static final int kTokenType_DefaultDisabledFrameColor		 = 5010;
	public static final int kTokenType_DefaultDisabledLabelColor		 = 5011;
	public static final int kTokenType_DefaultDisabledSecondaryFrameColor = 5012;
	public static final int kTokenType_DefaultDisabledShadowColor		 	 = 5013;
	public static final int kTokenType_DefaultDisabledTextColor		 = 5014;
	public static final int kTokenType_DefaultDisabledTextOutlineColor = 5015;
	/**
	 * This run starts at 5016, the plain run plus 16, and ends at 5023.
	 */
	public static final int kTokenType_DefaultFocusedBackgroundColor	 = 5016;
	public static final int kTokenType_DefaultFocusedForegroundColor	 = 5017;
	public static final int kTokenType_DefaultFocusedFrameColor		 = 5018;
	public static final int kTokenType_DefaultFocusedLabelColor		 = 5019;
	public static final int kTokenType_DefaultFocusedSecondaryFrameColor = 5020;
	public static final int kTokenType_DefaultFocusedShadowColor		 	= 5021;
	public static final int kTokenType_DefaultFocusedTextColor		 = 5022;
	public static final int kTokenType_DefaultFocusedTextOutlineColor      = 5023;
	public static final int kTokenType_DefaultLightTextColor      		   = 5024;
	public static final int kTokenType_DefaultLightSelectedTextColor   = 5025;
	public static final int kTokenType_DefaultCaretColor   = 5026;
	public static final int kTokenType_DefaultDividerColor   = 5027;
	public static final int kTokenType_DefaultPaneColor   = 5028;
	public static final int kTokenType_DefaultScrollBarThumbColor   = 5029;
	public static final int kTokenType_DefaultSelectionBackgroundColor   = 5030;
	
	/**
	 * From here the dialog, system-dialog, system-error and app-alert groups each take four
	 * consecutive codes in the order TitleText, TitleFrame, TitleOutline, Frame, so Frame is
	 * always the group's first code plus 3: 5031 gives 5034.
	 */
	public static final int kTokenType_DefaultDialogTitleTextColor   = 5031;
	public static final int kTokenType_DefaultDialogTitleFrameColor   = 5032;
	public static final int kTokenType_DefaultDialogTitleOutlineColor   = 5033;
	public static final int kTokenType_DefaultDialogFrameColor   = 5034;
	
   /**
    * This single code sits between the dialog group (5031 to 5034) and the system-dialog group
    * (5036 to 5039).
    */
   public static final int kTokenType_DefaultAppDialogTitleFrameColor   = 5035;
	
	public static final int kTokenType_DefaultSystemDialogTitleTextColor   = 5036;
	public static final int kTokenType_DefaultSystemDialogTitleFrameColor   = 5037;
	public static final int kTokenType_DefaultSystemDialogTitleOutlineColor   = 5038;
	public static final int kTokenType_DefaultSystemDialogFrameColor   = 5039;

	public static final int kTokenType_DefaultSystemErrorTitleTextColor   = 5040;
	public static final int kTokenType_DefaultSystemErrorTitleFrameColor   = 5041;
	public static final int kTokenType_DefaultSystemErrorTitleOutlineColor   = 5042;
	public static final int kTokenType_DefaultSystemErrorFrameColor   = 5043;
	
	public static final int kTokenType_DefaultWindowShadowColor   = 5044;
	public static final int kTokenType_DefaultWindowShadowFrameColor   = 5045;
	
	public static final int kTokenType_DefaultSplashScreenTextColor   = 5046;
	public static final int kTokenType_DefaultSplashScreenTextOutlineColor   = 5047;
	
	/**
	 * The 25, 50 and 75 variants take ascending codes 5048 to 5050 in the same order as their
	 * numbers.
	 */
	public static final int kTokenType_DefaultForeground25Color  = 5048;
	public static final int kTokenType_DefaultForeground50Color  = 5049;
	public static final int kTokenType_DefaultForeground75Color  = 5050;
	
	public static final int kTokenType_DefaultChooserRingColor  = 5051;
	public static final int kTokenType_DefaultChooserSelectedRingColor  = 5052;
	/**
	 * From 5053 to 5064 each title-bar color is followed directly by its OverChooser variant, so
	 * the plain code is odd and the variant is the next even number: 5057 for TitleBarText and
	 * 5058 for TitleBarOverChooserText.
	 */
	public static final int kTokenType_DefaultTitleBarBackgroundColor  = 5053;
	public static final int kTokenType_DefaultTitleBarOverChooserBackgroundColor = 5054;
	public static final int kTokenType_DefaultTitleBarPillColor  = 5055;
	public static final int kTokenType_DefaultTitleBarOverChooserPillColor = 5056;
	public static final int kTokenType_DefaultTitleBarTextColor  = 5057;
	public static final int kTokenType_DefaultTitleBarOverChooserTextColor = 5058;
	public static final int kTokenType_DefaultTitleBarTextOutlineColor   = 5059;
	public static final int kTokenType_DefaultTitleBarOverChooserTextOutlineColor  = 5060;
	public static final int kTokenType_DefaultTitleBarClockColor   = 5061;
	public static final int kTokenType_DefaultTitleBarOverChooserClockColor  = 5062;
	public static final int kTokenType_DefaultTitleBarClockOutlineColor  = 5063;
	public static final int kTokenType_DefaultTitleBarOverChooserClockOutlineColor = 5064;

	/**
	 * The menu frame, shadow and shortcut colors take 5065 to 5067, between the title-bar pairs
	 * and the app-alert group.
	 */
	public static final int kTokenType_DefaultMenuFrameColor  = 5065;
	public static final int kTokenType_DefaultMenuShadowColor  = 5066;
	public static final int kTokenType_DefaultMenuShortcutColor  = 5067;
	
	public static final int kTokenType_DefaultAppAlertTitleTextColor   = 5068;
	public static final int kTokenType_DefaultAppAlertTitleFrameColor   = 5069;
	public static final int kTokenType_DefaultAppAlertTitleOutlineColor   = 5070;
	public static final int kTokenType_DefaultAppAlertFrameColor   = 5071;
		
	/**
	 * Each chooser-ring set takes three consecutive codes in Dark, Medium, Light order: 5072 to
	 * 5074 here and 5075 to 5077 for the DefaultApp set.
	 */
	public static final int kTokenType_DefaultChooserRingDarkColor  = 5072;
	public static final int kTokenType_DefaultChooserRingMediumColor  = 5073;
	public static final int kTokenType_DefaultChooserRingLightColor  = 5074;

	public static final int kTokenType_DefaultChooserRingDefaultAppDarkColor  = 5075;
	public static final int kTokenType_DefaultChooserRingDefaultAppMediumColor  = 5076;
	public static final int kTokenType_DefaultChooserRingDefaultAppLightColor  = 5077;

	/**
	 * The label-outline colors go plain, Disabled, Focused at 5078, 5079 and 5080, one code apart
	 * instead of the step of 8 used at the top of the block.
	 */
	public static final int kTokenType_DefaultLabelOutlineColor					 = 5078;
	public static final int kTokenType_DefaultDisabledLabelOutlineColor       = 5079;
	public static final int kTokenType_DefaultFocusedLabelOutlineColor		 = 5080;
   
	/**
	 * The menu text colors form three runs of three (plain, Disabled, Focused), so a Disabled code
	 * is the plain code plus 3 and a Focused code plus 6: 5081, 5084 and 5087 for the text color;
	 * the run ends at 5089.
	 */
	public static final int kTokenType_DefaultMenuTextColor			 = 5081;
	public static final int kTokenType_DefaultMenuTextOutlineColor			 = 5082;
	public static final int kTokenType_DefaultMenuTextOutlineFillColor			 = 5083;
	public static final int kTokenType_DefaultDisabledMenuTextColor	 	    = 5084;
	public static final int kTokenType_DefaultDisabledMenuTextOutlineColor      = 5085;
	public static final int kTokenType_DefaultDisabledMenuTextOutlineFillColor      = 5086;
	public static final int kTokenType_DefaultFocusedMenuTextColor		 = 5087;
	public static final int kTokenType_DefaultFocusedMenuTextOutlineColor      = 5088;
	public static final int kTokenType_DefaultFocusedMenuTextOutlineFillColor      = 5089;

	// Image specific tokens
	public static final int kTokenType_Alpha	 	    = 5200;
	/**
	 * Image codes run from 5200 to 5211. The nine alignment codes take 5203 onward, after alpha
	 * and the two scaling codes.
	 */
	public static final int kTokenType_ScaleToFit			 = 5201;
	public static final int kTokenType_PreserveAspectRatio			 = 5202;
	public static final int kTokenType_ImageAlignCenter	 	    = 5203;
	public static final int kTokenType_ImageAlignLeft	 	    = 5204;
	public static final int kTokenType_ImageAlignRight	 	    = 5205;
	public static final int kTokenType_ImageAlignTop	 	    = 5206;
	public static final int kTokenType_ImageAlignBottom	 	    = 5207;
	public static final int kTokenType_ImageAlignTopLeft	 	= 5208;
	public static final int kTokenType_ImageAlignTopRight	 	= 5209;
	public static final int kTokenType_ImageAlignBottomLeft	 	= 5210;
	public static final int kTokenType_ImageAlignBottomRight	 	= 5211;
	
	// GradientView tokens
	public static final int 	kTokenType_StartColor	 	 = 5300;
	/**
	 * Gradient-view codes run from 5300 to 5305 with no gaps.
	 */
	public static final int 	kTokenType_EndColor	 	 = 5301;
	public static final int 	kTokenType_InflectionPoint1	 = 5302;
	public static final int 	kTokenType_InflectionPoint2	 = 5303;
	public static final int 	kTokenType_Vertical	 		 = 5304;
	public static final int 	kTokenType_Horizontal		 = 5305;
   
   // Tab token
	public static final int 	kTokenType_Tab	 		 		 	= 5400;
	/**
	 * Tab codes take 5400 to 5403, with the two end codes at 5402 and 5403 in the same order as
	 * the two opening codes at 5400 and 5401.
	 */
	public static final int 	kTokenType_TabbedContainer			 = 5401;
   public static final int 	kTokenType_EndTab	 		 		= 5402;
	public static final int 	kTokenType_EndTabbedContainer	 	 = 5403;

};
