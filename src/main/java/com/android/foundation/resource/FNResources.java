package com.android.foundation.resource;

import com.android.foundation.FNApplicationHelper;
import com.android.foundation.FNApplication;

import java.util.HashMap;

/**
 * Resources looked up by name.
 */
public class FNResources {

    /**
     * The id of the drawable with the given name, 0 when there is none.
     */
    public static final HashMap<String, Integer> drawable = new HashMap<String, Integer>() {
        @Override
        public Integer get(Object name) {
            FNApplication application = FNApplicationHelper.application();
            return application.getResources().getIdentifier(String.valueOf(name), "drawable", application.getPackageName());
        }
    };
}
