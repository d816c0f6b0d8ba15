// Stand-in for AdMob's AdView (an ad service, not rebuilt): the project names it only as a field type.
package com.google.android.gms.ads;

public final class AdView {
}
