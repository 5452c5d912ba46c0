import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

// PhotonDisplay displays a simulation of a double slit experiment with dots spawning
// along the screen according to the pattern of light particles (photons) emitted
// during a double slit experiment.  Images drawn to an off screen buffer
// and then copied to the screen.
public class PhotonDisplay
    extends JPanel
    implements Updatee
{
  /**
   * Set by setColor or setWavelength. PhotonPanel's constructor sets it through updateColorPreview
   * before it starts the update thread.
   */
  private Color  color;
  private BufferedImage  offScreen;
  private int    numPixelsPerFrame;   // number of pixels to draw per redraw
  private int wavelength;
  private boolean leftSlitIsOpen, rightSlitIsOpen; // conditions of the 'two slits'
  private PhotonProbability photonProbability;
  /**
   * Half of the preferred width of 700, so a displacement of 0 to 349 reaches from the center
   * column 350 to column 1 or 699.
   */
  private final int tableLength = 350; // number of values in probability table

    public PhotonDisplay()
    {
        super();
        Dimension dimension;

        dimension = new Dimension( 700, 100 ); // width, height
        this.setPreferredSize( dimension );

        this.setBackground( Color.white );

        this.numPixelsPerFrame = 1;

        this.leftSlitIsOpen = true;
        this.rightSlitIsOpen = false;
        this.wavelength = 380;

        // Built for 380 nm, which matches the starting wavelength above.
        this.photonProbability = new PhotonProbability( this.tableLength, this.wavelength );
    }

    public void setColor( Color color )
    {
        this.color = color;
    }

    public void setWavelength( int wavelength )
    {
        // Both tables are rebuilt under PhotonProbability's lock, so a sample taken in
        // threadUpdate never sees a half-filled table.
        this.color = WavelengthToColor.convert( wavelength );
        this.wavelength = wavelength;
        this.photonProbability.setWavelength( wavelength );
    }

    public void setNumPixelsPerFrame( int numPixelsPerFrame )
    {
        this.numPixelsPerFrame = numPixelsPerFrame;
    }

    public void setLeftSlitOpen( boolean isOpen )
    {
        this.leftSlitIsOpen = isOpen;
    }

    public void setRightSlitOpen( boolean isOpen )
    {
        this.rightSlitIsOpen = isOpen;
    }

    // threadUpdate draws some photons on the screen.  Photons are drawn to an off
    // screen buffer and to the screen.  This way, only the newly spawned photons
    // are drawn without clearing the entire screen.
    public synchronized void threadUpdate()
    {
        Dimension dimension;
        Graphics2D buffer;
        Graphics  display;  // graphics context of component

        int col;
        int row;
        int i;
        int displacement; // calculated displacement of photon
        double nextRand; // latest calculated random number

        // Read on every update. At 700 wide the center is column 350.
        dimension = this.getSize();

        // Drawing straight onto the component shows new photons without waiting for a repaint.
        display = this.getGraphics(); // get graphics context of the component

        // if both slits are closed, just return and do nothing
        if( !this.leftSlitIsOpen && !this.rightSlitIsOpen )
        {
            display.dispose();
            return;
        }

        // offScreen is created and initialized on first use
        if( this.offScreen == null )
        {
            // Sized to the current panel. paintComponent replaces this image when the size
            // changes, which discards the photons drawn so far.
            this.offScreen = new BufferedImage( dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB);

            // graphics context for drawing into the image
            buffer = this.offScreen.createGraphics();

            // initialize the background with white
            buffer.setColor( Color.white );
            buffer.fillRect( 0, 0, dimension.width, dimension.height );
        }
        else
        {
            buffer = this.offScreen.createGraphics();
        }

        display.setColor( this.color );
        buffer.setColor( this.color );

        // Runs 1 to 100 times per update, following the speed slider.
        for( i = 0; i < this.numPixelsPerFrame; i++ )
        {
            col = dimension.width / 2; // center of the display
            // If both slits are open, check the displacement of two
            // slit pattern.  If only one is open, look at the one slit
            // pattern.
            if( this.leftSlitIsOpen && !this.rightSlitIsOpen )
            {
                // Either single slit uses the same one-slit table, so the pattern stays centered.
                displacement = this.photonProbability.oneSlitDisplacement();
            }
            else if( !this.leftSlitIsOpen && this.rightSlitIsOpen )
            {
                displacement = this.photonProbability.oneSlitDisplacement();
            }
            else
            {
                displacement = this.photonProbability.twoSlitDisplacement();
            }

            // Use a random number to decide whether the photon should be
            // shifted left or right of the center.
            nextRand = Math.random();

            // An even split, so the pattern comes out mirrored about the center.
            if( nextRand > 0.5 ) // draw left of center
            {
                col -= displacement;
            }
            else                 // draw right of center
            {
                col += displacement;
            }

            // Rows are uniform over the height, so only the horizontal spread carries the pattern.
            row = (int)(Math.random() * dimension.height ); // get random row on the screen

            // Draw pixels to the off screen buffer, and then to the
            // screen itself.
            buffer.drawLine( col, row, col, row ); // draw line with one value to draw pixel
            display.drawLine( col, row, col, row ); // draw line with one value to draw pixel
        }

        // Both contexts were created in this call, so they are released here.
        display.dispose();
        buffer.dispose();
    }

    /**
     * Synchronized with threadUpdate, so a clear never interleaves with a batch of photons.
     */
    public synchronized void reset()
    {
        Graphics display;
        Graphics2D buffer;

        // reset off screen buffer
        this.offScreen = new BufferedImage( getSize().width, getSize().height, BufferedImage.TYPE_INT_RGB );
        buffer = this.offScreen.createGraphics();

        buffer.setColor( Color.white );
        buffer.fillRect( 0, 0, getSize().width, getSize().height );

        // reset onscreen display
        display = this.getGraphics(); // get graphics context of the component
        display.setColor( Color.white );
        display.fillRect( 0, 0, getSize().width, getSize().height );
        display.dispose();
        buffer.dispose();
    }

    // Displays the off screen buffer's image contents on the screen.  The photons
    // themselves are drawn into the buffer in threadUpdate().
    protected void paintComponent( Graphics g )
    {
        // Paints the white background before the buffer is copied over it.
        super.paintComponent( g );

        Dimension dimension;
        Graphics offscreenGraphics;

        dimension = getSize();

        // just to handle resize and first time use
        if( this.offScreen == null
            || (this.offScreen.getWidth() != dimension.width || this.offScreen.getHeight() != dimension.height) )
        {
            // On a resize the old image is replaced by a blank one, so accumulated photons are
            // lost.
            this.offScreen = new BufferedImage( dimension.width, dimension.height, BufferedImage.TYPE_INT_RGB );
            offscreenGraphics = this.offScreen.createGraphics();

            offscreenGraphics.setColor( Color.white );
            offscreenGraphics.fillRect( 0, 0, dimension.width, dimension.height );
            offscreenGraphics.dispose();
        }

        // image area occupies top left corner of the window
        g.drawImage( this.offScreen, 0, 0, this );
    }
}
