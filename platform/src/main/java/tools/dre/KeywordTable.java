/*
 * Builds one shared, case-sensitive Hashtable that maps each reserved word of the resource-file
 * language to an integer token type taken from ResFileToken constants, then answers lookups
 * against it. init fills the table once. Later calls see the non-null field and return at once, so
 * the entries are never rebuilt or cleared. setTokenType reads a token's text; on a match it
 * overwrites the token's type and returns true. getTokenType maps a bare string to its type or to
 * -1. Both lookups read the static field directly, so init has to run before either of them.
 */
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
	addKeyword("acceptsFocus", ResFileToken.kTokenType_AcceptsFocus);
	// Entries are only loosely alphabetical. Order matters only between calls that repeat a key,
	// because the Hashtable finds a key by its hash, not by its position. A new keyword can
	// therefore go anywhere in this list.
	addKeyword("actionMenu", ResFileToken.kTokenType_ActionMenu);
	addKeyword("activeListView", ResFileToken.kTokenType_ActiveListView);
	addKeyword("advanceFocusOnReturn", ResFileToken.kTokenType_AdvanceFocusOnReturn);
	// This first alert call is made again further down with the same constant, so the keyword
	// stays recognized until both calls are deleted.
	addKeyword("alert", ResFileToken.kTokenType_Alert);
	addKeyword("alignEditTextSingleLine", ResFileToken.kTokenType_AlignEditTextSingleLine);
	// Each alignment word is a separate whole-string key. For example, getTokenType("alignTop")
	// returns kTokenType_AlignTop, while "AlignTop" or "aligntop" finds nothing and yields -1.
	addKeyword("alignTop", ResFileToken.kTokenType_AlignTop);
	addKeyword("alignBottom", ResFileToken.kTokenType_AlignBottom);
	addKeyword("alignLeft", ResFileToken.kTokenType_AlignLeft);
	addKeyword("alignRight", ResFileToken.kTokenType_AlignRight);
	addKeyword("alignVertical", ResFileToken.kTokenType_AlignVertical);
	addKeyword("alignBaseline", ResFileToken.kTokenType_AlignBaseline);
	addKeyword("alignHorizontal", ResFileToken.kTokenType_AlignHorizontal);
	// alignWithParentTop and alignTop share a prefix but not a key. Lookups compare the full
	// string, so one word never matches the other.
	addKeyword("alignWithParentTop", ResFileToken.kTokenType_AlignWithParentTop);
	addKeyword("alignWithParentBottom", ResFileToken.kTokenType_AlignWithParentBottom);
	addKeyword("alignWithParentLeft", ResFileToken.kTokenType_AlignWithParentLeft);
	addKeyword("alignWithParentRight", ResFileToken.kTokenType_AlignWithParentRight);
	// Repeats the earlier alert entry with the same value 8, so it leaves the table unchanged.
	addKeyword("alert", ResFileToken.kTokenType_Alert);
	addKeyword("allCaps", ResFileToken.kTokenType_AllCaps);
	// alpha and alphaOnly are distinct keys. The shorter word never answers for the longer one,
	// and each resolves to its own constant.
	addKeyword("alpha", ResFileToken.kTokenType_Alpha);
	addKeyword("alphaOnly", ResFileToken.kTokenType_AlphaOnly);
	addKeyword("alt", ResFileToken.kTokenType_Alt);
	// Adding a keyword takes one call here plus a constant in ResFileToken. A misspelled constant
	// name fails to compile, but a misspelled quoted string compiles and registers the wrong word.
	addKeyword("animatedBitmapView", ResFileToken.kTokenType_AnimatedBitmapView);
	addKeyword("appClass", ResFileToken.kTokenType_AppClass);
	addKeyword("appAlertStyle", ResFileToken.kTokenType_AppAlertStyle);
	addKeyword("arc", ResFileToken.kTokenType_Arc);
	addKeyword("autoResize", ResFileToken.kTokenType_AutoResize);
	addKeyword("autoCap", ResFileToken.kTokenType_AutoCap);
	addKeyword("autoText", ResFileToken.kTokenType_AutoText);
	// autoDismissMilliseconds and autoDismissEvent are looked up independently; sharing the
	// autoDismiss prefix gives them no link in the table.
	addKeyword("autoDismissMilliseconds", ResFileToken.kTokenType_AutoDismissMilliseconds);
	addKeyword("autoDismissEvent", ResFileToken.kTokenType_AutoDismissEvent);
	addKeyword("batteryStatusView", ResFileToken.kTokenType_BatteryStatusView);
	// backgroundImage, backgroundClass, backgroundSystemClass and backgroundColor are four
	// unrelated keys. Removing one leaves the other three recognized.
	addKeyword("backgroundImage", ResFileToken.kTokenType_BackgroundImage);
	addKeyword("backgroundClass", ResFileToken.kTokenType_BackgroundClass);
	addKeyword("backgroundSystemClass", ResFileToken.kTokenType_BackgroundSystemClass);
	addKeyword("backgroundColor", ResFileToken.kTokenType_BackgroundColor);
	addKeyword("bitmap", ResFileToken.kTokenType_Bitmap);
	// Lookups are case-sensitive, so each accepted spelling needs its own entry. bitmap and Bitmap
	// both map to type 1, and the same pairing is used for string, sequence, sound and int.
	addKeyword("Bitmap", ResFileToken.kTokenType_Bitmap);
	// bitmapArray and bitmapFromArray are listed only with a lowercase first letter, unlike
	// bitmap. So "BitmapArray" returns -1 from getTokenType.
	addKeyword("bitmapArray", ResFileToken.kTokenType_BitmapArray);
	addKeyword("bitmapFromArray", ResFileToken.kTokenType_BitmapFromArray);
	addKeyword("bitmapTitlePadding", ResFileToken.kTokenType_BitmapTitlePadding);
	addKeyword("bottomBorder", ResFileToken.kTokenType_BottomBorder);
	addKeyword("bottom", ResFileToken.kTokenType_Bottom);
	addKeyword("button", ResFileToken.kTokenType_Button);
	addKeyword("buttonTitle", ResFileToken.kTokenType_ButtonTitle);
	addKeyword("buzzer", ResFileToken.kTokenType_Buzzer);
	addKeyword("canSuperFocus", ResFileToken.kTokenType_CanSuperFocus);
	addKeyword("centerVertically", ResFileToken.kTokenType_CenterVertically);
	// center and the four center… words below are separate keys. "center" does not match
	// "centerVertically", because Hashtable.get needs the whole string to be equal.
	addKeyword("center", ResFileToken.kTokenType_Center);
	addKeyword("centerUnderTitleBar", ResFileToken.kTokenType_CenterUnderTitleBar);
	addKeyword("centerInParentWindow", ResFileToken.kTokenType_CenterInParentWindow);
	addKeyword("centerHorizontally", ResFileToken.kTokenType_CenterHorizontally);
	addKeyword("checkedIcon", ResFileToken.kTokenType_CheckedIcon);
	addKeyword("checked", ResFileToken.kTokenType_Checked);
	addKeyword("checkBoxGroup", ResFileToken.kTokenType_CheckBoxGroup);
	addKeyword("checkBox", ResFileToken.kTokenType_CheckBox);
	// className is matched as written; "classname" or "ClassName" in a resource file would not be
	// a keyword.
	addKeyword("className", ResFileToken.kTokenType_ClassName);
	addKeyword("compressed", ResFileToken.kTokenType_Compressed);
	addKeyword("conserveMem", ResFileToken.kTokenType_ConserveMem);
	addKeyword("constant", ResFileToken.kTokenType_Constant);
	addKeyword("container", ResFileToken.kTokenType_Container);
	addKeyword("control", ResFileToken.kTokenType_Control);
	addKeyword("customClass", ResFileToken.kTokenType_CustomClass);
	addKeyword("data", ResFileToken.kTokenType_Data);
	addKeyword("dialog", ResFileToken.kTokenType_Dialog);
	addKeyword("description", ResFileToken.kTokenType_Description);
	// dateEditor and datePicker are separate keys, as are the later numberEditor and iconPicker.
	// Each needs its own call here to be recognized.
	addKeyword("dateEditor", ResFileToken.kTokenType_DateEditor);
	addKeyword("datePicker", ResFileToken.kTokenType_DatePicker);
	addKeyword("divider", ResFileToken.kTokenType_Divider);
	addKeyword("defaultButton", ResFileToken.kTokenType_DefaultButton);
	addKeyword("defaultEventArgIsMenuItem", ResFileToken.kTokenType_DefaultEventArgIsMenuItem);
	addKeyword("defaultAppTitleLineSpacing", ResFileToken.kTokenType_DefaultAppTitleLineSpacing);
	addKeyword("deprecated", ResFileToken.kTokenType_Deprecated);
	// Each colour role in the default…Color group has its own key and constant. The plain,
	// Disabled and Focused forms, such as defaultTextColor, defaultDisabledTextColor and
	// defaultFocusedTextColor, are three unrelated keys to the table. A new role therefore needs
	// each form added separately.
	addKeyword("defaultBackgroundColor", ResFileToken.kTokenType_DefaultBackgroundColor);
	addKeyword("defaultForegroundColor", ResFileToken.kTokenType_DefaultForegroundColor);
	addKeyword("defaultFrameColor", ResFileToken.kTokenType_DefaultFrameColor);
	addKeyword("defaultLabelColor", ResFileToken.kTokenType_DefaultLabelColor);
	addKeyword("defaultSecondaryFrameColor", ResFileToken.kTokenType_DefaultSecondaryFrameColor);
	addKeyword("defaultShadowColor", ResFileToken.kTokenType_DefaultShadowColor);
	addKeyword("defaultTextColor", ResFileToken.kTokenType_DefaultTextColor);
	addKeyword("defaultTextOutlineColor", ResFileToken.kTokenType_DefaultTextOutlineColor);
	addKeyword("defaultDisabledBackgroundColor", ResFileToken.kTokenType_DefaultDisabledBackgroundColor);
	addKeyword("defaultDisabledForegroundColor", ResFileToken.kTokenType_DefaultDisabledForegroundColor);
	addKeyword("defaultDisabledFrameColor", ResFileToken.kTokenType_DefaultDisabledFrameColor);
	// This is the first of two defaultDisabledLabelColor calls, both with the same constant. The
	// keyword is dropped only if both are deleted.
	addKeyword("defaultDisabledLabelColor", ResFileToken.kTokenType_DefaultDisabledLabelColor);
	// The disabled counterpart of defaultSecondaryFrameColor, which keeps the value 5004.
	addKeyword("defaultDisabledSecondaryFrameColor", ResFileToken.kTokenType_DefaultDisabledSecondaryFrameColor);
	// Repeats the earlier defaultDisabledLabelColor entry with the same value 5011, leaving the
	// table unchanged.
	addKeyword("defaultDisabledLabelColor", ResFileToken.kTokenType_DefaultDisabledLabelColor);
	addKeyword("defaultDisabledShadowColor", ResFileToken.kTokenType_DefaultDisabledShadowColor);
	addKeyword("defaultDisabledTextColor", ResFileToken.kTokenType_DefaultDisabledTextColor);
	addKeyword("defaultDisabledTextOutlineColor", ResFileToken.kTokenType_DefaultDisabledTextOutlineColor);
	// The Focused colour set below mirrors the Disabled set above, eight roles each. Because the
	// table keys on strings, a role missing from one set simply returns -1 for that spelling.
	addKeyword("defaultFocusedBackgroundColor", ResFileToken.kTokenType_DefaultFocusedBackgroundColor);
	addKeyword("defaultFocusedForegroundColor", ResFileToken.kTokenType_DefaultFocusedForegroundColor);
	addKeyword("defaultFocusedFrameColor", ResFileToken.kTokenType_DefaultFocusedFrameColor);
	addKeyword("defaultFocusedLabelColor", ResFileToken.kTokenType_DefaultFocusedLabelColor);
	addKeyword("defaultFocusedSecondaryFrameColor", ResFileToken.kTokenType_DefaultFocusedSecondaryFrameColor);
	addKeyword("defaultFocusedShadowColor", ResFileToken.kTokenType_DefaultFocusedShadowColor);
	addKeyword("defaultFocusedTextColor", ResFileToken.kTokenType_DefaultFocusedTextColor);
	addKeyword("defaultFocusedTextOutlineColor", ResFileToken.kTokenType_DefaultFocusedTextOutlineColor);
	// defaultLightTextColor and defaultLightSelectedTextColor have no Disabled or Focused forms in
	// this list, so such spellings are not keywords.
	addKeyword("defaultLightTextColor", ResFileToken.kTokenType_DefaultLightTextColor);
	addKeyword("defaultLightSelectedTextColor", ResFileToken.kTokenType_DefaultLightSelectedTextColor);
	addKeyword("defaultCaretColor", ResFileToken.kTokenType_DefaultCaretColor);
	addKeyword("defaultDividerColor", ResFileToken.kTokenType_DefaultDividerColor);
	addKeyword("defaultPaneColor", ResFileToken.kTokenType_DefaultPaneColor);
	addKeyword("defaultScrollBarThumbColor", ResFileToken.kTokenType_DefaultScrollBarThumbColor);
	addKeyword("defaultSelectionBackgroundColor", ResFileToken.kTokenType_DefaultSelectionBackgroundColor);
	// The dialog title colours come in app, system and system-error groups. A word like
	// defaultDialogTitleTextColor has no prefix, and each group spells its own keys in full.
	addKeyword("defaultDialogTitleTextColor", ResFileToken.kTokenType_DefaultDialogTitleTextColor);
	addKeyword("defaultDialogTitleFrameColor", ResFileToken.kTokenType_DefaultDialogTitleFrameColor);
	addKeyword("defaultDialogTitleOutlineColor", ResFileToken.kTokenType_DefaultDialogTitleOutlineColor);
	addKeyword("defaultDialogFrameColor", ResFileToken.kTokenType_DefaultDialogFrameColor);
	addKeyword("defaultAppDialogTitleFrameColor", ResFileToken.kTokenType_DefaultAppDialogTitleFrameColor);
	addKeyword("defaultSystemDialogTitleTextColor", ResFileToken.kTokenType_DefaultSystemDialogTitleTextColor);
	addKeyword("defaultSystemDialogTitleFrameColor", ResFileToken.kTokenType_DefaultSystemDialogTitleFrameColor);
	// The system dialog title outline follows the title frame entry above.
	addKeyword("defaultSystemDialogTitleOutlineColor", ResFileToken.kTokenType_DefaultSystemDialogTitleOutlineColor);
	addKeyword("defaultSystemDialogFrameColor", ResFileToken.kTokenType_DefaultSystemDialogFrameColor);
	addKeyword("defaultSystemErrorTitleTextColor", ResFileToken.kTokenType_DefaultSystemErrorTitleTextColor);
	addKeyword("defaultSystemErrorTitleFrameColor", ResFileToken.kTokenType_DefaultSystemErrorTitleFrameColor);
	addKeyword("defaultSystemErrorTitleOutlineColor", ResFileToken.kTokenType_DefaultSystemErrorTitleOutlineColor);
	addKeyword("defaultSystemErrorFrameColor", ResFileToken.kTokenType_DefaultSystemErrorFrameColor);
	addKeyword("defaultWindowShadowColor", ResFileToken.kTokenType_DefaultWindowShadowColor);
	addKeyword("defaultWindowShadowFrameColor", ResFileToken.kTokenType_DefaultWindowShadowFrameColor);
	addKeyword("defaultSplashScreenTextColor", ResFileToken.kTokenType_DefaultSplashScreenTextColor);
	addKeyword("defaultSplashScreenTextOutlineColor", ResFileToken.kTokenType_DefaultSplashScreenTextOutlineColor);
	// The digits in defaultForeground25Color, …50… and …75… are part of the key text, so each
	// percentage is a separate keyword. Any other number, such as defaultForeground60Color, is not
	// recognized.
	addKeyword("defaultForeground25Color", ResFileToken.kTokenType_DefaultForeground25Color);
	addKeyword("defaultForeground50Color", ResFileToken.kTokenType_DefaultForeground50Color);
	addKeyword("defaultForeground75Color", ResFileToken.kTokenType_DefaultForeground75Color);
	addKeyword("defaultChooserRingColor", ResFileToken.kTokenType_DefaultChooserRingColor);
	addKeyword("defaultChooserSelectedRingColor", ResFileToken.kTokenType_DefaultChooserSelectedRingColor);
	// From here to the clock outline entries, each title bar colour has a plain and an OverChooser
	// form: six pairs, twelve keys. Each member of a pair must be listed to be found.
	addKeyword("defaultTitleBarBackgroundColor", ResFileToken.kTokenType_DefaultTitleBarBackgroundColor);
	addKeyword("defaultTitleBarOverChooserBackgroundColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserBackgroundColor);
	addKeyword("defaultTitleBarPillColor", ResFileToken.kTokenType_DefaultTitleBarPillColor);
	addKeyword("defaultTitleBarOverChooserPillColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserPillColor);
	addKeyword("defaultTitleBarTextColor", ResFileToken.kTokenType_DefaultTitleBarTextColor);
	addKeyword("defaultTitleBarOverChooserTextColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserTextColor);
	addKeyword("defaultTitleBarTextOutlineColor", ResFileToken.kTokenType_DefaultTitleBarTextOutlineColor);
	addKeyword("defaultTitleBarOverChooserTextOutlineColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserTextOutlineColor);
	addKeyword("defaultTitleBarClockColor", ResFileToken.kTokenType_DefaultTitleBarClockColor);
	addKeyword("defaultTitleBarOverChooserClockColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserClockColor);
	addKeyword("defaultTitleBarClockOutlineColor", ResFileToken.kTokenType_DefaultTitleBarClockOutlineColor);
	addKeyword("defaultTitleBarOverChooserClockOutlineColor", ResFileToken.kTokenType_DefaultTitleBarOverChooserClockOutlineColor);
	addKeyword("defaultMenuFrameColor", ResFileToken.kTokenType_DefaultMenuFrameColor);
	addKeyword("defaultMenuShadowColor", ResFileToken.kTokenType_DefaultMenuShadowColor);
	addKeyword("defaultMenuShortcutColor", ResFileToken.kTokenType_DefaultMenuShortcutColor);
	addKeyword("defaultAppAlertTitleTextColor", ResFileToken.kTokenType_DefaultAppAlertTitleTextColor);
	addKeyword("defaultAppAlertTitleFrameColor", ResFileToken.kTokenType_DefaultAppAlertTitleFrameColor);
	addKeyword("defaultAppAlertTitleOutlineColor", ResFileToken.kTokenType_DefaultAppAlertTitleOutlineColor);
	addKeyword("defaultAppAlertFrameColor", ResFileToken.kTokenType_DefaultAppAlertFrameColor);
	// Three chooser ring shades (Dark, Medium, Light) are followed by the same three with
	// DefaultApp in the name, making six separate keys.
	addKeyword("defaultChooserRingDarkColor", ResFileToken.kTokenType_DefaultChooserRingDarkColor);
	addKeyword("defaultChooserRingMediumColor", ResFileToken.kTokenType_DefaultChooserRingMediumColor);
	addKeyword("defaultChooserRingLightColor", ResFileToken.kTokenType_DefaultChooserRingLightColor);
	addKeyword("defaultChooserRingDefaultAppDarkColor", ResFileToken.kTokenType_DefaultChooserRingDefaultAppDarkColor);
	addKeyword("defaultChooserRingDefaultAppMediumColor", ResFileToken.kTokenType_DefaultChooserRingDefaultAppMediumColor);
	addKeyword("defaultChooserRingDefaultAppLightColor", ResFileToken.kTokenType_DefaultChooserRingDefaultAppLightColor);
	addKeyword("defaultLabelOutlineColor", ResFileToken.kTokenType_DefaultLabelOutlineColor);
	addKeyword("defaultDisabledLabelOutlineColor", ResFileToken.kTokenType_DefaultDisabledLabelOutlineColor);
	addKeyword("defaultFocusedLabelOutlineColor", ResFileToken.kTokenType_DefaultFocusedLabelOutlineColor);
	// The menu text colours form a three-by-three grid: Text, TextOutline and TextOutlineFill for
	// the plain, Disabled and Focused states. That gives nine keys through
	// defaultFocusedMenuTextOutlineFillColor.
	addKeyword("defaultMenuTextColor", ResFileToken.kTokenType_DefaultMenuTextColor);
	addKeyword("defaultMenuTextOutlineColor", ResFileToken.kTokenType_DefaultMenuTextOutlineColor);
	addKeyword("defaultMenuTextOutlineFillColor", ResFileToken.kTokenType_DefaultMenuTextOutlineFillColor);
	addKeyword("defaultDisabledMenuTextColor", ResFileToken.kTokenType_DefaultDisabledMenuTextColor);
	addKeyword("defaultDisabledMenuTextOutlineColor", ResFileToken.kTokenType_DefaultDisabledMenuTextOutlineColor);
	addKeyword("defaultDisabledMenuTextOutlineFillColor", ResFileToken.kTokenType_DefaultDisabledMenuTextOutlineFillColor);
	addKeyword("defaultFocusedMenuTextColor", ResFileToken.kTokenType_DefaultFocusedMenuTextColor);
	addKeyword("defaultFocusedMenuTextOutlineColor", ResFileToken.kTokenType_DefaultFocusedMenuTextOutlineColor);
	addKeyword("defaultFocusedMenuTextOutlineFillColor", ResFileToken.kTokenType_DefaultFocusedMenuTextOutlineFillColor);
	// disabled on its own is a keyword distinct from every defaultDisabled… key and from
	// disabledTextColor just below.
	addKeyword("disabled", ResFileToken.kTokenType_Disabled);
	addKeyword("disabledTextColor", ResFileToken.kTokenType_DisabledTextColor);
	addKeyword("disabledIcon", ResFileToken.kTokenType_DisabledIcon);
	addKeyword("disabledIconTitle", ResFileToken.kTokenType_DisabledIconTitle);
	// doesNotAcceptFocus and the earlier acceptsFocus are separate keys with separate constants;
	// the table keeps no opposite pairs.
	addKeyword("doesNotAcceptFocus", ResFileToken.kTokenType_DoesNotAcceptFocus);
	addKeyword("doesNotHaveBorder", ResFileToken.kTokenType_DoesNotHaveBorder);
	addKeyword("doesNotHaveScrollBar", ResFileToken.kTokenType_DoesNotHaveScrollBar);
	addKeyword("doneEvent", ResFileToken.kTokenType_DoneEvent);
	addKeyword("doneIsDefault", ResFileToken.kTokenType_DoneIsDefault);
	// The dont… words are matched literally without an apostrophe, so "don'tWrap" or "doNotWrap"
	// returns -1.
	addKeyword("dontWrap", ResFileToken.kTokenType_DontWrap);
	addKeyword("dontSetDefaultSelectionToFirst", ResFileToken.kTokenType_DontSetDefaultSelectionToFirst);
	addKeyword("dontAutoHideIfIdle", ResFileToken.kTokenType_DontAutoHideIfIdle);
	addKeyword("dontAutoTranslate", ResFileToken.kTokenType_DontAutoTranslate);
	addKeyword("dontResizeLeftView", ResFileToken.kTokenType_DontResizeLeftView);
	addKeyword("dontResizeRightView", ResFileToken.kTokenType_DontResizeRightView);
	addKeyword("dontAcceptKeyRepeats", ResFileToken.kTokenType_DontAcceptKeyRepeats);
	addKeyword("dontHideOnButtonEvent", ResFileToken.kTokenType_DontHideOnButtonEvent);
	addKeyword("drawBottomFrame", ResFileToken.kTokenType_DrawBottomFrame);
	addKeyword("enabledTextColor", ResFileToken.kTokenType_EnabledTextColor);
	// Only the quoted string decides what a token must spell; the capitalisation inside the
	// constant's name has no effect on matching.
	addKeyword("emailAddress", ResFileToken.kTokenType_Emailaddress);
	addKeyword("ellipsize", ResFileToken.kTokenType_Ellipsize);
	addKeyword("eventData", ResFileToken.kTokenType_EventData);
	addKeyword("eventListener", ResFileToken.kTokenType_EventListener);
	addKeyword("eventMethod", ResFileToken.kTokenType_EventMethod);
	addKeyword("eventWhat", ResFileToken.kTokenType_EventWhat);
	// event and events are separate keys; a plural is not folded into its singular.
	addKeyword("event", ResFileToken.kTokenType_Event);
	addKeyword("events", ResFileToken.kTokenType_Events);
	addKeyword("editText", ResFileToken.kTokenType_EditText);
	// The end… keywords from here to endTabbedContainer are stand-alone keys with their own
	// constants. The table itself records no pairing with an opening word such as menu or dialog.
	addKeyword("endIconPicker", ResFileToken.kTokenType_EndIconPicker);
	addKeyword("endMenu", ResFileToken.kTokenType_EndMenu);
	addKeyword("endRadioButtonGroup", ResFileToken.kTokenType_EndRadioButtonGroup);
	addKeyword("endCheckBoxGroup", ResFileToken.kTokenType_EndCheckBoxGroup);
	addKeyword("endAlert", ResFileToken.kTokenType_EndAlert);
	addKeyword("endTextInputAlert", ResFileToken.kTokenType_EndTextInputAlert);
	addKeyword("endListView", ResFileToken.kTokenType_EndListView);
	addKeyword("endRingToneArray", ResFileToken.kTokenType_EndRingToneArray);
	addKeyword("endRingToneGroup", ResFileToken.kTokenType_EndRingToneGroup);
	addKeyword("endDialog", ResFileToken.kTokenType_EndDialog);
	addKeyword("endScreen", ResFileToken.kTokenType_EndScreen);
	addKeyword("endSplashScreen", ResFileToken.kTokenType_EndSplashScreen);
	addKeyword("endMultiModeButton", ResFileToken.kTokenType_EndMultiModeButton);
	addKeyword("endColor", ResFileToken.kTokenType_EndColor);
	addKeyword("endTab", ResFileToken.kTokenType_EndTab);
	addKeyword("endTabbedContainer", ResFileToken.kTokenType_EndTabbedContainer);
	addKeyword("fieldName", ResFileToken.kTokenType_FieldName);
	// fixedWidthLeftColumn and fixedWidthRightColumn are independent keys; one can be removed
	// while keeping the other.
	addKeyword("fixedWidthLeftColumn", ResFileToken.kTokenType_FixedWidthLeftColumn);
	addKeyword("fixedWidthRightColumn", ResFileToken.kTokenType_FixedWidthRightColumn);
	addKeyword("focusedIcon", ResFileToken.kTokenType_FocusedIcon);
	addKeyword("focusedIconTitle", ResFileToken.kTokenType_FocusedIconTitle);
	addKeyword("focusOrder", ResFileToken.kTokenType_FocusOrder);
	// The four focusUp/Down/Left/Right keys follow focusOrder. Each is an exact string, so a
	// direction spelled in capitals is not recognized.
	addKeyword("focusUp", ResFileToken.kTokenType_FocusUp);
	addKeyword("focusDown", ResFileToken.kTokenType_FocusDown);
	addKeyword("focusLeft", ResFileToken.kTokenType_FocusLeft);
	addKeyword("focusRight", ResFileToken.kTokenType_FocusRight);
	addKeyword("font", ResFileToken.kTokenType_Font);
	addKeyword("forceNoIcon", ResFileToken.kTokenType_ForceNoIcon);
	addKeyword("forceNoButtons", ResFileToken.kTokenType_ForceNoButtons);
	addKeyword("flasher", ResFileToken.kTokenType_Flasher);
	addKeyword("floating", ResFileToken.kTokenType_Floating);
	// foregroundClass, foregroundSystemClass, foregroundPhoneOnlyClass and
	// foregroundCalendarOnlyClass map to four different constants, so a token gets the type of the
	// exact variant written.
	addKeyword("foregroundClass", ResFileToken.kTokenType_ForegroundClass);
	addKeyword("foregroundSystemClass", ResFileToken.kTokenType_ForegroundSystemClass);
	addKeyword("foregroundPhoneOnlyClass", ResFileToken.kTokenType_ForegroundPhoneOnlyClass);
	addKeyword("foregroundCalendarOnlyClass", ResFileToken.kTokenType_ForegroundCalendarOnlyClass);
	addKeyword("fullScreen", ResFileToken.kTokenType_FullScreen);
	// This is the first registration of showMarqueeOverFullScreen. An identical call comes later,
	// so dropping the keyword needs both calls removed.
	addKeyword("showMarqueeOverFullScreen", ResFileToken.kTokenType_ShowMarqueeOverFullScreen);
	// The four fillTo… directions are separate keys, distinct from fillColor and
	// fillDescriptionToRight below.
	addKeyword("fillToLeft", ResFileToken.kTokenType_FillToLeft);
	addKeyword("fillToRight", ResFileToken.kTokenType_FillToRight);
	addKeyword("fillToTop", ResFileToken.kTokenType_FillToTop);
	addKeyword("fillToBottom", ResFileToken.kTokenType_FillToBottom);
	addKeyword("fillColor", ResFileToken.kTokenType_FillColor);
	addKeyword("fillDescriptionToRight", ResFileToken.kTokenType_FillDescriptionToRight);
	addKeyword("frameColor", ResFileToken.kTokenType_FrameColor);
	addKeyword("frameArcSize", ResFileToken.kTokenType_FrameArcSize);
	addKeyword("framePenSize", ResFileToken.kTokenType_FramePenSize);
	addKeyword("gradientView", ResFileToken.kTokenType_GradientView);
	addKeyword("groupBox", ResFileToken.kTokenType_GroupBox);
	// hasBorder and hasScrollBar are separate keys from doesNotHaveBorder and
	// doesNotHaveScrollBar.
	addKeyword("hasBorder", ResFileToken.kTokenType_HasBorder);
	addKeyword("hasScrollBar", ResFileToken.kTokenType_HasScrollBar);
	// height and heightPct are distinct keys; the Pct suffix makes a different word, not a
	// modifier on height.
	addKeyword("height", ResFileToken.kTokenType_Height);
	addKeyword("heightPct", ResFileToken.kTokenType_HeightPct);
	addKeyword("hiddenClass", ResFileToken.kTokenType_HiddenClass);
	addKeyword("horizontal", ResFileToken.kTokenType_Horizontal);
	addKeyword("horizontalPadding", ResFileToken.kTokenType_HorizontalPadding);
	addKeyword("horizontalGap", ResFileToken.kTokenType_HorizontalGap);
	addKeyword("iconLabel", ResFileToken.kTokenType_IconLabel);
	addKeyword("iconPicker", ResFileToken.kTokenType_IconPicker);
	// iconCellSize, iconCellWidth and iconCellHeight are separate from the small, medium and large
	// iconCellSize keys found elsewhere in the list.
	addKeyword("iconCellSize", ResFileToken.kTokenType_IconCellSize);
	addKeyword("iconCellWidth", ResFileToken.kTokenType_IconCellWidth);
	addKeyword("iconCellHeight", ResFileToken.kTokenType_IconCellHeight);
	addKeyword("icon", ResFileToken.kTokenType_Icon);
	addKeyword("iconTitle", ResFileToken.kTokenType_IconTitle);
	addKeyword("iconAlignLeft", ResFileToken.kTokenType_IconAlignLeft);
	addKeyword("iconAlignRight", ResFileToken.kTokenType_IconAlignRight);
	addKeyword("iconAlignTop", ResFileToken.kTokenType_IconAlignTop);
	addKeyword("iconAlignBottom", ResFileToken.kTokenType_IconAlignBottom);
	addKeyword("iconAlignCenter", ResFileToken.kTokenType_IconAlignCenter);
	// interface, include, import, int and the later package are ordinary string keys here. Java
	// reserving some of these words has no bearing on the table.
	addKeyword("interface", ResFileToken.kTokenType_Interface);
	addKeyword("include", ResFileToken.kTokenType_Include);
	addKeyword("import", ResFileToken.kTokenType_Import);
	addKeyword("int", ResFileToken.kTokenType_Int);
	// Int is a separate key from int and points to the same constant, so a token spelled either
	// way gets the same type. "INT" still returns -1.
	addKeyword("Int", ResFileToken.kTokenType_Int);
	// The trailing digit is part of each key, so only inflectionPoint1 and inflectionPoint2 exist;
	// inflectionPoint3 is not a keyword.
	addKeyword("inflectionPoint1", ResFileToken.kTokenType_InflectionPoint1);
	addKeyword("inflectionPoint2", ResFileToken.kTokenType_InflectionPoint2);
	addKeyword("initialText", ResFileToken.kTokenType_InitialText);
	addKeyword("initiallySelectAll", ResFileToken.kTokenType_InitiallySelectAll);
	addKeyword("initialCaps", ResFileToken.kTokenType_InitialCaps);
	addKeyword("initialFocus", ResFileToken.kTokenType_InitialFocus);
	addKeyword("initialValue", ResFileToken.kTokenType_InitialValue);
	addKeyword("ignoreNewlines", ResFileToken.kTokenType_IgnoreNewlines);
	// The key is lowercase id, so "ID" or "Id" in a resource file is not a keyword.
	addKeyword("id", ResFileToken.kTokenType_ID);
	addKeyword("internal", ResFileToken.kTokenType_Internal);
	addKeyword("invisible", ResFileToken.kTokenType_Invisible);
	addKeyword("image", ResFileToken.kTokenType_Image);
	addKeyword("itemHeight", ResFileToken.kTokenType_ItemHeight);
	addKeyword("invertIconWhenSelected", ResFileToken.kTokenType_InvertIconWhenSelected);
	// Nine imageAlign keys follow: Center, Left, Right, Top, Bottom and the four corners. A
	// combination not listed, such as imageAlignCenterLeft, returns -1.
	addKeyword("imageAlignCenter", ResFileToken.kTokenType_ImageAlignCenter);
	addKeyword("imageAlignLeft", ResFileToken.kTokenType_ImageAlignLeft);
	addKeyword("imageAlignRight", ResFileToken.kTokenType_ImageAlignRight);
	addKeyword("imageAlignTop", ResFileToken.kTokenType_ImageAlignTop);
	addKeyword("imageAlignBottom", ResFileToken.kTokenType_ImageAlignBottom);
	addKeyword("imageAlignTopLeft", ResFileToken.kTokenType_ImageAlignTopLeft);
	addKeyword("imageAlignTopRight", ResFileToken.kTokenType_ImageAlignTopRight);
	addKeyword("imageAlignBottomLeft", ResFileToken.kTokenType_ImageAlignBottomLeft);
	addKeyword("imageAlignBottomRight", ResFileToken.kTokenType_ImageAlignBottomRight);
	addKeyword("javaResources", ResFileToken.kTokenType_JavaResources);
	addKeyword("justifyLeft", ResFileToken.kTokenType_JustifyLeft);
	addKeyword("justifyRight", ResFileToken.kTokenType_JustifyRight);
	addKeyword("justifyCenter", ResFileToken.kTokenType_JustifyCenter);
	addKeyword("keyClass", ResFileToken.kTokenType_KeyClass);
	// labelWhenEmpty is one whole key; the tokens "label" and "empty" on their own are not
	// keywords here.
	addKeyword("labelWhenEmpty", ResFileToken.kTokenType_LabelWhenEmpty);
	addKeyword("largeIconCellSize", ResFileToken.kTokenType_LargeIconCellSize);
	addKeyword("listItem", ResFileToken.kTokenType_ListItem);
	addKeyword("lineType", ResFileToken.kTokenType_LineType);
	addKeyword("lineSpacing", ResFileToken.kTokenType_LineSpacing);
	addKeyword("listView", ResFileToken.kTokenType_ListView);
	addKeyword("linkView", ResFileToken.kTokenType_LinkView);
	addKeyword("linkOptionsMenu", ResFileToken.kTokenType_LinkOptionsMenu);
	addKeyword("labeledGrid", ResFileToken.kTokenType_LabeledGrid);
	addKeyword("loop", ResFileToken.kTokenType_Loop);
	addKeyword("leftBorder", ResFileToken.kTokenType_LeftBorder);
	addKeyword("left", ResFileToken.kTokenType_Left);
	addKeyword("leftLabel", ResFileToken.kTokenType_LeftLabel);
	// The date and time format words are spread through the list: longDateFormat, longTimeFormat,
	// mediumDateFormat and shortDateFormat. No mediumTimeFormat or shortTimeFormat call exists, so
	// those spellings return -1.
	addKeyword("longDateFormat", ResFileToken.kTokenType_LongDateFormat);
	addKeyword("longTimeFormat", ResFileToken.kTokenType_LongTimeFormat);
	// maxValue and minValue are independent keys, as are maxColumns, maxLength and maxFontSize.
	// None of them implies another.
	addKeyword("maxColumns", ResFileToken.kTokenType_MaxColumns);
	addKeyword("maxValue", ResFileToken.kTokenType_MaxValue);
	addKeyword("maxLength", ResFileToken.kTokenType_MaxLength);
	addKeyword("maxFontSize", ResFileToken.kTokenType_MaxFontSize);
	addKeyword("minValue", ResFileToken.kTokenType_MinValue);
	addKeyword("matchWidth", ResFileToken.kTokenType_MatchWidth);
	addKeyword("matchHeight", ResFileToken.kTokenType_MatchHeight);
	addKeyword("mediumIconCellSize", ResFileToken.kTokenType_MediumIconCellSize);
	// menuItem, menu, subMenu, popupMenu, actionMenu and the other menu words are each registered
	// separately. Matching the word menu gives no type to the longer words.
	addKeyword("menuItem", ResFileToken.kTokenType_MenuItem);
	addKeyword("menu", ResFileToken.kTokenType_Menu);
	addKeyword("markedIcon", ResFileToken.kTokenType_MarkedIcon);
	addKeyword("marked", ResFileToken.kTokenType_Marked);
	addKeyword("mediumDateFormat", ResFileToken.kTokenType_MediumDateFormat);
	addKeyword("multiModeButton", ResFileToken.kTokenType_MultiModeButton);
	addKeyword("multiLine", ResFileToken.kTokenType_MultiLine);
	addKeyword("mode", ResFileToken.kTokenType_Mode);
	addKeyword("moodClass", ResFileToken.kTokenType_MoodClass);
	addKeyword("noneString", ResFileToken.kTokenType_NoneString);
	addKeyword("name", ResFileToken.kTokenType_Name);
	addKeyword("nonMenu", ResFileToken.kTokenType_NonMenu);
	addKeyword("numberEditor", ResFileToken.kTokenType_NumberEditor);
	addKeyword("numericOnly", ResFileToken.kTokenType_NumericOnly);
	addKeyword("numDisplayChars", ResFileToken.kTokenType_NumDisplayChars);
	addKeyword("numDisplayLines", ResFileToken.kTokenType_NumDisplayLines);
	addKeyword("notTransparent", ResFileToken.kTokenType_NotTransparent);
	// onOffControl and its two position keys are three entries. The position words do not depend
	// on onOffControl being present in the table.
	addKeyword("onOffControl", ResFileToken.kTokenType_OnOffControl);
	addKeyword("onOffControlTopPosition", ResFileToken.kTokenType_OnOffControlTopPosition);
	addKeyword("onOffControlLeftPosition", ResFileToken.kTokenType_OnOffControlLeftPosition);
	addKeyword("overrideMaxWidth", ResFileToken.kTokenType_OverrideMaxWidth);
	// The position… family here is separate from position itself further down. Each of these keys
	// is compared as a whole string.
	addKeyword("positionDynamically", ResFileToken.kTokenType_PositionDynamically);
	addKeyword("positionAbove", ResFileToken.kTokenType_PositionAbove);
	addKeyword("positionBelow", ResFileToken.kTokenType_PositionBelow);
	addKeyword("positionToLeft", ResFileToken.kTokenType_PositionToLeft);
	addKeyword("positionToRight", ResFileToken.kTokenType_PositionToRight);
	addKeyword("positionBelowGroupBoxHeading", ResFileToken.kTokenType_PositionBelowGroupBoxHeading);
	addKeyword("package", ResFileToken.kTokenType_Package);
	addKeyword("popupMenu", ResFileToken.kTokenType_PopupMenu);
	addKeyword("progressBar", ResFileToken.kTokenType_ProgressBar);
	addKeyword("passwordField", ResFileToken.kTokenType_PasswordField);
	addKeyword("position", ResFileToken.kTokenType_Position);
	addKeyword("preload", ResFileToken.kTokenType_Preload);
	addKeyword("preDecode", ResFileToken.kTokenType_PreDecode);
	addKeyword("priority", ResFileToken.kTokenType_Priority);
	addKeyword("phoneClass", ResFileToken.kTokenType_PhoneClass);
	addKeyword("phoneOnlyClass", ResFileToken.kTokenType_PhoneOnlyClass);
	addKeyword("preserveAspectRatio", ResFileToken.kTokenType_PreserveAspectRatio);
	// qvgaSplashScreen and the later wqvgaSplashScreen are distinct from splashScreen, and each
	// lowercase spelling must match exactly.
	addKeyword("qvgaSplashScreen", ResFileToken.kTokenType_QVGASplashScreen);
	addKeyword("radioButton", ResFileToken.kTokenType_RadioButton);
	addKeyword("row", ResFileToken.kTokenType_Row);
	addKeyword("readOnly", ResFileToken.kTokenType_ReadOnly);
	addKeyword("resizeDynamically", ResFileToken.kTokenType_ResizeDynamically);
	addKeyword("right", ResFileToken.kTokenType_Right);
	addKeyword("rightLabel", ResFileToken.kTokenType_RightLabel);
	addKeyword("ringTonePicker", ResFileToken.kTokenType_RingTonePicker);
	addKeyword("radioButtonGroup", ResFileToken.kTokenType_RadioButtonGroup);
	addKeyword("radioStatusView", ResFileToken.kTokenType_RadioStatusView);
	addKeyword("roundRectContainer", ResFileToken.kTokenType_RoundRectContainer);
	addKeyword("ringToneArray", ResFileToken.kTokenType_RingToneArray);
	addKeyword("ringToneGroup", ResFileToken.kTokenType_RingToneGroup);
	addKeyword("ringTone", ResFileToken.kTokenType_RingTone);
	// The key ends in capital ID, so "resourceId" is not found even though it differs only in
	// case.
	addKeyword("resourceID", ResFileToken.kTokenType_ResourceID);
	addKeyword("route", ResFileToken.kTokenType_Route);
	addKeyword("rights", ResFileToken.kTokenType_Rights);
	addKeyword("rightBorder", ResFileToken.kTokenType_RightBorder);
	// scaleToFit and preserveAspectRatio are unrelated keys. Both may appear as tokens and each
	// receives its own type.
	addKeyword("scaleToFit", ResFileToken.kTokenType_ScaleToFit);
	addKeyword("sleepScreenMessage", ResFileToken.kTokenType_SleepScreenMessage);
	addKeyword("sliderPortionWidth", ResFileToken.kTokenType_SliderPortionWidth);
	addKeyword("sliderPortionWidthPct", ResFileToken.kTokenType_SliderPortionWidthPct);
	addKeyword("shortDateFormat", ResFileToken.kTokenType_ShortDateFormat);
	// staticText and staticTextBox are separate keys. The longer word gets its own constant rather
	// than that of staticText.
	addKeyword("staticText", ResFileToken.kTokenType_StaticText);
	addKeyword("staticTextBox", ResFileToken.kTokenType_StaticTextBox);
	addKeyword("scrollBar", ResFileToken.kTokenType_ScrollBar);
	addKeyword("slider", ResFileToken.kTokenType_Slider);
	addKeyword("scrollView", ResFileToken.kTokenType_ScrollView);
	addKeyword("shape", ResFileToken.kTokenType_Shape);
	addKeyword("smallIconCellSize", ResFileToken.kTokenType_SmallIconCellSize);
	// This is the first lowercase sound call, made again later with the same constant. Removing
	// the keyword needs both lowercase calls gone; Sound is a separate entry.
	addKeyword("sound", ResFileToken.kTokenType_Sound);
	addKeyword("sourceDir", ResFileToken.kTokenType_SourceDir);
	// Repeats the showMarqueeOverFullScreen entry made earlier with the same value 4006. Removing
	// either copy alone changes nothing.
	addKeyword("showMarqueeOverFullScreen", ResFileToken.kTokenType_ShowMarqueeOverFullScreen);
	addKeyword("showTitle", ResFileToken.kTokenType_ShowTitle);
	addKeyword("shortcut", ResFileToken.kTokenType_Shortcut);
	addKeyword("shortcutLabel", ResFileToken.kTokenType_ShortcutLabel);
	addKeyword("shift", ResFileToken.kTokenType_Shift);
	// systemClass, systemDialog and systemErrorDialog are three keys with three constants; none is
	// a prefix match for another.
	addKeyword("systemClass", ResFileToken.kTokenType_SystemClass);
	addKeyword("systemDialog", ResFileToken.kTokenType_SystemDialog);
	addKeyword("systemErrorDialog", ResFileToken.kTokenType_SystemErrorDialog);
	addKeyword("showCancel", ResFileToken.kTokenType_ShowCancel);
	addKeyword("subTitle", ResFileToken.kTokenType_SubTitle);
	addKeyword("subTitleFont", ResFileToken.kTokenType_SubTitleFont);
	addKeyword("subMenu", ResFileToken.kTokenType_SubMenu);
	// stringArray is listed only with a lowercase first letter, unlike string and String, so
	// "StringArray" returns -1.
	addKeyword("stringArray", ResFileToken.kTokenType_StringArray);
	addKeyword("string", ResFileToken.kTokenType_String);
	addKeyword("String", ResFileToken.kTokenType_String);
	addKeyword("sequence", ResFileToken.kTokenType_Sequence);
	addKeyword("Sequence", ResFileToken.kTokenType_Sequence);
	// Repeats the sound entry made earlier with the same value 4, leaving the table unchanged.
	addKeyword("sound", ResFileToken.kTokenType_Sound);
	addKeyword("Sound", ResFileToken.kTokenType_Sound);
	addKeyword("screen", ResFileToken.kTokenType_Screen);
	addKeyword("splashScreen", ResFileToken.kTokenType_SplashScreen);
	addKeyword("sortByValue", ResFileToken.kTokenType_SortByValue);
	addKeyword("sortByKey", ResFileToken.kTokenType_SortByKey);
	addKeyword("startColor", ResFileToken.kTokenType_StartColor);
	// tab and tabbedContainer match only as whole words, so "tabbed" alone is not a keyword.
	addKeyword("tab", ResFileToken.kTokenType_Tab);
	addKeyword("tabbedContainer", ResFileToken.kTokenType_TabbedContainer);
	addKeyword("text", ResFileToken.kTokenType_Text);
	addKeyword("textEditMenu", ResFileToken.kTokenType_TextEditMenu);
	addKeyword("textField", ResFileToken.kTokenType_TextField);
	addKeyword("textColor", ResFileToken.kTokenType_TextColor);
	addKeyword("textOutlineColor", ResFileToken.kTokenType_TextOutlineColor);
	addKeyword("textShadowColor", ResFileToken.kTokenType_TextShadowColor);
	// textInputAlert and endTextInputAlert are separate keys from alert and endAlert.
	addKeyword("textInputAlert", ResFileToken.kTokenType_TextInputAlert);
	addKeyword("textWidth", ResFileToken.kTokenType_TextWidth);
	addKeyword("title", ResFileToken.kTokenType_Title);
	addKeyword("titleFont", ResFileToken.kTokenType_TitleFont);
	addKeyword("type", ResFileToken.kTokenType_Type);
	addKeyword("toolTip", ResFileToken.kTokenType_ToolTip);
	addKeyword("top", ResFileToken.kTokenType_Top);
	addKeyword("transparent", ResFileToken.kTokenType_Transparent);
	addKeyword("topBorder", ResFileToken.kTokenType_TopBorder);
	addKeyword("typeAheadTextField", ResFileToken.kTokenType_TypeAheadTextField);
	// unmutableClass is matched exactly as spelled here; any other spelling of the word returns
	// -1.
	addKeyword("unmutableClass", ResFileToken.kTokenType_UnmutableClass);
	addKeyword("view", ResFileToken.kTokenType_View);
	addKeyword("verticalLayout", ResFileToken.kTokenType_VerticalLayout);
	addKeyword("volume", ResFileToken.kTokenType_Volume);
	// width and widthPct mirror height and heightPct: two keys with two constants.
	addKeyword("width", ResFileToken.kTokenType_Width);
	addKeyword("widthPct", ResFileToken.kTokenType_WidthPct);
	addKeyword("wqvgaSplashScreen", ResFileToken.kTokenType_WQVGASplashScreen);
	// vertical comes after the w entries, which shows the list is not sorted; moving it would
	// change no lookup.
	addKeyword("vertical", ResFileToken.kTokenType_Vertical);
	addKeyword("verticalGap", ResFileToken.kTokenType_VerticalGap);
	// This is the last entry. When init returns, the field holds the filled table for the rest of
	// the run, and nothing in this class removes entries.
	addKeyword("verticalSpacing", ResFileToken.kTokenType_VerticalSpacing);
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
	// Hashtable.get returns null for an absent string and throws NullPointerException if getString
	// returns null. The cast is needed because the raw Hashtable hands back Object.
	Integer keywordInt = (Integer) KeywordTable.s_keywords.get(value);
	// When the value is not a keyword, the token's type is left untouched and the caller keeps
	// whatever type the token already had.
	if (keywordInt != null) {
	    // intValue unboxes the stored Integer. The token's previous type is overwritten, so a
	    // keyword token always ends up with the table's type whatever it held before.
	    token.setType(keywordInt.intValue());
	    // true tells the caller that the token's type now comes from the table rather than from
	    // earlier scanning.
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
