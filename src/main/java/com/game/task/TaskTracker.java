/*
 * Tracks movement through scenes against a task's route toward its finish point. load(int, int)
 * reads the route and target from /tkp.bin. enterScene feeds each scene change to step, which
 * moves along the route, backs up, or records a detour. getTargetType and getDirection give the
 * caller the exit or direction to point to. save and load(String) keep progress in a record;
 * restoring first rereads the route from the file and then overlays the saved position and detour.
 */
package com.game.task;

import com.game.base.ResourceReader;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

public final class TaskTracker {

    //当前场景编号
    byte sceneIndex;
    //正确路线上的场景数量
    byte sceneCount;
    //正确路线上各场景的编号和接口
    byte[] sceneUids;
    byte[] scenePorts;
    //记录错误的路径
    byte[] pathPorts;
    byte[] pathUids;
    //路径的长度
    byte pathLen;
    //是否处于正确路线和正向
    boolean onRightPath;
    boolean reverse = false;
    //任务信息
    byte taskId;
    /**
     * Set by load(int, int) only when the task id is found in the file; enterScene does nothing
     * while it is false.
     */
    public boolean active = false;
    byte endNpcUid;
    byte endSceneUid;
    /**
     * finishSceneCol and finishSceneRow are returned by getTargetX and getTargetY; getTargetType
     * compares the current route scene with finishSceneUid going forward and with endSceneUid in
     * reverse.
     */
    byte finishSceneUid;
    byte finishSceneCol;
    byte finishSceneRow;
    byte finishSceneRange;

