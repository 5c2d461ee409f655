// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: an Activity that shows the view onCreateView() returns
// and lets Cocos2dxHelper give the package name. The engine itself (its GL renderer and native code) is not here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
