/*
 * Runs a PackedIntVector with four columns through row appends, row insertion, column deltas,
 * whole-row and single-cell writes, row removal and an empty-row append, then prints the resulting
 * grid to standard error. It contains no assertions, so it fails only if one of these calls
 * throws. A reader has to check the printed rows by hand.
 */
package tests.danger.util.PackedIntVector;

import danger.util.PackedIntVector;

import junit.framework.TestCase;

public class TEST extends TestCase {

    public void testStuff() {

        PackedIntVector vec = new PackedIntVector(4);
        int[] r = new int[4];
        r[0] = 0; r[1] = 1; r[2] = 2; r[3] = 3;
        vec.newRow(r);
        vec.newRow(r);             // r = 0, 1, 2, 3
        vec.applyColumnDelta(0, 0);
        vec.applyColumnDelta(1, 1);
        vec.applyColumnDelta(2, 2);
        vec.applyColumnDelta(3, 3);
        vec.newRowAt(1, r);
        vec.applyColumnDelta(2, 1, 2, -1);
        vec.newRow(r);
        vec.newRow(r);
        vec.newRow(r);
        // The two-argument valueAt is handed r to receive row 5; r is then raised by 1 in each
        // column and written back as row 5.
        vec.valueAt(5, r);
        r[0]+=1; r[1]+=1; r[2]+=1; r[3]+=1;
        vec.setValue(5, r);
        // The one-argument valueAt returns an array. That array is lowered by 1 in each column and
        // written back cell by cell through the three-argument setValue.
        r = vec.valueAt(4);
        r[0]-=1; r[1]-=1; r[2]-=1; r[3]-=1;
        vec.setValue(4, 0, r[0]);
        vec.setValue(4, 1, r[1]);
        vec.setValue(4, 2, r[2]);
        vec.setValue(4, 3, r[3]);
        vec.removeRowAt(1);
        vec.newRow();

        dump(vec);
    }

    /**
     * Prints the row and column counts, then one line per row with the cell values separated by
     * commas.
     */
    private final void dump(PackedIntVector vec) {
        int numRows = vec.numRows();
        int numColumns = vec.numColumns();
        System.err.println(">>>>>  Test of PackedIntVector  <<<<<");
        System.err.println(">>>>>  mNumRows = " + numRows);
        System.err.println(">>>>>  mNumColumns = " + numColumns);


        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numColumns;	j++) { 
                if (j != 0) System.err.print(", ");
                System.err.print(vec.valueAt(i,j));
            }
            System.err.println();
        }
    }
}
