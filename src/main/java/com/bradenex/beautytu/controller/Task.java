/*
 * Base for background jobs: a Runnable carrying request inputs and result fields that a subclass's
 * run() fills, while execu() hands it to the shared TaskManager pool.
 */
package com.bradenex.beautytu.controller;

import android.content.Context;

public abstract class Task implements Runnable {
	public int type = -1;
	public TaskListener listener = null;
	public Context context = null;
	public boolean isSuccess = false;
	public Object param = null;
	public Object resData = null;
	public int arg1;
	public int arg2;

	public String rspDesc;
	public int rspCode = 0;

	public Task(Context context, TaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void execu() {
		TaskManager.getInstance().addCommand(this);
	}
}
