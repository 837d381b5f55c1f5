/*
 * Parses the body of a screen, splash screen, dialog or top-level container from a resource text
 * file into a tree of resource objects, working as a nested parser that takes over the owning
 * parser's input position and shares its line count. Each public parse*Resource method stores a
 * new window resource in m_resource, reads that window's own options until an unrecognized
 * keyword, and then hands over to parseWindow. parseWindow repeatedly calls parseControl, which
 * picks a per-type option parser from the control keyword; those parsers fall back to
 * parseControlOption for options common to all controls and call parseControl again for the
 * children of container controls. m_resource and the m_currContainers list of open containers are
 * the shared state checkControlReference uses to accept only references to controls already
 * parsed. When the window ends, the pending character and token are handed back to the owning
 * parser so it resumes where this parser stopped.
 */
package tools.dre;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

//******************************************************************************
// Class:       DialogResourceParser
// 
// Description:    DialogResourceParser is a subclass of ResourceFileParser
//                 that handles the parsing of Screen, SplashScreen, Dialog
//                 and top level container resources.
//
//                 Each of these resources parses its resource dependent
//                 options and then defers to parseWindow to parse the
//                 controls of the resource.  parseWindow refers to
//                 parseControl to determine what kind of control to create
//                 and fill in, and adds each control to the current
//                 WindowResource and to each of its conditional resources.
//******************************************************************************

//******************************************************************************
//
// DialogResourceParser class
//
public class DialogResourceParser extends ResourceFileParser
{
 
   //***************************************************************************
   // constructor
   //***************************************************************************
   public DialogResourceParser(InputStream inputFile,
                               ResourceFileParser parser)
   {
      // The owning parser goes to the base constructor and is also kept in m_Parser, because the
      // line-count overrides and the final hand-back in parseWindow both talk to it directly.
      super(inputFile, parser);

      // From here on m_Parser must stay non-null; incrementLineNumber, getLineNumber and
      // parseWindow dereference it without a check.
      m_Parser = parser;

      // take over the last character read by the owning parser
      int lastCh = m_Parser.nextChar();
      // The character the owning parser would read next is taken from it and pushed back here, so
      // this parser's first read returns exactly that character; parseWindow does the reverse when
      // the window is finished.
      putBackChar(lastCh);
   }
   
   //***************************************************************************
   // incrementLineNumber
   //
   // The owning parser keeps the line count.
   //***************************************************************************
   @Override
   void incrementLineNumber() 
   {
      // Lines crossed while this parser reads are counted on the owning parser, so after the
      // hand-back its count already includes the whole window.
      m_Parser.incrementLineNumber();      
   }
   
   //***************************************************************************
   // getLineNumber
   //
   // Get the line number from the owning parser.
   //***************************************************************************
   @Override
   int getLineNumber()
   {
      // Any line number obtained through this parser is the owning parser's running count, so
      // positions refer to the whole input rather than to where nested parsing began.
      return(m_Parser.getLineNumber());
   }
     
   //***************************************************************************
   // parseScreenResource()
   //
   // Screen        --> Screen OptionList
   //               
   //***************************************************************************
   public DangerResource parseScreenResource() throws Exception
   {
      // m_resource has to be set before any option or control is read, because parseControl stores
      // end-keyword trailing text on it and checkControlReference looks earlier controls up in it.
      m_resource = new ScreenResource();
      
      // Reads screen-level options until the first keyword that is not one of them; that keyword
      // is put back, so the control loop starts on it.
      parseScreenOptions((ScreenResource) m_resource);
      
      // Parses the screen's controls with multiple set, so the loop continues until parseControl
      // returns null, and returns the ScreenResource held in m_resource.
      return(parseWindow());
   }
   
   //***************************************************************************
   // parseSplashScreenResource()
   //
   // "SplashScreen"    --> "SplashScreen" OptionList
   //               
   //***************************************************************************
   public DangerResource parseSplashScreenResource() throws Exception
   {
      // Same three-step shape as parseScreenResource: create the resource in m_resource, read its
      // own options, then read controls.
      m_resource = new SplashScreenResource();

      // Only className, dontAutoTranslate, font and the two splash-size flags are recognized here;
      // anything else ends the option phase.
      parseSplashScreenOptions((SplashScreenResource) m_resource);
           
      // The splash resource is returned through parseWindow, which also hands the pending
      // character and token back to the owning parser.
      return(parseWindow());
   }

   //***************************************************************************
   // parseDialogResource()
   //
   // Dialog        --> Dialog OptionList
   //               
   //***************************************************************************
   public DangerResource parseDialogResource() throws Exception
   {
      // A DialogResource accepts border, size, centering, title and done-event options before its
      // controls.
      m_resource = new DialogResource();
      
      // Reads the dialog options, leaving the first unrecognized keyword put back for the control
      // loop.
      parseDialogOptions((DialogResource) m_resource);
 
      // Controls are read until an endDialog (or other end keyword) or a keyword that is not a
      // control.
      return(parseWindow());
   }   

   //***************************************************************************
   // parseContainerResource()
   //***************************************************************************
   public DangerResource parseContainerResource(ResFileToken tok) 
                                                    throws Exception
   {
      // A top-level container has no options of its own here; its content is read by running the
      // ordinary control path exactly once, with the keyword token put back so parseControl sees
      // it again and builds the nested control from it.
      m_resource = new ContainerTopLevelResource();

      // put back the "container" keyword
      putBackToken(tok);
      
      // parse the container as if it was a regular window
      return(parseWindow(false));
   }   

   //***************************************************************************
   // parseWindow()
   //***************************************************************************
   private DangerResource parseWindow() throws Exception
   {
      // parse a normal window with multiple controls
      return(parseWindow(true));
   }
   
   //***************************************************************************
   // parseWindow()
   //***************************************************************************
   private DangerResource parseWindow(boolean multiple) throws Exception
   {
      // With multiple false the body runs once, so a top-level container yields one control; with
      // true it repeats until parseControl returns null.
      do
      {
         // parseControl puts a keyword that is not a control back on the parser it is given; at
         // window level that is the owning parser, while container bodies pass this parser
         // instead.
         ControlResource control = parseControl(m_Parser);

         // null covers three cases: an end keyword was consumed and its lead-in stored as
         // m_resource's trailing text, a non-control keyword was put back, or no keyword token was
         // available.
         if (control == null)
         {
            break;
         }
   
         // add control to dialog resource
         addControlToWindow(control, m_resource);
      
         // now add the control to each of the conditional resources
         // of the window as well
         Enumeration enumer = m_resource.getConditionalResources();         

         // Each control is copied into every conditional variant of the window as well, so each
         // variant holds the same controls as the base window.
         while(enumer.hasMoreElements())
         {
            // The cast relies on the window's conditional resources being WindowResource objects;
            // anything else stops parsing with a ClassCastException.
            WindowResource windowRes = (WindowResource) enumer.nextElement();
            // Example: a window with 2 conditional variants and a control with 1 conditional
            // variant gives 3 windows times 2 entries, 6 addControl calls for that control.
            addControlToWindow(control, windowRes);
         }
         
      } while(multiple);
      
      // need to eat in reverse order from nextToken/putBackToken
      // nextToken has eaten another char past the eol
      m_Parser.putBackChar(nextChar());
      
      // also one more token has been eaten too
      if (m_currToken != null)
      {
         // After the character hand-back above, the owning parser's next reads return this token
         // and then that character, so it continues exactly where this parser stopped.
         m_Parser.putBackToken(m_currToken);
      }

      // The same object stored in m_resource by the entry point is returned, now filled with its
      // options and controls.
      return(m_resource);
   }

   //***************************************************************************
   // addControlToWindow
   //***************************************************************************
   private void addControlToWindow(ControlResource control, 
                                   WindowResource window)
   {
      // The base control is added first, so in the window's list it comes before its conditional
      // variants.
      window.addControl(control);
      
      // now add the resources hiding within the conditionals also
      Enumeration enumer = control.getConditionalResources();         

      // A control's conditional variants are not nested under it; each is added to the same window
      // as a control of its own.
      while(enumer.hasMoreElements())
      {
         // The cast assumes every conditional resource of a control is a ControlResource.
         window.addControl((ControlResource) enumer.nextElement());
      }
   }

