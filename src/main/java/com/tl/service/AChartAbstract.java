/*
 * Contract for types that build an AChartEngine chart view for a context.
 */
package com.tl.service;

import android.content.Context;

import org.achartengine.GraphicalView;

public interface AChartAbstract {
	GraphicalView getCharView(Context ct);
}
