/*
 * Serves as one shared entry point that lazily creates and caches helpers for application control,
 * device, OTA update, key and log features. getInstance stores the caller's context in a static
 * field, and each getter passes the context current at its first call to the helper it builds. A
 * helper that already exists keeps its first context even if later getInstance calls store a new
 * one. All getters lock on the same class object, so only one helper is built at a time across the
 * whole manager.
 */
package com.ft.possystem;

import android.content.Context;

import com.ft.possystem.application.PosApplication;
import com.ft.possystem.device.PosDevice;
import com.ft.possystem.key.PosKey;
import com.ft.possystem.log.PosLog;
import com.ft.possystem.update.PosOtaUpdate;

public class PosSystemManager {

    public static PosSystemManager mPosSystemManager;
    public static Context mContext;

    PosApplication mPosApplication;
    PosDevice mPosDevice;
    PosOtaUpdate mPosOtaUpdate;
    PosKey mPosKey;
    PosLog mPosLog;

    public static PosSystemManager getInstance(Context context)
    {
        // Runs before the null check, so every call replaces the stored context, even when the
        // single instance already exists.
        mContext = context;
        if(mPosSystemManager  == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosSystemManager == null)
                {
                    mPosSystemManager = new PosSystemManager();
                }
            }
        }
        return mPosSystemManager;
    }

    public PosApplication getPosApplication()
    {
        if(mPosApplication == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosApplication == null)
                {
                    mPosApplication = new PosApplication(mContext);
                }
            }
        }
        return mPosApplication;
    }
    public PosDevice getPosDevice()
    {
        if(mPosDevice == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosDevice == null)
                {
                    mPosDevice = new PosDevice(mContext);
                }
            }
        }
        return mPosDevice;
    }
    public PosOtaUpdate getPosOtaUpdate()
    {
        if(mPosOtaUpdate == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosOtaUpdate == null)
                {
                    mPosOtaUpdate = new PosOtaUpdate(mContext);
                }
            }
        }
        return mPosOtaUpdate;
    }
    /**
     * Private, and unlike the other getters it builds its helper without any context.
     */
    private PosKey getPosKey()
    {
        if(mPosKey == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosKey == null)
                {
                    mPosKey = new PosKey();
                }
            }
        }
        return mPosKey;
    }
    public PosLog getPosLog()
    {
        if(mPosLog == null)
        {
            synchronized(PosSystemManager.class)
            {
                if(mPosLog == null)
                {
                    mPosLog = new PosLog(mContext);
                }
            }
        }
        return mPosLog;
    }
}
