/*
 * Small replacement for the sticky list headers library's adapter type under its old
 * package name: the same interface as the served se.emilsjolander.stickylistheaders one,
 * which it extends (getHeaderView(int, View, ViewGroup), getHeaderId(int)).
 */
package com.emilsjolander.components.stickylistheaders;

public interface StickyListHeadersAdapter extends
		se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
