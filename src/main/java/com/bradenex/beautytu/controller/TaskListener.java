/*
 * Callback given the whole Task, whose public fields carry the result.
 */
package com.bradenex.beautytu.controller;

public interface TaskListener {
	public void onTaskResult(Task task);
}
