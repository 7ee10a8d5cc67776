/*
 * Callback pair for a UV index request: onSuccess receives a UvIndex, onFailure a Throwable.
 */
package com.kwabenaberko.openweathermaplib.implementation.callbacks;

import com.kwabenaberko.openweathermaplib.models.uvIndex.UvIndex;

/**
 * Callback interface
 */
public interface UvIndexCallback
{
    void onSuccess(UvIndex uvIndex);
    void onFailure(Throwable throwable);
}
