package com.game.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.MidletRunner;

/** TaskManager's lifecycle and event kinds, TaskTracker's route, wrong paths and direction (shipped tasks 2, 1, 11). */
@RunWith(MidletRunner.class)
public class TaskRulesTest {

    /**
     * Loads task `id` from the shipped mission file and accepts it, ignoring the slot loadTask
     * returns.
     */
    private static void accept(int id) {
        TaskManager.loadTask("/mission.dat", id);
        TaskManager.acceptTask(id);
    }

    @Test
    public void lifecycleAndEventKinds() throws Exception {
        // TaskManager's state is static, so tasks accepted by an earlier test would otherwise
        // still fill the list.
        TaskManager.clearAll();
        TaskManager.init(80, 2, 2);
        // only a loaded task (state 1) can be accepted
        TaskManager.acceptTask(2);
        assertEquals(0, TaskManager.getAcceptedCount());
        int slot = TaskManager.loadTask("/mission.dat", 2);
        assertEquals(1, TaskManager.taskStates[2]);
        // Loading a task that is already loaded returns the slot it already has instead of taking
        // a second one.
        assertEquals(slot, TaskManager.loadTask("/mission.dat", 2));
        TaskManager.acceptTask(2);
        assertEquals(2, TaskManager.taskStates[2]);
        accept(1);
        assertEquals(2, TaskManager.getAcceptedCount());
        // both slots are taken: a third task is not loaded
        assertEquals(-1, TaskManager.loadTask("/mission.dat", 11));
        // A refused load leaves the task's state at 0, so it can still be loaded once a slot frees
        // up.
        assertEquals(0, TaskManager.taskStates[11]);
        // reach a place (kind 3): map 13, state 0, within 2 tiles of (11,8); the upper edge is outside
        assertEquals(-1, TaskManager.findTrigger(8, 0, 11, 8));
        assertEquals(-1, TaskManager.findTrigger(13, 0, 13, 8));
        assertEquals(-1, TaskManager.findByCommand(2));
        // finishing needs state 3
        TaskManager.finishTask(0);
        assertEquals(2, TaskManager.getAcceptedCount());
        // (9,6) is 2 tiles below (11,8) on both axes and counts, while (13,8), 2 tiles above, did
        // not: the lower edge is inside.
        assertEquals(0, TaskManager.findTrigger(13, 0, 9, 6));
        assertEquals(3, TaskManager.taskStates[2]);
        // A task in state 3 no longer triggers, even on its exact spot.
        assertEquals(-1, TaskManager.findTrigger(13, 0, 11, 8));
        // The argument is the index in the accepted list, not the task id.
        assertEquals("t_task2_finish", TaskManager.getFinishScriptName(0));
        // The earlier finishTask(0) did nothing because the task was still in state 2.
        TaskManager.finishTask(0);
        assertEquals(4, TaskManager.taskStates[2]);
        // the list closes up: task 1 moves to index 0
        assertEquals(1, TaskManager.getAcceptedCount());
        assertEquals(1, TaskManager.getTaskId(0));
        // talk to an NPC (kind 2): only the smith's id 9
        assertEquals(-1, TaskManager.findByCommand(5));
        // The smith's id given as an item does not match: event kinds are not mixed.
        assertEquals(-1, TaskManager.findByItem(9));
        assertEquals(0, TaskManager.findByCommand(9));
        // Finishing task 1 empties the list, so task 11 is accepted at index 0.
        TaskManager.finishTask(0);
        // craft (kind 1): one of item 8
        accept(11);
        assertEquals(-1, TaskManager.findByItem(7));
        assertEquals(-1, TaskManager.findByCommand(8));
        assertEquals(0, TaskManager.findByItem(8));
        assertEquals(3, TaskManager.taskStates[11]);
        // Once task 11 is in state 3, a second craft finds nothing.
        assertEquals(-1, TaskManager.findByItem(8));
    }

    @Test
    public void routeStepsWrongPathsAndDirection() throws Exception {
        TaskTracker t = new TaskTracker();
        // no task: exits report nothing
        t.enterScene(11, 2, 1);
        t.load(2, 10);
        assertTrue(t.active);
        // task 2: on map 8 the way is area 12 (east exit); on map 13 the place (11,8)
        assertEquals(12, t.getTargetType());
        t.enterScene(12, 13, 0);
        // -2 means the target is a place and not an exit. X and Y then give the place.
        assertEquals(-2, t.getTargetType());
        assertEquals(11, t.getTargetX());
        assertEquals(8, t.getTargetY());
        // back to map 8 steps back on the route
        t.enterScene(10, 8, 2);
        assertEquals(12, t.getTargetType());
        // map 2 is off the route: the arrow leads back to the entrance used (1)
        t.enterScene(11, 2, 1);
        assertFalse(t.onRightPath);
        assertEquals(1, t.getTargetType());
        t.enterScene(0, 5, 3);
        assertEquals(3, t.getTargetType());
        // returning to a map of the wrong path cuts it there
        t.enterScene(0, 2, 4);
        assertEquals(1, t.pathLen);
        assertEquals(1, t.getTargetType());
        // any route map rejoins the route
        t.enterScene(10, 13, 0);
        assertTrue(t.onRightPath);
        assertEquals(0, t.pathLen);
        assertEquals(-2, t.getTargetType());
        // direction: 8 inside the range, axes 0/2/4/6, diagonals odd (tan 22.5 deg ~ 0.41)
        assertEquals(8, t.getDirection(5, 5, 6, 6, 2));
        assertEquals(0, t.getDirection(5, 0, 5, 10, 2));
        assertEquals(2, t.getDirection(15, 5, 5, 5, 2));
        assertEquals(4, t.getDirection(5, 15, 5, 5, 2));
        assertEquals(6, t.getDirection(0, 5, 5, 5, 2));
        // dx 3 against dy 10 is 0.3, under 0.41, so the direction stays on the axis. Below it, 5
        // against 10 is 0.5 and becomes diagonal 1.
        assertEquals(0, t.getDirection(8, 0, 5, 10, 2));
        assertEquals(1, t.getDirection(10, 0, 5, 10, 2));
        assertEquals(3, t.getDirection(10, 20, 5, 10, 2));
        assertEquals(5, t.getDirection(0, 20, 5, 10, 2));
        assertEquals(7, t.getDirection(0, 0, 5, 10, 2));
    }
}
