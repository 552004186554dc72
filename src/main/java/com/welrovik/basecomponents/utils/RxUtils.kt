/*
 * Supplies reusable Rx transformers for compose(): upstream subscription work runs on the IO
 * scheduler and emissions are delivered on the Android main thread, with one variant for
 * Observable and one for Flowable.
 */
package com.welrovik.basecomponents.utils

import io.reactivex.FlowableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxUtils {

    companion object {

        /**
         * subscribeOn picks the scheduler for subscription whatever its place in the chain, while
         * observeOn moves only the downstream steps.
         */
        fun <T> ObservableIOToMainThreadScheduler(): ObservableTransformer<T, T> =
                ObservableTransformer { upstream ->
                    upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                }


        fun <T> FlowableIOToMainThreadScheduler(): FlowableTransformer<T, T> =
                FlowableTransformer { upstream ->
                    upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                }

    }
}
