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
      super(inputFile, parser);

      m_Parser = parser;

      // take over the last character read by the owning parser
      int lastCh = m_Parser.nextChar();
      // The owning parser has already read one character past its last token. Reading that
      // character from the owning parser and pushing it back here makes this parser resume at
      // exactly that character. parseWindow reverses this hand-off when it finishes, so the two
      // parsers never both hold the character.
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
      // Line counting is delegated so that lines consumed by this nested parser advance the owning
      // parser's count. Errors raised on either side then report the same file position.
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
      // Reads the shared count kept by the owning parser, so the parser that raises an error does
      // not change the line reported.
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
      // m_resource has to be set before any options or controls are parsed. checkControlReference
      // looks up IDs in it, and parseControl stores the window's trailing text on it.
      m_resource = new ScreenResource();
      
      parseScreenOptions((ScreenResource) m_resource);
      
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
      m_resource = new SplashScreenResource();

      parseSplashScreenOptions((SplashScreenResource) m_resource);
           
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
      m_resource = new DialogResource();
      
      parseDialogOptions((DialogResource) m_resource);
 
      return(parseWindow());
   }   

   //***************************************************************************
   // parseContainerResource()
   //***************************************************************************
   public DangerResource parseContainerResource(ResFileToken tok) 
                                                    throws Exception
   {
      // No window options are parsed for a top-level container. The keyword token that led here
      // goes back into the stream, so the single parseControl call made by parseWindow(false) sees
      // it again and builds the control from it.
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
      // With multiple false the body runs once, so a top-level container holds exactly the control
      // parsed from the put-back keyword, or nothing if parseControl returns null. Otherwise
      // controls are read until parseControl returns null. That happens on end of input, on a
      // window-ending keyword, or on any other non-control keyword, which is handed back to the
      // owning parser.
      do
      {
         ControlResource control = parseControl(m_Parser);

         if (control == null)
         {
            break;
         }
   
         // add control to dialog resource
         addControlToWindow(control, m_resource);
      
         // now add the control to each of the conditional resources
         // of the window as well
         Enumeration enumer = m_resource.getConditionalResources();         

         // Every control goes into the window and into each of the window's conditional resources.
         // addControlToWindow also adds the control's own conditional variants each time. Example:
         // a window with 2 conditional resources and a control with 1 conditional variant gives 3
         // windows with 2 entries each, which is 6 addControl calls.
         while(enumer.hasMoreElements())
         {
            WindowResource windowRes = (WindowResource) enumer.nextElement();
            addControlToWindow(control, windowRes);
         }
         
      } while(multiple);
      
      // need to eat in reverse order from nextToken/putBackToken
      // nextToken has eaten another char past the eol
      m_Parser.putBackChar(nextChar());
      
      // also one more token has been eaten too
      if (m_currToken != null)
      {
         // The character goes back first and the token second, the reverse of the order in which
         // nextToken consumed them. This way the owning parser reads the token before the
         // character that followed it. When m_currToken is null, only the character is handed
         // back.
         m_Parser.putBackToken(m_currToken);
      }

      return(m_resource);
   }

   //***************************************************************************
   // addControlToWindow
   //***************************************************************************
   private void addControlToWindow(ControlResource control, 
                                   WindowResource window)
   {
      // The control's conditional variants are added as separate controls of the same window,
      // right after the control itself. The window's control order is therefore the control, then
      // its variants in enumeration order.
      window.addControl(control);
      
      // now add the resources hiding within the conditionals also
      Enumeration enumer = control.getConditionalResources();         

      while(enumer.hasMoreElements())
      {
         window.addControl((ControlResource) enumer.nextElement());
      }
   }

   //***************************************************************************
   // parseDialogOptions()
   //***************************************************************************
   private void parseDialogOptions(DialogResource resource) throws Exception
   {
      boolean done = false;

      while(!done)
      {
         // The conditional is captured before the keyword token is eaten, so a flag is tied to the
         // conditional in effect before its keyword. Only flags receive it; valued options get
         // just the lead-in text.
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {          
            case 2404: 
               // The eatAssigned readers are called without a preceding eatAssignmentToken. The
               // eatSymbolString, eatRsrcString and eatIntExpressionWithConditional readers always
               // have one called first.
               resource.setLeftBorder(eatAssignedIntWithConditional(), 
                                      leadInText);
               break;

            case 2405: 
               resource.setRightBorder(eatAssignedIntWithConditional(), 
                                       leadInText);
               break;

            case 2406: 
               resource.setTopBorder(eatAssignedIntWithConditional(), 
                                     leadInText);
               break;

            case 2407: 
               resource.setBottomBorder(eatAssignedIntWithConditional(), 
                                        leadInText);
               break;
               
            case 2409: 
               resource.setFlag("centerHorizontally", leadInText,
                                leadInConditional);               
               break;
               
            case 2410: 
               resource.setFlag("centerVertically", leadInText, 
                                leadInConditional);               
               break;   
               
            case 2411:
               resource.setFlag("center", leadInText, leadInConditional);
               break;

            case 2412: 
               resource.setFlag("centerUnderTitleBar", leadInText, 
                                leadInConditional);               
               break;
               
            case 1909: 
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
               
            case 2416: 
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case 2417:
               resource.setFlag("drawBottomFrame", leadInText, 
                                leadInConditional);
               break;               

            case 1906: 
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;

            case 2401: 
               resource.setHeight(eatAssignedIntWithConditional(), 
                                  leadInText);
               break; 

            case 2718: 
               resource.setHeightPct(eatAssignedIntWithConditional(), 
                                     leadInText);
               break; 
               
            case 2403: 
               resource.setLeft(eatAssignedIntWithConditional(), leadInText);
               break;

            case 2402: 
               resource.setTop(eatAssignedIntWithConditional(), leadInText);
               break; 

            case 2400: 
               resource.setWidth(eatAssignedIntWithConditional(), leadInText);
               break;

            case 2731: 
               resource.setWidthPct(eatAssignedIntWithConditional(), leadInText);
               break;
               
            case 2418: 
               resource.setFlag("overrideMaxWidth", leadInText, 
                                leadInConditional);               
               break;
               
            case 2413:
               resource.setFlag("showCancel", leadInText, leadInConditional);
               break;
               
            case 2202:
               resource.setFlag("systemDialog", leadInText, leadInConditional);
               break;               

            case 2208:
               resource.setFlag("systemErrorDialog", leadInText, 
                                leadInConditional);
               break;               

            case 2209:
               resource.setFlag("appAlertStyle", leadInText, leadInConditional);
               break;               

            case 2203:
               resource.setFlag("verticalLayout", leadInText, 
                                leadInConditional);
               break;


            case 1900: 
               eatAssignmentToken();
               resource.setTitle(eatSymbolString(), leadInText);
               break;

            //
            // Dialog Resource Options
            //
            case 2414:
               resource.setFlag("doneIsDefault", leadInText, leadInConditional);
               break;
                             
            case 2210: 
               eatAssignmentToken();
               resource.setSleepScreenMessage(eatSymbolString(),leadInText);
               break;
               
            case 2408: 
               eatAssignmentToken();
               resource.setDoneEvent(eatRsrcString(),leadInText);
               break;

            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // Any keyword that is not a dialog option ends the option list. It is put back so
               // parseWindow's first parseControl call reads it as a control or as the end of the
               // window.
               done = true;
         }
      }
   }

   //***************************************************************************
   // parseScreenOptions()
   //***************************************************************************   
   private void parseScreenOptions(ScreenResource resource) throws Exception
   {
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 2733:
               eatAssignmentToken();
               resource.setBackgroundColor(eatRsrcString(), leadInText);
               break;
               
            case 1909:   
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
   
            case 2416:
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case 1906:   
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;            

            case 4004:   
               resource.setFlag("fullScreen", leadInText, leadInConditional);
               break;
   
            case 1903:   
               eatAssignmentToken();
               resource.setIcon(eatRsrcString(), leadInText);
               break;            
 
            case 4001:   
               eatAssignmentToken();
               resource.setActionMenu(eatRsrcString(), leadInText);
               break;            

            case 1900:
               eatAssignmentToken();
               resource.setTitle(eatSymbolString(), leadInText);
               break;
               
            case 4000:
               eatAssignmentToken();
               resource.setSubTitle(eatSymbolString(), leadInText);
               break;
               
            case 4002:   
               eatAssignmentToken();
               resource.setTitleFont(eatRsrcString(), leadInText);
               break;            

            case 4003:   
               eatAssignmentToken();
               resource.setSubTitleFont(eatRsrcString(), leadInText);
               break;   

            case 4006:
               resource.setFlag("showMarqueeOverFullScreen", leadInText, 
                                leadInConditional);
               break;
               
            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // Any keyword that is not a screen option ends the option list and is left for
               // parseWindow.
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
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 1909:   
               eatAssignmentToken();
               resource.setClassName(eatSymbolString(), leadInText);
               break;
   
            case 2416:
               resource.setFlag("dontAutoTranslate", leadInText, 
                                leadInConditional);
               break;
               
            case 1906:   
               eatAssignmentToken();
               resource.setFont(eatSymbolString(), leadInText);
               break;   

            case 4052:   
               // These two flags use the two-argument setFlag, so no conditional is attached even
               // when one is active.
               resource.setFlag("wqvgaSplashScreen",leadInText);
               break;
            
            case 4051:   
               resource.setFlag("qvgaSplashScreen",leadInText);
               break;
                        
            //
            // No More options
            //
            default:
               // this is the end of parsing, update back the token
               putBackToken(tok);
               // Any keyword that is not a splash screen option ends the option list and is left
               // for parseWindow.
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
      ControlResource control = null;
      
      // A null token means nothing more could be read. Returning null ends whatever loop is
      // collecting controls.
      ResFileToken tok = eatKeywordToken();
      if (tok == null)
      {
         return(null);
      }

      String leadInText = tok.getLeadInText();

      switch(tok.getType())
      {
         case 2531:
            control = new ActiveListViewResource();
            parseActiveListViewOptions((ActiveListViewResource) control);
            break;
        
         case 2535:
            control = new AnimatedBitmapViewResource();
            parseAnimatedBitmapViewOptions((AnimatedBitmapViewResource) 
                                                       control);
            break;
            
         case 2528:
            control= new BatteryStatusViewResource();
            parseGenericControlOptions(control);
            break;

         case 2505:
            control = new ButtonResource();
            parseButtonOptions((ButtonResource) control);
            break;
               
         case 2506:
            control = new CheckBoxResource();
            parseCheckBoxOptions((CheckBoxResource) control);
            break;

         case 2522:
            control = new CheckBoxGroupResource();
            // A container sits on m_currContainers only while its own options and children are
            // parsed. During that time checkControlReference can resolve references to the
            // container's ID and to its already parsed descendants. The pop after parsing keeps
            // the stack matching the nesting of the file.
            m_currContainers.add(control);
            parseCheckBoxGroupOptions((CheckBoxGroupResource) control);
            m_currContainers.remove(control);
            break;

         case 2520:
            // The single-item group is not pushed onto m_currContainers. References made from
            // inside it resolve only against m_resource and the containers already open around it.
            control = new CheckBoxGroupResource(true);
            parseCheckBoxGroupOptions((CheckBoxGroupResource) control, true);
            break;
     
         case 2504:
            control = new ContainerResource();
            m_currContainers.add(control);
            parseContainerOptions((ContainerResource) control);
            m_currContainers.remove(control);
            break;
                         
         case 2510:
            control = new DateEditorResource();
            parseDateEditorOptions((DateEditorResource) control);
            break;
  
         case 2509:
            control = new DatePickerResource();
            parseGenericControlOptions(control);
            break;
            
         case 2502:
            control = new EditTextResource();
            parseEditTextOptions((EditTextResource) control);
            break;

         case 2525:
            control = new EditTextResource(ControlResource.kControlType_TextField);
            parseEditTextOptions((EditTextResource) control);
            break;
  
         case 2526:
            control = new EditTextResource(ControlResource.kControlType_TypeAheadTextField);
            parseEditTextOptions((EditTextResource) control);
            break;
      
         case 2519:
            control = new GenericControlResource();
            parseGenericControlOptions(control);
            break;

         case 2537:
            control = new GradientViewResource();
            parseGradientViewOptions((GradientViewResource) control);
            break;            

         case 2511:
            control = new GroupBoxResource();
            m_currContainers.add(control);
            parseGroupBoxOptions((GroupBoxResource) control);
            m_currContainers.remove(control);
            break;
                  
         case 2508:
            control = new IconLabelResource();
            parseIconLabelOptions((IconLabelResource) control);
            break;
           
         case 2512:
             control = new IconPickerResource();
             parseIconPickerOptions((IconPickerResource) control);
             break;
            
         case 2518:
            control = new ImageResource();
            parseImageOptions((ImageResource) control);
            break;

         case 2533:
            control = new LabeledGridResource();
            m_currContainers.add(control);
            parseLabeledGridOptions((LabeledGridResource) control);
            m_currContainers.remove(control);
            break;

         case 2532:
           control = new LinkViewResource();
           parseGenericControlOptions(control);
           break;
            
         case 2513:
            control = new ListViewResource();
            parseListViewOptions((ListViewResource) control);
            break;
                        
         case 2534:
             control = new MultiModeButtonResource();
             m_currContainers.add(control);
             parseMultiModeButtonOptions((MultiModeButtonResource) control);
             m_currContainers.remove(control);
             break;
            
         case 2514:
            control = new NumberEditorResource();
            parseNumberEditorOptions((NumberEditorResource) control);
            break;
  
         case 2503:
            control = new PopupMenuResource();
            parsePopupMenuOptions((PopupMenuResource) control);
            break;
           
         case 2515:
            control = new ProgressBarResource();
            parseProgressBarOptions((ProgressBarResource) control);
            break;
           
         case 2507:
            control =  new RadioButtonResource();
            // Radio buttons share the check box option set. The cast requires RadioButtonResource
            // to be a CheckBoxResource.
            parseCheckBoxOptions((CheckBoxResource) control);
            break;

         case 2527:
            control= new RadioStatusViewResource();
            parseGenericControlOptions(control);
            break;

         case 2521:
            control = new RingTonePickerResource();
            parseRingTonePickerOptions((RingTonePickerResource) control);
            break;
            
         case 2529:
            control = new RoundRectContainerResource();
            m_currContainers.add(control);
            parseRoundRectContainerOptions((RoundRectContainerResource) control);
            m_currContainers.remove(control);
            break;
           
         case 2516:
            control = new ScrollBarResource();
            parseScrollBarOptions((ScrollBarResource) control);
            break;

         case 2523:
            control = new ScrollViewResource();
            m_currContainers.add(control);
            parseScrollViewOptions((ScrollViewResource) control);
            m_currContainers.remove(control);
            break;

         case 2530:
            control =  new ShapeResource();
            parseShapeOptions((ShapeResource) control);
            break;
            
         case 2517:
            control = new SliderResource();
            parseSliderOptions((SliderResource) control);
            break;
           
         case 2500:
            control = new StaticTextResource();
            parseStaticTextOptions((StaticTextResource) control);
            break;
            
         case 2501:
            control = new StaticTextBoxResource();
            parseStaticTextBoxOptions((StaticTextBoxResource) control);
            break;

         case 5401:
            control = new TabbedContainerResource();
            m_currContainers.add(control);
            parseTabbedContainerOptions((TabbedContainerResource) control);
            m_currContainers.remove(control);
            break;
            
         case 2524:
            control = new ViewResource();
            parseGenericControlOptions(control);
            break;
            
         case 2415:
         case 4005:
         case 4050:  
            // These keywords end the window. Their lead-in text becomes the window's trailing
            // text, the keyword itself is consumed rather than put back, and null is returned so
            // parseWindow stops. parseControlOption puts the same three keywords back, so a
            // control's option list ends on them and they arrive here next.
            m_resource.setTrailingText(leadInText);
            break;

         // Any other keyword is not a control. It is put back on the parser passed in: the owning
         // parser when called from parseWindow, and this parser when called for a container's
         // children. Returning null tells the caller to look for its own end keyword.
         default:
            // this keyword is not a control keyword
            parser.putBackToken(tok);
       }
      
       // Lead-in text is set only when a control was built. The window-ending keywords leave
       // control null, because their text went to the window instead.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 1908:
               eatAssignmentToken();
               control.setText(eatSymbolString(), leadInText);
               break;
            
            case 2600:
               eatAssignmentToken();
               control.setTextColor(eatRsrcString(), leadInText);
               break;

            case 2601:
               eatAssignmentToken();
               control.setTextOutlineColor(eatRsrcString(), leadInText);
               break;  

            case 2608:
               eatAssignmentToken();
               control.setTextShadowColor(eatRsrcString(), leadInText);
               break;  

            case 2602:  
               control.setFlag("justifyLeft", leadInText, leadInConditional);
               break;  
               
            case 2603:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break;  
               
            case 2604:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;             

            case 2606: 
               eatAssignmentToken();
               control.setMaxFontSize(eatRsrcString(), leadInText);
               break;

            default:
               // parseControlOption handles the options common to all controls. For anything it
               // does not know, it puts the token back and returns true, which ends this control's
               // options. A repeated option calls its setter again.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case 1908:
               eatAssignmentToken();
               control.setText(eatSymbolString(), leadInText);
               break;
            
            case 2600:
               eatAssignmentToken();
               control.setTextColor(eatRsrcString(), leadInText);
               break;
   
            case 2601:
               eatAssignmentToken();
               control.setTextOutlineColor(eatRsrcString(), leadInText);
               break; 
               
            case 2608:
               eatAssignmentToken();
               control.setTextShadowColor(eatRsrcString(), leadInText);
               break;  
               
            case 2607:
               control.setFlag("defaultAppTitleLineSpacing", leadInText, 
                               leadInConditional);
               break;

            case 2602:  
               control.setFlag("justifyLeft", leadInText, leadInConditional);
               break;  
               
            case 2603:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break; 
               
            case 2604:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;  

            case 2605:
               eatAssignmentToken();
               // Line spacing takes an explicit assignment followed by an integer expression,
               // unlike the eatAssigned readers used elsewhere.
               control.setLineSpacing(eatIntExpressionWithConditional(), leadInText);
               break;  

            case 2606: 
               eatAssignmentToken();
               control.setMaxFontSize(eatRsrcString(), leadInText);
               break;
                                     
            default:
               // Same ending rule as static text: the first keyword known to neither option set
               // ends this control.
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
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 2815:
               control.setFlag("advanceFocusOnReturn", leadInText, 
                               leadInConditional);
               break;
               
            case 2814:
               control.setFlag("allCaps", leadInText, leadInConditional);
               break;

            case 2810:
               control.setFlag("alphaOnly", leadInText, leadInConditional);
               break;
     
            case 2800:
               control.setFlag("autoCap", leadInText, leadInConditional);
               break;
               
            case 2801:
               control.setFlag("autoText", leadInText, leadInConditional);
               break;

            case 2819:
               control.setFlag("canSuperFocus", leadInText, leadInConditional);
               break;
               
            case 2805:
               control.setFlag("dontAcceptKeyRepeats", leadInText, 
                               leadInConditional);
               break;

            case 2812:
               control.setFlag("emailAddress", leadInText, leadInConditional);
               break;
                              
            case 2803: 
               eatAssignmentToken();
               control.setEnabledTextColor(eatRsrcString(), 
                                           leadInText);
               break;

            case 2804: 
               eatAssignmentToken();
               control.setDisabledTextColor(eatRsrcString(), 
                                            leadInText);
               break;

            case 2821: 
               eatAssignmentToken();
               control.setTextWidth(eatSymbolString(), 
                                    leadInText);
               break;

            case 2811:
               control.setFlag("ignoreNewlines",leadInText, leadInConditional);
               break;
               
            case 2807:
               control.setFlag("initiallySelectAll",leadInText, 
                               leadInConditional);
               break;
                 
            case 2816:
               control.setFlag("initialCaps", leadInText, leadInConditional);
               break;
               
            case 2802: 
               eatAssignmentToken();
               control.setInitialText(eatSymbolString(), leadInText);
               break;

           case 2818: 
               eatAssignmentToken();
               control.setLabelWhenEmpty(eatSymbolString(), leadInText);
               break;

            case 2602:  
               control.setFlag("justifyLeft",leadInText, leadInConditional);
               break;  
               
            case 2603:
               control.setFlag("justifyRight",leadInText, leadInConditional);
               break; 
               
            case 2604:
               control.setFlag("justifyCenter",leadInText, leadInConditional);
               break;   

            case 2817: 
               eatAssignmentToken();
               control.setNumDisplayLines(eatRsrcString(), leadInText);
               break;

            case 2820: 
               eatAssignmentToken();
               control.setNumDisplayChars(eatRsrcString(), leadInText);
               break;
               
            case 2808: 
               eatAssignmentToken();
               control.setMaxLength(eatRsrcString(), leadInText);
               break;

            case 2809:
               control.setFlag("numericOnly",leadInText, leadInConditional);
               break;
               
            case 4201:
               // passwordField changes the control type to kControlType_PasswordField before
               // setting the flag. autoResize is checked against the type at the moment autoResize
               // is read, so the order of the two keywords matters. When autoResize comes after
               // passwordField it always throws, because kControlType_PasswordField is not
               // kControlType_EditText.
               control.setControlType(ControlResource.kControlType_PasswordField);
               control.setFlag("passwordField",leadInText, leadInConditional);
               break;
               
            case 2806:
               control.setFlag("readOnly",leadInText, leadInConditional);
               break;
 
            case 2813:
               // Only a control whose type is exactly kControlType_EditText accepts autoResize. Any
               // other type stops parsing with an error, and no flag is set.
               if (control.getControlType() != ControlResource.kControlType_EditText)
               {
                  throw parserException("TextFields do not support " + 
                                        "autoResize flag.  Try using " +
                                        "EditText control instead.");
               } 
               control.setFlag("autoResize",leadInText, leadInConditional);
               break;

            default:
               // Edit text options end on the first keyword known neither here nor to
               // parseControlOption.
               if (parseControlOption(control, tok, leadInConditional))
               {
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
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 5:
               eatAssignmentToken();
               control.setMenu(eatRsrcString(),leadInText);
               break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  // A popup menu adds only its menu option to the common control options.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case 2900:
               eatAssignmentToken();
               control.setButtonTitle(eatSymbolString(),leadInText);
               break;  
    
            case 2901: 
               control.setFlag("iconAlignCenter", leadInText, leadInConditional);
               break;
               
            case 2902: 
               control.setFlag("iconAlignTop", leadInText, leadInConditional);
               break;

            case 2903: 
               control.setFlag("iconAlignBottom", leadInText, leadInConditional);
               break;

            case 1903:
               eatAssignmentToken();
               control.setIcon(eatRsrcString(), leadInText);
               break; 
                 
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  // Icon label options end on the first keyword known neither here nor to
                  // parseControlOption.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case 1: 
               eatAssignmentToken();
               control.setBitmap(eatRsrcString(), leadInText);
               break;
               
            // The value is a resource string, a colon, then an integer expression, and both are
            // passed to setBitmapFromArray.
            case 1915:
               eatAssignmentToken();
               RsrcString rsrcString = eatRsrcString();
               eatColonToken();
               control.setBitmapFromArray(rsrcString,
                                          eatIntExpressionWithConditional(), 
                                          leadInText);
               break;

            case 5200:
               eatAssignmentToken();
               control.setAlpha(eatIntExpressionWithConditional(), leadInText);
               break;

            case 5201:
               control.setFlag("scaleToFit", leadInText, leadInConditional);
               break;

            case 5202:
               control.setFlag("preserveAspectRatio", leadInText, 
                               leadInConditional);
               break;

            case 5203:
               control.setFlag("imageAlignCenter", leadInText, 
                               leadInConditional);
               break;

            case 5204:
               control.setFlag("imageAlignLeft", leadInText, leadInConditional);
               break;

            case 5205:
               control.setFlag("imageAlignRight", leadInText, leadInConditional);
               break;

            case 5206:
               control.setFlag("imageAlignTop", leadInText, leadInConditional);
               break;

            case 5207:
               control.setFlag("imageAlignBottom", leadInText, 
                               leadInConditional);
               break;

            case 5208:
               control.setFlag("imageAlignTopLeft", leadInText, 
                               leadInConditional);
               break;

            case 5209:
               control.setFlag("imageAlignTopRight", leadInText, 
                               leadInConditional);
               break;

            case 5210:
               control.setFlag("imageAlignBottomLeft", leadInText, 
                               leadInConditional);
               break;

            case 5211:
               control.setFlag("imageAlignBottomRight", leadInText, 
                               leadInConditional);
               break;

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  // Image options end on the first keyword known neither here nor to
                  // parseControlOption.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {
            case 4210:
               eatAssignmentToken();
               control.setFrameColor(eatRsrcString(),leadInText);
               break;  

            case 4211:
               eatAssignmentToken();
               control.setFillColor(eatRsrcString(),leadInText);
               break;  

            case 4212:
               eatAssignmentToken();
               control.setFrameArcSize(eatRsrcString(),leadInText);
               break;  

            case 4213:
               eatAssignmentToken();
               control.setFramePenSize(eatRsrcString(),leadInText);
               break;  

            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  // The container's own options end on the first unknown keyword, which is put
                  // back as the first token of the child loop.
                  done = true;
               }
         }
      } 

      // now start parsing the controls
      done = false;
      
      // Children follow the options. parseControl(this) puts a non-control keyword back on this
      // parser, where eatToken reads it again. Only endRoundRectContainer closes the container,
      // and any other keyword is an error.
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
            // look for the endRoundRectContainer keyword
            ResFileToken tok = eatToken();
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
      
            // The end keyword is matched by its string, not by its token type.
            if (!keyword.equals("endRoundRectContainer"))
            {
               throw parserException("Unknown container option: " + 
                                      tok.getString());
            }
      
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
      boolean done = false;

      while(!done)
      {
         // only the common control options apply to the scrollView
         Conditional leadInConditional = getCurrentConditional();
         // eatToken is used instead of eatKeywordToken because parseControlOption gives the token
         // its type from its string through convertStringOption. Only common control options apply
         // here, and the first other keyword ends them.
         if (parseControlOption(control, eatToken(), leadInConditional))
         {
            done = true;
         }
      }

      // now start parsing the items in the scroll view
      done = false;
      
      // Children are read until parseControl returns null. The token it put back must then be
      // endScrollView.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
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
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {  
            case 2813:
               control.setFlag("autoResize",leadInText, leadInConditional);
               break;

            case 3300: 
               control.setFlag("hasScrollBar", leadInText, leadInConditional);
               break;

            case 2817: 
               eatAssignmentToken();
               control.setNumDisplayLines(eatRsrcString(), leadInText);
               break;  
            
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                  // The list view's own options end on the first unknown keyword, which is put
                  // back for the item loop below.
                  done = true;
               }
         }
      } 

      // now start parsing the items in the list view
      done = false;
      
      // Items follow the list view's options. Each item keyword starts a ListViewItemResource
      // whose options run until the next item keyword or the end keyword, which
      // parseListViewItemOptions puts back for this loop. Any other keyword here is an error, so a
      // list view must be closed by its end keyword.
      while(!done)
      {
         // need to look for a listView item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
         
         switch(tok.getType())
         {
             case 3400:
                ListViewItemResource item = new ListViewItemResource();
                
                item.setLeadInText(leadInText);
                parseListViewItemOptions(item);
                control.addItem(item);
   
                break;
                
            case 3401:
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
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
	   boolean done = false;

	   while(!done)
	   {
		   Conditional leadInConditional = getCurrentConditional();

		   ResFileToken tok = eatKeywordToken();
		   String leadInText = tok.getLeadInText();

		   switch(tok.getType())
		   {
		   
		      case 3501:
		         eatAssignmentToken();
		         control.setIconCellSize(eatRsrcString(),
		                                 leadInText);
		         break;

		      case 3503:
			         eatAssignmentToken();
			         control.setIconCellWidth(eatRsrcString(),
			                                 leadInText);
			         break;

		      case 3504:
			         eatAssignmentToken();
			         control.setIconCellHeight(eatRsrcString(),
			                                   leadInText);
			         break;
			         
		      case 3505:
			         control.setFlag("largeIconCellSize", leadInText, 
			                          leadInConditional);
			         break;

		      case 3506:
			         control.setFlag("mediumIconCellSize", leadInText, 
			                          leadInConditional);
			         break;
 
		      case 3507:
			         control.setFlag("smallIconCellSize", leadInText, 
			                          leadInConditional);
			         break;
			         
		      case 3500: 
		         eatAssignmentToken();
		         control.setMaxColumns(eatRsrcString(), leadInText);
		         break;
		         
		      default:
		         // The picker's own options end on the first unknown keyword, which is put back
		         // for the item loop below.
		         if (parseControlOption(control, tok, leadInConditional))
		         {
		            done = true;
		         }
		   }
	   } 

      // now start parsing the items in the icon picker
	   done = false;
      
      // In the item section, each icon assignment is one item with its own lead-in text. Only the
      // end keyword closes the picker, and any other keyword is an error.
      while(!done)
      {
         // need to look for an icon picker item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         

         switch(tok.getType())
         {
            case 1903:
            	IconPickerItemResource item = new IconPickerItemResource();
            	eatAssignmentToken();
            	item.setIcon(eatRsrcString(),leadInText);
            	control.addItem(item);
               break;
            
            case 3502:
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 3102: 
               eatAssignmentToken();
               control.setMaxValue(eatRsrcString(),leadInText);
               break;

            case 3101: 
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 3200:  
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 3152:  
               control.setFlag("compressed", leadInText, leadInConditional);
               break;  
               
            case 3150:  
               eatAssignmentToken();
               control.setDescription(eatSymbolString(), leadInText);
               break;  
               
            case 3154:  
               eatAssignmentToken();
               control.setLeftLabel(eatSymbolString(), leadInText);
               break;  
               
            case 3155:  
               eatAssignmentToken();
               control.setRightLabel(eatSymbolString(), leadInText);
               break;  
               
            case 3151:  
               eatAssignmentToken();
               control.setSliderPortionWidth(eatRsrcString(), leadInText);
               break;  

            case 3153:  
               eatAssignmentToken();
               control.setSliderPortionWidthPct(eatRsrcString(), leadInText);
               break;
               
            // Slider minimum and maximum use the same keywords and the same assignment form as the
            // progress bar and the number editor.
            case 3102:  
               eatAssignmentToken();
               control.setMaxValue(eatRsrcString(), leadInText);
               break;  

            case 3101:  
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
      // Also used for radio buttons, so any option added here applies to both controls.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 4900:
               control.setFlag("multiLine", leadInText, leadInConditional);
               break;
               
            case 3150:
               eatAssignmentToken();
               control.setDescription(eatSymbolString(), leadInText);
               break;

            case 4901:
               // The description fill value is read with the assignment already included, like the
               // other eatAssigned options.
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();       
 
         switch(tok.getType())
         {
            case 4401: 
               control.setFlag("doesNotHaveScrollBar", leadInText,
                               leadInConditional);
               break;

            case 4400:
               eatAssignmentToken();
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();         

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
           
            case 3202:
               eatAssignmentToken();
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
      // Options are read until a keyword known neither here nor to parseControlOption.
      // MultiModeButtonResource reuses this method for its shared options.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 2902: 
               control.setFlag("iconAlignTop", leadInText, leadInConditional);
               break;

            case 2903: 
               control.setFlag("iconAlignBottom", leadInText, leadInConditional);
               break;
            
            case 2904: 
               control.setFlag("iconAlignLeft", leadInText, leadInConditional);
               break;
            
            case 2905: 
               control.setFlag("iconAlignRight", leadInText, leadInConditional);
               break;

            case 4707: 
               control.setFlag("dontHideOnButtonEvent", leadInText, 
                               leadInConditional);
               break;  
               
            case 1903: 
               eatAssignmentToken();
               control.setIcon(eatRsrcString(), leadInText);
               break; 
   
            case 4700: 
               eatAssignmentToken();
               control.setFocusedIcon(eatRsrcString(), leadInText);
               break; 

            case 4701: 
               eatAssignmentToken();
               control.setDisabledIcon(eatRsrcString(), leadInText);
               break; 

            case 4703: 
               eatAssignmentToken();
               control.setHorizontalPadding(eatRsrcString(), leadInText);
               break; 

            case 4702: 
               eatAssignmentToken();
               control.setBitmapTitlePadding(eatRsrcString(), leadInText);
               break;

            case 1907: 
               eatAssignmentToken();
               control.setPosition(eatRsrcString(), leadInText);
               break;

            case 1901:
               eatAssignmentToken();
               // The shortcut's lead-in text is stored before parseShortcut runs, because
               // parseShortcut receives only the control and reads the rest of the value itself.
               control.setShortcutLeadInText(leadInText);
               parseShortcut(control);
               break;
                  
            case 1912:
               eatAssignmentToken();
               control.setShortcutLabel(eatSymbolString(), leadInText);
               break;

            case 4704: 
               eatAssignmentToken();
               control.setIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case 4705: 
               eatAssignmentToken();
               control.setFocusedIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case 4706: 
               eatAssignmentToken();
               control.setDisabledIconTitle(eatRsrcString(), leadInText);
               break; 
                            
            case 1900:
               eatAssignmentToken();

               // special case the built-in button names
               SymbolString buttonTitle = eatSymbolString();
               String buttonName = buttonTitle.getString();
                              
               // A title naming one of the five built-in buttons is stored as a flag carrying the
               // name, and no title string is set. Any other title, including a different spelling
               // or letter case, goes through setTitle.
               if (buttonName.equals("okButton"))
               {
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
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 5300:
               eatAssignmentToken();
               control.setAttribute("startColor",eatRsrcString(), leadInText);
               break;

            case 5301:
               eatAssignmentToken();
               control.setAttribute("endColor",eatRsrcString(), leadInText);
               break;

            case 5302:
               eatAssignmentToken();
               // Each inflection point is two integer expressions separated by a colon, stored
               // together as one attribute pair. The second point reuses the local declared here.
               RsrcString rsrcString = eatIntExpressionWithConditional();
               eatColonToken();
               control.setAttributePair("inflectionPoint1", rsrcString,
                                        eatIntExpressionWithConditional(), 
                                        leadInText);
               break;               

            case 5303:
               eatAssignmentToken();
               rsrcString = eatIntExpressionWithConditional();
               eatColonToken();
               control.setAttributePair("inflectionPoint2", rsrcString,
                                        eatIntExpressionWithConditional(), 
                                        leadInText);
               break;               
  
            case 5304:
               control.setFlag("vertical", leadInText, leadInConditional);
               break;

            case 5305:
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 3100:
               control.setFlag("dontWrap", leadInText, leadInConditional);
               break;
               
            case 3102:
               eatAssignmentToken();
               control.setMaxValue(eatRsrcString(),leadInText);
               break;  

            case 3101:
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
      boolean done = false;      

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 3000:
              control.setFlag("shortDateFormat", leadInText, leadInConditional);
               break;
               
            case 3001:
              control.setFlag("mediumDateFormat", leadInText, leadInConditional);
               break;
               
            case 3002:
              control.setFlag("longDateFormat", leadInText, leadInConditional);
               break;
               
            case 3003:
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
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();
         
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText(); 

         switch(tok.getType())
         {             
            case 1: 
               eatAssignmentToken();
               control.setBitmap(eatRsrcString(), leadInText);
               break;
               
            // Same value shape as the image control: a resource string, a colon, then an integer
            // expression.
            case 1915:
               eatAssignmentToken();
               RsrcString rsrcString = eatRsrcString();
               eatColonToken();
               control.setBitmapFromArray(rsrcString,
                                          eatIntExpressionWithConditional(), 
                                          leadInText);
               break;
               
            case 4112: 
               control.setFlag("loop", leadInText, leadInConditional);
               break;
               
            case 4950: 
                control.setFlag("conserveMem", leadInText, leadInConditional);
                break;
            
            case 4951: 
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
      // Multi-item form of the group. The single-item form, created from its own keyword in
      // parseControl, is parsed with singleItem true.
      parseCheckBoxGroupOptions(control, false);
   }

   //***************************************************************************
   // parseCheckBoxGroupOptions
   //***************************************************************************
   private void parseCheckBoxGroupOptions(CheckBoxGroupResource control, 
                                          boolean singleItem) throws Exception
   {      
      boolean done = false;
 
      // get the options for the check box group first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 4900:
               control.setFlag("multiLine", leadInText, leadInConditional);
               break;
               
            case 3601:
               // Vertical spacing is read with the assignment already included.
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

      // The item loop accepts the check box and radio button control keywords as item starters, so
      // inside a group they build items rather than controls. The item option parser puts these
      // two keywords and the two end keywords back, which lets consecutive items and the end be
      // seen here. Example: two item keywords followed by an end keyword give a group with two
      // items.
      while(!done)
      {
         // need to look for a check box group item now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         
 
         switch(tok.getType())
         {
            case 2506:
            case 2507:

               // singleItem is passed to the item both when it is constructed and when its options
               // are parsed.
               CheckBoxGroupItemResource item = new CheckBoxGroupItemResource(singleItem);
               
               item.setLeadInText(leadInText);
               parseCheckBoxGroupItemOptions(item, singleItem);
               control.addItem(item);
   
               break;
               
            case 3600:
            case 3700:
               control.setTrailingText(leadInText);
               done = true;
               break;

            default:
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
      // Item options take the conditional captured before each keyword, as the control option
      // loops do.
      boolean done = false;

      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 1904: 
               eatAssignmentToken();
               control.setID(eatRsrcString(), leadInText);
               break;
 
            case 1900: 
               eatAssignmentToken();
               control.setTitle(eatSymbolString(), leadInText);
               break;  
               
            case 2102:
               control.setFlag("checked", leadInText, leadInConditional);
               break;
               
            case 3150:
               eatAssignmentToken();
               control.setDescription(eatSymbolString(), leadInText);
               break;      

            case 4901:
               // Same description options as a standalone check box, read here for a group item.
               control.setFillDescriptionToRight(eatAssignedIntWithConditional(), leadInText);
               break;
            
            // check for begin or end controls
            case 2506:
            case 2507:
            case 3600:
            case 3700:
               // A new item keyword or an end keyword ends this item. It is put back so
               // parseCheckBoxGroupOptions reads it and either starts the next item or closes the
               // group.
               putBackToken(tok);
               done = true;
               break;

            default:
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
      boolean done = false;
 
      // get the options for the Container first
      while(!done)
      {
         // only the common control options apply to the container
         Conditional leadInConditional = getCurrentConditional();
         // As for the scroll view, only the common control options apply, and eatToken's untyped
         // token is typed by parseControlOption.
         if (parseControlOption(control, eatToken(), leadInConditional))
         {
            done = true;
         }
      } 

      // now start parsing the controls in the container
      done = false;
      
      // Children are read until a non-control keyword appears. That keyword must be endContainer,
      // and its lead-in text becomes the container's trailing text.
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
            // look for the endContainer keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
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
      boolean done = false;
 
      // get the options for the Group Box first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 3900: 
               eatAssignmentToken();
               control.setOnOffControl(eatRsrcString(), leadInText);
               break;

            case 3901:
               control.setFlag("onOffControlTopPosition", leadInText, 
                               leadInConditional);
               break;
               
            case 3902:
               control.setFlag("onOffControlLeftPosition", leadInText, 
                               leadInConditional);
               break;
               
            default:
               if (parseControlOption(control, tok, leadInConditional))
               {
                   // Group box options end on the first unknown keyword, which becomes the first
                   // token of the child loop.
                   done = true;
               }
         }
      } 
  
      // now start parsing the controls in the groupBox
      done = false;
      
      // Children are read until a non-control keyword appears. That keyword must be endGroupBox.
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
            
            if (!keyword.equals("endGroupBox"))
            {
               throw parserException("Unknown group box option: " + 
                                      tok.getString());
            }
      
            // The end keyword's lead-in text becomes the group box's trailing text.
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
      boolean done = false;
 
      // get the options for the labeledGridResource first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 4605:
               control.setFlag("fixedWidthLeftColumn", leadInText, 
                               leadInConditional);
               break;
               
            case 4606:
               control.setFlag("fixedWidthRightColumn", leadInText, 
                               leadInConditional);
               break;
               
            case 4603: 
               eatAssignmentToken();
               control.setHGap(eatRsrcString(), leadInText);
               break;

            case 4604: 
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
      
      // Rows are read until a token other than "row" appears. That token must be endLabeledGrid.
      while(!done)
      {
         // need to look for a row now
         LabeledGridRow row = parseLabeledGridRow();
        
         // if a row was found, add it
         if (row != null)
         {
            control.addRow(row);
         }
         else
         {
            // look for the endLabeledGrid keyword
            ResFileToken tok = eatToken();
         
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            if (!keyword.equals("endLabeledGrid"))
            {
               throw parserException("Unknown labeledGrid option: " + 
                                      tok.getString());
            }
      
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
 
      // Rows are recognised by the literal string "row" rather than by token type. Anything else
      // is put back, and null tells the grid loop to look for endLabeledGrid.
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      LabeledGridRow row = new LabeledGridRow();

      ControlResource labelView = null;
      ControlResource leftView = null;
      ControlResource rightView = null;

      // check the first token
      if (!keyword.equals("row"))
      {
         // not a row, so put back the token
         putBackToken(tok);         
         return(null);
      }
      
      row.setLeadInText(tok.getLeadInText());
      // Row options come before the row's controls. The first keyword that is not a row option is
      // put back by parseLabeledGridRowOptions and becomes the first token of the control loop
      // below.
      parseLabeledGridRowOptions(row);
 
      // now start parsing the controls in the row
      done = false;
      
      while(!done)
      {
         tok = eatToken();
         keyword = tok.getString();

         if (keyword.equals("endRow"))
         {
            row.setTrailingText(tok.getLeadInText());
            done = true;
            break;
         }
         
         // line didn't start with endRow, so put back
         // start parsing controls
         putBackToken(tok);
         ControlResource control = parseControl(this);
         
         if (control == null)
         {
            // Inside a row, every token must either be endRow or start a control. Any other
            // keyword stops parsing here rather than being handed outward.
            throw parserException("Expected view or \"endRow\" in labeledGrid " +
                                   "row.");
         }
         
         // The first control in a row becomes the label, the second the left view, and every later
         // one the right view. With four controls, the third is replaced by the fourth. Views that
         // never appear stay null when passed to addLabelAndViews, so an empty row passes three
         // nulls.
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
      
      row.addLabelAndViews(labelView, leftView, rightView);
      return(row);
   }

   //***************************************************************************
   // parseLabeledGridRowOptions
   //***************************************************************************
   private void parseLabeledGridRowOptions(LabeledGridRow control) 
                                                   throws Exception
   {      
      boolean done = false;
 
      // get the options for the row first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 2700:
               control.setFlag("alignTop", leadInText, leadInConditional);
               break;
               
            case 2701:
               control.setFlag("alignBottom", leadInText, leadInConditional);
               break;
               
            case 4609:
               control.setFlag("alignEditTextSingleLine", leadInText, 
                               leadInConditional);
               break;

            case 4607:
               control.setFlag("dontResizeLeftView", leadInText, 
                               leadInConditional);
               break;

            case 4608:
               control.setFlag("dontResizeRightView", leadInText, 
                               leadInConditional);
               break;

            case 1904: 
               eatAssignmentToken();
               control.setID(eatRsrcString(), leadInText);
               break;
               
            default:               
               // line isn't one of these options, so put back and stop parsing
               // options
               putBackToken(tok);
               // Any keyword that is not a row option ends the options and is put back for the
               // row's control loop.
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
      boolean done = false;
 
      // get the options for the tabbed container first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         // The tabbed container has no options of its own; the first keyword that is not a common
         // control option leads into the tab loop.
         if (parseControlOption(control, tok, leadInConditional))
         {
            done = true;
         }
      } 
  
      // now start parsing the tabs in the tabbed container
      done = false;
      
      // Tabs are read until a token other than "tab" appears. That token must be
      // endTabbedContainer.
      while(!done)
      {
         // need to look for the beginning of a tab first
         TabResource tab = parseTab();
        
         // if a tab was found, add it
         if (tab != null)
         {
            control.addTab(tab);
         }
         else
         {
            // look for the endTabbedContainer keyword
            ResFileToken tok = eatToken();   
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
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
 
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      TabResource tab = new TabResource();

      // check the first token
      if (!keyword.equals("tab"))
      {
         // not a tab, so put back the token
         putBackToken(tok);         
         return(null);
      }
      
      tab.setLeadInText(tok.getLeadInText());
 
      // now grab all the options
      m_currContainers.add(tab);
      // The tab was pushed onto m_currContainers just before this call, so controls inside the tab
      // can reference it and its earlier children. checkControlReference casts every stack entry
      // to ControlResource, so a TabResource on the stack has to be one.
      parseTabOptions(tab);
 
      // now start parsing the controls in the tab
      done = false;
      
      while(!done)
      {
         tok = eatToken();
         keyword = tok.getString();

         if (keyword.equals("endTab"))
         {
            tab.setTrailingText(tok.getLeadInText());
            done = true;
            break;
         }
         
         // line didn't start with endTab, so put back
         // start parsing controls
         putBackToken(tok);
         ControlResource control = parseControl(this);
         
         if (control == null)
         {
            throw parserException("Expected view or \"endTab\" in tabbedContainer " +
                                   "tab.");
         }
         
         tab.addItem(control);         
      }
      
      // The tab stays on m_currContainers until endTab has been read, then it is popped.
      m_currContainers.remove(tab);
      return(tab);
   }

   //***************************************************************************
   // parseTabOptions
   //***************************************************************************
   private void parseTabOptions(TabResource control) 
                                                throws Exception
   {      
      boolean done = false;
 
      // get the options for the tab first
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();
 
         switch(tok.getType())
         {
            case 1904: 
               eatAssignmentToken();
               control.setID(eatRsrcString(), leadInText);
               break;

            case 1903: 
               eatAssignmentToken();
               control.setIcon(eatRsrcString(), leadInText);
               break;

            case 4113: 
               eatAssignmentToken();
               control.setName(eatSymbolString(), leadInText);
               break;               
               
            default:
               // this line isn't one of our items, so put it back
               putBackToken(tok);
               // Any keyword that is not a tab option ends the options and becomes the first token
               // of the tab's control loop.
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
      boolean done = false;
 
      // get the options for the multi-mode button first
      parseButtonOptions(control);

      // now start parsing the modes of the button
      done = false;
      
      // The shared button options are read first through parseButtonOptions, then the modes. Each
      // mode starts with the string "mode", and the list must finish with endMultiModeButton or
      // parsing throws.
      while(!done)
      {
         // need to look for a mode now
         ButtonMode mode = parseButtonMode();
         
         if (mode != null)
         {
            control.addMode(mode);
         }         
         else
         {
            // hit the end of the multi-mode button, we're done
            ResFileToken tok = eatToken();
            
            String keyword = tok.getString();
            String leadInText = tok.getLeadInText();
            
            if (!keyword.equals("endMultiModeButton"))
            {
               throw parserException("Unknown multiModeButton option: " + 
                                      tok.getString());
            }
            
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
      // The ButtonMode is created before the keyword check, so a token other than "mode" returns
      // null without the mode being used.
      boolean done = false;
 
      ResFileToken tok = eatToken();
      String keyword = tok.getString();
      ButtonMode buttonMode = new ButtonMode();
      String leadInText = null;
      
      // check the first token
      if (!keyword.equals("mode"))
      {
         // not a mode, so put back the token
         putBackToken(tok);         
         return(null);
      }
      
      buttonMode.setLeadInText(tok.getLeadInText());
      
      // now start parsing the items in the mode
      done = false;
      
      while(!done)
      {         
         // need to look for the next mode option or the end of the mode now
         tok = eatKeywordToken();
         leadInText = tok.getLeadInText();
         
         // A mode has no end keyword of its own. Any keyword not listed, including the next "mode"
         // or endMultiModeButton, is put back and ends this mode.
         switch(tok.getType())
         {
            case 1904: 
               eatAssignmentToken();
               buttonMode.setID(eatRsrcString(), leadInText);
               break;

            case 1903:
               eatAssignmentToken();
               buttonMode.setIcon(eatRsrcString(), leadInText);
               break; 
                 
            case 4700: 
               eatAssignmentToken();
               buttonMode.setFocusedIcon(eatRsrcString(), leadInText);
               break; 

            case 4701: 
               eatAssignmentToken();
               buttonMode.setDisabledIcon(eatRsrcString(), leadInText);
               break; 
                              
            case 1900: 
               eatAssignmentToken();
               buttonMode.setTitle(eatSymbolString(), leadInText);
               break;
  
            case 4704: 
               eatAssignmentToken();
               buttonMode.setIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case 4705: 
               eatAssignmentToken();
               buttonMode.setFocusedIconTitle(eatRsrcString(), leadInText);
               break; 
               
            case 4706: 
               eatAssignmentToken();
               buttonMode.setDisabledIconTitle(eatRsrcString(), leadInText);
               break; 
                              
   
            default:
               // any other keyword ends the button mode
               putBackToken(tok);
               // The put-back keyword is read again by parseMultiModeButtonOptions, either as the
               // next "mode" or as the end keyword.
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
      // Shape options end on the first keyword known neither here nor to parseControlOption.
      boolean done = false;
      
      while(!done)
      {
         Conditional leadInConditional = getCurrentConditional();

         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();

         switch(tok.getType())
         {
            case 4300: 
               eatAssignmentToken();
               control.setArcSize(eatRsrcString(), leadInText);
               break;  
            
            case 4211: 
               eatAssignmentToken();
               control.setFillColor(eatRsrcString(), leadInText);
               // Setting a fill color also marks the shape as filled; no separate keyword does
               // that.
               control.setFilled();
               break;

            case 4210: 
               eatAssignmentToken();
               control.setFrameColor(eatRsrcString(), leadInText);
               // Setting a frame color also marks the shape as framed.
               control.setFramed();
               break;

            case 4302: 
               eatAssignmentToken();
               RsrcString type = eatRsrcString();
               String typeStr = type.getString();
                              
               // Only these four line types set a flag. Any other value is consumed and nothing is
               // recorded, so no error is raised for it.
               if (typeStr.equals("horizontal"))
               {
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

            case 4301: 
               eatAssignmentToken();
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
      boolean done = false;

      while(!done)
      {
         // need to look for a listView item option now
         ResFileToken tok = eatKeywordToken();
         String leadInText = tok.getLeadInText();         

         switch(tok.getType())
         {
            case 1903:
               eatAssignmentToken();
               control.setIcon(eatRsrcString(), leadInText);
               break;

            case 1900:
               eatAssignmentToken();
               control.setTitle(eatSymbolString(), leadInText);
               break;

            case 1902:
               eatAssignmentToken();
               control.setEvent(eatIntExpressionWithConditional(), leadInText);
               break;

            case 1911:
               eatAssignmentToken();
               control.setEventWhat(eatIntExpressionWithConditional(), leadInText);
               break;

            case 1910:
               eatAssignmentToken();
               control.setEventData(eatIntExpressionWithConditional(), leadInText);
               break;

            case 1913:
               eatAssignmentToken();
               control.setEventListener(eatRsrcString(), leadInText);
               break;      

            case 3400:
            case 3401:
               // put back the token until we are done with list view items
               done = true;
               // done is set before the put-back, but both happen before the loop test, so the
               // keyword is always returned to the stream for parseListViewOptions.
               putBackToken(tok);
               break;

            default:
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
      boolean done = false;

      // Convert the any string token options into the proper type
      tok = convertStringOption(tok);
      // convertStringOption builds a fresh token whose type is taken from its string. Callers may
      // therefore pass tokens from eatToken as well as from eatKeywordToken. Any token put back
      // from here is the converted copy, not the caller's original.
      String leadInText = tok.getLeadInText(); 

      switch(tok.getType())
      {
         case 1900: 
            eatAssignmentToken();
            control.setTitle(eatSymbolString(), leadInText);
            break;

         case 2701: 
            eatAssignmentToken();
            RsrcString rsrcStr = eatIntExpressionWithConditional();
            // Alignment to another control checks the reference at once. The ID must belong to a
            // control already in m_resource, or be an open container or one of its already parsed
            // descendants. A control declared later in the file cannot be referenced, and a
            // reference to it throws.
            checkControlReference(rsrcStr);
            control.setAlignBottom(rsrcStr, leadInText);
            break;  

         case 2702: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignLeft(rsrcStr, leadInText);
            break; 
            
         case 2703: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignRight(rsrcStr, leadInText);
            break; 
            
         case 2700: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignTop(rsrcStr, leadInText);
            break;  

         case 2707: 
             eatAssignmentToken();
             RsrcString rsrcInt = eatIntExpressionWithConditional();
             // Alignment with the parent names no other control, so no reference check is made.
             control.setAlignWithParentBottom(rsrcInt, leadInText);
             break;
             
         case 2708: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentLeft(rsrcInt, leadInText);
             break;
             
         case 2709: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentRight(rsrcInt, leadInText);
             break;
             
         case 2706: 
             eatAssignmentToken();
             rsrcInt = eatIntExpressionWithConditional();
             control.setAlignWithParentTop(rsrcInt, leadInText);
             break;
             
         case 2704: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignVertical(rsrcStr, leadInText);
            break;    
            
         case 2705: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignHorizontal(rsrcStr, leadInText);
            break;
                  
         case 2736: 
            eatAssignmentToken();
            rsrcStr = eatIntExpressionWithConditional();
            checkControlReference(rsrcStr);
            control.setAlignBaseline(rsrcStr, leadInText);
            break;
            
         case 2733: 
            eatAssignmentToken();
            control.setBackgroundColor(eatRsrcString(), leadInText);
            break;

         case 2710: 
            control.setBottom(eatAssignedIntWithConditional(), leadInText);
            break;
                  
         case 2409: 
            control.setFlag("centerHorizontally", leadInText, leadInConditional);
            break;
            
         case 2410: 
            control.setFlag("centerVertically", leadInText, leadInConditional);
            break;
            
         case 2411: 
            control.setFlag("center", leadInText, leadInConditional);
            break;
            
         case 1909: 
            eatAssignmentToken();
            control.setClassName(eatSymbolString(), leadInText);
            break;
            
         case 1905: 
            control.setFlag("disabled", leadInText, leadInConditional);
            break;

         case 2734: 
            control.setFlag("acceptsFocus", leadInText, leadInConditional);
            break;

         case 2735: 
            control.setFlag("doesNotAcceptFocus", leadInText, 
                            leadInConditional);
            break;
   
         case 2416: 
            control.setFlag("dontAutoTranslate", leadInText,
                            leadInConditional);
            break;

         case 1902:
            eatAssignmentToken();
            control.setEvent(eatIntExpressionWithConditional(), leadInText);
            break;
            
         case 1910:
            eatAssignmentToken();                     
            control.setEventData(eatIntExpressionWithConditional(), 
                                 leadInText);
            break;
            
         case 1911:
            eatAssignmentToken();
            control.setEventWhat(eatIntExpressionWithConditional(), leadInText);
            break;
            
         case 1913:
            eatAssignmentToken();
            control.setEventListener(eatRsrcString(), leadInText);
            break;

         case 1916:
            eatAssignmentToken();
            control.setFieldName(eatSymbolString(), leadInText);
            break;
            
         case 2716: 
            control.setFillToBottom(eatAssignedIntWithConditional(), 
                                    leadInText);
            break;
            
         case 2713: 
            control.setFillToLeft(eatAssignedIntWithConditional(), 
                                  leadInText);
            break;
                
         case 2714: 
            control.setFillToRight(eatAssignedIntWithConditional(), 
                                   leadInText);
            break;
                
         case 2715: 
            control.setFillToTop(eatAssignedIntWithConditional(), 
                                 leadInText);
            break;
       
         case 2717: 
            eatAssignmentToken();    
            control.setFocusOrder(eatRsrcString(), leadInText);
            break;
            
         case 1906: 
            eatAssignmentToken();
            control.setFont(eatSymbolString(), leadInText);
            break;

         case 2401: 
            control.setHeight(eatAssignedIntWithConditional(), leadInText);
            break;

         case 2718: 
            control.setHeightPct(eatAssignedIntWithConditional(), 
                                 leadInText);
            break;
                  
         case 2721: 
            control.setFlag("hasBorder", leadInText, leadInConditional);
            break;
   
         case 2712: 
            control.setFlag("doesNotHaveBorder", leadInText, leadInConditional);
            break;

         case 2711:
            control.setFlag("initialFocus", leadInText, leadInConditional);
            break;
               
         case 2722: 
            eatAssignmentToken();
            control.setInitialValue(eatRsrcString(), leadInText);
            break;
            
         case 2723: 
            control.setFlag("invisible", leadInText, leadInConditional);
            break;
               
         case 1904: 
            eatAssignmentToken();
            control.setID(eatRsrcString(), leadInText);
            break;
         
         case 2403: 
            control.setLeft(eatAssignedIntWithConditional(), leadInText);
            break;

         case 2725: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            // Unlike the alignment options, the matched control is read as a plain resource string
            // rather than an integer expression, and it is still checked as a backward reference.
            control.setMatchHeight(rsrcStr, leadInText);
            break;  
            
         case 2724: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            control.setMatchWidth(rsrcStr, leadInText);
            break;
            
         case 2726: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            // Relative position reads a control reference, a colon, then an integer expression.
            // Only the reference is checked, and it must name a control that is already known.
            control.setPositionAbove(rsrcStr, rsrcInt, leadInText);
            break;   
            
         case 2727: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionBelow(rsrcStr, rsrcInt, leadInText);
            break;      
            
         case 2738: 
            control.setFlag("positionDynamically", leadInText, leadInConditional);
            break;
                  
         case 2728: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionToLeft(rsrcStr, rsrcInt, leadInText);
            break;
            
         case 2729: 
            eatAssignmentToken();
            rsrcStr = eatRsrcString();
            checkControlReference(rsrcStr);
            eatColonToken();
            rsrcInt = eatIntExpressionWithConditional();
            control.setPositionToRight(rsrcStr, rsrcInt, leadInText);
            break; 
            
         case 2745: 
             control.setPositionBelowGroupBoxHeading(eatAssignedIntWithConditional(), 
									                                                leadInText);
             break;
             
            
         case 2744: 
            control.setFlag("resizeDynamically", leadInText, leadInConditional);
            break;
          
         case 2730: 
            control.setRight(eatAssignedIntWithConditional(), leadInText);
            break;

         case 2737: 
            eatAssignmentToken();
            control.setToolTip(eatSymbolString(), leadInText);
            break;           

         case 2402: 
            control.setTop(eatAssignedIntWithConditional(), leadInText);
            break;

         case 2732: 
            control.setFlag("transparent", leadInText, leadInConditional);
            break;
            
         case 2743: 
            control.setFlag("notTransparent", leadInText, leadInConditional);
            break;

         case 2739: 
            eatAssignmentToken();
            control.setFocusUp(eatRsrcString(), leadInText);
            break;              

         case 2740: 
            eatAssignmentToken();
            control.setFocusDown(eatRsrcString(), leadInText);
            break;              

         case 2741: 
            eatAssignmentToken();
            control.setFocusLeft(eatRsrcString(), leadInText);
            break;              

         case 2742: 
            eatAssignmentToken();
            control.setFocusRight(eatRsrcString(), leadInText);
            break;              
            
         case 2400: 
            control.setWidth(eatAssignedIntWithConditional(), leadInText);
            break;

         case 2731:
            control.setWidthPct(eatAssignedIntWithConditional(), leadInText);
            break;
                             
         //
         // keywords that end the control options
         //
         case 2415: 
         case 4005:
         case 4050:
            // These three keywords end the window in parseControl. They are put back here so the
            // enclosing option loop stops and parseControl reads them next.
            putBackToken(tok);
            done = true;
            break;

         // Unknown keywords are put back and reported as done. The caller decides whether the
         // keyword starts a child, closes a container, or is an error.
         default:
            putBackToken(tok);
            done = true;
      }

      // true means the token was not a common option and is back in the stream; false means it was
      // consumed as an option.
      return(done);
   }
     
   //***************************************************************************
   // checkControlReference
   //***************************************************************************
   void checkControlReference(RsrcString controlRef)
                                       throws Exception
   {
      // References may only point backwards. The lookup tries the whole window first, then each
      // container still open on m_currContainers, matching either the container's own ID or one of
      // its descendants. If nothing matches, parsing stops with an error.
      String controlRefStr = controlRef.getString();
              
      ControlResource foundControl = 
             (ControlResource) m_resource.getControlWithID(controlRefStr);
      if (foundControl != null)
      {
         return;  // the control reference is good
      }
      
      // check for the reference in the containers
      int numContainers = m_currContainers.size();
      
      // Each open container matches either by its own ID or by a descendant parsed so far. The
      // first match ends the search.
      for(int i = 0; i < numContainers; i++)
      {
         ControlResource container = 
                 (ControlResource) m_currContainers.elementAt(i);

         if (controlRefStr.equals(container.getID()))
         {
            return;
         }
         
         ControlResource descendant = 
                 (ControlResource) container.getDescendantWithID(controlRefStr);
         
         if (descendant != null)
         {
            return;
         }
      }
      
      // Reached only when neither the window nor any open container knows the ID. A reference to a
      // control declared further down the file also ends here.
      throw parserException("Illegal reference to forward or " +
                            "absent control");
   }

   //***************************************************************************
   // convertStringOption
   //***************************************************************************
   ResFileToken convertStringOption(ResFileToken tok)
   {
      // A new token is built rather than changing the old one. Only the lead-in text and the
      // string are carried over, and KeywordTable assigns the type from the string.
      ResFileToken newTok = new ResFileToken();
      String keyword = tok.getString();
      
      // fill in the new token to look like the old one
      newTok.setLeadInText(tok.getLeadInText());
      newTok.setString(keyword);

      KeywordTable.setTokenType(newTok);
      return(newTok);
   }

   //
   // private members
   //
   private Vector  m_currContainers = new Vector();
   /**
    * The owning parser receives line counting, the non-control keyword that ends a top-level
    * control list, and the final character and token when parseWindow returns. m_currContainers
    * above is the stack of containers currently being parsed, pushed and popped around each
    * container's parse.
    */
   private ResourceFileParser m_Parser;
   /**
    * The window being built. Each parse Resource method sets it before anything reads it, and
    * parseWindow returns it.
    */
   protected WindowResource m_resource; 
};
