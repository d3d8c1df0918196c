/*
 * Mapping for switchMap that returns the network-state live data held by an upload result, so
 * observers can track that upload's loading state and its errors.
 */
package com.zalrevo.business.main.user

import android.arch.core.util.Function
import android.arch.lifecycle.LiveData

import com.zalrevo.business.request.Detailing
import com.zalrevo.business.request.NetworkState

internal object ImgUrlStatusFunction : Function<Detailing<List<String>>, LiveData<NetworkState>> {

    override fun apply(detailing: Detailing<List<String>>): LiveData<NetworkState> {
        return detailing.networkState
    }
}
