/*
 * Hosts a single PhotonPanel as the applet's content, built when init runs.
 */
import javax.swing.JApplet;

public class PhotonPanelApplet
    extends JApplet
{
    public void init()
    {
        this.add( new PhotonPanel() );
    }
}
