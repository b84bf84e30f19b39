package com.cymevo.m.ctthread;

/**
 * A unit of work that {@link ThreadManager} runs on one of its threads.
 */
public abstract class TaskBase implements Runnable {
}
