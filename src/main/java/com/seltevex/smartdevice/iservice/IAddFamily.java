/*
 * Retrofit interface for a form-encoded POST to Constants.ADD_FAMILY. The answer arrives as a
 * NormalGetBean through an Observable, and the request runs only once that Observable is
 * subscribed to.
 */
package com.seltevex.smartdevice.iservice;

import com.seltevex.smartdevice.activity.bean.NormalGetBean;
import com.seltevex.smartdevice.constants.Constants;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface IAddFamily {

    /**
     * Each entry of the map is its own form field, so an IdentityHashMap sends every room as its
     * own "roomName".
     */
    @FormUrlEncoded
    @POST(Constants.ADD_FAMILY)
    Observable<NormalGetBean> addFamily(@FieldMap Map<String, Object> map);
}
