/*
 * Callbacks a FragmentWrapper sends on attach and detach, with its tag.
 */
package com.beltarix.pro.fragmentWrapper;

public interface IFragmentWrapperListener {

    void onFragmentAttached(String fragmentTag);

    void onFragmentDetached(String fragmentTag, boolean isCleaningComplete);
}
