/*
 * Radio button resource that reuses the check box resource and changes only the control type, the
 * default title "Radio Button" and the item name "radioButton".
 */
package tools.dre;

class RadioButtonResource extends CheckBoxResource
{
    public static CheckBoxResource create()
    {
        RadioButtonResource control = new RadioButtonResource();
        control.editTitle("Radio Button");

        return control;
    }

    public RadioButtonResource()
    {
        super();
        
        setControlType(kControlType_RadioButton);
    }
    
    protected String getItemName()
    {
        return "radioButton";
    }
}
