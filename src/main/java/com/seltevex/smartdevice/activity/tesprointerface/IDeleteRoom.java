/*
 * Retrofit service interface whose one call sends the room id as a form-encoded POST field and
 * emits the parsed DeleteRoomBean through an RxJava Observable.
 */
package com.seltevex.smartdevice.activity.tesprointerface;

import com.seltevex.smartdevice.activity.bean.DeleteRoomBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface IDeleteRoom {



    @FormUrlEncoded
    @POST("deleteRoomInfoByRoomId.do")
    Observable<DeleteRoomBean> deleteRoom(@Field("roomId") String roomId);

}
