/*
 * Holds one grid option as nine values in a Matrix plus locked and selected flags, and builds the
 * fixed catalogue of options. populate creates 33 entries in a set order, each with its own
 * Matrix. Every entry starts unselected. The first six are always unlocked, and the other 27 are
 * locked exactly when the caller is not pro. The flags are plain mutable fields with no
 * synchronization, so callers flip them directly through the setters.
 */
package com.welrovik.instagrids.models;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.List;

public class GridsModel {

    private boolean isLocked;
    private boolean isSelected;
    /**
     * The Matrix serves here only as a container for nine numbers; nothing in this class applies
     * it as a transform.
     */
    private Matrix gridType;

    /**
     * The matrix reference is stored as given, so later changes to that Matrix are visible through
     * this model.
     */
    public GridsModel(Matrix gridType, boolean isLocked, boolean isSelected) {
        this.gridType = gridType;
        this.isLocked = isLocked;
        this.isSelected = isSelected;
    }

    /**
     * Returns the stored instance itself, so a caller that mutates it changes this model too.
     */
    public Matrix getGridType() {
        return gridType;
    }

    public void setGridType(Matrix gridType) {
        this.gridType = gridType;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    @Override
    public String toString() {
        return "GridsModel{" +
                "gridType=" + gridType +
                ", isLocked=" + isLocked +
                ", isSelected=" + isSelected +
                '}';
    }

    /**
     * Each call returns a fresh list with fresh Matrix objects. For example,
     * populate(false).get(5).isLocked() is false and get(6).isLocked() is true, while
     * populate(true) leaves all 33 unlocked.
     */
    public static List<GridsModel> populate(boolean pro) {
        List<GridsModel> gridsModels = new ArrayList<>();
        // One variable is reused, but a new Matrix is created before every setValues, so no two
        // entries share an instance.
        Matrix matrix;

        matrix = new Matrix(); //--Grid--1:
        // setValues reads the nine floats row by row, so the first three values form row 0. In
        // this entry only that row is non-zero.
        matrix.setValues(new float[]{1, 1, 1,
                0, 0, 0,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--2:
        matrix.setValues(new float[]{1, 1, 1,
                1, 1, 1,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--3:
        matrix.setValues(new float[]{1, 1, 1,
                1, 1, 1,
                1, 1, 1});
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--4:
        // Entries 4 and 5 use the same value patterns in their non-zero rows as 1 and 2 but with a
        // 2 in the middle column.
        matrix.setValues(new float[]{1, 2, 1,
                0, 0, 0,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--5:
        matrix.setValues(new float[]{1, 2, 1,
                1, 2, 1,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--6:
        matrix.setValues(new float[]{2, 1, 2,
                1, 2, 1,
                2, 1, 2});
        // Entry 6 is the last one built with isLocked always false.
        gridsModels.add(new GridsModel(matrix, false, false));

        matrix = new Matrix(); //--Grid--7:
        matrix.setValues(new float[]{2, 1, 1,
                0, 0, 0,
                0, 0, 0});
        // From here on, isLocked is !pro, so the lock state depends only on the argument.
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--8:
        matrix.setValues(new float[]{2, 1, 2,
                0, 0, 0,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--9:
        matrix.setValues(new float[]{1, 1, 2,
                0, 0, 0,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--10:
        // Entries 7 to 9 fill only row 0, and entries 10 to 14 fill rows 0 and 1.
        matrix.setValues(new float[]{2, 1, 1,
                2, 1, 1,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--11:
        matrix.setValues(new float[]{1, 1, 2,
                1, 1, 2,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--12:
        matrix.setValues(new float[]{2, 1, 2,
                2, 1, 2,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--13:
        matrix.setValues(new float[]{2, 1, 2,
                1, 2, 1,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--14:
        matrix.setValues(new float[]{1, 2, 1,
                2, 1, 2,
                0, 0, 0});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--15:
        // From entry 15 through 33, all three rows hold non-zero values.
        matrix.setValues(new float[]{2, 2, 2,
                1, 1, 1,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--16:
        matrix.setValues(new float[]{2, 2, 2,
                1, 1, 1,
                1, 1, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--17:
        matrix.setValues(new float[]{1, 1, 1,
                2, 2, 2,
                1, 1, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--18:
        matrix.setValues(new float[]{1, 1, 1,
                2, 2, 2,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--19:
        matrix.setValues(new float[]{1, 1, 1,
                1, 1, 1,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--20:
        matrix.setValues(new float[]{1, 1, 2,
                1, 1, 2,
                1, 1, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--21:
        matrix.setValues(new float[]{1, 2, 2,
                1, 2, 2,
                1, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--22:
        matrix.setValues(new float[]{1, 2, 1,
                1, 2, 1,
                1, 2, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--23:
        matrix.setValues(new float[]{2, 1, 1,
                2, 1, 1,
                2, 1, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--24:
        matrix.setValues(new float[]{2, 1, 2,
                2, 1, 2,
                2, 1, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--25:
        matrix.setValues(new float[]{1, 2, 1,
                2, 1, 2,
                1, 2, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--26:
        matrix.setValues(new float[]{2, 2, 2,
                2, 1, 2,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--27:
        matrix.setValues(new float[]{1, 1, 1,
                1, 2, 1,
                1, 1, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--28:
        // Entries 28 and 29 put their 1s along the two diagonals and 2s elsewhere.
        matrix.setValues(new float[]{2, 2, 1,
                2, 1, 2,
                1, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));


        matrix = new Matrix(); //--Grid--29:
        matrix.setValues(new float[]{1, 2, 2,
                2, 1, 2,
                2, 2, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--30:
        matrix.setValues(new float[]{1, 1, 2,
                1, 1, 2,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--31:
        matrix.setValues(new float[]{2, 1, 1,
                2, 1, 1,
                2, 2, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--32:
        matrix.setValues(new float[]{2, 2, 2,
                2, 1, 1,
                2, 1, 1});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        matrix = new Matrix(); //--Grid--33:
        matrix.setValues(new float[]{2, 2, 2,
                1, 1, 2,
                1, 1, 2});
        gridsModels.add(new GridsModel(matrix, !pro, false));

        // Insertion order is kept, so index i holds the entry labelled Grid i+1.
        return gridsModels;
    }
}
