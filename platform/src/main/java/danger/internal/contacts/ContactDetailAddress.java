/*
 * Shows one contact street address as a multi-line row. generateLongTitle lays out a street line,
 * a city/state/zip line and a country line, each cut to two thirds of the front window's width.
 * The constructor sets the label, icon and content, builds a single-item context menu that fires
 * the initiate-contact event, and stores the lookup URL built from the address. initiateContact
 * later opens that URL.
 */
package danger.internal.contacts;

import danger.SystemStrings;
import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceEvents;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class
ContactDetailAddress
extends    ContactDetail
{
    
  /**
   * whichVerb is ignored. Nothing happens when there is no URL, and a URLException is logged
   * rather than passed on.
   */
  @Override
  public void
  initiateContact(int whichVerb)
  {
    
    if(StringUtils.isEmpty(mURL))
    {
      return;
    }
    
    try
    {
      URL.gotoURL(mURL);
    } 
    catch(URLException e)
    {
      DEBUG.p("Exception in URL.gotoURL: " + e);
      e.printStackTrace();
    }
  }

  private String mURL;
  
  
  private final String
  generateLongTitle(LabeledStreetAddress aInput)
  {
    
    Font font = Font.findBoldSystemFont();

    String streetString = aInput.mStreet;
    // answer starts as the street. Each later part is added on a new line only when answer is
    // already non-empty, so missing parts never leave blank lines.
    String answer = streetString;
    
    // 2/3 of the full window width.  
    int maxWidth = 2 * (Application.getCurrentApp().getFrontWindow().getWidth()) / 3;

    String cityString = aInput.mCity;
    String stateString = aInput.mState;
    String zipString = aInput.mZip;
    
    // The city-and-state branch can clear this, as can a zip with no city or state. The zip then
    // moves to the country line.
    boolean putZipOnFirstLine = true;
    // There are three cases: city and state, city only, or no city. The flag below ends false only
    // when a non-empty zip has to go on the country line.
    if((cityString != null) && (cityString.length() > 0))
    {    
      if((stateString != null) && (stateString.length() > 0))
      {
        answer = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT, cityString, stateString, zipString);
        
        int fullLineWidth = font.getWidth(answer);
        int cityWidth = font.getWidth(cityString);
        int stateWidth = font.getWidth(stateString);
        int zipWidth = font.getWidth(zipString);
        // Subtracting the field widths from the formatted line leaves the width of the format's
        // own text. For example, a 130-pixel line with fields of 60, 20 and 35 leaves 15, so
        // thisLineWidth always equals fullLineWidth.
        int fixedSpaceWidth = fullLineWidth - (cityWidth + stateWidth + zipWidth);
          
        int thisLineWidth = cityWidth + fixedSpaceWidth + stateWidth + zipWidth;
          
        // If the line is too wide and there is a zip, the zip is dropped from this line and moved
        // to the country line, and the shorter line is measured again.
        if((thisLineWidth > maxWidth)&&(zipWidth > 0))
        {
          putZipOnFirstLine = false;
           answer = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOZIP, cityString, stateString);
           thisLineWidth = font.getWidth(answer);
        }
        
        // The city reserve is 54428/65536 of the space left after the fixed text, and the state
        // gets the rest. With a 240-pixel window, maxWidth is 160; with 10 pixels of fixed text,
        // the city reserve is (54428*150)>>16 = 124 and the state reserve is 26.
        if(thisLineWidth > maxWidth)
        {
          // Need to do some work to adjust this line.

          int cityReserveWidth = ((54428)*(maxWidth-fixedSpaceWidth))>>16;
          int stateReserveWidth = (maxWidth-fixedSpaceWidth) - cityReserveWidth;

          // If the city also exceeds its reserve, both fields are cut to their reserves; otherwise
          // only the state gives up the overflow. The city is cut afterwards only if the line
          // still does not fit.
          if(stateWidth > stateReserveWidth)  // There's reserve so trim the state string
          {
            if(cityWidth > cityReserveWidth)  // Trim to the minimum
              stateWidth = stateReserveWidth;
            else
              stateWidth -= (thisLineWidth - maxWidth);
            stateString = StringUtils.truncate(stateString, stateWidth, font, 2);
            if(cityWidth + fixedSpaceWidth + stateWidth > maxWidth)
              cityString = StringUtils.truncate(cityString, cityReserveWidth, font, 2);
          }
          else
          {
            // Only the city is shortened, by exactly the amount the line overflows.
            cityWidth -= (thisLineWidth - maxWidth);
            cityString = StringUtils.truncate(cityString, cityWidth, font, 2);
          }
        }
        // answer was used as scratch space for measuring, so it is rebuilt from the street using
        // the trimmed city and state.
        answer = streetString;
        
        if(answer.length() > 0)
          answer += '\n';
        
        // kind of a waste to do this twice.

        if(putZipOnFirstLine && zipWidth > 0)
          answer += StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT, cityString, stateString, zipString);
        else
          answer += StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOZIP, cityString, stateString);
      }
      else  // Have just city and maybe zip
      {
        
        // With a city but no state, the zip, if any, stays on this line and the whole line is cut
        // to maxWidth.
        if(answer.length() > 0)
          answer += '\n';
      
        String s;
      
        if((zipString != null) && (zipString.length() > 0))
        {
          s = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOSTATE, cityString, zipString);
        
        }
      
        else
        {
          s = cityString;
        }
        answer += StringUtils.truncate(s, maxWidth, font, 2);
      }        
    }
    else  // No city
    {
      // With no city, the state and an optional zip form the line; a zip on its own is moved to
      // the country line.
      if((stateString != null) && (stateString.length() > 0))
      {
        if(answer.length() > 0)
          answer += '\n';
      
        String s;
          
        if((zipString != null) && (zipString.length() > 0))
        {
          s = StringFormat.fromRsrc(SystemStrings.ID_CONTACTDETAIL_ADDRESSFORMAT_NOCITY, stateString, zipString);
        }
        else
        {
          s = stateString;
        }
        answer += StringUtils.truncate(s, maxWidth, font, 2);
      }
      else if((zipString != null) && (zipString.length() > 0))
      {
        putZipOnFirstLine = false;
      }
    }
        
    // On both paths that clear the flag the zip is non-empty, so it leads the country line after a
    // space, or becomes that line when there is no country.
    String countryString = aInput.mCountry;
    
    // When the zip is not on the city line it leads the country line, or becomes that line
    // if there is no country.
    if(putZipOnFirstLine)
    {
    }
    else
    {
      // the zip moves onto the country line.
      if((countryString != null) && (countryString.length() > 0))
      {
        countryString = zipString + ' ' + countryString;
        
      }
      else
      {
        countryString = zipString;
      }
    }

    // The country line, with or without the zip, is cut to maxWidth like the other lines.
    if((countryString != null) && (countryString.length() > 0))
    {
      
      if(answer.length() > 0)
        answer += '\n';
      answer += StringUtils.truncate(countryString, maxWidth, font, 2);
    }
    return answer;
    
  }
  
  public
  ContactDetailAddress(LabeledStreetAddress aInput, Listener aTarget)
  {
    super();
    String label = extractLabel(aInput);
    Bitmap icon = getIconForLabel(label);
    setLabel(label);
    setIcon(icon);
    
    // A short title falls back from street to city, state, zip and then country, taking the first
    // non-empty one. It becomes the menu heading only when the full text is empty.
    String title = "";
    
    if(!StringUtils.isEmpty(aInput.mStreet))
      title = aInput.mStreet;
    
    if(StringUtils.isEmpty(title))
      title = aInput.mCity;
    if(StringUtils.isEmpty(title))
      title = aInput.mState;
    if(StringUtils.isEmpty(title))
      title = aInput.mZip;
    if(StringUtils.isEmpty(title))
      title = aInput.mCountry;
    
    String full = generateLongTitle(aInput);
    
    
    this.setContent(full);
        
    String url = aInput.BuildLookupURL();
    
    mSelectionEvent = new Event(aTarget, ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, 0, this);

    String s = title;
    // The menu heading shows the full address on one line, with newlines turned into spaces.
    if(!StringUtils.isEmpty(full))
      s = full.replace('\n', ' ');
    
    Menu menu = new Menu(s, true);
    MenuItem menuItem;
    
    menuItem = new MenuItem(Strings.get(SystemStrings.ID_CONTACTDETAIL_GOTO_ADDRESS),
                        ResourceEvents.EVENT_CONTACTDETAIL_INITIATE_CONTACT, 0, this, aTarget);
    menu.addItem(menuItem);
      
    // mMenu is set directly, so getMenu returns this menu without calling generateMenu, and
    // itemActivated opens it.
    mMenu = menu;
    mURL = url;
     
  }
}
