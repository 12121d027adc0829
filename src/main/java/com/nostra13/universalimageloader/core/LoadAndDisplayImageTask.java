/*
 * Holds only the checked exception that tasks use to stop after an interrupt; the outer class
 * can't be instantiated.
 */
package com.nostra13.universalimageloader.core;

final class LoadAndDisplayImageTask {

    private LoadAndDisplayImageTask() {
    }

    /**
     * Thrown when a task sees that its thread was interrupted.
     */
    static class TaskCancelledException extends Exception {
    }
}
