// Stand-in for TinyPinyin's Chinese city lexicon: the dictionary handed to Pinyin.Config.with (it adds no word readings here).
package com.github.promeg.tinypinyin.lexicons.android.cncity;

import android.content.Context;

public final class CnCityDict {
    private static CnCityDict instance;

    private CnCityDict() {
    }

    public static synchronized CnCityDict getInstance(Context context) {
        if (instance == null) instance = new CnCityDict();
        return instance;
    }
}
