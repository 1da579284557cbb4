/*
 * Lets a host hand a fragment the StartupAction it should run.
 */
package com.beltarix.pro.main;

public interface IFragmentActionListener {
    void setStartupAction(StartupAction action);
}
