// Stand-in for Cocos2d-x's JavaScript bridge: keeps every script it is asked to run instead of running it.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script passed to evalString in this process, in order. */
    public static final List<String> evaluatedScripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        evaluatedScripts.add(script);
    }
}
