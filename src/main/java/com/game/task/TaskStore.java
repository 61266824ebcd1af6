package com.game.task;

/**
 * The saved-task side of TaskManager under the names SaveManager uses. getName is the accepted
 * task's description and getText its title; both are "" while no task is accepted.
 */
public final class TaskStore {

    public static final void load(int i) {
        TaskManager.loadTasks(i);
    }

    public static final void save(int i) throws Exception {
        TaskManager.saveTasks(i);
    }

    public static final String getName(int i) {
        return i < TaskManager.getAcceptedCount() ? TaskManager.getDescription(i) : "";
    }

    public static final String getText(int i) {
        return i < TaskManager.getAcceptedCount() ? TaskManager.getAcceptedTitle(i) : "";
    }
}
