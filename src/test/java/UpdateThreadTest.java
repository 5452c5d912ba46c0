/*
 * An UpdateThread is run with a counting callback to show that it starts paused and that setPause
 * and togglePause each stop and resume updates. It is a daemon so it cannot keep the JVM alive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class UpdateThreadTest
{
    @Test
    public void startsPausedAndSetPauseOrToggleStopsAndResumesUpdates() throws Exception
    {
        AtomicInteger updates = new AtomicInteger();
        UpdateThread thread = new UpdateThread( updates::incrementAndGet );
        thread.setDaemon( true );
        thread.start();
        Thread.sleep( 200 );
        assertEquals( 0, updates.get() );

        thread.setPause( false );
        assertRuns( updates, true );
        thread.setPause( true );
        assertRuns( updates, false );
        thread.togglePause();
        assertRuns( updates, true );
        thread.togglePause();
        assertRuns( updates, false );
    }

    private static void assertRuns( AtomicInteger updates, boolean running ) throws Exception
    {
        // The first sleep lets the last pause change settle; growth during the next 200 ms then
        // decides whether the thread is running.
        Thread.sleep( 100 );
        int before = updates.get();
        Thread.sleep( 200 );
        assertEquals( running, updates.get() > before );
    }
}
