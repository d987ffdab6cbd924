/*
 * Callbacks a pattern view sends when a pattern is started, cleared, extended by a cell and
 * completed.
 */
package com.ixrotix.app.core.screenlock;

import java.util.List;

public interface PatternListener {

    void onPatternStart();

    void onPatternCleared();

    void onPatternCellAdded(List pattern);

    void onPatternDetected(List pattern);
}
