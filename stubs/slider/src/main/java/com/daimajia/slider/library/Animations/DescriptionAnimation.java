// Stand-in for the app's copy of the daimajia slider library (its modified copy can't be had):
// the description animation; this stand-in shows descriptions without animating them.
package com.daimajia.slider.library.Animations;

public class DescriptionAnimation {
}
