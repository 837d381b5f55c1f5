package danger.parsing;

/**
 * Holds a parameter value together with its type.
 */
public final class WSPParameterContainer {

  private int     mParameterType;
  private Object  mValue;



  public final int getType() {
    return mParameterType;
  }



  public final Object getValue() {
    return mValue;
  }





  // ---- CONSTRUCTION ------------------------------------


  public WSPParameterContainer(int type, Object value) {
    mParameterType = type;
    mValue = value;
  }
}
