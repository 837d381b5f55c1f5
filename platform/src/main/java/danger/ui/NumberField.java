package danger.ui;

import danger.util.TextInputFilter;

public class NumberField extends TextField {

        /** Creates a new instance of NumberField */
    public NumberField() {
        this(null);
    }

    public NumberField(boolean autoText, boolean autoCap){
        this(null, autoText, autoCap);
    }

    public NumberField(String inLabel){
        this(inLabel, false, false);
    }
    /** Creates a new instance of NumberField */
    public NumberField(String inLabel, boolean autoText, boolean autoCap) {
        super(inLabel, autoText, autoCap);
        // Every constructor ends here, so all fields take only numeric input; the other overloads
        // default to no label, no autotext or autocap.
        setInputFilter (TextInputFilter.newNumericFilter());
        setUseOverlay( true);
    }
}