   //***************************************************************************
   // parseDialogOptions()
   //***************************************************************************
   private void parseDialogOptions(DialogResource resource) throws Exception
   {
      // Loops over dialog options one keyword at a time; only the default case ends the loop, so
      // the dialog keywords may come in any order and may repeat.
      boolean done = false;

      while(!done)
      {
         // Taken before the keyword token is consumed; flag options are stored with this
         // conditional, while valued options get theirs through the ...WithConditional readers.
         Conditional leadInConditional = getCurrentConditional();
         
         // The keyword's lead-in text is stored with the value it introduces, so the surrounding
         // text stays attached to each option.
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {          
            case ResFileToken.kTokenType_LeftBorder: 
               // eatAssignedIntWithConditional is called without a separate eatAssignmentToken,
               // unlike the string options below, so it reads the assignment together with the
               // integer.
               resource.setLeftBorder(eatAssignedIntWithConditional(), 
                                      leadInText);
               break;

            case ResFileToken.kTokenType_RightBorder: 
               resource.setRightBorder(eatAssignedIntWithConditional(), 
                                       leadInText);
               break;

            case ResFileToken.kTokenType_TopBorder: 
               resource.setTopBorder(eatAssignedIntWithConditional(), 
                                     leadInText);
               break;

            case ResFileToken.kTokenType_BottomBorder: 
               resource.setBottomBorder(eatAssignedIntWithConditional(), 
                                        leadInText);
               break;
               
            case ResFileToken.kTokenType_CenterHorizontally: 
               // Flag options take no value; the name string given to setFlag identifies the flag,
               // and the keyword's conditional is stored with it.
               resource.setFlag("centerHorizontally", leadInText,
                                leadInConditional);               
               break;
               
            case ResFileToken.kTokenType_CenterVertically: 
               resource.setFlag("centerVertically", leadInText, 
                                leadInConditional);               
               break;   
               
            case ResFileToken.kTokenType_Center:
               resource.setFlag("center", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_CenterUnderTitleBar: 
               resource.setFlag("centerUnderTitleBar", leadInText, 
                                leadInConditional);               
               break;
               
            case ResFileToken.kTokenType_ClassName: 
               // String-valued options read the assignment first and then the value; className,
               // font and title use eatSymbolString, while doneEvent uses eatRsrcString.
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_DontAutoTranslate: 
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case ResFileToken.kTokenType_DrawBottomFrame:
               resource.setFlag("drawBottomFrame", leadInText, 
                                leadInConditional);
               break;               

            case ResFileToken.kTokenType_Font: 
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;

            case ResFileToken.kTokenType_Height: 
               resource.setHeight(eatAssignedIntWithConditional(), 
                                  leadInText);
               break; 

            case ResFileToken.kTokenType_HeightPct: 
               resource.setHeightPct(eatAssignedIntWithConditional(), 
                                     leadInText);
               break; 
               
            case ResFileToken.kTokenType_Left: 
               resource.setLeft(eatAssignedIntWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_Top: 
               resource.setTop(eatAssignedIntWithConditional(), leadInText);
               break; 

            case ResFileToken.kTokenType_Width: 
               resource.setWidth(eatAssignedIntWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_WidthPct: 
               resource.setWidthPct(eatAssignedIntWithConditional(), leadInText);
               break;
               
            case ResFileToken.kTokenType_OverrideMaxWidth: 
               resource.setFlag("overrideMaxWidth", leadInText, 
                                leadInConditional);               
               break;
               
            case ResFileToken.kTokenType_ShowCancel:
               resource.setFlag("showCancel", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_SystemDialog:
               resource.setFlag("systemDialog", leadInText, leadInConditional);
               break;               

            case ResFileToken.kTokenType_SystemErrorDialog:
               resource.setFlag("systemErrorDialog", leadInText, 
                                leadInConditional);
               break;               

            case ResFileToken.kTokenType_AppAlertStyle:
               resource.setFlag("appAlertStyle", leadInText, leadInConditional);
               break;               

            case ResFileToken.kTokenType_VerticalLayout:
               resource.setFlag("verticalLayout", leadInText, 
                                leadInConditional);
               break;


            case ResFileToken.kTokenType_Title: 
               eatAssignmentToken();
               resource.setTitle(eatSymbolString(), leadInText);
               break;

            //
            // Dialog Resource Options
            //
            case ResFileToken.kTokenType_DoneIsDefault:
               // Options from here on exist only in the dialog list, not in the screen or
               // splash-screen lists.
               resource.setFlag("doneIsDefault", leadInText, leadInConditional);
               break;
                             
            case ResFileToken.kTokenType_SleepScreenMessage: 
               eatAssignmentToken();
               resource.setSleepScreenMessage(eatSymbolString(),leadInText);
               break;
               
            case ResFileToken.kTokenType_DoneEvent: 
               eatAssignmentToken();
               // The done event is read with eatRsrcString, not as an integer expression.
               resource.setDoneEvent(eatRsrcString(),leadInText);
               break;

            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // The unrecognized keyword is put back on this parser, so parseWindow's first
               // parseControl call reads it as a control keyword or an end keyword.
               done = true;
         }
      }
   }

   //***************************************************************************
   // parseScreenOptions()
   //***************************************************************************   
   private void parseScreenOptions(ScreenResource resource) throws Exception
   {
      // Same loop as parseDialogOptions, with the screen's set of options; an unknown keyword ends
      // it without error.
      boolean done = false;
      
      while(!done)
      {
         // Captured before the keyword is read, as in the other option loops, for the flag cases
         // below.
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            // Colors, icons, action menu and title fonts are read with eatRsrcString, while
            // className, font, title and subTitle use eatSymbolString.
            case ResFileToken.kTokenType_BackgroundColor:
               eatAssignmentToken();
               resource.setBackgroundColor(eatRsrcString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_ClassName:   
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
   
            case ResFileToken.kTokenType_DontAutoTranslate:
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case ResFileToken.kTokenType_Font:   
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;            

            // fullScreen and showMarqueeOverFullScreen are plain flags; they consume no value
            // after the keyword.
            case ResFileToken.kTokenType_FullScreen:   
               resource.setFlag("fullScreen", leadInText, leadInConditional);
               break;
   
            case ResFileToken.kTokenType_Icon:   
               eatAssignmentToken();
               resource.setIcon(eatRsrcString(), leadInText);
               break;            
 
            // actionMenu takes a resource-string value after the assignment.
            case ResFileToken.kTokenType_ActionMenu:   
               eatAssignmentToken();
               resource.setActionMenu(eatRsrcString(), leadInText);
               break;            

            case ResFileToken.kTokenType_Title:
               eatAssignmentToken();
               resource.setTitle(eatSymbolString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_SubTitle:
               eatAssignmentToken();
               resource.setSubTitle(eatSymbolString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_TitleFont:   
               eatAssignmentToken();
               resource.setTitleFont(eatRsrcString(), leadInText);
               break;            

            case ResFileToken.kTokenType_SubTitleFont:   
               eatAssignmentToken();
               resource.setSubTitleFont(eatRsrcString(), leadInText);
               break;   

            // A flag stored under the name "showMarqueeOverFullScreen" with the keyword's
            // conditional.
            case ResFileToken.kTokenType_ShowMarqueeOverFullScreen:
               resource.setFlag("showMarqueeOverFullScreen", leadInText, 
                                leadInConditional);
               break;
               
            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // Leaves the unknown keyword for the control loop, exactly as the dialog and splash
               // option loops do.
               done = true;
         }
      }
   }
   
   //***************************************************************************
   // parseSplashScreenOptions()
   //***************************************************************************   
   private void parseSplashScreenOptions(SplashScreenResource resource) 
                                                      throws Exception
   {
      // Reads the smallest option set of the three window kinds; the loop ends at the first
      // keyword outside it.
      boolean done = false;
      
      while(!done)
      {
         // Used by the dontAutoTranslate flag; the two splash-size flags below are stored without
         // it.
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ClassName:   
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
   
            case ResFileToken.kTokenType_DontAutoTranslate:
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case ResFileToken.kTokenType_Font:   
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;   

            case ResFileToken.kTokenType_WQVGASplashScreen:   
               // These two flags use the two-argument setFlag, passing the lead-in text but no
               // conditional.
               resource.setFlag("wqvgaSplashScreen",leadInText);
               break;
            
            case ResFileToken.kTokenType_QVGASplashScreen:   
               resource.setFlag("qvgaSplashScreen",leadInText);
               break;
                        
            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // The unknown keyword goes back on this parser for parseWindow to read.
               done = true;
         }
      }
   }

   //***************************************************************************
   // parseControl()
   //***************************************************************************   
   private ControlResource parseControl(ResourceFileParser parser) 
                                                      throws Exception
   {
      // Stays null for end keywords and non-control keywords, which is how callers recognize that
      // no control was found.
      ControlResource control = null;
      
      // A null token returns null at once, before its lead-in text is read.
      ResFileToken tok = eatKeywordToken();
      if (tok == null)
      {
         return(null);
      }

      // The control keyword's own lead-in text, attached to the new control after its options and
      // children have been parsed.
      String leadInText = tok.getLeadInText();

      switch(tok.getType())
      {
         // Each case creates the resource object for the keyword and then lets the matching option
         // parser consume everything up to the next keyword it does not recognize.
         case ResFileToken.kTokenType_ActiveListView:
            control = new ActiveListViewResource();
            parseActiveListViewOptions((ActiveListViewResource) control);
            break;
        
         case ResFileToken.kTokenType_AnimatedBitmapView:
            control = new AnimatedBitmapViewResource();
            parseAnimatedBitmapViewOptions((AnimatedBitmapViewResource) 
                                                       control);
            break;
            
         // Controls with no options of their own go straight to parseGenericControlOptions, which
         // accepts only the common options.
         case ResFileToken.kTokenType_BatteryStatusView:
            control= new BatteryStatusViewResource();
            parseGenericControlOptions(control);
            break;

         case ResFileToken.kTokenType_Button:
            control = new ButtonResource();
            parseButtonOptions((ButtonResource) control);
            break;
               
         case ResFileToken.kTokenType_CheckBox:
            control = new CheckBoxResource();
            parseCheckBoxOptions((CheckBoxResource) control);
            break;

         case ResFileToken.kTokenType_CheckBoxGroup:
            control = new CheckBoxGroupResource();
            // Container-like controls are pushed on m_currContainers while their options and
            // children are parsed, so a child may refer by ID to the container or to siblings
            // already parsed; they are removed once their end keyword has been read.
            m_currContainers.add(control);
            parseCheckBoxGroupOptions((CheckBoxGroupResource) control);
            m_currContainers.remove(control);
            break;

         case ResFileToken.kTokenType_RadioButtonGroup:
            // A radio group is a CheckBoxGroupResource built with true and parsed with singleItem
            // true; unlike the check box group it is not pushed on m_currContainers.
            control = new CheckBoxGroupResource(true);
            parseCheckBoxGroupOptions((CheckBoxGroupResource) control, true);
            break;
     
         case ResFileToken.kTokenType_Container:
            // A nested container parses its common options and then its children through
            // parseContainerOptions, up to endContainer.
            control = new ContainerResource();
            m_currContainers.add(control);
            parseContainerOptions((ContainerResource) control);
            m_currContainers.remove(control);
            break;
                         
         case ResFileToken.kTokenType_DateEditor:
            control = new DateEditorResource();
            parseDateEditorOptions((DateEditorResource) control);
            break;
  
         case ResFileToken.kTokenType_DatePicker:
            control = new DatePickerResource();
            parseGenericControlOptions(control);
            break;
            
         case ResFileToken.kTokenType_EditText:
            control = new EditTextResource();
            parseEditTextOptions((EditTextResource) control);
            break;

         case ResFileToken.kTokenType_TextField:
            // The control type chosen here decides later whether autoResize is accepted; only the
            // plain editText case keeps kControlType_EditText.
            control = new EditTextResource(ControlResource.kControlType_TextField);
            parseEditTextOptions((EditTextResource) control);
            break;
  
         case ResFileToken.kTokenType_TypeAheadTextField:
            control = new EditTextResource(ControlResource.kControlType_TypeAheadTextField);
            parseEditTextOptions((EditTextResource) control);
            break;
      
         case ResFileToken.kTokenType_Control:
            // The generic control keyword builds a GenericControlResource with only the common
            // options.
            control = new GenericControlResource();
            parseGenericControlOptions(control);
            break;

         case ResFileToken.kTokenType_GradientView:
            control = new GradientViewResource();
            parseGradientViewOptions((GradientViewResource) control);
            break;            

         case ResFileToken.kTokenType_GroupBox:
            // The group box is on m_currContainers both while its options are read and while its
            // child controls are parsed.
            control = new GroupBoxResource();
            m_currContainers.add(control);
            parseGroupBoxOptions((GroupBoxResource) control);
            m_currContainers.remove(control);
            break;
                  
         case ResFileToken.kTokenType_IconLabel:
            control = new IconLabelResource();
            parseIconLabelOptions((IconLabelResource) control);
            break;
           
         case ResFileToken.kTokenType_IconPicker:
             control = new IconPickerResource();
             parseIconPickerOptions((IconPickerResource) control);
             break;
            
         case ResFileToken.kTokenType_Image:
            control = new ImageResource();
            parseImageOptions((ImageResource) control);
            break;

         case ResFileToken.kTokenType_LabeledGrid:
            // Labeled grid rows contain controls whose references are checked against this grid
            // through m_currContainers.
            control = new LabeledGridResource();
            m_currContainers.add(control);
            parseLabeledGridOptions((LabeledGridResource) control);
            m_currContainers.remove(control);
            break;

         case ResFileToken.kTokenType_LinkView:
           control = new LinkViewResource();
           parseGenericControlOptions(control);
           break;
            
         case ResFileToken.kTokenType_ListView:
            control = new ListViewResource();
            parseListViewOptions((ListViewResource) control);
            break;
                        
         case ResFileToken.kTokenType_MultiModeButton:
             // A multi-mode button reads the normal button options and then its modes; it is
             // tracked as an open container too.
             control = new MultiModeButtonResource();
             m_currContainers.add(control);
             parseMultiModeButtonOptions((MultiModeButtonResource) control);
             m_currContainers.remove(control);
             break;
            
         case ResFileToken.kTokenType_NumberEditor:
            control = new NumberEditorResource();
            parseNumberEditorOptions((NumberEditorResource) control);
            break;
  
         case ResFileToken.kTokenType_PopupMenu:
            control = new PopupMenuResource();
            parsePopupMenuOptions((PopupMenuResource) control);
            break;
           
         case ResFileToken.kTokenType_ProgressBar:
            control = new ProgressBarResource();
            parseProgressBarOptions((ProgressBarResource) control);
            break;
           
         case ResFileToken.kTokenType_RadioButton:
            // A radio button outside a group uses the check box option parser; the cast compiles
            // only because RadioButtonResource is a CheckBoxResource.
            control =  new RadioButtonResource();
            parseCheckBoxOptions((CheckBoxResource) control);
            break;

         case ResFileToken.kTokenType_RadioStatusView:
            control= new RadioStatusViewResource();
            parseGenericControlOptions(control);
            break;

         case ResFileToken.kTokenType_RingTonePicker:
            control = new RingTonePickerResource();
            parseRingTonePickerOptions((RingTonePickerResource) control);
            break;
            
         case ResFileToken.kTokenType_RoundRectContainer:
            control = new RoundRectContainerResource();
            m_currContainers.add(control);
            parseRoundRectContainerOptions((RoundRectContainerResource) control);
            m_currContainers.remove(control);
            break;
           
         case ResFileToken.kTokenType_ScrollBar:
            control = new ScrollBarResource();
            parseScrollBarOptions((ScrollBarResource) control);
            break;

         case ResFileToken.kTokenType_ScrollView:
            control = new ScrollViewResource();
            m_currContainers.add(control);
            parseScrollViewOptions((ScrollViewResource) control);
            m_currContainers.remove(control);
            break;

         case ResFileToken.kTokenType_Shape:
            control =  new ShapeResource();
            parseShapeOptions((ShapeResource) control);
            break;
            
         case ResFileToken.kTokenType_Slider:
            control = new SliderResource();
            parseSliderOptions((SliderResource) control);
            break;
           
         case ResFileToken.kTokenType_StaticText:
            control = new StaticTextResource();
            parseStaticTextOptions((StaticTextResource) control);
            break;
            
         case ResFileToken.kTokenType_StaticTextBox:
            control = new StaticTextBoxResource();
            parseStaticTextBoxOptions((StaticTextBoxResource) control);
            break;

         case ResFileToken.kTokenType_TabbedContainer:
            // Each tab pushes itself on m_currContainers as well, so inside a tab both the tabbed
            // container and the tab are searched for references.
            control = new TabbedContainerResource();
            m_currContainers.add(control);
            parseTabbedContainerOptions((TabbedContainerResource) control);
            m_currContainers.remove(control);
            break;
            
         case ResFileToken.kTokenType_View:
            control = new ViewResource();
            parseGenericControlOptions(control);
            break;
            
         // The end keyword is consumed here, not put back, and its lead-in text becomes the
         // window's trailing text; control stays null, which ends parseWindow's loop.
         case ResFileToken.kTokenType_EndDialog:
         case ResFileToken.kTokenType_EndScreen:
         case ResFileToken.kTokenType_EndSplashScreen:  
            m_resource.setTrailingText(leadInText);
            break;

         // Any other keyword leaves control null and is returned to the parser passed in, so the
         // caller reads it next.
         default:
            // this keyword is not a control keyword
            parser.putBackToken(tok);
       }
      
       // Lead-in text is set only when a control was built; the end-keyword case stored its text
       // on m_resource instead.
       if (control != null)
       {
          control.setLeadInText(leadInText);
       }
       
       return(control);
   }

   //***************************************************************************
   // parseStaticTextOptions()
   //***************************************************************************   
   private void parseStaticTextOptions(StaticTextResource control) 
                                                      throws Exception
   { 
      // Static-text options are read first; any keyword not listed goes to parseControlOption, and
      // the loop ends only when that method reports a keyword that is not a control option.
      boolean done = false;

      while(!done)
      {
         // Used by the justify flags here and passed on to parseControlOption for the common
         // flags.
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            // text is a symbol string, while the three color options take resource strings.
            case ResFileToken.kTokenType_Text:
               eatAssignmentToken();
               control.setText(eatSymbolString(), leadInText);
               break;
            
            case ResFileToken.kTokenType_TextColor:
               eatAssignmentToken();
               control.setTextColor(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_TextOutlineColor:
               eatAssignmentToken();
               control.setTextOutlineColor(eatRsrcString(), leadInText);
               break;  

            case ResFileToken.kTokenType_TextShadowColor:
               eatAssignmentToken();
               control.setTextShadowColor(eatRsrcString(), leadInText);
               break;  

            case ResFileToken.kTokenType_JustifyLeft:  
               control.setFlag("justifyLeft", leadInText, leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_JustifyRight:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_JustifyCenter:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;             

            // maxFontSize is read as a resource string, not as an integer expression.
            case ResFileToken.kTokenType_MaxFontSize: 
               eatAssignmentToken();
               control.setMaxFontSize(eatRsrcString(), leadInText);
               break;

            default:
               // parseControlOption either consumes a common option and returns false, or puts the
               // keyword back and returns true, which leaves it for parseControl or the enclosing
               // parser.
               if (parseControlOption(control, tok, leadInConditional))
               {
                   done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseStaticTextBoxOptions()
   //***************************************************************************   
   private void parseStaticTextBoxOptions(StaticTextBoxResource control) 
                                                      throws Exception
   { 
      // Same option set as static text plus defaultAppTitleLineSpacing and lineSpacing.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Text:
               eatAssignmentToken();
               control.setText(eatSymbolString(), leadInText);
               break;
            
            case ResFileToken.kTokenType_TextColor:
               eatAssignmentToken();
               control.setTextColor(eatRsrcString(), leadInText);
               break;
   
            case ResFileToken.kTokenType_TextOutlineColor:
               eatAssignmentToken();
               control.setTextOutlineColor(eatRsrcString(), leadInText);
               break; 
               
            case ResFileToken.kTokenType_TextShadowColor:
               eatAssignmentToken();
               control.setTextShadowColor(eatRsrcString(), leadInText);
               break;  
               
            // A flag with no value, stored with the keyword's conditional.
            case ResFileToken.kTokenType_DefaultAppTitleLineSpacing:
               control.setFlag("defaultAppTitleLineSpacing", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_JustifyLeft:  
               control.setFlag("justifyLeft", leadInText, leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_JustifyRight:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break; 
               
            case ResFileToken.kTokenType_JustifyCenter:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;  

            case ResFileToken.kTokenType_LineSpacing:
               eatAssignmentToken();
               // lineSpacing reads an integer expression after an explicit assignment token,
               // unlike options read with eatAssignedIntWithConditional.
               control.setLineSpacing(eatIntExpressionWithConditional(), leadInText);
               break;  

            case ResFileToken.kTokenType_MaxFontSize: 
               eatAssignmentToken();
               control.setMaxFontSize(eatRsrcString(), leadInText);
               break;
                                     
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                   done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseEditTextOptions()
   //***************************************************************************   
   private void parseEditTextOptions(EditTextResource control) 
                                                 throws Exception
   { 
      // Shared by editText, textField and typeAheadTextField; the only option that depends on
      // which of these it is is autoResize.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            // The many boolean input options are all stored as named flags with the conditional
            // captured before the keyword.
            case ResFileToken.kTokenType_AdvanceFocusOnReturn:
               control.setFlag("advanceFocusOnReturn", leadInText, 
                               leadInConditional);
               break;
               
            case ResFileToken.kTokenType_AllCaps:
               control.setFlag("allCaps", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_AlphaOnly:
               control.setFlag("alphaOnly", leadInText, leadInConditional);
               break;
     
            case ResFileToken.kTokenType_AutoCap:
               control.setFlag("autoCap", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_AutoText:
               control.setFlag("autoText", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_CanSuperFocus:
               control.setFlag("canSuperFocus", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_DontAcceptKeyRepeats:
               control.setFlag("dontAcceptKeyRepeats", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_Emailaddress:
               control.setFlag("emailAddress", leadInText, leadInConditional);
               break;
                              
            // Enabled and disabled text colors take resource strings.
            case ResFileToken.kTokenType_EnabledTextColor: 
               eatAssignmentToken();
               control.setEnabledTextColor(eatRsrcString(), 
                                           leadInText);
               break;

            case ResFileToken.kTokenType_DisabledTextColor: 
               eatAssignmentToken();
               control.setDisabledTextColor(eatRsrcString(), 
                                            leadInText);
               break;

            // textWidth is a symbol string rather than a number.
            case ResFileToken.kTokenType_TextWidth: 
               eatAssignmentToken();
               control.setTextWidth(eatSymbolString(), 
                                    leadInText);
               break;

            case ResFileToken.kTokenType_IgnoreNewlines:
               control.setFlag("ignoreNewlines",leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_InitiallySelectAll:
               control.setFlag("initiallySelectAll",leadInText, 
                               leadInConditional);
               break;
                 
            case ResFileToken.kTokenType_InitialCaps:
               control.setFlag("initialCaps", leadInText, leadInConditional);
               break;
               
            // initialText and labelWhenEmpty are symbol strings.
            case ResFileToken.kTokenType_InitialText: 
               eatAssignmentToken();
               control.setInitialText(eatSymbolString(), leadInText);
               break;

           case ResFileToken.kTokenType_LabelWhenEmpty: 
               eatAssignmentToken();
               control.setLabelWhenEmpty(eatSymbolString(), leadInText);
               break;

            case ResFileToken.kTokenType_JustifyLeft:  
               control.setFlag("justifyLeft",leadInText, leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_JustifyRight:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break; 
               
            case ResFileToken.kTokenType_JustifyCenter:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;   

            // numDisplayLines, numDisplayChars and maxLength are kept as resource strings.
            case ResFileToken.kTokenType_NumDisplayLines: 
               eatAssignmentToken();
               control.setNumDisplayLines(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_NumDisplayChars: 
               eatAssignmentToken();
               control.setNumDisplayChars(eatRsrcString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_MaxLength: 
               eatAssignmentToken();
               control.setMaxLength(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_NumericOnly:
               control.setFlag("numericOnly",leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_PasswordField:
               // passwordField changes the control type to kControlType_PasswordField before
               // setting the flag. autoResize is checked against the type at the moment autoResize
               // is read, so the order of the two keywords matters. When autoResize comes after
               // passwordField it always throws, because kControlType_PasswordField is not
               // kControlType_EditText.
               control.setControlType(ControlResource.kControlType_PasswordField);
               control.setFlag("passwordField",leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_ReadOnly:
               control.setFlag("readOnly",leadInText, leadInConditional);
               break;
 
            case ResFileToken.kTokenType_AutoResize:
               // Only a control whose type is exactly kControlType_EditText accepts autoResize. Any
               // other type stops parsing with an error, and no flag is set.
               if (control.getControlType() != ControlResource.kControlType_EditText)
               {
                  throw parserException("TextFields do not support " + 
                                        "autoResize flag.  Try using " +
                                        "EditText control instead.");
               } 
               // Reached only for a control still typed kControlType_EditText; the flag is then
               // stored like any other.
               control.setFlag("autoResize",leadInText, leadInConditional);
               break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                   // The keyword that ended the options stays put back, since an edit text has no
                   // child content.
                   done = true;
               }
         }
      } 
   }
   
   //***************************************************************************
   // parsePopupMenuOptions()
   //***************************************************************************
   private void parsePopupMenuOptions(PopupMenuResource control) throws Exception
   { 
      // A popup menu adds only the menu option to the common ones.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Menu:
               eatAssignmentToken();
               // The menu value is read as a resource string.
               control.setMenu(eatRsrcString(),leadInText);
               break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseIconLabelOptions()
   //***************************************************************************   
   private void parseIconLabelOptions(IconLabelResource control) 
                                                       throws Exception
   { 
      // Icon label options cover the button title, the vertical icon alignment flags and the icon
      // itself.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ButtonTitle:
               eatAssignmentToken();
               // buttonTitle is a symbol string.
               control.setButtonTitle(eatSymbolString(),leadInText);
               break;  
    
            case ResFileToken.kTokenType_IconAlignCenter: 
               control.setFlag("iconAlignCenter", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_IconAlignTop: 
               control.setFlag("iconAlignTop", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_IconAlignBottom: 
               control.setFlag("iconAlignBottom", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_Icon:
               eatAssignmentToken();
               // The icon is a resource string.
               control.setIcon(eatRsrcString(), leadInText);
               break; 
                 
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseImageOptions()
   //***************************************************************************   
   private void parseImageOptions(ImageResource control) throws Exception
   { 
      // Image options cover the bitmap source, alpha, scaling and nine alignment flags.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Bitmap: 
               eatAssignmentToken();
               // bitmap takes one resource string.
               control.setBitmap(eatRsrcString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_BitmapFromArray:
               eatAssignmentToken();
               // bitmapFromArray has the form keyword = name : expression; the name is read first,
               // then the colon, then the integer expression.
               RsrcString rsrcString = eatRsrcString();
               eatColonToken();
               control.setBitmapFromArray(rsrcString,
                                          eatIntExpressionWithConditional(), 
                                          leadInText);
               break;

            case ResFileToken.kTokenType_Alpha:
               eatAssignmentToken();
               // alpha is an integer expression after an explicit assignment token.
               control.setAlpha(eatIntExpressionWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_ScaleToFit:
               // scaleToFit and preserveAspectRatio are plain flags with the keyword's
               // conditional.
               control.setFlag("scaleToFit", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_PreserveAspectRatio:
               control.setFlag("preserveAspectRatio", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignCenter:
               control.setFlag("imageAlignCenter", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignLeft:
               control.setFlag("imageAlignLeft", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignRight:
               control.setFlag("imageAlignRight", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignTop:
               control.setFlag("imageAlignTop", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignBottom:
               control.setFlag("imageAlignBottom", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignTopLeft:
               control.setFlag("imageAlignTopLeft", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignTopRight:
               control.setFlag("imageAlignTopRight", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignBottomLeft:
               control.setFlag("imageAlignBottomLeft", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ImageAlignBottomRight:
               control.setFlag("imageAlignBottomRight", leadInText, 
                               leadInConditional);
               break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseRoundRectContainerOptions()
   //***************************************************************************
   private void parseRoundRectContainerOptions(RoundRectContainerResource control) 
                                                                     throws Exception
   {
      // Reads the round-rect frame and fill options and the common options, then its child
      // controls.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_FrameColor:
               eatAssignmentToken();
               // Frame color, fill color, arc size and pen size are all read as resource strings.
               control.setFrameColor(eatRsrcString(),leadInText);
               break;  

            case ResFileToken.kTokenType_FillColor:
               eatAssignmentToken();
               control.setFillColor(eatRsrcString(),leadInText);
               break;  

            case ResFileToken.kTokenType_FrameArcSize:
               eatAssignmentToken();
               control.setFrameArcSize(eatRsrcString(),leadInText);
               break;  

            case ResFileToken.kTokenType_FramePenSize:
               eatAssignmentToken();
               control.setFramePenSize(eatRsrcString(),leadInText);
               break;  

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 

      // now start parsing the controls
      done = false;
      
      // Second phase: child controls, one per loop pass, until a token that is not a control
      // keyword is reached.
      while(!done)
      {
         // need to look for a control now
         ControlResource controlRes = parseControl(this);
       
         // if a control was found, add it
         if (controlRes != null)
         {
            // Children are added as soon as they are parsed, so a later sibling's control
            // references can find them through m_currContainers.
            control.addItem(controlRes);
         }
         else
         {
            // look for the endRoundRectContainer keyword
            ResFileToken tok = eatToken();
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
      
            // Compared by string, not by token type. Example: closing the block with endGroupBox
            // throws "Unknown container option: endGroupBox".
            if (!keyword.equals("endRoundRectContainer"))
            {
               throw parserException("Unknown container option: " + 
                                      tok.getString());
            }
      
            // The end keyword's lead-in text is stored as the round rect's trailing text.
            control.setTrailingText(leadInText);
            done = true;
         }
      }
   }

   //***************************************************************************
   // parseScrollViewOptions()
   //***************************************************************************
   private void parseScrollViewOptions(ScrollViewResource control) 
                                                       throws Exception
   {
      // A scroll view has no options of its own, so each token goes straight to
      // parseControlOption.
      boolean done = false;

      while(!done)
      {
         // only the common control options apply to the scrollView
         Conditional leadInConditional = getCurrentConditional();
         // The token is read with eatToken rather than eatKeywordToken; parseControlOption
         // reclassifies it by its string before switching.
         if (parseControlOption(control, eatToken(), leadInConditional))
         {
            done = true;
         }
      }

      // now start parsing the items in the scroll view
      done = false;
      
      // Child controls follow until endScrollView.
      while(!done)
      {
         // need to look for a control now
         ControlResource controlRes = parseControl(this);
       
         // if a control was found, add it
         if (controlRes != null)
         {
            control.addItem(controlRes);
         }
         else
         {
            // look for the endScrollView keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
      
            // Any other keyword here, including an end keyword for a different block, stops
            // parsing with an error naming that keyword.
            if (!keyword.equals("endScrollView"))
            {
               throw parserException("Unknown scrollView option: " + 
                                      tok.getString());
            }
      
            control.setTrailingText(leadInText);
            done = true;
         }
      }
   }
   
   //***************************************************************************
   // parseGenericControlOptions (GenericControl)
   //***************************************************************************
   private void parseGenericControlOptions(ControlResource control) 
                                                  throws Exception
   { 
      // Reads only the common options, ending at the first keyword parseControlOption does not
      // handle.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         // As with the scroll view, the raw token is reclassified inside parseControlOption.
         if (parseControlOption(control, eatToken(), leadInConditional))
         {
            done = true;
         }
      } 
   }
   
   //***************************************************************************
   // parseListViewOptions()
   //***************************************************************************   
   private void parseListViewOptions(ListViewResource control) throws Exception
   {
      // List view options are read first; listItem is not among them, so it ends the option phase
      // through parseControlOption and opens the item phase.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {  
            case ResFileToken.kTokenType_AutoResize:
               // autoResize is accepted here without any control-type check.
               control.setFlag("autoResize",leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_HasScrollBar: 
               control.setFlag("hasScrollBar", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_NumDisplayLines: 
               eatAssignmentToken();
               // numDisplayLines is a resource string.
               control.setNumDisplayLines(eatRsrcString(), leadInText);
               break;  
            
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 

      // now start parsing the items in the list view
      done = false;
      
      // Item phase: only listItem and endListView are legal keywords here.
      while(!done)
      {
         // need to look for a listView item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
         
         switch(tok.getType())
         {
             case ResFileToken.kTokenType_ListItem:
                // The item's lead-in text is set before its options are read, from the listItem
                // keyword.
                ListViewItemResource item = new ListViewItemResource();
                
                item.setLeadInText(leadInText);
                // Item options end when the next listItem or endListView is reached, which is put
                // back for this loop.
                parseListViewItemOptions(item);
                control.addItem(item);
   
                break;
                
            case ResFileToken.kTokenType_EndListView:
               // endListView's lead-in text becomes the list view's trailing text.
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
               // Unlike the option phase, an unknown keyword here is an error rather than the end
               // of the list.
               throw parserException("Unknown list view item option: " + 
                                     tok.getString());
         }
      }
   }

   //***************************************************************************
   // parseIconPickerOptions()
   //***************************************************************************
   private void parseIconPickerOptions(IconPickerResource control) throws Exception
   { 
	   // Icon picker options set cell size, columns and size presets; icon lines are not options
	   // here and instead start the item phase.
	   boolean done = false;

	   while(!done)
	   {
		   Conditional leadInConditional = getCurrentConditional();

		   ResFileToken tok = eatKeywordToken();
		   String leadInText = tok.getLeadInText();

		   switch(tok.getType())
		   {
		   
		      case ResFileToken.kTokenType_IconCellSize:
		         eatAssignmentToken();
		         // Cell size, width and height are resource strings.
		         control.setIconCellSize(eatRsrcString(),
		                                 leadInText);
		         break;

		      case ResFileToken.kTokenType_IconCellWidth:
			         eatAssignmentToken();
			         control.setIconCellWidth(eatRsrcString(),
			                                 leadInText);
			         break;

		      case ResFileToken.kTokenType_IconCellHeight:
			         eatAssignmentToken();
			         control.setIconCellHeight(eatRsrcString(),
			                                   leadInText);
			         break;
			         
		      case ResFileToken.kTokenType_LargeIconCellSize:
			         // The three size presets are plain flags.
			         control.setFlag("largeIconCellSize", leadInText, 
			                          leadInConditional);
			         break;

		      case ResFileToken.kTokenType_MediumIconCellSize:
			         control.setFlag("mediumIconCellSize", leadInText, 
			                          leadInConditional);
			         break;
 
		      case ResFileToken.kTokenType_SmallIconCellSize:
			         control.setFlag("smallIconCellSize", leadInText, 
			                          leadInConditional);
			         break;
			         
		      case ResFileToken.kTokenType_MaxColumns: 
		         eatAssignmentToken();
		         // maxColumns is read as a resource string.
		         control.setMaxColumns(eatRsrcString(), leadInText);
		         break;
		         
		      default:
		         if (parseControlOption(control, tok, leadInConditional))
		         {
		            done = true;
		         }
		   }
	   } 

      // now start parsing the items in the icon picker
	   done = false;
      
      // Item phase: each icon line becomes one item, and endIconPicker closes the picker.
      while(!done)
      {
         // need to look for an icon picker item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Icon:
            	// One IconPickerItemResource per icon keyword; its lead-in text is stored with the
            	// icon value.
            	IconPickerItemResource item = new IconPickerItemResource();
            	eatAssignmentToken();
            	item.setIcon(eatRsrcString(),leadInText);
            	// Items keep the order of the icon lines in the input.
            	control.addItem(item);
               break;
            
            case ResFileToken.kTokenType_EndIconPicker:
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
                // Any keyword other than icon or endIconPicker in this phase stops parsing with an
                // error.
                throw parserException("Unknown icon picker item option: " + 
                                        tok.getString());
         }
      }
   }
   
	   
   //***************************************************************************
   // parseProgressBarOptions()
   //***************************************************************************
   private void parseProgressBarOptions(ProgressBarResource control) 
                                                          throws Exception
   { 
      // Progress bar options add maximum and minimum values to the common options.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_MaxValue: 
               eatAssignmentToken();
               // Both limits are kept as resource strings; no check relates the minimum to the
               // maximum.
               control.setMaxValue(eatRsrcString(),leadInText);
               break;

            case ResFileToken.kTokenType_MinValue: 
               eatAssignmentToken();
               control.setMinValue(eatRsrcString(),leadInText);
               break;
 
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseScrollBarOptions()
   //***************************************************************************
   private void parseScrollBarOptions(ScrollBarResource control) throws Exception
   { 
      // Only the floating flag is specific to scroll bars.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Floating:  
               control.setFlag("floating", leadInText, leadInConditional);
               break;  
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
  }

   //***************************************************************************
   // parseSliderOptions()
   //***************************************************************************
   private void parseSliderOptions(SliderResource control) throws Exception
   { 
      // Slider options add labels, description, width of the slider portion and value limits.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Compressed:  
               control.setFlag("compressed", leadInText, leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_Description:  
               eatAssignmentToken();
               // Description and the left and right labels are symbol strings.
               control.setDescription(eatSymbolString(), leadInText);
               break;  
               
            case ResFileToken.kTokenType_LeftLabel:  
               eatAssignmentToken();
               control.setLeftLabel(eatSymbolString(), leadInText);
               break;  
               
            case ResFileToken.kTokenType_RightLabel:  
               eatAssignmentToken();
               control.setRightLabel(eatSymbolString(), leadInText);
               break;  
               
            case ResFileToken.kTokenType_SliderPortionWidth:  
               eatAssignmentToken();
               // sliderPortionWidth and its percentage form are both read as resource strings.
               control.setSliderPortionWidth(eatRsrcString(), leadInText);
               break;  

            case ResFileToken.kTokenType_SliderPortionWidthPct:  
               eatAssignmentToken();
               control.setSliderPortionWidthPct(eatRsrcString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_MaxValue:  
               eatAssignmentToken();
               // Maximum and minimum values are kept as resource strings.
               control.setMaxValue(eatRsrcString(), leadInText);
               break;  

            case ResFileToken.kTokenType_MinValue:  
               eatAssignmentToken();
               control.setMinValue(eatRsrcString(), leadInText);
               break;  
 
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
  }
   
   //***************************************************************************
   // parseCheckBoxOptions
   //***************************************************************************
   private void parseCheckBoxOptions(CheckBoxResource control) throws Exception
   { 
      // Shared by checkBox and radioButton controls.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_MultiLine:
               control.setFlag("multiLine", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_Description:
               eatAssignmentToken();
               control.setDescription(eatSymbolString(), leadInText);
               break;

            case ResFileToken.kTokenType_FillDescriptionToRight:
               // fillDescriptionToRight reads its value with eatAssignedIntWithConditional,
               // without a separate assignment token.
               control.setFillDescriptionToRight(eatAssignedIntWithConditional(), leadInText);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
    }
      
   //***************************************************************************
   // parseActiveListViewOptions()
   //***************************************************************************   
   private void parseActiveListViewOptions(ActiveListViewResource control) 
                                                                 throws Exception
   {
      // Active list view options add a scroll bar flag and an item height.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();       
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_DoesNotHaveScrollBar: 
               control.setFlag("doesNotHaveScrollBar", leadInText,
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ItemHeight:
               eatAssignmentToken();
               // itemHeight is a resource string.
               control.setItemHeight(eatRsrcString(), leadInText);
               break;               

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }
   
   //***************************************************************************
   // parseRingTonePickerOptions()
   //***************************************************************************
   private void parseRingTonePickerOptions(RingTonePickerResource control) 
                                                             throws Exception
   { 
      // Only noneString is specific to the ring tone picker.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();         

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
           
            case ResFileToken.kTokenType_NoneString:
               eatAssignmentToken();
               // noneString is a symbol string.
               control.setNoneString(eatSymbolString(),leadInText);
               break;  

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }   

   //***************************************************************************
   // parseButtonOptions
   //***************************************************************************
   private void parseButtonOptions(ButtonResource control) throws Exception
   { 
      // Also used for multi-mode buttons before their modes are read; a mode keyword ends these
      // options through parseControlOption.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_IconAlignTop: 
               // The four icon alignment flags take no value.
               control.setFlag("iconAlignTop", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_IconAlignBottom: 
               control.setFlag("iconAlignBottom", leadInText, leadInConditional);
               break;
            
            case ResFileToken.kTokenType_IconAlignLeft: 
               control.setFlag("iconAlignLeft", leadInText, leadInConditional);
               break;
            
            case ResFileToken.kTokenType_IconAlignRight: 
               control.setFlag("iconAlignRight", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_DontHideOnButtonEvent: 
               control.setFlag("dontHideOnButtonEvent", leadInText, 
                               leadInConditional);
               break;  
               
            case ResFileToken.kTokenType_Icon: 
               eatAssignmentToken();
               // Icon, focused icon and disabled icon are resource strings.
               control.setIcon(eatRsrcString(), leadInText);
               break; 
   
            case ResFileToken.kTokenType_FocusedIcon: 
               eatAssignmentToken();
               control.setFocusedIcon(eatRsrcString(), leadInText);
               break; 

            case ResFileToken.kTokenType_DisabledIcon: 
               eatAssignmentToken();
               control.setDisabledIcon(eatRsrcString(), leadInText);
               break; 

            case ResFileToken.kTokenType_HorizontalPadding: 
               eatAssignmentToken();
               // horizontalPadding, bitmapTitlePadding and position are resource strings.
               control.setHorizontalPadding(eatRsrcString(), leadInText);
               break; 

            case ResFileToken.kTokenType_BitmapTitlePadding: 
               eatAssignmentToken();
               control.setBitmapTitlePadding(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Position: 
               eatAssignmentToken();
               control.setPosition(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Shortcut:
               eatAssignmentToken();
               // The shortcut's lead-in text is stored separately because parseShortcut reads the
               // shortcut value itself after the assignment.
               control.setShortcutLeadInText(leadInText);
               parseShortcut(control);
               break;
                  
            case ResFileToken.kTokenType_ShortcutLabel:
               eatAssignmentToken();
               // shortcutLabel is a symbol string.
               control.setShortcutLabel(eatSymbolString(), leadInText);
               break;

            case ResFileToken.kTokenType_IconTitle: 
               eatAssignmentToken();
               // The three icon title variants are resource strings.
               control.setIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case ResFileToken.kTokenType_FocusedIconTitle: 
               eatAssignmentToken();
               control.setFocusedIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case ResFileToken.kTokenType_DisabledIconTitle: 
               eatAssignmentToken();
               control.setDisabledIconTitle(eatRsrcString(), leadInText);
               break; 
                            
            case ResFileToken.kTokenType_Title:
               eatAssignmentToken();

               // special case the built-in button names
               SymbolString buttonTitle = eatSymbolString();
               // The title is compared as plain text to five names that select a predefined
               // button.
               String buttonName = buttonTitle.getString();
                              
               if (buttonName.equals("okButton"))
               {
                  // Example: title = cancelButton stores the flag "title = cancelButton" with the
                  // keyword's conditional and leaves the title unset.
                  control.setFlag("title = okButton", leadInText,
                                  leadInConditional);
               }
               else if (buttonName.equals("cancelButton"))
               {
                  control.setFlag("title = cancelButton", leadInText,
                                  leadInConditional);
               }
               else if (buttonName.equals("discardButton"))
               {
                  control.setFlag("title = discardButton", leadInText,
                                  leadInConditional);
               }
               else if (buttonName.equals("doneButton"))
               {
                  control.setFlag("title = doneButton", leadInText,
                                  leadInConditional);
               }
               else if (buttonName.equals("backButton"))
               {
                  control.setFlag("title = backButton", leadInText,
                                  leadInConditional);
               }
               else 
               {
                  // Any other name is stored as an ordinary title symbol string.
                  control.setTitle(buttonTitle, leadInText);
               }
               break;  

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseGradientViewOptions()
   //***************************************************************************
   private void parseGradientViewOptions(GradientViewResource control) 
                                                             throws Exception
   { 
      // Gradient view options set start and end colors, two inflection points and the direction.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_StartColor:
               eatAssignmentToken();
               // Colors are stored as generic attributes under the names "startColor" and
               // "endColor".
               control.setAttribute("startColor",eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_EndColor:
               eatAssignmentToken();
               control.setAttribute("endColor",eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_InflectionPoint1:
               eatAssignmentToken();
               // An inflection point has the form keyword = expression : expression, and both
               // integer expressions are stored as one attribute pair.
               RsrcString rsrcString = eatIntExpressionWithConditional();
               eatColonToken();
               control.setAttributePair("inflectionPoint1", rsrcString,
                                        eatIntExpressionWithConditional(), 
                                        leadInText);
               break;               

            case ResFileToken.kTokenType_InflectionPoint2:
               eatAssignmentToken();
               // Reuses the variable declared in the previous case; all cases of a switch share
               // one scope.
               rsrcString = eatIntExpressionWithConditional();
               eatColonToken();
               control.setAttributePair("inflectionPoint2", rsrcString,
                                        eatIntExpressionWithConditional(), 
                                        leadInText);
               break;               
  
            case ResFileToken.kTokenType_Vertical:
               // vertical and horizontal are separate flags; both may be set.
               control.setFlag("vertical", leadInText, leadInConditional);
               break;

            case ResFileToken.kTokenType_Horizontal:
               control.setFlag("horizontal", leadInText, leadInConditional);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }
 
   //***************************************************************************
   // parseNumberEditorOptions()
   //***************************************************************************
   private void parseNumberEditorOptions(NumberEditorResource control) throws Exception
   { 
      // Number editor options add a wrap flag and value limits.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_DontWrap:
               // dontWrap is a plain flag.
               control.setFlag("dontWrap", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_MaxValue:
               eatAssignmentToken();
               // Maximum and minimum are resource strings.
               control.setMaxValue(eatRsrcString(),leadInText);
               break;  

            case ResFileToken.kTokenType_MinValue:
               eatAssignmentToken();
               control.setMinValue(eatRsrcString(),leadInText);
               break;  

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }
   
   //***************************************************************************
   // parseDateEditorOptions()
   //***************************************************************************
   private void parseDateEditorOptions(DateEditorResource control) 
                                                             throws Exception
   { 
      // Date editor options are four format flags.
      boolean done = false;      

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ShortDateFormat:
              // Each format keyword sets its own flag; nothing here stops two of them being set
              // together.
              control.setFlag("shortDateFormat", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_MediumDateFormat:
              control.setFlag("mediumDateFormat", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_LongDateFormat:
              control.setFlag("longDateFormat", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_LongTimeFormat:
              control.setFlag("longTimeFormat", leadInText, leadInConditional);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }
   
   //***************************************************************************
   // parseAnimatedBitmapViewOptions()
   //***************************************************************************
   private void parseAnimatedBitmapViewOptions(AnimatedBitmapViewResource
                                               control) throws Exception
   { 
      // Animated bitmap options mirror the image bitmap options plus three playback flags.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {             
            case ResFileToken.kTokenType_Bitmap: 
               eatAssignmentToken();
               control.setBitmap(eatRsrcString(), leadInText);
               break;
               
            case ResFileToken.kTokenType_BitmapFromArray:
               eatAssignmentToken();
               // Same name : expression form as bitmapFromArray for images.
               RsrcString rsrcString = eatRsrcString();
               eatColonToken();
               control.setBitmapFromArray(rsrcString,
                                          eatIntExpressionWithConditional(), 
                                          leadInText);
               break;
               
            case ResFileToken.kTokenType_Loop: 
               // loop, conserveMem and preDecode are plain flags.
               control.setFlag("loop", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_ConserveMem: 
                control.setFlag("conserveMem", leadInText, leadInConditional);
                break;
            
            case ResFileToken.kTokenType_PreDecode: 
                control.setFlag("preDecode", leadInText, leadInConditional);
                break;              
          
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                 done = true;
               }
         }
      }
   }
 
   //***************************************************************************
   // parseCheckBoxGroupOptions
   //***************************************************************************
   private void parseCheckBoxGroupOptions(CheckBoxGroupResource control) 
                                                             throws Exception
   {
      // A check box group is parsed with singleItem false; the radio group case calls the
      // two-argument form directly with true.
      parseCheckBoxGroupOptions(control, false);
   }

   //***************************************************************************
   // parseCheckBoxGroupOptions
   //***************************************************************************
   private void parseCheckBoxGroupOptions(CheckBoxGroupResource control, 
                                          boolean singleItem) throws Exception
   {      
      // Options first, then items; the first checkBox or radioButton keyword ends the options
      // through parseControlOption and starts the items.
      boolean done = false;
 
      // get the options for the check box group first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_MultiLine:
               control.setFlag("multiLine", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_VerticalSpacing:
               // verticalSpacing reads its value with eatAssignedIntWithConditional.
               control.setVerticalSpacing(eatAssignedIntWithConditional(), leadInText);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 

      // now process the items in the check box group
      done = false;

      // Item phase: each checkBox or radioButton keyword opens an item, and an end keyword closes
      // the group.
      while(!done)
      {
         // need to look for a check box group item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_CheckBox:
            // Both item keywords are accepted in both kinds of group; the item object takes its
            // behavior from singleItem, not from the keyword.
            case ResFileToken.kTokenType_RadioButton:

               // singleItem is true for radio groups and false for check box groups.
               CheckBoxGroupItemResource item = new CheckBoxGroupItemResource(singleItem);
               
               item.setLeadInText(leadInText);
               parseCheckBoxGroupItemOptions(item, singleItem);
               // Items are added after their options are parsed, in input order.
               control.addItem(item);
   
               break;
               
            case ResFileToken.kTokenType_EndCheckBoxGroup:
            // Either end keyword closes either kind of group; its lead-in text becomes the group's
            // trailing text.
            case ResFileToken.kTokenType_EndRadioButtonGroup:
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
               // Any other keyword in this phase stops parsing with an error.
               throw parserException("Unknown check box group item option: " + 
                                        tok.getString());
         }
      }
   }

   //***************************************************************************
   // parseCheckBoxGroupItemOptions
   //***************************************************************************
   private void parseCheckBoxGroupItemOptions(CheckBoxGroupItemResource control,
                                              boolean singleItem) throws Exception
   {
      // Reads one item's options until the next item or the end of the group.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ID: 
               eatAssignmentToken();
               // The item ID is a resource string.
               control.setID(eatRsrcString(), leadInText);
               break;
 
            case ResFileToken.kTokenType_Title: 
               eatAssignmentToken();
               // Title and description are symbol strings.
               control.setTitle(eatSymbolString(), leadInText);
               break;  
               
            case ResFileToken.kTokenType_Checked:
               // checked is a plain flag with the keyword's conditional.
               control.setFlag("checked", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_Description:
               eatAssignmentToken();
               control.setDescription(eatSymbolString(), leadInText);
               break;      

            case ResFileToken.kTokenType_FillDescriptionToRight:
               // fillDescriptionToRight uses eatAssignedIntWithConditional.
               control.setFillDescriptionToRight(eatAssignedIntWithConditional(), leadInText);
               break;
            
            // check for begin or end controls
            case ResFileToken.kTokenType_CheckBox:
            // These keywords belong to the group loop, so they are put back for it rather than
            // consumed.
            case ResFileToken.kTokenType_RadioButton:
            case ResFileToken.kTokenType_EndCheckBoxGroup:
            case ResFileToken.kTokenType_EndRadioButtonGroup:
               putBackToken(tok);
               done = true;
               break;

            default:
               // Common control options are not accepted on an item; any keyword not listed is an
               // error.
               throw parserException("Unknown check box group item option: " + 
                                        tok.getString());
         }
      }
   }

   //***************************************************************************
   // parseContainerOptions
   //***************************************************************************
   private void parseContainerOptions(ContainerResource control) throws Exception
   {      
      // A container has only the common options, followed by its child controls and endContainer.
      boolean done = false;
 
      // get the options for the Container first
      while(!done)
      {
         // only the common control options apply to the container
         Conditional leadInConditional = getCurrentConditional();
         // As for the scroll view, the raw token is reclassified by parseControlOption.
         if (parseControlOption(control, eatToken(), leadInConditional))
         {
            done = true;
         }
      } 

      // now start parsing the controls in the container
      done = false;
      
      // Children are parsed with this parser, so a non-control keyword is put back here for the
      // check below.
      while(!done)
      {
         // need to look for a control now
         ControlResource controlRes = parseControl(this);
         
         // if a control was found, add it
         if (controlRes != null)
         {
            // Adding each child at once lets later siblings refer to it while the container is
            // still open.
            control.addItem(controlRes);
         }
         else
         {
            // look for the endContainer keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            // Only the literal endContainer closes the block; anything else is reported with the
            // keyword found.
            if (!keyword.equals("endContainer"))
            {
               throw parserException("Unknown container option: " + 
                                      tok.getString());
            }
            // The end keyword's lead-in text becomes the container's trailing text.
            control.setTrailingText(leadInText);
            done = true;
         }
      }
   }
   
   //***************************************************************************
   // parseGroupBoxOptions
   //***************************************************************************
   private void parseGroupBoxOptions(GroupBoxResource control) 
                                                   throws Exception
   {      
      // Group box options add the on/off control and its position flags to the common options.
      boolean done = false;
 
      // get the options for the Group Box first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_OnOffControl: 
               eatAssignmentToken();
               // onOffControl is a resource string.
               control.setOnOffControl(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_OnOffControlTopPosition:
               // The two position flags take no value.
               control.setFlag("onOffControlTopPosition", leadInText, 
                               leadInConditional);
               break;
               
            case ResFileToken.kTokenType_OnOffControlLeftPosition:
               control.setFlag("onOffControlLeftPosition", leadInText, 
                               leadInConditional);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                   done = true;
               }
         }
      } 
  
      // now start parsing the controls in the groupBox
      done = false;
      
      // Child controls follow until endGroupBox.
      while(!done)
      {
         // need to look for a control now
         ControlResource controlRes = parseControl(this);
        
         // if a control was found, add it
         if (controlRes != null)
         {
            control.addItem(controlRes);
         }
         else
         {
            // look for the endGroupBox keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            // Any other keyword here stops parsing with an error naming it.
            if (!keyword.equals("endGroupBox"))
            {
               throw parserException("Unknown group box option: " + 
                                      tok.getString());
            }
      
            control.setTrailingText(leadInText);
            done = true;
         }
      }
   }
   
   //***************************************************************************
   // parseLabeledGridOptions
   //***************************************************************************
   private void parseLabeledGridOptions(LabeledGridResource control) 
                                                   throws Exception
   {      
      // Labeled grid options set column widths and gaps; after them come rows instead of controls.
      boolean done = false;
 
      // get the options for the labeledGridResource first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_FixedWidthLeftColumn:
               // Both fixed-width column flags take no value.
               control.setFlag("fixedWidthLeftColumn", leadInText, 
                               leadInConditional);
               break;
               
            case ResFileToken.kTokenType_FixedWidthRightColumn:
               control.setFlag("fixedWidthRightColumn", leadInText, 
                               leadInConditional);
               break;
               
            case ResFileToken.kTokenType_HorizontalGap: 
               eatAssignmentToken();
               // Horizontal and vertical gaps are resource strings.
               control.setHGap(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_VerticalGap: 
                eatAssignmentToken();
                control.setVGap(eatRsrcString(), leadInText);
                break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                   done = true;
               }
         }
      } 
  
      // now start parsing the rows in the labeledGrid
      done = false;
      
      // Each row keyword yields one row; the first token that is not row must be endLabeledGrid.
      while(!done)
      {
         // need to look for a row now
         LabeledGridRow row = parseLabeledGridRow();
        
         // if a row was found, add it
         if (row != null)
         {
            // Rows are added in input order.
            control.addRow(row);
         }
         else
         {
            // look for the endLabeledGrid keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            // Compared by string, like the other end keywords read with eatToken.
            if (!keyword.equals("endLabeledGrid"))
            {
               throw parserException("Unknown labeledGrid option: " + 
                                      tok.getString());
            }
      
            // The end keyword's lead-in text becomes the grid's trailing text.
            control.setTrailingText(leadInText);            
            done = true;
         }
      }
   }

   //***************************************************************************
   // parseLabeledGridRow
   //***************************************************************************
   private LabeledGridRow parseLabeledGridRow() throws Exception
   {      
      boolean done = false;
 
      // The keyword is checked by its string, so a row is recognized without a token type.
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      // The row object is created before the keyword check; it is discarded when the token is not
      // row.
      LabeledGridRow row = new LabeledGridRow();

      ControlResource labelView = null;
      ControlResource leftView = null;
      ControlResource rightView = null;

      // check the first token
      if (!keyword.equals("row"))
      {
         // not a row, so put back the token
         putBackToken(tok);         
         // null tells parseLabeledGridOptions to look for endLabeledGrid.
         return(null);
      }
      
      // The row keyword's lead-in text is stored on the row before its options are read.
      row.setLeadInText(tok.getLeadInText());
      // Row options come right after the row keyword and end at the first keyword that is not one
      // of them.
      parseLabeledGridRowOptions(row);
 
      // now start parsing the controls in the row
      done = false;
      
      // Reads controls until endRow; the first three go to the label, left and right slots in that
      // order.
      while(!done)
      {
         tok = eatToken();
         keyword = tok.getString();

         // Checked before any control is parsed, so an empty row (row followed by endRow) is
         // accepted.
         if (keyword.equals("endRow"))
         {
            // endRow's lead-in text becomes the row's trailing text.
            row.setTrailingText(tok.getLeadInText());
            done = true;
            break;
         }
         
         // line didn't start with endRow, so put back
         // start parsing controls
         putBackToken(tok);
         // Anything other than a control keyword or endRow here is an error.
         ControlResource control = parseControl(this);
         
         if (control == null)
         {
            throw parserException("Expected view or \"endRow\" in labeledGrid " +
                                   "row.");
         }
         
         // Example: four controls give label = first, left = second, right = fourth, because each
         // control after the second is written into the right slot.
         if (labelView == null)
         {
            labelView = control;
         }
         else if (leftView == null)
         {
            leftView = control;
         }
         else
         {
            rightView = control;
         }
      }
      
      // Slots with no control are passed as null; with one control only the label is set.
      row.addLabelAndViews(labelView, leftView, rightView);
      return(row);
   }

   //***************************************************************************
   // parseLabeledGridRowOptions
   //***************************************************************************
   private void parseLabeledGridRowOptions(LabeledGridRow control) 
                                                   throws Exception
   {      
      // Row options: two alignment flags, single-line alignment, two resize flags and an ID.
      boolean done = false;
 
      // get the options for the row first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_AlignTop:
               // On a row, alignTop and alignBottom are plain flags, while the same keywords on a
               // control read a value and check a control reference.
               control.setFlag("alignTop", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_AlignBottom:
               control.setFlag("alignBottom", leadInText, leadInConditional);
               break;
               
            case ResFileToken.kTokenType_AlignEditTextSingleLine:
               control.setFlag("alignEditTextSingleLine", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_DontResizeLeftView:
               control.setFlag("dontResizeLeftView", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_DontResizeRightView:
               control.setFlag("dontResizeRightView", leadInText, 
                               leadInConditional);
               break;

            case ResFileToken.kTokenType_ID: 
               eatAssignmentToken();
               // The row ID is a resource string.
               control.setID(eatRsrcString(), leadInText);
               break;
               
            default:               
               // line isn't one of these options, so put back and stop parsing
               // options
               putBackToken(tok);
               // The keyword is put back so the row's control loop reads it.
               done = true;
         }
      } 
   }

   
   //***************************************************************************
   // parseTabbedContainerOptions
   //***************************************************************************
   private void parseTabbedContainerOptions(TabbedContainerResource control) 
                                                   throws Exception
   {      
      // A tabbed container has only the common options; the first tab keyword ends them through
      // parseControlOption.
      boolean done = false;
 
      // get the options for the tabbed container first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         // Ends the option loop as soon as a keyword that is not a common option is put back.
         if (parseControlOption(control, tok, leadInConditional))
         {
            done = true;
         }
      } 
  
      // now start parsing the tabs in the tabbed container
      done = false;
      
      // Tabs follow until endTabbedContainer.
      while(!done)
      {
         // need to look for the beginning of a tab first
         TabResource tab = parseTab();
        
         // if a tab was found, add it
         if (tab != null)
         {
            // Tabs are added in input order.
            control.addTab(tab);
         }
         else
         {
            // look for the endTabbedContainer keyword
            ResFileToken tok = eatToken();   
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            // Any other keyword stops parsing with an error naming it.
            if (!keyword.equals("endTabbedContainer"))
            {
               throw parserException("Unknown tabbedContainer option: " + 
                                      tok.getString());
            }
      
            control.setTrailingText(leadInText);            
            done = true;
         }
      }
   }

   //***************************************************************************
   // parseTab
   //***************************************************************************
   private TabResource parseTab() throws Exception
   {      
      boolean done = false;
 
      // Recognized by string, like rows and modes.
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      TabResource tab = new TabResource();

      // check the first token
      if (!keyword.equals("tab"))
      {
         // not a tab, so put back the token
         putBackToken(tok);         
         // null tells the tabbed container to look for its end keyword.
         return(null);
      }
      
      // The tab keyword's lead-in text is stored on the tab before its options are read.
      tab.setLeadInText(tok.getLeadInText());
 
      // now grab all the options
      m_currContainers.add(tab);
      // The tab is on m_currContainers from here until endTab, so its controls may refer to the
      // tab and to its earlier controls.
      parseTabOptions(tab);
 
      // now start parsing the controls in the tab
      done = false;
      
      while(!done)
      {
         tok = eatToken();
         keyword = tok.getString();

         // Checked before each control, so an empty tab is accepted.
         if (keyword.equals("endTab"))
         {
            tab.setTrailingText(tok.getLeadInText());
            done = true;
            break;
         }
         
         // line didn't start with endTab, so put back
         // start parsing controls
         putBackToken(tok);
         // Parsed with this parser, so a non-control keyword comes back here and triggers the
         // error below.
         ControlResource control = parseControl(this);
         
         if (control == null)
         {
            throw parserException("Expected view or \"endTab\" in tabbedContainer " +
                                   "tab.");
         }
         
         // Each control is added right after parsing, making it visible to later references inside
         // the tab.
         tab.addItem(control);         
      }
      
      // Removed only on the normal endTab path; an exception earlier leaves the tab on the list.
      m_currContainers.remove(tab);
      return(tab);
   }

   //***************************************************************************
   // parseTabOptions
   //***************************************************************************
   private void parseTabOptions(TabResource control) 
                                                throws Exception
   {      
      // Tab options are ID, icon and name; anything else ends them.
      boolean done = false;
 
      // get the options for the tab first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ID: 
               eatAssignmentToken();
               // ID and icon are resource strings; name is a symbol string.
               control.setID(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Icon: 
               eatAssignmentToken();
               control.setIcon(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Name: 
               eatAssignmentToken();
               control.setName(eatSymbolString(), leadInText);
               break;               
               
            default:
               // this line isn't one of our items, so put it back
               putBackToken(tok);
               // The unknown keyword is put back for the tab's control loop.
               done = true;
         }
      } 
   }
   
    //***************************************************************************
   // parseMultiModeButtonOptions
   //***************************************************************************
   private void parseMultiModeButtonOptions(MultiModeButtonResource control) 
                                                   throws Exception
   {      
      // A multi-mode button first takes all ordinary button options, which end at the first mode
      // keyword.
      boolean done = false;
 
      // get the options for the multi-mode button first
      parseButtonOptions(control);

      // now start parsing the modes of the button
      done = false;
      
      // Modes follow until endMultiModeButton.
      while(!done)
      {
         // need to look for a mode now
         ButtonMode mode = parseButtonMode();
         
         if (mode != null)
         {
            // Modes are added in input order.
            control.addMode(mode);
         }         
         else
         {
            // hit the end of the multi-mode button, we're done
            ResFileToken tok = eatToken();
            
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            // Anything other than mode or endMultiModeButton stops parsing with an error naming
            // the keyword.
            if (!keyword.equals("endMultiModeButton"))
            {
               throw parserException("Unknown multiModeButton option: " + 
                                      tok.getString());
            }
            
            // The end keyword's lead-in text becomes the button's trailing text.
            control.setTrailingText(leadInText);
            done = true;            
         }
      }
   }
   
   //***************************************************************************
   // parseButtonMode
   //***************************************************************************
   private ButtonMode parseButtonMode() throws Exception
   {      
      boolean done = false;
 
      // The mode keyword is recognized by string before any option is read.
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      ButtonMode buttonMode = new ButtonMode();
      String leadInText = null;
      
      // check the first token
      if (!keyword.equals("mode"))
      {
         // not a mode, so put back the token
         putBackToken(tok);         
         // null tells the button loop to look for endMultiModeButton.
         return(null);
      }
      
      // The mode keyword's lead-in text is stored on the mode.
      buttonMode.setLeadInText(tok.getLeadInText());
      
      // now start parsing the items in the mode
      done = false;
      
      // A mode ends at the first keyword that is not a mode option, which is usually the next mode
      // or endMultiModeButton.
      while(!done)
      {         
         // need to look for the next mode option or the end of the mode now
         tok = eatKeywordToken();
         leadInText = tok.getLeadInText();
         
         switch(tok.getType())
         {
            case ResFileToken.kTokenType_ID: 
               eatAssignmentToken();
               // The mode ID, icons and icon titles are resource strings; the title is a symbol
               // string.
               buttonMode.setID(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Icon:
               eatAssignmentToken();
               buttonMode.setIcon(eatRsrcString(), leadInText);
               break; 
                 
            case ResFileToken.kTokenType_FocusedIcon: 
               eatAssignmentToken();
               buttonMode.setFocusedIcon(eatRsrcString(), leadInText);
               break; 

            case ResFileToken.kTokenType_DisabledIcon: 
               eatAssignmentToken();
               buttonMode.setDisabledIcon(eatRsrcString(), leadInText);
               break; 
                              
            case ResFileToken.kTokenType_Title: 
               eatAssignmentToken();
               // A mode title is stored as given; the built-in button names handled by
               // parseButtonOptions are not special here.
               buttonMode.setTitle(eatSymbolString(), leadInText);
               break;
  
            case ResFileToken.kTokenType_IconTitle: 
               eatAssignmentToken();
               buttonMode.setIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case ResFileToken.kTokenType_FocusedIconTitle: 
               eatAssignmentToken();
               buttonMode.setFocusedIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case ResFileToken.kTokenType_DisabledIconTitle: 
               eatAssignmentToken();
               buttonMode.setDisabledIconTitle(eatRsrcString(), leadInText);
               break; 
                              
   
            default:
               // any other keyword ends the button mode
               putBackToken(tok);
               // The keyword is put back so parseMultiModeButtonOptions reads it next.
               done = true;
         }
      }
      
      return(buttonMode);
   }
   
   //***************************************************************************
   // parseShapeOptions()
   //***************************************************************************
   private void parseShapeOptions(ShapeResource control) throws Exception
   {
      // Shape options cover arc size, fill and frame colors, line type and shape type.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Arc: 
               eatAssignmentToken();
               // arc is stored as the arc size, a resource string.
               control.setArcSize(eatRsrcString(), leadInText);
               break;  
            
            case ResFileToken.kTokenType_FillColor: 
               eatAssignmentToken();
               control.setFillColor(eatRsrcString(), leadInText);
               // Giving a fill color also marks the shape as filled.
               control.setFilled();
               break;

            case ResFileToken.kTokenType_FrameColor: 
               eatAssignmentToken();
               control.setFrameColor(eatRsrcString(), leadInText);
               // Giving a frame color also marks the shape as framed.
               control.setFramed();
               break;

            case ResFileToken.kTokenType_LineType: 
               eatAssignmentToken();
               RsrcString type = eatRsrcString();
               // The line type is compared as plain text to four names.
               String typeStr = type.getString();
                              
               if (typeStr.equals("horizontal"))
               {
                  // Example: lineType = vertical stores the flag "lineType = vertical"; a value
                  // outside the four names sets nothing, though it has already been consumed.
                  control.setFlag("lineType = horizontal", leadInText, 
                                  leadInConditional);
               }
               else if (typeStr.equals("vertical"))
               {
                  control.setFlag("lineType = vertical", leadInText, 
                                  leadInConditional);
               }
               else if (typeStr.equals("topLeftDiagonal"))
               {
                  control.setFlag("lineType = topLeftDiagonal", leadInText, 
                                  leadInConditional);
               }
               else if (typeStr.equals("topRightDiagonal"))
               {
                  control.setFlag("lineType = topRightDiagonal", leadInText, 
                                  leadInConditional);
               }
               break;

            case ResFileToken.kTokenType_Type: 
               eatAssignmentToken();
               // type is a resource string.
               control.setType(eatRsrcString(), leadInText);
               break;  
                                       
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  done = true;
               }
         }
      } 
   }

   //***************************************************************************
   // parseListViewItemOptions()
   //***************************************************************************
   private void parseListViewItemOptions(ListViewItemResource control) 
                                                                  throws Exception
   {
      // Reads one list item's options until the next listItem or endListView.
      boolean done = false;

      while(!done)
      {
         // need to look for a listView item option now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         

         switch(tok.getType())
         {
            case ResFileToken.kTokenType_Icon:
               eatAssignmentToken();
               // Icon is a resource string; title is a symbol string.
               control.setIcon(eatRsrcString(), leadInText);
               break;

            case ResFileToken.kTokenType_Title:
               eatAssignmentToken();
               control.setTitle(eatSymbolString(), leadInText);
               break;

            case ResFileToken.kTokenType_Event:
               eatAssignmentToken();
               // event, eventWhat and eventData are integer expressions; eventListener is a
               // resource string.
               control.setEvent(eatIntExpressionWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_EventWhat:
               eatAssignmentToken();
               control.setEventWhat(eatIntExpressionWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_EventData:
               eatAssignmentToken();
               control.setEventData(eatIntExpressionWithConditional(), leadInText);
               break;

            case ResFileToken.kTokenType_EventListener:
               eatAssignmentToken();
               control.setEventListener(eatRsrcString(), leadInText);
               break;      

            // These keywords belong to the list view's item loop, so they are put back rather than
            // consumed.
            case ResFileToken.kTokenType_ListItem:
            case ResFileToken.kTokenType_EndListView:
               // put back the token until we are done with list view items
               done = true;
               putBackToken(tok);
               break;

            default:
               // Unknown keywords inside a list item are errors, not the end of the item.
               throw parserException("Unknown list view item option: " + 
                                     tok.getString());
         }
      }  
   }         

   //***************************************************************************
   // parseControlOption()
   //***************************************************************************
   private boolean parseControlOption(ControlResource control, 
                                      ResFileToken tok,
                                      Conditional leadInConditional)
                                                      throws Exception
   {
      // Returns false after consuming one common option, or true after putting back a keyword it
      // does not handle.
      boolean done = false;

      // Convert the any string token options into the proper type
      tok = convertStringOption(tok);
      // Read from the converted token, which carries the original lead-in text.
      String leadInText = tok.getLeadInText(); 

      switch(tok.getType())
      {
         case ResFileToken.kTokenType_Title: 
            eatAssignmentToken();
            control.setTitle(eatSymbolString(), leadInText);
            break;

         case ResFileToken.kTokenType_AlignBottom: 
            // Alignment to another control reads a value and requires it to name a control already
            // parsed, or an open container, before storing it.
            eatAssignmentToken();
            RsrcString rsrcStr = eatIntExpressionWithConditional();
            // Throws here if the referenced control is not yet known, so references can point only
            // backward in the input.
            checkControlReference(rsrcStr);
            control.setAlignBottom(rsrcStr, leadInText);
            break;  

         case ResFileToken.kTokenType_AlignLeft: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignLeft(rsrcStr, leadInText);
            break; 
            
         case ResFileToken.kTokenType_AlignRight: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignRight(rsrcStr, leadInText);
            break; 
            
         case ResFileToken.kTokenType_AlignTop: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignTop(rsrcStr, leadInText);
            break;  

         case ResFileToken.kTokenType_AlignWithParentBottom: 
             eatAssignmentToken();
             // Alignment to the parent takes an integer expression with no reference check.
             RsrcString rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentBottom(rsrcInt, leadInText);
             break;
             
         case ResFileToken.kTokenType_AlignWithParentLeft: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentLeft(rsrcInt, leadInText);
             break;
             
         case ResFileToken.kTokenType_AlignWithParentRight: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentRight(rsrcInt, leadInText);
             break;
             
         case ResFileToken.kTokenType_AlignWithParentTop: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentTop(rsrcInt, leadInText);
             break;
             
         case ResFileToken.kTokenType_AlignVertical: 
            // alignVertical, alignHorizontal and alignBaseline follow the same read-and-check
            // pattern as the edge alignments.
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignVertical(rsrcStr, leadInText);
            break;    
            
         case ResFileToken.kTokenType_AlignHorizontal: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignHorizontal(rsrcStr, leadInText);
            break;
                  
         case ResFileToken.kTokenType_AlignBaseline: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignBaseline(rsrcStr, leadInText);
            break;
            
         case ResFileToken.kTokenType_BackgroundColor: 
            eatAssignmentToken();
            // The background color is a resource string.
            control.setBackgroundColor(eatRsrcString(), leadInText);
            break;

         case ResFileToken.kTokenType_Bottom: 
            // Position and size values use eatAssignedIntWithConditional, which reads the
            // assignment itself.
            control.setBottom(eatAssignedIntWithConditional(), leadInText);
            break;
                  
         case ResFileToken.kTokenType_CenterHorizontally: 
            // Centering, enable, focus and translation flags take no value.
            control.setFlag("centerHorizontally", leadInText, leadInConditional);
            break;
            
         case ResFileToken.kTokenType_CenterVertically: 
            control.setFlag("centerVertically", leadInText, leadInConditional);
            break;
            
         case ResFileToken.kTokenType_Center: 
            control.setFlag("center", leadInText, leadInConditional);
            break;
            
         case ResFileToken.kTokenType_ClassName: 
            eatAssignmentToken();
            control.setClassName(eatSymbolString(), leadInText);
            break;
            
         case ResFileToken.kTokenType_Disabled: 
            control.setFlag("disabled", leadInText, leadInConditional);
            break;

         case ResFileToken.kTokenType_AcceptsFocus: 
            control.setFlag("acceptsFocus", leadInText, leadInConditional);
            break;

         case ResFileToken.kTokenType_DoesNotAcceptFocus: 
            control.setFlag("doesNotAcceptFocus", leadInText, 
                            leadInConditional);
            break;
   
         case ResFileToken.kTokenType_DontAutoTranslate: 
            control.setFlag("dontAutoTranslate", leadInText,
                            leadInConditional);
            break;

         case ResFileToken.kTokenType_Event:
            eatAssignmentToken();
            // Event values are integer expressions; the listener is a resource string.
            control.setEvent(eatIntExpressionWithConditional(), leadInText);
            break;
            
         case ResFileToken.kTokenType_EventData:
            eatAssignmentToken();                     
            control.setEventData(eatIntExpressionWithConditional(), 
                                 leadInText);
            break;
            
         case ResFileToken.kTokenType_EventWhat:
            eatAssignmentToken();
            control.setEventWhat(eatIntExpressionWithConditional(), leadInText);
            break;
            
         case ResFileToken.kTokenType_EventListener:
            eatAssignmentToken();
            control.setEventListener(eatRsrcString(), leadInText);
            break;

         case ResFileToken.kTokenType_FieldName:
            eatAssignmentToken();
            // fieldName is a symbol string.
            control.setFieldName(eatSymbolString(), leadInText);
            break;
            
         case ResFileToken.kTokenType_FillToBottom: 
            // The four fillTo options read their values with eatAssignedIntWithConditional.
            control.setFillToBottom(eatAssignedIntWithConditional(), 
                                    leadInText);
            break;
            
         case ResFileToken.kTokenType_FillToLeft: 
            control.setFillToLeft(eatAssignedIntWithConditional(), 
                                  leadInText);
            break;
                
         case ResFileToken.kTokenType_FillToRight: 
            control.setFillToRight(eatAssignedIntWithConditional(), 
                                   leadInText);
            break;
                
         case ResFileToken.kTokenType_FillToTop: 
            control.setFillToTop(eatAssignedIntWithConditional(), 
                                 leadInText);
            break;
       
         case ResFileToken.kTokenType_FocusOrder: 
            eatAssignmentToken();    
            // focusOrder is a resource string.
            control.setFocusOrder(eatRsrcString(), leadInText);
            break;
            
         case ResFileToken.kTokenType_Font: 
            eatAssignmentToken();
            control.setFont(eatSymbolString(), leadInText);
            break;

         case ResFileToken.kTokenType_Height: 
            control.setHeight(eatAssignedIntWithConditional(), leadInText);
            break;

         case ResFileToken.kTokenType_HeightPct: 
            control.setHeightPct(eatAssignedIntWithConditional(), 
                                 leadInText);
            break;
                  
         case ResFileToken.kTokenType_HasBorder: 
            // hasBorder and doesNotHaveBorder are separate flags; both may be set.
            control.setFlag("hasBorder", leadInText, leadInConditional);
            break;
   
         case ResFileToken.kTokenType_DoesNotHaveBorder: 
            control.setFlag("doesNotHaveBorder", leadInText, leadInConditional);
            break;

         case ResFileToken.kTokenType_InitialFocus:
            control.setFlag("initialFocus", leadInText, leadInConditional);
            break;
               
         case ResFileToken.kTokenType_InitialValue: 
            eatAssignmentToken();
            // initialValue is a resource string.
            control.setInitialValue(eatRsrcString(), leadInText);
            break;
            
         case ResFileToken.kTokenType_Invisible: 
            control.setFlag("invisible", leadInText, leadInConditional);
            break;
               
         case ResFileToken.kTokenType_ID: 
            eatAssignmentToken();
            // The ID stored here is what checkControlReference later matches against.
            control.setID(eatRsrcString(), leadInText);
            break;
         
         case ResFileToken.kTokenType_Left: 
            control.setLeft(eatAssignedIntWithConditional(), leadInText);
            break;

         case ResFileToken.kTokenType_MatchHeight: 
            eatAssignmentToken();
            // matchHeight and matchWidth take a control reference, checked before storing.
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            control.setMatchHeight(rsrcStr, leadInText);
            break;  
            
         case ResFileToken.kTokenType_MatchWidth: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            control.setMatchWidth(rsrcStr, leadInText);
            break;
            
         case ResFileToken.kTokenType_PositionAbove: 
            // Relative positioning has the form keyword = reference : expression; the reference is
            // checked before the colon and the integer expression are read.
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionAbove(rsrcStr, rsrcInt, leadInText);
            break;   
            
         case ResFileToken.kTokenType_PositionBelow: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionBelow(rsrcStr, rsrcInt, leadInText);
            break;      
            
         case ResFileToken.kTokenType_PositionDynamically: 
            control.setFlag("positionDynamically", leadInText, leadInConditional);
            break;
                  
         case ResFileToken.kTokenType_PositionToLeft: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionToLeft(rsrcStr, rsrcInt, leadInText);
            break;
            
         case ResFileToken.kTokenType_PositionToRight: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionToRight(rsrcStr, rsrcInt, leadInText);
            break; 
            
         case ResFileToken.kTokenType_PositionBelowGroupBoxHeading: 
             // Takes only an integer value, without a control reference.
             control.setPositionBelowGroupBoxHeading(eatAssignedIntWithConditional(), 
									                                                leadInText);
             break;
             
            
         case ResFileToken.kTokenType_ResizeDynamically: 
            // resizeDynamically and positionDynamically are plain flags.
            control.setFlag("resizeDynamically", leadInText, leadInConditional);
            break;
          
         case ResFileToken.kTokenType_Right: 
            control.setRight(eatAssignedIntWithConditional(), leadInText);
            break;

         case ResFileToken.kTokenType_ToolTip: 
            eatAssignmentToken();
            // toolTip is a symbol string.
            control.setToolTip(eatSymbolString(), leadInText);
            break;           

         case ResFileToken.kTokenType_Top: 
            control.setTop(eatAssignedIntWithConditional(), leadInText);
            break;

         case ResFileToken.kTokenType_Transparent: 
            // transparent and notTransparent are separate flags.
            control.setFlag("transparent", leadInText, leadInConditional);
            break;
            
         case ResFileToken.kTokenType_NotTransparent: 
            control.setFlag("notTransparent", leadInText, leadInConditional);
            break;

         case ResFileToken.kTokenType_FocusUp: 
            eatAssignmentToken();
            // The four focus-direction targets are resource strings; they are not checked as
            // control references.
            control.setFocusUp(eatRsrcString(), leadInText);
            break;              

         case ResFileToken.kTokenType_FocusDown: 
            eatAssignmentToken();
            control.setFocusDown(eatRsrcString(), leadInText);
            break;              

         case ResFileToken.kTokenType_FocusLeft: 
            eatAssignmentToken();
            control.setFocusLeft(eatRsrcString(), leadInText);
            break;              

         case ResFileToken.kTokenType_FocusRight: 
            eatAssignmentToken();
            control.setFocusRight(eatRsrcString(), leadInText);
            break;              
            
         case ResFileToken.kTokenType_Width: 
            control.setWidth(eatAssignedIntWithConditional(), leadInText);
            break;

         case ResFileToken.kTokenType_WidthPct:
            control.setWidthPct(eatAssignedIntWithConditional(), leadInText);
            break;
                             
         //
         // keywords that end the control options
         //
         case ResFileToken.kTokenType_EndDialog: 
         // End keywords are put back like any unknown keyword, so the enclosing loop or
         // parseControl can consume them.
         case ResFileToken.kTokenType_EndScreen:
         case ResFileToken.kTokenType_EndSplashScreen:
            putBackToken(tok);
            done = true;
            break;

         default:
            // Any other keyword also ends the caller's option loop; it is put back in its
            // converted form.
            putBackToken(tok);
            done = true;
      }

      // true means the caller's option loop should stop.
      return(done);
   }
     
   //***************************************************************************
   // checkControlReference
   //***************************************************************************
   void checkControlReference(RsrcString controlRef)
                                       throws Exception
   {
      // The reference is matched by its string form against control IDs.
      String controlRefStr = controlRef.getString();
              
      // First looks in the window being built; controls appear there only after they have been
      // added by parseWindow.
      ControlResource foundControl = 
             (ControlResource) m_resource.getControlWithID(controlRefStr);
      if (foundControl != null)
      {
         // A match in the window is enough; open containers are not searched.
         return;  // the control reference is good
      }
      
      // check for the reference in the containers
      int numContainers = m_currContainers.size();
      
      // Open containers are searched in the order they were opened, outermost first.
      for(int i = 0; i < numContainers; i++)
      {
         ControlResource container = 
                 (ControlResource) m_currContainers.elementAt(i);

         // The reference may name an enclosing container that is still being parsed.
         if (controlRefStr.equals(container.getID()))
         {
            return;
         }
         
         // Example: inside an open group box holding an already parsed control "a", a later
         // sibling's alignLeft = a is accepted here, because the group box is not added to the
         // window until its endGroupBox.
         ControlResource descendant = 
                 (ControlResource) container.getDescendantWithID(controlRefStr);
         
         if (descendant != null)
         {
            return;
         }
      }
      
      // Reached when neither the window nor any open container knows the ID, which includes
      // controls defined later in the input.
      throw parserException("Illegal reference to forward or " +
                            "absent control");
   }

   //***************************************************************************
   // convertStringOption
   //***************************************************************************
   ResFileToken convertStringOption(ResFileToken tok)
   {
      // A new token is built so the caller's token is not changed; only the string and lead-in
      // text are copied.
      ResFileToken newTok = new ResFileToken();
      String keyword = tok.getString();
      
      // fill in the new token to look like the old one
      newTok.setLeadInText(tok.getLeadInText());
      // The keyword string is the only input to the type lookup below.
      newTok.setString(keyword);

      // KeywordTable assigns the type from the string, so tokens read with eatToken and with
      // eatKeywordToken are classified the same way.
      KeywordTable.setTokenType(newTok);
      return(newTok);
   }

   //
   // private members
   //
   private Vector  m_currContainers = new Vector();
   /**
    * The parser that created this one; it owns the line count and receives the pending character
    * and token when a window ends.
    */
   private ResourceFileParser m_Parser;
   /**
    * The window resource being built; set by each public entry point before parsing and read by
    * parseControl, parseWindow and checkControlReference.
    */
   protected WindowResource m_resource; 
};