    /**
     * Reads the record written by save. The byte order is: active flag, task id, path
     * capacity, sceneIndex, reverse, onRightPath, pathLen, then one (uid, port) pair per path
     * step. Returns the active flag, or false if the first byte is not 1.
     */
    public final boolean load(String rms) {
        int idx = 0;
        try {
            byte[] buf = ResourceReader.loadRecord(rms);

            active = buf[idx++] == 1;

            if (active) {
                // Task id, then the path capacity that save wrote.
                int tmp = buf[idx++];
                int tmp2 = buf[idx++];
                // load(int, int) resets sceneIndex, reverse, onRightPath and pathLen, so the saved
                // values must be read after it.
                load(tmp, tmp2);

                sceneIndex = buf[idx++];
                reverse = buf[idx++] == 1;
                onRightPath = buf[idx++] == 1;
                pathLen = buf[idx++];

                // pathLen must not exceed the capacity just passed to load, or the copy runs past
                // the arrays.
                for (int i = 0; i < pathLen; ++i) {
                    pathUids[i] = buf[idx++];
                    pathPorts[i] = buf[idx++];
                }
            }

        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return active;
    }

    public final void save(String rms) {
        // Always 7 + 2 * pathLen bytes, so pathLen 3 gives 13; when inactive only the first byte
        // is written and the rest stay zero.
        byte temp[] = new byte[7 + 2 * pathLen];
        int idx = 0;
        if (active) {
            temp[idx++] = 1;
            temp[idx++] = taskId;
            // Stores the capacity of the path arrays, not pathLen, so that load can
            // reallocate them at the same size through load().
            temp[idx++] = (byte) pathUids.length;
            temp[idx++] = sceneIndex;

            if (reverse)
                temp[idx++] = 1;
            else
                temp[idx++] = 0;

            if (onRightPath)
                temp[idx++] = 1;
            else
                temp[idx++] = 0;

            temp[idx++] = pathLen;

            for (int i = 0; i < pathLen; i++) {
                temp[idx++] = pathUids[i];
                temp[idx++] = pathPorts[i];
            }
        } else
            temp[idx] = 0;

        ResourceReader.saveRecord(rms, temp, temp.length);
    }

    /**
     * Drops the route and detour arrays and zeros the counters; active and the target fields keep
     * their values.
     */
    public final void reset() {
        sceneUids = null;
        scenePorts = null;
        pathPorts = null;
        pathUids = null;
        sceneIndex = 0;
        sceneCount = 0;
        pathLen = 0;
    }

    public final void print() {
        System.out.println("mFinishSceneUid:" + finishSceneUid);
        System.out.println("mEndSceneUid:" + endSceneUid);
        System.out.println("mEndNpcUid:" + endNpcUid);
        System.out.println("mTaskSceneCount:" + sceneCount);

        for (int i = 0; i < sceneCount; i++) {
            System.out.println(sceneUids[i] + "_" + scenePorts[i]);
        }
    }

    /**
     * Scans the index at the start of /tkp.bin: a count byte, then for each task an id byte and an
     * int offset. On a match it calls skip with that offset and reads the finish and end fields
     * and then sceneCount (uid, port) pairs, and stops scanning. If no id matches, active stays
     * false and the old route arrays are kept. Either way the detour arrays are rebuilt at maxLen
     * and progress restarts at the first route scene.
     */
    public final void load(int task_id, int maxLen) throws IOException {
        //加载任务文件
        final String fileName = "/tkp.bin";
        int idx;

        ResourceReader reader = new ResourceReader(fileName);
        active = false;
        int fileLen = reader.readUnsignedByte();

        for (idx = 0; idx < fileLen; idx++) {
            int tid = reader.readUnsignedByte();
            System.out.println("ttaskid:" + tid);
            int startByte = reader.readInt();

            if (tid != task_id)
                continue;

            active = true;
            taskId = (byte) tid;

            reader.skip(startByte);

            // Each value is read unsigned and narrowed to a byte, so file values from 128 to 255
            // come back negative.
            finishSceneUid = (byte) reader.readUnsignedByte();
            System.out.println("mFinishSceneUid:" + finishSceneUid);
            finishSceneCol = (byte) reader.readUnsignedByte();
            System.out.println("mFinishSceneCol:" + finishSceneCol);
            finishSceneRow = (byte) reader.readUnsignedByte();
            System.out.println("mFinishSceneRow:" + finishSceneRow);
            finishSceneRange = (byte) reader.readUnsignedByte();
            System.out.println("mFinishSceneRange:" + finishSceneRange);
            endSceneUid = (byte) reader.readUnsignedByte();
            System.out.println("mEndSceneUid:" + endSceneUid);
            endNpcUid = (byte) reader.readUnsignedByte();
            System.out.println("mEndNpcUid:" + endNpcUid);
            sceneCount = (byte) reader.readUnsignedByte();
            System.out.println("mTaskSceneCount:" + sceneCount);

            sceneUids = null;
            scenePorts = null;

            sceneUids = new byte[sceneCount];
            scenePorts = new byte[sceneCount];

            //记录路径信息
            for (int i = 0; i < sceneCount; i++) {
                sceneUids[i] = (byte) reader.readUnsignedByte();
                System.out.println("mTaskSceneUid[" + i + "]:" + sceneUids[i]);
                scenePorts[i] = (byte) reader.readUnsignedByte();
                System.out.println("mTaskScenePort[" + i + "]:" + scenePorts[i]);
            }

            break;
        }

        reader.close();

        // The detour arrays are allocated only here, so maxLen bounds the detour length for step
        // and addWrongPath.
        pathPorts = null;
        pathPorts = new byte[maxLen];
        pathUids = null;
        pathUids = new byte[maxLen];
        pathLen = 0;

        //初始化信息
        sceneIndex = 0;
        onRightPath = true;
        reverse = false;

        print();
    }

    /**
     * Sets the direction that getTargetType checks: reverse looks for endSceneUid, forward for
     * finishSceneUid.
     */
    public final void refresh(boolean reverse) {
        this.reverse = reverse;
    }

    public final int getTargetX() {
        return finishSceneCol;
    }

    public final int getTargetY() {
        return finishSceneRow;
    }

    /**
     * Returns -1 in reverse on endSceneUid and -2 going forward on finishSceneUid. Otherwise it
     * returns the port stored for the current route scene, or, off route, the value stored with
     * the last detour step; pathLen is then at least 1 because step records one entry when it
     * leaves the route.
     */
    public final int getTargetType() {
        //顺序进行
        if (onRightPath)
            if (reverse) {
                if (sceneUids[sceneIndex] == endSceneUid)
                    return -1;
            } else {
                if (sceneUids[sceneIndex] == finishSceneUid)
                    return -2;
            }

        if (onRightPath)
            return scenePorts[sceneIndex];
        else
            return pathPorts[pathLen - 1];
    }

    /**
     * Returns the first route position whose uid equals uid, or -1.
     */
    final int indexOfScene(int uid) {
        int i;
        for (i = 0; i < sceneCount; i++)
            if (sceneUids[i] == uid)
                return i;
        return -1;
    }

    /**
     * Appends a detour step, or cuts the detour back when the scene was already visited: with uids
     * [4, 9, 6], revisiting 9 sets pathLen to 2 and stores nothing new. Appending needs pathLen
     * below the maxLen capacity.
     */
    final void addWrongPath(int uid, int port) {
        //回到已走过的错误场景时，截断路径
        for (int i = 0; i < pathLen; i++) {
            if (pathUids[i] == uid) {
                pathLen = (byte) (i + 1);
                return;
            }
        }
        pathUids[pathLen] = (byte) uid;
        pathPorts[pathLen] = (byte) port;
        pathLen++;
    }

    /**
     * Returns 8 when both offsets are under range; otherwise it returns one of eight 45-degree
     * sectors of (dx, dy), taken as current minus target. Sectors 0 to 7 follow the sign pairs
     * (0,-), (+,-), (+,0), (+,+), (0,+), (-,+), (-,0), (-,-), and a minor-to-major ratio under 41
     * percent snaps to the axis sector. Example: col 10, row 3 against 4, 6 gives dx 6 and dy -3,
     * ratio 50, sector 1; with dy -2 the ratio is 33, giving sector 2.
     */
    public final int getDirection(int col, int row, int targetCol, int targetRow, int range) {
        int dx = col - targetCol;
        int dy = row - targetRow;
        int jd = 0;

        if (Math.abs(dx) < range && Math.abs(dy) < range)
            return 8;

        if (dx == 0) {
            if (dy < 0)
                jd = 0;
            else
                jd = 4;
        } else if (dy == 0) {
            if (dx < 0)
                jd = 6;
            else
                jd = 2;
        } else if (dx > 0 && dy < 0) {
            if (Math.abs(dx) < Math.abs(dy)) {
                jd = Math.abs(dx) * 100 / Math.abs(dy);
                if (jd < 41) //0.414
                    jd = 0;
                else
                    jd = 1;
            } else {
                jd = Math.abs(dy) * 100 / Math.abs(dx);
                if (jd < 41) //0.414
                    jd = 2;
                else
                    jd = 1;
            }
        } else if (dx > 0 && dy > 0) {
            if (Math.abs(dx) < Math.abs(dy)) {
                jd = Math.abs(dx) * 100 / Math.abs(dy);
                if (jd < 41) //0.414							
                    jd = 4;
                else
                    jd = 3;
            } else {
                jd = Math.abs(dy) * 100 / Math.abs(dx);
                if (jd < 41) //0.414
                    jd = 2;
                else
                    jd = 3;
            }
        } else if (dx < 0 && dy > 0) {
            if (Math.abs(dx) < Math.abs(dy)) {
                jd = Math.abs(dx) * 100 / Math.abs(dy);
                if (jd < 41) //0.414
                    jd = 4;
                else
                    jd = 5;
            } else {
                jd = Math.abs(dy) * 100 / Math.abs(dx);
                if (jd < 41) //0.414
                    jd = 6;
                else
                    jd = 5;
            }
        } else if (dx < 0 && dy < 0) {
            if (Math.abs(dx) < Math.abs(dy)) {
                jd = Math.abs(dx) * 100 / Math.abs(dy);
                if (jd < 41)  //0.414
                    jd = 0;
                else
                    jd = 7;
            } else {
                jd = Math.abs(dy) * 100 / Math.abs(dx);
                if (jd < 41) //0.414
                    jd = 6;
                else
                    jd = 7;
            }
        }
        return jd;
    }

    /**
     * On the route, a uid equal to the current scene's port advances one scene, but not past the
     * last, and a port equal to the previous scene's uid goes back one. Any other move leaves the
     * route and starts a detour holding (port, sceneId). Off route, a port that belongs to a route
     * scene rejoins the route there and clears the detour; any other port grows or cuts back the
     * detour through addWrongPath.
     */
    public final void step(int uid, int port, int sceneId) {
        int index;
        //顺序进行
        if (onRightPath) {
            if (sceneIndex < sceneCount - 1)
                if (uid == scenePorts[sceneIndex]) {
                    sceneIndex++;
                    System.out.println("进入正确路径,路径指示加1" + sceneIndex);
                    return;
                }

            if (sceneIndex > 0)
                if (port == sceneUids[sceneIndex - 1]) {
                    sceneIndex--;
                    System.out.println("往回走一个正确场景。" + sceneIndex);
                    return;
                }

            onRightPath = false;
            pathLen = 0;
            pathUids[pathLen] = (byte) port;
            pathPorts[pathLen] = (byte) sceneId;
            pathLen++;
        }
        //处于错误路线
        else {
            index = indexOfScene(port);
            if (index >= 0) {
                pathLen = 0;
                onRightPath = true;
                sceneIndex = (byte) index;
                System.out.println("进入正确场景" + sceneIndex);
            }
            //错误路径			
            else {
                System.out.println("添加一个错误路径" + sceneIndex);
                addWrongPath(port, sceneId);
            }
        }
    }

    public TaskTracker() {

    }

    // Every exit reports here; only a task's route is stepped.
    public final void enterScene(int uid, int port, int sceneId) { if (active) step(uid, port, sceneId); }
}
