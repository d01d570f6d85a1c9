/*
 * observe only sets schedulers: nothing runs until something subscribes, then the call runs on an
 * io thread and every callback comes on the main thread.
 */
package com.seltevex.smartdevice.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a Retrofit call on the io scheduler and delivers its result on the main thread.
 */
public class BaseRetrofit {

    public static <T> Observable<T> observe(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
