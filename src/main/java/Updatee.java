// components that want UpdateThread to call them should implement Updatee
public interface Updatee
{
  /**
   * Runs on UpdateThread, not the Swing event thread.
   */
  public void threadUpdate();
}
