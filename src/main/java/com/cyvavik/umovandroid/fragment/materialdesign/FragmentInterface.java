package com.cyvavik.umovandroid.fragment.materialdesign;

/**
 * Page of the material design tasks screen's tabs.
 */
public interface FragmentInterface {

    int getFragmentType();

    String getTabDescription();
}
