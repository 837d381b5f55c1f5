/*
 * Carries the cell the device is camped on as three strings (operator, location area code and cell
 * ID), which writeToStream and readFromStream move in that same fixed order.
 */
package danger.io.ServiceObjects;

import danger.io.NetworkObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;

import java.io.IOException;

/**
 * The cell the device is camped on: operator, location area code and cell ID, as the modem
 * reports them.
 */
public class CellUpdate implements Storable {

    private String mOperator;
    private String mLac;
    private String mCid;

    public CellUpdate() {
    }

    public CellUpdate(String operator, String lac, String cid) {
        mOperator = operator;
        mLac = lac;
        mCid = cid;
    }

    /**
     * The field order here must match readFromStream, since the body holds the three strings one
     * after another with nothing to tell them apart.
     */
    public void writeToStream(ObjectOutputStream stream) throws IOException {
        stream.writeString(mOperator);
        stream.writeString(mLac);
        stream.writeString(mCid);
    }

    /**
     * ver is not checked, so a body of any class version is read as these three strings.
     */
    public void readFromStream(ObjectInputStream stream, int ver) throws IOException {
        mOperator = stream.readString();
        mLac = stream.readString();
        mCid = stream.readString();
    }

    public int getClassID() { return NetworkObject.TYPE_CELL_UPDATE; }

    public int getClassVersion() { return 1; }
}
