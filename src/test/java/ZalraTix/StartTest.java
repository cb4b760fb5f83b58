package ZalraTix;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheMenuCanvas() throws Exception {
        main m = Harness.start();
        Thread.sleep(500);
        System.out.println("current=" + Harness.current(m));
        assertSame(m.gameScreen, Harness.current(m));
    }
}
