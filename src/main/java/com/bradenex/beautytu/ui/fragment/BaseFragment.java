/*
 * Fragment base that gives subclasses an empty hook for finished Tasks.
 */
package com.bradenex.beautytu.ui.fragment;

import android.support.v4.app.Fragment;

import com.bradenex.beautytu.controller.Task;

public class BaseFragment extends Fragment {
	public void onDataCallback(Task task){}
}
