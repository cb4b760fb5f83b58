package ZalraTix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas2;

/** Enemies in the practice room, in a fresh emulator. */
public class EnemyTest {
    @Test
    public void anImpAppearsAtItsSpawner() throws Exception {
        main m = Harness.start();
        main.difficulty = 2;
        m.showLevel(0, 0);
        GameCanvas2 c = m.levelScreen;
        assertTrue(Harness.pressUntil(c, -5, "phase", 0));
        assertTrue(Harness.hold(c, -2, () -> {
            for (int i = 0; i < 4; i++) {
                if (Harness.at(c, "actorKind", i) == 5) {
                    return true;
                }
            }
            return false;
        }));
    }
}
