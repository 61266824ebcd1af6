/*
 * Keeps task progress in static tables: a state byte per task id, a fixed set of slots holding
 * loaded TaskData, and a packed list of accepted tasks with per-objective counters. init sizes the
 * tables. loadTask fills a slot, acceptTask adds an accepted entry with its counters, and the
 * onEvent wrappers decrement counters or match triggers until completeTask marks the task done.
 * finishTask then frees the slot and the accepted entry. A state byte becomes 1 in loadTask, 2 in
 * acceptTask, 3 in completeTask and 4 in finishTask, and saveTasks and loadTasks write and read
 * all of this as one record per save index.
 */
package com.game.task;

import com.game.base.ResourceReader;
import java.io.IOException;

public final class TaskManager {

    /**
     * Indexed by task id (mid), not by slot; init allocates taskCount entries.
     */
    static byte[] taskStates;
    static short taskCount;
    /**
     * Loaded task data by slot, null when the slot is empty; accepted entries refer to tasks by
     * slot index, so a slot must stay put while its task is accepted.
     */
    public static TaskData[] tasks;
    static int taskSlots;
    static byte acceptCapacity;
    /**
     * Slot index of each accepted task, packed at 0..acceptedCount-1; unused entries hold -1.
     */
    static short[] acceptedIds;
    /**
     * Per accepted entry, one counter per objective pair of the task's paras, decremented by
     * onEvent; acceptTask fills it only for task types 0 and 1.
     */
    static short[][] acceptedParas;
    static byte acceptedCount;
    /**
     * clearAll drops this; nothing else in this class reads or writes it.
     */
    public static byte[] pendingData;

    /**
     * Half-open test, true when j <= i < k: inRange(5, 5, 8) is true and inRange(8, 5, 8) is
     * false.
     */
    public static final boolean inRange(int i, int j, int k) {
        if (i >= j && i < k)
            return true;
        else
            return false;
    }

    /**
     * True when (i, j) lies in the box with x in [k, l) and y in [i1, j1), using the half-open
     * inRange on both axes.
     */
    public static final boolean inRect(int i, int j, int k, int l, int i1, int j1) {
        if (!inRange(i, k, l))
            return false;
        if (!inRange(j, i1, j1))
            return false;
        else
            return true;
    }

    /**
     * Joins two bytes low byte first; the masks undo sign extension, so bytes 0x34, 0x12 give
     * 0x1234, and 0xFF, 0x00 give 255 rather than -1.
     */
    public static final short bytesToShort(byte byte0, byte byte1) {
        return (short) (byte0 & 0xff | byte1 << 8 & 0xff00);
    }

    public static final String getTaskTitle(int i) {
        return tasks[i].title;
    }

