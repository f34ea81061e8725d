/*
 * Stand-in for the VoIP demo's ITask: one piece of background work handed to
 * ThreadPoolManager.addTask.
 */
package com.voice.demo.tools.net;

public class ITask {
}
