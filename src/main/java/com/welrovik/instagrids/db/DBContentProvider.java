/*
 * Configures ActiveAndroid's content provider with a database named from the app_name string plus
 * ".database.db", at schema version 3, with ProModel as its only registered model class.
 */
package com.welrovik.instagrids.db;

import android.util.Log;

import com.activeandroid.Configuration;
import com.activeandroid.content.ContentProvider;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.models.ProModel;

public class DBContentProvider extends ContentProvider {
    @Override
    protected Configuration getConfiguration() {
        Configuration.Builder builder = new Configuration.Builder(getContext());
        return builder.setDatabaseVersion(3).setDatabaseName(getContext().getResources().getString(R.string.app_name) + ".database.db").addModelClass(ProModel.class).create();
    }

    public DBContentProvider() {
        Log.d("logd", "Initialize active android");
    }
}
