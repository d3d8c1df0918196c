/*
 * Mapping for switchMap that returns the image-URL live data held by an upload result, so
 * observers of the mapped stream follow that result's own data holder.
 */
package com.zalrevo.business.main.user

import android.arch.core.util.Function
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.zalrevo.business.request.Detailing

internal object ImgUrlFunction : Function<Detailing<List<String>>, LiveData<List<String>>> {

    override fun apply(detailing: Detailing<List<String>>): MutableLiveData<List<String>> {
        return detailing.data
    }
}
