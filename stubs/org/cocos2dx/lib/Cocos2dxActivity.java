// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: no renderer or script engine, it only
// hands itself to Cocos2dxHelper as the engine does when it starts.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine's onCreate also loads the native library and builds the game's view; this
        // stub does only this registration.
        Cocos2dxHelper.init(this);
    }
}
