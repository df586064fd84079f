// Stand-in for the video library's view manager, which no registry here serves: registered under the
// library's name with the player configuration it was given; no video view is rendered.
package com.brentvatne.exoplayer;

import android.view.View;
import com.facebook.react.uimanager.ViewManager;

public final class ReactExoplayerViewManager extends ViewManager<View, Object> {
    public final E1.m_2 config;

    public ReactExoplayerViewManager(E1.m_2 config) {
        this.config = config;
    }

    @Override
    public String getName() {
        return "RCTVideo";
    }
}
