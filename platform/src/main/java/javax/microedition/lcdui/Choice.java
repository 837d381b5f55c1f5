/*
 * Declares the element and selection operations shared by List and ChoiceGroup, with constants
 * naming the choice types and the text-wrap fit policies.
 */
package javax.microedition.lcdui;

/**
 * A set of elements the user picks from, shared by List and ChoiceGroup.
 */
public interface Choice
{
    /**
     * Choice types; ChoiceGroup accepts only EXCLUSIVE, MULTIPLE and POPUP.
     */
    public static final int EXCLUSIVE = 1;
    public static final int MULTIPLE = 2;
    public static final int IMPLICIT = 3;
    public static final int POPUP = 4;

    /**
     * Fit policies; ChoiceImpl rejects any value outside 0 to 2.
     */
    public static final int TEXT_WRAP_DEFAULT = 0;
    public static final int TEXT_WRAP_ON = 1;
    public static final int TEXT_WRAP_OFF = 2;

    public int size();
    public String getString(int elementNum);
    public Image getImage(int elementNum);
    public int append(String stringPart, Image imagePart);
    public void insert(int elementNum, String stringPart, Image imagePart);
    public void delete(int elementNum);
    public void deleteAll();
    public void set(int elementNum, String stringPart, Image imagePart);
    public boolean isSelected(int elementNum);
    public int getSelectedIndex();
    /**
     * The array must be at least size() long; returns how many elements are selected.
     */
    public int getSelectedFlags(boolean[] selectedArray_return);
    public void setSelectedIndex(int elementNum, boolean selected);
    public void setSelectedFlags(boolean[] selectedArray);
    public void setFitPolicy(int fitPolicy);
    public int getFitPolicy();
    public void setFont(int elementNum, Font font);
    public Font getFont(int elementNum);
}