    /**
     * Reads record "Tasks"+i in the layout saveTasks writes and refills the tables in place, so
     * init must already have sized them to match the save. Slots whose flag byte is 1 get a fresh
     * TaskData read from /mission.dat by task id; other slots keep their current contents. Any
     * exception, such as a record that is too short, is printed and leaves the load stopped
     * partway.
     */
    public static final void loadTasks(int i) {
        try {
            System.out.println("rmsLoad");
            byte data[] = ResourceReader.loadRecord(new StringBuffer().append("Tasks").append(i).toString());
            int j = 0;
            // taskCount state bytes come first; this must equal the taskStates.length that
            // saveTasks wrote.
            for (int k = 0; k < taskCount; k++) {
                taskStates[k] = data[j++];
                System.out.println(new StringBuffer().append("taskstate:").append(taskStates[k]).toString());
            }

            for (int l = 0; l < tasks.length; l++) {
                byte flag;
                if ((flag = data[j++]) == 1) {
                    tasks[l] = new TaskData();
                    short taskId = bytesToShort(data[j++], data[j++]);
                    System.out.println(new StringBuffer().append("initTask: ").append(l).append(" ").append(taskId).toString());
                    tasks[l].load("/mission.dat", taskId);
                }
            }
            acceptedCount = data[j++];
            System.out.println(new StringBuffer().append("mGetTaskCount: ").append(acceptedCount).toString());
            for (int i1 = 0; i1 < acceptedCount; i1++) {
                acceptedIds[i1] = bytesToShort(data[j++], data[j++]);
                System.out.println(new StringBuffer().append("mTaskId[").append(i1).append("]:").append(acceptedIds[i1]).toString());
                byte paraCount;
                // The count byte is read signed, so only counts from 1 to 127 load counters; a
                // count of 0 leaves this acceptedParas entry untouched.
                if ((paraCount = data[j++]) > 0) {
                    System.out.println(new StringBuffer().append("ParaLen:").append(paraCount).toString());
                    acceptedParas[i1] = new short[paraCount];
                    for (int j1 = 0; j1 < paraCount; j1++) {
                        acceptedParas[i1][j1] = bytesToShort(data[j++], data[j++]);
                        System.out.println(new StringBuffer().append("Para:").append(acceptedParas[i1][j1]).toString());
                    }
                }
            }
            System.out.println(new StringBuffer().append("load Task").append(i).toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds record "Tasks"+i in two passes, first sizing the buffer and then filling it in the
     * same order. Example: 10 task states, three slots with one loaded, and one accepted task with
     * two counters give 10 + (1 + 1 + 3) + 1 + (2 + 1 + 4) = 23 bytes.
     */
    public static final void saveTasks(int i)
            throws Exception {
        System.out.println("rmsSave");
        int j = taskStates.length;
        for (int k = 0; k < tasks.length; k++) {
            if (tasks[k] == null)
                j++;
            else
                j += 3;
        }

        // One byte for acceptedCount.
        j++;
        for (int l = 0; l < acceptedCount; l++) {
            j += 2;
            // Both branches add the one count byte; only a non-null counter array adds two bytes
            // per counter.
            if (acceptedParas[l] == null) {
                j++;
            } else {
                j++;
                for (int j1 = 0; j1 < acceptedParas[l].length; j1++)
                    j += 2;

            }
        }

        byte data[] = new byte[j];
        int pos = 0;
        for (int k1 = 0; k1 < taskStates.length; k1++) {
            data[pos++] = taskStates[k1];
            System.out.println(new StringBuffer().append("missionState: ").append(k1).append(" ").append(taskStates[k1]).toString());
        }

        for (int l1 = 0; l1 < tasks.length; l1++) {
            if (tasks[l1] == null) {
                data[pos++] = 0;
            } else {
                data[pos++] = 1;
                // Task ids and counters are written low byte first, the order bytesToShort expects
                // in loadTasks.
                data[pos++] = (byte) (tasks[l1].mid & 0xff);
                data[pos++] = (byte) (tasks[l1].mid >> 8 & 0xff);
                System.out.println(new StringBuffer().append("initTask: ").append(l1).append(" ").append(tasks[l1].mid).toString());
            }
        }

        data[pos++] = (byte) acceptedCount;
        System.out.println(new StringBuffer().append("mGetTaskCount: ").append(acceptedCount).toString());
        for (int i2 = 0; i2 < acceptedCount; i2++) {
            data[pos++] = (byte) (acceptedIds[i2] & 0xff);
            data[pos++] = (byte) (acceptedIds[i2] >> 8 & 0xff);
            System.out.println(new StringBuffer().append("mTaskId[").append(i2).append("]:").append(" ").append(acceptedIds[i2]).append(" ").append(acceptedParas[i2] == null).toString());
            if (acceptedParas[i2] == null) {
                data[pos++] = 0;
            } else {
                data[pos++] = (byte) acceptedParas[i2].length;
                System.out.println(new StringBuffer().append("ParaLen:").append(acceptedParas[i2].length).toString());
                for (int j2 = 0; j2 < acceptedParas[i2].length; j2++) {
                    data[pos++] = (byte) (acceptedParas[i2][j2] & 0xff);
                    data[pos++] = (byte) (acceptedParas[i2][j2] >> 8 & 0xff);
                    System.out.println(new StringBuffer().append("Para:").append(i2).append("").append(acceptedParas[i2][j2]).toString());
                }

            }
        }

        System.out.println(new StringBuffer().append("Tasks:").append(j).toString());
        ResourceReader.saveRecord(new StringBuffer().append("Tasks").append(i).toString(), data, data.length);
    }

    public static final int getAcceptedCount() {
        return acceptedCount;
    }

    /**
     * i here and in the getters below is an accepted index, mapped through acceptedIds to a slot;
     * it is not a slot or a task id.
     */
    public static final String getDescription(int i) {
        return tasks[acceptedIds[i]].description;
    }

    public static final String getAcceptedTitle(int i) {
        return tasks[acceptedIds[i]].title;
    }

    public static final int getState(int i) {
        // Reads value0 from the task data, not the progress byte in taskStates.
        return tasks[acceptedIds[i]].value0;
    }

    public static final int getParaCount(int i) {
        return acceptedParas[i].length;
    }

    /**
     * The counter starts equal to paras[j * 2 + 1] and onEvent decrements it, so the difference is
     * the number of matches counted so far: a target of 3 with counter 1 returns 2.
     */
    public static final int getParaRemaining(int i, int j) {
        return tasks[acceptedIds[i]].paras[j * 2 + 1] - acceptedParas[i][j];
    }

    public static final int getParaTotal(int i, int j) {
        return tasks[acceptedIds[i]].paras[j * 2 + 1];
    }

    /**
     * Drops every table and zeros the sizes; the tasks array keeps its length, with each TaskData
     * cleared and its slot set to null.
     */
    public static final void clearAll() {
        if (taskStates != null)
            taskStates = null;
        if (acceptedIds != null)
            acceptedIds = null;
        if (acceptedParas != null) {
            for (int i = 0; i < acceptedParas.length; i++) {
                if (acceptedParas[i] != null) {
                    acceptedParas[i] = null;
                }
            }

            acceptedParas = (short[][]) null;
        }
        if (tasks != null) {
            for (int j = 0; j < tasks.length; j++) {
                if (tasks[j] != null) {
                    tasks[j].clear();
                    tasks[j] = null;
                }
            }
        }
        if (pendingData != null) {
            pendingData = null;
        }
        taskCount = 0;
        taskSlots = 0;
        acceptCapacity = 0;
        acceptedCount = 0;
    }

    /**
     * Sizes the tables for i task ids, j slots and k accepted entries. k is narrowed to a byte, so
     * only 1 to 127 builds the accepted arrays, and a count of 0 leaves the matching table as it
     * was.
     */
    public static final void init(int i, int j, int k) throws IOException {
        taskCount = (short) i;
        if (taskCount > 0)
            taskStates = new byte[taskCount];

        taskSlots = j;
        if (taskSlots > 0)
            tasks = new TaskData[taskSlots];

        acceptCapacity = (byte) k;
        if (acceptCapacity > 0) {
            acceptedIds = new short[acceptCapacity];
            acceptedParas = new short[acceptCapacity][];
            for (int l = 0; l < acceptCapacity; l++) {
                acceptedIds[l] = -1;
            }
        }
    }

    /**
     * Searches the slots for task id i and returns the negated slot index when found. Otherwise it
     * returns the lowest free slot, or taskSlots when every slot is taken; the k < j test keeps
     * the first free slot, since j only drops below taskSlots once.
     */
    static final int findSlot(int i) {
        int j = taskSlots;
        for (int k = 0; k < taskSlots; k++) {
            if (tasks[k] != null && tasks[k].mid == i)
                return -k;

            if (tasks[k] == null && k < j)
                j = k;
        }

        if (j == taskSlots) {
            System.out.println("error: -------------任务容器满了---------");
        }
        return j;
    }

    /**
     * Loads task i from resource s into a free slot, or returns the slot that already holds it by
     * negating findSlot's result back. A fresh load moves a state of 0 to 1 and leaves any later
     * state alone.
     */
    public static final int loadTask(String s, int i) {
        System.out.println(new StringBuffer().append("加载任务:").append(i).toString());
        int j;
        // -1 means no task was loaded: every slot is full, or the task data failed to load.
        if ((j = findSlot(i)) == taskSlots)
            return -1;
        if (j >= 0) {
            tasks[j] = new TaskData();
            try {
                tasks[j].load(s, i);
            } catch (Exception exception) {
                exception.printStackTrace();
                // Emptying the slot again keeps a failed load from leaving a half-filled TaskData
                // in it.
                tasks[j] = null;
                return -1;
            }
            if (taskStates[i] == 0)
                taskStates[i] = 1;
            return j;
        } else {
            return -j;
        }
    }

    public static final String getScriptName(int i) {
        return tasks[acceptedIds[i]].scriptName;
    }

    /**
     * Accepts task id i only from state 1 and while acceptedCount is below capacity; the new entry
     * goes at index acceptedCount and holds the task's slot index.
     */
    public static final void acceptTask(int i) {
        if (taskStates[i] == 1) {
            System.out.println(new StringBuffer().append(acceptedCount).append("/").append(acceptedIds.length).toString());
            if (acceptedCount >= acceptedIds.length) {
                System.out.println("任务容器慢了");
            } else {
                for (int j = 0; j < taskSlots; j++) {
                    if (tasks[j] != null && tasks[j].mid == i) {
                        acceptedIds[acceptedCount] = (short) j;
                        tasks[j].print();
                        break;
                    }
                }

                System.out.println(new StringBuffer().append("取得任务:").append(tasks[acceptedIds[acceptedCount]].title).toString());
                // For types 0 and 1, paras is read as (key, target) pairs and the targets become
                // the starting counters: paras {5, 3, 7, 1} gives counters {3, 1}.
                if (tasks[acceptedIds[acceptedCount]].type == 0 || tasks[acceptedIds[acceptedCount]].type == 1) {
                    acceptedParas[acceptedCount] = new short[tasks[acceptedIds[acceptedCount]].paras.length / 2];
                    for (int k = 1; k < tasks[acceptedIds[acceptedCount]].paras.length; k += 2) {
                        acceptedParas[acceptedCount][k / 2] = tasks[acceptedIds[acceptedCount]].paras[k];
                        System.out.println(new StringBuffer().append(tasks[acceptedIds[acceptedCount]].paras[k - 1]).append(" ").append(tasks[acceptedIds[acceptedCount]].paras[k]).toString());
                    }

                }
                // State and count change only after the entry is filled, so acceptedCount never
                // covers an unfilled entry.
                taskStates[i] = 2;
                acceptedCount++;
            }
        } else {
            System.out.println(new StringBuffer().append("GetTask Error ID:").append(i).append(" state:").append(taskStates[i]).toString());
        }
    }

    /**
     * kind selects the event kind, 0 to 3, and is matched against each accepted task's type. Only
     * tasks in state 2 react. Returns the accepted index of the first task this event completes,
     * or -1. Later tasks are not checked once one completes.
     */
    static final int onEvent(int kind, int key, int state, int x, int y) {
        // The id test skips unused -1 entries before anything reads tasks[id].
        try {
            for (int j1 = 0; j1 < acceptedCount; j1++) {
                short id;
                if ((id = acceptedIds[j1]) >= 0 && taskStates[tasks[id].mid] == 2) {
                    if (kind == 0 && tasks[id].type == 0 || kind == 1 && tasks[id].type == 1) {
                        if (tasks[id].type == 0) {
                            System.out.println(new StringBuffer().append("监听任务:").append(tasks[id].title).toString());
                            for (int k1 = 0; k1 < getParaCount(j1); k1++) {
                                System.out.println(new StringBuffer().append(getParaRemaining(j1, k1)).append("/").append(getParaTotal(j1, k1)).toString());
                            }

                        }
                        if (tasks[id].type == 1) {
                            System.out.println(new StringBuffer().append("监听任务:").append(tasks[id].title).toString());
                            for (int l1 = 0; l1 < getParaCount(j1); l1++) {
                                System.out.println(new StringBuffer().append(getParaRemaining(j1, l1)).append("/").append(getParaTotal(j1, l1)).toString());
                            }

                        }
                        // A matching key decrements its counter once and never below zero, and the
                        // task completes only when every counter of the entry is zero. With paras
                        // {5, 3, 7, 1}, one key 7 event leaves {3, 0}, and three key 5 events
                        // reach {0, 0} and complete it. A key listed twice decrements both of its
                        // counters on one event.
                        for (int i2 = 0; i2 < tasks[id].paras.length; i2 += 2) {
                            if (key != tasks[id].paras[i2] || acceptedParas[j1][i2 / 2] <= 0) {
                                continue;
                            }
                            acceptedParas[j1][i2 / 2]--;
                            if (acceptedParas[j1][i2 / 2] <= 0) {
                                boolean flag = true;
                                for (int j2 = 0; j2 < acceptedParas[j1].length; j2++) {
                                    if (acceptedParas[j1][j2] > 0) {
                                        flag = false;
                                        break;
                                    }
                                }

                                if (flag) {
                                    completeTask(j1);
                                    return j1;
                                }
                            }
                        }

                    } else if (kind == 2 && tasks[id].type == 2) {
                        System.out.println(new StringBuffer().append("监听任务:").append(tasks[id].title).toString());
                        // Type 2 completes as soon as key equals finishNpcExValue.
                        if (key == tasks[id].finishNpcExValue) {
                            completeTask(j1);
                            return j1;
                        }
                    } else if (kind == 3 && tasks[id].type == 3) {
                        // key and state must equal paras[0] and paras[1]; with paras[2], paras[3]
                        // and paras[4] set to 10, 20 and 3, positions with x from 7 to 12 and y
                        // from 17 to 22 match.
                        if (key == tasks[id].paras[0] && state == tasks[id].paras[1]) {
                            // Matches when position (x, y) lies in the square of half-size
                            // paras[4] around (paras[2], paras[3]). The lower edge is inside and
                            // the upper edge is outside.
                            if (inRect(x, y, tasks[id].paras[2] - tasks[id].paras[4], tasks[id].paras[2] + tasks[id].paras[4], tasks[id].paras[3] - tasks[id].paras[4], tasks[id].paras[3] + tasks[id].paras[4])) {
                                completeTask(j1);
                                return j1;
                            }
                        }
                    }
                }
            }

        } catch (Exception exception) {
            // Any exception thrown during the scan is printed, and the method falls through to -1.
            exception.printStackTrace();
        }
        return -1;
    }

    /**
     * Kind 3 wrapper: i is the key, j the state and (k, l) the position checked against type 3
     * tasks.
     */
    public static final int findTrigger(int i, int j, int k, int l) {
        return onEvent(3, i, j, k, l);
    }

    /**
     * Kind 2 wrapper, completing type 2 tasks whose finishNpcExValue equals i.
     */
    public static final int findByCommand(int i) {
        return onEvent(2, i, 0, 0, 0);
    }

    /**
     * Kind 1 wrapper, counting key i against the counters of type 1 tasks.
     */
    public static final int findByItem(int i) {
        return onEvent(1, i, 0, 0, 0);
    }

    /**
     * Sets state 3 without checking the previous state; the accepted entry stays until finishTask
     * removes it.
     */
    public static final void completeTask(int i) {
        taskStates[tasks[acceptedIds[i]].mid] = 3;
        System.out.println(new StringBuffer().append("任务:").append(tasks[acceptedIds[i]].title).append(" 完成").toString());
    }

    public static final int getTaskId(int i) {
        return tasks[acceptedIds[i]].mid;
    }

    /**
     * Appends "_finish" to the task's script name, or returns null when the task has none.
     */
    public static final String getFinishScriptName(int i) {
        System.out.println(new StringBuffer().append("GetFinishTaskScript:").append(tasks[acceptedIds[i]].scriptName).toString());
        if (tasks[acceptedIds[i]].scriptName == null)
            return null;
        else
            return new StringBuffer().append(tasks[acceptedIds[i]].scriptName).append("_finish").toString();
    }

    /**
     * Removes accepted entry i and shifts later entries down one place so the list stays packed:
     * with three entries, removing index 0 moves entries 1 and 2 to 0 and 1 and sets index 2 to
     * -1.
     */
    static final void removeAccepted(int i) {
        acceptedIds[i] = -1;
        if (acceptedParas[i] != null)
            acceptedParas[i] = null;
        acceptedCount--;
        System.out.println(new StringBuffer().append("放弃任务： mGetTaskCount:").append(acceptedCount).toString());
        for (int j = i; j < acceptedCount; j++) {
            acceptedIds[j] = acceptedIds[j + 1];
            acceptedParas[j] = acceptedParas[j + 1];
            acceptedIds[j + 1] = -1;
            if (acceptedParas[j + 1] != null)
                acceptedParas[j + 1] = null;
        }
    }

    /**
     * Acts only from state 3. It sets state 4, clears and frees the task's slot, then removes the
     * accepted entry, so later accepted indices drop by one. The slot is freed first because
     * removeAccepted overwrites acceptedIds[i].
     */
    public static final void finishTask(int i) {
        if (taskStates[tasks[acceptedIds[i]].mid] == 3) {
            System.out.println(new StringBuffer().append("任务:").append(tasks[acceptedIds[i]].title).append(" 结束").toString());
            taskStates[tasks[acceptedIds[i]].mid] = 4;
            tasks[acceptedIds[i]].clear();
            tasks[acceptedIds[i]] = null;
            removeAccepted(i);
        }
    }
}
