/*
 * Stores the pro flag in the first ProModel row of the ActiveAndroid database.
 */
package com.welrovik.instagrids.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * The pro upgrade flag, kept in one row of the app's database.
 */
@Table(name = "ProModel")
public class ProModel extends Model {

    @Column(name = "bought")
    public boolean bought;

    public static boolean isProBought() {
        ProModel model = new Select().from(ProModel.class).executeSingle();
        // Having no row yet counts as not bought.
        return model != null && model.bought;
    }

    public static void setProBought(boolean bought) {
        ProModel model = new Select().from(ProModel.class).executeSingle();
        // The first write creates the row; later writes update the row that executeSingle returns.
        if (model == null) {
            model = new ProModel();
        }
        model.bought = bought;
        model.save();
    }
}
