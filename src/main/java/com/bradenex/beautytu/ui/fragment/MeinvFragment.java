/*
 * Empty BaseFragment subclass that inherits only the no-op data callback.
 */
package com.bradenex.beautytu.ui.fragment;

public class MeinvFragment extends BaseFragment{
}
