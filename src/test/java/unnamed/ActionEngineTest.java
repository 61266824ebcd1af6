package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.action.ActionLayer;
import com.action.SpriteBank;

/** com.action's action timing and end callbacks, on the shipped zdui (77) and nan (70) files. */
@RunWith(MidletRunner.class)
public class ActionEngineTest {

    /** An effect layer (unused layer id 5) that counts end callbacks and the hits its ticks see. */
    static class Probe extends ActionLayer {
        int ends, hits, then = -1;

        Probe() {
            super(true);
            // Layer id 5 is not used by the game, so this layer cannot collide with a real one.
            setup(2, 5);
        }

        public void onTouchAction(int i) {
            hits += getTimer(i);
            updateAction(i);
        }

        public void onDispatch(int i) {
            ends++;
            if (then >= 0) {
                // An action set here replaces the file's next action.
                setAction(i, then, 0);
            }
        }
    }

    @Test
    public void actionsTickEndOncePerCycleAndChain() throws Throwable {
        // The MIDlet is built before any sprite file is loaded.
        new Driver();
        SpriteBank.load((short) 77, "zdui", 48);
        SpriteBank.load((short) 70, "nan", 49);
        Probe p = new Probe();
        p.spawn(0, 0, 0, (short) 77, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 0, (short) 0);
        // zdui action 0: two frames of 4 ticks, then its next action 1
        for (int t = 0; t < 7; t++) {
            p.update();
        }
        assertEquals(0, p.getAction(0));
        assertEquals(1, p.getFrameIndex(0));
        assertEquals(0, p.ends);
        p.update();
        assertEquals(1, p.getAction(0));
        assertEquals(1, p.ends);
        // action 1 loops one frame of 8 ticks: one end per cycle, back to frame 0
        for (int t = 0; t < 16; t++) {
            p.update();
        }
        assertEquals(3, p.ends);
        assertEquals(1, p.getAction(0));
        assertEquals(0, p.getFrameIndex(0));
        // a hidden actor neither ticks nor ends
        p.setHidden(0, true);
        // Twenty updates would be more than two cycles, yet ends stay at 3.
        for (int t = 0; t < 20; t++) {
            p.update();
        }
        assertEquals(3, p.ends);
        // nan action 1 (attack): frames 4+1+4 ticks, the middle one a hit frame seen for one tick;
        // an end callback that sets an action wins over the file's next action
        p.spawn(1, 0, 0, (short) 70, (byte) 0, (byte) 0, false, "", (byte) 0, (byte) 0, (byte) 1, (short) 0);
        p.then = 3;
        // Nine ticks are 4 + 1 + 4: one hit tick and one end.
        for (int t = 0; t < 9; t++) {
            p.update();
        }
        assertEquals(1, p.hits);
        assertEquals(4, p.ends);
        assertEquals(3, p.getAction(1));
    }
}
