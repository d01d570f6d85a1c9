/*
 * Retrofit interface: getAlarmWarning issues a GET to Constants.ALARMURL with its argument as the
 * "context" query parameter and emits the parsed Rest response as an Observable.
 */
package com.seltevex.smartdevice.service;

import com.seltevex.smartdevice.activity.bean.AlarmServiceBean;
import com.seltevex.smartdevice.activity.bean.Rest;
import com.seltevex.smartdevice.constants.Constants;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface IalarmService {


    @GET(Constants.ALARMURL)
    Observable<Rest<AlarmServiceBean>> getAlarmWarning(@Query("context") String context);
}
