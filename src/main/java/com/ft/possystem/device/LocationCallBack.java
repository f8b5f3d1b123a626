/*
 * Receives a location result, either coordinates or a failure message.
 */
package com.ft.possystem.device;

public interface LocationCallBack {
    void onSuccess(double longitude, double latitude);
    void onFail(String info);
}
