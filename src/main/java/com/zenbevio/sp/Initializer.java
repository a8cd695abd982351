package com.zenbevio.sp;

import android.content.Context;

public class Initializer {

    /**
     * Does nothing with the context, so calling it any number of times has no effect.
     */
    public static void init(Context context)
    {

    }
}
