// UpdateThread repeatedly asks its target to update itself.  Any class that
// implements Updatee can be given to the constructor and will have its
// threadUpdate method called while the thread is not paused.  Take care
// when implementing methods from Updatee to use synchronize.
public class UpdateThread
    extends Thread
{
  /**
   * Volatile so that the loop sees setPause calls from the Swing thread without taking a lock.
   */
  private volatile boolean pause;
  private final Updatee  target; // component

    public UpdateThread( Updatee target )
    {
        super();
    
        // Starts paused. Nothing runs until setPause(false) is called.
        this.pause = true;
    
        this.target = target;
    }

    public void run()
    {
        while( true )
        {
            if( !this.pause )
            {
                // Called with no lock held, so the target must synchronize its own state.
                target.threadUpdate();
                try
                {
                    // Caps updates at roughly 100 per second, each drawing numPixelsPerFrame
                    // photons.
                    sleep( 10 ); // short break between updates
                }
                catch( InterruptedException exception )
                {
                }
            }
            else
            {
                try
                {
                    synchronized( this )
                    {
                        // recheck under the lock so a concurrent unpause is not missed
                        if( this.pause )
                        {
                            // Releases the monitor while waiting. setPause(false) wakes it.
                            this.wait();
                        }
                    }
                }
                catch( InterruptedException ie )
                {
                }

            }
        }
    }

    public void setPause( boolean status )
    {
        // Pausing takes effect at the next loop check. An update already running still finishes.
        this.pause = status;

        // only notify if this thread should be unpaused
        if( !this.pause )
        {
            synchronized( this )
            {
                // The flag is written before notifying on the same monitor, so the recheck in run
                // cannot miss an unpause.
                this.notify();
            }
        }
    }
    
    // switch the pause status of the thread
    public void togglePause()
    {
        this.setPause( !this.pause );
    }

}
