/*
 * Stand-in for the pull-to-zoom view library's PullToZoomScrollViewEx: the app only
 * declares a field of this type (never set nor used), so the type is all there is.
 */
package com.ecloud.pulltozoomview;

public class PullToZoomScrollViewEx {
}
