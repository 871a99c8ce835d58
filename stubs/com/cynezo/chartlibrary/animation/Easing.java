// Stand-in for the chart library (package com.cynezo.chartlibrary.animation), written for this project
// with only the members the project calls.
package com.cynezo.chartlibrary.animation;

/**
 * Easing curves of chart animations.
 */
public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
