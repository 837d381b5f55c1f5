package danger.ui;

/**
 * Thrown when the user interface toolkit is misused, e.g. a view added to two parents,
 * an unbalanced pen push/pop or a bitmap of an unknown pixel format.
 */
public class UIException extends RuntimeException {
    public UIException() {
        super();
    }

    public UIException(String inMessage) {
        super(inMessage);
    }
}
