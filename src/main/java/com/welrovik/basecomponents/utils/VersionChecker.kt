package com.welrovik.basecomponents.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.preference.PreferenceManager
import android.support.v4.content.pm.PackageInfoCompat
import android.util.Log
import com.afollestad.materialdialogs.MaterialDialog
import io.reactivex.Observable
import java.net.URL

class VersionChecker {

    companion object {

        /**
         * Asks the app store (host from the "store_host" setting) for the newest published version
         * code of this app and, when it is newer than the installed one, offers the store page.
         */
        fun checkAppVersion(activity: Activity) {
            val host = PreferenceManager.getDefaultSharedPreferences(activity).getString("store_host", "store.example")
            val packageName = activity.packageName
            val installed = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(packageName, 0))
            Observable.fromCallable { URL("http://$host/version?id=$packageName").readText().trim().toLong() }
                    .compose(RxUtils.ObservableIOToMainThreadScheduler())
                    .subscribe({ newest ->
                        if (newest > installed && !activity.isFinishing) {
                            MaterialDialog.Builder(activity)
                                    .content("A new version of this app is available.")
                                    .positiveText("Update")
                                    .negativeText("Later")
                                    .onPositive { _, _ ->
                                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$host/details?id=$packageName")))
                                    }
                                    .show()
                        }
                    }, { e -> Log.d("logd", "checkAppVersion: $e") })
        }
    }
}
