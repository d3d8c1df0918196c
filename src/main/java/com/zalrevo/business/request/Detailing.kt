/*
 * Holds one observable item together with its request state and a retry callback.
 */
package com.zalrevo.business.request

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

data class Detailing <T>(
        val data: MutableLiveData<T>,
        val networkState: LiveData<NetworkState>,
        val retry: () -> Unit
)
