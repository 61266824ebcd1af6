package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MidletRunner.class)
public class TitleTest {

    @Test
    public void startShowsSoundPromptAfterIntro() throws Throwable {
        Driver d = new Driver();
        d.frames(200);
        assertEquals(2, GameCanvas.state);
    }
}
